/*
 * Cell contract used by DataMeta and the area painters, which paint from clones of template cells.
 */
package com.ec.report.core.engine.jsonreport;

/**
 * 单元格: 位置, 数据与生成公式
 */
public interface CellDataMetaable {
	public int getRow();

	public int getCol();

	public void setRow(int row);

	public void setCol(int col);

	public Object getData();

	public void setData(Object data);

	public String getGenerateFormat();

	public CellDataMetaable cloneCell();
}
