/*
 * Lets a user join a room by typing a key and a password. A key shaped "##server##id" is handled
 * by GoActiveMeeting, which starts an anonymous meeting against that server directly. Any other
 * key needs a password and goes to JoinRoomAsyncTast, which checks it with the server in the
 * background and, on status 200, starts the meeting as a member or a guest depending on the
 * returned role. The last joined room is stored as a JSON array in shared preferences under the
 * user's id, and processLogic loads that array into the room-key spinner.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.parser.JoinRoomParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.JoinRoomEditTextAndSpinnerView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.JoinRoomVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class JoinRoomOthersActivity extends BaseActivity{
	private static final String TAG = "JoinRoomOthersFragment";

	private Context mContext;

	private Button ll_join_room_other_btn;
	private EditText join_room_edit_pass;

	private TitleBarView mTitleBarView;

	private SharedPreferences sp;
	private String nickname;
	private int userId;
	
	private String enterpriseName = "";
	
	private List<Room> roomList = new ArrayList<Room>();
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
	JSONArray rooms_info = null;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_join_room_other_btn) {
			String roomKey = mEditTextAndSpinnerView.getText().toString().trim(); // 获取输入的房间号
			String roompass = join_room_edit_pass.getText().toString().trim();

			if (roomKey != null && !"".equals(roomKey)) {
				// A true return means the "##" form was consumed, either started or rejected with
				// a format hint, so no server check follows.
				if(!GoActiveMeeting(roomKey,roompass)){
					if(roompass==null || "".equals(roompass)){
						CommonUtil.showToast(this,getString(R.string.join_roompass_isnull), 0) ;
					}else{
						new JoinRoomAsyncTast().execute(roomKey, roompass);
					}
				}					
			} else {
				CommonUtil.showToast(this,getString(R.string.join_roomidOrmphone_isnull), 0) ;
			}
		}

	}
	
	public boolean GoActiveMeeting(String idStr,String roompass){
		// For example, "##host##123" passes: getNode splits "host##123" into ["host", "123"], and
		// 123 becomes the room id. "##host##" also passes but yields one node, so it falls through
		// to the password path.
		if(idStr.indexOf("##") == 0 && idStr.lastIndexOf("##") > 0){
			String [] conf=getNode(idStr.substring(2), "##");
			
			if(conf!=null && conf.length==2){
				
				StartMeeting startMeeting=new StartMeeting();
				MeetingInfo info=new MeetingInfo();
				
				try {
					info.roomId=Integer.parseInt(conf[1]);
				} catch (Exception e) {
					Toast.makeText(mContext, "##MasterIP##ROOMID", Toast.LENGTH_LONG).show();
					// A non-numeric id still returns true, so the key is not also sent for server
					// verification.
					return true;
				}
				info.srvIP=conf[0];
				// This path is anonymous and uses the nickname as the username. The entry is saved
				// with the fixed name "meetingname".
				info.nickname=nickname;
				info.username=nickname;
				info.roompass=roompass;
				info.isAnonymous=1;
				info.serverUTF8=0;
				storageRoom(info, "meetingname");
				startMeeting.start(mContext,info);
				return true;
			}
		}
		return false;
	}

	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {

		private String roomId;
		private String roompass;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JoinRoomVo doInBackground(String... params) {
			
			// The Response only holds what the callback in verifyJoinRoom writes. Its result is
			// read as soon as that call returns, so only a callback that has already run by then
			// supplies a result.
			Response req = new Response();
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId, roompass, req);
			return (JoinRoomVo) req.result;
		}
		@Override
		protected void onPostExecute(JoinRoomVo result) {
					
			super.onPostExecute(result);
			// A null result leaves status at 0, which reaches the last branch and shows the
			// failure text followed by "0".
			int status = 0;
			Integer returnInfo = 0;
			if (result != null) {
				status = result.status;
				returnInfo = result.returnInfo;

			}
			if (400 == status) {
				CommonUtil.showToast(mContext,R.string.join_room_notexist, 1) ;
			} else if (405 == status) {
				CommonUtil.showToast(mContext,R.string.join_roompass_error, 1) ;
			} 
			else if (200 == status) {
				StartMeeting startMeeting=new StartMeeting();
				MeetingInfo info=new MeetingInfo();
				// On success the server's returnInfo becomes the room id, whatever key was typed.
				info.roomId=returnInfo;
				info.roompass=roompass;
				info.isAnonymous=1;
				info.nickname=nickname;
				// A non-zero role joins with stored credentials, using orgloginname and the
				// enterprise name for organisation logins. A zero role stays anonymous and is
				// refused when roomLoginMode is 0 or 1, with nothing stored. An accepted join is
				// saved under the room name the server returned.
				if(result.userRole != 0){//是内部人员
					info.isAnonymous=0;
					info.username=sp.getString("loginname", "");
					if (StringUtils.isNotBlank(enterpriseName)) {
						info.username = sp.getString("orgloginname", "");
						info.enterprisename = enterpriseName;
					}
					info.userpass = sp.getString("password", "");
				}else{//外部人员
					if(result.roomLoginMode == 0 || result.roomLoginMode == 1){
						CommonUtil.showToast(mContext,R.string.join_room_no_rule, 1) ;
						return ;
					}
				}
				storageRoom(info, result.room_name);
				startMeeting.start(mContext,info);
			} else {
				CommonUtil.showToast(mContext,getString(R.string.get_data_from_fail)+status, 1) ;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		ll_join_room_other_btn = (Button) findViewById(R.id.ll_join_room_other_btn);
		join_room_edit_pass = (EditText) findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) findViewById(R.id.join_room_edit_id);
		mEditTextAndSpinnerView.setHint(R.string.join_room_edit_id_hint);
		mEditTextAndSpinnerView.setTextSize(14f);
		mEditTextAndSpinnerView.setWidth(230);
		mEditTextAndSpinnerView.setHeight(40);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.join_list_item_footer);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		initTitle();
		sp = SpUtil.getSharePerference(this);
		userId = sp.getInt("userId", 0);
		
		// History is keyed by the user id as text, e.g. "42" for user 42 and "0" when not logged
		// in. A missing entry starts an empty array.
		String str = sp.getString(""+userId, "");
		if(str.equals("")){
			rooms_info=new JSONArray();
		}else{
			rooms_info = JSONArray.parseArray(str);
		}
		mEditTextAndSpinnerView.setItemAdapter(rooms_info, 0);
		
		nickname = sp.getString("nickname", "");
		// A guest without a stored nickname gets "guest" plus a 4-character code from
		// getRandomCode, made anew each time processLogic runs.
		if (null == nickname || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		//是否是机构人员登录做标识
		enterpriseName = sp.getString("enterprisename", "");
	}
	
	@Override
	protected void setListener() {
		ll_join_room_other_btn.setOnClickListener(this);
	}

	/**************************************************************************
	 * 标题栏设置
	 **************************************************************************/
	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.join_other_room_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**************************************************************************
	 * 验证房间
	 **************************************************************************/
	private void verifyJoinRoom(String roomKey, String roompass, final Response req) {
		Request req1 = new Request();
		req1.context = mContext;
		req1.requestUrl = R.string.api_method_room_join_verify_rt;
		req1.jsonParser = new JoinRoomParser();
		// The TreeMap keeps the parameters in key order: roomKey, roompass, userId.
		TreeMap<String, String> reqData = new TreeMap<String, String>();
		reqData.put("roomKey", roomKey);
		reqData.put("roompass", roompass);
		reqData.put("userId", userId + "");
		req1.requestDataMap = reqData;

		SOAServiceUtils ss = new SOAServiceUtils();
		ss.getDataFromServer(req1, new SOAServiceUtils.DataCallback<JoinRoomVo>() {
			// Copies result, status and info into the caller's Response; JoinRoomAsyncTast reads
			// only result.
			@Override
			public synchronized void processData(JoinRoomVo object, int status, String info) {
				req.result = object;
				req.status = status;
				req.info = info;
			}
		});
	}
	
	private void storageRoom(MeetingInfo info,String roomName){
		// A roomId of 1276 is not recorded.
		if(info.roomId==1276) return;
		for(int i=0;i<rooms_info.size();i++){
			rooms_info.remove(i);
		}
		JSONObject jo = new JSONObject();
		jo.put("serverip",info.srvIP);
		jo.put("room_id", info.roomId);
		jo.put("room_pwd", info.roompass);
		jo.put("room_nickname", info.nickname);
		jo.put("room_name", roomName);						
		jo.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
		// The new entry goes to the front of the array, and the whole array is then saved under
		// the user's key.
		rooms_info.add(0, jo);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(""+userId, rooms_info.toString());
		edit.commit();
	}
	
	//parser  ##ip##id
	public static String[] getNode(String s,String separator){
		// getNode splits s on separator after stripping one leading separator, and returns null
		// for null. Empty pieces between two separators are kept but a trailing empty piece is
		// not: "a####b" gives ["a", "", "b"], and "host##" gives ["host"].
		Vector<String> vec=new  Vector<String>();
		if(s==null) return null;
		
		//去除引导信息
		if(s.indexOf(separator)==0){
			s=s.substring(separator.length());
		}
		int start     = 0;			
		int separator_ = separator.length();
		while(s.indexOf(separator, start)>0){
			int node_id     = s.indexOf(separator, start );
			vec.addElement(s.substring(start, node_id));
			start = node_id + separator_ ;
		}
		if(start < s.length()){
			//剩余部分作为最后一个子串
			vec.addElement(s.substring(start));
		}		
		String s_array[] = new String[vec.size()];
		for (int i=0; i<vec.size(); i++) 
			s_array[i]=vec.elementAt(i);
		return s_array;
	}
	
}
