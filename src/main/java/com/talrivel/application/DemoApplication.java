/*
 * At process start, sets up the image loader with its default configuration and initialises both
 * database helpers with the application context. It then starts a local DRM server whose port is
 * exposed to callers.
 */
package com.talrivel.application;

import android.app.Application;

import com.bokecc.sdk.mobile.drm.DRMServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrivel.database.DataSet;
import com.talrivel.database.TotalData;

public class DemoApplication extends Application {
	private DRMServer drmServer;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DataSet.init(this);
		TotalData.init(this);
		// 播放加密视频的本地服务
		drmServer = new DRMServer();
		drmServer.start();
	}

	/**
	 * The port is only available after onCreate has created and started the server.
	 */
	public int getDrmServerPort() {
		return drmServer.getPort();
	}
}
