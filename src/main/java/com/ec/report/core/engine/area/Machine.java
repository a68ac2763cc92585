package com.ec.report.core.engine.area;

import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.fun.FunctionEngine;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 区域聚合登记: 每个区域 (paint process) 的聚合公式 -> 累计值.
 * A value's setValue folds the next row's value in; its toString gives the aggregate so far.
 */
public class Machine {
	private Map<Byte, Map<String, ReportValue>> areaMap = new HashMap<Byte, Map<String, ReportValue>>();

	/**
	 * Registers a running aggregate, named by the function before "(", such as sum({AMT}).
	 */
	public void add(byte paintProcess, String formula) {
		Map<String, ReportValue> map = areaMap.get(paintProcess);
		if (map == null) {
			map = new LinkedHashMap<String, ReportValue>();
			areaMap.put(paintProcess, map);
		}
		map.put(formula, newAggregate(formula));
	}

	/**
	 * formula -> running aggregate, or null when none is registered for the area.
	 */
	public Map<String, ReportValue> getAreaMap(byte paintProcess) {
		return areaMap.get(paintProcess);
	}

	public void clear(byte paintProcess) {
		Map<String, ReportValue> map = areaMap.get(paintProcess);
		if (map == null) {
			return;
		}
		for (Map.Entry<String, ReportValue> entry : map.entrySet()) {
			entry.setValue(newAggregate(entry.getKey()));
		}
	}

	private static ReportValue newAggregate(String formula) {
		return new FunctionEngine.Aggregate(formula.substring(0, formula.indexOf('(')).trim());
	}
}
