/*
 * Keeps a 128-bit field bitmap in 16 bytes, most significant bit first, so field n sits at bit
 * (n-1) counted from the top of byte 0. setBit and clearBit change one field's bit. For fields
 * above 64 they also set the top bit of byte 0 and the secondary flag. isBitSet reads a bit back,
 * and fields outside 1 to 128 are ignored or read as false.
 */
package com.melvodor.pay.posp;

public  class  IsoBitmap {
	public int tag = 0;
	public String value = "";
	public String label = "";
	public byte bitmap[] = new byte[16];
	public boolean secondary = false;
	
	public IsoBitmap(){
		tag = 0;
		value = "";
		label = "";
		secondary = false;
	}
	
	public void clear(){
		
	}
	
	public boolean isBitSet(int field){
		int pos 	= 0;
		int mask 	= 0;
		boolean ret 	= false;
		
		if( field>0 && field <=128 ){
			pos  = (field-1)%8;
			// Worked example: field 10 gives offset 9 % 8 = 1, mask 0x40, and byte index 9 / 8 =
			// 1.
			mask = 0x80 >> pos;
			pos = (int)(field-1)/8;
			// The & 0xff drops the sign extension of the byte before masking.
			if((((int)bitmap[pos])&0xff&mask) == mask)
				ret = true;
		}
		return ret;
	}
	
	public void clearBit(int field){
		int pos 	= 0;
		int mask 	= 0;
		if(field>0 && field<=128){
			if(field > 64){
				secondary = true;
				bitmap[0] |= 0x80;
			}
			field--;
			pos  = field%8;
			mask = 0x80;
			mask = mask >> pos;
			mask = ~(mask);
			pos = (int)field/8;
			bitmap[pos] &= mask;
		}
	}
	
	public void setBit(int field){
		int pos 	= 0;
		int mask	= 0;
		if(field>0 && field<=128){
			if(field>64){
				secondary = true;
				bitmap[0] |= 0x80;
			}
			field--;
			pos  = field%8;
			mask = 0x80;
			mask = mask >> pos;
			pos = field/8;
			bitmap[pos] |= mask;
		}
	}

}
