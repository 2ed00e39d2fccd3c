/*
 * Wraps a native decoder handle taken from Initialize; DecodeOneFrame passes it with the caller's
 * buffers and Cleanup hands it to Destroy.
 */
package com.audio;

import java.nio.ByteBuffer;

public class amrnbdec {

	// Context
	private long amrnbdec = 0;

	public amrnbdec(){
		amrnbdec = Initialize();
	}

	public void Cleanup(){
		Destroy(amrnbdec);
	}

	// Returns the number of PCM bytes written to pOutBuffer
	public int DecodeOneFrame(ByteBuffer pInBuffer, ByteBuffer pOutBuffer){
		return DecodeOneFrame(amrnbdec, pInBuffer, pOutBuffer);
	}

	private static native int DecodeOneFrame(long mamrnbdec, ByteBuffer pInBuffer, ByteBuffer pOutBuffer);
	private static native void Destroy(long mamrnbdec);
	private static native long Initialize();
	static {
		// Binds the native methods once, at class initialization, before Initialize runs.
		System.loadLibrary("AmrnbDecode");
	}
}
