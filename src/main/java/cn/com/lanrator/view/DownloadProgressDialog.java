package cn.com.lanrator.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Horizontal progress dialog for the update download. The download thread calls setMax,
 * setProgress and dismiss; those calls are carried over to the main thread, in order.
 */
public class DownloadProgressDialog extends ProgressDialog {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public DownloadProgressDialog(Context context, int theme) {
		super(context, theme);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	@Override
	public void setMax(final int max) {
		onMain(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.setMax(max);
			}
		});
	}

	@Override
	public void setProgress(final int value) {
		onMain(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.setProgress(value);
			}
		});
	}

	@Override
	public void dismiss() {
		onMain(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.dismiss();
			}
		});
	}

	/** Runs the call now on the main thread, otherwise posts it there. */
	private void onMain(Runnable call) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			mMainHandler.post(call);
		}
	}
}
