package cn.com.lanrator.vo;

/**
 * 动态码密码登陆
 *
 */
 public class DynamicLoginVo{
	public String username;			//手机号
	/**
	 * userPass is compared as an MD5 hash, never as the typed text.
	 */
	public String userPass;			//用户MD5密码
	public String dynamicPass;		//动态密码
	public int status;      
}
