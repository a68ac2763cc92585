package com.ec.report.core.engine.jsonreport;

/**
 * 区域的共同部分; the engine writes the total rows and the last-page flag back for the caller.
 */
public abstract class DataArea implements DataAreaable {
	private String reportid;
	private int[] area;
	private int totalRow;
	private boolean islastpage;

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public int[] getArea() {
		return area;
	}

	public void setArea(int[] area) {
		this.area = area;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public boolean isIslastpage() {
		return islastpage;
	}

	public void setIslastpage(boolean islastpage) {
		this.islastpage = islastpage;
	}
}
