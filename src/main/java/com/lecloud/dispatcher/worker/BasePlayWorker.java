/*
 * Shared base for the live and on-demand play workers. It holds the context, JS proxy, CDE helper,
 * media info and the UI callback, and it times the auth and dispatcher stages. The constructor
 * registers the worker as the CDE callback and builds the first JS uuid. Subclasses start with
 * startAuth and later call requestDispacher, which closes any open CDE stream and restarts the
 * dispatcher timer. The CDE then reports back through onStartCdeUrl and getUrlSuceeful, and
 * getUrlSuceeful hands the final URL to workerCallback.playVideoByUrl. registerCallback must be
 * called before any of these callbacks fire, because workerCallback is used without a null check.
 */
package com.lecloud.dispatcher.worker;

import android.content.Context;

import com.lecloud.ad.AdManager;
import com.lecloud.base.net.BaseHttpData;
import com.lecloud.dispatcher.callback.cde.CDECallBack;
import com.lecloud.dispatcher.callback.controller.WorkerListener;
import com.lecloud.dispatcher.cde.CDEHelper;
import com.lecloud.entity.event.PlayError;
import com.lecloud.js.webview.JavaJsProxy;
import com.lecloud.leutils.DataUtils;
import com.lecloud.leutils.LeLog;

import java.util.LinkedHashMap;

/**
 * 点播 直播公用的播放器的类
 */
public abstract class BasePlayWorker extends BaseWorkerRequestUseTime implements
        CDECallBack, WorkerListener {
    private static final String TAG = BasePlayWorker.class.getSimpleName();
    public Context context;

    protected AdManager adManager;
    public JavaJsProxy jsProxy;
    protected CDEHelper mCdeHelper;
    /**
     * UI callback set only through registerCallback; onCDEInitFailed, getUrlSuceeful and
     * refreshMediaInfo call it directly, so it must be set first.
     */
    public DispacherCallback workerCallback;

    // clarity 清晰度； defaultDefinition 默认情况下创建的清晰度
    public LinkedHashMap<String, String> videoRateMap = new LinkedHashMap<String, String>();
    /**
     * Stored by setDefaultDefinition; nothing in this class reads it.
     */
    public String defaultDefinition;

    protected BaseHttpData baseHttpData;
    protected MediaInfo mediaInfo;
    // 是否为HLS播放 默认false
    protected boolean mIsHLS = false;
    protected String videoUrl;
    /**
     * Non-null while a CDE stream is open; checkRevertTime and stopCDEPlay test it, and
     * stopCDEPlay sets it back to null after closing the stream.
     */
    protected String startCdeUrl;
    protected String mDefinition;
    protected String arkId;
    // 使用JS的uuid进行处理 tmpJSuuidFlag jsuuid每种标识 用于区分
    private int tmpJSuuidFlag = -1;
    private String tmpJsUUID;

    public BasePlayWorker(Context context, JavaJsProxy jsProxy) {
        this.context = context;
        this.jsProxy = jsProxy;
        adManager = new AdManager();
        mCdeHelper = CDEHelper.newInstance(context);
        // Routes the CDE callbacks to this worker; destory unregisters it.
        mCdeHelper.registerCallBack(this);
        tmpJsUUID = DataUtils.createJsUUID(context);
        // Runs after tmpJsUUID is assigned so the first id, suffix 0, is built on the real base
        // id.
        refreshJsUUid();
        mediaInfo = new MediaInfo();
    }

    /**
     * 用于设置提供给ui界面的回调
     * 
     * @param dispacherCallback
     */
    public void registerCallback(DispacherCallback dispacherCallback) {
        this.workerCallback = dispacherCallback;
    }

    /**
     * 每次重试的时候需要调用的方法
     */
    protected void startAuth() {
        // A retry starts from zero timings and an empty rate map, so rates from an earlier attempt
        // can't be offered again.
        requestMeiziTime = 0;
        requestDispacherTime = 0;
        startRequestMeiziTime = System.currentTimeMillis();
        videoRateMap.clear();

    }

    /**
     * 设置当前是否为HSL播放
     * 
     * @param mIsHLS
     */
    public void setmIsHLS(boolean mIsHLS) {
        this.mIsHLS = mIsHLS;
    }

    /**
     * 按照用户选择的视频清晰度进行播放
     * 
     * @param rate
     */
    public void playVideoByDefinition(String rate) {
        // The base version only restarts the dispatcher timer and does not use rate; subclasses
        // override it to pick and request the stream.
        startRequestDispacherTime = System.currentTimeMillis();
        checkRevertTime();
    }

    public void playVideoByDefinition(String rate, int seekTime) {
        startRequestDispacherTime = System.currentTimeMillis();
        checkRevertTime();
    }

    /**
     * 再次点播时候 需要将调度用的时间清0
     */
    private void checkRevertTime() {
        // A set startCdeUrl means an earlier stream was started, so this is a repeat play and the
        // old stage times are cleared. This must run before requestDispacher, whose stopVideo
        // nulls startCdeUrl.
        if (null != startCdeUrl) {
            requestMeiziTime = 0;
            requestAdTime = 0;
            adJoint = 0;
        }
    }

    /**
     * 加载调度服务器url
     * 
     * @param streamUrl
     *            调度服务器使用的url
     */
    protected void requestDispacher(String streamUrl) {
        // Closes the previous CDE stream before a new dispatch so two streams are not left open.
        stopVideo();
        requestDispacherTime = 0;
        startRequestDispacherTime = System.currentTimeMillis();
    }

    @Override
    public void onWorkSuccess(Object obj, BaseHttpData externalObj) {
        this.baseHttpData = externalObj;

    }

    @Override
    public void onCDEInitSuceeful() {
        LeLog.d(TAG, "[onCDEInitSuceeful]");
    }

    @Override
    public void onCDEInitFailed(int i) {
        LeLog.ePrint(TAG, "onCDEInitFailed:" + i);
        // Reports the CDE init failure to the UI as error code 100.
        workerCallback.onPlayError(new PlayError(100));
    }

    @Override
    public void getUrlSuceeful(String newURL) {
        // Time from the requestDispacher call to the resolved URL, in milliseconds.
        requestDispacherTime = System.currentTimeMillis()
                - startRequestDispacherTime;
        videoUrl = WorkerUtils.reloadUrl(newURL);
        LeLog.dPrint(TAG, "获取到播放url:" + videoUrl);
        workerCallback.playVideoByUrl(videoUrl);
    }

    @Override
    public void onStartRequestCdn(String cdnIp) {
        LeLog.dPrint(TAG, "[onStartRequestCdn]:" + cdnIp);
    }

    @Override
    public void onStartCdeUrl(String cdeUrl) {
        startCdeUrl = cdeUrl;
        LeLog.d(TAG, "[onStartCdeUrl] " + cdeUrl);
    }

    /**
     * 纯停止播放 停止播放视屏 关闭CDE连接
     */
    public void stopVideo() {
        stopCDEPlay();
    }

    /**
     * 播放结束之后调用此方法
     */
    public void destory() {
        LeLog.d(TAG, "play worker destory");
        stopVideo();
        // Guarded here, although the constructor always assigns mCdeHelper.
        if (mCdeHelper != null)
            mCdeHelper.unregisterCallBack(this);

    }

    /**
     * 关闭cde连接
     */
    private void stopCDEPlay() {
        // Does nothing when no stream is open; nulling the URL makes a second call a no-op.
        if (null != startCdeUrl) {
            LeLog.d(TAG, "[stopCdePlay]" + startCdeUrl);
            mCdeHelper.stopCdePlay(startCdeUrl);
            startCdeUrl = null;
        }
    }

    /**
     * 获取并返回当前的 JSUUID
     * 
     * @return
     */
    public String getCurrentJsUUID() {
        // Joins the base id and the counter with an underscore, e.g. counter 2 gives base + "_2".
        return tmpJsUUID + "_" + +tmpJSuuidFlag;
    }

    public void refreshJsUUid() {
        // Raises the counter, then pushes the new id to the JS context only if the proxy and its
        // context exist; otherwise only the local value changes.
        tmpJSuuidFlag++;
        if (jsProxy != null && jsProxy.getSdkPrividerJsContext() != null)
            jsProxy.getSdkPrividerJsContext().setJsUUID(getCurrentJsUUID());
    }

    @Override
    public void setArkId(String arkId) {
        this.arkId = arkId;
    }

    @Override
    public void refreshMediaInfo() {
        workerCallback.setMediaInfo(mediaInfo);

    }

    @Override
    public void setDefaultDefinition(String dataUtils_defaultRate) {
        this.defaultDefinition = dataUtils_defaultRate;
    }

}
