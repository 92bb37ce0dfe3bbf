package cn.com.lanrator.vo;

/**
 * 按会议号(cid)取得的会议室
 */
public class RoomVo {
	public int resCode;      //服务器返回码
	public int roomId;       //会议室Id
	public String cid;       //会议号
	public String roomPwd;   //会议室密码
}
