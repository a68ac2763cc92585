/*
 * Checks how Group steps through a result set grouped on one column and flags each row, with the
 * caller driving next through a formula handler. A three-row set shows where the group and end
 * flags fall. A second Group, built with a true third argument, shows the end flag following its
 * end and reportRownum fields.
 */
package com.ec.report.core.engine.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.dataset.DataResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GroupTest {

	@Test
	void lastRowOfAGroupIsNewGroupAndTheFinalRowOrPageEndIsEndRow() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String region : new String[] { "North", "North", "South" }) {
			rows.add(Collections.singletonMap("REGION", (Object) region));
		}
		// A one-slot array lets the handler read the Group that is assigned after the handler is
		// built.
		final Group[] current = new Group[1];
		// As JSONGroupEngine joins them: the handler reads the group's row.
		FormulaItemHandler fih = new FormulaItemHandler() {
			@Override
			public ReportValue getValue(String key) {
				return current[0].getValue(key, (byte) 0);
			}
		};
		Group group = current[0] = new Group(new DataResultSet(rows), new String[][] { { "REGION" } }, false);
		StringBuilder sb = new StringBuilder();
		while (group.next(fih)) {
			sb.append(group.getValue("REGION", (byte) 0)).append(group.isNewGroup() ? " new" : "")
					.append(group.isEndRow() ? " end" : "").append(";");
		}
		// The rows are North, North, South. Only the second North closes its group, and South both
		// closes its group and ends the data.
		assertEquals("North;North new;South new end;", sb.toString());

		Group page = current[0] = new Group(new DataResultSet(rows), new String[][] { { "REGION" } }, true);
		// In this Group the end flag depends on end and reportRownum: with end at 0 it stays false
		// after one step, and it turns true once reportRownum is set to 1.
		page.end = 0;
		page.next(fih);
		assertFalse(page.isEndRow());
		page.reportRownum = 1;
		assertTrue(page.isEndRow());
	}
}
