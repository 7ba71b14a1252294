package android.witsi.arqII;

/** Stand-in for the reader SDK's frame transport over the Bluetooth link. */
public abstract class DataTransmit {

	public abstract byte[] _arq_receive_frame();

	public abstract int _arq_send_frame(byte[] data);
}
