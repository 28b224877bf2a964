/*
 * Exports one month of readings for a fixed list of 64 item codes into a delimited file with one
 * line per meter, then zips it, records the zip name in amr_import and uploads it. execute loads
 * the type "I" task through u_kwh and runs ExportProfile when the task is ready. ExportProfile
 * writes a header line, then one line for each run of same-meter rows, placing values through
 * GetFieldIndex into a 64-slot buffer that GetLine drains. The df1, df and FRemark fields live on
 * the service instance and are reused across calls.
 */
package com.syviren.fie.service.impl;

import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.AmrImport;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TLastInfo;
import com.syviren.fie.service.IProcess;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class u_bfn_process implements IProcess{


  private final Logger logger = LoggerFactory.getLogger(u_bfn_process.class);

	/**
	 * df1 gives the timestamp used in generated file names, while df reads and writes the month
	 * window, matching the "-01 00:00:00" suffix.
	 */
	private SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmss");
	private String GFPath = System.getProperty("user.dir");
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the task's remark from before the export, so that it can be put back when the export
	 * succeeds.
	 */
	private String FRemark = "";

	@Autowired
	AmrImportMapper amrImportMapper;
	@Autowired
	u_kwh kwh;
	@Autowired
	u_profile_process uprocess;


	@Override
	public void execute(String id) throws Exception {
		AmrImport amrImport = new AmrImport();
		TFIETask aFieTask = kwh.LoadRecord(id,"I");
		if (!aFieTask.getSTATUS().equals("1"))
			return;
		// 判断参数是否填写完毕
		if (aFieTask.getREF_CONDITIONS().equals("")) {
			aFieTask.setEND_TIME(new Date());
			aFieTask.setSTATUS("3");
			aFieTask.setREMARKS("-1201");
			logger.warn("Condition is empty,not process!,-1201");
		} else {
			FRemark = aFieTask.getREMARKS();
			ExportProfile(aFieTask,aFieTask.getREMARKS());
		}
		amrImport.setId(id);
		amrImport.setType(aFieTask.getSTYPE());
		amrImport.setStatus(aFieTask.getSTATUS());
		amrImport.setRemarks(aFieTask.getREMARKS());
		amrImport.setTotalCount(aFieTask.getTOTAL_COUNT());// 总测量点数
		amrImport.setSuccessCount(aFieTask.getSUCCESS_COUNT());// 成功测量点数
		amrImport.setStartTime(aFieTask.getSTART_TIME());// 设置开始时间
		amrImport.setEndTime(aFieTask.getEND_TIME());// 设置结束时间
		amrImportMapper.updateByPrimaryKeySelective(amrImport);


	}

	private String LoadSplit() {
		// 解析上送分隔符
		return amrImportMapper.loadSepart().getV1();
	}

	/**
	 * Status "3" is set first, so any exception leaves the task failed; only a completed run
	 * reaches status "2" below.
	 */
	public void ExportProfile(TFIETask FieTask, String remark) {
		try {
			FieTask.setSTATUS("3");
			Calendar nowTime2 = Calendar.getInstance();
			// REF_CONDITIONS must be a month in yyyy-MM form, or parse throws and the task ends
			// with -2100. The window is shifted one month on, so for month M it runs from the
			// first of M+1 to the first of M+2.
			String StartTime = FieTask.getREF_CONDITIONS() + "-01 00:00:00";
			nowTime2.setTime(df.parse(StartTime));
			nowTime2.add(Calendar.MONTH, 1);
			StartTime = df.format(nowTime2.getTime());
			nowTime2.add(Calendar.MONTH, 1);
			String EndTime = df.format(nowTime2.getTime());
			// --------------结束-时间转换------------------

			String split = LoadSplit();
			// sP is ";" when the file separator is "," and "," for any other separator. It is
			// passed only to bfnLoadField.
			String sP = ",";
			if (split.equals(",")) {
				sP = ";";
			}

			// --------------写入-用电量-数据-------------------

			String path = FieTask.getFILENAME();
			// 根据用电量项目来组分表头
			String iWhere = "'03130102','03230102','03330102','03030102','03140102','03240102', '03340102','03040102','03150102','03250102','03350102','03050102','03160102','03260102','03360102', '03060102','03170102','03270102','03370102','03070102','03180102','03280102','03380102','03080102', '03190102','03290102','03390102','03090102','031A0112','032A0112','033A0112','030A0112','031B0102', '032B0102','033B0102','030B0102','031C0102','032C0102','033C0102','030C0102','03131102','03231102', '03331102','03132102','03232102','03332102','03141102','03241102','03341102','03142102','03242102', '03342102','04031106','04032106','04033106','04051106','04052106','04053106','03460102','03460202', '03460302','03461102','03461202','03461302'";
			// When no file name is stored, a timestamped BFN file is created in GFPath and its
			// full path is kept in FILENAME, which later names the zip.
			if (path.equals("")) {
				String aTmp = "BFN" + df1.format(new Date()) + ".csv";
				path = GFPath + "/" + aTmp;
				FieTask.setFILENAME(path);
			} else {
				// Backslashes become slashes before the ".." check, so a\..\b is rejected too. The
				// name is joined to GFPath as plain text, so /exp/a.csv becomes GFPath/exp/a.csv.
				path = path.replace("\\", "/");
				if (hasParentSegment(path)) {
					throw new IllegalArgumentException("Invalid file name:" + path);
				}
				path = GFPath + path;
			}
			File tempFile = new File(path);
			File filepath = tempFile.getParentFile();
			// 判断目录是否存在
			if (!filepath.exists() && !filepath.isDirectory()) {
				logger.warn("path not exists,create path:" + path);
				filepath.mkdirs();
			}
			if (tempFile.exists()) {
				logger.warn("file exists,will be delete:" + tempFile);
				if (tempFile.delete()) {
					logger.info("file delete success:" + tempFile);
				} else {
					logger.info("file delete fail:" + tempFile);
				}
			}
			TLastInfo LastInfo = new TLastInfo();
			List<String> aList = new ArrayList<String>();
			List<String> bList = new ArrayList<String>();

			// 总共测量点数
			FieTask.setSUCCESS_COUNT((short) 0);
			List<TGeneralResult> QryList = amrImportMapper.bfnLoadField(sP,iWhere);
			// bList is the 64-slot row buffer shared by the header and every meter line; GetLine
			// empties it after each line.
			for (int i = 0; i <= 63; i++) {
				bList.add("");
			}
			Short sIndex = 0;
			for (TGeneralResult iQry : QryList) {
				sIndex = GetFieldIndex(iQry.getV1());
				if (sIndex != -1) {
					bList.set(sIndex,  iQry.getV2());
				}
			}
			aList.add(GetLine(split, "Meter Num", bList));

			// Rows carry the meter (V1), value (V2) and code (V3), and each meter's rows must
			// arrive together. TOTAL_COUNT counts changes of meter, so meters A, A, B, A count as
			// 3, and A gets two lines.
			QryList = amrImportMapper.bfnLoadRecord(StartTime,EndTime,iWhere);
			LastInfo.setLastMeter("");
			for (TGeneralResult iQry : QryList) {
				if (!LastInfo.getLastMeter().equals(iQry.getV1())) {
					FieTask.setTOTAL_COUNT((short) (FieTask.getTOTAL_COUNT() + 1));
				}
				LastInfo.setLastMeter(iQry.getV1());
			}
			LastInfo.setDeviceCount(FieTask.getTOTAL_COUNT());// 设备数量
			LastInfo.setLastMeter("");
			sIndex =0;
			Short mAdd = 0;
			Short lastAdd = 0;
			// The previous meter's line is written only when the first row of the next meter
			// arrives. The empty starting value keeps the very first row from writing a line.
			for (TGeneralResult iQry : QryList) {
				if (!LastInfo.getLastMeter().equals(iQry.getV1()) &&
					(!LastInfo.getLastMeter().equals(""))) {
					mAdd = (short)(mAdd + 1);
					FieTask.setSUCCESS_COUNT((short)(FieTask.getSUCCESS_COUNT() + 1));
					// Progress is pushed after every 10 written meters, that is at 10, 20, 30 and
					// so on.
					if (mAdd - lastAdd == 10) {
						kwh.UpdateProcess(FieTask);
						lastAdd = mAdd;
					}
					aList.add(GetLine(split, LastInfo.getLastMeter(), bList));
				}
				// A later row with the same code for the same meter overwrites the earlier value
				// in its slot, and a null code throws in GetFieldIndex.
				sIndex = GetFieldIndex( iQry.getV3());
				if (sIndex != -1) {
					// With ";" as the separator, semicolons inside a value become commas, so the
					// value stays in one column.
					if (split.equals(";")) {
						bList.set(sIndex, iQry.getV2().replace(";", ","));
					} else {
						bList.set(sIndex, iQry.getV2());
					}
				}
				LastInfo.setLastTime( df.format(new Date()));
				LastInfo.setLastValue( iQry.getV2());
				LastInfo.setLastTime( iQry.getV3());
				LastInfo.setLastMeter( iQry.getV1());
			}
			// 最后一条记录
			FieTask.setSUCCESS_COUNT(FieTask.getTOTAL_COUNT());// 成功测量点数
			aList.add(GetLine(split, LastInfo.getLastMeter(), bList));

			if (aList.size() > 0) {
				FileWriter writer = new FileWriter(path);
				writer.write(String.join("\r\n", aList));
				writer.close();
				logger.info("File Saved:" + path);
			}

			LastInfo.setPos((short) (LastInfo.getPos() + LastInfo.getDeviceCount()));
			FieTask.setSUCCESS_COUNT(LastInfo.getPos());// 成功测量点数
			kwh.UpdateProcess(FieTask);

			FieTask.setSTATUS("2");
			FieTask.setEND_TIME(new Date());
			// Restores the remark saved in execute, so a successful run keeps the task's earlier
			// remark.
			FieTask.setREMARKS(FRemark);

			String FilePath = path;
			// The zip sits beside the file and takes the text before the first dot as its name, so
			// a.b.csv gives a.zip.
			path=filepath+"/"+tempFile.getName().split("\\.")[0]+".zip";

			boolean flag = uprocess.zipCompress(FilePath, path);
			if(!flag)
			{
				logger.error("Compress to zip failed!");
			}
			
			File file = new File(path);
			// The stored file name is cut in the same way and saved through escaped SQL, then the
			// uncompressed file is deleted.
			if (file.exists()) {
				// File rename

				String newName = FieTask.getFILENAME().split("\\.")[0] + ".zip";
				String SQL = "UPDATE amr_import SET FILENAME='" + escapeSql(newName) + "' WHERE ID='" + escapeSql(FieTask.getID())+ "' AND TYPE='" + escapeSql(FieTask.getSTYPE()) + "'";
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
			kwh.upLoadFile(path, FieTask.getFILENAME());
		} catch (Exception e1) {
			FieTask.setEND_TIME(new Date());
			FieTask.setSTATUS("3");
			FieTask.setREMARKS("-2100");
			e1.printStackTrace();
			logger.debug("Task :" + FieTask.getID() + " Export Profile Error:" + e1.getMessage());
		} finally {
			// Runs on every path, so FinishTask receives the task in its final success or failure
			// state.
			kwh.FinishTask(FieTask);
		}
	}

	// 转义单引号,防止拼接SQL时注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns true when any slash-separated segment, after trimming, is exactly "..", so x/ .. /y
	 * is caught but x..y is not.
	 */
	private static boolean hasParentSegment(String value) {
		for (String segment : value.split("/")) {
			if (segment.trim().equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the meter, then the separator plus each of the 64 slots, and then clears every slot.
	 * With separator "," and only slot 0 holding 5, meter M1 gives M1,5 followed by 63 commas.
	 */
	private String GetLine(String split, String iMeter, List<String> bList) {
		String Tmp = "";
		String Result;
		for (int m = 0; m <= 63; m++) {
			if (bList.size() >= m) {
				Tmp = Tmp + split + bList.get(m);
			}
		}
		Result = iMeter + Tmp;
		for (int m = 0; m <= 63; m++) {
			bList.set(m,"");
		}
		return Result;
	}

	/**
	 * Maps each of the 64 item codes to its column index and any other code to -1. A null code
	 * throws NullPointerException from the switch.
	 */
	private Short GetFieldIndex( String sCMD) {
		Short Result = -1;
		switch (sCMD) {
			case "03130102":
				Result = 0;
				break;
			case "03230102":
				Result = 1;
				break;
			case "03330102":
				Result = 2;
				break;
			case "03030102":
				Result = 3;
				break;
			case "03140102":
				Result = 4;
				break;
			case "03240102":
				Result = 5;
				break;
			case "03340102":
				Result = 6;
				break;
			case "03040102":
				Result = 7;
				break;
			case "03150102":
				Result = 8;
				break;
			case "03250102":
				Result = 9;
				break;
			case "03350102":
				Result = 10;
				break;
			case "03050102":
				Result = 11;
				break;
			case "03160102":
				Result = 12;
				break;
			case "03260102":
				Result = 13;
				break;
			case "03360102":
				Result = 14;
				break;
			case "03060102":
				Result = 15;
				break;
			case "03170102":
				Result = 16;
				break;
			case "03270102":
				Result = 17;
				break;
			case "03370102":
				Result = 18;
				break;
			case "03070102":
				Result = 19;
				break;
			case "03180102":
				Result = 20;
				break;
			case "03280102":
				Result = 21;
				break;
			case "03380102":
				Result = 22;
				break;
			case "03080102":
				Result = 23;
				break;
			case "03190102":
				Result = 24;
				break;
			case "03290102":
				Result = 25;
				break;
			case "03390102":
				Result = 26;
				break;
			case "03090102":
				Result = 27;
				break;
			case "031A0112":
				Result = 28;
				break;
			case "032A0112":
				Result = 29;
				break;
			case "033A0112":
				Result = 30;
				break;
			case "030A0112":
				Result = 31;
				break;
			case "031B0102":
				Result = 32;
				break;
			case "032B0102":
				Result = 33;
				break;
			case "033B0102":
				Result = 34;
				break;
			case "030B0102":
				Result = 35;
				break;
			case "031C0102":
				Result = 36;
				break;
			case "032C0102":
				Result = 37;
				break;
			case "033C0102":
				Result = 38;
				break;
			case "030C0102":
				Result = 39;
				break;
			case "03131102":
				Result = 40;
				break;
			case "03231102":
				Result = 41;
				break;
			case "03331102":
				Result = 42;
				break;
			case "03132102":
				Result = 43;
				break;
			case "03232102":
				Result = 44;
				break;
			case "03332102":
				Result = 45;
				break;
			case "03141102":
				Result = 46;
				break;
			case "03241102":
				Result = 47;
				break;
			case "03341102":
				Result = 48;
				break;
			case "03142102":
				Result = 49;
				break;
			case "03242102":
				Result = 50;
				break;
			case "03342102":
				Result = 51;
				break;
			case "04031106":
				Result = 52;
				break;
			case "04032106":
				Result = 53;
				break;
			case "04033106":
				Result = 54;
				break;
			case "04051106":
				Result = 55;
				break;
			case "04052106":
				Result = 56;
				break;
			case "04053106":
				Result = 57;
				break;
			case "03460102":
				Result = 58;
				break;
			case "03460202":
				Result = 59;
				break;
			case "03460302":
				Result = 60;
				break;
			case "03461102":
				Result = 61;
				break;
			case "03461202":
				Result = 62;
				break;
			case "03461302":
				Result = 63;
				break;
			default:
				break;
		}
		return Result;
	}

}
