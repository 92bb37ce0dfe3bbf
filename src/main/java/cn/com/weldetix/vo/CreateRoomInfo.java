/*
 * Carries the settings for creating a room as one serializable bean: a shared group of fields plus
 * groups used only by scheduled meetings, broadcasts or virtual meetings. Callers set whichever
 * group their room kind needs and leave the rest null. Every accessor stores and returns its value
 * unchanged, except setInviteds, which rewrites separators before storing.
 */
package cn.com.weldetix.vo;

import java.io.Serializable;

/**
 * 适用于创建虚拟会议，创建广播，创建实时电话会议以及创建预约会议。
 * @方法说明     	与预约会议有关
 *             与广播有关
 *             与视频会议有关
 *             与实时电话会议有关
 *             与虚拟会议有关
 *
 */
public class CreateRoomInfo implements Serializable{
	

	
	private static final long serialVersionUID = -3379300311857317076L;

	/**公用***/
	/**房间名称**/
	private String roomName;
	
	/**房间类型**/
	private String roomType="2";
	/**房间带宽**/
	private int roomStd=384;
	/**房间标准**/
	private String roomStardand;
	
	/**视频占位**/
	private String userCount;
	

	
	/**与预约会议相关的变量**/
	private String startTime;
	private String endTime;
	
	private String message;
	/**
	 * Holds the invitee list in comma-separated form once it has passed through setInviteds.
	 */
	private String inviteds;

	/**与广播相关的变量**/
	private String startTimeAll;  //包含年月日与详细时间的startTime
	private String endTimeAll;    //包含年月日与详细时间的endTiem
	private String startDate;      //开始时间日期。
	private String endDate;        //结束时间日期
	
	
	
	/**与虚拟会议相关的变量**/
	private String roomTime;       
	

	


	/**广播相关的get/set**/
	public String getEndTimeAll() {
		return endTimeAll;
	}
	public void setEndTimeAll(String endTimeAll) {
		this.endTimeAll = endTimeAll;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getStartTimeAll() {
		return startTimeAll;
	}
	public void setStartTimeAll(String startTimeAll) {
		this.startTimeAll = startTimeAll;
	}
	
	/** 虚拟会议相关的get/set**/
	public String getRoomTime() {
		return roomTime;
	}
	public void setRoomTime(String roomTime) {
		this.roomTime = roomTime;
	}
	
	/**公用的get/set**/
	public int getRoomStd() {
		// Defaults to 384, the same number as RoomDict.STD_SD, and roomType defaults to "2", the
		// index of RoomDict.TYPE_MEETING written as text, so an untouched object matches those two
		// constants.
		return roomStd;
	}
	public void setRoomStd(int roomStd) {
		this.roomStd = roomStd;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getRoomStardand() {
		return roomStardand;
	}
	public void setRoomStardand(String roomStardand) {
		this.roomStardand = roomStardand;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getInviteds() {
		return inviteds;
	}
	public void setInviteds(String inviteds) {
		// Null is stored as null. Otherwise each listed separator is replaced by a comma; replace
		// already swaps every occurrence, so each loop body runs at most once. Example: "a;b c"
		// becomes "a,b,c", while "a; b" becomes "a,,b" because each separator turns into its own
		// comma.
		if(inviteds!=null){
			// 将各种分隔符统一替换为逗号
			while(inviteds.indexOf("\ufffd\ufffd")!=-1)
				inviteds=inviteds.replace("\ufffd\ufffd",",");
			while(inviteds.indexOf(";")!=-1)
				inviteds=inviteds.replace(";",",");
			while(inviteds.indexOf("\ufffd\ufffd")!=-1)
				inviteds=inviteds.replace("\ufffd\ufffd",",");
			while(inviteds.indexOf(" ")!=-1)
				inviteds=inviteds.replace(" ",",");
		}
		this.inviteds = inviteds;
	}
public static long getSerialversionuid() {
	return serialVersionUID;
}

	

	
	
	
}
