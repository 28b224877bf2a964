package com.syviren.fie.dto;

/**
 * A row of amr_con_scheme: a DCU communication scheme.
 */
public class AmrConScheme {

	private String id;
	private String conServiceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConServiceType() {
		return conServiceType;
	}

	public void setConServiceType(String conServiceType) {
		this.conServiceType = conServiceType;
	}
}
