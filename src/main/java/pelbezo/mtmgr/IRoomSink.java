package pelbezo.mtmgr;

import java.nio.ByteBuffer;

/**
 * Receives what the room's connections deliver: PDUs, reassembled bulk data, engine callbacks and
 * disconnects.
 */
public interface IRoomSink {
	public void onDisconnect(byte ConnType, int Reason);

	public void onReceive(byte ConnType, ByteBuffer Received, short cmd);

	public void onReceiveBulkData(byte ConnType, ByteBuffer Received, short cmd);

	public void onUserCall(int nReason, int UserData, Object UserObj);

	public void onRelogin();
}
