package com.ai.ipu.mobile.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ailk.common.data.IData;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接管理：按库名打开并缓存数据库，用完按库名关闭，退出应用时全部关闭
 */
public class DBHelper {
	private static final Map<String, DBInstance> instances = new HashMap<String, DBInstance>();

	/**
	 * 打开（必要时创建）指定名称的数据库
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context, String dbName) {
		DBInstance instance = instances.get(dbName);
		if (instance == null) {
			instance = new DBInstance(context.getApplicationContext(), dbName) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			instances.put(dbName, instance);
		}
		return instance.getWritableDatabase();
	}

	public static synchronized void close(String dbName) {
		DBInstance instance = instances.remove(dbName);
		if (instance != null) {
			instance.close();
		}
	}

	public static synchronized void closeAll() {
		for (DBInstance instance : instances.values()) {
			instance.close();
		}
		instances.clear();
	}

	/**
	 * 条件数据的值按顺序作为SQL中?的参数
	 */
	public static String[] parseCvCond(IData cond) {
		String[] names = cond.getNames();
		String[] args = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			args[i] = cond.getString(names[i]);
		}
		return args;
	}
}
