/*
 * Lays out cross areas: for each cross node it creates a process whose remake runs baseRemake,
 * then asks the report context to query that node's data. Row and column cell formulas become the
 * group, order and column lists, and measure formulas become extra columns only. When process
 * receives a result set, it wraps the handler so braced field names and aggregate functions
 * resolve against the current row, then calls remake once per row. Tallies are kept in the shared
 * handler under the interface's key names, and the wrapper is installed on the report context.
 */
package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.dao.ReportDAOUtil;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportContext;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.fun.FunctionEngine;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.CrossCell;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataCrossAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONCrossEngine implements BaseAreaBuild{
	private List<CrossProcess> crossNodes=new ArrayList<CrossProcess>();

	private static final Byte 
		PAINT_PROCESS_ROW=0x00,
		PAINT_PROCESS_COLUMN=0x01,
		PAINT_PROCESS_MEAS=0x02;
	public int getAreaType() {
		return 0;
	}

	public void buildReport(ReportFormateEntityable rf,
			FormulaItemHandler fih, DataAreaable das,DataMetaable dm) {
	Machine	machine=new Machine();
	fih.put("__MACHINE_NAME",machine);
		// The area passed in must be a DataCrossAreaable, otherwise this cast throws
		// ClassCastException.
		DataCrossAreaable da=(DataCrossAreaable)das;
		// Each node gets its own process, and mainPaint feeds it that node's rows only.
		for(CrossNode m:da.getCrossNodes()){
			CrossProcess cp = makeFixPaint(da,dm,m);
			mainPaint(cp, rf, da, dm, fih);
		}
	}

	private CrossProcess makeFixPaint(final DataCrossAreaable da,final DataMetaable dm,final CrossNode crossNode) {
		// A new process per node keeps offsets and the repeated-column map separate between nodes.
		return new CrossProcessBase(){
			
			@Override
			public int[] getArea() {
				return null;
			}

			@Override
			public CrossNode getCrossNode() {
				return crossNode;
			}
			
			@Override
			public int remake(FormulaItemHandler fih, DataMetaable dm,
					DataResultSet resultSet, TargetSupport ts) {
				baseRemake(fih, dm, resultSet, ts);
				return 0;
			}
			
		};
	}

	private List<List<CellDataMetaable>> cloneRowDescribe(int[] area, DataMetaable dm) {
	 return dm.cloneCells(area[0],area[1],area[2],area[3]);
	}

	private void mainPaint(CrossProcess cp, ReportFormateEntityable rf,DataCrossAreaable da, DataMetaable dm,FormulaItemHandler fih) {
		String reportid=da.getReportid();
		Queryable querys = rf.getQueryables().get(reportid);
		for(CrossNode node:da.getCrossNodes()){
			if(node!=cp.getCrossNode()) continue;
			// Example: row cell X, column cell Y and measure M give groups [X, Y], orders [[X, X's
			// sort], [Y, Y's sort]] and columns [X, Y, M].
			List<String> groupList=new ArrayList<String>();
			List<String[]> orderList=new ArrayList<String[]>();
			List<String> columnList=new ArrayList<String>();
			for(CrossCell cc :node.getRowCells()){
				//rows 和colmn 相同  
				groupList.add(cc.getCell().getGenerateFormat());
				orderList.add(new String[]{cc.getCell().getGenerateFormat(),cc.getSort()});
				columnList.add(cc.getCell().getGenerateFormat());
			}
			for(CrossCell cc :node.getColumnCells()){
				groupList.add(cc.getCell().getGenerateFormat());
				orderList.add(new String[]{cc.getCell().getGenerateFormat(),cc.getSort()});
				columnList.add(cc.getCell().getGenerateFormat());
			}
			for(CrossCell cc :node.getMeasCells()){ 
				String formula= cc.getCell().getGenerateFormat();
				columnList.add(formula);
			}
			//进入移动处理接口
			fih.getReportContext().lookup(reportid, new DataProcessHandle() {
					int totalCount;
					public void setTotalRow(int count) {
						this.totalCount=count;
					}
					public int getTotalRow() {
						return totalCount;
					}
					public void  process(DataResultSet resultSet,TargetSupport ts) {
						// A wrapper is built per result set so field lookups read this set's
						// current row.
						FormulaItemHandler fih2= makeFormulaListHandler(fih,resultSet,ts);
						// reportRownum
						int rownum=fih.get(GROUP_REPORT_ROW_NUMBER)==null?0:(Integer)fih.get(GROUP_REPORT_ROW_NUMBER);
						// Tallies are created only when absent, so later nodes and result sets
						// reuse the same objects.
						if(fih.get(PARAMS_TRAILER_GROUP_SEQ)==null){
							fih.put(PARAMS_TRAILER_GROUP_SEQ,new VariableTally(fih));
						}
						if(fih.get(PARAMS_SUMMARY_SEQ)==null){
							fih.put(PARAMS_SUMMARY_SEQ,new VariableTally(fih));
						}
						fih.put("_temporary", (byte) 2);
						// Each next moves one row; remake sees that row only through fih2, which
						// reads resultSet directly.
						while(resultSet.next()){
							cp.remake(fih2, dm, resultSet, ts);
						} 
					}
				}, columnList, querys, groupList, orderList);
		}
		
	}
 
	private FormulaItemHandler makeFormulaListHandler(final FormulaItemHandler fih, final DataResultSet resultSet, final TargetSupport ts) {
			/**
			 * formulaItem对 ts对应的列表达式解析
			 */
			FormulaItemHandler fih2=new FormulaItemHandler(){
				@Override
				public ReportValue getValue(String key) {
					// Only a key with exactly one opening and one closing brace is tried as a
					// field: for "{AMT}" the name is AMT, and if ts maps it, the value comes from
					// AMT's table column in the current row with AMT's column type; anything else
					// goes to the outer handler.
					if(StringUtil.countMatches(key,"{")==1&&StringUtil.countMatches(key,"}")==1){
						int begin=key.indexOf("{")+1;
						int end=key.indexOf("}");
						String name=key.substring(begin, end);
						if(ts.getFiledMap().containsKey(name)){
							String c =ts.getTableColumnName(name);
							return resultSet.getValue(c,ts.getFiledColumnType(name));
						}
					}
					return fih.getValue(key);
				}
				@Override
				public boolean checkFunction(String key) {
					return fih.checkFunction(key);
				}
				@Override
				public ReportValue execFunction(String name, String formula) {
					// The formula is turned into SQL for ts and wrapped as NAME(sql), e.g. "sum"
					// becomes SUM(...); when the result set already has that column its value is
					// returned, otherwise FunctionEngine evaluates it with this wrapper so inner
					// names still resolve against the row.
					String sc = ReportDAOUtil.formulaToSql(formula, ts);
					String fun = new StringBuilder(name.toUpperCase()).append("(").append(sc).append(")").toString();
					//此处直接取得桥接要用过来的结果值,这样就不用进行运算,就可以使聚合函数 正常运行, 与resultset的嵌套
					if(resultSet.containsKey(fun)){
						return resultSet.getString(fun);
					}
					return FunctionEngine.execFunction(name, formula, this);
				}
				@Override
				public ReportContext getReportContext() {
					return fih.getReportContext();
				}

 
				@Override
				public void put(String key, Object value) {
					fih.put(key,value);
				}
				@Override
				public Object get(String key) {
					return fih.get(key);
				}

				@Override
				public String toString() {
					return "is cross engine ...";
				}
				@Override
				public boolean containsKey(String key) {
					return fih.containsKey(key);
				}

				@Override
				public Map getProps() {
					return fih.getProps();
				}}; 
				// This replaces the context's handler, so later context lookups run with this
				// wrapper even after process returns.
				fih2.getReportContext().setFormulaItemHandler(fih2);
		return fih2;
	}
	
}
