/*
 * Role change for one user, sent and received with the same layout: the base header, a 4-byte user
 * ID, then a 2-byte role. Decode fills the fields in the order encode writes them.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class UserRoleChangePDU extends IPDU
{
	public int UserID = 0;
	public short UserRole = 0;
	
	@Override
	public void init() 
	{
		this.m_Cmd = CMD_PDU_Value.CMD_UserRoleChange;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		
        Dest.putInt(this.UserID);
        Dest.putShort(this.UserRole);
        
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))
			return false;
		
        this.UserID = Src.getInt();
        this.UserRole = Src.getShort();
		return true;
	}
}
