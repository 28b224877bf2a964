/*
 * Data holder for one task record: an id, type, conditions text, file name, start and end Date,
 * status, two Short counts and remarks. Its upper-case getter and setter names yield JavaBeans
 * property names such as ID and TOTAL_COUNT, since introspection keeps a name unchanged when its
 * first two letters are capitals.
 */
package com.syviren.fie.dto;

import java.util.Date;

public class TFIETask {
	private String ID;
	private String STYPE;
	private String REF_CONDITIONS;
	private String FILENAME;
	private Date START_TIME;
	private Date END_TIME;
	private String STATUS;
	/**
	 * The counts are Short, so each holds at most 32767, and both are null until set.
	 */
	private Short TOTAL_COUNT;
	private Short SUCCESS_COUNT;
	private String REMARKS;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getSTYPE() {
		return STYPE;
	}
	public void setSTYPE(String sTYPE) {
		STYPE = sTYPE;
	}
	public String getREF_CONDITIONS() {
		return REF_CONDITIONS;
	}
	public void setREF_CONDITIONS(String rEF_CONDITIONS) {
		REF_CONDITIONS = rEF_CONDITIONS;
	}
	public String getFILENAME() {
		return FILENAME;
	}
	public void setFILENAME(String fILENAME) {
		FILENAME = fILENAME;
	}
	public Date getSTART_TIME() {
		return START_TIME;
	}
	public void setSTART_TIME(Date sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	public Date getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(Date eND_TIME) {
		END_TIME = eND_TIME;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public Short getTOTAL_COUNT() {
		return TOTAL_COUNT;
	}
	public void setTOTAL_COUNT(Short tOTAL_COUNT) {
		TOTAL_COUNT = tOTAL_COUNT;
	}
	public Short getSUCCESS_COUNT() {
		return SUCCESS_COUNT;
	}
	public void setSUCCESS_COUNT(Short sUCCESS_COUNT) {
		SUCCESS_COUNT = sUCCESS_COUNT;
	}
	public String getREMARKS() {
		return REMARKS;
	}
	public void setREMARKS(String rEMARKS) {
		REMARKS = rEMARKS;
	}
	
}
