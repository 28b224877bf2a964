package com.syviren.model;

/**
 * A row of sys_model.
 */
public class SysModel {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
