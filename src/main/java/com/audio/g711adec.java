/*
 * Keeps a native decoder handle from Initialize and passes it, with the caller's input and output
 * buffers, to each native DecodeOneFrame call.
 */
package com.audio;

import java.nio.ByteBuffer;

public class g711adec {

	// Context
	private long g711adec = 0;

	public g711adec(){
		g711adec = Initialize();
	}

	// Returns the number of PCM bytes written to pOutBuffer
	public int DecodeOneFrame(ByteBuffer pInBuffer, ByteBuffer pOutBuffer){
		return DecodeOneFrame(g711adec, pInBuffer, pOutBuffer);
	}

	private static native int DecodeOneFrame(long mg711adec, ByteBuffer pInBuffer, ByteBuffer pOutBuffer);
	private static native long Initialize();
	static {
		// Runs once at class initialization, before any native call.
		System.loadLibrary("G711aDecode");
	}
}
