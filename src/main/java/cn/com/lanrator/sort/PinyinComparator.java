/*
 * Orders contacts by their sortLetters key, with "@" first, "#" last and all other keys in String
 * order; getAlpha derives such a key from a name's first letter.
 */
package cn.com.lanrator.sort;

import cn.com.lanrator.vo.Contact;

import java.util.Comparator;
import java.util.regex.Pattern;

public class PinyinComparator implements Comparator<Contact> {
	public PinyinComparator() {
		
	}
	public int compare(Contact o1, Contact o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("@")
				|| o2.sortLetters.equals("#")) {
			return -1;
		} else if (o1.sortLetters.equals("#")
				|| o2.sortLetters.equals("@")) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}
 
	/**
	 * 取字符串首字母（大写），非英文字母时返回"#"
	 */
	public String getAlpha(String str) {
		if(null==str)
			return "#";
		if(str.trim().length()==0)
			return "#";
		// Only the first non-blank character counts: " bob" gives "B", and "3am" gives "#".
		char ch=str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(ch+"").matches()) {
			return (ch+"").toUpperCase();
		} else {
			return "#";
		}
	}
	
}
