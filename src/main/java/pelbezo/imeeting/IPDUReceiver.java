package pelbezo.imeeting;

import java.nio.ByteBuffer;

/**
 * Takes a PDU directly on the thread that received it.
 */
public interface IPDUReceiver {
    public void onReceivePDU(ByteBuffer Received, byte ConnType);
}
