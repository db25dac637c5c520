/*
 * Stores per-thread download progress in the filedownlog table, with one row per URL and thread id
 * holding how many bytes that thread has downloaded. Every method gets a database from the helper
 * and closes it before returning. saveDownloadedLength writes the full set of rows for a URL.
 * After that, update changes single rows, and getDownloadedLength reads them back for resuming.
 */
package com.ai.ipu.mobile.common.multhddownload.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

public class DbService {
	private DBOpenHelper dbHelper;

	public DbService(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from filedownlog";
		db.execSQL(sql);
		db.close();
	}

	public int countThread(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*) from filedownlog where downloadurl=?";
		Cursor cur = db.rawQuery(sql, new String[] { path });
		// count(*) always yields one row, so moveToFirst succeeds and the result is 0 when no rows
		// match.
		cur.moveToFirst();
		int count = cur.getInt(0);
		db.close();
		return count;
	}

	public void delete(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from filedownlog where downloadurl=?";
		db.execSQL(sql, new Object[] { path });
		db.close();
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 */
	public SparseIntArray getDownloadedLength(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select threadid, downloadedlength from filedownlog where downloadurl=?";
		Cursor cur = db.rawQuery(sql, new String[] { path });
		// An empty map comes back when the URL has no rows.
		SparseIntArray map = new SparseIntArray();
		while (cur.moveToNext()) {
			map.put(cur.getInt(0), cur.getInt(1));
		}
		cur.close();
		db.close();
		return map;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 */
	public void saveDownloadedLength(String path, SparseIntArray map) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first makes the saved map replace earlier rows rather than add to them;
			// inside the transaction, a failure also rolls back the delete and keeps the old rows.
			db.execSQL("delete from filedownlog where downloadurl=?", new Object[] { path });
			for (int i = 0; i < map.size(); i++) {
				int id = map.keyAt(i);
				int downLength = map.valueAt(i);
				String sql = "insert into filedownlog(downloadurl, threadid, downloadedlength) values(?,?,?)";
				db.execSQL(sql, new Object[] { path, id, downLength });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param path 下载路径
	 * @param threadId 线程id
	 * @param pos 已下载的长度
	 */
	public void update(String path, int threadId, int pos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only rows that already exist are changed, so rows for this path and thread must have
		// been inserted by saveDownloadedLength first.
		String sql = "update filedownlog set downloadedlength=? where downloadurl=? and threadid=?";
		db.execSQL(sql, new Object[] { pos, path, threadId });
		db.close();
	}
}
