package cn.com.lanrator.vo;

/**
 * (用户个人中心)房间信息
 *
 */
public class RoomInfo_UserSet{
	public int roomId;   //房间ID号
	public String roomName;//房间名称
	public String roomRemark;//房间描述
	public int isCourseRoom;//是否课堂模式 1为课堂 0为普通会议模式
	public String roomPass; //房间密码
}
