/*
 * Runs a bottom bar of four image buttons that swap fragments into one content frame: the
 * joined-room list, the created-room list, contacts and user settings. The tabs other than the
 * joined-room list show a login fragment instead when no positive user id is stored. Values read
 * from shared preferences in findView pick the personal or the organisation variant of each
 * fragment. A "TAG" extra on the launching or a later intent decides which tab is clicked, and one
 * value starts a meeting at once. setButton gates every tab change by tracking, disabling and
 * sometimes refusing the requested button.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.fragment.CreateRoomListFragment;
import cn.com.lanrator.fragment.IRoomFragmentListener;
import cn.com.lanrator.fragment.JoinRoomListFragment;
import cn.com.lanrator.fragment.JoinRoomOthersFragment;
import cn.com.lanrator.fragment.LoginFragment;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.fragment.UserSettingFragment;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import java.util.ArrayList;

public class JoinRoomActivity extends FragmentActivity implements IRoomFragmentListener {
	protected static final String TAG = "JoinRoomActivity";
	private Context mContext;
	private ImageButton buttom_join_room, buttom_create_room, buttom_user_setting, buttom_invoice;
	/**
	 * The tab last accepted by setButton; it stays disabled so tapping it again does nothing, and
	 * it is re-enabled when another tab is accepted.
	 */
	private View currentButton;
	private SharedPreferences sp;
	private FrameLayout notify_room_point_layout;
	private TextView notify_room_point_num;
	/**
	 * Set by setButton to 1 for the create-room tab and 0 for every other tab.
	 */
	private int footer = 0;
	/**
	 * Time of the last back press that showed the exit toast; starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private String enterprisename;
	private String username;
	private String userpass;
	/**
	 * Overwritten from each incoming intent and read by the contacts tab for non-zero user types;
	 * the listener clears it after use.
	 */
	private boolean isFromCreateOrgRoomComeBack = false;
	private CreateRoomInfo roomInfo;
	private ArrayList<Integer> continueCheckList;
	/**
	 * 0 selects the personal fragments and any other value the organisation fragments;
	 * setRpLoginOrSetting reloads it from preferences.
	 */
	int userType = 0;
	/**
	 * Room id carried back from the org room creation flow; gotoCreateRoomFramment hands it to the
	 * org room list once and then resets it to 0.
	 */
	private int mNewCreateRoomId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_activity_join);
		mContext = JoinRoomActivity.this;
		// findView must run first because setListener and rpLoginOrSetting use the buttons and
		// preferences it loads; the intent is handled last so its click replaces the default join
		// tab.
		findView();
		setListener();
		rpLoginOrSetting();
		getSelectOrgContactIntent(getIntent());
	}

	private void findView() {
		buttom_join_room = (ImageButton) findViewById(R.id.buttom_join_room);
		buttom_create_room = (ImageButton) findViewById(R.id.imm_buttom_create_room);
		buttom_user_setting = (ImageButton) findViewById(R.id.imm_buttom_user_setting);
		buttom_invoice = (ImageButton) findViewById(R.id.imm_buttom_invoice);
		notify_room_point_layout = (FrameLayout) findViewById(R.id.imm_notify_room_point_layout);
		notify_room_point_num = (TextView) findViewById(R.id.imm_notify_room_point_num);
		sp = SpUtil.getSharePerference(mContext);
		// Read once here; only userType is refreshed later by setRpLoginOrSetting, while the name
		// and password keep these values.
		userType = sp.getInt("userType", 0);
		enterprisename = sp.getString("enterprisename", "");
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		String e1 = sp.getString("join_et_server1", "");
		// Clear the stored room list when the configured server is not the default host
		if (e1.indexOf("confserver.example") < 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("loged.room.infos.storage.json", "");
			editor.commit();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The singleTask hub brought forward (after a sign-in on another screen) shows what a new hub would.
		setRpLoginOrSetting(sp.getInt("userId", 0));
		// A blank TAG means a plain return to the hub, so the join tab is shown; a set TAG leaves
		// the tab choice to getSelectOrgContactIntent.
		if (StringUtils.isBlank(intent.getStringExtra("TAG"))) {
			buttom_join_room.performClick();
		}
		getSelectOrgContactIntent(intent);
	}

	public void getSelectOrgContactIntent(Intent intent2) {
		if (intent2 != null) {
			// All three fields are replaced on every intent, so an intent without these extras
			// resets them to false and null.
			isFromCreateOrgRoomComeBack = intent2.getBooleanExtra("isFromCreateOrgRoomComeBack", false);
			roomInfo = (CreateRoomInfo) intent2.getSerializableExtra("CreateRoomInfo");
			continueCheckList = intent2.getIntegerArrayListExtra("imm.continue.select.org.contact");
			String TAG = intent2.getStringExtra("TAG");
			// A TAG matching none of the branches clicks no button and keeps the current tab.
			if (!StringUtils.isBlank(TAG)) {
				if (TAG.equals("CreateOrgRoomActivity")) {
					buttom_join_room.performClick();
				} else if (TAG.equals("OrgContactActivity")) {
					buttom_join_room.performClick();
				} else if (TAG.equals("CreateRoomComeBack")) {
					buttom_invoice.performClick();
				} else if (TAG.equals("CreateOrgRoomInfoActivityComeBack")) {
					// Stored before the click because the click runs gotoCreateRoomFramment, which
					// reads this field.
					mNewCreateRoomId = intent2.getIntExtra("RoomID", 0);
					buttom_create_room.performClick();
				}else if (TAG.equals("CreateOrgRoomInfoActivitySuccess")) {
					buttom_create_room.performClick();
					int intExtra = intent2.getIntExtra("RoomID", 0);
					// Only the id and role 1 are set on this Room, so startMeeting uses whatever
					// password and host name the new object holds.
					Room room = new Room();
					room.roomId = intExtra;
					room.userRole = 1;
					startMeeting(room);
				}
				else if (TAG.equals("isFromEditContactComeBack")) {
					buttom_invoice.performClick();
				}
			}
		}
	}

	private void rpLoginOrSetting() {
		// A user id above 0 counts as signed in; for example, the default 0 shows the login icon.
		if (sp.getInt("userId", 0) > 0) {
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.imm_bar_user_setting));
		} else {
			buttom_user_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.imm_bar_user_login));
		}
	}

	private void setListener() {
		// The join listener is attached before performClick so the click reaches it; the other
		// tabs get listeners afterwards and are not clicked here.
		buttom_join_room.setOnClickListener(joinRoomListener);
		buttom_join_room.performClick();
		buttom_create_room.setOnClickListener(createRoomListener);
		buttom_invoice.setOnClickListener(contactListener);
		buttom_user_setting.setOnClickListener(userSettingListener);
	}

	JoinRoomListFragment joinRoomListFragment;
	JoinRoomOthersFragment joinRoomOthersFragment;
	/**
	 * The only tab that needs no sign-in; each accepted click builds a new list fragment and adds
	 * the replace to the back stack.
	 */
	private View.OnClickListener joinRoomListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!setButton(v))
				return;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			joinRoomListFragment = new JoinRoomListFragment();
			transaction.replace(R.id.imm_fl_content, joinRoomListFragment, "JoinRoomListFragment");
			transaction.addToBackStack("tag");
			transaction.commit();
			setButton(v);
		}
	};
	private View.OnClickListener contactListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!setButton(v))
				return;
			int userId = sp.getInt("userId", 0);
			// Login type 2 is the value setBarButtonView maps to the contacts tab.
			if (userId <= 0) {
				gotoLogin(2);
				return;
			} else {
				if (userType == 0) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

					ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
					transaction.replace(R.id.imm_fl_content, constactFatherFragment, "ConstactFatherFragment");
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

					orgContactFatherFragment = new OrgContactFatherFragment();
					// The earlier selection is passed only when returning from org room creation
					// with a non-empty list; the flag is then cleared so later taps open an
					// unselected list.
					if (isFromCreateOrgRoomComeBack && continueCheckList != null && continueCheckList.size() > 0) {
						orgContactFatherFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
						orgContactFatherFragment.setIsFromCreateRoomCheckList(continueCheckList);
					}
					transaction.replace(R.id.imm_fl_content, orgContactFatherFragment, "OrgContactFatherFragment");
					transaction.addToBackStack(null);
					transaction.commit();
					isFromCreateOrgRoomComeBack = false;
				}
			}

		}
	};
	OrgContactFatherFragment orgContactFatherFragment;
	private View.OnClickListener createRoomListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!setButton(v))
				return;
			gotoCreateRoomFramment();
		}
	};
	/**
	 * Signed-out users get login type 1, matching the create-room case in setBarButtonView;
	 * signed-in users get the personal or org room list by userType.
	 */
	public void gotoCreateRoomFramment(){
		int userId = sp.getInt("userId", 0);
		if (userId <= 0) {
			gotoLogin(1);
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (userType == 0) {
				CreateRoomListFragment createroomListFragment = new CreateRoomListFragment();
				transaction.replace(R.id.imm_fl_content, createroomListFragment, "CreateRoomListFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}else {
				CreateOrgRoomListFragment createOrgRoomListFragment = new CreateOrgRoomListFragment();
				transaction.replace(R.id.imm_fl_content, createOrgRoomListFragment, "CreateOrgRoomListFragment");
				// The pending room id goes to the org list and is zeroed right after commit, so it
				// applies to this one list only.
				createOrgRoomListFragment.setmNewCreateRoomId(mNewCreateRoomId);
				transaction.addToBackStack(null);
				transaction.commit();
				mNewCreateRoomId = 0;
			}
		}
	}
	private View.OnClickListener userSettingListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!setButton(v))
				return;
			int userId = sp.getInt("userId", 0);
			if (userId <= 0) {
				// Login type 3 matches the settings case in setBarButtonView.
				gotoLogin(3);
			} else {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				UserSettingFragment userSettingFragmentFragment = new UserSettingFragment();
				transaction.replace(R.id.imm_fl_content, userSettingFragmentFragment, "UserSettingFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	};

	private boolean setButton(View v) {
		// Leaving the contacts tab for another tab is refused when userType is 1, the org contact
		// fragment is present and its isReloadOk is false; the listeners then return without
		// changing the fragment.
		if (currentButton != null && currentButton.getId() == R.id.imm_buttom_invoice && currentButton.getId() != v.getId()
				&& userType == 1 && getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment") instanceof OrgContactFatherFragment
				&& !((OrgContactFatherFragment) getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment")).isReloadOk) {
			return false;
		}
		// The previous tab is re-enabled only when the selection actually changes.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		if (v.getId() == buttom_create_room.getId()) {
			footer = 1;
		} else {
			footer = 0;
		}
		// Disabling the chosen tab means a second tap on it sends no click, so the same fragment
		// is not rebuilt.
		v.setEnabled(false);
		currentButton = v;
		return true;
	}

	/**
	 * The login fragment replaces the content without being added to the back stack, unlike the
	 * tab fragments; the type is set directly and also put in its arguments.
	 */
	private void gotoLogin(int type) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setType(type);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		loginFragment.setArguments(bundle);
		transaction.replace(R.id.imm_fl_content, loginFragment, "LoginFragment");
		transaction.commit();
	}

	private void gotoMain() {
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press at time t shows the toast and stores t; another press at t+1500 ms finishes
			// and exits the process, while one at t+2500 ms shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, R.string.imm_exist_app_ts, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		// Only back is consumed here; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtil.showToast(mContext, "come back", Toast.LENGTH_LONG);
	}

	/**
	 * Changes only the tab state through setButton and never swaps the fragment; 0 and any
	 * unlisted value select the join tab.
	 */
	public void setBarButtonView(int tag) {
		switch (tag) {
		default:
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
		}
	}

	/**
	 * Reloads userType as well as the icon, because a sign-in can change it after findView has
	 * run.
	 */
	public void setRpLoginOrSetting(int userId) {
		userType = sp.getInt("userType", 0);
		if (userId > 0) {
			buttom_user_setting.setBackground(getResources().getDrawable(
					R.drawable.imm_bar_user_setting));
		} else {
			buttom_user_setting.setBackground(getResources().getDrawable(
					R.drawable.imm_bar_user_login));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	public void updatePoint(int count) {
		// Only a count of exactly 0 hides the badge; any other value, negative included, shows it,
		// and the number text is set in both cases.
		if (count == 0) {
			notify_room_point_layout.setVisibility(View.GONE);
		} else {
			notify_room_point_layout.setVisibility(View.VISIBLE);
		}
		notify_room_point_num.setText(count + "");
	}

	/**
	 * Builds a named, non-anonymous join from the stored credentials and hands it to StartMeeting;
	 * a blank stored server address shows a toast and nothing is started.
	 */
	private void startMeeting(Room room) {
		StartMeeting meeting = new StartMeeting();
		MeetingInfo info = new MeetingInfo();
		info.srvIP = sp.getString("mcu_ip", "");
		if (CommonUtil.isBlank(info.srvIP)) {
			CommonUtil.showToast(mContext, R.string.imm_join_other_srvip_isnull, Toast.LENGTH_SHORT);
			return;
		}
		info.roomId = room.roomId;
		info.roompass = room.roomPass;

		String nickname = sp.getString("nickname", "");

		info.isAnonymous = 0;
		info.username = username;
		info.userpass = userpass;
		// An empty stored nickname falls back to the room's host name.
		if (nickname == null || "".equals(nickname))
			nickname = room.hostName;
		info.nickname = nickname;
		// The room role becomes the user type sent with the join, for example 1 for a room just
		// created here.
		info.userType = room.userRole;
		meeting.start(mContext, info);
	}
	
}
