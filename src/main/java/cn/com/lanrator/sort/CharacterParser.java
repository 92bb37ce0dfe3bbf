/*
 * Hands text to the shared HanziToPinyin instance, which lowercases and removes tones.
 */
package cn.com.lanrator.sort;

import cn.com.lanrator.utils.HanziToPinyin;

/**
 * 汉字转拼音，用于取索引字母。
 */
public class CharacterParser {

	/**
	 * 全拼（小写、无分隔），非汉字原样保留；空串时为"#"
	 */
	public String getSelling(String chs) {
		return HanziToPinyin.getInstance().getPinYin(chs);
	}
}
