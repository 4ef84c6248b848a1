package com.talrivel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper over the helper. The helper is static, so every instance uses the one created by
 * the most recent constructor.
 */
public class SyqDao {
	private Context mContext;
	private SQLiteDatabase db;
	private static DBOpenHelper helper;

	public SyqDao(Context context) {
		mContext = context;
		helper = new DBOpenHelper(mContext);
	}

	/**
	 * 写入数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            要写入的字段信息
	 */
	public long insertValue(String table, ContentValues values) {
		// After the first open, the helper returns its already open database.
		db = helper.getWritableDatabase();
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(table, null, values);
	}

	/**
	 * 执行SQL语句查询数据库
	 */
	public Cursor selectValueRaw(String sql, String[] selectionArgs) {
		db = helper.getReadableDatabase();
		// The caller must close the returned cursor.
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 查询数据
	 * 
	 * @param table
	 *            表名
	 * @param columns
	 *            要查询的字段（name,pwd）
	 * @param selection
	 *            要查询的条件
	 * @param selectionArgs
	 *            条件的参数
	 * @param orderBy
	 *            排序方式
	 */
	public Cursor selectValueQuery(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		db = helper.getReadableDatabase();
		// No grouping or having clause. A null selection returns every row.
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            要更新的字段信息
	 * @param whereClause
	 *            条件
	 * @param whereArgs
	 *            条件的参数
	 */
	public int updateValue(String table, ContentValues values, String whereClause, String[] whereArgs) {
		db = helper.getWritableDatabase();
		// Returns the number of rows changed, which is 0 when nothing matches.
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * 删除信息
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            条件
	 * @param whereArgs
	 *            参数
	 */
	public int deleteValue(String table, String whereClause, String[] whereArgs) {
		db = helper.getWritableDatabase();
		// A null whereClause deletes every row.
		return db.delete(table, whereClause, whereArgs);
	}

}
