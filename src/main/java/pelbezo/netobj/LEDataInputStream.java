package pelbezo.netobj;

import java.io.InputStream;

/**
 * Little-endian input stream with the VP read methods.
 */
public class LEDataInputStream extends VPByteStreamImpl
{
	public LEDataInputStream( InputStream in )
	{
		super( in ) ;
	}
}
