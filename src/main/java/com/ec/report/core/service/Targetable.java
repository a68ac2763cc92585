/*
 * Lookup of a report's table mapping, supplied by the caller: one TargetSupport for an organ and a
 * date, or several for a query.
 */
package com.ec.report.core.service;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.jsonreport.Queryable;

/**
 * 报表对应的数据表, 由调用方实现并设置给 ReportContext
 */
public interface Targetable {
	public TargetSupport getTargetSupport(String reportid, String organid, String reportdate);

	public TargetSupport[] getTargetSupport(String reportid, Queryable querys);
}
