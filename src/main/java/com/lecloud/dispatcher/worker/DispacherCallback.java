package com.lecloud.dispatcher.worker;

import com.lecloud.ad.AdPlayInfo;
import com.lecloud.entity.ActionInfo;
import com.lecloud.entity.event.PlayError;

import java.util.LinkedHashMap;

/**
 * UI-side receiver of the worker's results: play urls, definition lists, ads, media info and
 * errors.
 */
public interface DispacherCallback {
    /**
     * 按照URL进行播放
     * 
     * @param url
     */
    public void playVideoByUrl(String url);

    /**
     * 按照清晰度进行播放
     * 
     * @param finalClarity
     * @param key
     */
    public void playByDefinition(LinkedHashMap<String, String> finalClarity, String key);

    /**
     * Entry for live playback driven by an ActionInfo.
     */
    public void playByLive(ActionInfo actionInfo);

    /**
     * 进行广告的播放回调
     * 
     * @param mPlayUrl
     */
    public void playVideoAD(AdPlayInfo mPlayUrl);

    /**
     * 广告播放中获取到广告播放的当前时间
     * 
     * @return 当前广告的播放进度
     */
    public int getADPlayerCurTime();

    /**
     * 设置最终的播放鉴权成功
     */
    public void onWorkSuccess();

    /**
     * 设置播放出错
     * 
     * @param playError
     */
    public void onPlayError(PlayError playError);

    /**
     * 为播放器设置初始化影视相关信息
     * 
     * @param mediaInfo
     */
    public void setMediaInfo(MediaInfo mediaInfo);

}
