/*
 * Opens the contact fragment for one room. The Room and a selection limit come from the starting
 * Intent. The room id and password are combined with the nickname, username and password stored in
 * SharedPreferences into a MeetingInfo, which is handed to a ConstactFatherFragment.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.fragment.ConstactFatherFragment;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;

public class ContactFragmentActivity extends FragmentActivity {
	
	private LoadingView mLoadingView;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private TitleBarView mTitleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constact);
		mContext=this;
		findView();
		initTilte();
		processLogic();
	}
	
	private void findView(){
		mLoadingView=(LoadingView) findViewById(R.id.loading);
		// processLogic needs sp to be set here, because getMeetingInfo reads the stored login
		// values from it.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}
	
	private void initTilte(){
	}
	
	private void processLogic(){
		Room room=getIntent().getParcelableExtra("imm.contact.start.room");
		// A missing limit arrives as 0.
		int limit = getIntent().getIntExtra("imm.contact.start.room.limit", 0);
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		ConstactFatherFragment constactFather=new ConstactFatherFragment();
		constactFather.setLimitSelectCount(limit);
		constactFather.setMeetingInfo(getMeetingInfo(room));
		ft.replace(R.id.rl_content_contact, constactFather,"ConstactFatherFragment");
		ft.addToBackStack(null);
		// Runs from onCreate, before any state has been saved, so a plain commit is enough here.
		ft.commit();
	}
	
	private MeetingInfo getMeetingInfo(Room room){
		String nickname = sp.getString("nickname", "");
		String userMphone = sp.getString("username", "");
		String passWord = sp.getString("password", "");
		MeetingInfo mMeetingInfo = new MeetingInfo();
		// room must be non-null; a missing extra makes these field reads throw.
		mMeetingInfo.roomId = room.roomId;
		mMeetingInfo.roompass = room.roomPass;
		mMeetingInfo.isAnonymous = 0;
		// A null or empty stored nickname is replaced with "guest" followed by
		// CommonUtil.getRandomCode(4), so the meeting is not given an empty nickname.
		mMeetingInfo.nickname = (nickname == null || "".equals(nickname)) ? "guest" + CommonUtil.getRandomCode(4) : nickname;
		mMeetingInfo.username = userMphone;
		mMeetingInfo.userpass = passWord;
		mMeetingInfo.userType = 1;
		return mMeetingInfo;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// Back presses are consumed here; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
