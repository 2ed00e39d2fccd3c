/*
 * Checks the MP4 writer on hand-made H.264 units. Annex B start codes must become 4-byte
 * big-endian lengths, SPS and PPS must be kept, and each access unit must be queued with its type.
 * An MPEG-4 chunk's esds box must hold a size byte that matches its remaining bytes, and a write
 * after endWrite must start the chunk again.
 */
package com.mp4.maker;

import static org.junit.Assert.*;

import org.junit.Test;

public class Mp4Test {
	/**
	 * First bytes 0x67, 0x68, 0x65 and 0x41 are H.264 NAL headers of type 7 (SPS), 8 (PPS), 5 (IDR
	 * slice) and 1 (non-IDR slice); the rest is filler.
	 */
	static final byte[] SPS = { 0x67, 1, 2, 3 }, PPS = { 0x68, 4, 4, 4 }, IDR = { 0x65, 5, 6, 7, 8 }, P = { 0x41, 9, 9 };

	/**
	 * Puts the start code 00 00 00 01 before each unit.
	 */
	static byte[] annexB(byte[]... nals) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] nal : nals) {
			out.write(new byte[] { 0, 0, 0, 1 }, 0, 4);
			out.write(nal, 0, nal.length);
		}
		return out.toByteArray();
	}

	@Test
	public void startCodesBecomeLengthsAndSpsPpsAreKept() {
		// The first unit with its start code is 4 + 4 = 8 bytes, which getNalLen must return.
		assertEquals(8, OWSPUtil.getNalLen(annexB(SPS, PPS), 0));
		assertEquals(0, OWSPUtil.getFirstNalu(annexB(P)));
		MP4Thread mp4 = new MP4Thread();
		mp4.writeQueue(annexB(SPS, PPS, IDR));
		mp4.writeQueue(annexB(P));
		assertArrayEquals(SPS, mp4.SPS);
		assertArrayEquals(PPS, mp4.PPS);
		// The IDR unit is queued as type 0 with SPS and PPS ahead of it, each start code replaced
		// by its length: 4, 4, 5.
		assertEquals(0, mp4.frameQueueVector.get(0).type);
		assertArrayEquals(new byte[] { 0, 0, 0, 4, 0x67, 1, 2, 3, 0, 0, 0, 4, 0x68, 4, 4, 4, 0, 0, 0, 5, 0x65, 5, 6, 7, 8 },
				mp4.frameQueueVector.get(0).iData);
		assertEquals(1, mp4.frameQueueVector.get(1).type);
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 0x41, 9, 9 }, mp4.frameQueueVector.get(1).iData);
		assertEquals(2, mp4.getMP4FrameSize());
	}

	@Test
	public void mpeg4EsdsCountsItsDescriptorsAndAFullChunkStartsAgain() {
		MP4Chunk chunk = new MP4Chunk(2, 4096);
		chunk.initWriter(5, 352, 288);
		chunk.startWrite(2);
		chunk.setDesInfo(new byte[] { 0, 0, 1, (byte) 0xB0 });
		chunk.writeChunk(0, IDR, IDR.length);
		chunk.writeChunk(0, P, P.length);
		// isH264 is static and shared, so the finally sets it back for the other tests.
		MP4Thread.isH264 = false;
		try {
			chunk.endWrite();
		} finally {
			MP4Thread.isH264 = true;
		}
		byte[] file = chunk.getChunkBuf();
		// ISO-8859-1 maps each byte to one char, so the index found is the byte offset of the box
		// type.
		int esds = new String(file, 0, chunk.getChunkSize(), java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("esds");
		// The 4 bytes before the type are the box size (ByteBuffer reads big-endian), so end is
		// the offset just past the box.
		int end = esds - 4 + java.nio.ByteBuffer.wrap(file, esds - 4, 4).getInt();
		// The byte at esds + 12 must equal the number of bytes from esds + 13 to the box end.
		assertEquals(end - (esds + 13), file[esds + 12]);

		chunk.writeChunk(0, P, P.length);
		// After endWrite, the next write starts the chunk over, so its size is only P's 3 bytes.
		assertEquals(P.length, chunk.getChunkSize());
	}
}
