/*
 * Reply to a naming request. After the base header come a 4-byte response code and then an 8-byte
 * count, in that order for both encode and decode.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestNamingResPDU extends IPDU
{
	/**
	 * Values expected in m_dwResponse. Decode stores whatever int arrives without checking it
	 * against these.
	 */
	public static final int REQUEST_NAMING_RESPONSE_OK = 1;
	public static final int REQUEST_NAMING_RESPONSE_FAILED = 2;
	public int m_dwResponse;
	public long m_lNamingTimes;
	@Override
	public void init() {		
		m_Cmd = CMD_PDU_Value.CMD_RequestNamingRes;
	}
	
	@Override
	public boolean encode(ByteBuffer DestBuf) {

		if(!BaseEncode(DestBuf))
			return false;

		DestBuf.putInt(m_dwResponse);
		DestBuf.putLong(m_lNamingTimes);
		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer SrcBuf) {
	
		if(!BaseDecode(SrcBuf))return false;
		
		this.m_dwResponse = SrcBuf.getInt();
		this.m_lNamingTimes = SrcBuf.getLong();
		
		return true;
	}



}
