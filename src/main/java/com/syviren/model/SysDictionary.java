package com.syviren.model;

/**
 * A row of sys_dictionary.
 */
public class SysDictionary {

	private String code;
	private String v1;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}
}
