/*
 * Holds the result of checking whether a room can be joined: return code, login mode, room id and
 * name, the user's role and the meeting's start and end times, set and read through plain
 * accessors with no validation.
 */
package cn.com.lanrator.vo;

/**
 * 加入会议室的校验结果
 */
public class JoinRoomRtVo {
	private int recode;          //服务器返回码
	private int roomLoginMode;   //0、1需登录 2可匿名
	private int roomId;
	private String roomName;
	private int userRole;
	/**
	 * Start and end times stay as the strings the server sent; nothing here parses them.
	 */
	private String startTime;
	private String endTime;

	public int getRecode() {
		return recode;
	}

	public void setRecode(int recode) {
		this.recode = recode;
	}

	public int getRoomLoginMode() {
		return roomLoginMode;
	}

	public void setRoomLoginMode(int roomLoginMode) {
		this.roomLoginMode = roomLoginMode;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
