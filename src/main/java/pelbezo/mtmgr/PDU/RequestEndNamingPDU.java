/*
 * Carries one user ID for the end-naming command. The base header goes first through BaseEncode or
 * BaseDecode, then one 4-byte int.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestEndNamingPDU extends IPDU
{
	public int m_dwUserID = 0; 

	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_RequestEndNaming;
	}
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))return false;
		
		Dest.putInt(m_dwUserID);
		
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))return false;
		
		m_dwUserID = Src.getInt();
		return true;
	}
}
