package com.ec.report.core.engine;

import com.ec.report.core.engine.area.DataProcessHandle;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.service.ReportDataService;
import com.ec.report.core.service.Targetable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表导出时候使用 bind和lookup 的命令,此方法 需要在进入报表 创建之后, 存储报表的上下文 使用!
 * 非并发操作
 * bind reportid organid reportdate
 * limit
 * order
 */
public class ReportContext{
	/**
	 * key:{organid}.{reportid}.{reportdate} =>value
	 */
	private Map<String,ReportData> reportMap = new HashMap<String,ReportData>();
	/**
	 * Created on first bind of a key and never removed, so later binds and lookups for the same
	 * organ, report and date reuse the cached entry.
	 */
	private ReportDataService reportDataService;
	/**
	 * 由外部设置
	 */
	private Targetable targetable;
	private int currentRowNumber;
	private FormulaItemHandler fih;

	public ReportDataService getReportDataService() {
		return reportDataService;
	}
	public void setReportDataService(ReportDataService reportDataService) {
		this.reportDataService = reportDataService;
	}
	public void setFormulaItemHandler(FormulaItemHandler fih) {
		this.fih=fih;
	}
	
	public FormulaItemHandler getFormulaItemHandler(){
		return fih;
	}
	public Targetable getTargetable() {
		return targetable;
	}
	public void setTargetable(Targetable targetable) {
		this.targetable = targetable;
	}
	public int getCurrentRowNumber() {
		return currentRowNumber;
	}
	public void setCurrentRowNumber(int currentRowNumber) {
		this.currentRowNumber = currentRowNumber;
	}
	
	/**
	 * 桥接给loadReportData 结果绑定上下文
	 * @param reportid
	 * @param organid
	 * @param reportdate
	 * @param itemid
	 * @param map
	 */
	private void bind(String reportid,String organid,String reportdate,String itemid,Map map){
		ReportData rd=null;
		// The first bind for a key creates its ReportData. Later binds add items into it, so
		// several callbacks from one loadReportData call collect in one entry.
		String key = buildReportkey(reportid, organid, reportdate);
		if(reportMap.containsKey(key)){
			rd=reportMap.get(key);
		}else{
			rd=new ReportData();
			reportMap.put(key, rd);
		}
		rd.bind(reportid, itemid, map);
	}
	
	/**
	 * 桥接给loadReportData 结果绑定上下文
	 * @param reportid
	 * @param organid
	 * @param reportdate
	 * @param ts
	 */
	private void bind(String reportid,String organid,String reportdate,TargetSupport ts){
		String key = buildReportkey(reportid, organid, reportdate);
		ReportData rd=null;
		if(reportMap.containsKey(key)){
			rd=reportMap.get(key);
		}else{
			rd=new ReportData();
			reportMap.put(key, rd);
		}
		rd.bind(ts);
	}
	/**
	 * 并更新reportMap 上下文
	 * @param reportid
	 * @param organid
	 * @param reportdate
	 */
	public void bind(String reportid,String organid,String reportdate){
		// The callback takes organid and reportdate from this call, so every item the service
		// reports is stored under this call's organ and date.
		ReportDataBinding rb = new ReportDataBinding() {
			@Override
			public void bindData(String reportid, String itemid, Map map) {
				ReportContext.this.bind(reportid,organid,reportdate,itemid,map);
			}
			@Override
			public void bindTargetSupport(TargetSupport ts) {
				ReportContext.this.bind(reportid,organid,reportdate,ts);
			}
		};
		// The targetable and the report data service must both be set before the first bind or
		// lookup.
		TargetSupport ts= getTargetable().getTargetSupport(reportid,organid,reportdate);
		getReportDataService().loadReportData(reportid,organid,reportdate,ts,rb,fih);
	}
	/**
	 * 
	 * @param report 报表定义的名称
	 * @param organid 机构号
	 * @param reportdate 日期
	 * @return
	 */
	public static String buildReportkey(String report,String organid,String reportdate){
		// Key order is organ, report, date: organ "01", report "R1", date "D1" give "01.R1.D1". A
		// null part becomes the text "null".
		return new StringBuilder(String.valueOf(organid)).append(".").append(report).append(".").append(reportdate).toString();
	}
	
	/**
	 * 报表未绑定时先绑定,再取值
	 * @param reportid
	 * @param organid
	 * @param reportdate
	 * @param filed
	 * @return
	 */
	public ReportValue lookup(String reportid,String organid,String reportdate,String filed){
		String key = buildReportkey(reportid, organid, reportdate);
		// Loads only on the first lookup of a key. HashMap access is unsynchronized, matching the
		// class note that use is not concurrent.
		if(!reportMap.containsKey(key)){
			bind(reportid,organid,reportdate);
		}
		// If loading bound nothing under this key, get returns null and this line throws
		// NullPointerException.
		return reportMap.get(key).loopup(filed);
	}
	
	/**
	 * These overloads stream rows to dph and store nothing in reportMap.
	 */
	public void lookup(String reportid,String organid,String reportdate,DataProcessHandle dph, 
			Queryable querys, List<String[]> orders) {
		TargetSupport[] ts = getTargetable().getTargetSupport(reportid, querys);
		getReportDataService().loadReportData(dph, querys, orders, ts,getFormulaItemHandler());
	}
	/**
	 * 此处三个必须参数 , reportid为标准接口格式 reportid.xxx,定义算法
	 * @param reportid 
	 * @param dph
	 * @param columns !{ROWS.OVERDUE_AMT.ZHCE} 表示 报表中的计算结果为准名称,表中字段名
	 * @param querys{qkeycode开头,或者svar开头}
	 * @param groups
	 * @param orders
	 */
	public void lookup(String reportid,DataProcessHandle dph, List<String> columns, Queryable querys, List<String> groups, List<String[]> orders) {
		TargetSupport[] ts = getTargetable().getTargetSupport(reportid, querys);
		reportDataService.loadReportData(dph,columns, querys, groups, orders,ts,getFormulaItemHandler());
	}
	/**
	 * 
	 * @param key  由buildReportkey 生成的key
	 * @return
	 */
	public ReportData getReportData(String key) {
		return reportMap.get(key);
	}

}
