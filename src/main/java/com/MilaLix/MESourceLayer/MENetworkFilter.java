/*
 * Connects to a remote recorder over TCP, logs in, and turns the returned byte stream into video
 * frames for the player. Network_Start picks one of two paths from the port part of Address. If
 * that part is longer than five characters, it is sent as an identifier to a relay on
 * SVR_LISTEN_PORT, and the relay's 232-byte reply names the host and port of the command socket.
 * Otherwise the port is numeric and the command socket is opened directly. The command thread then
 * fills the player's byte queue, decodes 20-byte NetCommand headers, answers an accepted login
 * with a channel request, and pushes frames into the player's packet queue. Progress and errors
 * are reported only through CurStatu, and Network_Stop clears ThreadisTrue so both loops exit.
 */
package com.MilaLix.MESourceLayer;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

public class MENetworkFilter {
	/**
	 * Builds every login, parameter, view and PTZ message written to the sockets. The constructor
	 * hands it this filter.
	 */
	private MEDemuxFilter mDemuxFilter = new MEDemuxFilter();
	private DataOutputStream doscmd = null;
	private DataInputStream discmd = null;
	private DataOutputStream dosSvr = null;
	private DataInputStream disSvr = null;
	public ByteBuffer pInBuffer264 = ByteBuffer.allocate(65536); 
	public Socket socketcmd = null;
	public Socket socketSvrlisten = null;
	public boolean SocketIserr = false;
	public boolean IsSupperuser = true;
	/**
	 * Counts 30 ms polls without a full relay reply. After 300 polls, about 9 seconds, the relay
	 * wait gives up.
	 */
	public int checkconnection = 0;
	/**
	 * Same idle count for the command socket. A full byte queue also counts as idle, because no
	 * read happens then.
	 */
	public int cmdcheckconnection = 0;
	public Thread dataRecivethread = null;
	public int HeartBeatIndex = 0;
	public Thread Svrlistenthread = null;
	public Thread cmdthread = null;
	public int CurChanelIndex = 0;
	/**
	 * Stays at 4 until an accepted login reply sets it.
	 */
	public int ChanelToalNum = 4;
	private int CurStatu = 0;
	public MESourceControl PlayerSource = null;
	
	public String Address = null;
	public int Port = 0;
	public String Username = null;
	public String Password = null;
	private boolean Ihavelogin;
	/**
	 * Volatile because Network_Stop writes it on the caller's thread while both worker loops read
	 * it.
	 */
	private volatile boolean ThreadisTrue;
	public static final int LoginRequest = 1;
	public static final int ChannelRequest = 2;
	public MENetworkFilter(MESourceControl mMESourceControl) 
	{
		PlayerSource = mMESourceControl;
		mDemuxFilter.SetParam(this);
    }
	
	/**
	 * Polls the relay socket until at least one whole NetRequest (232 bytes) is buffered, then
	 * reads everything that is available. On NET_LOGIN_OK it opens the command socket to
	 * dvrName:port1, starts cmdthread and sends the login. Any reply ends the loop.
	 */
	public void SvrlistenThreadProcessing() throws InterruptedException 
	{
		try
		{
			while(ThreadisTrue)
			{
				// Sized from available(), so the read below takes only what is already buffered.
				// When nothing is buffered the array is empty and the pass only counts as idle.
				byte[] data= new byte[disSvr.available()];
				Log.d("SvrlistenThreadProcessing", "data length:"+ data.length);
				if(data.length>=232)
				{
					checkconnection =0;
					disSvr.read(data,0,data.length);
					NetRequest NetReq = new NetRequest();
					NetReq.decode(data);
					if(NetReq.cmd == BXSP2pBaseData.NET_LOGIN_OK)
					{
						Log.d("SvrlistenThreadProcessing", "cmd:"+ NetReq.cmd);
						String strAddress=new String(NetReq.dvrName);
						// trim also strips the trailing NUL padding of the 200-byte name field,
						// since those characters are at or below a space.
						strAddress=strAddress.trim();
						Log.d("SvrlistenThreadProcessing", "dvrName:"+ strAddress);
						Log.d("SvrlistenThreadProcessing", "port1:"+ NetReq.port1);
						socketcmd = new Socket();
				        socketcmd.connect(new InetSocketAddress(strAddress,NetReq.port1),10000);
				        doscmd = new DataOutputStream(socketcmd.getOutputStream());
				        discmd = new DataInputStream(socketcmd.getInputStream());
				        Thread.sleep(500);
				        // Network_Start created this thread but did not start it on the relay
				        // path. It starts only now, because CmdThreadProcessing reads discmd at
				        // once.
				        cmdthread.start();
				        SetSourceState(SDKError.NET_ConnectingSucess);
		    			Log.d("TCP", "connecten!!!!");
		    			Network_Send(LoginRequest,CurChanelIndex);
					}
					else
					{//Socket Error
						if(NetReq.cmd == BXSP2pBaseData.ERR_DVR_IS_NOT_ALIVE)
						{
							SetSourceState(SDKError.NET_LOGIN_ERROR_DVRNOTALIVE);
						}
						else
						{
							SetSourceState(SDKError.Statue_ConnectFail);
						}
						break;
					}
					break;
				}
				checkconnection++;
				if(checkconnection>300)
				{
					SetSourceState(SDKError.NET_LOGIN_ERROR_DVRNOTALIVE);
					checkconnection = 0;
					break;
				}
				Thread.sleep(30);
			}
		}catch(Exception e){
			e.printStackTrace();
			SetSourceState(SDKError.Statue_ConnectFail);
		}
	}

	/**
	 * Reads the command socket in chunks of up to 8196 bytes into the player's byte queue, then
	 * decodes as many complete messages as are buffered. If a message is still incomplete, the
	 * headers already taken are pushed back with GotoBack, and decoding waits for the next read.
	 * The thread returns on any login rejection and exits with NET_NODATAERRO after 300 idle
	 * polls.
	 */
	public void CmdThreadProcessing() throws InterruptedException 
	{
		try
		{
			byte[] datavideoEx = new byte[8196];
			// Only this thread dequeues from mQueue here, so free space is recomputed just after
			// each read-and-decode pass (see the end of the read branch).
			int FreeSpace = PlayerSource.PlayerCore.mQueue.size - PlayerSource.PlayerCore.mQueue.length();
			while(ThreadisTrue)
			{	
				// A read needs more free space than one chunk. For example, 8000 free bytes is not
				// more than 8196, so nothing is read.
				if(discmd.available()>0&&FreeSpace>datavideoEx.length)
				{
		        cmdcheckconnection =0;
				int Readdatasize =discmd.read(datavideoEx, 0, datavideoEx.length);
				Log.d("VideoThreadProcessing", "disvideo.read length:"+Readdatasize);
				if(Readdatasize>0)
	        	{
					PlayerSource.PlayerCore.mQueue.enqueue(datavideoEx, Readdatasize);
	        	}
				while (PlayerSource.PlayerCore.mQueue.length() >= NetCommand.size&&ThreadisTrue) {
					NetCommand netCmd = new NetCommand();
					netCmd.decode(PlayerSource.PlayerCore.mQueue.dequeue(NetCommand.size));
						// This break leaves only the decode loop. The outer loop keeps polling
						// with the state set to busy.
						if (netCmd.command == BXSP2pBaseData.USER_TOO_MUCH) {
							SetSourceState(SDKError.NET_LOGIN_ERROR_BUSY);
							break;
						}
						else if (netCmd.command == BXSP2pBaseData.SEND_USER_NAME_PASS) 
						{
							// The login result is carried in the length field and the rejected
							// account type in page. Every rejection path returns, which ends the
							// thread.
							if (netCmd.length == BXSP2pBaseData.BAD_USER_PASS) 
							{
								if (netCmd.page == BXSP2pBaseData.SUPER_USER) 
								{
									SetSourceState(SDKError.NET_LOGIN_HAVING_SUPPERUSER);
									return;
								} 
								else {
									if (netCmd.page == BXSP2pBaseData.NORMAL_USER) 
									{
										SetSourceState(SDKError.NET_LOGIN_ERROR_USER);
										return;
									} 
									else 
									{
											SetSourceState(SDKError.NET_LOGIN_HAVING_SUPPERUSER);
									}
									return;
								}
							} 
							else 
							{
							// After an accepted login, the parameters and the view of the current
							// channel are requested at once.
							Network_Send(ChannelRequest,CurChanelIndex);
								if (netCmd.page == BXSP2pBaseData.SUPER_USER) {
									IsSupperuser = true;
								}else
								{
									IsSupperuser = false;
								}
							// The channel count is the low two decimal digits. For example,
							// searchDate 208 gives 8 channels.
							ChanelToalNum =  netCmd.searchDate%100;
								// This only sets the state. The channel request above has already
								// been sent.
								if (CurChanelIndex >= ChanelToalNum) {
									SetSourceState(SDKError.Beyondmaxchannels_ERRO);
								}
								Log.d("CmdThreadProcessing", "CurChanelIndex is:" + CurChanelIndex + "dvrInfo.iDvrChannel:" + ChanelToalNum);
							}
						}
						else if (netCmd.command == BXSP2pBaseData.COMMAND_GET_FRAME) 
						{
							FrameHeaderInfo frameHeaderInfo = new FrameHeaderInfo();
							int offset = 0;
							// GotoBack restores the 20 command bytes just taken, so the whole
							// message is decoded again on a later pass.
							if (PlayerSource.PlayerCore.mQueue.length() <= FrameHeaderInfo.size)
							{
								PlayerSource.PlayerCore.mQueue.GotoBack(NetCommand.size);
								break;
							}						
							frameHeaderInfo.decode(PlayerSource.PlayerCore.mQueue.dequeue(FrameHeaderInfo.size),offset);
							// The payload is not fully buffered yet, so both headers are restored.
							if(frameHeaderInfo.ulDataLen>PlayerSource.PlayerCore.mQueue.length())
							{
								PlayerSource.PlayerCore.mQueue.GotoBack(NetCommand.size + FrameHeaderInfo.size);
								break;
							}
							// Only type 0x56 is turned into frames. For other types only the two
							// headers are consumed here.
							if (frameHeaderInfo.type == 0x56) {	
								TSourceFrame mFrame = new TSourceFrame();
								// Zero timestamps mark a packed page. Its payload holds
								// ulFrameNumber sub-frames, each with its own FrameHeaderInfo
								// followed by the data.
								if((frameHeaderInfo.ulTimeSec==0)&&(frameHeaderInfo.ulTimeUsec==0))
								{
									byte[] PageData= PlayerSource.PlayerCore.mQueue.dequeue(frameHeaderInfo.ulDataLen);
									// Saved before the loop because the decode below overwrites
									// frameHeaderInfo with each sub-frame's header.
									int buf_count=frameHeaderInfo.ulFrameNumber;
									for (int i = 0; i < buf_count; i++)
									{
										mFrame = new TSourceFrame();
										frameHeaderInfo.decode(PageData,offset);
										Log.e("ReciveData",": iChannel "+frameHeaderInfo.iChannel
					    						+" ulFrameNumber "+frameHeaderInfo.ulFrameNumber
					    						+" ulDataLen "+ frameHeaderInfo.ulDataLen );
										offset += FrameHeaderInfo.size;
								    	mFrame.iData =new byte[frameHeaderInfo.ulDataLen];
								    	System.arraycopy(PageData, offset, mFrame.iData , 0, frameHeaderInfo.ulDataLen);
								    	mFrame.iLen=frameHeaderInfo.ulDataLen;
								    	mFrame.iPTS=frameHeaderInfo.ulFrameNumber;
								    	mFrame.Framekind = 1;
								    	SetSourceState(SDKError.Statue_PLAYING);
								    	// A frame of type 1 discards a backlog of 35 or more
								    	// queued frames.
								    	if(frameHeaderInfo.ulFrameType == 1)
								    	{
								    		if (PlayerSource.PlayerCore.mPacket.size()>=35)
								    			PlayerSource.PlayerCore.mPacket.clear();
								    	}
								    	// Waits 20 ms at a time while 128 or more frames are
								    	// queued. The ThreadisTrue check lets Network_Stop end the
								    	// wait.
								    	while (PlayerSource.PlayerCore.mPacket.size()>=128&&ThreadisTrue)
								    	{
								    		Thread.sleep(20);
								    	}
								    	// The size is set to 176x144 for every frame, whatever the
								    	// stream carries.
								    	PlayerSource.videoFormatWidth = 176;
									    PlayerSource.videoFormatHeight = 144;
									    PlayerSource.PlayerCore.mPacket.enQueue(mFrame);
									    // next sub-frame header starts at a 4-byte boundary
								    	offset = (offset+frameHeaderInfo.ulDataLen+3)/4*4;
								    }
								}
								else
								{
									// Single frame: the payload is dequeued straight from the byte
									// queue.
									mFrame.iData =PlayerSource.PlayerCore.mQueue.dequeue(frameHeaderInfo.ulDataLen);
							    	mFrame.iLen=frameHeaderInfo.ulDataLen;
							    	mFrame.iPTS=frameHeaderInfo.ulFrameNumber;
							    	mFrame.Framekind = 1;
							    	Log.e("ReciveData",": iChannel "+frameHeaderInfo.iChannel
		    						+" ulFrameNumber "+frameHeaderInfo.ulFrameNumber
		    						+" ulDataLen "+ frameHeaderInfo.ulDataLen );
							    	SetSourceState(SDKError.Statue_PLAYING);
							    	if(frameHeaderInfo.ulFrameType == 1)
							    	{
							    		if (PlayerSource.PlayerCore.mPacket.size()>=35)
							    			PlayerSource.PlayerCore.mPacket.clear();
							    	}
							    	while (PlayerSource.PlayerCore.mPacket.size()>=128&&ThreadisTrue)
							    	{
							    		Thread.sleep(20);
							    	}
							    	PlayerSource.videoFormatWidth = 176;
								    PlayerSource.videoFormatHeight = 144;
								    PlayerSource.PlayerCore.mPacket.enQueue(mFrame);
								}
						    }//end imagetype  0x56
						}
					}//end while
					FreeSpace = PlayerSource.PlayerCore.mQueue.size - PlayerSource.PlayerCore.mQueue.length();
				}
				else
				{
					cmdcheckconnection++;
					if(cmdcheckconnection>300)
					{
						SetSourceState(SDKError.NET_NODATAERRO);
						cmdcheckconnection = 0;
						break;
					}
				}
				Thread.sleep(30);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, including I/O errors on the command socket, ends the thread with
			// NET_ERRO.
			SetSourceState(SDKError.NET_ERRO);
		}
	}
	/**
	 * Runs the loop on a named thread. An interrupt is only printed.
	 */
	public Runnable doSvrlistenThreadProcessing = new Runnable() {
        @Override
        public void run() {
        	try {
				SvrlistenThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    };
    public Runnable doCmdThreadProcessing = new Runnable() {
        @Override
        public void run() {
        	try {
				CmdThreadProcessing();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    };
	/**
	 * Returns true once the connection is made and the threads are started, not when login
	 * succeeds; the outcome arrives later through the state. For example, "host:8000" has the
	 * four-character port "8000" and takes the direct path.
	 */
	public synchronized boolean Network_Start() 
	{
		ThreadisTrue = true;
		Log.d("TCP", "connecting......");
		SetSourceState(SDKError.NET_ConnectingServer);
		URLParserEx tempURLParserEx = new URLParserEx(Address);
		//string version
		if(tempURLParserEx.getPort().length()>5) 
		{
			try
			{//svrlisten start
				socketSvrlisten = new Socket();
				socketSvrlisten.connect(new InetSocketAddress(tempURLParserEx.getAddress(),BXSP2pBaseData.SVR_LISTEN_PORT),10000);
				dosSvr = new DataOutputStream(socketSvrlisten.getOutputStream());
				disSvr = new DataInputStream(socketSvrlisten.getInputStream());
				// The relay receives the non-numeric port string as the identifier.
				byte[] message = mDemuxFilter.GetSVRLISTEN(tempURLParserEx.getPort());
				dosSvr.write(message, 0, message.length);
				dosSvr.flush();
				Thread.sleep(500);
				cmdthread = new Thread(null, doCmdThreadProcessing, "CmdThread");
				Svrlistenthread = new Thread(null, doSvrlistenThreadProcessing, "SvrlistenThread");
				Svrlistenthread.start();
			}catch(Exception e){
				e.printStackTrace();
				SetSourceState(SDKError.Statue_ConnectFail);
				return false;
			}
		}
		else
		{//ip version
			try//tcp connetion
        	{
				socketcmd = new Socket();
		        // A short but non-numeric port makes parseInt throw. The handler below then
		        // reports Statue_ConnectFail and returns false.
		        socketcmd.connect(new InetSocketAddress(tempURLParserEx.getAddress(),Integer.parseInt(tempURLParserEx.getPort())),10000);
		        doscmd = new DataOutputStream(socketcmd.getOutputStream());
		        discmd = new DataInputStream(socketcmd.getInputStream());
		        Thread.sleep(500);
		        cmdthread = new Thread(null, doCmdThreadProcessing, "CmdThread");
		        cmdthread.start();
		        SetSourceState(SDKError.NET_ConnectingSucess);
    			Log.d("TCP", "connecten!!!!");
    			Network_Send(LoginRequest,CurChanelIndex);
        	}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			SetSourceState(SDKError.Statue_ConnectFail);
    			return false;
    		}
		}
		return true;
	}
	
	/**
	 * Writes to doscmd, so the command socket must already be open. Any other command value is
	 * ignored, and any write failure, including a missing stream, reports NET_LOGIN_ERROR_IP.
	 */
	public void Network_Send(int mCommand ,int DChannel )
	{
		switch(mCommand)
		{
		case LoginRequest:		//连接
			try {
				byte[] message =mDemuxFilter.doRequestLogin(Username, Password);
				Log.d("TCP", "send LoginRequest");
				doscmd.write(message, 0, message.length);
				doscmd.flush();
			}catch(Exception e){
				e.printStackTrace();
				SetSourceState(SDKError.NET_LOGIN_ERROR_IP);
			}
			break;
		case ChannelRequest:
			try {
				// Two messages in this order: the parameters carrying the player's frame rate,
				// then the view request for DChannel.
				byte[] message = mDemuxFilter.Getparamsrequest(PlayerSource.PlayerCore.GetFrameRate());
				doscmd.write(message, 0, message.length);
				doscmd.flush();
				message= mDemuxFilter.GetlocalViewcmd(DChannel);
				doscmd.write(message, 0, message.length);
				doscmd.flush();
			}catch(Exception e){
				e.printStackTrace();
				SetSourceState(SDKError.NET_LOGIN_ERROR_IP);
			}
			break;
		}
	}

	public void SetPtz(byte cmdCode,int ptzData,int ptzSpeed,int keydownup) 
	{
		try {
			// Code 100 resends the channel request for the current channel instead of a PTZ
			// message.
			if(cmdCode == 100)
			{
				Network_Send(ChannelRequest,CurChanelIndex);
			}
			else
			{
				byte[] message = mDemuxFilter.GetptzcontrolEx(cmdCode,CurChanelIndex,ptzData,ptzSpeed,keydownup);
				// When no message is built for the given code, nothing is sent.
				if(message!=null)
				{
					doscmd.write(message, 0, message.length);
					doscmd.flush();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			SetSourceState(SDKError.NET_ERRO);
		}
	}
	public int GetChanelnum()
	{
		return ChanelToalNum ;
	}
	/**
	 * The 100 ms pause gives the worker loops, which check the flag every 30 ms, a chance to see
	 * it before the sockets close. The threads are not joined.
	 */
	public void Network_Stop()
	{
		try {
			ThreadisTrue = false;
			Ihavelogin =false;
			SetSourceState(SDKError.Statue_STOP);
			Thread.sleep(100);
			Log.d("TCP", "disconnect");
			CloseConn();
			checkconnection = 0;
			cmdcheckconnection = 0;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only sockets that reached a connected state are closed, but both references are cleared in
	 * every case.
	 */
	private void CloseConn() 
	{
		try
		{
			if(socketcmd!=null)
			{
				if(socketcmd.isConnected())
				{
					socketcmd.close();
				}
			}
			if(socketSvrlisten!=null)
			{
				if(socketSvrlisten.isConnected())
				{
					socketSvrlisten.close();
				}
			}
			socketcmd = null;
			socketSvrlisten = null;
		}catch(Exception e){
				e.printStackTrace();
		}
	}
	public void SetCurChanel(int tempCurChanelIndex) 
	{
		CurChanelIndex = tempCurChanelIndex;
	}
	public int GetSourceState() 
	{
		return CurStatu;
	}
	public void SetSourceState(int tempStatu) 
	{
		CurStatu = tempStatu;
	}
	/**
	 * Reads the first four bytes as a little-endian int. For example, {0x01, 0x02, 0, 0} gives
	 * 0x0201 = 513.
	 */
	public static int ByteArrayToint(byte[] b) {  
		int res = 0;  
		for (int i = 3; i >= 0; i--) {  
		res <<= 8;  
		res |= b[i] & 0xff;  
		}  
		return res;  
	} 
	/**
	 * Must run before Network_Start, which parses Address. Host and port come from Address alone;
	 * Port is only stored.
	 */
	public void SetDvrInfo(String tempAdrress, int tempPort, String tempUsername, String tempPassword) {
		Address = tempAdrress;
		Port = tempPort;
		Username = tempUsername;
		Password = tempPassword;
	}
	/**
	 * Splits host[:port][/path], with 80 as the default port and "/" as the default path. For
	 * example, "host:81/live" gives host, 81 and "/live".
	 */
	protected static class URLParser {
		int port;
		String addr;
		String res;
		boolean lock;
		public URLParser(String url) {
			lock = false;
			int a = url.indexOf(':');
			int b = url.indexOf('/');
			if (a == -1) {
				port = 80;
				if (b == -1) {
					res = "/";
					addr = url;
				} else {
					res = url.substring(b);
					addr = url.substring(0, b);
				}
			} else {
				addr = url.substring(0, a);
				if (b == -1) {
					port = Integer.parseInt(url.substring(a + 1));
					res = "/";
				} else {
					port = Integer.parseInt(url.substring(a + 1, b));
					res = url.substring(b);
				}
			}
		}
		public String getAddress() {
			return addr;
		}

		public String getResource() {
			return res;
		}

		public int getPort() {
			return port;

		}
	}
	/**
	 * Splits at the first colon and keeps the rest as text, so Network_Start can tell a numeric
	 * port from a longer identifier. Without a colon, the port is the SVR_LISTEN_PORT text.
	 */
	protected class URLParserEx {
		String addr;
		String port = String.valueOf(BXSP2pBaseData.SVR_LISTEN_PORT);
		String res;
		boolean lock;
		public URLParserEx(String url) {
			lock = false;
			int a = url.indexOf(':');
			if (a != -1) {
				addr = url.substring(0, a);
				port = url.substring(a + 1, url.length());
			} else {
				addr = url;
			}
		}
		public String getAddress() {
			return addr.trim();
		}
		public String getPort() {
			return port.trim();
		}
	}
	/**
	 * Learns which local address reaches a remote host, then connects through that address to a
	 * local ServerSocket on port 12345 and logs both ends. Errors are only printed, and both
	 * sockets are closed in finally.
	 */
	public void test() throws Exception {
		ServerSocket myservsocket =  null;
		Socket sockettest = null;
		try {
			myservsocket = new ServerSocket(12345);
			sockettest = new Socket();
			sockettest.connect(new InetSocketAddress("dvr-test.example",9191),10000);
			String localAddress=sockettest.getLocalAddress().getHostAddress();
			if( sockettest.isConnected())
				sockettest.close();
			sockettest = new Socket();
			sockettest.connect(new InetSocketAddress(localAddress,12345),10000);
			Log.d("socketServer",myservsocket.getLocalSocketAddress().toString());
			Log.d("socketClient",localAddress);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(sockettest!=null)
				sockettest.close();
			if(myservsocket!=null)
				myservsocket.close();
		}
	}
}
