// Stand-in for xUtils 2.x com.lidroid.xutils.db.sqlite.Selector: a query on the table of one class.
// Values go as bound parameters; orderBy takes a column or expression as given.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private final WhereBuilder where = WhereBuilder.b();
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where.append("AND", WhereBuilder.b(column, op, value));
		return this;
	}

	public Selector and(String column, String op, Object value) {
		return where(column, op, value);
	}

	public Selector and(WhereBuilder w) {
		where.append("AND", w);
		return this;
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		if (orderBy.length() > 0)
			orderBy.append(", ");
		orderBy.append(column).append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SQL after "FROM table": where and order. */
	public String tail() {
		StringBuilder sb = new StringBuilder();
		if (!where.isEmpty())
			sb.append(" WHERE ").append(where);
		if (orderBy.length() > 0)
			sb.append(" ORDER BY ").append(orderBy);
		return sb.toString();
	}

	public String[] getArgs() {
		return where.getArgs();
	}
}
