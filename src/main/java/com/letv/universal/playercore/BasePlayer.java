package com.letv.universal.playercore;

import android.os.Bundle;
import android.view.Surface;

import com.letv.universal.iplay.IPlayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.notice.PlayObservable;

/**
 * An IPlayer that does nothing. Every method is empty or returns 0, false or null. The one
 * exception is getPlayObservable, which returns the single PlayObservable made with each instance.
 */
public class BasePlayer implements IPlayer {
	private PlayObservable obs = new PlayObservable();

	@Override
	public void init() {
	}

	@Override
	public void setDataSource(String path) {
	}

	@Override
	public void setOnPlayStateListener(OnPlayStateListener listener) {
	}

	@Override
	public void setDisplay(Surface surface) {
	}

	@Override
	public void setVolume(float left, float right) {
	}

	@Override
	public int prepareAsync() {
		return 0;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public void seekTo(long m) {
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public void release() {
	}

	@Override
	public void reset() {
	}

	/**
	 * A null id makes PlayerParamsHelper.isPlayCore1 return false, so the helper never sends
	 * parameters to this player.
	 */
	@Override
	public String getPlayerId() {
		return null;
	}

	@Override
	public void setParameter(String playerId, Bundle param) {

	}

	@Override
	public long getBufferPercentage() {
		return 0;
	}

	@Override
	public Object getAttribute() {
		return null;
	}

	@Override
	public PlayObservable getPlayObservable() {
		return obs;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public boolean suspend() {
		return false;
	}

	@Override
	public void regain() {
	}
}
