package android.witsi.arqII;

/** Stand-in for the reader SDK's link-lost callback. */
public interface ConnectionLostListener {
	void onConnectionLost();
}
