/*
 * Naming request holding a user ID and one byte of time data. Encode and decode share one layout:
 * the base header, a 4-byte int, then a single byte.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestNamingPDU extends IPDU
{
	public int dwUserID = 0; 
	public byte bTime=0;

	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_RequestNaming;
	}
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))return false;
		
		Dest.putInt(this.dwUserID);
		Dest.put(this.bTime);
		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))return false;
		
		this.dwUserID = Src.getInt();
		this.bTime = Src.get();
		return true;
	}
}
