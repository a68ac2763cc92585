/*
 * Builds a grouped report area by walking a data result set row by row and filling template cell
 * regions for header, detail, group header, group trailer, summary, footer and pagination.
 * buildReport creates an aggregate register (Machine) and shares it through the formula handler
 * under "__MACHINE_NAME". It wraps each present region in a GroupProcessBase and hands them to
 * mainPaint. mainPaint runs the per-row processes for each data row, then the one-off footer and
 * pagination processes. All processes share one Group whose pageRownum and reportRownum counters
 * decide where the next region is written.
 */
package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.ComputeEngine;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportContext;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.fun.FunctionEngine;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataGroupAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JSONGroupEngine_bak implements BaseAreaBuild {
	/*
	 * 分组报表
	 * 根据报表模板与数据源及页码产生数据区域，为cell data赋值数据
	 */
	final static Byte PAINT_PROCESS_HEADER = 0;//dg.getHeader()
	/**
	 * Stage codes in painting order; they key the Machine's aggregate maps and are stored under
	 * "_temporary" to tell formulas which stage is running.
	 */
	final static Byte PAINT_PROCESS_HEADERGROUP = 1;//dg.getHeaderGroup()
	final static Byte PAINT_PROCESS_DETAIL = 2;//dg.getDetail()
	final static Byte PAINT_PROCESS_TRAILERGROUP = 3;//dg.getTrailerGroup()
	final static Byte PAINT_PROCESS_SUMMARY = 4;//dg.getSummary()
	final static Byte PAINT_PROCESS_FOOTER = 5;//dg.getFooter()
	final static Byte PAINT_PROCESS_PAGINATION = 6;//dg.getPagination()
	
	/**
	 * Value returned by Group.doCheck that ends both the region loop and the row loop.
	 */
	private final static int PROCESSCONTRAL_STOP = 3;
	
	/**
	 * Values put into the handler as StringProcess are read through toString each time a formula
	 * uses them, so they show the live counter and not a snapshot.
	 */
	private interface StringProcess{
		String toString();
	}

	/**
	 * Loads the data for the report id, organ and report date, and paints in the lookup callback;
	 * orders is copied into a mutable list built from the area's sort strings.
	 */
	private void mainPaint(final ReportFormateEntityable rf,
			final DataGroupAreaable da,final DataMetaable dm,
			final FormulaItemHandler fih,
			final List<GroupProcess > paintProcessList,
			final List<GroupProcess > paintProcessSingle
			) {
		String reportid = da.getReportid();
		String organid = fih.get("ORGAN").toString();
		String reportdate = fih.get("REPORTDATE").toString();
		int pageNumber=da.getPagenumber();
		List<String[]> orders = new ArrayList<String[]>(
				Arrays.asList(da.getSortstr()));
		Queryable querys=rf.getQueryables().get(reportid);
		fih.getReportContext().lookup(reportid, organid, reportdate,
				new DataProcessHandle() {
					int totalCount;
					// The lookup stores the row count here, and it is later compared with the rows
					// painted to mark the last page.
					public void setTotalRow(int count) {
						totalCount=count;
					}
					public int getTotalRow(){
						return totalCount;
					}
					// Recomputes every aggregate registered for stage b as formula "_" + key and
					// stores the text in the shared ReportValue; a stage with no aggregates leaves
					// its map null and is skipped.
					public void doProcess(FormulaItemHandler fih,byte b){
						Machine machine=(Machine)fih.get("__MACHINE_NAME");
						Map<String, ReportValue> map = machine.getAreaMap(b);
						if (map == null) // 无规则简单处理
							return;
						for (Map.Entry<String, ReportValue> entry : map.entrySet()) {
							String formula="_"+entry.getKey();
							ReportValue rv = ComputeEngine.calc(formula,fih);
							entry.getValue().setValue(rv.toString());
						}
					}
					public void process(final DataResultSet resultSet,final TargetSupport ts) {
						// Inclusive row window of the requested page, e.g. page 2 with 20 rows per
						// page gives begin 20 and end 39.
						int begin=(pageNumber-1)*da.getPagerowsize();
						int end=pageNumber*da.getPagerowsize()-1;
						final Group rr = new Group(resultSet,da.getGroupstr(),da.ispage());
						rr.begin=begin;
						rr.end=end;
						
						rr.pageSize=da.getPagerowsize();
						rr.pagenum=da.getPagenumber();
						rr.ispage=da.ispage();
						// Third element of the header area, the header's last row, so detail and
						// summary rows start just below it.
						rr.headerSize=da.getHeader()!=null?Integer.valueOf(da.getHeader()[2]):null;
						
						// From here on, formulas see field placeholders resolved against the
						// group's current row.
						final FormulaItemHandler fih2 = makeFormulaListHandler(fih, rr, ts);
						rr.pageRownum=0;
						rr.reportRownum=0;
						
						VariableTally lv;

						// Sequence tallies are created only when absent, so values from an earlier
						// call are kept.
						if (fih.get("GROUP_SEQ") == null) {
							lv = new VariableTally(fih2);
							fih2.put("GROUP_SEQ", lv);
						}
						if (fih.get("PAGE_SEQ") == null) {
							lv = new VariableTally(fih2);
							fih2.put("PAGE_SEQ", lv);
						}
						if (fih.get("REPORT_SEQ") == null) {
							lv = new VariableTally(fih2);
							fih2.put("REPORT_SEQ", lv);
						}
						fih.put("_temporary", PAINT_PROCESS_DETAIL);
						// Replaces any REPORT_SEQ tally with the live count of rows read so far.
						fih2.put("REPORT_SEQ", new StringProcess() {
							@Override
							public String toString() {
								return Integer.toString(rr.rows);
							}
						});
						
						/**
						 * 页内行号
						 */
						fih2.put("_GROUP_REPORT_ROW_NUMBER", new StringProcess() {
							@Override
							public String toString() {
								return Integer.toString(rr.pageRownum);
							}
						});
						/**
						 * 报表全局行号
						 */
						fih2.put("_REPORT_ROW_NUMBER", new StringProcess() {
							@Override
							public String toString() {
								return Integer.toString(rr.reportRownum);
							}
						});
						
						// 数据集每行的处理
						int rowProcess=0;
						// Per data row, aggregates for the trailer and summary stages are
						// refreshed before any region is painted, then each region runs in
						// buildReport's order until doCheck signals stop.
						while (rr.next(fih2) && rowProcess<PROCESSCONTRAL_STOP) {
							rr.rows++;
							doProcess(fih2,PAINT_PROCESS_TRAILERGROUP);
							doProcess(fih2,PAINT_PROCESS_SUMMARY);
							for(GroupProcess pp:paintProcessList){
								pp.remake(fih2,dm,resultSet,ts,rr);
								rowProcess=rr.doCheck();
								if(rowProcess==PROCESSCONTRAL_STOP)
									break;
							}
						}
						// Footer and pagination run once, after the loop, and get the outer
						// handler rather than the row-aware one.
						for(GroupProcess pp:paintProcessSingle){
							pp.remake(fih,dm,resultSet,ts,rr);
						}
						
						// Writes the last painted row back into the area's end-row slot, then
						// flags the last page when every fetched row has been painted.
						da.getArea()[2]=rr.pageRownum;
						da.setTotalRow(totalCount);
						da.setIslastpage(totalCount==rr.rows);
					}
				}, querys, orders);

	}
/**
 * 创建从分组当前行取字段值的公式处理器，其余操作交给原处理器
 * @param fih
 * @param group
 * @return
 */
	private FormulaItemHandler makeFormulaListHandler(final FormulaItemHandler fih,final Group group,final TargetSupport ts) {
		// Wraps the original handler: only "{field}" keys are answered locally, and everything
		// else is forwarded.
		FormulaItemHandler fih2 = new FormulaItemHandler() {
			//获取字段值
			public ReportValue getValue(String key) {
				
				// A key with exactly one brace pair, e.g. "{amount}", yields field "amount". If
				// the target maps that field, the value comes from the group's current row by
				// column name and type; otherwise the key itself comes back as a type-0 value.
				if(StringUtil.countMatches(key, "{") == 1&&StringUtil.countMatches(key, "}") == 1){
					//{字段}形式取当前行的字段值
					int begin=key.indexOf("{")+1;
					int end=key.indexOf("}");
					String filed=key.substring(begin,end);
					if(ts.getFiledMap().containsKey(filed)){
						String c = ts.getTableColumnName(filed);
						return group.getValue(c,ts.getFiledColumnType(filed));
					}
					return new ReportValue((byte) 0, key);
				}
				return fih.getValue(key);
			}
			//检查这是不是一个自定义函数
			public boolean checkFunction(String key) {
				return fih.checkFunction(key);
			}
			//执行函数
			public ReportValue execFunction(String key, String params) {
				// Passes this wrapper rather than the original so function arguments also resolve
				// fields against the current row.
				return FunctionEngine.execFunction(key, params, this);
			}
			//获取报表上下文
			public ReportContext getReportContext() {
				return fih.getReportContext();
			}
			//添加静态对象
			public void put(String key, Object value) {
				fih.put(key, value);
			}
			//获取静态对象
			public Object get(String key) {
				return fih.get(key);
			}
			//描述对象
			public String toString() {
				return "is group engine ...";
			}
			//查找静态对象
			public boolean containsKey(String key) {
				return fih.containsKey(key);
			}
			//得到配置信息
			public Map getProps() {
				return fih.getProps();
			}
		};
		// Registers the wrapper in the shared report context, so later lookups through the context
		// use the row-aware handler.
		fih2.getReportContext().setFormulaItemHandler(fih2);
		return fih2;
	}

	public void buildReport(
			final ReportFormateEntityable rf,
			final FormulaItemHandler fih,
			final DataAreaable das,
			final DataMetaable dm) {

		Machine machine=new Machine();
		fih.put("__MACHINE_NAME",machine);
		// Per-row processes are invoked once per data row in insertion order; single processes run
		// once at the end.
		final List<GroupProcess> paintProcessList =new ArrayList<GroupProcess>();
		final List<GroupProcess> paintProcessSingle =new ArrayList<GroupProcess>();
		final DataGroupAreaable da = (DataGroupAreaable) das;
		// 添加判断是否存在可变的区域，有则生成处理，无则不处理
		if (((DataGroupAreaable) da).getHeader() != null) {
			paintProcessList.add(makeHeaderProcess(dm, machine, da));
		}
		if (((DataGroupAreaable) da).getDetail() != null) {
			paintProcessList.add(makeDetailProcess(dm, machine, da));
		}
		if (da.getTrailerGroup() != null) {
			paintProcessList.add(makeTrailerGroupProcess(dm, machine, da));
		}
		if ((da).getHeaderGroup() != null) {
			paintProcessList.add(makeHeaderGroupProcess(dm, da));
		}
		if (((DataGroupAreaable) da).getSummary() != null) {
			paintProcessList.add(makeSummerGroupProcess(dm, machine, da));
		}
		if (((DataGroupAreaable) da).getFooter() != null) {
			paintProcessSingle.add(makeFooterGroupProcess(dm, da));
		}
		if (((DataGroupAreaable) da).getPagination() != null) {
			paintProcessSingle.add(makePaginationProcess(dm, da));
		}
		
		mainPaint(rf,da,dm,fih,paintProcessList,paintProcessSingle);
	}

	private GroupProcessBase makePaginationProcess(final DataMetaable dm,final DataGroupAreaable da) {
		final int[] area=da.getPagination();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "PaginationProcess";
			}
			@Override
			public Group  remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				// Painted only when the group reports its end row; writing starts at the current
				// page row, or at beginRowNum() on an empty page, and both counters advance by the
				// region's height.
				if(rr.isEndRow()){
					int crows=rr.pageRownum==0?beginRowNum():rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					rr.pageRownum=crows+rowSize();
					rr.reportRownum+=rowSize();
				}
				return rr;
			}
		};
	}
	
	private GroupProcessBase makeFooterGroupProcess(final DataMetaable dm,final DataGroupAreaable da) {
		final int[] area=da.getFooter();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "FooterGroupProcess";
			}
			@Override
			public Group  remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				if(rr.isEndRow()){
					int crows=rr.pageRownum==0?beginRowNum():rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					rr.pageRownum=crows+rowSize();
					rr.reportRownum+=rowSize();
				}
				return rr;
			}
		};
	}

	//组头在组变化之后填数
	private GroupProcessBase makeHeaderGroupProcess(final DataMetaable dm,final DataGroupAreaable da) {
		final int[] area=da.getHeaderGroup();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "HeaderGroupProcess";
			}
			@Override
			public Group  remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				// Painted only when a new group starts and isReview holds. reportRownum still
				// grows by the region height every time, so the global row count includes group
				// headers that were not painted.
				if(rr.isNewGroup()&&rr.isReview()){
					int crows=rr.pageRownum==0?beginRowNum():rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					rr.pageRownum=crows+rowSize();
				}
				rr.reportRownum+=rowSize();
				return rr;
			}
		};
	}
	
	private GroupProcessBase makeSummerGroupProcess(final DataMetaable dm,final Machine machine,final DataGroupAreaable da) {
		formulaPreprocess(dm,da.getSummary(),machine,PAINT_PROCESS_SUMMARY);
		final int[] area=da.getSummary();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "SummerGroupProcess";
			}
			@Override
			public Group remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				if(rr.isEndRow()){
					// On an empty page the summary starts one row below the header's end row.
					// After painting, the summary aggregates are cleared and the page sequence
					// restarts at 1.
					int crows=rr.pageRownum==0?rr.headerSize+1:rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					doClear(fih,PAINT_PROCESS_SUMMARY);
					((VariableTally)fih.get("PAGE_SEQ")).clear(1);
					rr.pageRownum=crows+rowSize();
					rr.reportRownum+=rowSize();
				}
				return rr;
			}
		};
	}
	
	private GroupProcessBase makeTrailerGroupProcess(final DataMetaable dm,final Machine machine,final DataGroupAreaable da) {
		formulaPreprocess(dm,da.getTrailerGroup(),machine,PAINT_PROCESS_TRAILERGROUP);
		final int[] area=da.getTrailerGroup();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "TrailerGroupProcess";
			}
			@Override
			public Group remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				throw new Error("Unresolved compilation problem: \n\tcrows cannot be resolved to a variable\n");
			}
		};
	}
	
	private GroupProcessBase makeDetailProcess(final DataMetaable dm,final Machine machine,final DataGroupAreaable da) {
		final int[] area=da.getDetail();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "DetailProcess";
			}
			@Override
			public Group remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				if(rr.isReview()){
					// Start row picks the first that applies: the current page row, the row after
					// the header, or beginRowNum(). For example, a header ending at row 3 starts
					// detail at row 4.
					int crows=rr.pageRownum==0?rr.headerSize==null?beginRowNum():rr.headerSize+1:rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					rr.pageRownum=crows+rowSize();
					
				}
				// Counted even when the row is not painted, so reportRownum tracks position in the
				// whole report.
				rr.reportRownum+=rowSize();
				return rr;
			}
		};
	}

	private GroupProcessBase makeHeaderProcess(final DataMetaable dm,final Machine machine,final DataGroupAreaable da) {
		final int[] area=da.getHeader();
		final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
		return new GroupProcessBase() {
			public List<List<CellDataMetaable>> getTemplateArea() {
				return list;
			}

			public int[] getArea() {
				return area;
			}
			@Override
			public String toString() {
				return "HeaderProcess";
			}
			@Override
			public Group remake(FormulaItemHandler fih,DataMetaable dm,DataResultSet rs,TargetSupport ts,Group rr) {
				// Fires when reportRownum is a multiple of the page size, e.g. 0, 20, 40 for 20
				// rows per page. The counters move past the header only when the area is not
				// paged.
				if(rr.reportRownum%rr.pageSize==0){
					int crows=rr.pageRownum==0?beginRowNum():rr.pageRownum;
					baseRemake(fih,dm,rs,ts,crows);
					if(!rr.ispage){
						rr.pageRownum=crows+rowSize();
						rr.reportRownum+=rowSize();
					}
				}
				return rr;
			}
		};
	}

	/**
	 * Scans the inclusive rectangle area[0..3] (top row, left column, bottom row, right column).
	 * It registers formulas such as "sum({amount})" that begin with sum, max, min, count or avg
	 * and have '(' after the first character.
	 */
	private void formulaPreprocess(DataMetaable dm,int[] area,Machine machine,byte paintProcess){
		for(int r=area[0];r<=area[2];r++){
			for(int c=area[1];c<=area[3];c++){
				String formula=dm.getRowColumn(r,c).getGenerateFormat();
				if(StringUtil.isNotBlank(formula)){
					if(formula.indexOf('(')>0 
							&& (formula.startsWith("sum")
									|| formula.startsWith("max")
									|| formula.startsWith("min")
									|| formula.startsWith("count")
									|| formula.startsWith("avg") ))
						machine.add(paintProcess,formula);
				}
			}
		}
	}
	
	/**
	 * Copies template cells of the same rectangle, so painting fills copies and not the template
	 * itself.
	 */
	private List<List<CellDataMetaable>> cloneRowDescribe(int[] area,DataMetaable dm){
		return dm.cloneCells(area[0],area[1],area[2],area[3]);
	}

	public int getAreaType() {
		return 1;
	}
}
