package pelbezo.netobj;

/**
 * Version information for the little-end data stream classes.
 */
public final class LEDataStream 
{
	/**
	 * version number for this class
	 */
	private static final String VERSION_STRING = "1.8";

	/**
	 * date this version of the class was released
	 */
	private static final String RELEASE_DATE = "2007-05-24";

	/**
	 * blurb used to locate embedded copyright notice in a binary or source
	 * file.
	 */
	private static final String EMBEDDED_COPYRIGHT = "Copyright: (c) 1999-2012 Example Author, Example Products, http://products.example";

	/**
	 * Entry point; does nothing.
	 */
	public static void main( String[] args )
	{
	}
}
