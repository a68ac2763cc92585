/*
 * A plain mutable cell holding its position, its data and its generate formula; DataMeta.set
 * rewrites the position when it places the cell.
 */
package com.ec.report.core.engine.jsonreport;

public class CellDataMeta implements CellDataMetaable {
	private int row, col;
	private Object data;
	private String generateFormat;

	public CellDataMeta(int row, int col, Object data, String generateFormat) {
		this.row = row;
		this.col = col;
		this.data = data;
		this.generateFormat = generateFormat;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getGenerateFormat() {
		return generateFormat;
	}

	/**
	 * A shallow copy that shares the data object, so painters change a clone's data with setData.
	 */
	public CellDataMetaable cloneCell() {
		return new CellDataMeta(row, col, data, generateFormat);
	}
}
