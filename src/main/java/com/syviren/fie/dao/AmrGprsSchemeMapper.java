/*
 * MyBatis mapper for AmrGprsScheme records keyed by a String id; insert, update and delete return
 * affected row counts, and a key lookup with no match returns null.
 */
package com.syviren.fie.dao;

import com.syviren.fie.dto.AmrGprsScheme;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AmrGprsSchemeMapper {

	int deleteByPrimaryKey(String id);

    int insert(AmrGprsScheme record);

    int insertSelective(AmrGprsScheme record);

    AmrGprsScheme selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(AmrGprsScheme record);

    int updateByPrimaryKeyWithBLOBs(AmrGprsScheme record);

    int updateByPrimaryKey(AmrGprsScheme record);
}
