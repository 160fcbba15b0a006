/*
 * Collects the settings for one AlertDialog through setters and builds and shows it in show(). Any
 * button or dismiss listener the caller left unset is filled in by show(): the buttons just
 * dismiss, and dismissing calls reset() so the next show starts from the default icon, labels and
 * title. A back-press cancel runs the negative listener and then resets. dismiss() closes the
 * dialog that was last shown.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorremex.multimediaplayer.R;

public class AlertDialogManager {
    private int icon;
    private int positiveLabelId;
    private int negativeLabelId;
    private Context ctx = null;
    private String title;
    private String message;
    private AlertDialog dialog = null;
    private DialogInterface.OnClickListener positiveInterface = null;
    private DialogInterface.OnClickListener negativeInterface = null;
    private DialogInterface.OnDismissListener dismissInterface = null;
    /**
     * reset() does not touch this flag, so once setCancelable is called it stays set for this
     * instance.
     */
    private boolean cancelable = false;


    public AlertDialogManager(Context _ctx) {
        ctx = _ctx;
        reset();
    }


    public void setCancelable() {
        cancelable = true;
    }


    /**
     * Restores the default icon, button labels and title, clears the message and all three
     * listeners; the constructor calls it and so do the default dismiss listener and the cancel
     * handler.
     */
    public void reset() {
        icon = R.drawable.ic_info;
        positiveLabelId = android.R.string.ok;
        negativeLabelId = R.string.label_cancel;
        setTitle(R.string.label_alert);
        setMessage(null);
        negativeInterface = null;
        positiveInterface = null;
        dismissInterface = null;
    }


    public void setTitle(int s) {
        // Resolves the string resource at once through ctx, so ctx must be non-null.
        title = ctx.getResources().getString(s);
    }


    public void setTitle(String _title) {
        title = _title;
    }


    public void setMessage (int s) {
        message = ctx.getResources().getString(s);
    }


    public void setMessage (String _message) {
        message = _message;
    }


    public void setIcon(int _icon) {
        icon = _icon;
    }


    public void setPositiveInterface(DialogInterface.OnClickListener _interface) {
        positiveInterface = _interface;
    }


    public void setNegativeInterface(DialogInterface.OnClickListener _interface) {
        negativeInterface = _interface;
    }


    public void setDismissInterface(DialogInterface.OnDismissListener _interface) {
        dismissInterface = _interface;
    }


    public void setPositiveLabelId(int _positiveLabelId) {
        positiveLabelId = _positiveLabelId;
    }


    public void setNegativeLabelId(int _negativeLabelId) {
        negativeLabelId = _negativeLabelId;
    }


    /**
     * Defaults are written into the fields, so they stay in place until reset() clears them; a
     * caller's own dismiss listener replaces the one that would reset.
     */
    public void show() {
        if (negativeInterface == null) {
            negativeInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            };
        }

        if (positiveInterface == null) {
            positiveInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            };
        }

        if (dismissInterface == null) {
            dismissInterface = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    reset();
                }
            };
        }

        // The built dialog is shown at once and kept so dismiss() can close it.
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(positiveLabelId, positiveInterface)
                .setNegativeButton(negativeLabelId, negativeInterface)
                .setOnDismissListener(dismissInterface)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back on a cancelable dialog answers as its negative button does.
                        negativeInterface.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                        reset();
                    }
                })
                .setCancelable(cancelable)
                .show();
    }


    /**
     * Clears the reference after closing, so a second call does nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
