/*
 * MyBatis mapper for AmrConScheme records keyed by a String id; selectByConModel returns a single
 * scheme for a conModelId and meterType pair, so MyBatis throws if several rows match.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmrConScheme;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrConSchemeMapper {

    int deleteByPrimaryKey(String id);

    int insert(AmrConScheme record);

    int insertSelective(AmrConScheme record);

    AmrConScheme selectByPrimaryKey(String id);

    AmrConScheme selectByConModel(String conModelId, String meterType);

    int updateByPrimaryKeySelective(AmrConScheme record);

    int updateByPrimaryKeyWithBLOBs(AmrConScheme record);

    int updateByPrimaryKey(AmrConScheme record);
}
