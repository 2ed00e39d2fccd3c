/*
 * Packs and unpacks integers as little- or big-endian bytes, and finds 00 00 00 01 start codes in
 * an encoded stream. The decode methods read iSize bytes from offset i, lowest byte first.
 * getFirstNalu and getNalLen locate start codes and the span up to the next one.
 */
package com.mp4.maker;

public class OWSPUtil {

	/**
	 * Reads src[0..3] as little-endian by shifting in from src[3] downward; e.g. {1,2,0,0} gives
	 * 0x0201. src needs at least four bytes.
	 */
	public static int ByteArrayToint(byte[] src)
	{
		int result = 0x00000000;
		for (int i = 3; i>=0; i--)
		{
			result = result << 8 ;
			int dest = 0x000000FF;
			dest = src[i] & dest;
			result = result|dest;
		}
		return result;
	}
	
	
	// Little-endian: the first byte is the lowest one
	public static short decodeShort(byte[] acPack,int i,int iSize)
	{
		  short s = 0;
		  int s0 = 0;
		  int m = 0;
		  // Each byte is shifted 8 bits further than the last. The short cast keeps only the low
		  // 16 bits, so bytes past the second add nothing; e.g. 0x34,0x12 gives 0x1234.
		  for(int j=i;j<i+iSize;j++)
		  {
		    s0 = acPack[j] & 0xff;
		    s0 <<= (8 * m);     
		    m++;
		    s = (short)(s0+s);
		}
		  return s;
		}
		
	
	// Little-endian: the first byte is the lowest one
	public static int decodeInt(byte[] acPack,int i,int iSize)
	{
	  int s = 0;
	  int s0 = 0;
	  int m = 0;
	  for(int j=i;j<i+iSize;j++)
	  {
	    s0 = acPack[j] & 0xff;
	    s0 <<= (8 * m); 
	    m++;    
	    s = s+s0;
	}
	  return s;
	}
	
	
	
	
	public static byte[] decodeArray(byte[] acPack,int i,int iSize)
	{
		  byte[] bb=new byte[iSize];
		  int k=0;
		  
		  for(int j=i;j<i+iSize;j++)
		  {
			  bb[k]=acPack[j];
			 k++;
		  }
		  
		  return bb;
		  
	}
	
	
	
	
	public static byte[] LittleEndian(short s0)
	{
		 byte[] bb=new byte[2];
		  int s1 = s0 & 0xff;// 最低位 
		  // The short is sign-extended to int, but the mask keeps only bits 8 to 15.
		  int s2 = s0 & 0xff00;// 次低位 
		  s2 >>= 8;
		  bb[0] =(byte)s1;
		  bb[1] =(byte)s2;
		
		  return bb;
	}
	
	
	public static byte[] LittleEndian(int s)
	{
		  byte[] bb=new byte[4];
		  int s1 = s & 0xff;// 最低位 
		  int s2 = s & 0xff00;// 次低位 
		  s2 >>= 8;
		  int s3 = s & 0xff0000;
		  s3 >>= 16;
		  
		  int s4 = s & 0xff000000;
		  // The shift may sign-extend, but the byte cast below keeps only the low eight bits.
		  s4>>=24;
		 
		  
		  bb[0] =(byte)s1;
		  bb[1] =(byte)s2;
		  bb[2] =(byte)s3;
		  bb[3] =(byte)s4;
		  
		  
		  return bb;
	}
	
	
	public static byte[] BigEndian(int s)
	{
		  byte[] bb=new byte[4];
		  int s1 = s & 0xff;// 最低位 
		  int s2 = s & 0xff00;// 次低位 
		  s2 >>= 8;
		  int s3 = s & 0xff0000;
		  s3 >>= 16;
		  
		  int s4 = s & 0xff000000;
		  s4 >>= 24;
		 
		  
		  bb[3] =(byte)s1;
		  bb[2] =(byte)s2;
		  bb[1] =(byte)s3;
		  bb[0] =(byte)s4;
		  
		  
		  return bb;
	}

	

	public static int getNalLen(byte[] pack,int i)
	{
		 int n=0;
		 
		// Starts four past i to skip the start code at i, and the length found includes that code;
		// e.g. codes at 0 and 10 give 10.
		for(int index = i+4; index + 4 <= pack.length; index++)
	       { 
	      byte e1 = pack[index];
	           byte e2 = pack[index + 1];
	           byte e3 = pack[index + 2];
	           byte e4 = pack[index + 3]; 
	           
	           if ((e1 == 0)
	             && (e2 == 0)
	             && (e3 == 0)
	             && (e4 == 1)) {
	          n = index - (i);
	             break;
	         }
	       } 
		
		// With no later start code, the unit runs to the end of pack.
		if (n==0) n=pack.length - i;
		 
		 
		 return n;
	}
	
	 public static int getFirstNalu(byte[] pack)
	  {
	    for (int index = 0; index + 4 <= pack.length; index++) {
	      byte e1 = pack[index];
	      byte e2 = pack[(index + 1)];
	      byte e3 = pack[(index + 2)];
	      byte e4 = pack[(index + 3)];
	      if ((e1 == 0) && (e2 == 0) && (e3 == 0) && (e4 == 1)) {
	        return index;
	      }
	    }
	    // pack.length means no start code was found.
	    return pack.length;
	  }
}
