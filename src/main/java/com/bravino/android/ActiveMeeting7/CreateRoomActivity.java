/*
 * Presents a form for requesting a meeting room: the name is prefilled from the stored nickname,
 * the start and end fields from now and a time one day on, and three spinners give type, standard
 * and user count. The date fields open CalendarActivity with request code 1 or 2, and the contact
 * button opens ConstactActivity with request code 0. Both screens report back through
 * onActivityResult, which tells them apart by result code. createRoom validates the inputs, packs
 * them into a CreateRoomInfo and hands it to CreateRoomInfoActivity. findViewById reads
 * preferences through mContext, so loadViewLayout must have run before it.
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
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.CreateRoomInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CreateRoomActivity extends BaseActivity {
	/**
	 * Key for the tokenized invitee list sent to ConstactActivity, which getInvited rebuilds from
	 * the invited field just before each launch.
	 */
	public static final String INVITED_USER_KEY="imm.invited.user.mphone";
	/**
	 * Sent as true with both calendar launches. What it means is decided by CalendarActivity.
	 */
	public static final String CALENDAR_SELECT_LESS_BOOL="imm.date.select.less"; 
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.room.info";
	/**
	 * Both calendar launches pass the field's current text under this key, the end-date launch
	 * included.
	 */
	public static final String CREATE_ROOM_STARTDATE  ="imm.create.room.startdate";
	public static final String CREATE_ROOM_ENDDATE ="imm.create.room.enddate";
	public static final String CREATE_ROOM_STARTTIME  ="imm.create.room.starttime";
	public static final String CREATE_ROOM_ENDTIME ="imm.create.room.endtime";
	
	private	TitleBarView mTitleBarView;
	private Context mContext;
	private SpinnerView roomTypespinner;
	private SpinnerView roomStandardspinner;
	private SpinnerView roomUsercountspinner;
	private EditText create_room_name,create_room_message,create_room_invited;
	private Button create_room_btn;
	private EditText create_room_startTime ,create_room_startDate,
						create_room_endTime,create_room_endDate;
	private LinearLayout title_come_back;
	private ArrayAdapter<CharSequence> adapter ;  
	private SharedPreferences sp;
	private int userId = 0;
	private String nickname;
	/**
	 * Seed values for the time picker; each setTime call overwrites them from the field text or
	 * from the clock.
	 */
	private int hourOfDay;
	private int minute;
	private ArrayList<String> invitedList = new ArrayList<String>();
	private ImageButton buttom_contact;
	/**
	 * Contact selections are round-tripped through ConstactActivity and replaced by the lists it
	 * returns. They may become null when the returning or launching intent lacks the extra.
	 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();	
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes from the contact screen and 100 from the calendar. Any other result
		// code, such as a cancel, leaves every field untouched.
		if(resultCode == 1){
			// get Contact from ConstactActivity
			String contact = data.getStringExtra("contacts.imm");
			// These guards are needed because an earlier getParcelableArrayListExtra may have
			// stored null here.
			if(checkedContactList!=null){
				checkedContactList.clear();
			}
			
			if(localCheckedContactList!=null){
				localCheckedContactList.clear();
			}
			
			checkedContactList = data.getParcelableArrayListExtra("fragment.check.contact");
			localCheckedContactList = data.getParcelableArrayListExtra("fragment.local.check.contact");
			
			create_room_invited.setText(contact);
		}else if(resultCode == 100){
			String dateString = data.getStringExtra("imm.date.rt");
			// The calendar returns the same date extra for both fields, so the request code sent
			// at launch picks the field to fill.
			if(requestCode == 1){
				create_room_startDate.setText(dateString);
			}
			if(requestCode == 2){
				create_room_endDate.setText(dateString);
			} 
		}
	} 
	
	@Override
	public void onClick(View v) { 
		// Dispatches by view id; setListener registers this activity on each of these views.
		int id = v.getId();
		if (id == R.id.imm_title_come_back) {
			startActivity(new Intent(mContext, JoinRoomActivity.class));
			finish();
		} else if (id == R.id.imm_create_room_btn) {
			createRoom();
		} else if (id == R.id.imm_buttom_contact) {
			// Rebuilds invitedList from the current text first, so edits typed by hand reach the
			// contact screen.
			getInvited();
			Intent intent = new Intent(mContext, ConstactActivity.class);
			// The selected user-count entry must be an integer string, or parseInt throws
			// NumberFormatException.
			int currentRoomUserCount = Integer.parseInt(roomUsercountspinner.getText());
			intent.putExtra("roomUserCount", currentRoomUserCount);
			intent.putStringArrayListExtra(INVITED_USER_KEY, invitedList);
			intent.putParcelableArrayListExtra("fragment.check.contact",checkedContactList);
			intent.putParcelableArrayListExtra("fragment.local.check.contact",localCheckedContactList);
			// The answer is recognised in onActivityResult by result code 1, not by this request
			// code.
			startActivityForResult(intent, 0);
		} else if (id == R.id.imm_create_room_startDate) {
			String startDateString = create_room_startDate.getText().toString().trim();
			Intent intentStartDateCalendar = new Intent(mContext,CalendarActivity.class);
			intentStartDateCalendar.putExtra(CREATE_ROOM_STARTDATE, startDateString);
			intentStartDateCalendar.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
			startActivityForResult(intentStartDateCalendar, 1);
		} else if (id == R.id.imm_create_room_startTime) {
			setTime(create_room_startTime.getText().toString().trim(),create_room_startTime);
		} else if (id == R.id.imm_create_room_endDate) {
			String endDateString = create_room_endDate.getText().toString().trim();
			Intent intentEndDtateCalendar = new Intent(mContext,CalendarActivity.class);
			intentEndDtateCalendar.putExtra(CREATE_ROOM_STARTDATE, endDateString);
			intentEndDtateCalendar.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
			startActivityForResult(intentEndDtateCalendar, 2);
		} else if (id == R.id.imm_create_room_endTime) {
			setTime(create_room_endTime.getText().toString().trim(),create_room_endTime);
		}
	}
	 /**
	  * Seeds the picker from an "H:mm" field, or from the current clock when the field is empty.
	  * Text without a ':' or with non-numeric parts throws while parsing. The chosen time is
	  * written back into the same field.
	  */
	 private void setTime(String  time ,final EditText et){ 
		 if(time ==null || "".equals(time)){
			 Calendar calendar = Calendar.getInstance();  
			 hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);  
			 minute = calendar.get(Calendar.MINUTE);
		 }else{
			 String[] str= time.split(":"); 
			 hourOfDay = Integer.parseInt(str[0]);
			 minute = Integer.parseInt(str[1]);
		 }
		 // The final true selects 24-hour mode, so hour arrives in the range 0 to 23.
		 TimePickerDialog timeDialog = new TimePickerDialog(mContext,   
					R.style.imm_dialog_time,			
                    new TimePickerDialog.OnTimeSetListener() {  
 
                     @Override  
                     public void onTimeSet(TimePicker view, int hour, int minutes) {  
                        String ho = hour + ":"+minutes ;
                        // Only the minute is zero-padded: 9 and 5 give "9:05", while 14 and 30
                        // give "14:30".
                        if(minutes<10){
                        	ho = hour + ":0"+ minutes ;
                        } 
                        et.setText(ho);
                     } 
                      
             }, hourOfDay, minute,true);   
             timeDialog.show(); 
	 }
	  
	 private void getInvited(){
		 // Cleared first so that repeated contact launches do not accumulate stale entries.
		 invitedList.clear();
		 String contacts = create_room_invited.getText().toString().trim();
		 if(contacts!=null){
			 StringTokenizer st = new StringTokenizer(contacts);
			 while (st.hasMoreElements()) { 
				Object obj = st.nextElement();
				if(obj!=null){
					invitedList.add(obj.toString());
				}
			 }
		 }
	 }
	 
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		roomTypespinner = (SpinnerView)findViewById(R.id.imm_create_room_type);
		// Each spinner is loaded from its array resource with index 0 preselected.
		roomTypespinner.setItemAdapter(R.array.imm_roomtype,0);	
		roomStandardspinner = (SpinnerView)findViewById(R.id.imm_create_room_standard);
		roomStandardspinner.setItemAdapter(R.array.imm_roomstandard,0);
		roomUsercountspinner = (SpinnerView)findViewById(R.id.imm_create_room_usercount);
		roomUsercountspinner.setItemAdapter(R.array.imm_create_room_usercount,0);
		title_come_back   = (LinearLayout) findViewById(R.id.imm_title_come_back);
		create_room_name    = (EditText) findViewById(R.id.imm_create_room_name);
		create_room_btn = (Button) findViewById(R.id.imm_create_room_btn);
		create_room_startDate = (EditText)findViewById(R.id.imm_create_room_startDate);
		create_room_startTime = (EditText)findViewById(R.id.imm_create_room_startTime);
		create_room_endDate = (EditText)findViewById(R.id.imm_create_room_endDate);
		create_room_endTime = (EditText)findViewById(R.id.imm_create_room_endTime);
		create_room_message = (EditText)findViewById(R.id.imm_create_room_message);
		create_room_invited = (EditText)findViewById(R.id.imm_create_room_invited);
		buttom_contact = (ImageButton)findViewById(R.id.imm_buttom_contact);
		roomTypespinner.setExpandImgBtnShow(true);
		roomStandardspinner.setExpandImgBtnShow(true);
		roomUsercountspinner.setExpandImgBtnShow(true);
		// Reads preferences through mContext, which loadViewLayout sets.
		sp  = SpUtil.getSharePerference(mContext);	
		userId  = sp.getInt("userId", 0);
		
		nickname  = sp.getString("nickname", "");	
		// A missing or empty nickname falls back to "guest", which processLogic then uses to build
		// the default room name.
		if(nickname == null||"".equals(nickname)){
			nickname = "guest";
		}
		initTitle();
	}

	/**
	 * load view layout
	 */
	@Override
	protected void loadViewLayout() { 
		mContext = this;
		setContentView(R.layout.imm_create_room);
	}

	@Override
	protected void processLogic() {
		// The default name is the nickname followed by the suffix resource, for example "guest"
		// followed by that suffix.
		String defaultRoomName = nickname+getString(R.string.imm_create_room_default_name_suffix);
		create_room_name.setText(defaultRoomName);
		// The launching intent may preset the invitee text and both contact lists; absent extras
		// leave null text and null lists.
		String contact = getIntent().getStringExtra("contacts.imm");
		create_room_invited.setText(contact);
		checkedContactList.clear();
		localCheckedContactList.clear();
		checkedContactList = getIntent().getParcelableArrayListExtra("fragment.check.contact");
		localCheckedContactList = getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
		setRoomTime();
		
	}
	/**
	 * The end value is computed by DateUtils.getEndValidDate4Day with an argument of 1. createRoom
	 * later joins each date and time with a space and parses the result with
	 * dateTimeNotSString2Long, so these formats must stay compatible with that parser and with
	 * what setTime writes.
	 */
	private void setRoomTime(){
		
		long currentTime = new Date().getTime();
		long endTime = DateUtils.getEndValidDate4Day(currentTime, 1);
		
		String startDate = DateUtils.long2DateString(currentTime);
		String endDate = DateUtils.long2DateString(endTime);
		
		String startTime = DateUtils.long2DateTimeString(currentTime);
		String endDateTime = DateUtils.long2DateTimeString(endTime);
		
		create_room_startDate.setText(startDate);
		create_room_startTime.setText(startTime);
		create_room_endDate.setText(endDate);
		create_room_endTime.setText(endDateTime);
		
	}

	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_btn.setOnClickListener(this);
		buttom_contact.setOnClickListener(this);
		create_room_startDate.setOnClickListener(this);
		create_room_startTime.setOnClickListener(this);
		create_room_endDate.setOnClickListener(this);
		create_room_endTime.setOnClickListener(this);
	}
	/**
	 * set the title bar
	 */
 
	private void initTitle(){
		mTitleBarView.setCommonTitle(0); 
		mTitleBarView.setTitleText(R.string.imm_create_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);	
	}
 

	/**
	 * Back key events are consumed. A first Back press returns to JoinRoomActivity; repeated Back
	 * events get no default handling, while all other keys get the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
        	startActivity(new Intent(mContext, JoinRoomActivity.class));
			finish(); 
            return true;  
        } 
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
    } 
	
	
	 /**
	  * Validates in a fixed order: invitees, room name, start, end, 24-hour span, then end after
	  * start. The first failure shows a long toast and returns without building anything.
	  */
	 private void createRoom(){
		 String roomName= create_room_name.getText().toString().trim();
		 String startDate= create_room_startDate.getText().toString().trim();
		 String startTime= create_room_startTime.getText().toString().trim();
		 String endDate= create_room_endDate.getText().toString().trim(); 
		 String endTime = create_room_endTime.getText().toString().trim(); 
		 String roomType= roomTypespinner.getText();
		 String roomStandard= roomStandardspinner.getText();
		 String userCount= roomUsercountspinner.getText();
		 String message= create_room_message.getText().toString().trim();
		 String invited= create_room_invited.getText().toString().trim();
		 

		 // Each whitespace-separated token must be an email or a phone number, and the first failing
		 // token aborts. Like getInvited, splitting on any whitespace run yields no empty tokens.
		 if(invited!=null && !invited.equals("")){
			 String arrayMail [] = invited.split("\\s+");
				for(int i=0;i<arrayMail.length;i++){ 
						if(!StringUtils.isEmail(arrayMail[i])&&!StringUtils.isPhone(arrayMail[i])){ 
							CommonUtil.showToast(mContext, getString(R.string.imm_create_room_right_user_or_eamil), 
					    			Toast.LENGTH_LONG); 
						    return;
						}
				} 
		 }  
		 if(roomName == null||"".equals(roomName)){
			 CommonUtil.showToast(mContext, getString(R.string.imm_create_room_roomname_isnotnull), 
		    			Toast.LENGTH_LONG); 
			    return;
		}
		if(startDate == null||"".equals(startDate)||startTime == null||"".equals(startTime)){
			 CommonUtil.showToast(mContext, getString(R.string.imm_create_room_startTime_isnotnull), 
		    			Toast.LENGTH_LONG); 
			    return;
		}
		if(endDate == null||"".equals(endDate)||endTime == null||"".equals(endTime)){
			 CommonUtil.showToast(mContext, getString(R.string.imm_create_room_endTime_isnotnull), 
		    			Toast.LENGTH_LONG); 
			    return;
		}
		// Joined as "<date> <time>", which is the same string that is later stored on
		// CreateRoomInfo and sent to the server.
		String startDateTime = startDate +" "+ startTime;
		String endDateTime = endDate +" "+endTime;
		long startDateTimeLong = DateUtils.dateTimeNotSString2Long(startDateTime);
		long endDateTimeLong = DateUtils.dateTimeNotSString2Long(endDateTime);
		// 24*60*60*1000 is 86,400,000 ms and fits in an int. A span of exactly 24 hours passes,
		// for example 10:00 to 10:00 the next day, while 10:01 fails.
		if(endDateTimeLong - startDateTimeLong>24*60*60*1000){
			CommonUtil.showToast(mContext, getString(R.string.imm_create_room_timme_toolong), 
	    			Toast.LENGTH_LONG); 
		    return;
		}
		// A negative span passes the length check above and is rejected here; equal start and end
		// are rejected too.
		if(endDateTimeLong<=startDateTimeLong){
			CommonUtil.showToast(mContext, getString(R.string.imm_time_end_et_start), 
	    			Toast.LENGTH_LONG); 
		    return;
			
		}
		 CreateRoomInfo roomInfo = new CreateRoomInfo();
		 roomInfo.setRoomName(roomName);
		 roomInfo.setRoomType(roomType);
		 roomInfo.setRoomStardand(roomStandard);
		 roomInfo.setUserCount(userCount);
		 roomInfo.setStartTime(startDateTime);
		 roomInfo.setEndTime(endDateTime);
		 roomInfo.setMessage(message);
		 roomInfo.setInviteds(invited);
		 
		 Intent intent = new Intent(mContext, CreateRoomInfoActivity.class);
		 // The receiver reads this back with getSerializableExtra and casts it to CreateRoomInfo.
		 intent.putExtra(CREATE_ROOM_INFO_KEY, roomInfo); 
		 // This activity is not finished, yet the cancel path on the summary screen starts a fresh
		 // CreateRoomActivity rather than returning here.
		 startActivity(intent); 
	 }
	
}
