/*
 * Hosts a local JavaScript page in a WebView and carries calls between that page and Java through
 * JS prompts. init must run first: it creates the result map, applies settings, optionally exposes
 * a JSBridge object, and starts loading the page path taken from LeConfigSaveHelper. The inner
 * WebViewClient sets the loaded flag that JSExecutor polls. The inner WebChromeClient turns each
 * prompt into a native interface call and writes outcomes into the JSExecutResult entries that
 * JSExecutor registers and removes by name. Both client setters reject any other client type, so
 * these hooks stay installed.
 */
package com.lecloud.js.webview;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lecloud.js.config.LeConfigSaveHelper;
import com.lecloud.js.config.LeJsUpgradeManager;
import com.lecloud.leutils.LeLog;

import java.util.HashMap;
import java.util.Map;

public class CompatibleWebView extends WebView {

	static final String TAG = CompatibleWebView.class.getSimpleName();

	/**
	 * Keyed by result name; onJsPrompt finds a waiting JSExecutResult here either under the page
	 * URL or under the callback name parsed from the prompt message. Null until init runs.
	 */
	Map<String, JSExecutResult> mJSExecutResults;

	/**
	 * False from init until a successful page finish; written on WebView callbacks and read by
	 * JSExecutor.waitingLoadBaseJs while it polls from a worker thread.
	 */
	boolean loaded;
	static long startLoadTime;

	public CompatibleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CompatibleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompatibleWebView(Context context) {
		super(context);
	}

	/**
	 * Order matters: the map must exist before JSExecutor adds entries, and both clients must be
	 * installed before loadUrl so that the finish of this load is seen. With a null callback no
	 * JSBridge object is exposed.
	 */
	public void init(JsEventSettingCallback callback) {
		loaded = false;
		mJSExecutResults = new HashMap<String, JSExecutResult>();
		settingWebView();
		JSBridge jsBridge = null;
		if (callback != null) {
			jsBridge = new JSBridge(callback);
			super.addJavascriptInterface(jsBridge, "JSBridge");
		}
		LeJsUpgradeManager.checkInitlocalJs(getContext());
		String jsPageUrl = LeConfigSaveHelper.getLocalJsPath(getContext());
		if (jsPageUrl != null
				&& !jsPageUrl.startsWith("file://")) {
			jsPageUrl = "file://" + jsPageUrl;
		}
		setWebViewClient(new WebViewClient(jsPageUrl));
		setWebChromeClient(new WebChromeClient(this));
		startLoadTime = System.currentTimeMillis();
		loadUrl(jsPageUrl);
	}

	private void settingWebView() {
		WebSettings settings = getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLightTouchEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
	}

	public void addJSExecutResult(JSExecutResult ret, String resultName) {
		mJSExecutResults.put(resultName, ret);
	}

	public void removeJSExecutResult(String resultName) {
		mJSExecutResults.remove(resultName);
	}
	
	/**
	 * Any plain android.webkit.WebViewClient throws IllegalArgumentException here, which keeps
	 * load tracking in place.
	 */
	@Override
	public void setWebViewClient(android.webkit.WebViewClient webViewClient)
	{
		if (webViewClient instanceof WebViewClient) 
		{
			super.setWebViewClient(webViewClient);
		}
		else 
		{
			throw new IllegalArgumentException("请使用 CompatibleWebView.WebViewClient");
		}
	}
	
	@Override
	public void setWebChromeClient (android.webkit.WebChromeClient webChromeClient)
	{
		if (webChromeClient instanceof WebChromeClient) 
		{
			super.setWebChromeClient(webChromeClient);
		}
		else 
		{
			throw new IllegalArgumentException("请使用 CompatibleWebView.WebChromeClient");
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	class WebViewClient extends android.webkit.WebViewClient {
		private String mBaseUrl;
		/**
		 * Never reset, so after one error this client can no longer mark the page loaded.
		 */
		private boolean mFailed;

		public WebViewClient(String baseUrl) {
			mBaseUrl = baseUrl;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LeLog.i(TAG, "onReceivedError: " + description + " failurl="
					+ failingUrl);
			mFailed = true;
			CompatibleWebView.this.loaded = false;
		}

		public void onPageFinished(WebView view, String url) {
			// Matches either the full base URL or just its path, unless the load failed; a null base
			// URL would throw here.
			if (!mFailed && (mBaseUrl.equals(url)||Uri.parse(mBaseUrl).getPath().equals(url))) {
				CompatibleWebView.this.loaded = true;
				LeLog.i(TAG, "load js succeed, time(millis) : "
						+ (System.currentTimeMillis() - startLoadTime));
			}
		}
	}

	// webview如果使用 javascript prompt 功能交互，则加载js页面的时候必须setWebChromeClient
	// 此处通过自定义WebChromeClient 的方式来处理 prompt 的对话框事件
	class WebChromeClient extends android.webkit.WebChromeClient {

		JSPromptUtil jsPromptUtil;

		public WebChromeClient(CompatibleWebView webView) {
			jsPromptUtil = new JSPromptUtil();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * Every return is true, so WebView shows no dialog for any prompt. defaultValue carries
		 * the interface descriptor and message carries the call payload.
		 */
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			String js = defaultValue;
			Object jsInterface = null;
			if (WebViewConfig.isUsePrompt() && jsPromptUtil.isJsInterface(js)) {
				jsInterface = jsPromptUtil.getJsInterface(view, js);
				result.confirm();
			} else {
				// The prompt is cancelled and an error text is built; if a result is waiting under
				// the page URL, it receives that text and is dropped from the map.
				result.cancel();
				String res = null;
				res = JSPromptUtil
						.reportErrorMsg(CompatibleWebView.this,
								"CompatibleWebView js alert  only support 'prompt ' Method , this alert not support！\n url:\n"
										+ url + "\n defaultValue:\n"
										+ defaultValue + "");
				LeLog.ePrint(TAG, "onJsPrompt  " + res);
				JSExecutResult executResult = mJSExecutResults.get(url);
				if (executResult != null) {
					executResult.setResult(res);
					mJSExecutResults.remove(url);
				}
			}

			// 从sourceid中获取interface的类和方法
			if (jsInterface instanceof WJSInterface) {
				// The source ID is split on dots, e.g. "Player.play" gives cName "Player" and
				// mName "play"; anything after a second dot is ignored.
				String names[] = ((WJSInterface) jsInterface).getSourceID()
						.split("\\.");
				String cName = names[0];
				String mName = names[1];
				Map<String, String> params = null;
				String callback = null;
				String jsContext = message;
				HashMap<String, String> mParams = new HashMap<String, String>();
				mParams.put(cName, jsContext);
				params = jsPromptUtil.getParamsInMessage(mParams);
				callback = jsPromptUtil.getCallbackInMessage(mParams);
				LeLog.i(TAG, "--调用native--\n " + cName + " ." + mName + "\n"
						+ params + "\n" + callback + "");
				// When no callback is named (null or the text "null"), action is never invoked and
				// only the start log line is written.
				if (callback != null && !callback.equals("null")) {
					final String message_finaal = message;
					final String sourceid_final = ((WJSInterface) jsInterface)
							.getSourceID();
					// Looked up before action runs and held in a final local, so the executor for
					// ID "1" still reaches it after the map entry is removed below.
					final JSExecutResult mjsExecutResult = mJSExecutResults
							.get(callback);
					// 处理结果需要回调给js的方法、提供对话框里面运行js的回调、
					// sourceid为“1”时表示预加载js完成后的固定回调、此时本地只需要调用一个结果接口
					IJSScriptExecutor postExecutor = null;
					// For ID "1" the executor hands value "0" of the returned map to the waiting
					// result. If reading it throws, e.g. on a null map, the default error JSON is
					// delivered instead. Nothing happens when no result was registered under the
					// callback.
					if (((WJSInterface) jsInterface).getSourceID().equals("1")) {
						postExecutor = new IJSScriptExecutor() {
							@Override
							public void onSdkPridierJsReturn(Map<String, String> Ceventret) throws RemoteException {
								if (mjsExecutResult != null) {
									String result = "{\"error\":-1,\"result\":\"callback is destoryed\"}";
									try {
										result=Ceventret.get("0");
									} catch (Exception e) {
									}
									mjsExecutResult.setResult(result);
								}
							}
						};
					} else {

						// For other IDs the executor throws and catches an exception only to feed
						// its message into an error report built from the original prompt message
						// and sent under this source ID.
						postExecutor = new IJSScriptExecutor() {
							@Override
							public void onSdkPridierJsReturn(Map<String, String> Ceventret) throws RemoteException {
								try {
									throw new NullPointerException("可执行上下文环境为空");
								} catch (Exception e) {
									PlayInterface6Params playInterface6Params = ((PlayInterface6Params) JSPromptUtil
											.getParamsBean(message_finaal));
									playInterface6Params
											.setErrorInfo(e.getMessage());
									JSPromptUtil
											.reportErrorMsg(
													null,
													sourceid_final,
													playInterface6Params
															.getCallbackObj(),
													playInterface6Params
															.toJSONString());
								}

							}
						};
					}
					try {
						((WJSInterface) jsInterface).action(params,
								postExecutor);
					} catch (Exception e) {
						PlayInterface6Params playInterface6Params = ((PlayInterface6Params) JSPromptUtil
								.getParamsBean(message));
						playInterface6Params.setErrorInfo(e.getMessage());
						JSPromptUtil
								.reportErrorMsg(
										null,
										((WJSInterface) jsInterface)
												.getSourceID(),
										playInterface6Params.getCallbackObj(), playInterface6Params.toJSONString());
					}

					PlayInterface5Params o = ((PlayInterface5Params) JSPromptUtil
							.getParamsBean(message));
					LeLog.i(TAG, "--调用native-over-\n " + cName + " ." + mName
							+ "\n" + params + "\n" + callback
							+ o.errorMessage);
					// Removed once action returns, whether or not the executor has fired yet.
					mJSExecutResults.remove(callback);
				}
			}
			return true;
		}
	}

}
