package cn.com.lanrator.vo;

import java.io.Serializable;

/**
 * What the meeting screen needs to log in to the media server and enter a room. Passed to
 * ActiveMeeting7Activity (through StartMeeting) and to JoinMeetingSelectActivity as the
 * Serializable extra "data".
 */
public class MeetingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 服务器类型标识："liveuc"或"activemeeting" */
	public String head = "";
	/** 1：服务器使用UTF-8；0：GBK */
	public int serverUTF8;
	/** 媒体服务器地址 */
	public String srvIP = "";
	/** 媒体服务器端口，空为默认端口 */
	public String servertcpport = "";
	public int roomId;
	public String roompass = "";
	/** 会议号（第三方cid或输入的号码） */
	public String meetingSerial = "";
	public String username = "";
	public String userpass = "";
	public String nickname = "";
	public String enterprisename = "";
	/** 1：匿名入会；0：用账号入会 */
	public int isAnonymous;
	/** 会议中的角色：1主持人，2参会人 */
	public int userType;
}
