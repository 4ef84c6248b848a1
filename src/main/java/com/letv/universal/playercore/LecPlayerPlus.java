package com.letv.universal.playercore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.lecloud.config.LeCloudPlayerConfig;
import com.lecloud.log.KLog;
import com.letv.lecplayer.LecPlayer;
import com.letv.universal.iplay.IPlayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.notice.PlayObservable;

/**
 * Adapts LecPlayer to IPlayer. Native callbacks are posted to a Handler and translated into
 * OnPlayStateListener state codes.
 */
public class LecPlayerPlus implements IPlayer {
	private static final long serialVersionUID = -84366818818011309L;
	protected static final String TAG = "LecPlayer";
	private OnPlayStateListener playStateListener;
	private LecPlayer lecplayer;
	private int decode_mode_flag = 1;

	private int height = 0;
	private int width = 0;

	public static final String LECPLAYER = "lecplayer";

	public LecPlayerPlus() {
		lecplayer = new LecPlayer();
	}

	@Override
	public void init() {
		if (lecplayer != null) {
			lecplayer.create();
			lecplayer.setCallback(leCallback);
			lecplayer.setNavieListener();

			// 设置解码器模式，暂时先放在代码中
			if (!LeCloudPlayerConfig.getInstance().isDeveloperMode()) {
				lecplayer.setParameter(301, 16, 0); // 0 v264  16 ffh264
			}

		}
	}

	@Override
	public int prepareAsync() {
		int ret = -1;
		if (lecplayer != null) {
			lecplayer.prepare();
			ret = 0;
		}
		return ret;
	}

	@Override
	public void setDisplay(Surface mSurface) {
		if (lecplayer != null) {
			lecplayer.setSurface(mSurface);
		}
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (lecplayer != null) {
			// Only the left level reaches the player, and rightVolume is ignored.
			lecplayer.set_volume(leftVolume);
		}
	}

	@Override
	public void stop() {
		if (lecplayer != null) {
			KLog.d();
			lecplayer.stop();
			KLog.d("ok!");
		}
	}

	@Override
	public void start() {
		if (lecplayer != null) {
			lecplayer.start();
		}
	}

	@Override
	public void pause() {
		if (lecplayer != null) {
			lecplayer.pause();
		}
	}

	public int suspend(int mode) {
		int ret = -1;
		if (lecplayer != null) {
			ret = lecplayer.suspend(mode);
		}
		return ret;
	}

	@Override
	public int getVideoWidth() {
		return width;
	}

	@Override
	public int getVideoHeight() {
		return height;
	}

	@Override
	public boolean isPlaying() {
		boolean isPlay = false;
		if (lecplayer != null) {
			// Status 2 is treated as playing. Any other status, or a null player, gives false.
			isPlay = (lecplayer.getStatus() == 2? true: false);
		}
		return isPlay;
	}

	@Override
	public void seekTo(long msec) {
		if (lecplayer != null) {
			// The second seek argument is 1 when seeking past the current position and 0 when
			// seeking backward or to the same position.
			if (msec > lecplayer.getPosition())
				lecplayer.seek(msec, 1);
			else
				lecplayer.seek(msec, 0);
		}
	}

	@Override
	public long getCurrentPosition() {
		if (lecplayer != null) {
			return lecplayer.getPosition();
		} else {
			KLog.d("lecplayer is null ! position is 0 !");
			return 0;
		}
	}

	@Override
	public long getDuration() {
		return lecplayer != null ? lecplayer.getDuration() : 0;
	}

	@Override
	public void release() {
		if (lecplayer != null) {
			KLog.d();
			// The callback is cleared before release so the player has no callback to deliver
			// messages through after release.
			lecplayer.setCallback(null);
			lecplayer.release();
			KLog.d("ok!");
		}
	}

	@Override
	public void reset() {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setDataSource(String path) {
		if (lecplayer != null && null != path && !path.isEmpty()) {
			lecplayer.setUrl(path);
		}
	}

	/**
	 * Native events can arrive on another thread. Each one is re-posted with the same what, arg1,
	 * arg2 and obj so handlPlayerState runs on the handler's thread.
	 */
	LecPlayer.PlayerCallback leCallback = new LecPlayer.PlayerCallback() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object obj) {
			handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
		}
	};

	/**
	 * This Handler binds to the looper of the thread that constructs LecPlayerPlus, so that thread
	 * must have a looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			handlPlayerState(msg);
		};
	};

	/**
	 * Maps native event codes to listener states: 0→4, 1→1, 3→2, 2→0, 4→5, 5→6, 6→3, 8→8, 201→100,
	 * 202→101. Code 7 and unknown codes are only logged or dropped.
	 */
	final void handlPlayerState(Message msg) {
		switch (msg.what) {
		case 0: // completed
			if (playStateListener != null) {
				playStateListener.videoState(4, null);
			}
			break;
		case 1: // started
			if (playStateListener != null) {
				playStateListener.videoState(1, null);
			}
			break;
		case 3:
			Log.d(TAG, "first render");
			if (playStateListener != null) {
				playStateListener.videoState(2, null);
			}
			break;
		case 2:
			KLog.d("LecPlayer.lec_player_event_video_size");
			if (playStateListener != null) {
				KLog.d("LecPlayer.lec_player_event_video_size callback");
				// obj is expected to be an int array of width then height. The cached size is
				// updated only when a listener is set, so without one getVideoWidth/Height stay 0.
				int videoWH[] = (int[]) msg.obj;
				width = videoWH[0];
				height = videoWH[1];
				Bundle extra = new Bundle();
				extra.putInt("state", 0);
				extra.putInt("width", width);
				extra.putInt("height", height);
				playStateListener.videoState(0, extra);
			}
			break;
		case 4:
			Log.d(TAG, "buffering start");
			if (playStateListener != null) {
				playStateListener.videoState(5, null);
			}
			break;
		case 5:
			Log.d(TAG, "buffering end");
			if (playStateListener != null) {
				playStateListener.videoState(6, null);
			}
			break;
		case 6:
			Log.d(TAG, "seek completely");
			if (playStateListener != null) {
				playStateListener.videoState(3, null);
			}
			break;
		case 7:
			Log.d(TAG, "switch soft decoder!!");
			break;
		case 8: // result of a set-parameter call
			if (playStateListener != null) {
				int retvArr[] = (int[]) msg.obj;
				Bundle extra = new Bundle();
				extra.putInt("state", 8);
				// The set-parameter result is stored under the key "8", the string form of the
				// state code.
				extra.putInt(String.valueOf(8), retvArr[0]);
				playStateListener.videoState(8, extra);
			}
			break;
		case 201: // relay live
			if (playStateListener != null) {
				playStateListener.videoState(100, null);
			}
			break;
		case 202: // live stream geo-blocked
			if (playStateListener != null) {
				playStateListener.videoState(101, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setOnPlayStateListener(OnPlayStateListener listener) {
		this.playStateListener = listener;
	}

	@Override
	public String getPlayerId() {
		return LECPLAYER;
	}

	/**
	 * Forwards only when playerId is "lecplayer" and the bundle holds "cmd". A missing cmd reads
	 * as -1 and is ignored, and missing args default to 0. param must be non-null once the id
	 * matches.
	 */
	@Override
	public void setParameter(String playerId, Bundle param) {
		if (lecplayer != null) {
			if (null != playerId && playerId.equals(LECPLAYER)) {
				int cmd = param.getInt("cmd", -1);
				if (cmd != -1){
					int arg1 = param.getInt("arg1");
					int arg2 = param.getInt("arg2");
					Log.d(TAG, "[setParams] cmd:" + cmd+",arg1:"+arg1+",arg2:"+arg2);
					lecplayer.setParameter(cmd, arg1, arg2);
				}
			}
		}
	}

	@Override
	public long getBufferPercentage() {
		if (lecplayer != null) {
			return lecplayer.getCacheDuration();
		}
		return 0;
	}

	@Override
	public Object getAttribute() {
		// 取已下载速度和fps值
		Bundle bundle = null;
		if (lecplayer != null) {
			bundle = new Bundle();
			// Parameter 101 is read as download speed and 100 as fps, matching the bundle keys
			// below. The result is null if there is no player.
			long downloae = lecplayer.getParameter(101);
			long fps = lecplayer.getParameter(100);
			String version = LecPlayer.get_version();
			bundle.putLong("downloadspeed", downloae);
			bundle.putLong("fps", fps);
			bundle.putString("version", version);
		}
		return bundle;
	}

	@Override
	public PlayObservable getPlayObservable() {
		return null;
	}

	@Override
	public int getStatus() {
		return lecplayer.getStatus();
	}

	@Override
	public boolean suspend() {
		// Suspend uses mode 1 and regain uses mode 0. A negative native result is reported as
		// false.
		return lecplayer != null && lecplayer.suspend(1) >= 0;
	}

	@Override
	public void regain() {
		lecplayer.suspend(0);
	}
}
