/*
 * Builds a complete single-track MP4 file in one in-memory byte array. startWrite writes ftyp,
 * free and an mdat header; writeChunk appends raw frame bytes and records each frame's size and
 * buffer offset; endWrite backpatches the mdat size and appends a moov tree whose sample tables
 * come from those records. Every write goes through put_byte at the cursor _bufIndex, so the
 * buffer must hold the header, the frames and moov together. Container boxes write a zero size,
 * emit their children, then call updateSize to backpatch. Calls must run in this order:
 * initWriter, startWrite, setSPSandPPS or setDesInfo, writeChunk for each frame, then endWrite.
 */
package com.mp4.maker;

public class MP4Chunk {

    //default parameters is 352*288
    private int iFps = 6;
    private int iWidth = 352;
    private int iHeight = 288;

    /**
     * Number of frames the sample tables and durations describe. startWrite sets it, and it must
     * match the number of type-0 writeChunk calls, because stsz and stco read that many table
     * entries.
     */
    public int _gopSize = 0;
    private int Count = 0;
    private byte[] SPS ;
    private byte[] DesInfo;
    private byte[] PPS;

    /**
     * Per-frame size and absolute buffer offset, filled by writeChunk. The buffer holds the whole
     * file, so these offsets are already file offsets, and writeStcoTag emits them directly.
     */
    private int[] _frameSize;
    private int[] _frameIndex;
    private byte[] _chunkBuf;

    public int _MAX_GOP_SIZE = 0;
    private int _CHUNK_SIZE = 0;
    private int _mdatSize = 0;
    private int _bufIndex = 0;
    private int _frmIndex = 0;
    /**
     * Position of the mdat size field. writeMdatTag saves it so that writeTrailer can patch it
     * once all frames are known.
     */
    private int _mdatSizePos;


    /**
     * MAX_GOP_SIZE bounds the frame tables and CHUNK_SIZE fixes the whole output buffer. Nothing
     * grows later, so overrunning either one raises ArrayIndexOutOfBoundsException in put_byte or
     * arraycopy.
     */
    public MP4Chunk(int MAX_GOP_SIZE, int CHUNK_SIZE) {

        _MAX_GOP_SIZE = MAX_GOP_SIZE;
        _CHUNK_SIZE = CHUNK_SIZE;

        _frameSize = new int[MAX_GOP_SIZE];
        _frameIndex = new int[MAX_GOP_SIZE];
        _chunkBuf = new byte[CHUNK_SIZE];
    }

    /**
     * Resets the cursor and counters, including _gopSize, so this must run before startWrite and
     * not after it.
     */
    public void initWriter(int FPS, int WIDTH, int HEIGHT) {

        iFps = FPS;
        System.out.println("" + iFps);
        iWidth = WIDTH;
        iHeight = HEIGHT;

        resetChunk();
    }

    public void startWrite(int vGOPSize) {

        _gopSize = vGOPSize;

        writeHeader();
    }
    public void setSPSandPPS(byte[] aSPS, byte[] aPPS)
    {
    	SPS = aSPS;
    	PPS = aPPS;

    }

    public void setDesInfo(byte[] desInfo) {
        DesInfo = desInfo;
    }

    public void endWrite() {

        writeTrailer();
    }



    /**
     * Copies len bytes of frame to the cursor. Type 0 also records the size and offset as a
     * sample; type 1 appends the bytes to mdat without a table entry. The method returns 0 in
     * every case.
     */
    public short writeChunk(int type, byte[] frame, int len) {

        // When _frmIndex reaches the table capacity, resetChunk rewinds the cursor and all
        // counters to 0 before the copy.
        if (_frmIndex >= _MAX_GOP_SIZE) {
            resetChunk();
        }
        System.arraycopy(frame, 0, _chunkBuf, _bufIndex, len);
        switch(type) {
        case 0:
                _frameSize[_frmIndex] = len;
                _frameIndex[_frmIndex] = _bufIndex;
                _frmIndex++;
            break;
        case 1:
            break;
        }
        // _mdatSize counts only frame bytes; writeTrailer adds the 8-byte box header to it.
        _bufIndex += len;
        _mdatSize += len;

        return 0;
    }

    public byte[] getChunkBuf() {
        return _chunkBuf;
    }

    /**
     * The cursor doubles as the file length, because backpatches jump back and then restore it.
     */
    public int getChunkSize() {
        return _bufIndex;
    }

    public void resetChunk() {

        _mdatSize = 0;
        _bufIndex = 0;
        _frmIndex = 0;
        _gopSize = 0;
    }

    /**
     * The header layout is ftyp 20 bytes, free 8 bytes and the mdat header 8 bytes, so the first
     * frame lands at offset 36, which becomes the first stco entry.
     */
    protected void writeHeader() {

        writeFtypTag();
        writeFreeTag();
        writeMdatTag();
    }

    protected int writePacket() {

        return 0;
    }

    /**
     * Example: frames of 1000, 800 and 900 bytes give an mdat size of 2700 + 8 = 2708, written at
     * the saved position before moov is appended.
     */
    protected int writeTrailer() {

        int curPos = _bufIndex;
        _bufIndex = _mdatSizePos;
        put_be32(_mdatSize + 8);
        _bufIndex = curPos;

        return writeMoovTag();
    }

    /**
     * Writes five 4-byte fields, so updateSize backpatches a size of 20.
     */
    protected int writeFtypTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("ftyp");
        put_tag("isom");
        put_be32(0x00000200);
        put_tag("mp41");

        return updateSize(curPos);
    }

    protected int writeFreeTag() {

        put_be32(8);
        put_tag("free");

        return 8;
    }

    protected void writeMdatTag() {

        _mdatSizePos = _bufIndex;
        put_be32(0);
        put_tag("mdat");
    }

    /**
     * Holds mvhd, then iods only on the MPEG-4 path, then one trak; the moov size is patched after
     * all children are written.
     */
    protected int writeMoovTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("moov");
        writeMvhdTag();
        if(!MP4Thread.isH264)
        	writeIODS();
        writeTrakTag();

        return updateSize(curPos);
    }

    /**
     * Writes a fixed 24-byte box whose payload is constant and does not depend on stream state.
     */
    private void writeIODS() {
    	put_be32(24);
    	put_tag("iods");
    	put_be32(0x00000000);
    	put_be32(0x10808080);
    	put_byte(0x07);
    	put_be32(0x004FFFFF);
    	put_be24(0x0FF5FF);

	}

	protected int writeSmhdTag() {

        put_be32(16);
        put_tag("smhd");
        put_be32(0);
        put_be32(0);

        return 16;
    }

    /**
     * A fixed 108-byte movie header. After version and flags come two zero times, timescale iFps
     * and duration _gopSize, so 50 frames at 5 fps describe 10 seconds. The final 2 is the next
     * track ID.
     */
    protected int writeMvhdTag() {
        int curPos = _bufIndex;

        put_be32(108);
        put_tag("mvhd");
        put_byte(0);
        put_be24(0);
        put_be32(0);
        put_be32(0);
        put_be32(iFps);
        put_be32(_gopSize);
        put_be32(1<<16);        // preferred rate (1.0, 16.16)
        put_be16(0x0100);       // volume
        put_be16(0);
        put_be32(0);
        put_be32(0);
        put_be32(1<<16);        // display_matrix[0][0] (1.0, 16.16)
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(1<<16);        // display_matrix[1][1] (1.0,16.16)
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(1 << 30);      // display_matrix[2][2] (1.0, 2.30)
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(2);

        return updateSize(curPos);
    }

    protected int writeTrakTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("trak");

        writeTkhdTag();
        writeMdiaTag();
        writeUDta();

        return updateSize(curPos);
    }

    /**
     * Writes track ID 1 and duration _gopSize. The last two fields hold width and height as 16.16
     * fixed point, so a width of 352 is stored as 352*65536.
     */
    protected int writeTkhdTag() {

        put_be32(92);
        put_tag("tkhd");
        put_byte(0);
        put_be24(15);// 0xF
        put_be32(0);
        put_be32(0);
        put_be32(1);
        put_be32(0);
        put_be32(_gopSize);
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be16(0);
        put_be16(0);
        put_be32(1<<16);        // display_matrix[0][0] (1.0, 16.16)
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(1<<16);        // display_matrix[1][1] (1.0, 16.16)
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_be32(1<<30);        // display_matrix[2][2] (1.0, 2.30)
        put_be32(iWidth*65536);
        put_be32(iHeight*65536);

        return 92;
    }

    protected int writeMdiaTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("mdia");

        writeMdhdTag();
        writeHdlrTag();
        writeMinfTag();

        return updateSize(curPos);
    }

    /**
     * Repeats timescale iFps and duration _gopSize at media level, with one tick per frame.
     */
    protected int writeMdhdTag() {

        put_be32(32);
        put_tag("mdhd");
        put_byte(0);
        put_be24(0);
        put_be32(0);
        put_be32(0);
        put_be32(iFps);
        put_be32(_gopSize);
        put_be16(0);
        put_be16(0);

        return 32;
    }

    /**
     * Declares a video handler. The handler name is null-terminated, hence the trailing zero byte.
     */
    protected int writeHdlrTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("hdlr");
        put_be32(0);
        put_be32(0);
        put_tag("vide");
        put_be32(0);
        put_be32(0);
        put_be32(0);
        put_tag("VideoHandler");
        put_byte(0);

        return updateSize(curPos);
    }

    protected int writeMinfTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("minf");

        writeVmhdTag();
        writeDinfTag();
        writeStblTag();

        return updateSize(curPos);
    }

    /**
     * Writes version 0 with flags 1, followed by eight zero bytes.
     */
    protected int writeVmhdTag() {

        put_be32(20);
        put_tag("vmhd");
        put_be32(1);
        put_be32(0);
        put_be32(0);

        return 20;
    }

    protected int writeDinfTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("dinf");
        writeDrefTag();

        return updateSize(curPos);
    }

    /**
     * The 28 bytes are the dref header with an entry count of 1, plus one 12-byte url entry that
     * carries no location string.
     */
    protected int writeDrefTag() {

        put_be32(28);
        put_tag("dref");
        put_be32(0);
        put_be32(1);

        /* url tag */
        put_be32(12);
        put_tag("url ");
        put_be32(1); /* self */

        return 28;
    }

    /**
     * Each frame is described as its own chunk lasting one tick.
     */
    protected int writeStblTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stbl");

        writeStsdTag();
        writeSttsTag();
        writeStssTag();
        writeStscTag();
        writeStszTag();
        writeStcoTag();

        return updateSize(curPos);
    }

    /**
     * Writes one sample entry; the static MP4Thread.isH264 flag chooses which kind.
     */
    protected int writeStsdTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stsd");
        put_be32(0);
        put_be32(1);

        if(MP4Thread.isH264)
        {
        	writeVideoTag();
        }
        else
        {
        	writeMPEG4VideoTag();
        }
        return updateSize(curPos);
    }
    /**
     * Uses the same visual sample entry layout as writeVideoTag, but tagged mp4v and followed by
     * esds instead of avcC.
     */
    private int writeMPEG4VideoTag()
    {
    	  int curPos = _bufIndex;
    	  put_be32(0);
    	  put_tag("mp4v");
    	  put_be32(0);
    	  put_be16(0);
    	  put_be16(1);
    	  put_be16(0);
    	  put_be16(0);
    	  put_be32(0);
    	  put_be32(0);
    	  put_be32(0);
    	  put_be16(iWidth);
    	  put_be16(iHeight);
    	  put_be32(0x00480000);
    	  put_be32(0x00480000);
    	  put_be32(0);
    	  put_be16(1);
    	  // A zero length byte plus 31 zero bytes from this fresh array fill the 32-byte
    	  // compressor name field.
    	  byte[] compressor_name= new byte[32];
    	  put_byte(0);
    	  System.arraycopy(compressor_name, 0, _chunkBuf, _bufIndex, 31);
          _bufIndex += 31;
    	  put_be16(0x18);
    	  put_be16(0xffff);
    	  writeEsdsTag();
    	  return updateSize(curPos);
    }
    /**
     * Descriptor lengths are derived from DesInfo.length, so setDesInfo must supply a non-null
     * array before endWrite; otherwise a NullPointerException is thrown here.
     */
    private int writeEsdsTag()
    {
    	int curPos = _bufIndex;
        put_be32(0);
        put_tag("esds");
        put_be32(0);
        put_byte(0x03);
        put_be24(0x808080);
        put_byte(32 + DesInfo.length);
        put_be24(0x00);
        put_byte(0x04);
        put_be24(0x808080);
        put_byte(18 + DesInfo.length);
        put_byte(0x20);
        put_byte(0x11);
        put_be24(0x00);
        put_be32(0);
        put_be32(0);
        put_byte(0x05);
        put_be24(0x808080);
        put_byte(DesInfo.length);
        System.arraycopy(DesInfo, 0, _chunkBuf, _bufIndex, DesInfo.length);
        _bufIndex += DesInfo.length;
        put_be32(0x06808080);
        put_be16(0x0102);
        return     updateSize(curPos);
    }

    protected int writeVideoTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("avc1");
        put_be32(0);                // reserved (6 bytes)
        put_be16(0);
        put_be16(1);
        put_be16(0);
        put_be16(0);
        put_be32(0);
        put_be32(0);
        put_be32(0);

        put_be16(iWidth);
        put_be16(iHeight);

        put_be32(0x00480000);       // horiz resolution 72 dpi
        put_be32(0x00480000);       // vert resolution 72 dpi
        put_be32(0);                // data size, always 0
        put_be16(1);         // frames per sample
        // A zero length byte plus 31 zero bytes from this fresh array fill the 32-byte compressor
        // name field.
        byte[] compressor_name= new byte[32];
        put_byte(0);
        System.arraycopy(compressor_name, 0, _chunkBuf, _bufIndex, 31);
        _bufIndex += 31;
        put_be16(0x18);      // depth
        put_be16(0xffff);    // colortable id

        writeAvccTag();

        return updateSize(curPos);
    }



    /**
     * Requires setSPSandPPS before endWrite. The 0xFF byte declares 4-byte NAL length prefixes,
     * which matches the big-endian lengths MP4Thread writes over start codes. SPS and PPS are each
     * stored after a 16-bit length.
     */
    protected int writeAvccTag() {

        int curPos = _bufIndex;

        put_be32(0);
        put_tag("avcC");
        put_byte(1);            // version
         put_byte(0x42);           // profile
         put_byte(0xE0);            // profile-compat

        put_byte(0x14);          // level
        put_byte(0xFF);            /* 6 bits reserved (111111) +
                                 * 2 bits nal size length - 3 (11) */
        put_byte(0xE1);            /* 3 bits reserved (111) +
                                 * 5 bits number of sps (00001) */
        put_be16(SPS.length);
        System.arraycopy(SPS, 0, _chunkBuf, _bufIndex, SPS.length);
        _bufIndex += SPS.length;
        put_byte(0x01);               /* number of pps */
        put_be16(PPS.length);
        System.arraycopy(PPS, 0, _chunkBuf, _bufIndex, PPS.length);
        _bufIndex += PPS.length;
        return updateSize(curPos);
    }

    /**
     * Writes one run: _gopSize samples that each last 1 tick, so with timescale iFps playback runs
     * at iFps frames per second.
     */
    protected int writeSttsTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stts");
        put_be32(0);
        put_be32(1);
        put_be32(_gopSize);
        put_be32(1);

        return updateSize(curPos);
    }

    /**
     * Lists only sample 1, the first frame written, as a sync sample.
     */
    protected int writeStssTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stss");
        put_be32(0);
        put_be32(1);
        put_be32(1);

        return updateSize(curPos);
    }

    /**
     * Writes one entry: from chunk 1 onward each chunk holds 1 sample using description 1, so stco
     * needs one offset per frame.
     */
    protected int writeStscTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stsc");
        put_be32(0);
        put_be32(1);
        put_be32(1);
        put_be32(1);
        put_be32(1);

        return updateSize(curPos);
    }

    /**
     * A default size of 0 means per-sample sizes follow; this writes the first _gopSize recorded
     * sizes.
     */
    protected int writeStszTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stsz");
        put_be32(0);
        put_be32(0);
        put_be32(_gopSize);

        for(int i = 0; i < _gopSize; i++) {
            put_be32(_frameSize[i]);
        }

        return updateSize(curPos);
    }

    /**
     * Writes 32-bit offsets, one per frame, taken straight from _frameIndex.
     */
    protected int writeStcoTag() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("stco");
        put_be32(0);
        put_be32(_gopSize);

        for(int i = 0; i < _gopSize; i++) {
            put_be32(_frameIndex[i]);
        }

        return updateSize(curPos);
    }

    /**
     * Contains one 12-byte name box with four zero bytes of payload.
     */
    protected int writeUDta() {
        int curPos = _bufIndex;

        put_be32(0);
        put_tag("udta");
      //  write file name
        put_be32(12);
        put_tag("name");
        put_be32(0);

        return updateSize(curPos);
    }

    /**
     * Measures from pos to the cursor, writes that length at pos, then restores the cursor. pos
     * must be where the box's placeholder size was written, and the returned size includes the
     * 8-byte header.
     */
    protected int updateSize(int pos) {

        int size = _bufIndex - pos;

        int curPos = _bufIndex;
        _bufIndex = pos;
        put_be32(size);
        _bufIndex = curPos;

        return size;
    }

    /**
     * The int-to-byte cast keeps only the low 8 bits, so the multi-byte writers can pass shifted
     * values without masking.
     */
    protected void put_byte(int b) {
        _chunkBuf[_bufIndex] = (byte)b;
        _bufIndex++;
    }
    protected  void put_Array(byte[] b)
    {
    	for( int i = 0; i<b.length;i++)
    	{
    		put_byte(b[i]);
    	}
    }
    /**
     * Uses the platform default charset; the ASCII tags used here give one byte per character. A
     * null string writes nothing.
     */
    protected void put_tag(String string) {

        if (string!=null) {
            final byte[] byteTag = string.getBytes();
            for (int i=0;i<byteTag.length;i++) put_byte(byteTag[i]);
        }
    }

    /**
     * Writes the low byte first, so 0x1234 becomes 34 12.
     */
    protected void put_le16(int val) {
        put_byte(val);
        put_byte(val >> 8);
    }

    /**
     * Writes the high byte first, so 0x1234 becomes 12 34.
     */
    protected void put_be16(int val) {
        put_byte(val >> 8);
        put_byte(val);
    }

    /**
     * Writes the low 16 bits little-endian, then bits 16 to 23.
     */
    protected void put_le24(int val) {
        put_le16(0xFFFF&val);
        put_byte(val >> 16);
    }

    /**
     * 0x123456 becomes 12 34 56.
     */
    protected void put_be24(int val) {
        put_be16(val >> 8);
        put_byte(val);
    }

    protected void put_le32(int val) {
        put_byte(val);
        put_byte(val >> 8);
        put_byte(val >> 16);
        put_byte(val >> 24);
    }

    /**
     * 0x12345678 becomes 12 34 56 78; the return value is the byte count, 4.
     */
    protected int put_be32(int val) {
        put_byte(val >> 24);
        put_byte(val >> 16);
        put_byte(val >> 8);
        put_byte(val);
        return 4;
    }

}
