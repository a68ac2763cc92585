package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.ComputeEngine;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;

import java.util.List;
import java.util.Map;

public abstract class GroupProcessBase implements GroupProcess {

	/**
	 * The area's template cells, one list per row, cloned before painting began.
	 */
	public abstract List<List<CellDataMetaable>> getTemplateArea();

	public int beginRowNum() {
		return getArea()[0];
	}

	public int rowSize() {
		return getArea()[2] - getArea()[0] + 1;
	}

	/**
	 * Places a copy of each template cell at row plus its row offset in the area. A cell whose
	 * generate format the Machine registered for this area takes the running aggregate; another
	 * non-blank format is calculated; a blank one keeps the template data.
	 */
	public void baseRemake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, int row) {
		fih.getReportContext().setCurrentRowNumber(row);
		Map<String, ReportValue> aggregates = ((Machine) fih.get("__MACHINE_NAME")).getAreaMap(paintProcess());
		for (List<CellDataMetaable> cells : getTemplateArea()) {
			for (CellDataMetaable cell : cells) {
				CellDataMetaable c = cell.cloneCell();
				String formula = c.getGenerateFormat();
				if (aggregates != null && aggregates.containsKey(formula)) {
					c.setData(new ReportValue((byte) 0, aggregates.get(formula).toString()));
				} else if (StringUtil.isNotBlank(formula)) {
					c.setData(ComputeEngine.calc(formula, fih));
				}
				dm.set(row + c.getRow() - beginRowNum(), c.getCol(), c);
			}
		}
	}

	/**
	 * Restarts this area's running aggregates.
	 */
	public void doClear(FormulaItemHandler fih, byte paintProcess) {
		((Machine) fih.get("__MACHINE_NAME")).clear(paintProcess);
	}

	/**
	 * The Machine's key for this area, as toString() names the area; -1 for an area without
	 * aggregates.
	 */
	private byte paintProcess() {
		if ("TrailerGroupProcess".equals(toString())) {
			return JSONGroupEngine.PAINT_PROCESS_TRAILERGROUP;
		}
		if ("SummerGroupProcess".equals(toString())) {
			return JSONGroupEngine.PAINT_PROCESS_SUMMARY;
		}
		return -1;
	}
}
