package com.prilevex.usedcar.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinYinUtil {

	/**
	 * Returns false when either argument is null or blank. Both arguments are trimmed before
	 * matching.
	 */
	public static boolean contains(String content, String search) {
		boolean found = false;
		if (content != null && content.trim().length() != 0 && search != null && search.trim().length() != 0) {
			content = content.trim();
			search = search.trim();
			ChineseSpelling finder = ChineseSpelling.getInstance();
			String pingyin = finder.getSpelling(content);
			String searchPingyin = finder.getSpelling(search);
			// Short searches are also matched against the initials of the content
			if (search.length() < 6) {
				String first = finder.getFirstSpelling(content);
				// Pattern.quote makes every character of the search literal, and case is ignored.
				// Searches of 6 or more characters are matched only against getSpelling of the
				// content.
				Pattern pattern = Pattern.compile(Pattern.quote(searchPingyin), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(first);
				found = matcher.find();
			}
			if (!found) {
				Pattern pattern = Pattern.compile(Pattern.quote(searchPingyin), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(pingyin);
				found = matcher.find();
			}
		}
		return found;

	}
}
