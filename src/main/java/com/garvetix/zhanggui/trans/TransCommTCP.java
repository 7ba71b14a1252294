/*
 * Carries one ISO transaction over TCP. PreConnect opens a socket, either to a fixed default host
 * or to a given address, and keeps it in conn, os and is. CommitTrans and FinishTrans share those
 * fields, so PreConnect must run first. CommitTrans sends the request with a two-byte length
 * prefix, polls for input for up to timeout_s seconds, and parses the reply with a small state
 * machine that reads the length and then the body. FinishTrans closes the streams and the socket.
 * Progress text goes to the TransCommUI if one was given.
 */
package com.garvetix.zhanggui.trans;

import android.util.Log;

import com.melvodor.pay.utils.BytesImpl;
import com.garvetix.zhanggui.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TransCommTCP implements TransCommInterface {
	private static final String TAG = "TransCommTCP";
	
	/**
	 * Null when the object is built with the no-argument constructor; ShowStat then shows nothing.
	 */
	private TransCommUI transCommUI=null;
	
	public TransCommTCP() {
		transCommUI=null;
	}
	
	public TransCommTCP(TransCommUI transCommUI) {
		this.transCommUI=transCommUI;
	}
	
	 Socket	conn	= null;
	 OutputStream	os		= null;
	 InputStream	is		= null;

	/**
	 * Each resource is closed in its own try, so a failure on one still lets the others close. A
	 * field is set to null only after its close succeeds.
	 */
	private void SafeClose() {
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (os != null) {
			try {
				os.close();
				os = null;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
				conn = null;

			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
	}

	/**
	 * 创建TCP连接
	 * 
	 * @return true-创建成功 false-创建失败
	 */
	private boolean ConnectServer() {
		// Any exception during connect is printed and becomes false, and PreConnect turns false
		// into TransException code 1.
		boolean ret = false;
		try {
			conn = new Socket("203.0.113.10", 5559);
			os = conn.getOutputStream();
			is = conn.getInputStream();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private boolean ConnectServer(String serverIP,int port) {
		boolean ret = false;
		try {
			conn = new Socket(serverIP, port);
			os = conn.getOutputStream();
			is = conn.getInputStream();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * 以阻塞模式发送交易数据，并同步接收交易返回
	 * 
	 * @param isoIn
	 *            交易请求数据
	 * @return 交易响应数据
	 * @throws TransException
	 */
	@Override
	public byte[] CommitTrans(byte[] isoIn) throws TransException {
		// Send errors raise code 1; receive errors and timeouts raise code 4.
		int ntimeout=TransComm.timeout_s;
		
		byte[] transPack=new byte[isoIn.length+2];
        int totleLen = isoIn.length;
        // Same framing as TransBalance: a 300-byte isoIn gets the prefix 0x01 0x2C.
        transPack[0]=(byte) (totleLen/256);
        transPack[1]=(byte) (totleLen%256&0xFF);
		System.arraycopy(isoIn, 0, transPack, 2, isoIn.length);

		ShowStat(TransCommUI.InfoType.PROGRESS,"成功连接中心\r\n"+"正在发送数据...");
		
		Log.d(TAG,"Send:"+StringUtil.byte2HexStr(transPack));
		try {
			os.write(transPack);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new TransException(1,"发送数据异常.");
		}
		
		ShowStat(TransCommUI.InfoType.PROGRESS,"成功连接中心\r\n"+"正在接收数据...");
		
		byte[] bufRcv=new byte[2048];
		int nRcvLen=0;
		// nRcvSta 1 reads the high length byte, 2 reads the low byte, 3 collects the body and 4
		// means done. nNeedRcv is how many bytes the next read asks for, starting with the 2
		// length bytes.
		int nRcvSta=1;
		int nNeedRcv=2;

		int timeoutS = ntimeout;
		// startTime is set only once, so the 60-second limit covers the whole reply and not each
		// read.
		long startTime = System.currentTimeMillis();
		
		
		BytesImpl refBufRcv=new BytesImpl(bufRcv);
		
		try {
			while(true)
			{
				System.out.println("等待TCP数据...");
				int nRecvRet=0;
				byte [] tmpRcv=new byte[nNeedRcv];
				
				// 等待有可用数据后再读取，超时则失败
				while(is.available() <=0)
				{
					// A timeoutS of zero or less would wait with no limit. The time is checked
					// only while no bytes are available.
					if(timeoutS > 0 && System.currentTimeMillis() - startTime > timeoutS * 1000) {
						Log.i(TAG, "CommitTrans timeout");
						throw new TransException(4,"接收数据异常.");
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The read may return fewer bytes than asked for; the inner loop stops at
				// nRecvRet, so only bytes actually read are parsed.
				nRecvRet=is.read(tmpRcv, 0, tmpRcv.length);
				
				Log.i(TAG, "CommitTrans read call! ret : " + nRecvRet);
				if(nRecvRet < 0 ) {
					//接收异常
					throw new TransException(4,"接收数据异常.");
				}
				
				BytesImpl refRcv=new BytesImpl(tmpRcv);
				Log.d(TAG,"Rcv:"+refRcv.getHexString(tmpRcv.length));
				
				refRcv.setCurIndex(0);
				while(!refRcv.IsEOF() && refRcv.getCurIndex()<nRecvRet)
				{
					byte rcvb=refRcv.getbyte();
					switch(nRcvSta)
					{
					case 1:
						// Example: the reply bytes 0x00 0x05 give nRcvLen 5 after state 2, and the
						// next read then asks for 5 body bytes.
						nRcvLen=(rcvb&0xff)*256;
						nNeedRcv=1;
						nRcvSta++;
						break;
					case 2:
						nRcvLen+=(rcvb&0xff);
						nNeedRcv=nRcvLen;
						// A body over 2048 bytes gets a new buffer of exactly its size.
						if(nRcvLen>bufRcv.length)
						{
							bufRcv=new byte[nRcvLen];
							refBufRcv=new BytesImpl(bufRcv);
						}
						nRcvSta++;
						System.out.println("=>接收数据状态");
						break;
					case 3:
						refBufRcv.addbyte(rcvb);
						
						// The body is complete once the buffer's index reaches nRcvLen. Any later
						// bytes in the same read fall into state 4 and are dropped.
						if(refBufRcv.getCurIndex()==nRcvLen)
						{
							nRcvSta++;
							System.out.println("=>接收完成状态!");
						}
						break;
					case 4:
						break;
					}
				}
				if(nRcvSta==4)
					break;
			}
			// Returns only the body, without the length prefix, copied into an array of its exact
			// size.
			byte[] retInfo=new byte[refBufRcv.getCurIndex()];
			System.arraycopy(bufRcv, 0, retInfo, 0, refBufRcv.getCurIndex());
			
			return retInfo;
		} catch (IOException e) {
			e.printStackTrace();
			throw new TransException(4,"接收数据异常.");
		}
	}

	@Override
	public void FinishTrans() {
		System.out.println("TCP关闭连接");
		SafeClose();
	}

	@Override
	public void PreConnect() throws TransException {
		ShowStat(TransCommUI.InfoType.PROGRESS, "正在连接中心...");
		System.out.println("PreConnect 1");
		if (!ConnectServer()) {
			System.out.println("PreConnect fail");
			throw new TransException(1,
					"连接失败!");
		} else
			System.out.println("PreConnect 2");
	}
	
	/**
	 * 界面显示
	 * @param type
	 * @param info
	 */
	private void ShowStat(TransCommUI.InfoType type,String info)
    {
		if(transCommUI!=null) {
			transCommUI.changeTransDisp(type,null, info,null);
		}
    }

	@Override
	public void PreConnect(String serverIP, int port) throws TransException {
		ShowStat(TransCommUI.InfoType.PROGRESS, "正在连接中心...");
		System.out.println("PreConnect 1"+serverIP+":"+port);
		if (!ConnectServer(serverIP, port)) {
			System.out.println("PreConnect fail");
			throw new TransException(1,
					"连接失败!");
		} else
			ShowStat(TransCommUI.InfoType.PROGRESS, "连接中心成功!");
	}
}
