/*
 * Gives cross processes a shared layout routine: baseRemake clones the node's row, column and
 * measure template cells, evaluates each cell's generate formula, and writes the clones into the
 * data block shifted by running row and column offsets. Column cells whose computed data was
 * already placed reuse that earlier column, so a repeated column value gets one column. remake,
 * doProcess and doClear do nothing here, so a subclass must call baseRemake itself, once per
 * result row.
 */
package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.ComputeEngine;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.CrossCell;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataMetaable;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class CrossProcessBase implements CrossProcess {
	/**
	 * 中国拼音排序
	 */
	Collator collator = Collator.getInstance(Locale.CHINA);
	/**
	 * Offsets added to template positions; each baseRemake call raises both by one, so the nth
	 * call writes rows at template row plus n-1.
	 */
	int mrow,mcol;
	/**
	 * 用来映射重复的case  
	 */
	Map<Object,CellDataMetaable> colCellmap=new HashMap<Object,CellDataMetaable>();
	public int remake(FormulaItemHandler fih, DataMetaable dm,
			DataResultSet resultSet, TargetSupport ts) {
		return 0;
	}

	public void doProcess(FormulaItemHandler fih,byte b){
		
	}
	public int getMaxRownum() {
		return this.mrow;
	}

	public int getMaxColnum() {
		return this.mcol;
	}
	public void doClear(FormulaItemHandler fih,byte b){
		
	}
	/**
	 * 循环建立行列
	 * 同名的列此处排除, 出现同名的情况下
	 * 例：
	 * 客户--	收据编号--收据金额
	 * 　　	收据编号--收据金额
	 * 去除收据编号后找到其所对应的行所循环所有值,真实格式化出行 列比单纯构建还要耗内存！
	 */
	public  void baseRemake(FormulaItemHandler fih, DataMetaable dm,
			DataResultSet resultSet, TargetSupport ts){
		CrossNode crossNode= getCrossNode();
		for(CrossCell rowcell : crossNode.getRowCells()){
			CellDataMetaable rowc =copyCell(fih, rowcell);
			// Row cells are never merged: every call writes a fresh copy one row further down.
			int r =rowc.getRow()+ getMaxRownum();
			
			dm.set(r, rowc.getCol(), rowc);
			for(CrossCell colcell : crossNode.getColumnCells()){
				CellDataMetaable colc = copyCell(fih, colcell);
				int c=0;
				// Example: first value X lands at template col 3 plus mcol 0, so col 3, and is
				// recorded; when X appears again two calls later it goes back to col 3 instead of
				// col 5, while a new value Y at that call goes to col 5.
				if(colCellmap.containsKey(colc.getData())){
					CellDataMetaable cm=colCellmap.get(colc.getData());
					c = cm.getCol();
					dm.set(colc.getRow(), c, colc);
				}else{
					c = colc.getCol()+getMaxColnum();
					dm.set(colc.getRow(), c, colc);
					colCellmap.put(colc.getData(), colc);
				}

				// Example: column template at col 3 and measure template at col 4; if the column
				// resolves to col 5, the measure is written at col 6 on row r.
				for(CrossCell meascell : crossNode.getMeasCells()){
					// Each measure keeps its template column offset from the column cell.
					CellDataMetaable measc =copyCell(fih, meascell);
					dm.set(r, c+measc.getCol()-colcell.getCell().getCol(), measc);
				}

			}
		}
		mrow++;
		mcol++;
	}
	private CellDataMetaable copyCell(FormulaItemHandler fih, CrossCell crossCell) {
		// Works on a clone so the node's templates stay unchanged between calls; a non-blank
		// formula replaces the data with its computed value, otherwise the cloned data is kept.
		CellDataMetaable c = crossCell.getCell().cloneCell(); 
		String formula = c.getGenerateFormat();
		if(StringUtil.isNotBlank(formula)){
			ReportValue value = ComputeEngine.calc(formula, fih);
			c.setData(value);
		} 
		return c;
	}
	 
}
