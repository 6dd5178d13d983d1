/*
 * Encodes a CMD_DenyVideo packet carrying the target user id followed by the sender id, both as
 * ints after the base header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class DenyVideoPDU extends IPDU {
	public int dwUserID;
	public int dwSourceId;//发送者ID
	
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_DenyVideo;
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
