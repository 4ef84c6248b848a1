/*
 * Builds the query strings CDE needs: start parameters, with log options in developer mode, and
 * per-video parameters for live and VOD requests.
 */
package com.lecloud.dispatcher.cde;

import android.content.Context;
import android.os.Environment;

import com.lecloud.LeConstants;
import com.lecloud.config.LeCloudPlayerConfig;

import java.io.File;

public class CDEParamsUtils {
	public static final String DEFAULT_PORT = "6990";
	public static final String SCHEME_RTMP = "rtmp";
	public static final String SCHEME_HTTP = "http";
	public static final String APP_ID = "600";
	public static final String SSL_AUTH = "1";


	public static String genCdeInitParams() {
		// Taken from LeCloudPlayerConfig at call time. With the default 1, the result starts
		// port=6990&app_id=600&ostype=android&ssl_auth=1.
		String ssl_auth = String.valueOf(LeCloudPlayerConfig.getInstance().getSSL_AUTH());
		String cdeParams = "port=6990&app_id=600&ostype=android&ssl_auth="+ssl_auth;
		String cdeLogRoot = getCdeLogRoot();
		// Log options are appended only in developer mode and only when a log file path was
		// obtained.
		if (LeCloudPlayerConfig.getInstance().isDeveloperMode()) {
			if ((cdeLogRoot != null) && (cdeLogRoot != "")) {
				cdeParams = cdeParams + "&log_type=255&log_file=" + cdeLogRoot
						+ "&log_size_capacity=10240000";
			}
		}
		return cdeParams;
	}
	
	public static String genLiveParams(String varibleID  , String custID,String uuid)
	{
		StringBuilder sb  = new StringBuilder();
		sb.append("&uuid=").append(uuid).append("&p1=").append(3).append("&p2=").append(32).append("&p3=").append(322).append("&liveid=").append(varibleID)
		.append("&ch=").append(custID).append("&custid=").append(custID);
		return sb.toString();
	}
	
	public static String genVodParams( String varibleID ,  String custID ,String uuid)
	{
		StringBuilder sb  = new StringBuilder();
		// Unlike the live form, the channel gets a bcloud_ prefix: custID 123 gives
		// ch=bcloud_123&custid=123.
		sb.append("&uuid=").append(uuid).append("&p1=").append(3).append("&p2=").append(32).append("&p3=").append(322).append("&vid=").append(varibleID)
		.append("&ch=").append("bcloud_").append(custID).append("&custid=").append(custID);
		return sb.toString();
	}

	private static String getCdeLogRoot() {
		// The result is <storage>/Android/data/<package>/cde/cde.txt, with the package part left
		// out when LeConstants has no context.
		String path = "/Android/data/";
		Context mContext = LeConstants.getContext();
		if (mContext != null) {
			path = path + mContext.getPackageName();
		}
		path = path + File.separator + "cde" + File.separator;
		try {
			File file = new File(getStorageDir(), path);
			File f = null;
			// Directory and file creation run under the class lock so concurrent callers do not
			// race on them.
			synchronized (CDEParamsUtils.class) {
				if (!file.exists()) {
					file.mkdirs();
				}
				f = new File(file.getAbsoluteFile() + "/" + "cde.txt");
				if (!f.exists()) {
					f.createNewFile();
				}
			}
			if (f != null) {
				return f.getAbsolutePath();
			}
		} catch (Exception e) {
			// Any failure while creating them yields null, which leaves the log options out.
			return null;
		}
		return null;
	}

	private static File getStorageDir() {
		// Uses external storage when it is mounted, otherwise the device data directory.
		return Environment.getExternalStorageState().equals("mounted") ? Environment
				.getExternalStorageDirectory() : Environment
				.getDataDirectory();
	}
}
