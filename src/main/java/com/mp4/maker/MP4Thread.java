package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class MP4Thread {

	public static final short MAX_GOP_SIZE = 500;
	public static final int CHUNK_SIZE = 2*1024 * 1024;
    public int width = 352;
    public int height = 288;
    public int FPS = 5;
    public static boolean isH264 = true;
    /**
     * Holds frames in arrival order; WriteMP4 reads the queue and then clears it.
     */
    public Vector<SourceFrame> frameQueueVector = new Vector<SourceFrame>();
    byte[] SPS;
    byte[] PPS;
    byte[] DesInfo;
    public MP4Chunk _mp4Chunk;
    public MP4Thread() {
    }

    public void initMP4Writer(int w, int h, int f)
    {
    	width = w;
    	height = h;
    	FPS = f;
    }
    /**
     * Modifies bytes in place. The index from getFirstNalu is used with +4 to reach the NAL header
     * byte. Types 5, 6, 7 and 8 count as an I-frame; any other type is a P-frame. The | operators
     * evaluate all four comparisons.
     */
    public void writeQueue(byte[] bytes) {
    	SourceFrame myframe = new SourceFrame();
    	//analyze the frame first, to check it is a I frame or P frame
    	int i = OWSPUtil.getFirstNalu(bytes);
    	int nalType = bytes[i+4]&0x1F;
    	if(nalType ==7|nalType ==8|nalType ==6|nalType ==5)//I-frame
    	{
    		myframe.type = SourceFrame.IFRAME;
    		myframe.iData =  getOneFrame(bytes,i,bytes.length);
    		frameQueueVector.add(myframe);
    	}
    	else//P frame
    	{
    		myframe.type = SourceFrame.PFRAME;
    		myframe.iData = getPFrame(bytes,bytes.length);
    		frameQueueVector.add(myframe);
    	}

    }
    public int GetFrameVectorChunkSize()
    {
    	int VectorChunkSize = 0;
    	for(int i=0;i<frameQueueVector.size();i++)
		{
			SourceFrame sourceFrame = frameQueueVector.get(i);
			VectorChunkSize += sourceFrame.iData.length;
		}
    	return VectorChunkSize;
    }

    public boolean WriteMP4(String filename)
	{
		// The buffer holds all frame bytes plus 10 KiB for ftyp, free, the mdat header and moov;
		// the frame count sizes the sample tables.
		_mp4Chunk = new MP4Chunk(frameQueueVector.size(), GetFrameVectorChunkSize()+10*1024);
		_mp4Chunk.initWriter(FPS, width, height);

		// With an empty queue this returns false before any header is written.
		if(frameQueueVector.size()==0) return false;

		// Passing the frame count makes the durations, stts, stsz and stco cover exactly the
		// frames written below.
		_mp4Chunk.startWrite(frameQueueVector.size());
		if(isH264)
		{
			// These are the parameter sets from the latest keyframe that getOneFrame processed;
			// endWrite reads them when it builds avcC.
			_mp4Chunk.setSPSandPPS(SPS, PPS);
		}
		else
		{
			_mp4Chunk.setDesInfo(DesInfo);
		}

		for(int i=0;i<frameQueueVector.size();i++)
		{
			SourceFrame sourceFrame = frameQueueVector.get(i);
			_mp4Chunk.writeChunk(0, sourceFrame.iData, sourceFrame.iData.length);
		}
		_mp4Chunk.endWrite();

		// The queue is cleared before the file is opened, so a failed write still discards the
		// frames, while the built chunk stays in _mp4Chunk.
		frameQueueVector.clear();

		try (DataOutputStream d = new DataOutputStream(new FileOutputStream(filename))) {
			d.write(getMP4File(),0,getMP4FileSize());
			d.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
    public byte[] getMP4File()
    {
    	return _mp4Chunk.getChunkBuf();
    }
    public int getMP4FileSize()
    {
    	return _mp4Chunk.getChunkSize();
    }
    public int getMP4FrameSize()
    {
    	return frameQueueVector.size();
    }
    /**
     * Walks NAL units from iInc. Each 4-byte prefix is replaced with the unit length from
     * getNalLen in big-endian order, and the walk steps by that length plus 4. Types 6, 7, 8, 5
     * and 1 are handled; any other type stops the walk and leaves later prefixes unchanged. The
     * SPS and PPS copies start at the NAL header byte.
     */
    public byte[] getOneFrame(byte[] frameSource,int iInc,int length)
    {
    	byte[] frameDes = null;
    	int iKeyInc = iInc;
    	while (iInc+4 < length)
    	{

    		int nalType = frameSource[iInc+4]&0x1F;
    		if(nalType ==6)
    		{
    			int tempI = OWSPUtil.getNalLen(frameSource, iInc+4);
    			byte lengSEI[] = OWSPUtil.BigEndian(tempI);
    			for(int i =0;i<4;i++)
    			{
    				frameSource[iInc+i] = lengSEI[i];
    			}
    			iInc+=tempI+4;

    		}
    		else if(nalType ==7)
    		{
    			//get the sps
    			int iSPSLen = OWSPUtil.getNalLen(frameSource, iInc+4);
    			byte[] iSPS = new byte[iSPSLen];
    			System.arraycopy(frameSource,iInc+4, iSPS, 0, iSPSLen);
    			SPS = iSPS;
    			byte lengSPS[]= OWSPUtil.BigEndian(iSPSLen);
    			for(int i =0;i<4;i++)
        		{
        			frameSource[iInc+i] = lengSPS[i];
        		}
    			iInc+=iSPSLen+4;
    		}
    		else if(nalType==8)
    		{
    			//get the pps
    			int iPPSLen =  OWSPUtil.getNalLen(frameSource, iInc+4);
    			byte [] iPPS = new byte[iPPSLen] ;
    			System.arraycopy(frameSource,iInc+4, iPPS, 0, iPPSLen);
    			PPS = iPPS;
    			byte lengPPS[] = OWSPUtil.BigEndian(iPPSLen);
    			for(int i =0;i<4;i++)
        		{
        			frameSource[iInc+i] = lengPPS[i];
        		}
    			iInc+=iPPSLen+4;
    		}
    		else if(nalType ==5)
    		{
    			int tempI = OWSPUtil.getNalLen(frameSource, iInc+4);
    			byte lengNal[] = OWSPUtil.BigEndian(tempI);
    			for(int i =0;i<4;i++)
    			{
    				frameSource[iInc+i] = lengNal[i];
    			}
    			iInc+=tempI+4;
    		}
    		else if(nalType ==1)
    		{
    			int tempI = OWSPUtil.getNalLen(frameSource, iInc+4);
    			byte lengNal[] = OWSPUtil.BigEndian(tempI);
    			for(int i =0;i<4;i++)
    			{
    				frameSource[iInc+i] = lengNal[i];
    			}
    			iInc+=tempI+4;
    		}
    		else
    		{
    			break;
    		}
    	}
	    // A nonzero start index yields a copy from that index to length; a start index of zero
	    // returns the same modified array.
	    if( iKeyInc>0)
	    {
			 frameDes = new byte[length - iKeyInc];
			 System.arraycopy(frameSource,iKeyInc, frameDes, 0, frameDes.length);

	    }
	    else
	    {
	    	 frameDes = frameSource;
	    }
    	return frameDes;
    }

    /**
     * Scans for 00 00 00 01. At each match after position 0, it writes the preceding unit's length
     * over the previous start code; the last unit's length is written after the loop. Example:
     * with start codes at 0 and 20 in 50 bytes, 16 is written at 0 and 26 at 20.
     */
    public byte[] getPFrame(byte[] frameSource,int length)
    {
    	byte[] frameDes = null;
    	int iStart = OWSPUtil.getFirstNalu(frameSource);
    	int iKeyIncS = iStart;
    	int lastpos = 0;
    	int nInc = iStart;

    	// Using <= keeps a start code that ends exactly at length inside the scan; after a match,
    	// nInc skips the four matched bytes.
    	while(nInc + 4 <= length)
    	{
    		if ((frameSource[nInc] == 00)&&(frameSource[nInc+1] == 00)&&(frameSource[nInc+2] == 00)&&(frameSource[nInc+3] == 01))
    		{
    			if(nInc > 0)
    			{
    				 int NaluLength = nInc -lastpos -4;
    				 byte nalulen[] = OWSPUtil.BigEndian(NaluLength);
    				 for(int i =0;i<4;i++)
    	    		 {
    	    			frameSource[lastpos+i] = nalulen[i];
    	    		 }
    				 lastpos = nInc;
    			}
    			nInc += 4;
    		}
    		else
    		nInc++;
    	}
    	int NaluLength = length -lastpos -4;
    	byte nalulen[] = OWSPUtil.BigEndian(NaluLength);
        for(int i =0;i<4;i++)
    	{
    		frameSource[lastpos+i] = nalulen[i];
    	}
        if( iKeyIncS>0)
	    {
			 frameDes = new byte[length - iKeyIncS];
			 System.arraycopy(frameSource,iKeyIncS, frameDes, 0, frameDes.length);

	    }
	    else
	    {
	    	 frameDes = frameSource;
	    }

    	return frameDes;
    }

}
