package com.MilaLix.History;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {
	
	public static void Writeback(List<Record> reclist, OutputStreamWriter outS) throws IllegalArgumentException, IllegalStateException, IOException{
		XmlSerializer serialzer = Xml.newSerializer(); 
		serialzer.setOutput(outS);
		serialzer.startDocument("UTF-8", true); 
		serialzer.startTag(null, "Records");  
		for(Record rec : reclist)
		{
			serialzer.startTag(null, "Record");  
			serialzer.startTag("", "Address");  
			serialzer.text(String.valueOf(rec.getAd()));
			serialzer.endTag("", "Address");  
			
			serialzer.startTag("", "Port");  
			serialzer.text(String.valueOf(rec.getPt()));
			serialzer.endTag("", "Port");  
			
			serialzer.startTag("", "ShowName");  
			serialzer.text(String.valueOf(rec.getSn()));
			serialzer.endTag("", "ShowName");  
			
			serialzer.startTag("", "UserName");  
			serialzer.text(String.valueOf(rec.getUn()));
			serialzer.endTag("", "UserName");  
			
			serialzer.startTag("", "Password");  
			serialzer.text(String.valueOf(rec.getPw()));
			serialzer.endTag("", "Password");  
			
			
			serialzer.startTag("", "MaxChannel");  
			serialzer.text(String.valueOf(rec.getMC()));
			serialzer.endTag("", "MaxChannel");  
			
			serialzer.startTag("", "FrameRate");  
			serialzer.text(String.valueOf(rec.getFr()));
			serialzer.endTag("", "FrameRate");
			
			serialzer.startTag("", "CurrentChannel");  
			serialzer.text(String.valueOf(rec.getCurrentC()));
			serialzer.endTag("", "CurrentChannel");  
			
			
			
			serialzer.endTag(null, "Record");  
		}
		serialzer.endTag(null, "Records");  
		
		serialzer.endDocument();
	}
}
