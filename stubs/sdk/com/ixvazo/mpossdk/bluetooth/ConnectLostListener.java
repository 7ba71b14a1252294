package com.ixvazo.mpossdk.bluetooth;

/** Stand-in for the mPOS SDK's link-lost callback; the app only hands it on. */
public interface ConnectLostListener {
}
