/*
 * Runs one CDE service for the app and turns dispatch URLs into play URLs. Creating the instance
 * registers a cde_ready receiver and starts CDE; stopCde undoes both and clears the static
 * instance, so the next newInstance starts a fresh service. getUrl linkshell-encrypts a URL and
 * appends live or VOD query parameters. It then either asks CDE for the play URL on a background
 * task or sends the request over CDN through LeJsHttp. Results go to the given WorkerListener, or
 * to the node callback set beforehand.
 */
package com.lecloud.dispatcher.cde;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lecloud.base.net.BaseCallback;
import com.lecloud.base.net.BaseJsonParser;
import com.lecloud.dispatcher.callback.cde.CDECallBack;
import com.lecloud.dispatcher.callback.controller.WorkerListener;
import com.lecloud.entity.event.PlayError;
import com.lecloud.js.http.LeJsHttp;
import com.lecloud.js.webview.JavaJsProxy;
import com.lecloud.js.webview.entity.UrlBody;
import com.lecloud.leutils.LeLog;
import com.lecloud.leutils.SystemUtils;
import com.letv.pp.func.CdeHelper;
import com.letv.universal.iplay.EventPlayProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CDEHelper {
	public static final String TAG = CDEHelper.class.getSimpleName();
	private final Context mContext;
	CdeHelper mCdeHelper;
	/**
	 * Registered CDE observers, kept free of duplicates; stopCde empties it.
	 */
	List<CDECallBack> mObservers = new ArrayList<CDECallBack>();
	private CDEHelper$CDEStatusReceiver mCdeReceiver;
	private BaseCallback mNodeCallBack;
	private BaseJsonParser mNodeParser;

	private static CDEHelper mCDEHelper;
	/**
	 * The receiver is registered before CDE starts so a ready broadcast sent as soon as the
	 * service is up can be received.
	 */
	private CDEHelper(Context context){
		this.mContext = context;

		registerReceiver();
		startCde();
	}
	
	/**
	 * Double-checked lazy creation: the context from the first call, or the first call after
	 * stopCde, is the one kept, and later contexts are ignored.
	 */
	public static CDEHelper newInstance(Context context) {
		if (mCDEHelper == null) {
			synchronized (CDEHelper.class) {
				if(mCDEHelper == null) {
					mCDEHelper = new CDEHelper(context);
				}
			}
		}
		return mCDEHelper;
	}

	public void setNodeCallBack(BaseCallback mNodeCallBack) {
		this.mNodeCallBack = mNodeCallBack;
	}

	public void setNodeParser(BaseJsonParser mNodeParser) {
		this.mNodeParser = mNodeParser;
	}

	public void registerCallBack(CDECallBack back){
		if(mObservers != null && !mObservers.contains(back))
			mObservers.add(back);
	}
	
	public void unregisterCallBack(CDECallBack back){
		if(mObservers != null )
			mObservers.remove(back);
	}

	public List<CDECallBack> getObserver(){
		return mObservers;
	}
	
	/**
	 * Afterwards this object holds no CDE helper; newInstance returns a new object that restarts
	 * the service.
	 */
	public void stopCde(){
		unregisterReceiver();
		if(mCdeHelper != null)
			mCdeHelper.stop();
		mCdeHelper = null;
		mCDEHelper = null;
		if(mObservers != null)
			mObservers.clear();
	}

	private void startCde(){
		LeLog.d(TAG, "startCde");
		mCdeHelper = CdeHelper.getInstance(this.mContext,
				CDEParamsUtils.genCdeInitParams());
		mCdeHelper.start();
		LeLog.dPrint(TAG, "[startCde]");
	}

	private void registerReceiver() {
		if (this.mCdeReceiver == null)
			this.mCdeReceiver = new CDEHelper$CDEStatusReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.letv.pp.action.cde_ready");
		this.mContext.registerReceiver(this.mCdeReceiver, filter);
	}

	private void unregisterReceiver() {
		if (this.mCdeReceiver != null)
			this.mContext.unregisterReceiver(this.mCdeReceiver);
		this.mCdeReceiver = null;
	}
	
	public String getCDEVersion() {
		return mCdeHelper.getServiceVersion();
	}

	public String getLinkShellUrl(String url) {
		// An empty or null URL returns "", CDE not ready returns null, and otherwise the result is
		// the linkshell-encrypted URL.
		return TextUtils.isEmpty(url) ? "" : cdeIsReady() && mCdeHelper != null
				? mCdeHelper.getLinkshellUrl(url) : null;
	}

	/**
	 * 
	 * @param url
	 *            初始的cdn 调度地址
	 * @param useCde
	 *            是否使用Cde 服务本地调度 true 代表使用Cde 本地调度 false 代表使用CDN 调度
	 * @param isLive
	 *            是否是直播
	 * @param isDrm
	 *            是否drm 加密
	 * @param videoId
	 *            视频id
	 */
	public void getUrl(String url, String uuid,
					   boolean useCde, boolean isLive, boolean isDrm, String videoId, JavaJsProxy javaJsProxy, String custId, WorkerListener listener) {
		url = this.mCdeHelper.getLinkshellUrl(url);
		String other = null;
		LeLog.dPrint(TAG, "Linkshell:" + url);
		// If encryption yields an empty URL, PlayError 104 is reported and nothing else happens.
		if (TextUtils.isEmpty(url))
			listener.onWorkFail(new PlayError(104, "LinkShell加密失败"));
		else {
			// A uuid of "-" skips all added query parameters. Otherwise live uses liveid and VOD
			// uses vid with a bcloud_ channel, then uuid, fixed p1/p2/p3 values and custid are
			// appended.
			if(!uuid.equals("-")){
				url += isLive?CDEParamsUtils
						.genLiveParams(videoId, custId, uuid) : CDEParamsUtils
						.genVodParams(videoId, custId, uuid);
				url += "&uuid="+uuid;
				url+="&p1=3&p2=32&p3=322";
				url += "&custid="+custId;
			}

			// Each CDE branch notifies the listener the same way. They differ only in whether
			// other asks CDE for mp4, which happens for DRM VOD on devices without M3U8 support.
			if (useCde) {
				if ((isLive) || (!isDrm)) {
					onStartCdeUrl(listener, url);
				} else {
					LeLog.d(TAG,
							"[getPlayUrl]sdk version:"
									+ SystemUtils.getSDKVersion()
									+ ",cpu level:"
									+ SystemUtils.getSupportLevel());
					if (SystemUtils.isSupportM3u8()) {
						onStartCdeUrl(listener, url);
					} else {
						other = "mediatype=mp4";
						onStartCdeUrl(listener, url);
					}
				}
				
				LeLog.dPrint(TAG, "通过CDE的getPlayerUrl 之前：  isDrm:"
						+ isDrm + ",url:" + url);

				// The play URL itself arrives later, through getUrlSuceeful or onWorkFail from the
				// background task.
				getHisPlayerUrl(url, other, listener);
			} else if (!TextUtils.isEmpty(url)) {
				// Without CDE, the dispatch host name is replaced by a fixed IP address before the
				// CDN request is built.
				String replace = url.replace("live.dispatch.example", "203.0.113.10");
				loadUrlFromCdn(replace, javaJsProxy);
			}
		}
	}

	@SuppressLint("NewApi")
	private void getHisPlayerUrl(final String url, final String other,
			final WorkerListener listener) {
		// doInBackground runs the blocking CDE lookup off the main thread, and onPostExecute
		// handles the result on the main thread.
		new AsyncTask<String, String, String>(){
			protected String doInBackground(String[] params) {
				String result = null;
				// The field is read once, so a stopCde that clears it while the task runs yields a
				// null result instead of a call on a missing helper.
				CdeHelper cdeHelper = mCdeHelper;
				if(cdeHelper == null)
					return result;
				if(other == null)
					result = cdeHelper.getPlayUrlSync(url);
				else
					result = cdeHelper.getPlayUrlSync(url, other);
					return result;
			}
			
			protected void onPostExecute(String result) {
				if(result != null && !"".equals(result)){
					JSONObject jo = null;
					try {
						jo = new JSONObject(result);
					} catch (JSONException e) {
						LeLog.ePrint(TAG, "过载保护 得到的结果不是json字符串，请求的Url是:"+url+";参数是:"+other+",得到的结果是："+result);
						listener.onWorkFail( new PlayError(EventPlayProxy.CDE_ERROR_OVERLOAD_PROTECTION,"过载保护 结果不是标准格式"));
						stopCdePlay(url);
						return;
					} 
					String playerUrl = jo.optString("playUrl");
					// -3 is the fallback when errCode is absent or not a number, so it marks a
					// reply without a status.
					int errorCode = jo.optInt("errCode",-3);
					// Empty playUrl is checked first, so even errCode 0 fails without one; success
					// needs both a playUrl and errCode 0. Every failure path also stops CDE play
					// for this URL.
					if(TextUtils.isEmpty(playerUrl)){
						LeLog.ePrint(TAG, "过载保护 得到的json中PlayerUrl为空，请求的Url是:"+url+";参数是:"+other+",得到的结果是："+errorCode);
						listener.onWorkFail( new PlayError(EventPlayProxy.CDE_ERROR_OVERLOAD_PROTECTION,"过载保护 结果中播放地址为空"));
						stopCdePlay(url);
					}
					else if(errorCode == 0)
						listener.getUrlSuceeful(playerUrl);
					else if(errorCode == -3){
						LeLog.ePrint(TAG, "过载保护 得到的结果中拿不到ErrorCode，请求的Url是:"+url+";参数是:"+other+",得到的结果是："+errorCode);
						listener.onWorkFail(new PlayError(EventPlayProxy.CDE_ERROR_OVERLOAD_PROTECTION,"过载保护  结果中无状态类型"));
						stopCdePlay(url);
					}else{
						LeLog.ePrint(TAG, "过载保护 请求出错，请求的Url是:"+url+";参数是:"+other+",得到的结果是："+errorCode);
						PlayError e = new PlayError(EventPlayProxy.CDE_ERROR_OVERLOAD_PROTECTION,"过载保护  结果中状态显示不能播放");
						e.setErrorCode(String.valueOf(errorCode));
						listener.onWorkFail(e);
						stopCdePlay(url);
					}
				}else{
					LeLog.ePrint(TAG, "过载保护 拿不到播放地址，请求地址是："+url+";参数是:"+other);
					listener.onWorkFail(new PlayError(EventPlayProxy.CDE_ERROR_OVERLOAD_PROTECTION,"过载保护  获取不到正确的结果"));
					stopCdePlay(url);
				}
			}
		}.execute(url);
	}

	private void onStartCdeUrl(WorkerListener listener, String url) {
		if(listener != null)
			listener.onStartCdeUrl(url);
	}

	/**
	 * 通过CDN请求url
	 */
	private void loadUrlFromCdn(String livingUrl, JavaJsProxy javaJsProxy) {

		LeLog.dPrint(TAG, "linkshell加密前的调度地址" + livingUrl);
		// 获取加密后的调度地址
		String online_url = mCdeHelper.getLinkshellUrl(livingUrl);
		LeLog.dPrint(TAG, "linkshell加密后的调度地址" + online_url);

		// 访问网络 得到真实的播放地址
		LeLog.dPrint(TAG, "访问网络 得到真实的播放地址");
		LeLog.dPrint(TAG, "开始访问调度服务器");

		// One GET request whose host and query variables are parsed from the encrypted URL. The
		// response goes to the callback and parser last given to setNodeCallBack and
		// setNodeParser.
		final List<UrlBody> urls = new ArrayList<UrlBody>();
		Map<String, String> varible = LeJsHttp.getVariables(online_url);
		String apiHost = LeJsHttp.getAPIHost(online_url);
		UrlBody body = new UrlBody(apiHost, "GET", varible, null, 1, 5000, 1);
		urls.add(body);

		LeJsHttp netWork = new LeJsHttp(mContext, "通过cdn获取url", javaJsProxy, urls,mNodeCallBack, mNodeParser);
		netWork.doWork();
	}

	/**
	 * 停止播放
	 */
	public void stopCdePlay(String url) {
		if (mCdeHelper != null)
			mCdeHelper.stopPlay(url);
	}
	
	public long getCdeServicePort(){
		// Returns -1 once stopCde has cleared the helper.
		return mCdeHelper!=null?mCdeHelper.getServicePort():-1;
	}

	public boolean cdeIsReady() {
		return mCdeHelper != null ? mCdeHelper.isReady() : false;
	}
	
}
