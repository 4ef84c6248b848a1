/*
 * Helpers that show and hide a loading dialog around network requests, plus an image display
 * setting built once and shared.
 */
package com.talrivel.utils;

import android.app.ProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 网络请求时的加载框和图片显示设置
 */
public class HttpUtils {
	private static DisplayImageOptions options;

	/** 显示加载框 */
	public static void showProgressDialog(ProgressDialog progressDialog) {
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	/** 关闭加载框 */
	public static void exitProgressDialog(ProgressDialog progressDialog) {
		// The check makes closing a dialog that is already hidden do nothing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 图片显示设置 */
	public static DisplayImageOptions getDisPlay() {
		// Built on first use and shared afterwards; images are cached both in memory and on disk.
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}
}
