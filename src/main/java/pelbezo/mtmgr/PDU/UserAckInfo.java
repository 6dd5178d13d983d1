/*
 * Not a message on its own. Decode reads one user record from the buffer's current position and
 * uses the passed PDU only for its ReadString.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class UserAckInfo
{

	public int UserID = 0;
	public short Role = 0;
	public int Status = 0;
	public String NickName = new String();
	public long WebUserID = 0;
	public int ProxyId = 0;
	
	public void decode(IPDU PDU,ByteBuffer Src)
	{
		this.UserID =  Src.getInt();
		this.Role =  Src.getShort();
		this.Status = Src.getInt();
        this.NickName = PDU.ReadString(Src);
        this.WebUserID = Src.getLong();
        this.ProxyId = Src.getInt();
	}
}
