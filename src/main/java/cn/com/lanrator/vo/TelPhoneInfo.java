/*
 * One phone-book contact: name, mobile, sort order, memo, online flag.
 */
package cn.com.lanrator.vo;

/**
 * 电话簿联系人
 */
public class TelPhoneInfo {
	public int id;
	public String cls_phone_name;  //姓名
	public String cls_phone;       //手机号
	public int order_index;
	public String memo;
	public int is_onLine;          //1在线
}
