package com.ec.core.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具, 交给 commons-lang3 的 StringUtils
 */
public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * null-safe: two nulls are equal.
	 */
	public static boolean equals(String str1, String str2) {
		return StringUtils.equals(str1, str2);
	}

	public static int countMatches(String text, String sub) {
		return StringUtils.countMatches(text, sub);
	}
}
