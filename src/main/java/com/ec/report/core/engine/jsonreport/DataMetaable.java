package com.ec.report.core.engine.jsonreport;

import java.util.List;

/**
 * 数据块(表单): 按行列存放单元格
 */
public interface DataMetaable {
	/**
	 * Places the cell and gives it this row and column.
	 */
	public void set(int row, int col, CellDataMetaable cell);

	/**
	 * A blank cell where none is set.
	 */
	public CellDataMetaable getRowColumn(int row, int col);

	/**
	 * One list per row, a clone for every position of the inclusive range.
	 */
	public List<List<CellDataMetaable>> cloneCells(int row1, int col1, int row2, int col2);

	/**
	 * Empties that position.
	 */
	public void removeOtherColumn(int row, int col);
}
