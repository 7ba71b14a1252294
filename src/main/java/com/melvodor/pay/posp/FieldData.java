/*
 * Pairs a public byte array with an int length; construction leaves data null and length zero.
 */
package com.melvodor.pay.posp;

public class FieldData {
	public int length = 0;
	public byte[] data = null;
	public FieldData(){
		length = 0;
		data = null;
	}
}
