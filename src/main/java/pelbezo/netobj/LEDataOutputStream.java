package pelbezo.netobj;

import java.io.OutputStream;

/**
 * Little-endian output stream with the VP write methods.
 */
public class LEDataOutputStream extends VPByteStreamImpl
{
	public LEDataOutputStream( OutputStream out )
	{
		super( out ) ;
	}
}
