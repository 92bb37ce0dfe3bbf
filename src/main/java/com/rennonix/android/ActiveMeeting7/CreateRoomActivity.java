/*
 * Collects the settings of a new video meeting (name, message, invitees, participant count and
 * duration), checks them, and passes the result to the confirmation screen. processLogic fills the
 * form from the launching intent. It uses a CreateRoomInfo under CREATE_ROOM_INFO_KEY when
 * CreateRoomInfoActivity sends one back, and it restores the earlier contact selections. The
 * contact button opens the contact picker for a result, and onActivityResult replaces the invitee
 * text and both selection lists with what the picker returns. createRoom validates the form,
 * builds a fresh CreateRoomInfo whose start time is now and whose end time is the chosen number of
 * hours later, and starts CreateRoomInfoActivity. Back, from the title bar or the hardware key,
 * always goes through BackActivity.
 */
package com.rennonix.android.ActiveMeeting7;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.weldetix.utils.DateUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.SpinnerView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.Contact;
import cn.com.weldetix.vo.CreateRoomInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 
 * @ClassName: CreateRoomActivity
 * @Description: 创建视频会议
 */
public class CreateRoomActivity extends BaseActivity {
	private SharedPreferences sp;
	private int userId = 0;
	private String nickname;
	private Context mContext;// 上下文
	private TitleBarView mTitleBarView;// 标题栏
	/** 标题栏返回按钮 **/
	private LinearLayout title_come_back;
	/** 创建视频会议按钮 **/
	private Button create_room_btn;
	/** 会议名称 **/
	private EditText create_room_name;
	/** 会议留言 **/
	private EditText create_room_message;
	/** 被邀请人 **/
	private EditText create_room_invited;
	/** 联系人列表按钮 **/
	private ImageButton buttom_contact;
	private ArrayAdapter<CharSequence> adapter;
	private SpinnerView roomTimelong;//会议时长
	private SpinnerView roomUsercountspinner;//会议参会人数
	// 创建视频会议对象
	CreateRoomInfo roomInfo;

	/**
	 * Key shared with CreateRoomInfoActivity, which reads the room object with it and also uses it
	 * to send the object back here.
	 */
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.room.info";

	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	// 被邀请人的手机号
	public static final String INVITED_USER_KEY = "imm.invited.user.mphone";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";

	// 联系人选中用户
	private ArrayList<String> invitedList = new ArrayList<String>();
	// 创建ONLINE视频会议选中人的标记
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact";
	// 联系人界面选中用户
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
	/**
	 * Second list of picked contacts. It goes to and from the picker under
	 * "fragment.local.check.contact", alongside checkedContactList.
	 */
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();// 联系人选中用户
	// 从联系人界面跳转过来的标签
	private boolean isFromOrgContact = false;
	// 创建会议的时候，创建的是屏幕共享会议
	private boolean isCreatScreenRoom = false;

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.title_come_back:
			BackActivity();

			break;
		case R.id.create_room_btn:
			createRoom();
			break;

		case R.id.buttom_contact:
			// Rebuilds invitedList from the text field first, so the picker sees what the user has
			// typed by hand.
			getInvited();
			Intent go = new Intent(mContext, ConstactActivity.class);
			// The participant-count spinner text is parsed as an int, so every entry of
			// R.array.create_room_usercount must be a plain integer, or parseInt throws
			// NumberFormatException.
			go.putExtra("roomUserCount", Integer.parseInt(roomUsercountspinner.getText()));
			// 已经有邮箱的用户
			go.putStringArrayListExtra(INVITED_USER_KEY, invitedList);
			// 联系人选中用户
			go.putParcelableArrayListExtra("fragment.check.contact",
					checkedContactList);
			go.putParcelableArrayListExtra("fragment.local.check.contact",
					localCheckedContactList);
			// onActivityResult does not check request code 0; it checks only the result code.
			startActivityForResult(go, 0);
			break;

		default:
			break;
		}
	}

	/** 开始时间 **/
	private int hourOfDay;
	private int minute;// 开始分钟

	/**
	 * @param time 初始时间，格式为 时:分
	 * @param tv 显示所选时间的输入框
	 */
	private void setTime(String time, final EditText tv) {
		if (time != null && !"".equals(time)) {
			String[] mhs = time.split(":");
			hourOfDay = Integer.parseInt(mhs[0]);
			minute = Integer.parseInt(mhs[1]);
		} else {
			Calendar c = Calendar.getInstance();
			hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		TimePickerDialog timeDialog = new TimePickerDialog(mContext,
				R.style.dialog_time, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hourOfDay,
							int minute) {
						String ts = hourOfDay + ":" + minute;
						if (minute < 10) {
							ts = hourOfDay + ":" + "0" + minute;
						}
						tv.setText(ts);
					}
				}, hourOfDay, minute, true);
		timeDialog.show();

	}

	/**
	 * 
	 * @Title: getInvited
	 * @Description: 把邮箱的字符串变成list
	 * @return void
	 */
	private void getInvited() {
		invitedList.clear();
		String result = create_room_invited.getText().toString().trim();
		if (result != null) {
			StringTokenizer str = new StringTokenizer(result);
			while (str.hasMoreElements()) {
				Object mStrs = str.nextElement();
				if (mStrs != null) {
					invitedList.add(mStrs.toString());
				}
			}
		}
	}

	public void BackActivity() {
		// 从创建ONLINE视频会议界面跳转过来的
		if (isFromOrgContact) {
			Intent go = new Intent(mContext, JoinRoomActivity.class);
			go.putExtra("TAG", "CreateRoomComeBack");
			startActivity(go);
		} else {
			Intent back = new Intent(mContext, JoinRoomActivity.class);
			back.putExtra("TAG",
					"CreateOrgRoomInfoActivityComeBack");
			startActivity(back);
		}

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled. Any other code, such as the canceled result from backing
		// out of the picker, leaves the form and both lists unchanged.
		if (resultCode == 1) {
			String contactsStr = data
					.getStringExtra("contacts.imm");

			if (checkedContactList != null) {
				checkedContactList.clear();
			}
			if (localCheckedContactList != null) {
				localCheckedContactList.clear();
			}
			checkedContactList = data
					.getParcelableArrayListExtra("fragment.check.contact");
			localCheckedContactList = data
					.getParcelableArrayListExtra("fragment.local.check.contact");
			create_room_invited.setText(contactsStr);

		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		roomUsercountspinner = (SpinnerView) findViewById(R.id.create_room_usercount);
		// Fills the spinner from R.array.create_room_usercount with item 1 preselected.
		// processLogic may refill it to match a room that was sent back.
		roomUsercountspinner.setItemAdapter(R.array.create_room_usercount,1);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		create_room_name = (EditText) findViewById(R.id.create_room_name);
		create_room_btn = (Button) findViewById(R.id.create_room_btn);
		roomTimelong = (SpinnerView) findViewById(R.id.create_room_time_long);
		create_room_message = (EditText) findViewById(R.id.create_room_message);
		create_room_invited = (EditText) findViewById(R.id.create_room_invited);
		buttom_contact = (ImageButton) findViewById(R.id.buttom_contact);

		// The duration spinner preselects index 8 of R.array.create_room_time_long, unless
		// processLogic later finds a matching stored duration.
		roomTimelong.setItemAdapter(R.array.create_room_time_long, 8);
		roomUsercountspinner.setExpandImgBtnShow(true);
		// The preference store supplies the nickname. An empty or missing nickname falls back to
		// "guest", which then starts the default meeting name in processLogic.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);

		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest";
		}
		initTitle();

	}

	@Override
	protected void loadViewLayout() {
		// mContext is assigned here, and findViewById relies on it to open the preference store,
		// so this method has to run first.
		mContext = this;
		setContentView(R.layout.create_room);

	}

	@Override
	protected void processLogic() {
		roomInfo = (CreateRoomInfo) getIntent().getSerializableExtra(
				CREATE_ROOM_INFO_KEY);
		// The default name is the nickname plus a suffix. The block below overwrites it with the
		// returned room's name when a room was sent back.
		String str = nickname+ getString(R.string.create_room_default_name_suffix);
		create_room_name.setText(str);
		String invitedStr = getIntent().getStringExtra(
				"contacts.imm");
		create_room_invited.setText(invitedStr);
		// 从创建ONLINE视频会议界面跳转过来的
		Intent go = getIntent();
		// This flag decides which TAG BackActivity sends to JoinRoomActivity.
		isFromOrgContact = go.getBooleanExtra(IS_FROM_ORG_CONTACT, false);

		checkedContactList.clear();
		localCheckedContactList.clear();
		// 联系人分享对象
		checkedContactList = getIntent().getParcelableArrayListExtra(
				"fragment.check.contact");
		// 本地分享对象
		localCheckedContactList = getIntent().getParcelableArrayListExtra(
				"fragment.local.check.contact");

		if (roomInfo != null) {
			create_room_name.setText(roomInfo.getRoomName());
			create_room_message.setText(roomInfo.getMessage());
			String[] users = getResources().getStringArray(
					R.array.create_room_usercount);
			String[] times = getResources().getStringArray(
					R.array.create_room_time_long);
			// Each loop refills its spinner at the index whose entry equals the stored value. For
			// example, a stored room time "2" is compared with "2" plus R.string.hour. With no
			// match, the spinner keeps the default set in findViewById.
			for (int i = 0; i < users.length; i++) {
				String roomUserStr = roomInfo.getUserCount();
				if (roomUserStr.equals(users[i])) {
					roomUsercountspinner.cleanSpinnerData();
					roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, i);
				}
			}
			for (int i = 0; i < times.length; i++) {
				String roomUserStr = (roomInfo.getRoomTime() + getString(R.string.hour));
				if (roomUserStr.equals(times[i])) {
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.create_room_time_long, i);
				}
			}
		}
		setRoomTime();
	}
	private void setRoomTime(){
	
	}
	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		buttom_contact.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description: 初始化头部
	 * @return void
	 */
	private void initTitle() {
		// 标题风格
		mTitleBarView.setCommonTitle(0);
		// 设置显示名称
		mTitleBarView.setTitleText(R.string.create_room_title);
		// 显示返回按钮
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed, not other keys. A held back key only acts on its first event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			BackActivity();
		}
		// Returning true for back stops the default handling, which would finish without
		// BackActivity's navigation. Other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void createRoom() {
		// 获取会议名称
		String roomName = create_room_name.getText().toString().trim();
		String UserCount = roomUsercountspinner.getText();
		// 获取会议留言信息
		String roomMessage = create_room_message.getText().toString().trim();

		String inviteds = create_room_invited.getText().toString().trim();
		// An empty invited field is allowed. Otherwise every whitespace-separated entry must be an
		// email or a phone number, and one bad entry stops the whole creation.
		if (inviteds == null || inviteds.equals("")) {

		} else {
			String[] phones = inviteds.split("\\s+");
			// 检查是否为邮箱或者手机号
			for (String phone : phones) {
				if (!(StringUtils.isEmail(phone) 
						|| StringUtils.isPhone(phone))) {
					CommonUtil
							.showToast(mContext,
									mContext.getString(R.string.create_room_right_user_or_eamil),
									Toast.LENGTH_LONG);
					return;
				}

			}
		}

		// 检测数据
		if (roomName == null || "".equals(roomName)) {
			CommonUtil.showToast(mContext,mContext.getString(R.string.create_room_roomname_isnotnull),
					Toast.LENGTH_LONG);
		} else {

			// 会议时长，去掉末尾的单位
			final String roomTime = roomTimelong.getText().substring(0, roomTimelong.getText().length()-2);
			// A new object replaces any room that came in through the intent, so only the fields
			// set here reach the confirmation screen.
			roomInfo = new CreateRoomInfo();
			roomInfo.setRoomName(roomName);

			roomInfo.setUserCount(UserCount);

			// 会议开始和结束时间
			roomInfo.setStartTimeAll(DateUtils
					.dateTime2String(new Date()));
			roomInfo.setEndTimeAll(DateUtils.long2TimeString(DateUtils.getMoveHourDate((new Date()).getTime(), Integer.valueOf(roomTime))));
			roomInfo.setMessage(roomMessage);
			roomInfo.setInviteds(inviteds);
			roomInfo.setRoomTime(roomTime);
			
			Intent go = new Intent(mContext, CreateRoomInfoActivity.class);
			go.putExtra(CREATE_ROOM_INFO_KEY, roomInfo);
			startActivity(go);
			// This form is finished rather than kept. The confirmation screen rebuilds it from
			// roomInfo when the user goes back.
			finish();
		}

	}

}
