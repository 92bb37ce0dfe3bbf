package cn.com.lanrator.vo;

/**
 * 加入会议显示房间信息
 *
 */
public class JoinRoomVo{
	public int status;                  //服务器返回代码
	public String room_name = "";       //房间名字
	public int userRole = 0;			//用户权限 是否能变更视频数
	/**
	 * returnInfo is an int, so a server code of "000" arrives as 0 and its leading zeros are lost.
	 */
	public int returnInfo;              //判断房间是否正常（返回的000是正常可以进入）
	public int roomLoginMode;			//入会模式
}
