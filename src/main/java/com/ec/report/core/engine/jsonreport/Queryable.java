package com.ec.report.core.engine.jsonreport;

import java.util.Map;

/**
 * 查询条件: 字段名 -> 值, 每项为相等条件
 */
public interface Queryable {
	public Map<String, Object> getQuerys();
}
