package com.bokecc.sdk.mobile.live.util;

/**
 * Stand-in of the CC SDK's HTTP log setting (no registry serves the SDK): the stand-ins log nothing.
 */
public class HttpUtil {
	public static HttpLogLevel LOG_LEVEL;

	public enum HttpLogLevel {
		DETAIL
	}
}
