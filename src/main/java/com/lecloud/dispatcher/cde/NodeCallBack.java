/*
 * Handles the CDN node-dispatch response for a worker. A reply with at least one node is success:
 * the server time is stored in the shared MediaInfo, and the first node's location becomes the
 * play URL. An empty reply or a network error is reported as a PlayError. isNeedRetry flags the
 * empty-reply case for the retrying base class.
 */
package com.lecloud.dispatcher.cde;

import com.lecloud.base.net.BaseNeedRetryCallback;
import com.lecloud.base.net.json.ResultJson;
import com.lecloud.dispatcher.callback.controller.WorkerListener;
import com.lecloud.dispatcher.play.entity.Node;
import com.lecloud.dispatcher.play.entity.NodeInfoList;
import com.lecloud.dispatcher.worker.MediaInfo;
import com.lecloud.entity.event.DispatcherEvent;
import com.lecloud.entity.event.PlayError;
import com.lecloud.leutils.LeLog;
import com.lecloud.volley.AuthFailureError;
import com.lecloud.volley.TimeoutError;
import com.lecloud.volley.VolleyError;

public class NodeCallBack extends BaseNeedRetryCallback<NodeInfoList> {

    private static final String TAG = NodeCallBack.class.getSimpleName();
    private WorkerListener workerListener;
    private MediaInfo dispacherResult;

    public NodeCallBack(WorkerListener workerListener, MediaInfo dispacherResult) {
        this.workerListener = workerListener;
        this.dispacherResult = dispacherResult;
    }

    @Override
    public void onSuccess(ResultJson<NodeInfoList> resultjson) {
        if (isNotEmpty(resultjson)) {
            // Only the first node is used; any others in the list are ignored.
            String uri = ((Node) resultjson.getData().getNodelist().get(0)).getLocation();
            LeLog.dPrint(NodeCallBack.class.getSimpleName(), "url:" + uri);
            dispacherResult.setServerTime(resultjson.getData().getCurtime());
            // Called after the server time is stored and before the URL is delivered.
            workerListener.refreshMediaInfo();
            workerListener.getUrlSuceeful(uri);

        } else {
            String errCode= null;
            String errMsg = null;
            // The error code and message are read only when data exists, so a null body gives
            // event 473 with a null code and message.
            if (resultjson !=null && resultjson.getData() != null) {
                errCode = resultjson.getData().getErrCode();
            }
            if (resultjson != null && resultjson.getData() != null) {
                errMsg = resultjson.getData().getErrMsg();
            }
            LeLog.ePrint(TAG,"CDN 请求到的数据解析为空 "+"错误信息：" + errCode + " " + errMsg);
            workerListener.onWorkFail(new PlayError(this).setEvent(473).setErrorCode
                    (errCode).setErrorMs(errMsg));
        }
    }

    @Override
    public void onFail(VolleyError e) {
        LeLog.ePrint(TAG,"CDN 请求网络失败:\n" + DispatcherEvent.parseVolleyError(e), e);
        // The default event is 470; a timeout gives 471 and an auth failure 472.
        int event = 470;
        if (e instanceof TimeoutError) {
            event = 471;
        }
        if (e instanceof AuthFailureError) {
            event = 472;
        }
        PlayError error = new PlayError(this);
        error.setEvent(event);
        error.setHttpCode(e);
        workerListener.onWorkFail(error);
    }

    private boolean isNotEmpty(ResultJson<NodeInfoList> resultjson) {
        return resultjson !=null && resultjson.getData() != null
                && resultjson.getData().getNodelist() != null && resultjson.getData().getNodelist().size() > 0;
    }

    @Override
    public boolean isNeedRetry(ResultJson<NodeInfoList> resultjson) {
        // True exactly when onSuccess would take its failure branch.
        return !isNotEmpty(resultjson);
    }
}
