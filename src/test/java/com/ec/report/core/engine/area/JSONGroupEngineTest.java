/*
 * Runs JSONGroupEngine over a four-row template of header, detail, trailer group and summary,
 * using sales data grouped by region and sorted by region, then customer. paint builds a fresh
 * template, runs the engine and reads back every row of the area as the build has resized it. The
 * tests cover one full report, three pages of three rows, a header group, a query that limits the
 * rows and an empty table.
 */
package com.ec.report.core.engine.area;

import static com.ec.report.core.engine.TestReports.execute;
import static com.ec.report.core.engine.TestReports.handler;
import static com.ec.report.core.engine.TestReports.row;
import static com.ec.report.core.engine.TestReports.sales;
import static com.ec.report.core.engine.TestReports.salesTarget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ec.report.core.engine.jsonreport.CellDataMeta;
import com.ec.report.core.engine.jsonreport.DataGroupArea;
import com.ec.report.core.engine.jsonreport.DataMeta;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONGroupEngineTest {
	/**
	 * Returns an empty query map, so no query narrows the rows.
	 */
	static final ReportFormateEntityable NO_QUERY = () -> new HashMap<String, Queryable>();

	/**
	 * Header, detail (with the row number in the page), trailer group and summary rows.
	 */
	static DataMeta template() {
		DataMeta dm = new DataMeta();
		String[][] cells = { { "Region", "Cust", "Amt", "No" },
				{ "{REGION}", "{CUST}", "{AMT}", "_GROUP_REPORT_ROW_NUMBER" },
				{ null, null, "sum({AMT})", null }, { null, null, "sum({AMT})", null } };
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < 4; c++) {
				String text = cells[r][c];
				// Row 0 is always literal text. Below it, a non-null string is a formula, and a
				// null cell gets neither text nor formula.
				boolean formula = text != null && r > 0;
				dm.set(r, c, new CellDataMeta(r, c, formula ? null : text, formula ? text : null));
			}
		}
		return dm;
	}

	static DataGroupArea area(boolean ispage, int pagerowsize, int pagenumber) {
		DataGroupArea da = new DataGroupArea();
		da.setReportid("SALES_RPT");
		da.setArea(new int[] { 0, 0, 3, 3 });
		da.setHeader(new int[] { 0, 0, 0, 3 });
		da.setDetail(new int[] { 1, 0, 1, 3 });
		da.setTrailerGroup(new int[] { 2, 0, 2, 3 });
		da.setSummary(new int[] { 3, 0, 3, 3 });
		da.setGroupstr(new String[][] { { "{REGION}" } });
		da.setSortstr(new String[][] { { "{REGION}", "asc" }, { "{CUST}", "asc" } });
		da.setIspage(ispage);
		da.setPagerowsize(pagerowsize);
		da.setPagenumber(pagenumber);
		return da;
	}

	static String paint(Connection db, ReportFormateEntityable rf, DataGroupArea da) {
		DataMeta dm = template();
		new JSONGroupEngine().buildReport(rf, handler(db, salesTarget()), da, dm);
		StringBuilder sb = new StringBuilder();
		// area[2] is read after the build, which rewrites it: the full report sets it to 8,
		// although area set it to 3.
		for (int r = 0; r < da.getArea()[2]; r++) {
			sb.append(row(dm, r, 3)).append("\n");
		}
		return sb.toString();
	}

	@Test
	void paintsGroupsWithTrailersAndSummary() throws Exception {
		DataGroupArea da = area(false, 100, 1);
		// Detail number 3 is skipped because the North trailer takes that row. The summary 420.00
		// is 250.00 + 170.00, and getTotalRow counts only the four data rows.
		assertEquals("Region|Cust|Amt|No\n" + "North|A|100.00|1\n" + "North|B|150.00|2\n" + "||250.00|\n"
				+ "South|C|80.00|4\n" + "South|D|90.00|5\n" + "||170.00|\n" + "||420.00|\n", paint(sales(), NO_QUERY, da));
		assertEquals(4, da.getTotalRow());
		assertEquals(8, da.getArea()[2]);
		assertTrue(da.isIslastpage());
	}

	@Test
	void pagesHoldTheirWindowAndOnlyTheFinalIsLast() throws Exception {
		Connection db = sales();
		DataGroupArea first = area(true, 3, 1);
		// On pages the row number starts at 0, and the page's three rows are two details and one
		// trailer.
		assertEquals("Region|Cust|Amt|No\n" + "North|A|100.00|0\n" + "North|B|150.00|1\n" + "||250.00|\n",
				paint(db, NO_QUERY, first));
		assertFalse(first.isIslastpage());
		DataGroupArea second = area(true, 3, 2);
		assertEquals("Region|Cust|Amt|No\n" + "South|C|80.00|0\n" + "South|D|90.00|1\n" + "||170.00|\n",
				paint(db, NO_QUERY, second));
		assertFalse(second.isIslastpage());
		DataGroupArea third = area(true, 3, 3);
		// Only the third page carries the summary of the whole report, 420.00, and only it is
		// flagged last.
		assertTrue(paint(db, NO_QUERY, third).endsWith("||420.00|\n"));
		assertTrue(third.isIslastpage());
		// A header group counts once per group, so the third page still ends the report.
		DataGroupArea headerGroup = area(true, 3, 3);
		headerGroup.setHeaderGroup(new int[] { 0, 0, 0, 3 });
		assertEquals("Region|Cust|Amt|No\n" + "||170.00|\n" + "Region|Cust|Amt|No\n" + "||420.00|\n",
				paint(db, NO_QUERY, headerGroup));
		assertTrue(headerGroup.isIslastpage());
	}

	@Test
	void queryLimitsRowsAndEmptyResultIsLastPage() throws Exception {
		Connection db = sales();
		Map<String, Queryable> querys = Collections.singletonMap("SALES_RPT",
				(Queryable) () -> Collections.singletonMap("REGION", (Object) "South"));
		DataGroupArea da = area(false, 100, 1);
		// The query keeps only South rows, so the trailer and the summary both come to 170.00, and
		// the numbering starts at 1.
		assertEquals("Region|Cust|Amt|No\n" + "South|C|80.00|1\n" + "South|D|90.00|2\n" + "||170.00|\n" + "||170.00|\n",
				paint(db, () -> querys, da));
		assertEquals(2, da.getTotalRow());
		execute(db, "DELETE FROM SALES");
		DataGroupArea empty = area(false, 100, 1);
		// With the table emptied, the build still finishes, reporting zero rows and a last page.
		paint(db, NO_QUERY, empty);
		assertEquals(0, empty.getTotalRow());
		assertTrue(empty.isIslastpage());
	}
}
