package cn.com.lanrator.vo;

/**
 * 第三方登录返回的用户信息
 */
public class LoginUserInfo {
	public int requestCode;      //服务器返回码
	public int userId;           //用户Id
	public String username;      //登录账号
	public String password;      //登录密码MD5
	public String nickname;      //昵称
	public String orgnumber;     //公司号
	public String usernumber;    //用户号
	public String mailaddr;      //Email邮箱
	public String mphone;        //手机号
}
