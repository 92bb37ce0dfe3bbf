/*
 * Tests PinyinComparator's two jobs: getAlpha maps a sort key to an index letter, and compare
 * orders contacts by their sortLetters.
 */
package cn.com.lanrator.sort;

import static org.junit.Assert.assertEquals;

import cn.com.lanrator.vo.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The index letter of a phone contact (from the provider's sort key) and the order of the letters. */
public class PinyinComparatorTest {
	private final PinyinComparator comparator = new PinyinComparator();

	@Test
	public void sortKeyGivesItsFirstLatinLetterUpperCasedElseHash() {
		// Leading spaces are skipped (" bob" gives B), while an accented letter, a digit, Han
		// characters, blanks and null all give #.
		String[][] cases = { { "zhang san", "Z" }, { " bob", "B" }, { "Émile", "#" }, { "110", "#" }, { "张三", "#" },
				{ "  ", "#" }, { null, "#" } };
		for (String[] c : cases)
			assertEquals(c[0], c[1], comparator.getAlpha(c[0]));
	}

	@Test
	public void lettersSortAlphabeticallyWithHashLast() {
		List<Contact> list = new ArrayList<Contact>();
		for (String letter : new String[] { "#", "Z", "B", "L" }) {
			Contact c = new Contact();
			c.sortLetters = letter;
			list.add(c);
		}
		// Only sortLetters is set, so the order rests on that field alone, with # placed after Z.
		Collections.sort(list, comparator);
		StringBuilder order = new StringBuilder();
		for (Contact c : list) order.append(c.sortLetters);
		assertEquals("BLZ#", order.toString());
	}
}
