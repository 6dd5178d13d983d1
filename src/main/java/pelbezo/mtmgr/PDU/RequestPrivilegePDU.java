/*
 * Outgoing privilege request. Encode writes the base header, then the source and target user IDs
 * as two 4-byte ints.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestPrivilegePDU extends IPDU
{
	public int ReqSourceUserID = 0;
	public int ReqTargetUserID = 0;
	@Override
	public void init() 
	{
		this.m_Cmd = CMD_PDU_Value.CMD_RequestPrivilege;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		
        Dest.putInt(this.ReqSourceUserID);
        Dest.putInt(this.ReqTargetUserID);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		// Reads nothing and reports failure, so this class can produce the message but not parse
		// it.
		return false;
	}
}
