package cn.com.lanrator.vo;

/**
 * 登录信息
 *
 */
public class LoginInfo{
	public int requestCode;      //服务器返回码
    public int userId;           //用户Id
    public String loginname;     //登录账号
    /**
     * password holds the MD5 hash, so it must be compared with a hash and not with plain input.
     */
    public String password;      //登录密码MD5
    public String nickname;		 //昵称
    public String orgnumber;     //公司号
    public String usernumber;	 //用户号
    public String username;		 //用户真实姓名
    public String mailaddr;      //Email邮箱
    public String mphone;		 //手机号
}
