/*
 * Null-safe format checks built on precompiled regular expressions; isBlank returns true for null
 * and the other checks return false.
 */
package cn.com.lanrator.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 手机号，或带区号的固定电话
	private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");
	private static final Pattern NUMBER_OR_CHAR = Pattern.compile("^[A-Za-z0-9]+$");
	/**
	 * Covers ASCII and full-width Chinese punctuation; underscore and hyphen are not included.
	 */
	private static final Pattern SPECIAL_CHAR = Pattern
			.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/**
	 * 只含数字或英文字母
	 */
	public static boolean isNumberOrChar(String str) {
		// The whole string must match and + needs one character, so "" gives false.
		return str != null && NUMBER_OR_CHAR.matcher(str).matches();
	}

	/**
	 * 含有特殊字符
	 */
	public static boolean isSpecialChar(String str) {
		// find() means one such character anywhere is enough.
		return str != null && SPECIAL_CHAR.matcher(str).find();
	}
}
