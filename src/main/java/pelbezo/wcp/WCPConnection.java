/*
 * Keeps one TCP client connection whose socket work all runs on a private looper thread started by
 * the constructor. connect, send and disconnect only post messages 1, 3 and 4 to EHandler, while
 * an idle handler keeps posting message 2 so the thread polls the socket between them. Connecting
 * sends a '1' byte, expects the eight-character reply "WCP 200." within five seconds, sends the
 * connection type as the first data frame, and reports a code to the sink's onConnect. Frames are
 * 0x02, 0x02, a little-endian 16-bit length and a body whose first byte 1 marks data. Received
 * bytes are buffered across reads and cut into frames, and each data body minus that byte goes to
 * onReceive.
 */
package pelbezo.wcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

import pelbezo.common.VPLog;

public class WCPConnection implements IWCPConnection , Runnable
{
	/**
	 * Receives connect results, data and disconnect notices; lenConnect does nothing at all while
	 * it is null.
	 */
	private IWCPConnectionSink		m_Sink					= null ;

	public String					m_strHostIP ;
	public int						m_HostPort ;
	/**
	 * Connection type, sent as the first data frame after the handshake and appended to the thread
	 * name and log lines.
	 */
	public byte						m_ConType ;
	/**
	 * Set by the looper thread once m_Handler exists; init waits on this object's monitor until it
	 * is true, so m_Handler is created before any public method posts to it.
	 */
	private boolean					m_bThreadCreated		= false ;
	/**
	 * True only after a full handshake; send drops data while false, and rawOnDisConnect uses its
	 * old value so the sink is told of a loss only once.
	 */
	private boolean					m_bIsConnected			= false ;
	/**
	 * True while lenConnect runs; doDisconnect leaves the channel open while it is set.
	 */
	private boolean					m_bIsConnecting			= false ;

	/**
	 * Opened after the handshake request; select does nothing while it is null, which
	 * closeSelector restores.
	 */
	private Selector				m_Selector ;
	private SocketChannel			m_SocketChannel ;
	private SelectionKey			m_ReadKey ;

	/**
	 * Byte counters reported by getOpt codes 260 and 259.
	 */
	private long					m_InTraffic ;
	private long					m_OutTraffic ;
	/**
	 * Received bytes kept in write mode between reads, so a frame split across reads is completed
	 * on the next one; starts at 8192 bytes and splitPacket grows it.
	 */
	private ByteBuffer				m_BufLastTime ;
	
	private EHandler				m_Handler ;

	/**
	 * Runs socket and selector work in order on the looper thread; codes are 1 connect, 2 poll, 3
	 * send a copied buffer, 4 disconnect.
	 */
	class EHandler extends Handler
	{
		public EHandler( Looper looper )
		{
			super( looper ) ;
		}
		@Override
		public void handleMessage( Message msg )
		{
			
			switch( msg.what )
			{
			case 1 :
			{
				lenConnect() ;
			}
				break ;
			case 2 :
			{
				select() ;
			}
				break ;
			case 3 :
			{
				lenSend( ( ByteBuffer )msg.obj ) ;
			}
				break ;
			case 4 :
			{
				doDisconnect() ;
				VPLog.logI( "DoDisconnect " + m_ConType ) ;
				// Quitting ends Looper.loop in run, so the thread exits and messages posted
				// afterwards are not handled.
				getLooper().quit() ;
			}
				break ;
			default :
			{
				VPLog.logW( "EHandler Unknown Message " + msg.what + " " + m_ConType ) ;
			}
			}
		}
	};
	
	/**
	 * Blocks until the looper thread has created m_Handler.
	 */
	public WCPConnection()
	{
		init() ;
	}

	public int setSink( IWCPConnectionSink _Sink )
	{
		m_Sink = _Sink ;
		return 0 ;
	}

	/**
	 * Returns 0 at once; the outcome arrives later through the sink's onConnect.
	 */
	public int connect( String _Host ,
			int _Port ,
			byte _ConType )
	{

		// 设置连接参数，请求连接
		m_strHostIP = _Host ;
		m_HostPort = _Port ;
		m_ConType = _ConType ;
		
		Message message = m_Handler.obtainMessage( 1 ,
				0 ,
				0 ,
				null ) ;
		
		m_Handler.sendMessage( message ) ;
		
		return 0 ;
	}

	/**
	 * The lowest byte of _Host becomes the first part of the address: 0x0100A8C0 gives
	 * 192.168.0.1.
	 */
	public int connect( int _Host ,
			int _Port ,
			byte _ConType )
	{

		short [ ] Arr = new short [ ] { ( short )( _Host & 0xff ) ,
				( short )( _Host >> 8 & 0xff ) ,
				( short )( _Host >> 16 & 0xff ) ,
				( short )( _Host >> 24 & 0xff ) } ;

		m_strHostIP = Arr [ 0 ] + "." + Arr [ 1 ] + "." + Arr [ 2 ] + "." + Arr [ 3 ] ;
		m_HostPort = _Port ;
		m_ConType = _ConType ;

		Message message = m_Handler.obtainMessage( 1 ,
				0 ,
				0 ,
				null ) ;
		
		m_Handler.sendMessage( message ) ;

		return 0 ;
	}

	/**
	 * The caller's remaining bytes are copied, so its buffer may be reused on return; the copy is
	 * framed and written later on the looper thread. Data passed while not connected is only
	 * logged, and 0 is returned either way.
	 */
	public int send( ByteBuffer _Data )
	{
		if ( m_bIsConnected == false )
		{
			VPLog.logW( "m_bIsConnected == false" ) ;
		}
		else
		{
			ByteBuffer Data2 = ByteBuffer.allocate( _Data.remaining( ) ) ;
			Data2.order( _Data.order( ) ) ;
			Data2.put( _Data ) ;
			Data2.flip( ) ;
    		
			Message message = m_Handler.obtainMessage( 3 ,
					0 ,
					0 ,
					Data2 ) ;
			boolean bret = m_Handler.sendMessage( message ) ;
			if( !bret )
				VPLog.logW( "sendMessage failed." ) ;
		}
		return 0 ;
	}

	public int disconnect( )
	{
		VPLog.logI( "Disconnect " + m_ConType ) ;
		
		Message message = m_Handler.obtainMessage( 4 ,
				0 ,
				0 ,
				null ) ;
		m_Handler.sendMessage( message ) ;
		return 0 ;
	}

	public byte getConType( )
	{
		return m_ConType ;
	}

	/**
	 * The idle handler returns true so it stays installed, posting another poll whenever the queue
	 * drains and keeping socket reads going between other messages.
	 */
	public void run( )
	{
		Looper.prepare( ) ;
		m_Handler = new EHandler( Looper.myLooper( ) ) ;
		
		MessageQueue queue = Looper.myQueue( ) ;
    	queue.addIdleHandler( new MessageQueue.IdleHandler( )
    	{
    	     @Override
    	     public boolean queueIdle( )
    	     {
    	    	 Message message = m_Handler.obtainMessage( 2 ,
    	 				0 ,
    	 				0 ,
    	 				null ) ;
    	 		
    	    	 m_Handler.sendMessage( message ) ;
    	    	 return true ;
    	     }
    	} ) ;
    	
		synchronized ( this )
		{
			m_bThreadCreated = true ;
			this.notify( ) ;
		}

		Looper.loop( ) ;
	}

	/**
	 * Src is in write mode and flipped here, so its content is everything before its position. The
	 * frame is returned unflipped, so the caller must flip it before writing.
	 */
	private ByteBuffer buildDataPdu( ByteBuffer Src )
	{
		Src.flip( ) ;

		ByteBuffer DestBuffer = ByteBuffer.allocateDirect( Src.limit( ) + 10 ) ;
		DestBuffer.order( ByteOrder.LITTLE_ENDIAN ) ;
		DestBuffer.put( ( byte )2 ) ;
		DestBuffer.put( ( byte )2 ) ;
		short nDataLen = ( short )Src.limit( ) ;
		DestBuffer.putShort( nDataLen ) ;
		DestBuffer.put( Src ) ;

		return DestBuffer ;
	}

	public int init( )
	{
		
		m_InTraffic = 0 ;
		m_OutTraffic = 0 ;

		Thread thread = new Thread( this ) ;
		thread.start( ) ;
		
		thread.setName( "WCPConnectionThread" ) ;

		m_BufLastTime = ByteBuffer.allocate( 8192 ) ;
		m_BufLastTime.order( ByteOrder.LITTLE_ENDIAN ) ;

		synchronized ( this )
		{
			try
			{
				// The loop guards against spurious wakeups; an interrupt ends the wait early and
				// init still returns 0.
				while ( m_bThreadCreated == false )
				{
					this.wait( ) ;
				}
			}
			catch ( InterruptedException e )
			{
			}
			return 0 ;
		}
	}

	public boolean isConnected( )
	{
		return m_bIsConnected ;
	}
	
	/**
	 * Writes until the buffer is empty, retrying when write returns 0, and counts each byte in
	 * m_OutTraffic. A closed channel, or an IOException with a message, tears the connection down;
	 * the count then covers only bytes written before the failure.
	 */
	private int rawSend( ByteBuffer src )
	{
		if( m_SocketChannel == null )
			return 0 ;
		
		int nSend = 0 ;
		try
		{
			while ( src.hasRemaining( ) )
			{
				int nPart = m_SocketChannel.write( src ) ;
				nSend += nPart ;
				m_OutTraffic += nPart ;
			}
			if( nSend < 1 )
			{
				VPLog.logW( "nSend < 1." ) ;
			}
		}
		catch ( ClosedChannelException cce )
		{
			VPLog.logW( "ClosedChannelException." ) ;
			rawOnDisConnect( ) ;
			cce.printStackTrace( ) ;
		}
		catch ( IOException ex )
		{
			String strMessage = ex.getMessage( ) ;
			if ( strMessage != null )
			{
				VPLog.logW( "IOException. " + strMessage ) ;
				rawOnDisConnect( ) ;
			}
			else
			{
				VPLog.logW( "IOException." ) ;
			}
			ex.printStackTrace( ) ;	
		}

		return nSend ;
	}
	
	/**
	 * Makes a single read and flips dst either way; returns -1 at end of stream and 0 when there
	 * is no channel or the read throws.
	 */
	private int rawRecv( ByteBuffer dst )
	{
		if( m_SocketChannel == null )
			return 0 ;
		
		int i = 0 ;
		try
		{
			i = m_SocketChannel.read( dst ) ;

		}
		catch ( ClosedChannelException cce )
		{
			// 主动关闭 通道， 不处理
			cce.printStackTrace( ) ;
		}
		catch ( IOException ex )
		{
			ex.printStackTrace( ) ;
		}

		// flip 一下可以读取数据
		dst.flip( ) ;

		return i ;
	}
	
	/**
	 * Prepends data-type byte 1 and frames it: three bytes a b c go out as 02 02 04 00 01 a b c,
	 * eight bytes in all.
	 */
	private int lenSend( ByteBuffer Src )
	{
		ByteBuffer payload = ByteBuffer.allocate( Src.limit( ) + 10 ) ;
		payload.order( ByteOrder.LITTLE_ENDIAN ) ;
		payload.put( ( byte )1 ) ;
		payload.put( Src ) ;

		ByteBuffer DestBuffer = buildDataPdu( payload ) ;
		DestBuffer.flip( ) ;

		return rawSend( DestBuffer ) ;
	}
	
	/**
	 * Blocks the looper thread through the connect, the handshake and up to five seconds of
	 * waiting. Each failure closes the selector and channel and reports a code to onConnect: 9 if
	 * connect returns false, 16 if no reply arrives in time, 17 on a wrong reply, 11 on any
	 * exception; 0 means connected.
	 */
	public int lenConnect( )
	{
		if ( m_Sink != null )
		{
			Thread tt = Thread.currentThread( ) ;
			String tName = tt.getName( ) ;
			// With type 3 the thread becomes WCPConnectionThread.3; each call appends again.
			tName += "." + m_ConType ;
			tt.setName( tName ) ;
			
			VPLog.logI( "LenConnect " + tName ) ;
			
			try
			{
				m_bIsConnecting = true ;

				m_SocketChannel = SocketChannel.open( ) ;

				InetAddress Addr = InetAddress.getByName( m_strHostIP ) ;

				InetSocketAddress isa = new InetSocketAddress( Addr ,
						m_HostPort ) ;

				boolean bRet = m_SocketChannel.connect( isa ) ;

				if ( bRet == false )
				{
					VPLog.logW( "LenConnect " + tName + " Failed 9" ) ;
					releaseOnFail( ) ;
					
					if ( m_Sink != null )
					{
						m_Sink.onConnect( this ,
								9 ) ;
					}

					m_bIsConnecting = false ;
					return 0 ;
				}

				// Write Conn request
				ByteBuffer buffer = ByteBuffer.allocate( 9 ) ;
				buffer.put( ( byte )'1' ) ;

				buffer.flip( ) ;

				rawSend( buffer ) ;
				
				m_Selector = SelectorProvider.provider( ).openSelector( ) ;
				// Non-blocking mode is needed before registering with a selector; select later
				// polls this same selector.
				m_SocketChannel.configureBlocking( false ) ;
				m_ReadKey = m_SocketChannel.register( m_Selector , SelectionKey.OP_READ ) ;

				int nRet = m_Selector.select( 5000 ) ;
				m_bIsConnecting = false ;

				if ( nRet == 0 )
				{
					VPLog.logW( "LenConnect " + tName + " Failed 16" ) ;
					releaseOnFail( ) ;
					
					if ( m_Sink != null )
					{
						m_Sink.onConnect( this ,
								16 ) ;
					}
					m_bIsConnecting = false ; 
					return 0 ;
				}
				
				// 读连接应答
				buffer.clear( ) ;
				// Limiting to eight bytes leaves data the server sends after the reply in the
				// socket for select. Only one read is made, so a reply split across segments fails
				// the check.
				buffer.limit( 8 ) ;

				rawRecv( buffer ) ;

				Set selectedKeys = m_Selector.selectedKeys( ) ;
				// Clearing the selected keys keeps select from seeing this already handled read
				// event.
				selectedKeys.clear( ) ;

				Charset cs = Charset.forName( "GBK" ) ;
				CharBuffer cb = cs.decode( buffer ) ;

				
				if ( ( new String( cb.toString( ) ) ).compareTo( "WCP 200." ) != 0 )
				{
					VPLog.logW( "LenConnect " + tName + " Failed 17" ) ;
					releaseOnFail( ) ;
					if ( m_Sink != null )
					{
						m_Sink.onConnect( this ,
								17 ) ;
					}
					m_bIsConnecting = false ;
					return 0 ;
				}

				// The channel is already registered, so this returns the existing key with OP_READ
				// interest.
				m_ReadKey = m_SocketChannel.register( m_Selector , SelectionKey.OP_READ ) ;

				// 发送连接类型到服务器
				// 发送到服务器[以TCP_DATA_TYPE_DATA格式发送]
				buffer.clear( ) ;
				// The type goes out as a normal data frame: 02 02 02 00 01 then the type byte.
				buffer.put( m_ConType ) ;
				buffer.flip( ) ;
				
				lenSend( buffer ) ;

			}
			catch ( SocketTimeoutException ex )
			{
				ex.printStackTrace( ) ;
				releaseOnFail( ) ;
				if ( m_Sink != null )
				{
					m_Sink.onConnect( this ,
							11 ) ;
				}
				m_bIsConnecting = false ;
				return 0 ;
			}
			catch ( IOException ex )
			{
				ex.printStackTrace( ) ;
				releaseOnFail( ) ;
				if ( m_Sink != null )
				{
					m_Sink.onConnect( this ,
							11 ) ;
				}
				m_bIsConnecting = false ;
				return 0 ;
			}
			catch ( Exception ex )
			{
				ex.printStackTrace( ) ;
				releaseOnFail( ) ;
				if ( m_Sink != null )
				{
					m_Sink.onConnect( this ,
							11 ) ;
				}
				m_bIsConnecting = false ;
				return 0 ;
			}

			m_bIsConnecting = false ;
			m_bIsConnected = true ;

			if ( m_Sink != null )
			{
				m_Sink.onConnect( this ,
						0 ) ;
			}
		}
		return 0 ;
	}
	
	/**
	 * Repeats 20 ms selects until one finds nothing ready or about 20 ms have passed, then returns
	 * so queued messages can run. Each readable key gets one read of up to 1024 bytes, passed to
	 * splitPacket.
	 */
	private void select( )
	{
		if( m_Selector == null )
			return ;
		
		long nTime = SystemClock.uptimeMillis( ) ;
		
		try
		{
			do
			{
				if( m_Selector.select( 20 ) <= 0 )
					return ;
				
				Iterator it = m_Selector.selectedKeys( ).iterator( ) ;
			
				while( it.hasNext( ) )
				{
					SelectionKey sk = (SelectionKey) it.next( ) ;
					
					
					if( sk.isReadable( ) )
					{
						SocketChannel sc = ( SocketChannel )sk.channel( ) ;
						
						ByteBuffer buffer = ByteBuffer.allocate( 1024 ) ;
			
						int nRet = sc.read( buffer ) ;
						m_InTraffic += nRet ;
						
						// On end of stream the connection is torn down; the later interestOps call
						// on the now cancelled key throws CancelledKeyException, caught below,
						// which ends the pass.
						if( nRet == -1 )
						{
							rawOnDisConnect( ) ;
						}
						
						buffer.flip( ) ;
			
						splitPacket( buffer ) ;
					
						sk.interestOps( SelectionKey.OP_READ ) ;
					}
					// Keys stay in the selected set until removed, so each one is removed here to
					// avoid handling it again.
					m_Selector.selectedKeys( ).remove( sk ) ;
				}
				long nNow = SystemClock.uptimeMillis( ) ;
				
				if( Math.abs( nNow - nTime ) >= 20 )
					break ;
					
			} while ( true ) ;
		}
		catch ( ClosedChannelException cce )
		{
			VPLog.logW( "ClosedChannelException." ) ;
			rawOnDisConnect( ) ;
			cce.printStackTrace( ) ;
		}
		catch ( IOException ex )
		{
			String strMessage = ex.getMessage( ) ;
			if ( strMessage != null )
			{
				VPLog.logW( "IOException. " + strMessage ) ;
				rawOnDisConnect( ) ;
			}
			else
			{
				VPLog.logW( "IOException." ) ;
			}
			ex.printStackTrace( ) ;	
		}
		catch ( CancelledKeyException cke )
		{
			
			cke.printStackTrace( ) ;
		}
	}
	
	/**
	 * Takes frames from the front while the four header bytes are present. A first byte other than
	 * 0x02 is dropped, resyncing one byte at a time; type 0x01 headers, negative and zero lengths
	 * yield no body. A frame whose body is incomplete is rewound to its mark and kept. Example: 02
	 * 02 04 00 01 61 62 63 yields the packet 01 61 62 63.
	 */
	private void splitPacket( ByteBuffer Input )
	{
		if ( m_BufLastTime.remaining( ) < Input.remaining( ) )
		{
			// a partial large frame is waiting: grow the accumulator to hold it and this read
			ByteBuffer Bigger = ByteBuffer.allocate( m_BufLastTime.position( ) + Input.remaining( ) ) ;
			Bigger.order( ByteOrder.LITTLE_ENDIAN ) ;
			m_BufLastTime.flip( ) ;
			Bigger.put( m_BufLastTime ) ;
			m_BufLastTime = Bigger ;
		}
		m_BufLastTime.put( Input ) ;
		m_BufLastTime.flip( ) ;

		while ( m_BufLastTime.remaining( ) >= 4 )
		{
			m_BufLastTime.mark( ) ;
			// Data Header
			if ( m_BufLastTime.get( ) == ( byte )0x02 )
			{

				byte bType = m_BufLastTime.get( ) ;

				if ( bType == ( byte )0x01 )
				{
				}
				else if ( bType == ( byte )0x02 )
				{
					// Len
					short sLength = m_BufLastTime.getShort( ) ;

					if ( sLength < 0 )
					{
						continue ;
					}

					if ( sLength != 0 )
					{
						if ( sLength > m_BufLastTime.remaining( ) )
						{
							m_BufLastTime.reset( ) ;
							break ;
						}
						ByteBuffer PacketBuffer = ByteBuffer.allocate( sLength ) ;
						for ( int i = 0 ; i < sLength ; ++i )
						{
							PacketBuffer.put( m_BufLastTime.get( ) ) ;
						}

						PacketBuffer.flip( ) ;
						onLenReceive( PacketBuffer ) ;
					}
				}
			}
		}

		// Moves the unparsed tail to the front and returns to write mode for the next append.
		m_BufLastTime.compact( ) ;
	}
	
	/**
	 * Only bodies starting with type 1 are delivered; compact then flip drops that byte, so 01 61
	 * 62 63 reaches onReceive as 61 62 63.
	 */
	private void onLenReceive( ByteBuffer packetBuffer )
	{
		if ( packetBuffer.get( ) != 1 )
		{
			VPLog.logE( "OnLenReceive not NET_TCP_DATA_TYPE_DATA");
			return ;
		}

		packetBuffer.compact( ) ;
		packetBuffer.flip( ) ;
		
		if ( m_Sink != null )
		{
			m_Sink.onReceive( this ,
					packetBuffer ) ;
		}
	}
	
	/**
	 * Closing the selector cancels its keys; nulling it makes select return at once until the next
	 * connect.
	 */
	private void closeSelector( )
	{
		if ( m_Selector == null )
			return ;
		try
		{
			m_Selector.close( ) ;
		}
		catch ( IOException ex )
		{
			ex.printStackTrace( ) ;
		}
		m_Selector = null ;
	}

	/**
	 * Used on connect failures; m_bIsConnected is still false then, so no onDisconnect is sent.
	 */
	private void releaseOnFail( )
	{
		closeSelector( ) ;
		try
		{
			if ( m_SocketChannel != null )
				m_SocketChannel.close( ) ;
		}
		catch ( IOException ex )
		{
			ex.printStackTrace( ) ;
		}
	}

	/**
	 * Caller-requested, so the sink gets no onDisconnect; the channel is closed only when
	 * connected and no connect is in progress.
	 */
	private void doDisconnect( )
	{
		closeSelector( ) ;
		if ( ( ( m_SocketChannel != null ) && m_SocketChannel.isConnected( ) )
				&& !m_bIsConnecting )
		{
			try
			{
				m_bIsConnected = false ;
				m_SocketChannel.close( ) ;
			}
			catch ( IOException ex )
			{
				ex.printStackTrace( ) ;
			}
		}

	}
	
	/**
	 * Handles a loss found by reads or writes; the flag is captured before clearing so only the
	 * first of several failures calls onDisconnect, with code 14.
	 */
	private void rawOnDisConnect( )
	{
		boolean bIsConnected = m_bIsConnected ;
		VPLog.logW( "conn_type=%d m_bIsConnected=%b", m_ConType , m_bIsConnected ) ;
		// 关闭Connection
		try
		{
			m_bIsConnected = false ;
			m_SocketChannel.close( ) ;
		}
		catch ( IOException ex )
		{
			ex.printStackTrace( ) ;
		}

		closeSelector( ) ;
		if ( bIsConnected && ( m_Sink != null ) )
		{
			m_Sink.onDisconnect( this ,
					14 ) ;
		}
	}
	
	/**
	 * 259 returns bytes sent and 260 bytes received, as decimal strings; any other code gives an
	 * empty string.
	 */
	public String getOpt( int _OptType )
	{
		String strResult = new String( ) ;
		
		switch ( _OptType )
		{
		case 259 :
			{
				strResult = String.valueOf( m_OutTraffic ) ;
			}
			break ;
		case 260 :
		{
			strResult = String.valueOf( m_InTraffic ) ;
		}
			break ;
		case 256 :
		case 257 :
		case 261 :
		case 262 :
		default :
			strResult = "" ;
			break ;

		}
		
		return strResult ;
	}
}
