/*
 * Declares the video source operations: initialise with an MEPlayerCore, start, stop, query
 * channel count and state, and fetch a frame. It also sets SetDvrInfo address and credentials, the
 * current channel, and SetPtz commands.
 */
package com.MilaLix.MEInterface;

import com.MilaLix.MEPlayerLayer.MEPlayerCore;

public interface MEISourceControl {
	
	public  boolean Source_Init(MEPlayerCore nativeplayer);
	public  boolean Source_Start();
	public  void  Source_Stop();
	public  int   Source_GetChanelnum();
	public  int   GetSourceState();
	public  void  Source_GetCurrentVideoFrame();
	public  void  SetDvrInfo(String ipaddress,int port,String usrName,String pswd);
	public  void  SetCurChanel(int chaneellabel);
	public  void  SetPtz(int PtzCmd, int ptzData, int ptzSpeed, int keydownup);
}
