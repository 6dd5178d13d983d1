/*
 * Carries one user's privilege change. encode writes it and decode reads it in the same order: the
 * requesting user ID, a nested UserPrivilegeInfo block, then a one-byte action type.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyPrivilegeInfoPDU extends IPDU
{
	public int						ReqSourceUserID = 0;						//请求方用户ID
	public UserPrivilegeInfo    	UserPrivilegeInfoData = new UserPrivilegeInfo();         //当前修改用户的权限信息
	public byte					   	bActiveAction = 0;                          //动作类型

	public NotifyPrivilegeInfoPDU()
	{
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_PrivilegeInfo;
	}
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.putInt(ReqSourceUserID);
		// UserPrivilegeInfo decides the nested record's length. The action byte lines up only if
		// both sides encode that record the same way.
		UserPrivilegeInfoData.encode(Dest);
		Dest.put(bActiveAction);
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		ReqSourceUserID = Src.getInt();
		UserPrivilegeInfoData.decode(Src);
		bActiveAction = Src.get();
		return true;
	}
}
