package com.ec.report.core.engine.area;

import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.jsonreport.DataMetaable;

/**
 * 分组报表的一个区域(表头, 明细, 组尾...)的处理
 */
public interface GroupProcess {
	/**
	 * Paints this area for the group's current row where it applies, and moves rr's row counters.
	 */
	public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, Group rr);

	public int[] getArea();
}
