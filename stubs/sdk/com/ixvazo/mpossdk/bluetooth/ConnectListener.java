package com.ixvazo.mpossdk.bluetooth;

/** Stand-in for the mPOS SDK's connection callback. */
public interface ConnectListener {
	void connectStatus(boolean connected);
}
