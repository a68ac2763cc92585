/*
 * Callback that ReportDataService calls once per loaded row, then once with the table mapping.
 */
package com.ec.report.core.engine;

import java.util.Map;

/**
 * ReportDataService 读取报表项后回调绑定
 */
public interface ReportDataBinding {
	public void bindData(String reportid, String itemid, Map map);

	public void bindTargetSupport(TargetSupport ts);
}
