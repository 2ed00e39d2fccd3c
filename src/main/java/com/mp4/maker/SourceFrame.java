/*
 * Plain holder for one frame: iLEN, iPTS, iData bytes and a type.
 */
package com.mp4.maker;

public class SourceFrame {
	public static final int IFRAME = 0;
	public static final int PFRAME = 1;

	int iLEN;
	int iPTS;
	byte[] iData;
	int type;
}
