package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in of ShareSDK (a sharing service; no registry serves it): there is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
