/*
 * Serializes a list of Record objects as UTF-8 XML using Android's XmlSerializer. The output is a
 * Records root with one Record element per entry, each holding eight child elements named as
 * ReadXML.ReadoutXML expects. The caller supplies the writer and must close it; this method only
 * ends the document.
 */
package com.MilaLix.History;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {
	
	/**
	 * Serializer errors propagate to the caller instead of being caught. Records are written in
	 * list order, so reading the file back returns them in the same order.
	 */
	public static void Writeback(List<Record> reclist, OutputStreamWriter outS) throws IllegalArgumentException, IllegalStateException, IOException{
		XmlSerializer serializer = Xml.newSerializer(); 
		serializer.setOutput(outS);
		// The true argument marks the document as standalone in the XML declaration.
		serializer.startDocument("UTF-8", true); 
		serializer.startTag(null, "Records");  
		for(Record rec : reclist)
		{
			serializer.startTag(null, "Record");  
			serializer.startTag("", "Address");  
			// String.valueOf turns a null field into the text "null", which reads back as "null"
			// rather than as empty.
			serializer.text(String.valueOf(rec.getAd()));
			serializer.endTag("", "Address");  
			
			serializer.startTag("", "Port");  
			serializer.text(String.valueOf(rec.getPt()));
			serializer.endTag("", "Port");  
			
			serializer.startTag("", "ShowName");  
			serializer.text(String.valueOf(rec.getSn()));
			serializer.endTag("", "ShowName");  
			
			serializer.startTag("", "UserName");  
			serializer.text(String.valueOf(rec.getUn()));
			serializer.endTag("", "UserName");  
			
			serializer.startTag("", "Password");  
			serializer.text(String.valueOf(rec.getPw()));
			serializer.endTag("", "Password");  
			
			
			serializer.startTag("", "MaxChannel");  
			serializer.text(String.valueOf(rec.getMC()));
			serializer.endTag("", "MaxChannel");  
			
			serializer.startTag("", "FrameRate");  
			serializer.text(String.valueOf(rec.getFr()));
			serializer.endTag("", "FrameRate");
			
			serializer.startTag("", "CurrentChannel");  
			serializer.text(String.valueOf(rec.getCurrentC()));
			serializer.endTag("", "CurrentChannel");  
			
			
			
			serializer.endTag(null, "Record");  
		}
		serializer.endTag(null, "Records");  
		
		serializer.endDocument();
	}
}
