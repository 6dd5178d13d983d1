/*
 * Carries one user's status as the requesting user ID followed by a nested UserStatusInfo block.
 * encode and decode handle the two in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyUserStatusInfoPDU extends IPDU
{
	public int					ReqSourceUserID = 0;					//请求方用户ID
	public UserStatusInfo       UserStatusInfoData = new UserStatusInfo();
	
	public NotifyUserStatusInfoPDU()
	{
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfo;
	}
	
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.putInt(ReqSourceUserID);
		// Nothing follows the nested record, so its encode and decode are the last steps in the
		// body.
		UserStatusInfoData.encode(Dest);
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		ReqSourceUserID = Src.getInt();
		UserStatusInfoData.decode(Src);
		return true;
	}
}
