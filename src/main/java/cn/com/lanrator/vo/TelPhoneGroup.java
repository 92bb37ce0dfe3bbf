/*
 * Groups phone-book contacts under one category id, name and level.
 */
package cn.com.lanrator.vo;

import java.util.List;

/**
 * 电话簿分组
 */
public class TelPhoneGroup {
	public int cls_id;
	public String cls_name;
	public int grade;
	public List<TelPhoneInfo> m_ArrayTelPhone;
}
