/*
 * Opens the local database file "268xue.db" at schema version 1. onCreate builds the single table
 * for download records, with one column per DownloadInfo field.
 */
package com.talrivel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建和管理数据库类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper runs onCreate when the file does not exist yet and onUpgrade when the
	 * stored version is lower than this one.
	 */
	private static int VERSION = 1;
	private String download_tableName = "downloadinfo";
	private String downLoadName = "downLoadInFo";

	// 创建Info表语句
	private String mySql = "CREATE TABLE IF NOT EXISTS " + downLoadName + "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "courseId INTEGER, " + "parentId INTEGER, " + "videoId INTEGER, " + "courseName VERCHAR, "
			+ "courseImageUrl VERCHAR, " + "parentName VERCHAR, " + "videoName VERCHAR, " + "videoUrl VERCHAR, "
			+ "videoImageUrl VERCHAR, " + "progress INTEGER, " + "progressText VERCHAR, " + "status INTEGER, "
			+ "createTime DATETIME, " + "definition INTEGER," + "filePath VERCHAR," + "temp INTEGER,"
			+ "indexNumber INTEGER" + ")";


	public DBOpenHelper(Context context) {
		super(context, "268xue.db", null, VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS leaves an existing table and its rows untouched.
		db.execSQL(mySql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
