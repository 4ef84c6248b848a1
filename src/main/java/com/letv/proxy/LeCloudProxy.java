package com.letv.proxy;

import android.annotation.TargetApi;
import android.content.Context;

import com.lecloud.LeConstants;
import com.lecloud.ad.AdManager;
import com.lecloud.dispatcher.manager.LeDispatcherManager;

@TargetApi(3)
public class LeCloudProxy {
	/**播放器版本**/
	public static final String VERSION = "4.0";
	public static final String TAG = "lecplayer";

	/**
	 * Sets the shared context first, then starts the dispatcher, then the ads layer, passing
	 * VERSION so the ads layer is given the player version.
	 */
	public static void init(Context context) {
		LeConstants.setContext(context);
		LeDispatcherManager.initAndStart(context);
		AdManager.initAd(context, VERSION);
	}
}
