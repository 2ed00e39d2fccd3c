package com.mp4.maker;

import static org.junit.Assert.*;

import org.junit.Test;

public class Mp4Test {
	static final byte[] SPS = { 0x67, 1, 2, 3 }, PPS = { 0x68, 4, 4, 4 }, IDR = { 0x65, 5, 6, 7, 8 }, P = { 0x41, 9, 9 };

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
		assertEquals(8, OWSPUtil.getNalLen(annexB(SPS, PPS), 0));
		assertEquals(0, OWSPUtil.getFirstNalu(annexB(P)));
		MP4Thread mp4 = new MP4Thread();
		mp4.writeQueue(annexB(SPS, PPS, IDR));
		mp4.writeQueue(annexB(P));
		assertArrayEquals(SPS, mp4.SPS);
		assertArrayEquals(PPS, mp4.PPS);
		assertEquals(0, mp4.frameQueueVector.get(0).type);
		assertArrayEquals(new byte[] { 0, 0, 0, 4, 0x67, 1, 2, 3, 0, 0, 0, 4, 0x68, 4, 4, 4, 0, 0, 0, 5, 0x65, 5, 6, 7, 8 },
				mp4.frameQueueVector.get(0).iData);
		assertEquals(1, mp4.frameQueueVector.get(1).type);
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 0x41, 9, 9 }, mp4.frameQueueVector.get(1).iData);
		assertEquals(2, mp4.getMP4FrameSize());
	}
}
