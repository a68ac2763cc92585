package com.ec.report.core.engine.jsonreport;

/**
 * 分组报表区域. The area rows are {startRow, startCol, endRow, endCol}, or null where the report
 * has no such area.
 */
public interface DataGroupAreaable extends DataAreaable {
	public int getPagenumber();

	public int getPagerowsize();

	public boolean ispage();

	/**
	 * {formula, "asc"|"desc"} per sort.
	 */
	public String[][] getSortstr();

	/**
	 * {formula} per group level.
	 */
	public String[][] getGroupstr();

	public int[] getHeader();

	public int[] getDetail();

	public int[] getTrailerGroup();

	public int[] getHeaderGroup();

	public int[] getSummary();

	public int[] getFooter();

	public int[] getPagination();
}
