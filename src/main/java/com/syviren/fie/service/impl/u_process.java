/*
 * Builds a temporary report table of meter readings for an export task. GetRbsData parses the
 * task's pipe-separated REF_CONDITIONS into a shared TRTables: SQL filter fragments, bound
 * parameters, a day-aligned time window, and the list of reading columns chosen by command code.
 * PrepareData must run after that. It creates the table with one numeric column per chosen field,
 * upserts rows from each reading table keyed by data time and device, and then fills customer name
 * and reference code from device records. dropTable removes the table, and FDBType picks between
 * two SQL dialects in every step. Helper methods return per-field PTCT flags cached in Redis,
 * capture periods per field, and the CSV separator from the system dictionary.
 */
package com.syviren.fie.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.build.utils.SpringUtil;
import com.syviren.dao.SysDictionaryMapper;
import com.syviren.fie.dao.AmrImportMapper;
import com.syviren.fie.dto.TFIETask;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TRTables;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class u_process {

    @Autowired
    AmrImportMapper amrImportMapper;

    @Autowired
    SysDictionaryMapper sysDictionaryMapper;

    /**
     * "1" selects the dialect that uses DROP TABLE IF EXISTS, double columns and ON DUPLICATE KEY
     * UPDATE. "2" selects the one that uses TRUNCATE plus DROP, NUMBER columns, TO_DATE and MERGE.
     * It starts as "2" and is not reassigned in this class.
     */
    private String FDBType = "2";

    /**
     * Each *_Field string pairs position by position with its *_CMD string. The code at index k in
     * the CMD list selects the column at index k in the Field list. Changing one list without the
     * other shifts every mapping after the edit.
     */
    private String AmrReadKwh_Field="KWH,KWH_A,KWH_B,KWH_C,KWH_PA,KWH_PAA,KWH_PAB,KWH_PAC,KWH_PR,KWH_PRA," +
            "KWH_PRB,KWH_PRC,KWH_RA,KWH_RAA,KWH_RAB,KWH_RAC,KWH_RR,KWH_RRA,KWH_RRB,KWH_RRC,KWH_PTCT,KWH_A_PTCT,KWH_B_PTCT,KWH_C_PTCT," +
            "KWH_PA_PTCT,KWH_PAA_PTCT,KWH_PAB_PTCT,KWH_PAC_PTCT,KWH_PR_PTCT,KWH_PRA_PTCT,KWH_PRB_PTCT,KWH_PRC_PTCT," +
            "KWH_RA_PTCT,KWH_RAA_PTCT,KWH_RAB_PTCT,KWH_RAC_PTCT,KWH_RR_PTCT,KWH_RRA_PTCT,KWH_RRB_PTCT,KWH_RRC_PTCT";
    private String AmrReadKwh_CMD="03000002,03100002,03200002,03300002,03030002,03130002,03230002,03330002," +
            "03050002,03150002,03250002,03350002,03040002,03140002,03240002,03340002,03060002,03160002,03260002,03360002," +
            "03000002_P,03100002_P,03200002_P,03300002_P,03030002_P,03130002_P,03230002_P,03330002_P," +
            "03050002_P,03150002_P,03250002_P,03350002_P,03040002_P,03140002_P,03240002_P,03340002_P,03060002_P,03160002_P,03260002_P,03360002_P";

    /**
     * Leads with DATA_TIME, DEVICE_CODE and DEVICE_NUM so that the DTIME, DID and DNUM entries at
     * the head of AmrReadI_CMD keep the measurement codes aligned from index 3 on. For example,
     * "03470002" sits at index 3 and maps to "I".
     */
    private String AmrReadI_Field="DATA_TIME,DEVICE_CODE,DEVICE_NUM,I,IA,IB,IC,IA_MAX,IB_MAX,IC_MAX,IN," +
            "I_PTCT,IA_PTCT,IB_PTCT,IC_PTCT,IA_MAX_PTCT,IB_MAX_PTCT,IC_MAX_PTCT,IN_PTCT,OPERATOR,CDATE";
    private String AmrReadI_CMD="DTIME,DID,DNUM,03470002,03470102,03470202,03470302,03460102,03460202,03460302,03470402,03470002_P,03470102_P,03470202_P,03470302_P,03460102_P,03460202_P,03460302_P,03470402_P";

    private String AmrReadU_Field="U,UA,UB,UC,UA_MAX,UB_MAX,UC_MAX,UN," +
            "U_PTCT,UA_PTCT,UB_PTCT,UC_PTCT,UA_MAX_PTCT,UB_MAX_PTCT,UC_MAX_PTCT,UN_PTCT";
    private String AmrReadU_CMD="03471002,03471102,03471202,03471302,03461102,03461202,03461302,03471402,03471002_P,03471102_P,03471202_P,03471302_P,03461102_P,03461202_P,03461302_P,03471402_P";

    /**
     * Besides value and _PTCT columns, this pair maps "_TIME" suffixed codes onto the matching
     * *_TIME columns.
     */
    private String AmrReadMd_Field="MD,MD_T1,MD_T2,MD_T3,MD_T4,MD_PA,MD_PA_T1,MD_PA_T2,MD_PA_T3,MD_PA_T4," +
            "MD_RA,MD_RA_T1,MD_RA_T2,MD_RA_T3,MD_RA_T4,MD_PR,MD_PR_T1,MD_PR_T2,MD_PR_T3,MD_PR_T4," +
            "MD_RR,MD_RR_T1,MD_RR_T2,MD_RR_T3,MD_RR_T4,MD_PTCT,MD_T1_PTCT,MD_T2_PTCT,MD_T3_PTCT,MD_T4_PTCT," +
            "MD_PA_PTCT,MD_PA_T1_PTCT,MD_PA_T2_PTCT,MD_PA_T3_PTCT,MD_PA_T4_PTCT,MD_RA_PTCT,MD_RA_T1_PTCT,MD_RA_T2_PTCT," +
            "MD_RA_T3_PTCT,MD_RA_T4_PTCT,MD_PR_PTCT,MD_PR_T1_PTCT,MD_PR_T2_PTCT,MD_PR_T3_PTCT,MD_PR_T4_PTCT,MD_RR_PTCT,MD_RR_T1_PTCT," +
            "MD_RR_T2_PTCT,MD_RR_T3_PTCT,MD_RR_T4_PTCT," +
            "MD_TIME,MD_T1_TIME,MD_T2_TIME,MD_T3_TIME,MD_T4_TIME,MD_PA_TIME,MD_PA_T1_TIME,MD_PA_T2_TIME," +
            "MD_PA_T3_TIME,MD_PA_T4_TIME,MD_RA_TIME,MD_RA_T1_TIME,MD_RA_T2_TIME,MD_RA_T3_TIME,MD_RA_T4_TIME," +
            "MD_PR_TIME,MD_PR_T1_TIME,MD_PR_T2_TIME,MD_PR_T3_TIME,MD_PR_T4_TIME,MD_RR_TIME,MD_RR_T1_TIME," +
            "MD_RR_T2_TIME,MD_RR_T3_TIME,MD_RR_T4_TIME";
    private String AmrReadMd_CMD="04000006,04001006,04002006,04003006,04004006,04030006,04031006,04032006,04033006," +
            "04034006,04040006,04041006,04042006,04043006,04044006,04050006,04051006,04052006,04053006,04054006," +
            "04060006,04061006,04062006,04063006,04064006,04000006_P,04001006_P,04002006_P,04003006_P,04004006_P," +
            "04030006_P,04031006_P,04032006_P,04033006_P,04034006_P,04040006_P,04041006_P,04042006_P,04043006_P," +
            "04044006_P,04050006_P,04051006_P,04052006_P,04053006_P,04054006_P,04060006_P,04061006_P,04062006_P," +
            "04063006_P,04064006_P,04000006_TIME,04001006_TIME,04002006_TIME,04003006_TIME,04004006_TIME,04030006_TIME," +
            "04031006_TIME,04032006_TIME,04033006_TIME,04034006_TIME,04040006_TIME,04041006_TIME,04042006_TIME,04043006_TIME," +
            "04044006_TIME,04050006_TIME,04051006_TIME,04052006_TIME,04053006_TIME,04054006_TIME,04060006_TIME,04061006_TIME," +
            "04062006_TIME,04063006_TIME,04064006_TIME";

    private String AmrReadP_Field="PA,PAA,PAB,PAC,PR,PRA,PRB,PRC," +
            "RA,RAA,RAB,RAC,RR,RRA,RRB,RRC,PS,PSA,PSB,PSC,RS,RSA,RSB,RSC," +
            "PA_PTCT,PAA_PTCT,PAB_PTCT,PAC_PTCT,PR_PTCT,PRA_PTCT,PRB_PTCT,PRC_PTCT," +
            "RA_PTCT,RAA_PTCT,RAB_PTCT,RAC_PTCT,RR_PTCT,RRA_PTCT,RRB_PTCT,RRC_PTCT," +
            "PS_PTCT,PSA_PTCT,PSB_PTCT,PSC_PTCT,RS_PTCT,RSA_PTCT,RSB_PTCT,RSC_PTCT";
    private String AmrReadP_CMD="03474002,03474102,03474202,03474302,03476002,03476102,03476202,03476302," +
            "03475002,03475102,03475202,03475302,03477002,03477102,03477202,03477302,03478002,03478102,03478202,03478302," +
            "03479002,03479102,03479202,03479302,03474002_P,03474102_P,03474202_P,03474302_P,03476002_P,03476102_P,03476202_P,03476302_P," +
            "03475002_P,03475102_P,03475202_P,03475302_P,03477002_P,03477102_P,03477202_P,03477302_P,03478002_P,03478102_P,03478202_P,03478302_P," +
            "03479002_P,03479102_P,03479202_P,03479302_P";

    private String AmrReadPF_Field="PF,PFA,PFB,PFC,PF_PTCT,PFA_PTCT,PFB_PTCT,PFC_PTCT";
    private String AmrReadPF_CMD="03472002,03472102,03472202,03472302,03472002_P,03472102_P,03472202_P,03472302_P";

    private String AmrReadF_Field="F,FA,FB,FC,F_PTCT,FA_PTCT,FB_PTCT,FC_PTCT";
    private String AmrReadF_CMD="03473002,03473102,03473202,03473302,03473002_P,03473102_P,03473202_P,03473302_P";

    private final Logger logger = LoggerFactory.getLogger(u_process.class);

    /**
     * Fills FTbs from the task and returns true only when at least one command code mapped to a
     * column. FTbs then holds the state that PrepareData and InsertRecords read. Any parsing
     * failure, such as a missing segment or a null STYPE, is caught, logged and reported as false.
     */
    public Boolean GetRbsData(TFIETask FieTask,TRTables FTbs) {
        String aCmd = "";
        try {
            // The pipe delimiter is escaped because split takes a regex.
            String[] aList = FieTask.getREF_CONDITIONS().split("\\|");
            // Layout for "H": [0] "start/end" times, [1] report type, [2] filter value, [3]
            // slash-separated command codes.
            if (FieTask.getSTYPE().equals("H")) {
                aCmd=aList[3];
                FTbs.RptType=aList[1];
                FTbs.RefTable="";
                FTbs.RefInf="";
                FTbs.Params.put("value", aList[2]);
                // Type "0" filters by meter model and reads plain columns. Any other type filters
                // by device number and appends "_PTCT" to every chosen column name.
                if (FTbs.RptType.equals("0")) {
                    FTbs.ConInf="AND M.METER_MODEL=#{p.value}";
                    FTbs.sPTCT="";
                } else {
                    FTbs.ConInf="AND M.DEVICE_NUM=#{p.value}";
                    FTbs.sPTCT="_PTCT";
                }
                // Keeps only the date part of each end of the range and widens it to whole days.
                // For example, "yyyy-MM-dd HH:mm/yyyy-MM-dd HH:mm" becomes the first day at
                // 00:00:00 through the second day at 23:59:59.
                FTbs.sTime=aList[0].split("\\/")[0].split(" ")[0] + " 00:00:00";
                FTbs.eTime=aList[0].split("\\/")[1].split(" ")[0] + " 23:59:59";
            }else if (FieTask.getSTYPE().equals("K")){
                // Layout for "K": [0] time range, [1] meter model, [2] parent id, [3] address
                // fragment, [4] command codes. Fewer than five segments fails immediately without
                // logging.
                if (aList.length<5) {
                    return false;
                }
                aCmd=aList[4];
                FTbs.RptType=aList[1];
                // 4:指令
                //Meter Info
                FTbs.sPTCT="_PTCT";
                FTbs.ConInf="AND M.METER_MODEL=#{p.model} ";
                FTbs.Params.put("model", aList[1]);
                // The leading comma makes this text join as a second FROM source after the reading
                // table alias M in InsertRecords.
                FTbs.RefTable = ",am_device C";
                FTbs.RefInf="M.DEVICE_CODE=C.ID ";

                if (!aList[1].equals("")){
                    // Each optional filter is added only when its segment is non-empty. The
                    // address filter wraps the value in % for a substring LIKE match.
                    FTbs.RefInf+="AND C.METER_MODEL=#{p.model} ";
                }

                if (!aList[2].equals("")){
                    FTbs.RefInf+="AND C.PARENT_ID=#{p.parent} ";
                    FTbs.Params.put("parent", aList[2]);
                }

                if (!aList[3].equals("")){
                    FTbs.RefInf+="AND C.DEVICE_ADDRESS LIKE #{p.address}  ";
                    FTbs.Params.put("address", "%" + aList[3] + "%");
                }
                // The trailing AND is required because InsertRecords appends the DATA_TIME
                // condition directly after RefInf.
                FTbs.RefInf+="AND ";

                FTbs.sTime=aList[0].split("\\/")[0].split(" ")[0] + " 00:00:00";
                // an empty end time reads up to today, as u_load_profile exports up to now
                String eDate=aList[0].split("\\/",-1)[1].split(" ")[0];
                FTbs.eTime=(eDate.equals("") ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : eDate) + " 23:59:59";
            }
            // Also catches a task whose STYPE is neither "H" nor "K", since aCmd then stays empty.
            if (aCmd.equals("")) {
                logger.error("Task :" + FieTask.getID() + " REF_CONDITIONS Error:" + FieTask.getREF_CONDITIONS()) ;
                return false;
            }
            // Must run after sPTCT is set, because SetDelimitedText appends sPTCT to every column
            // it returns.
            GetFields(FTbs,aCmd);
            if (FTbs.PList.size()==0){
                logger.error("Unable to export report,Exit. " + FieTask.getID() + " REF_CONDITIONS Error:" + FieTask.getREF_CONDITIONS()) ;
                return false;
            }
        }catch (Exception e1){
            logger.error("unknow error,Exit. " + e1.getMessage() + " - " + FieTask.getID() + " REF_CONDITIONS Error:" + FieTask.getREF_CONDITIONS()) ;
            return false;
        }
        return true;
    }

    /**
     * Failures, including dropping a table that does not exist under type "2", are logged and
     * swallowed, so callers cannot tell whether the table is gone.
     */
    public void dropTable(String tableName){
        try {
            if (this.FDBType.equals("1")){
                amrImportMapper.ExecSQL("DROP TABLE IF EXISTS "+tableName);
            }else if (this.FDBType.equals("2")){
                amrImportMapper.ExecSQL("TRUNCATE TABLE "+tableName);
                amrImportMapper.ExecSQL("DROP TABLE "+tableName);
            }

        }catch (Exception e1){
            logger.error("drop table error,"+e1.getMessage());
        }
    }

    /**
     * Each code is tried against the tables in the order KWH, U, I, P, PF, F, and the first table
     * whose CMD list contains it wins. A matched code adds its column to that table's F_* list and
     * records "code=TABLE" and "code=column" entries. A code that matches nothing is dropped
     * silently.
     */
    private void GetFields(TRTables FTbs, String cmds){
        //get field for search
        String[] fList=cmds.split("\\/");
        String[] cTmp;
        for (int i=0;i<fList.length;i++){
            // Example: "03100002" is at index 1 of AmrReadKwh_CMD. With sPTCT "_PTCT" it yields
            // "KWH_A_PTCT", which is appended to both F_KWH and F_ALL.
            cTmp=SetDelimitedText(i,"AMR_READ_KWH",FTbs,fList[i]);
            if (cTmp[0].equals("true")){
                FTbs.F_KWH=ConnString(FTbs.F_KWH,",",cTmp[1]);
                FTbs.TableList.add(fList[i] + "=AMR_READ_KWH");
                FTbs.PList.add(fList[i]);
                FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
            }else {
                cTmp=SetDelimitedText(i,"AMR_READ_U",FTbs,fList[i]);
                if (cTmp[0].equals("true")) {
                    FTbs.F_U=ConnString(FTbs.F_U,",",cTmp[1]);
                    FTbs.TableList.add(fList[i] + "=AMR_READ_U");
                    FTbs.PList.add(fList[i]);
                    FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
                }else {
                    cTmp=SetDelimitedText(i,"AMR_READ_I",FTbs,fList[i]);
                    if (cTmp[0].equals("true")) {
                        FTbs.F_I=ConnString(FTbs.F_I,",",cTmp[1]);
                        FTbs.TableList.add(fList[i] + "=AMR_READ_I");
                        FTbs.PList.add(fList[i]);
                        FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
                    }else {
                        cTmp=SetDelimitedText(i,"AMR_READ_P",FTbs,fList[i]);
                        if (cTmp[0].equals("true")) {
                            FTbs.F_P=ConnString(FTbs.F_P,",",cTmp[1]);
                            FTbs.TableList.add(fList[i] + "=AMR_READ_P");
                            FTbs.PList.add(fList[i]);
                            FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
                        }else {
                            cTmp=SetDelimitedText(i,"AMR_READ_PF",FTbs,fList[i]);
                            if (cTmp[0].equals("true")) {
                                FTbs.F_PF=ConnString(FTbs.F_PF,",",cTmp[1]);
                                FTbs.TableList.add(fList[i] + "=AMR_READ_PF");
                                FTbs.PList.add(fList[i]);
                                FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
                            }else {
                                cTmp=SetDelimitedText(i,"AMR_READ_F",FTbs,fList[i]);
                                if (cTmp[0].equals("true")) {
                                    FTbs.F_F=ConnString(FTbs.F_F,",",cTmp[1]);
                                    FTbs.TableList.add(fList[i] + "=AMR_READ_F");
                                    FTbs.PList.add(fList[i]);
                                    FTbs.CMDList.add(fList[i] + "=" + cTmp[1]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns ["true", column] when fListIndex appears in the CMD list for aType, and ["false",
     * ""] otherwise. As a side effect on a match, it appends the column to FTbs.F_ALL, which later
     * defines the temp table columns.
     */
    private String[] SetDelimitedText(Integer i, String aType,TRTables FTbs,String fListIndex){
        String[] Result =new String[2];
        Result[0] = "false";
        Result[1] = "";
        String aTmp = "";
        String bTmp = "";
        if (aType.equals("AMR_READ_KWH")){aTmp=AmrReadKwh_Field;bTmp=AmrReadKwh_CMD;}
        if (aType.equals("AMR_READ_U")){aTmp=AmrReadU_Field;bTmp=AmrReadU_CMD;}
        if (aType.equals("AMR_READ_I")){aTmp=AmrReadI_Field;bTmp=AmrReadI_CMD;}
        if (aType.equals("AMR_READ_P")){aTmp=AmrReadP_Field;bTmp=AmrReadP_CMD;}
        if (aType.equals("AMR_READ_PF")){aTmp=AmrReadPF_Field;bTmp=AmrReadPF_CMD;}
        if (aType.equals("AMR_READ_MD")){aTmp=AmrReadMd_Field;bTmp=AmrReadMd_CMD;}
        if (aType.equals("AMR_READ_F")){aTmp=AmrReadF_Field;bTmp=AmrReadF_CMD;}
        String[] bList=bTmp.split("\\,");
        Boolean use=false;
        Integer index=0;
        // Exact string comparison, so "03000002" and "03000002_P" are distinct codes. Only the
        // first occurrence counts.
        for (int j=0;j<bList.length;j++){
            if (bList[j].equals(fListIndex)){
                use=true;
                index=j;
                break;
            }
        }
        if (use){
            String[] aList=aTmp.split("\\,");
            FTbs.F_ALL=ConnString(FTbs.F_ALL,",",aList[index] + FTbs.sPTCT);
            Result[0] = "true";
            Result[1] = aList[index] + FTbs.sPTCT;
        }
        return Result;
    }

    /**
     * Joins two strings with a separator, treating a null or empty left side as absent.
     * ConnString(null, ",", "KWH") gives "KWH", and ConnString("KWH", ",", "U") gives "KWH,U".
     */
    private String ConnString(String aStr,String iSymbol,String bStr){
        String Result=null;
        if (aStr == null || aStr.equals("")){
            Result=bStr;
        }else {
            Result=aStr + iSymbol + bStr;
        }
        return Result;
    }

    /**
     * Depends on GetRbsData having filled F_ALL, the F_* lists, the time window and the filters. A
     * null F_ALL or any SQL failure is caught and returns false.
     */
    public Boolean PrepareData(TRTables FTbs){
        try {
            String[] tList=FTbs.F_ALL.split("\\,");
            String aTmp="";

            if (this.FDBType.equals("1")){
                for (int n=0;n<tList.length;n++){
                    aTmp=ConnString(aTmp,",",tList[n] + " double(16,4) NULL");
                }
                amrImportMapper.createTmpTable(FTbs.TableName,aTmp);

            }else if (this.FDBType.equals("2")){
                for (int n=0;n<tList.length;n++){
                    // Each name is quoted, so "KWH_A" becomes "\"KWH_A\" NUMBER(16,4) NULL". Type
                    // "1" produces "KWH_A double(16,4) NULL" instead.
                    aTmp=ConnString(aTmp,",","\"" + tList[n] + "\" NUMBER(16,4) NULL");
                }
                amrImportMapper.createTmpTable(FTbs.TableName,aTmp);
            }else {
                return false;
            }

            // Every reading table upserts into the same rows keyed by data time and device.
            // Columns from different tables therefore merge into one row per reading time instead
            // of adding separate rows. An empty F_* list makes its call a no-op.
            this.InsertRecords(FTbs,"amr_read_kwh",FTbs.F_KWH);
            this.InsertRecords(FTbs,"amr_read_u",FTbs.F_U);
            this.InsertRecords(FTbs,"amr_read_i",FTbs.F_I);
            this.InsertRecords(FTbs,"amr_read_p",FTbs.F_P);
            this.InsertRecords(FTbs,"amr_read_pf",FTbs.F_PF);
            this.InsertRecords(FTbs,"amr_read_f",FTbs.F_F);
            // Runs last because both dialects only update rows that already exist, so it can label
            // only rows the reading inserts created.
            this.InsertRecords(FTbs,"am_device","");
        }catch (Exception e1){
            logger.error("prepare date error." + e1.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns [description, PTCT flag] for a field code. It reads the JSON cached under
     * "CMDFIELD:" plus the code, and on a miss loads the row from amr_fields and caches the result
     * for 30 days.
     */
    public String[] GetPtctFlag(String field){

        InheRedisTemplate redisTemplate = SpringUtil.getBean("inheRedisTemplate",InheRedisTemplate.class);
        JSONObject devJson =null;
        String comKey = "CMDFIELD:" + field;
        devJson = JSON.parseObject(redisTemplate.getValue(comKey));
        String[] aResult = new String[2];
        if (devJson == null) {
            // Strips suffixes past eight characters, so "03000002_P" is looked up as "03000002".
            // The cache key was built before truncation, so both forms are cached separately with
            // the same content.
            if (field.length()>8) {
                field=field.substring(0,8);
            }
            List<TGeneralResult> amrfields = amrImportMapper.GeneralSQL("SELECT Description as v1,Field_Type as v2,Data_Type as v3,Obis_Code as v4,PTCT_CALC_FLAG as v5 FROM amr_fields WHERE ID='" + field+ "'");
            devJson = new JSONObject();
            if (amrfields != null && amrfields.size() > 0) {
                devJson.put("id",field);
                devJson.put("description", amrfields.get(0).getV1());
                devJson.put("fieldtype", amrfields.get(0).getV2());
                devJson.put("datatype", amrfields.get(0).getV3());
                devJson.put("dataformat", "");
                devJson.put("parentid", "");
                devJson.put("fieldunit", "");
                devJson.put("resultid", "");
                devJson.put("langid", "");
                devJson.put("obiscode", amrfields.get(0).getV4());
                devJson.put("ptctflag", amrfields.get(0).getV5());
                redisTemplate.set(comKey, devJson.toString(), 30L, TimeUnit.DAYS);
            }else {
                devJson.put("id",field);
                devJson.put("description", field);
                devJson.put("fieldtype", "");
                devJson.put("datatype", "");
                devJson.put("dataformat", "");
                devJson.put("parentid", "");
                devJson.put("fieldunit", "");
                devJson.put("resultid", "");
                devJson.put("langid", "");
                devJson.put("obiscode", "");
                devJson.put("ptctflag", "0");
                redisTemplate.set(comKey, devJson.toString(), 30L, TimeUnit.DAYS);
            }
            aResult[0] = devJson.getString("description");
            aResult[1] = devJson.getString("ptctflag");
        }else {
            aResult[0] = devJson.getString("description");
            aResult[1] = devJson.getString("ptctflag");
        }

        return aResult;
    }

    /**
     * Copies the listed columns from reading table aTable into the temp table for the task's
     * window and filters. Placeholders such as #{p.model} are resolved from FTbs.Params. An empty
     * aField does nothing, except that "am_device" fills CNAME and REF_CODE from the device and
     * its customer.
     */
    private void InsertRecords(TRTables FTbs,String aTable,String aField){
        String bField = "";
        String aTmp="";
        String bTmp="";
        String aSQL="";
        if (aField.equals("")) {
            if (aTable.equals("am_device")) {
                if (this.FDBType.equals("1")) {
                    aSQL="UPDATE " + FTbs.TableName + " A " +
                            "INNER JOIN (SELECT B.ID,B.REF_CODE,C.NAME  FROM am_device B " +
                            "LEFT JOIN am_customer C on c.ID=b.CST_ID)D ON D.ID=A.DEVICE_CODE " +
                            "SET A.CNAME=D.NAME,A.REF_CODE=D.REF_CODE";

                }else {
                    aSQL="MERGE INTO " + FTbs.TableName + " A USING " +
                            "(SELECT B.ID,B.REF_CODE,C.\"NAME\" FROM AM_DEVICE B LEFT JOIN AM_CUSTOMER C ON C.\"ID\"=B.CST_ID) D " +
                            "ON (A.DEVICE_CODE = D.ID) " +
                            "WHEN MATCHED THEN UPDATE SET A.CNAME = D.name,A.REF_CODE =D.REF_CODE";
                }
                if (!aSQL.equals("")) {
                    amrImportMapper.ExecSQL(aSQL);
                }else {
                    logger.debug("can't get sql-2");
                }
            }
            return;
        }
        // For F_U = "U_PTCT,UA_PTCT", bField becomes "M.U_PTCT,M.UA_PTCT". Under type "2", aTmp
        // becomes "A.U_PTCT=B.U_PTCT,A.UA_PTCT=B.UA_PTCT" and bTmp becomes "B.U_PTCT,B.UA_PTCT".
        String[] FieldList=aField.split("\\,");
        for (int m=0;m<FieldList.length;m++){
            bField=ConnString(bField,",","M." + FieldList[m]);
        }
        aTmp="";
        bTmp="";
        if (this.FDBType.equals("1")) {
            for (int m=0;m<FieldList.length;m++){
                aTmp=ConnString(aTmp,",", FieldList[m] + "=M." + FieldList[m]);
            }
            // WHERE is followed by RefInf, which is empty for "H" tasks and ends in "AND " for "K"
            // tasks, then the time range, then ConInf, which starts with AND.
            aSQL="INSERT INTO " + FTbs.TableName + " (DATA_TIME,DEVICE_CODE,DEVICE_NUM," + aField + ") SELECT M.DATA_TIME,M.DEVICE_CODE,M.DEVICE_NUM," + bField + " FROM " + aTable + " M " + FTbs.RefTable +  " WHERE " + FTbs.RefInf + " M.DATA_TIME>='" + FTbs.sTime + "' AND M.DATA_TIME<='" + FTbs.eTime + "' " + FTbs.ConInf + " ON DUPLICATE KEY UPDATE " + aTmp + ";" ;
        }else if (this.FDBType.equals("2")) {
            for (int m=0;m<FieldList.length;m++){
                aTmp=ConnString(aTmp,",", "A." + FieldList[m] + "=B." + FieldList[m]);
                bTmp=ConnString(bTmp,",","B." + FieldList[m]);
            }
            // Matches on DATA_TIME and DEVICE_CODE. Existing rows get only this table's columns
            // overwritten, and new rows are inserted with the key columns plus these values.
            aSQL="MERGE INTO " + FTbs.TableName + " A USING  (SELECT M.DATA_TIME,M.DEVICE_CODE,M.DEVICE_NUM," + bField + " FROM " + aTable + " M " + FTbs.RefTable +  " WHERE " + FTbs.RefInf + "M.DATA_TIME>=" + SQLDTFormat("0",FTbs.sTime) + " AND M.DATA_TIME<=" + SQLDTFormat("0",FTbs.eTime) + " " +  FTbs.ConInf + ") B  ON (A.DATA_TIME=B.DATA_TIME and A.DEVICE_CODE=B.DEVICE_CODE) WHEN MATCHED THEN UPDATE SET " + aTmp + "  WHEN NOT MATCHED THEN INSERT (DATA_TIME, DEVICE_CODE, DEVICE_NUM," + aField + ")" + " VALUES(B.DATA_TIME,B.DEVICE_CODE,B.DEVICE_NUM," + bTmp + ")";
        }
        if (!aSQL.equals("")) {
            amrImportMapper.ExecParamSQL(aSQL, FTbs.Params);
        }else {
            logger.debug("can't get sql-1");
        }
    }

    /**
     * Type "2" wraps the value in TO_DATE with a yyyy-mm-dd HH24:MI:SS mask whatever sType is.
     * Type "1" quotes it only for sType "0" and returns other kinds unchanged, and any other
     * FDBType always quotes it.
     */
    public String SQLDTFormat(String sType,String sDateTime){
        if (this.FDBType.equals("1")){
            if (sType.equals("0")){
                sDateTime="'" +sDateTime+ "'";
            }
        }else if (this.FDBType.equals("2")){
            sDateTime="TO_DATE('" +sDateTime+ "','yyyy-mm-dd HH24:MI:SS')";
        }else {
            sDateTime="'" +sDateTime+ "'";
        }
        return sDateTime;
    }

    /**
     * Returns field code to capture period from the V2 and V3 columns, and writes field code to
     * the V4 time type into the caller's TimeType map. sType "0" queries by device model and "1"
     * by device. Any other value returns an empty map and leaves TimeType untouched.
     */
    public Map<String,String> LoadProPeriod(String sType,String sDeviceModel,Map<String,String> TimeType){
        Map<String,String> aList = new HashMap<String,String>();
        List<TGeneralResult> QryList=null;
        String sPeriod="";
        if (sType.equals("0")) {
            QryList = amrImportMapper.qryCaptureInfoByModel(sDeviceModel);
            for (TGeneralResult aQry : QryList) {
                sPeriod = aQry.getV3();
                // A period of "0" is reported as "15". Later rows with the same field code
                // overwrite earlier ones.
                if (sPeriod.equals("0")){
                    sPeriod="15";
                }
                TimeType.put(aQry.getV2(), aQry.getV4());
                aList.put(aQry.getV2(), sPeriod);
            }
            return aList;
        } else if (sType.equals("1")) {
            QryList = amrImportMapper.qryCaptureInfoByDevice(sDeviceModel);
            for (TGeneralResult aQry : QryList) {

                sPeriod = aQry.getV3();
                if (sPeriod.equals("0")){
                    sPeriod="15";
                }
                TimeType.put(aQry.getV2(), aQry.getV4());
                aList.put(aQry.getV2(), sPeriod);
            }
            return aList;
        }else {
            return aList;
        }
    }

    /**
     * Returns [period, time cycle] for sField. A missing entry or an empty map defaults to "15"
     * and "0", matching the fallback LoadProPeriod uses for a zero period.
     */
    public String[] GetPeriod(Map<String,String> PerList,Map<String,String> TimeCycleList,String sField){
        String[] Result=new String[2];
        if (PerList.size() == 0)
        {
            Result[0]="15";
        }else {
            if (!PerList.containsKey(sField))
            {
                Result[0]="15";
            }else {
                Result[0]= PerList.get(sField);
            }
        }

        if (TimeCycleList.size() == 0)
        {
            Result[1]="0";
        }else {
            if (!TimeCycleList.containsKey(sField))
            {
                Result[1]="0";
            }else {
                Result[1]= TimeCycleList.get(sField);
            }
        }
        return Result;
    }

    /**
     * Returns V1 of the dictionary entry CSV_SEPARATOR with code "1".
     */
    public String LoadSplit(){
        return sysDictionaryMapper.selectByTableAndCode("CSV_SEPARATOR","1").getV1();
    }

}
