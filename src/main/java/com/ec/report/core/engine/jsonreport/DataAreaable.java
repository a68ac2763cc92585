package com.ec.report.core.engine.jsonreport;

/**
 * 报表区域
 */
public interface DataAreaable {
	public String getReportid();

	/**
	 * {startRow, startCol, endRow, endCol}, both ends inclusive.
	 */
	public int[] getArea();

	public void setTotalRow(int totalRow);

	public void setIslastpage(boolean islastpage);
}
