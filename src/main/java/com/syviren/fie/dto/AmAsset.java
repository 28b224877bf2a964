package com.syviren.fie.dto;

import java.util.Date;

/**
 * A row of am_asset: an asset class that holds imported devices.
 */
public class AmAsset {

	private String code;
	private String inCode;
	private String assetType;
	private Integer devCount;
	private String supplier;
	private String stsFlag;
	private String reason;
	private String filePath;
	private String coperator;
	private String model;
	private Date cdate;
	private String manager;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInCode() {
		return inCode;
	}

	public void setInCode(String inCode) {
		this.inCode = inCode;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public Integer getDevCount() {
		return devCount;
	}

	public void setDevCount(Integer devCount) {
		this.devCount = devCount;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getStsFlag() {
		return stsFlag;
	}

	public void setStsFlag(String stsFlag) {
		this.stsFlag = stsFlag;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCoperator() {
		return coperator;
	}

	public void setCoperator(String coperator) {
		this.coperator = coperator;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}
}
