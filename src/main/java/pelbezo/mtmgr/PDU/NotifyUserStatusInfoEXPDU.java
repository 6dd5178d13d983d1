/*
 * Encodes and decodes a list of user status records as a 4-byte count followed by each
 * UserStatusInfo in list order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NotifyUserStatusInfoEXPDU extends IPDU{
	public ArrayList<UserStatusInfo>	StatusInfoArray = new ArrayList<UserStatusInfo>();
	public NotifyUserStatusInfoEXPDU() {
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfoEX;
	}
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		int nCount = StatusInfoArray.size();
		// The count is the list size at encode time, so the receiver reads exactly that many
		// records. An empty list writes just a zero.
		Dest.putInt(nCount);
		for(UserStatusInfo StatusInfo:StatusInfoArray){
			StatusInfo.encode(Dest);
		}
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		int nCount = Src.getInt();
		// Decoded records are appended without clearing the list first.
		for(int i=0; i< nCount; ++i){
			UserStatusInfo StatusInfo = new UserStatusInfo();
			StatusInfo.decode(Src);
			StatusInfoArray.add(StatusInfo);
		}
		return true;
	}
}
