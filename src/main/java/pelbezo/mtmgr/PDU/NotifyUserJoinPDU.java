/*
 * Decodes a single user-join notification: a 4-byte total count, then one UserAckInfo record
 * decoded into the AckInfo field built at construction.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyUserJoinPDU extends IPDU
{
	public int 				dwTotalCount = 0;				//总数
	public UserAckInfo      AckInfo = new UserAckInfo();
	public NotifyUserJoinPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserJoin;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		dwTotalCount = Src.getInt();
		// UserAckInfo.decode decides how many bytes the record takes.
		AckInfo.decode(this,Src);
		return true;
	}
}
