/*
 * Checks that ReportContext.lookup reads a report's items from the database once per report key
 * and answers later lookups from the loaded data.
 */
package com.ec.report.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class ReportContextTest {

	@Test
	void lookupLoadsAReportOnceAndAnswersItsItems() throws Exception {
		// Organ 02 has its own LOAN01 row, so lookups for different organs must not share loaded
		// data.
		Connection db = TestReports.database("CREATE TABLE LOANS(ORGAN_NO VARCHAR(4), RPT_DATE VARCHAR(7), ITEM_ID VARCHAR(10), AMT DECIMAL(12,2))",
				"INSERT INTO LOANS VALUES ('01','2026-11','LOAN01',1200.50), ('01','2026-11','LOAN02',300.00), ('02','2026-11','LOAN01',999.00)");
		TargetSupport ts = new TargetSupport("LOANS");
		ts.addFiled("ORGAN", "ORGAN_NO", (byte) 0);
		ts.addFiled("REPORTDATE", "RPT_DATE", (byte) 0);
		ts.addFiled("ITEMID", "ITEM_ID", (byte) 0);
		ts.addFiled("AMT", "AMT", (byte) 1);
		ReportContext context = TestReports.handler(db, ts).getReportContext();

		// AMT was added with type 1, so the value carries that type; equality needs both the type
		// and the text to match.
		assertEquals(new ReportValue((byte) 1, "1200.50"), context.lookup("G01", "01", "2026-11", "LOAN01.AMT"));
		assertEquals("999.00", context.lookup("G01", "02", "2026-11", "LOAN01.AMT").toString());
		TestReports.execute(db, "DELETE FROM LOANS");
		// The rows are deleted, yet LOAN02 is still found, because the first lookup already loaded
		// organ 01's report.
		assertEquals("300.00", context.lookup("G01", "01", "2026-11", "LOAN02.AMT").toString());
		// An item missing from the loaded report gives an empty type-0 value rather than an error.
		assertEquals(new ReportValue((byte) 0, ""), context.lookup("G01", "01", "2026-11", "LOAN09.AMT"));
		// The loaded data stays reachable under the key built from the report, the organ and the
		// date.
		assertNotNull(context.getReportData(ReportContext.buildReportkey("G01", "01", "2026-11")));
	}
}
