/*
 * Picks the communication session and holds shared settings: getCommSession returns a new TCP
 * session, and timeout_s sets the receive limit in seconds.
 */
package com.garvetix.zhanggui.trans;

public class TransComm {
	public final static boolean debug_comm = false;

	// 超时时间
	public final static int timeout_s = 60;

	// 获取通讯管理对象
	public static TransCommInterface getCommSession(TransCommUI transCommUI) {
		return new TransCommTCP(transCommUI);
	}
}
