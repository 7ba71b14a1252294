package android.witsi.arqII;

/** Stand-in for the reader SDK's EMV outcome. */
public class EmvReturn {

	int transRet = -1;
	int result;
	byte[] pin;

	public int getTransRet() {
		return transRet;
	}

	public boolean isPinExist() {
		return pin != null;
	}

	public byte[] getPin() {
		return pin;
	}

	public int getResult() {
		return result;
	}
}
