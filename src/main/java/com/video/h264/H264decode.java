/*
 * Wraps a native H.264 decoder from the library loaded in the static block. The constructor stores
 * the context handle that Initialize returns, and each public method passes that handle to its
 * native counterpart. DecodeOneFrame decodes pInBuffer into pOutBuffer and reports the result as a
 * VideoFrameInfor.
 */
package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

public class H264decode {

	// Context
	private long H264decode = 0;
	
	public VideoFrameInfor tmpFrameInfor = new VideoFrameInfor();
	
	public H264decode(){
		H264decode = Initialize();
	}

	public void Cleanup(){
		Destroy(H264decode);
	}
	
	public void Freeyuv2rgb(){
		Freeyuv2rgb(H264decode);
	}
	
	public VideoFrameInfor DecodeOneFrame(ByteBuffer pInBuffer, ByteBuffer pOutBuffer){
		return DecodeOneFrame(H264decode, pInBuffer, pOutBuffer,tmpFrameInfor);
	}

	private static native VideoFrameInfor DecodeOneFrame(long mH264decode, ByteBuffer pInBuffer,ByteBuffer pOutBuffer,VideoFrameInfor tmpFrameInfor);
	private static native void Destroy(long mH264decode); 
	private static native long Initialize();
	private static native void Freeyuv2rgb (long mH264decode);
	static {
		System.loadLibrary("H264Decode");
	}
}
