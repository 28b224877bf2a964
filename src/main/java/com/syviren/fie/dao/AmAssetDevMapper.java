/*
 * MyBatis mapper for AmAssetDev records keyed by a String asset id; each int result is the number
 * of rows affected.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmAssetDev;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmAssetDevMapper {

	int deleteByPrimaryKey(String assetId);

    int insert(AmAssetDev record);

    int insertSelective(AmAssetDev record);

    AmAssetDev selectByPrimaryKey(String assetId);

    int updateByPrimaryKeySelective(AmAssetDev record);

    int updateByPrimaryKey(AmAssetDev record);
}
