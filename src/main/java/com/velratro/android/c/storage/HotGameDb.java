/*
 * Static helpers over the hotgame.db database. Every call goes through createDb, which asks
 * FinalDb.create for the context with version 5 and an upgrade listener whose body is empty, then
 * runs one save, delete, update or query.
 */
package com.velratro.android.c.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.tsz.afinal.FinalDb;

public final class HotGameDb {
	/**
	 * Passed to FinalDb.create as the schema version; the onUpgrade listener does nothing with
	 * whatever versions it is given.
	 */
	private static int dbVersion = 5;

	private static FinalDb createDb(Context context) {
		return FinalDb.create(context, "hotgame.db", true, dbVersion,
				new FinalDb.DbUpdateListener() {
					@Override
					public final void onUpgrade(SQLiteDatabase db,
							int oldVersion, int newVersion) {
					}
				});
	}

	/**
	 * save2, delete2 and deleteAll2 turn any exception into a false result. The find and update
	 * methods let exceptions through.
	 */
	public static boolean save2(Context context, Object object) {
		boolean flag;
		try {
			// createDb is inside the try, so a failure while opening the database also turns into
			// false.
			createDb(context).save(object);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public static boolean delete2(Context context, Object entity) {
		try {
			createDb(context).delete(entity);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean deleteAll2(Context context, Class clazz) {
		try {
			createDb(context).deleteAll(clazz);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void update2(Context context, Object entity, String strWhere) {
		createDb(context).update(entity, strWhere);
	}

	/** where takes its values as ? parameters, from whereArgs. */
	public static void update2(Context context, Object entity, String where, String[] whereArgs) {
		createDb(context).update(entity, where, whereArgs);
	}

	public static List findAll2(Context context, Class clazz) {
		return createDb(context).findAll(clazz);
	}

	public static List findAllByWhere2(Context context, Class clazz,
			String strSql, String content) {
		return createDb(context).findAllByWhere(clazz, strSql, content);
	}

	/** where takes its values as ? parameters, from whereArgs. */
	public static List findAllByWhere2(Context context, Class clazz, String where, String[] whereArgs,
			String orderBy) {
		return createDb(context).findAllByWhere(clazz, where, whereArgs, orderBy);
	}

	public static List findAllByWhere3(Context context, Class clazz,
			String content) {
		return createDb(context).findAllByWhere(clazz, content);
	}

	/**
	 * The id comes before the class, the order FinalDb.findById takes.
	 */
	public static Object findById2(Context context, String content, Class clazz) {
		return createDb(context).findById(content, clazz);
	}
}
