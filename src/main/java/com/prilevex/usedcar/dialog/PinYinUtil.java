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
			String pingyin = finder.getSelling(content);
			String searchPingyin = finder.getSelling(search);
			// Short searches are also matched against the initials of the content
			if (search.length() < 6) {
				String first = finder.getFirstSelling(content);
				// Pattern.quote makes every character of the search literal, and case is ignored.
				// Searches of 6 or more characters are matched only against getSelling of the
				// content.
				Pattern pattern = Pattern.compile(Pattern.quote(searchPingyin), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(first);
				found = matcher.find();
			}
			if (!found) {
				Pattern pattern2 = Pattern.compile(Pattern.quote(searchPingyin), Pattern.CASE_INSENSITIVE);
				Matcher matcher2 = pattern2.matcher(pingyin);
				found = matcher2.find();
			}
		}
		return found;

	}
}
