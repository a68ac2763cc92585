/*
 * Evaluates one formula through the handler, either as a function call or as an item lookup.
 */
package com.ec.report.core.engine;

/**
 * 公式计算: name(args) 形式且 name 为函数时执行函数, 否则按项取值
 */
public class ComputeEngine {

	public static ReportValue calc(String formula, FormulaItemHandler fih) {
		int begin = formula.indexOf('(');
		// A name must come before "(", so "(A)" is looked up whole, as is "summary(A)" when
		// summary is not a function.
		if (begin > 0 && formula.endsWith(")")) {
			String name = formula.substring(0, begin).trim();
			if (fih.checkFunction(name)) {
				return fih.execFunction(name, formula.substring(begin + 1, formula.length() - 1));
			}
		}
		return fih.getValue(formula);
	}
}
