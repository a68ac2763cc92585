/*
 * Cross-report area whose nodes sit in a mutable list that callers fill through getCrossNodes.
 */
package com.ec.report.core.engine.jsonreport;

import java.util.ArrayList;
import java.util.List;

public class DataCrossArea extends DataArea implements DataCrossAreaable {
	private List<CrossNode> crossNodes = new ArrayList<CrossNode>();

	public List<CrossNode> getCrossNodes() {
		return crossNodes;
	}
}
