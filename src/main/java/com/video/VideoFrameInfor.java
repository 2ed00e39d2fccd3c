/*
 * Plain holder for a frame's width, height and decode length, all zero until set.
 */
package com.video;

public class VideoFrameInfor {
	public int VideoWidth = 0;
	public int VideoHeight = 0;
	public int DecodeLength = 0;
}
