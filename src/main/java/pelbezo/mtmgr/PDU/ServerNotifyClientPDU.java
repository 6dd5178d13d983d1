/*
 * Incoming server notice. Decode reads the base header, a 4-byte code and one text string. Encode
 * returns false without writing.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ServerNotifyClientPDU extends IPDU 
{
	public int dwCode = 0;
	public String strTextParam = new String();
	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SERVER_NOTIFY_CLIENT_PDU;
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
		
		this.dwCode = Src.getInt();
		this.strTextParam = ReadString(Src);
		return true;
	}

}
