/*
 * Builds android.os.Message objects for a Handler and holds the numeric codes used as their what
 * value. Each GetMessage overload returns null for a null handler. Otherwise it takes a pooled
 * message from handler.obtainMessage, or from Message.obtain for a Runnable, so the message is
 * already targeted at that handler but not yet sent; the caller must still send it, for example
 * with sendToTarget. The short constants widen to int when passed as what, and several are written
 * as a base plus an offset.
 */
package cn.com.lanrator.utils;

import android.os.Handler;
import android.os.Message;

public class AppMessage {
	/**
	 * Sets only what and arg1; arg2 and obj keep the values the obtained message starts with.
	 */
	public static Message GetMessage(Handler handler, int what, int arg1) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		return message;
	}
	public static final short AppMessageNOTIFY_VIDEO_CAST=1053;
	public static final short AppMessageNOTIFY_VIDEO_CAST_MCU_START=1054;
	public static final short AppMessageNOTIFY_VIDEO_CAST_MCU_STOP=1055;
	public static final short AppMessageNotify_ChangeAudioAlgorithm=1066;//切换音频模式
	public static final short AppMessageNOTIFY_USER_LIST22=1067;//用户列表
	public static final short AppMessageNOTIFY_LoginOutClear=1068;//退出登录
	public static final short AppMessageNOTIFY_SHOWROOMLIST=1069;//房间列表界面
	public static final short AppMessageNOTIFY_LoginSuccess=1070;//登录成功
	public static final short AppMessageNOTIFY_LoginFailed=1071;//登录失败
	public static final short AppMessageforceKickoutagain=1072;
	public static final short AppMessageViewJpgFile=1073;//显示截图
	public static final short AppMessageonRcvRawData=1074;//编码后数据
	public static final short AppMessagesNOTIFY=1076;
	/**
	 * Shares the value 1076 with AppMessagesNOTIFY, so a handler switching on what receives both
	 * under one case.
	 */
	public static final short AppMessageshowlayout_bottom=AppMessagesNOTIFY;
	public static final short AppMessagebtnChangeCamara=1075;//是否切换摄像头
	public static final short AppMessageUpoladDocument=1078;
	public static final short AppMessageUpdateDocumentStatus=1079;
	public static final short AppMessageSetnativeEWBDataToUser=1080;//白板数据
	/* 音频参数变化 */
	public static final short AppMessageAudioParamsChanged = (1023+42);
	public static final short AppMessageNOTIFY_DownloadFile_Finish=1063;//下载完成
	public static final short AppMessageOPEN_CLOSE_VIDEO=1064;//打开或关闭 视频
	public static final short AppMessageNotifyKickout=1018;
	public static final short AppMessageNOTIFY_SEND_FILE=1062;
	public static final short AppMessageNOTIFY_USER_LIST1 =1059;
	public static final short AppMessageNOTIFY_USER_LIST =1058;
	public static final short AppMessageNOTIFY_USER_LOGIN =1060;
	public static final short AppMessageNOTIFY_USER_LOGOUT =1061;
	public static final short AppMessageNOTIFY_USER_STATUSCHAGNE=1056;//聊天更状态变化
	public static final short AppMessageNOTIFY_USER_OTHER_STATUS =1057;
	public static final short AppMessageNotifyRoomList=1051;
	public static final short AppMessageNotifyRoomName=1052;
	public static final short AppMessageEnableSpeakFreeMode=1049;//启用自由发言
	public static final short AppMessageDisableSpeakFreeMode=1050;//停用自由发言
	/**
	 * Offsets from 1008 resolve to plain codes, for example 1008+19 = 1027, so these share one
	 * number space with the literal values and a new code must not reuse any of them.
	 */
	public static final short AppMessageCNTS_EWBPage=(1008+19);
	public static final short AppMessageCNTS_ScreenCast = (1008+20);
	public static final short AppMessageNotifyWebChat = (1008+21);
	public static final short AppMessageEnableRec = (1008+27);//启动录制
	public static final short AppMessageDisableRec = (1008+28);//停用录制
	public static final short AppMessageEnableText = (1008+30);//启用文本聊天
	/**
	 * Disable comes before enable here: 1008+29 = 1037 is disable and 1008+30 = 1038 is enable.
	 */
	public static final short AppMessageDisableText = (1008+29);//停用文本聊天
	public static final short AppMessageEnableCastVideo = (1008+35);//启用视频发送
	public static final short AppMessageDisableCastVideo = (1008+36);//停用视频发送
	public static final short AppMessageEnableAdminMode = (1008+39);//打开讲师模式
	public static final short AppMessageDisableAdminMode = (1008+40);//关闭讲师模式
	public static final short AppMessageCMD_DECODE12LAYOUT0 = 1032;
	public static final short AppMessageCMD_exit = 1019;
	public static final short AppMessageEnableWbDraw = (1008+25);//启用白板绘图
	public static final short AppMessageDisableWbDraw = (1008+26);//停用白板绘图
	/**
	 * This pair is based on 1009, not 1008: 1009+36 = 1045 and 1009+37 = 1046.
	 */
	public static final short AppMessageEnableSpeaker = (1009+36);//启用扬声器
	public static final short AppMessageDisableSpeaker = (1009+37);//停用扬声器
	public static final short AppMessageCMD_LAYMENU = (1009+22);
	public static final short AppMessagenoDecoderCastVideoall = 1039;
	public static final short AppMessagenoDecoderCastVideo = 1040;
	public static final short AppMessagechangeEncodeSizeSmall = 1041;
	public static final short AppMessagemHandlerST_ASSIS_RUN_COURSE = 1042;
	public static final short AppMessageSETCNTS_CombineStreamInfo = 1012;
	public static final short AppMessagem_strCNT_LiveUpdateUrl = 1013;
	public static final short AppMessageSETCNTS_BandwidthChanged = 1015;
	
	/**
	 * 1010+6 = 1016, a different code from AppMessageNOTIFY_LoginSuccess at 1070; the two are
	 * separate what values.
	 */
	public static final short AppMessageLoginSuccess=(1010+6);//登录成功
	public static final short AppMessageCMD_LAYOUT = 1030;
	public static final short AppMessageCNTS_VideoCast11 = (1008+3);
	/**
	 * Call-related codes count from 1014, the value of AppMessageST_HANDUP_MSG, running from
	 * 1014+6 = 1020 to 1014+12 = 1026.
	 */
	public static final short AppMessageCNTS_CALLPHONE_CANCEL = (1014+6);//拒绝来电
	public static final short AppMessageCNTS_CALLPHONE_OK = (1014+7);//接受来电
	public static final short AppMessageStartVoice = (1014+8);//开始语音
	public static final short AppMessageSendCNTS_CALLLOSTPACK = (1014+9);
	public static final short AppMessageOpenCloseVoice = (1014+10);//打开\关闭语音
	/**
	 * 1014+12 = 1026; AppMessageRecorderVolumeData below is a separate code, 1003.
	 */
	public static final short AppMessageRecorderVolomeData = (1014+12);
	public static final short AppMessageStopVoice = (1014+11);
	public static final short AppMessagePlayVolumeData = 1001;
	public static final short AppMessageRecorderVolumeData = 1003;
	public static final short AppMessageSetnativeOpenCloseVideo = 1002;
	public static final short AppMessagebIsAdmin = 1004;
	public static final short AppMessagehandler_ALBUM_OK = 1005;
	public static final short AppMessageSetnativeEWBData = 1006;
	public static final short AppMessageSetnativeShowBitmap = 1007;
	public static final short AppMessageSetcallbackVideoData = 1008;
	public static final short AppMessageSetcallbackScrData = 1009;
	public static final short AppMessageSetRequestKeyFrame = 1010;
	public static final short AppMessageST_HANDUP_MSG = 1014;
	public static final short AppMessageReLoginFailure = 1017;

	/**
	 * Codes from 2000 up form a second block in which each value from 2000 to 2018 is used exactly
	 * once.
	 */
	public static final short AppMessageShowLay_EwbScr_change = 2000;
	public static final short AppMessageJsonParser = 2000+1;
	public static final short MessageSETPAOMADENG =(2+2000);
	public static final short handlerpaomadeng_id =(3+2000);

	public static final short MessageExit=(2000+6);
	public static final short ST_BAN_PLAYVOC =(2000+5);
	public static final short MessageSetcomputeScroll=(2000+4);//刷新用户滚动条
	public static final short MessageUpdateUserList =(2000+7);//更新右侧用户列表
	public static final short MessageDecodeError =(11+2000);
	public static final short MessageOSD =(9+2000);
	public static final short MessageStreamItem =  2000+10;
	public static final short MessageSpeakOpen =  2000+8;
	public static final short Messagejoinnewmeeting=2000+12;//同意并进入新会议
	public static final short AppMessageencCamerastart =(2000+13);//开始摄像头采集，准备编码
	public static final short AppMessagesendcmpvideo=(2000+14);//压缩后的视频数据
	public static final short AppMessageControlRcvVideoStream = 2015;
	public static final short AppMessageCMD_loudspeaker = 2016;
	public static final short AppMessageParseVideoutil = 2017;
	public static final short AppMessagecallphone = 2018;
	
	/**
	 * Carries two integers in arg1 and arg2, so nothing has to be placed in obj.
	 */
	public static Message GetMessage(Handler handler, int what, int arg1, int arg2) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		return message;
	}
	
	/**
	 * Fills every payload field; obj is stored as given, so later changes to a mutable object are
	 * visible to the handler.
	 */
	public static Message GetMessage(Handler handler, int what, Object obj,int arg1, int arg2) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		return message;
	}
	
	public static Message GetMessage(Handler handler, int what, Object obj) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		return message;
	}
	
	public static Message GetMessage(Handler handler, int what, String value) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		String value1 = null;
		if(value != null){
			// A non-null string is copied into a new String object before it goes into obj; a null
			// string leaves obj null.
			value1 = new String(value);
		}
		message.what = what;
		message.obj = value1;
		return message;
	}
	public static Message GetMessage(Handler handler, int what, String value,int arg1, int arg2) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		String value1 = null;
		if(value != null){
			value1 = new String(value);
		}
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = value1;
		return message;
	}
	
	public static Message GetMessage(Handler handler, Runnable R) {
		if (handler == null) {
			return null;
		}
		// Message.obtain with a Runnable sets it as the callback, so on dispatch the Handler runs
		// it instead of handleMessage; what keeps its default.
		Message message = Message.obtain(handler,R);
		return message;
	}

	public static Message GetMessage(Handler handler, int what,String[] value) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		// The array is copied shallowly into v, so later writes to the caller's array slots do not
		// reach the message; a null array throws NullPointerException here.
		String v[] = new String[value.length];
		System.arraycopy(value, 0, v, 0, value.length);
		message.what = what;
		message.obj = v;
		return message;
	}
	
	/**
	 * Carries only the code, for signals that need no payload.
	 */
	public static Message GetMessage(Handler handler, int what) {
		if (handler == null) {
			return null;
		}
		Message message = handler.obtainMessage();
		message.what = what;
		return message;
	}
}
