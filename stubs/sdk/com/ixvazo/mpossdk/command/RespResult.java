package com.ixvazo.mpossdk.command;

/** Stand-in for the mPOS SDK's command reply: the reply parameters. */
public class RespResult {

	private final byte[] params;

	RespResult(byte[] params) {
		this.params = params;
	}

	public byte[] getParams() {
		return params;
	}
}
