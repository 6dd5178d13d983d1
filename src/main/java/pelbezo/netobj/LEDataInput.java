package pelbezo.netobj;

import java.io.DataInput;
import java.io.IOException;
import java.util.List;

/**
 * Extends DataInput with little-end functions.
 * <p>
 * Java uses big-end order.
 */

public interface LEDataInput extends DataInput
{
	/**
	 * Return the number of bytes that can be read from this stream
	 * @throws IOException
	 *             if a file error occurs.
	 */
	public int available() throws IOException;

	/**
	 * Read a byte[].
	 */
	public byte[] readVPBuffer() throws IOException;

	/**
	 * Read a WGuid.
	 * @return a WGuid
	 */
	public WGuid readVPGuid() throws IOException;

	/**
	 * Read a List of objects of the given class.
	 * @param clazz class of object to create a list of
	 * @return List of objects
	 */
	public List<?>  readVPObjList( Class clazz ) throws IOException;

	/**
	 * Read a String with a short length.
	 * These are what were written by {@link LEDataOutput#writeVPShortString}.
	 */
	public String readVPShortString() throws IOException;

	/**
	 * Read text written by {@link LEDataOutput#writeVPString}.
	 * @return the String read.
	 */
	public String readVPString() throws IOException;
}
