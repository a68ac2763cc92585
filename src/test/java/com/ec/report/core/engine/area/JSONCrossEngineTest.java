/*
 * Builds two cross nodes side by side in one DataCrossArea and checks the grid JSONCrossEngine
 * paints from the sales data. The first node crosses regions by month, starting at column 0. The
 * second crosses months by region, starting at column 4, and adds a count measure.
 */
package com.ec.report.core.engine.area;

import static com.ec.report.core.engine.TestReports.handler;
import static com.ec.report.core.engine.TestReports.row;
import static com.ec.report.core.engine.TestReports.sales;
import static com.ec.report.core.engine.TestReports.salesTarget;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ec.report.core.engine.jsonreport.CellDataMeta;
import com.ec.report.core.engine.jsonreport.CrossCell;
import com.ec.report.core.engine.jsonreport.CrossNode;
import com.ec.report.core.engine.jsonreport.DataCrossArea;
import com.ec.report.core.engine.jsonreport.DataMeta;
import com.ec.report.core.engine.jsonreport.Queryable;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class JSONCrossEngineTest {

	/**
	 * Row cell at (1, rowCol), column cell at (0, rowCol + 1), measure sum({AMT}).
	 */
	static CrossNode node(String rowFormula, String columnFormula, int rowCol) {
		CrossNode node = new CrossNode();
		node.getRowCells().add(new CrossCell(new CellDataMeta(1, rowCol, null, rowFormula), "asc"));
		node.getColumnCells().add(new CrossCell(new CellDataMeta(0, rowCol + 1, null, columnFormula), "asc"));
		node.getMeasCells().add(new CrossCell(new CellDataMeta(1, rowCol + 1, null, "sum({AMT})"), null));
		return node;
	}

	@Test
	void eachNodePaintsItsOwnRowsColumnsAndMeasures() throws Exception {
		DataCrossArea da = new DataCrossArea();
		da.setReportid("SALES_RPT");
		// The second node starts at column 4, so column 3 stays empty between the two blocks.
		da.getCrossNodes().add(node("{REGION}", "{MONTH}", 0));
		da.getCrossNodes().add(node("{MONTH}", "{REGION}", 4));
		// This count measure starts at column 6. In the output it sits just right of the region
		// column holding each sum, so it lands in column 6 for North rows and column 7 for South
		// rows.
		da.getCrossNodes().get(1).getMeasCells().add(new CrossCell(new CellDataMeta(1, 6, null, "count({AMT})"), null));
		DataMeta dm = new DataMeta();
		new JSONCrossEngine().buildReport(() -> new HashMap<String, Queryable>(), handler(sales(), salesTarget()), da, dm);
		StringBuilder sb = new StringBuilder();
		// Row 5 is read as well and stays empty, which shows nothing is painted below the four
		// data rows.
		for (int r = 0; r <= 5; r++) {
			sb.append(row(dm, r, 7)).append("\n");
		}
		assertEquals("|01|02|||North|South|\n"
				+ "North|100.00|||01|100.00|1|\n"
				+ "North||150.00||01||80.00|1\n"
				+ "South|80.00|||02|150.00|1|\n"
				+ "South||90.00||02||90.00|1\n"
				+ "|||||||\n", sb.toString());
	}
}
