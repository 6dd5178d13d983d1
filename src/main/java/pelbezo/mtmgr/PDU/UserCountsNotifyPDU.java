/*
 * Incoming user-count notice. Decode reads the base header, then one 4-byte count into
 * m_usercount. Encode returns false without writing.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class UserCountsNotifyPDU extends IPDU 
{
	public int m_usercount = 0;

	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_USERCOUNTS_NOTIFY_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest)
	{
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))
			return false;
		this.m_usercount = Src.getInt();
		return true;
	}
}
