/*
 * Reads and writes the little-endian VP wire format over a plain stream. An instance is either a
 * reader (built from an InputStream or a byte array) or a writer (built from an OutputStream); the
 * other stream field stays null. Multi-byte numbers are packed and unpacked byte by byte through
 * the shared m_Work buffer, so one instance must not be used from two threads at once. The VP
 * string, buffer, GUID and list methods build on these primitives and on the encode and decode
 * methods of ArchiveObj and WGuid.
 */
package pelbezo.netobj;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * VPByteStream over an InputStream (reading) or an OutputStream (writing). Numbers are
 * little-endian; VPString = int32 byte length + GBK bytes, VPShortString = int16 length + GBK
 * bytes, GUID = 16 raw bytes, object list = int32 count + the elements.
 */
public class VPByteStreamImpl implements VPByteStream
{
	private static final String CHARSET = "GBK" ;

	private DataInputStream		m_In ;
	private DataOutputStream	m_Out ;
	/**
	 * Scratch for one number: the short methods use its first 2 bytes and the int methods its
	 * first 4.
	 */
	private byte [ ]			m_Work = new byte [ 8 ] ;

	public VPByteStreamImpl( InputStream in )
	{
		m_In = new DataInputStream( in ) ;
	}

	public VPByteStreamImpl( OutputStream out )
	{
		m_Out = new DataOutputStream( out ) ;
	}

	public VPByteStreamImpl( byte [ ] data )
	{
		this( new ByteArrayInputStream( data ) ) ;
	}

	// ---------------------------------------------------------------- input

	@Override
	public int available( ) throws IOException
	{
		return m_In.available( ) ;
	}

	@Override
	public void readFully( byte [ ] b ) throws IOException
	{
		m_In.readFully( b ) ;
	}

	@Override
	public void readFully( byte [ ] b , int off , int len ) throws IOException
	{
		m_In.readFully( b , off , len ) ;
	}

	@Override
	public int skipBytes( int n ) throws IOException
	{
		return m_In.skipBytes( n ) ;
	}

	@Override
	public boolean readBoolean( ) throws IOException
	{
		return m_In.readBoolean( ) ;
	}

	@Override
	public byte readByte( ) throws IOException
	{
		return m_In.readByte( ) ;
	}

	@Override
	public int readUnsignedByte( ) throws IOException
	{
		return m_In.readUnsignedByte( ) ;
	}

	@Override
	public short readShort( ) throws IOException
	{
		m_In.readFully( m_Work , 0 , 2 ) ;
		// Byte 0 is the low byte: bytes 0x34 0x12 give 0x1234.
		return ( short )( ( m_Work [ 1 ] & 0xff ) << 8 | ( m_Work [ 0 ] & 0xff ) ) ;
	}

	@Override
	public int readUnsignedShort( ) throws IOException
	{
		// Masking undoes sign extension: bytes 0xFF 0xFF, which readShort returns as -1, become
		// 65535.
		return readShort( ) & 0xffff ;
	}

	@Override
	public char readChar( ) throws IOException
	{
		return ( char )readUnsignedShort( ) ;
	}

	@Override
	public int readInt( ) throws IOException
	{
		m_In.readFully( m_Work , 0 , 4 ) ;
		return ( m_Work [ 3 ] & 0xff ) << 24 | ( m_Work [ 2 ] & 0xff ) << 16 | ( m_Work [ 1 ] & 0xff ) << 8
				| ( m_Work [ 0 ] & 0xff ) ;
	}

	@Override
	public long readLong( ) throws IOException
	{
		// The low word comes first on the wire. Masking keeps a negative low half from filling the
		// upper bits with ones: lo 0xFFFFFFFF with hi 0 gives 4294967295, not -1.
		long lo = readInt( ) & 0xffffffffL ;
		long hi = readInt( ) ;
		return hi << 32 | lo ;
	}

	@Override
	public float readFloat( ) throws IOException
	{
		return Float.intBitsToFloat( readInt( ) ) ;
	}

	@Override
	public double readDouble( ) throws IOException
	{
		return Double.longBitsToDouble( readLong( ) ) ;
	}

	@Override
	@SuppressWarnings( "deprecation" )
	public String readLine( ) throws IOException
	{
		return m_In.readLine( ) ;
	}

	@Override
	public String readUTF( ) throws IOException
	{
		// Delegates to DataInputStream, so the 2-byte length prefix is big-endian, unlike the VP
		// readers.
		return m_In.readUTF( ) ;
	}

	@Override
	public byte [ ] readVPBuffer( ) throws IOException
	{
		int len = readInt( ) ;
		// A negative length is rejected before anything is allocated; a length of 0 gives an empty
		// array.
		if ( len < 0 )
			throw new EOFException( "bad buffer length " + len ) ;
		byte [ ] buf = new byte [ len ] ;
		m_In.readFully( buf ) ;
		return buf ;
	}

	@Override
	public WGuid readVPGuid( ) throws IOException
	{
		WGuid guid = new WGuid( ) ;
		// WGuid decodes itself from this same stream, advancing it.
		guid.decode( this ) ;
		return guid ;
	}

	@Override
	public List<?> readVPObjList( Class clazz ) throws IOException
	{
		// A count of zero or below yields an empty list because the loop never runs.
		int count = readInt( ) ;
		List<Object> list = new ArrayList<Object>( ) ;
		for ( int i = 0 ; i < count ; ++i )
		{
			// The class token picks the element reader. String and WGuid use the VP readers; any
			// other class needs an accessible no-argument constructor and must be an ArchiveObj.
			if ( clazz == String.class )
			{
				list.add( readVPString( ) ) ;
			}
			else if ( clazz == WGuid.class )
			{
				list.add( readVPGuid( ) ) ;
			}
			else
			{
				ArchiveObj obj ;
				try
				{
					obj = ( ArchiveObj )clazz.newInstance( ) ;
				}
				catch ( Exception e )
				{
					// A failed instantiation, or a class that cannot be cast to ArchiveObj,
					// surfaces as an IOException with the cause attached.
					throw new IOException( "cannot create " + clazz.getName( ) , e ) ;
				}
				obj.decode( this ) ;
				list.add( obj ) ;
			}
		}
		return list ;
	}

	@Override
	public String readVPShortString( ) throws IOException
	{
		// The unsigned prefix allows 0 to 65535 bytes.
		int len = readUnsignedShort( ) ;
		byte [ ] buf = new byte [ len ] ;
		m_In.readFully( buf ) ;
		// The length counts GBK bytes, not characters.
		return new String( buf , CHARSET ) ;
	}

	@Override
	public String readVPString( ) throws IOException
	{
		int len = readInt( ) ;
		if ( len < 0 )
			throw new EOFException( "bad string length " + len ) ;
		byte [ ] buf = new byte [ len ] ;
		m_In.readFully( buf ) ;
		return new String( buf , CHARSET ) ;
	}

	// ---------------------------------------------------------------- output

	@Override
	public void write( int b ) throws IOException
	{
		m_Out.write( b ) ;
	}

	@Override
	public void write( byte [ ] b ) throws IOException
	{
		m_Out.write( b ) ;
	}

	@Override
	public void write( byte [ ] b , int off , int len ) throws IOException
	{
		m_Out.write( b , off , len ) ;
	}

	@Override
	public void writeBoolean( boolean v ) throws IOException
	{
		m_Out.writeBoolean( v ) ;
	}

	@Override
	public void writeByte( int v ) throws IOException
	{
		m_Out.writeByte( v ) ;
	}

	@Override
	public void writeShort( int v ) throws IOException
	{
		m_Work [ 0 ] = ( byte )v ;
		// Only the low 16 bits of v are written, low byte first.
		m_Work [ 1 ] = ( byte )( v >> 8 ) ;
		m_Out.write( m_Work , 0 , 2 ) ;
	}

	@Override
	public void writeChar( int v ) throws IOException
	{
		writeShort( v ) ;
	}

	@Override
	public void writeInt( int v ) throws IOException
	{
		m_Work [ 0 ] = ( byte )v ;
		m_Work [ 1 ] = ( byte )( v >> 8 ) ;
		m_Work [ 2 ] = ( byte )( v >> 16 ) ;
		m_Work [ 3 ] = ( byte )( v >> 24 ) ;
		m_Out.write( m_Work , 0 , 4 ) ;
	}

	@Override
	public void writeLong( long v ) throws IOException
	{
		// Low word first, matching readLong.
		writeInt( ( int )v ) ;
		writeInt( ( int )( v >> 32 ) ) ;
	}

	@Override
	public void writeFloat( float v ) throws IOException
	{
		writeInt( Float.floatToIntBits( v ) ) ;
	}

	@Override
	public void writeDouble( double v ) throws IOException
	{
		writeLong( Double.doubleToLongBits( v ) ) ;
	}

	@Override
	public void writeBytes( String s ) throws IOException
	{
		m_Out.writeBytes( s ) ;
	}

	@Override
	public void writeChars( String s ) throws IOException
	{
		// Each UTF-16 unit is written as two bytes, low byte first.
		for ( int i = 0 ; i < s.length( ) ; ++i )
			writeChar( s.charAt( i ) ) ;
	}

	@Override
	public void writeUTF( String s ) throws IOException
	{
		m_Out.writeUTF( s ) ;
	}

	@Override
	public void writeVPGuid( WGuid value ) throws IOException
	{
		value.encode( this ) ;
	}

	@Override
	public void writeVPObjList( List<?> list ) throws IOException
	{
		if ( list == null )
		{
			// A null list is written as count 0, which readVPObjList reads back as an empty list.
			writeInt( 0 ) ;
			return ;
		}
		writeInt( list.size( ) ) ;
		for ( Object obj : list )
		{
			if ( obj instanceof String )
				writeVPString( ( String )obj ) ;
			else if ( obj instanceof WGuid )
				writeVPGuid( ( WGuid )obj ) ;
			else
				( ( ArchiveObj )obj ).encode( this ) ;
		}
	}

	@Override
	public void writeVPShortString( String s ) throws IOException
	{
		// A null string is written with length 0 and so reads back as an empty string, not null.
		byte [ ] buf = s == null ? new byte [ 0 ] : s.getBytes( CHARSET ) ;
		writeShort( buf.length ) ;
		m_Out.write( buf ) ;
	}

	@Override
	public void writeVPString( String str ) throws IOException
	{
		byte [ ] buf = str == null ? new byte [ 0 ] : str.getBytes( CHARSET ) ;
		// The prefix is the encoded byte count: in GBK a CJK character takes two bytes, so two
		// such characters write length 4.
		writeInt( buf.length ) ;
		m_Out.write( buf ) ;
	}

	/**
	 * Writes an archive object in its own encoding.
	 */
	public void writeObj( ArchiveObj obj ) throws IOException
	{
		obj.encode( this ) ;
	}
}
