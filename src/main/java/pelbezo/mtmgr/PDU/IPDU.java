/*
 * Base for the meeting-protocol messages. Each subclass sets its command id in init, writes it
 * through BaseEncode and checks it through BaseDecode, then reads or writes its own fields with
 * the helpers here. All data is little-endian because BaseEncode and BaseDecode switch the
 * buffer's byte order, and that setting stays on the buffer for the subclass's later puts and
 * gets. Strings are GBK bytes behind a 2-byte length, and sets and maps carry a 1-byte count. A
 * single static version value, flipped by switchPDUVersion, is shared by every PDU and drives
 * canUseVPPT and canOpenDoc.
 */
package pelbezo.mtmgr.PDU;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class IPDU {

	public abstract boolean encode(ByteBuffer Dest);
	public abstract boolean decode(ByteBuffer Src);	
	public abstract void init();
	
	/**
	 * The superclass constructor runs before the subclass's field initializers and constructor
	 * body, so init runs on an unfinished subclass. It should only set m_Cmd or other IPDU state
	 * that the subclass constructor will not overwrite.
	 */
	public IPDU(){
		// here add the init function for extended class
		// call at creation time.
		init();
	}
	
	/**
	 * Both values that switchPDUVersion can select are above this threshold, so while only
	 * switchPDUVersion changes the version this returns true in either state.
	 */
	public static boolean canUseVPPT() {
		if (g_nCurrentPDUVersion >= 0x31323032)
			return true;
		else
			return false;
	}

	/**
	 * SERVER_VERSION is one greater than SERVER_VERSION2, so this holds for both versions
	 * switchPDUVersion can select.
	 */
	public static boolean canOpenDoc() {
		if (g_nCurrentPDUVersion >= SERVER_VERSION2)
			return true;
		else
			return false;
	}
	
    //
    // BaseEncode()    Cmd
    //
    public boolean BaseEncode(ByteBuffer Dest)
    {        
    	// ByteBuffer.order changes the buffer itself, so every later put by the subclass is also
    	// little-endian; call this before writing any field.
    	Dest.order(ByteOrder.LITTLE_ENDIAN);
    	
        Dest.putShort(m_Cmd);
        
        return true;
    }

    //
    // BaseDecode()    Cmd
    //
    public boolean BaseDecode(ByteBuffer Src)
    {
    	// Sets little-endian for this and all later reads on Src. The 2-byte command is consumed
    	// even when it does not match, so a false result still leaves the position moved by two.
    	Src.order(ByteOrder.LITTLE_ENDIAN);
    	short Cmd;

		Cmd = Src.getShort();

		if ( Cmd != m_Cmd )
			return false;

		return true;
    }

    /**************
     *
     *	  WriteBoolean
     *
     **/
    
    public boolean WriteBoolean(ByteBuffer Dest, boolean bValue)
    {
    	// Writes 1 for true and 0 for false; an overflow from a full buffer is caught and reported
    	// as false.
    	byte byDest = 0;
    	if (bValue)
    		byDest = 1;
    	
    	try {
    		Dest.put( byDest );
    		return true;
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	} 
    }
    
    /**************
     *
     *	  ReadBoolean
     *
     **/
    
    public boolean ReadBoolean(ByteBuffer Src)
    {
    	boolean bSrc=false;
    	try {
	    	// Only the byte value 1 means true, and 0, 2 or any other value reads as false. An
	    	// empty buffer also returns false, so a read failure cannot be told apart from a
	    	// stored false.
	    	if ( Src.get() == 1)
	    		bSrc = true;
	    	return bSrc;
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	} 
    	
    }
    
    /**************
     *
     *	  WriteString
     *
     **/
    
    public boolean WriteString(ByteBuffer Dest, String StrSrc)
    {
    	byte[] bUTFSrc;
    	
    	try {
	    	// Encodes as GBK and writes the byte count, not the character count, as a short: two
	    	// Chinese characters take four GBK bytes, giving a length of 4. A null string or a
	    	// full buffer is caught and gives false; if the put of the bytes fails, the length has
	    	// already been written.
	    	bUTFSrc = StrSrc.getBytes("GBK");
	    	Dest.putShort((short) bUTFSrc.length);
	      	Dest.put( bUTFSrc);
	    	return true;
    	} catch (Exception e)
    	{
    		
    		e.printStackTrace();
    		return false;
    	} 
    }
    /**************
     *
     *	  ReadString
     *
     **/
    
    public String ReadString(ByteBuffer Src)
    {    	
    	String StrTemp = null;
    	short Length = 0;
        
    	byte[] DestByte ;
    	
    	// The length is a signed short, so a byte count above 32767 reads as negative. That case,
    	// like a count larger than what remains, returns null with the two length bytes already
    	// consumed.
    	Length = Src.getShort();
    	
    	if (Length < 0 || Length > Src.remaining())
        	return null;
    	
        DestByte = new byte[Length];
        Src.get(DestByte, 0, Length);

        try {
        	// If GBK were unavailable the exception is swallowed and null is returned.
        	StrTemp = new String(DestByte, "GBK");
        } catch (UnsupportedEncodingException e){
        };
        
    	return StrTemp;    		
    }
    
    /**************
     *
     *	  WriteSet  
     *
     **/
    
    public boolean WriteSet(ByteBuffer Dest, Set<?> SrcSet, Class<?> classtype){    
    	// The count is a single byte: a set of 300 elements writes 44 (300 minus 256), and one of
    	// 200 writes -56, which a reader using signed bytes treats as empty.
    	byte nCount = (byte) SrcSet.size();
    	Dest.put(nCount);
    	
    	// Types are compared by identity with the class object, so only exactly Integer and String
    	// are written. The count byte is already out even when the type is unsupported.
    	if (classtype == Integer.class){
			for (Object Obj:SrcSet)
			{
	    		Dest.putInt(((Integer)Obj).intValue())	;       		
			}
			return true;
    	}else if (classtype == String.class){
			for (Object Obj:SrcSet)
			{
	    		WriteString(Dest, (String)Obj);      		
			}
			return true;
		}else {
			// an unsupported type only fails once there is an element to write
	        return SrcSet.isEmpty();
		}
    }
    
    /**************
     *
     *	  ReadSet
     *
     **/
    
    public boolean ReadSet(ByteBuffer Src, Set DestSet, Class<?> classtype){
    	byte nCount;
    	int Value;
    	String StrValue;
    	ByteBuffer SrcTemp = Src;
    	
    	// Read as a signed byte, so counts from 128 to 255 come out negative and the loops below
    	// add nothing. SrcTemp is the same buffer as Src, so both loops advance Src.
    	nCount = SrcTemp.get();
        
    	if (classtype == Integer.class){
    		for (int i=0; i<nCount; i++)
    		{
 	    		Value = SrcTemp.getInt();
 	    		DestSet.add(Value);
        	
    		}
    	}else if (classtype ==String.class){
        	for (int i=0; i<nCount; i++)
	        {
	        	// A malformed string length gives null, and that null is still added to DestSet.
	        	StrValue = ReadString(Src);
	        	DestSet.add(StrValue);
	        	StrValue = null;
	        }    		
    	} else {
    		// an unsupported type only fails once there is an element to read
    		return nCount <= 0;
    	}

    	return true; 
	
    }

    /**************
     *
     *	  WriteMap
     *
     **/
    

    public <KeyType, ValueType> boolean WriteMap(ByteBuffer Dest, Map<KeyType, ValueType> SrcMap, Class<?> KeyTypeClass, Class<?> ValueTypeClass)
    {    
    	// Same one-byte count and wrap as WriteSet.
    	byte nCount = (byte) SrcMap.size();

    	Dest.put(nCount);
    	
        Iterator<Map.Entry<KeyType, ValueType>> it = SrcMap.entrySet().iterator();
        
    	while (it.hasNext())
    	{
	    	Map.Entry<KeyType, ValueType> entry = it.next();
	    	// Keys may be Integer, Byte, Long or String, and values may be Integer, Byte or
	    	// String. Any other type returns false after the count has been written, and for a bad
	    	// value after that entry's key has been written too.
	    	if (KeyTypeClass == Integer.class)
    			Dest.putInt((Integer)entry.getKey());
	    	else if (KeyTypeClass == Byte.class)
	    		Dest.put((Byte)entry.getKey());
	    	else if (KeyTypeClass == Long.class)
	    		Dest.putLong((Long)entry.getKey());
	    	else if (KeyTypeClass == String.class)
	    		WriteString(  Dest, (String) entry.getKey() );	
	    	else
	    		return false;
	    	
	    	if (ValueTypeClass == Integer.class)
    			Dest.putInt((Integer)entry.getValue());
	    	else if (ValueTypeClass == Byte.class)
	    		Dest.put((Byte)entry.getValue());
	    	else if (ValueTypeClass == String.class)
	    		WriteString(  Dest, (String) entry.getValue() );	
	    	else
	    		return false;
	    }
    	return true;
    }
    /**************
     *
     * ReadMap
     *
     **/
    public boolean ReadMap(ByteBuffer Src, Map DestMap, Class<?> KeyType, Class<?> ValueType)
    {     
    	
    	Object  Key, Value;
    	byte nCount;
    	
    	// The caller must pass the same key and value classes the writer used, because nothing on
    	// the wire records the type; a mismatch simply misreads the following bytes.
    	nCount = Src.get();
        
    	for (int i=0; i<nCount; i++)
        {
        	if (KeyType == String.class)
        	{
				String StrTmp = new String();
				StrTmp = ReadString( Src );
	    		Key = StrTmp;	        		
        	}
        	else if (KeyType == Integer.class)
        	{
    			Integer value = 0;
 	    		value = Src.getInt();
 	    		Key = value;
        	}
        	else if (KeyType == Byte.class) 
        	{
    			Byte value = 0;
 	    		value = Src.get();
 	    		Key = value;
        	}
        	else if (KeyType == Long.class) 
        	{
    			Long value = 0L;
 	    		value = Src.getLong();
 	    		Key = value;
        	}
        	else return false;
        	
        	if (ValueType == String.class)
        	{
				String StrTmp = new String();
				StrTmp = ReadString( Src );
	    		Value = StrTmp;	        		
        	}
        	else if (ValueType == Integer.class)
        	{
    			Integer value = 0;
 	    		value = Src.getInt();
 	    		Value = value;
        	}
        	else if (ValueType == Byte.class) 
        	{
    			Byte value = 0;
 	    		value = Src.get();
 	    		Value = value;
        	}
        	else return false;
       
        	// Duplicate keys overwrite, so the map can end with fewer entries than the count.
        	DestMap.put(Key, Value);
        }
        return true;
    }
    
    /**************
     *
     *	  canUseVPPT    canOpenDoc    getPDUVersion  switchPDUVersion  define the client version
     *
     **/
    public static final int SERVER_VERSION = 0x31323036;
    public static final int SERVER_VERSION2 = 0x31323035;
    /**
     * The 2-byte command id, written first by BaseEncode and matched by BaseDecode; subclasses set
     * it in init.
     */
    public short m_Cmd;

	/**
	 * Static and shared by all PDU instances; it starts at SERVER_VERSION and only
	 * switchPDUVersion changes it.
	 */
	private static int g_nCurrentPDUVersion = SERVER_VERSION;

	public static int getPDUVersion() {
		return g_nCurrentPDUVersion;
	}

	public static void switchPDUVersion() {
		// Toggles the version: SERVER_VERSION becomes SERVER_VERSION2 and any other value becomes
		// SERVER_VERSION, so two calls restore the starting value.
		g_nCurrentPDUVersion = g_nCurrentPDUVersion == SERVER_VERSION ? SERVER_VERSION2
				: SERVER_VERSION;
	}
    
}
