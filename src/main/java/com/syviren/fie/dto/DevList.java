package com.syviren.fie.dto;

import java.util.List;

/**
 * A device read from the device XML file: the same attributes as its modules, and the modules.
 */
public class DevList extends DevModelList {

	private List<DevModelList> devModelList;

	public List<DevModelList> getDevModelList() {
		return devModelList;
	}

	public void setDevModelList(List<DevModelList> devModelList) {
		this.devModelList = devModelList;
	}
}
