package com.syviren.fie.dto;

/**
 * A row of amr_gprs_scheme: a GPRS meter communication scheme.
 */
public class AmrGprsScheme {

	private String id;
	private String meterServiceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMeterServiceType() {
		return meterServiceType;
	}

	public void setMeterServiceType(String meterServiceType) {
		this.meterServiceType = meterServiceType;
	}
}
