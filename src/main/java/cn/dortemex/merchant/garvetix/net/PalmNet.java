/*
 * Runs a TCP client to a configured host and port on background threads. connect, startRecv and
 * send each start their own thread and report back through the matching listener: 1 for success,
 * -1 for failure, and -2 for a connect ended by disconnect or for a receive timeout. mSocketState
 * gates the calls, so setDestAddr must come first, connect only runs from the unconnected state,
 * and startRecv and send only run once connected. The socket, stream, flags and receive timer are
 * fields shared by the caller's thread, the worker threads and the timer thread, and disconnect
 * resets all of them so the cycle can start again.
 */
package cn.dortemex.merchant.garvetix.net;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * socket网络连接
 */
public class PalmNet {
    /**
     * Shared by all worker threads; a failed connect and disconnect both set it to null, so the
     * next connect builds a fresh Socket, since a closed one can't be reconnected.
     */
    private Socket mS = null;
    private String mDstName;
    private int mDstPort;
    /**
     * Fetched by the first send and kept until disconnect, so later sends reuse it.
     */
    private OutputStream out = null;
    /**
     * The send thread writes whatever this field refers to when it runs, not a value captured by
     * the call.
     */
    private byte[] mSendData = null;
    /**
     * Set by startRecv and cleared when the receive thread ends or by disconnect; while it is true
     * a second startRecv is refused.
     */
    private boolean mRecving = false;
    /**
     * Set by send and cleared by the send thread before its callback, or by disconnect; while it
     * is true further sends are refused.
     */
    private boolean mSending = false;

    /**
     * Set by disconnect and cleared by connect, so a connect attempt that fails after disconnect
     * has run reports -2 rather than -1.
     */
    private boolean mDis = false;

    private OnRecvDataListener mRecvDataListener;
    private OnConnectResultListener mConnectResultListener;
    private OnSendResultListener mSendResultListener;

    public static final int UNCONNECT_STATE  = 0;
    public static final int CONNECTTING_STATE = 1;
    public static final int CONNECTED_STATE  = 2;

    /**
     * socket当前连接状态
     */
    private int mSocketState = UNCONNECT_STATE;



    /**
     * 用于刷卡超时的Timer
     */
    private Timer recvTimer = null;
    /**
     * Created by startRecvConfrimTimer and cleared together with recvTimer by clearRecvTimer,
     * which runs on the timer thread, the receive thread or both.
     */
    private TimerTask recvTimerTask = null;

    private static final String TAG = "palmpay";
    /**
     * 发送结果转调函数
     */
    public interface OnSendResultListener {
        void onSendResult(int errcode);
    }

    /**
     * 连接结果转调函数
     */
    public interface OnConnectResultListener {
        void onConnectResult(int errcode);
    }

    /**
     * 接收结果转调函数
     */
    public interface OnRecvDataListener {
        void onRecvData(int errcode, byte[] data, int length);
    }
    public PalmNet() {

    }

    /**
     * 设置接收数据
     * @param listener 对应的回调类对象
     */
    public void setOnRecvDataListener(OnRecvDataListener listener) {
        mRecvDataListener = listener;
    }

    /**
     * 网络连接状态结果回调
     * @param listener 对应的回调类对象
     */
    public void setOnConnectResultListener(
            OnConnectResultListener listener) {
        mConnectResultListener = listener;
    }

    /**
     * 网络发送状态结果回调
     * @param listener 对应的回调类对象
     */
    public void setOnSendResultListener(OnSendResultListener listener) {
        mSendResultListener = listener;
    }

    /**
     *
     * 设置目标地址和端口
     * @param dstName 目标地址
     * @param dstPort 目标端口
     */
    public void setDestAddr(String dstName, int dstPort) {
        this.mDstName = dstName;
        this.mDstPort = dstPort;
    }

    /**
     * 获取当前连接状态
     * @return 当前连接状态
     */
    public int getConnectState() {
        return this.mSocketState;
    }

    public boolean isRecving() {
        return mRecving;
    }

    public boolean isSending() {
        return mSending;
    }

    /**
     * 连接接口,超时时间为0(不超时)
     */
    public void connect() {
        connect(0);
    }

    /**
     * 连接接口,带超时时间的连接
     * @param timeout 连接超时时间,单位秒
     */
    public void connect(final int timeout) {
        if (this.mS == null) {
            Log.i(TAG, "create socket. ");
            this.mS = new Socket();
        }

        // Cleared before the attempt so that only a disconnect during this attempt turns its
        // failure into -2.
        mDis = false;
        // Calls while connecting or connected only log; the socket created above is kept for
        // later.
        if (mSocketState == UNCONNECT_STATE) { // 状态检查
            mSocketState = CONNECTTING_STATE;
            new Thread() {

                @Override
                public void run() {
                    SocketAddress remoteAddr = new InetSocketAddress(mDstName, mDstPort);
                    try {
                        Log.i(TAG, "start connecting... ");
                        // Seconds become milliseconds, e.g. connect(10) waits 10000 ms; 0 makes
                        // Socket.connect wait with no limit.
                        mS.connect(remoteAddr, timeout * 1000);  // 开始连接服务器
                        Log.i(TAG, "socket connect success! ");
                        mSocketState = CONNECTED_STATE;

                        if (mConnectResultListener != null) {
                            mConnectResultListener.onConnectResult(1);  // 回调告诉上层连接成功
                        }
                    } catch (IOException e) {  // 连接失败 可能是网络连接错误,也可能是超时,或主机名无法解析
                        e.printStackTrace();
                        Log.w(TAG, "socket connect fail! ");
                        int result;
                        // disconnect closes the socket under a pending connect, which makes it
                        // throw; mDis tells that case (-2) apart from network, timeout or name
                        // errors (-1).
                        if (mDis) {
                            result = -2;
                        }else {
                            result = -1;
                        }
                        // State goes back to unconnected before the callback, so the listener may
                        // call connect again.
                        mSocketState = UNCONNECT_STATE;
                        if (mS != null) {
                            try {
                                mS.close();
                            } catch (IOException e1) {
                                Log.w(TAG, "close exception2");
                                e.printStackTrace();
                            }
                            mS = null;
                        }

                        // 回调告诉上层连接失败
                        if (mConnectResultListener != null) {
                            mConnectResultListener.onConnectResult(result);
                        }
                    }
                }
            }.start();  // 启动线程连接
        }else {
            Log.w(TAG, "connect faile, connect state:" + mSocketState);
        }
    }

    /**
     * 开始接收,不设置接收超时时间
     */
    public void startRecv() {
        startRecv(0);
    }

    /**
     * 开始接收,带接收结果超时
     * @param timeout 接收结果超时时间,单位秒
     */
    public void startRecv(int timeout) {
        // Each read takes at most 2048 bytes, so a longer message reaches the listener in several
        // onRecvData calls.
        final int len = 2048; // 设置接收缓存为2048
        if (mSocketState == CONNECTED_STATE && mRecving == false) {  // 状态检查
            mRecving = true;  // 不重入
            if (timeout != 0) {
                // The timer runs in milliseconds, e.g. startRecv(30) arms a 30000 ms timer that
                // reports -2 unless data arrives first.
                startRecvConfrimTimer(timeout*1000); // 接收超时定时器
            }
            new Thread() {

                @Override
                public void run() {
                    byte[] buffer = new byte[len];
                    int nRead;
                    InputStream in = null;
                    try {
                        in = mS.getInputStream();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    //sync recv
                    try {
                        while (true) {
                            // Blocks until bytes arrive, the stream ends (-1) or the socket fails;
                            // with a non-empty buffer it does not return 0.
                            nRead = in.read(buffer);
                            if (nRead > 0) {
                                // Copied out because buffer is reused by the next read, and so the
                                // listener gets an array exactly nRead long.
                                byte[] sendbuf = new byte[nRead];
                                for (int i=0; i<nRead; ++i) {
                                    sendbuf[i] = buffer[i];
                                }
                                // Only the first data cancels the timeout; later reads find it
                                // already cleared.
                                clearRecvTimer();
                                if (mRecvDataListener != null) { // 收到数据,回调给上层
                                    mRecvDataListener.onRecvData(1, sendbuf, nRead);
                                }
                            }else if (nRead <= 0 && mRecving == false) {
                                break;
                            }else if (nRead < 0 || mS == null) {
                                throw new IOException();  // 人为的抛出异常
                            }
                        }
                    }catch (IOException e) {
                        Log.w(TAG, "reve error: ");
                        Bundle data = new Bundle();
                        e.printStackTrace();
                        // Stops a pending timeout so the listener doesn't also get -2 after this
                        // -1.
                        clearRecvTimer();
                        if (mRecvDataListener != null) {
                            mRecvDataListener.onRecvData(-1, null, 0);
                        }
                    }

                    // Lets startRecv run again once this thread ends, whichever way the loop
                    // exits.
                    mRecving = false;
                }
            }.start();  // 启动线程接收

        }else {
            Log.w(TAG, "recv faile, connect state:" + mSocketState + ", mRecving:" + mRecving);
        }
    }

    /**
     * 启动发送
     * @param data 要发送的数据
     * @return 总是返回true
     */
    public boolean send(byte[] data) {
        return send(data, 0);
    }

    /**
     * 启动发送
     * @param data 要发送的数据
     * @param timeout 未使用
     * @return 总是返回true
     */
    public boolean send(byte[] data, int timeout) {
        // A send while another is running, or while not connected, is dropped with only a log; no
        // result callback fires for it.
        if (mSocketState == CONNECTED_STATE && mSending == false) { // 状态检查
            mSending = true;
            mSendData = data;
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (out == null) {
                            out = mS.getOutputStream();
                        }
                        out.write(mSendData);
                        out.flush();

                        Log.i(TAG,"socket write success! " + mSendData);
                        // Cleared before the callback so the listener can start the next send from
                        // inside onSendResult.
                        mSending = false;
                        if (mSendResultListener != null) {
                            mSendResultListener.onSendResult(1);
                        }
                    }catch (IOException e) {
                        Log.w(TAG, "socket write failed! ");
                        mSending = false;
                        if (mSendResultListener != null) {
                            mSendResultListener.onSendResult(-1);
                        }
                    }
                }
            }.start();
        }else {
            Log.w(TAG, "send faile, connect state:" + mSocketState + ", mSending:" + mSending);
        }
        return true;
    }

    /**
     * 网络接口的断开函数
     */
    public void disconnect() {
        try {
            Log.i(TAG, "socket close! ");
            // Set first, so a connect still in progress reports -2 once the socket below is
            // closed.
            mDis = true;
            if (mS != null) {
                Log.i(TAG, "mS is " + mS);
                if (mS.isConnected()) {
                    try {
                        // Shutting down input makes a read blocked in the receive thread return
                        // end of stream.
                        mS.shutdownInput();
                        mS.shutdownOutput();
                    } catch (IOException e) {
                        Log.w(TAG, "shutdown exception");
                    }
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
                mS.close();

                mS = null;
            }
            // Reset even when there was no socket, so connect, startRecv and send pass their state
            // checks again afterwards.
            mSocketState = UNCONNECT_STATE;
            mRecving = false;
            mSending = false;
        }catch (IOException e) {
            Log.w(TAG, "close exception1");
            e.printStackTrace();
        }
    }

    /**
     *
     * 清除结果接收的定时器,包括timer和timerTask
     */
    protected void clearRecvTimer() {
        // Each field is nulled after cancelling, so a second call, e.g. from the timer thread and
        // then the receive thread, does nothing.
        if (recvTimerTask != null) {
            recvTimerTask.cancel();
            recvTimerTask = null;
        }

        if (recvTimer != null) {
            recvTimer.cancel();
            recvTimer.purge();
            recvTimer = null;
        }
    }

    /**
     *
     *带超时接收时,打开的接收计时器
     */
    protected void startRecvConfrimTimer(int timeout) {
        // A new Timer, with its own thread, for each timed startRecv; clearRecvTimer cancels it.
        recvTimer = new Timer();
        recvTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The timer clears itself first; the receive thread keeps running, so data
                // arriving later still reaches the listener with code 1.
                clearRecvTimer();
                if (mRecvDataListener != null) {
                    mRecvDataListener.onRecvData(-2, null, 0);
                }
            }

        };
        recvTimer.schedule(recvTimerTask, timeout);
    }
}
