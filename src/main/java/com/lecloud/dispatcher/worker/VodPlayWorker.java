/*
 * Starts on-demand playback through a GPC request. playVideo packs the user, video, key, check
 * code and payer name into a new Config, then startAuth sends the request through GpcHelper. A
 * GpcResultCallback built around mediaInfo and this worker handles the reply, and its
 * timestamp-retry hook sends the request again. The stream URL given to requestDispacher arrives
 * as Base64 and is decoded to UTF-8 before the base dispatch. isDrmVideo marks a video as DRM when
 * its store path contains "_s.".
 */
package com.lecloud.dispatcher.worker;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lecloud.config.LeCloudPlayerConfig;
import com.lecloud.dispatcher.gpc.BaseGpcResultCallback;
import com.lecloud.dispatcher.gpc.BaseVodPlayWorker;
import com.lecloud.dispatcher.gpc.GpcHelper;
import com.lecloud.dispatcher.gpc.GpcResultCallback;
import com.lecloud.dispatcher.play.entity.Config;
import com.lecloud.dispatcher.play.entity.Video;
import com.lecloud.js.webview.JavaJsProxy;
import com.lecloud.leutils.LeLog;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

@TargetApi(9)
public class VodPlayWorker extends BaseVodPlayWorker {
    public VodPlayWorker(Context context, JavaJsProxy jsProxy) {
        super(context, jsProxy);
    }

    /**
     * 开始点播
     * 
     * @param userUnique
     *            用户唯一id
     * @param videoUnique
     *            视屏唯一id
     * @param userKey
     * @param checkCode
     * @param payName
     */
    public void playVideo(String userUnique, String videoUnique,
            String userKey, String checkCode, String payName) {
        // Passes true as the continue flag when the caller gives none.
        playVideo(userUnique, videoUnique, userKey, checkCode, payName, true);
    }

    /**
     * @param userUnique
     * @param videoUnique
     * @param userKey
     * @param checkCode
     * @param payName
     * @param unCheckURL 
     */
    public void playVideo(String userUnique, String videoUnique,
            String userKey, String checkCode, String payName,boolean unCheckURL) {
        // A new Config on each call keeps values from an earlier video from carrying over; the
        // retry callback reads the same mConfig later.
        mConfig = new Config();
        mConfig.setUserKey(userKey);
        mConfig.setUserUnique(userUnique);
        mConfig.setVideoUnique(videoUnique);
        mConfig.setCheckCode(checkCode);
        mConfig.setPayerName(payName);
        mConfig.setContinue(unCheckURL);
        startAuth();
    }

    @Override
    protected void startAuth() {
        super.startAuth();

        // A new callback is built per auth; the retry uses mConfig and gpcCallback as they are
        // when the retry fires.
        gpcCallback = new GpcResultCallback(mediaInfo, this, new BaseGpcResultCallback.TimeStampRetry() {
            @Override
            public void onTimeStampRetry() {
                LeLog.dPrint("VodPlayWorker", "[TimeStampErrorRetry]");
                // The retry sends only playid, without the pf and spf values sent in the first
                // request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("playid", "0");
                GpcHelper.gpcRequestNew(context, jsProxy, mConfig.getUserKey(),
                        mConfig.getUserUnique(),
                        mConfig.getVideoUnique(),
                        mConfig.getPayerName(),
                        mConfig.getCheckCode(), params, gpcCallback);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("playid", "0");
        params.put("pf", "android");
        // spf comes from the global player config singleton.
        String spf= LeCloudPlayerConfig.getInstance().getSpf();
        params.put("spf",spf);

        /**新的GPC的请求*/
        GpcHelper.gpcRequestNew(context, jsProxy, mConfig.getUserKey(),
                mConfig.getUserUnique(),
                mConfig.getVideoUnique(),
                mConfig.getPayerName(),
                mConfig.getCheckCode(), params, gpcCallback);


    }

    @Override
    protected void requestDispacher(String streamUrl){
        // Decodes the Base64 text and reads the bytes as UTF-8, e.g. "aHR0cA==" becomes "http",
        // before the base class stops the old stream and times the request.
        super.requestDispacher(new String(Base64.decode(streamUrl, Base64.DEFAULT),
                Charset.forName("UTF-8")));
    }

    @Override
    public boolean isDrmVideo(Video video) {
        // A null video or an empty store path gives false; e.g. "dir/v_s.mp4" gives true and
        // "dir/v.mp4" gives false.
        if (null!=video) {
            String stroePath=video.getStorePath();
            if(!TextUtils.isEmpty(stroePath)&&stroePath.indexOf("_s.")!=-1){
               return true;
            }
        }
        return false;
    }


}
