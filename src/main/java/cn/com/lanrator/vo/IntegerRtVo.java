package cn.com.lanrator.vo;

/**
 * Integer 必须填充的vo
 *
 */
public class IntegerRtVo{
	public int status;			//服务器返回代码
	/**
	 * Both fields read 0 when the server leaves them unset.
	 */
	public int rtId;			//返回一个Int类型的请求结果
}
