/*
 * Shows an export-contacts screen with two buttons. Cancel opens JoinRoomActivity and export opens
 * LocalConstactActivity, and each finishes this activity so Back does not return here.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import cn.com.weldetix.view.TitleBarView;

/**
 * 导出联系人
 *
 */
public class ExportConstactActivity extends FragmentActivity
{
	private TitleBarView mTitleBarView;
	
	private Button btn_cancel;
	private Button btn_export_constact;
	private TableLayout export_constact_body;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_constact);
		
		// mContext must be set before findViewById, which uses it to load the entry animation.
		mContext = this;
		
		findViewById();
		initTitle();
		setListener();
		processLogic();
	}

	private void findViewById()
	{
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_export_constact = (Button)findViewById(R.id.btn_export_constact);
		export_constact_body = (TableLayout)findViewById(R.id.export_constact_body);
		
 		// setFillAfter(true) keeps the table in the animation's final state after it ends instead
 		// of snapping back.
 		Animation animationList = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
 		animationList.setFillAfter(true);
 		export_constact_body.startAnimation(animationList);
	}
	
	private void setListener()
	{
		// Both listeners are field initialisers, so they already exist when onCreate calls
		// setListener.
		btn_cancel.setOnClickListener(cancelClickClickListener);
		btn_export_constact.setOnClickListener(exportClickClickListener);
	}

	private void initTitle()
	{
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.export_constact_title);
	}
	
	private void processLogic()
	{
		
	}
	
	private View.OnClickListener cancelClickClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// No extras are passed, unlike the back navigation on the other contact screens.
			Intent intent = new Intent(mContext,JoinRoomActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	private View.OnClickListener exportClickClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{

			Intent intent = new Intent(mContext,LocalConstactActivity.class);
			startActivity(intent);
			finish();
		}
	};

}
