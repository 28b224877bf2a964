package com.syviren.fie.dto;

import java.util.Date;

/**
 * A row of am_asset_dev: an imported device or module.
 */
public class AmAssetDev {

	private String code;
	private String assetCode;
	private String supplier;
	private String meterModel;
	private String serviceType;
	private String status;
	private Date lastTime;
	private String coperator;
	private Date cdate;
	private String name;
	private String refCode;
	private String deviceLn;
	private String hardwareVersion;
	private String firmwareVersion;
	private String schemeType;
	private String schemeCode;
	private String moduleCode;
	private String moduleModel;
	private String moduleType;
	private String moduleImei;
	private Date manufactoryDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAssetCode() {
		return assetCode;
	}

	public void setAssetCode(String assetCode) {
		this.assetCode = assetCode;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getMeterModel() {
		return meterModel;
	}

	public void setMeterModel(String meterModel) {
		this.meterModel = meterModel;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public String getCoperator() {
		return coperator;
	}

	public void setCoperator(String coperator) {
		this.coperator = coperator;
	}

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public String getDeviceLn() {
		return deviceLn;
	}

	public void setDeviceLn(String deviceLn) {
		this.deviceLn = deviceLn;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getSchemeType() {
		return schemeType;
	}

	public void setSchemeType(String schemeType) {
		this.schemeType = schemeType;
	}

	public String getSchemeCode() {
		return schemeCode;
	}

	public void setSchemeCode(String schemeCode) {
		this.schemeCode = schemeCode;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getModuleModel() {
		return moduleModel;
	}

	public void setModuleModel(String moduleModel) {
		this.moduleModel = moduleModel;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getModuleImei() {
		return moduleImei;
	}

	public void setModuleImei(String moduleImei) {
		this.moduleImei = moduleImei;
	}

	public Date getManufactoryDate() {
		return manufactoryDate;
	}

	public void setManufactoryDate(Date manufactoryDate) {
		this.manufactoryDate = manufactoryDate;
	}
}
