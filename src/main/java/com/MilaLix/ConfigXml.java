/*
 * Reads a configuration XML file into a string and copies the server, port, username, password and
 * information attributes of Item elements into public string fields. getXml loads the text, and
 * parseXml walks it with a kXML pull parser, handing start tags to startElement and text to
 * characters; these two share the key field, which holds the current tag name.
 */
package com.MilaLix;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {
	public String server="",port="",username="",password="",information="";
	private String key = null;
	/**
	 * Reads at most 10240 bytes from the fixed path in a single read call and decodes them with
	 * the platform charset. An empty file makes read return -1, and a missing file fails to open;
	 * both end in a caught exception and a null result.
	 */
	public String getXml(String fileName)//获取xml
	{
		String str = null;
		try {
			File Configfile = new File("//data//data//com.AndroidV2//ConfigXml.xml");
			InputStream Configfilestream = new FileInputStream(Configfile);
			
		    ByteBuffer pInBuffer = ByteBuffer.allocate(10240);
		    pInBuffer.position(0);
			int datalength=Configfilestream.read(pInBuffer.array(),pInBuffer.position(), 10240);
			Configfilestream.close();
			pInBuffer.position(0);
            byte[] bdata=new byte[datalength];
            pInBuffer.get(bdata, 0, datalength);
            
            str = new String(bdata);

		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Runs until END_DOCUMENT and ignores end tags. When several Item elements appear, each
	 * overwrites only the attributes it carries, so the last one wins for each attribute. A parse
	 * error is printed and stops parsing, keeping the fields set so far, while a null xml throws
	 * before the try block is reached.
	 */
	public void parseXml(String xml)//解析xml
	{		
		ByteArrayInputStream bytes = new ByteArrayInputStream(xml.getBytes());
		try {
			InputStreamReader reader = new InputStreamReader(bytes);
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			boolean done=false;
			while(!done) {
		      int type = parser.next();
		      switch (type) {
		      case XmlPullParser.START_TAG:
		    	  this.startElement(parser);
		        break;
		      case XmlPullParser.TEXT:
		    	  this.characters(parser);
		        break;
		      case XmlPullParser.START_DOCUMENT:
		    	 Log.d("KXmlParser", "起始节点：" + parser.getName());
		        break;
		      case XmlPullParser.END_DOCUMENT:
		        done = true;
		        break;
		      }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startElement(KXmlParser parser) throws Exception//start节点
	{
	    String xmlName = parser.getName();
	    key = xmlName;
	    // Attributes with other names are ignored, and names are matched case-sensitively.
	    if(key.equals("Item")){
	    	// 获取Item的属性值
		    int count = parser.getAttributeCount();
		    Log.d("KXmlParser", "count" + count);
		    for (int i = 0; i < count; i++)
		    {
		      String AttributeName = parser.getAttributeName(i);
		      if(AttributeName.equals("server")){
		    	  server=parser.getAttributeValue(i);
		      }else if(AttributeName.equals("port")){
		    	  port=parser.getAttributeValue(i);
		      }else if(AttributeName.equals("username")){
		    	  username=parser.getAttributeValue(i);
		      }else if(AttributeName.equals("password")){
		    	  password=parser.getAttributeValue(i);
		      }else if(AttributeName.equals("information")){
		    	  information=parser.getAttributeValue(i);
		      }
		    }
	    }
	}

	public void endElement(KXmlParser parser)//end节点，不需要用，可空着不写
	{
	}

	/**
	 * Text between tags clears the current tag name.
	 */
	public void characters(KXmlParser parser)//characters节点
	{
	    key = null;
	}

	
}
