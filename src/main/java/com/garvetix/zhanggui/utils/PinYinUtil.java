/*
 * Converts text to uppercase toneless pinyin with pinyin4j one character at a time, so "张a1" gives
 * "ZHANGA1" with no separators between syllables.
 */
package com.garvetix.zhanggui.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转大写拼音，其他字符原样保留
 */
public class PinYinUtil {

	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = null;
			try {
				// Gives every reading of the character, or null for a character that is not
				// Chinese.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			// A character with several readings takes only the first. Any other character is kept
			// and uppercased.
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c).toUpperCase());
		}
		return sb.toString();
	}
}
