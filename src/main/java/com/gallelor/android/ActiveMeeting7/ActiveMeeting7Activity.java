/*
 * Runs the in-meeting screen. onCreate reads a MeetingInfo from the extra or a link, resets the
 * static meeting state, swaps its listener into NativeCallback and starts login. Engine status
 * packets are copied on the calling thread and posted to the main thread, where onNativeStatus
 * feeds UserList, UserStatus and the connection state; messages from those helpers reach
 * onMeetingMessage through mHandler. Both paths end in refreshViews, which rebuilds the sorted
 * user list and buttons from the static UserStatus flags. exit or onDestroy disconnects and
 * restores the previous listener, and m_ActiveMeeting7Activity lets posts from a finished instance
 * be dropped.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.OrgContact;

import com.belrelor.android.Natives.ConfigInfo;
import com.belrelor.android.Natives.ConfigMethod;
import com.belrelor.android.Natives.NativeCallback;
import com.belrelor.android.Natives.NativeCallback.OnNativeCallbackListener;
import com.belrelor.android.Natives.NativeFuncs;
import com.belrelor.android.Natives.UserLoginStatusCls;
import com.bravino.android.ActiveMeeting7.OrgContactMeetingActivity;
import com.gallelor.android.dialog.DocumentServerList_Dlg;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议界面。入口：StartMeeting（Serializable 附加数据 "data" 为 MeetingInfo），
 * 或 bravino SplashActivity 转来的链接（data Uri，查询参数与 MeetingInfo 字段同名）。
 * 通过 UserLoginStatusCls.StartMeetingStatus 登录服务器并进入房间，引擎回调的状态包
 * 复制后在主线程交给 UserList / UserStatus 解析，界面显示会议号、连接状态和参会者列表。
 */
public class ActiveMeeting7Activity extends Activity implements View.OnClickListener {

	/** 与 ConfigInfo 的同名常量相同，编译期常量 */
	public static final int CNTS_LoginFailed = 1;
	/**
	 * Status 12 is treated only as login success (state CONNECTED); its packet bytes are not read.
	 */
	public static final int CNTS_RoomList = 12;

	/** 正在运行的会议界面，没有会议时为 null */
	public static ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	/**
	 * Static and replaced in every onCreate; UserList, UserStatus and SettingDialog post here, and
	 * its handler drops messages once this instance is no longer the current one.
	 */
	public static Handler mHandler = null;
	public static String m_roomid = "";
	public static String m_roompwd = "";
	/**
	 * Recreated in onCreate; refreshViews reads its m_usermap, so it must exist before the first
	 * refresh.
	 */
	public static UserList mUserList = null;
	public static ConfigMethod localHelper = new ConfigMethod();
	public static String mUserName = "";
	public static int m_speakid = 0;
	/** 会议属性：0 普通会议，1 启用 H.265 相关设置 */
	public static int m_roomtype = 0;
	public static boolean m_firstIsAdmin = false;
	public static boolean mbServerUtf8 = false;
	public static boolean m_isCanEncodeH265 = false;
	public static boolean m_isUseEncodeH265 = false;
	/** 码流上限（kbps），0 为不限 */
	public static int m_MaxBandWidth = 0;
	public static List<VideoSurface> m_MySurfaceList = new ArrayList<VideoSurface>();
	public static VidEncWindow vidEncWnd = null;
	public static final EwbSurface surfaceEwb = new EwbSurface();
	public static boolean m_UpLoadFile = false;
	/**
	 * Upload records keyed by file path, reloaded in onCreate from preferences under
	 * DocumentServerList_Dlg.SPDOCINFO.
	 */
	public static JSONObject docUploadJson = new JSONObject();
	/**
	 * Set in onCreate before readMeetingInfo and loadDocUploadJson, which both read from it.
	 */
	public static SharedPreferences sp = null;

	ConfigEntity configEntity;

	/** MeetingInfo 的附加数据键（StartMeeting 使用同一个键） */
	private static final String EXTRA_MEETING_INFO = "data";

	/**
	 * Shown in mTvState: CONNECTING until status 12, CONNECTED after it, IN_ROOM after the user
	 * list packet, FAILED after status 1.
	 */
	private static final int STATE_CONNECTING = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_IN_ROOM = 2;
	private static final int STATE_FAILED = 3;

	private MeetingInfo mMeetingInfo;
	/** 进入会议前注册的引擎监听器（如快速入会的 UserLoginTool），离开会议时恢复 */
	private OnNativeCallbackListener mPrevListener;
	private UserStatus mUserStatus;
	private int mState = STATE_CONNECTING;
	/**
	 * Sorted copy of UserList's map rebuilt on each refreshViews; the adapter reads only this
	 * list, so the map may change between refreshes without breaking the ListView.
	 */
	private final List<UserList.UserInfo> mShownUsers = new ArrayList<UserList.UserInfo>();
	private UserAdapter mUserAdapter;

	private TextView mTvRoom;
	private TextView mTvState;
	private TextView mTvUserCount;
	private Button mBtnMic;
	private Button mBtnHand;
	private Button mBtnCamera;
	private Button mBtnApplaud;
	private TextView mTvMode;
	private TextView mTvDocShared;
	private DocumentServerList_Dlg mDocDlg;
	/** 正在共享的文档和页（引擎状态 8），没有时为 null */
	private String mSharedDoc;

	/** 本地视频窗口（显示编码格式）；本版本没有视频窗口，列表为空 */
	public static class VideoSurface {
		public String m_h265 = "";
	}

	/** 电子白板；本版本没有白板，权限状态在每次刷新界面时从 UserStatus 读取 */
	public static class EwbSurface {
		public void notifyPermissionChange() {
		}
	}

	/**
	 * Order matters: sp must be set before readMeetingInfo and loadDocUploadJson use it, mUserList
	 * and the views before the first refreshViews, and the listener must be in place before
	 * StartMeetingStatus so no status callback from the login is lost.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_activity_inmeeting);

		m_ActiveMeeting7Activity = this;
		// Bound to the main looper so posts from engine threads run on the UI thread; the identity
		// check drops messages after this instance exits or a newer one replaces it.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (m_ActiveMeeting7Activity == ActiveMeeting7Activity.this) {
					onMeetingMessage(msg);
				}
			}
		};
		sp = SpUtil.getSharePerference(this);
		new ConfigInfo(this);
		configEntity = ConfigService.LoadConfig(this);
		docUploadJson = loadDocUploadJson();
		m_UpLoadFile = false;

		mMeetingInfo = readMeetingInfo();
		// For example roomId 1234 shows "1234" in the title; roomId 0 shows an empty string.
		m_roomid = mMeetingInfo.roomId > 0 ? "" + mMeetingInfo.roomId : "";
		m_roompwd = mMeetingInfo.roompass == null ? "" : mMeetingInfo.roompass;
		mbServerUtf8 = mMeetingInfo.serverUTF8 == 1;
		// ConfigInfo keeps its own copy of the charset choice; serverUTF8 1 means UTF-8, any other
		// value does not.
		ConfigInfo.mbServerUtf8 = mbServerUtf8;
		// These statics outlive a previous meeting in the same process, so each is reset before
		// the new meeting starts.
		m_roomtype = 0;
		m_firstIsAdmin = false;
		m_speakid = 0;
		mUserName = "";
		m_isCanEncodeH265 = false;
		m_isUseEncodeH265 = false;
		m_MaxBandWidth = 0;
		m_MySurfaceList = new ArrayList<VideoSurface>();
		vidEncWnd = new VidEncWindow();

		mUserStatus = new UserStatus(this);
		mUserList = new UserList(this);

		mTvRoom = (TextView) findViewById(R.id.imm_inmeeting_room);
		mTvState = (TextView) findViewById(R.id.imm_inmeeting_state);
		mTvUserCount = (TextView) findViewById(R.id.imm_inmeeting_user_count);
		mBtnMic = (Button) findViewById(R.id.imm_inmeeting_mic);
		mBtnHand = (Button) findViewById(R.id.imm_inmeeting_hand);
		mBtnCamera = (Button) findViewById(R.id.imm_inmeeting_camera);
		mBtnApplaud = (Button) findViewById(R.id.imm_inmeeting_applaud);
		mTvMode = (TextView) findViewById(R.id.imm_inmeeting_mode);
		mTvDocShared = (TextView) findViewById(R.id.imm_inmeeting_doc_shared);
		ListView lvUsers = (ListView) findViewById(R.id.imm_inmeeting_user_list);
		mUserAdapter = new UserAdapter();
		lvUsers.setAdapter(mUserAdapter);
		findViewById(R.id.imm_inmeeting_leave).setOnClickListener(this);
		mBtnMic.setOnClickListener(this);
		mBtnHand.setOnClickListener(this);
		mBtnCamera.setOnClickListener(this);
		mBtnApplaud.setOnClickListener(this);
		findViewById(R.id.imm_inmeeting_setting).setOnClickListener(this);
		findViewById(R.id.imm_inmeeting_doc).setOnClickListener(this);
		// 邀请企业通讯录的用户：只有企业用户有通讯录
		findViewById(R.id.imm_inmeeting_invite).setOnClickListener(this);
		// userType 1 in preferences shows the invite button; any other value, including a missing
		// key read as 0, hides it.
		findViewById(R.id.imm_inmeeting_invite).setVisibility(sp.getInt("userType", 0) == 1 ? View.VISIBLE : View.GONE);

		mState = STATE_CONNECTING;
		refreshViews();

		// mPrevListener captures whatever was registered before, possibly null, and
		// restoreListener puts it back.
		NativeFuncs.init();
		mPrevListener = NativeCallback.getOnCallbackListener();
		NativeCallback.setOnCallbackListener(mNativeListener);
		// Results arrive later as status callbacks, handled by onNativeStatus on the main thread.
		UserLoginStatusCls.StartMeetingStatus(mMeetingInfo);
	}

	/**
	 * A MeetingInfo extra is used as is; otherwise fields come from the link's query parameters
	 * with defaults anonymous 1, serverUTF8 0 and role 2, and a blank nickname falls back to the
	 * saved nickname, then "guest" plus CommonUtil.getRandomCode(4). In both cases a blank server
	 * address is taken from the saved mcu_ip.
	 */
	private MeetingInfo readMeetingInfo() {
		Intent intent = getIntent();
		Serializable extra = intent.getSerializableExtra(EXTRA_MEETING_INFO);
		MeetingInfo mi;
		if (extra instanceof MeetingInfo) {
			mi = (MeetingInfo) extra;
		} else {
			mi = new MeetingInfo();
			Uri uri = intent.getData();
			// getQueryParameter throws on opaque URIs, so only hierarchical links are read; any
			// other link keeps the MeetingInfo defaults.
			if (uri != null && uri.isHierarchical()) {
				mi.head = stringParam(uri, "head", mi.head);
				mi.srvIP = stringParam(uri, "srvIP", mi.srvIP);
				mi.servertcpport = stringParam(uri, "servertcpport", mi.servertcpport);
				// Default room id 0 makes StartMeetingStatus log in without entering a room.
				mi.roomId = intParam(uri, "roomId", 0);
				mi.roompass = stringParam(uri, "roompass", mi.roompass);
				mi.meetingSerial = stringParam(uri, "meetingSerial", mi.meetingSerial);
				mi.username = stringParam(uri, "username", mi.username);
				mi.userpass = stringParam(uri, "userpass", mi.userpass);
				mi.nickname = stringParam(uri, "nickname", mi.nickname);
				mi.enterprisename = stringParam(uri, "enterprisename", mi.enterprisename);
				mi.isAnonymous = intParam(uri, "isAnonymous", 1);
				mi.serverUTF8 = intParam(uri, "serverUTF8", 0);
				mi.userType = intParam(uri, "userType", 2);
			}
			if (CommonUtil.isBlank(mi.nickname)) {
				mi.nickname = sp.getString("nickname", "");
				if (CommonUtil.isBlank(mi.nickname)) {
					mi.nickname = "guest" + CommonUtil.getRandomCode(4);
				}
			}
		}
		if (CommonUtil.isBlank(mi.srvIP)) {
			mi.srvIP = sp.getString("mcu_ip", "");
		}
		return mi;
	}

	/**
	 * A parameter present but empty, as in "?nickname=", returns "" rather than the default.
	 */
	private static String stringParam(Uri uri, String name, String def) {
		String value = uri.getQueryParameter(name);
		return value == null ? def : value;
	}

	/**
	 * Missing or non-numeric values fall back to the default, e.g. userType=x gives 2 and
	 * roomId=abc gives 0; surrounding spaces are trimmed before parsing.
	 */
	private static int intParam(Uri uri, String name, int def) {
		String value = uri.getQueryParameter(name);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Returns the saved upload records, or an empty object when nothing is saved or the text is
	 * not valid JSON, so a corrupt value resets the records instead of failing onCreate.
	 */
	private JSONObject loadDocUploadJson() {
		String saved = sp.getString(DocumentServerList_Dlg.SPDOCINFO, "");
		if (!CommonUtil.isBlank(saved)) {
			try {
				return new JSONObject(saved);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	/** 引擎回调可能在工作线程：复制缓冲区，交给主线程处理 */
	private final OnNativeCallbackListener mNativeListener = new OnNativeCallbackListener() {

		@Override
		public void Callbackopengl(int value) {
		}

		@Override
		public void callbackiactiveStatusCallIPCallback(int nAckState) {
		}

		@Override
		public void callbackiactiveStatusCallback(byte[] buff, int nLen) {
		}

		@Override
		public void callbackVocData(byte[] buff, int nLen) {
		}

		@Override
		public void callbackVideoData(int dwImgSize, int dwGroupID, int dwVseqNum) {
		}

		@Override
		public void callbackScrData(int dwImgSize, int dwVseqNum) {
		}

		@Override
		public void callbackEWBData(byte[] buff, int nLen, int nVNum) {
		}

		// The bytes are copied before posting so the handler never reads the engine's array after
		// this call returns. A negative length becomes 0, and a null or shorter buffer leaves the
		// tail zero, e.g. nLen 8 with a 4-byte buffer gives 8 bytes whose last 4 are 0.
		@Override
		public void callbackStatus(byte[] buff, int nLen, final int nStatus) {
			final int len = Math.max(nLen, 0);
			final byte[] buf = new byte[len];
			if (buff != null) {
				System.arraycopy(buff, 0, buf, 0, Math.min(len, buff.length));
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Drops packets for an instance that has exited or been replaced by a newer
					// meeting screen.
					if (m_ActiveMeeting7Activity == ActiveMeeting7Activity.this) {
						onNativeStatus(buf, len, nStatus);
					}
				}
			});
		}

		@Override
		public void callbackUserLoginStatus(int state) {
		}

		@Override
		public void callbackMeetingInfoStatus(int state) {
		}
	};

	/** 主线程上处理引擎状态包 */
	private void onNativeStatus(byte[] buf, int len, int status) {
		// Each case updates model state and then falls to refreshViews; self-logout and kickout
		// return early because exit has already finished the activity.
		switch (status) {
		case CNTS_LoginFailed:
			mState = STATE_FAILED;
			Toast.makeText(this, R.string.imm_inmeeting_connect_failed, Toast.LENGTH_SHORT).show();
			break;
		case CNTS_RoomList:
			mState = STATE_CONNECTED;
			break;
		case ConfigInfo.CNTS_LoginInit:
			// The first four bytes give my user id through UDPServer.toIntegerLE; a shorter packet
			// leaves the previous id in place.
			if (len >= 4) {
				UserStatus.mMyUserID = UDPServer.toIntegerLE(buf);
			}
			break;
		case ConfigInfo.CNTS_UserLogin: {
			UserList.UserInfo user = mUserList.onUserLogin(buf, len);
			if (user != null) {
				mUserList.addUser(user);
			}
			break;
		}
		case ConfigInfo.CNTS_UserLogout: {
			int userId = mUserList.onUserLogout(buf, len);
			// A logout carrying my own id means the server removed me, so the screen closes
			// instead of dropping a row.
			if (userId == UserStatus.mMyUserID) {
				exit();
				return;
			}
			mUserList.removeUserById(userId);
			break;
		}
		case ConfigInfo.CNTS_UserStatus:
			mUserStatus.OnSetUserStatus(buf, len);
			break;
		case ConfigInfo.CNTS_ClassStatus:
			mUserStatus.OnSetRoomStatus(buf, len);
			break;
		case ConfigInfo.CNTS_USERLIST: {
			HashMap<Integer, UserList.UserInfo> users = mUserList.onGetUserListData(buf, len);
			if (users != null) {
				for (UserList.UserInfo user : users.values()) {
					mUserList.addUser(user);
				}
			}
			// The full user list marks arrival in the room even when parsing returns null.
			mState = STATE_IN_ROOM;
			break;
		}
		case ConfigInfo.CNTS_USER_OTHER_STATUS: {
			UserList.UserOtherStatus uos = mUserList.onUserOtherStatus(buf, len);
			if (uos != null) {
				mUserList.setUserOtherStatus(uos);
			}
			break;
		}
		case ConfigInfo.CNT_SEND_FILE: // 文档的上传、转换进度
			// DocumentServerList_Dlg updates its stored record from the packet, then the dialog is
			// redrawn if it is showing.
			DocumentServerList_Dlg.onDocumentStatus(buf, len);
			refreshDocuments();
			break;
		case ConfigInfo.CNTS_EWBPage: // 共享文档的页
			onDocumentPage(buf, len);
			break;
		case ConfigInfo.CNTS_KICKOUT:
			Toast.makeText(this, R.string.imm_inmeeting_kickout, Toast.LENGTH_SHORT).show();
			exit();
			return;
		default:
			break;
		}
		refreshViews();
	}

	/** mHandler 收到的消息（UserList、UserStatus、SettingDialog 发送） */
	private void onMeetingMessage(Message msg) {
		switch (msg.what) {
		case 1056: // 用户状态变化：obj 用户id，arg1 变化的状态位，arg2 新值
			if (msg.obj instanceof Integer) {
				mUserList.onSetStatus((Integer) msg.obj, msg.arg1, msg.arg2);
				// UserList.onSetStatus 不处理鼓掌，这一位记在这里
				UserList.UserInfo user = mUserList.getUserById((Integer) msg.obj);
				// For example arg1 with the applaud bit and arg2 1 sets the bit, arg2 0 clears it;
				// other status bits are kept.
				if (user != null && (msg.arg1 & UserStatus.ST_APPLAUD) != 0) {
					user.status = msg.arg2 == 1 ? user.status | UserStatus.ST_APPLAUD
							: user.status & ~UserStatus.ST_APPLAUD;
				}
			}
			refreshViews();
			break;
		case 1043: // 开始发送视频
			vidEncWnd.isCompressing = true;
			break;
		case 1044: // 停止发送视频
			vidEncWnd.isCompressing = false;
			break;
		case 1018: // 被请出会议
		// 1018 and 1072 both show the kick-out toast and close the meeting.
		case 1072:
			Toast.makeText(this, R.string.imm_inmeeting_kickout, Toast.LENGTH_SHORT).show();
			exit();
			break;
		case 1066: // 设置已保存
			if (msg.obj instanceof ConfigEntity) {
				configEntity = (ConfigEntity) msg.obj;
			}
			// The H.265 choice is taken from SettingDialog's static field whether or not obj
			// carried a config.
			m_isUseEncodeH265 = SettingDialog.m_setisUseEncodeH265;
			break;
		case 1022: // 服务器打开我的麦克风
		case 1025: // 服务器关闭我的麦克风
			// Server-driven changes pass false as the second argument; the mic button passes true.
			mUserStatus.SetStartVoice(msg.what == 1022 ? 1 : 0, false);
			refreshViews();
			break;
		// These codes need only a redraw here; the state they carry is read back from UserStatus
		// and UserList.
		case 1004: // 主持人 / 助教
		case 1042:
		case 1045: // 发言权
		case 1046:
		case 1047: // 讲座模式
		case 1048:
		case 1049: // 自由发言
		case 1050:
		case 1058: // 用户列表
		case 1059:
		case 1060:
		case 1061:
		case 1067:
		case 2005:
			refreshViews();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds every visible element from mState, UserList and the static UserStatus flags; it
	 * touches views, so it must run on the main thread.
	 */
	private void refreshViews() {
		mTvRoom.setText(getString(R.string.imm_inmeeting_room, m_roomid));
		switch (mState) {
		case STATE_CONNECTED:
			// With a room id, status 12 means login succeeded and the room is being entered;
			// without one, connected is the final state.
			mTvState.setText(mMeetingInfo.roomId > 0 ? R.string.imm_inmeeting_entering
					: R.string.imm_inmeeting_connected);
			break;
		case STATE_IN_ROOM:
			mTvState.setText(R.string.imm_inmeeting_in_room);
			break;
		case STATE_FAILED:
			mTvState.setText(R.string.imm_inmeeting_connect_failed);
			break;
		default:
			mTvState.setText(R.string.imm_inmeeting_connecting);
			break;
		}

		mShownUsers.clear();
		mShownUsers.addAll(mUserList.m_usermap.values());
		// Sorts by collection group first, lower numbers first, then sortLetters, nickname and
		// user id, e.g. a user in collection 2 precedes one in collection 5 whatever the names.
		// The last key keeps order stable between refreshes; sortLetters and nickName must be
		// non-null or compareTo throws.
		Collections.sort(mShownUsers, new Comparator<UserList.UserInfo>() {
			@Override
			public int compare(UserList.UserInfo a, UserList.UserInfo b) {
				if (a.collection != b.collection)
					return a.collection < b.collection ? -1 : 1;
				int c = a.sortLetters.compareTo(b.sortLetters);
				if (c != 0)
					return c;
				c = a.nickName.compareTo(b.nickName);
				if (c != 0)
					return c;
				return a.userID < b.userID ? -1 : (a.userID == b.userID ? 0 : 1);
			}
		});
		mUserAdapter.notifyDataSetChanged();
		mTvUserCount.setText(getString(R.string.imm_inmeeting_users, mShownUsers.size()));

		// A nonzero id comes from the CNTS_LoginInit packet; while it is 0 every action button and
		// the document button stay disabled.
		boolean inRoom = UserStatus.mMyUserID != 0;
		// 主持人、助教、有发言权的人可以发言；否则只在自由发言且不是讲座模式时可以。已打开的麦克风总能关闭
		boolean canSpeak = UserStatus.isAdminControl() || UserStatus.bSpeaker
				|| (UserStatus.bSpeakFreeMode && !UserStatus.bAdminMode);
		// For example a member in controlled mode with the mic already on can press it to turn it
		// off, but cannot turn it on.
		mBtnMic.setEnabled(inRoom && (UserStatus.bStartVoice || canSpeak));
		mBtnHand.setEnabled(inRoom);
		mBtnCamera.setEnabled(inRoom);
		mBtnApplaud.setEnabled(inRoom);
		findViewById(R.id.imm_inmeeting_doc).setEnabled(inRoom);
		mBtnMic.setText(UserStatus.bStartVoice ? R.string.imm_inmeeting_mic_off : R.string.imm_inmeeting_mic_on);
		mBtnHand.setText(UserStatus.bHandup ? R.string.imm_inmeeting_handdown : R.string.imm_inmeeting_handup);
		mBtnCamera.setText(UserStatus.bHaveCamera ? R.string.imm_inmeeting_camera_off : R.string.imm_inmeeting_camera_on);
		mBtnApplaud.setText(UserStatus.bApplaud ? R.string.imm_inmeeting_applaud_stop : R.string.imm_inmeeting_applaud);
		mTvMode.setVisibility(inRoom ? View.VISIBLE : View.GONE);
		mTvMode.setText(getModeText());
		// mSharedDoc stays null until the first valid page packet, which keeps the label hidden.
		mTvDocShared.setVisibility(mSharedDoc != null ? View.VISIBLE : View.GONE);
		mTvDocShared.setText(mSharedDoc);
	}

	/** 我的身份和会议模式：1004、1045/1046、1047 到 1050、2005 改变的 UserStatus 状态 */
	private String getModeText() {
		// Role comes first (host, assistant or member), then lecture mode if on, free or
		// controlled speaking, speaker right and voice ban, e.g. role_member then mode_controlled
		// for a plain participant.
		List<String> parts = new ArrayList<String>();
		if (UserStatus.bIsAdmin) {
			parts.add(getString(R.string.imm_inmeeting_role_teacher));
		} else if (UserStatus.bIsAssistant) {
			parts.add(getString(R.string.imm_inmeeting_role_assistant));
		} else {
			parts.add(getString(R.string.imm_inmeeting_role_member));
		}
		if (UserStatus.bAdminMode) {
			parts.add(getString(R.string.imm_inmeeting_mode_lecture));
		}
		parts.add(getString(UserStatus.bSpeakFreeMode ? R.string.imm_inmeeting_mode_free
				: R.string.imm_inmeeting_mode_controlled));
		if (UserStatus.bSpeaker) {
			parts.add(getString(R.string.imm_inmeeting_mode_speaker));
		}
		if (!UserStatus.bCanplayerVoice) {
			parts.add(getString(R.string.imm_inmeeting_mode_voice_banned));
		}
		return join(parts);
	}

	/**
	 * Separates items with the enumeration comma "、"; an empty list gives an empty string.
	 */
	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (sb.length() > 0)
				sb.append("、");
			sb.append(s);
		}
		return sb.toString();
	}

	/** 列表中一位参会者的状态：先是分组，再补充发言、举手、摄像头、视频、鼓掌 */
	private String getUserState(UserList.UserInfo user) {
		List<String> states = new ArrayList<String>();
		switch (user.collection) {
		case 1:
			states.add(getString(R.string.imm_inmeeting_role_me));
			break;
		case 2:
			states.add(getString(R.string.imm_inmeeting_role_teacher));
			break;
		case 3:
			states.add(getString(R.string.imm_inmeeting_role_assistant));
			break;
		case 4:
			states.add(getString(R.string.imm_inmeeting_role_speaking));
			break;
		case 5:
			states.add(getString(R.string.imm_inmeeting_role_handup));
			break;
		default:
			states.add(getString(R.string.imm_inmeeting_role_member));
			break;
		}
		// Skips the speaking label when the group already shows it, so a user in collection 4 is
		// not listed as speaking twice; the hand-up check below does the same for collection 5.
		if (user.collection != 4 && (user.status & UserStatus.ST_VOICECAST) != 0) {
			states.add(getString(R.string.imm_inmeeting_role_speaking));
		}
		if (user.collection != 5 && (user.status & UserStatus.ST_HANDUP) != 0) {
			states.add(getString(R.string.imm_inmeeting_role_handup));
		}
		if ((user.status & UserStatus.ST_HAVE_CAMERA) != 0) {
			states.add(getString(R.string.imm_inmeeting_role_camera));
		}
		if ((user.status & UserStatus.ST_VIDEOCAST) != 0) {
			states.add(getString(R.string.imm_inmeeting_role_video));
		}
		if ((user.status & UserStatus.ST_APPLAUD) != 0) {
			states.add(getString(R.string.imm_inmeeting_role_applaud));
		}
		return join(states);
	}

	/**
	 * Rows are recycled through convertView; each getView overwrites both text fields, so a reused
	 * row keeps nothing from its previous user.
	 */
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShownUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return mShownUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The user id serves as the row id.
			return mShownUsers.get(position).userID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActiveMeeting7Activity.this).inflate(
						R.layout.imm_item_inmeeting_user, parent, false);
			}
			UserList.UserInfo user = mShownUsers.get(position);
			String name = user.nickName;
			// My own row is found by comparing with the id set from CNTS_LoginInit.
			if (user.userID == UserStatus.mMyUserID) {
				name = name + getString(R.string.imm_inmeeting_me_suffix);
			}
			((TextView) convertView.findViewById(R.id.imm_inmeeting_user_name)).setText(name);
			((TextView) convertView.findViewById(R.id.imm_inmeeting_user_state)).setText(getUserState(user));
			return convertView;
		}
	}

	/**
	 * Toggle buttons send the opposite of the current static flag and redraw at once from whatever
	 * UserStatus now holds.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_inmeeting_leave) {
			exit();
		} else if (id == R.id.imm_inmeeting_mic) {
			mUserStatus.SetStartVoice(UserStatus.bStartVoice ? 0 : 1, true);
			refreshViews();
		} else if (id == R.id.imm_inmeeting_hand) {
			mUserStatus.SetHandup(UserStatus.bHandup ? 0 : 1);
			refreshViews();
		} else if (id == R.id.imm_inmeeting_camera) {
			mUserStatus.SetHaveCamera(UserStatus.bHaveCamera ? 0 : 1);
			refreshViews();
		} else if (id == R.id.imm_inmeeting_applaud) {
			mUserStatus.setApplaud(UserStatus.bApplaud ? 0 : 1);
			refreshViews();
		} else if (id == R.id.imm_inmeeting_setting) {
			new SettingDialog(this, R.style.imm_dialog_light).show();
		} else if (id == R.id.imm_inmeeting_doc) {
			// The dialog is created once and kept, so onActivityResult and refreshDocuments reach
			// the same instance that started the picker.
			if (mDocDlg == null) {
				mDocDlg = new DocumentServerList_Dlg(this);
			}
			mDocDlg.show();
		} else if (id == R.id.imm_inmeeting_invite) {
			Intent intent = new Intent(this, OrgContactMeetingActivity.class);
			intent.putExtra("imm.create.org_room.info", new HashMap<Integer, OrgContact>());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the document picker's result is handled; it is ignored when no dialog exists, such
		// as after the activity was recreated.
		if (requestCode == DocumentServerList_Dlg.REQUEST_ADD_DOC && resultCode == RESULT_OK && data != null
				&& data.getData() != null && mDocDlg != null) {
			mDocDlg.onFilePicked(data.getData());
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/** 离开会议：断开服务器，清除静态实例，关闭界面 */
	public void exit() {
		NativeFuncs.nativeDisconnectServer();
		restoreListener();
		// The identity check keeps a stale instance from clearing a newer meeting's reference.
		if (m_ActiveMeeting7Activity == this) {
			m_ActiveMeeting7Activity = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Covers destruction without exit, e.g. the system finishing the activity; after exit the
		// static reference is already null, so the disconnect is not repeated.
		if (m_ActiveMeeting7Activity == this) {
			NativeFuncs.nativeDisconnectServer();
			restoreListener();
			m_ActiveMeeting7Activity = null;
		}
		super.onDestroy();
	}

	/** 还给进入会议前的监听器，使启动会议的界面（如快速入会）可以再次入会 */
	private void restoreListener() {
		// Restores only while our listener is still registered, so a listener installed after ours
		// is not overwritten.
		if (NativeCallback.getOnCallbackListener() == mNativeListener) {
			NativeCallback.setOnCallbackListener(mPrevListener);
		}
	}

	public static String[] getNode(String text, String token) {
		return ConfigMethod.getNode(text, token);
	}

	/** 本地画面的名字标签；本版本没有视频窗口，名字在参会者列表里显示，这里刷新界面（可在任意线程调用） */
	public void SetBitmap() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (m_ActiveMeeting7Activity == ActiveMeeting7Activity.this) {
					refreshViews();
				}
			}
		});
	}

	/**
	 * 上传文档并转换（云端转换）：记为上传中，交给引擎；引擎用状态 22 报告上传进度、
	 * 转换进度和结果，onNativeStatus 记入上传记录。
	 */
	public void SetYunDuanZhuanHuan(String filePath, String fileName) {
		// Records the file as uploading (status 1, both counters zero) before the engine call, so
		// the list shows it at once.
		DocumentServerList_Dlg.setDocumentStatus(filePath, fileName, 1, 0, 0);
		refreshDocuments();
		NativeFuncs.nativeUploadDoc(filePath, fileName);
	}

	/** 共享文档：交给引擎打开，引擎用状态 8 报告共享的页 */
	public void ShareFile(String localPath) {
		if (mDocDlg != null) {
			mDocDlg.dismiss();
		}
		NativeFuncs.nativeShareDoc(localPath);
	}

	/**
	 * Does nothing when the dialog has not been created or is hidden.
	 */
	private void refreshDocuments() {
		if (mDocDlg != null && mDocDlg.isShowing()) {
			mDocDlg.refresh();
		}
	}

	/** 引擎状态 8：[页][页数][路径长度][路径 UTF-8]；页数 0 表示会议室里没有这个已转换的文档 */
	private void onDocumentPage(byte[] buf, int len) {
		// Twelve bytes cover the three int headers; shorter packets are ignored without a message.
		if (len < 12) {
			return;
		}
		// Wrapping with length len limits reads to the packet length, not the whole array.
		ByteBuffer bb = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
		int page = bb.getInt();
		int pages = bb.getInt();
		int n = bb.getInt();
		// Rejects a page count of zero or less, or a path length that is negative or longer than
		// what is left, e.g. len 20 leaves 8 bytes after the headers, so n 9 fails.
		if (pages <= 0 || n < 0 || n > bb.remaining()) {
			Toast.makeText(this, R.string.imm_inmeeting_share_doc_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		byte[] path = new byte[n];
		bb.get(path);
		// Only the file name is shown, e.g. page 3 of 10 of "/docs/report.pdf" shows report.pdf
		// with 3 and 10.
		String name = new File(new String(path, Charset.forName("UTF-8"))).getName();
		mSharedDoc = getString(R.string.imm_inmeeting_doc_sharing, name, page, pages);
	}
}
