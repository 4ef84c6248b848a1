/*
 * Polls the state endpoint of a local play URL on one background thread and reports changes in the
 * downloaded duration to a listener on a Handler's looper. start derives the state URL and
 * launches the thread, and stop clears the loop flag and interrupts it. mStateUrl, mIsLooper,
 * mStateThread and mLastDuration are written by start and stop and read by the polling thread.
 */
package com.letv.pp.func;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.letv.pp.listener.CdeStateListener;

import org.json.JSONObject;

public class CdeStateHelper {

	private static final String TAG = "CdeStateHelper";	

	private static final int MSG_STATE_CHANGE = 1;
	
	private final StateHandler mStateHandler;
	
	private final CdeStateListener mListener;
	
	private String mStateUrl;	
		
    private boolean mIsLooper;
    
    private long mSleepTime = 1000;
    
    private Thread mStateThread;
    
    private long mLastDuration;

    public CdeStateHelper(CdeStateListener listener, Looper looper) {    
    	mListener = listener;    
    	// A null looper falls back to the calling thread's looper, so the listener runs on that
    	// thread.
    	mStateHandler = new StateHandler((looper == null) ? Looper.myLooper() : looper);    		
	}
    
    public boolean start(String playUrl) {
    	return start(playUrl, mSleepTime);
    }
    
	public boolean start(String playUrl, long sleepTime) {
		boolean isRun = false;		
		// Only URLs served from the loopback address are polled; anything else clears the state
		// URL and returns false.
		if (TextUtils.isEmpty(playUrl) || !playUrl.startsWith("http://127.0.0.1")) {
			LogTool.e(TAG, "start. state url(null), play url(%s)", playUrl);
			mStateUrl = null;
			return isRun;
		}		
		mStateUrl = playUrl.replace("/play?", "/state/play?") + "&cde=1&simple=1&maxDuration=1000";
		// Intervals below 500 ms are ignored and the previous interval is kept.
		if (sleepTime >= 500) {
		    mSleepTime = sleepTime;
		}
        // The URL is updated even here, so a running thread polls the new URL on its next pass
        // while start still returns false.
        if (mStateThread != null) {
        	LogTool.e(TAG, "start. thread already running, play url(%s)", playUrl);
        } else {            
            mIsLooper = true;
			mStateThread = new Thread() {
				@Override
				public void run() {
					LogTool.i(TAG, "start. thread run, state url(%s)", mStateUrl);
					doGetStateHandle();
					LogTool.i(TAG, "start. thread end, state url(%s)", mStateUrl);	
					// A thread that stop already replaced leaves the new url and thread alone.
					if (mStateThread == this) {
						mStateUrl = "";
						mStateThread = null;
					}
				}
			};
			try {
				mStateThread.start();
				isRun = true;
			} catch (Exception t) {
				LogTool.e(TAG, "start. " + t.toString());
			}
        }
        return isRun;
	}
	
	public boolean stop() {
		boolean isStop = false;
		if (mStateThread != null) {
			// The flag stops the loop after the current request, and the interrupt breaks out of a
			// pending sleep.
			mIsLooper = false;
			try {
				mStateThread.interrupt();
			} catch (Exception e) {}
			mStateThread = null;
			isStop = true;
		}
		return isStop;
	}
	
	public long getDownloadDuration() {
		return mLastDuration;
	}
	
    private void doGetStateHandle() {
    	// shared by http and json failures; only reset after a successful parse
    	int failCount = 0;
    	while (mIsLooper) {    		
    		String jsonStr =  Func.doHttpGet(mStateUrl, -1, true);
    		if (TextUtils.isEmpty(jsonStr)) {
    			failCount++;
    			// Five consecutive failed requests or parses end the thread.
    			if (failCount >= 5) {
    				LogTool.e(TAG, "doGetStateHandle. http failed count(%s)",
    						failCount);
    				break;
    			}
    		} else {
	    		try {
					JSONObject json = new JSONObject(jsonStr);
					json = json.getJSONObject("data");
					int nowDuration = json.getInt("downloadedDuration");
					// Only changes are reported, so a first reading of 0 produces no callback.
					if (mLastDuration != nowDuration) {
						mLastDuration = nowDuration;
						// Checking mIsLooper here keeps a reading that arrives after stop from
						// reaching the listener.
						if (mListener != null && mIsLooper) {
							mStateHandler.sendMessage(mStateHandler.obtainMessage(
									MSG_STATE_CHANGE, nowDuration, 0));
						}
					}
					failCount = 0;
				} catch (Exception e) {
					failCount++;
					if (failCount >= 5) {
						LogTool.e(TAG, "doGetStateHandle. json failed count(%s)",
								failCount);
						break;
					}
				}
    		}
    		try {
    			Thread.sleep(mSleepTime);
			} catch (InterruptedException e) {
				break;
			}
    	}    	
    }
    
    private class StateHandler extends Handler {

		public StateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATE_CHANGE:
				if (mListener != null) {
					mListener.onDownloadDurationChange(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
    	
    }
}
