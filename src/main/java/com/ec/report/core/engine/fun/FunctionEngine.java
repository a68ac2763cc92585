package com.ec.report.core.engine.fun;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.ComputeEngine;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.List;

/**
 * 聚合函数 sum, max, min, count, avg.
 * The "_" form (such as _sum) gives the current row's value of its argument, which the Machine
 * folds into its running aggregate.
 */
public class FunctionEngine {
	private static final List<String> FUNCTIONS = Arrays.asList("sum", "max", "min", "count", "avg");

	public static boolean checkFunction(String name) {
		return FUNCTIONS.contains(name.startsWith("_") ? name.substring(1) : name);
	}

	/**
	 * Each comma-separated argument is calculated with fih; blank values are skipped.
	 */
	public static ReportValue execFunction(String name, String expression, FormulaItemHandler fih) {
		if (name.startsWith("_")) {
			return ComputeEngine.calc(expression, fih);
		}
		Aggregate aggregate = new Aggregate(name);
		for (String arg : expression.split(",")) {
			aggregate.setValue(ComputeEngine.calc(arg.trim(), fih).toString());
		}
		return new ReportValue((byte) 0, aggregate.toString());
	}

	/**
	 * A running aggregate: setValue folds a value in (blank ignored), toString gives the aggregate
	 * so far ("" before any value, but count gives 0).
	 */
	public static class Aggregate extends ReportValue {
		private String name;
		private BigDecimal sum, max, min;
		private int count;

		public Aggregate(String name) {
			super((byte) 0, "");
			this.name = name;
		}

		@Override
		public void setValue(String value) {
			if (!StringUtil.isNotBlank(value)) {
				return;
			}
			count++;
			// count takes any non-blank value; the others take numbers.
			if ("count".equals(name)) {
				return;
			}
			BigDecimal v = new BigDecimal(value.trim());
			sum = count == 1 ? v : sum.add(v);
			max = count == 1 || v.compareTo(max) > 0 ? v : max;
			min = count == 1 || v.compareTo(min) < 0 ? v : min;
		}

		@Override
		public String toString() {
			if ("count".equals(name)) {
				return Integer.toString(count);
			}
			if (count == 0) {
				return "";
			}
			if ("sum".equals(name)) {
				return sum.toPlainString();
			}
			if ("max".equals(name)) {
				return max.toPlainString();
			}
			if ("min".equals(name)) {
				return min.toPlainString();
			}
			return sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64).toPlainString();
		}
	}
}
