/*
 * Describes a meeting room that can pass through an Android Parcel. writeToParcel writes 15
 * values, and CREATOR reads them back in the same order into the 15-argument constructor.
 * serverip, hostName, hostPass, hostStatus, isDefaultRoom, roomType, retunrCode and position are
 * not written, so a copy rebuilt from a parcel holds their initial values instead.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Room  implements Parcelable{
	public int roomId = 0;
	public String serverip ="";
	public String roomName ="";
	public String roomPass ="";
	public String startTime ="";
	public String endTime ="";
	public String roomSubject ="";
	public String meetingSerial ="";
	public int courseId =0;
	public int isPermRoom =0;
	public int isPermanent =0;
	public int userRole =2;
	public int onlineUser =-1;
	public int hostStatus =-1;
	public int nTotalUser;
	public int nTOnline;
	public String hostName ="";
	public String hostPass ="";
	public int isDefaultRoom = 0;
	public int roomType = 0;
	public int retunrCode = 200;
	public int creatId = 0;
	public int position =-1;
	public Room(){}
	
	/**
	 * total and num become nTotalUser and nTOnline. This parameter order is the one CREATOR relies
	 * on when it reads a parcel.
	 */
	public Room(int roomId, int creatId, String roomName, String roomPass,
			String startTime, String endTime,
			String roomSubject, String meetingSerial, int courseId,
			int isPermRoom, int isPermanent, int userRole, int onlineUser, int total, int num) {
		
		this.roomId = roomId;
		this.creatId = creatId;
		this.roomName = roomName;
		this.roomPass = roomPass;
		this.startTime = startTime;
		this.endTime = endTime;
		this.roomSubject = roomSubject;
		this.meetingSerial = meetingSerial;
		this.courseId = courseId;
		this.isPermRoom = isPermRoom;
		this.isPermanent = isPermanent;
		this.userRole = userRole;
		this.onlineUser = onlineUser;
		this.nTotalUser = total;
		this.nTOnline = num;
	}

	/**
	 * Sets only four fields; everything else keeps its initial value, and nTotalUser and nTOnline
	 * stay 0.
	 */
	public Room(int roomId, String roomName, String roomPass, String startTime) {
		this.roomId = roomId;
		this.roomName = roomName;
		this.roomPass = roomPass;
		this.startTime = startTime;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public static final Parcelable.Creator<Room> CREATOR = new Creator<Room>(){

		/*
		 * 
		 * 将保存好的数据读取出来封装到Room类中。
		 * 
		 */
		public Room createFromParcel(Parcel source) {
			// Each read consumes the next value, so the argument order here must match
			// writeToParcel exactly. Swapping two reads of the same type would silently mix up
			// fields rather than fail.
			return new Room(
				source.readInt(),
				source.readInt(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readString(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt(),
				source.readInt()
				);
		}

		public Room[] newArray(int size) {
			return new Room[size];
		}
		
	};

	/**
	 * Returning 0 means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(roomId);
		parcel.writeInt(creatId);
		parcel.writeString(roomName);
		parcel.writeString(roomPass);
		parcel.writeString(startTime);
		parcel.writeString(endTime);
		parcel.writeString(roomSubject);
		parcel.writeString(meetingSerial);
		parcel.writeInt(courseId);
		parcel.writeInt(isPermRoom);
		parcel.writeInt(isPermanent);
		parcel.writeInt(userRole);
		parcel.writeInt(onlineUser);
		parcel.writeInt(nTotalUser);
		parcel.writeInt(nTOnline);
		
	}
}
