/*
 * Checks whether a newer build of the app is published and tells the caller the outcome through
 * appServicesInterface, which must be set before checkVersion. checkVersion first asks
 * NetworkManager whether there is traffic; without it the check completes at once. With traffic,
 * getVersion fetches a JSON answer on a worker thread and fills an ObjectAppServices with the
 * remote version code and a required flag. Back on the main thread the remote code is compared
 * with the installed one: when it is higher, an upgrade dialog offers onUpdate and either
 * onCancelRequiredUpdate or onCheckCompletion, depending on the required flag; otherwise
 * onCheckCompletion is called.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectAppServices;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServicesManager {
    private Context ctx = null;
    private Interfaces.AppServicesInterface appServicesInterface = null;
    /**
     * Value of the required field that marks an update as mandatory.
     */
    private static final int UPDATE_REQUIRED = 1;


    public AppServicesManager(Context _ctx) {
        ctx = _ctx;
    }


    public void setAppServicesInterface(Interfaces.AppServicesInterface _interface) {
        appServicesInterface = _interface;
    }


    /**
     * The positive button always leads to onUpdate; the negative button leads to
     * onCancelRequiredUpdate for a required update and to onCheckCompletion otherwise.
     */
    private void dialogAppUpgrade(final boolean require) {
        final AlertDialogManager alertDialogManager = new AlertDialogManager(ctx);
        alertDialogManager.setTitle(R.string.label_new_version);
        alertDialogManager.setMessage(require ? R.string.label_new_version_required : R.string.label_new_version_normal);
        alertDialogManager.setPositiveLabelId(R.string.label_update);

        // For a required update the negative button is labeled as exit; otherwise it keeps the
        // cancel label set by reset().
        if (require) {
            alertDialogManager.setCancelable();
            alertDialogManager.setNegativeLabelId(R.string.label_exit);
        }

        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Each handler closes the dialog before calling back, so the callback runs with
                // the dialog gone.
                alertDialogManager.dismiss();
                appServicesInterface.onUpdate();
            }
        });

        alertDialogManager.setNegativeInterface(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialogManager.dismiss();

                if (require) {
                    appServicesInterface.onCancelRequiredUpdate();
                }
                else {
                    appServicesInterface.onCheckCompletion();
                }
            }
        });

        alertDialogManager.show();
    }


    /**
     * Entry point; when there is no traffic the caller gets onCheckCompletion without any request
     * being made.
     */
    public void checkVersion() {
        NetworkManager.doWithTraffic(new Interfaces.NetworkManagerInterface() {
            @Override
            public void hasTraffic() {
                getVersion();
            }


            @Override
            public void noTraffic() {
                appServicesInterface.onCheckCompletion();
            }
        });
    }


    private void getVersion() {
        final ObjectAppServices appServices = new ObjectAppServices();
        // The task is built to start by itself, so setInterface below launches it and no run call
        // is needed.
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {

            }


            @Override
            public String exec(String... s) {
                try {
                    WebFunctionsManager wf = new WebFunctionsManager();
                    JSONObject json = wf.jsonAppVersion();

                    // Version code and required flag are set only on a successful answer;
                    // otherwise appServices stays as constructed.
                    if (WebFunctionsManager.isAjaxSuccess(json)) {
                        appServices.setVersionCode(json.getInt(DatabaseHandler.COL_VALUE));
                        if (json.getInt(DatabaseHandler.COL_REQUIRED) == UPDATE_REQUIRED) {
                            appServices.setRequired();
                        }
                    }
                }
                catch (JSONException e) {
                    // A parse failure is only logged, and afterExec still runs with whatever
                    // appServices holds.
                    Res.logger("appServices json ex "+e.toString());
                }

                return null;
            }


            @Override
            public void afterExec(String s) {
                try {
                    PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    int versionCode = pInfo.versionCode;

                    // For example, a remote code of 12 against an installed 11 opens the dialog,
                    // while 11 or lower counts as up to date.
                    if (appServices.getVersionCode() > versionCode) {
                        dialogAppUpgrade(appServices.isRequired());
                    }
                    else {
                        appServicesInterface.onCheckCompletion();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, only a log line is written and no callback
                    // reaches appServicesInterface.
                    Res.logger("appServices package ex "+e.toString());
                }
            }
        });
    }
}
