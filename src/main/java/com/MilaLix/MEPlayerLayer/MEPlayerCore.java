/*
 * Drives one live video view. Init stores the address, port, user name and password. Player_Start
 * then builds a fresh source from MEFactory, passes it those values and the channel, prepares a
 * reused H264Example for the given ImageView, and starts the source on a new thread. If that start
 * succeeds while AndroidV2.IsinPlayerView is still true, the thread posts to h264handler, which
 * starts decoding. Isopening turns away overlapping starts until the outcome is known, and
 * Player_Stop and Player_Release tear the session down and empty the shared queues.
 */
package com.MilaLix.MEPlayerLayer;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.MilaLix.AndroidV2;
import com.MilaLix.MEInterface.MEFactory;
import com.MilaLix.MEInterface.MEISourceControl;
import com.MilaLix.MESourceLayer.ArrayQueue;
import com.MilaLix.MESourceLayer.MEPacketQueue;
import com.MilaLix.MESourceLayer.SDKError;
import com.MilaLix.MESourceLayer.StreamData;
import com.video.h264.H264Example;

public class MEPlayerCore {
	
	
	/**
	 * Stays true until the first Player_Stop or Player_Release, so GetPlayerState reports Ready
	 * rather than STOP before any source has existed.
	 */
	public boolean firststate=true;
	public boolean isTrue = false;
	
	private MEISourceControl mSourceControl=null;//数据源
	private H264Example decoder;//解码
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * MEPlayerCore, so Decode_Start runs there and not on the source thread.
	 */
	final Handler h264handler = new Handler (){
		public void 	handleMessage(Message msg) {
	    	 if (decoder != null)
	    	 {
	    		 decoder.Decode_Start();
	    		 Isopening=false;
	    	 }
	    	 // Cleared even when there is no decoder, so a start that ends here does not leave
	    	 // Player_Start returning early on every later call.
	    	 Isopening=false;
	         super.handleMessage (msg);
	     }
	};
	
	/**
	 * Volatile because it is set on the caller's thread and cleared on the source thread, the
	 * handler's thread or in the catch below.
	 */
	private volatile boolean Isopening=false;
	public	ArrayQueue  mQueue;
	public	MEPacketQueue mPacket = new MEPacketQueue(200);
	public	MEPacketQueue mPacketaudio = new MEPacketQueue(200);
	public	int audiotype;
	public boolean voicePause=true;
	public	int videotype;
	public	int UserNameErrorIndex;

	
	/*constructor*/
	public MEPlayerCore()
    {
		// 262144 bytes, the same as BXSP2pBaseData.BUF_SIZE; because one slot stays empty, at most
		// 262143 bytes can be queued.
		mQueue = new ArrayQueue(262144);
		audiotype=0;
		UserNameErrorIndex=0;
		videotype=0;
		FrameRate=5;
    }
    
	public String myAdrress;
	public int myPort;
	public String myUsername;
	public String myPassword;

	/**
	 * Must run before Player_Start, which hands these four fields to SetDvrInfo on every start.
	 */
	public void Init(String tempAdrress,int tempPort,String tempUsername,String tempPassword)
	{
			myAdrress=tempAdrress;
	    	myPort=tempPort;
	    	myUsername=tempUsername;
	    	myPassword=tempPassword;
	}

	
	//开始
    public boolean Player_Start(int tempCurChanelIndex, ImageView ImageViewObj,int Currentviewid) {
        // Returns true only while an earlier start is still pending; otherwise it returns false
        // even when the launch works, since the outcome arrives later through h264handler.
        try {
        	// 正在打开时直接返回 true
        	if (Isopening)
        		return true;
        	
        	Isopening=true;
        	
        	// Stops a playing source before mSourceControl is replaced by a new one below.
        	if (GetPlayerState()==SDKError.Statue_PLAYING)
        		Player_Stop();
    			
			isTrue=true;
			mSourceControl=MEFactory.Create_Source();//创建数据源
			mSourceControl.Source_Init(this);//初始化数据源
			mSourceControl.SetDvrInfo(myAdrress,myPort,myUsername,myPassword);
			CurChanel=tempCurChanelIndex;
			mSourceControl.SetCurChanel(tempCurChanelIndex);

			if(decoder == null){
				decoder = new H264Example();
			}

		
			decoder.SetParam(this, ImageViewObj, Currentviewid,StreamData.ALBUM_PATH,StreamData.VIDEO_PATH);

			// The thread holds its own reference, so a Player_Stop that nulls mSourceControl in
			// the meantime does not change which source is started or stopped below.
			final MEISourceControl source=mSourceControl;
			Thread Threadplay= new Thread(new Runnable() {
				@Override
				synchronized public  void run() {
					boolean ret=source.Source_Start();
					
					// If the view was left while the source was starting, the new source is
					// stopped at once and decoding never begins.
					if (!AndroidV2.IsinPlayerView){
						source.Source_Stop();
						Isopening=false;
					}
					else
					{
						if (ret)
							h264handler.sendMessage(h264handler.obtainMessage());
						else
							Isopening=false;
					 }
					
				}
			});
			Threadplay.start();
        } catch (Exception e) {
			// Reset here so an exception during setup does not block every later start.
			Isopening=false;
            e.printStackTrace();
        }
        
        return false;
    }
    
    
    public void SetIsHold(boolean TempIsHold) 
    {
			IsHold=TempIsHold;
	} 
	
	public boolean IsHold=false;
	public boolean GetIsHold() 
	{
			return IsHold;
	} 
	
	public boolean IsSnapPicture=false;
	public void SetSnapPicture(boolean SnapPicture) 
	{
		IsSnapPicture=SnapPicture;
	} 
	public boolean GetIsSnapPicture() 
	{
			return IsSnapPicture;
	} 
	
	public boolean IsSnapVideo=false;
	public void SetSnapVideo(boolean SnapVideo) 
	{
		IsSnapVideo=SnapVideo;
	} 
	public boolean GetIsSnapVideo() 
	{
			return IsSnapVideo;
	} 
	
	public int FrameRate=5;
	public void SetFrameRate(int tempFrameRate)
	{
		// Caps the rate at 10 with no lower bound: 15 becomes 10, 7 stays 7, and 0 or negative
		// values pass through unchanged.
		if (tempFrameRate>10)
			FrameRate=10;
		else
			FrameRate=tempFrameRate;
	}
	
	public int GetFrameRate()
	{
			return FrameRate;
	}
	
	public int CurChanel=0;
	//停止
	 synchronized public void Player_Stop() {
        try {
        	firststate=false;
        	isTrue = false;

		    // The decoder is only stopped, not released, so the next Player_Start reuses the same
		    // instance.
		    if (decoder != null)
				decoder.Decode_stop();

        	if (mSourceControl!=null){
				mSourceControl.Source_Stop();
				mSourceControl=null;
			}
        	
			// Clears the hold flag and empties all three queues, so bytes from the old stream are
			// not read in the next session.
			SetIsHold(false);
			mPacket.clear();
			mPacketaudio.clear();
			mQueue.clear();
			
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
	 //释放
	 synchronized public void Player_Release() {
        try {
           firststate=false;
	       isTrue = false;
	       // Nulling the decoder makes the next Player_Start build a new H264Example.
	       if (decoder != null){
			  decoder.Release();
			  decoder = null;
	       }

           if (mSourceControl!=null){
            	mSourceControl.Source_Stop();
            	mSourceControl=null;
           }
	      mPacket.clear();
	  	  mQueue.clear();
        } catch (Exception e) {
               e.printStackTrace();
        }
    }
	 
	 
	 public int Get_ChanelNum(){
	    if (mSourceControl!=null)
	    	return mSourceControl.Source_GetChanelnum();
	    else
	    	return 8;
	 }
	 
	 //云台全局设置
	 public void SetPtz(int PtzCmd, int ptzData, int ptzSpeed, int keydownup)
	 {
		 if (mSourceControl!=null){
			 mSourceControl.SetPtz(PtzCmd, ptzData, ptzSpeed, keydownup);
		 }
	 }	 
	 
	 
	 //切换通道
	 public void CutChannel(int tempCurChanelIndex) {
        // Without an active source the channel change is dropped.
        if (mSourceControl!=null){
       	   mSourceControl.SetCurChanel(tempCurChanelIndex);
		   mSourceControl.SetPtz(100, 0, 0, 0);
		}
	 }
	
	 //暂停语音
	 public void PauseVoice()
	 {
		voicePause=true;
	 }
	
	//恢复语音
	public void ResumeVoice()
	{
		voicePause=false;
	
	} 
	
    //获得状态
	synchronized public int GetPlayerState() {
    	
        // Synchronized with Player_Stop and Player_Release, so mSourceControl cannot be nulled
        // between this check and the call on it.
        if (mSourceControl!=null)
        	return mSourceControl.GetSourceState();
        else
        {
        	if (firststate)
        		return SDKError.Statue_Ready;
        	else
        		return SDKError.Statue_STOP;
        }
    }


}
