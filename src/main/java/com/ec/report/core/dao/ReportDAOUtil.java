package com.ec.report.core.dao;

import com.ec.report.core.engine.TargetSupport;

import java.util.Map;

public class ReportDAOUtil {

	/**
	 * Each {NAME} that ts maps becomes its column; the rest stays: sum({AMT}) gives sum(AMT).
	 */
	public static String formulaToSql(String formula, TargetSupport ts) {
		String sql = formula;
		for (Map.Entry<String, String> filed : ts.getFiledMap().entrySet()) {
			sql = sql.replace("{" + filed.getKey() + "}", filed.getValue());
		}
		return sql;
	}
}
