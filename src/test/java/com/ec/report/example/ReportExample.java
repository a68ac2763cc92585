/*
 * Runs the report library end to end against an in-memory H2 database. It creates and fills a
 * SALES table, maps formula names to its columns through a TargetSupport, and joins that mapping
 * to a ReportContext. The context feeds one handler for a group report and another for a cross
 * report, each painted into its own DataMeta and printed. Finally one value is read straight
 * through the context. Each handler carries the organ and report date that match the inserted
 * rows.
 */
package com.ec.report.example;

import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportContext;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.area.JSONCrossEngine;
import com.ec.report.core.engine.area.JSONGroupEngine;
import com.ec.report.core.engine.jsonreport.CellDataMeta;
import com.ec.report.core.engine.jsonreport.CrossCell;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataCrossArea;
import com.ec.report.core.engine.jsonreport.DataGroupArea;
import com.ec.report.core.engine.jsonreport.DataMeta;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.service.ReportDataService;
import com.ec.report.core.service.Targetable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * The library used as a caller uses it: one H2 table, a group report area, a cross report area
 * and one report value.
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		// An H2 in-memory database lasts only while a connection to it is open, so this connection
		// stays open for every read below.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:example");
		try (Statement st = connection.createStatement()) {
			st.execute("CREATE TABLE SALES(ORGAN VARCHAR(4), REPORTDATE VARCHAR(7), CUST VARCHAR(10), REGION VARCHAR(10), SALE_MONTH VARCHAR(2), AMT DECIMAL(10,2))");
			st.execute("INSERT INTO SALES VALUES ('01','2026-11','A','North','01',100.00), ('01','2026-11','B','North','02',150.00),"
					+ " ('01','2026-11','C','South','01',80.00), ('01','2026-11','D','South','02',90.00)");
		}
		// Each addFiled call pairs a name used in formulas with a SALES column, so {MONTH} reads
		// SALE_MONTH. ITEMID and CUST both point at the CUST column.
		TargetSupport ts = new TargetSupport("SALES");
		ts.addFiled("ORGAN", "ORGAN", (byte) 0);
		ts.addFiled("REPORTDATE", "REPORTDATE", (byte) 0);
		ts.addFiled("ITEMID", "CUST", (byte) 0);
		ts.addFiled("CUST", "CUST", (byte) 0);
		ts.addFiled("REGION", "REGION", (byte) 0);
		ts.addFiled("MONTH", "SALE_MONTH", (byte) 0);
		ts.addFiled("AMT", "AMT", (byte) 0);
		ReportContext context = context(connection, ts);
		ReportFormateEntityable rf = new ReportFormateEntityable() {
			public Map<String, Queryable> getQueryables() {
				return new HashMap<String, Queryable>();
			}
		};

		// Group report: header, detail, trailer group and summary rows of the template.
		DataMeta sheet = new DataMeta();
		// Blank cells are empty strings rather than null, because startsWith is called on every
		// cell.
		String[][] template = { { "Region", "Cust", "Amount" }, { "{REGION}", "{CUST}", "{AMT}" },
				{ "Subtotal", "", "sum({AMT})" }, { "Total", "", "sum({AMT})" } };
		for (int r = 0; r < template.length; r++) {
			for (int c = 0; c < 3; c++) {
				boolean formula = template[r][c].startsWith("{") || template[r][c].startsWith("sum");
				sheet.set(r, c, new CellDataMeta(r, c, formula ? null : template[r][c], formula ? template[r][c] : null));
			}
		}
		DataGroupArea group = new DataGroupArea();
		group.setReportid("SALES");
		// The area spans rows 0 to 3 and columns 0 to 2, and the header, detail, trailer and
		// summary each take one of those rows.
		group.setArea(new int[] { 0, 0, 3, 2 });
		group.setHeader(new int[] { 0, 0, 0, 2 });
		group.setDetail(new int[] { 1, 0, 1, 2 });
		group.setTrailerGroup(new int[] { 2, 0, 2, 2 });
		group.setSummary(new int[] { 3, 0, 3, 2 });
		group.setGroupstr(new String[][] { { "{REGION}" } });
		group.setSortstr(new String[][] { { "{REGION}", "asc" }, { "{CUST}", "asc" } });
		group.setPagenumber(1);
		group.setPagerowsize(100);
		new JSONGroupEngine().buildReport(rf, handler(context), group, sheet);
		System.out.println("Group report (" + group.getTotalRow() + " rows, last page " + group.isIslastpage() + "):");
		// The build rewrites area[2] to the number of painted rows, so the last row printed is
		// area[2] - 1.
		print(sheet, group.getArea()[2] - 1, 2);

		// Cross report: a row per region, a column per month, the sum of the amounts.
		DataCrossArea cross = new DataCrossArea();
		cross.setReportid("SALES");
		CrossNode node = new CrossNode();
		node.getRowCells().add(new CrossCell(new CellDataMeta(1, 0, null, "{REGION}"), "asc"));
		node.getColumnCells().add(new CrossCell(new CellDataMeta(0, 1, null, "{MONTH}"), "asc"));
		node.getMeasCells().add(new CrossCell(new CellDataMeta(1, 1, null, "sum({AMT})"), null));
		cross.getCrossNodes().add(node);
		DataMeta crossSheet = new DataMeta();
		new JSONCrossEngine().buildReport(rf, handler(context), cross, crossSheet);
		System.out.println("Cross report:");
		// Rows 0 to 4 hold the month header and, as in the cross tests, two rows per region.
		// Columns 0 to 2 hold the region and the two months.
		print(crossSheet, 4, 2);

		// Reads one value by report id, organ and date through the context, with no report area
		// involved.
		System.out.println("Value of B.AMT for organ 01, 2026-11: " + context.lookup("SALES", "01", "2026-11", "B.AMT"));
	}

	/**
	 * The caller's join: a ReportContext reading over the connection, whose Targetable gives ts for
	 * every report.
	 */
	public static ReportContext context(Connection connection, final TargetSupport ts) {
		ReportContext context = new ReportContext();
		context.setReportDataService(new ReportDataService(connection));
		context.setTargetable(new Targetable() {
			// Both overloads ignore their arguments and return the same ts, so every report id,
			// organ and date reads the one SALES table.
			public TargetSupport getTargetSupport(String reportid, String organid, String reportdate) {
				return ts;
			}

			public TargetSupport[] getTargetSupport(String reportid, Queryable querys) {
				return new TargetSupport[] { ts };
			}
		});
		return context;
	}

	/**
	 * A handler for one area build, holding the organ and report date.
	 */
	public static FormulaItemHandler handler(ReportContext context) {
		FormulaItemHandler fih = new FormulaItemHandler(context);
		// ORGAN and REPORTDATE match the values inserted into every SALES row.
		fih.put("ORGAN", "01");
		fih.put("REPORTDATE", "2026-11");
		return fih;
	}

	/**
	 * Prints rows 0 to lastRow and columns 0 to lastCol. Each cell is left-aligned in ten
	 * characters, with null shown as blank, and trailing spaces are trimmed from each line.
	 */
	private static void print(DataMeta sheet, int lastRow, int lastCol) {
		for (int r = 0; r <= lastRow; r++) {
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c <= lastCol; c++) {
				Object data = sheet.getRowColumn(r, c).getData();
				sb.append(String.format("%-10s", data == null ? "" : data));
			}
			System.out.println(("  " + sb).replaceAll("\\s+$", ""));
		}
	}
}
