/*
 * Takes a message whose "content" holds one or more task codes, finds each task's report type,
 * marks its amr_import row as running and hands the code to the processor for that type. Each code
 * is handled inside its own try block, so an exception for one code is logged and the loop moves
 * on to the next.
 */
package com.syviren.fie.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.AmrImport;
import com.syviren.fie.dto.TGeneralResult;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CheckTask {
	@Autowired
	u_kwh ukwh;

	@Autowired
	u_bfn_process ubfn;
	@Autowired
	u_load_profile uload;

	@Autowired
	u_profile_process uprofile;

	@Autowired
	u_dev udev;

	@Autowired
	AmrImportMapper amrImportMapper;
	private final Logger logger = LoggerFactory.getLogger(CheckTask.class);

	/**
	 * Returns "fail" as soon as a code has no type, which leaves the later codes unprocessed.
	 * Otherwise it returns "success", even when a processor threw.
	 */
	public String process(JSONObject msgBody) {
		JSONArray content = new JSONArray();
		// The object form is taken when "content" is not an array. Only its "code" is kept and
		// wrapped into a one-element array, so both forms go through the same loop.
		if (!(msgBody.get("content") instanceof JSONArray)) {
			JSONObject contentObject = msgBody.getJSONObject("content");
			JSONObject codeObject = new JSONObject();
			codeObject.put("code", contentObject.getString("code"));
			content.add(codeObject);
		} else {
			content = msgBody.getJSONArray("content");
		}
		for (int i = 0; i < content.size(); i++) {
			JSONObject temp = content.getJSONObject(i);
			try {
				String code = temp.getString("code");
				String type = null;
				// The code is quote-escaped before it is joined into the SQL. When several rows
				// match, the type of the last row wins.
				List<TGeneralResult> taskList = amrImportMapper.GeneralSQL("SELECT id as V1,type as V2 FROM amr_import WHERE ID = '" + escapeSql(code) + "'");
				for (TGeneralResult iQry : taskList) {
					type = iQry.getV2();
				}
				// Falls back to getImportTaskType when amr_import has no row for the code.
				if (type==null){
					type=amrImportMapper.getImportTaskType(code);
				}
				if(type==null){
					logger.error("can't found type by code="+code);
					return "fail";
				}

				AmrImport amrImport = new AmrImport();
				amrImport.setId(code);
				amrImport.setType(type);
				amrImport.setStatus("1");
				amrImport.setStartTime(new Date());
				// u_bfn_process.execute returns without doing anything unless the record it loads
				// has status "1", so this update must come before the dispatch below.
				amrImportMapper.updateByPrimaryKeySelective(amrImport);
				// 按报表类型分发处理,未知类型只记录日志
				if (type.equals("J")) {
					ukwh.execute(code);
				} else if (type.equals("I")) {
					ubfn.execute(code);
				} else if (type.equals("K")) {
					uload.execute(code);

				} else if (type.equals("H")) {
					uprofile.execute(code);
				} else if (type.equals("L")) {
					udev.execute(code);
				} else {
					logger.info("can't process this report type=" + type);
				}
			} catch (Exception e) {
				logger.error("fie process checkTask fail."+msgBody.toString(),e);
			}
		}
		return "success";

	}

	// 转义单引号,防止拼接SQL时注入
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

}
