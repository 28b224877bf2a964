/*
 * MyBatis mapper for AmrImport records plus helper queries and statements whose rows map into the
 * generic TGeneralResult or into TLoadDetail. The key-based methods receive a whole AmrImport and
 * read its properties for the key. Methods with several arguments name each one through @Param,
 * and every Map argument is bound under the name p, so a statement reads an entry as p.key.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmrImport;
import com.syviren.fie.dto.TGeneralResult;
import com.syviren.fie.dto.TLoadDetail;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AmrImportMapper {

	int deleteByPrimaryKey(AmrImport record);

    int insert(AmrImport record);

    int insertSelective(AmrImport record);

    AmrImport selectByPrimaryKey(AmrImport id);

    int updateByPrimaryKeySelective(AmrImport record);

    int updateByPrimaryKeyWithBLOBs(AmrImport record);

    /**
     * Both counts travel as strings; the int result is the number of rows the update changed.
     */
    int updateImport(@Param("tcount") String tcount, @Param("scount") String scount, @Param("id") String id);

    int updateByPrimaryKey(AmrImport record);

    AmrImport selectByID(AmrImport amrImport);

    String getImportTaskType(String importId);
    
    List<TGeneralResult> GeneralSQL(String sql);
    
    List<TLoadDetail> LoadDetail(@Param("iwhere") String iwhere);
    
    /**
     * This and the next two single-value methods return null when nothing matches, and MyBatis
     * throws if more than one row comes back.
     */
    String LoadByDevice(String DeviceID);

    TGeneralResult LoadByField(String field);
    
    TGeneralResult loadSepart();
    
    List<TGeneralResult> loadKwhNowTime(@Param("iwhere") String iwhere, @Param("p") Map<String, String> p);
    
    List<TLoadDetail> loadKwhRecords1(@Param("iwhere") String iwhere, @Param("p") Map<String, String> p);
    
    List<TLoadDetail> loadKwhRecords2(@Param("iwhere") String iwhere, @Param("p") Map<String, String> p);
    
    List<TGeneralResult> calcLoadCount(@Param("sql") String sql, @Param("p") Map<String, String> p);
    
    List<TGeneralResult> qryFieldInfo(String conModelId);
    
    List<TGeneralResult> qryCaptureInfoByModel(String conModelId);

    List<TGeneralResult> qryCaptureInfoByDevice(String deviceId);

    /**
     * loadEType0, loadEType1 and loadEType3 take identical arguments and differ only in the
     * statement each is bound to.
     */
    List<TGeneralResult> loadEType0(@Param("starttime") String starttime, @Param("endtime") String endtime,@Param("field") String field, @Param("iwhere") String iwhere) ;

    List<TGeneralResult> loadEType1(@Param("starttime") String starttime, @Param("endtime") String endtime,@Param("field") String field, @Param("iwhere") String iwhere) ;
    
    List<TGeneralResult> loadEType3(@Param("starttime") String starttime, @Param("endtime") String endtime,@Param("field") String field, @Param("iwhere") String iwhere) ;
    
    List<TGeneralResult> bfnLoadField(@Param("sP") String sP, @Param("iwhere") String iwhere);

    /**
     * This and the two Exec methods return nothing, so no result rows or counts reach the caller;
     * errors still surface as exceptions.
     */
    void createTmpTable(@Param("tName") String tName, @Param("fName") String fName); 
    
    void ExecSQL(String sql);

    void ExecParamSQL(@Param("sql") String sql, @Param("p") Map<String, String> p);
    
    List<TGeneralResult> bfnLoadRecord(@Param("starttime") String starttime, @Param("endtime") String endtime,@Param("iwhere") String iwhere);
}
