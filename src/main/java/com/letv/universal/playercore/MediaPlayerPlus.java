package com.letv.universal.playercore;

import android.os.Bundle;
import android.view.Surface;

import com.letv.universal.iplay.IPlayer;
import com.letv.universal.iplay.OnPlayStateListener;
import com.letv.universal.notice.PlayObservable;

/**
 * A placeholder IPlayer. Every call is a no-op, and every getter returns 0, false or null.
 */
public class MediaPlayerPlus implements IPlayer {
		
	@Override
	public void init() {
		
	}

	@Override
	public void setDataSource(String path) {
		
	}

	@Override
	public void setDisplay(Surface mSurface) {
		
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		
	}
	
	@Override
	public void setOnPlayStateListener(OnPlayStateListener listener) {
		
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
	public int getVideoWidth() {
		return 0;
	}
	
	@Override
	public int getVideoHeight() {
		return 0;
	}
	
	@Override
	public boolean isPlaying() {
		return false;
	}
	
	@Override
	public void seekTo(long msec) {
		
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

	@Override
	public String getPlayerId() {
		// This id is neither "core_1" nor "lecplayer", so PlayerParamsHelper never sends
		// parameters to this player.
		return "mediaplayer";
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
		return null;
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
