/*
 * Implements MEISourceControl by passing each call to one MENetworkFilter, created on the first
 * Source_Init. It also holds the player core and the video size that the filter writes.
 * Source_Init must run first, because every other call except the two getters dereferences the
 * filter.
 */
package com.MilaLix.MESourceLayer;

import com.MilaLix.MEInterface.MEISourceControl;
import com.MilaLix.MEPlayerLayer.MEPlayerCore;

public class MESourceControl implements MEISourceControl
{
	public MEPlayerCore PlayerCore;
	private MENetworkFilter mNetworkFilter;
	public int videoFormatWidth;
	public int videoFormatHeight;
	@Override
	public boolean Source_Init(MEPlayerCore _obj)
	{	
		PlayerCore = _obj;
		if (mNetworkFilter == null) 
		{
			mNetworkFilter =new MENetworkFilter(this);
		}
		return true;
	}
	
	@Override
	public void SetCurChanel(int tempCurChanelIndex) 
	{
		mNetworkFilter.SetCurChanel(tempCurChanelIndex);
	}

	@Override
	public void SetDvrInfo(String tempAdrress, int tempPort,
			String tempUsername, String tempPassword) 
	{
		mNetworkFilter.SetDvrInfo(tempAdrress,tempPort,tempUsername,tempPassword);
	}

	@Override
	public void SetPtz(int PtzCmd, int ptzData, int ptzSpeed, int keydownup) 
	{
		// The narrowing cast keeps the low 8 bits, so 100 stays 100 (a channel resend) while 300
		// becomes 44.
		mNetworkFilter.SetPtz((byte)PtzCmd,ptzData,ptzSpeed,keydownup);
	}
	
	@Override
	public boolean Source_Start()
	{
		return mNetworkFilter.Network_Start();
	}

	@Override
	public void Source_GetCurrentVideoFrame() 
	{

	}

	@Override
	public synchronized void Source_Stop() 
	{
		mNetworkFilter.Network_Stop();
	}

	@Override
	public int GetSourceState() 
	{
		return (mNetworkFilter !=null) ? mNetworkFilter.GetSourceState(): SDKError.Statue_STOP;
	}

	@Override
	public int Source_GetChanelnum() {
		// Reports 8 channels before Source_Init has run.
		return (mNetworkFilter !=null) ? mNetworkFilter.GetChanelnum(): 8;
	}

}
