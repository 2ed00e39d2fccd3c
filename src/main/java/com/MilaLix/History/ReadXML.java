/*
 * Parses an XML stream into a list of Record objects, one for each element named Record under the
 * root, in document order. Each Record starts from the no-argument constructor's defaults. Each
 * known child element (Address, Port, ShowName, UserName, Password, FrameRate, MaxChannel,
 * CurrentChannel) then overwrites one field with its first child's text. Unknown children are
 * ignored, and child order does not matter. Files written by WriteXML.Writeback match these
 * element names.
 */
package com.MilaLix.History;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {
	
	/**
	 * Any parse or read failure is caught and its stack trace printed, so callers get back the
	 * list built so far, often empty, rather than an exception.
	 */
	public static List<Record> ReadoutXML(FileInputStream inS){
		List<Record> reclist = new ArrayList<Record>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder builder = factory.newDocumentBuilder();  
	        Document doc = builder.parse(inS);
	        // getElementsByTagName searches all descendants, not only direct children of the root,
	        // so nested Record elements are picked up too.
	        NodeList list = doc.getDocumentElement().getElementsByTagName("Record");  
	        for (int i = 0; i < list.getLength(); i++)
	        {
	        	Record rec = new Record();
	        	Element box = (Element) list.item(i);
	        	NodeList listchild = box.getChildNodes();
	        	for (int j = 0; j < listchild.getLength(); j++)
	        	{
	        		Node node = listchild.item(j);
	                // Whitespace text and comment nodes between tags are skipped; only element
	                // children are matched by name.
	                if (node.getNodeType() == Node.ELEMENT_NODE) 
	                {
	                	Element childNode = (Element) node;
	                	if ("Address".equals(childNode.getNodeName()))
	                	{
	                		// An empty element such as <Address/> has no first child, so
	                		// getFirstChild() returns null and the call throws; the catch then
	                		// stores the fallback value, here "".
	                		try{
	                			rec.setAd(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.setAd("");
	        				}
	                	}
	                	else if ("Port".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.setPt(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.setPt("");
	        				}
	                	}
	                	else if ("ShowName".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.setSn(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.setSn("");
	        				}
	                	}
	                	else if ("UserName".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.SetUn(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.SetUn("");
	        				}
	                	}
	                	else if ("Password".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.setPw(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.setPw("");
	        				}
	                	}
	                	
	                	else if ("FrameRate".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.setFr(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			// An empty FrameRate falls back to "5", the same as the
	                			// constructor default.
	                			rec.setFr("5");
	        				}
	                	}
	                	
	                	
	                	
	                	if ("MaxChannel".equals(childNode.getNodeName()))
	                	{
	                		
	                		try{
	                			// An empty MaxChannel element yields "16", while a Record with no
	                			// MaxChannel element at all keeps the constructor default "4".
	                			rec.setMC(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			rec.setMC("16");
	        				}
	                	}
	                	if ("CurrentChannel".equals(childNode.getNodeName()))
	                	{
	                		try{
	                			rec.setCurrentC(childNode.getFirstChild().getNodeValue());
	                		}
	                		catch (Exception e) 
	        				{
	                			// An empty CurrentChannel falls back to "0".
	                			rec.setCurrentC("0");
	        				}
	                	}
	                }
	        	}
	        	// Every Record element adds one entry, even when none of its children match; such
	        	// an entry holds only the defaults.
	        	reclist.add(rec);
	        }
	        // The stream is closed here, after all records have been read.
	        inS.close();
		}
		catch (Exception ex) {  
            ex.printStackTrace();  		
		}
		return reclist;
	}
}
