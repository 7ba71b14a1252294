/*
 * Exception that carries a numeric failure category in faildType: the value passed to the
 * two-argument constructor, or 0 from the no-argument one.
 */
package com.garvetix.zhanggui.trans;

public class TransException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public static final int FAILD_COMM    = 1;
	public static final int FAILD_MSG     = 2;
	public static final int FAILD_SYS     = 3;
	public static final int RECV_TIMEOUT  = 4;
	
	public int              faildType = 0;

	public TransException() {
		super();
	}
	public TransException(int fType, String eInfo) {
		super(eInfo);
		faildType = fType;
	}
	

}
