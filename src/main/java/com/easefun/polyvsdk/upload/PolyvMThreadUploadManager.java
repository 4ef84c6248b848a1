/*
 * Keeps one uploader per file path in a static concurrent map, so repeated requests for a path
 * share one instance. It also starts or pauses every registered uploader in bulk.
 */
package com.easefun.polyvsdk.upload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * package name：com.easefun.polyvsdk.upload
 * @description：视频上传管理类
 */
public class PolyvMThreadUploadManager {
/**按文件路径存放上传对象的Map*/
private static final Map<String, PolyvMTUploadVideo> ploUploaderMap = new ConcurrentHashMap<String, PolyvMTUploadVideo>();

/**
 * Title and desc apply only when the path is new; an existing uploader keeps its own.
 */
public static PolyvMTUploadVideo getPolyvUploader(String filePath,
                                                  String title, String desc) {
PolyvMTUploadVideo polyvuploader = ploUploaderMap.get(filePath);
if (polyvuploader == null) {
	polyvuploader = new PolyvMTUploadVideo(filePath, title, desc);
	ploUploaderMap.put(filePath, polyvuploader);
}
return polyvuploader;
}

public static int getSize() {
return ploUploaderMap.size();
}

/**
 * Pauses before removing. The pause itself runs asynchronously, so the upload may still be
 * stopping after removal.
 */
public static void removePolyvDownload(String filePath) {
if (ploUploaderMap.containsKey(filePath)) {
	ploUploaderMap.get(filePath).pause();
	ploUploaderMap.remove(filePath);
}
}

public static void startAll() {
for (Map.Entry<String, PolyvMTUploadVideo> entry : ploUploaderMap
        .entrySet()) {
	PolyvMTUploadVideo mtuploader = entry.getValue();
	mtuploader.start();
}
}


public static void stopAll() {
for (Map.Entry<String, PolyvMTUploadVideo> entry : ploUploaderMap
        .entrySet()) {
	PolyvMTUploadVideo ploader = entry.getValue();
	ploader.pause();
}
}
}
