/*
 * Receives a loaded result set with its TargetSupport through process, and carries a total row
 * count.
 */
package com.ec.report.core.engine.area;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;

/**
 * 数据移动处理接口, 指针移动,游标处理类,此方法表示 已拿到数据,并将数据集描述为 变量,进入处理
 */
public interface DataProcessHandle {
   public void  process(DataResultSet dataResultSet,TargetSupport ts);
   public void  setTotalRow(int count) ;
	 public int getTotalRow() ;
}
