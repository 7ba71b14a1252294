/*
 * Holds three int settings for one message field, filled in by UnipayMsg.AddIso.
 */
package com.melvodor.pay.posp;

public class IsoFieldDef {
	public int length = 0;
	public int type = 0;
	public int inttype = 0;
	
	public IsoFieldDef(){
		length = 0;
		type = 0;
		inttype = 0;
	}
}
