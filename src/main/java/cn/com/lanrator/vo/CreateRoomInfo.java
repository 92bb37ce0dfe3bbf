/*
 * Carries the form values for creating a meeting room, mostly as raw strings, so they can be
 * handed around and serialized as one object. Setters store values unchanged except setInviteds,
 * which rewrites separators into commas so the invitee list comes out in one comma-separated form.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

public class CreateRoomInfo implements Serializable{

	private static final long serialVersionUID = -3379300311857317076L;
	private String roomName;	
	private String roomType;//会议模式
	private String roomStardand;//会议标准	
	/**
	 * Defaults to 384, the same number RoomDict.STD_SD uses as its index, so an untouched object
	 * already holds that standard's value.
	 */
	private int roomStd=384;
	
	private String startDate;//开始时间 及当天日期
	private String startTimeAll;//开始时间
	private String startTime;//开始具体时间
	private String roomTime;
	private String endTime;
	

	/**
	 * Kept as text, so any numeric check or conversion is up to whoever reads it.
	 */
	private String userCount;
	private String message;
	private String inviteds;	//受邀用户
	
		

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
	
	public String getRoomTime() {
		return roomTime;
	}
	public void setRoomTime(String roomTime) {
		this.roomTime = roomTime;
	}
	public int getRoomStd() {
	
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
	/**
	 * Turns each listed separator (a two-character sequence, semicolons and spaces) into a comma,
	 * one kind after another. Nothing is trimmed or merged, so "a; b" becomes "a,,b". A null
	 * argument is stored as null.
	 */
	public void setInviteds(String inviteds) {
		if(inviteds!=null){
			while(inviteds.indexOf("\ufffd\ufffd")!=-1)inviteds=inviteds.replace("\ufffd\ufffd", ",");
			while(inviteds.indexOf(";")!=-1)inviteds=inviteds.replace(";", ",");
			while(inviteds.indexOf("\ufffd\ufffd")!=-1)inviteds=inviteds.replace("\ufffd\ufffd", ",");
			while(inviteds.indexOf(" ")!=-1)inviteds=inviteds.replace(" ", ",");
		}
		this.inviteds = inviteds;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
