package com.brivevel.waimai.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivevel.waimai.biz.R;

/**
 * One message box at a time over the current screen: a spinner with a text while loading, or a
 * text alone that goes away by itself. Showing a new one replaces the one shown.
 */
public class ProgressHUD {

	/** How long an error message stays, in milliseconds. */
	private static final long ERROR_DURATION = 1500;

	private static Dialog dialog;

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showLoadingMessage(Context context, String message, boolean cancelable) {
		show(context, message, true, cancelable);
	}

	public static void showErrorMessage(Context context, String message) {
		final Dialog shown = show(context, message, false, true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Leaves alone a box shown since.
				if (dialog == shown) {
					dismiss();
				}
			}
		}, ERROR_DURATION);
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private static Dialog show(Context context, String message, boolean loading, boolean cancelable) {
		dismiss();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_hud);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.findViewById(R.id.progress_hud_bar).setVisibility(loading ? View.VISIBLE : View.GONE);
		((TextView) dialog.findViewById(R.id.progress_hud_message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

}
