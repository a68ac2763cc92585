package com.ec.report.core.engine.dataset;

import com.ec.report.core.engine.ReportValue;

import java.util.List;
import java.util.Map;

/**
 * 数据集游标: 从 JDBC 读取的行 (ReportDataService 给出列名不分大小写的行)
 */
public class DataResultSet {
	private List<Map<String, Object>> rows;
	private int index;

	public DataResultSet(List<Map<String, Object>> rows) {
		this(rows, -1);
	}

	private DataResultSet(List<Map<String, Object>> rows, int index) {
		this.rows = rows;
		this.index = index;
	}

	public boolean next() {
		if (index < rows.size()) {
			index++;
		}
		return index < rows.size();
	}

	/**
	 * A result set standing on the current row.
	 */
	public DataResultSet copy() {
		return new DataResultSet(rows, index);
	}

	/**
	 * The current row's value as text, "" for null.
	 */
	public ReportValue getValue(String key, byte type) {
		Object value = rows.get(index).get(key);
		return new ReportValue(type, value == null ? "" : value.toString());
	}

	public ReportValue getString(String key) {
		return getValue(key, (byte) 0);
	}

	public boolean containsKey(String key) {
		return rows.get(index).containsKey(key);
	}
}
