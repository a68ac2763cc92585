/*
 * Describes one cross-table process: it exposes its cross node and area, reports the highest row
 * and column offsets reached, and remake lays out a single result-set row into the data block,
 * while doProcess and doClear take a byte type.
 */
package com.ec.report.core.engine.area;

import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataMetaable;

public interface CrossProcess {

	public int[] getArea();
	
	public CrossNode getCrossNode();
	
	public int getMaxRownum();
	public int getMaxColnum() ;
	/**
	 * 内部基于resultSet.next();调用
	 * @param fih
	 * @param dm
	 * @param resultSet
	 * @param ts
	 * @return
	 */
	public int remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet resultSet, TargetSupport ts);

	public void doProcess(FormulaItemHandler fih,byte type);
	
	public void doClear(FormulaItemHandler fih,byte type);
}
