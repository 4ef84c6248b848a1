/*
 * Queued by JavaJsProxy.runJs when it is called on the main thread. It runs one script on the
 * worker thread through the proxy's JSExecutor, blocking there, then posts the outcome, wrapped as
 * a JavaJsResult, to the main thread for the callback.
 */
package com.lecloud.js.webview;

import com.lecloud.js.webview.JSExecutor.JsReturnDataCallback;
import com.lecloud.js.webview.entity.JavaJsResult;
import com.lecloud.js.webview.entity.JsResponseType;

class JsExecutorTask implements Runnable {
	String script;
	String tagTodo;
	JsReturnDataCallback callback;
	JsResponseType responseType;
	boolean needReturnResult;
	final JavaJsProxy proxy;

	public JsExecutorTask(JavaJsProxy p ,String script, String tagTodo,
						  JsReturnDataCallback callback, JsResponseType responseType,
						  boolean needReturnResult) {
		this.proxy = p;
		this.script = script;
		this.tagTodo = tagTodo;
		this.callback = callback;
		this.responseType = responseType;
		this.needReturnResult = needReturnResult;
	}

	@Override
	public void run() {
		// The script always runs; without a callback its result is not reported.
		final String result = proxy.jsExecutor.executeOnChildThread(script,tagTodo,needReturnResult);
		if (callback != null) {
			// Posting here means the callback always runs on the main thread, never on the worker.
			proxy.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.result(new JavaJsResult(result,responseType));
				}
			});
		}
	}
}
