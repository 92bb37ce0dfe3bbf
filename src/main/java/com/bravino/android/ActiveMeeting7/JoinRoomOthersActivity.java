/*
 * Lets a user join a meeting room by typing or picking a room number and entering a password. The
 * click handler chooses between two join paths. A number that CommonUtil.isIacRoomIdFormat accepts
 * goes to JoinRoomAsyncTast, which calls verifyJoinRoom off the main thread; on code 200 it builds
 * a MeetingInfo, saves the room to history and passes it to StartMeeting. Any other number goes
 * straight to UserLoginTool.EnterMeeting, and its results come back through HandlerStatus. Join
 * history lives in rooms_info and is mirrored in SharedPreferences under LOGED_ROOM_INFOS. The
 * click path relies on sp, the user fields and m_UserLoginTool, which processLogic sets.
 */
package com.bravino.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.utils.UserLoginTool;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 加入非从接口进来的日程
 */
public class JoinRoomOthersActivity extends BaseActivity {

	private SharedPreferences sp;
	private TitleBarView mTitleBarView;
	private Context mContext;
	private Button ll_join_room_other_btn;
	/**
	 * Logged-in user id read from preferences; 0, the default when none is stored, is treated as
	 * not logged in when a room requires login.
	 */
	private int userId;
	private String nickname;

	private String enterpriseName = "";// 企业用户的所在企业
	private List<Room> roomList = new ArrayList<Room>();

	private EditText join_room_edit_pass;
	/**入会历史记录显示View 改了样式,可以输入可以选择历史记录*/
	private JoinRoomEditTextAndSpinnerView 	mEditTextAndSpinnerView;
	
	public static final String LOGED_ROOM_INFOS = "loged.room.infos.storage.json";//登陆过记录的进入过的会议室信息
	
	
	private static final String TAG = "JoinRoomOthersFragment";
	/**
	 * Web server address handed to UserLoginTool.EnterMeeting, built in processLogic from the
	 * stored server and, when present, its port.
	 */
	private String mMcuAddress = "";
	/**
	 * In-memory join history, newest first, loaded in processLogic and written back by storageRoom
	 * after every change; each entry holds room_id, room_cid, room_pwd, room_nickname, room_name
	 * and room_time.
	 */
	JSONArray rooms_info = null; 
	
	private UserLoginTool m_UserLoginTool = null;
	/**
	 * Handler given to UserLoginTool so its join results reach this screen.
	 */
	HandlerStatus m_handler = null;

	@Override
	protected void loadViewLayout() {
		// mContext is set here because the handler and the async task show their toasts and
		// dialogs through it.
		setContentView(R.layout.imm_join_list_item_footer); 
		// 获取数据库中值，加载界面  
		mContext = this;
		
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		
		if (viewId == R.id.imm_ll_join_room_other_btn) {
			// Both values are trimmed, so a field holding only spaces counts as empty and stops
			// with a toast before any request is made.
			String roomNumber = mEditTextAndSpinnerView.getText().toString().trim();
			String mroompass = join_room_edit_pass.getText().toString().trim();
			// A room picked from the history drop-down brings its password in the drop-down's own box.
			if ("".equals(mroompass)) mroompass = mEditTextAndSpinnerView.getSecordText();
			if (roomNumber == null || "".equals(roomNumber)){
				CommonUtil.showToast(this, getString(R.string.imm_join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
				return;
			}
			if (mroompass == null || "".equals(mroompass)){
				CommonUtil.showToast(this, getString(R.string.imm_join_roompass_isnull), Toast.LENGTH_SHORT);
				return;
			}
			
			 // Numbers accepted by isIacRoomIdFormat are checked with the server by the async
			 // task; any other number goes to UserLoginTool with the nickname and server address
			 // from processLogic, and that outcome arrives in HandlerStatus.
			 if(CommonUtil.isIacRoomIdFormat(roomNumber)){	 
				 JoinRoomAsyncTast jrat = new JoinRoomAsyncTast();
				 jrat.execute(roomNumber,mroompass);
			 }else{
				m_UserLoginTool.EnterMeeting(nickname, mMcuAddress, roomNumber, mroompass); 
			 }
			
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		// 进入会议
		ll_join_room_other_btn = (Button) findViewById(R.id.imm_ll_join_room_other_btn);
		// 密码
		join_room_edit_pass = (EditText) findViewById(R.id.imm_join_room_edit_pass);
		// 会议号
		mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) findViewById(R.id.imm_join_room_edit_id);
		mEditTextAndSpinnerView.setHint(R.string.imm_join_room_edit_id_hint);
		// The room number field accepts digits only.
		mEditTextAndSpinnerView.setInputType(InputType.TYPE_CLASS_NUMBER); // 数字输入
		mEditTextAndSpinnerView.setTextSize(14f);
		mEditTextAndSpinnerView.setWidth(230);
		mEditTextAndSpinnerView.setHeight(40);  

	}

	@Override
	protected void processLogic() { 
		initTitle();
		
		String loged_room_infos = null;
		
		//将登陆过记录的会议室进行保存
		sp = SpUtil.getSharePerference(this);
		sp.getString(LOGED_ROOM_INFOS, "");
		//获取历史入会记录
		loged_room_infos = sp.getString(LOGED_ROOM_INFOS, "");
		// An empty stored string means there is no history yet, so an empty array is used instead
		// of parsing.
		if(loged_room_infos.equals("")){
			rooms_info = new JSONArray();
		}else{
			rooms_info = JSONArray.parseArray(loged_room_infos);
		}
		
		//添加到自动提示栏
		mEditTextAndSpinnerView.setItemAdapter(rooms_info, -1);
		 
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		// With no stored nickname, the name is guest followed by CommonUtil.getRandomCode(4), so
		// an anonymous join still carries a name.
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);// "游客"
		}
		enterpriseName = sp.getString("enterprisename", "");
		mMcuAddress = sp.getString("join_et_server1", "");
		// UserLoginTool.EnterMeeting takes the web server as "host:port" (and clears the stored port otherwise).
		if (!CommonUtil.isBlank(sp.getString("join_et_server1_port", ""))) mMcuAddress += ":" + sp.getString("join_et_server1_port", "");
		//创建一个UserLoginTool
		m_handler = new HandlerStatus(this);
		m_UserLoginTool = new UserLoginTool(this, m_handler);	
		m_UserLoginTool.setAutoJoinRoom(false);
		
	}
	
	/**
	 * Handles join results on the main thread; once the activity has been collected, the weak
	 * reference lets it drop incoming messages.
	 */
	public class HandlerStatus extends Handler {
		WeakReference<Activity> mActivityReference;
	    public HandlerStatus(Activity activity) {
	       mActivityReference= new WeakReference<Activity>(activity);
	    }
	    public HandlerStatus(Looper looper) {
	        super(looper);
	    }

	    @Override
	    public void handleMessage(final Message msg){ 
	    	try
	    	{
	    		final Activity mainActivity=mActivityReference.get();
	    		if (mainActivity == null) return;
	    		super.handleMessage(msg);
	    		
	       
	    		switch (msg.what) {	
	    		case 3:{ // 入会失败
	    			// arg1 carries the failure code. 10001 and 10002 (as UserLoginTool sends them) have
	    			// their own messages; any other code is appended to the not-found text.
	    			if(msg.arg1 == 10001) {
	    				Toast.makeText(mContext, R.string.imm_join_other_room_pwd_error, Toast.LENGTH_SHORT).show();
	    			}else if(msg.arg1 == 10002) {
	    				Toast.makeText(mContext, R.string.imm_join_other_room_sdk_callback_error, Toast.LENGTH_SHORT).show();
					} else {
	    				Toast.makeText(mContext, (mContext.getString(R.string.imm_join_other_room_not_find_cidroom)+msg.arg1), Toast.LENGTH_SHORT).show();
	    			}
	    			break;
	    		}  
	    		case 4: { // 获取到会议室信息
	    			RoomVo cidroom = (RoomVo)msg.obj;
	    			// Room info is acted on only when it has a positive id and a non-blank
	    			// password, and anything else is dropped without a message; the id is sent as
	    			// text because the task takes strings.
	    			if(cidroom!=null && cidroom.roomId > 0 && !CommonUtil.isBlank(cidroom.roomPwd)) { 
	    				JoinRoomAsyncTast jrat = new JoinRoomAsyncTast();
	    				jrat.execute(cidroom.roomId+"",cidroom.roomPwd);
	    				
	    			}
	    			break;
	    		}
	    		  
				}
	    	}catch (Exception ex){
	    		
	    	}
	    }
	};
	
	
	@Override
	protected void setListener() {
		ll_join_room_other_btn.setOnClickListener(this);

	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_join_other_room_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 进入会议房间验证
	 * 
	 * @param roomKey
	 * @param roompass
	 * @param response
	 */
	private void verifyJoinRoom(String roomKey, String roompass, final Response response) {

		// Sends roomKey, roompass and userId to the join-verify method, with JoinRoomParser
		// turning the reply into a JoinRoomRtVo; the callback copies the parsed result, status
		// code and error text into the caller's Response.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_room_join_verify_rt;
		JoinRoomParser parser = new JoinRoomParser();
		request.jsonParser = parser;

		// 请求数据
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("roomKey", roomKey);
		map.put("roompass", roompass);
		map.put("userId", userId + "");
		request.requestDataMap = map;
					
		SOAServiceUtils ssu = new SOAServiceUtils();
 
		ssu.getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomRtVo>() {

			@Override
			public synchronized void processData(JoinRoomRtVo jrvo, int requestCode, String errorMsg) {
				
				response.result = jrvo;
				response.status = requestCode;
				response.info = errorMsg;
				 
			}
		});
	}
	
	/**
	 * 保存进入过的会议室到历史记录
	 * @param m_meetingInfo
	 */
	private void storageRoom(MeetingInfo m_meetingInfo,String roomName){
		// 如过ID=1276则不记录历史记录
		/**
		 * 保存到 shareprefer
		 */ 
		if(m_meetingInfo.roomId == 1276) {
			return;
		}
		
		// A room already present in roomList is not recorded again.
		boolean isfind= false;
		for(Room r : roomList){
			if(r.roomId == m_meetingInfo.roomId){
				isfind = true;
			}
		}
		if(isfind) { return; }
		
		boolean isContainerOnlyOne = false;
		// If the room is already in history, it is taken out and put back at index 0 with a fresh
		// name and time, keeping its stored password, number and nickname.
		for(int i=0;i<rooms_info.size();i++)
		{
			JSONObject room = rooms_info.getJSONObject(i);
			int oldRoom = room.getIntValue("room_id");
			if(oldRoom==m_meetingInfo.roomId){
				isContainerOnlyOne = true;
				rooms_info.remove(i);

				// 把最新的历史记录室放到第一位
				room.put("room_name", roomName);
				room.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
				rooms_info.add(0, room);
				
				break;
			}
		}
		if(isContainerOnlyOne == false)
		{ 
			JSONObject room = new JSONObject();
			room.put("room_id", m_meetingInfo.roomId);
			room.put("room_cid", m_meetingInfo.meetingSerial);
			room.put("room_pwd", m_meetingInfo.roompass);
			room.put("room_nickname", m_meetingInfo.nickname);
			room.put("room_name", roomName);
			room.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
			// 如果记录条数大于5了则移除最后一条记录
			if(rooms_info.size() >= 5){
				// Example: with five entries, the one at index 4 is dropped and the new room goes
				// in front, leaving five.
				rooms_info.remove(4);
			}
			rooms_info.add(0, room); 
		}
		
		// 保存的需要把昵称保存 rooms_info
		SharedPreferences.Editor et = sp.edit();
		// The whole array is serialized and written with commit, so the write has finished before
		// the caller goes on to StartMeeting.
		et.putString(LOGED_ROOM_INFOS,rooms_info.toString());
		et.commit();
		
		
	}

	/**
	 * 根据会议id\密码 获取roomKey 去链接会议室
	 */
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomRtVo> {

		/**
		 * These keep the task's inputs for onPostExecute, which reuses roompass in the
		 * MeetingInfo.
		 */
		private String roomId;
		private String roompass;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JoinRoomRtVo doInBackground(String... params) {
			Response response = new Response();
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId, roompass, response);
			// Returns whatever the callback has stored in response by the time verifyJoinRoom
			// returns.
			return (JoinRoomRtVo) response.result;
		}

		@Override
		protected void onPostExecute(JoinRoomRtVo joinRoomRtVo) {
			super.onPostExecute(joinRoomRtVo);
			 
			// A null result leaves requestCode at 0, which falls through to the final else and
			// shows the fetch-failed toast.
			int requestCode = 0;
			Integer mRoomId = 0;
			if (joinRoomRtVo != null) {
				requestCode = joinRoomRtVo.getRecode();
				mRoomId = joinRoomRtVo.getRoomId();
			}

			if (400 == requestCode) {
				CommonUtil.showToast(mContext,
						R.string.imm_join_room_notexist, Toast.LENGTH_LONG);
			} else if (405 == requestCode) {
				CommonUtil.showToast(mContext,
						R.string.imm_join_roompass_error, Toast.LENGTH_LONG);
			} else if (200 == requestCode) {
				if (!CommonUtil.isBlank(joinRoomRtVo.getStartTime())){
					
					long now = System.currentTimeMillis();
					long nowMeeting = 0;
					// The colon count picks the time pattern: a start time with seconds splits
					// into three parts and uses the default parser, one without seconds splits
					// into two. Any other shape leaves nowMeeting at 0, which is never after now,
					// so the join goes ahead.
					String[] split = joinRoomRtVo.getStartTime().split(":");
					if (split.length == 3) {
						nowMeeting = DateUtils.dateTimeString2Long(joinRoomRtVo.getStartTime());
					} else if (split.length == 2) {
						nowMeeting = DateUtils.dateTimeString2Long(joinRoomRtVo.getStartTime(), "yyyy-MM-dd HH:mm");
					}
					
					// A start time still in the future blocks the join and shows the start and end
					// times instead.
					if (nowMeeting > now) { 
						CommonUtil.showInfoDialog(mContext,
								mContext.getString(R.string.imm_join_room_item_time_arrived1)
								+"\n"+mContext.getString(R.string.imm_join_room_item_time_arrived2)
								+joinRoomRtVo.getStartTime()+"\n"+mContext.getString(R.string.imm_join_room_item_time_arrived3)+joinRoomRtVo.getEndTime());
						return;
					}
					
				}
				
				StartMeeting sm = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				
				// 获取 serverIP
				meetingInfo.srvIP = sp.getString("mcu_ip", "");
				// A server address stored under mcu_ip is required; without it the join stops
				// before anything is saved.
				if(CommonUtil.isBlank(meetingInfo.srvIP)){
					CommonUtil.showToast(mContext,
							R.string.imm_join_other_srvip_isnull, Toast.LENGTH_LONG);
					return;
				}
 
				meetingInfo.roomId = mRoomId;
				// meetingSerial takes the typed room number, while roomId comes from the server
				// reply.
				meetingInfo.meetingSerial = mEditTextAndSpinnerView.getText().toString().trim();
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				meetingInfo.userType = joinRoomRtVo.getUserRole();
								
				// Login modes 0 and 1 need a logged-in user, so userId 0 stops with a dialog. Mode
				// 2 with a logged-in user sends credentials and stays anonymous only when the
				// server role is 0. Every other case keeps the anonymous join under the nickname.
				if (joinRoomRtVo.getRoomLoginMode() == 1
						|| joinRoomRtVo.getRoomLoginMode() == 0) { // 需登录后入会
					if (userId == 0) {/* 未登录 或违规用户*/
						String infoMsg = mContext.getString(R.string.imm_join_error_unable_anonymous);
						CommonUtil.showInfoDialog(mContext,infoMsg);
						
						return;
					} else {
						meetingInfo.isAnonymous = 0;
						meetingInfo.username = sp.getString("loginname", "");
						meetingInfo.userpass = sp.getString("password", "");
						meetingInfo.roompass = roompass; 
						// Enterprise users join with the orgloginname that LoginActivity stored,
						// not the plain user name.
						if(StringUtils.isNotBlank(enterpriseName)){
							meetingInfo.username = sp.getString("orgloginname", "");
							meetingInfo.enterprisename = enterpriseName;
						}
					}
				} else if (joinRoomRtVo.getRoomLoginMode() == 2
						&& userId != 0) {// 需要密码方式,已登录
					if(joinRoomRtVo.getUserRole() == 0){ 
						meetingInfo.isAnonymous = 1;
					}else{
						meetingInfo.isAnonymous = 0;
					}
					
					
					meetingInfo.username = sp.getString("loginname", "");
					meetingInfo.userpass = sp.getString("password", "");
					meetingInfo.roompass = roompass; 
					if(StringUtils.isNotBlank(enterpriseName)){
						meetingInfo.username = sp.getString("orgloginname", "");
						meetingInfo.enterprisename = enterpriseName;
					}
				}
				
				// 将历史的房间信息先进行保存
				storageRoom(meetingInfo,joinRoomRtVo.getRoomName());
				sm.start(mContext, meetingInfo);
			} else {
				CommonUtil.showToast(mContext,
						R.string.imm_get_data_from_fail, Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	

}
