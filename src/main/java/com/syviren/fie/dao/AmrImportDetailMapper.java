/*
 * MyBatis mapper for AmrImportDetail records whose key methods take a whole AmrImportDetail, so
 * the bound statements read the key from its properties; int results count affected rows.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmrImportDetail;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrImportDetailMapper {

    int deleteByPrimaryKey(AmrImportDetail id);

    int insert(AmrImportDetail record);

    int insertSelective(AmrImportDetail record);

    AmrImportDetail selectByPrimaryKey(AmrImportDetail id);

    int updateByPrimaryKeySelective(AmrImportDetail record);

    int updateByPrimaryKeyWithBLOBs(AmrImportDetail record);

    int updateByPrimaryKey(AmrImportDetail record);
}
