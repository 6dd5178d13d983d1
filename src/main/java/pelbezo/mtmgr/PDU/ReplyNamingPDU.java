/*
 * Encodes and decodes a naming reply: a 4-byte user ID then a one-byte time, five body bytes after
 * the header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ReplyNamingPDU extends IPDU
{
    public int				dwUserID = 0;       //用户UID	
	public byte             bTime  = 0;			//Naming时间
	public ReplyNamingPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_ReplyNaming;
	}
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.putInt(dwUserID);
		// bTime is a signed Java byte, so wire values above 127 read back as negative numbers.
		Dest.put(bTime);
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		dwUserID = Src.getInt();
		bTime = Src.get();
		return true;
	}
}
