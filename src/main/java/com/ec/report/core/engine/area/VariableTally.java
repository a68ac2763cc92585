/*
 * Counts distinct row numbers passed to tally, keeping the previous count in variableBefore; clear
 * restarts the count at a given value while remembering the old one.
 */
package com.ec.report.core.engine.area;

import com.ec.report.core.engine.FormulaItemHandler;

public class VariableTally {
		int variableBefore;
		int variableLast=0;
		int rownum=-1;
		FormulaItemHandler fih;
		public VariableTally(FormulaItemHandler fih) {
			this.fih=fih;
		}
		public void tally(int rownum) {
			if (this.rownum != rownum) {
				variableLast++;
				variableBefore = variableLast - 1;
				this.rownum=rownum;
			}
		}
		//重置计数
		public void clear(int i){
			int t=variableLast;
			variableLast=i;
			variableBefore=t;
		}

		@Override
		public String toString() {
			// Under stage code 1, group header, the count before the latest change is shown.
			if(fih.containsKey("_temporary") && ((Byte)fih.get("_temporary")).byteValue() == 1){
				return Integer.toString(variableBefore);
			}
			return Integer.toString(variableLast);
		}
	}
