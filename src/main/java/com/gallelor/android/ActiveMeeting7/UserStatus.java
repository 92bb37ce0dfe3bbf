/*
 * Tracks the local user's meeting permissions and modes in static flags, decodes room and user
 * status packets from the server, and reports changes to the activity's handler as numbered
 * messages. OnSetRoomStatus and OnSetUserStatus parse little-endian byte buffers and pass the
 * decoded values on. Updates whose id matches mMyUserID also go through OnSetMyStatus, which sets
 * the local flags. The Set methods work the other way: they set a flag, report it through
 * NativeFuncs and update the shared user list. All state is static, so the constructor must run at
 * session start to reset it.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.com.lanrator.utils.AppMessage;

import com.belrelor.android.Natives.NativeFuncs;

public class UserStatus {
	private static final String TAG_USERSTATUS="UserStatus";
	static public boolean bCanplayerVoice = true; 
    public static boolean bStartVoice;
	/**
	 * True when the user holds either control role, admin or assistant.
	 */
	public static boolean isAdminControl() {
        return bIsAdmin||bIsAssistant;
    }
	private ActiveMeeting7Activity mContext;
	public static boolean bCanUseWb, bHaveCamera, bSpeaker,bBanText,bApplaud, bHandup;
	public static boolean bStartVideo, bAllowRec, bAdminMode;
	public static boolean bIsAdmin, bIsAssistant;
	public static boolean bRun_course;

	public static int mMyUserID;
	public static UserList.UserInfo mMyuser;
	public static boolean bSpeakFreeMode = true;
	public static boolean bH265Camera = false;

	/**
	 * Each ST_ value is a single bit, tested with & against a status mask. The ST_GET_ group
	 * reuses bit values of the ST_ASSIS_ and ST_RCV_ group (0x20000 appears twice), so a single
	 * mask cannot tell those pairs apart.
	 */
	public static int //
	ST_LOGINSRV = 0x01, //
	ST_LOGINCLS = 0x02, //
	ST_VOICECAST = 0x04, //
	ST_VIDEOCAST = 0x08, //
	ST_EWBCAST = 0x10, //
	ST_HANDUP = 0x20, //
	ST_SCREENCAST = 0x40, //
	ST_WEBCAST = 0x80, //
	ST_MOVIECAST = 0x100, //
	ST_LOCK = 0x200, // 课堂锁定
	ST_ALWREC = 0x400, // 允许录制
	ST_WB = 0x800, // 允许操作白板
	ST_ASSIS_VIDEO_CONTROL = 0x1000, // 助教视频控制
	ST_ASSIS_AUDIO_CONTROL = 0x2000, // 助教活动控制
	ST_ASSIS_SCREEN_CAST = 0x4000, // 助教屏幕广播
	ST_ASSIS_RUN_COURSE = 0x8000, // 助教运行脚本
	ST_ASSIS_CONTROL_STU = 0x10000, // 助教控制用户
	ST_RCV_STU_2_NORMAL = 0x20000, // 接收立即召唤到普通教室对话框

	ST_GET_ALL_DEPT_USER = 0x40000,
	ST_GET_DEPT_INFO = 0x20000,
	ST_GET_UHOST = 0x10000,
	ST_GET_COLLECTION = 0x8000,
	ST_GET_FRIENDLIST = 0x4000,
	ST_GET_GROUPLIST = 0x02000,
	ST_GET_MSG = 0x01000,
	ST_APPLAUD = (1 << 25),
	ST_BAN_PLAYVOC = 0x0000000020000000,
	ST_BANSENDFILE = 0x0000000008000000,

	ST_BANTEXT = 0x0000000000400000,
	ST_SPEAKER = 0x0000000000100000,
	ST_HAVE_PAN = 0x0000000000200000,
	ST_HAVE_CAMERA = 0x0000000000800000,
	ST_PHONE = 0x0000000001000000,
	ST_SMILE = 0x0000000004000000,
	ST_BANP2P = 0x0000000010000000;

	/**
	 * Unlike the ST_ bits, these codes are compared for equality with the status field of a room
	 * status packet.
	 */
	public static int //
	TUT_ADMIN_MODE = 20, //
	TUT_SPEAKFREE_MODE = 39; //

	/**
	 * The context must be an ActiveMeeting7Activity or the cast throws. All state here is static
	 * and outlives any instance, so building a new UserStatus resets the previous session's flags;
	 * speak-free mode and playing remote voice start on, everything else off.
	 */
	public UserStatus(Context context) {
		mContext = (ActiveMeeting7Activity) context;

		bStartVoice = false;
		bCanplayerVoice = true;
		bCanUseWb = false;
		bHaveCamera = false;
		bSpeaker = false;
		bBanText=false;
		bApplaud=false;
		bHandup = false;
		bAllowRec = false;
		bStartVideo = false;
		bAdminMode = false;

		bSpeakFreeMode = true;

		mMyUserID = 0;
		mMyuser = null;

		bIsAdmin = false;
		bIsAssistant = false;
		bRun_course = false;
		bH265Camera = false;
	}

	/**
	 * Layout is a 4-byte LE status code, then a 4-byte LE value, then an optional 4-byte field.
	 * Buffers under 4 bytes are dropped. For example, bytes 14 00 00 00 01 00 00 00 give status 20
	 * (TUT_ADMIN_MODE) and value 1, which turns admin mode on.
	 */
	void OnSetRoomStatus(byte[] buf, int len) {
		if (len < 4)
			return;

		byte[] bytes = new byte[4];
		int offset = 0;
		System.arraycopy(buf, offset, bytes, 0, 4);
		offset += 4;
		int status = UDPServer.toIntegerLE(bytes);

		if (offset >= len)
			return;

		System.arraycopy(buf, offset, bytes, 0, 4);
		offset += 4;
		int value = UDPServer.toIntegerLE(bytes);

		if (offset + 4 <= len) {
			System.arraycopy(buf, offset, bytes, 0, 4);
			offset += 4;
		}
		OnSetRoomStatus(status, value);
	}
	void OnSetRoomStatus(int status, int value) {
		if (status == TUT_ADMIN_MODE)// 讲座模式
		{
			// Values other than 0 and 1 are ignored. Messages go out only when the mode actually
			// flips, so a repeated packet posts nothing.
			if (value == 0 || value == 1) {
				boolean toAdmin = value != 0;
				if (bAdminMode != toAdmin) {
					bAdminMode = toAdmin;
					// Entering admin mode also revokes whiteboard use. Leaving it does not give
					// whiteboard use back.
					if (bAdminMode) {
						ActiveMeeting7Activity.m_firstIsAdmin=true;
						bCanUseWb = false;
						Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
								1047);
						ActiveMeeting7Activity.mHandler.sendMessage(msg);
					} else {
						Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
								1048);
						ActiveMeeting7Activity.mHandler.sendMessage(msg);
					}
				}
			}
		}

		if (status == TUT_SPEAKFREE_MODE) {
			// Only a value of exactly 1 means speak-free. Any other value turns the mode off.
			if (bSpeakFreeMode != (value == 1)) {
				bSpeakFreeMode = value == 1;

				if (bSpeakFreeMode) {
					Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
							1049);
					ActiveMeeting7Activity.mHandler.sendMessage(msg);
				} else {
					Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
							1050);
					ActiveMeeting7Activity.mHandler.sendMessage(msg);
				}
			}
		}

		// Runs after every room status, even for an unknown code or when nothing changed.
		ActiveMeeting7Activity.surfaceEwb.notifyPermissionChange();
	}

	/**
	 * Layout is a 4-byte sid, a 4-byte status mask and a 1-byte value. For the local user in room
	 * type 1 with the video bit set, a 4-byte frame rate and 2-byte width and height may follow,
	 * then an optional 1-byte cast flag and 4-byte codec id.
	 */
	void OnSetUserStatus(byte[] buf, int len) {
		if (len < 4)
			return;

		int offset = 0;
		byte[] bytes = new byte[4];
		System.arraycopy(buf, offset, bytes, 0, 4);
		offset += 4;
		int sid = UDPServer.toIntegerLE(bytes);

		System.arraycopy(buf, offset, bytes, 0, 4);
		offset += 4;
		int status = UDPServer.toIntegerLE(bytes);

		if (offset >= len)
			return;

		byte bval = buf[offset];
		offset += 1;

		// Only the local user's id gets the extra parsing and OnSetMyStatus. Every packet that
		// gets this far, the local user's included, still ends with message 1056.
		if (sid == mMyUserID) {
			// The catch swallows out-of-range copies from short buffers and parse failures, so
			// OnSetMyStatus still runs with the basic status and value.
			try {
				if ((ActiveMeeting7Activity.m_roomtype == 1) && ((status & ST_VIDEOCAST) != 0)) {
					System.arraycopy(buf, offset, bytes, 0, 4);
					offset += 4;
					int frameRate = UDPServer.toIntegerLE(bytes);

					if (offset < len) {
						System.arraycopy(buf, offset, bytes, 0, 2);
						offset += 2;
						short mw = UDPServer.toShort(bytes);

						System.arraycopy(buf, offset, bytes, 0, 2);
						offset += 2;
						int mh = UDPServer.toShort(bytes);

						// The preview restarts only if the encoder exists, ChangeEncode accepts
						// the width, and the configured preview width is larger. For example, if
						// getNode yields "640" and mw is 320, the preview restarts.
						if ((ActiveMeeting7Activity.vidEncWnd != null)
								&& ActiveMeeting7Activity.vidEncWnd.ChangeEncode(mw)
								&& (Integer
										.parseInt(ActiveMeeting7Activity.getNode(
												mContext.configEntity.previewSize, "*")[0]) > mw)) {
							ActiveMeeting7Activity.vidEncWnd.StartPreview();
						}
					}

					// Codec info is read only when the server is not UTF-8, H.265 encoding is
					// possible and enabled, and bytes remain.
					if (!ActiveMeeting7Activity.mbServerUtf8 && ActiveMeeting7Activity.m_isCanEncodeH265 && offset < len && ActiveMeeting7Activity.m_isUseEncodeH265) {
						byte[] bcastbyte = new byte[1];
						System.arraycopy(buf, offset, bcastbyte, 0, 1);
						offset += 1;
						int bcast = UDPServer.tobyte(bcastbyte);

						byte[] codeidbyte = new byte[4];
						System.arraycopy(buf, offset, codeidbyte, 0, 4);
						offset += 4;
						int codeid = UDPServer.toIntegerLE(codeidbyte);

						// On a codec switch while compressing, this posts 1044 and then 1043, the
						// codes OnSetMyStatus uses for video off and on, each delayed 1000 ms so
						// the encoder restarts on the new codec.
						if (codeid == 10) { // 265
							if (!bH265Camera) {
								bH265Camera = true;
								if(ActiveMeeting7Activity.m_isUseEncodeH265){
	
									if(ActiveMeeting7Activity.vidEncWnd.isCompressing&&ActiveMeeting7Activity.m_isUseEncodeH265){
										Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1044);
										ActiveMeeting7Activity.mHandler.sendMessageDelayed(msg, 1000);
										Message msg1 = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1043);
										ActiveMeeting7Activity.mHandler.sendMessageDelayed(msg1, 1000);
									}
								}
							}
						} else {
							if (bH265Camera) {
								bH265Camera = false;
								if(ActiveMeeting7Activity.vidEncWnd.isCompressing){
									Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1044);
									ActiveMeeting7Activity.mHandler.sendMessageDelayed(msg, 1000);
									Message msg1 = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1043);
									ActiveMeeting7Activity.mHandler.sendMessageDelayed(msg1, 1000);
								}
								Log.i("", "ST_VIDEOCAST 264 bcast="+bcast+" codeid="+codeid);
							}
							// Any codec id other than 10 leaves the flag false.
							bH265Camera =false;
						}
					}

				}
			} catch (Exception e) {

			}

			OnSetMyStatus(status, bval);
		}

		// Posted for any user whose mask carries the speaker bit, whatever the value. For the
		// local user, OnSetMyStatus has already posted 1045 or 1046.
		if ((status & ST_SPEAKER) != 0) {
			Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
					1045);
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
		}

		// Carries sid, status and value as arguments.
		Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1056, sid,
				status, bval);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}

	/**
	 * Each bit is tested on its own, so one mask can change several flags. For example, status
	 * 0x0C with val 1 posts 1022, sets bStartVideo and posts 1043.
	 */
	void OnSetMyStatus(int status, int val) {
		if ((status & ST_VOICECAST) != 0) {
			if (val == 1) {
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
						1022);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);

			} else {
				Message msg = AppMessage
				.GetMessage(ActiveMeeting7Activity.mHandler, 1025);
					ActiveMeeting7Activity.mHandler.sendMessage(msg);

			}
		}
		if ((status & ST_BAN_PLAYVOC) != 0) {
			// This one is inverted: a value of 0 means remote voice may be played.
			bCanplayerVoice = val == 0;

			Message msg2 = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 2005);
			ActiveMeeting7Activity.mHandler.sendMessage(msg2);
		}

		if ((status & ST_WB) != 0) {
			bCanUseWb = val == 1;
		}

		if ((status & ST_ALWREC) != 0) {
			bAllowRec = val == 1;
		}

		if ((status & ST_BANTEXT) != 0){
                bBanText = val == 1;
               String TAG_BANTEXT = "UserStatus";
                  Log.d(TAG_BANTEXT, "On Set My Status bBanText = "+bBanText);
            }


		if ((status & ST_VIDEOCAST) != 0) {
			bStartVideo = (val == 1);
            String TAG_STARTVIDEO = "UserStatus";
		       Log.d(TAG_STARTVIDEO, "On Set My Status bStartVideo = "+bStartVideo);
		
			if (bStartVideo) {
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1043);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			} else {
				Message msg = AppMessage
						.GetMessage(ActiveMeeting7Activity.mHandler, 1044);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}

		}

		if((status & ST_SPEAKER) != 0){
			bSpeaker = val==1;
			if (bSpeaker){
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
						1045);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}else{
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
						1046);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}
		}

		if ((status & UserStatus.ST_ASSIS_RUN_COURSE) != 0) {
			bRun_course = val == 1;
		}

		// Sent after every update, even when no known bit was set.
		ActiveMeeting7Activity.surfaceEwb.notifyPermissionChange();
	}

	/**
	 * The native layer is told first. Message 1059 is posted only when the user list reports that
	 * the entry changed.
	 */
	void ChangeMyStatus(int st, int val) {
		NativeFuncs.nativeChangeStatus(st, val);
		if (ActiveMeeting7Activity.mUserList.onSetStatus(mMyUserID, st, val)){
			Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,1059);
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Does nothing if already in the requested state. bModifyStatus chooses between
	 * nativeChangeStatus and nativeCastVoice, and both paths then update the user list.
	 */
	void SetStartVoice(int bval, boolean bModifyStatus) {
		if (bStartVoice == (bval == 1))
			return;

		bStartVoice = bval == 1;

		if (bModifyStatus)
			ChangeMyStatus(ST_VOICECAST, bval);
		else {
			NativeFuncs.nativeCastVoice(ST_VOICECAST, bval);
			if (ActiveMeeting7Activity.mUserList.onSetStatus(mMyUserID,	ST_VOICECAST, bval)){
				Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,1059);
				ActiveMeeting7Activity.mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * The flag is set and reported even when unchanged, unlike SetStartVoice.
	 */
	void SetHaveCamera(int bval) {
		bHaveCamera = bval == 1;

		ChangeMyStatus(ST_HAVE_CAMERA, bval);
	}

	void SetHandup(int bval) {
		bHandup = bval == 1;

		ChangeMyStatus(ST_HANDUP, bval);

		return ;
	}
	void setApplaud(int bval){
		// The int is widened to long, so this is the same test as bval == 1.
		bApplaud=bval==1L;
		ChangeMyStatus(ST_APPLAUD,bval);
	}
}
