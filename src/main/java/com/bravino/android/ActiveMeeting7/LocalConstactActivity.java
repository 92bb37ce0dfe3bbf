/*
 * Shows the phone contact list by placing a PhoneConstactFragment into imm_rl_content when the
 * activity is created, and opens JoinRoomActivity when back is pressed.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.PhoneConstactFragment;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;

/**
 * 本地通讯录
 *
 */
public class LocalConstactActivity extends FragmentActivity{

	private SharedPreferences sp;
	private TitleBarView mTitleBarView;
	private Context mContext;
	private LoadingView mLoadingView;
	private int userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_activity_local_constact);
		mContext = this;
		findView();
	}
	
	private void findView(){
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PhoneConstactFragment pcf = new PhoneConstactFragment();
		ft.replace(R.id.imm_rl_content, pcf);
		ft.setCustomAnimations(R.anim.imm_activity_up, R.anim.imm_activity_down);
		ft.commit();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 limits this to the first event of a back press, so holding back
		// does not start JoinRoomActivity repeatedly; the key is still passed on, so the default
		// back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.startActivity(new Intent(mContext, JoinRoomActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
