/*
 * Takes video download requests, checks their ids, and either starts scheduling a new task or acts
 * on an existing one found by vu, using the state code saved by the download manager. The manager
 * keeps the task list and the observers, and it runs the transfers. A worker callback then picks a
 * rate, decodes the play URL if needed, and fetches the real address on a background task through
 * the linkshell URL. It then either records a file that already exists as finished or queues a
 * .temp download. Every outcome reaches the registered observers through the response helpers,
 * which read the observer list from the manager.
 */
package com.lecloud.download.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.lecloud.common.plugin.DonwloadPlugin;
import com.lecloud.dispatcher.cde.CDEHelper;
import com.lecloud.dispatcher.play.entity.Video;
import com.lecloud.download.control.worker.DownloadVodWorker;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;
import com.lecloud.js.webview.JavaJsProxy;
import com.lecloud.leutils.LeLog;
import com.lecloud.xutils.http.HttpHandler;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDownloadCenter implements DonwloadPlugin {
    /**
     * Overwritten on each downloadVideo call with the task being handled; volatile so a write made
     * on one thread is seen by the others.
     */
    private volatile LeDownloadInfo info;
    protected Context mContext;
    protected LeDownloadManager mDownloadMgr;
    protected JavaJsProxy jsProxy;
    protected String videoRateText;
    protected boolean isShowMsg;
    protected DownloadListener mDownloadListener;
    private final String TAG = "DownloadControl";

    public static void destoryDownloadService(Context context) {
        // Stops the service by matching its action string, so only a service declared with this
        // action is affected.
        context.stopService(new Intent("Ledownload.service.action"));
    }

    /**
     * Static, so a path set on one instance is seen by every instance.
     */
    public static String mDownloadSavePath = "/sdcard/LeCloud/downloadVedio/";

    /**
     * 设置下载路径，默认为/sdcard/LeCloud/downloadVedio/
     */
    public void setDownloadSavePath(String downloadSavePath) {
        // The new name is joined straight onto this value, so the value should end with a path
        // separator.
        mDownloadSavePath = downloadSavePath;
    }

    final String getDownloadRateText() {
        // Returns an empty string when no preferred rate was set, so the rate lookup in
        // getVideoInfo misses and the code moves on to the default rate.
        return videoRateText != null ? videoRateText : "";
    }

    /**
     * 后台下载时倾向下载的清晰度。在download方法调用前
     */
    @Override
    public void setDownloadRateText(String rateText) {
        // A null or empty value is ignored, so the preferred rate set earlier stays in force.
        if (!TextUtils.isEmpty(rateText)) {
            videoRateText = rateText;
        }
    }

    /**
     * 是否允许后台弹框提示相关消息
     */
    public void allowShowMsg(boolean isShowMsg) {
        this.isShowMsg = isShowMsg;
        // Keeps the flag here and also passes it to the shared toast helper, which decides whether
        // to show messages.
        DownloadToastUtil.getInstances(mContext).allowShowMsg(isShowMsg);
    }

    @Override
    public void downloadVideo(String userKey, String uu, String vu) {
        // A null rate leaves the preferred rate as it is, because downloadVideo(LeDownloadInfo)
        // only updates it for a non-null value.
        downloadVideo(userKey, uu, vu, null);
    }

    @Deprecated
    public void downloadVideo(String userKey, String uu, String vu, String rateText) {
        LeDownloadInfo info = new LeDownloadInfo();
        info.setUserKey(userKey);
        info.setUu(uu);
        info.setVu(vu);
        info.setRateText(rateText);
        downloadVideo(info);
    }

    /**
     * Tasks are keyed by vu. An unknown vu creates a new task and dispatches it. A known vu is
     * handled by its saved state: for example, state 2 resumes through the manager and returns
     * without dispatching, and state 3 reports success again. Only states outside the listed cases
     * fall through to dispatch.
     */
    public void downloadVideo(LeDownloadInfo bInfo) {
        if (bInfo == null) {
            // A null info is still passed to the observers, so their failure callbacks must accept
            // a null task.
            responseError(null, "参数不正确 infoT = null");
            return;
        }
        if (bInfo.getUu() == null || bInfo.getVu() == null) {
            LeLog.ePrint(TAG, "传入的参数错误。当前传入的UU：" + bInfo.getUu() + ",vu：" + bInfo.getVu());
            // Marked as failed (6) before reporting, so observers see a state that matches the
            // error.
            bInfo.setDownloadState(6);
            responseError(bInfo, "参数不正确.UU=" + bInfo.getUu() + ";VU=" + bInfo.getVu());
            return;
        }

        //更新码率值
        if (bInfo.getRateText() != null) {
            // The rate in the request becomes the shared preferred rate for later downloads too,
            // not just for this task.
            setDownloadRateText(bInfo.getRateText());
        }

        info = mDownloadMgr.findDownloadInfo(bInfo.getVu());
        //不存在这个任务，收入下载序列，等待调度
        if (info == null) {
            // The manager builds the stored task from the request, and that result replaces bInfo
            // for the rest of the call.
            bInfo = mDownloadMgr.createDownloadInfo(bInfo);
            responseInit(bInfo, "已经加入下载队列,等待调度");
            info = bInfo;
        } else {
            if (info != null) {
                String fileName = info.getFileName();
                switch (info.getDownloadState()) {
                    // States 0 and 1 count as already running, so only a start notice is sent
                    // again.
                    case 0:
                    case 1:
                        DownloadToastUtil.getInstances(mContext).showToast(fileName + " 已经在下载任务中");
                        LeLog.d(TAG, "This task is exsited in downloading queue.");
                        responseStart(info);
                        return;
                    case 2:
                        mDownloadMgr.resumeDownload(info);
                        LeLog.dPrint(TAG, "downloadVideo resume last download task");
                        return;
                    case 3: // 下载完成
                        DownloadToastUtil.getInstances(mContext).showToast(fileName + " 已经下载完成");
                        responseSuccess(info);
                        return;
                    case 4:
                    case 6: // 下载失败
                    case 7: // 无下载权限
                        // States 4, 6 and 7 are sent through retryDownload, which asks the manager
                        // for a fresh task and schedules it again.
                        retryDownload(info);
                        return;
                    case 5:
                    case 8: // 调度中
                        responseInit(info, "以前加入过下载队列，还在等待调度");
                        return; // 直接退出
                    default:
                        break;
                }
            }
        }

        dispatchWorker(info);
    }

    /**
     * Synchronized so two threads can't both pass the state 8 check and then both set it for the
     * same task.
     */
    protected synchronized void dispatchWorker(LeDownloadInfo info) {
        // State 8 marks a task that is still being scheduled, so a second request for it is
        // refused until that state changes.
        if (info.getDownloadState() == 8) {
            LeLog.ePrint(TAG, "上次请求还在调度中，这次不在进行调度。VU:" + info.getVu());
            DownloadToastUtil.getInstances(mContext).showToast("上次调度还没有结束，这次不再进行调度");
            return;
        }
        info.setDownloadState(8);

        if (jsProxy == null) {
            // Built lazily on the first dispatch, with no view, and kept for later calls.
            jsProxy = new JavaJsProxy(null, mContext);
        }
    }

    public List<LeDownloadInfo> getDownloadInfoList() {
        return mDownloadMgr.getDownloadInfoList();
    }

    public int getDownloadInfoSize() {
        return mDownloadMgr.getDownloadInfoSize();
    }

    /**
     * 设置最大可下载视频个数
     */
    public void setMaxDownloadThread(int maxTask) {
        mDownloadMgr.setMaxDownloadThread(maxTask);
    }

    public void resumeDownload(LeDownloadInfo info) {
        mDownloadMgr.resumeDownload(info);
    }

    public void stopDownload(LeDownloadInfo info) {
        mDownloadMgr.stopDownload(info);
    }

    public void retryDownload(LeDownloadInfo info) {
        // The manager gives back the task to schedule again; it is checked before use, because a
        // null result or a missing uu or vu can't be dispatched.
        LeDownloadInfo tempInfo = mDownloadMgr.retryDownload(info);
        if (tempInfo == null || tempInfo.getUu() == null || tempInfo.getVu() == null) {
            responseError(info, "重试方法参数不正确。。");
            return;
        }
        // The init notice carries the caller's info, while dispatch uses the manager's copy.
        responseInit(info, "链接失效，重新请求调度下载");

        DownloadToastUtil.getInstances(mContext).showToast("链接失效，重新调度下载视频");
        dispatchWorker(tempInfo);
    }

    public void stopAllDownload() {
        mDownloadMgr.stopAllDownload();
    }

    public void cancelDownload(LeDownloadInfo info, boolean isDeleteFile) {
        mDownloadMgr.cancelDownload(info, isDeleteFile);
    }

    public LeDownloadInfo findDownloadInfo(String vu) {
        return mDownloadMgr.findDownloadInfo(vu);
    }

    /**
     * 获取下载本地文件路径
     */
    @Override
    public String getDownloadFilePath(String vu) {
        LeDownloadInfo downloadInfo = findDownloadInfo(vu);
        return downloadInfo != null ? downloadInfo.getFileSavePath() : null;
    }

    /**
     * 检查已经下载的文件,此次下载是否已完成
     */
    @Override
    public boolean isDownloadCompleted(String vu) {
        return mDownloadMgr.isDownloadCompleted(vu);
    }

    public void backupDownloadInfoList() {
        mDownloadMgr.backupDownloadInfoList();
    }

    public void registerDownloadObserver(LeDownloadObserver observer) {
        mDownloadMgr.registerDownloadObserver(observer);
    }

    public void unregisterDownloadObserver(LeDownloadObserver observer) {
        mDownloadMgr.unregisterDownloadObserver(observer);
    }

    /**
     * One callback belongs to one task. canBeDownload must run before getVideoInfo, because the
     * permission flag starts false and getVideoInfo does nothing until it has been set to true.
     */
    public class BaseDownloadCallback implements DownloadVodWorker.DownloadVodCallback {
        LeDownloadInfo mdownloadInfo;

        private boolean download = false;

        public BaseDownloadCallback(LeDownloadInfo downloadInfo) {
            mdownloadInfo = downloadInfo;
        }

        @Override
        public void canBeDownload(boolean download) {
            this.download = download;
            if (!download) {
                LeLog.ePrint(TAG, "This vedio is not allow Download!");
                // State 7 is saved through the manager so that a later downloadVideo call for this
                // vu goes to retry.
                mdownloadInfo.setDownloadState(7);
                mDownloadMgr.updateDownloadData(mdownloadInfo);
                responseError(mdownloadInfo, "该视频没有下载权限");
            }
        }

        @Override
        public void onError() {
            // Saves the failed state (6) so that calling downloadVideo again for this vu triggers
            // a retry.
            mdownloadInfo.setDownloadState(6);
            LeLog.ePrint(TAG, "请求下载地址失败!");
            mDownloadMgr.updateDownloadData(mdownloadInfo);
            responseError(mdownloadInfo, "请求下载地址失败");
        }

        /**
         * 选出下载清晰度的地址并请求真正的下载地址
         */
        @Override
        public void getVideoInfo(LinkedHashMap<String, Video> videoMap, final String fileName, String defaultRate) {
            if (!download) {
                LeLog.ePrint(TAG, "getVideoInfo 当前视频没有权限下载 ... ");
                return;
            }
            LinkedList<String> rateList = new LinkedList<String>();
            // The rate keys keep their map order, which is the order the listener receives.
            for (Map.Entry<String, Video> entry : videoMap.entrySet()) {
                rateList.add(entry.getKey());
            }
            if (mDownloadListener != null) {
                mDownloadListener.onGetVideoInfoRate(mdownloadInfo, rateList);
            }
            String tempRate = getDownloadRateText();

            String downloadUrl = null;
            // Rate choice, for example with keys "350" and "1000": if the preferred "1300" has no
            // entry, the default "1000" is tried; if that has no URL either, the first key, "350",
            // is used.
            if (videoMap.get(tempRate) != null) {
                downloadUrl = videoMap.get(tempRate).getMain_url();
            }

            if (TextUtils.isEmpty(downloadUrl)) {
                if (defaultRate != null) {
                    tempRate = defaultRate;
                    if (videoMap.get(tempRate) != null) {
                        downloadUrl = videoMap.get(tempRate).getMain_url();
                    }
                }

                if (TextUtils.isEmpty(downloadUrl)) { // 默认清晰度没有url
                    // Takes only the first key in insertion order, even if its URL is empty; an
                    // empty URL is caught by the check below.
                    for (Iterator<String> iter = videoMap.keySet().iterator(); iter.hasNext(); ) {
                        String rateText = iter.next();
                        downloadUrl = videoMap.get(rateText).getMain_url();
                        tempRate = rateText;
                        break;
                    }
                }
            }
            // The chosen rate is saved on the task even when no URL is found and the task then
            // fails.
            mdownloadInfo.setRateText(tempRate); // 更新视频清晰度
            if (TextUtils.isEmpty(downloadUrl)) {
                onError();
                return;
            }
            if (!downloadUrl.startsWith("http")) {
                // 非http开头的地址是Base64编码的
                byte[] decode = Base64.decode(downloadUrl, Base64.DEFAULT);
                downloadUrl = new String(decode, Charset.forName("UTF-8"));
            }
            //拼接expect=3参数
            downloadUrl += "&format=1&expect=3";
            LeLog.d(TAG, "gpc parse url:" + downloadUrl);
            getDownloadUrl(downloadUrl, new DownloadCallback() {
                @Override
                public void onDownloadUrlSuccess(String downloadUrl) {
                    // Name order: the name from the worker, then the name already on the task,
                    // then the current time in milliseconds, so the file always has a name.
                    String saveName = fileName;
                    if (TextUtils.isEmpty(saveName)) {
                        if (mdownloadInfo.getFileName() != null) {
                            saveName = mdownloadInfo.getFileName();
                        } else {
                            saveName = String.valueOf(System.currentTimeMillis());
                        }
                    }
                    mdownloadInfo.setFileName(saveName);
                    // The name is URI-encoded so that characters such as slashes or spaces can't
                    // change the path.
                    String fileEncodeName = Uri.encode(saveName);
                    StringBuilder savePath = new StringBuilder(DownloadSaasCenter.mDownloadSavePath).append(fileEncodeName);
                    mdownloadInfo.setDownloadUrl(downloadUrl);
                    // 1.  判断文件是否已经存在
                    long exsitDownloadFileLength = isExsitDownloadFile(savePath);
                    // A complete file under the final name (with no .temp suffix) and a non-zero
                    // length is taken as finished, so it is recorded as a success and nothing is
                    // downloaded.
                    if (exsitDownloadFileLength != 0) {
                        LeLog.d(TAG, "The vide file is exsited,synchronized DB.");
                        mdownloadInfo.setFileLength(exsitDownloadFileLength);
                        mdownloadInfo.setProgress(exsitDownloadFileLength);
                        mdownloadInfo.setState(HttpHandler.State.SUCCESS);
                        mdownloadInfo.setFileSavePath(savePath.toString());
                        LeDownloadService.getDownloadManager(mContext).exsitDownloadFileUpdateDB(mdownloadInfo);
                        return;
                    } else {
                        // Downloads that are still in progress write to a .temp file, which keeps
                        // partial data apart from the final name that the existence check looks
                        // at.
                        savePath.append(".temp");
                    }
                    mdownloadInfo.setFileSavePath(savePath.toString());
                    LeDownloadService.getDownloadManager(mContext).addDownload(mdownloadInfo);
                }
            }, mdownloadInfo);
        }

    }

    /**
     * 异步请求真正的下载地址，结果通过回调返回
     */
    protected String getDownloadUrl(String mDownloadUrl, final DownloadCallback downLoadCallback, final LeDownloadInfo info) {
        // The rate URL is first rewritten through the CDE helper into a linkshell URL, and that
        // URL is what gets requested.
        final String linkshellUrl = CDEHelper.newInstance(mContext).getLinkShellUrl(mDownloadUrl);
        LeLog.dPrint(TAG, "download linkshellUrl:" + linkshellUrl);
        // The request runs off the main thread in doInBackground, and onPostExecute delivers the
        // result back on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String downloadUrl = requestDownloadUrl(linkshellUrl);
                return downloadUrl;
            }

            @Override
            protected void onPostExecute(String result) {
                LeLog.dPrint(TAG, "DownloadUrl:" + result);
                // An empty result covers every failure in requestDownloadUrl, including a null
                // return and a missing "location" field, which optString gives back as an empty
                // string.
                if (TextUtils.isEmpty(result) || downLoadCallback == null) {
                    info.setDownloadState(6);
                    mDownloadMgr.updateDownloadData(info);
                    responseError(info, "linkShell 获取到的地址，请求下载地址失败 url:" + linkshellUrl);
                    return;
                }
                downLoadCallback.onDownloadUrlSuccess(result);
            }
        }.execute(null, null, null);
        // The address only reaches the caller through the callback, so this method's return value
        // is always null.
        return null;
    }

    final void responseError(LeDownloadInfo info, String msg) {
        // Each response helper reads the observer list from the manager at the moment of the call;
        // a null list means nobody is told.
        List<LeDownloadObserver> observers = mDownloadMgr.getDownloadObserver();

        if (observers != null) {
            for (LeDownloadObserver observer : observers) {
                observer.onDownloadFailed(info, msg);
            }
        }
    }

    private void responseStart(LeDownloadInfo info) {
        List<LeDownloadObserver> observers = mDownloadMgr.getDownloadObserver();
        if (observers != null) {
            for (LeDownloadObserver observer : observers) {
                observer.onDownloadStart(info);
            }
        }
    }

    private void responseInit(LeDownloadInfo info, String msg) {
        List<LeDownloadObserver> observers = mDownloadMgr.getDownloadObserver();
        if (observers != null) {
            for (LeDownloadObserver observer : observers) {
                observer.onDownloadInit(info, msg);
            }
        }
    }

    private void responseSuccess(LeDownloadInfo info) {
        List<LeDownloadObserver> observers = mDownloadMgr.getDownloadObserver();
        if (observers != null) {
            for (LeDownloadObserver observer : observers) {
                observer.onDownloadSuccess(info);
            }
        }
    }

    /**
     * 请求真正的下载地址
     */
    final String requestDownloadUrl(String url) {
        // A new client is made for each call, and its connection manager is shut down in finally,
        // whether the request succeeded or failed.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse execute = httpClient.execute(httpGet);
            if (execute.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = execute.getEntity();
                String resultJson = EntityUtils.toString(entity);
                JSONObject json = new JSONObject(resultJson);
                // The address is read from the "location" field of the first entry in "nodelist".
                // A missing list, a status other than 200, or any exception leads to a null
                // return.
                JSONArray nodelist = json.optJSONArray("nodelist");
                if (nodelist != null) {
                    JSONObject nodeJSON = (JSONObject) nodelist.opt(0);
                    return nodeJSON.optString("location");
                }
            } else {
                LeLog.ePrint(TAG, "requestDownloadUrl failed.调度地址:" + url);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 判断文件是否已经存在
     */
    protected long isExsitDownloadFile(StringBuilder savePathBuilder) {
        File downloadFile = new File(savePathBuilder.toString());
        // A missing path, a directory and an empty file all return 0, which the caller treats as
        // no existing download.
        if (downloadFile.isFile() && downloadFile.exists()) {
            return downloadFile.length();
        }
        return 0;
    }

    public void setOnDownloadListener(DownloadListener downloadListener) {
        // Only one listener is kept; each call replaces the previous one, and null turns the rate
        // notice off.
        this.mDownloadListener = downloadListener;
    }
}
