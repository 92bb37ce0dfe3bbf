/*
 * Collects the details of an enterprise meeting (name, subject, user count, duration and invited
 * contacts) and posts them to the room-create API, then opens JoinRoomActivity with the new room
 * id. loadViewLayout must run before findViewById, because it sets mContext, which findViewById
 * uses to read preferences. findViewById also requests room limits and restores extras, including
 * any saved CreateRoomInfo that processLogic copies back into the form. The selected contacts live
 * in checkRecordsMap, which is passed by intent to the contact picker and the user list, and
 * replaced when they return. roomLimit arrives asynchronously from the limits response, and
 * creation is refused until it is set.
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
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.parser.CreateRoomParser;
import cn.com.weldetix.parser.RoomLimitParser;
import cn.com.weldetix.utils.DateUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.SpinnerView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.CreateRoomInfo;
import cn.com.weldetix.vo.OrgContact;
import cn.com.weldetix.vo.RoomLimit;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateOrgRoomActivity extends BaseActivity{
	public static final String TAG = "CreateOrgRoomActivity" ;
	private TitleBarView mTitleBarView;
	private SpinnerView roomUsercountspinner;
	private SpinnerView roomTimelong;
	private LinearLayout title_come_back;
	private EditText create_room_name; //会议名称
	private EditText create_room_message; //会议内容
	private EditText org_create_room_user; //企业会议选择用户
	private Button create_room_btn; //创建会议按钮
	private ImageButton org_contact_user_list_btn;
	private Context mContext;
	
	private String nickname;
	private SharedPreferences sp;  
	/**
	 * Falls back to 0 when the preference is missing, and is sent as the string "0" in both
	 * requests.
	 */
	private int userId = 0;
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Stays null until a limits request succeeds; createRoom shows a failure dialog while it is
	 * null.
	 */
	private RoomLimit roomLimit = null;
	
	/**
	 * These seed the time picker in setTime and are overwritten on each call.
	 */
	private int hourOfDay;
	private int minute;
	
	private int comeBackType = 2;
	/**
	 * createRoom only acts when its argument equals this value; onClick passes this field itself,
	 * so the check passes from the button.
	 */
	private int createType = 1;
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.org_room.info";
	public static final String CREATE_ROOM_INFO_USER_KEY = "imm.create.org_room.info_user";
	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime"; //创建会议开始时间
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate"; //创建会议开始日期
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	
	public static final String CONTINUE_SELECT_ORG_CONTACT = "imm.continue.select.org.contact"; //继续选择企业通讯录
	public static final String GOTO_CREATE_ROOM_KEY = "imm.goto.create.org.room"; //跳转到创建会议页面的 key
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact"; //判断是否从企业通讯录进入了创建企业房间信息
	
	private CreateRoomInfo roomInfo; //创建房间信息
	/**
	 * createRoomToServer sends this fixed value as roomStd, not the bandwidth copied into
	 * roomInfo.
	 */
	private int roomStd = 384; //最大码率
	private int roomType = 2; //会议室类型 1 自由会议 ; 2 企业会议
	
	private boolean isFromOrgContact = false; //判断是否从企业通讯录进入的创建企业会议
	/**
	 * 选择后的联系人  在从新通讯录选择后返回给创建会议界面后，会主动塞入里面的值
	 * 再从通讯录界面返回时从这里取，删除和增加用户时都要修改此map值
	 */
	public Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer,OrgContact>();

	/**
	 * Called from the limits callback only when the response reports success.
	 */
	public void setRoomLimit(RoomLimit roomLimit) {
		this.roomLimit = roomLimit;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_come_back){
			BackActivity();
		}else if(id == R.id.create_room_btn){
			createRoom(createType);
			
		}else if(id == R.id.org_contact_user_list_btn){
			// With contacts already chosen, it opens the user list; otherwise it opens the contact
			// picker. Both receive the current selection and a snapshot of the form so the data
			// survives finish() below.
			if(checkRecordsMap != null && checkRecordsMap.size() != 0){
				Intent userListIntent = new Intent(CreateOrgRoomActivity.this,CreateOrgRoomUserListActivity.class);
				userListIntent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable)checkRecordsMap);
				// getRoomInfo reads roomLimit.getMaxBandwidth() only once roomLimit has been set by
				// a limits response.
				userListIntent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
				startActivity(userListIntent);
			}else{
				Intent orgContactIntent = new Intent(CreateOrgRoomActivity.this,OrgContactActivity.class);
				orgContactIntent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable)checkRecordsMap);
				orgContactIntent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
				startActivity(orgContactIntent);
			}
			// This activity is closed, so coming back means a fresh start whose extras are read
			// again by getFromOrgContactData.
			finish();
		}
	}
	
	/**
	 * Parses an "H:mm" string, so "9:05" gives 9 and 5; an empty or null string uses the current
	 * time. A string without ":" throws ArrayIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	private void setTime(String timeT,final EditText target) {
		if(timeT !=null && !"".equals(timeT)){
			String[] timeStr = timeT.split(":");
			hourOfDay = Integer.parseInt(timeStr[0]);
			minute = Integer.parseInt(timeStr[1]);
		}else{
			Calendar ca = Calendar.getInstance();
			hourOfDay = ca.get(Calendar.HOUR_OF_DAY);// 获取当前的小时数
			minute = ca.get(Calendar.MINUTE);// 获取当前的分钟数
		}
		
		TimePickerDialog picker = new TimePickerDialog(mContext,R.style.dialog_time,
                new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int arg1, int arg2) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(arg1).append(":").append(arg2);
                        // Only minutes are zero-padded: 14 and 5 become "14:05", while 9 and 30
                        // stay "9:30".
                        if(arg2 < 10){
                        	 sb = new StringBuffer();
                        	 sb.append(arg1).append(":").append("0").append(arg2);
                        }
                        target.setText(sb.toString());
                    }
                }, hourOfDay, minute, true);
		picker.show();
	}

	/**
	 * 选择用户回调
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 is handled only for request code 3; code 101 is handled for any request.
		// Both replace the whole selection with the returned map.
		if(resultCode == 100){
			data.getStringExtra("imm.date.rt");
			switch(requestCode){
				case 3:  //跳转回创建页面时，此时必须是企业会议
					checkRecordsMap = (Map<Integer,OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
					
					if (checkRecordsMap == null)
						checkRecordsMap = new HashMap<Integer, OrgContact>();
					
					// Shows the selected nicknames, each followed by a comma.
					org_create_room_user.setText(getOrgContactUserName());
					break;
			}
		}else if(resultCode == 101){ //跳转回创建页面时，此时必须是企业会议
			checkRecordsMap = (Map<Integer,OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
			
			if (checkRecordsMap == null)
				checkRecordsMap = new HashMap<Integer, OrgContact>();
			
			org_create_room_user.setText(getOrgContactUserName());
		}
	}
	

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		roomUsercountspinner = (SpinnerView)findViewById(R.id.create_room_usercount);
		roomTimelong = (SpinnerView)findViewById(R.id.create_room_time_long);

		// The second argument is the initially selected index in each array resource.
		roomUsercountspinner.setItemAdapter(R.array.create_room_usercount,1);
		roomTimelong.setItemAdapter(R.array.create_room_time_long,8);
		
		title_come_back = (LinearLayout)findViewById(R.id.title_come_back);
		create_room_name = (EditText) findViewById(R.id.create_room_name);
		create_room_btn = (Button)findViewById(R.id.create_room_btn);
		create_room_message = (EditText)findViewById(R.id.create_room_message);
		org_create_room_user = (EditText)findViewById(R.id.org_create_room_user);
		org_contact_user_list_btn = (ImageButton)findViewById(R.id.org_contact_user_list_btn);
		
		roomUsercountspinner.setExpandImgBtnShow(true);
		roomTimelong.setExpandImgBtnShow(true);

		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId",0);
		nickname = sp.getString("nickname","");
		// The fallback nickname becomes part of the default room name in processLogic.
		if(nickname ==null ||"".equals(nickname)){
			nickname = "guest";
		}
		initTitle();
		// Limits for a one-hour meeting are requested at start-up; the result arrives later
		// through the callback.
		getRoomLimitData(1);
		// This must run before processLogic, which reads the roomInfo restored here.
		getFromOrgContactData();
	}
	
	/**
	 * 获取企业通讯录跳转到会议信息页面的数据信息
	 */
	@SuppressWarnings("unchecked")
	public void getFromOrgContactData(){
		Intent intent = getIntent();
		isFromOrgContact = intent.getBooleanExtra(IS_FROM_ORG_CONTACT, false);
		// The map comes from the extra under the same key that onClick uses when it leaves for the
		// picker or the user list.
		checkRecordsMap = (Map<Integer, OrgContact>) intent.getSerializableExtra(CREATE_ROOM_INFO_USER_KEY);
		if(checkRecordsMap == null){
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		roomInfo = (CreateRoomInfo) intent.getSerializableExtra(CREATE_ROOM_INFO_KEY);
	}

	@Override
	protected void loadViewLayout() {
		// mContext has to be set here, before findViewById passes it to SpUtil.
		mContext = this;
		setContentView(R.layout.create_org_room);
	}

	@Override
	protected void processLogic() {
		
		// This default name is overwritten when a saved roomInfo exists.
		String nicknameN = nickname + getString(R.string.create_room_default_name_suffix);
		create_room_name.setText(nicknameN);
		if(roomInfo != null){
			create_room_name.setText(roomInfo.getRoomName());
			create_room_message.setText(roomInfo.getMessage());
			
			String [] arr2 = getResources().getStringArray(R.array.create_room_usercount);
			// Each saved value is compared with every array entry, and the spinner is rebuilt at
			// the matching index. If nothing matches, the initial selection from findViewById
			// stays.
			for(int i=0;i<arr2.length;i++){
				if(roomInfo.getUserCount().equals(arr2[i])){
					roomUsercountspinner.cleanSpinnerData();
					roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, i);
				}
			}
			
			String [] arr1 = getResources().getStringArray(R.array.create_room_time_long);
			for(int i=0;i<arr1.length;i++){
				if(roomInfo.getRoomTime().equals(arr1[i])){
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.create_room_time_long,i);
				}
			}
			
			org_create_room_user.setText(getOrgContactUserName());
		}
		
		setRoomTime();
		//设置企业通讯录的用户
		String users = getOrgContactUserName();
		org_create_room_user.setText(users);
	}
	
	/**
	 * 计算会议开始与结束时间
	 */
	private void setRoomTime(){
		long currTime = new Date().getTime();
		long endTime = DateUtils.getEndValidDate4Day(currTime,1);
		
		String currDt = DateUtils.long2DateString(currTime);
		String endDt = DateUtils.long2DateString(endTime);
		
		String currDTimeStr = DateUtils.long2DateTimeString(currTime);
		String endDateTimeStr = DateUtils.long2DateTimeString(endTime);
	}

	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		org_contact_user_list_btn.setOnClickListener(this);
	}
	
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	/**
	 * 屏蔽回退键！
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not repeats, navigates. true is returned only for back, so
		// other keys reach the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			BackActivity();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理带回退键的退回操作
	 */
	public void BackActivity() {
		if(isFromOrgContact){
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateRoomComeBack");
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Checks run in order: the user count must not exceed roomLimit's maximum, then the name must
	 * be non-blank. A null roomLimit fails first, and the user count must parse as an integer.
	 */
	private void createRoom(int createType2) {
		// getRoomInfo also starts a new limits request for the chosen duration, but the check
		// below uses whichever roomLimit is already held.
		roomInfo = getRoomInfo();
		if(createType2 == createType){
			if(roomLimit == null){
				CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail));
			}else if(roomLimit.getMaxUser()<Integer.valueOf(roomInfo.getUserCount())){
				CommonUtil.showToast(mContext, getString(R.string.create_room_usercount_select), Toast.LENGTH_LONG);
			}else{
				if(StringUtils.isBlank(roomInfo.getRoomName())){
					CommonUtil.showToast(mContext, getString(R.string.create_room_roomname_isnotnull), Toast.LENGTH_LONG);
				}else{
					// The button is disabled to block duplicate submits; createRoomToServer
					// enables it again only when creation fails.
					create_room_btn.setClickable(false);
					goToCreate();
				}
			}
		}
	}

	/**
	 * 获取房间信息
	 * @return
	 */
	private CreateRoomInfo getRoomInfo() {
		String roomName = create_room_name.getText().toString().trim();//会议名称
		String userCount = roomUsercountspinner.getText(); //会议用户数
		String message = create_room_message.getText().toString().trim();//会议内容
		// Drops the last two characters of the duration label and parses the rest as hours, so a
		// label like "3 h" gives 3. A shorter label throws StringIndexOutOfBoundsException.
		String roomTime = roomTimelong.getText().substring(0,roomTimelong.getText().length()-2);
		
		// Every call fires a limits request, including the calls from the contact button in
		// onClick.
		getRoomLimitData(Integer.valueOf(roomTime));

		roomInfo = new CreateRoomInfo();
		// The full label, unit included, is stored so processLogic can match it against the array
		// entries.
		roomInfo.setRoomTime(roomTimelong.getText());
		roomInfo.setRoomName(roomName);
		// The bandwidth is copied only once limits are known; otherwise the new CreateRoomInfo
		// keeps its default.
		if(roomLimit != null){
			roomInfo.setRoomStd(roomLimit.getMaxBandwidth());
		}
		roomInfo.setUserCount(userCount);
		// Start is "now", and end is the time getMoveHourDate returns for "now" and the parsed
		// hours. Both are formatted as "yyyy-MM-dd HH:mm:ss" from separate Date instances.
		roomInfo.setStartTimeAll(DateUtils.long2TimeString(Long.valueOf(new Date().getTime()),"yyyy-MM-dd HH:mm:ss"));
		roomInfo.setEndTime(DateUtils.long2TimeString(Long.valueOf(DateUtils.getMoveHourDate(new Date().getTime(),Integer.valueOf(roomTime))),"yyyy-MM-dd HH:mm:ss"));
		roomInfo.setMessage(message);
		return roomInfo;
	}

	/**
	 * Must run after getRoomInfo, because it writes the invitee list into the roomInfo that
	 * createRoomToServer posts.
	 */
	public void goToCreate() {
		String users = getOrgContactUserId();
		roomInfo.setInviteds(users);
		createRoomToServer();
	}

	/**
	 * Joins each selected contact's contact value with a trailing comma: two contacts give "a,b,",
	 * and an empty map gives "". HashMap order is unspecified, so the order of ids is too.
	 */
	private String getOrgContactUserId() {
		StringBuilder builder = new StringBuilder();
		
		@SuppressWarnings("rawtypes")
		Iterator iter = checkRecordsMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next(); 
			OrgContact val = (OrgContact) entry.getValue(); 
		    
			builder.append(val.contact + ",");
		} 
		
		return builder.toString();
	}
	
	/**
	 * Builds the same comma-terminated list from nicknames, for display in org_create_room_user.
	 */
	private String getOrgContactUserName() {
		StringBuilder builder = new StringBuilder();
		
		@SuppressWarnings("rawtypes")
		Iterator iter = checkRecordsMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next(); 
			OrgContact val = (OrgContact) entry.getValue(); 
		    
			builder.append(val.nickname + ",");
		} 
		
		return builder.toString();
	}
	
	/**
	 * 通过会议时长获取最大人数、码率等限制条件
	 * @param meetingHour 会议时长
	 */
	private void getRoomLimitData(final int meetingHour) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_get_limits;
		request.jsonParser = new RoomLimitParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		map.put("userId", "" + userId);
		map.put("meetingHour", "" + meetingHour);
		getDataFromServer(request, new DataCallback<RoomLimit>() {
			@Override
			public void processData(RoomLimit paramObject, boolean paramBoolean) {
				if(paramBoolean){
					setRoomLimit(paramObject);
					setRoomLimitView();
				}
			}
		});
	}
	
	/**
	 * 根据roomLimit筛选可选的会议人数
	 */
	private void setRoomLimitView(){
		// Keeps the user-count entries at or below the limit: with a maximum of 20 and entries 5,
		// 10 and 30, it keeps 5 and 10. Each entry must parse as an integer.
		int maxLimit = roomLimit.getMaxUser();
		List<String> myItems = new ArrayList<String>();
		String []arr= getResources().getStringArray(R.array.create_room_usercount);
		for(String ms:arr){
			if(Integer.valueOf(ms)<=maxLimit){
				myItems.add(String.valueOf(ms));
			}
		}
	}
	
	
	/**
	 * Posts the fields of roomInfo, which createRoom and goToCreate have filled. Success needs a
	 * non-null Room whose return code is 200; anything else shows the failure dialog and
	 * re-enables the button.
	 */
	public void createRoomToServer() {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.jsonParser = new CreateRoomParser();
		request.requestUrl = R.string.api_method_room_create;
		map.put("userId", "" + userId);
		map.put("roomName", roomInfo.getRoomName());
		map.put("startTime", roomInfo.getStartTimeAll());
		map.put("endTime", roomInfo.getEndTime());
		map.put("roomStd", "" + roomStd);
		map.put("roomUCount",roomInfo.getUserCount());
		map.put("roomSubject", roomInfo.getMessage());
		map.put("roomInvites", roomInfo.getInviteds());
		getDataFromServer(request, new DataCallback<Room>() {
			@Override
			public void processData(Room paramObject, boolean paramBoolean) {
				if(paramObject != null && 200 == paramObject.retunrCode){
					Intent intent = new Intent(mContext,JoinRoomActivity.class);
					intent.putExtra("TAG", "CreateOrgRoomInfoActivitySuccess");
					intent.putExtra("RoomID", paramObject.roomId);
					startActivity(intent);
					finish();
				}else{
					CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail));
					create_room_btn.setClickable(true);
				}
			}
		});
	}
}
