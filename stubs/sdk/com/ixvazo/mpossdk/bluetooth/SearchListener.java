package com.ixvazo.mpossdk.bluetooth;

/** Stand-in for the mPOS SDK's search callback; the app only hands it on. */
public interface SearchListener {
}
