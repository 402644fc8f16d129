// Stand-in for xUtils 2.x com.lidroid.xutils.db.sqlite.WhereBuilder: a WHERE clause whose values are
// bound parameters. ("col", "=", null) becomes "col" IS NULL, ("col", "!=", null) IS NOT NULL.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append("AND", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return append("OR", column, op, value);
	}

	/** Adds a bracketed sub-clause. */
	WhereBuilder append(String join, WhereBuilder sub) {
		if (sub.sql.length() == 0)
			return this;
		if (sql.length() > 0)
			sql.append(' ').append(join).append(' ');
		sql.append('(').append(sub.sql).append(')');
		args.addAll(sub.args);
		return this;
	}

	private WhereBuilder append(String join, String column, String op, Object value) {
		if (sql.length() > 0)
			sql.append(' ').append(join).append(' ');
		sql.append('"').append(column).append('"');
		if (value == null) {
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	static String toArg(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		if (value instanceof Date)
			return String.valueOf(((Date) value).getTime());
		return String.valueOf(value);
	}

	public boolean isEmpty() {
		return sql.length() == 0;
	}

	@Override
	public String toString() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
