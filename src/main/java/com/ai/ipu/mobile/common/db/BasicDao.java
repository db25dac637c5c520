package com.ai.ipu.mobile.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

/**
 * 按库名操作SQLite数据库（经DBHelper打开）：条件中的?按顺序取参数值，查询结果每行一个IData
 */
public class BasicDao {
	private SQLiteDatabase db;

	public BasicDao(Context context, String dbName) {
		db = DBHelper.getDatabase(context, dbName);
	}

	public int delete(String table, String condition, IData cond) {
		return delete(table, condition, DBHelper.parseCvCond(cond));
	}

	public int delete(String table, String condition, String[] args) {
		return db.delete(table, condition, args);
	}

	public long insert(String table, IData data) {
		return db.insertOrThrow(table, null, toValues(data));
	}

	public int update(String table, IData data, String condition, IData cond) {
		return db.update(table, toValues(data), condition, DBHelper.parseCvCond(cond));
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public IDataset select(String sql, String[] args) {
		return toDataset(db.rawQuery(sql, args));
	}

	public IDataset select(boolean distinct, String table, String[] columns, String selection, String[] args,
			String groupBy, String having, String orderBy, String limit) {
		return toDataset(db.query(distinct, table, columns, selection, args, groupBy, having, orderBy, limit));
	}

	private static ContentValues toValues(IData data) {
		ContentValues values = new ContentValues();
		for (String name : data.getNames()) {
			values.put(name, data.getString(name));
		}
		return values;
	}

	private static IDataset toDataset(Cursor cursor) {
		IDataset rows = new DatasetList();
		try {
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				IData row = new DataMap();
				for (int i = 0; i < names.length; i++) {
					row.put(names[i], cursor.isNull(i) ? null : cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
