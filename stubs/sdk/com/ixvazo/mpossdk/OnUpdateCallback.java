package com.ixvazo.mpossdk;

/** Stand-in for the mPOS SDK's firmware update callback; the app only hands it on. */
public interface OnUpdateCallback {
}
