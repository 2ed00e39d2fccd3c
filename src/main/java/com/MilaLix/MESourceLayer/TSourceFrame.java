/*
 * Mutable holder for a frame's byte array, its length and metadata fields.
 */
package com.MilaLix.MESourceLayer;

public final class TSourceFrame {

	public int iLen;
	public byte[] iData = null;
	public byte Framekind;
	public int iPTS;
	public char iReserved;
}
