/*
 * Package-private plain record of per-frame header fields, with explicit pad bytes; it has no
 * behavior.
 */
package com.MilaLix.MESourceLayer;

final class  testframe {
	byte type;
	byte imageSize;
	byte videoStandard;
	byte pad0_0;
	byte pad0_1;
	byte pad0_2;
	int ulTimeSec;
	int ulTimeUsec;
	int ulFrameNumber;
	int ulFrameType;
	int ulDataLen;
	int ulFrameDataOffset;
	byte pad1_0;
	byte pad1_1;
	int iChannel;
}
