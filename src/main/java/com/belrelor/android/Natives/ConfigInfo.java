/*
 * Holds process-wide configuration and session state as public static fields, along with integer
 * constants used as request, result, notification and state codes. Code anywhere in the process
 * reads and writes these fields directly, with no locking, so a value set by one component is seen
 * by every other. The only instance behaviour is the constructor, which stores the given Context
 * in the static mContext. ConfigMethod.getStringFromeServerString reads that context whenever
 * server text is not UTF-8, so a ConfigInfo must be constructed before that path runs.
 */
package com.belrelor.android.Natives;

import android.content.Context;
import android.os.Environment;

import java.nio.ByteBuffer;

/**
 * Every field is static, so an instance carries no state of its own, and each new instance only
 * replaces mContext.
 */
public class ConfigInfo {
    /**
     * Set by the constructor. It is null until a ConfigInfo has been created and is overwritten by
     * each later construction.
     */
    public static Context mContext = null;
    public static int m_max_video_id = 0; //屏显ID
    public static String m_ConfigenterpriseName = "demo";
    public static boolean m_ConfigisLiveUC = true; // 默认是连接企业版
    public static String m_Configlogin_serverip_default = "meeting.example";
    /**
     * ConfigMethod.getBoolLocalIpAddress sets this to true when it finds a non-loopback IPv4
     * address and to false when it does not.
     */
    public static boolean m_ConfigisGetIpOK = false;

    /**
     * Computed once, when the class loads, by appending a folder name to the external storage
     * root. It does not follow later storage changes, and it is a separate field from
     * mLocalFilePath even though both start with the same value.
     */
    public static String m_ConfigLocalFilePath = Environment
            .getExternalStorageDirectory() + "/ActiveMeeting7/";
    /**
     * m_ConfigNotefilePath and mNotefilePath start with the same path but are separate fields, so
     * assigning one leaves the other unchanged.
     */
    public static String m_ConfigNotefilePath = "/mnt/sdcard/note.txt";
    public static String mNotefilePath = "/mnt/sdcard/note.txt";
    public static final String PREF = "ACTIVEMEETING_PREF";
    public static final String PREF_NOTEPATH = "NotePath";
    public static String m_ConfigStrIP = "";
    public static String m_ConfigversionName = "";
    public static int m_ConfigversionCode = 0;
    public static int m_ConfigdisplayWidth = 0;
    public static int m_ConfigdisplayHeight = 0;
    public static boolean m_ConfigisHaveHandup = false;
    public static boolean m_ConfigShowMyVideoOpen = true;
    public static String m_roomid = "";
    public static String mRoomName = "";
    public static String mUserName = "";
    /**
     * Separate from isAnonymous further down. This class does not keep the two in sync.
     */
    public static boolean m_isAnonymous = false;
    /**
     * MODE_P2P and MODE_MEETING are the values stored in mode.
     */
    public final static int MODE_P2P = 1;
    public final static int MODE_MEETING = 2;
    /**
     * LS_NORMAL, LS_TWOSCREENS and LS_EWBFULL are the values stored in mLayoutState.
     */
    public final static int LS_NORMAL = 0;
    public final static int LS_TWOSCREENS = 1;
    public final static int LS_EWBFULL = 2;
    /**
     * Starts in meeting mode until code assigns MODE_P2P.
     */
    public static int mode = MODE_MEETING;
    public static int mouldWidth = 0;
    public static int mouldHeight = 0;
    public static int RectCount = -1;
    public static String sendFileName = null;
    public static int sendFileSize;
    public static int sendFileSrcID;
    public static String m_StrRcvText = null;
    public static String mStrRcvText;
    public static String m_rcvText = null;
    public static String m_RoomName = null;
    public static int m_RcvVideoMaxCount = 3;
    /**
     * Both screen pixel holders start as null, so readers must check them or allocate them before
     * use.
     */
    public static byte[] mPixelScreen = null;
    public static ByteBuffer m_bmpBufferScreen = null;
    /**
     * SCR_MODE_WEB and SCR_MODE_SCR are not final and can be reassigned. mCurScreenMode starts at
     * 0, which equals SCR_MODE_WEB's initial value.
     */
    public static int SCR_MODE_WEB = 0;
    public static int SCR_MODE_SCR = 1;
    public static int mCurScreenMode = 0;
    /**
     * Selects the decoding in ConfigMethod.getStringFromeServerString. When true, server text is
     * decoded as UTF-8. When false, it is decoded as BIG-5 or GBK depending on the locale's
     * country.
     */
    public static boolean mbServerUtf8 = false;
    public static boolean m_isonPauseLogin = false;
    public static String m_sendFileName = null;

    public static int m_GetLOSTPACK = 0; // 获取丢包的帧id
    public static boolean m_isStopVideoStream = false;// 是否停止自己摄像头视频流发送
    public static int m_ShowIndex0 = 0; // 显示大窗口的index，默认为0,并由0开始显示视频
    public static int m_ShowVideoScreen = -1; // 0,1,2,3对应显示区 4表示全画面状态
    public static boolean m_ShowVideoInfobool = false;// 是否显示他旁边视频的小头像
	public static int m_curStreamIDIndex = 0; //双录画面小窗口ID
    public static boolean m_isStopVideoDoubleStream = false; // 是否停止自己Web摄像头视频流发送
	public static boolean m_ShowMyVideoCloseBtn = true;
	//屏显分享EWB的组件可视性
	public static boolean m_ShowLay_EwbScr = true;
	// 视频质量设置最高档为64
	public static int m_MaxRate = 64;
	// 会议属性
	public static int m_roomtype = 0;
	// 0: 赛优方案,1:合流,2:logo视频,3:大视频
	public static int m_nShowMyVideoImg = -1;
	//本地视频合流标志
	//0:非合流,1:白板,2:批注,4:屏显,5:企业logo,7:本地logo,8:录制
	public static int m_nLocalContentState = 0;
	 /*上传下载丢包率*/
	public static int nUpLostRate			= -1;		// 上传丢包率
	/**
	 * The rate fields in this group start at -1, while the two sums below start at 0.
	 */
	public static int nUpRealLostRate		= -1;		// 上传丢包率
	public static int nUpRestoreLostRate	= -1;	// 上传包恢复率
	public static int nDownLostRate		= -1;		// 下载丢包率
	public static int nDownRealLostRate	= -1;		// 下载丢包率
	public static int nDownRestoreLostRate= -1;	// 下载包恢复率
	public static int nUpLostRateSum			= 0;		// 上传丢包率累加
	public static int nDownLostRateSum		= 0;		// 下载丢包数累加

	public static int m_sendFileSrcID = 0;
	public static int m_sendFileSize = 0;
	public static int m_fileType = 0;
	public static boolean m_firstIsAdmin = false;	//是否第一次进入教室是主持人,默认不是主持人
	public static boolean m_sticCanSpeak = true;		// true可以点击发言
	public static boolean all_menu_voicetospeak = true;
	public static boolean is_speak_open = false;
	public static boolean all_menu_electronic_hands = true;

	// 是否采用软解码
	public static boolean m_isDecoder = true;

	/**
	 * isCanAvcEncoder starts false and m_isCanAvcEncoder starts true. They are independent fields,
	 * so updating one does not change the other.
	 */
	public static boolean m_isExit = true;
	public static boolean isCanAvcEncoder = false;
    public static boolean m_isCanAvcEncoder = true;

	public static String mLocalFilePath = Environment.getExternalStorageDirectory() + "/ActiveMeeting7/";
	public static int nMouldWidth = 0;	//公式白板框宽度
	public static int nMouldHeight = 0;

	/* 布局定义 */
	public static int m_cx	= 0;
	public static int m_cy	= 0;
	public static int m_cw	= 0;
	public static int m_ch	= 0;

	/* 画中面的边框大小 */
	public static int m_sticImageBorder = 0;

	// 匿名登录会议
	public static boolean isAnonymous = false;

	/**
	 * These are boxed Boolean fields. Testing one in a condition unboxes it and throws
	 * NullPointerException if null has been assigned.
	 */
	public static Boolean mFlagAboveGingerbread = false;
	public static Boolean mFlagAboveGingerbread2 = false;
	public static Boolean mFlagAboveGingerbread3 = false;

	public static String m_StrIP = "";

	public static String strVersion = "";
	/**
	 * Request codes run consecutively from 10 to 14, so any new code must avoid those values.
	 */
	public final static int REQ_LOGIN = 10;
	public final static int REQ_SNAPSHOT = 11;
	public final static int REQ_SETTING = 12;
	public final static int REQ_INVITE = 13;
	public final static int REQ_CALLPHONE = 14;

    /*录像、上传录像相关*/
    public final static int ID_ENCODE = 1003;
    /**
     * ID_EWB is 1002 and ID_ENCODE is 1003. These sit well apart from the other code ranges in
     * this class.
     */
    public final static int ID_EWB = 1002;

	public static boolean isLogined = false;
	public static String rcvText = null;
    public final static int RESULT_LoginSuccess = 21;
    /**
     * Notification codes sit in the 100s: 101 to 103, then 110.
     */
    public final static int NOTIFY_SHOWROOMLIST = 101;	//显示房间列表
    public final static int NOTIFY_LoginFailed = 102;	//登录失败
    public final static int NOTIFY_LoginSuccess = 103;	//登录成功
    public final static int NOTIFY_LoginOutClear = 110;	//注销或连接失败，退出会议，清除缓存

    /**
     * Once a state is passed as a plain int, only its number identifies it. Two names that share a
     * value therefore cannot be told apart.
     */
    public final static int CNTS_LoginFailed = 1;								// 登录状态： 登录失败
    public final static int CNTS_LoginInit = 2;								// 登录状态： 初始登录
    public final static int CNTS_UserLogin = 3;								// 登录状态： 用户登录
    public final static int CNTS_UserLogout = 4;							// 登录状态： 用户登出
    public final static int CNTS_UserStatus = 5;							// 登录状态： 用户状态
    public final static int CNTS_StartVoice = 6;							// 登录状态： 开始声波
    public final static int CNTS_StopVoice = 7;							// 登录状态： 结束声波
    public final static int CNTS_EWBPage = 8;								// 教室状态： 翻页更新
    public final static int CNTS_EWBFileDown = 9;							// 教室状态： 文件下载
    public final static int CNTS_ClassStatus = 10;							// 教室状态： 状态
    public final static int CNTS_HtmlText = 11;							// 教室状态： 其他文本
    public final static int CNTS_RoomList = 12;							// 教室状态： 列表
    public final static int CNTS_VideoCast = 13;							// 教室状态： 视频列表
    public final static int CNTS_USERLIST = 14;
    public final static int CNTS_USER_OTHER_STATUS = 15;
    /**
     * Has the same value, 15, as CNTS_USER_OTHER_STATUS, so an int holding 15 does not show which
     * of the two was meant.
     */
    public final static int ALBUM_OK = 15;
    public final static int CNTS_RoomName = 16;
    public final static int CNTS_ScreenCast = 17;
    public final static int CNTS_KICKOUT = 18;
    public final static int CNTS_CALLPHONE = 19;
    public final static int CNTS_CALLPHONETIMEOUT = 20;
    public final static int CNTS_CALLPHONEDOWNGKFAILURE = 21;
    public final static int CNT_SEND_FILE = 22;
    public final static int IACTIVESIPPHONE = 23;
    /**
     * Has the same value, 23, as IACTIVESIPPHONE.
     */
    public final static int CNTS_CALLPHONEGETGKFAILURE = 23;
    public final static int CNTS_CALLLOSTPACK = 24;
    public final static int CNTS_CALLLOSTPACK_INDEX = 25;
    public final static int CNTS_CALLMYVIDEOLENGTH = 26;
    public final static int CNTS_CALLCALCVOLUME = 27;
    public final static int CNTS_CNT_PopWinShow = 28;
    public final static int CNTS_UsbPlayChange = 29;
    public final static int CNTS_UsbCapChange = 30;
    public final static int CNT_LiveUpdateUrl = 31;
    public final static int CNT_nAuthority = 32;
    public final static int CNT_CNTS_Title = 33;
    //动态码率设置
    public final static int CNTS_BandwidthChanged = 35;
     //视频合流信息
    public final static int CNTS_CombineStreamInfo = 36;
    //文档/屏显位置变化
    public final static int CNTS_CameraDisplayPosChange = 37;
    //摄像头打开状态变化
    public final static int CNTS_CameraOpenStatusChange = 38;
    public final static int CNT_nLocalContentState = 39;
    //json命令
    public final static int CNTS_JsonCmd = 40;
    //p2p电话状态
    public final static int CNRS_PRO_ST_P2P_CALL_STATUS = 41;
    //对方挂机
    public final static int CNRS_PRO_ST_P2P_HANGUP = 42;
    //对方接听电话
    public final static int CNRS_PRO_ST_P2P_ESTABLISHED = 43;
    //是否采用软/硬解码
    public final static int CNTS_PRO_ST_P2P_CREATE_DECODER = 44;
    //视频主窗口布局信息
    public final static int PRO_ST_MAINVIDEO_LAYOUT_INFO = 45;
    //中转P2P单独聊天
    public final static int CNT_P2PCHAT = 48;
    //是否允许接入点播媒体流
    public final static int CNTS_RPO_AVCDECODER  = 149;
    //主持人切换
    public final static int CNTS_PRO_MASTER_LIST = 50;
    //是否只发音频会议
    public final static int CNTS_PRO_ST_ONLY_AUDIO_CONF = 51;
    //电话登录
    public final static int CNTS_PRO_ST_REGIEST_GK_RES = 52;

    /**
     * Independent of m_fileType. Both start at 0.
     */
    public static int fileType = 0;

    public static boolean m_firstSpeakOpen = true;
    /**
     * 视频Dialog
     */
     public static boolean m_ShowVideoInfo = false;

    public static boolean isReleased = false;
    /**
     * Starts at -1 until a stream ID is assigned.
     */
    public static int m_nCurStreamID = -1;
    /**
     * Holds one of the LS_* values and starts at LS_NORMAL.
     */
    public static int mLayoutState = ConfigInfo.LS_NORMAL;	//屏显状态

    /**
     * Called by the constructor after mContext is stored. Its body is empty, so construction does
     * nothing beyond storing the context.
     */
    public void init() {
    }

    public static void SetInitData() {

    }

    /**
     * Stores the context in the shared static field, so it replaces the context of any earlier
     * instance for all readers.
     */
    public ConfigInfo(Context context) {
        mContext = context;
        init();
    }
}
