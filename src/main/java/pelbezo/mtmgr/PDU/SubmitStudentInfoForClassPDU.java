/*
 * Outgoing student info. Encode writes the base header, an 8-byte web user ID, one flag byte and
 * the nickname string. Decode returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class SubmitStudentInfoForClassPDU extends IPDU 
{
	public long ullWebUserId = 0;
	public boolean bIsUsingVP = false;
	public String szNickName = new String();

	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SubmitStudentInfoForClass;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		Dest.putLong(this.ullWebUserId);
		
		// The boolean goes out as byte 1 for true and byte 0 for false.
		if(bIsUsingVP)
		{
			Dest.put((byte)1);
		}
		else
		{
			Dest.put((byte)0);
		}
		WriteString(Dest, this.szNickName);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		return false;
	}

}
