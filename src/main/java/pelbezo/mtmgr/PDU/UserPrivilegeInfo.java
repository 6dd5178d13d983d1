/*
 * One privilege record of three 4-byte ints: target user, privilege value and mask. Encode and
 * decode use the same order and add no header of their own.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class UserPrivilegeInfo
{
	public int TargetUserID = 0;
	public int UserPrivilege = 0;
	public int UserPrivilegeMask = 0;
	
	public void decode(ByteBuffer Src)
	{
        this.TargetUserID = Src.getInt();
        this.UserPrivilege = Src.getInt();
        this.UserPrivilegeMask = Src.getInt();
	}
	
	public void encode(ByteBuffer Dest)
	{
        Dest.putInt(this.TargetUserID);
        Dest.putInt(this.UserPrivilege);
        Dest.putInt(this.UserPrivilegeMask);
	}
}
