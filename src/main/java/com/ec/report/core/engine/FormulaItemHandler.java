package com.ec.report.core.engine;

import com.ec.report.core.engine.area.VariableTally;
import com.ec.report.core.engine.fun.FunctionEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 公式处理器: 保存公式项(如 ORGAN, REPORTDATE), 为公式取值并执行函数.
 * The engines subclass it anonymously and hand every call on to the caller's handler.
 */
public class FormulaItemHandler {
	private Map<String, Object> props = new HashMap<String, Object>();
	private ReportContext reportContext;

	public FormulaItemHandler() {
	}

	public FormulaItemHandler(ReportContext reportContext) {
		this.reportContext = reportContext;
	}

	/**
	 * A stored value gives its text, read when asked, so counters read live. A VariableTally is
	 * first tallied with the context's current row number. A key not stored gives itself.
	 */
	public ReportValue getValue(String key) {
		if (!containsKey(key)) {
			return new ReportValue((byte) 0, key);
		}
		Object value = get(key);
		if (value instanceof VariableTally) {
			((VariableTally) value).tally(getReportContext().getCurrentRowNumber());
		}
		return new ReportValue((byte) 0, String.valueOf(value));
	}

	public boolean checkFunction(String name) {
		return FunctionEngine.checkFunction(name);
	}

	public ReportValue execFunction(String name, String expression) {
		return FunctionEngine.execFunction(name, expression, this);
	}

	public ReportContext getReportContext() {
		return reportContext;
	}

	public void put(String key, Object value) {
		props.put(key, value);
	}

	public Object get(String key) {
		return props.get(key);
	}

	public boolean containsKey(String key) {
		return props.containsKey(key);
	}

	public Map getProps() {
		return props;
	}
}
