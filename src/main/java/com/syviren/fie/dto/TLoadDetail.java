/*
 * Row type returned by AmrImportMapper's LoadDetail, loadKwhRecords1 and loadKwhRecords2: a time
 * as text, device and Cst ids and names, a CCode, a device number and three Double totals.
 */
package com.syviren.fie.dto;

public class TLoadDetail {

	/**
	 * Kept as a String, so its format is whatever the query produces; nothing here parses it.
	 */
	private String NowTime;
	private String DeviceID;
	private String CstID;
	/**
	 * The totals are boxed Doubles that stay null for a null column, so unboxing them needs a null
	 * check first.
	 */
	private Double TotalKwh;
	private Double TotalKwhStart;
	private Double TotalKwhEnd;
	private String DName;
	private String DeviceNum;
	private String CstName;
	private String CCode;

   public String getNowTime() {
		return NowTime;
	}
	public void setNowTime(String nowTime) {
		NowTime = nowTime;
	}
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getCstID() {
		return CstID;
	}
	public void setCstID(String cstID) {
		CstID = cstID;
	}
	public Double getTotalKwh() {
		return TotalKwh;
	}
	public void setTotalKwh(Double totalKwh) {
		TotalKwh = totalKwh;
	}
	public Double getTotalKwhStart() {
		return TotalKwhStart;
	}
	public void setTotalKwhStart(Double totalKwhStart) {
		TotalKwhStart = totalKwhStart;
	}
	public Double getTotalKwhEnd() {
		return TotalKwhEnd;
	}
	public void setTotalKwhEnd(Double totalKwhEnd) {
		TotalKwhEnd = totalKwhEnd;
	}
	public String getDName() {
		return DName;
	}
	public void setDName(String dName) {
		DName = dName;
	}
	public String getDeviceNum() {
		return DeviceNum;
	}
	public void setDeviceNum(String deviceNum) {
		DeviceNum = deviceNum;
	}
	public String getCstName() {
		return CstName;
	}
	public void setCstName(String cstName) {
		CstName = cstName;
	}
	public String getCCode() {
		return CCode;
	}

	public void setCCode(String CCode) {
		this.CCode = CCode;
	}
}
