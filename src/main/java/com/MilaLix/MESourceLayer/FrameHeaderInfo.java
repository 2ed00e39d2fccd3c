/*
 * Reads a 36-byte frame header at a given offset into its fields. Each four-byte integer goes
 * through MEDemuxFilter.ByteArrayToint, which decides the byte order.
 */
package com.MilaLix.MESourceLayer;

final class FrameHeaderInfo
{
	int ulDataLen;
	int ulFrameType;
	int ulTimeSec;
	int ulTimeUsec;
	int ulFrameDataOffset;
	byte type;
	byte pad0_0;
	byte pad0_1;
	byte pad0_2;
	int iChannel;
	byte videoStandard;
	byte imageSize;
	byte pad1_0;
	byte pad1_1;
	int ulFrameNumber;
	/**
	 * Matches the layout read below: five ints at 0 to 19, four bytes at 20 to 23, an int at 24,
	 * four bytes at 28 to 31 and an int at 32.
	 */
	static int size = 36;
	
	public boolean decode(byte[]decodeData, int offset)
	{
		// One scratch array serves every integer, since each value is converted before the next
		// copy overwrites it.
		byte[] tmp = new byte[4];
		
		// Returns false and leaves every field unchanged when fewer than 36 bytes remain after
		// offset.
		if (decodeData.length - offset < size)
			return false;
		System.arraycopy(decodeData, 0 + offset, tmp, 0, 4);
		ulDataLen = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 4 + offset, tmp, 0, 4);
		ulFrameType = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 8 + offset, tmp, 0, 4);
		ulTimeSec = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 12 + offset, tmp, 0, 4);
		ulTimeUsec = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 16 + offset, tmp, 0, 4);
		ulFrameDataOffset = MEDemuxFilter.ByteArrayToint(tmp);
		type = decodeData[20 + offset];
		pad0_0 = decodeData[21 + offset];
		pad0_1 = decodeData[22 + offset];
		pad0_2 = decodeData[23 + offset];
		System.arraycopy(decodeData, 24 + offset, tmp, 0, 4);
		iChannel = MEDemuxFilter.ByteArrayToint(tmp);
		videoStandard = decodeData[28 + offset];
		imageSize = decodeData[29 + offset];
		pad1_0 = decodeData[30 + offset];
		pad1_1 = decodeData[31 + offset];
		System.arraycopy(decodeData, 32 + offset, tmp, 0, 4);
		ulFrameNumber = MEDemuxFilter.ByteArrayToint(tmp);
		return true;
	}
}
