/*
 * Opens ConstactFatherFragment for a given room without loading contacts first. The fragment gets
 * a selection limit and a MeetingInfo built from the room and the stored login. onCreate must run
 * findView before processLogic, because getMeetingInfo reads the preferences that findView loads.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

public class ContactFragmentActivity extends FragmentActivity {

	private Context mContext;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	/**
	 * Loaded in findView and read again in getMeetingInfo for the saved nickname, username and
	 * password.
	 */
	private SharedPreferences sp;
	private int userId;

	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		setContentView(R.layout.imm_activity_constact);
		mContext = ContactFragmentActivity.this;
		findView();
		initTilte();
		processLogic();
	}

	private void findView() {
		mLoadingView = (LoadingView) findViewById(R.id.imm_loading);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}

	private void initTilte() {
	}

	private void processLogic() {
	    Room room=(Room) getIntent().getParcelableExtra("imm.contact.start.room");
	    // A missing limit extra gives 0, which is passed to setLimitSelectCount as is.
	    int count=getIntent().getIntExtra("imm.contact.start.room.limit" ,0);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		ConstactFatherFragment contactFragment = new ConstactFatherFragment();
		contactFragment.setLimitSelectCount(count);
		contactFragment.setMeetingInfo(getMeetingInfo(room));
		transaction.replace(R.id.imm_rl_content_contact, contactFragment, "ConstactFatherFragment");
		transaction.addToBackStack(null);
		transaction.commit();

	}

	/**
	 * Combines the room's id and password with the saved login, and marks the user as
	 * non-anonymous with userType 1. An empty saved nickname becomes "guest" followed by the code
	 * from CommonUtil.getRandomCode(4). The saved username and password are copied even when they
	 * are empty.
	 */
	private MeetingInfo getMeetingInfo(Room room) {
        MeetingInfo info=new MeetingInfo();
        info.roomId=room.roomId;
        info.roompass=room.roomPass;

        String nickName=sp.getString("nickname", "");
        String username=sp.getString("username", "");
        String pass=sp.getString("password", "");
        info.isAnonymous=0;
        info.nickname=nickName==null||"".equals(nickName)?"guest"+CommonUtil.getRandomCode(4):nickName;
        info.username=username;
        info.userpass=pass;
        info.userType=1;
        return info;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// Back is consumed here and closes the activity only on its first press; other keys go to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
