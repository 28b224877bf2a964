package com.syviren.dao;

import com.syviren.model.SysModel;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysModelMapper {

	SysModel selectByDesc(String description);
}
