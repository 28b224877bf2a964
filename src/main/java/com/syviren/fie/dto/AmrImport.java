package com.syviren.fie.dto;

import java.util.Date;

/**
 * A row of amr_import: one export or import task, keyed by ID and TYPE.
 */
public class AmrImport {

	private String id;
	private String type;
	private String refConditions;
	private String filename;
	private Date startTime;
	private Date endTime;
	private String status;
	private Short totalCount;
	private Short successCount;
	private String remarks;
	private String coperator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Oracle keeps an empty text as NULL; the services compare the conditions with "". */
	public String getRefConditions() {
		return refConditions == null ? "" : refConditions;
	}

	public void setRefConditions(String refConditions) {
		this.refConditions = refConditions;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Short getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Short totalCount) {
		this.totalCount = totalCount;
	}

	public Short getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(Short successCount) {
		this.successCount = successCount;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCoperator() {
		return coperator;
	}

	public void setCoperator(String coperator) {
		this.coperator = coperator;
	}
}
