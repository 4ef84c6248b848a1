/*
 * Handles the live authorization response and reports it to a WorkerListener. A non-empty stream
 * list is success. Anything else becomes a PlayError, with an event number chosen from the server
 * error code or from the Volley error type. On success the customer id is written into the shared
 * MediaInfo first.
 */
package com.lecloud.dispatcher.auth;

import com.lecloud.base.net.BaseCallback;
import com.lecloud.base.net.json.ResultJson;
import com.lecloud.dispatcher.callback.controller.WorkerListener;
import com.lecloud.dispatcher.play.entity.StreamInfoArray;
import com.lecloud.dispatcher.worker.MediaInfo;
import com.lecloud.entity.event.PlayError;
import com.lecloud.leutils.LeLog;
import com.lecloud.volley.AuthFailureError;
import com.lecloud.volley.NotFoundError;
import com.lecloud.volley.TimeoutError;
import com.lecloud.volley.VolleyError;

import java.util.List;

class LiveAuthCallback extends BaseCallback<StreamInfoArray>{
	private final WorkerListener mControlListener;
	private final MediaInfo dispacherResult;

	LiveAuthCallback(WorkerListener controlListener, MediaInfo dispacherResult){
		this.mControlListener = controlListener;
		this.dispacherResult = dispacherResult;
	}
	
	
	@Override
	public void onSuccess(ResultJson<StreamInfoArray> json) {
		// A missing body or data object fails with event 53 before any stream check.
		if( json == null || json.getData() == null){
			LeLog.ePrint("LiveAuth", "直播鉴权返回结果为null");
			this.mControlListener.onWorkFail(new PlayError(this).setEvent(53).setErrorMs("播鉴权返回结果为null"));
		}else{
			StreamInfoArray streantInfoArray = json.getData();
			List<?> streams = streantInfoArray.getStreams();
			// An empty stream list counts as a failure even though parsing succeeded. The server's
			// errCode picks the event: for example, "E06103" gives 52, and any unlisted or null
			// code gives 50.
			if((streams == null) || (streams.size() == 0)){
				String errCode = streantInfoArray.getErrCode();
				String errMsg = streantInfoArray.getErrMsg();
				int event = Integer.MIN_VALUE;
				if("E06101".equals(errCode)){
					event = 5;
				}else if("E06102".equals(errCode)){
					event = 12;
				}else if("E06103".equals(errCode)){
					event = 52;
				}else if("E06104".equals(errCode)){
					event = 4;
				}else{
					event = 50;
				}
				LeLog.ePrint("LiveAuth", "[liveAuth]" + errCode + errMsg);
				this.mControlListener.onWorkFail(new PlayError(this).setEvent(event).setErrorCode(errCode).setErrorMs(errMsg));
			}else{
				// Stored before onWorkSuccess so the listener already sees the user id when it
				// handles the streams.
				this.dispacherResult.setUserId(streantInfoArray.getCustomerId());
				this.mControlListener.onWorkSuccess(streantInfoArray, this);
			}
		}
		
	}


	@Override
	public void onFail(VolleyError error) {
		int event = Integer.MIN_VALUE;
		// Timeout maps to 51, auth failure to 52, and not-found or any other error to 50.
		if(error instanceof TimeoutError){
			event = 51;
		}else if(error instanceof NotFoundError){
			event = 50;
		}else if(error instanceof AuthFailureError){
			event = 52;
		}else{
			event = 50;
		}
		PlayError e = new PlayError(this).setEvent(event);
		e.setHttpCode(error);
		this.mControlListener.onWorkFail(e);
	}
}
