/*
 * Exports load-profile readings for a task as an Excel workbook with one sheet per requested data
 * item. execute loads the task, stops unless its status is "1", fills a temporary table named
 * PF_K_ plus a millisecond timestamp through u_process, and hands off to ExportProfile.
 * ExportProfile parses the pipe-separated conditions and builds a time grid. It then reads the
 * temp table sorted by device and time, and lays out one row per meter with one column per grid
 * time. Once ExportProfile is entered, the task is finished through kwh.FinishTask and the
 * temporary table is dropped whatever the outcome.
 */
package com.syviren.fie.service.impl;

import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TLastInfo;
import com.syviren.fie.dto.TRTables;
import com.syviren.fie.service.IProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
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

//负荷曲线导出

@Configuration
@Service
@Transactional
public class u_load_profile implements IProcess{
	@Value("${dbtype}")
	private String  dbtype;
	private final Logger logger = LoggerFactory.getLogger(u_load_profile.class);
	/**
	 * Base directory for export files; stored file names are relative to it and start with a
	 * slash.
	 */
	private       String GFPath=System.getProperty("user.dir");
	private SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat df1=new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Set in execute from the task's remark and written back on a successful export; kept on the
	 * instance between the two methods.
	 */
	private String FRemark="";
	@Autowired
     AmrImportMapper amrImportMapper;
	@Autowired
	u_kwh	  kwh;
	@Autowired
	u_process uProcess;
	@Override
	public void execute(String id) throws Exception {
		// Only a task with status "1" is processed; any other status returns without touching the
		// record.
		TFIETask aFieTask=kwh.LoadRecord(id,"K");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
		TRTables FTbs=new TRTables();
		if(!aFieTask.getSTATUS().equals("1")){
			return;
		}
		// An empty condition string ends the task at once with status 3 and code -1201, before any
		// temp table name exists, so nothing is dropped.
		if(aFieTask.getREF_CONDITIONS().equals("")){
			aFieTask.setEND_TIME(new Date());
			aFieTask.setSTATUS("3");
			aFieTask.setREMARKS("-1201"); //Condition is empty,not process
			logger.warn("Condition is empty,not process!,-1201");
			kwh.FinishTask(aFieTask);
		}else{
			// A remark starting with "-" is one of the negative codes this class writes, so it is
			// cleared and not restored as the remark after a successful run.
			if (aFieTask.getREMARKS().length()>0 && aFieTask.getREMARKS().substring(0,1).equals("-")) {
				aFieTask.setREMARKS("");
			}
			FRemark=aFieTask.getREMARKS();
			FTbs.TableName="PF_K_"+sdf.format(new Date());
			uProcess.GetRbsData(aFieTask,FTbs);   //获取相关下发资料
			Boolean prepared=uProcess.PrepareData(FTbs);
			// No items in PList gives -1203 and a failed preparation gives -2100; the table is
			// dropped here because ExportProfile, whose finally block otherwise drops it, is not
			// called.
			if(FTbs.PList.size()==0 || !prepared){
				aFieTask.setEND_TIME(new Date());
				aFieTask.setSTATUS("3");
				aFieTask.setREMARKS(FTbs.PList.size()==0 ? "-1203" : "-2100");
				kwh.FinishTask(aFieTask);
				uProcess.dropTable(FTbs.TableName);
				return;
			}
			ExportProfile(FTbs,aFieTask,aFieTask.getREMARKS());
		}
	}
	public void ExportProfile(TRTables FTbs,TFIETask FieTask,String remark){
		try {
			logger.info("Start Task:"+FieTask.getID());
			String aTmp = "";
			// Element 0 is "start/end", element 1 the device model and element 4 the
			// slash-separated item codes; elements 2 and 3 are not read here.
			String[] aList = FieTask.getREF_CONDITIONS().split("\\|");
			// Status is set to failed up front so every early return below leaves it failed, while
			// the finally block still finishes the task and drops the table.
			FieTask.setSTATUS("3");
			if (aList.length<5){
				logger.warn("Task:"+FieTask.getID()+" REF_CONDITIONS:"+FieTask.getREF_CONDITIONS()+" Format error,Exit export.'");
				FieTask.setREMARKS("-1202");
				return;
			}
			String StartTime="";
			String EndTime="";
			String path="";
			Map<String,String> PerList=new HashMap<String, String>();
			Map<String,String> TimeCycleList =new HashMap<String, String>();
			String sMsg="";
			// The -1 limit keeps a trailing empty part, so "start/" yields an empty end that
			// defaults to the current time.
			String [] bFList=aList[0].split("/",-1);
			StartTime=bFList[0];
			if(!bFList[1].equals("")){
				EndTime=bFList[1];
			}else{
				EndTime=df.format(new Date());
			}
			if(aList[1].equals("")){
				sMsg="Task:"+FieTask.getID()+" Device Model can not be empty.";
				logger.info(sMsg);
				FieTask.setREMARKS("-2308");
				return;
			}else{
				// TimeCycleList is passed in alongside, and both maps are later handed to
				// GetPeriod for each item.
				PerList=uProcess.LoadProPeriod("0",aList[1],TimeCycleList);
			}

			//计算总量
			bFList=aList[4].split("/");
			if(bFList.length<1){
				sMsg="Task:"+FieTask.getID()+" Field item is empty.";
				logger.info(sMsg);
				FieTask.setREMARKS("-1203");
				return;
			}
			// An empty FILENAME gets a generated LoadProfile<yyyyMMddHHmmss>.xlsx under
			// /fie/export and the relative path is saved on the task; a given name is turned to
			// forward slashes and resolved under GFPath.
			path=FieTask.getFILENAME();
			if(path.equals("")) {
				aTmp="LoadProfile" + df1.format(new Date()) + ".xlsx";
				path=GFPath+"/fie/export/"+aTmp;
				FieTask.setFILENAME("/fie/export/"+aTmp);//将文件路径写入数据库，用于下载显示
			}else{
				path=path.replace("\\","/");
				path=GFPath+path;
			}
			File tempFile =new File(path);
			File filepath=tempFile.getParentFile();
			if (!filepath.exists() && !filepath.isDirectory())      //判断目录是否存在
			{
				logger.warn("path not exists,create path:"+path);
				filepath.mkdirs();//如果目录不存在就递归创建目录结构
			}
			// A failed delete is only logged; the FileOutputStream at the end truncates the file
			// anyway.
			if(tempFile.exists()){
				logger.warn("file exists,will be delete:"+tempFile);
				if (tempFile.delete()){
					logger.info("file delete success:"+tempFile);
				}else{
					logger.info("file delete fail:"+tempFile);
				}
			}
			TLastInfo LastInfo=new TLastInfo();
			XSSFWorkbook ExcelApp=new XSSFWorkbook();
			List<Sheet> sheet=new ArrayList<>();
			try{
				// Sheets are named Sheet01, Sheet11 and so on, then renamed to their item codes as
				// they are filled.
				for(int i=0;i<FTbs.CMDList.size();i++) {
					sheet.add(ExcelApp.createSheet("Sheet" + i + "1"));
				}
			} catch (Exception e1){
				sMsg = "Unable to call excel.exe! Exit task:" + FieTask.getID();
				logger.error(sMsg);
				FieTask.setREMARKS("-1204");
				return;
			}
			List<String> TimeList=new ArrayList<>();
			List <String> CMDDescList=new ArrayList<>();
			List<String> dList=new ArrayList<>();

			String SQL="";
			SQL="SELECT COUNT(*) AS v1 FROM am_device C left join am_customer D ON D.ID=C.CST_ID ";

			// The first 22 characters of RefInf are dropped and the rest is placed directly before
			// C.STATUS='0'; FTbs.Params supplies its bound values.
			if(!FTbs.RefInf.equals("")){
			    String atmp=FTbs.RefInf;
			    atmp=atmp.substring(22);
			    SQL+="WHERE "+atmp+" C.STATUS='0' ";
            }
			List<TGeneralResult> QryList=amrImportMapper.calcLoadCount(SQL,FTbs.Params);
			// TOTAL_COUNT is devices times item codes, e.g. 30 devices and 4 codes give 120;
			// Short.parseShort throws above 32767, which ends in the -2100 catch.
			LastInfo.setDeviceCount(Short.parseShort(QryList.get(0).getV1()));
			FieTask.setTOTAL_COUNT((short)(LastInfo.getDeviceCount()*bFList.length));
			LastInfo.setPos((short)0);
			if(FieTask.getTOTAL_COUNT()==0){
				sMsg = "'No Fileds need to be exported " + FieTask.getID();
				logger.info(sMsg);
				FieTask.setREMARKS("-1205");
				return;
			}
			FieTask.setSUCCESS_COUNT((short)0);
			// Adds one "code=description" entry per requested code found in PList, in request
			// order, so its index matches the sheet counter iIndex below.
			for (int i=0;i<bFList.length;i++) {
				if(FTbs.PList.contains(bFList[i])){
                    String ptct[];
					ptct=uProcess.GetPtctFlag(bFList[i]);
					CMDDescList.add(bFList[i]+'='+ptct[0]);
					dList.add(bFList[i]+'='+ptct[1]);
				}
			}
			// Mirrors the column order of the SELECT below, with READ_TIME standing for DATA_TIME;
			// split values are matched to it by position.
			List<String> FieldList=new ArrayList<>();
			FieldList.add("READ_TIME");
			FieldList.add("DEVICE_CODE");
			FieldList.add("DEVICE_NUM");
			FieldList.add("CNAME");
			FieldList.add("REF_CODE");
			String [] aStr=FTbs.F_ALL.split(",");
			for (int i=0;i<aStr.length;i++){
				FieldList.add(aStr[i]);
			}
			aTmp="DATA_TIME,DEVICE_CODE,DEVICE_NUM,CNAME,REF_CODE,"+FTbs.F_ALL;
			// Each row becomes one pipe-delimited string with a trailing pipe, e.g.
			// DATA_TIME||'|'||DEVICE_CODE||'|'||...
			aTmp=aTmp.replaceAll(",","||'|'||");
			// For dbtype 2 the time is formatted as text and a column named IN is quoted; any
			// other dbtype keeps the raw columns.
			if (!dbtype.equals("1")){
				if(dbtype.equals("2")) {
					aTmp=aTmp.replace("DATA_TIME","to_char(DATA_TIME,'yyyy-mm-dd hh24:mi:ss')");
					aTmp=aTmp.replaceAll("\\bIN\\b","\"IN\"");
				}
			}
			// Ordering by device then time keeps each meter's readings together, which the new-row
			// check below relies on.
			SQL="SELECT "+aTmp+"||'|' as v1 FROM "+FTbs.TableName+" ORDER BY DEVICE_CODE,DATA_TIME";
			List<TGeneralResult> amrfields =amrImportMapper.GeneralSQL(SQL);
			java.util.Date sTime;
			Calendar nowTime=Calendar.getInstance();
			String[] period;
			// Counts only codes present in PList and serves as the active sheet, the sheet list
			// index and the CMDDescList index.
			Short iIndex=-1;
			for (int i=0;i<=bFList.length-1;i++){
				if(!FTbs.PList.contains(bFList[i])){
					continue;
				}else{
					iIndex=(short)(iIndex+1);
				}
				// The part after "=" in the matching CMDList entry names the F_ALL column whose
				// value fills this sheet.
				String FieldDesc=FTbs.CMDList.get(FTbs.PList.indexOf(bFList[i])).split("=")[1];
                ExcelApp.setActiveSheet(iIndex);
                sTime=kwh.StrToDateTimeEx(StartTime);
                period=uProcess.GetPeriod(PerList,TimeCycleList,bFList[i]);
				Short iLen = Short.parseShort(period[0]);
				String TimeCycle=period[1];
                // The grid is built once, from the first exported item's period, and reused for
                // every later sheet.
                if (iIndex==0){
					TimeList.clear();
					// Steps from StartTime while still before EndTime, capped at 2000 columns;
					// e.g. one day at a 15-minute period gives 96 headers, 00:00 through 23:45.
					while ((sTime.before( kwh.StrToDateTimeEx(EndTime))) && (TimeList.size()<2000)) {
						// Seconds are written as a literal 00, so a READ_TIME lands in a column
						// only if its text matches exactly.
						SimpleDateFormat df3=new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
						TimeList.add(df3.format(sTime));
						nowTime.setTime(sTime);
						// Cycle 0 steps minutes, 1 hours, 2 days and 3 months; any other value
						// falls back to minutes.
						if(TimeCycle.equals("0")){
							nowTime.add(Calendar.MINUTE,iLen);
							sTime=nowTime.getTime();
						}else if(TimeCycle.equals("1")){
							nowTime.add(Calendar.HOUR,iLen);
							sTime=nowTime.getTime();
						}else if(TimeCycle.equals("2")){
							nowTime.add(Calendar.DAY_OF_MONTH,iLen);
							sTime=nowTime.getTime();
						}else if(TimeCycle.equals("3")){
							nowTime.add(Calendar.MONTH,iLen);
							sTime=nowTime.getTime();
						}else{
							nowTime.add(Calendar.MINUTE,iLen);
							sTime=nowTime.getTime();
						}
						// snap a one-second drift back onto the whole minute
						int seconds=sTime.getSeconds();
						if(seconds==1){
							nowTime.add(Calendar.SECOND,-1);
							sTime=nowTime.getTime();
						}else if(seconds==59){
							nowTime.add(Calendar.SECOND,+1);
							sTime=nowTime.getTime();
						}
					}
				}
				ExcelApp.setSheetName(ExcelApp.getActiveSheetIndex(),CMDDescList.get(iIndex).split("=")[0]);
				Short No=0;
				// Clearing the last meter for each sheet makes the first data row of every sheet
				// start a new meter row.
				LastInfo.setLastMeter("");
				String iReadTime="";
				Short line = 0;
				Short mAdd = 0;
				Short lastAdd = 0;
				Integer TimeIndex=0;
				Row row;
				Cell cell;
                Integer aSheetIndex=ExcelApp.getActiveSheetIndex();
				for (TGeneralResult iQry : amrfields) {
					Map<String,String> ValueList=new HashMap<>();
					String [] aValue=iQry.getV1().split("\\|");
					for(int x=0;x<aValue.length;x++){
						ValueList.put(FieldList.get(x),aValue[x]);//表头，数值
					}
					// Row 0 holds the title and row 1 the headers, with grid times from column 4
					// on; line then tracks the current meter row.
					if (line==0){
						sheet.get(aSheetIndex).createRow(0).createCell(0).setCellValue("Load Profile - "+CMDDescList.get(iIndex).split("=")[1]);
						row=sheet.get(aSheetIndex).createRow(1);
						row.createCell(0).setCellValue("SN");
						row.createCell(1).setCellValue("Meter No.");
						row.createCell(2).setCellValue("Full Name");
						row.createCell(3).setCellValue("Account No.");
						for (int j=0;j<=TimeList.size()-1;j++){
							if(j>2500){
								break;
							} //不显示2500列以后的数据
							row.createCell(j+4).setCellValue(TimeList.get(j));
						}
						line=1;
					}
					// A change of DEVICE_NUM opens a new numbered row, and progress is saved
					// through UpdateProcess after every 10 new meters; SUCCESS_COUNT grows across
					// all sheets.
					if (!LastInfo.getLastMeter().equals(ValueList.get("DEVICE_NUM"))){
						mAdd=(short)(mAdd+1);
						FieTask.setSUCCESS_COUNT((short)(FieTask.getSUCCESS_COUNT()+1));
						if(mAdd-lastAdd==10){
							kwh.UpdateProcess(FieTask);
							lastAdd=mAdd;
						}
						line=(short)(line+1);
						No=(short)(No+1);
						row=sheet.get(aSheetIndex).createRow(line);
						row.createCell(0).setCellValue(No.toString());
						row.createCell(1).setCellValue(ValueList.get("DEVICE_NUM"));
						row.createCell(2).setCellValue(ValueList.get("CNAME"));
						row.createCell(3).setCellValue(ValueList.get("REF_CODE"));
						TimeIndex=0;
					}
					iReadTime=ValueList.get("READ_TIME");
					// Readings whose time is not in the grid are skipped; found ones go to column
					// index+4 of the current meter row, an empty value as an empty string and an
					// unparsable one as -1.
					TimeIndex=TimeList.indexOf(iReadTime);
					Boolean timeFound= TimeIndex>=0;
					if (!timeFound){
						LastInfo.setLastTime(iReadTime);
						LastInfo.setLastMeter(ValueList.get("DEVICE_NUM"));
					}else{
						if(iReadTime.compareTo(TimeList.get(TimeIndex))==0){
							cell=sheet.get(aSheetIndex).getRow(line).createCell(TimeIndex+4);
							if(ValueList.get(FieldDesc)!=null && !ValueList.get(FieldDesc).equals("")){
								cell.setCellValue(getDoubleValue(ValueList.get(FieldDesc)));
							}else{
								cell.setCellValue("");
							}
						}
						LastInfo.setLastTime(iReadTime);
						LastInfo.setLastMeter(ValueList.get("DEVICE_NUM"));
					}
				}
			}

			// Reached only after all sheets are filled: status 2, the remark saved in execute is
			// restored, and the workbook is written and uploaded under the stored FILENAME.
			FieTask.setEND_TIME(new Date());
			FieTask.setSTATUS("2");
			FieTask.setREMARKS(FRemark);
			FieTask.setSUCCESS_COUNT(FieTask.getTOTAL_COUNT());
			try (FileOutputStream out = new FileOutputStream(path)) {
				ExcelApp.write(out);
			}
			kwh.upLoadFile(path, FieTask.getFILENAME());
			logger.info("K excel file write success-" + path);
		} catch (Throwable e1) {
			FieTask.setEND_TIME(new java.util.Date());
			FieTask.setSTATUS("3");
			FieTask.setREMARKS("-2100");
			e1.printStackTrace();
			logger.debug("Task :"+FieTask.getID()+" Export Profile Error:"+e1.getMessage());
		}finally {
			kwh.FinishTask(FieTask);
			uProcess.dropTable(FTbs.TableName);
		}
		logger.info("K Report Build finish.");
	}
	/**
	 * 将字符串转换为数值，无法解析时返回 -1
	 * @param value
	 * @return
	 */
	private Double getDoubleValue(String value) {
		// Double.parseDouble also throws for null, so null yields -1 as well.
		Double result = -1.0d;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
			return result;
		}
		return result;
	}
}
