/*
 * Tells whether every character of a string is an ASCII digit; an empty string passes.
 */
package org.fenteno.common.util;

public class StringUtil {

	/**
	 * 是否全部由数字0-9组成
	 */
	public static boolean isDigital(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
