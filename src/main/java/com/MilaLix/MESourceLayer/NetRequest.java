/*
 * The 232-byte relay reply: cmd at 0, a 200-byte name at 4, two 10-byte fields at 204 and 214,
 * port1 at 224 and port2 at 228. decode leaves every field unchanged for null or shorter input.
 * encode writes the same layout into a 600-byte array whose remaining bytes stay zero.
 */
package com.MilaLix.MESourceLayer;

final class NetRequest {
	int cmd;
	byte[] dvrName = new byte[200];// 设备名称
	byte[] SuperPassWord = new byte[10]; // 超级用户密码
	byte[] NormalPassWord = new byte[10]; // 普通用户密码
	int port1;
	int port2;

	public void decode(byte[] datas) {
		if (datas==null||datas.length<232)
		{
			return;
		}
		byte[] tmp = new byte[4];
		System.arraycopy(datas, 0, tmp, 0, 4);
		cmd = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(datas, 4, dvrName, 0, 200);
		System.arraycopy(datas, 204, SuperPassWord, 0, 10);
		System.arraycopy(datas, 214, NormalPassWord, 0, 10);
		System.arraycopy(datas, 224, tmp, 0, 4);
		port1 = MEDemuxFilter.ByteArrayToint(tmp);
		System.arraycopy(datas, 228, tmp, 0, 4);
		port2 = MEDemuxFilter.ByteArrayToint(tmp);
	}

	public byte[] encode() {
		byte[] datas = new byte[600];
		System.arraycopy(MEDemuxFilter.LittleEndian(cmd), 0, datas, 0, 4);
		System.arraycopy(dvrName, 0, datas, 4, 200);
		System.arraycopy(SuperPassWord, 0, datas, 204, 10);
		System.arraycopy(NormalPassWord, 0, datas, 214, 10);
		System.arraycopy(MEDemuxFilter.LittleEndian(port1), 0, datas, 224, 4);
		System.arraycopy(MEDemuxFilter.LittleEndian(port2), 0, datas, 228, 4);
		return datas;
	}
}
