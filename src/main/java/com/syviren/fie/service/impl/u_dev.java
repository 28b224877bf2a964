/*
 * Imports a device list from an XML file on an FTP server into the asset tables and records
 * per-device results and counts on an import record. execute loads the import record and reads the
 * FTP settings from a dictionary row. It then parses the first remote file whose name contains the
 * record's reference text with parseXML2 and passes the devices to processAssetDev.
 * processAssetDev resolves each device's model, module models and communication scheme through
 * dictionary and scheme lookups, inserts new devices and modules, writes one detail row per
 * device, and then writes the parent and child asset rows. The FTP client and the JDBC connection
 * are instance fields that execute opens and closes, and parseXML1, parseXML2, ExecuteSQLToDB and
 * ExecutePreparedSQL depend on them.
 */
package com.syviren.fie.service.impl;

import com.syviren.dao.SysDictionaryMapper;
import com.syviren.dao.SysModelMapper;
import com.syviren.fie.dao.AmAssetDevMapper;
import com.syviren.fie.dao.AmAssetMapper;
import com.syviren.fie.dao.AmrConSchemeMapper;
import com.syviren.fie.dao.AmrGprsSchemeMapper;
import com.syviren.fie.dao.AmrImportDetailMapper;
import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.AmAsset;
import com.syviren.fie.dto.AmAssetDev;
import com.syviren.fie.dto.AmrConScheme;
import com.syviren.fie.dto.AmrGprsScheme;
import com.syviren.fie.dto.AmrImport;
import com.syviren.fie.dto.AmrImportDetail;
import com.syviren.fie.dto.DevList;
import com.syviren.fie.dto.DevModelList;
import com.syviren.fie.dto.MinIOUtils;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.service.IProcess;
import com.syviren.model.SysDictionary;
import com.syviren.model.SysModel;
import com.syviren.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.xml.sax.InputSource;

/**
 *  设备同步
 */
@Service
public class u_dev implements IProcess {

	/** ftp server */
	private String server = "127.0.0.1";
	/**
	 * The port and the login values are defaults. execute overwrites them, together with server
	 * and processF, whenever the XML_FTP_PARAMS dictionary row exists, so values set by one run
	 * stay in place for later runs.
	 */
	private int port = 21; // FTP servis
	private String username = "ftpuser";
	private String password = "<password>";
	/**
	 * Remote directory with a leading slash. It is both listed and made the working directory, so
	 * files can later be fetched by bare name.
	 */
	private String processF = ""; 
	/**
	 * Text taken from the import record's reference conditions; a remote file is chosen when its
	 * name contains it.
	 */
	private String fileName = "";
	/**
	 * Null outside a run: it is set in execute's try block and reset to null in its finally block.
	 */
	private Connection con;
	
	/**
	 * The Spring datasource settings are reused to open a separate plain JDBC connection for each
	 * run; the driver class name is loaded only by ExecuteSQLToDB.
	 */
	@Value("${spring.datasource.url}")
	private  String connstr;
	@Value("${spring.datasource.username}")
	private  String dbname;
	@Value("${spring.datasource.password}")
	private  String dbpwd;
	@Value("${spring.datasource.driver-class-name}")
	private  String dbdriver;
	
	/**
	 * A new client is created on each execute call. parseXML1 and parseXML2 read files through it
	 * and rely on the working directory that execute sets.
	 */
	public  FTPClient ftp;
	private final Logger logger = LoggerFactory.getLogger(u_dev.class);
	
	/**
	 * Reads and updates the import header record; the detail mapper below holds the per-device
	 * result rows.
	 */
	@Autowired
	AmrImportMapper amrImportMapper;
	
	@Autowired
	AmrImportDetailMapper amrImportDetailMapper;

	@Autowired
	AmAssetDevMapper amAssetDevMapper;
	
	@Autowired
	AmAssetMapper amAssetMapper;
	
	@Autowired
	MinIOUtils minIoUtils;
	
	@Autowired
	SysDictionaryMapper sysdic;
	
	@Autowired
	SysModelMapper sysmodel;
	
	@Autowired
	AmrConSchemeMapper amrConSchemeMapper;
	
	@Autowired
	AmrGprsSchemeMapper amrGprsSchemeMapper;
	
	@Autowired
	SqlSessionTemplate template;
	
	// One import at a time: the FTP client, the server settings and the JDBC connection are
	// fields of this singleton.
	@Override
	public synchronized void execute(String id)  throws Exception {

		// The record is looked up by its id with type "L", the same type that execute writes back
		// at the end.
		AmrImport amrPort = new AmrImport(); 
		amrPort.setId(id);
		amrPort.setType("L");
		AmrImport amrImport = amrImportMapper.selectByPrimaryKey(amrPort);
		
		// Status "1" and the start time are kept only in memory here; they reach the database only
		// through the updateByPrimaryKey call on the success or failure path.
		amrImport.setStatus("1");
		amrImport.setStartTime(new Date());
		
			// Returning here happens before the try block, so no FTP or JDBC connection is opened
			// and the stored record is left unchanged.
			if(amrImport.getFilename() == null) return;
			//1.get ftp server parm
			SysDictionary dic = sysdic.selectByTableAndCode("XML_FTP_PARAMS","0");
			if(dic != null) {
				// The first six characters are dropped and the rest is split on "@", ":" and "/".
				// For example, a remainder of u:p@h:21/in gives user u, password p, server h, port
				// 21 and processF "/in". A value without these separators fails before the try
				// block, so the exception reaches the caller without a status update.
				String aTmp = dic.getV1().substring(6, dic.getV1().length());
				String[] param = aTmp.split("@");
				String[] usestr = param[0].split(":");
				String[] info = param[1].split("/");
				String[] ser = info[0].split(":");
				server = ser[0];
				port = Integer.parseInt(ser[1]);
				username=usestr[0];
				password = usestr[1];
				processF = "/" + info[1];
			}

			//2.get file code
			fileName = amrImport.getRefConditions();
			
			// Reset to false in the catch block; it is read only for the login check.
			Boolean loggedIn = false;
			try {
				ftp = new FTPClient();
				if (!ftp.isConnected()) {  
	                ftp.connect(server, port);  
	            }  
	            // Passive mode makes the client open each data connection itself, which the
	            // listing and the file retrieval both need.
	            ftp.enterLocalPassiveMode();  
	            ftp.setRemoteVerificationEnabled(false);
	            loggedIn = ftp.login(username, password);
	            // retrieveFileStream in the parse methods is given only the file name, so this
	            // directory change is what makes that name resolve to processF.
	            ftp.changeWorkingDirectory(processF);
	            if (!loggedIn) {  
	                throw new IOException("login ftp server fail ,username or pass incorrect");  
	            }  
	            // The JDBC connection is opened only after the login check, so a failed login
	            // leaves con null and the finally block has nothing to close.
	            FTPFile[] ff = ftp.listFiles(processF);
	    		// The JDBC connection of ExecutePreparedSQL and ExecuteSQLToDB is opened for this run
	    		// and closed when it ends, so no idle connection is kept between runs.
	    		con = DriverManager.getConnection(connstr, dbname, dbpwd);

	            // Only the first listed file whose name contains fileName is processed. If
	            // fileName is "dev01", both "dev01.xml" and "olddev01.xml" match, and the one
	            // listed first wins. If no file matches, nothing is imported but the record is
	            // still stored with status "2".
	            for(int i = 0; i < ff.length; ++i){
					//match file name
					if(ff[i].getName().contains(fileName)) {
						FTPFile file = ff[i];
						// An exception while parsing or processing goes to the catch block, so the
						// record ends with status "3".
						List<DevList> dl = parseXML2(file);
						processAssetDev(dl, amrImport);
						break;
					}
	            }
	            
	            logger.info("process file success");
	            
				//update import status
	            amrImport.setType("L");
				amrImport.setEndTime(new Date());
				amrImport.setStatus("2");
				amrImport.setCoperator("ctr");
				amrImportMapper.updateByPrimaryKey(amrImport);
				
	            return;
			} catch (Exception e) {
				loggedIn=false;  
				e.printStackTrace();
				amrImport.setStatus("3");
				amrImport.setEndTime(new Date());
				amrImportMapper.updateByPrimaryKey(amrImport);
				logger.error("ftp transfer fail:" + e.getMessage() + "," + amrImport.getId(), e);
			} finally {
				// This runs on both paths. The connection is closed first, so a failing logout
				// cannot keep it open; a client that never connected has nothing to close.
				if (con != null) {
					con.close();
					con = null;
				}
				if (ftp.isConnected()) {
					ftp.logout();  
					ftp.disconnect();
				}
			} 
		}
	
	/**
	 * Copies a task's status, counts, remarks and times onto an import record and updates it by id
	 * and type.
	 */
	public void FinishTask(TFIETask aFieTask)
	{
		AmrImport amrImport = new AmrImport();
		amrImport.setId(aFieTask.getID());
		amrImport.setType(aFieTask.getSTYPE());
		amrImport.setStatus(aFieTask.getSTATUS());
		amrImport.setRemarks(aFieTask.getREMARKS());
		amrImport.setTotalCount(aFieTask.getTOTAL_COUNT());
		amrImport.setSuccessCount(aFieTask.getSUCCESS_COUNT());
		// If the start-time setter throws, the end time is not set, but the update below still
		// runs.
		try {
			amrImport.setStartTime(aFieTask.getSTART_TIME());
			amrImport.setEndTime(aFieTask.getEND_TIME());
		}catch (Exception e) { 
			e.printStackTrace();
		}
		amrImportMapper.updateByPrimaryKeySelective(amrImport);
	}
	
	/**
	 * Builds a task from the stored import. Both times are set to now and both counts to zero
	 * rather than copied from the record.
	 */
	public TFIETask LoadRecord(String Code, String sType)
	{
		TFIETask fietask = new TFIETask();
		AmrImport amrImport = new AmrImport();
		amrImport.setId(Code);
		amrImport.setType(sType);
		
		// Uses selectByID, not the selectByPrimaryKey call that execute uses.
		amrImport = amrImportMapper.selectByID(amrImport);
		
		fietask.setID(amrImport.getId());
		fietask.setSTYPE(amrImport.getType());
		fietask.setREF_CONDITIONS(amrImport.getRefConditions());
		fietask.setFILENAME(amrImport.getFilename());
		fietask.setSTART_TIME(new Date());
		fietask.setEND_TIME(new Date());
		fietask.setSTATUS(amrImport.getStatus());
		fietask.setTOTAL_COUNT((short) 0);
		fietask.setSUCCESS_COUNT((short) 0);
		fietask.setREMARKS("");
		// Remarks are copied only when they are longer than three characters and do not start with
		// "-12". For example, "-12 x" and "ok" both give "", while "done" is copied.
		if(!(amrImport.getRemarks() == null) && (amrImport.getRemarks().length() > 3)) {
			if(!amrImport.getRemarks().substring(0, 3).equals("-12")) fietask.setREMARKS(amrImport.getRemarks());
		}
		
		return fietask;
	}

	/**
	 * Returns the text of the last node matched by the eName expression in the fetched file, or ""
	 * when nothing matches. IO and parse errors are printed rather than thrown.
	 */
	public String parseXML1(FTPFile fPath, String eName) {
	    /** 读取到结果字符串里返回 */
	    String rtn = "";
	    Document document=null;
	    InputStream ins = null;
		try {
		    SAXReader saxreader=new SAXReader();
		    //不加载外部实体
		    saxreader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		    ins = ftp.retrieveFileStream(fPath.getName());
		    /** 获取到document对象 */
		    document=saxreader.read(ins);
			/** 获取eName路径对应的节点集合，返回最后一个节点的文本 */
			List list_1=document.selectNodes(eName);
			// Each matching node overwrites rtn, so only the last match is returned.
			Iterator iter=list_1.iterator();
			while (iter.hasNext()) {
				Element element =(Element) iter.next();
				rtn = element.getText();
			 }
			// Reads the server's reply that ends the file transfer, so the control connection can
			// take the next command.
			ftp.getReply();
			
		} catch (IOException e) {
			 e.printStackTrace();
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}finally {
			if(ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}
	
	//according file desc, get supplier
	public String getSupplier(String desc) {
		// Matching is exact and case-sensitive. Two spellings share one code, a third description
		// has its own code, and every other value, including an empty one, gives "0". A null desc
		// throws.
		if(desc.equals("KAIFA")) return "66";
		else if(desc.equals("WEASON") || desc.equals("Wasion")) return "67";
		else return "0";
	}
	
	//execute update/insert/delete/select
	public void ExecuteSQLToDB(String iType, String SQL)
	{
	  // The statement comes from the run's connection, so this works only while execute holds it
	  // open. The type text must be exactly "Insert", "Update" or "Select"; any other value runs
	  // nothing.
	  try (Statement statement = con.createStatement()) {
		Class.forName(dbdriver);
		if(iType.equals("Insert")) {
			statement.execute(SQL);
		}
		if(iType.equals("Update")) {
			statement.executeUpdate(SQL);
		}
		// A select only prints two named columns of each row to standard output; nothing is
		// returned to the caller.
		if(iType.equals("Select")) {
			ResultSet rs = statement.executeQuery(SQL);
			String job = null;
			String id = null;
			// 展开结果集
			while(rs.next()){
				// 通过字段检索
				job  = rs.getString("filedName");
				id = rs.getString("fieldName2");
				// 输出数据
				System.out.println(id + "\t" + job);
			}
			// 完成后关闭
			rs.close();
		}
	  }catch(ClassNotFoundException e) {   
	      logger.info("can`t find the Driver!");
	      e.printStackTrace();   
	} catch(SQLException e) {
		e.printStackTrace();  
		} catch(Exception e1) {
			e1.printStackTrace();  
		}finally{
			// This message is printed on every path, including after a caught exception.
			System.out.println("Execute SQL success:" + SQL);
	    }
	}
	
	//以参数方式执行SQL; a failure is thrown to the caller, which stores the import as failed
	private void ExecutePreparedSQL(String SQL, Object... params) throws SQLException
	{
		// Every parameter is bound as text through String.valueOf, in order from position 1. The
		// database converts the text to the column types.
		try (PreparedStatement statement = con.prepareStatement(SQL)) {
			for(int i = 0; i < params.length; i++) {
				statement.setString(i + 1, String.valueOf(params[i]));
			}
			statement.execute();
			System.out.println("Execute SQL success:" + SQL);
		}
	}
	
	/**
	 * Handles each parsed device in turn. An unknown model is recorded as "No model". Modules are
	 * added to am_asset_dev when their module model is known. A scheme is chosen by device type,
	 * and the device is inserted unless its serial number already exists. Every device leaves one
	 * detail row with status "0" (imported) or "1" (rejected). After the loop, the counts are
	 * stored and the parent and child asset rows are replaced. Returns true whenever it finishes;
	 * failures are thrown.
	 */
	public boolean processAssetDev(List<DevList> devList,AmrImport amrPort) throws Exception {
		// The size is cast to short, so a list of more than 32767 devices wraps around (40000
		// becomes -25536).
		amrPort.setTotalCount((short) devList.size());
		//子资产分类编号
		String childCode = "";
		
		String code = amrPort.getId();
		
		// Derives the code of the child asset that owns new modules. For an id longer than 19
		// characters, the first 19 are kept and a 20th character is added: "0" if the 20th was
		// "m", otherwise "m", and anything after it is dropped. For a shorter id, "m" is appended;
		// "A123" gives "A123m".
		if(amrPort.getId().length() > 19) childCode = amrPort.getId().substring(0, 19) + (amrPort.getId().substring(19, 20).equals("m")  ? "0" : "m");
		else childCode = amrPort.getId()+"m";
		//默认资产分类下有一个子资产分类

		//各种资产数量
		Integer m = 0;
		// m counts inserted devices, mm inserted modules and rn devices rejected because their
		// serial number already exists.
		Integer mm = 0;
		Integer rn = 0;
		String supplier = "";
		// Shared across the whole list: each DCU sets it to "1" and each device of another type
		// sets it to "7", while EMeter devices leave it as it is. The last such device therefore
		// decides the parent asset's type.
		String assetType = "0"; //用于判断资产类型
		String usql = "";
		//开始获取各种信息
		for(DevList fl : devList) {
			// Overwritten on each device, so the asset rows written after the loop carry the last
			// device's supplier.
			supplier = getSupplier(fl.getManufacturerIdentifier());
			List<DevModelList> dml = fl.getDevModelList();
			
			AmrImportDetail adetail = new AmrImportDetail();
			AmAssetDev asd = new AmAssetDev();
			
			//初始化数据
			adetail.setId(amrPort.getId());
			adetail.setType(amrPort.getType());
			adetail.setCode(fl.getSerialNumber());
			adetail.setRefCode(fl.getSerialNumber());
			adetail.setUserCode(amrPort.getCoperator());
			adetail.setCoperator(amrPort.getCoperator());
			adetail.setCdate(new Date());
			adetail.setRemarks("");
			adetail.setStatus("");
			
			asd.setSchemeType("");
			asd.setSchemeCode("");
			//进入流程，查询相关的方案，如果没有正常案例，提示错误信息
			String ModuleStr = "";
			String ModuleType = "";
			String ModuleCode = "";
			String ModuleIME = "";
			String scheme = "";
			String DcuNwType = "";
			String mDesc = "";
			
			//1.根据设备型号描述查询sys_model，如果没有，跳过该设备
			SysModel sm = sysmodel.selectByDesc(fl.getDeviceModel());
	    	// This rejection goes through the mappers, whereas every later detail row is written
	    	// with ExecutePreparedSQL on the run's JDBC connection.
	    	if(sm == null) {
	    		//删除原有记录，并提示未找到型号
	    		adetail.setStatus("1");
	    		adetail.setRemarks("No model");
	    		amrImportDetailMapper.deleteByPrimaryKey(adetail);
				amrImportDetailMapper.insert(adetail);
	    		continue;
	    	}

	    	// mt is the 1-based position of the module, so only the first module of a DCU sets the
	    	// network type.
	    	Integer mt = 0;
	    	//获取该设备的模组数据，以及模组下面网络，可能有多个
			for(DevModelList dm : dml) {
				mt = mt + 1;
				// When the first module's type has no NW_TYPE entry, DcuNwType stays "" and can
				// only match a scheme whose code is "".
				if(fl.getDevice_type().equals("DCU") && mt == 1){
					//1.查看DCU网络类型,GPRS,LAN
					SysDictionary sl = sysdic.selectByTableConditon1("NW_TYPE", "DESCRIPTION", dm.getDevice_type());
					DcuNwType = sl==null ? "" : sl.getCode();
				}
					
				//获取对应模组的型号
				SysDictionary sl = sysdic.selectByTableConditon1("MODULE_MODEL", "DESCRIPTION", dm.getDevice_type());
				
				String mCode = sl==null ? "" : sl.getCode();
				// Holds the last module's type after the loop; the EMeter branch uses it to decide
				// whether to look up a GPRS scheme.
				mDesc = dm.getDevice_type();
				
				//判断models是否存在，GPRS/PLC/485
				if(!mCode.equals("")) {
					// A module whose serial number already exists in am_asset_dev is not counted
					// in mm but is still joined into the device's module strings.
					AmAssetDev asm = amAssetDevMapper.selectByPrimaryKey(dm.getSerialNumber());
					//插入模组表
					if(asm == null) {
						mm += 1;
						asm = new AmAssetDev();
						asm.setCode(dm.getSerialNumber());
						asm.setAssetCode(childCode);
						asm.setSupplier(supplier);
						asm.setMeterModel(mCode);
						asm.setServiceType("");
						asm.setStatus("1");
						asm.setLastTime(new Date());
						asm.setCoperator(amrPort.getCoperator());
						asm.setCdate(new Date());
						asm.setName("");
						asm.setRefCode("");
						asm.setDeviceLn(dm.getLogicalDeviceName() == null ? "" : dm.getLogicalDeviceName());
						asm.setHardwareVersion(dm.getHardwareVersion() == null ? "" : dm.getHardwareVersion());
						asm.setFirmwareVersion(dm.getFirmwareVersion() == null ? "" : dm.getFirmwareVersion());
						asm.setSchemeType("");
						asm.setSchemeCode("");
						asm.setModuleCode(dm.getSerialNumber() == null ? "" : dm.getSerialNumber());
						asm.setModuleModel(mCode);
						asm.setModuleType(dm.getDeviceModel());
						asm.setModuleImei(dm.getLogicalDeviceName() == null ? "" : dm.getLogicalDeviceName());
						// The manufacturing date is expected as yyyyMMdd; appending six zeros
						// makes it a timestamp at midnight for the yyyyMMddHHmmss pattern.
						asm.setManufactoryDate(DateUtil.stringToDate(dm.getDate_of_manufactory()+"000000", "yyyyMMddHHmmss"));
						//join
						amAssetDevMapper.insert(asm);
					} else {
						logger.info("model code repeated in am_asset_dev");
					}
					//join DCU/mudel 字符串
					ModuleStr = ModuleStr.equals("") ? dm.getSerialNumber() : ModuleStr + "|" + dm.getSerialNumber();
					ModuleType = ModuleType.equals("") ? mDesc : ModuleType + "|" + mDesc ;
					ModuleCode = ModuleCode.equals("") ? mCode : ModuleCode + "|" + mCode ;
				} else {
					// The device is not skipped here. If it is later inserted, this status "0" and
					// the error remark stay on its detail row.
					adetail.setStatus("0");
					adetail.setRemarks("model device_type error!");
				}
				// Appended for every module, including those without a known model, so its
				// positions can differ from ModuleStr. For example, a known module L1 followed by
				// an unknown L2 gives ModuleStr "S1" and ModuleIME "L1|L2".
				ModuleIME = ModuleIME.equals("") ? (dm.getLogicalDeviceName() == null ? "" : dm.getLogicalDeviceName()) :
					ModuleIME + "|" + (dm.getLogicalDeviceName() == null ? "" : dm.getLogicalDeviceName()) ;
			}
			
			//判断具体的通信方案
			if(fl.getDevice_type().equals("DCU")) {
				assetType = "1";
				//GPRS/LAN,根据网络类型查询对应的方案
				if(sm !=null) {
					//1.根据DCU的型号和网络类型确定方案
					List<SysDictionary> sysl1 = sysdic.selectByTableConditon("XML_CON_SCHEME", "PARENT_CODE", sm.getCode());
					// Of the schemes listed for the model, the last one whose code equals the
					// network type wins. With no match, the scheme type stays "" and the device is
					// rejected as "No Scheme".
					for(SysDictionary sl : sysl1) {
						if(sl != null) {
							if(sl.getCode().equals(DcuNwType)) {
								asd.setSchemeType("1");
								asd.setSchemeCode(sl.getV1());
								AmrConScheme as = amrConSchemeMapper.selectByPrimaryKey(sl.getV1());
								asd.setServiceType(as==null ? "" : as.getConServiceType());
							}
						}
					}
				}
			} else if(fl.getDevice_type().equals("EMeter")) {
				// A meter whose last module is GPRS needs a GPRS scheme for its model; without
				// one, its scheme type stays "" and it is rejected.
				if(mDesc.equals("GPRS")) {
					//check 是否有电表方案
					if(sm !=null) {
						SysDictionary sysl = sysdic.selectByTableConditon1("XML_GPRS_SCHEME", "PARENT_CODE", sm.getCode());
						
						if(sysl != null) {
							asd.setSchemeType("2");
							asd.setSchemeCode(sysl.getV1());
							AmrGprsScheme ag = amrGprsSchemeMapper.selectByPrimaryKey(sysl.getV1());
							
							asd.setServiceType(ag==null ? "" : ag.getMeterServiceType());
							
						}
					}
				} else {
					// Meters with other module types are accepted with scheme type "1" and no
					// scheme code.
					asd.setSchemeType("1");
					asd.setSchemeCode("");
				}
				
			} else {
				// Devices that are neither DCU nor EMeter are accepted without a scheme and set
				// the parent asset's type to "7".
				assetType = "7";
				asd.setSchemeType("1");
				asd.setSchemeCode("");
			}
			
			//最后插入设备
			if(!asd.getSchemeType().equals("")) { //无对应方案，无法继续处理
				
				//判断该设备是否已在am_asset_dev中已存在，如果不存在，则插入
				AmAssetDev asm = amAssetDevMapper.selectByPrimaryKey(fl.getSerialNumber());
				// The device's own serial number decides between a new insert and a "Code
				// repeated!" rejection.
				if(asm == null) {
					// Keeps the "0" and remark set by a module without a known model; otherwise
					// marks the device as imported.
					if(adetail.getStatus().equals("")) adetail.setStatus("0");
					//删除记录,通过sql
					usql = "delete from AMR_IMPORT_DETAIL where ID = ? "
							+ "and TYPE = ? "
							+ "and CODE = ?";
					
					// Deleting and then inserting by id, type and code replaces any detail row
					// left by an earlier run of the same import.
					ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode());
					
					//新增记录，通过sql
					usql = "insert into AMR_IMPORT_DETAIL (ID, TYPE, CODE, REF_CODE, USER_CODE, STATUS, COPERATOR, CDATE, REMARKS ) values ("
							+ "?, ?, ?, ?, ?, ?, ?, NOW(), ?)";
					ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode(), adetail.getRefCode(),
							adetail.getUserCode(), adetail.getStatus(), adetail.getCoperator(), adetail.getRemarks());
					
					// m is counted before the asset insert, so a failing insert aborts the run
					// with the count already raised.
					m += 1;
	
					asd.setCode(fl.getSerialNumber());
					asd.setAssetCode(code);
					asd.setSupplier(supplier);
					asd.setMeterModel(sm==null ? "" : sm.getCode());
					asd.setStatus("1");
					asd.setLastTime(new Date());
					asd.setCoperator(amrPort.getCoperator());
					asd.setCdate(new Date());
					asd.setName("");
					asd.setRefCode("");
					asd.setDeviceLn(fl.getLogicalDeviceName());
					asd.setHardwareVersion(fl.getHardwareVersion());
					asd.setFirmwareVersion(fl.getFirmwareVersion());
					asd.setManufactoryDate(DateUtil.stringToDate(fl.getDate_of_manufactory()+"000000", "yyyyMMddHHmmss"));
					asd.setModuleCode(ModuleStr);
					asd.setModuleImei(ModuleIME);
					
					//join
					amAssetDevMapper.insert(asd);
					// The success count becomes 1 when it is still null, otherwise the running
					// count m. If the record arrives with a stored count, the first insert sets it
					// to 1 and later ones to 2, 3 and so on.
					amrPort.setSuccessCount((short) (amrPort.getSuccessCount() == null ? 1 : m.intValue()));
					
				} else {
					// rn is stored as the import's remarks at the end.
					rn = rn + 1;
					//处理错误信息
					adetail.setStatus("1");
					adetail.setRemarks("Code repeated!");
					//删除记录,通过sql
					usql = "delete from AMR_IMPORT_DETAIL where ID = ? "
							+ "and TYPE = ? "
							+ "and CODE = ?";
					
					ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode());
					
					//新增记录，通过sql
					usql = "insert into AMR_IMPORT_DETAIL (ID, TYPE, CODE, REF_CODE, USER_CODE, STATUS, COPERATOR, CDATE, REMARKS ) values ("
							+ "?, ?, ?, ?, ?, ?, ?, NOW(), ?)";
					ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode(), adetail.getRefCode(),
							adetail.getUserCode(), adetail.getStatus(), adetail.getCoperator(), adetail.getRemarks());
				}
			} else {
				//处理错误记录
	    		adetail.setStatus("1");
	    		// The model is known on this path, so the remark recorded here is "No Scheme".
	    		if(sm==null) adetail.setRemarks("No model");
	    		else adetail.setRemarks("No Scheme");
	    		//删除记录,通过sql
				usql = "delete from AMR_IMPORT_DETAIL where ID = ? "
						+ "and TYPE = ? "
						+ "and CODE = ?";
				
				ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode());
				
				//新增记录，通过sql
				usql = "insert into AMR_IMPORT_DETAIL (ID, TYPE, CODE, REF_CODE, USER_CODE, STATUS, COPERATOR, CDATE, REMARKS ) values ("
						+ "?, ?, ?, ?, ?, ?, ?, NOW(), ?)";
				ExecutePreparedSQL(usql, adetail.getId(), adetail.getType(), adetail.getCode(), adetail.getRefCode(),
						adetail.getUserCode(), adetail.getStatus(), adetail.getCoperator(), adetail.getRemarks());
			}
		}

		// UpdateProcess converts both counts to text, so a null success count is replaced with 0
		// before the call.
		amrPort.setSuccessCount(amrPort.getSuccessCount()==null ? (short)0 : amrPort.getSuccessCount());
		// Stores the counts after the loop, before the asset rows are written.
		UpdateProcess(amrPort);
		
		//建立导入资产类型
		if(!assetType.equals("7") && m >= 1) {
			// The parent asset uses the import id as its code and is written only when at least
			// one device was inserted and the last DCU or other device was not of type "7".
			AmAsset am = new AmAsset();
			am.setCode(code);
			am.setInCode(DateUtil.dateToString(new Date(), "yyyyMMdd"));
			am.setAssetType(assetType);
			am.setDevCount(m);
			am.setSupplier(supplier);
			am.setStsFlag("N");
			am.setReason("1");
			am.setFilePath(amrPort.getRefConditions());
			am.setCoperator("inhe-ami-fie");
			am.setModel("3"); //标记为导入状态
			am.setCdate(new Date());
			am.setManager(amrPort.getCoperator());
			
			// Deleting by code and then inserting replaces any asset row from an earlier run with
			// the same code.
			amAssetMapper.deleteByPrimaryKey(amrPort.getId());
			amAssetMapper.insert(am);
		}
		// The child asset of type "7" holds the newly inserted modules and is written whenever at
		// least one module was added.
		if(mm >= 1) {
			AmAsset am = new AmAsset();
			am.setCode(childCode);
			am.setInCode(DateUtil.dateToString(new Date(), "yyyyMMdd"));
			am.setAssetType("7");
			am.setDevCount(mm);
			am.setSupplier(supplier);
			am.setStsFlag("N");
			am.setReason("1");
			am.setFilePath(amrPort.getRefConditions());
			am.setCoperator("inhe-ami-fie");
			am.setModel("3"); //标记为导入状态
			am.setCdate(new Date());
			am.setManager(amrPort.getCoperator());
			
			amAssetMapper.deleteByPrimaryKey(childCode);
			amAssetMapper.insert(am);
		}
		
		//更新导入状态
		amrPort.setStatus("2");
		// The number of repeated serial numbers is kept as the import's remarks; for example, two
		// repeated devices give "2".
		amrPort.setRemarks(rn.toString());
		amrPort.setEndTime(new Date());
		
		// UpdateProcess writes only the counts. The status, remarks and end time set here are
		// stored by the caller's full update.
		UpdateProcess(amrPort);
		
		return true;	
	}
	
	/*
	 * 建立数据库连接
	 */
    public static Connection getConn(String driver,String url,String username,String password){
    	// Returns null when the driver class is missing or the connection fails; the error is only
    	// printed.
    	Connection conn = null;
        try {
            Class.forName(driver);//装载数据库驱动
            conn=DriverManager.getConnection(url,username,password);//连接代表数据库的“连接”对象
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    //执行
    public static void execute(Connection conn, String sql) throws Exception{
        // The passed connection is closed after one statement, also when it fails, so it cannot
        // be reused by the caller.
        try (conn; Statement stmt = conn.createStatement()) {//创建相应的statement对象
            // Blank SQL, such as "  ", runs no statement, but the connection is still closed.
            sql = sql.trim();
            if(sql!=null&&!sql.equals("")){
               stmt.executeUpdate(sql);
            }
        }
    }

	/**
	 * 更新导入状态
	 */
	public  void UpdateProcess(AmrImport im)
	{
		// Writes only the total and success counts, as text, for the import's id. Both counts must
		// be non-null, which processAssetDev ensures before each call.
		amrImportMapper.updateImport(im.getTotalCount().toString(), im.getSuccessCount().toString(), im.getId());
	}
	
	//用于解析设备XML文件; a failed transfer or a malformed file is thrown to the caller
	public List<DevList> parseXML2(FTPFile fPath) throws IOException, DocumentException {
	    // Reads the root element's children as device containers. A device starts at its first
	    // Device_type child and takes serialNumber, LogicalDeviceName and the Manufacturing
	    // children. Each Asset child adds modules. A device is added to the result only when an
	    // Asset element is the last child of its container.
	    List<DevList> alist = new ArrayList<DevList>();
	    List<DevModelList> mlist = new ArrayList<DevModelList>();
	    	    
	    Document document=null;
	    InputStream ins = null;
		try {
		    SAXReader saxreader=new SAXReader();
		    //不加载外部实体
		    saxreader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		    ins = ftp.retrieveFileStream(fPath.getName());
		    /** 获取到document对象 */
		    document=saxreader.read(ins);
		    
			//解析XML格式，存入alist中
		    /** 获取xml节点根   */
		    Element rootElement = document.getRootElement();
		    Iterator iterator = rootElement.elementIterator();	
		    // al stays set across containers until it is added, so a container without a trailing
		    // Asset passes its device on to the next one.
		    DevList al = null;
		    while (iterator.hasNext()) {
		    	/**DevList**/
		    	Element stu0 = (Element) iterator.next();
		    	Iterator iterator0 = stu0.elementIterator();
		    	while(iterator0.hasNext()) {
		    		Element stu = (Element) iterator0.next();
		    		// A Device_type that appears while a device is still open is ignored at this
		    		// level.
		    		if(al == null && stu.getName().equals("Device_type")) {
		    			al = new DevList();
		    			al.setDevice_type(stu.getStringValue());
		    		} else if(stu.getName().equals("serialNumber")) {
		    			al.setSerialNumber(stu.getStringValue());
		    		} else if(stu.getName().equals("LogicalDeviceName")) {
		    			al.setLogicalDeviceName(stu.getStringValue());
		    		} else if(stu.getName().equals("Manufacturing")) {
		    					    			
		    			Iterator iterator1 = stu.elementIterator();
		    			while (iterator1.hasNext()) {
		    				Element stu1= (Element) iterator1.next();
		    				if(stu1.getName().equals("manufacturerIdentifier")) {
		    					al.setManufacturerIdentifier(stu1.getStringValue());
		    				} else if(stu1.getName().equals("DeviceModle")) {
		    					al.setDeviceModel(stu1.getStringValue());
		    				} else if(stu1.getName().equals("hardwareVersion")) {
		    					al.setHardwareVersion(stu1.getStringValue());
		    				} else if(stu1.getName().equals("firmwareVersion")) {
		    					al.setFirmwareVersion(stu1.getStringValue());
		    				} else if(stu1.getName().equals("Date_of_manufactory")) {
		    					al.setDate_of_manufactory(stu1.getStringValue());
		    				}
		    			}
		    		} else if((al != null) && stu.getName().equals("Asset")) {
		    		    //解析至此，有新记录
		    			Iterator iterator3 = stu.elementIterator();
		    			// Inside an Asset, a module is closed as soon as its Device_type child is
		    			// read. Its other fields must therefore come before Device_type; fields
		    			// that follow it start a new entry, which is added only if another
		    			// Device_type follows.
		    			DevModelList ml = new DevModelList();
		    			while (iterator3.hasNext()) {
		    				Element stu3 = (Element) iterator3.next();
		    				if(stu3.getName().equals("Device_type")) {
		    					ml.setDevice_type(stu3.getStringValue());
		    					continue;
		    				} else if(stu3.getName().equals("serialNumber")) {
		    					ml.setSerialNumber(stu3.getStringValue());
		    					continue;
		    				} else if(stu3.getName().equals("LogicalDeviceName")) {
		    					ml.setLogicalDeviceName(stu3.getStringValue());
		    					continue;
		    				} else if(stu3.getName().equals("Manufacturing")) {
		    					Iterator iterator4 = stu3.elementIterator();
				    			while (iterator4.hasNext()) {
				    				Element stu4 = (Element) iterator4.next();
				    				if(stu4.getName().equals("manufacturerIdentifier")) {
				    					ml.setManufacturerIdentifier(stu4.getStringValue());
				    				} else if(stu4.getName().equals("DeviceModle")) {
				    					ml.setDeviceModel(stu4.getStringValue());
				    				} else if(stu4.getName().equals("hardwareVersion")) {
				    					ml.setHardwareVersion(stu4.getStringValue());
				    				} else if(stu4.getName().equals("firmwareVersion")) {
				    					ml.setFirmwareVersion(stu4.getStringValue());
				    				} else if(stu4.getName().equals("Date_of_manufactory")) {
				    					ml.setDate_of_manufactory(stu4.getStringValue());
				    				}
				    			}
		    				}
		    				if(ml.getDevice_type() != null) {
		    					mlist.add(ml);
		    					ml = new DevModelList();
		    				}
		    			}
		    			// All modules gathered from this container's Asset elements go to the
		    			// device. Then the module list and al are reset for the next device.
		    			if((al != null) && !iterator0.hasNext()) {
		    				al.setDevModelList(mlist);
		    				alist.add(al);
		    			
		    				mlist = new ArrayList<DevModelList>();
		    				al = null;
		    			}
		    		}
		    	}
		    	
		    }

			ins.close();  
			// Reads the transfer-complete reply after the stream is closed, so the client can list
			// or fetch again.
			ftp.getReply();
		}finally {
			if(ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return alist;
	}
	
	/*
	 * 读取数据采集频率
	 */
	public Map<String, String> LoadProPeriod(String sType, String sDeviceModel)
	{
		// Maps each V2 to "V4/period" for a device model ("0") or a device ("1"). A period of "0"
		// is replaced by "15"; for example, V4 "3" with V3 "0" gives "3/15". Other type values
		// leave the query list null.
		Map<String, String> aList = new HashMap<String, String>();
		List<TGeneralResult> QryList = null;
		
		String sPeriod = "";
		if(sType.equals("0")) {
			QryList = amrImportMapper.qryCaptureInfoByModel(sDeviceModel);
		}else if(sType.equals("1")) {
			QryList = amrImportMapper.qryCaptureInfoByDevice(sDeviceModel);
		}
		for(TGeneralResult aQry: QryList) {
			sPeriod = aQry.getV3();
			if(sPeriod.equals("0"))  sPeriod = "15";
			aList.put(aQry.getV2(), aQry.getV4() + "/" + sPeriod);
		}
		
		return aList;
	}
	/* 分拆频率
	 */ 
	public String[] GetPeriod(Map<String, String> PerList, String sField)
	{
		// Splits a "first/second" entry for sField. An empty map gives {"15", "0"}, "3/60" gives
		// {"3", "60"}, and "/60" gives {"15", "60"}.
		String[] Result = new String[2];
		
		if(PerList.size() == 0) Result[0] = "15";
		else if(PerList.get(sField).split("/")[0].equals("")) Result[0] = "15";
		else Result[0] = PerList.get(sField).split("/")[0];
		
		if(PerList.size() == 0) Result[1] = "0";
		else if(PerList.get(sField).split("/")[1].equals("")) Result[1] = "0";
		else Result[1] = PerList.get(sField).split("/")[1];
		
		return Result;
	}
	
	/*
	 * string to date time, format yyyy-MM-dd HH:mm:ss
	 */
	public Date StrToDateTimeEx(String sText)
	{
		// Text that cannot be parsed, including null, returns the current time instead of
		// throwing.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.parse(sText);
		} catch (Exception e) {
			return (new Date());
		}
		
	}
	
	/*
	 * 将本地文件上传至minio系统
	 */
	public String upLoadFile(String sfile, String name) {
		// Reads a local file into an in-memory multipart file with content type text/plain and
		// uploads it. Returns the upload result, or "upload fail" when the file cannot be read or
		// the upload throws an IOException.
		try {
            // 将本地文件转化为MultipartFile
            File file = new File(sfile);
            FileInputStream input = new FileInputStream(file);
            MultipartFile multipartFile = new MockMultipartFile(name, name, "text/plain", input);
            return minIoUtils.upload(multipartFile);
        } catch (IOException e) {
            logger.error("upload file to server fail-"+sfile);
            e.printStackTrace();
            return "upload fail";
        }
	}

}
