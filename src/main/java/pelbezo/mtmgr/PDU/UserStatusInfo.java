/*
 * One status record of three 4-byte ints: target user, status and mask. Decode and encode use the
 * same order and write no header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class UserStatusInfo
{
	public int TargetUserID = 0;
	public int UserStatus = 0;
	public int UserStatusMask = 0;
	
	public void decode(ByteBuffer Src)
	{
        this.TargetUserID = Src.getInt();
        this.UserStatus = Src.getInt();
        this.UserStatusMask = Src.getInt();
	}
	
	public void encode(ByteBuffer Dest)
	{
        Dest.putInt(this.TargetUserID);
        Dest.putInt(this.UserStatus);
        Dest.putInt(this.UserStatusMask);
	}
}
