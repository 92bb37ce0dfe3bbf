/*
 * Pairs a display name with the index letter it is filed under.
 */
package cn.com.lanrator.sort;

/**
 * 带索引字母的名字：A-Z或"#"
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
