/*
 * Singleton created on first request that reports the screen's width and height in pixels from the
 * display metrics.
 */
package com.talrivel.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高
 */
public class ScreenUtil {
	private static ScreenUtil instance;
	private Context context;

	private ScreenUtil(Context context) {
		// Only the application context is kept, so the shared instance does not hold on to the
		// first caller's activity.
		this.context = context.getApplicationContext();
	}

	public static ScreenUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenUtil(context);
		}
		return instance;
	}

	public int getScreenWidth() {
		// The metrics are read on each call rather than cached.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
