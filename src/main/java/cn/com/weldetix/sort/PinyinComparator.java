/*
 * Orders contacts by a precomputed sortLetters key, and getAlpha derives such a key from a name.
 */
package cn.com.weldetix.sort;

import cn.com.weldetix.vo.Contact;

import java.util.Comparator;
import java.util.regex.Pattern;

public class PinyinComparator implements Comparator<Contact> {

	// "@" sorts first, "#" sorts last, letters in between
	@Override
	public int compare(Contact o1, Contact o2) {
		// Both keys must be non-null. "@" vs "A" gives -1, "Z" vs "#" gives -1, "B" vs "C" falls
		// through to compareTo.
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

	public String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// The first non-blank character is uppercased if it is an ASCII letter, so " bob" gives
		// "B" and "1abc" gives "#".
		char c = str.trim().substring(0, 1).charAt(0);

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}

	}

}
