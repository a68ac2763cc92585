package com.ec.report.core.engine.jsonreport;

import java.util.Map;

/**
 * 报表全局定义
 */
public interface ReportFormateEntityable {
	/**
	 * Query conditions keyed by report id.
	 */
	public Map<String, Queryable> getQueryables();
}
