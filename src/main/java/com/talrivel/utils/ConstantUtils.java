/*
 * Shows a message as a short Toast in the given context.
 */
package com.talrivel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ConstantUtils {

	public static void showMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
