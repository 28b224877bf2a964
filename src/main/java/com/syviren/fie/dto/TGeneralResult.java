/*
 * Generic result row with six String slots, v1 to v6, filled by AmrImportMapper's ad-hoc queries;
 * a slot the query does not set stays null, and which slot holds what depends on the query.
 */
package com.syviren.fie.dto;

public class TGeneralResult {

	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;
	private String v6;
	public String getV1() {
		return v1;
	}
	public void setV1(String v1) {
		this.v1 = v1;
	}
	public String getV2() {
		return v2;
	}
	public void setV2(String v2) {
		this.v2 = v2;
	}
	public String getV3() {
		return v3;
	}
	public void setV3(String v3) {
		this.v3 = v3;
	}
	public String getV4() {
		return v4;
	}
	public void setV4(String v4) {
		this.v4 = v4;
	}
	public String getV5() {
		return v5;
	}
	public void setV5(String v5) {
		this.v5 = v5;
	}
	public String getV6() {
		return v6;
	}
	public void setV6(String v6) {
		this.v6 = v6;
	}
	
	
}
