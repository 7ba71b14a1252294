package android.witsi.arqII;

/** Stand-in for the reader SDK's PIN entry request. */
public class PinInput_II {

	byte limitLen;
	String pan;
	int type, timeOutS, x, y;

	public void setLimitLen(byte limitLen) {
		this.limitLen = limitLen;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimeOutS(int timeOutS) {
		this.timeOutS = timeOutS;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
