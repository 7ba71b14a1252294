package android.witsi.arqII;

/**
 * Stand-in for the reader SDK's session over the Bluetooth link; the SDK classes talk to the
 * simulated {@link Reader}.
 */
public class ArqService {

	final DataTransmit transmit;
	final ConnectionLostListener lostListener;
	boolean finished;

	public ArqService(DataTransmit transmit, ConnectionLostListener lostListener) {
		this.transmit = transmit;
		this.lostListener = lostListener;
	}

	public void OnFinishService() {
		finished = true;
	}
}
