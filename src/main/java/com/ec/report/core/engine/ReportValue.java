package com.ec.report.core.engine;

/**
 * 报表单元的值: 类型与文本
 */
public class ReportValue {
	private byte type;
	private String value;

	public ReportValue(byte type, String value) {
		this.type = type;
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}

	/**
	 * Equal by type and text, so a value can key a map such as JSONCrossEngine's colCellmap.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportValue)) {
			return false;
		}
		ReportValue other = (ReportValue) obj;
		return type == other.type && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return 31 * type + toString().hashCode();
	}
}
