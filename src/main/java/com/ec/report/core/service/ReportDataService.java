package com.ec.report.core.service;

import com.ec.report.core.dao.ReportDAOUtil;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportDataBinding;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.area.DataProcessHandle;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.jsonreport.Queryable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 报表数据读取, 基于 JDBC Connection; 条件值均以 ? 参数传入
 */
public class ReportDataService {
	private Connection connection;

	public ReportDataService(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Reads the ts table's rows of this organ and date, binds each under its ITEMID value, then
	 * binds ts.
	 */
	public void loadReportData(String reportid, String organid, String reportdate, TargetSupport ts, ReportDataBinding rb, FormulaItemHandler fih) {
		Map<String, Object> querys = new HashMap<String, Object>();
		querys.put("ORGAN", organid);
		querys.put("REPORTDATE", reportdate);
		List<Object> params = new ArrayList<Object>();
		String sql = "SELECT * FROM " + ts.getTableName() + where(querys, ts, params);
		for (Map<String, Object> row : query(sql, params, null)) {
			rb.bindData(reportid, String.valueOf(row.get(ts.getTableColumnName("ITEMID"))), row);
		}
		rb.bindTargetSupport(ts);
	}

	/**
	 * Per ts, its table's rows where each query condition holds, ordered by orders
	 * ({formula, "asc"|"desc"|blank}).
	 */
	public void loadReportData(DataProcessHandle dph, Queryable querys, List<String[]> orders, TargetSupport[] ts, FormulaItemHandler fih) {
		loadReportData(dph, null, querys, null, orders, ts, fih);
	}

	/**
	 * The same with the columns selected and grouped. Each column's value is keyed by its
	 * formulaToSql text, so sum({AMT}) is found as SUM(AMT).
	 */
	public void loadReportData(DataProcessHandle dph, List<String> columns, Queryable querys, List<String> groups, List<String[]> orders, TargetSupport[] ts, FormulaItemHandler fih) {
		for (TargetSupport t : ts) {
			List<Object> params = new ArrayList<Object>();
			List<String> keys = columns == null ? null : toSql(columns, t);
			StringBuilder sql = new StringBuilder("SELECT ").append(keys == null ? "*" : String.join(", ", keys));
			sql.append(" FROM ").append(t.getTableName()).append(where(querys == null ? null : querys.getQuerys(), t, params));
			if (groups != null && !groups.isEmpty()) {
				sql.append(" GROUP BY ").append(String.join(", ", toSql(groups, t)));
			}
			for (int i = 0; orders != null && i < orders.size(); i++) {
				String[] order = orders.get(i);
				sql.append(i == 0 ? " ORDER BY " : ", ").append(ReportDAOUtil.formulaToSql(order[0], t));
				if (order.length > 1 && ("asc".equalsIgnoreCase(order[1]) || "desc".equalsIgnoreCase(order[1]))) {
					sql.append(" ").append(order[1]);
				}
			}
			List<Map<String, Object>> rows = query(sql.toString(), params, keys);
			dph.setTotalRow(rows.size());
			dph.process(new DataResultSet(rows), t);
		}
	}

	private List<String> toSql(List<String> formulas, TargetSupport ts) {
		List<String> sqls = new ArrayList<String>();
		for (String formula : formulas) {
			sqls.add(ReportDAOUtil.formulaToSql(formula, ts));
		}
		return sqls;
	}

	/**
	 * One "column = ?" condition for each query field that ts maps; the values go to params.
	 */
	private String where(Map<String, Object> querys, TargetSupport ts, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		if (querys == null) {
			return "";
		}
		for (Map.Entry<String, Object> q : querys.entrySet()) {
			String column = ts.getTableColumnName(q.getKey());
			if (column != null) {
				sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(column).append(" = ?");
				params.add(q.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Rows with case-insensitive keys: the given keys in column order, or else the column labels.
	 */
	private List<Map<String, Object>> query(String sql, List<Object> params, List<String> keys) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(keys == null ? md.getColumnLabel(i) : keys.get(i - 1), rs.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException("report query failed: " + sql, e);
		}
	}
}
