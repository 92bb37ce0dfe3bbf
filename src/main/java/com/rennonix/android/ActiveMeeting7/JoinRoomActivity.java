/*
 * Hosts a four-button bottom bar (join, create, contacts, settings) whose listeners swap fragments
 * into fl_content. Every click first passes through setButton, which may refuse the switch;
 * otherwise it disables the chosen button and re-enables the previous one, so currentButton names
 * the selected tab. Create, contacts and settings check the stored userId and show a LoginFragment
 * with a tab code instead when it is not positive. Intents received in onCreate or onNewIntent
 * carry a TAG extra that picks a tab to click in code. Fragments update the bar through the
 * IRoomFragmentListener callbacks.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.fragment.ConstactFatherFragment;
import cn.com.weldetix.fragment.CreateOrgRoomListFragment;
import cn.com.weldetix.fragment.CreateRoomListFragment;
import cn.com.weldetix.fragment.IRoomFragmentListener;
import cn.com.weldetix.fragment.JoinRoomListFragment;
import cn.com.weldetix.fragment.LoginFragment;
import cn.com.weldetix.fragment.OrgContactFatherFragment;
import cn.com.weldetix.fragment.UserSettingFragment;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.vo.CreateRoomInfo;

import java.util.ArrayList;

public class JoinRoomActivity extends FragmentActivity implements IRoomFragmentListener{
	protected static final String TAG = "JoinRoomActivity";
	private Context mContext;
	private ImageButton buttom_join_room;
	private ImageButton buttom_create_room;
	private ImageButton buttom_user_setting;
	private ImageButton buttom_invoice;
	private FrameLayout notify_room_point_layout;
	private TextView notify_room_point_num;
	private View currentButton;
	private int footer = 0;  //  1 创建房间 0 其他
	private SharedPreferences sp;
	private String enterprisename;
	private String userpass;
	private String username;
	private CreateRoomInfo roomInfo;
	/**
	 * Set from each incoming intent. It gates whether the contacts tab hands continueCheckList to
	 * a new OrgContactFatherFragment, and is cleared once it has.
	 */
	private boolean isFromCreateOrgRoomComeBack = false;
	int userType = 0;
	private ArrayList<Integer> continueCheckList;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * quits.
	 */
	private long mExitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		mContext=this;
		// findView must run before setListener, because the listeners and the first click need the
		// buttons and the preference values it loads.
		findView();
		setListener();
		rpLoginOrSetting();
		// Runs the launch intent through the same TAG handling as later intents. It comes after
		// setListener so that the performClick calls reach attached listeners.
		onNewIntent(getIntent());
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	
	private void findView() {
		buttom_join_room = (ImageButton) findViewById(R.id.buttom_join_room);
		buttom_create_room = (ImageButton) findViewById(R.id.buttom_create_room);
		buttom_user_setting = (ImageButton) findViewById(R.id.buttom_user_setting);
		buttom_invoice = (ImageButton) findViewById(R.id.buttom_invoice);
		notify_room_point_layout = (FrameLayout) findViewById(R.id.notify_room_point_layout);
		notify_room_point_num = (TextView) findViewById(R.id.notify_room_point_num);
		sp = SpUtil.getSharePerference(mContext);
		// A userType of 0 selects the personal fragments in the contacts and create tabs. Any
		// other value selects the organisation ones and turns on the reload guard in setButton.
		userType = sp.getInt("userType", 0);
		enterprisename = sp.getString("enterprisename", "");
		username=sp.getString("loginname", "");
		userpass=sp.getString("password", "");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSelectOrgContactIntent(intent);
	}
	
	/**
	 * @功能 获取跳转intent
	 * @param intent
	 */
	public void getSelectOrgContactIntent(Intent intent) {
		if(intent != null){
			// These three fields are overwritten on every intent, so values from an earlier intent
			// are lost when a later one lacks the extras.
			isFromCreateOrgRoomComeBack = intent.getBooleanExtra("isFromCreateOrgRoomComeBack", false);
			roomInfo = (CreateRoomInfo) intent.getSerializableExtra("CreateRoomInfo");
			continueCheckList = intent.getIntegerArrayListExtra("imm.continue.select.org.contact");
			String from = intent.getStringExtra("TAG");
			// Without a TAG only the fields above change, and the current tab stays.
			if(!StringUtils.isBlank(from)){
				if(from.equals("CreateOrgRoomActivity")){ //从创建房间返回
					buttom_join_room.performClick();
				}else if (from.equals("OrgContactActivity")) {  //从机构联系人界面取消返回
					buttom_join_room.performClick();
				}else if (from.equals("CreateRoomComeBack")) {  //从创建房间取消返回联系人界面
					buttom_invoice.performClick();
				}else if (from.equals("CreateOrgRoomInfoActivityComeBack")) {//从创建机构房间返回创建房间界面
					buttom_create_room.performClick();
				}else if (from.equals("CreateOrgRoomInfoActivitySuccess")) {
					buttom_create_room.performClick();
					int roomid = intent.getIntExtra("RoomID", 0);
					Room room = new Room();
					room.roomId = roomid;
					startMeeting(room);
				}else if (from.equals("isFromEditContactComeBack")) {//编辑联系人时不保存(即取消)跳回到联系人界面
					buttom_invoice.performClick();
				}
			}
		}
	}
	/**
	 * 登录或设置按钮显示
	 */
	private void rpLoginOrSetting() {   
		// Makes the same choice as setRpLoginOrSetting, but reads the user id from preferences; a
		// value of 0 or less shows the login icon.
		int mUid = sp.getInt("userId", 0);
		if(mUid > 0){
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_user_setting));  //设置按钮
		}else{
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_user_login));  //登录按钮
		}
	}
	
	private void setListener(){
		buttom_join_room.setOnClickListener(joinRoomListener);
		// The click runs right after its listener is attached, so the join list is the first
		// fragment shown.
		buttom_join_room.performClick();
		buttom_create_room.setOnClickListener(createRoomListener);
		buttom_invoice.setOnClickListener(contactListener);
		buttom_user_setting.setOnClickListener(userSettingListener);
	}
	
	JoinRoomListFragment joinRoomListFragment;
	private OnClickListener joinRoomListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A false return means the contacts tab refused to be left, so no fragment is
			// replaced.
			if(!setButton(v)){
				return ;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			joinRoomListFragment = new JoinRoomListFragment();
			ft.replace(R.id.fl_content, joinRoomListFragment, "JoinRoomListFragment");
			ft.addToBackStack("tag");
			ft.commit();
			setButton(v);
		}
	};
	OrgContactFatherFragment orgContactFatherFragment;
	private OnClickListener contactListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return ;
			}
			int mUid = sp.getInt("userId", 0);
			if(mUid > 0){
				// A userType of 0 gets the plain contact fragment. Other users get the
				// organisation one, kept in a field because setButton reads its isReloadOk flag.
				if(userType == 0){//非机构人员
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
					ft.replace(R.id.fl_content, constactFatherFragment, "ConstactFatherFragment");
					ft.addToBackStack(null);
					ft.commit();
				}else{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					orgContactFatherFragment = new OrgContactFatherFragment();
					// The saved selection is passed only when returning from organisation room
					// creation with a non-empty list. The flag is then cleared so later clicks
					// open a fresh fragment.
					if(isFromCreateOrgRoomComeBack && null != continueCheckList && continueCheckList.size() > 0){
						orgContactFatherFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
						orgContactFatherFragment.setIsFromCreateRoomCheckList(continueCheckList); 
					}
					ft.replace(R.id.fl_content, orgContactFatherFragment, "OrgContactFatherFragment");
					ft.addToBackStack(null);
					ft.commit();
					isFromCreateOrgRoomComeBack = false;
				}
			}else{
				// Code 2 matches the contacts index used by setBarButtonView, as 1 does for create
				// and 3 for settings.
				gotoLogin(2);
			}
		}
	};
	
	private OnClickListener createRoomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return ;
			}
			gotoCreateRoomFramment();  //fragment 方式
		}
	};
	
	
	
	private OnClickListener userSettingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!setButton(v)){
				return ;
			}
			int mUid = sp.getInt("userId", 0);
			if(mUid > 0){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				UserSettingFragment userSettingFragment = new UserSettingFragment();
				ft.replace(R.id.fl_content, userSettingFragment, "UserSettingFragment");
				ft.addToBackStack(null);
				ft.commit();
			}else{
				gotoLogin(3);
			}
		}
	};
	
	
	/**
	 * Returns false, leaving the bar untouched, when leaving the contacts tab while an
	 * organisation user's contact fragment has not finished reloading. For example, with
	 * currentButton on contacts, v on join, userType 1 and isReloadOk false, it returns false.
	 * Otherwise the old button is re-enabled, footer becomes 1 only for create, and v is disabled
	 * and recorded.
	 */
	private boolean setButton(View v){
		if(currentButton != null && 
				(currentButton.getId() == R.id.buttom_invoice) &&
				(currentButton.getId()!=v.getId()) && 
				userType==1 && orgContactFatherFragment != null && !orgContactFatherFragment.isReloadOk){
			return false;
		}
		if(currentButton!=null && (currentButton.getId()!=v.getId())){
			currentButton.setEnabled(true);
		}
		if(v.getId()==buttom_create_room.getId()){
			footer=1;
		}else{
			footer=0;
		}
		v.setEnabled(false);
		currentButton=v;
		return true;
	}

	/**
	 * The login fragment gets its type both through a setter and in its arguments bundle. Unlike
	 * the tab fragments, it is not added to the back stack.
	 */
	private void gotoLogin(int type){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setType(type);
		Bundle args = new Bundle();
		args.putInt("type", type);
		loginFragment.setArguments(args);
		ft.replace(R.id.fl_content, loginFragment, "LoginFragment"); 
		ft.commit();
	}
	
	@SuppressWarnings("unused")
	private void gotoMain(){
		startActivity(new Intent(mContext,MainActivity.class));
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// A first press, or one more than 2000 ms after the last, only shows the toast and
				// restarts the window. A press within the window finishes the activity and ends
				// the process, and back is consumed either way.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis(); 
				} else {  
					finish();
					System.exit(0);
				}
				return true;
			}
		// Only back is reported as handled; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtil.showToast(mContext, "come back", Toast.LENGTH_LONG);
		
	}
	
	/**
	 * Only updates the bar state, with no fragment transaction. Unknown indexes fall back to join,
	 * and a refusal from setButton is ignored.
	 */
	@Override
	public void setBarButtonView(int buttonIndex) {
		//0 参加 1 创建 2 联系人 3 设置
		switch (buttonIndex) {
		case 0:
			setButton(buttom_join_room);
			break;
		case 1:
			setButton(buttom_create_room);
			break;
		case 2:
			setButton(buttom_invoice);
			break;
		case 3:
			setButton(buttom_user_setting);
			break;

		default:
			setButton(buttom_join_room);
			break;
		}
		
	}

	@Override
	public void setRpLoginOrSetting(int userId) {
		if(userId > 0){
			buttom_user_setting.setBackground(getResources().getDrawable(R.drawable.bar_user_setting));
		}else{
			buttom_user_setting.setBackground(getResources().getDrawable(R.drawable.bar_user_login));
		}
	}

	public void gotoCreateRoomFramment() { // 转入到创建房间
		int userId = sp.getInt("userId", 0);
		if (userId > 0) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(userType == 0){ //非机构人员
				CreateRoomListFragment createRoomListFragment = new CreateRoomListFragment();
				ft.replace(R.id.fl_content, createRoomListFragment, "CreateRoomListFragment"); 
				ft.addToBackStack(null);
				ft.commit();
			}else{ //机构人员
				CreateOrgRoomListFragment createOrgRoomListFragment = new CreateOrgRoomListFragment();
				ft.replace(R.id.fl_content, createOrgRoomListFragment, "CreateOrgRoomListFragment"); 
				ft.addToBackStack(null);
				ft.commit();
			}
		} else {
			gotoLogin(1);
		}
	}
	/**
	 * The badge hides at zero, but its text is set in every case: for num 3 it shows "3", and for
	 * 0 the hidden text becomes "0".
	 */
	public void updatePoint(int num){
		 if(num==0){
			 notify_room_point_layout.setVisibility(View.GONE);
		 }else{
			 notify_room_point_layout.setVisibility(View.VISIBLE);
		 }
		 notify_room_point_num.setText(num+"");
	 }
	private void startMeeting(Room room) {
		StartMeeting startMeeting=new StartMeeting();
		MeetingInfo info=new MeetingInfo();
		info.roomId=room.roomId;
		info.roompass=room.roomPass;
		String nickname=sp.getString("nickname", "");
		
		if(StringUtils.isNotBlank(enterprisename)){
			info.enterprisename=enterprisename;
			// When an enterprise name is set, the username field is replaced by orgloginname and
			// keeps that value for later meetings.
			username=sp.getString("orgloginname", "");
		}
		info.isAnonymous=0;
		info.username=this.username;
		info.userpass=this.userpass;
		
		// An empty stored nickname falls back to the room's host name, and the user's role in the
		// room becomes the meeting userType.
		nickname = (nickname == null || "".equals(nickname))?room.hostName : nickname;
		info.nickname=nickname;
		
		info.userType = room.userRole;
		startMeeting.start(mContext,info);
	}
}
