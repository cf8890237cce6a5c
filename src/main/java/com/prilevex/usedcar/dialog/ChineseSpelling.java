package com.prilevex.usedcar.dialog;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音, done by pinyin4j. Pinyin is lower case without tones, ü written as v; a character
 * with several readings takes its first one. Characters without pinyin are kept as they are.
 * Example: "宝马X5" gives "baomaX5", and "bmX5" as initials.
 */
public class ChineseSpelling {

	private static final ChineseSpelling instance = new ChineseSpelling();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private ChineseSpelling() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static ChineseSpelling getInstance() {
		return instance;
	}

	/**
	 * 全拼: the pinyin of each Chinese character, e.g. "宝马" gives "baoma".
	 */
	public String getSpelling(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String pinyin = toPinyin(c);
			if (pinyin != null) {
				builder.append(pinyin);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 首字母: the first letter of each Chinese character's pinyin, e.g. "宝马" gives "bm".
	 */
	public String getFirstSpelling(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String pinyin = toPinyin(c);
			if (pinyin != null) {
				builder.append(pinyin.charAt(0));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * The first reading of c, or null when c has none.
	 */
	private String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (readings != null && readings.length > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Not thrown for this format: only tone marks with "u:" are rejected.
		}
		return null;
	}
}
