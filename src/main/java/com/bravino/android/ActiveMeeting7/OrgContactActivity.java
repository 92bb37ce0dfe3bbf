/*
 * Shows the organization contact picker full-screen and carries the member selection back into the
 * room-creation flow. onCreate reads the user id, then getFromOrgContactData loads the intent
 * extras. These are the selected-contacts map, the room info, a continue-invite flag and a room
 * id. The flag, the room id and the map are then handed to a fresh OrgContactFatherFragment
 * through setters. When the activity finishes, the fragment's current selection and the room info
 * are sent forward to one of two activities, chosen by the continue-invite flag. The back key goes
 * through finish, so leaving this screen by back forwards the selection.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrgContactActivity extends FragmentActivity{
	public static final String TAG = "OrgContactActivity";
	
	/**上下文对象**/
    private Context mContext;    
    /**
     * Used only in onCreate to read the stored "userId", which defaults to 0 when absent.
     */
    private SharedPreferences sp;
    
    //当前用户
    private int userId;
    
    CreateRoomInfo createRoomInfo;
    
    OrgContactFatherFragment orgContactFatherFragment;
    
    private int roomStd = 384;
    private int roomType = 2;
    
    //保存前界面选中的记录
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
    
    private CreateRoomInfo roomInfo;
    
    //从"继续邀请"进入创建会议邀请的状态
    private boolean isFromGoOnInvite;
    //回传标记
    private int roomId;
    //房间id
    private int mFromGoOnInviteRoomId = 0;
	
    /**
     * getFromOrgContactData must run before the fragment setters below. Otherwise the fragment
     * would get false, room id 0 and the empty map from the field initializer instead of the
     * passed values.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    //设置全屏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.imm_activity_org_contact); 
		mContext = OrgContactActivity.this;
		sp = SpUtil.getSharePerference(mContext);
	    userId = sp.getInt("userId", 0);
	    getFromOrgContactData();
	    FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fm.beginTransaction();
		orgContactFatherFragment = new OrgContactFatherFragment();
		orgContactFatherFragment.setComeFromSelect(true);
		orgContactFatherFragment.setFromCreateGoToInvite(isFromGoOnInvite);
		orgContactFatherFragment.setFromCreateGoToInviteRoomId(mFromGoOnInviteRoomId);
		orgContactFatherFragment.setCheckRecordsMap(checkRecordsMap);
		// replace swaps out any fragment already in imm_fl_content and registers this one under
		// the tag "OrgContactFatherFragment".
		beginTransaction.replace(R.id.imm_fl_content,orgContactFatherFragment,"OrgContactFatherFragment");
		beginTransaction.commit();
	}
	
	/**
	 * 控制返回建
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A repeat count of 0 means a held back key calls finish only on its first event. The
			// method still returns true for the repeats, so they are consumed without action.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				finish();
			}
			// Back is consumed here; other keys reach the default handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Copies intent extras into fields. When an extra is absent, the number defaults to 0, the
	 * flag to false and the room info to null. A missing selection map becomes a new empty
	 * HashMap, so the fragment and finish always get a non-null map.
	 */
	public void getFromOrgContactData(){
		Intent it = getIntent();
		// roomId and mFromGoOnInviteRoomId read the same extra key, so both hold the same value.
		// roomId is forwarded in finish; the other is given to the fragment.
		roomId=it.getIntExtra("imm.create.room.go.on.invite.roomid", 0);
		isFromGoOnInvite=it.getBooleanExtra("imm.create.room.go.on.invite", false);
		mFromGoOnInviteRoomId = it.getIntExtra("imm.create.room.go.on.invite.roomid", 0);
		// The cast is unchecked. A map with other key or value types passes here and only fails
		// when an entry is used as an OrgContact.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info_user");
		if(checkRecordsMap == null){
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		createRoomInfo = (CreateRoomInfo) it.getSerializableExtra("imm.create.org_room.info");
	}
	
	/**
	 * Every finish, including the back key, starts a follow-up activity before closing. Both
	 * targets get the fragment's checkRecordsMap field and the room info. The continue-invite
	 * target also gets a true "imm.create.room.go.on.invite.user" flag and roomId.
	 */
	@Override
	public void finish() {
		if(isFromGoOnInvite){			
			Intent intent = new Intent(mContext,CreateOrgRoomUserListActivity.class);
			intent.putExtra("imm.create.org_room.info_user", (Serializable)orgContactFatherFragment.checkRecordsMap);
			intent.putExtra("imm.create.org_room.info", createRoomInfo);
			intent.putExtra("imm.create.room.go.on.invite.user", true);
			intent.putExtra("imm.create.room.go.on.invite.roomid", roomId);
			startActivity(intent);
		}else{			
			Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
			intent.putExtra("imm.create.org_room.info_user", (Serializable)orgContactFatherFragment.checkRecordsMap);
			intent.putExtra("imm.create.org_room.info", createRoomInfo);
			startActivity(intent);
		}
		// The next activity is started before this one finishes, so the task never shows the
		// screen underneath in between.
		super.finish();
	}
	
	/**
	 * Leaves without forwarding the selection. It is active only outside continue-invite mode and
	 * does nothing otherwise. It starts CreateOrgRoomActivity with the room info only, then calls
	 * super.finish directly to skip the overridden finish and its second startActivity.
	 */
	public void back(){
		if(!isFromGoOnInvite){
			Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
			intent.putExtra("imm.create.org_room.info", createRoomInfo);
			startActivity(intent);
			super.finish();
		}
	}
}
