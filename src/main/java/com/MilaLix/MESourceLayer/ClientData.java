/*
 * Package-private, final holder of six int constants, with no methods or state.
 */
package com.MilaLix.MESourceLayer;

final class ClientData {
	public static final int CVResponse=0xdbface03;
	public static final int FSResponse=66;
	public static final int FVResponse=70;
	public static final int FnetResponse=69;
	public static final int PtzMainCmd=71;
	public static final int ZS_TICKET=13;


}
