package pelbezo.wcp;

import java.nio.ByteBuffer;

/**
 * Receives the events of an IWCPConnection on its own thread.
 */
public interface IWCPConnectionSink
{
	/** Reason 0 means connected; any other value is the failure code. */
	public void onConnect( IWCPConnection Connection , int Reason ) ;

	/** One application packet, position 0, without the frame header and data type byte. */
	public void onReceive( IWCPConnection Connection , ByteBuffer Received ) ;

	public void onDisconnect( IWCPConnection Connection , int Reason ) ;
}
