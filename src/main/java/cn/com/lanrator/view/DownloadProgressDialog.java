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

	private boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Override
	public void setMax(final int max) {
		if (onMainThread()) {
			super.setMax(max);
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.setMax(max);
			}
		});
	}

	@Override
	public void setProgress(final int value) {
		if (onMainThread()) {
			super.setProgress(value);
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.setProgress(value);
			}
		});
	}

	@Override
	public void dismiss() {
		if (onMainThread()) {
			super.dismiss();
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialog.super.dismiss();
			}
		});
	}
}
