/*
 * MyBatis mapper for AmAsset records keyed by a String asset id, with three update methods whose
 * column sets come from their bound statements; int results count affected rows.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmAsset;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmAssetMapper {
    int deleteByPrimaryKey(String assetId);

    int insert(AmAsset record);

    int insertSelective(AmAsset record);

    AmAsset selectByPrimaryKey(String assetId);

    int updateByPrimaryKeySelective(AmAsset record);

    int updateByPrimaryKeyWithBLOBs(AmAsset record);

    int updateByPrimaryKey(AmAsset record);
}
