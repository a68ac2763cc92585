/*
 * Mutable holder of a group report's settings: paging, sort and group formulas, and the inclusive
 * bounds of each area. Engines read it through DataGroupAreaable, and the engine writes the total
 * rows and the last-page flag back.
 */
package com.ec.report.core.engine.jsonreport;

public class DataGroupArea extends DataArea implements DataGroupAreaable {
	private int pagenumber, pagerowsize;
	private boolean ispage;
	/**
	 * Each sortstr entry is {formula, "asc"|"desc"}, and each groupstr entry is {formula}, one
	 * entry per group level; both stay null until set.
	 */
	private String[][] sortstr, groupstr;
	/**
	 * Each area is {startRow, startCol, endRow, endCol} with both ends inclusive, or null when the
	 * report has no such area; for example, {3,0,4,5} covers rows 3 and 4, two rows starting at
	 * row 3.
	 */
	private int[] header, detail, trailerGroup, headerGroup, summary, footer, pagination;

	public boolean ispage() {
		return ispage;
	}

	public void setIspage(boolean ispage) {
		this.ispage = ispage;
	}

	public int getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public int getPagerowsize() {
		return pagerowsize;
	}

	public void setPagerowsize(int pagerowsize) {
		this.pagerowsize = pagerowsize;
	}

	public String[][] getSortstr() {
		return sortstr;
	}

	public void setSortstr(String[][] sortstr) {
		this.sortstr = sortstr;
	}

	public String[][] getGroupstr() {
		return groupstr;
	}

	public void setGroupstr(String[][] groupstr) {
		this.groupstr = groupstr;
	}

	public int[] getHeader() {
		return header;
	}

	public void setHeader(int[] header) {
		this.header = header;
	}

	public int[] getDetail() {
		return detail;
	}

	public void setDetail(int[] detail) {
		this.detail = detail;
	}

	public int[] getTrailerGroup() {
		return trailerGroup;
	}

	public void setTrailerGroup(int[] trailerGroup) {
		this.trailerGroup = trailerGroup;
	}

	public int[] getHeaderGroup() {
		return headerGroup;
	}

	public void setHeaderGroup(int[] headerGroup) {
		this.headerGroup = headerGroup;
	}

	public int[] getSummary() {
		return summary;
	}

	public void setSummary(int[] summary) {
		this.summary = summary;
	}

	public int[] getFooter() {
		return footer;
	}

	public void setFooter(int[] footer) {
		this.footer = footer;
	}

	public int[] getPagination() {
		return pagination;
	}

	public void setPagination(int[] pagination) {
		this.pagination = pagination;
	}
}
