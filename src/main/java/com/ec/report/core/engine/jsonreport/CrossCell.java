/*
 * Pairs a cross-report template cell with its sort direction; both are fixed when it is built.
 */
package com.ec.report.core.engine.jsonreport;

/**
 * 交叉单元格: 模板单元格与排序 ("asc", "desc" 或空)
 */
public class CrossCell {
	private CellDataMetaable cell;
	private String sort;

	public CrossCell(CellDataMetaable cell, String sort) {
		this.cell = cell;
		this.sort = sort;
	}

	public CellDataMetaable getCell() {
		return cell;
	}

	public String getSort() {
		return sort;
	}
}
