/*
 * Unit checks of the aggregate functions and of field-to-column substitution, with no database.
 */
package com.ec.report.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ec.report.core.dao.ReportDAOUtil;

import org.junit.jupiter.api.Test;

/**
 * The rules the report areas rest on: aggregate functions and a formula's SQL text.
 */
class FormulaTest {

	@Test
	void aggregatesSkipBlankValues() {
		FormulaItemHandler fih = new FormulaItemHandler();
		fih.put("A", "5");
		fih.put("B", " ");
		fih.put("C", "2.5");
		fih.put("D", "North");
		// B is blank and skipped: 5 + 2.5 = 7.5.
		assertEquals("7.5", ComputeEngine.calc("sum(A,B,C)", fih).toString());
		assertEquals("5", ComputeEngine.calc("max(A,B,C)", fih).toString());
		assertEquals("2.5", ComputeEngine.calc("min(A,B,C)", fih).toString());
		// count takes any non-blank text, so the non-number D counts too: A, C and D give 3.
		assertEquals("3", ComputeEngine.calc("count(A,B,C,D)", fih).toString());
		// avg divides the sum 7.5 by the 2 non-blank values.
		assertEquals("3.75", ComputeEngine.calc("avg(A,B,C)", fih).toString());
		// The underscore form returns the argument's own value rather than an aggregate.
		assertEquals("5", ComputeEngine.calc("_sum(A)", fih).toString());
		// summary is not a function, so the whole text is an unknown key and comes back unchanged.
		assertEquals("summary(A)", ComputeEngine.calc("summary(A)", fih).toString());
	}

	@Test
	void formulaToSqlMapsOnlyKnownFields() {
		TargetSupport ts = new TargetSupport("SALES");
		ts.addFiled("AMT", "SALE_AMT", (byte) 0);
		// {OTHER} is not mapped, so it stays as written.
		assertEquals("sum(SALE_AMT) + {OTHER}", ReportDAOUtil.formulaToSql("sum({AMT}) + {OTHER}", ts));
	}
}
