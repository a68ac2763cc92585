/*
 * Area contract for cross reports: nodes of row, column and measure cells.
 */
package com.ec.report.core.engine.jsonreport;

import java.util.List;

/**
 * 交叉报表区域
 */
public interface DataCrossAreaable extends DataAreaable {
	public List<CrossNode> getCrossNodes();
}
