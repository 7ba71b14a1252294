/*
 * Checked exception signalling an ISO 8583 packet that cannot be parsed.
 */
package com.melvodor.pay.posp;

public class Iso8583Exception extends Exception {
	private static final long serialVersionUID = 1L;

	public Iso8583Exception (){
		
	}
	public Iso8583Exception (String msg){
		super(msg);
	}
}
