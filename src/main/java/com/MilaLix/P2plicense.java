/*
 * Asks a license server over HTTP for a numeric result tied to the device's IMEI and to the
 * address and port in StreamData. Getp2pLicense builds the request URL, with each query value
 * RC4-encrypted with decode_key and then Base64-encoded. It fetches the body with BeginToDown and
 * hands it to parseXml, which reads the value attribute of a Result element through startElement.
 * Failures along the way are caught and give 0 instead of an exception.
 */
package com.MilaLix;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.MilaLix.MESourceLayer.StreamData;

import encode.Base64;
import encode.RC4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class P2plicense {

    static final  String decode_key ="RC4_KEY_PLACEHOLDER";
	private static String key = null;
	public static HttpURLConnection c0 = null;
	public static InputStream is = null;
	/**
	 * StreamData.mContext, ADDRESS and PORT must be set before the call, since all three are read
	 * here; if one is missing, the exception it raises is caught and the result stays 0.
	 */
	public static int Getp2pLicense(){
		int result=0;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) StreamData.mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        String imei=mTelephonyMgr.getDeviceId();
	        String _url="http://p2p-license.example/ppa.aspx?mac="; 
	        _url+=Base64.encode(getRC4("00000000".getBytes(), decode_key)) ;
	        _url+="&imei="+Base64.encode(getRC4(imei.getBytes(), decode_key));
	        _url+="&ip="+Base64.encode(getRC4(StreamData.ADDRESS.getBytes(), decode_key));
	        _url+="&port="+Base64.encode(getRC4(StreamData.PORT.getBytes(), decode_key));
	        _url+="&p="+Base64.encode(getRC4("101".getBytes(), decode_key));
	        _url+="&v="+Base64.encode(getRC4("android20101230".getBytes(), decode_key));
	        result=parseXml(BeginToDown(_url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns the RC4-encrypted bytes of contenx, or null when the key is null or the RC4 class
	 * throws.
	 */
	private static byte[] getRC4(byte[] contenx, String key) {

		if (key == null) {
			return null;
		}
		try {
			RC4 temprc4 = new RC4();
			temprc4.setKey(key.getBytes());
			byte[] temptual = temprc4.encrypt(contenx);
			return temptual;
		} catch (Exception e) {
		}
		return null;
	}
    /**
     * Performs a GET with a 15-second connect timeout and returns the whole body, read 1024 bytes
     * at a time. It returns null on a non-200 reply or a read failure, because the IOException
     * thrown for a bad status is caught by the handler just below and only printed. Errors while
     * building the URL or opening the connection are not caught here and reach the caller.
     */
    public static byte[] BeginToDown(String url) throws IOException {
	    byte[] content = (byte[]) null;
	    URL url0 = new URL(url);
		Log.d("Network","BeginToDown url is:"+url);
	    URLConnection c0 = url0.openConnection();
	    HttpURLConnection c = (HttpURLConnection)c0;
	    try
          {
	      c.setAllowUserInteraction(false);
	      c.setInstanceFollowRedirects(true);
	      c.setRequestMethod("GET");
	      c.setConnectTimeout(15000);  
	      c.connect();
	      int rc = c.getResponseCode();
	      if (rc == HttpURLConnection.HTTP_OK) {
		        InputStream is = c.getInputStream();
		        byte[] b = new byte[1024];
		        ByteArrayOutputStream baos = new
		         ByteArrayOutputStream();
		        DataOutputStream dos = new
	         DataOutputStream(baos);
		        while(true) {
		            int len = is.read(b);
		            if (len==-1) break;
		            dos.write(b, 0, len);
		        }
		        dos.close();
		        is.close();
		        content = baos.toByteArray();
	      }else 
            throw new IOException("HTTP response code: "
             + rc);
	    } catch(ClassCastException e) 
          {
             throw new IllegalArgumentException
              ("Not an HTTP URL");
          } catch(IOException e) {
        	  e.printStackTrace();
          }
	    
	if(is != null) {
	try {
		is.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	}
	return content;
	}
    private static InputStream OpenHttpConnection(String urlString)throws IOException
    {
        InputStream in = null;
        int response = -1;     
        URL url = new URL(urlString); 
        URLConnection conn = url.openConnection();    
        if(!(conn instanceof HttpURLConnection))                 
            throw new IOException("Not an HTTP connection");
        
        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect(); 
            response = httpConn.getResponseCode();                 
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();                                 
            }                     
        }
        catch (Exception ex)
        {
            throw new IOException("Error connecting");            
        }
        return in;     

    }
    /**
     * Returns the first non-zero value found in a Result or result element, or 0 when the input is
     * null, holds no such value or fails to parse. For <Result value="3"/> the loop returns 3 at
     * that start tag.
     */
    public static int parseXml(byte[] xml)//③解析xml
	{
		if(xml==null)return 0;
		ByteArrayInputStream bytes = new ByteArrayInputStream(xml);
		int ret=0;
		try {
			InputStreamReader reader = new InputStreamReader(bytes,"UTF-8");
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			boolean done=false;
			while(!done) {
		      int type = parser.next();
		      switch (type) {
		      case XmlPullParser.START_TAG:
		    	 ret=startElement(parser);
		    	 if(ret != 0)return ret;
		        break;
		      case XmlPullParser.START_DOCUMENT:
                System.out.println("KXmlParser起始节点："+parser.getName());
		        break;
		      case XmlPullParser.END_DOCUMENT:
		        done = true;
		        break;
		      }
			}
		} catch (Exception e) {
		}
		return 0;
	}
    /**
     * Only Result and result tags count, and the first attribute named value is parsed as an int,
     * so a non-numeric value throws and parseXml then returns 0. Other tags give 0, which lets
     * parseXml keep scanning.
     */
    public static int startElement(KXmlParser parser) throws Exception//④start节点
	{
	    String xmlName = parser.getName();
	    key = xmlName;
	    int ret=0;
	    if(key.equals("Result") || key.equals("result")){
	    	// 获取Result的属性值
		    int count = parser.getAttributeCount();
		    Log.d("KXmlParser", "count" + count);
		    for (int i = 0; i < count; i++)
		    {
		      String AttributeName = parser.getAttributeName(i);
		      if(AttributeName.equals("value")){
		    	  String AttributeValue=parser.getAttributeValue(i);
		    	  ret=Integer.parseInt(AttributeValue);
		    	  break;
		      }
		    }
		    return ret;    
	    }else{
	    	 return ret;
	    }
	}
}
