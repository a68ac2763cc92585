/*
 * A sparse grid of cells keyed by row, then by column. Painters place clones with set, read cells
 * with getRowColumn and copy template ranges with cloneCells.
 */
package com.ec.report.core.engine.jsonreport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataMeta implements DataMetaable {
	/**
	 * Only positions that have been set take space; any int row or column can be used.
	 */
	private Map<Integer, Map<Integer, CellDataMetaable>> rows = new HashMap<Integer, Map<Integer, CellDataMetaable>>();

	/**
	 * Overwrites the cell's own position first, so a clone taken from another row is stored with
	 * its new coordinates; a cell already at that position is replaced.
	 */
	public void set(int row, int col, CellDataMetaable cell) {
		cell.setRow(row);
		cell.setCol(col);
		Map<Integer, CellDataMetaable> cells = rows.get(row);
		if (cells == null) {
			cells = new HashMap<Integer, CellDataMetaable>();
			rows.put(row, cells);
		}
		cells.put(col, cell);
	}

	public CellDataMetaable getRowColumn(int row, int col) {
		Map<Integer, CellDataMetaable> cells = rows.get(row);
		CellDataMetaable cell = cells == null ? null : cells.get(col);
		// An unset position gives a new blank cell that is not stored, so changing its data leaves
		// the grid as it was.
		return cell == null ? new CellDataMeta(row, col, null, null) : cell;
	}

	/**
	 * Both ends are inclusive: (2,0,3,1) gives two lists of two clones each, and row1 greater than
	 * row2 gives an empty list.
	 */
	public List<List<CellDataMetaable>> cloneCells(int row1, int col1, int row2, int col2) {
		List<List<CellDataMetaable>> list = new ArrayList<List<CellDataMetaable>>();
		for (int r = row1; r <= row2; r++) {
			List<CellDataMetaable> cells = new ArrayList<CellDataMetaable>();
			for (int c = col1; c <= col2; c++) {
				cells.add(getRowColumn(r, c).cloneCell());
			}
			list.add(cells);
		}
		return list;
	}

	/**
	 * Removes only the cell at that position; a row map left empty is kept.
	 */
	public void removeOtherColumn(int row, int col) {
		Map<Integer, CellDataMetaable> cells = rows.get(row);
		if (cells != null) {
			cells.remove(col);
		}
	}
}
