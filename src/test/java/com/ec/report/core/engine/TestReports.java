package com.ec.report.core.engine;

import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.example.ReportExample;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The caller's part for the tests: an H2 in-memory database and a ReportContext over it whose
 * Targetable gives one table.
 */
public class TestReports {

	public static Connection database(String... sqls) throws SQLException {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
		execute(connection, sqls);
		return connection;
	}

	public static void execute(Connection connection, String... sqls) throws SQLException {
		try (Statement st = connection.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}

	/**
	 * A handler holding ORGAN 01 and REPORTDATE 2026-11, with its ReportContext, joined as the
	 * example joins them.
	 */
	public static FormulaItemHandler handler(Connection connection, final TargetSupport ts) {
		return ReportExample.handler(ReportExample.context(connection, ts));
	}

	/**
	 * The sales table of the group and cross tests.
	 */
	public static Connection sales() throws SQLException {
		return database("CREATE TABLE SALES(REGION VARCHAR(10), CUST VARCHAR(10), SALE_MONTH VARCHAR(2), AMT DECIMAL(10,2))",
				"INSERT INTO SALES VALUES ('North','A','01',100.00), ('North','B','02',150.00), ('South','C','01',80.00), ('South','D','02',90.00)");
	}

	public static TargetSupport salesTarget() {
		TargetSupport ts = new TargetSupport("SALES");
		for (String name : new String[] { "REGION", "CUST", "AMT" }) {
			ts.addFiled(name, name, (byte) 0);
		}
		ts.addFiled("MONTH", "SALE_MONTH", (byte) 0);
		return ts;
	}

	/**
	 * The row's cells from column 0 to lastCol, as text joined by "|".
	 */
	public static String row(DataMetaable dm, int row, int lastCol) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c <= lastCol; c++) {
			Object data = dm.getRowColumn(row, c).getData();
			sb.append(c == 0 ? "" : "|").append(data == null ? "" : data);
		}
		return sb.toString();
	}
}
