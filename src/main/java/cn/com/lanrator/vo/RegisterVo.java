package cn.com.lanrator.vo;

/**
 * 注册
 *
 */
public class RegisterVo{
		public int status;  //服务器返回码
		/**
		 * userId is a long here, while other vo classes carry user ids as int.
		 */
		public long userId;   //注册用户Id
}
