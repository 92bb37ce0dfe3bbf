package cn.com.lanrator.vo;

/**
 * 使用String
 *
 */
public class StringVo{
		public int status;        //服务器返回码
		public String returnInfo; //返回结果
}
