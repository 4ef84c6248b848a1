/*
 * Lists the downloaded courses by grouping the download table on courseId, returning one
 * DownloadInfo per course. Only the course id, name and image URL are set on each result. init
 * must be called before selectValueRaw, because the shared helper is created there.
 */
package com.talrivel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrivel.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 储存课程信息类
 */
public class TotalData {

    /**
     * Static and shared by all instances, so one init call serves every TotalData object.
     */
    private static DBOpenHelper helper;
    private SQLiteDatabase db;
    private List<DownloadInfo> downloadInfo;

    public static void init(Context context) {
        helper = new DBOpenHelper(context);
    }

    /**
     * 按课程分组查询已下载的课程信息
     */
    public List<DownloadInfo> selectValueRaw() {
        Log.i("xm", "111111111111111111111111111");
        downloadInfo = new ArrayList<DownloadInfo>();
        db = helper.getWritableDatabase();
        // In a grouped query SQLite takes courseName and courseImageUrl from one row of each
        // group, so the rows of a course are expected to agree on those values.
        String sql = "select courseId,courseName,courseImageUrl from downLoadInFo group by courseId";
        Cursor cursor = db.rawQuery(sql, null);
        Log.i("xm", "Cursor==" + cursor.getCount());
        while (cursor.moveToNext()) {
            // 封装进JavaBean
            DownloadInfo person = new DownloadInfo();
            person.setCourseId(cursor.getInt(cursor
                    .getColumnIndex("courseId")));
            person.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
            person.setCourseImageUrl(cursor.getString(cursor.getColumnIndex("courseImageUrl")));
            downloadInfo.add(person);
        }
        cursor.close();

        // Each call builds a new list and stores it in the field, replacing the previous result.
        return downloadInfo;

    }

}
