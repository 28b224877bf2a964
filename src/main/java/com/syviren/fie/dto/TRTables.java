/*
 * Mutable settings bag with public fields and no accessors: a table name, many string settings, a
 * Params map, an F_EXPORT flag and three string lists. Strings start empty, F_EXPORT starts false
 * and every collection starts empty, so callers can read or append without null checks.
 */
package com.syviren.fie.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTables {
	public String TableName="";
	public String F_ALL="";
	public String F_KWH="";
	public String F_U="";
	public String F_I="";
	public String F_P="";
	public String F_PF="";
	public String F_F="";
	public String F_MD="";
	public String sTime="";
	public String eTime="";
	public String RptType="";
	public String RefTable="";
	public String ConInf="";
	public String RefInf="";
	// the values of ConInf and RefInf, which hold only their #{p.xxx} markers
	public Map<String,String> Params=new HashMap<String,String>();
	public Boolean F_EXPORT=false;
	public List<String> PList=new ArrayList<String>(); 
	public List<String> CMDList=new ArrayList<String>(); 
	public List<String> TableList=new ArrayList<String>(); 	
	public String sPTCT="";
	public static void main(String[] arg) {
		
	}

}
