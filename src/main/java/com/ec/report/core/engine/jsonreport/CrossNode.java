/*
 * Groups a cross report's template cells into row headers, column headers and measures. Each list
 * starts empty, and callers fill it through its getter.
 */
package com.ec.report.core.engine.jsonreport;

import java.util.ArrayList;
import java.util.List;

/**
 * 交叉节点: 行, 列与度量单元格
 */
public class CrossNode {
	private List<CrossCell> rowCells = new ArrayList<CrossCell>();
	private List<CrossCell> columnCells = new ArrayList<CrossCell>();
	private List<CrossCell> measCells = new ArrayList<CrossCell>();

	public List<CrossCell> getRowCells() {
		return rowCells;
	}

	public List<CrossCell> getColumnCells() {
		return columnCells;
	}

	public List<CrossCell> getMeasCells() {
		return measCells;
	}
}
