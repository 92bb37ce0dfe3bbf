/*
 * Keeps the meeting's roster of users in a map keyed by user id and turns little-endian binary
 * packets (user list, login, logout, per-user video captures) into UserInfo and UserOtherStatus
 * objects. Parsed users go through addUser, which assigns each a display group (collection),
 * records teacher and own-role flags in UserStatus and posts handler messages before storing the
 * user. onSetStatus flips single status bits on a stored user and runs addUser again for the flags
 * that change grouping. onUserOtherStatus builds a user's video list, which setUserOtherStatus
 * attaches through setUos so that videos already showing stay showing.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.os.Message;

import cn.com.lanrator.utils.AppMessage;
import cn.com.lanrator.utils.HanziToPinyin;

import com.belrelor.android.Natives.NativeFuncs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserList{

	private static final String TAG = "UserList";
	
	public ActiveMeeting7Activity mContext;

	public static final int USER_TYPE_TEACHER = 1;	// 老师
	public static final int USER_TYPE_STUDENT = 2;	// 学生
	public static final int USER_TYPE_ASSISTANT = 3;// 助教
	public static final int USER_TYPE_REC = 31;	    // 录制
	public static final int USER_TYPE_MCU = 32;     // 服务器

	// 用户类型（PC,PAD,手机,TV,网关）
	public static final int USER_EX_TYPE_PC = 0;        // PC
	public static final int USER_EX_TYPE_GK_H323 = 0;
	public static final int USER_EX_TYPE_GK_SIP = 6;    // 网关
	public static final int USER_EX_TYPE_EX_IPHONE = 51;// iPhone
	public static final int USER_EX_TYPE_EX_IPAD = 52;  // iPad
	public static final int USER_EX_TYPE_EX_ANDROID = 53;   // android手机
	public static final int USER_EX_TYPE_EX_WINPHONE = 54;  // WinPhone手机
	public static final int USER_EX_TYPE_EX_TV = 59;    // TV
	public static final int USER_EX_TYPE_EX_MAC = 58;   // iMac,Macbook
	public static final int USER_EX_TYPE_EX_ONLINE = 56;    // 在线注册用户
	public static final int USER_EX_TYPE_EX_HARDWARE = 55;  // 硬件设备 

	// 用户类型
	public static final int USER_TYPE_APAD = 15;
	public static final int USER_TYPE_APHONE = 13;
	public static final int USER_TYPE_IPAD = 12;
	public static final int USER_TYPE_IPHONE = 11;
	public static final int USER_TYPE_CALLPHONE = 9;
	public static final int USER_EX_TYPE_EX_SDK = 50;   // 第三方sdk
	public static final int USER_TYPE_WPAD = 16;
	public static final int USER_TYPE_WPHONE = 14;  

	public static final int USER_EX_TYPE_EX_TELEPRESENCE = 57;

	public static final int USERLIST_SORT_TYPE_NONE = 0;
	public static final int USERLIST_SORT_TYPE_ID = 1;
	public static final int USERLIST_SORT_TYPE_NICKNAME = 2;

	/**
	 * Holds one of the USERLIST_SORT_TYPE_ values and is only read and written through getSortType
	 * and setSortType.
	 */
	private int mSortType = USERLIST_SORT_TYPE_NICKNAME;

	private HanziToPinyin hanziToPinyin;

	/**
	 * Static, so it is shared by every UserList; addUser sets it whenever a teacher-type user is
	 * added, and it stays -1 until then.
	 */
	public static int m_userTEACHERid = -1;
	
	/**
	 * Keyed by userID, so adding a user whose id is already present replaces the earlier object.
	 */
	public HashMap<Integer, UserInfo> m_usermap = null;

	/**
	 * The Context is cast to ActiveMeeting7Activity, so any other Context type throws
	 * ClassCastException here.
	 */
	public UserList(Context c) {
		mContext = (ActiveMeeting7Activity)c;
		m_usermap = new HashMap<Integer, UserInfo>();
		
		hanziToPinyin = HanziToPinyin.getInstance();
	}

	/**
	 * A non-static inner class, so instances need an enclosing UserList, as the parsers below
	 * supply.
	 */
	public class UserInfo {
		public int userID = -1;			// 用户id
		public int nchannel = -1;
		public int status; 				// 状态，见UserStatus.java
		public int type;				// 用户类型，见USER_TYPE_XXX
		/**
		 * Display group set by addUser: 1 own user, 2 teacher, 3 assistant, 4 voicecast, 5 hand
		 * up, 6 anyone else; 10 until addUser runs.
		 */
		int collection = 10;			// 当前用户在列表中的分组
		public int nCapCount;			// 用户摄像头数量
		public int vidCapStatus;		// 用户摄像头状态，vidCapStatus 的位与，判断哪个摄像头打开
		/**
		 * Read from the login packet; 0 means the details have not been fetched yet.
		 */
		int bHaveGetDetailsInfo = 0;
		boolean m_GetUserDetail = false;
		public int utpEx = -1;			// 用户的终端扩展类型
		public String nickName = "";	// 用户名
		public String sortLetters = "";	// 显示在用户名上方的A,B,C,..Z（或#）
		public boolean isShowing = false;	// 当前用户视频是否显示
		int isSpeaking = 0;
		public boolean isShowing1 = false;
		public int usergrade = -1;

		public UserOtherStatus uos;	// 当前用户具备的视频

		public UserInfo(){}

		/**
		 * Copies only id, status, type, nickname and the uos reference, so both objects share one
		 * UserOtherStatus; every other field keeps its default, such as collection 10 and
		 * usergrade -1. A null nickname becomes "".
		 */
		public UserInfo(UserInfo user){
			userID = user.userID;
			status = user.status;
			type = user.type;
			nickName = new String(user.nickName == null ? "" : user.nickName);
			uos = user.uos;
		}

		public void setShowing(boolean isShowing){
			this.isShowing = isShowing;
		}

		public UserOtherStatus getUos() {
			return uos;
		}

		// 设置用户当前具备的视频，保留原有视频的显示状态
		public void setUos(UserOtherStatus uos){
			if (uos != null && this.uos != null && this.uos.isShowing()){
				// A new list of the same length is dropped whole, so its vidCapStatus, mainVidCap
				// and entries never replace the old ones while a video is showing.
				if (this.uos.arrVidCap.size() == uos.arrVidCap.size()){
					return;
				}
				UserOtherStatus oldUody = this.uos;
				this.uos = uos;
				for (int i = 0, size = this.uos.arrVidCap.size(); i < size; i++) {
					VideoShowInfo vsi = oldUody.findByChannel(this.uos.arrVidCap.get(i).nChannel);
					if (vsi != null)
						this.uos.arrVidCap.get(i).setShowing(vsi.isShowing);
				}
			}else{
				this.uos = uos;
			}
		}

		// 根据通道查找UserOtherStatus.VideoShowInfo
		public VideoShowInfo findByChannel(int capture) {
			if (uos != null){
				return uos.findByChannel(capture);
			}else{
				return null;
			}
		}

		// 当前用户摄像头是否有显示
		public boolean isShowing(){
			if (uos != null){
				isShowing = uos.isShowing();
			}
			return isShowing;
		}

		// 当前用户摄像头数量
		public int getCapCount() {
			if (uos != null) {
				return uos.arrVidCap.size();
			}
			return 0;
		}

		// 获得当前用户的视频列表
		public List<VideoShowInfo> getCapArray() {
			if (uos != null) {
				return uos.arrVidCap;
			}
			return null;
		}
	}

	/**
	 * 解析用户的视频信息
	 * @param data 消息包
	 * @param ret  消息包data有效长度  
	 */
	public UserOtherStatus onUserOtherStatus(byte[] data, int ret) {
		if (ret < 4 * 4){
			return null;
		}
		byte[] num = new byte[4];
		System.arraycopy(data, 0, num, 0, 4);
		int userId = UDPServer.toIntegerLE(num); // 获取用户id

		System.arraycopy(data, 4, num, 0, 4);
		int vidCapStatus = UDPServer.toIntegerLE(num); // 获取用户摄像头状态
		
		System.arraycopy(data, 8, num, 0, 4);
		int mainVidCap = UDPServer.toIntegerLE(num); // 主摄像头id

		System.arraycopy(data, 12, num, 0, 4);
		int captureCount = UDPServer.toIntegerLE(num); // 可发送视频个数

		List<VideoShowInfo> arrVidCap = new ArrayList<UserList.VideoShowInfo>();
		arrVidCap.add(new VideoShowInfo(-1, mContext.getString(R.string.imm_all_video), false));	// 默认的拼屏视频
		// Adds one entry per set bit among the first captureCount bits, whose channel is the bit
		// index and whose name ends in index+1. With mask 0b101 and count 3 this gives channels
		// -1, 0 and 2. The Integer.SIZE bound keeps the shift within an int's 32 bits.
		for (int i = 0; i < captureCount && i < Integer.SIZE; i++) {
			int bit0 = 1 << i;
			if ((vidCapStatus & bit0) == bit0) { // 如果有视频，分别添加到数组中
				arrVidCap.add(new VideoShowInfo(i, mContext.getString(R.string.imm_video) + (i + 1), false));	// xml多语言支持(视频)
			}
		}
		// Bits are visited in ascending order, so when the count is exactly 5 and bit 4 is set,
		// the last entry is channel 4, and it is renumbered to 100.
		if (captureCount == 5){	// 如果有5个视频，最后一个视频为拼屏视频，则用100表示channel
			int bit0 = 1 << (captureCount - 1);
			if ((vidCapStatus & bit0) == bit0) {
				VideoShowInfo vsi = arrVidCap.get(arrVidCap.size() - 1);
				vsi.nChannel = 100;
			}
		}
		UserOtherStatus uos = new UserOtherStatus(userId, vidCapStatus, mainVidCap, captureCount, arrVidCap);
		return uos;
	}

	/**
	 * 通过userId从用户表中删除
	 * @param userId 用户id
	 * @return null
	 */
	public UserInfo removeUserById(int userId) {
		UserInfo user = null;
		if (m_usermap != null) {
			m_usermap.remove(userId);
		}
		return user;
	}

	/**
	 * 按id查找用户
	 */
	public UserInfo getUserById(int t) {
		UserInfo userInfo = null;

		if (m_usermap != null)
			userInfo = (UserInfo) m_usermap.get(t);
		return userInfo;
	}

	/**
	 * 填加用户（跳入列表）
	 * @param user UserInfo用户信息
	 */
	public void addUser(UserInfo user) {
		if (user == null)
			return;
		boolean isUserLeave = false;
		if (user.userID == UserStatus.mMyUserID) {
			user.collection = 1;
			isUserLeave = true;
		}
		// 老师判断
		if (user.type == USER_TYPE_TEACHER) {
			user.collection = 2;
			
			// Every teacher added posts message 1004 and sets bIsAdmin to whether that teacher is
			// the own user.
			Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
					1004);
			if(user.userID == UserStatus.mMyUserID){
				UserStatus.bIsAdmin = true;
			}else{
				UserStatus.bIsAdmin = false;
			}
			m_userTEACHERid = user.userID;
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
			isUserLeave = true;
		} else if (user.type == USER_TYPE_ASSISTANT) { // 辅导老师列表
			user.collection = 3;

			if (user.userID == UserStatus.mMyUserID) {
				UserStatus.bIsAssistant = true;
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
						1004);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
				isUserLeave = true;
			}
		}

		// VOICECAST is tested before HANDUP, so a user with both bits lands in group 4.
		if (!isUserLeave) {
			if ((user.status & UserStatus.ST_VOICECAST) != 0) { // 正在被讨论用户
				user.collection = 4;
			} else if ((user.status & UserStatus.ST_HANDUP) != 0) { // 举手用户
				user.collection = 5;
			} else {
				user.collection = 6;
			}
		}

		// Only a true isShowing1 is copied from the previous entry with the same id, so a new
		// entry that is already true stays true.
		UserInfo olduser = getUserById(user.userID);
		if (olduser != null) {
			if (olduser.isShowing1) {
				user.isShowing1 = olduser.isShowing1;
			}
		}

		m_usermap.put(user.userID, user);
	}

	/**
	 * @return HashMap<Integer, UserInfo> 用户列表
	 */
	public HashMap<Integer, UserInfo> onGetUserListData(byte[] buf, int i) {
		if(i==0) return null;
		HashMap<Integer, UserInfo> m_userlistData = new HashMap<Integer, UserInfo>();
		byte[] num = new byte[4];
		byte[] data = new byte[128];
		System.arraycopy(buf, 0, num, 0, 4);
		int recordUserCount = UDPServer.toIntegerLE(num); // 获取用户数
		int k = 4;
		for (int l = 0; l < recordUserCount; l++) {
			// Each record needs 28 bytes for its seven ints; a shorter tail ends parsing, and the
			// users read so far are kept.
			if (k > buf.length - 7 * 4) {
				break;
			}
			UserInfo user = new UserInfo();
			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.userID = UDPServer.toIntegerLE(num); // 用户id

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.status = UDPServer.toIntegerLE(num); // 用户状态

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.vidCapStatus = UDPServer.toIntegerLE(num); // 用户摄像头状态

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.nCapCount = UDPServer.toIntegerLE(num); // 可发送视频个数

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.type = UDPServer.toIntegerLE(num); // 用户类型

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			user.utpEx = UDPServer.toIntegerLE(num); // 扩展类型用来表示终端类型

			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			int size = UDPServer.toIntegerLE(num);
			// The name length must fit the 128-byte scratch buffer and the bytes left, or parsing
			// stops at this user.
			if (size < 0 || size > data.length || size > buf.length - k) {
				break;
			}
			System.arraycopy(buf, k, data, 0, size);
			k += size;
			try {
				if (size > 0) {
					user.nickName = ActiveMeeting7Activity.localHelper
							.getStringFromeServerString(data, 0, size);
					// sortLetters takes the first pinyin letter in upper case, or "#" when that
					// letter is not A-Z. Any exception, such as substring on an empty pinyin, is
					// caught and leaves sortLetters "".
					String pinyin = hanziToPinyin.getPinYin(user.nickName).substring(0, 1).toUpperCase();
					String sortString = "#";
					if (pinyin.matches("[A-Z]")) {
						sortString = pinyin.toUpperCase();
					}
					user.sortLetters = sortString;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The own user's named record also becomes the activity's user name and refreshes its
			// bitmap.
			if (size > 0 && user.userID == UserStatus.mMyUserID) {
				ActiveMeeting7Activity.mUserName = user.nickName;
				mContext.SetBitmap();
			}
			if (user.status != 0)
				m_userlistData.put( user.userID, user);
		}
		return m_userlistData;
	}

	/**
	 * @return UserInfo 用户对象
	 */
	public UserInfo onUserLogin(byte[] buf, int i) {
		if(i==0) return null;
		
		byte[] num = new byte[4];
		UserInfo userdata = new UserInfo();
		System.arraycopy(buf, 0, num, 0, 4);
		userdata.userID = UDPServer.toIntegerLE(num); // 用户id
		System.arraycopy(buf, 4, num, 0, 4);
		userdata.status = UDPServer.toIntegerLE(num); // 用户状态
		System.arraycopy(buf, 8, num, 0, 4);
		userdata.vidCapStatus = UDPServer.toIntegerLE(num); // 用户摄像头状态
		System.arraycopy(buf, 12, num, 0, 4);
		userdata.nCapCount = UDPServer.toIntegerLE(num); // 可发送视频个数
		System.arraycopy(buf, 16, num, 0, 4);
		userdata.type = UDPServer.toIntegerLE(num); // 用户类型
		// Recorder (31) and MCU (32) users return before utpEx is read, so they never reach the
		// roster.
		if (userdata.type == USER_TYPE_REC || userdata.type == USER_TYPE_MCU){
			return null;
		}
		
		System.arraycopy(buf, 20, num, 0, 4);
		userdata.utpEx = UDPServer.toIntegerLE(num);
		
		int k = 24;
		if (k < i) {
			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			int size = UDPServer.toIntegerLE(num);
			// A negative length, or one longer than what remains, rejects the whole login.
			if (size < 0 || size > buf.length - k) {
				return null;
			}
			byte[] data = new byte[size];
			System.arraycopy(buf, k, data, 0, size);
			k += size;
			try {
				if (size > 0) {
					userdata.nickName = ActiveMeeting7Activity.localHelper
							.getStringFromeServerString(data, 0, size);
					String pinyin = hanziToPinyin.getPinYin(userdata.nickName).substring(0, 1).toUpperCase();
					String sortString = "#";
					if (pinyin.matches("[A-Z]")) {
						sortString = pinyin.toUpperCase();
					}
					userdata.sortLetters = sortString;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (userdata.userID == UserStatus.mMyUserID) {
				// The own user logging in as USER_TYPE_APAD makes the activity exit.
				if(userdata.type == USER_TYPE_APAD){
					ActiveMeeting7Activity.m_ActiveMeeting7Activity.exit();
					return null;
				}else{
					ActiveMeeting7Activity.mUserName = userdata.nickName;
					UserStatus.mMyuser = userdata;
					mContext.SetBitmap();
				}
			}
		}

		// 获取详细信息标识    0 没有得到详细信息  1 获取详细信息
		if (k + 4 <= i) {
			System.arraycopy(buf, k, num, 0, 4);
			k += 4;
			userdata.bHaveGetDetailsInfo = UDPServer.toIntegerLE(num);
		}
  	
		if (userdata.userID == UserStatus.mMyUserID && userdata.bHaveGetDetailsInfo == 0){
			// The native request runs on its own thread, and the caller gets no record for this
			// packet.
			new Thread(new Runnable(){
				@Override
				public void run() {
					NativeFuncs.nativeAskUserDetails(UserStatus.mMyUserID);
				}
			}).start();
			return null;
		}
		
		// The grade is read without checking i; any exception, such as running past buf, leaves
		// usergrade at -1.
		try {
			System.arraycopy(buf, k, num, 0, 2);
			userdata.usergrade = UDPServer.toIntegerLE2(num);
		} catch (Exception e) {
		}
		
		return userdata;
	}
	
	/**
	 * @return int 用户id
	 */
	public int onUserLogout(byte[] buf, int i) {
		if(i<=0) return -1;
		byte[] num = new byte[4];
		System.arraycopy(buf, 0, num, 0, 4);
		int userloginId = UDPServer.toIntegerLE(num);
		return userloginId;
	}

	/**
	 * @param m_speakid 用户id
	 * @param m_u32Flags 状态标志
	 * @param m_u8Disable 1 设置，其他 清除
	 * @return Boolean 返回是否成功
	 */
	public Boolean onSetStatus(int m_speakid, int m_u32Flags, int m_u8Disable) {
		UserInfo usrinfo = null;
		UserInfo ui = null;
		Iterator iter = m_usermap.values().iterator();
		while (iter.hasNext()) {
			ui = (UserInfo) iter.next();
			if (ui.userID == m_speakid) {
				usrinfo = ui;
				break;
			}
		}
		if(usrinfo == null){
			return false;
		}
		if ((UserStatus.ST_SCREENCAST & m_u32Flags) != 0) { // 是否屏幕广播
			if (m_u8Disable == 1) { // 可以发布屏幕信息
				usrinfo.status |= UserStatus.ST_SCREENCAST;
			} else { // 禁止发布屏幕信息
				usrinfo.status &= ~UserStatus.ST_SCREENCAST;
			}
			return true;
		}
		if( (UserStatus.ST_ASSIS_RUN_COURSE & m_u32Flags) != 0){ // 批示
			if (m_u8Disable == 1) { // 允许批示
				// Granting the course-run bit also records this user as the activity's m_speakid.
				ActiveMeeting7Activity.m_speakid = m_speakid;
				usrinfo.status |= UserStatus.ST_ASSIS_RUN_COURSE;
			} else { // 禁止批示
				usrinfo.status &= ~UserStatus.ST_ASSIS_RUN_COURSE;
				
				// Revoking it from the own user, when that user is assistant or teacher, posts
				// message 1042.
				if(usrinfo.userID == UserStatus.mMyUserID){
					if( usrinfo.type==USER_TYPE_ASSISTANT || usrinfo.type==USER_TYPE_TEACHER){
						Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 
								1042);
						ActiveMeeting7Activity.mHandler.sendMessage(msg);
					}
				}
			}
			return true;
		}
		if ((UserStatus.ST_HANDUP & m_u32Flags) != 0) { // 是否举手
			if (m_u8Disable == 1) { // 举手
				usrinfo.status |= UserStatus.ST_HANDUP;
			} else {// 不举手
				usrinfo.status &= ~UserStatus.ST_HANDUP;
			}
			
			// The own hand-up state is mirrored in UserStatus.bHandup.
			if (m_speakid == UserStatus.mMyUserID){
				if (m_u8Disable == 1){
					UserStatus.bHandup = true;
				} else {
					UserStatus.bHandup = false;
				}
			}

			// 更新在视频界面有分组的列表
			addUser(usrinfo);
			return true;
		}
		if ((UserStatus.ST_VOICECAST & m_u32Flags) != 0) { // 是否正在被讨论
			if (m_u8Disable == 1) {// 发布正在被讨论
				usrinfo.status |= UserStatus.ST_VOICECAST;
			} else {// 禁止发布正在被讨论
				usrinfo.status &= ~UserStatus.ST_VOICECAST;
			}
			// 更新在视频界面有分组的列表
			addUser(usrinfo);
			return true;
		}
		if ((UserStatus.ST_VIDEOCAST & m_u32Flags) != 0) { // 是否发布视频
			if (m_u8Disable == 1) {// 发布视频
				usrinfo.status |= UserStatus.ST_VIDEOCAST;
			} else {// 禁止视频广播
				usrinfo.status &= ~UserStatus.ST_VIDEOCAST;
			}
			return true;
		}
		if ((UserStatus.ST_HAVE_CAMERA & m_u32Flags) != 0) {
			if (m_u8Disable == 1) {// 有摄像头
				usrinfo.status |= UserStatus.ST_HAVE_CAMERA;
			} else {// 关闭摄像头
				usrinfo.status &= ~UserStatus.ST_HAVE_CAMERA;
				// Uses the stored isShowing field, not isShowing(), to decide on a native close,
				// and only when m_roomtype is 0.
				usrinfo.isShowing1 = false;
				if (usrinfo.isShowing && ActiveMeeting7Activity.m_roomtype==0){
					NativeFuncs.nativeOpenCloseVideo(usrinfo.userID, 0);
				}
			}
			// Message 1067 is posted whether the camera bit was set or cleared, as long as
			// m_roomtype is 0.
			if(ActiveMeeting7Activity.m_roomtype==0){
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
						1067);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}
			return true;
		}
		if ((m_u32Flags & UserStatus.ST_SPEAKER) != 0) { // 是否发言
			if (m_u8Disable == 1) {
				// A teacher or assistant getting the speaker bit leaves m_speakid unchanged.
				if(usrinfo.type != USER_TYPE_ASSISTANT && usrinfo.type != USER_TYPE_TEACHER){
					ActiveMeeting7Activity.m_speakid = m_speakid;
				}
				usrinfo.status |= UserStatus.ST_SPEAKER;
			} else {
				usrinfo.status &= ~UserStatus.ST_SPEAKER;
			}
			// 更新在视频界面有分组的列表
			addUser(usrinfo);
			return true;
		}
		return false;
	}

	// 更新用户其他信息（视频列表）
	public void setUserOtherStatus(UserOtherStatus uos){
		UserInfo userinfo = getUserById(uos.userID);
		if (userinfo != null){
			userinfo.setUos(uos);
		}
	}

	public class UserOtherStatus{
		public int userID;			// 用户id
		public int vidCapStatus; 	// 用户摄像头状态，vidCapStatus 的位与，判断哪个摄像头打开
		public int mainVidCap;	
		public int captureCount;
		public List<VideoShowInfo> arrVidCap;	// 存放当前用户具备的视频

		public UserOtherStatus(int userId, int vidCapStatus, int mainVidCap, int captureCount, List<VideoShowInfo> vidCaps){
			this.userID = userId;
			this.vidCapStatus = vidCapStatus;
			this.mainVidCap = mainVidCap;
			this.captureCount = captureCount;
			this.arrVidCap = vidCaps;
		}
		/**
		 * Starts with an empty capture list, so findByChannel returns null and isShowing false.
		 */
		public UserOtherStatus(int userId){
			this.userID = userId;
			this.arrVidCap = new ArrayList<UserList.VideoShowInfo>();
		}

		// 根据通道返回当前用户的视频
		public VideoShowInfo findByChannel(int channel) {
			for (VideoShowInfo vsi : arrVidCap) {
				if (vsi.nChannel == channel) {
					return vsi;
				}
			}
			return null;
		}

		// 用户是否有视频正在显示
		public boolean isShowing(){
			for (VideoShowInfo vsi : arrVidCap) {
				if(vsi.isShowing()){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 用户的某个视频信息
	 */
	public class VideoShowInfo {
		private int nChannel;
		private String videoName;
		private boolean isShowing;

		public VideoShowInfo(int nChannel, String videoName, boolean isShowing){
			super();
			this.nChannel = nChannel;
			this.videoName = videoName;
			this.isShowing = isShowing;
		}

		public void setShowing(boolean isShowing){
			this.isShowing = isShowing;
		}

		public boolean isShowing() {
			return this.isShowing;
		}
		public void setChannel(int nChannel) {
			this.nChannel = nChannel;
		}
		public int getChannel() {
			return this.nChannel;
		}
		public String getVideoName() {
			return this.videoName;
		}
	}

	/**
	 * 是否有老师、助教或发言的学生
	 */
	public boolean HaveSpeakerOrAdmin(){
		Iterator iter = m_usermap.values().iterator();
		while (iter.hasNext()) {
			UserInfo ui = (UserInfo) iter.next();
			if(ui.type == USER_TYPE_TEACHER)
				return true;
			if(ui.type == USER_TYPE_ASSISTANT)
				return true;
			if((ui.status & UserStatus.ST_SPEAKER)!=0){
				if(ui.type == USER_TYPE_TEACHER)
					continue;
				if(ui.type == USER_TYPE_ASSISTANT)
					continue;
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有发言的学生（老师和助教不算）
	 */
	public boolean HaveSpeaker(){
		Iterator iter = m_usermap.values().iterator();
		while (iter.hasNext()) {
			UserInfo ui = (UserInfo) iter.next();
			if(ui.type == USER_TYPE_TEACHER)
				continue;
			if(ui.type == USER_TYPE_ASSISTANT)
				continue;
			if((ui.status & UserStatus.ST_SPEAKER)!=0){
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有老师或助教
	 */
	public boolean HaveTeacherORAssistant(){
		Iterator iter = m_usermap.values().iterator();
		while (iter.hasNext()) {
			UserInfo ui = (UserInfo) iter.next();
			if(ui.type == USER_TYPE_TEACHER)
				return true;
			if(ui.type == USER_TYPE_ASSISTANT)
				return true;
		}
		return false;
	}

	// 自己是否助教
	public boolean isASSISTANT(){
		if(m_usermap != null && m_usermap.size() >0){
			Iterator iter = m_usermap.values().iterator();
			while (iter.hasNext()) {
				UserInfo ui = (UserInfo) iter.next();
				if(ui.userID==UserStatus.mMyUserID){
					if(ui.type == USER_TYPE_ASSISTANT)
						return true;
					else
						return false;
				}
			}
		}
		return false;
	}

	public int getSortType(){
		return mSortType;
	}

	/**
	 * Stores the value without checking it against the USERLIST_SORT_TYPE_ constants.
	 */
	public void setSortType(int type){
		int oldType = mSortType;
		mSortType = type;
	}
}
