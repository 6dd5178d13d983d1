/*
 * Encodes a CMD_DenySpeak packet carrying the target user id followed by the sender id, both as
 * ints after the base header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class DenySpeakPDU extends IPDU {
	public int dwUserID = 0;
	public int dwSourceId = 0; //发送者ID

	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_DenySpeak;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(BaseEncode(Dest)==false)
			return false;
		Dest.putInt(dwUserID);
		Dest.putInt(dwSourceId);
		return true;
	}
	@Override
	public boolean decode(ByteBuffer Src) 
	{
		return false;
	}	
}
