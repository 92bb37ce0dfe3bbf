package cn.com.lanrator.vo;

import java.util.List;

/**
 * (用户个人中心)返回的个人设置信息
 *
 */
public class UserSetData{
	/**
	 * code and userID start at -1, so an unset value can be told apart from a real 0.
	 */
	public int code=-1;;//验证码
    public int userID=-1;//用户ID号
    public String mphone;//电话
    public String email;//用户邮箱
    public String username="";//登录账号
    public String usernumber="";//手机号
    public String nickname;//昵称
    public float balance;//余额
    public String password;//用户密码
    public List<RoomInfo_UserSet> roomInfo;//房间信息
}
