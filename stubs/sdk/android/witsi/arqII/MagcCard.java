package android.witsi.arqII;

/** Stand-in for the reader SDK's magnetic-stripe read. */
public class MagcCard {

	int timeout, readFlag;
	byte[] track2 = {}, track3 = {}, mainAccount = {}, svr = {}, expireDate = {};

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public byte[] getTrack2Data() {
		return track2;
	}

	public byte[] getTrack3Data() {
		return track3;
	}

	public byte[] getMainAccount() {
		return mainAccount;
	}

	public byte[] getSvr() {
		return svr;
	}

	public byte[] getExpireDate() {
		return expireDate;
	}
}
