/*
 * Keeps an in-memory map of download records keyed by video id and mirrors every change into the
 * downloadinfo table through SyqDao. init must run first: it creates the helper, the map and the
 * DAO, then reloadData fills the map from the table. Reads come from the map only.
 * addDownloadInfo, removeDownloadInfo and updateDownloadInfo hold the map's lock while they change
 * both the map and the table.
 */
package com.talrivel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talrivel.entity.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 储存下载信息类
 */
public class DataSet {

	/**
	 * The key is the video id as a string, so video 57 is stored under "57", and the same string
	 * serves as the title argument of the lookup methods.
	 */
	private static Map<String, DownloadInfo> downloadInfoMap;
	private static DBOpenHelper sqLiteOpenHelper;
	private static SyqDao dao;

	private static final String DOWNLOADINFO = "downloadinfo";

	/**
	 * The map and DAO must exist before reloadData, which both reads through the DAO and writes
	 * into the map. Calling init again replaces the map with a freshly loaded one.
	 */
	public static void init(Context context) {
		sqLiteOpenHelper = new DBOpenHelper(context);
		downloadInfoMap = new HashMap<String, DownloadInfo>();
		dao = new SyqDao(context);
		reloadData();
	}

	public static void reloadData() {
		// The pattern must match the one used when writing createTime, or parse throws for stored
		// rows.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Cursor cursor = null;
		try {
			cursor = dao.selectValueQuery(DOWNLOADINFO,
					new String[] { "courseId", "parentId", "videoId", "courseName", "courseImageUrl", "parentName",
							"videoName", "videoImageUrl", "videoUrl", "progress", "progressText", "status",
							"createTime", "definition", "filePath", "temp", "indexNumber" },
					null, null, null);
			// A parse or read failure ends the loop at that row: the exception is logged, rows
			// read before it stay in the map, and the cursor is still closed in finally.
			while (cursor.moveToNext()) {
				Date createTime = formater.parse(cursor.getString(cursor.getColumnIndex("createTime")));
				DownloadInfo downloadInfo = new DownloadInfo(cursor.getInt(cursor.getColumnIndex("courseId")),
						cursor.getInt(cursor.getColumnIndex("parentId")),
						cursor.getInt(cursor.getColumnIndex("videoId")),
						cursor.getString(cursor.getColumnIndex("courseName")),
						cursor.getString(cursor.getColumnIndex("courseImageUrl")),
						cursor.getString(cursor.getColumnIndex("parentName")),
						cursor.getString(cursor.getColumnIndex("videoName")),
						cursor.getString(cursor.getColumnIndex("videoImageUrl")),
						cursor.getString(cursor.getColumnIndex("videoUrl")),
						cursor.getInt(cursor.getColumnIndex("progress")),
						cursor.getString(cursor.getColumnIndex("progressText")),
						cursor.getInt(cursor.getColumnIndex("status")), createTime,
						cursor.getInt(cursor.getColumnIndex("definition")),
						cursor.getString(cursor.getColumnIndex("filePath")),
						cursor.getInt(cursor.getColumnIndex("temp")),
						cursor.getInt(cursor.getColumnIndex("indexNumber")));
				// Existing entries are replaced by key, not cleared, so if two rows share a video
				// id the later row wins.
				downloadInfoMap.put(downloadInfo.getVideoId() + "", downloadInfo);
			}
		} catch (Exception e) {
			Log.e("cursor error", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static List<DownloadInfo> getDownloadInfos() {
		// Returns a new list copied from the map, in HashMap iteration order rather than insertion
		// or creation order, so callers can change the list without touching the cache.
		return new ArrayList<DownloadInfo>(downloadInfoMap.values());
	}

	public static boolean hasDownloadInfo(String Title) {
		return downloadInfoMap.containsKey(Title);
	}

	public static DownloadInfo getDownloadInfo(String Title) {
		return downloadInfoMap.get(Title);
	}

	/**
	 * 添加信息
	 * 
	 * @param downloadInfo
	 */
	public static void addDownloadInfo(DownloadInfo downloadInfo) {
		synchronized (downloadInfoMap) {

			// A record whose video id is already cached is ignored entirely: no row is inserted,
			// and the cached entry is kept.
			if (!downloadInfoMap.containsKey(downloadInfo.getVideoId() + "")) {
				downloadInfoMap.put(downloadInfo.getVideoId() + "", downloadInfo);
				ContentValues values = new ContentValues();
				values.put("courseId", downloadInfo.getCourseId());
				values.put("parentId", downloadInfo.getParentId());
				values.put("videoId", downloadInfo.getVideoId());
				values.put("courseName", downloadInfo.getCourseName());
				values.put("courseImageUrl", downloadInfo.getCourseImageUrl());
				values.put("parentName", downloadInfo.getParentName());
				values.put("videoName", downloadInfo.getVideoName());
				values.put("videoImageUrl", downloadInfo.getVideoImageUrl());
				values.put("videoUrl", downloadInfo.getVideoUrl());
				values.put("progress", downloadInfo.getProgress());
				values.put("progressText", downloadInfo.getProgressText());
				values.put("status", downloadInfo.getStatus());
				values.put("definition", downloadInfo.getDefinition());
				values.put("parentName", downloadInfo.getParentName());
				values.put("filePath", downloadInfo.getFilePath());
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// createTime is stored as formatted text so that reloadData can parse it back with
				// the same pattern.
				values.put("createTime", formater.format(downloadInfo.getCreateTime()));
				values.put("temp", downloadInfo.getTemp());
				values.put("indexNumber", downloadInfo.getIndexNumber());
				Log.i("xm", downloadInfo.getIndexNumber() + "=======index");
				dao.insertValue(DOWNLOADINFO, values);
			}
		}
	}

	public static void removeDownloadInfo(String title) {
		synchronized (downloadInfoMap) {
			// Removes the cached entry and every table row whose videoId equals title, in that
			// order, while holding the lock.
			downloadInfoMap.remove(title);
			dao.deleteValue(DOWNLOADINFO, "videoId = ?", new String[] { title });
		}
	}

	public static void updateDownloadInfo(DownloadInfo downloadInfo, String title) {
		synchronized (downloadInfoMap) {
			// The map key comes from the record's own videoId, while the table row changed is the
			// one whose videoId equals title, so callers pass the same id for both.
			downloadInfoMap.put(downloadInfo.getVideoId() + "", downloadInfo);

			try {
				ContentValues values = new ContentValues();
				// The ids are written as strings; the INTEGER column affinity of the table stores
				// them back as integers.
				values.put("courseId", downloadInfo.getCourseId() + "");
				values.put("parentId", downloadInfo.getParentId() + "");
				values.put("videoId", downloadInfo.getVideoId() + "");
				values.put("courseName", downloadInfo.getCourseName());
				values.put("courseImageUrl", downloadInfo.getCourseImageUrl());
				values.put("parentName", downloadInfo.getParentName());
				values.put("videoName", downloadInfo.getVideoName());
				values.put("videoImageUrl", downloadInfo.getVideoImageUrl());
				values.put("videoUrl", downloadInfo.getVideoUrl());
				values.put("progress", downloadInfo.getProgress());
				values.put("progressText", downloadInfo.getProgressText());
				values.put("status", downloadInfo.getStatus());
				values.put("definition", downloadInfo.getDefinition());
				values.put("parentName", downloadInfo.getParentName());
				values.put("filePath", downloadInfo.getFilePath());
				values.put("temp", downloadInfo.getTemp());
				values.put("indexNumber", downloadInfo.getIndexNumber());
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				values.put("createTime", formater.format(downloadInfo.getCreateTime()));

				// If no row has that videoId, the update changes zero rows and only the map holds
				// the new values.
				dao.updateValue(DOWNLOADINFO, values, "videoId = ?", new String[] { title });
				Log.i("xm", downloadInfo.getIndexNumber() + "=======index");
			} catch (Exception e) {
				Log.i("infd", "savederror");
				Log.e("db error", e.getMessage());
			}
		}
	}

}
