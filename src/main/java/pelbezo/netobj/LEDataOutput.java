package pelbezo.netobj;

import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * Extends DataOutput with little-end functions.
 */
public interface LEDataOutput extends DataOutput
{
	/**
	 * Write the bytes of a WGuid to the file.
	 * @param value WGuid to write
	 */
	public void writeVPGuid( WGuid value ) throws IOException;

	/**
	 * Very analogous to {@link LEDataInput#readVPObjList(Class)} write out a List of objects
	 * @param list of Objects to write
	 */
	public void writeVPObjList( List<?>  list ) throws IOException;

	/**
	 * Write a String with a preceding short length.
	 * <p>
	 * Inverse of {@link LEDataInput#readVPShortString}
	 * @param s String to write
	 */
	public void writeVPShortString( String s ) throws IOException;
	/**
	 * Write a String, inverse of {@link LEDataInput#readVPString}.
	 * 
	 * @param str the String to write
	 */
	public void writeVPString( String str ) throws IOException;
}
