/*
 * Replacement for afinal's FinalDb: stores beans in SQLite through Android's SQLiteOpenHelper.
 * One table per bean class, named after the class's full name with '.' -> '_', created on first
 * use. Each non-static, non-transient field of a simple type (String, int/Integer, long/Long,
 * boolean/Boolean, float/Float, double/Double, java.util.Date) is a column of the field's name,
 * the class's superclass fields included. The int/Integer field named "id" (else "_id") is the
 * INTEGER PRIMARY KEY AUTOINCREMENT and is set on the bean by save(); without one, a String field
 * "id" is a TEXT PRIMARY KEY that the bean brings. Updates write only the fields that are set (not
 * null). Where strings come from the callers as SQL fragments and are used as given; values this
 * class writes go in as parameters.
 */
package net.tsz.afinal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A small bean store on SQLite. */
public class FinalDb {
	private static final String DEFAULT_DB_NAME = "afinal.db";
	private static final String TAG = "FinalDb";

	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<String> checkedTables = new HashSet<String>();

	/** Called when the database version goes up; without one every table is dropped. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private FinalDb(Context context, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
		this.debug = debug;
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
				} else {
					dropAllTables(db);
				}
			}
		};
		db = helper.getWritableDatabase();
	}

	/**
	 * Each call opens its own helper and connection, unlike afinal, which keeps one FinalDb per
	 * database name and hands that back.
	 */
	public static FinalDb create(Context context, String dbName) {
		return create(context, dbName, false, 1, null);
	}

	/** Opens (and makes when missing) the database; dbName null means "afinal.db". */
	public static FinalDb create(Context context, String dbName, boolean debug, int dbVersion, DbUpdateListener listener) {
		return new FinalDb(context, TextUtils.isEmpty(dbName) ? DEFAULT_DB_NAME : dbName, debug, dbVersion, listener);
	}

	public void save(Object entity) {
		Table table = checkTable(entity.getClass());
		long rowId = db.insert(table.name, null, table.values(entity, true));
		// The generated key is written back on every save here; in afinal only saveBindId sets the
		// bean's id, and save leaves it as it was.
		if (table.key != null && table.key.getType() != String.class && rowId != -1) {
			table.setKey(entity, rowId);
		}
	}

	/** Updates the row with the bean's primary key. */
	public void update(Object entity) {
		Table table = checkTable(entity.getClass());
		// A class without a key is skipped here, where afinal throws a DbException for a class
		// that has no id field.
		if (table.key == null) {
			return;
		}
		ContentValues values = table.values(entity, false);
		if (values.size() > 0) {
			db.update(table.name, values, table.key.getName() + "=?", new String[] { String.valueOf(table.get(entity, table.key)) });
		}
	}

	public void update(Object entity, String strWhere) {
		Table table = checkTable(entity.getClass());
		ContentValues values = table.values(entity, false);
		if (values.size() > 0) {
			db.update(table.name, values, emptyToNull(strWhere), null);
		}
	}

	/** Deletes the row with the bean's primary key. */
	public void delete(Object entity) {
		Table table = checkTable(entity.getClass());
		if (table.key != null) {
			deleteById(entity.getClass(), table.get(entity, table.key));
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		Table table = checkTable(clazz);
		if (table.key != null) {
			db.delete(table.name, table.key.getName() + "=?", new String[] { String.valueOf(id) });
		}
	}

	/** An empty or null where deletes every row. */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		Table table = checkTable(clazz);
		db.delete(table.name, emptyToNull(strWhere), null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		Table table = checkTable(clazz);
		// Null for a keyless class here, while afinal throws a DbException because the class has
		// no id field.
		if (table.key == null) {
			return null;
		}
		List<T> list = query(table, clazz, table.key.getName() + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		Table table = checkTable(clazz);
		return query(table, clazz, emptyToNull(strWhere), null, emptyToNull(orderBy));
	}

	private <T> List<T> query(Table table, Class<T> clazz, String where, String[] args, String orderBy) {
		List<T> list = new ArrayList<T>();
		if (debug) {
			Log.d(TAG, "select from " + table.name + " where " + where + " order by " + orderBy);
		}
		Cursor cursor = db.query(table.name, null, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				list.add(table.read(cursor, clazz));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String emptyToNull(String s) {
		return TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim()) ? null : s;
	}

	/** The table of a class, created in the database when it is not there yet. */
	private synchronized Table checkTable(Class<?> clazz) {
		Table table = new Table(clazz);
		if (!checkedTables.contains(table.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
			for (int i = 0; i < table.columns.size(); i++) {
				Field field = table.columns.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				String keyType = field.getType() == String.class ? "TEXT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";
				sql.append(field.getName()).append(' ').append(field == table.key ? keyType : sqlType(field.getType()));
			}
			sql.append(")");
			if (debug) {
				Log.d(TAG, sql.toString());
			}
			db.execSQL(sql.toString());
			checkedTables.add(table.name);
		}
		return table;
	}

	private static void dropAllTables(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS " + name);
		}
	}

	private static boolean isSimple(Class<?> type) {
		return type == String.class || type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == float.class || type == Float.class
				|| type == double.class || type == Double.class || type == Date.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/** How one bean class maps to its table. */
	private static class Table {
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		Field key;

		Table(Class<?> clazz) {
			// The name is always derived from the class here, while afinal lets its @Table
			// annotation set the table name.
			name = clazz.getName().replace('.', '_');
			Field underscoreId = null;
			Field stringId = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || !isSimple(field.getType())) {
						continue;
					}
					field.setAccessible(true);
					columns.add(field);
					boolean intType = field.getType() == int.class || field.getType() == Integer.class;
					// Only int/Integer fields can become the generated key here; afinal also gives
					// long/Long ids INTEGER PRIMARY KEY AUTOINCREMENT and honours its @Id
					// annotation on any field.
					if (intType && field.getName().equals("id")) {
						key = field;
					} else if (intType && field.getName().equals("_id")) {
						underscoreId = field;
					} else if (field.getType() == String.class && field.getName().equals("id")) {
						stringId = field;
					}
				}
			}
			if (key == null) {
				key = underscoreId != null ? underscoreId : stringId;
			}
		}

		Object get(Object entity, Field field) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void setKey(Object entity, long rowId) {
			try {
				key.set(entity, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		/** The bean's column values, a generated key left out; nulls as NULL, or left out without withNulls. */
		ContentValues values(Object entity, boolean withNulls) {
			ContentValues values = new ContentValues();
			for (Field field : columns) {
				if (field == key && field.getType() != String.class) {
					continue;
				}
				Object value = get(entity, field);
				String column = field.getName();
				if (value == null) {
					if (withNulls) {
						values.putNull(column);
					}
				} else if (value instanceof String) {
					values.put(column, (String) value);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Date) {
					values.put(column, ((Date) value).getTime());
				} else if (value instanceof Float || value instanceof Double) {
					values.put(column, ((Number) value).doubleValue());
				} else {
					values.put(column, ((Number) value).longValue());
				}
			}
			return values;
		}

		/** A new bean from the cursor's current row. */
		<T> T read(Cursor cursor, Class<T> clazz) {
			try {
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				T entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else if (type == float.class || type == Float.class) {
						field.set(entity, cursor.getFloat(index));
					} else if (type == double.class || type == Double.class) {
						field.set(entity, cursor.getDouble(index));
					} else if (type == Date.class) {
						field.set(entity, new Date(cursor.getLong(index)));
					}
				}
				return entity;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
