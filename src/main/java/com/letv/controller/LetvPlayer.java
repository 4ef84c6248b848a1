/*
 * Wraps a core player (LecPlayerPlus) and, when the play context enables it, a PlayProxy that
 * resolves playback URLs, behind one player interface. Core callbacks come back through
 * PlayStateCallback and handleMessage, and proxy results come back through
 * update/handleProxyState. Both end in notifyState, which calls the caller's listener and then
 * broadcasts a state bundle on a PlayObservable shared by the statistics, watermark, proxy,
 * info-loader and proxy-observer observers. setPlayContext must come before setParameter, init and
 * prepareAsync, because all three read playContext. In proxy mode, setParameter builds the helpers
 * and prepareAsync starts a URL request; the core is only prepared once PROXY_GET_URL_SUCCESS
 * arrives.
 */
package com.letv.controller;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.lecloud.entity.ActionInfo;
import com.lecloud.entity.LiveInfo;
import com.lecloud.entity.event.PlayError;
import com.lecloud.leutils.LeLog;
import com.lecloud.log.KLog;
import com.letv.controller.loader.InfoLoader;
import com.letv.controller.interfacev1.OnSubstanceListener;
import com.letv.controller.interfacev1.OnTimeShirtListener;
import com.letv.controller.model.PlayProxyModel;
import com.letv.universal.iplay.EventPlayProxy;
import com.letv.universal.iplay.IPlayProxy;
import com.letv.universal.iplay.IPlayer;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.notice.PlayObservable;
import com.letv.universal.notice.PlayProxyObservable;
import com.letv.universal.playercore.LecPlayerPlus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the public player (ISplayer), receives time-shift callbacks from the proxy
 * (OnTimeShirtListener), and observes the proxy's PlayProxyObservable (Observer).
 */
@TargetApi(9)
public class LetvPlayer implements OnTimeShirtListener,ISplayer,Observer {
    /**
     * Shared broadcast channel for state bundles. The constructor adds the statistics observer,
     * the setup methods add the rest, and releaseResources removes them all.
     */
    private PlayObservable observable = new PlayObservable();
    private StatisticsObserver statisticsObserver = null;
    Handler handler = new PlayerHandler(this);
    OnPlayStateListener playStateListener;
    PlayContext playContext;
    /**
     * Created eagerly and set to null by releaseResources, after which the guarded getters return
     * 0, false or null.
     */
    IPlayer lecPlayer = new LecPlayerPlus();
    /**
     * Stays null until setParameter runs in proxy mode and calls setupProxy.
     */
    IPlayProxy<PlayProxyModel> playProxy;
    private WatermarkHelper watermarkHelper;
    private ProxyObserver proxyObserver;
    /**
     * Last known playback URL, set by setDataSource (no proxy), resetPlay and a proxy URL success.
     * It is reused for "replay" and for switching definition without the proxy.
     */
    private String dataSourceUrl;
    private InfoLoader infoLoader;
    /**
     * This relay is what the core actually reports to; the caller's listener is kept separately in
     * playStateListener and is reached through notifyState.
     */
    OnPlayStateListener playStateRelay = new PlayStateCallback(this);
    private OnSubstanceListener substanceListener = new SubstanceCallback(this);

    /**
     * The statistics observer is registered here so it is already listening before any state, such
     * as 205 from init, is published.
     */
    public LetvPlayer() {
        statisticsObserver = new StatisticsObserver();

        observable.addObserver(statisticsObserver);

        LeLog.dPrint("lecplayer","===================================================================================================:S");
        LeLog.dPrint("lecplayer","开始创建播放器");

    }

    /**
     * Only the relay is registered on the core, so core events pass through this class before
     * reaching the caller; onGetTimeShirtUrl later replaces the relay with a time-shift callback.
     */
    @Override
    public void setOnPlayStateListener(OnPlayStateListener listener) {
        playStateListener=listener;
        if (lecPlayer!=null){
            lecPlayer.setOnPlayStateListener(playStateRelay);
        }
    }

    /**
     * In proxy mode this only starts the URL request, and the core is prepared later in
     * handleProxyState. Without the proxy the core is prepared at once and state 200 is published.
     * Both paths return 0.
     */
    @Override
    public int prepareAsync() {
        KLog.i();
        if (playContext.isUsePlayerProxy()){
            playProxy.requestAsync();
        }else {
            lecPlayer.prepareAsync();

            observable.notifyObserverState(200);
        }

        return 0;
    }

    /**
     * The surface is also stored in the context, but only while the core exists.
     */
    @Override
    public void setDisplay(Surface surface) {
        KLog.i();
        if (lecPlayer!=null){
            lecPlayer.setDisplay(surface);
            playContext.setSurface(surface);
        }
    }

    /**
     * Stops and releases the proxy first, then releaseResources tears down observers, helpers and
     * the core. After this, lecPlayer is null and the null-guarded methods do nothing.
     */
    @Override
    public void release() {
        KLog.i();
        if (playProxy!=null){
           playProxy.stop();
        }

        if (playProxy!=null){
            playProxy.release();
        }

        releaseResources();

        LeLog.dPrint("lecplayer","===================================================================================================:End");
    }
    /**
     * State 204 is published before deleteObservers so that observers still receive it. The final
     * release of lecPlayer requires it to be non-null, so teardown runs once per player.
     */
    private void releaseResources(){
        KLog.i();
        observable.notifyObserverState(204);

        if (observable!=null){
            observable.deleteObservers();
        }

        if (playProxy!=null){
            playProxy.release();
        }

        if (infoLoader!=null) {
            infoLoader.release();
        }

        if (sdkPlayer!=null) {
            sdkPlayer.release();
        }

        lecPlayer.release();
        lecPlayer = null;
    }
    /**
     * The resume position is saved before stopCore, while the core can still report its current
     * position; state 201 follows.
     */
    @Override
    public void stop() {
        if (sdkPlayer!=null) {
            sdkPlayer.stop();
        }

        if (lecPlayer!=null) {
            saveLastPosition();
            stopCore();

            observable.notifyObserverState(201);
        }
    }

    /**
     * The status is read before lecPlayer.start(), so observers receive state 202 together with
     * the status the core had before starting.
     */
    @Override
    public void start() {
        if (sdkPlayer!=null){
            sdkPlayer.start();
        }

        if (lecPlayer!=null){
            KLog.d("开始播放-------");
            int status = getStatus();
            KLog.i();
            lecPlayer.start();

            Bundle b = new Bundle();
            b.putInt("state", 202);
            b.putInt("status", status);

            observable.notifyObserverPlus(b);
        }
    }

    @Override
    public void pause() {
        if (sdkPlayer!=null){
            sdkPlayer.pause();
        }

        if (lecPlayer!=null){
            KLog.i();
            lecPlayer.pause();

            observable.notifyObserverState(203);

        }
    }

    @Override
    public int getVideoWidth() {
        return lecPlayer==null? 0: lecPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return lecPlayer==null? 0:lecPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return lecPlayer!=null? lecPlayer.isPlaying():false;
    }

    /**
     * A non-negative msec is an ordinary seek; a negative msec is treated as a time-shift request,
     * which needs the proxy.
     */
    @Override
    public void seekTo(long msec) {
        KLog.d("msec:"+msec);
       if (msec>=0){
           //sdk的playerCore定位
           lecPlayer.seekTo(msec);

           //内部在定位时候更新界面时间
           Bundle b =new Bundle();
           // State 206 carries the target time and the duration so observers can update the
           // displayed time at once, before the seek completes.
           b.putInt("state", 206);
           b.putLong("seekTime", msec);

           long duration=0;
           if (lecPlayer!=null){
               duration=lecPlayer.getDuration();
           }
           b.putLong("duration",duration);

           observable.notifyObserverPlus(b);

           // The seeking flag is cleared in handleMessage when the core reports code 3, 4, 100 or
           // 101.
           this.playContext.setSeeking(true);
       }else if (msec<0){
           // Detaches this player from proxy callbacks during the time-shift; addProxyCallback
           // re-attaches it.
           playProxy.removeCallback(this);
           saveLastPosition();
           stopCore();

           Bundle b = new Bundle();
           b.putInt("state", EventPlayProxy.PLAYER_TIME_SHIRT_SEEK);
           // The offset is stored under the event code written as a string. For example,
           // seekTo(-30000) stops the core and publishes a bundle whose key
           // String.valueOf(PLAYER_TIME_SHIRT_SEEK) maps to -30000.
           b.putLong(String.valueOf(EventPlayProxy.PLAYER_TIME_SHIRT_SEEK), msec);

           notifyState(EventPlayProxy.PLAYER_TIME_SHIRT_SEEK,b);


       }
    }

    @Override
    public long getCurrentPosition() {
        return lecPlayer==null?0:lecPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferPercentage() {
        return lecPlayer==null?0:lecPlayer.getBufferPercentage();
    }

    @Override
    public long getDuration() {
        return lecPlayer==null?0:lecPlayer.getDuration();
    }

    @Override
    public void reset() {
        if (lecPlayer!=null) {
            lecPlayer.reset();
        }
        // Sets the current definition type to -1 whenever a context is present.
        if (this.playContext!=null) {
            this.playContext.setCurrentDefinationType(-1);
        }
    }

    /**
     * Applies only when a context exists and the proxy is off; in proxy mode the URL comes from
     * the proxy and this argument is ignored. Building the URI only checks the syntax: a malformed
     * URL is logged and leaves the source and dataSourceUrl unchanged.
     */
    @Override
    public void setDataSource(String url) {
        try {
            URI uri =new URI(url);
            if (playContext!=null&&!playContext.isUsePlayerProxy()){
                lecPlayer.setDataSource(uri.toString());
                dataSourceUrl = url;
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        lecPlayer.setVolume(left,right);
    }

    /**
     * The decoder mode is read from the context after the core is initialised, then state 205 is
     * published; this needs playContext to be set.
     */
    @Override
    public void init() {
        KLog.i();
        lecPlayer.init();
        com.letv.universal.play.util.PlayerParamsHelper.setDecoder(this,this.playContext.getDecoderMode());
        observable.notifyObserverState(205);
    }

    /**
     * Always returns "core_1", whatever the core is; setParameter maps "core_1" back to the core's
     * id "lecplayer".
     */
    @Override
    public String getPlayerId() {
        if (lecPlayer!=null&&lecPlayer.getPlayerId().equals("lecplayer")){}
        return "core_1";
    }
    /**
     * A bundle with player_param == 1 goes straight to the core. Any other bundle, including null,
     * rebuilds the proxy pipeline when the proxy is on, and does nothing otherwise.
     */
    @Override
    public void setParameter(String playerId, Bundle parameters) {
        if (lecPlayer!=null){
            if (playerId!=null&&playerId.equals("core_1")){
                playerId = "lecplayer";
            }
            if (parameters !=null&&parameters.getInt("player_param")==1){
                KLog.i("player params set");
                lecPlayer.setParameter(playerId,parameters);
            }else {
                if (playContext.isUsePlayerProxy()){
                    //设置watermark
                    setupWatermark();

                    //设置内部代理
                    setupProxy(parameters);

                    //设置播放器
                    setupPlayer();


                    //设置视频信息加载器
                    setupInfoLoader();


                    setupProxyObserver();

                }
            }
        }
    }
    /**
     * The first call creates the proxy and registers this player as its callback, and also as an
     * observer if the proxy is one. Later calls reset the existing proxy instead; either way the
     * new parameters are applied.
     */
    private void setupProxy(Bundle params) {
        if (playProxy==null){
            KLog.d("new PlayProxy");
            playProxy = new PlayProxy(this, playContext);
            playProxy.addCallback(this);

            if (playProxy instanceof Observer){
                observable.addObserver((Observer) playProxy);
            }
        }else {
            playProxy.reset();
        }
        playProxy.setParameter(params);
    }
    /**
     * Created at most once, and only if the context enables watermarks.
     */
    private void setupWatermark() {
        if (watermarkHelper==null){
            if (playContext.isUseWatermark()){
                watermarkHelper = new WatermarkHelper(playContext);

                if (watermarkHelper instanceof Observer) {
                    observable.addObserver(watermarkHelper);
                }
            }
        }
    }
    /**
     * Secondary player created in setupPlayer. stop, start and pause reach it before the core.
     */
    private IPlayer sdkPlayer;
    /**
     * The first call creates the player and subscribes it to proxy callbacks. Later calls reset it
     * and flag playerReset on the context.
     */
    private void setupPlayer() {
        if (sdkPlayer==null){
            KLog.d();
            sdkPlayer = new SdkPlayer(this.playContext,substanceListener);

            if (sdkPlayer instanceof Observer){
                playProxy.addCallback((Observer) sdkPlayer);
            }

        }else {
            sdkPlayer.reset();
            playContext.setPlayerReset(true);
        }
    }
    /**
     * Created once; it listens both to this player's observable and to the proxy's callbacks, and
     * it requires playProxy to be a PlayProxy.
     */
    private void setupProxyObserver() {
        if (proxyObserver==null){
            proxyObserver = new ProxyObserver(this, (PlayProxy) playProxy);
            observable.addObserver(proxyObserver);

            playProxy.addCallback(proxyObserver);
        }
    }
    /**
     * Picks the id to load from the proxy model. A live model with both a liveId and a streamId,
     * say "a" and "b", calls load twice, once for each.
     */
    private void setupInfoLoader(){
        KLog.d();
        if (infoLoader==null){
            infoLoader = new InfoLoader(playContext.getContext(),this);

            observable.addObserver(infoLoader);
        }

        PlayProxyModel model = playProxy.getParameter();
        if (model.isVod()) {
            infoLoader.load(model.getVuid());
        } else if (model.isLive()) {
            if (model.getLiveId() != null&&!model.getLiveId().isEmpty()){
                infoLoader.load(model.getLiveId());
            }
            if (model.getStreamId() != null&&!model.getStreamId().isEmpty()){
                infoLoader.load(model.getStreamId());
            }
        } else if (model.isActionLive()) {
            infoLoader.load(model.getActionId());
        }
    }
    @Override
    public Object getAttribute() {
        return lecPlayer==null?null:lecPlayer.getAttribute();
    }

    @Override
    public int getStatus() {
        return lecPlayer!=null?lecPlayer.getStatus():0;
    }

    /**
     * Publishes state 250 with the type stored under the key "250" and the definition name, then
     * switches the stream.
     */
    @Override
    public void playedByDefination(int type) {
        KLog.d("type:"+type);

        Bundle bundle = new Bundle();
        bundle.putInt("state", 250);
        bundle.putInt(String.valueOf(250), type);
        bundle.putString("definationName", this.playContext.getDefinationIdByType(type));

        notifyState(250, bundle);

        playDefinition(type);
    }
    /**
     * A non-zero core status means something is loaded, so the position is saved and the core
     * stopped first. With the proxy, the new URL arrives later as PROXY_GET_URL_SUCCESS; without
     * it, the stored URL is prepared again from lastPosition.
     */
    private void playDefinition(int type){
        this.playContext.setCurrentDefinationType(type);
        KLog.d("playstatus:"+this.getStatus());
        if (this.getStatus()!= 0) {
            saveLastPosition();
            stopCore();
        }

        if (this.playContext.isUsePlayerProxy()) {
            KLog.d("isUsePlayerProxy=true");
            String definationId = this.playContext.getDefinationIdByType(type);
            playProxy.requestByDefination(definationId);
        } else {
            LeLog.d("lecplayer","playedByDefinationInternal==no proxy");
            prepareSource(dataSourceUrl);
        }
    }
    /**
     * Only acts in proxy mode. VOD stores the current position; other kinds store 0 so that live
     * playback does not resume at a stale offset. Without the proxy, the saved position is left as
     * it was.
     */
    private void saveLastPosition() {
        if (this.playContext.isUsePlayerProxy()) {
            PlayProxyModel model = playProxy.getParameter();
            if (lecPlayer!=null&&model.isVod()) {
                long pos = getPlaybackPosition();
                KLog.d("lastposition:" + pos);
                this.playContext.setLastPosition(pos);
            } else {
                this.playContext.setLastPosition(0L);
            }
        }
    }
    /**
     * Reapplying the decoder mode after the stop means the next preparation uses the mode
     * currently held in the context.
     */
    private void stopCore() {

        KLog.i("player state:"+this.getStatus());
        lecPlayer.stop();
        KLog.d("stop exe");
        com.letv.universal.play.util.PlayerParamsHelper.setDecoder(this,this.playContext.getDecoderMode());
    }
    /**
     * A null or empty URL is ignored. The seek is issued before prepareAsync so playback resumes
     * at lastPosition; 0 starts from the beginning.
     */
    private void prepareSource(String url) {
        if (url!=null&&!url.isEmpty()){
            KLog.i();

            lecPlayer.setDataSource(url);

            long lastPosition= playContext.getLastPosition();

            KLog.d("before Prepared lastpostion:" + lastPosition + ",status:" + getStatus());

            if (lastPosition>0){
                lecPlayer.seekTo(lastPosition);
            }

            lecPlayer.prepareAsync();
        }
    }

    /**
     * A finished "lecplayer" core (status 5) reports 0, so a video that ended at 120000 ms is
     * saved as 0 and restarts from the beginning.
     */
    private long getPlaybackPosition() {
        long lastPosition=lecPlayer.getCurrentPosition();

        if (lecPlayer.getPlayerId().equals("lecplayer")&&isComplete()) {
            lastPosition=0;
        }
        KLog.d("lastPostion:" + lastPosition);
        return lastPosition;
    }
    @Override
    @Deprecated
    public PlayObservable getPlayObservable() {
        return observable;
    }

    /**
     * State 268 is published before the URL is validated; a null or empty URL then throws. In
     * proxy mode the URL argument is not used beyond that check, and playback is re-requested
     * through prepareAsync instead.
     */
    @Override
    public void resetPlay(String url) {
        observable.notifyObserverState(268);

        if (url==null||url.isEmpty()){
            throw new RuntimeException("url is not valid !");
        }

        KLog.i();

        if (url.equals("replay")){
            url = dataSourceUrl;
        }

        if (playContext.isUsePlayerProxy()){
            PlayProxyModel model = playProxy.getParameter();
            if (model.isActionChildLive()){
                // For an action child live, HLS is turned off in the model before the proxy is
                // asked again.
                model.setUseHls(false);
            }
            this.prepareAsync();
        }else {
            dataSourceUrl = url;
            this.stopCore();
            LeLog.d("lecplayer","[LEPlayer] resetPlay==no proxy");
            this.prepareSource(url);
        }
    }

    /**
     * True only in proxy mode, when playProxy is a PlayProxy whose play worker exists.
     */
    final boolean hasPlayWorker() {
        return playContext.isUsePlayerProxy()
                && playProxy instanceof PlayProxy
                && ((PlayProxy)playProxy)
                .getPlayWorker()!=null;
    }
    /**
     * Codes 3, 4, 100 and 101 clear the seeking flag. Codes 100, 101 and 102 also record a play
     * error. Whatever the code, it is forwarded with the message's Bundle, or with null when there
     * is none.
     */
    private void handleMessage(Message msg) {
        int lecCode = 100;
        Bundle b = null;
        if (msg.obj != null && msg.obj instanceof Bundle) {
            b = (Bundle) msg.obj;
        }

        int what = msg.what;
        KLog.d("msg:"+what);

        switch (what) {
            case 3:
            case 100:
                if (playContext != null && playContext.isSeeking()) {
                    playContext.setSeeking(false);
                }
                break;
            case 4:
                LeLog.dPrint("lecplayer","播放器准备完成");
                if (playContext != null && playContext.isSeeking()) {
                    playContext.setSeeking(false);
                }
                break;
            case 101:
                if (playContext != null && playContext.isSeeking()) {
                    playContext.setSeeking(false);
                }
                break;
            default:

                break;
        }

        // core error messages are recorded as a play error on the context
        if (what == 101
                || what == 100
                || what == 102) {
            // 101 maps to 601 and 102 to 603, while 100 keeps the default lecCode of 100.
            if (what == 101) {
                lecCode = 601;
            } else if (what != 100) {
                lecCode = 603;
            }
            this.playContext.setPlayError(new PlayError(lecCode,"播放器内部错误"));

            this.playContext.setErrorCode(lecCode);
            this.playContext.setErrorMsg("播放器内部错误");
        }
        notifyState(what,b);


    }
    @Override
    public Object getPlayContext() {
        return this.playContext;
    }
    /**
     * The argument must be a PlayContext, or the cast throws. The statistics observer is given the
     * same context.
     */
    @Override
    public void setPlayContext(Object content) {
        KLog.i(content);
        this.playContext = (PlayContext) content;
        statisticsObserver.setPlayContext(playContext);
    }
    /**
     * The caller's listener gets the raw bundle first. Observers then receive either the bundle,
     * which must contain a "state" key or this throws, or just the code when the bundle is null.
     */
    final void notifyState(int state, Bundle message) {
        //内部回调
        if (playStateListener != null) {
            playStateListener.videoState(state, message);
        }
        if (message != null) {
            int sta = message.getInt("state", -1);
            if (sta == -1) {
                throw new RuntimeException("debug for state:"+state);
            }
            observable.notifyObserverPlus(message);
        } else {
            observable.notifyObserverState(state);
        }
    }

    /**
     * Only bundles from a PlayProxyObservable are handled; updates from any other source are
     * ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof PlayProxyObservable){
            handleProxyState((Bundle) arg);
        }
    }
    private void handleProxyState(Bundle b) {
        int status = b.getInt("state");
        switch (status) {
            case EventPlayProxy.PROXY_WAITING_SELECT_DEFNITION_PLAY:
                 notifyState(status, b);

                 // Plays whatever definition type the context currently holds.
                 this.playDefinition(this.playContext.getCurrentDefinationType());
                break;

            case EventPlayProxy.PROXY_WATING_SELECT_ACTION_LIVE_PLAY:
                ActionInfo info = (ActionInfo)b.getSerializable("data");
                playContext.setActionInfo(info);
                notifyState(EventPlayProxy.PROXY_WATING_SELECT_ACTION_LIVE_PLAY,b);

                // If the context already names a live id, playback switches to it right after the
                // action info is stored.
                if (!TextUtils.isEmpty(playContext.getLiveId())){
                    switchMultLive(playContext.getLiveId());
                }
                break;

            case EventPlayProxy.PROXY_GET_URL_SUCCESS:
                // An empty or missing URL falls through with no effect.
                dataSourceUrl = b.getString("url");

                if (dataSourceUrl!=null&&!dataSourceUrl.isEmpty()){
                    KLog.i("4002");
                    playContext.setDataSourceUrl(dataSourceUrl);
                    prepareSource(dataSourceUrl);
                    String streamId = b.getString("sid");
                    playContext.setStreamId(streamId);
                    // The proxy's own bundle is rewritten to state 200 with getUrlFlag before it
                    // is broadcast, so observers see it as a prepare event.
                    b.putInt("state", 200);
                    b.putBoolean("getUrlFlag", true);
                    observable.notifyObserverPlus(b);

                }

                break;
            case EventPlayProxy.PROXY_REQUEST_ERROR:
                KLog.w("4003");

            	// Before an error is reported, the next live of the current action is tried; only
            	// when none is left does state 400 go out with the context's error code and
            	// message.
            	if (retrySwitchMultLive())
            		break;
                
            	Bundle bundle = new Bundle();
				bundle.putInt("state", 400);
				bundle.putInt("errorCode", playContext.getErrorCode());
				bundle.putString("errorMsg", playContext.getErrorMsg());

				notifyState(400, bundle);
                break;
            case EventPlayProxy.PROXY_VIDEO_INFO_REFRESH:
                notifyState(status, b);
                break;
            case EventPlayProxy.PROXY_EVENT_REQUESTASYNC:
                observable.notifyObserverState(status);
                break;
            default:
                break;
        }

    }

    /**
     * Finds the current liveId in the ActionInfo and moves to the next entry. With three lives and
     * the current one at index 1, it switches to index 2; at index 2, 3 > 3 fails and it returns
     * false, as it also does when the id is not found (-1).
     */
    public boolean retrySwitchMultLive() {
        KLog.d();
        ActionInfo action = playContext.getActionInfo();
        
        if (action!=null) {
            int index = action.IndexOfLiveInfo(playProxy.getParameter().getLiveId());
            if (index!=-1&&action.getLiveNum()>(index+1)){
                LiveInfo info =action.getLiveInfo(index+1);
                if (info!=null){
                	switchMultLive(info.getLiveId());
                	return true;
                }
            }
        }
        return false;
    }

    /**
     * The core is stopped before the proxy is pointed at the new live, and the context's liveId is
     * updated so later retries start from it.
     */
    public void switchMultLive(String liveId) {
        KLog.d();
        stopCore();
        playContext.setLiveId(liveId);
        ((PlayProxy)playProxy).switchMultLive(liveId);

        Bundle b = new Bundle();
        b.putInt("state", EventPlayProxy.PROXY_SET_ACTION_LIVE_CURRENT_LIVE_ID);
        b.putString("liveId",liveId);
        
        notifyState(EventPlayProxy.PROXY_SET_ACTION_LIVE_CURRENT_LIVE_ID,b);
    }
    @Override
    public boolean isComplete() {
        // Complete means the core reports status 5.
        return lecPlayer!=null && lecPlayer.getStatus() == 5;
    }
    @Override
    public void onGetTimeShirtPosition(Date date, Date date2, Date date3) {
        Bundle b = new Bundle();
        b.putInt("state", EventPlayProxy.PLAYER_TIME_SHIRT);
        b.putSerializable("currentTimeShirt", date3);
        b.putSerializable("beginTime", date);
        b.putSerializable("serverTime", date2);
        b.putLong("endTime", this.playContext.getLiveEndTime());
        this.notifyState(EventPlayProxy.PLAYER_TIME_SHIRT, b);
    }
    @Override
    public void onGetTimeShirtUrl(String url) {
        KLog.d();
        // From here on, core events go to the time-shift callback instead of playStateRelay.
        lecPlayer.setOnPlayStateListener(new TimeShirtStateCallback(this));

        this.prepareSource(url);
    }
    /**
     * Counterpart of the removeCallback in a negative seekTo; it only acts in proxy mode with an
     * existing proxy.
     */
    final void addProxyCallback() {
        KLog.d();
        if (this.playContext.isUsePlayerProxy()&&this.playProxy!=null){
            playProxy.addCallback(this);
        }
    }
    @Override
    public void onGetTimeShirtError(int what, Bundle bundle) {
        KLog.d();
        this.notifyState(what, bundle);
    }

    @Override
    public boolean suspend() {
        // Returns false when no core exists.
        return lecPlayer!=null?lecPlayer.suspend():false;
    }

    @Override
    public void regain() {
        if (lecPlayer!=null){
            lecPlayer.regain();
        }
    }
}
