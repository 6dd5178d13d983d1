/*
 * Naming-info request. After the base header, encode writes a 4-byte user ID and an 8-byte count,
 * and decode reads them back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestNamingInfoPDU extends IPDU
{
	public int dwUserID;
	public long lNamingTimes =0;
	@Override
	public void init() {		
		m_Cmd = CMD_PDU_Value.CMD_REQUEST_NAMINGINFO;
	}
	
	@Override
	public boolean encode(ByteBuffer DestBuf) {

		if(!BaseEncode(DestBuf))
			return false;

		DestBuf.putInt(dwUserID);
		DestBuf.putLong(lNamingTimes);
		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer SrcBuf) {
	
		if(!BaseDecode(SrcBuf))return false;
		
		this.dwUserID = SrcBuf.getInt();
		this.lNamingTimes = SrcBuf.getLong();
		
		return true;
	}
}
