/*
 * Packs and unpacks an 8-byte little-endian header made of two 32-bit words. Each word holds an
 * 8-bit field in its low byte and a 24-bit field above it, and encode and decode are inverses for
 * values that fit those widths.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final public class BULKCONTROLDATA {
    
	public int dwChannelID  ;
	public int dwTotalBytes ;
	public int dwReserved   ;
	public int dwStartPos   ;
	
	public BULKCONTROLDATA()
	{
		dwChannelID  = 0 ;
		dwTotalBytes = 0 ;
		dwReserved   = 0 ;
		dwStartPos   = 0 ;
	}
	
    public ByteBuffer encode()
    {
        ByteBuffer Result = ByteBuffer.allocate(8) ;
        Result.order(ByteOrder.LITTLE_ENDIAN);
        
        int D1, D2, D3 ;
        // Example: channel 5 with total 1000 gives 1000<<8 + 5 = 0x3E805, written as bytes 05 E8
        // 03 00. Bits beyond 8 and 24 are dropped by the masks.
        D1 = dwChannelID & 0x000000FF ;
        D2 = dwTotalBytes & 0x00FFFFFF ;
        D2 = D2 << 8 ;
        D3 = D1 + D2 ;
        Result.putInt(D3);
        
        D1 = dwReserved & 0x000000FF ;
        D2 = dwStartPos & 0x00FFFFFF ;
        D2 = D2 << 8 ;
        D3 = D1 + D2 ;
        Result.putInt(D3);
        
        Result.flip();
        
        return Result;
    }
    
    public boolean decode( ByteBuffer BB )
    {
        if ( BB.remaining() < 8 ) return false;
        
        int D1, D2, D3 ;
        D1 = BB.getInt();
        // The mask after the arithmetic shift clears any sign bits, so both fields always decode
        // as non-negative.
        D2 = D1 >> 8 ;
        D2 = D2 & 0x00FFFFFF ;
        D3 = D1 & 0x000000FF ;
        dwChannelID = D3 ;
        dwTotalBytes = D2 ;
        
        D1 = BB.getInt();
        D2 = D1 >> 8 ;
        D2 = D2 & 0x00FFFFFF ;
        D3 = D1 & 0x000000FF ;
        dwReserved = D3 ;
        dwStartPos = D2 ;
        
        
        return true;
    }

}
