package com.ixvazo.mpossdk.bluetooth;

/** Stand-in for the reader SDK's device entry: a Bluetooth name and address. */
public class MposDevice {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public MposDevice setName(String name) {
		this.name = name;
		return this;
	}

	public String getAddress() {
		return address;
	}

	public MposDevice setAddress(String address) {
		this.address = address;
		return this;
	}
}
