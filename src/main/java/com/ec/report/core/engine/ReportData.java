package com.ec.report.core.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * 一张报表(机构, 日期)已读取的报表项, 按 ITEM.FIELD 取值
 */
public class ReportData {
	private Map<String, Map> items = new HashMap<String, Map>();
	private TargetSupport ts;

	public void bind(String reportid, String itemid, Map map) {
		items.put(itemid, map);
	}

	public void bind(TargetSupport ts) {
		this.ts = ts;
	}

	/**
	 * "LOAN01.AMT" gives item LOAN01's value of the AMT field's column, typed as the field. An
	 * unknown item or field gives an empty type-0 value.
	 */
	public ReportValue loopup(String filed) {
		int dot = filed.lastIndexOf('.');
		Map row = dot < 0 ? null : items.get(filed.substring(0, dot));
		String name = filed.substring(dot + 1);
		if (row == null || ts == null || !ts.getFiledMap().containsKey(name)) {
			return new ReportValue((byte) 0, "");
		}
		Object value = row.get(ts.getTableColumnName(name));
		return new ReportValue(ts.getFiledColumnType(name), value == null ? "" : value.toString());
	}
}
