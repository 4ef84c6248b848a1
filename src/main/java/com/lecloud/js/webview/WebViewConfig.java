/*
 * Shared settings for the JS bridge: the prompt switch, which always returns true, the poll period
 * and load timeout in milliseconds, and the error codes placed in result JSON.
 */
package com.lecloud.js.webview;

public class WebViewConfig {

	/**设置使用 javascript prompt 的方法将js回调传递到java层，不设置的情况下也会一直使用prompt*/
	public static final boolean isUsePrompt(){
		return true;
	}
	
	public static final int EXECUTOR_JS_PERIOD = 50;
	public static final int EXECUTOR_JS_TIMEOUT = 2000;
	
	public static final int ERROR_JS_EXECUTOR_TIMEOUT = -2;
	public static final int ERROR_JS_EXECUTOR_JS = -1;
	public static final int ERROR_JS_EXECUTOR_OK = 0;
	
	public static final String KEY_PROMPT_INTERFACE_NAME = "name";
	
	
}
