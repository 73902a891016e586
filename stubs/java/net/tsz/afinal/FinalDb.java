// Stand-in for the afinal ORM class FinalDb: a small reflection ORM over android.database.sqlite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One table per entity class: @Table(name) or the class name with dots turned into '_'. The field
 * "_id" or "id" is the autoincrement key; the other non-static, non-transient fields of simple
 * types are columns named like the fields. The database is opened for each call and closed after.
 */
public class FinalDb {
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final Object LOCK = new Object();

	private final Context context;
	private final String dbName;
	private final int dbVersion;
	private final DbUpdateListener listener;

	private FinalDb(Context context, String dbName, int dbVersion, DbUpdateListener listener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbName = dbName;
		this.dbVersion = dbVersion;
		this.listener = listener;
	}

	public static FinalDb create(Context context, String dbName, boolean debug, int dbVersion,
			DbUpdateListener listener) {
		// The debug flag is ignored here, and each call builds a new instance; afinal's create
		// keeps one instance per database name and logs the SQL it runs when debug is on.
		return new FinalDb(context, dbName, dbVersion, listener);
	}

	public void save(Object entity) {
		synchronized (LOCK) {
			SQLiteOpenHelper helper = open();
			try {
				SQLiteDatabase db = table(helper, entity.getClass());
				long rowId = db.insertOrThrow(tableName(entity.getClass()), null, values(entity));
				Field id = idField(entity.getClass());
				if (id != null) {
					if (id.getType() == long.class || id.getType() == Long.class) {
						// This save writes the inserted row id back whenever the class has a key
						// field. afinal's save leaves the key field as it was, and its saveBindId
						// is the call that sets it.
						id.set(entity, Long.valueOf(rowId));
					} else {
						id.set(entity, Integer.valueOf((int) rowId));
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} finally {
				helper.close();
			}
		}
	}

	public void delete(Object entity) {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new IllegalArgumentException("no _id/id field in " + entity.getClass().getName());
		}
		try {
			exec(entity.getClass(), id.getName() + "=?", new String[] { String.valueOf(id.get(entity)) }, null);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		exec(clazz, null, null, null);
	}

	/** Writes the fields that are set (not null), as afinal does. */
	public void update(Object entity, String where) {
		update(entity, where, null);
	}

	/** The same, with the where clause's ? filled from whereArgs. */
	public void update(Object entity, String where, String[] whereArgs) {
		ContentValues values = values(entity);
		for (String key : new ArrayList<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		exec(entity.getClass(), where, whereArgs, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, where, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return query(clazz, where, null, orderBy);
	}

	/** The same, with the where clause's ? filled from whereArgs. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String[] whereArgs, String orderBy) {
		return query(clazz, where, whereArgs, orderBy);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		Field idField = idField(clazz);
		if (idField == null) {
			throw new IllegalArgumentException("no _id/id field in " + clazz.getName());
		}
		List<T> list = query(clazz, idField.getName() + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Deletes (values null) or updates the rows of the class's table that match where. */
	private void exec(Class<?> clazz, String where, String[] args, ContentValues values) {
		synchronized (LOCK) {
			SQLiteOpenHelper helper = open();
			try {
				SQLiteDatabase db = table(helper, clazz);
				String w = TextUtils.isEmpty(where) ? null : where;
				if (values == null) {
					db.delete(tableName(clazz), w, args);
				} else {
					db.update(tableName(clazz), values, w, args);
				}
			} finally {
				helper.close();
			}
		}
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		synchronized (LOCK) {
			SQLiteOpenHelper helper = open();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = table(helper, clazz);
				cursor = db.query(tableName(clazz), null, TextUtils.isEmpty(where) ? null : where, args, null,
						null, TextUtils.isEmpty(orderBy) ? null : orderBy);
				List<T> list = new ArrayList<T>();
				Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				List<Field> fields = fields(clazz, true);
				while (cursor.moveToNext()) {
					T entity = ctor.newInstance();
					for (Field f : fields) {
						read(cursor, f, entity);
					}
					list.add(entity);
				}
				return list;
			} catch (Exception e) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				helper.close();
			}
		}
	}

	private SQLiteOpenHelper open() {
		return new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Without a listener, an upgrade here changes nothing, while afinal drops all of
				// its tables in that case.
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	/** Opens the database and creates the class's table when it is not there yet. */
	private static SQLiteDatabase table(SQLiteOpenHelper helper, Class<?> clazz) {
		SQLiteDatabase db = helper.getWritableDatabase();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(clazz)).append("\" (");
		Field id = idField(clazz);
		if (id != null) {
			sql.append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		for (Field f : fields(clazz, false)) {
			if (sql.charAt(sql.length() - 1) != '(') {
				sql.append(", ");
			}
			sql.append(f.getName()).append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		return db;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getName().replace('.', '_');
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz, true)) {
			// The key is found by name only, and whichever of _id and id is declared first wins;
			// afinal first looks for a field marked with its Id annotation.
			if ("_id".equals(f.getName()) || "id".equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	/** The mapped fields, with or without the key field. */
	private static List<Field> fields(Class<?> clazz, boolean withId) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int mod = f.getModifiers();
			boolean isId = "_id".equals(f.getName()) || "id".equals(f.getName());
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null
					|| (isId && !withId)) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return " TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return " INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return " REAL";
		}
		return null;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass(), false)) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v).booleanValue() ? 1 : 0);
				} else if (v instanceof Integer || v instanceof Long) {
					values.put(name, Long.valueOf(((Number) v).longValue()));
				} else {
					values.put(name, Double.valueOf(((Number) v).doubleValue()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static void read(Cursor cursor, Field f, Object entity) throws IllegalAccessException {
		int i = cursor.getColumnIndex(f.getName());
		if (i < 0 || cursor.isNull(i)) {
			return;
		}
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(entity, cursor.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, Integer.valueOf(cursor.getInt(i)));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, Long.valueOf(cursor.getLong(i)));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, Boolean.valueOf(cursor.getInt(i) != 0));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, Double.valueOf(cursor.getDouble(i)));
		} else {
			f.set(entity, Float.valueOf(cursor.getFloat(i)));
		}
	}
}
