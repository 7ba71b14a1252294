/*
 * Contract for a transaction link: PreConnect opens it, CommitTrans sends one request and returns
 * its reply, and FinishTrans closes it.
 */
package com.garvetix.zhanggui.trans;

public interface TransCommInterface {
	public byte[] CommitTrans(byte[] isoIn)
			throws TransException;

	public void FinishTrans();

	/***
	 * 预连接
	 */
	public void PreConnect() throws TransException;
	
	public void PreConnect(String serverIP, int port) throws TransException ;
}
