package cn.com.lanrator.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain turning-wheel dialog, built by LoadingView with the loading dialog theme.
 */
public class FProgrssDialog extends Dialog {

	public FProgrssDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
