package com.syviren.fie.dto;

/**
 * A module (Asset element) of a device read from the device XML file.
 */
public class DevModelList {

	private String device_type;
	private String serialNumber;
	private String logicalDeviceName;
	private String manufacturerIdentifier;
	private String deviceModel;
	private String hardwareVersion;
	private String firmwareVersion;
	private String date_of_manufactory;

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLogicalDeviceName() {
		return logicalDeviceName;
	}

	public void setLogicalDeviceName(String logicalDeviceName) {
		this.logicalDeviceName = logicalDeviceName;
	}

	public String getManufacturerIdentifier() {
		return manufacturerIdentifier;
	}

	public void setManufacturerIdentifier(String manufacturerIdentifier) {
		this.manufacturerIdentifier = manufacturerIdentifier;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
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

	public String getDate_of_manufactory() {
		return date_of_manufactory;
	}

	public void setDate_of_manufactory(String date_of_manufactory) {
		this.date_of_manufactory = date_of_manufactory;
	}
}
