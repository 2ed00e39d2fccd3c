/*
 * Plays a live stream by decoding frames that PlayerCore queues. Decode_Start builds the decoders
 * and the MP4 writer, then starts two threads. Decode takes PlayerCore.mPacket frames, decodes
 * them with the H.264 or MPEG-4 decoder picked by videotype into pRGBBuffer, and posts to
 * FrameHandler, which copies that buffer into a Bitmap, shows it and may save a JPEG. AudioDecode
 * takes PlayerCore.mPacketaudio frames, decodes them with g711a_dec or amrnb_dec by audiotype, and
 * writes the PCM to audioTrack. While video snapshot is on, encoded frames go to mp4Thread and
 * StopVideoRecord writes the file. ThreadisTrue keeps both loops alive; Decode_stop and Release
 * clear it and free the native decoders.
 */
package com.video.h264;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.MilaLix.MEPlayerLayer.MEPlayerCore;
import com.MilaLix.MESourceLayer.StreamData;
import com.MilaLix.MESourceLayer.TSourceFrame;
import com.audio.amrnbdec;
import com.audio.g711adec;
import com.mp4.maker.MP4Thread;
import com.video.VideoFrameInfor;
import com.video.mpeg4.Mpeg4decode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class H264Example {

	private ImageView mImageView; 

    private MEPlayerCore PlayerCore;
    
	//The saved address of the snapshot and video
	private String ALBUM_PATH = StreamData.ALBUM_PATH;
	private String VIDEO_PATH = StreamData.VIDEO_PATH;
	
	//Video picture width and height
	private int VideoWidth = 352;
	/**
	 * Written by the decode thread after each frame and read by FrameHandler to size the Bitmap.
	 */
	private int VideoHeight = 288;
	
	//Last video picture width and height
	private int LastVideoWidth = 352;
	/**
	 * Size of the current Bitmap; any difference from VideoWidth/VideoHeight makes FrameHandler
	 * build a new one.
	 */
	private int LastVideoHeight = 288;


	private H264decode h264Decode = null;
	private Mpeg4decode mpeg4Decode = null;
	
	private Handler FrameHandler = null;

	private long StartTime = 0;
	
	private Bitmap bm = null;
	/**
	 * Stop flag for both loops; volatile so a false set by Decode_stop or Release reaches the
	 * running threads.
	 */
	private volatile boolean ThreadisTrue = false;
	private boolean AudioThreadisTrue = false;
	private int FrameRate = 9;

	//RGB Buffer
	private ByteBuffer pRGBBuffer = ByteBuffer.allocate(912000);
	
	//Current playback screen ID
	private int CurrentViewID = 0;
	
	/**
	 * AudioDecode returns, ending the audio thread, whenever this is null.
	 */
	private AudioTrack audioTrack = null; 
	private amrnbdec amrnb_dec = null;
	private g711adec g711a_dec = null;
	//PCM Buffer
	private ByteBuffer pPcmBuffer = ByteBuffer.allocate(320*180);
	
	private Thread ThreadDecode = null;
	private Thread auThreadDecode = null;

	private MP4Thread mp4Thread = null;
	public AudioTrack.OnPlaybackPositionUpdateListener mAudioTrackListener;
	
	/**
	 * Must run before Decode_Start, since the handler and both loops use PlayerCore and mImageView
	 * without null checks.
	 */
	public void SetParam(MEPlayerCore _obj,ImageView ImgViewObj,int tempCurrentViewID,String tempALBUM_PATH,String tempVIDEO_PATH){
		PlayerCore = _obj;
		mImageView = ImgViewObj;
		CurrentViewID = tempCurrentViewID;
		ALBUM_PATH = tempALBUM_PATH;
		VIDEO_PATH = tempVIDEO_PATH;
	}
	
	public void Decode_Start()
	{
		h264Decode = new H264decode();	
		mpeg4Decode = new Mpeg4decode();
		StartTime = System.currentTimeMillis();
		ThreadisTrue = true;
		
		mp4Thread = new MP4Thread();
		// Opens the writer at 352x288 and rate 6; Decode calls initMP4Writer again with the real
		// size and rate before each recorded frame.
		mp4Thread.initMP4Writer(352, 288, 6);
		
		// A Handler made without a Looper binds to the calling thread's looper, so Decode_Start
		// needs a looper thread, and handleMessage runs there, not on the decode thread.
		FrameHandler = new Handler()
        {
            public synchronized void handleMessage(Message msg)
            {
            	try
            	{
                    // Drops the message unless the last decoded size is within 1..760, the same
                    // range Decode accepts.
                    if ((VideoWidth <= 0) || (VideoHeight <= 0) || (VideoWidth >= 761) || (VideoHeight >= 761)) {
                      return;
                    } 

                    if (bm == null)
                    {
                    	LastVideoWidth = VideoWidth;
                    	LastVideoHeight = VideoHeight;
                    	bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
                    }
                    else if ((VideoWidth != LastVideoWidth)||(LastVideoHeight != VideoHeight))
                    {
                    	synchronized (bm) 
                    	{
                    		if (!bm.isRecycled()) 
                    		{
                                bm.recycle();
                                bm = null;
                            }
						}
                    	LastVideoWidth = VideoWidth;
                    	LastVideoHeight = VideoHeight;
                    
                        bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
                    }
                    
                    // Decode holds this lock while writing, so a frame is not copied half-filled;
                    // position 0 matters because copyPixelsFromBuffer reads from the current
                    // position.
                    synchronized (pRGBBuffer) {
                      pRGBBuffer.position(0);
                      if (bm != null) {
                        bm.copyPixelsFromBuffer(pRGBBuffer);
                      }
                    }
                    
                    // The snapshot flag is cleared only after the JPEG is written and announced,
                    // so an IO failure leaves it set and the next frame tries again.
                    if (PlayerCore.GetIsSnapPicture()) {
                      try {
                        File dirFile = new File(ALBUM_PATH);
                        if (!dirFile.exists()) {
                          // mkdir creates only the last folder, and ALBUM_PATH is joined straight
                          // to the file name, so it must end with a separator.
                          dirFile.mkdir();
                        }
                        Date currentTime = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateString = formatter.format(currentTime);
                        String JpgFilename = ALBUM_PATH + "Picture_" + dateString + ".jpeg";
                        File myCaptureFile = new File(JpgFilename);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        try {
                          bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                          bos.flush();
                        } finally {
                          bos.close();
                        }
                        // The media-scan broadcast makes the new file visible to gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(JpgFilename));
                        intent.setData(uri);
                        StreamData.mContext.sendBroadcast(intent);
                        PlayerCore.SetSnapPicture(false);
                      } catch (FileNotFoundException e) {
                        e.printStackTrace();
                      } catch (IOException e) {
                        e.printStackTrace();
                      } 
                    }
                    
                    if (bm != null)
                    {
                    	synchronized (bm)
                    	{
                    		// Rechecks isRecycled under the Bitmap lock so a recycled Bitmap is
                    		// not handed to the view.
                    		if (!bm.isRecycled()) {
                    			mImageView.setImageBitmap(bm);
                    		}
                    	}
                    }
                    
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
        
		//Decode  Thread
		ThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("Decoder", "run");
				Decode();
			}});
		// The video thread runs one step below normal priority, the audio thread at normal.
		ThreadDecode.setPriority(Thread.NORM_PRIORITY-1);
		ThreadDecode.start();
		
		auThreadDecode = new Thread(new Runnable() {
			public synchronized void run() {
				Log.d("auDecoder", "run");
				AudioDecode();
			}});
		auThreadDecode.setPriority(Thread.NORM_PRIORITY);
		auThreadDecode.start();
	}
	
	/**
	 * Polls the audio queue every 10 ms while ThreadisTrue, and drains it only while
	 * AudioThreadisTrue is also set. Each return below ends the audio thread, since nothing here
	 * restarts it.
	 */
	void AudioDecode(){
		while(ThreadisTrue){
			
			try {
				Thread.sleep(10);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			while ((!(PlayerCore.mPacketaudio.isEmpty()))&&AudioThreadisTrue) {
				StartTime = System.currentTimeMillis();
				TSourceFrame Audio = PlayerCore.mPacketaudio.deQueue();
				
				try {
					ByteBuffer pInBuffer = ByteBuffer.wrap(Audio.iData, 0, Audio.iLen);
					pInBuffer.position(0);
					int Pcmsize = 0;
					
					// The frame is already dequeued, so audio that arrives during a pause is
					// dropped, not held.
					if (PlayerCore.voicePause) {

						Thread.sleep(10);
						continue;
					}
					
					// audiotype 0 uses g711a_dec and 1 uses amrnb_dec. A missing decoder ends the
					// thread, and any other type leaves Pcmsize at 0.
					if (PlayerCore.audiotype == 0) {
						if(g711a_dec == null){
							return;
						}
						synchronized(g711a_dec){
							Pcmsize = g711a_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
						}
					}else if (PlayerCore.audiotype == 1) {
						if(amrnb_dec == null){
							return;
						}
						Pcmsize = amrnb_dec.DecodeOneFrame(pInBuffer, pPcmBuffer);
					}
					Log.d("AudioDecode","mPacket_au left "+PlayerCore.mPacketaudio.size());

					if (pPcmBuffer != null) {
						pPcmBuffer.position(0);
					}
					
					// Copies exactly Pcmsize bytes from position 0 of the shared PCM buffer; e.g.
					// Pcmsize 320 writes 320 bytes to the track.
					byte[] pcmData=new byte[Pcmsize];
					pPcmBuffer.get(pcmData, 0, Pcmsize);
					
					if(audioTrack != null)
					{
						// Write pcm data to Android
						audioTrack.write(pcmData, 0,pcmData.length);
						
						// A result of 0 or less counts as a decoder failure, so the decoder for
						// the current type is replaced before the next frame.
						if (Pcmsize > 0) {
							Thread.sleep(5);
						}
						else
						{
							if (PlayerCore.audiotype == 0) {
								g711a_dec = new g711adec();
							}else if (PlayerCore.audiotype == 1) {
								if(amrnb_dec != null){
									synchronized(amrnb_dec){
										amrnb_dec.Cleanup();
										amrnb_dec = null;
									}
								}
								amrnb_dec = new amrnbdec();
							}
							
							Log.d("Audiodecode statu", "Audiodecode fail.........");
						}
					}
					else
					{
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}
	
	/**
	 * Runs on ThreadDecode until ThreadisTrue is false, then posts to myhandler so the image is
	 * cleared. Valid frames are shown through FrameHandler and, while recording, appended to
	 * mp4Thread.
	 */
	synchronized void Decode()
	{
		while(ThreadisTrue)
		{
			
			while ((!(PlayerCore.mPacket.isEmpty()))&&(ThreadisTrue)) {
				StartTime = System.currentTimeMillis();
				TSourceFrame Frame = PlayerCore.mPacket.deQueue();

				int DecodeLength = 0;
				
				try {
					// The wrap limits the view to the first iLen bytes of iData.
					ByteBuffer pInBuffer = ByteBuffer.wrap(Frame.iData, 0, Frame.iLen);
					pInBuffer.position(0);
	
					if (pRGBBuffer != null) {
						pRGBBuffer.position(0);
					}
					
					if (PlayerCore.videotype == 1) {
						if(mpeg4Decode != null)
						{
							VideoFrameInfor tmpFrameInfor;
							// Locks the decoder, then the RGB buffer. The decoder lock stops
							// Decode_stop and Release from destroying it mid-call, and the buffer
							// lock stops FrameHandler from reading a partial frame.
							synchronized (mpeg4Decode) {
								synchronized (pRGBBuffer) {
									tmpFrameInfor = mpeg4Decode.DecodeOneFrame(pInBuffer, pRGBBuffer);
								}
							}
							
							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							// A reported 160x128 frame is treated as 160x112.
							if ((VideoWidth == 160) && (VideoHeight == 128)) {
								VideoHeight = 112;
							}
							DecodeLength = tmpFrameInfor.DecodeLength;
						}
						else
						{
							VideoWidth = 0;
							VideoHeight = 0;
							DecodeLength = 0;
						}
					}else{

						if(h264Decode != null)
						{
							VideoFrameInfor tmpFrameInfor;
							synchronized (h264Decode) {
								synchronized (pRGBBuffer) {
									tmpFrameInfor = h264Decode.DecodeOneFrame(pInBuffer, pRGBBuffer);
								}
							}

							VideoWidth = tmpFrameInfor.VideoWidth;
							VideoHeight = tmpFrameInfor.VideoHeight;
							DecodeLength = tmpFrameInfor.DecodeLength;
						}
						else
						{
							VideoWidth = 0;
							VideoHeight = 0;
							DecodeLength = 0;
						}
					}
	
					// A frame is accepted only if the decoder consumed bytes and both sides are
					// within 1..760; anything else goes to the failure branch.
					if ((DecodeLength > 0 )&&
						(VideoWidth > 0) &&
						(VideoHeight > 0) &&
						(VideoWidth < 761) &&
						(VideoHeight < 761))
					{
						// While the view is hidden or playback is held, the frame is not posted
						// and the loop pauses 100 ms.
						if ((mImageView.getVisibility() == View.GONE)
							||(PlayerCore.GetIsHold())) {
							Thread.sleep(100);
						}
						else
						{
							FrameHandler.sendMessage(FrameHandler.obtainMessage());
						}
						// While recording, the writer is reset to the current size and rate and is
						// given the still-encoded frame bytes.
						if (PlayerCore.GetIsSnapVideo())
						{
							Thread.sleep(50);
							
							if (mp4Thread != null) {
								int currentFrameRate = PlayerCore.GetFrameRate();
								mp4Thread.initMP4Writer(VideoWidth, VideoHeight, currentFrameRate);
								mp4Thread.writeQueue(Frame.iData);
								// Recording stops on its own once getMP4FrameSize exceeds
								// rate*60*2; e.g. at rate 25 the limit is 3000.
								if (mp4Thread.getMP4FrameSize() > currentFrameRate*60*2) {
									StopVideoRecord();
								}
								Log.w("mp4Thread.size ","mp4Thread size is:"+mp4Thread.getMP4FrameSize());
							}
						}
						else
						{
							// Recording was switched off with frames still queued, so they are
							// written out now.
							if (mp4Thread.getMP4FrameSize() > 0) {
								StopVideoRecord();
								Thread.sleep(50);
							}
						}
					}
					else
					{		
						// On failure only the MPEG-4 decoder is destroyed and rebuilt; the H.264
						// decoder is kept.
						if(PlayerCore.videotype == 1){
							if(mpeg4Decode != null)
							{
								synchronized(mpeg4Decode){
									mpeg4Decode.Cleanup();
									mpeg4Decode = null;
								}
							}
							mpeg4Decode = new Mpeg4decode();
						}
						Log.e("decode statu fail", "decode mFrame.iLen is:"+Frame.iLen+" DecodeLength is:"+DecodeLength+" "+VideoWidth+" "+VideoHeight);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Posted once the loop ends, so myhandler clears the view on its own looper thread.
		myhandler.sendMessage(myhandler.obtainMessage());
	}
	
	
	/**
	 * Clears the run flag and waits 100 ms so the decode thread can leave a native call. It then
	 * frees each decoder under its own lock, rechecking null inside. All of this sits within the
	 * h264Decode check, so a repeat call does nothing.
	 */
	public void Decode_stop() throws InterruptedException{

		ThreadisTrue = false;
		
		if (h264Decode != null) {
			Thread.sleep(100);
			synchronized (h264Decode) {
				if (h264Decode != null) {
					h264Decode.Cleanup();
					h264Decode = null;
				}
			}
			
			if (mpeg4Decode != null) {
				synchronized(mpeg4Decode){
					if (mpeg4Decode != null) {
						mpeg4Decode.Cleanup();
						mpeg4Decode = null;
					}
				}
			}
			
			if (amrnb_dec != null) {
				
				synchronized(amrnb_dec){
					if (amrnb_dec != null) {
						amrnb_dec.Cleanup();
						amrnb_dec = null;
					}
				}
			}
			
			if (audioTrack != null) {
				synchronized (audioTrack) {
					audioTrack.stop();
					audioTrack = null;
				}
			}

			StopVideoRecord();
		}
	}
	
	/**
	 * Same teardown as Decode_stop, without the 100 ms wait or the H.264 guard around the rest; it
	 * also calls Freeyuv2rgb before dropping the H.264 decoder.
	 */
	public void Release() throws InterruptedException{
		
		ThreadisTrue = false;

		if (mpeg4Decode != null) {
			synchronized(mpeg4Decode){
				if (mpeg4Decode != null) {
					mpeg4Decode.Cleanup();
					mpeg4Decode = null;
				}
			}
			
		}
		
		if (h264Decode != null) {
			synchronized (h264Decode) {
				if (h264Decode != null) {
					h264Decode.Cleanup();
					h264Decode.Freeyuv2rgb();
					h264Decode = null;
				}
			}
		}
		if (amrnb_dec != null) {
			synchronized(amrnb_dec){
				if (amrnb_dec != null) {
					amrnb_dec.Cleanup();
					amrnb_dec = null;
				}
			}
		}
		
		if (audioTrack != null) {
			synchronized (audioTrack) {
				audioTrack.stop();
				audioTrack = null;
			}
		}
		
		StopVideoRecord();
	}
	

	/**
	 * Returns the frame time in ms, scaled by iRate/100
	 */
	public int GetFrameTime(int iRate,int FrameRate){
		// Integer math: iRate 100 at FrameRate 25 gives 100000/25/100 = 40 ms, and FrameRate 0
		// throws ArithmeticException. The parameter hides the field of the same name.
		return iRate*1000/FrameRate/100;
	}


	/**
	 * Stop recording videos
	 */
	public void StopVideoRecord()
	{
		try {
			// Cleared first so Decode stops appending frames and does not call this again for the
			// same recording.
			PlayerCore.SetSnapVideo(false);
			if (mp4Thread != null) {
				Log.d("SaveVideRecord ",""+mp4Thread.getMP4FrameSize());
				if (mp4Thread.getMP4FrameSize()>0) {
					File dirFile = new File(VIDEO_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					
					Date currentTime = new Date();
					SimpleDateFormat formatter  = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");
					String dateString = formatter.format(currentTime);

					// CurChanel 0 yields a name starting CH1-; VIDEO_PATH must end with a
					// separator.
					String VideoFilename = VIDEO_PATH+"CH"+(PlayerCore.CurChanel+1)+"-"+dateString+".mp4";
					
					if (mp4Thread != null) {
						if (mp4Thread.getMP4FrameSize() <= 0) {
							return;
						}
						// If WriteMP4 reports failure, no media-scan broadcast is sent.
						if (!mp4Thread.WriteMP4(VideoFilename)) {
							return;
						}
					}
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			        Uri uri = Uri.fromFile(new File(VideoFilename));
					intent.setData(uri);
					StreamData.mContext.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int testMpeg4decode() throws Exception{
		int DecodeLength = 0;

		File h264file = new File("/data/test.mp4");
		try (InputStream mpg4stream = new FileInputStream(h264file)) {
			
			ByteBuffer pInBuffer = ByteBuffer.allocate(10240);
			pInBuffer.position(0);
			// Reads at most 10240 bytes straight into the buffer's backing array;
			// try-with-resources closes the stream on every path.
			int datalength = mpg4stream.read(pInBuffer.array(), pInBuffer.position(),10240);
			if (datalength > 0) {
				pInBuffer.position(0);
				long tmpStartTime = System.currentTimeMillis();
				Log.d("Decode", "Mpeg4Decode cost time is"+(System.currentTimeMillis() - tmpStartTime));
				return DecodeLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs
	 * H264Example.
	 */
	final Handler myhandler = new Handler() {

		public void handleMessage(Message msg) {
			
			mImageView.setImageBitmap(null);
			mImageView.postInvalidate();
			super.handleMessage(msg);
		}
	};
}
