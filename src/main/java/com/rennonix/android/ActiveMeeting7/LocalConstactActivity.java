/*
 * Shows the phone contacts list by placing a PhoneConstactFragment into the rl_content container
 * when the activity is created, and opens the join-room screen when the back key is first pressed.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.weldetix.fragment.PhoneConstactFragment;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;

/**
 * 联系人页面
 *
 */
public class LocalConstactActivity extends FragmentActivity {

	private LoadingView mLoadingView;
	private Context mContext;
	private int userId;
	private SharedPreferences sp;
	private TitleBarView mTitleBarView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_constact);
		mContext = this;
		findView();
	}
	
	private void findView() {

		// Replace rather than add, so any fragment already in rl_content is removed before the
		// contacts fragment is shown.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PhoneConstactFragment selectFragment = new PhoneConstactFragment();
		ft.replace(R.id.rl_content, selectFragment);
		ft.setCustomAnimations(R.anim.activity_up, R.anim.activity_down);
		ft.commit();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Only the first press counts, so a held key (repeat count above zero) does not start
			// extra JoinRoomActivity instances; the key still goes on to the default handling
			// below.
			this.startActivity(new Intent(mContext, JoinRoomActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}
}
