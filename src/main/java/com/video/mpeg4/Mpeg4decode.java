/*
 * Wraps a native decoder handle from Initialize; DecodeOneFrame passes it with the buffers and
 * tmpFrameInfor to native code, and Cleanup hands it to Destroy.
 */
package com.video.mpeg4;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

public class Mpeg4decode {

	// Context
	private long Mpeg4decode = 0;

	/**
	 * One object per decoder, passed to every decode call, so all calls share it.
	 */
	public VideoFrameInfor tmpFrameInfor = new VideoFrameInfor();

	public Mpeg4decode(){
		Mpeg4decode = Initialize();
	}

	public void Cleanup(){
		Destroy(Mpeg4decode);
	}

	public VideoFrameInfor DecodeOneFrame(ByteBuffer pInBuffer, ByteBuffer pOutBuffer){
		return DecodeOneFrame(Mpeg4decode, pInBuffer, pOutBuffer,tmpFrameInfor);
	}

	private static native VideoFrameInfor DecodeOneFrame(long mMpeg4decode, ByteBuffer pInBuffer,ByteBuffer pOutBuffer,VideoFrameInfor tmpFrameInfor);
	private static native void Destroy(long mMpeg4decode);
	private static native long Initialize();
	static {
		System.loadLibrary("Mpeg4Decode");
	}
}
