/*
 * A 20-byte message header made of five little-endian ints at offsets 0, 4, 8, 12 and 16. decode
 * reads the first 20 bytes of its array and encode writes the same layout. In this program, length
 * carries the login result, page the account type and searchDate the channel count.
 */
package com.MilaLix.MESourceLayer;

final class NetCommand {
	static int size = 20;
	int command;
	int length;
	int page;
	int play_fileId;
	int searchDate;

	public boolean decode(byte[] decodeData) {
		byte[] tmp = new byte[4];
		System.arraycopy(decodeData, 0, tmp, 0, 4);
		command = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 4, tmp, 0, 4);
		length = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 8, tmp, 0, 4);
		page = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 12, tmp, 0, 4);
		play_fileId = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(decodeData, 16, tmp, 0, 4);
		searchDate = MEDemuxFilter.ByteArrayToint(tmp);
		return true;
	}

	public byte[] encode() {
		byte[] bytes = new byte[size];
		System.arraycopy(MEDemuxFilter.LittleEndian(command), 0, bytes, 0, 4);
		System.arraycopy(MEDemuxFilter.LittleEndian(length), 0, bytes, 4, 4);
		System.arraycopy(MEDemuxFilter.LittleEndian(page), 0, bytes, 8, 4);
		System.arraycopy(MEDemuxFilter.LittleEndian(play_fileId), 0, bytes, 12, 4);
		System.arraycopy(MEDemuxFilter.LittleEndian(searchDate), 0, bytes, 16, 4);
		return bytes;
	}
}
