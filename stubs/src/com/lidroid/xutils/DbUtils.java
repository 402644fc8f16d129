// Stand-in for xUtils 2.x com.lidroid.xutils.DbUtils (written from the app's callers): a small ORM
// over android.database.sqlite. One table per class, named after the class (com.a.B ->
// com_a_B); one column per non-static, non-transient field of a stored type (String, int/Integer,
// long/Long, float/Float, double/Double, boolean/Boolean, Date), without @Transient fields. The key
// is the @Id field, or else the field named "id"; int/long keys auto-increment and the new key is
// set back into the object on insert. Tables are created on first use. Values are bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();
	private final SQLiteDatabase database;
	private final Set<String> created = Collections.synchronizedSet(new HashSet<String>());
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** Inserts the object; an auto-increment key is assigned by the database. */
	public void save(Object entity) throws DbException {
		try {
			insert(entity, false);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Inserts the object, or replaces the row with its key. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			insert(entity, true);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities)
				insert(entity, true);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			database.endTransaction();
		}
	}

	/** Writes the named columns (all when none named) to the row with the object's key. */
	public void update(Object entity, String... columns) throws DbException {
		try {
			Table t = table(entity.getClass());
			update(t, entity, "\"" + t.id.getName() + "\" = ?", new String[] { String.valueOf(t.id.get(entity)) }, columns);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes the named columns (all when none named) to the rows the WhereBuilder selects. */
	public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		try {
			boolean all = where == null || where.isEmpty();
			update(table(entity.getClass()), entity, all ? null : where.toString(), all ? null : where.getArgs(), columns);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			Table t = table(entity.getClass());
			deleteById(entity.getClass(), t.id.get(entity));
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities)
				delete(entity);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void deleteById(Class<?> entityType, Object id) throws DbException {
		try {
			Table t = table(entityType);
			String sql = "\"" + t.id.getName() + "\" = ?";
			log("DELETE FROM " + t.name + " WHERE " + sql + " [" + id + "]");
			database.delete("\"" + t.name + "\"", sql, new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public long count(Selector selector) throws DbException {
		Cursor c = null;
		try {
			Table t = table(selector.getEntityType());
			String sql = "SELECT COUNT(*) FROM \"" + t.name + "\"" + selector.tail();
			log(sql);
			c = database.rawQuery(sql, selector.getArgs());
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Cursor c = null;
		try {
			Table t = table(selector.getEntityType());
			String sql = "SELECT * FROM \"" + t.name + "\"" + selector.tail() + limit;
			log(sql);
			c = database.rawQuery(sql, selector.getArgs());
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				Object entity = t.constructor.newInstance();
				for (Field f : t.columns.values()) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				list.add((T) entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	private void insert(Object entity, boolean replace) throws Exception {
		Table t = table(entity.getClass());
		ContentValues values = t.values(entity, null);
		Object key = t.id.get(entity);
		boolean newKey = t.auto && (!replace || key == null || ((Number) key).longValue() == 0);
		if (newKey)
			values.remove(t.id.getName());
		log((replace && !newKey ? "REPLACE INTO " : "INSERT INTO ") + t.name + " " + values);
		String name = "\"" + t.name + "\"";
		long row = replace && !newKey ? database.replaceOrThrow(name, null, values)
				: database.insertOrThrow(name, null, values);
		if (newKey) {
			Class<?> k = t.id.getType();
			t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) row : (Object) row);
		}
	}

	private void update(Table t, Object entity, String where, String[] args, String[] columns) throws Exception {
		ContentValues values = t.values(entity, columns.length == 0 ? null : columns);
		if (columns.length == 0)
			values.remove(t.id.getName());
		log("UPDATE " + t.name + " SET " + values + " WHERE " + where + " " + (args == null ? "" : Arrays.toString(args)));
		database.update("\"" + t.name + "\"", values, where, args);
	}

	private Table table(Class<?> type) {
		Table t = TABLES.get(type);
		if (t == null) {
			t = new Table(type);
			TABLES.put(type, t);
		}
		if (!created.contains(t.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
			String sep = "";
			for (Field f : t.columns.values()) {
				sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
				if (f == t.id)
					sql.append(t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				sep = ", ";
			}
			log(sql.append(')').toString());
			database.execSQL(sql.toString());
			created.add(t.name);
		}
		return t;
	}

	private void log(String sql) {
		if (debug)
			Log.d("DbUtils", sql);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class || t == Date.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		return null;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		return new Date(c.getLong(i));
	}

	private static final class Table {
		final String name;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		final Field id;
		final boolean auto;
		final Constructor<?> constructor;

		Table(Class<?> type) {
			name = type.getName().replace('.', '_');
			Field key = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
							|| f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null
							|| columns.containsKey(f.getName()))
						continue;
					f.setAccessible(true);
					columns.put(f.getName(), f);
					if (key == null && f.isAnnotationPresent(Id.class))
						key = f;
				}
			}
			id = key != null ? key : columns.get("id");
			if (id == null)
				throw new IllegalArgumentException("no key field in " + type.getName());
			Class<?> k = id.getType();
			auto = k == int.class || k == Integer.class || k == long.class || k == Long.class;
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("no no-arg constructor in " + type.getName());
			}
		}

		/** The named columns' values, or all columns' when names is null. */
		ContentValues values(Object entity, String[] names) throws IllegalAccessException {
			ContentValues values = new ContentValues();
			for (Field f : names == null ? columns.values() : fields(names)) {
				Object v = f.get(entity);
				String col = f.getName();
				if (v == null)
					values.putNull(col);
				else if (v instanceof String)
					values.put(col, (String) v);
				else if (v instanceof Boolean)
					values.put(col, ((Boolean) v) ? 1 : 0);
				else if (v instanceof Date)
					values.put(col, ((Date) v).getTime());
				else if (v instanceof Float || v instanceof Double)
					values.put(col, ((Number) v).doubleValue());
				else
					values.put(col, ((Number) v).longValue());
			}
			return values;
		}

		private List<Field> fields(String[] names) {
			List<Field> list = new ArrayList<Field>();
			for (String n : names) {
				Field f = columns.get(n);
				if (f == null)
					throw new IllegalArgumentException("no column " + n + " in " + name);
				list.add(f);
			}
			return list;
		}
	}
}
