/*
 * Entry point for Java code that calls into the JS layer. The constructor builds and initialises a
 * CompatibleWebView with the SDK context as its JS event callback, and adds a JSExecutor and a
 * one-thread executor. Each public call turns an action and its data into a
 * lecloudMobileSdk.JsBridge.call(...) expression via makeJs and hands it to runJs. Off the main
 * thread the expression runs at once and its result is returned. On the main thread it is queued
 * as a JsExecutorTask, whose result comes back to the main thread through mainHandler. destory
 * releases the view and stops the worker.
 */
package com.lecloud.js.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lecloud.js.event.SdkPrividerJsContext;
import com.lecloud.js.webview.JSExecutor.JsReturnDataCallback;
import com.lecloud.js.webview.entity.JavaJsResult;
import com.lecloud.js.webview.entity.JsResponseType;
import com.lecloud.leutils.LeLog;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Java调用JS的代理类
 */
public class JavaJsProxy {
	public static final String ACTION_BUFFEREMPTY = "bufferEmpty";
	public static final String ACTION_BUFFERFULL = "bufferFull";
	public static final String ACTION_CONNECT = "connect";
	public static final String ACTION_DEFINITION = "definition";
	public static final String ACTION_ERROR = "error";
	public static final String ACTION_INIT = "init";
	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_PLAY = "play";
	public static final String ACTION_PLAYSTOP = "playStop";
	public static final String ACTION_RESUME = "resume";
	public static final String ACTION_SEEK = "seek";
	public static final String ACTION_START = "start";
	public static final String ACTION_STOPPLAY = "stopPlay";

	public static final String TAG = "JavaJsProxy";

	private static final String JS_HOME = "lecloudMobileSdk.JsBridge";

	private SdkPrividerJsContext jsContext;
	Handler mainHandler;
	JSExecutor jsExecutor;

	private CompatibleWebView mWebView;

	/**
	 * One worker thread, so queued scripts run one at a time in submission order and a slow wait
	 * delays all that follow.
	 */
	private ExecutorService singleThreadService;

	public JavaJsProxy(SdkPrividerJsContext jsContext, Context context) {
		this.jsContext = jsContext;
		mainHandler = new Handler(Looper.getMainLooper());
		mWebView = new CompatibleWebView(context);
		mWebView.init(jsContext);
		jsExecutor  = new JSExecutor(mWebView);
		// 创建使用自定义线程工厂的单线程线程池
		singleThreadService = Executors
				.newSingleThreadExecutor(new MyThreadFactory(this));
	}

	/**
	 * 动态执行js &通过JSBridge.call的方式调用js
	 * 
	 * @param action
	 * @param json
	 * @param callback
	 *            通知js上报操作结果
	 */
	public void request(final String action, JSONObject json,
						final JsReturnDataCallback callback) {
		final long statrtTime=System.currentTimeMillis();
		String js = makeJs("request", json, true);
		runJs(js, action, new JsReturnDataCallback() {
			@Override
			public void result(JavaJsResult result) 
			{
				double dTime= Double.parseDouble(String.valueOf(System.currentTimeMillis()-statrtTime))/1000;
				LeLog.dPrint(TAG+".", "请求"+action+"耗时:"+new DecimalFormat("0.00").format(dTime)+"s");
				if (JavaJsProxy.this.jsContext != null) 
				{
					if (result.getJsResponseType() != null) 
					{
						JavaJsProxy.this.jsContext.onJSEvent(
								result.getJsResponseType(), action,
								result.getResult());
					} 
				}
				if (callback != null) 
				{
					callback.result(result);
				}
			}
		}, JsResponseType.REQUEST, true);
	}

	/**
	 * 动态执行js & 通过JSBridge.call的方式调用js
	 * 
	 * @param action
	 * @param jsonObject
	 * @param callback 根据需要处理js回调js返回的结果
	 */
	public JavaJsResult response(final String action, JSONObject jsonObject,
								 JsReturnDataCallback callback) {
		long statrtTime=System.currentTimeMillis();
		String js = makeJs("response", jsonObject, true);
		// Called on the main thread this returns null, and the result arrives only through
		// callback.
		JavaJsResult runJs = runJs(js, action, callback, JsResponseType.RESPONSE, true);
		double dTime= Double.parseDouble(String.valueOf(System.currentTimeMillis()-statrtTime))/1000;
		LeLog.dPrint("HttpJsProxy", "请求"+action+"后js过滤结果耗时:"+new DecimalFormat("0.00").format(dTime)+"s");
		return runJs;
	}

	/**
	 * 通知不需要js返回的调用，比如通知播放器播放
	 * @param action
	 * @param data
	 * @param callback
	 */
	public void postEvent(String action, Object data, boolean callback) {
		String js = makeJs(action, data, callback);
		// No callback is given, so on the main thread the queued task runs the script unreported.
		runJs(js, null, null, null, false);
	}

	private JavaJsResult runJs(final String js,final String tagTodo, final JsReturnDataCallback callback,
							   final JsResponseType responseType, final boolean callback2) {
		// After destory the view is null, nothing runs and null is returned.
		if(mWebView != null){
			
			// 非主线程时同步执行并返回结果，主线程时提交到单线程池异步执行
			if (Looper.myLooper() != Looper.getMainLooper()) {
				String resultStr = jsExecutor.executeOnChildThread(js,tagTodo,callback2);
				return new JavaJsResult(resultStr, responseType);
			}else{
				// The returned Future is dropped; results come back only through the task's
				// callback.
				singleThreadService.submit(new JsExecutorTask(this,js,tagTodo,callback,responseType,callback2));				
			}
		}
		return null;
	}

	/**
	 * Example: makeJs("seek", 30, true) gives lecloudMobileSdk.JsBridge.call("seek",30). A String
	 * or JSONObject is quoted instead, so JS receives JSON text. With callback false the data is
	 * left out.
	 */
	private String makeJs(String action, Object data, boolean callback) {
		StringBuilder sb = new StringBuilder();
		sb.append(JS_HOME).append(".").append("call").append("(")
				.append(toJsString(action));
		if (callback) {
			sb.append(",");
			boolean containsStr = false;
			if (data instanceof String || data instanceof JSONObject) {
				containsStr = true;
			}
			if (containsStr) {
				sb.append(toJsString(data != null ? data.toString() : ""));
			} else {
				sb.append(data);
			}
		}

		sb.append(")");

		return sb.toString();
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value != null ? value : "null")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029")
				.replace("%", "\\u0025");
	}

	public SdkPrividerJsContext getSdkPrividerJsContext() {
		return jsContext;
	}

	/**
	 * Loads an empty URL before destroy, then clears the field so later runJs calls do nothing;
	 * the worker is stopped last.
	 */
	public void destory() {
		try {
			if(mWebView != null){
				mWebView.loadUrl("");
				mWebView.destroy();
				mWebView = null;
			}
		} catch (Exception e) {
			LeLog.ePrint(".JavaJsProxy.", "javajsProxy:[destory]\n", e);
		}
		shutDown();
	}

	private void shutDown() {
		// 根据自己使用需要在某个地方关闭线程池
		try {
			if (singleThreadService != null
					&& !singleThreadService.isShutdown()) {
				// shutdownNow drops queued tasks, so their callbacks never fire, and interrupts
				// the running one.
				singleThreadService.shutdownNow();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		shutDown();
	}

}
