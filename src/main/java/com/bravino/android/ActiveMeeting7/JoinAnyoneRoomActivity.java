/*
 * Lets a user join a meeting room by room number, password and nickname. processLogic fills the
 * fields from the newest entry of a JSON list kept in shared preferences, or from demo resources
 * and a random guest nickname when the list is empty. The join button validates the input and
 * calls verifyJoinRoom, which asks the server about the room. On a 200 reply with an allowed login
 * mode, that method saves the room through storageRoom and starts the meeting. storageRoom keeps
 * the list newest-first and writes it back under the same preferences key.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用户加入自由房间
 * 
 */
public class JoinAnyoneRoomActivity extends BaseActivity  {
	/**
	 * Preferences key of the saved-room JSON array; each element holds room_id, room_pwd,
	 * room_nickname, room_name and room_time.
	 */
	public static final String LOGED_ROOM_INFOS = "loged.room.infos.storage.json";
	TitleBarViewWhite mTitleBarView;

	EditText room_id;
	EditText room_pwd;
	EditText room_nickname;

	Button login;
	/**
	 * In-memory copy of that array; processLogic sets it before any join can run, and storageRoom
	 * edits it and then writes it back.
	 */
	JSONArray anyoneRoom = null;
	private SharedPreferences sp;
	/**
	 * 返回按钮的监听
	 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JoinAnyoneRoomActivity.this.finish();
		}
	};
	/**
	 * 创建自由会议
	 */
	private View.OnClickListener joinAnyoneRoomClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String roomid = room_id.getText().toString().trim();
			String roompass = room_pwd.getText().toString().trim();
			String nickname = room_nickname.getText().toString().trim();			
			// Checks run in this order and stop at the first failure: empty room id, empty
			// password, an "&" in the nickname, then an empty nickname.
			if(roomid == null || roomid.equals("")){
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.imm_join_roomid_meeting_isnull, Toast.LENGTH_SHORT);
				return;
			}			
			if(roompass == null || roompass.equals("")){
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.imm_join_roompass_isnull, Toast.LENGTH_SHORT);
				return;
			}
			if(nickname.contains("&")){
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.imm_join_nickname_is_error, Toast.LENGTH_SHORT);
				return;
			}
			if(nickname == null || nickname.equals("")){
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.imm_join_nickname_isnull, Toast.LENGTH_SHORT);
				return;
			}
			int roomIdValue;
			// The room id must parse as a decimal int: "abc", or a number beyond
			// Integer.MAX_VALUE, is reported as a missing room, while "007" is sent on as 7.
			try {
				roomIdValue = Integer.parseInt(roomid);
			} catch (NumberFormatException ex) {
				CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.imm_join_room_notexist, Toast.LENGTH_SHORT);
				return;
			}
			verifyJoinRoom(roomIdValue, roompass, null);
		}
	};
	/**
	 * 返回登录页面
	 */
	private View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JoinAnyoneRoomActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};


	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.imm_title_bar);
		room_id = (EditText) findViewById(R.id.imm_room_id);
		room_pwd = (EditText) findViewById(R.id.imm_room_pwd);
		room_nickname = (EditText) findViewById(R.id.imm_room_nickname);
		login = (Button) findViewById(R.id.imm_login);
		
	}


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_join_anyone_room);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void processLogic() {
		initTitle();
		sp = SpUtil.getSharePerference(this);
		// An empty string means no room has been saved yet.
		String storageJson = sp.getString(LOGED_ROOM_INFOS, "");
		if(!storageJson.equals("")){
			anyoneRoom = JSONArray.parseArray(storageJson);
			// Index 0 is the most recently joined room, because storageRoom inserts at the front
			// in both of its paths.
			room_id.setText("" + anyoneRoom.getJSONObject(0).getIntValue("room_id"));
			room_pwd.setText(anyoneRoom.getJSONObject(0).getString("room_pwd"));
			room_nickname.setText(anyoneRoom.getJSONObject(0).getString("room_nickname"));
		}else{
			room_id.setText(getString(R.string.imm_demo_room_id_1276));
			room_pwd.setText(getString(R.string.imm_demo_room_pass_1276));
			room_nickname.setText("guest"+CommonUtil.getRandomCode(4));
			anyoneRoom = new JSONArray();
		}

	}

	@Override
	protected void setListener() {
		// Only the join button gets a listener here; the back arrow is wired in initTitle.
		login.setOnClickListener(joinAnyoneRoomClick);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_main_btn_join_meeiting);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	/**
	 * 判断房间是否存在
	 * @param roomId
	 */
	private void verifyJoinRoom(final int roomId, final String roompass, final Response response){
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.imm_api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		Map<String,String>dataMap = new TreeMap<String,String>();
		// The room id goes to the server as its decimal string under roomKey, with the password as
		// typed after trimming.
		dataMap.put("roomKey", ""+roomId);
		dataMap.put("roompass", roompass);
		request.requestDataMap = dataMap;
		getDataFromServer(request, new DataCallback<JoinRoomRtVo>() {
			@Override
			public void processData(JoinRoomRtVo paramObject, boolean paramBoolean) {
				// A null result is reported as a failed fetch, with "null" appended to the
				// message.
				if(paramObject == null){
					CommonUtil.showToast(JoinAnyoneRoomActivity.this, getString(R.string.imm_get_data_from_fail)+"null", Toast.LENGTH_LONG);
					return;
				}
				int code = paramObject.getRecode();
				// 400 shows the missing-room message and 405 the wrong-password message; any other
				// code except 200 is appended to the generic failure text, so 500 shows that text
				// followed by "500".
				if(400 == code){
					CommonUtil.showToast(JoinAnyoneRoomActivity.this,  R.string.imm_join_room_notexist, Toast.LENGTH_LONG);
				}else if(405 == code){
					CommonUtil.showToast(JoinAnyoneRoomActivity.this,  R.string.imm_join_roompass_error, Toast.LENGTH_LONG);
				}
				//正常进入房间
				else if(200 == code){
					StartMeeting meeting = new StartMeeting();
					MeetingInfo meetingInfo = new MeetingInfo();
					// The meeting server address must already be stored under mcu_ip; when it is
					// blank, the join stops before the room is saved or started.
					meetingInfo.srvIP = sp.getString("mcu_ip", "");
					if(CommonUtil.isBlank(meetingInfo.srvIP)){
						CommonUtil.showToast(JoinAnyoneRoomActivity.this,  R.string.imm_join_other_srvip_isnull, Toast.LENGTH_LONG);
						return;
					}
					meetingInfo.roomId = roomId;
					meetingInfo.roompass = roompass;
					// Marks this as an anonymous join under the nickname typed in the field.
					meetingInfo.isAnonymous = 1;
					meetingInfo.nickname = room_nickname.getText().toString().trim();
					//登录模式为0或1时不能进入房间
					if((paramObject.getRoomLoginMode() != 0)&&(paramObject.getRoomLoginMode() != 1)){
						//保存房间信息
						storageRoom(meetingInfo, paramObject.getRoomName());
						meeting.start(JoinAnyoneRoomActivity.this, meetingInfo);
					}else{
						CommonUtil.showToast(JoinAnyoneRoomActivity.this,  R.string.imm_join_room_no_rule, Toast.LENGTH_LONG);
					}
				}else{
					CommonUtil.showToast(JoinAnyoneRoomActivity.this,  getString(R.string.imm_get_data_from_fail)+code, Toast.LENGTH_LONG);
				}
			}
		});
	}
	/***
	 * 存储房间信息
	 */
	private void storageRoom(MeetingInfo meetingInfo,String roomName){
		//自由房间不存储
		if(meetingInfo.roomId==1276){
			return;
		}
		
		// A saved entry with the same room id is moved to the front with a fresh room_name and
		// room_time, but its stored password and nickname stay as they were.
		boolean isNeedAdd = true;
		for(int i=0; i < anyoneRoom.size(); i++){
			JSONObject roomInfo = anyoneRoom.getJSONObject(i);
			if(roomInfo.getIntValue("room_id") == meetingInfo.roomId){
				isNeedAdd = false;
				anyoneRoom.remove(i);
				roomInfo.put("room_name", roomName);
				roomInfo.put("room_time", CommonUtil.dateTime2StringNotS(new java.util.Date()));
				anyoneRoom.add(0, roomInfo);
				break;
			}
		}
		if(isNeedAdd){
			JSONObject roomInfo  = new JSONObject();
			roomInfo.put("room_id", meetingInfo.roomId);
			roomInfo.put("room_pwd", meetingInfo.roompass);
			roomInfo.put("room_nickname", meetingInfo.nickname);
			roomInfo.put("room_name", roomName);
			roomInfo.put("room_time", CommonUtil.dateTime2StringNotS(new java.util.Date()));
			// A new room goes to the front; when five entries exist, the one at index 4 is dropped
			// first, so a list of 5 stays at 5.
			if(anyoneRoom.size() >= 5){
				anyoneRoom.remove(4);
			}
			anyoneRoom.add(0, roomInfo);
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(LOGED_ROOM_INFOS, anyoneRoom.toString());
		// commit writes synchronously, so the next processLogic run on this page reads the new
		// front entry.
		e.commit();
	}
}
