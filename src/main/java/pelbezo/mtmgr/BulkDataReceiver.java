/*
 * Reassembles one chunked bulk transfer in which each packet is a 2-byte command, an 8-byte
 * BULKCONTROLDATA header, then payload. A zero start position opens a buffer of total plus 8 and
 * stores the re-encoded header in it. Each chunk's payload is then appended in arrival order until
 * getWholePacket sees the buffer full.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BulkDataReceiver
{
    private ByteBuffer m_DataBuffer =  null ;
    private int m_BufferLen = 0 ;

    public boolean pushSinglePacket( ByteBuffer InputBB )
    {
 
        if ( InputBB.remaining() < 2 ) return false;
        InputBB.getShort() ; // skip the command word
        
        BULKCONTROLDATA BCD = new BULKCONTROLDATA() ;
        if ( !BCD.decode(InputBB) ) return false;
        if ( BCD.dwStartPos == 0 )
        {
            m_DataBuffer = null ;
            m_BufferLen = BCD.dwTotalBytes ;
            
            m_DataBuffer = ByteBuffer.allocate( BCD.dwTotalBytes + 8 ) ;
            m_DataBuffer.order(ByteOrder.LITTLE_ENDIAN);
            
            m_DataBuffer.put( BCD.encode() ) ;
        }
        
        // A chunk that arrives before any start packet, or that is longer than the space left, is
        // rejected; the start position itself is only tested for zero.
        if ( m_DataBuffer == null || InputBB.remaining() > m_DataBuffer.remaining() )
        {
            return false;
        }
        
        try
        {
            m_DataBuffer.put( InputBB ) ;
        }
        catch( Exception e )
        {
            e.printStackTrace(); ;
        }
        
        return true;
    }
    
    public ByteBuffer getWholePacket()
    {
        ByteBuffer BB = null ;
        // The transfer counts as complete only when exactly the header plus the total bytes have
        // been written, and flip readies the buffer to be read from the header onward.
        if ( m_DataBuffer != null && m_DataBuffer.position() == m_BufferLen + 8 )
        {
            m_DataBuffer.flip(); 
            BB = m_DataBuffer ;
        }
        
        return BB;
    }
}
