/*
 * Converts milliseconds to a clock string and parses integers leniently.
 */
package com.talrivel.utils;

import java.util.Locale;

/**
 * 参数工具
 */
public class ParamsUtil {

	/** 毫秒转为 mm:ss，满一小时为 HH:mm:ss */
	public static String millsecondsToStr(int milliseconds) {
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			// For example, 3725000 ms is 3725 s and gives 01:02:05.
			return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 字符串转为整数，不是数字时为0 */
	public static int getInt(String value) {
		try {
			// Surrounding spaces are ignored, so " 42 " gives 42, while "4a" gives 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
