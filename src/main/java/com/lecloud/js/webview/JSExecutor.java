/*
 * Runs JavaScript in a CompatibleWebView for a non-main thread and, when asked, blocks until the
 * script's value comes back. executeOnChildThread first polls the view's loaded flag. It then
 * wraps the script in a try/catch function and posts it as a javascript: URL to the main thread
 * through mainHandler. For a result it registers a JSExecutResult under a fresh name, injects a JS
 * object of that name, and waits for the script to call its confirm with a JSON {error,result}
 * string. Calling it on the main thread would block the very handler that loads the script.
 */
package com.lecloud.js.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lecloud.js.webview.entity.JavaJsResult;
import com.lecloud.leutils.LeLog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * description javascript 执行任务对象
 * </p>
 * 
 */
public class JSExecutor {

	public static final String TAG = "JSExecutor";

	CompatibleWebView mWebView;
	private static final AtomicLong RESULT_NAMES = new AtomicLong();
	
	public JSExecutor(CompatibleWebView webView) 
	{
		mWebView = webView;
		// Bound to the main looper, so every loadUrl runs on the thread the WebView needs,
		// whichever thread called executeOnChildThread.
		mainHandler = new Handler(Looper.getMainLooper()) 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if (msg.getData() != null&& msg.getData() instanceof Bundle) 
				{
					String script = msg.getData().getString("script");
					mWebView.loadUrl(script);
					LeLog.i(TAG,"loadscript: "+script);
				}
			}
		};
	}

	/**
	 * execute js in other child thread!
	 * @param script javascript string
	 * @param tagTodo todo tag
	 * @param needResult 是否需要获取执行结果
	 * @return 结果拼接
	 */
	public String executeOnChildThread(String script,String tagTodo,boolean needResult) 
	{
		String result =null;
		if (mWebView==null) 
		{
			result = "{\"error\":" + -2+ ",\"result\":\"webview is destoryed!\"}";
		}
		else 
		{
			result = "{\"error\":" + -2+ ",\"result\":\"JavaScript load timeout!\"}";
			try {
				waitingLoadBaseJs(tagTodo);
			} catch (TimeoutException e1) 
			{
				return result;
			}
			// Fire and forget: returns "" as soon as the script is queued, before it has run.
			if (!needResult) 
			{
				executeBaseScript(script,null,null,needResult);
				result="";
			}
			else 
			{
				JSExecutResult ret = new JSExecutResult();
				// The name doubles as the JS interface name and the result map key; the sequence
				// keeps two calls in the same millisecond apart.
				String name = "js" + System.currentTimeMillis() + "_" + RESULT_NAMES.incrementAndGet();
				// Registered before the script is posted, so the entry already exists when the
				// page calls back under this name.
				mWebView.addJSExecutResult(ret, name);
				executeBaseScript(script, ret, name,needResult);
				try {
					result = ret.waitForResult();
					
				} catch (TimeoutException e) 
				{
					result =  "{\"error\":" + -2+ ",\"result\":\"JavaScript execute timeout!\"}";
					LeLog.ePrint("111", "execute js time out next remove interface:"+name);
				}
				mWebView.removeJSExecutResult(name);
			}
		}
        return result;
	}

	/**
	 * 将脚本包装成带异常捕获的函数，交给主线程执行；
	 * needResult 为 true 时通过名为 name 的接口回传执行结果
	 */
	@SuppressWarnings("unused")
	private void executeBaseScript(String script,Object ret,String name,boolean needResult){
		// Strips wrapper syntax so the script can follow "result.result=": "javascript:foo();"
		// becomes "foo()". The script must therefore be a single expression; a statement such as
		// "var a=1" makes the whole function fail to parse, and the catch never reports it.
		if (script.startsWith("javascript:")) {
			script = script.substring("javascript:".length());
		}
		if (script.endsWith(";")) {
			script = script.substring(0, script.length()-1);
		}

		StringBuilder jsExecutLine =new StringBuilder();
		jsExecutLine.append("javascript:(");
		
		jsExecutLine.append("function(){");
		
		if (needResult) 
		{
			Map<String, Object> executRetObj = new HashMap<String, Object>();
			executRetObj.put(name, ret);
			String jsCallback = JSPromptUtil.generateInterfaceJS(null, executRetObj);
			jsExecutLine.append(jsCallback).append(";");
		}

		jsExecutLine.append("var result=new Object();");
		jsExecutLine.append("try{");
		jsExecutLine.append("result.error=").append(WebViewConfig.ERROR_JS_EXECUTOR_OK).append(";");
		jsExecutLine.append("result.result=").append(script).append(";");
		jsExecutLine.append("}catch(e){");
		jsExecutLine.append("result.error=").append(WebViewConfig.ERROR_JS_EXECUTOR_JS).append(";");
		jsExecutLine.append("result.result=e.name+':'+e.message;");
		jsExecutLine.append("}");
		if (needResult) 
		{
			jsExecutLine.append(name).append(".confirm(JSON.stringify(result));");
		}
		else 
		{
			if (script.length()>50) 
			{
				script = script.substring(0,50)+"...";
			}
			script = script.replaceAll("\"", "'");
			jsExecutLine.append("if(result.error ==").append(WebViewConfig.ERROR_JS_EXECUTOR_JS).append(")")
			.append("{").append("console.error(\"").append("run script error! script:'")
			.append(script).append("\"  ").append("+ result.result)}");
		}
		jsExecutLine.append("})()");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("script",jsExecutLine.toString());
		msg.setData(bundle);
		mainHandler.sendMessage(msg);
		jsExecutLine.setLength(0);
	}

	private Handler mainHandler;
	

	/**等待js加载完成*/
	private void waitingLoadBaseJs(String tagTodo) throws TimeoutException
	{
		synchronized (this) {
			long waitTime=0;
			long startTime = System.currentTimeMillis();
			while (!mWebView.isLoaded()) 
			{
				try {
					wait(WebViewConfig.EXECUTOR_JS_PERIOD);
				} catch (Exception e) {
					continue;
				}
				waitTime++;
				// waitTime counts pauses, so 2000 / 50 gives a timeout after 40 pauses, about two
				// seconds; an interrupted wait is not counted.
				if ((!mWebView.isLoaded())&&(waitTime*WebViewConfig.EXECUTOR_JS_PERIOD >= WebViewConfig.EXECUTOR_JS_TIMEOUT)) 
				{
					//等待js加载失败
					throw new TimeoutException("load base js Wait timed out");
				}
			}
			if (waitTime!=0) 
			{
				double dTime= Double.parseDouble(String.valueOf(System.currentTimeMillis()-startTime))/1000;
				LeLog.dPrint("HttpJsProxy", "请求"+tagTodo+"之前等待load js耗时:"+new DecimalFormat("0.00").format(dTime)+"s");
			}
		}
	}
	
	public static interface  JsReturnDataCallback
	{
		public void result(JavaJsResult result);
	}
}
