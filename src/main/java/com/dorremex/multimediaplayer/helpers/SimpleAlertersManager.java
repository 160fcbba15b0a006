/*
 * Shows short messages to the user, either as toasts or as snackbars anchored to the activity's
 * coordinator layout. The stored text field holds the snackbar text. showSnack sets it before
 * showing, while showSnackUndo and showSnackCancel use it as it stands, so callers set it first
 * with setText. Every snackbar passes through one private helper that stretches it to full width
 * before showing it.
 */
package com.dorremex.multimediaplayer.helpers;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorremex.multimediaplayer.R;

public class SimpleAlertersManager {
	private Activity activity = null;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Shared by setText, showSimpleSnack, showSnackUndo and showSnackCancel. It keeps the last
	 * value until it is set again.
	 */
	private String text = null;

	public SimpleAlertersManager(Activity activity) {
		this.activity = activity;
		// The activity's layout must already contain a view with this id, so build the manager
		// after the content view is set; otherwise the lookup gives null and snackbars have no
		// anchor.
		coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.coordinatorLayout);
	}

	public void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The static overloads need only a Context, so callers without a manager instance can still
	 * show a toast.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		// Resolves the resource through LabelsManager, whereas the instance overload below reads
		// it straight from the activity's resources.
		showToast(context, LabelsManager.getLabelFromRes(context, resId));
	}

	public void showToast(int textId) {
		showToast(activity.getResources().getString(textId));
	}

	public void setText(String str) {
		text = str;
	}

	public void setText(int textId) {
		text = activity.getResources().getString(textId);
	}

	public void showSnack(String text) {
		setText(text);
		showSimpleSnack();
	}

	public void showSnack(int textId) {
		setText(textId);
		showSimpleSnack();
	}

	private void showSimpleSnack() {
		if (text == null) {
			// Falls back to the app name only when no text was ever set. The fallback stays stored
			// afterwards.
			text = activity.getResources().getString(R.string.app_name);
		}
		show(Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT));
	}

	public void showSnackUndo(final View.OnClickListener listener) {
		// Uses whatever text the last setText or showSnack left behind, shown for the long
		// duration.
		Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.btn_undo, listener);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.load_green_hover));
		show(snackbar);
	}

	public void showSnackCancel(final View.OnClickListener listener) {
		// An indefinite snackbar stays on screen until its action is tapped or it is dismissed or
		// replaced.
		Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.btn_cancel, listener);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorAccent));
		show(snackbar);
	}

	public void showSnackClear(String text, final View.OnClickListener listener) {
		// Takes its text as an argument and leaves the stored text unchanged.
		Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.btn_clear, listener);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.load_green_hover));
		show(snackbar);
	}

	public void showSnackEnable(int message, final View.OnClickListener listener) {
		Snackbar snackbar = Snackbar.make(coordinatorLayout, activity.getResources().getString(message), Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.btn_enable, listener);
		snackbar.setActionTextColor(activity.getResources().getColor(R.color.color_info));
		show(snackbar);
	}

	private void show(Snackbar snackbar) {
		// The width is changed before show() so the snackbar first appears already spanning the
		// parent.
		snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		snackbar.show();
	}
}
