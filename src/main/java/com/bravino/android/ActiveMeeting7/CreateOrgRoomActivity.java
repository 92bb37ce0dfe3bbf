/*
 * Collects the details of a new meeting room (name, subject, start date and time, duration,
 * participant count and invited contacts) and submits them to the server. findViewById reads the
 * stored login data, asks the server for the account's room limit, and restores a form and contact
 * selection passed in the launching intent. processLogic then fills the fields, with the start
 * defaulting to now. Opening a contact picker packs the form into a CreateRoomInfo and the
 * selection map into extras, then finishes, so the form survives only if it comes back in a later
 * launch's extras. The create button checks the form against the stored limit and the selection,
 * then posts the room and, on success, opens JoinRoomActivity with the new room id.
 */
package com.bravino.android.ActiveMeeting7;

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

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.parser.CreateRoomParser;
import cn.com.lanrator.parser.RoomLimitParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomLimit;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateOrgRoomActivity extends BaseActivity {
	public static final String TAG = CreateOrgRoomActivity.class.getSimpleName();
	public static final String CREATE_ROOM_GO_ON_INVITE_ROOM_ID = "imm.create.room.go.on.invite.roomid";
	public static final String CREATE_ROOM_GO_ON_INVITE_USER = "imm.create.room.go.on.invite.user";
	public static final String CREATE_ROOM_GO_ON_INVITE = "imm.create.room.go.on.invite";
	public static final String CREATE_ROOM_INFO_USER_KEY = "imm.create.org_room.info_user";
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.org_room.info";
	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";
	public static final String GOTO_CREATE_ROOM_KEY = "imm.goto.create.org.room";
	public static final String CONTINUE_SELECT_ORG_CONTACT = "imm.continue.select.org.contact";
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact";

	private TitleBarView mTitleBarView;
	private EditText roomUsercountspinner;
	private SpinnerView roomTimelong;
	private EditText create_room_name;
	private EditText create_room_message;
	private EditText create_room_startDate;
	private EditText create_room_startTime;
	private EditText org_create_room_user;
	private Button create_room_btn;
	private ImageButton org_contact_user_list_btn;
	private LinearLayout title_come_back;
	private Context mContext;
	private ArrayAdapter<CharSequence> adapter;
	private String nickname;
	private String username;
	private String userpass;
	private String enterprisename;
	private SharedPreferences sp;
	/**
	 * Stays 0 if no id is stored. Contacts whose id equals it are left out of both the invite ids
	 * and the displayed names.
	 */
	private int userId = 0;
	private CreateRoomInfo roomInfo;
	/**
	 * Null until a limit request succeeds, and createRoom refuses to continue while it is null.
	 */
	private RoomLimit roomLimit = null;
    public void setRoomLimit(RoomLimit roomLimit) {
		this.roomLimit = roomLimit;
	}
	/**
	 * Starting values for the time picker, overwritten by setTime each time the picker opens.
	 */
	private int minute;
    private int hourOfDay;
	private int comeBackType = 2;
	/**
	 * The button handler passes this same value to createRoom, so the type check there passes for
	 * every button press.
	 */
	private int createType = 1;
	/**
	 * Sent unchanged as the roomStd request parameter in createRoomToServer.
	 */
	private int roomStd = 384;
	private int roomType = 2;
	
	/**
	 * Selected contacts keyed by Integer. A result or the launching intent replaces the map rather
	 * than merging into it, and a null map is swapped for an empty one so later size checks and
	 * loops need no null test.
	 */
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
	private boolean isFromOrgContact = false;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_title_come_back) {
			BackActivity();
		} else if (id == R.id.imm_create_room_btn) {
				createRoom(createType);
		} else if (id == R.id.imm_create_room_startDate) {
			String startDate = create_room_startDate.getText().toString().trim();
			Intent startIntent = new Intent(mContext, CalendarActivity.class);
			startIntent.putExtra(CREATE_ROOM_STARTDATE, startDate);
			startIntent.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
			// Request code 1 makes onActivityResult write the returned date into the start date
			// field.
			startActivityForResult(startIntent, 1);
		} else if (id == R.id.imm_create_room_startTime) {
			String startTime = create_room_startTime.getText().toString().trim();
			setTime(startTime, create_room_startTime);
		} else if (id == R.id.imm_org_contact_user_list_btn) {
			// The current form and selection travel in the extras because this activity finishes
			// after the launch. getRoomInfo copies the bandwidth only if a limit has been stored.
			if (checkRecordsMap != null && checkRecordsMap.size() != 0) {
				Intent intent = new Intent(this, CreateOrgRoomUserListActivity.class);
				intent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable) checkRecordsMap);
				intent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OrgContactActivity.class);
				intent.putExtra(CREATE_ROOM_INFO_USER_KEY, (Serializable) checkRecordsMap);
				intent.putExtra(CREATE_ROOM_INFO_KEY, getRoomInfo());
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Seeds the picker from the current field text in H:mm form, so "9:05" gives hour 9 and minute
	 * 5. A blank field falls back to the current clock time. The listener's parameters shadow the
	 * fields, so choosing a time changes only the text and leaves the fields as they were.
	 */
	private void setTime(final String time, final EditText tv) {
		if (time != null && !"".equals(time)) {
			String[] startTimeArr = time.split(":");
			hourOfDay = Integer.parseInt(startTimeArr[0]);
			minute = Integer.parseInt(startTimeArr[1]);
		} else {
			Calendar now = Calendar.getInstance();
			hourOfDay = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,R.style.imm_dialog_time, new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The hour is not padded but the minute is, so 9 and 5 give "9:05" and 14
						// and 30 give "14:30", the same shape setTime parses back.
						String str = hourOfDay + ":" + minute;
						if (minute < 10) {
							str = hourOfDay + ":0" + minute;
						}
						tv.setText(str);
					}
				}, hourOfDay, minute,true);
				timePickerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on the result code first. Code 100 carries a date or, for request 3, a
		// contact selection. Code 101 carries a contact selection whatever the request code was.
		switch (resultCode) {
			case 100:
				String date = data.getStringExtra("imm.date.rt");
				switch (requestCode) {
					case 1:
						create_room_startDate.setText(date);
						break;
					case 2:
						// A date returned for request 2 is not shown anywhere.
						break;
					case 3:
						checkRecordsMap = (Map<Integer, OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
						if (checkRecordsMap == null) {
							checkRecordsMap = new HashMap<Integer, OrgContact>();
						}
						// Refreshes the invitee field from the new selection, leaving out the
						// current user.
						org_create_room_user.setText(getOrgContactUserName());
						break;
				}
				break;
			case 101:
				checkRecordsMap = (Map<Integer, OrgContact>) data.getSerializableExtra(GOTO_CREATE_ROOM_KEY);
				if (checkRecordsMap == null) {
					checkRecordsMap = new HashMap<Integer, OrgContact>();
				}
				org_create_room_user.setText(getOrgContactUserName());
				break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		roomUsercountspinner = (EditText) findViewById(R.id.imm_create_room_usercount);
		roomTimelong = (SpinnerView) findViewById(R.id.imm_create_room_time_long);
		// Index 1 of the duration array is the default choice until processLogic restores a saved
		// duration.
		roomTimelong.setItemAdapter(R.array.imm_create_room_time_long, 1);
		title_come_back = (LinearLayout) findViewById(R.id.imm_title_come_back);
		create_room_name = (EditText) findViewById(R.id.imm_create_room_name);
		create_room_btn = (Button) findViewById(R.id.imm_create_room_btn);
		create_room_startDate = (EditText) findViewById(R.id.imm_create_room_startDate);
		create_room_startTime = (EditText) findViewById(R.id.imm_create_room_startTime);
		create_room_message = (EditText) findViewById(R.id.imm_create_room_message);
		org_create_room_user = (EditText) findViewById(R.id.imm_org_create_room_user);
		org_contact_user_list_btn = (ImageButton) findViewById(R.id.imm_org_contact_user_list_btn);

		roomTimelong.setExpandImgBtnShow(true);
		// processLogic and getRoomInfo both read sp, so it has to be set here before either of
		// them runs.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest";
		}
		initTitle();
		// The 1 is only the duration argument. The request itself carries just the user id.
		getRoomLimitData(1);
		getFromOrgContactData();
	}
	
	public void getFromOrgContactData() {
		Intent intent = getIntent();
		isFromOrgContact = intent.getBooleanExtra(IS_FROM_ORG_CONTACT, false);
		checkRecordsMap = (Map<Integer, OrgContact>) intent.getSerializableExtra(CREATE_ROOM_INFO_USER_KEY);
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		try {
			roomInfo = (CreateRoomInfo) intent.getSerializableExtra(CREATE_ROOM_INFO_KEY);
			int rMax = 10;
			// If the stored count is not a number, Integer.valueOf throws and the catch falls back
			// to "10".
			if (roomInfo != null && Integer.valueOf(roomInfo.getUserCount()) > 0) {
				rMax = Integer.valueOf(roomInfo.getUserCount());
			} else {
				roomUsercountspinner.setText("10");
				rMax = Integer.valueOf(roomUsercountspinner.getText()
						.toString());
			}
			// Leave room for every selected contact plus one more
			if (rMax <= checkRecordsMap.size()) {
				// Example: a count of 10 with 12 selected contacts becomes 13.
				rMax = rMax + (checkRecordsMap.size() - rMax) + 1;
			}
			
			// The cap applies only if a limit is already stored when this runs.
			if (roomLimit != null && rMax > roomLimit.getMaxUser()) {
				rMax = roomLimit.getMaxUser();
				if(rMax == 0){
					rMax = 0;
				}
			}
			roomUsercountspinner.setText(""+rMax);
		} catch (Exception e) {
			roomUsercountspinner.setText("10");
		}
	}

	@Override
	protected void loadViewLayout() {
		// mContext has to be set here, before findViewById, which uses it for preferences and the
		// calendar intent.
		mContext = this;
		setContentView(R.layout.imm_create_org_room);
	}



	@Override
	protected void processLogic() {
		// Combines the default name with the nickname, which findViewById sets to "guest" when
		// none is stored. Restored room info then overwrites it.
		String roomName = nickname + getString(R.string.imm_create_room_default_name_suffix);
		create_room_name.setText(roomName);
		if (roomInfo != null) {
			create_room_name.setText(roomInfo.getRoomName());
			create_room_message.setText(roomInfo.getMessage());
			String[] arr = getResources().getStringArray(R.array.imm_create_room_time_long);
			for (int i = 0; i < arr.length; i++) {
				// The saved duration label is compared with the array text. If nothing matches,
				// the default index set in findViewById stays.
				if (roomInfo.getRoomTime().equals(arr[i])) {
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.imm_create_room_time_long, i);
				}
			}
			org_create_room_user.setText(getOrgContactUserName());
		} 
		setRoomTime();
		if (roomInfo != null) {
			// startTimeAll is "date hour:minute" as getRoomInfo wrote it, with ":00" on some servers.
			String[] start = roomInfo.getStartTimeAll().split("[ :]");
			// For "yyyy-MM-dd 9:30" the parts are the date, "9" and "30". A trailing seconds part
			// would land at index 3 and is dropped.
			create_room_startDate.setText(start[0]);
			create_room_startTime.setText(start[1] + ":" + start[2]);
		}
		String orgContactUserName = getOrgContactUserName();
		// Written again here so that the field matches the selection whether or not room info came
		// back.
		org_create_room_user.setText(orgContactUserName);
		
		enterprisename = sp.getString("enterprisename", "");
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		
	}

	/**
	 * The start fields are set to now; processLogic then restores a start that came back in roomInfo.
	 */
	private void setRoomTime() {
        long curTime = new Date().getTime();
        long rTime_2 = DateUtils.getMoveHourDate(curTime, 2);
        String benginDate = DateUtils.long2DateString(curTime);
        String endDate = DateUtils.long2DateString(rTime_2);
        String benginTime = DateUtils.long2DateTimeString(curTime);
        String endTime = DateUtils.long2DateTimeString(rTime_2);
        create_room_startDate.setText(benginDate);
        create_room_startTime.setText(benginTime);
	}

	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_startDate.setOnClickListener(this);
		create_room_startTime.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		org_contact_user_list_btn.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_create_room_title);
		mTitleBarView.setTitleComeBack(0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and only the first, non-repeated back press navigates; other keys
		// reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void BackActivity() {		
		// Both paths open JoinRoomActivity. Only the TAG extra differs, depending on whether the
		// launching intent set IS_FROM_ORG_CONTACT.
		if (isFromOrgContact) {
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateRoomComeBack");
			startActivity(intent);	
		} else {
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
			startActivity(intent);
		}
		finish();
	}
	
    private void createRoom(int type) {
    	// getRoomInfo also starts a new limit request, and the checks below read whatever limit is
    	// stored at this moment.
    	roomInfo = getRoomInfo();
    	if(type  == createType){
    		// An empty count is the count-0 case; parsing it would throw.
    		if (StringUtils.isBlank(roomInfo.getUserCount())) {
    			CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_user_is_0));
    			return;
    		}
    		if (roomLimit == null) {
    			CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_fail));
    			return;
    		}
    		// Example: with maxUser 20, a count of 25 stops here with a toast.
    		if (roomLimit.getMaxUser() < Integer.valueOf(roomInfo.getUserCount())) {
    			CommonUtil.showToast(mContext, getString(R.string.imm_create_room_usercount_select), Toast.LENGTH_LONG);
    			return;
			}
    		if(StringUtils.isBlank(roomInfo.getRoomName())){
    			CommonUtil.showToast(mContext, getString(R.string.imm_create_room_roomname_isnotnull), Toast.LENGTH_LONG);
    			return;
    		}
    		// This is re-parsed from the field, which is not blank here.
    		int userCount = Integer.valueOf(roomUsercountspinner.getText().toString());
    		if (userCount == 0) {
    			CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_user_is_0));
    			return;
    		}
    		// The count must exceed the selection. With 10 contacts selected, a count of 10 is
    		// rejected and a count of 11 passes.
    		if (checkRecordsMap.size() >= userCount) {
    			CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_user_too_more));
    			return;
    		}
    		
    		// Disabling the button blocks a second submit. Only a failed server reply makes it
    		// clickable again.
    		create_room_btn.setClickable(false);
    		goToCreate();
    	}
    }

	private CreateRoomInfo getRoomInfo() {
		String roomName = create_room_name.getText().toString().trim();
		String startDate = create_room_startDate.getText().toString().trim();
		String startTime = create_room_startTime.getText().toString().trim();
		String startTimeAll = startDate +" "+startTime;
		String userCount = roomUsercountspinner.getText().toString();
		String message = create_room_message.getText().toString().trim();
		// Drops the last two characters of the duration label and keeps the leading number. That
		// number drives both the limit request and the shift from start to end. The label itself
		// is saved as roomTime so processLogic can match it later.
		String timelongStr = roomTimelong.getText().substring(0, roomTimelong.getText().length() - 2);

		// The reply arrives through the callback and replaces roomLimit. It does not affect the
		// bandwidth copied below if it arrives later.
		getRoomLimitData(Integer.valueOf(timelongStr));

		roomInfo = new CreateRoomInfo();
		roomInfo.setRoomTime(roomTimelong.getText());
		roomInfo.setRoomName(roomName);
		// The bandwidth is copied only once a limit request has succeeded.
		if (roomLimit != null) {
			roomInfo.setRoomStd(roomLimit.getMaxBandwidth());
		}
		roomInfo.setUserCount(userCount);
		// The server address comes from preferences. An empty or missing value falls into the else
		// branch.
		String et_serverurl = sp.getString("join_et_server1", "");
		// For servers containing "liveuc.net" the start gets ":00" appended, and both times are
		// handled with seconds.
		if(et_serverurl.indexOf("liveuc.net")>=0){
			startTimeAll += ":00";
			roomInfo.setStartTimeAll(startTimeAll);
			long startTimeL = DateUtils.dateTimeString2Long(startTimeAll,"yyyy-MM-dd HH:mm:ss");
			// The end is the parsed start moved by the duration number through getMoveHourDate,
			// and it is formatted with the same pattern used to parse the start.
			String endTime = DateUtils.long2TimeString(DateUtils.getMoveHourDate(startTimeL, Integer.valueOf(timelongStr)), "yyyy-MM-dd HH:mm:ss");
			roomInfo.setEndTime(endTime);		
		}else{
			roomInfo.setStartTimeAll(startTimeAll);
			long startTimeL = DateUtils.dateTimeString2Long(startTimeAll,"yyyy-MM-dd HH:mm");
			String endTime = DateUtils.long2TimeString(DateUtils.getMoveHourDate(startTimeL, Integer.valueOf(timelongStr)), "yyyy-MM-dd HH:mm");
			roomInfo.setEndTime(endTime);		
		}		
		roomInfo.setMessage(message);
		return roomInfo; 
	}

	/**
	 * The invite ids have to be set before createRoomToServer, which sends roomInfo.getInviteds()
	 * as roomInvites.
	 */
	public void goToCreate() {
		String userids = getOrgContactUserId();
		roomInfo.setInviteds(userids);
		createRoomToServer();
	}

	private String getOrgContactUserId() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, OrgContact> entry : checkRecordsMap.entrySet()) {
			// Each id is followed by a comma, in map iteration order. Ids 3 and 7 give "3,7," or
			// "7,3,", and an empty selection gives "".
			if (entry.getValue().id != userId) {
				sb.append(entry.getValue().id + ",");
			}
		}
		return sb.toString();
	}

	private String getOrgContactUserName() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, OrgContact> entry : checkRecordsMap.entrySet()) {
			// Builds the same comma-ended list as getOrgContactUserId but with nicknames, for the
			// invitee field.
			if (entry.getValue().id != userId) {
				sb.append(entry.getValue().nickname + ",");
			}
		}
		return sb.toString();
	}
	
	/*
	 * 获取房间限制
	 */
	private void getRoomLimitData(final int roomTimelong) {
		// Shared by findViewById and getRoomInfo. Each call sends a new request keyed only by the
		// current user id.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_room_get_limits;
		request.jsonParser = new RoomLimitParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId + "");
		request.requestDataMap = map;
		getDataFromServer(request, new BaseActivity.DataCallback<RoomLimit>() {
			@Override
			public void processData(RoomLimit paramObject, boolean paramBoolean) {
				// Only a successful reply replaces roomLimit. A failure keeps the previous value,
				// which may still be null.
				if (paramBoolean) {
					setRoomLimit(paramObject);
					setRoomLimitView();
				}
			}
		});
	}

	private void setRoomLimitView() {
		int maxUser = roomLimit.getMaxUser();
		List<String> list = new ArrayList<String>();
		String[] userCountStrs = getResources().getStringArray(R.array.imm_create_room_usercount);
		for (String userCountStr : userCountStrs) {
			// Keeps the predefined counts no larger than maxUser. Integer.valueOf needs every
			// entry of the array to be numeric.
			if (Integer.valueOf(userCountStr) <= maxUser) {
				list.add(String.valueOf(userCountStr));
			}
		}
	}

    public void createRoomToServer() {
        
        try {            
            Request request = new Request();
            request.context = mContext;
            // A TreeMap keeps the request parameters ordered by key.
            TreeMap<String,String> map = new TreeMap<String, String>();
            request.requestDataMap = map;
            request.jsonParser = new CreateRoomParser();
            request.requestUrl = R.string.imm_api_method_room_create;
            map.put("userId", userId + "");
            // The mix-screen flag is read from a static field on CreateOrgRoomListFragment at send
            // time.
            if (CreateOrgRoomListFragment.isCreatScreenRoom) {
            	map.put("isMixScreen", "1");
			} else {
				map.put("isMixScreen", "0");
			}
            // The room name and subject are URL-encoded as UTF-8. The start, end and count are
            // sent exactly as getRoomInfo built them.
            map.put("roomName", URLEncoder.encode(roomInfo.getRoomName(),"utf-8"));
            map.put("startTime", roomInfo.getStartTimeAll());
            map.put("endTime", roomInfo.getEndTime());
            map.put("roomStd", "" + roomStd);
            map.put("roomUCount", roomInfo.getUserCount());
            map.put("roomSubject", URLEncoder.encode(roomInfo.getMessage(),"utf-8"));
            map.put("roomInvites", roomInfo.getInviteds());
            
            getDataFromServer(request, new DataCallback<Room>() {

                @Override
                public void processData(Room paramObject, boolean paramBoolean) {
                       // Success needs a non-null Room with code 200. Both server branches then
                       // open JoinRoomActivity with the room id and differ only in the TAG extra.
                       if(paramObject != null && 200 == paramObject.retunrCode){
                           String et_serverurl = sp.getString("join_et_server1", "");
                	       if(et_serverurl.indexOf("liveuc.net")>=0){	                    
                	           Intent intent = new Intent(mContext, JoinRoomActivity.class);	                
	                           intent.putExtra("TAG", "CreateOrgRoomInfoActivitySuccess");	               
	                           intent.putExtra("RoomID", paramObject.roomId);  
	                           mContext.startActivity(intent);  
                	       }else{
                	    	   Intent intent = new Intent(mContext, JoinRoomActivity.class);	                
	                           intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");	               
	                           intent.putExtra("RoomID", paramObject.roomId);  
	                           mContext.startActivity(intent); 
                	       }
                	       finish();
                       }else{
                           // Any other reply shows the failure dialog and re-enables the button so
                           // the user can try again.
                           CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_fail));
                           create_room_btn.setClickable(true);
                       }
                    }
            });
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_fail));
        }   
    }

}
