/*
 * Holds one saved entry as eight public string fields: address, port, display name, user name,
 * password, channel count, current channel and frame rate. ReadXML and WriteXML fill and read
 * these fields through get/set pairs, and numbers are kept as text.
 */
package com.MilaLix.History;

public class Record {
	public String Address;
	public String Port;
	public String ShowName;
	public String UserName;
	public String Password;
	public String MaxChannel;
	public String CurrentC = "0";
	public String FrameRate;
	
	/**
	 * Defaults are Port "0", CurrentC "0", FrameRate "5" and MaxChannel "4"; the other fields
	 * start empty.
	 */
	public Record()
	{
		Address = "";
		Port = "0";
		ShowName = "";
		UserName = "";
		Password = "";
		CurrentC = "0";	
		FrameRate = "5";
		MaxChannel = "4";
		
	}
	
	/**
	 * Arguments are stored as given, with no checks, so fields can be null; WriteXML would then
	 * write the text "null" for them.
	 */
	public Record(int recId, String Ad, String Pt, String SN, String UN, String PW, String MC, String FR, String CC)
	{
		Address = Ad;
		Port = Pt;
		ShowName = SN;
		UserName = UN;
		Password = PW;
		MaxChannel = MC;
		CurrentC = CC;	
		FrameRate = FR;
	}
	
	public String getAd()
	{
		return Address;
	}
	public void setAd(String Ad)
	{
		Address = Ad;
	}
	
	public String getPt()
	{
		return Port;
	}
	public void setPt(String Pt)
	{
		Port = Pt;
	}	
	
	public void setSn(String SN)
	{
		ShowName = SN;
	}
	public String getSn()
	{
		return ShowName;
	}
	
	public void SetUn(String UN)
	{
		UserName = UN;
	}
	public String getUn()
	{
		return UserName;
	}
	
	public void setPw(String PW)
	{
		Password = PW;
	}
	public String getPw()
	{
		return Password;
	}
	
	
	public void setMC(String MC)
	{
		MaxChannel = MC;
	}
	public String getMC()
	{
		return MaxChannel;
	}
	
	
	public void setFr(String Fr)
	{
		FrameRate = Fr;
	}
	public String getFr()
	{
		return FrameRate;
	}
	
	public void setCurrentC(String CC)
	{
		CurrentC = CC;
	}
	
	public String getCurrentC()
	{
		return CurrentC;
	}
}
