/*
 * Encodes the client's requests as byte arrays: login, frame rate, channel view and pan-tilt keys,
 * plus a NetRequest that asks the connection server for a DVR by its ID. Each request except that
 * lookup is one encoded NetCommand header with its value carried in the header's fields. Only
 * login adds a payload after the header, with the name and password in fixed-width fields. The
 * methods keep no state between calls and return the bytes for the caller to send.
 */
package com.MilaLix.MESourceLayer;

import com.MilaLix.AndroidV2;
import com.mp4.maker.OWSPUtil;

// Builds the messages the app sends to the DVR and its connection server
public class MEDemuxFilter {
	private MENetworkFilter NetworkFilter = null;

	public void SetParam(MENetworkFilter _obj)
	{
		NetworkFilter = _obj;
	}

	//登录: NetCommand + user name + password
	public byte[] doRequestLogin(String Username, String Password)
	{
		NetCommand netCmd = new NetCommand();
		netCmd.command = BXSP2pBaseData.SEND_USER_NAME_PASS;
		netCmd.length = BXSP2pBaseData.MAX_USER_NAME_LEN + BXSP2pBaseData.MAX_PASS_WORD_LEN;
		// The size is the header plus both fixed fields, and a new array starts zeroed, so a short
		// name or password leaves zero bytes to the end of its field.
		byte[] message = new byte[NetCommand.size + netCmd.length];
		System.arraycopy(netCmd.encode(), 0, message, 0, NetCommand.size);
		PutString(Username, message, NetCommand.size, BXSP2pBaseData.MAX_USER_NAME_LEN);
		PutString(Password, message, NetCommand.size + BXSP2pBaseData.MAX_USER_NAME_LEN, BXSP2pBaseData.MAX_PASS_WORD_LEN);
		return message;
	}

	//帧率
	public byte[] Getparamsrequest(int FrameRate)
	{
		NetCommand netCmd = new NetCommand();
		netCmd.command = BXSP2pBaseData.SET_NET_PARAMETER;
		// The rate rides in the header's length field, and no payload follows.
		netCmd.length = FrameRate;
		return netCmd.encode();
	}

	//通道
	public byte[] GetlocalViewcmd(int Channel)
	{
		NetCommand netCmd = new NetCommand();
		netCmd.command = BXSP2pBaseData.GET_NET_VIEW;
		netCmd.page = Channel;
		return netCmd.encode();
	}

	//云台: null for a code the DVR has no key for
	public byte[] GetptzcontrolEx(byte cmdCode, int Channel, int ptzData, int ptzSpeed, int keydownup)
	{
		// Codes with no DVR key fall to the default branch and give null, so callers must check
		// the result before sending it.
		int key;
		switch (cmdCode) {
		case AndroidV2.MD_UP: key = BXSP2pBaseData.kUP; break;
		case AndroidV2.MD_DOWN: key = BXSP2pBaseData.kDOWN; break;
		case AndroidV2.MD_LEFT: key = BXSP2pBaseData.kLEFT; break;
		case AndroidV2.MD_RIGHT: key = BXSP2pBaseData.kRIGHT; break;
		case AndroidV2.ACTION_ZOOMADD: key = BXSP2pBaseData.kZ1; break;
		case AndroidV2.ACTION_ZOOMReduce: key = BXSP2pBaseData.kZ0; break;
		case AndroidV2.ACTION_FOCUSADD: key = BXSP2pBaseData.kF1; break;
		case AndroidV2.ACTION_FOCUSReduce: key = BXSP2pBaseData.kF0; break;
		case AndroidV2.ACTION_Circle_Add: key = BXSP2pBaseData.kI1; break;
		case AndroidV2.ACTION_Circle_Reduce: key = BXSP2pBaseData.kI0; break;
		case AndroidV2.ACTION_PRESET: key = BXSP2pBaseData.kPRESET; break;
		case AndroidV2.ACTION_PREVIEW: key = BXSP2pBaseData.kPREVIEW; break;
		case AndroidV2.ACTION_PTZAUTO: key = BXSP2pBaseData.kPTZAUTO; break;
		case AndroidV2.ACTION_PTZAUTO_STOP: key = BXSP2pBaseData.kSTOP; break;
		default: return null;
		}
		NetCommand netCmd = new NetCommand();
		netCmd.command = BXSP2pBaseData.NET_KEYBOARD;
		netCmd.length = key;
		netCmd.page = Channel;
		netCmd.play_fileId = keydownup;
		// Data goes above the low 8 bits and speed into them, e.g. data 5 and speed 16 give 0x510;
		// speed must stay under 256 to keep the two apart.
		netCmd.searchDate = (ptzData << 8) | ptzSpeed;
		return netCmd.encode();
	}

	//经服务器连接: ask the server where the DVR with this ID is
	public byte[] GetSVRLISTEN(String DvrID)
	{
		NetRequest NetReq = new NetRequest();
		NetReq.cmd = BXSP2pBaseData.NET_CONNECT_TO_DVR;
		PutString(DvrID, NetReq.dvrName, 0, NetReq.dvrName.length);
		return NetReq.encode();
	}

	private static void PutString(String str, byte[] dest, int offset, int maxlen)
	{
		// Uses the platform default charset and drops bytes beyond maxlen, e.g. a 13-byte name in
		// a 6-byte field keeps its first 6 bytes; nothing is written past the copied bytes.
		byte[] src = str.getBytes();
		System.arraycopy(src, 0, dest, offset, Math.min(src.length, maxlen));
	}

	public static int ByteArrayToint(byte[] b)
	{
		return MENetworkFilter.ByteArrayToint(b);
	}

	public static byte[] LittleEndian(int s)
	{
		return OWSPUtil.LittleEndian(s);
	}
}
