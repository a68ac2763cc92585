/*
 * A callback that takes a P and returns an R.
 */
package com.ec.report.core.engine;

/**
 * 回调处理
 */
public interface Hook<R, P> {
	public R process(P obj);
}
