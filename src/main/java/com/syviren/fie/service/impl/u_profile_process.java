/*
 * Runs one "H" profile export task. It loads the task record and checks that its status is "1",
 * then splits REF_CONDITIONS on "|" into: a start/end date pair, an export type ("0" selects
 * devices by METER_MODEL, "1" a single DEVICE_NUM), that type's value, a "/"-separated list of
 * field IDs and an optional format flag ("0" Excel, "1" CSV). u_process fills a temporary table
 * named PF_H_<timestamp> and describes it in FTbs. ExportProfile or ExportProfileCSV then reads
 * that table in device and time order and lays each reading into a grid of time slots. Their
 * finally blocks finish the task, drop the table and upload the result. FTbs, split and FRemark
 * are instance fields rewritten on every run, and execute is synchronized so only one run uses
 * them at a time.
 */
package com.syviren.fie.service.impl;

import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TLastInfo;
import com.syviren.fie.dto.TRTables;
import com.syviren.fie.service.IProcess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 执行报告
 */
@Configuration
@Service
@Transactional
public class u_profile_process implements IProcess {

	/**
	 * Chooses the SQL dialect: "2" builds the row query with "||" concatenation and to_char, and
	 * "1" makes escapeSqlLiteral double backslashes as well as quotes.
	 */
	@Value("${dbtype}")
	private String dbtype;
	private final Logger logger = LoggerFactory.getLogger(u_profile_process.class);
	/**
	 * Working directory that prefixes every export path; a task file name is appended to it with
	 * no separator added, so a given name needs its own leading slash.
	 */
	private String GFPath = System.getProperty("user.dir");
	/**
	 * Copied from the task's remarks just after execute clears them, and written back as the
	 * remark when an export succeeds.
	 */
	private String FRemark = "";// 备注

	/**
	 * Runs the raw SQL strings built in this class: the device count query, the row query and the
	 * FILENAME update.
	 */
	@Autowired
	AmrImportMapper amrImportMapper;

	@Autowired
	u_process uProcess;

	@Autowired
	u_kwh kwh;

	/**
	 * Describes the current run's temporary table: TableName, PList (field IDs present), CMDList
	 * (entries whose text after "=" is the column name), F_ALL (comma-separated value columns) and
	 * Params for the count query. It is filled by GetRbsData and PrepareData.
	 */
	private TRTables FTbs;

	@Override
	public synchronized void execute(String id) throws Exception {
		// Loads the task with type "H"; only a task whose STATUS is "1" goes further, and for any
		// other status nothing in the record is changed.
		TFIETask FieTask = kwh.LoadRecord(id, "H");
		// A fresh descriptor each run, so lists and the table name from the previous task cannot
		// leak into this one.
		FTbs = new TRTables();
		if (!FieTask.getSTATUS().equals("1")) {
			logger.error("H Report status is not 1,exit..");
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Cell separator for the CSV exporter; it must be loaded before either exporter runs.
		split = uProcess.LoadSplit();
		FieTask.setREMARKS("");
		FieTask.setSTART_TIME(new Date());
		// An empty condition string fails the task with -1201 before any table is created, so
		// there is nothing to drop.
		if (FieTask.getREF_CONDITIONS().equals("")) {
			logger.warn("Task:" + FieTask.getID() + " REF_CONDITIONS is null,Exit export.");
			FieTask.setEND_TIME(new Date());
			FieTask.setSTATUS("3");
			FieTask.setREMARKS("-1201");
			kwh.FinishTask(FieTask);
		} else {
			// For example "d1/d2|1|DEV01|A/B|1" splits into five parts; part 4 is "1", so the CSV
			// exporter runs for fields A and B of device DEV01.
			String[] aList = FieTask.getREF_CONDITIONS().split("\\|");
			if (aList.length < 4) {
				FieTask.setSTATUS("3");
				FieTask.setREMARKS("-1206");
				logger.error("-1206:H Report CONDITIONS incorrect,exit..");
				kwh.FinishTask(FieTask);
				return;
			}
			// REMARKS was cleared above, so FRemark holds the cleared value that both exporters
			// write back on success.
			FRemark = FieTask.getREMARKS();
			// A 17-digit timestamp down to the millisecond keeps the table names of consecutive
			// runs distinct.
			FTbs.TableName = "PF_H_" + sdf.format(new Date());
			uProcess.GetRbsData(FieTask, FTbs);
			// PrepareData reports whether the temporary table was built; a build failure gives
			// -2100, while no matching fields gives -1203.
			Boolean prepared = uProcess.PrepareData(FTbs);
			// No known item, or a failed temporary table: the task fails and the table is dropped.
			if (FTbs.PList.size() == 0 || !prepared) {
				logger.error("FTbs.PList.size() == 0,exit..");
				FieTask.setEND_TIME(new Date());
				FieTask.setSTATUS("3");
				FieTask.setREMARKS(FTbs.PList.size() == 0 ? "-1203" : "-2100");
				kwh.FinishTask(FieTask);
				uProcess.dropTable(FTbs.TableName);
				return;
			}
			// Four parts default to Excel; with five or more, part 4 picks the format, and any
			// value other than "0" or "1" runs neither exporter.
			if (aList.length == 4) {
				ExportProfile(FieTask, aList);
			}
			if (aList.length > 4) {
				if (aList[4].equals("0")) {
					ExportProfile(FieTask, aList);
				} else if (aList[4].equals("1")) {
					ExportProfileCSV(FieTask, aList);
				}
			}
		}
	}

	/**
	 * Holds the separator loaded in execute; it is read only by the CSV export.
	 */
	private String split;

	/**
	 * 使用zip压缩
	 *
	 * @param source 源文件
	 * @param target 目标文件
	 */
	public Boolean zipCompress(String source, String target) {
		// The helper takes the target first and the source second. Any exception is printed and
		// reported as false, and the caller then checks whether the zip file exists.
		zipCompress zipCom = new zipCompress(target, source);

		try {
			zipCom.zip();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 导出记录到Csv
	 * @param FieTask
	 * @param aList
	 */
	public void ExportProfileCSV(TFIETask FieTask, String[] aList) {
		// df parses and formats full timestamps for the time range; df1 gives the 17-digit stamp
		// for generated file names.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Failure status is set first, so every early return leaves the task at "3"; only the end
		// of the try block sets "2".
		FieTask.setSTATUS("3");
		String sMsg = "";
		String SQL = "";
		List<String> LineList = new ArrayList<>();// 导出的结果 list
		if (aList.length < 4) {
			sMsg = "Task:" + FieTask.getID() + " REF_CONDITIONS Format error,Exit export.";
			logger.error(sMsg);
			FieTask.setREMARKS("-1202");
			return;
		}
		// Part 0 is "start/end" in yyyy-MM-dd; the start becomes midnight of that day.
		String[] bFList = aList[0].split("\\/");
		String StartTime = bFList[0] + " 00:00:00";// 开始时间
		Date aDate = new Date();
		try {
			// If the end date cannot be parsed, aDate keeps the current time and the range ends
			// one day after now.
			aDate = df.parse(bFList[1] + " 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(aDate);
		// One day is added so the end date is inclusive: an end of d2 gives EndTime at midnight
		// after d2, and the slot loop stops just before it.
		c.add(Calendar.DATE, 1);
		String EndTime = df.format(c.getTime());
		String EType = aList[1];// 整表或分表
		String EValue = aList[2];// 类型 或 表息
		String iWhere = "";
		Map<String, String> TimeCycleList = new HashMap<>();// 需求时间集合  
		Map<String, String> PerList = null;
		// Type "0" filters devices by meter model and "1" by device number. LoadProPeriod fills
		// TimeCycleList and returns the per-field period map, and any other type leaves iWhere
		// empty and PerList null.
		if (EType.equals("0")) {
			iWhere = "METER_MODEL='" + escapeSqlLiteral(EValue) + "' ";
			PerList = uProcess.LoadProPeriod("0", EValue, TimeCycleList);
		} else if (EType.equals("1")) {
			iWhere = "DEVICE_NUM='" + escapeSqlLiteral(EValue) + "' ";
			PerList = uProcess.LoadProPeriod("1", EValue, TimeCycleList);
		}

		String sDate = bFList[0];
		String eDate = bFList[1];

		// bFList is reused for the field IDs; only a string made entirely of "/" splits to zero
		// items, which fails with -1203.
		bFList = aList[3].split("\\/");// 要导出的字段集合
		if (bFList.length < 1) {
			sMsg = "Task:" + FieTask.getID() + " Field items is empty";
			logger.debug(sMsg);
			FieTask.setREMARKS("-1203");
			return;
		}

		// -------------创建文件-------------
		String path;
		// The task file name with its extension replaced by .csv; an empty FILENAME stays empty and
		// gets a generated name.
		path = FieTask.getFILENAME().equals("") ? "" : FieTask.getFILENAME().split("\\.")[0] + ".csv";
		String aTmp = "";
		// A generated name is LoadProfile plus the stamp under GFPath, stored back in FILENAME so
		// the zip name and the database update derive from it.
		if (path.equals("")) {
			aTmp = "LoadProfile" + df1.format(new Date()) + ".csv";
			path = GFPath + "/" + aTmp;
			FieTask.setFILENAME(path);
		} else {
			path = path.replace("\\", "/");
			path = GFPath + path;
		}

		// ------检查文件是否存在,如果存在则删除
		File tempFile = new File(path);
		// Parent folders are created when missing, so FileWriter can open the target later.
		File filepath = tempFile.getParentFile();
		if (!filepath.exists() && !filepath.isDirectory()) {
			logger.warn("path not exists,create path:" + path);
			filepath.mkdirs();
		}
		// By default every output file goes next to the target file.
		String FilePath = filepath.getPath() + "/";      // 多字段生成多个文件,路径为导出文件名对应的文件夹
		//如果是整表导出且多字段,那么生成文件夹
		if(FTbs.PList.size()>1 && EType.equals("0")){
			// Whole-table exports with several fields write one CSV per field into a folder named
			// after the target without extension, for example ".../LoadProfileX.csv" becomes
			// ".../LoadProfileX/". split cuts at the first dot anywhere in the path.
			FilePath=path.split("\\.")[0] + "/";
			File file = new File(FilePath);
			if (!file.exists() && !file.isDirectory()) {
				logger.warn("path not exists,create path:" + file);
				file.mkdir();
			}
		}
		// A stale file of the same name is removed; a failed delete is only logged, and FileWriter
		// overwrites the file later anyway.
		if (tempFile.exists()) {
			logger.warn("file exists,will be delete:" + tempFile);
			if (tempFile.delete()) {
				logger.info("file delete success:" + tempFile);
			} else {
				logger.info("file delete fail:" + tempFile);
			}
		}
		// --------文件创建完毕---------
		// 量表类,
		TLastInfo LastInfo = new TLastInfo();
		List<String> TimeList = new ArrayList<>();
		// CMDDescList maps field ID to description, dList maps field ID to its delta flag ("1"
		// means delta), and cList maps field ID to the 1-based column of its value in the
		// per-device grid.
		Map<String, String> CMDDescList = new HashMap<>();// 字段描述
		Map<String,String> dList = new HashMap<>();// 差量 list
		Map<String,String> cList = new HashMap<>();// 整表 列索引
		String TmpFileName = "";// 文件路径,临时变量
		// LieNum is the number of grid columns joined into each output line.
		Integer LieNum=0;//生成二位表格数组的第二个维度,用于将数组转换为list，list每个元素为一行，元素内容通过分隔符拼接
		String[][] iGrid =new String[5][bFList.length*2+4]; //导出的结果 二维数组

		try {

			// 获取设备数量
			SQL = "SELECT B.ID  as v1 FROM am_device B left join am_customer C ON C.ID=B.CST_ID WHERE  B."
					+ iWhere + " ";
			// One row per matching device; TOTAL_COUNT is devices times fields, for example 12
			// devices and 3 fields give 36, and it is stored as a short.
			List<TGeneralResult> QryList = amrImportMapper.calcLoadCount(SQL, FTbs.Params);
			LastInfo.setDeviceCount((short) QryList.size());// 设备数量
			FieTask.setTOTAL_COUNT((short) (QryList.size() * bFList.length));
			LastInfo.setPos((short) 0);// 位置
			// This return is inside the try, so the finally block still writes, zips, finishes the
			// task and drops the table.
			if (FieTask.getTOTAL_COUNT() == 0) {
				sMsg="'No Fileds need to be exported " + FieTask.getID();
				logger.info(sMsg);
				FieTask.setREMARKS("-1205");
				return;
			}
			FieTask.setSUCCESS_COUNT((short) 0);
			// Columns 0 to 3 hold device, date, time and interval length, so the first field value
			// sits at 1-based column 5 (index 4).
			Integer iP = 5;

			// Every cell starts as "" so unset cells print empty instead of "null".
			for (int g=0;g<=4;g++){
				for (int x=0;x<=bFList.length*2+3;x++){
					iGrid[g][x]="";//初始化
				}
			}

			// 字段循环
			for (int i = 0; i <= bFList.length - 1; i++) {
				// Only fields that exist in the temporary table get a description, delta flag and
				// column.
				if (FTbs.PList.contains(bFList[i])) {
					SQL = "SELECT DESCRIPTION,PTCT_CALC_FLAG FROM amr_fields WHERE ID='"// 获取描述跟差量标识
							+ bFList[i] + "' ";
					// ptct[0] is the field's description and ptct[1] its delta flag.
					String[] ptct = uProcess.GetPtctFlag(bFList[i]);
					CMDDescList.put(bFList[i], ptct[0]);//  字段描述
					dList.put(bFList[i],ptct[1]);// 差量标识
					// For fields A (delta) and B in that order: A takes index 4 with its delta at
					// 5, so cList A=5; B takes index 6, so cList B=7. iP ends at 8, so LieNum is
					// 7.
					if(EType.equals("1")) {  // 描述行
						iGrid[0][iP-1]=ptct[0];
						if(ptct[1].equals("1")) {// 如果是差量
							iGrid[0][iP]="";//差量合并
							cList.put(bFList[i], String.valueOf(iP));
							iP = iP+2;    // 描述行占两格
						}else {
							cList.put(bFList[i], String.valueOf(iP));
							iP++;		// 描述行占一个
						}
					}
				}
			}

			// 时间间隔
			Short mAdd = 0;
			Short lastAdd = 0;
			// Names the positions of each "|"-joined row value in select order; READ_TIME labels
			// the DATA_TIME column.
			List<String> FieldList = new ArrayList<>();      // 等同csv标题+字段标题
			FieldList.add("READ_TIME");
			FieldList.add("DEVICE_CODE");
			FieldList.add("DEVICE_NUM");
			FieldList.add("CNAME");
			FieldList.add("REF_CODE");
			String[] aStr = FTbs.F_ALL.split(",");
			for(int i = 0;i < aStr.length ; i++) {
				FieldList.add(aStr[i]);
			}
			if (EType.equals("1")) {
				LieNum = iP - 1; // 表号表的列数
			}

			// 生成SQL 拼接列名
			List<TGeneralResult> amrfields = null;
			// With dialect "2" the columns are joined with "|" and DATA_TIME becomes text. The
			// trailing " |" keeps an empty last column, because split drops only trailing empty
			// strings, for example "a|b|| |" still yields four parts.
			if (FTbs.PList.size() > 0) {
				aTmp = "DATA_TIME,DEVICE_CODE,DEVICE_NUM,CNAME,REF_CODE,"+ FTbs.F_ALL ;
				if(!dbtype.equals("1")) {
					if(dbtype.equals("2")) {
						aTmp=aTmp.replaceAll(",", "||'|'||");
						aTmp = aTmp.replace("DATA_TIME", "to_char(DATA_TIME,'yyyy-mm-dd hh24:mi:ss')");
						// Quotes the column IN, a reserved word; IN_PTCT is left as it is.
						aTmp = aTmp.replaceAll("\\bIN\\b", "\"IN\"");
					}
				}
				// Ordering by device then time puts each device's rows together in time order,
				// which the new-device check and the delta logic rely on.
				SQL = "SELECT "+ aTmp +" ||' |' as v1 FROM " +FTbs.TableName+" ORDER BY DEVICE_CODE,DATA_TIME";
				logger.info("step 1 prepare query data");
				amrfields = amrImportMapper.GeneralSQL(SQL);	//返回值只有v1字段
				logger.info("step 1 query data completed.");
			}

			// 按照字段循环

			Calendar nowTime = Calendar.getInstance();
			String TimeCycle = "";
			Short iLen = 0;
			Short No=0;
			for (int i = 0; i <= bFList.length - 1; i++) {
				if (FTbs.PList.contains(bFList[i])) {
					// CMDList is index-aligned with PList; the text after "=" is the column name
					// used to look up this field in each row's map.
					String FieldDesc = FTbs.CMDList.get(FTbs.PList.indexOf(bFList[i])).split("=")[1];   //字段名

					// Several fields in a whole-table export give one file per field named by its
					// description; otherwise all fields share the single target file.
					if (FTbs.PList.size()>1 && !EType.equals("1") ) {
						TmpFileName=FilePath + CMDDescList.get(bFList[i]) + ".csv";
					}else {		 // 单字段或表号表生成单个文件
						TmpFileName=path;
					}
					String LastTimeCycle=TimeCycle;
					Short iLastLen=iLen;
					// period[0] is the interval length and period[1] the cycle code: "0" minutes,
					// "1" hours, "2" days, "3" months, and anything else minutes.
					String[] period = uProcess.GetPeriod(PerList, TimeCycleList, bFList[i]);
					iLen=Short.parseShort(period[0]);
					TimeCycle=period[1];
					// The slot list is rebuilt when the period changes, except in the per-device
					// export after its first field, where all fields share the first field's rows.
					if ((iLastLen!=iLen || LastTimeCycle!=TimeCycle) && !(EType.equals("1") && i>0)) {
						TimeList.clear();
						Date sTime = kwh.StrToDateTimeEx(StartTime);// 开始时间
						// Example: a 15-minute cycle over one day gives 96 slots from 00:00:00 to
						// 23:45:00, and the pattern fixes seconds at 00.
						while (sTime.before(kwh.StrToDateTimeEx(EndTime))) {	//如果小于结束时间，那么将按照开始时间起，按照间隔增加生成时间list
							SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
							TimeList.add(df3.format(sTime));
							nowTime.setTime(sTime);
							if(TimeCycle.equals("0")) {
								nowTime.add(Calendar.MINUTE, iLen);
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("1")) {
								nowTime.add(Calendar.HOUR, iLen);
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("2")) {
								nowTime.add(Calendar.DATE, iLen);
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("3")) {
								nowTime.add(Calendar.MONTH, iLen);
								sTime = nowTime.getTime();
							}else {
								nowTime.add(Calendar.MINUTE, iLen);
								sTime = nowTime.getTime();
							}
							// A step that lands one second off the minute (:01 or :59) is pulled
							// back onto the whole minute.
							int seconds = sTime.getSeconds();
							if (seconds==1) {
								nowTime.add(Calendar.SECOND, -1);
								sTime = nowTime.getTime();
							}else if (seconds==59) {
								nowTime.add(Calendar.SECOND, 1);
								sTime = nowTime.getTime();
							}
						}
					}
					// Delta fields take two columns per slot, the value and a difference.
					Short Field = 1;
					if (dList.get(bFList[i]).equals("1")) { // 如果差量
						Field = 2;
					}

					No=0;
					if (EType.equals("0")){ // 整表
						// 96 slots of a delta field give 95*2+5 = 195 columns: four device
						// columns, then slot j's value at 4+2j.
						LieNum = (TimeList.size()-1) * Field +5;     // 表格列数
						iGrid =new String[Math.max(10000, QryList.size()+3)][LieNum];//二维表长度: 3 header rows and a row per device counted above, at least 10000
						for (String[] cells : iGrid) Arrays.fill(cells, "");
						// Row 0 holds the title, row 1 the date range, row 2 the headers and slot
						// times; devices start at row 3.
						iGrid[1][0] = "From " + sDate + " To " +  eDate;
						for (int j = 0; j <= TimeList.size() - 1; j++) {  // 列方向
							iGrid[2][j * Field+4] = TimeList.get(j);
						}
					}else {
						// The per-device grid is built once at the first field: one row per slot
						// holding the device number, date (chars 0 to 10), time (chars 11 to 19)
						// and interval length.
						if(i==0) {
							iGrid =new String[TimeList.size()+1][LieNum];//表号表只需要生成一个二维表
							for (String[] cells : iGrid) Arrays.fill(cells, "");
							for (int j = 0; j <= TimeList.size() - 1; j++) {
								iGrid[j+1][0] = EValue;
								iGrid[j+1][1] = TimeList.get(j).substring(0, 10);
								iGrid[j+1][2] = TimeList.get(j).substring(11, 19);
								iGrid[j+1][3] = String.valueOf(iLen);
							}
						}
					};

					Integer line=1;
					String iReadTime = "";	//待写入的数据时间，
					Integer TimeIndex = 0;

					if (EType.equals("0")) {  // 整表
						No = 0;
						LastInfo.setLastMeter("");   //  表编号

						for (TGeneralResult iQry : amrfields) {
							// Values are mapped to FieldList names by position, so the select
							// column order and FieldList must match.
							String[] aValue = iQry.getV1().split("\\|");
							Map<String, String> ValueList = new HashMap<>();

							for (int x = 0; x < FieldList.size(); x++) {
								ValueList.put(FieldList.get(x), aValue[x]);
							}
							if (line==1){
								iGrid[0][0] = "Load Profile - " + CMDDescList.get(bFList[i]);
								iGrid[2][0] = "SN";
								iGrid[2][1] = "Meter No.";
								iGrid[2][2] = "Full Name";
								iGrid[2][3] = "Account No.";
								line = 3;

							}
							// A change of DEVICE_NUM starts a new row; mAdd is never reset between
							// fields, so progress is pushed every 10 devices across all fields.
							if (!LastInfo.getLastMeter().equals(ValueList.get("DEVICE_NUM")) ) {  //建立新设备区
								mAdd++;     // 修改完成百分比
								FieTask.setSUCCESS_COUNT((short) (FieTask.getSUCCESS_COUNT() + 1));
								// 每10个设备更新一次进度
								if ((mAdd - lastAdd) == 10) {
									kwh.UpdateProcess(FieTask);
									lastAdd = mAdd;
								}
								line++;
								// The row limit is enforced in the 1000001 check; iGrid has a
								// row for each device counted above.
								if(line>1000001){
									sMsg="Data Line >1000001 :" + FieTask.getID();
									logger.error(sMsg);
									FieTask.setEND_TIME(new Date());
									FieTask.setREMARKS("-1207");
									return;
								}
								// No is the 1-based serial shown in the SN column.
								No++;

								iGrid[line-1][0]=String.valueOf(No);
								iGrid[line-1][1]=ValueList.get("DEVICE_NUM");
								iGrid[line-1][2]=ValueList.get("CNAME");
								iGrid[line-1][3]=ValueList.get("REF_CODE");
								TimeIndex=0;

							}
							iReadTime = ValueList.get("READ_TIME");

							// Readings whose time is not one of the slots are ignored.
							if (TimeList.contains(iReadTime)) { // 如果该时间在time列表中
								TimeIndex = TimeList.indexOf(iReadTime);
								aTmp = ValueList.get(FieldDesc);
								// 字段描述位于值列表中
								if (!aTmp.equals("")) {  //相应位置数值写入
									iGrid[line-1][TimeIndex * Field + 4]=aTmp;
									// 如果差量
									if (dList.get(bFList[i]).equals("1")) {
										// A difference is written only when the previous slot was
										// the last reading seen and had a value. For example
										// 100.25 at one slot and 105.5 at the next give "5.2500"
										// at index TimeIndex*2+3, the second column of the
										// previous slot.
										if (TimeIndex>0
												&& TimeList.get(TimeIndex-1).equals(LastInfo.getLastTime()) // 时间点连续
												&& !aTmp.equals("") //当前value不为空
												&& !LastInfo.getLastValue().equals("")) { //上一个value不为空
											LastInfo.setNowValue(Double.parseDouble(aTmp));
											iGrid[line-1][TimeIndex*2+3]=formatDouble(LastInfo.getNowValue()-LastInfo.getLastNumValue());
										}
									}
									LastInfo.setLastTime(iReadTime);  // 设置上次时间
									LastInfo.setLastValue(ValueList.get(FieldDesc));// 设置上次数值
									// The lenient parseDouble stores 0.0 for non-numeric text.
									LastInfo.setLastNumValue(parseDouble(aTmp)); // 字符串转数字
									LastInfo.setLastMeter(ValueList.get("DEVICE_NUM")); // 设置上次设备号
								}
								// An empty value clears the last value, so the next slot gets no
								// difference.
								if (aTmp.equals("")) { // 值为空的时候
									LastInfo.setLastTime(iReadTime);       // 设置上次时间
									LastInfo.setLastValue("");// 设置上次数值
									LastInfo.setLastNumValue(0.0);// 设置上次数值
									LastInfo.setLastMeter(ValueList.get("DEVICE_NUM"));// 设置上次设备号
								}
							}
						}

					} else { // 表号表
						// The marker is "0" and compared with the field index, so field 0 adds no
						// progress and each later field adds one count.
						LastInfo.setLastMeter("0"); // 初始化表编号
						line=1;
						if (!LastInfo.getLastMeter().equals(String.valueOf(i))) {
							FieTask.setSUCCESS_COUNT((short) (FieTask.getSUCCESS_COUNT()+1));
							kwh.UpdateProcess(FieTask);
							TimeIndex=0;
						}

						for (TGeneralResult iQry : amrfields) {
							String[] aValue = iQry.getV1().split("\\|");
							Map<String, String> ValueList = new HashMap<>();
							for (int x = 0; x < aValue.length; x++) {
								ValueList.put(FieldList.get(x), aValue[x]);
							}

							// The header row is rebuilt from all fields; a delta field's second
							// column is headed "-".
							if (line==1){
								// 第一行标题
								iGrid[0][0] = "DID";
								iGrid[0][1] = "Date";
								iGrid[0][2] = "Time";
								iGrid[0][3] = "Int.Len";
								int k=4;
								for (int m = 0;m<bFList.length;m++) {
									iGrid[0][k] = CMDDescList.get(bFList[m]);
									if(dList.get(bFList[m]).equals("1")) {
										iGrid[0][k+1] = "-";
										k=k+1;
									}
									k=k+1;
								}
								line++;

							}

							iReadTime = ValueList.get("READ_TIME");

							if (TimeList.indexOf(iReadTime)>=0) {
								TimeIndex = TimeList.indexOf(iReadTime);
								iP=Integer.parseInt(cList.get(bFList[i]));
								// Slot j goes to grid row j+1, under the header row.
								line=TimeIndex+2;//第几行
								//第一列写入设备号
								iGrid[line-1][0]=ValueList.get("DEVICE_NUM");
								aTmp = ValueList.get(FieldDesc);
								// 字段描述位于值列表中
								aTmp = 	GetFValue(aTmp);

								if (!aTmp.equals("")) {//相应位置数值写入
									iGrid[line-1][iP-1]=aTmp;
									// 如果差量
									if (dList.get(bFList[i]).equals("1") && line>2) {
										Integer iO=line-1;
										aTmp=iGrid[iO-1][iP-1];
										try {
											if(aTmp!=null && ValueList.get(FieldDesc)!=null
													&& !ValueList.get(FieldDesc).equals("") && !aTmp.equals("") ) //当前value不为空
											{
												iGrid[line-1][iP]=formatDouble(Double.parseDouble(iGrid[line-1][iP-1])-Double.parseDouble(iGrid[line-2][iP-1]));
											}
										} catch (Exception e1) {
											logger.error(e1.getMessage());
										}
									}
								}
							}
							LastInfo.setLastMeter(String.valueOf(i));
						}
					}

					if (i!=bFList.length-1) {  //如果循环字段不是最后一个字段
						// The division is done in integers before rounding: 36 over 3 fields gives
						// 12 after field 0 and 24 after field 1.
						Integer aValue = Math.round(FieTask.getTOTAL_COUNT()/bFList.length) * (i+1);
						FieTask.setSUCCESS_COUNT(aValue.shortValue());
						kwh.UpdateProcess(FieTask);
					}

					if (EType.equals("0")) { //按照每格写

						// Rows 0 and 1 are written as single cells; later rows join LieNum cells,
						// and substring(1) removes one leading character, so the separator must be
						// one character long.
						for (int k=0;k<line;k++) {//行循环，生成每行文本
							if(k==0){
								LineList.add(iGrid[0][0]);
							}
							if(k==1){
								LineList.add(iGrid[1][0]);
							}
							if (k>1) {
								String Tmp = "";
								for (int m=0;m<LieNum;m++) {
									Tmp=Tmp+split+iGrid[k][m];   //使用分隔符将单元格分割
								}
								Tmp=Tmp.substring(1);
								LineList.add(Tmp);
							}
						}

						if (LineList.size()>0) { //如果line list大于0，那么写入文件.
							// FileWriter replaces any file already there; each field's lines go to
							// its own TmpFileName.
							BufferedWriter bw = new BufferedWriter(new FileWriter(TmpFileName));
							for (String s : LineList) {
								bw.write(s);
								bw.newLine();
								bw.flush();
							}
							bw.close();
							LineList.clear();
						}

						// The grid goes back to a small size so the next field allocates its own.
						iGrid =new String[5][bFList.length*2+4]; // 初始化数组
						for (int g=0;g<=4;g++){
							for (int x=0;x<=bFList.length*2+3;x++){
								iGrid[g][x]="";//初始化
							}
						}
					}
				}
			}

			FieTask.setEND_TIME(new Date());
			FieTask.setSTATUS("2");
			FieTask.setREMARKS(FRemark);
			// On success every counted unit is marked done, whatever the loop's progress reached.
			FieTask.setSUCCESS_COUNT(FieTask.getTOTAL_COUNT());

		} catch (Throwable e1) {
			// Any error, including Errors, fails the task with -2100; the finally block still runs
			// the write and zip steps.
			logger.error("unknow error,Exit. " + e1.getMessage() +  " - " + FieTask.getID() + " REF_CONDITIONS Error:"+FieTask.getREF_CONDITIONS());
			FieTask.setEND_TIME(new Date());
			FieTask.setSTATUS("3");
			FieTask.setREMARKS("-2100");
			e1.printStackTrace();
			logger.error("Task :" + FieTask.getID() + " Export Profile Error:" + e1);
		} finally {
			//Export结束
			if (EType.equals("1")) {// 表号表输出单个文件
				LineList.clear();
				for (int k=0;k<iGrid.length;k++) {//行循环，生成每行文本
					String Tmp="";
					for (int m=0;m<LieNum;m++) {
						Tmp=Tmp+split+iGrid[k][m];   //使用分隔符将单元格分割
					}
					Tmp=Tmp.substring(1);
					LineList.add(Tmp);
				}
				if (LineList.size()>0) { //如果line list大于0，那么写入文件.
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(TmpFileName));
						for (String s : LineList) {
							bw.write(s);
							bw.newLine();
							bw.flush();
						}
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				iGrid =new String[5][bFList.length*2+4]; // 初始化数组
				for (int g=0;g<=4;g++){
					for (int x=0;x<=bFList.length*2+3;x++){
						iGrid[g][x]="";//初始化
					}
				}
			}

			// 整表多字段时压缩整个文件夹
			if(FTbs.PList.size() > 1&&EType.equals("0")) {
				//如果FilePath 的最后一个字符是"/" , 那么去掉
				if(FilePath.endsWith("/")) {
					FilePath=FilePath.substring(0,FilePath.length()-1);
				}
				// The zip sits beside the target and takes its base name, for example
				// ".../LoadProfileX.zip".
				path=filepath+"/"+tempFile.getName().split("\\.")[0]+".zip";
				Boolean flag = zipCompress(FilePath, path);
				if(flag==false) {
					logger.error("Compress to zip failed!");
				}
				File file = new File(path);
				if(file.exists()) {	//如果zip创建成功，删除原文件夹
					String newName=FieTask.getFILENAME().split("\\.")[0]+".zip";	// 修改文件名
					// The stored FILENAME is changed to the zip name, with the literals escaped
					// for the current dialect.
					SQL="UPDATE amr_import SET FILENAME='"+ escapeSqlLiteral(newName) +"' WHERE ID='"+ escapeSqlLiteral(String.valueOf(FieTask.getID())) +"' AND TYPE='"+ escapeSqlLiteral(String.valueOf(FieTask.getSTYPE())) +"'";
					amrImportMapper.ExecSQL(SQL);
					FieTask.setFILENAME(newName);
					File file1 = new File(FilePath);
					// The per-field folder is removed only once the zip exists.
					DeleteTree(file1);
				}else {
					logger.error("Can not create zip file.");
					FieTask.setEND_TIME(new Date());
					FieTask.setSTATUS("3");
					FieTask.setREMARKS("-1208");
				}
			}
			else {
				// Single-file exports (per-device, or one field) zip just the CSV and delete it
				// after.
				FilePath = path;		//路径设置为文件路径
				path=filepath+"/"+tempFile.getName().split("\\.")[0]+".zip";		// zip文件路径
				Boolean flag = zipCompress(FilePath, path);
				if(flag==false) {
					logger.error("Compress to zip failed!");
				}
				File file = new File(path);
				if(file.exists()) {	//如果zip创建成功，删除原文件
					String newName=FieTask.getFILENAME().split("\\.")[0]+".zip";	// 修改文件名
					SQL="UPDATE amr_import SET FILENAME='"+ escapeSqlLiteral(newName) +"' WHERE ID='"+ escapeSqlLiteral(String.valueOf(FieTask.getID())) +"' AND TYPE='"+ escapeSqlLiteral(String.valueOf(FieTask.getSTYPE())) +"'";
					amrImportMapper.ExecSQL(SQL);
					FieTask.setFILENAME(newName);
					File file1 = new File(FilePath);
					file1.delete();
				}else {
					logger.error("Can not create zip file.");
					FieTask.setEND_TIME(new Date());
					FieTask.setSTATUS("3");
					FieTask.setREMARKS("-1208");
				}
			}
			// The task is finished before the upload, and the zip path is what gets uploaded; the
			// log line below runs only when no return came earlier.
			kwh.FinishTask(FieTask);
			uProcess.dropTable(FTbs.TableName);// 直接删除表
			logger.info("FieTask.getFILENAME = " + FieTask.getFILENAME());
			kwh.upLoadFile(path, FieTask.getFILENAME());
		}

		logger.info("H csv file compress success-"+path);

	}

	/**
	 * Null or unparseable text gives 0.0; for example "abc" becomes 0.0.
	 */
	public Double parseDouble(String s) {
		if (s==null){
			return 0.0;
		}
		try {
			return Double.parseDouble(s);
		}
		catch(NumberFormatException x) {
			return 0.0;
		}
	}

	/**
	 * 删除文件夹及其目录下文件
	 * @param file
	 */
	public void DeleteTree(File file) {
		//判断文件不为null且文件目录存在
		if(file == null || !file.exists()){
			logger.error("file delete fail,please check it");
		}else {
			// Children are deleted before the folder, since File.delete removes only empty
			// directories; each child's result is not checked.
			File[] files = file.listFiles();
			for(File f:files){
				//打印文件名
				String name = file.getName();
				System.out.println(name);
				//如果是子目录则递归删除,如果是文件则删除
				if(f.isDirectory()){
					DeleteTree(f);
				}else{
					f.delete();
				}
			}
			file.delete();  //删除文件夹本身
		}
	}

	/**
	 * 导出到 excel 表
	 * @param FieTask
	 * @param aList
	 */
	public void ExportProfile(TFIETask FieTask, String[] aList) {

		// Parses the conditions the same way as the CSV export, with the same early returns and
		// codes.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		FieTask.setSTATUS("3");
		String sMsg = "";
		String SQL = "";
	    if (aList.length<4) {
	    	sMsg= "Task:" + FieTask.getID() + " REF_CONDITIONS Format error,Exit export.";
	    	logger.error(sMsg);
	    	FieTask.setREMARKS("-1202");
	    	return;
	    }
	    
	    String[] bFList = aList[0].split("\\/");
	    String StartTime = bFList[0] + " 00:00:00";
	    Date aDate = new Date();
	    try {
		    aDate = df.parse(bFList[1] + " 00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    Calendar c = Calendar.getInstance();
        c.setTime(aDate);
        c.add(Calendar.DATE, 1);
	    String EndTime= df.format(c.getTime());
	    String EType=aList[1];
	    String EValue=aList[2];
	    String iWhere="";
		Map<String, String> TimeCycleList = new HashMap<>();
		Map<String,String> PerList= null;
	    if (EType.equals("0")) {
	    	iWhere="METER_MODEL='"+escapeSqlLiteral(EValue)+"' ";
	    	PerList = uProcess.LoadProPeriod("0",EValue,TimeCycleList);
	    } else if(EType.equals("1")) {
	    	iWhere="DEVICE_NUM='"+escapeSqlLiteral(EValue)+"' ";
	    	PerList = uProcess.LoadProPeriod("1",EValue,TimeCycleList);
	    }
	    
    	String sDate = bFList[0];
	    String eDate = bFList[1];

	    bFList = aList[3].split("\\/");
		if (bFList.length<1) {
			sMsg= "Task:" + FieTask.getID() + " Field items is empty";
	    	logger.debug(sMsg);
	    	FieTask.setREMARKS("-1203");
	    	return;
	    }
		//-------------创建电子表格-------------
	    String path;
		// The task file name is used with its extension kept; a generated name ends in .xlsx.
		path = FieTask.getFILENAME();
		String aTmp = "";
		if(path.equals("")) {
			aTmp = "LoadProfile" + df1.format(new Date()) + ".xlsx";
     		path=GFPath+"/"+aTmp;
     		FieTask.setFILENAME(path);
     	}else {
     		path = path.replace("\\", "/");
     		path = GFPath+path;
     	}
    	
    	//------检查文件是否存在,如果存在则删除
        File tempFile = new File(path);//创建文件
        // filepath is the file's own absolute path, so mkdirs creates the parent folders plus a
        // folder with the file's name, which the exists/delete step below removes again.
        File filepath = new File(tempFile.getAbsolutePath());
        if (!filepath.exists() && !filepath.isDirectory()) {
        	logger.warn("path not exists,create path:"+path);
          	filepath.mkdirs();
        }
        if (tempFile.exists()) {
        	logger.warn("file exists,will be delete:"+tempFile);
          if (tempFile.delete()) {
        	  logger.info("file delete success:"+tempFile);
          }else {
        	  logger.info("file delete fail:"+tempFile);
          }
        }
        //--------文件创建完毕---------
        TLastInfo LastInfo = new TLastInfo();
        
		try {	

		     XSSFWorkbook ExcelApp = new XSSFWorkbook();
		     List<Sheet> sheet=new ArrayList<Sheet>();	
		     if (EType.equals("0")) {     		// 按照要求生成sheet{0,1,2,3...}
		    	 for (int i = 0; i < FTbs.CMDList.size(); i++) {
		    		 sheet.add(ExcelApp.createSheet("Sheet" + i + 1));
		         }
		     }else {
		    	 sheet.add(ExcelApp.createSheet("Sheet1"));
		     }
			// 获取设备数量
		     SQL = "SELECT B.ID as v1 FROM am_device B left join am_customer C ON C.ID=B.CST_ID WHERE  B."+iWhere+" ";
		     List<TGeneralResult> QryList = amrImportMapper.calcLoadCount(SQL, FTbs.Params);
		     Short acount = (short) QryList.size();
		     
		     LastInfo.setDeviceCount(acount);
		     FieTask.setTOTAL_COUNT((short) (acount*bFList.length));
		     LastInfo.setPos((short) 0);
			// This return is inside the try, so the finally block still finishes the task, drops
			// the table and uploads.
			if(FieTask.getTOTAL_COUNT()==0) {
				sMsg="No Fileds need to be exported :" + FieTask.getID();
				logger.info(sMsg);
				FieTask.setEND_TIME(new Date());
		      	FieTask.setREMARKS("-1205");
			    return;
			}
			FieTask.setSUCCESS_COUNT((short) 0);
			short iP =5; 			//		保存数据开始时间即数据开始列
			List<String> CMDDescList = new ArrayList<>();// 字段描述,用于创建表格表头
			List<String> dList = new ArrayList<>();// 差量 list
			Map<String, String> cList = new HashMap<>();// 整表 列索引
			//循环字段,找出字段描述和是否差量
			for (int i = 0; i <= bFList.length - 1; i++) {
				String[] ptct = uProcess.GetPtctFlag(bFList[i]);
				CMDDescList.add(ptct[0]);//  字段描述
				dList.add(ptct[1]);
				if (EType.equals("1")) {  // 描述行
					if (ptct[1].equals("1")){// 如果是差量
						cList.put(bFList[i], String.valueOf(iP));
						iP=(short) (iP+2);    // 描述行占两格
					}else {
						cList.put(bFList[i], String.valueOf(iP));
						iP++;// 描述行占一个
					}
				}
			}

			// 时间间隔
			Short mAdd = 0;
			Short lastAdd=0;
			List<String> FieldList = new ArrayList<>();
			FieldList.add("READ_TIME");
			FieldList.add("DEVICE_CODE");
			FieldList.add("DEVICE_NUM");
			FieldList.add("CNAME");
			FieldList.add("REF_CODE");
			String[] aStr=FTbs.F_ALL.split(",");
			for (int i = 0; i < aStr.length; i++) {
				FieldList.add(aStr[i]);
			}

			aTmp="DATA_TIME,DEVICE_CODE,DEVICE_NUM,CNAME,REF_CODE," + FTbs.F_ALL;
			if(!(dbtype.equals("1"))){
				if (dbtype.equals("2")) {
					aTmp=aTmp.replaceAll(",", "||'|'||");
					aTmp = aTmp.replace("DATA_TIME","to_char(DATA_TIME,'yyyy-mm-dd hh24:mi:ss')");
					aTmp=aTmp.replaceAll("\\bIN\\b","\"IN\"");
					// The query text is built only for dialect "2", in the same form as the CSV
					// export.
					SQL = "SELECT "+aTmp+" ||' |' as v1 FROM " +FTbs.TableName+" ORDER BY DEVICE_CODE,DATA_TIME";
				}
			}


			logger.info("step 2 prepare query data");
			List<TGeneralResult> amrfields = amrImportMapper.GeneralSQL(SQL);	//返回值只有v1字段
			logger.info("step 2 query data completed.");

			// 按照字段循环

			Calendar nowTime = Calendar.getInstance();
	    	String TimeCycle = "";
	    	Short iIndex = -1;
	    	Short iLen = 0;
	    	Short iLastLen = 0;
			List<String> TimeList = new ArrayList<>();
	    	for (int i = 0; i <= bFList.length - 1; i++) {
				if (FTbs.PList.contains(bFList[i])) {
					// Matched fields take consecutive sheets, so iIndex is the sheet for this
					// field.
					iIndex = (short) (iIndex+1);
					String FieldDesc = FTbs.CMDList.get(FTbs.PList.indexOf(bFList[i])).split("=")[1];   //字段名
					if (EType.equals("0")) { 	// 整表
						// Making the sheet active lets getActiveSheetIndex below return it.
						ExcelApp.setActiveSheet(iIndex);//手工标记当前活动的工作表，从0索引
						Row row = sheet.get(iIndex).createRow(1);      //创建第二行，写入时间范围
						row.createCell(0).setCellValue("From " + sDate + " To " +  eDate);
						ExcelApp.setSheetName(iIndex,bFList[i]);
					}else {
						ExcelApp.setSheetName(ExcelApp.getActiveSheetIndex(),EValue);//如果非整表则需要修改表名称
					}
					String LastTimeCycle=TimeCycle;
					String[] period = uProcess.GetPeriod(PerList, TimeCycleList, bFList[i]);
					iLastLen=iLen;
					iLen=Short.parseShort(period[0]);
					TimeCycle=period[1];
					// The slot list is built only for field 0 and holds at most 2000 slots:
					// 15-minute slots over 30 days (2880) stop at 2000.
					if ((iLastLen!=iLen || LastTimeCycle!=TimeCycle) && i==0) {
						TimeList.clear();
						Date sTime = kwh.StrToDateTimeEx(StartTime);//先创建时间表的顶部
						while (sTime.before(kwh.StrToDateTimeEx(EndTime))  &&  TimeList.size()<2000) {
							TimeList.add(df.format(sTime));   //添加时间至list列表
							nowTime.setTime(sTime);
							if(TimeCycle.equals("0")) {        //时间颗粒度
								nowTime.add(Calendar.MINUTE, iLen);     //时间向后推迟一位
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("1")) {
								nowTime.add(Calendar.HOUR, iLen);
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("2")) {
								nowTime.add(Calendar.DATE, iLen);
								sTime = nowTime.getTime();
							}else if(TimeCycle.equals("3")) {
								nowTime.add(Calendar.MONTH, iLen);
								sTime = nowTime.getTime();
							}else {
								nowTime.add(Calendar.MINUTE, iLen);
								sTime = nowTime.getTime();
							}
							int seconds = sTime.getSeconds();
							if (seconds==1) {
								nowTime.add(Calendar.SECOND, -1);
								sTime = nowTime.getTime();
							}else if (seconds==59) {
								nowTime.add(Calendar.SECOND, 1);
								sTime = nowTime.getTime();
							}
						}
					}
			          //声明局部变量
				      String iReadTime= "";
				      Integer Field = 1;
				      Integer TimeIndex = 0;
				      Integer aSheetIndex=ExcelApp.getActiveSheetIndex();
				      // Delta flags are read by position i, matching the order of bFList.
				      if(dList.get(i).equals("1")) {  // 如果差量
				         Field = 2;    // 每个时间占两格
				      }
					  if (EType.equals("0")) {
						sheet.get(aSheetIndex).createRow(0).createCell(0).setCellValue("Load Profile - " + CMDDescList.get(i));      //写到excel表的第0行第0列
				        Row row = sheet.get(aSheetIndex).createRow(2);
				        row.createCell(0).setCellValue("SN");
				      	row.createCell(1).setCellValue("Meter No.");
				        row.createCell(2).setCellValue("Full Name");
				        row.createCell(3).setCellValue("Account No.");
						for (int j=0;j<=TimeList.size()-1;j++) {            //开始创建时间
							row.createCell(j*Field+4).setCellValue(TimeList.get(j));
							if (Field.equals(2)){        //如果为差量
								// Slot j's value is at column 2j+4 and its "-PTCT" column at 2j+5,
								// which receives the difference from slot j to slot j+1.
								row.createCell(j*Field+4 +1).setCellValue(TimeList.get(j) + "-PTCT");
							}
						}
					  } else {						// 如果不是整表将循环的字段的字段描述写到第一行
				  		  // The header row is created once; each field writes its column name into
				  		  // its cList column, and field 0 also creates one row per slot.
				  		  if (i==0) {//初始化
							  Row row = sheet.get(aSheetIndex).getRow(0);
							  if (row == null) {
								  row = sheet.get(aSheetIndex).createRow(0);
								  row.createCell(0).setCellValue("DID");
								  row.createCell(1).setCellValue("Date");
								  row.createCell(2).setCellValue("Time");
								  row.createCell(3).setCellValue("Int.Len");
							  }
							  row.createCell(Short.parseShort(cList.get(bFList[i]))-1).setCellValue(FieldDesc);
							  for (int j = 0; j <= TimeList.size() - 1; j++) {
								  row = sheet.get(aSheetIndex).createRow(j + 1);
								  row.createCell(0).setCellValue(EValue);
								  row.createCell(1).setCellValue(TimeList.get(j).substring(0, 10));
								  row.createCell(2).setCellValue(TimeList.get(j).substring(11, 19));
								  row.createCell(3).setCellValue(iLen);
							  }
						  } else {
							  Row row = sheet.get(aSheetIndex).getRow(0);
							  row.createCell(Short.parseShort(cList.get(bFList[i]))-1).setCellValue(FieldDesc);

						  }
					  }

					  if (EType.equals("0")) {//如果是整表写入
						Short No=0;
				        LastInfo.setLastMeter("");
				        // Sheet rows are 0-based and the headers fill rows 0 to 2, so the first
				        // device row is 3.
				        short line=2;
						for(TGeneralResult iQry : amrfields){
							String[] aValue = iQry.getV1().split("\\|");
							Map<String, String> ValueList = new HashMap<>();
							for (int x = 0; x < aValue.length; x++) {
								ValueList.put(FieldList.get(x), aValue[x]);
							}
							if (!LastInfo.getLastMeter().equals(ValueList.get("DEVICE_NUM"))) {    //建立新设备区
								mAdd++;               //循环次数增加，相应的完成百分比增加
								FieTask.setSUCCESS_COUNT((short) (FieTask.getSUCCESS_COUNT()+1));
								if ((mAdd-lastAdd)==10) {  //每10个设备更新一次进度
									kwh.UpdateProcess(FieTask);
									lastAdd = mAdd;
								}
								line++ ;
								No++;
								Row row = sheet.get(aSheetIndex).createRow(line);
								row.createCell(0).setCellValue(No.toString());
								row.createCell(1).setCellValue(ValueList.get("DEVICE_NUM"));
								row.createCell(2).setCellValue(ValueList.get("CNAME"));
								row.createCell(3).setCellValue(ValueList.get("REF_CODE"));
								TimeIndex=0;
							}
							iReadTime = ValueList.get("READ_TIME");        //数据库查询到的时间

							if (TimeList.indexOf(iReadTime)>=0) {   //时间列表中有该数据库查询到的时间
								TimeIndex = TimeList.indexOf(iReadTime);   //时间索引
								aTmp = ValueList.get(FieldDesc);
								// GetFValue turns non-numeric text into "", so it is treated as
								// missing and parseDouble below always gets a number.
								aTmp = GetFValue(aTmp);

								if (!aTmp.equals("")) { //相应位置数值写入
									Row row = sheet.get(aSheetIndex).getRow(line);//获取当前行
									row.createCell(TimeIndex*Field+4).setCellValue(aTmp);
									if (dList.get(i).equals("1")) {
										if (TimeIndex>0
												&& TimeList.get(TimeIndex-1).equals(LastInfo.getLastTime())
												&& !aTmp.equals("")
												&& !LastInfo.getLastValue().equals(""))
										{
											LastInfo.setNowValue(Double.parseDouble(aTmp));
											// The difference goes to column TimeIndex*2+3, the
											// previous slot's "-PTCT" column, as in the CSV grid.
											row.createCell(TimeIndex*2+3).setCellValue(formatDouble(LastInfo.getNowValue()-LastInfo.getLastNumValue()));
										}
									}
									LastInfo.setLastTime(iReadTime);
									LastInfo.setLastValue(ValueList.get(FieldDesc));
									LastInfo.setLastNumValue(Double.parseDouble(aTmp));
									LastInfo.setLastMeter(ValueList.get("DEVICE_NUM"));
								}
								if (aTmp.equals("")) {
										Row row = sheet.get(aSheetIndex).getRow(line);
										row.createCell(TimeIndex*Field+4).setCellValue("");
										LastInfo.setLastNumValue(0.0);
									LastInfo.setLastTime(iReadTime);
									LastInfo.setLastValue(ValueList.get(FieldDesc));
									LastInfo.setLastMeter(ValueList.get("DEVICE_NUM"));
								}
							}
						}
				      }else {//写入表号表
				        // "0" never equals "1", so every field adds one to the progress count and
				        // pushes it.
				        LastInfo.setLastMeter("0");   //初始化表编号
				        // The last value is cleared per field, so no difference is taken across
				        // fields.
				        LastInfo.setLastValue("");
				        short line=1;
						if (!LastInfo.getLastMeter().equals("1")) {
							FieTask.setSUCCESS_COUNT((short) (FieTask.getSUCCESS_COUNT()+1));
							kwh.UpdateProcess(FieTask);
							TimeIndex=0;
						}
						for(TGeneralResult iQry : amrfields){
							String[] aValue = iQry.getV1().split("\\|");
							Map<String, String> ValueList = new HashMap<>();
							for (int x = 0; x < aValue.length; x++) {
								ValueList.put(FieldList.get(x), aValue[x]);
							}
							iReadTime = ValueList.get("READ_TIME");
							if (TimeList.indexOf(iReadTime)>=0) {
								TimeIndex = TimeList.indexOf(iReadTime);
								// cList holds 1-based columns; decrementing gives the sheet's
								// 0-based index, and slot j goes to row j+1.
								iP=Short.parseShort(cList.get(bFList[i]));
								iP--;
								line=(short) (TimeIndex+1);//第几行
								Row row = sheet.get(aSheetIndex).getRow(line);
								if(row==null){
									row = sheet.get(aSheetIndex).createRow(line);
								}
								aTmp = ValueList.get(FieldDesc);
								// 字段描述位于值列表中
								aTmp = GetFValue(aTmp);

								if (!aTmp.equals("")) {//相应位置数值写入
									row.createCell(iP).setCellValue(aTmp);
									// 如果差量
									if (dList.get(i).equals("1") && line>1) {

										// The difference is taken against the last non-empty value
										// seen for this field; a parse failure writes the text
										// "null".
										if(!LastInfo.getLastValue().equals("") && !aTmp.equals("")) //当前value不为空
										{
											Double a;
											Double b;
											try{
												a=Double.parseDouble(aTmp);
												b=Double.parseDouble(LastInfo.getLastValue());
												row.createCell(iP+1).setCellValue(formatDouble(a-b));
											}catch (Exception e1){
												row.createCell(iP+1).setCellValue("null");
											}

										}
									}
								}
							}
							if(aTmp!="")	{
								LastInfo.setLastValue(aTmp);
							}
							LastInfo.setLastMeter(Integer.toString(i));
						}

				      }
				        //------计算进度
				        if (i!=bFList.length-1) {
				        	// Integer division, so rint rounds a whole number; nothing here pushes
				        	// this value to the task.
				        	Integer srate = (int) Math.rint(FieTask.getTOTAL_COUNT()/bFList.length)*(i+1);
				          	FieTask.setSUCCESS_COUNT(srate.shortValue());
				        }
					  }
	    	}

	      // Success is set before the write; if writing fails, the catch block sets it back to
	      // "3".
	      FieTask.setSTATUS("2");
	      FieTask.setREMARKS(FRemark);
	      FieTask.setSUCCESS_COUNT(FieTask.getTOTAL_COUNT());

	      FileOutputStream out;
	      out = new FileOutputStream(path);
	      ExcelApp.write(out);
	      out.close();
	      logger.info("H excel file write success-"+path);
		} catch (Throwable e1) {
			FieTask.setEND_TIME(new Date());
	      	FieTask.setSTATUS("3");
	      	FieTask.setREMARKS("-2100");
	      	e1.printStackTrace();
	      	logger.debug("Task :" + FieTask.getID() + " Export Profile Error:" + e1.getMessage());
		} finally {
			//Export结束
	      FieTask.setEND_TIME(new Date());
	      kwh.FinishTask(FieTask);
	      uProcess.dropTable(FTbs.TableName); // 直接删除表
	      kwh.upLoadFile(path, FieTask.getFILENAME());
		}
		logger.info("H Report Build finish.");
	}

	private String formatDouble(Double v1) {
			// Four decimals with DecimalFormat's default half-even rounding and the default
			// locale's symbols: 5.25 becomes "5.2500".
			DecimalFormat df = new DecimalFormat("0.0000");
			return df.format(v1);
	}

	/**
	 * Doubles single quotes for string literals, so "a'b" becomes "a''b"; dialect "1" also doubles
	 * backslashes, and null is returned as null.
	 */
	private String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String v = value;
		if ("1".equals(dbtype)) {
			v = v.replace("\\", "\\\\");
		}
		return v.replace("'", "''");
	}
	
	/**
	 * Normalises numbers through double, so "12.50" becomes "12.5"; null or non-numeric input
	 * gives "".
	 */
	private String GetFValue(String value) {
		try {
			Double v = Double.parseDouble(value);
			// Double.toString switches to exponent form from 10^7 up or below 10^-3, for example
			// 12345678 gives "1.2345678E7".
			return v.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
