/*
 * Holds video frame-rate and traffic settings and packs them into a reused 12-byte block whose
 * first byte records its own size. The constructor defaults both frame rates to 15 and all four
 * traffic values to 800.
 */
package pelbezo.wrfplayer.struct;

public class PACKETVIDEOINFO
{
	
	private byte[] m_pData = new byte[12];
	
	public byte bDataSize;
	public byte  bitVideoPresenter;
	public byte  bitReserved;
	public byte  bWantFrameRate;
	public byte  bRealFrameRate;
	public short wWantTraffic;
	public short wRealTraffic;
	public short wWantTotalTraffic;
	public short wRealTotalTraffic;
	public PACKETVIDEOINFO()
	{
		bDataSize = 12;
		bitVideoPresenter = 0;
		bitReserved = 0;
		bWantFrameRate =15;
		bRealFrameRate =15;
		wWantTraffic = 800;
		wRealTraffic = 800;
		wWantTotalTraffic = 800;
		wRealTotalTraffic = 800;
	}
	
	public byte[] getContent()
	{
		m_pData[0]  = bDataSize;
		// The presenter flag takes bit 0 and the reserved bits start at bit 1.
		m_pData[1] =  (byte) (bitVideoPresenter | (bitReserved<<1)) ;
		m_pData[2] =  bWantFrameRate ;
		m_pData[3] =  bRealFrameRate ;
		
		// Each short is written little-endian, so 800 (0x0320) becomes 0x20 then 0x03.
		m_pData[4] =  (byte)wWantTraffic ;
		m_pData[5] =  (byte)(wWantTraffic>>8) ;
		
		m_pData[6] =  (byte)wRealTraffic ;
		m_pData[7] =  (byte)(wRealTraffic>>8) ;
		
		m_pData[8] =  (byte)wWantTotalTraffic ;
		m_pData[9] =  (byte)(wWantTotalTraffic>>8) ;
		
		m_pData[10] =  (byte)wRealTotalTraffic ;
		m_pData[11] =  (byte)(wRealTotalTraffic>>8) ;

		return m_pData;
	}
}
