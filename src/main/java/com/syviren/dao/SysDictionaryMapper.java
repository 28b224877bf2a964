package com.syviren.dao;

import com.syviren.model.SysDictionary;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysDictionaryMapper {

	SysDictionary selectByTableAndCode(@Param("tableName") String tableName, @Param("code") String code);

	/** The row of the table whose column (named by the caller) holds the value. */
	SysDictionary selectByTableConditon1(@Param("tableName") String tableName, @Param("column") String column, @Param("value") String value);

	List<SysDictionary> selectByTableConditon(@Param("tableName") String tableName, @Param("column") String column, @Param("value") String value);
}
