/*
 * Handles user login and meeting entry against a conferencing server, and reports each outcome to
 * a Handler supplied by the caller. Each public entry point splits a "host:port" address into the
 * shared mMcuAddress and mMcuPort fields, then posts a form request on an AsyncTask. When the task
 * finishes, it reports its status code through a static NativeCallback method with the same name
 * as one of the handlers in the listener the constructor registers. Those handlers read state that
 * the entry points and tasks set earlier (mUserLoginInfo, mCurRoom, mRoomPass, mThirdPartyCid), so
 * a request has to run before its callback is useful. The native status handler also parses server
 * buffers and saves the update URL, dbcall address and port to SharedPreferences.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.lanrator.parser.GetRoomParser;
import cn.com.lanrator.parser.LoginUserParser;
import cn.com.lanrator.vo.LoginUserInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.RoomVo;

import com.belrelor.android.Natives.NativeCallback;
import com.belrelor.android.Natives.NativeCallback.OnNativeCallbackListener;
import com.belrelor.android.Natives.NativeFuncs;
import com.belrelor.android.Natives.UserLoginStatusCls;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.UDPServer;

import java.util.TreeMap;

public class UserLoginTool {

	/**
	 * Static, so each new instance replaces it. The static SetLiveUpdateUrl reads it, so a
	 * constructor must have run first; otherwise the call throws, the exception is caught and
	 * nothing is saved.
	 */
	private static Context m_context;
	private UserLoginStatusCls m_UserLoginStatusCls = null;
	private OnNativeCallbackListener m_OnNativeCallbackListener = null;
	private Handler m_handler = null;
	/**
	 * Set by UserLoginTask. On a failed request it is replaced with a fresh object that holds only
	 * requestCode, which the login-failure callback sends as arg1.
	 */
	public LoginUserInfo mUserLoginInfo = null;
	public String mUserPass = "";
	public String mMcuAddress = "";
	public String mMcuPort = "";
	public String mRoomPass = "";
	public String mNickName = "";
	public String mThirdPartyCid = "";
	/**
	 * Written by GetRoomInfoTast or JoinMeeting and read by the meeting-info callback, which uses
	 * its roomPwd, cid and resCode.
	 */
	public RoomVo mCurRoom = null;
	/**
	 * When true, a room lookup that succeeds starts the meeting right away. When false, the room
	 * is passed to the handler in Message.obj so the caller can decide.
	 */
	private  boolean isAutoJoinRoom=  true;
	private  SharedPreferences sp=null ;
	/**
	 * The four "what" codes sent to m_handler. On the failure codes, arg1 carries a numeric error
	 * or response code.
	 */
	public static final int handleruserloginfaild = 1;
	public static final int handleruserloginsuccess = 2;
	public static final int handlerGetRoomIdfaild = 3;
	public static final int handlerGetRoomIdsuccess = 4;

	/**
	 * The constructor registers a single process-wide listener, so creating a second instance
	 * redirects every callback to the newer instance's handler and state.
	 */
	public UserLoginTool(Context context, Handler handlerLogin) {
		m_context = context;
		m_handler = handlerLogin;
		sp = SpUtil.getSharePerference(m_context);
		NativeFuncs.init();
		m_UserLoginStatusCls = new UserLoginStatusCls(m_context, m_handler);
		UserLoginStatusCls.SetUserLoginStatusCls(m_UserLoginStatusCls);
		m_OnNativeCallbackListener = new OnNativeCallbackListener() {
			
			@Override
			public void Callbackopengl(final int value) {
			}
			
			@Override
			public void callbackiactiveStatusCallIPCallback(int nAckState) {
				Log.i("UserLoginTool","callbackiactiveStatusCallIPCallback nAckState=" + nAckState);
			}

			@Override
			public void callbackiactiveStatusCallback(byte[] buff, int nLen) {
				Log.i("UserLoginTool","callbackiactiveStatusCallback nLen=" + nLen);
			}

			@Override
			public void callbackVocData(byte[] buff, int nLen) {
				Log.i("UserLoginTool","callbackVocData nLen=" + nLen);
			}

			@Override
			public void callbackVideoData(int dwImgSize, int dwGroupID,
					int dwVseqNum) {
			}

			@Override
			public void callbackScrData(int dwImgSize, int dwVseqNum) {
			}

			@Override
			public void callbackEWBData(byte[] buff, int nLen, int nVNum) {
			}

			@Override
			public void callbackStatus(byte[] buff, int nLen, int nStatus) {
				Log.i("UserLoginTool","callbackStatus status=" + nStatus);
				// Any exception while parsing a buffer is swallowed, and then no message is sent
				// for that status.
				try {
					if (nStatus == ActiveMeeting7Activity.CNTS_LoginFailed) {              //登录失败
						// The error code is the first four bytes of the buffer, converted by
						// UDPServer.toIntegerLE.
						byte[] reserror = new byte[4];
						System.arraycopy(buff, 0, reserror, 0, 4);
						int errocode = UDPServer.toIntegerLE(reserror);
						Message mes = new Message();
						mes.arg1 = errocode;
						mes.what = handleruserloginfaild;
						m_handler.sendMessage(mes);
						Log.i("UserLoginTool","callbackStatus errorcode=" + errocode);
					} else if (nStatus == ActiveMeeting7Activity.CNTS_RoomList) { //登录成功
						Message mes = new Message();
						mes.what = handleruserloginsuccess;
						m_handler.sendMessage(mes);
					}else if (nStatus == 31) { //接收dbcall返回的信息
						byte[] strError = new byte[4];
						System.arraycopy(buff, 0, strError, 0, 4);
						int serverlen = UDPServer.toIntegerLE(strError);
						// If decoding the URL fails, only this inner block is skipped, and the
						// address is still read at offset serverlen+4.
						try {
							byte[] serverIp = new byte[serverlen];//strCNT_LiveUpdateUrl
							System.arraycopy(buff, 4, serverIp, 0, serverlen);
							SetLiveUpdateUrl(new String(serverIp));
						} catch (Exception e) {
						}
						byte[] authError = new byte[4];
						System.arraycopy(buff, serverlen+4, authError, 0, 4);
						int authlen =UDPServer.toIntegerLE(authError);
						byte[] authbyte = new byte[authlen];
						System.arraycopy(buff, serverlen+8, authbyte, 0, authlen);
						String strDBCALLAddress = new String(authbyte);//获取返回的地址
						SharedPreferences mSp= SpUtil.getSharePerference(m_context); 
						String weburl =null;
						try {
							weburl=strDBCALLAddress.substring(7);
							weburl=weburl.substring(0, weburl.indexOf("/acenter/dbcall")).split(":")[1];
							Editor edit = mSp.edit();
							edit.putString("mcu_port", weburl);
							edit.commit();
						} catch (Exception e2) {
						}
						
						// The full address is saved whether or not the port could be extracted.
						Editor sharePerference = mSp.edit();
						sharePerference.putString("strDBCALLAddress",
								strDBCALLAddress);
						sharePerference.commit();
						Log.i("UserLoginTool","UserLoginTool strDBCALLAddress="+strDBCALLAddress);
					} 
				} catch (Exception e) {
				}
			}

			@Override
			public void callbackUserLoginStatus(int state) {
				try {
					// State 2 means success and state 1 means failure; any other value sends
					// nothing. If no login has finished yet, mUserLoginInfo is null, the exception
					// is caught and no failure message goes out.
					if (state == 2) {
						Message mes = new Message();
						mes.what = handleruserloginsuccess;
						m_handler.sendMessage(mes);
					} else if (state == 1) {
						Message mes = new Message();
						mes.what = handleruserloginfaild;
						mes.arg1 = mUserLoginInfo.requestCode;
						m_handler.sendMessage(mes);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void callbackMeetingInfoStatus(int state) {
				try {
					// State 4 sends success only when a room exists and its password equals
					// mRoomPass. A password mismatch sends code 10001 and a missing room sends
					// 10002.
					if (state == 4) {
						if (mCurRoom != null) { //如果房间不为空
							if (mCurRoom.roomPwd.equals(mRoomPass)) { //且密码相同
								Message mes = new Message();
								mes.what = handlerGetRoomIdsuccess;

								// The caller's third-party cid replaces whatever cid the server
								// returned before the room is used.
								mCurRoom.cid = mThirdPartyCid;
								if (getIsAutoJoinRoom()) { //自动入会
									// In auto mode the success message carries no obj, and
									// startMeeting follows it at once.
									m_handler.sendMessage(mes);

									startMeeting(mCurRoom);
								} else {
									mes.obj = mCurRoom;
									m_handler.sendMessage(mes);
								}
							} else {
								Message mes = new Message();
								mes.what = handlerGetRoomIdfaild;
								mes.arg1 = 10001;
								m_handler.sendMessage(mes);
							}
						} else {
							Message mes = new Message();
							mes.what = handlerGetRoomIdfaild;
							mes.arg1 = 10002;
							m_handler.sendMessage(mes);
						}

					} else if (state == 3) { //返回房间失败
						// The failure arg1 is the resCode that GetRoomInfoTast stored, or 0 when
						// the request returned nothing.
						Message mes = new Message();
						mes.what = handlerGetRoomIdfaild;
						mes.arg1 = mCurRoom.resCode;
						m_handler.sendMessage(mes);
					}
				} catch (Exception e) {
				}

			}
		};
		NativeCallback.setOnCallbackListener(m_OnNativeCallbackListener);
	}

	/**
	 * An address with more than one colon splits into more than two parts, so mMcuAddress and
	 * mMcuPort keep their values from the previous call. An address that starts with ':' goes to
	 * the no-port branch.
	 */
	public void Login(String mcuAddress, String account, String pass) {
		if (mcuAddress.indexOf(":") > 0) { //确定是否是ip地址中含port形式地址例如203.0.113.11:80
			String[] str = mcuAddress.split(":"); //分割成IP和port
			if (str != null && str.length == 2) {
				mMcuAddress = str[0]; //将IP地址赋值给成员变量
				mMcuPort = str[1];    //将port赋值给成员变量
			}
		} else {
			mMcuAddress = mcuAddress; //将IP地址赋值给成员变量
			mMcuPort = "";           //清空port
			Editor edt = SpUtil.getSharePerference(m_context).edit();
			edt.putString("join_et_server1_port", ""); //清空保存的port
			edt.commit();
		}
		mUserPass = pass; //传进来的password
		Request request = new Request();
		request.context = m_context;
		request.mMcuIpStr = mMcuAddress;
		if (!CommonUtil.isBlank(mMcuPort)) {    //先判断port是否为空
			request.mMcuPortStr = mMcuPort;     //不为空按照该port号
		}

		// The first string resource holds the name of a second string resource, and getIdentifier
		// turns that name into the resource id stored as the request URL.
		request.requestUrl = m_context.getResources().getIdentifier(
				m_context.getString(R.string.imm_sdk_api_method_user_login_third_party),
				"string", m_context.getPackageName()); //获取登录接口地址
		request.jsonParser = new LoginUserParser(); 

		TreeMap<String, String> requestDataMap = new TreeMap<String, String>(); //创建登录参数map集合
		requestDataMap.put("username", account);
		requestDataMap.put("password", pass);
		request.requestDataMap = requestDataMap;
		UserLoginTask task = new UserLoginTask(); //异步登录状态
		task.execute(request);
	}

	/**
	 * Looks up a room by cid over HTTP. The result reaches GetRoomInfoTast, which then drives the
	 * meeting-info callback.
	 */
	public void EnterMeeting(final String nickName, final String mcuAddress,
			final String thirdPartyCid, final String roomPass) {
		if (mcuAddress.indexOf(":") > 0) {
			String[] str = mcuAddress.split(":");
			if (str != null && str.length == 2) {
				mMcuAddress = str[0];
				mMcuPort = str[1];
			}
		} else {
			mMcuAddress = mcuAddress;
			mMcuPort = "";
			Editor edt = SpUtil.getSharePerference(m_context).edit();
			edt.putString("join_et_server1_port", "");
			edt.commit();
		}

		mRoomPass = roomPass;
		mNickName = nickName;
		mThirdPartyCid = thirdPartyCid;

		Request request = new Request();
		request.context = m_context;
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("cid", thirdPartyCid);

		request.mMcuIpStr = mMcuAddress;
		if (!CommonUtil.isBlank(mMcuPort)) {
			request.mMcuPortStr = mMcuPort;
		}

		request.jsonParser = new GetRoomParser();
		request.requestUrl = m_context.getResources().getIdentifier(
				m_context.getString(R.string.imm_sdk_api_method_room_info_third_party),
				"string", m_context.getPackageName());
		request.requestDataMap = requestDataMap;
		GetRoomInfoTast task = new GetRoomInfoTast();
		task.execute(request);
	}
	/**
	 * Works like Login, but first rewrites the account and may add clientId when mMcuAddress
	 * equals one particular host name.
	 */
	public void UserLogin(String mMcuAddress, String account, String pass, String loginCode){

		if (mMcuAddress.indexOf(":") > 0) { //确定是否是ip地址中含port形式地址例如203.0.113.11:80
			String[] str = mMcuAddress.split(":"); //分割成IP和port
			if (str != null && str.length == 2) {
				this.mMcuAddress = str[0]; //将IP地址赋值给成员变量
				mMcuPort = str[1];    //将port赋值给成员变量
			}
		} else {
			this.mMcuAddress = mMcuAddress; //将IP地址赋值给成员变量
			mMcuPort = "";           //清空port
			Editor edt = SpUtil.getSharePerference(m_context).edit();
			edt.putString("join_et_server1_port", ""); //清空保存的port
			edt.commit();
		}
		mUserPass = pass; //传进来的password
		Request request = new Request();
		request.context = m_context;
		request.mMcuIpStr = this.mMcuAddress;
		if (!CommonUtil.isBlank(mMcuPort)) {    //先判断port是否为空
			request.mMcuPortStr = mMcuPort;     //不为空按照该port号
		}

		request.requestUrl = m_context.getResources().getIdentifier(
				m_context.getString(R.string.imm_sdk_api_method_user_login_third_party),
				"string", m_context.getPackageName()); //获取登录接口地址
		request.jsonParser = new LoginUserParser(); 

		TreeMap<String, String> requestDataMap = new TreeMap<String, String>(); //创建登录参数map集合
		// Only the first '@' is replaced, and only when it is not the first character. For
		// example, "alice@corp" becomes "alice|corp". The clientId is added only in this branch.
		int jhindex = account.indexOf("@");
		if (this.mMcuAddress.equals("master.liveuc.net") && jhindex > 0) { //liveuc服务器且账号含@时,将@替换为|
			account = account.substring(0, account.indexOf("@")) + "|" + account.substring(jhindex + 1,
					account.length());     
			if (!CommonUtil.isBlank(loginCode)) {
				requestDataMap.put("clientId", loginCode);                  //有邀请码放进去
			}
		}
		requestDataMap.put("username", account);
		requestDataMap.put("password", pass);
		request.requestDataMap = requestDataMap;
		UserLoginTask task = new UserLoginTask(); //异步登录状态
		task.execute(request);
		
	}

	/**
	 * Skips the HTTP lookup and builds the room locally with resCode 200. Because roomPwd is
	 * copied from mRoomPass, the password check in the callback always passes. Integer.parseInt
	 * throws to the caller if the cid is not numeric.
	 */
	public void JoinMeeting(String nickName, String mcuAddress, String thirdPartyCid, String roomPass){
		if (mcuAddress.indexOf(":") > 0) {
			String[] str = mcuAddress.split(":");
			if (str != null && str.length == 2) {
				mMcuAddress = str[0];
				mMcuPort = str[1];
			}
		} else {
			mMcuAddress = mcuAddress;
			mMcuPort = "";
			Editor edt = SpUtil.getSharePerference(m_context).edit();
			edt.putString("join_et_server1_port", "");
			edt.commit();
		}

		mRoomPass = roomPass;
		mNickName = nickName;
		mThirdPartyCid = thirdPartyCid;
			
		mCurRoom = new RoomVo();
		mCurRoom.resCode =200; //直接填入房间信息
		mCurRoom.cid = mThirdPartyCid;
		// A cid such as "1234" becomes room id 1234.
		mCurRoom.roomId = Integer.parseInt(mCurRoom.cid);
		mCurRoom.roomPwd = mRoomPass;
		// Drives the same state-4 path that a room lookup reaching the server with resCode 200
		// takes.
		NativeCallback.callbackMeetingInfoStatus(4);
	}
	@SuppressWarnings("static-access")
	public void Loginmcu(final String srvIP) {
		MeetingInfo oMeetingInfo = new MeetingInfo();
		if(srvIP.equals("master.liveuc.net")){
			oMeetingInfo.head ="liveuc";
			oMeetingInfo.serverUTF8 =1;
		}else{
			oMeetingInfo.head ="activemeeting";
			oMeetingInfo.serverUTF8 =0;
		}
		
	 	oMeetingInfo.username = "guest";
		oMeetingInfo.userpass = "";
		oMeetingInfo.isAnonymous = 1;
		if (srvIP.contains(":")) {
			String[] str = srvIP.split(":");
			if (str != null && str.length == 2) {
				oMeetingInfo.srvIP = str[0];
				oMeetingInfo.servertcpport = str[1];
			}
		} else {
			oMeetingInfo.srvIP = srvIP;
		}
		oMeetingInfo.roomId = 0;
		oMeetingInfo.nickname = "guest";
		m_UserLoginStatusCls.StartMeetingStatus(oMeetingInfo);
	}
	
	public void setAutoJoinRoom(boolean isAutoJoinRoom) {
		this.isAutoJoinRoom = isAutoJoinRoom;
	}

	public boolean getIsAutoJoinRoom() {
		return isAutoJoinRoom;
	}
	
	/**
	 * doInBackground performs the POST off the main thread, and onPostExecute updates mCurRoom.
	 * Only resCode 200 counts as success; any other code, or a null result, leaves a placeholder
	 * room holding that code (0 for null).
	 */
	class GetRoomInfoTast extends AsyncTask<Request, Void, RoomVo> {

		@Override
		protected RoomVo doInBackground(Request... params) {
			RoomVo result = null;

			result = (RoomVo) HttpUtil.submitPostData(params[0], "utf-8");

			return result;
		}

		@Override
		protected void onPostExecute(RoomVo result) {
			super.onPostExecute(result);
			int mHandlerInt = handlerGetRoomIdfaild;
			if (result != null) {
				if (result.resCode == 200) { //返回房间成功
					mHandlerInt = handlerGetRoomIdsuccess;
					// The server's RoomVo becomes the current room, so its roomPwd is later
					// compared with mRoomPass.
					mCurRoom = result;
				} else {
					mCurRoom = new RoomVo();
					mCurRoom.resCode = result.resCode;
				}
			} else { //返回房间失败
				mCurRoom = new RoomVo();
				mCurRoom.resCode = 0;
			}			
			NativeCallback.callbackMeetingInfoStatus(mHandlerInt);
		}
	}

	/**
	 * Requires a non-blank mMcuAddress; otherwise it shows a toast and returns without starting.
	 * The serial and password come from mCurRoom, which is the same object its current caller
	 * passes in as room.
	 */
	private void startMeeting(RoomVo room) {
		StartMeeting start = new StartMeeting();
		MeetingInfo oMeetingInfo = new MeetingInfo();
		oMeetingInfo.srvIP = mMcuAddress;
		if (!CommonUtil.isBlank(mMcuPort)) {
			oMeetingInfo.servertcpport = mMcuPort;
		}
		if(CommonUtil.isBlank(oMeetingInfo.srvIP)){
			CommonUtil.showToast(m_context, R.string.imm_join_room_mcuip_isnull, Toast.LENGTH_SHORT);
			return ;
		}
			oMeetingInfo.roomId = room.roomId;
			oMeetingInfo.meetingSerial = mCurRoom.cid;
			oMeetingInfo.roompass = mCurRoom.roomPwd;
			oMeetingInfo.isAnonymous = 1;
			oMeetingInfo.nickname = mNickName;
			start.start(m_context, oMeetingInfo); 
	}

	/**
	 * On requestCode 200 it saves the server address, port, typed password and profile fields, and
	 * sets userType to 1, before reporting success.
	 */
	class UserLoginTask extends AsyncTask<Request, Void, LoginUserInfo> {

		@Override
		protected LoginUserInfo doInBackground(Request... params) {
			LoginUserInfo result = null;

			result = (LoginUserInfo) HttpUtil.submitPostData(params[0], "utf-8");

			return result;
		}

		@Override
		protected void onPostExecute(LoginUserInfo result) {
			super.onPostExecute(result);
			int mHandlerInt = handleruserloginfaild;
			if (result != null) { //如果结果不为空

				if (result.requestCode == 200) { 
					mUserLoginInfo = result;
					Editor edt = sp.edit();
					edt.putString("join_et_server1", mMcuAddress);
					// The port is saved even when blank, which overwrites any port stored earlier.
					edt.putString("join_et_server1_port", mMcuPort);
					edt.putInt("userId", mUserLoginInfo.userId);
					edt.putString("loginname", mUserLoginInfo.username);
					edt.putString("password", mUserPass);
					edt.putString("password_md5", mUserLoginInfo.password);
					edt.putString("nickname", mUserLoginInfo.nickname);
					edt.putString("username", mUserLoginInfo.username);
					edt.putString("orgnumber", mUserLoginInfo.orgnumber);
					edt.putString("usernumber", mUserLoginInfo.usernumber);
					edt.putString("email", mUserLoginInfo.mailaddr);
					edt.putString("mphone", mUserLoginInfo.mphone);
					edt.putInt("userType", 1);
					edt.commit();
					mHandlerInt = handleruserloginsuccess;
					
				} else {
					mUserLoginInfo = new LoginUserInfo();
					mUserLoginInfo.requestCode = result.requestCode;
				}
			} else {
				mUserLoginInfo = new LoginUserInfo();
				mUserLoginInfo.requestCode = 0;
			}
			NativeCallback.callbackUserLoginStatus(mHandlerInt);

		}

	}

	/**
	 * Both this method and ClearOnCallBackListener set the shared listener to null, unregistering
	 * whichever instance registered last.
	 */
	public void SetCallbackNull()
	{
		NativeCallback.setOnCallbackListener(null);
	}
	
	public void ClearOnCallBackListener()
	{
		NativeCallback.setOnCallbackListener(null);
	}
	
	
	public static void SetLiveUpdateUrl(String cntLiveUpdateUrl){
		try {
			if(cntLiveUpdateUrl.contains("|")){
		            int nIndex1 = cntLiveUpdateUrl.indexOf("|");
		            int nIndex2 = cntLiveUpdateUrl.lastIndexOf("|");
		            String strRep = cntLiveUpdateUrl.substring(nIndex1,nIndex2 +  1);
		            cntLiveUpdateUrl = cntLiveUpdateUrl.replace(strRep,"CONST_SERVER");
					cntLiveUpdateUrl = cntLiveUpdateUrl.replace("|",""); 
					Log.i("","strCNT_LiveUpdateUrl="+ cntLiveUpdateUrl);
			}
			SharedPreferences sharePerference = SpUtil
					.getSharePerference(m_context);
			Editor editor = sharePerference.edit();
			String oriUrl = sharePerference
					.getString("mcu_ip", "master.lanrator.com.cn");
			String strCNT_LiveUpdateUrl = cntLiveUpdateUrl
					.replace("CONST_SERVER", oriUrl);
			
			// Everything after "oem=" is discarded and replaced by one of two fixed suffixes,
			// chosen by whether the app name equals the third-party app name.
			int indexOem = strCNT_LiveUpdateUrl.indexOf("oem=");
			if(indexOem >= 0){
				String str = strCNT_LiveUpdateUrl.substring(0, indexOem);
				String nnnn = str + "oem=";
				if (m_context.getString(R.string.imm_app_name).equals(m_context.getString(R.string.imm_sdk_third_cug_app_name))) {
					strCNT_LiveUpdateUrl = nnnn + "IA-ANDROID-PHONE_cug";
				}else{
					strCNT_LiveUpdateUrl = nnnn + "IA-ANDROID-PHONE_ent";
				}
			}
			editor.putString("CNT_LiveUpdateUrl", strCNT_LiveUpdateUrl);
			Log.d("CNT_LiveUpdateUrl", "strCNT_LiveUpdateUrl1= "
					+ strCNT_LiveUpdateUrl);
			editor.commit();
		} catch (Exception e) {
			// On any exception the stack trace is printed and nothing is saved.
			e.printStackTrace();
		}

	}
}
