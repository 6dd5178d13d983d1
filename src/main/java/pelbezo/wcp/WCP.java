package pelbezo.wcp;

/**
 * Factory of WCP connections.
 */
public final class WCP
{
	public static IWCPConnection createWCPConnection( )
	{
		return new WCPConnection( ) ;
	}
}
