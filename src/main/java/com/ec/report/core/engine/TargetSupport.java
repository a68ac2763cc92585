/*
 * Maps a report's field names to a table's columns and column types. ReportDAOUtil and
 * ReportDataService build SQL from it, and ReportData types its looked-up values with it.
 */
package com.ec.report.core.engine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报表对应的数据表: 字段名 -> 列名及类型.
 * Fields named ORGAN, REPORTDATE and ITEMID mark the organ, date and item-id columns.
 */
public class TargetSupport {
	private String tableName;
	/**
	 * Linked, so formulaToSql replaces fields in the order they were added.
	 */
	private Map<String, String> filedMap = new LinkedHashMap<String, String>();
	private Map<String, Byte> filedTypes = new HashMap<String, Byte>();

	public TargetSupport(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Adding a name again replaces both its column and its type.
	 */
	public void addFiled(String name, String column, byte type) {
		filedMap.put(name, column);
		filedTypes.put(name, type);
	}

	public Map<String, String> getFiledMap() {
		return filedMap;
	}

	public String getTableColumnName(String name) {
		return filedMap.get(name);
	}

	/**
	 * A field that is not mapped gives type 0.
	 */
	public byte getFiledColumnType(String name) {
		Byte type = filedTypes.get(name);
		return type == null ? 0 : type.byteValue();
	}
}
