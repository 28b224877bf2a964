package com.syviren.fie.dto;

import java.util.ArrayList;
import java.util.List;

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
	public Boolean F_EXPORT=false;
	public List<String> PList=new ArrayList<String>(); 
	public List<String> CMDList=new ArrayList<String>(); 
	public List<String> TableList=new ArrayList<String>(); 	
	public String sPTCT="";
	public static void main(String[] arg) {
		
	}

}
