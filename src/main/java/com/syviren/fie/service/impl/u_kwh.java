/*
 * Exports kWh usage records for one task to an .xlsx workbook on disk, then uploads the workbook
 * through MinIOUtils. execute loads the task row with LoadRecord and continues only when its
 * status is "1". ExportExcel then turns the pipe-separated conditions into a WHERE fragment with a
 * parameter map and queries the time values and detail records. It lays the records out either as
 * customer blocks with totals and merged cells, or as a grid of meters against times.
 * UpdateProcess pushes progress while the rows are built, and FinishTask writes the final status,
 * counts and remark back to the same task row.
 */
package com.syviren.fie.service.impl;

import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.AmrImport;
import com.syviren.fie.dto.MinIOUtils;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TLastInfo;
import com.syviren.fie.dto.TLoadDetail;
import com.syviren.fie.service.IProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

//电量和负荷数据导出
@Service
public class u_kwh implements IProcess {

    private final Logger logger = LoggerFactory.getLogger(u_kwh.class);

    /**
     * Base directory for output files, taken from the working directory. A stored FILENAME is
     * appended directly after it, so it needs a leading separator.
     */
    private String GFPath = System.getProperty("user.dir");

    /**
     * Mapper behind every task-row read and update and every export query in this class.
     */
    @Autowired
    AmrImportMapper amrImportMapper;

    /**
     * Used only by upLoadFile to send the finished workbook to storage.
     */
    @Autowired
    MinIOUtils minIoUtils;

    public u_kwh() {

    }

    @Override
    public void execute(String id) throws Exception {

        // Tasks of this class are looked up with type "J"; any status other than "1" returns
        // without writing anything back.
        TFIETask aFieTask = LoadRecord(id,"J");
        if(!aFieTask.getSTATUS().equals("1")){
            return;
        }
        // With empty conditions the task is closed at once as status "3" with remark "-1201", and
        // no file is created.
        if(aFieTask.getREF_CONDITIONS().equals(""))
        {
            aFieTask.setEND_TIME(new Date());
            aFieTask.setSTATUS("3");
            aFieTask.setREMARKS("-1201");
            logger.warn("Condition is empty,not process!,-1201");
            FinishTask(aFieTask);
        }else{
            ExportExcel(aFieTask,aFieTask.getREMARKS());
        }

    }

    //Execute finish update task result
    public void FinishTask(TFIETask aFieTask){

        // Copies the task's state into a fresh AmrImport keyed by the task ID, so the same row
        // that LoadRecord read is updated.
        AmrImport amrImport = new AmrImport();
        amrImport.setId(aFieTask.getID());
        amrImport.setType(aFieTask.getSTYPE());
        amrImport.setStatus(aFieTask.getSTATUS());
        amrImport.setRemarks(aFieTask.getREMARKS());
        amrImport.setTotalCount(aFieTask.getTOTAL_COUNT());
        amrImport.setSuccessCount(aFieTask.getSUCCESS_COUNT());
        try{
            amrImport.setStartTime(aFieTask.getSTART_TIME());
            amrImport.setEndTime(aFieTask.getEND_TIME());
        }catch (Exception ex){
            logger.error("",ex);
        }
        amrImportMapper.updateByPrimaryKeySelective(amrImport);

    }

    //Init Task
    public TFIETask LoadRecord(String Code, String sType){

        TFIETask fietask = new TFIETask();
        AmrImport amrImport = new AmrImport();
        amrImport.setId(Code);
        amrImport.setType(sType);
        // The probe object is replaced by the row returned from selectByID; every field below is
        // read from that result.
        amrImport = amrImportMapper.selectByID(amrImport);
        fietask.setID(amrImport.getId());
        fietask.setSTYPE(amrImport.getType());
        fietask.setREF_CONDITIONS(amrImport.getRefConditions());
        // A null filename becomes "", which ExportExcel takes as the signal to generate a
        // timestamped name.
        fietask.setFILENAME(amrImport.getFilename() == null ? "" : amrImport.getFilename());
        // Both times start at now; only END_TIME is reset later, so START_TIME records when
        // loading happened.
        fietask.setSTART_TIME(new Date());
        fietask.setEND_TIME(new Date());
        fietask.setSTATUS(amrImport.getStatus());
        fietask.setTOTAL_COUNT((short) 0);
        fietask.setSUCCESS_COUNT((short) 0);
        fietask.setREMARKS("");

        // A stored remark is carried over only if it is longer than three characters and does not
        // start with "-12". For example, "-1201" or "-1205" from an earlier run is dropped, while
        // "note" is kept.
        if(amrImport.getRemarks()!=null && amrImport.getRemarks().length()>3 && !amrImport.getRemarks().substring(0,3).equals("-12")){

            fietask.setREMARKS(amrImport.getRemarks());

        }
        return fietask;
    }

    //Ref_Conditions: 0:Customer/1:Device|Branch|Time type|Start/End time|Customer name|Device num|kWh min/max
    public void ExportExcel(TFIETask aFieTask,String remark){

        // The pipe is escaped because split takes a regex. split also drops trailing empty fields,
        // so "0|B1|0|s/e|Acme||" yields five elements and is rejected below.
        String[] aList = aFieTask.getREF_CONDITIONS().split("\\|");
        // Status is preset to "3" so every early return below records a failed task.
        aFieTask.setSTATUS("3");
        if(aList.length<7){
            logger.warn("Task:" + aFieTask.getID() + " REF_CONDITIONS:"+ aFieTask.getREF_CONDITIONS() + " Format error,Exit export.'");
            aFieTask.setREMARKS("-1201");
            FinishTask(aFieTask);
            return ;
        }

        // The -1 limit keeps a trailing empty part, so "s/" gives start "s" and an empty end.
        String[] bFList = aList[3].split("/", -1);
        String StartTime = bFList[0];
        String EndTime=  bFList[1];
        String iWhere ="";
        //the filter values are bound as parameters: iWhere holds only their #{p.xxx} markers
        Map<String,String> iParams = new HashMap<String,String>();
        String iBillDesc="";

        Integer TimeIndex=0;

        double sTotal=0;
        double sSTotal=0;
        double sETotal=0;

        // Field 2 picks the TIME_TYPE filter and the word "Day" or "Month" used in the
        // customer-mode headers.
        if(aList[2].equals("0")){
            iWhere  = " WHERE TIME_TYPE='0' ";
            iBillDesc="Day";
        }else if(aList[2].equals("1")){
            iWhere  = " WHERE TIME_TYPE='1' ";
            iBillDesc="Month";
        }
        // Each non-empty filter adds a #{p.key} marker to iWhere and puts its value in iParams
        // under the same key, so the mapper must always receive both together.
        if(!StartTime.equals("")){
            iWhere = iWhere + "AND NOW_TIME >=#{p.start} ";
            iParams.put("start", StartTime);
        }
        if(!EndTime.equals("")){
            iWhere = iWhere + "AND NOW_TIME<=#{p.end} ";
            iParams.put("end", EndTime);
        }
        if(!aList[1].equals("")){
            iWhere = iWhere + "AND BRANCH_CODE=#{p.branch} ";
            iParams.put("branch", aList[1]);
        }
        // The customer-name filter applies only in customer mode, and the device-number filter
        // only in device mode.
        if(aList[0].equals("0") && !aList[4].equals("")){
            iWhere = iWhere + "AND A.CST_ID=(SELECT ID FROM am_customer WHERE NAME=#{p.customer}) ";
            iParams.put("customer", aList[4]);
        }
        if(aList[0].equals("1") && !aList[5].equals("")){
            iWhere = iWhere + "AND A.DEVICE_ID=(SELECT ID FROM am_device WHERE DEVICE_NUM=#{p.device}) ";
            iParams.put("device", aList[5]);
        }
        if(!aList[6].equals("")){
            // Unlike the time range, this split has no limit. "10/" therefore gives ["10"] and
            // sets only a minimum, while "/20" gives ["", "20"] and sets only a maximum.
            bFList = aList[6].split("/");
            if(bFList.length>=1  && !bFList[0].equals("")){
                iWhere = iWhere + "AND TOTAL_KWH >= #{p.min} ";
                iParams.put("min", bFList[0]);
            }
            if(bFList.length==2 && !bFList[1].equals("")){
                iWhere = iWhere + "AND TOTAL_KWH <= #{p.max} ";
                iParams.put("max", bFList[1]);
            }
        }

        XSSFSheet sheet;
        XSSFWorkbook ExcelApp;
        String iReadTime;
        String path;

        path = aFieTask.getFILENAME();
        String aTmp = "";

        SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
        // With no stored name, the file is "LoadProfile" plus a yyyyMMddHHmmss stamp under GFPath,
        // and that full path is saved back into FILENAME. A stored name such as "\out\a.xlsx"
        // becomes GFPath + "/out/a.xlsx".
        if(path.equals("")){
            aTmp = "LoadProfile" + df.format(new Date())  + ".xlsx";
            path = GFPath + "/" + aTmp;
            aFieTask.setFILENAME(path);
        }else{
            path = path.replace("\\","/");
            path = GFPath + path;
        }
        File tempFile = new File(path ); //新建一个文件
        File filepath = tempFile.getParentFile(); //文件所在目录
        // Missing parent directories are created, and an existing file is removed so the write
        // below replaces it.
        if (!filepath.exists() && !filepath.isDirectory()) {
            logger.warn("path not exists,create path:" + path);
            filepath.mkdirs();//如果filepath这个途径不存在，就创建这个路径
        }
        if (tempFile.exists()) {//如果这个文件已经存在了
            logger.warn("file exists,will be delete:" + tempFile);
            if (tempFile.delete()) {
                logger.info("file delete success:" + tempFile);
            } else {
                logger.info("file delete fail:" + tempFile);
            }
        }

        // Holds the previous record's customer, meter and time, plus the row index where the
        // current customer block starts.
        TLastInfo LastInfo = new TLastInfo();

        ExcelApp = new XSSFWorkbook();//生成Excel表
        sheet = ExcelApp.createSheet("ExportDataFromAMI");   //生成工作表


        // The time values from loadKwhNowTime, in query order; device mode turns them into column
        // headers and looks up each record's column in them.
        List<String> TimeList = new ArrayList<String>();
        List<TGeneralResult> aResultList;
        aResultList = amrImportMapper.loadKwhNowTime(iWhere, iParams);
        for (TGeneralResult iQry : aResultList) {
            TimeList.add(iQry.getV1());
        }

        List<TLoadDetail> aLoadDetail = null;
        // Customer mode ("0") uses loadKwhRecords1 and every other mode uses loadKwhRecords2, with
        // the same WHERE fragment and parameters.
        if(aList[0].equals("0")){
            aLoadDetail = amrImportMapper.loadKwhRecords1(iWhere, iParams);
        }else{
            aLoadDetail = amrImportMapper.loadKwhRecords2(iWhere, iParams);
        }

        aFieTask.setTOTAL_COUNT((short)aLoadDetail.size());
        LastInfo.setPos((short)0);
        // With no records, the task finishes as status "3" (set at the start) with remark "-1205",
        // and no workbook is written.
        if(aFieTask.getTOTAL_COUNT()==0){
            logger.info("No Data to be exported :" + aFieTask.getID());
            aFieTask.setEND_TIME(new Date());
            aFieTask.setREMARKS("-1205");
            FinishTask(aFieTask);
            return;
        }

        aFieTask.setSUCCESS_COUNT((short)0);
        LastInfo.setLastMeter("");
        LastInfo.setLastValue("");
        LastInfo.setLastTime("");
        // line is the index of the last row written; it reaches 1 after the header row, and the
        // first block starts at row 2.
        LastInfo.setLastIndex((short)2);
        Short line=0;
        Short mAdd=0;
        Short lastAdd=0;
        if(aList[0].equals("0")){
            for (TLoadDetail iDetail : aLoadDetail) {

                aFieTask.setSUCCESS_COUNT((short)(aFieTask.getSUCCESS_COUNT()+1));

                //Update record to database
                mAdd = (short)(mAdd+1);
                // Progress is written back every 50 records here, and every 10 in device mode.
                if((mAdd-lastAdd)>=50){
                    UpdateProcess(aFieTask);
                    lastAdd=mAdd;
                }

                // The header row is built once, at row 0; column 0 stays empty in this layout.
                if(line==0){

                    Row row = sheet.createRow(0);
                    //设置列名
                    row.createCell(1).setCellValue("CST ID");
                    row.createCell(2).setCellValue("CST Name");
                    row.createCell(3).setCellValue("Billing " + iBillDesc);
                    row.createCell(4).setCellValue("Used kWh");
                    row.createCell(5).setCellValue("Device Num");
                    row.createCell(6).setCellValue("Description");
                    row.createCell(7).setCellValue("Used kWh");
                    row.createCell(8).setCellValue("Last " + iBillDesc + " kWh");
                    row.createCell(9).setCellValue("Current " + iBillDesc + " kWh");
                    line = (short)(line+1);
                }

                //不同客户，或同一客户时间不同且计量点非空时插入Total和客户名
                if(!LastInfo.getLastValue().equals(iDetail.getCstID())
                    || (!LastInfo.getLastTime().equals(iDetail.getNowTime()) && !iDetail.getDeviceNum().equals(""))  || line==1) {

                        // A new block starts when the customer changes, when the time changes on a
                        // record that has a device number, or on the first record (line==1).
                        // Except on the first record, the previous block is closed first: a Total
                        // row sums columns 7-9 over rows LastIndex..line-1, and columns 1-4 are
                        // merged over the block. For example, a block on rows 2-4 gets its Total
                        // on row 5 and merges rows 2-5.
                        if(!LastInfo.getLastMeter().equals("")){
                            if(line!=1) {
                                //上一个表的未读使用完毕
                                line = (short) (line + 1);
                                Row row = sheet.createRow(line);
                                row.createCell(5).setCellValue("Total");
                                sTotal = 0; sSTotal = 0; sETotal = 0;
                                for (int j = LastInfo.getLastIndex(); j <= line - 1; j++) {
                                    sTotal = sTotal + sheet.getRow(j).getCell(7).getNumericCellValue();
                                    sSTotal = sSTotal + sheet.getRow(j).getCell(8).getNumericCellValue();
                                    sETotal = sETotal + sheet.getRow(j).getCell(9).getNumericCellValue();
                                }
                                row.createCell(7).setCellValue(sTotal);
                                row.createCell(8).setCellValue(sSTotal);
                                row.createCell(9).setCellValue(sETotal);
                                CellRangeAddress region = new CellRangeAddress(LastInfo.getLastIndex(), line, 1, 1);
                                sheet.addMergedRegion(region);
                                region = new CellRangeAddress(LastInfo.getLastIndex(), line, 2, 2);
                                sheet.addMergedRegion(region);
                                region = new CellRangeAddress(LastInfo.getLastIndex(), line, 3, 3);
                                sheet.addMergedRegion(region);
                                region = new CellRangeAddress(LastInfo.getLastIndex(), line, 4, 4);
                                sheet.addMergedRegion(region);

                                // The block's total kWh and its billing time (with dashes removed)
                                // go into the first row, the top-left cell of each merged range.
                                sheet.getRow(LastInfo.getLastIndex()).createCell(4).setCellValue(sTotal);
                                sheet.getRow(LastInfo.getLastIndex()).createCell(3).setCellValue(LastInfo.getLastTime().replace("-", ""));
                                //账单日和用电量写在块的第一行（合并单元格的左上角）
                            }
                        }
                        // The customer code and name go on the row after line, and that row
                        // becomes the new block start. The device row added below reuses this row
                        // through CellUtil.getRow.
                        Row row = sheet.createRow(line+1);
                        row.createCell(1).setCellValue(iDetail.getCCode());
                        row.createCell(2).setCellValue(iDetail.getCstName());
                        //插入一条
                        LastInfo.setLastIndex((short)(line+1));
                }

                // CellUtil.getRow returns the existing row at line or creates it.
                Row row = CellUtil.getRow(line, sheet);

                //不相同计量点和相同计量点时间不同则插入新行
                if(LastInfo.getLastMeter().equals(iDetail.getDeviceNum())==false ||
                        (LastInfo.getLastMeter().equals(iDetail.getDeviceNum()) &&  LastInfo.getLastTime().equals(iDetail.getNowTime())==false)) {

                    // A new device row is added when the meter changes, or when the same meter has
                    // a new time. Otherwise the values below overwrite columns 7-9 of the current
                    // row.
                    line = (short) (line + 1);
                    row = CellUtil.getRow(line, sheet);
                    //插入计量点
                    row.createCell(5).setCellValue(iDetail.getDeviceNum());
                    row.createCell(6).setCellValue(iDetail.getDName());

                    TimeIndex = 0;
                }

                // These cells are written as numbers because the block totals read them back with
                // getNumericCellValue.
                row.createCell(7).setCellValue(iDetail.getTotalKwh().doubleValue());
                row.createCell(8).setCellValue(iDetail.getTotalKwhStart().doubleValue());
                row.createCell(9).setCellValue(iDetail.getTotalKwhEnd().doubleValue());

                // These values drive the block and row decisions for the next record.
                LastInfo.setLastTime(iDetail.getNowTime());
                LastInfo.setLastValue(iDetail.getCstID());
                LastInfo.setLastName(iDetail.getCstName());
                LastInfo.setLastMeter(iDetail.getDeviceNum());
            }

            // After the loop the final block is closed the same way, on the row after the last
            // device row.
            line = (short) (line + 1);
            Row row = sheet.getRow(line);
            if(row==null){
                row = sheet.createRow(line);
            }
            row.createCell(5).setCellValue("Total");
            // Each pass sums columns 7-9 over rows LastIndex..line-1 of the last block and writes
            // them to the Total row; the range does not depend on i.
            for (int i = 0; i <= TimeList.size() - 1; i++) {
                sTotal = 0;
                sSTotal = 0;
                sETotal = 0;
                for(int j=LastInfo.getLastIndex();j<=line-1;j++) {
                    sTotal = sTotal + sheet.getRow(j).getCell(7).getNumericCellValue();
                    sSTotal = sSTotal + sheet.getRow(j).getCell(8).getNumericCellValue();
                    sETotal = sETotal + sheet.getRow(j).getCell(9).getNumericCellValue();
                }
                row.createCell( 7).setCellValue(sTotal);
                row.createCell( 8).setCellValue(sSTotal);
                row.createCell( 9).setCellValue(sETotal);
            }
            CellRangeAddress region = new CellRangeAddress(LastInfo.getLastIndex(),line,1, 1);
            sheet.addMergedRegion(region);
            region = new CellRangeAddress(LastInfo.getLastIndex(),line,2, 2);
            sheet.addMergedRegion(region);
            region = new CellRangeAddress(LastInfo.getLastIndex(),line,3, 3);
            sheet.addMergedRegion(region);
            region = new CellRangeAddress(LastInfo.getLastIndex(),line,4, 4);
            sheet.addMergedRegion(region);

            // As with earlier blocks, the last block's first row receives the total kWh and its
            // billing time without dashes.
            sheet.getRow(LastInfo.getLastIndex()).createCell(4).setCellValue(sTotal);
            sheet.getRow(LastInfo.getLastIndex()).createCell(3).setCellValue(LastInfo.getLastTime().replace("-", ""));

        }else if(aList[0].equals("1")){

            for (TLoadDetail iDetail : aLoadDetail) {
                    aFieTask.setSUCCESS_COUNT((short)(aFieTask.getSUCCESS_COUNT()+1));

                    //Update record to database
                    mAdd = (short)(mAdd+1);
                    if((mAdd-lastAdd)==10){
                        UpdateProcess(aFieTask);
                        lastAdd=mAdd;
                    }

                    // Columns 0 and 1 hold meter number and description; each time in TimeList
                    // gets its own column from 2 onward, so three times fill columns 2-4.
                    if(line==0){
                        Row row = sheet.createRow(0);
                        //设置列名
                        row.createCell(0).setCellValue("MeterNo");
                        row.createCell(1).setCellValue("Description");
                        for(int i=0;i<=TimeList.size()-1;i++){
                            row.createCell(i+2).setCellValue(TimeList.get(i) + "(kwh)");
                        }
                        line = (short)(line+1);
                    }

                Row row = sheet.getRow(line);
                if(row==null){
                    row = sheet.createRow(line);
                }

                // A meter number that differs from the previous one moves to the next row, except
                // on the first record. A meter whose records are not contiguous therefore gets
                // another row.
                if(LastInfo.getLastMeter().equals(iDetail.getDeviceNum())==false){
                    if(!LastInfo.getLastMeter().equals("")){
                        line = (short)(line+1);
                        TimeIndex=0;
                        row = sheet.getRow(line);
                        if(row==null){
                            row = sheet.createRow(line);
                        }
                    }
                    row.createCell(0).setCellValue(iDetail.getDeviceNum());
                    row.createCell(1).setCellValue(iDetail.getDName());
                }

                // The value's column is the record's time position in TimeList plus 2; a time at
                // index 1 lands in column 3. A time missing from the list is skipped, and the
                // value is written as text here.
                iReadTime = iDetail.getNowTime();
                TimeIndex = TimeList.indexOf(iReadTime);

                if(TimeIndex!=-1){
                    row.createCell(TimeIndex+2).setCellValue(String.valueOf(iDetail.getTotalKwh()));
                }

                LastInfo.setLastTime(iReadTime);
                LastInfo.setLastMeter(iDetail.getDeviceNum());


            }
        }

        // Reaching this point marks the task as status "2" with SUCCESS_COUNT equal to
        // TOTAL_COUNT.
        aFieTask.setEND_TIME(new Date());
        aFieTask.setSTATUS("2");
        aFieTask.setSUCCESS_COUNT(aFieTask.getTOTAL_COUNT());

        // The stored FILENAME becomes the upload name. It is the full generated path when none was
        // stored, and otherwise the original value with its backslashes.
        aTmp = aFieTask.getFILENAME();

        FileOutputStream out = null;
        try {
            // A failed write turns the task back to status "3" with remark "-2100".
            out = new FileOutputStream(path);
            ExcelApp.write(out);
        } catch (IOException ex) {
            logger.error("",ex);
            aFieTask.setSTATUS("3");
            aFieTask.setREMARKS("-2100");
        } finally{
            // The task row is updated before the stream is closed, and an upload is attempted
            // whether or not the write succeeded.
            FinishTask(aFieTask);
            try {
                if (out != null) {
                    out.close();
                }
                upLoadFile(path,aTmp);
            } catch (IOException ex) {
                logger.error("",ex);
            }
        }

    }

    //Update Task Process
    public void UpdateProcess(TFIETask FieTask){
        // Writes both counters as strings to the row with the task's ID; ExportExcel calls this
        // periodically while it builds rows.
        amrImportMapper.updateImport(FieTask.getTOTAL_COUNT().toString(),FieTask.getSUCCESS_COUNT().toString(),FieTask.getID());
        
    }

    //Load Device period and profile
    public Map<String,String> LoadProPeriod(String sType, String sDeviceModel){
        // Builds a map from V2 to "V4/period", where V3 gives the period and "0" is replaced by
        // "15". Type "0" queries by model and "1" by device, and a later row with the same V2
        // overwrites an earlier one.
        Map<String,String> aList = new HashMap<String,String>();
        List<TGeneralResult> QryList = null;
        String sPeriod="";

        if(sType.equals("0")){  //按型号
            QryList = amrImportMapper.qryCaptureInfoByModel(sDeviceModel);
        }else if(sType.equals("1")){    //按设备
            QryList = amrImportMapper.qryCaptureInfoByDevice(sDeviceModel);
        }
        for (TGeneralResult aQry : QryList) {
            sPeriod = aQry.getV3();
            if(sPeriod.equals("0")){sPeriod="15";}
            aList.put(aQry.getV2(), aQry.getV4() + "/" + sPeriod);
        }

        return aList;
    }

    public String[] GetPeriod(Map<String,String> PerList,String sField){
        // Splits the "first/second" value stored under sField into two parts. A missing first part
        // becomes "15" and a missing second part becomes "0", and an empty map gives ["15","0"].
        // For example, "5/30" gives ["5","30"] and "/30" gives ["15","30"].
        String[] Result = new String[2];
        if(PerList.size()==0){
            Result[0]="15";
        }else if(PerList.get(sField).split("/")[0].equals("")){
            Result[0]="15";
        }else{
            Result[0] = PerList.get(sField).split("/")[0];
        }

        if(PerList.size()==0){
            Result[1]="0";
        }else if(PerList.get(sField).split("/")[1].equals("")){
            Result[1]="0";
        }else{
            Result[1] = PerList.get(sField).split("/")[1];
        }

        return Result;

    }

    //Format Time
    public Date StrToDateTimeEx(String sText){
        // Parses "yyyy-MM-dd HH:mm:ss"; any failure, including a null or malformed text, returns
        // the current time instead of throwing.
        try{
            SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return df.parse(sText);
        }catch (Exception ex) {
            return new Date();
        }
    }
    
    public String upLoadFile(String sfile ,String name){

        try {
            // The file is wrapped in a MockMultipartFile with name as both field and file name and
            // content type text/plain. The result of minIoUtils.upload is returned, or "upload
            // fail" after an IOException.
            File file = new File(sfile);
            FileInputStream input = new FileInputStream(file);
            MultipartFile multipartFile = new MockMultipartFile(name, name,
                    "text/plain", input);
            return minIoUtils.upload(multipartFile);
        } catch (IOException e) {
            logger.error("upload file to server fail-" + sfile);
            logger.error("",e);
        }


        return "upload fail";
    }

}
