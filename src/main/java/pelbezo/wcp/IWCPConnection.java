package pelbezo.wcp;

import java.nio.ByteBuffer;

/**
 * One WCP link (TCP with the WCP handshake and length framing) to a meeting server.
 */
public interface IWCPConnection
{
	public int setSink( IWCPConnectionSink _Sink ) ;

	/** Connects to a host name or dotted address; the outcome arrives at the sink's onConnect. */
	public int connect( String _Host , int _Port , byte _ConType ) ;

	/** Connects to an IPv4 address given low byte first (as the login reply carries it). */
	public int connect( int _Host , int _Port , byte _ConType ) ;

	public int send( ByteBuffer _Data ) ;

	public int disconnect( ) ;

	/** 259 = bytes sent, 260 = bytes received, as decimal strings. */
	public String getOpt( int _OptType ) ;
}
