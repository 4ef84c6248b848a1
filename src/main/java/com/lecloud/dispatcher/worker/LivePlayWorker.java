/*
 * Drives live playback from auth to stream URL. playVideo stores the ids and flags, then startAuth
 * clears old results and runs LiveAuth with this worker as listener. onWorkSuccess filters the
 * returned streams into streamMap and videoRateMap, fills mediaInfo and asks the UI to choose a
 * definition. The UI answers through playVideoByDefinition, which looks up the stream URL and
 * calls requestDispacher if the CDE is initialized. For live-to-VOD the URL is used directly;
 * otherwise a CDE dispatch URL is built with fixed query parameters and an optional HLS timeshift,
 * then resolved by CDEHelper. checkState fills in the replay time window for idle streams.
 */
package com.lecloud.dispatcher.worker;

import android.content.Context;
import android.text.TextUtils;

import com.lecloud.base.net.BaseHttpData;
import com.lecloud.dispatcher.auth.LiveAuth;
import com.lecloud.dispatcher.cde.NodeCallBack;
import com.lecloud.dispatcher.manager.LeDispatcherManager;
import com.lecloud.dispatcher.play.entity.Stream;
import com.lecloud.dispatcher.play.entity.StreamInfoArray;
import com.lecloud.dispatcher.play.parser.NodeParser;
import com.lecloud.entity.event.PlayError;
import com.lecloud.js.webview.JavaJsProxy;
import com.lecloud.leutils.LeLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class LivePlayWorker extends BasePlayWorker {
    private static final String TAG = "LivePlayWorker";
    /**
     * Result of the last successful auth; cleared on every startAuth.
     */
    private StreamInfoArray streamInfoArray;
    private boolean isLiveToVod;
    private String liveId;
    private String streamId;
    /**
     * 是否为乐视内部参数使用 默认false
     */
    protected boolean isLetv = false;

    /**
     * Seek offset in seconds from the last playVideoByDefinition; a negative value with HLS adds a
     * timeshift to the dispatch URL, and 0 means plain live.
     */
    private int seekTime = 0;
    /**
     * Maps rate type to Stream, with the same keys as videoRateMap; the linked map keeps the
     * server's order.
     */
    private LinkedHashMap<String, Stream> streamMap = new LinkedHashMap<String, Stream>();

    public LivePlayWorker(Context context, JavaJsProxy jsProxy) {
        super(context, jsProxy);
    }

    public void playVideo(String activityId, String streamId, boolean isHLS,boolean isLetv,
                          boolean isLiveToVod) {
        this.liveId = activityId;
        this.streamId = streamId;
        mIsHLS = isHLS;
        this.isLetv = isLetv;
        this.isLiveToVod = isLiveToVod;
        startAuth();
    }

    @Override
    protected void startAuth() {
        super.startAuth();
        LeLog.dPrint(TAG, "点播开始鉴权:liveid:"+liveId+" streamId:"+streamId+" isHls:"+mIsHLS+" 是否直播转点播:"+isLiveToVod);
        // Clears results before the new auth so a stream from an earlier session can't be
        // selected.
        streamInfoArray = null;
        streamMap.clear();
        LiveAuth.liveAuth(context, jsProxy, liveId, streamId,
                mIsHLS, mediaInfo, this,isLetv);
    }

    public void playBySeekTime(int seekTime) {
        // Reuses the current definition; if none has been played yet, mDefinition is null, the
        // lookup fails and error 1004 is reported.
        playVideoByDefinition(mDefinition, seekTime);
    }

    @Override
    public void playVideoByDefinition(String rate) {
        // A seek of 0 drops any timeshift set by an earlier call.
        playVideoByDefinition(rate, 0);
    }

    @Override
    public void playVideoByDefinition(String rate, int seekTime) {
        // Calls super first so checkRevertTime still sees startCdeUrl; requestDispacher later
        // clears it through stopVideo.
        super.playVideoByDefinition(rate, seekTime);
        this.seekTime = seekTime;
        LeLog.dPrint(TAG, "播放清晰度为：" + rate + "的视频流");
        // Three failure paths: unknown rate gives 1004, an empty URL gives 1004, and an
        // uninitialized CDE gives 1003. mDefinition changes only when the request goes ahead.
        if (streamMap.containsKey(rate)) {

            String url = streamMap.get(rate).getStreamUrl();
            if (!TextUtils.isEmpty(url)) {
                if (LeDispatcherManager.isInitCDE) {
                    mDefinition = rate;
                    requestDispacher(url);
                } else {
                    LeLog.ePrint(TAG, "鉴权成功，没有调用播放，由于CDE未初始化成功");
                    workerCallback.onPlayError(new PlayError(1003, "CDE未初始化成功"));
                }
            } else {
                LeLog.ePrint(TAG, "对应的直播码率url为空");
                workerCallback.onPlayError(new PlayError(1004, "码率对应的播放地址为空"));
            }
        } else {
            LeLog.ePrint(TAG, "非法的直播码率：" + rate);
            workerCallback.onPlayError(new PlayError(1004, "视频没有该码率"));

        }
    }

    /**
     * 将字符串转变为 数据
     * 
     * @param time
     * @return
     */
    public long parseTime(String time) {
        long dateff = 0;
        // Parses in the device's default time zone, e.g. "20140506121101" becomes that local time
        // in epoch milliseconds; if parsing fails, 0 is returned.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = df.parse(time);
            dateff = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateff;
    }

    public String getCurrentStreamId() {
        // Returns an empty string when no definition is chosen or it is not in the current map.
        if (mDefinition != null && streamMap.containsKey(mDefinition)) {
            Stream stream = streamMap.get(mDefinition);
            return stream.getStreamId();
        }
        return "";
    }

    @Override
    protected void requestDispacher(String streamUrl) {
        super.requestDispacher(streamUrl);
        // Live-to-VOD skips the CDE dispatch: the stream URL goes straight to getUrlSuceeful, so
        // the recorded dispatcher time is about zero.
        if (isLiveToVod) {
            LeLog.dPrint(TAG, "当前直播已经秒转为点播");
            getUrlSuceeful(streamUrl);

        } else {
            // Replaces every "rtmp" in the stored PARAMS, turning scheme=rtmp into scheme=hls; the
            // field keeps this change for later requests on this worker.
            if (mIsHLS)
                PARAMS = PARAMS.replace("rtmp", "hls");
            String cdeurl = streamUrl + PARAMS;

            // Only HLS with a negative seek gets a timeshift, e.g. seekTime -30 appends
            // "&timeshift=-30".
            if(mIsHLS&&seekTime<0){
                // 设置cde的直播hls的回看时间，单位为秒，必须为负值
                cdeurl += TIMESHIFT.replace("{???}", String.valueOf(seekTime));
            }
            LeLog.dPrint(TAG, "调度地址:" + cdeurl);
            // A new parser and node callback are set before each getUrl, so the node result is
            // tied to the current mediaInfo.
            mCdeHelper.setNodeParser(new NodeParser());
            mCdeHelper.setNodeCallBack(new NodeCallBack(this,mediaInfo));
            mCdeHelper.getUrl(cdeurl, getCurrentJsUUID(), mIsHLS,true,false,liveId,jsProxy,mediaInfo.getUserId(),this);
        }
    }

    /**
     * The placeholder "{???}" is replaced with the seek seconds in requestDispacher.
     */
    public static final String TIMESHIFT = "&timeshift={???}";
    private String PARAMS = "&tag=live&platid=10&splatid=1080&format=1&expect=3&scheme=rtmp&ext=m3u8";

    @Override
    public void onWorkSuccess(Object obj, BaseHttpData externalObj) {
        super.onWorkSuccess(obj, externalObj);
        requestMeiziDone();
        // The auth listener is expected to deliver a StreamInfoArray here; any other type fails
        // the cast.
        streamInfoArray = (StreamInfoArray) obj;
        List<Stream> streams = streamInfoArray.getStreams();
        String msg = "";
        Stream stream;
        for (int outi = 0; outi < streams.size(); outi++) {
            stream = streams.get(outi);
            // Live-to-VOD keeps every stream that is not in the not-begun state, and plain live
            // keeps only streams in the playing state. The others are only collected into msg for
            // the log.
            if (isLiveToVod && stream.getStreamState() != Stream.STATE_LIVE_NOT_BEGINING) {
                streamMap.put(stream.getRateType(), stream);
                videoRateMap.put(stream.getRateType(), stream.getRateName());
            } else if (!isLiveToVod && stream.getStreamState() == Stream.STATE_LIVE_PlAYING) {
                streamMap.put(stream.getRateType(), stream);
                videoRateMap.put(stream.getRateType(), stream.getRateName());
            } else {
                msg += " 直播流信息->  sreamId:" + stream.getStreamId() + " 清晰度:"
                        + stream.getRateName() + " 状态:" + stream.getStreamState();
            }
        }

        // An empty rate map ends with error 54, whose text tells an empty server reply apart from
        // replies with no playable rate.
        if (videoRateMap.isEmpty()) {
            String failMsg;
            if(streamInfoArray.getStreams().isEmpty()){
                failMsg="服务器返回的结果为空";
            }else {
                failMsg="没有可以播放的码率";
            }
            LeLog.ePrint(TAG, "直播请求媒资完成 " +failMsg +msg);
            PlayError playError= new PlayError(externalObj, 54, failMsg);
            workerCallback.onPlayError(playError);
            return;
        } else {
            LeLog.dPrint(TAG, "直播请求媒资完成，通知上层选取一个清晰度播放");
            mediaInfo.setVideoTitle(streamInfoArray.getTitle());
            mediaInfo.setAbTimeShift(streamInfoArray.getAbTimeShift());
            long beginTime=0;
            // A missing or non-numeric begin time leaves beginTime at 0.
            try {
                beginTime = Long.parseLong(streamInfoArray.getLiveBeginTime());
            }catch (Exception e){
            }
            mediaInfo.setLiveBeginTime(beginTime);
            mediaInfo.setServerTime(streamInfoArray.getTimestamp());
            // Media info is sent first, then success, then the rate list with a null key so the UI
            // picks the definition.
            workerCallback.setMediaInfo(mediaInfo);
            workerCallback.onWorkSuccess();
            workerCallback.playByDefinition(videoRateMap, null);
        }
    }

    @Override
    public void onWorkFail(PlayError error) {
        workerCallback.onPlayError(error);
    }

    @Override
    public void playAdDone() {
        super.playAdDone();
        // After the ad ends, the same rate list is offered again for the UI to choose from.
        workerCallback.playByDefinition(videoRateMap, null);
    }

    public void checkState(String definition) {
        if (streamMap.containsKey(definition)) {
            Stream stream = streamMap.get(definition);
            int state = stream.getStreamState();
            // Only idle streams get a replay window, built from the stream's start and end times
            // in yyyyMMddHHmmss form.
            if (state == Stream.STATE_LIVE_IDIE) {
                // 修改生成直播回放的参数，设置生成直播回放时的起始时间和终止时间，为调用
                // CDE直播回放接口时使用。时间格式必须准寻格式
                // yyyyMMddHHmmss，例20140506121101代表2014年5月6日12点11分1秒。
                long begin = parseTime(stream.getStartTime());
                long end = parseTime(stream.getEndTime());
                // With no seek, replay starts at the window's beginning: time-shift mode is set
                // and the current live time is set to begin and flagged for notice.
                if (seekTime == 0) {
                    mediaInfo.setAbTimeShift(1);
                    mediaInfo.setNotifyCurrentLiveTime(true);
                    mediaInfo.setCurrentLiveTime(begin);
                }
                mediaInfo.setLiveBeginTime(begin);
                mediaInfo.setLiveEndTime(end);
                workerCallback.setMediaInfo(mediaInfo);
                // Clears the notice flag and current time after sending, so later setMediaInfo
                // calls don't report the start time again.
                mediaInfo.setNotifyCurrentLiveTime(false);
                mediaInfo.setCurrentLiveTime(0);
            }
        }
    }
}
