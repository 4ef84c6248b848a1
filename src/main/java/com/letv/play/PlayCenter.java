/*
 * Sets up one playback session on a V4PlaySkin container. init reads skinBuildType from the bundle
 * to pick on-demand (1), live (2) or activity live (3) mode and writes playMode back into the
 * bundle. It then builds the PlayContext and controller, adds a surface view and builds the skin's
 * UI context. The player itself exists only while the surface exists: it is created in
 * surfaceCreated and released in surfaceDestroyed, with lastPosition carried across so a new
 * surface resumes at the same spot. Player state events are turned into UIPlayContext updates, and
 * setContinue and setHasSkin must be called before init because init reads both flags.
 */
package com.letv.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.lecloud.dispatcher.play.entity.Config;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.entity.ActionInfo;
import com.lecloud.entity.LiveInfo;
import com.lecloud.leutils.LeLog;
import com.letv.controller.LetvPlayer;
import com.letv.controller.PlayContext;
import com.letv.controller.imp.LetvPlayerControllerImp;
import com.letv.controller.interfacev1.ILetvPlayerController;
import com.letv.controller.model.PlayDefination;
import com.letv.play.db.DBHelper;
import com.letv.skin.interfacev1.IActionCallback;
import com.letv.skin.utils.UIPlayContext;
import com.letv.skin.v4.V4PlaySkin;
import com.letv.universal.iplay.EventPlayProxy;
import com.letv.universal.iplay.ISplayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.play.util.PlayerParamsHelper;
import com.letv.universal.widget.ILeVideoView;
import com.letv.universal.widget.ReSurfaceView;

import java.util.ArrayList;

/*
 * 提供统一播放中心功能 1、根据视频的类型，选择最优的播放方式，支持在线，缓存，本地播放
 */
@TargetApi(3)
public class PlayCenter {
    protected static final String TAG = "PlayCenter";

    private Bundle mBundle;

    private Config mConfig;

    /**
     * Milliseconds; filled from the stored config or from the released player, and sought to when
     * the next player is created.
     */
    private long lastPosition = 0;// 播放位置

    private boolean resumeFlag = true;

    private boolean rusumeTopause = false;

    private int skinBuildType;

    private Context mContext;

    /**
     * Stays empty unless a finished download exists, in which case it holds the local file path
     * handed to setDataSource.
     */
    private String path = "";

    private boolean hasSkin = true;

    private boolean isContinue = false;

    private PlayContext playContext;

    private ILetvPlayerController playerController;

    private V4PlaySkin videoContainer;

    private UIPlayContext uicontext;

    private ILeVideoView videoView;

    private ISplayer player;

    public void init(Context context, Bundle bundle, V4PlaySkin v4PlaySkin) {
        mContext = context;
        this.videoContainer = v4PlaySkin;
        mBundle = bundle;
        // The default -1 matches no case, so playMode is left unset and no download handling is
        // installed.
        skinBuildType = mBundle.getInt("skinBuildType", -1);
        switch (skinBuildType) {
        case 1:
            // 点播
            bundle.putInt("playMode", EventPlayProxy.PLAYER_VOD);
            final String uuid = bundle.getString("uuid");
            final String vuid = bundle.getString("vuid");
            // Restores the saved seek position only for on-demand play with continue enabled;
            // isContinue must already be set at this point.
            if (isContinue) {
                DBHelper instance = DBHelper.getInstance(context);
                mConfig = instance.getVideoConfig(uuid, vuid);
                if (null != mConfig)
                    lastPosition = mConfig.getSeek();
            }

            final DownloadCenter downloadCenter = DownloadCenter.getInstances(this.mContext);
            // Only a completed download switches playback to the local file; otherwise path stays
            // empty and the player keeps using the proxy.
            if (null != downloadCenter && downloadCenter.isDownloadCompleted(vuid)) {
                path = downloadCenter.getDownloadFilePath(vuid);
            }
            v4PlaySkin.setOnDownloadClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 下载
                    downloadCenter.allowShowMsg(false);
                    // The definition id is looked up when the button is clicked, so the download
                    // uses whatever rate the user is watching at that moment.
                    downloadCenter.setDownloadRateText(playContext
                            .getDefinationIdByType(uicontext
                                    .getCurrentRateType()));
                    downloadCenter.downloadVideo("", uuid, vuid);
                }

            });

            break;
        case 2:
            // 直播
            bundle.putInt("playMode", EventPlayProxy.PLAYER_LIVE);
            break;
        case 3:
            // 活动
            bundle.putInt("playMode", EventPlayProxy.PLAYER_ACTION_LIVE);
            break;
        }
        // Order matters: initPlayerSkin registers playerController, which initPlayContext creates,
        // and the surface callback added in initVideoView later uses playContext, playerController
        // and uicontext.
        initOrientationSensor();
        initPlayContext();
        initVideoView();
        initPlayerSkin();
    }

    private void initOrientationSensor() {
    }

    private void initPlayContext() {
        playContext = new PlayContext(mContext);
        playContext.setVideoContainer(videoContainer);
        // The proxy is on by default; createOnePlayer turns it off when a local file path is
        // present.
        playContext.setUsePlayerProxy(true);
        if (mConfig != null) {
            Integer.valueOf(mConfig.getDefination()).intValue();
        }
        playerController = new LetvPlayerControllerImp();
        playerController.setPlayContext(playContext);
    }

    public void resume() {
        if (null != videoContainer) {
            videoContainer.onResume();
        }
        // The player is null until the surface is created; in that case playback starts from the
        // state-4 event after preparation.
        if (null != player) {
            player.start();
        }
    }

    public void pause() {
        // Saves the position and definition only when playback has advanced past zero, so an
        // unstarted session does not overwrite a stored seek point.
        if (isContinue && skinBuildType == 1 && null != player && (int) player.getCurrentPosition() > 0) {
            DBHelper instance = DBHelper.getInstance(mContext);
            instance.setVideoConfig(mBundle.getString("uuid"), mBundle.getString("vuid"), (int) player.getCurrentPosition(),
                    playContext.getCurrentDefinationType() + "");
        }
        if (null != videoContainer) {
            videoContainer.onPause();
        }
        if (null != player) {
            player.pause();
        }
    }

    private void initPlayerSkin() {
        // Lets the skin switch lives and create its own sub-players through this object.
        videoContainer.setIActionCallback(new IActionCallback() {

            @Override
            public void switchMultLive(String liveId) {
                PlayCenter.this.switchMultLive(liveId);
            }

            @Override
            public ISplayer createPlayerCallback(SurfaceHolder holder, String path,
                    OnPlayStateListener playStateListener) {
                return createMultLivePlayer(holder, path, playStateListener);
            }

        });
        this.uicontext = new UIPlayContext();
        /* 设置皮肤类型 */
        if (hasSkin) {
            uicontext.setSkinBuildType(skinBuildType);
        } else {
            uicontext.setSkinBuildType(-1);
        }
        uicontext.setScreenResolution(2000);
        videoContainer.changeLayoutParams(16, 9);
        // 设置activityid
        if (skinBuildType == 3) {
            uicontext.setActivityId(mBundle.getString("actionId"));
        }
        uicontext.registerPlayerController(playerController);
        // Built last, after the controller is registered with the UI context.
        videoContainer.build(uicontext);
    }

    private void initVideoView() {
        videoView = new ReSurfaceView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(this.videoView.getMysef(), layoutParams);
        videoView.setVideoContainer(videoContainer);
        videoView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * Ties the player's lifetime to the surface: each new surface creates a fresh player, and each
     * destroyed surface releases it.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopAndRelease();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            createOnePlayer(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Resize events arriving while no player exists are dropped.
            if (player != null)
                PlayerParamsHelper.setViewSizeChange(player, width, height);
        }
    };

    private void stopAndRelease() {
        if (null != player) {
            // The position is read before the player is torn down so that the next createOnePlayer
            // can seek back to it.
            lastPosition = player.getCurrentPosition();
            player.reset();
            player.stop();
            player.release();
            player = null;
        }
    }

    public void configurationChanged(Configuration newConfig) {
        if (videoView != null) {
            videoView.setVideoLayout(-1, 0);
        }
    }

    /**
     * Builds a new player for the given surface, registers it with the controller and skin, and
     * starts asynchronous preparation from path.
     */
    private void createOnePlayer(Surface surface) {
        player = new LetvPlayer();
        player.setPlayContext(playContext);
        player.init();

        // Set before the data source is given, so a local file is played without the proxy.
        if (!TextUtils.isEmpty(path)) {
            playContext.setUsePlayerProxy(false);
        }
        // The bundle carries playMode and the ids written by init.
        player.setParameter(player.getPlayerId(), mBundle);
        playerController.setPlayer(player);
        videoContainer.registerController(playerController);
        player.setOnPlayStateListener(new OnPlayStateListener() {

            @Override
            public void videoState(int what, Bundle extra) {
                LeLog.d(TAG, "videoState : " + what);
                // Events can still arrive after stopAndRelease has set player to null; they are
                // ignored.
                if (player == null)
                    return;
                switch (what) {
                case 0:
                    if (videoView != null && player != null) {
                        videoView.onVideoSizeChange(player.getVideoWidth(), player.getVideoHeight());
                    }
                    break;
                // If the user had paused, this event pauses the player again.
                case 2:
                    if (uicontext.isClickPauseByUser()) {
                        player.pause();
                    }
                    break;
                // Records the active rate in the UI, mutes when the user had paused, then starts
                // the player.
                case 4:
                    uicontext.setCurrentRateType(playContext
                            .getCurrentDefinationType());
                    if (uicontext.isClickPauseByUser()) {
                        player.setVolume(0, 0);
                    }
                    player.start();
                    break;
                case EventPlayProxy.PROXY_WAITING_SELECT_DEFNITION_PLAY:
                    // While time-shift seeking, the definitions list is not replaced, but the UI
                    // still receives the current map.
                    if (!playContext.isTimeShirtSeeking()) {
                        @SuppressWarnings("unchecked")
                        ArrayList<PlayDefination> defs = (ArrayList<PlayDefination>) extra
                                .getSerializable("data");
                        playContext.setDefinationsList(defs, null);
                    }
                    uicontext.setRateTypeItems(playContext
                            .getDefinationsMap());
                    break;
                case EventPlayProxy.PROXY_WATING_SELECT_ACTION_LIVE_PLAY:
                    // For activity live, the first playable live in the action info is switched to
                    // by its id without a rate.
                    PlayContext playContextAction = (PlayContext) player
                            .getPlayContext();
                    ActionInfo actionInfo = playContextAction.getActionInfo();
                    if (actionInfo != null) {
                        uicontext.setActionInfo(actionInfo);
                        LiveInfo liveInfo = actionInfo.getFirstCanPlayLiveInfo();
                        if (liveInfo != null) {
                            // 默认不传码率
                            switchMultLive(liveInfo.getLiveId());
                        }
                    }
                    break;
                case EventPlayProxy.PROXY_VIDEO_INFO_REFRESH:
                    uicontext.setVideoTitle(((PlayContext) player
                            .getPlayContext()).getVideoTitle());
                    LeLog.d(TAG, ((PlayContext) player.getPlayContext())
                            .isCanbeDownload() + "");
                    // The title line above already dereferences the play context; this check
                    // guards only the downloadable flag.
                    if (uicontext != null && player != null
                            && player.getPlayContext() != null) {
                        uicontext.setDownloadable(((PlayContext) player
                                .getPlayContext()).isCanbeDownload());
                    }
                    break;
                case EventPlayProxy.PROXY_SET_ACTION_LIVE_CURRENT_LIVE_ID:
                    uicontext.setMultCurrentLiveId(extra.getString("liveId"));
                    break;
                case EventPlayProxy.PLAYER_PROXY_AD_START:
                    // ad playback started
                    uicontext.setIsPlayingAd(true);
                    break;
                case EventPlayProxy.PLAYER_PROXY_AD_END:
                    // ad playback finished
                    uicontext.setIsPlayingAd(false);
                    break;
                default:
                    break;
                }
            }
        });
        // Without a surface the player is prepared with no display attached.
        if (null != surface) {
            player.setDisplay(surface);
        }
        player.setDataSource(path);
        // The seek is issued before prepareAsync; for example, a surface destroyed at 42000 ms
        // makes the next player seek to 42000.
        if (lastPosition > 0 && resumeFlag) {
            player.seekTo(lastPosition);
        }
        player.prepareAsync();
    }

    /**
     * Creates a separate muted sub-player for a multi-live view, with its own PlayContext and no
     * proxy, playing path directly on the given holder's surface.
     */
    private ISplayer createMultLivePlayer(SurfaceHolder holder, String path,
            final OnPlayStateListener playStateListener) {
        final ISplayer mISplayer = new LetvPlayer();
        PlayContext tmPlayContext = new PlayContext(mContext);
        tmPlayContext.setUsePlayerProxy(false);
        mISplayer.setPlayContext(tmPlayContext);
        mISplayer.init();
        mISplayer.setOnPlayStateListener(new OnPlayStateListener() {
            @Override
            public void videoState(int what, Bundle extra) {
                // The skin's listener sees every event before this player reacts to it.
                if (playStateListener != null) {
                    playStateListener.videoState(what, extra);
                }
                switch (what) {
                // State 1 makes the sub-player reset itself with "replay".
                case 1:
                    ISplayer mSubPlayer = (ISplayer) mISplayer;
                    mSubPlayer.resetPlay("replay");
                    break;
                case 4:
                    mISplayer.setVolume(0, 0);
                    mISplayer.start();
                    break;
                default:
                    break;
                }
            }
        });
        mISplayer.setDisplay(holder.getSurface());
        mISplayer.setDataSource(path);
        mISplayer.prepareAsync();
        return mISplayer;
    }

    public ISplayer getPlayer() {
        return player;
    }

    /**
     * A player set here is replaced by the next surfaceCreated and released by the next
     * surfaceDestroyed.
     */
    public void setPlayer(ISplayer player) {
        this.player = player;
    }

    public void setHasSkin(boolean hasSkin) {
        this.hasSkin = hasSkin;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    /**
     * Requires the current player to be a LetvPlayer; it is the main player, not a sub-player.
     */
    public void switchMultLive(String liveId) {
        LeLog.d(TAG, "switchMultLive : " + liveId);
        ((LetvPlayer) player).switchMultLive(liveId);
    }
}
