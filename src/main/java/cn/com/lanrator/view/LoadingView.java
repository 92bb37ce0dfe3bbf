/*
 * Inflates the shared loading layout into this RelativeLayout and builds a progress dialog with
 * the loading dialog theme, both during construction.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.lanrator.view.FProgrssDialog;

import com.bravino.android.ActiveMeeting7.R;

public class LoadingView extends RelativeLayout{
	
	/**
	 * Public so that callers can show or dismiss the dialog themselves, since nothing in this
	 * class shows it.
	 */
	public FProgrssDialog fProDialog;
	private Context mContext;

	public LoadingView(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	private void initView() {
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.common_loading_view, this);
		fProDialog=new FProgrssDialog(mContext, R.style.Theme_Dialog_Loading);
				
	}
	
	public void setImgOnClickListener(View.OnClickListener onClickListener) {
	}
	
	public void setText(int str){
	}
}
