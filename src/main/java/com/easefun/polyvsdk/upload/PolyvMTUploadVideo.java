/*
 * Uploads one local file to a resumable upload server and reports progress through UploadListener.
 * start() checks the file on a pool thread. It derives an id from the file's MD5 and sends a HEAD
 * request to learn how many bytes the server holds. If the server holds nothing it creates the
 * upload with a POST, then sends the rest in one PATCH whose body InEntity streams. After a
 * transfer IOException, netexcFlag switches offset() into a retry loop of up to 12 tries, 5 s
 * apart. pause() runs on its own pool, stops the stream and waits for the upload tasks. The many
 * flags are shared between these threads, and only some updates are synchronized.
 */
package com.easefun.polyvsdk.upload;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.Args;
import org.apache.http.util.EntityUtils;

/**
 * package name：com.easefun.polyvsdk.upload
 * @description：保利威多线程断点续传上传视频工具类
 */
public class PolyvMTUploadVideo {
private static final String PREURL = "http://upload.polyv.net:1080/files/";
/**
 * Codes passed to UploadListener.fail: NETEXCEPTION for a failed request, FFILE for a missing or
 * empty file, FVIDEO for an extension not in getFormat's list, RECONNECT once when retrying
 * begins, OUTTIME once after 12 failed retries.
 */
public static final int NETEXCEPTION = 3;
public static final int FFILE = 1;
public static final int FVIDEO = 2;
public static final int OUTTIME = 5;
public static final int RECONNECT = 4;

private File          file;
/**
 * -1 means no Offset header has been read since the last setURL.
 */
private long          tempoffset = -1;
private int           cataid;
private String        vid, writeToken, sign, tag, title, desc, suf, location, filePath;
private long          ts;
private static String userid;
private InEntity      inEntity;
/**
 * upingFlag keeps start() from submitting a second task; isuploading is what isUploading()
 * reports; the rest make the retry path fire each callback once.
 */
private boolean       upingFlag, startFlag, isuploading, reOnlyStFlag, reStartFlag, waitConnFlag,
        netexcFlag, outTimeCFlag;
/**
 * Counts retries in offset(); pause() sets it to -10000 so offset() returns -2 instead of sleeping
 * again.
 */
private int           connCount;
private UploadListener   uploadListener;//上传回调状态
private ExecutorService  uploadExecutors;//上传线程池
private ExecutorService  pauseExecutors;//暂停任务线程池
private HttpClient       httpClient;
/**
 * Futures of every submitted upload task, which pause() waits on.
 */
private List<Future<?>>  li;
private Future<?>        future;
/**
 * True while a pause task is pending; it also stops transfer() from retrying after the connection
 * is shut down.
 */
private boolean          canPause;
/**
 * The id is the user id, then the first 22 hex chars of the file's MD5, then "_" and the user id's
 * first char; for user id "abc" that is "abc" + 22 chars + "_a". This also fills the static userid
 * that create() sends.
 */
public static String getVid(String filePath) {
String md5 = getMD5(filePath);
StringBuilder sb = new StringBuilder();
userid = PolyvSDKClient.getInstance().getUserId();
sb.append(userid).append(md5.substring(0, 22)).append("_").append(userid.substring(0, 1));
return sb.toString();
}
/**
 * Only stores the arguments; the File object is made later inside start()'s task.
 */
public PolyvMTUploadVideo(String filePath, String title, String desc) {
this.filePath = filePath;
this.title = title;
this.desc = desc;
}

public void setUploadListener(UploadListener uploadListener) {
this.uploadListener = uploadListener;
}

/**
 * 断点续传url前半段
 * @param filePath
 */
@SuppressWarnings("resource")
private void setURL(String filePath) {
// Fires start(false) before any bytes move. The vid is computed once and reused on later starts.
// Every retry flag is reset so a new start begins clean.
if (this.uploadListener != null) {
	uploadListener.start(false);
}
if (vid == null) {
	vid = getVid(filePath);
}
location = PREURL + vid;
netexcFlag = false;
reStartFlag = false;
outTimeCFlag = false;
waitConnFlag = false;
startFlag = false;
reOnlyStFlag = false;
connCount = 0;
tempoffset = -1;
}

/**
 * Returns the 32 lowercase hex chars of the MD5 of the file contents, or null if the file cannot
 * be read.
 */
private static String getMD5(String filepath) {
FileInputStream fis = null;
String checksum = null;
try {
	fis = new FileInputStream(filepath);
	checksum = new String(Hex.encodeHex(DigestUtils.md5(fis)));
} catch (Exception e) {
	e.printStackTrace();
} finally {
	if (fis != null) {
		try {
			fis.close();
		} catch (IOException e) {
		}
	}
}
return checksum;
}

/**
 * 获取偏移量
 * @return -1 未上传 -2 网络异常>=0 已上传
 */
private long offset() {
// A HEAD on location; the server's Offset header is the number of bytes it already holds. Without
// the header the method returns the last stored offset, or -1. On IOException outside retry mode
// it reports NETEXCEPTION and returns -2. In retry mode it sleeps 5 s and recurses; after 12 tries
// (about 60 s) it reports OUTTIME and returns -2.
HttpClient httpClient = new DefaultHttpClient();
HttpHead httpHead = new HttpHead(location);
try {
	HttpResponse response = httpClient.execute(httpHead);
	if (response.containsHeader("Offset")) {
		tempoffset = Long.valueOf(response.getHeaders("Offset")[0].getValue());
		return tempoffset;
	}
} catch (IOException e) {
	e.printStackTrace();
	if (!netexcFlag) {
		upingFlag = false;
		isuploading = false;
		if (uploadListener != null) {
			uploadListener.fail(NETEXCEPTION);
		}
		return -2;
	} else {
		synchronized (PolyvMTUploadVideo.class) {
			// waitConnFlag makes RECONNECT fire once per outage; writeTo clears it when streaming
			// resumes.
			if (waitConnFlag == false) {
				if (uploadListener != null) {
					uploadListener.fail(RECONNECT);
				}
				waitConnFlag = true;
				isuploading = false;
				connCount = 0;
			}
		}
		if ((connCount >= 0 && connCount < 12)) {
			try {
				Thread.sleep(5000);
				connCount++;
				synchronized (PolyvMTUploadVideo.class) {
					// Clearing startFlag lets the next writeTo fire start(true) again after the
					// reconnect.
					if (reStartFlag == false) {
						startFlag = false;
						reStartFlag = true;
					}
				}
				return offset();
			} catch (InterruptedException e1) {
			}
		} else if (connCount < 0) {
			return -2;
		} else {
			upingFlag = false;
			isuploading = false;
			synchronized (PolyvMTUploadVideo.class) {
				if (!outTimeCFlag) {
					if (uploadListener != null) {
						uploadListener.fail(OUTTIME);
					}
					outTimeCFlag = true;
				}
			}
			return -2;
		}
	}
} finally {
	// Each call owns its client, so each recursion level releases its own connection here.
	httpClient.getConnectionManager().shutdown();
}
if (tempoffset == -1) {
	return -1;
} else {
	return tempoffset;
}
}

/**
 * 上传
 */
private String upload() {
// -1 means nothing is on the server, so create() runs and sending starts at 0. -2 aborts. An
// offset equal to the file length means the upload is already complete: for 1000 bytes with Offset
// 1000 it reports upCount(1000,1000) and success without a PATCH.
upingFlag = true;
long offset = offset();
if (offset == -1) {
	boolean isCreated = create();
	if (isCreated) {
		offset = 0;
	} else {
		return null;
	}
} else if (offset == -2) {
	return null;
} else {
	long filesize = file.length();
	if (filesize == offset) {
		if (uploadListener != null) {
			uploadListener.upCount(filesize, filesize);
			uploadListener.success(filesize, vid);
		}
		if (uploadExecutors != null) {
			uploadExecutors.shutdown();
			uploadExecutors = null;
		}
		upingFlag = false;
		isuploading = false;
		return null;
	}
}
return transfer(offset);
}

/**
 * 从偏移量处上传文件内容
 * @param offset
 * @return
 */
private String transfer(long offset) {
// Sends bytes offset..end in one PATCH and counts any status below 300 as success. The client goes
// in a field so pause() can shut it down mid-request.
String str = null;
FileInputStream is = null;
reOnlyStFlag = false;
long filesize = file.length();
try {
	is = new FileInputStream(file);
	httpClient = new DefaultHttpClient();
	HttpPatch httpPatch = new HttpPatch(location);
	httpPatch.addHeader("writeToken", writeToken);
	httpPatch.addHeader("Offset", offset + "");
	if (inEntity != null) {
		inEntity = null;
	}
	// Kept in a field so pause() can set its pause flag.
	inEntity = new InEntity(is, filesize, offset);
	httpPatch.setEntity(inEntity);
	HttpResponse response = httpClient.execute(httpPatch);
	HttpEntity entity = response.getEntity();
	str = EntityUtils.toString(entity);
	boolean patched = response.getStatusLine().getStatusCode() < 300;
	if (uploadListener != null) {
		if (patched) {
			uploadListener.upCount(filesize, filesize);
			uploadListener.success(filesize, vid);
		} else {
			uploadListener.fail(NETEXCEPTION);
		}
	}
	upingFlag = false;
	isuploading = false;
	if (uploadExecutors != null) {
		// Drops the pool so the next start() builds a new one.
		uploadExecutors.shutdownNow();
		uploadExecutors = null;
	}
} catch (IOException e) {
	e.printStackTrace();
	synchronized (this) {
		// A failure retries unless a pause caused it. netexcFlag puts offset() in retry mode, and
		// the nested transfer resumes from the server's offset. Its result is not returned, so str
		// stays null.
		if (!reOnlyStFlag && !canPause) {
			reOnlyStFlag = true;
			netexcFlag = true;
			offset = offset();
			if (offset >= 0) {
				transfer(offset);
			}
		}
	}
} finally {
	if (is != null) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	try {
		// Runs on both success and failure before the client's connections are shut down.
		if (inEntity != null) {
			inEntity.consumeContent();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	if (httpClient != null) {
		httpClient.getConnectionManager().shutdown();
	}
}
return str;
}

/**
 * 创建一个视频文件
 */
private boolean create() {
// Registers the upload. The hash header is the hex MD5 of ts followed by the write token. The
// server's Location header replaces the URL built by setURL, and a response without it counts as a
// network failure.
long filesize = file.length();
HttpClient httpClient = new DefaultHttpClient();
HttpPost httpPost = new HttpPost(PREURL);
tag = "tag";
cataid = 0;
ts = System.currentTimeMillis();
writeToken = PolyvSDKClient.getInstance().getWritetoken();
sign = new String(
        Hex.encodeHex(DigestUtils.md5(String.valueOf(ts) + writeToken)));
httpPost.addHeader("Final-Length", filesize + "");
httpPost.addHeader("vid", vid);
httpPost.addHeader("userid", userid);
httpPost.addHeader("hash", sign);
httpPost.addHeader("ts", ts + "");
List<NameValuePair> params = new ArrayList<NameValuePair>();
NameValuePair nameValuePair1 = new BasicNameValuePair("title", title);
NameValuePair nameValuePair2 = new BasicNameValuePair("desc", desc);
NameValuePair nameValuePair3 = new BasicNameValuePair("tag", tag);
NameValuePair nameValuePair4 = new BasicNameValuePair("cataid", cataid
        + "");
params.add(nameValuePair1);
params.add(nameValuePair2);
params.add(nameValuePair3);
params.add(nameValuePair4);
try {
	httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	HttpResponse response = httpClient.execute(httpPost);
	if (!response.containsHeader("Location")) {
		throw new ClientProtocolException("no Location");
	}
	location = response.getHeaders("Location")[0].getValue();
} catch (UnsupportedEncodingException e) {
	e.printStackTrace();
} catch (ClientProtocolException e) {
	e.printStackTrace();
	if (uploadListener != null) {
		uploadListener.fail(NETEXCEPTION);
	}
	upingFlag = false;
	isuploading = false;
	return false;
} catch (IOException e) {
	e.printStackTrace();
	if (uploadListener != null) {
		uploadListener.fail(NETEXCEPTION);
	}
	upingFlag = false;
	isuploading = false;
	return false;
} finally {
	httpClient.getConnectionManager().shutdown();
}
return true;
}

/**
 * Streams the file from offset to end. For a 10,000-byte file at offset 4,096 it skips 4,096 and
 * sends 5,904. pauseFlag is checked before each buffer so a pause stops the body mid-stream.
 */
private class InEntity extends AbstractHttpEntity {
private int OUTPUT_BUFFER_SIZE = 4098;
private final InputStream content;
private final long length;
private final long filesize;
private long offset;
private boolean pauseFlag;

public InEntity(final InputStream instream, final long filesize,
                long offset) throws IOException {
	if (offset > 0) {
		instream.skip(offset);
	}
	this.content = Args.notNull(instream, "Source input stream");
	this.filesize = filesize;
	this.length = filesize - offset;
	this.offset = offset;
	super.setContentType("application/offset+octet-stream");
}
@Override
public boolean isRepeatable() {
	return true;
}
@Override
public long getContentLength() {
	return this.length;
}
@Override
public Header getContentType() {
	return new BasicHeader("Content-Type",
	                       "application/offset+octet-stream");
}
@Override
public InputStream getContent() throws IOException {
	return this.content;
}
@Override
public void writeTo(final OutputStream outstream) throws IOException {
	// The first write after setURL or a reconnect fires start(true) and marks the upload running.
	// This does not happen once OUTTIME has been reported.
	synchronized (PolyvMTUploadVideo.this) {
		if (startFlag == false) {
			startFlag = true;
			upingFlag = true;
			isuploading = true;
			reStartFlag = false;
			if (!outTimeCFlag) {
				if (uploadListener != null) {
					uploadListener.start(true);
				}
				waitConnFlag = false;
			}
		}
	}
	Args.notNull(outstream, "Output stream");
	final InputStream instream = this.content;
	try {
		final byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
		int l;
		// Length is negative only when offset exceeds filesize; the stream is then read to EOF.
		if (this.length < 0) {
			while (!pauseFlag
                    && (l = instream.read(buffer)) != -1) {
				outstream.write(buffer, 0, l);
				offset += l;
				// Offset is capped at filesize. Progress is not reported at the full size because
				// success reports it.
				offset = Math.min(offset, filesize);
				if (uploadListener != null && !pauseFlag && offset != filesize) {
					uploadListener.upCount(offset, filesize);
				}
			}
		} else {
			long remaining = this.length;
			while (!pauseFlag && remaining > 0) {
				// Reads never pass the remaining count; with 100 bytes left it asks for 100, not
				// 4098.
				l = instream.read(buffer, 0,
				                  (int) Math.min(OUTPUT_BUFFER_SIZE, remaining));
				if (l == -1) {
					break;
				}
				outstream.write(buffer, 0, l);
				offset += l;
				offset = Math.min(offset, filesize);
				remaining -= l;

				if (uploadListener != null && !pauseFlag && offset != filesize) {
					uploadListener.upCount(offset, filesize);
				}
			}
		}
	} finally {
		// Both branches close both streams. Closing the output ends the request body.
		if (pauseFlag) {
			if (outstream != null) {
				outstream.close();
			}
			if (instream != null) {
				instream.close();
			}
		} else {
			if (outstream != null) {
				outstream.close();
			}
			if (instream != null) {
				instream.close();
			}
		}
	}
}
@Override
public boolean isStreaming() {
	return !pauseFlag;
}

public void setPauseFlag(boolean pauseFlag) {
	this.pauseFlag = pauseFlag;
}
}

/**
 * 视频文件格式验证
 * @param file
 * @return
 */
private boolean getFormat(File file) {
// Case-insensitive suffix match, so "Clip.MP4" matches ".mp4".
String str = file.getName().toLowerCase();
String[] format = { ".avi", ".f4v", ".mpg", ".mp4", ".flv", ".wmv", ".mov", ".3gp",
                ".mkv", ".asf", ".264", ".ts", ".mts", ".webm", ".wav", ".vob", ".dat", ".rmvb",
                ".m4v", ".mp3" };
for (int i = 0; i < format.length; i++) {
	if (str.endsWith(format[i])) {
		return true;
	}
}
return false;
}

/**
 * Ignored while an upload is running. The task fails with FFILE for a missing or empty file and
 * FVIDEO for a bad extension; otherwise it runs setURL then upload(). The future is recorded for
 * pause().
 */
public void start() {
if (upingFlag == false) {
	upingFlag = true;
	isuploading = true;
	if (uploadExecutors == null) {
		uploadExecutors = Executors.newCachedThreadPool();
	}
	if (li == null) {
		li = new ArrayList<Future<?>>();
	}
	if (uploadExecutors != null) {
		future = uploadExecutors.submit(new Runnable() {
			@Override
			public void run() {
				file = new File(filePath);
				suf = file.getName().substring(
                        file.getName().lastIndexOf(".") + 1);
				if (file.exists() && file.length() != 0) {
					if (getFormat(file)) {
						setURL(filePath);
						upload();
					} else {
						if (uploadListener != null) {
							uploadListener.fail(FVIDEO);
						}
						upingFlag = false;
						isuploading = false;
					}
				} else {
					if (uploadListener != null) {
						uploadListener.fail(FFILE);
					}
					upingFlag = false;
					isuploading = false;
				}
			}
		});
		li.add(future);
	}
}
}

/**
 * Ignored while a pause is pending. If a transfer has set up its entity and client, it fires
 * pause(false), stops the entity and shuts the connection. That makes the PATCH throw, and
 * transfer() skips its retry because canPause is set. It then waits for the upload tasks, fires
 * pause(true) and drops both pools.
 */
public void pause() {
if (canPause == false) {
	canPause = true;
	if (pauseExecutors == null) {
		pauseExecutors = Executors.newCachedThreadPool();
	}
	if (pauseExecutors != null) {
		pauseExecutors.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				connCount = -10000;
				if (inEntity != null && httpClient != null) {
					if (uploadListener != null) {
						uploadListener.pause(false);
					}
					inEntity.setPauseFlag(true);
					httpClient.getConnectionManager().shutdown();
					try {
						inEntity.consumeContent();
					} catch (IOException e) {
					}
					if (li != null) {
						for (Future<?> future : li) {
							if (!future.isDone()) {
								try {
									future.get();
								} catch (InterruptedException
								        | ExecutionException e) {
								}
							}
						}
					}
					if (uploadListener != null) {
						uploadListener.pause(true);
					}
					upingFlag = false;
					isuploading = false;
					if (pauseExecutors != null) {
						pauseExecutors.shutdown();
						pauseExecutors = null;
					}
					if (uploadExecutors != null) {
						uploadExecutors.shutdown();
						uploadExecutors = null;
					}
					canPause = false;
				} else {
					if (uploadListener != null) {
						uploadListener.pause(true);
					}
					upingFlag = false;
					isuploading = false;
					canPause = false;
				}
				return null;
			}
		});
	}
}
}

/**
 * start(false) when preparing and start(true) when bytes start flowing; upCount for progress;
 * success carries the vid; pause(false) comes before pause(true) when an active transfer is
 * stopped.
 */
public interface UploadListener {

	void start(boolean isReal);

	void upCount(long offset, long filesize);

	void success(long filesize, String polyvVid);

	void fail(int errCode);

	void pause(boolean isEffected);
}

/**
 * Read without synchronization from the flag the worker threads write.
 */
public boolean isUploading() {
return isuploading;
}
}
