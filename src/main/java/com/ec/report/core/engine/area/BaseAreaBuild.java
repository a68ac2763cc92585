package com.ec.report.core.engine.area;

import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;

/**
 * 
 * 区域构建接口
 *
 */
public interface BaseAreaBuild {
	/**
	 * Keys into the FormulaItemHandler store. JSONCrossEngine keeps one VariableTally per handler
	 * under each SEQ key, created on first use and shared by later result sets.
	 */
	String PARAMS_REPORT_SEQ="REPORT_SEQ";
	String PARAMS_SUMMARY_SEQ="PAGE_SEQ";
	String PARAMS_TRAILER_GROUP_SEQ="GROUP_SEQ";
	/**
	 * 区域处理的类型包括分组 多区域 汇总
	 */
	String AREA_PROCESS_HOOK="_AREA_PROCESS_HOOK";
	String GROUP_REPORT_ROW_NUMBER="_GROUP_REPORT_ROW_NUMBER";
	String REPORT_ROW_NUMBER="_REPORT_ROW_NUMBER";
	/**
	 * 返回区域处理的类型 参见 DataCellAreaable
	 */
	public int getAreaType();
	/**
	 * 区域渲染抽象方法
	 * @param rf 报表全局定义
	 * @param fih 公式处理器
	 * @param das 区域左上角 下角
	 * @param dm 数据块
	 */
	public void buildReport(ReportFormateEntityable rf,FormulaItemHandler fih ,DataAreaable das,DataMetaable dm);
}
