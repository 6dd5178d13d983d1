/*
 * Has the same wire layout as the plain batch user-join message and differs only in command code.
 * It reads a total count, an entry count, then that many UserAckInfo records.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NotifyUserJoinExOrderPDU extends IPDU
{
	public int 						dwTotalCount = 0;							//总数
	public ArrayList<UserAckInfo> 	AckInfoArray = new ArrayList<UserAckInfo>();
	public NotifyUserJoinExOrderPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserJoinExOrder;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		dwTotalCount = Src.getInt();
		int nCount = Src.getInt();
		for(int i= 0; i< nCount; ++i){
			// Records are appended in the order they appear in the buffer. The list is never
			// cleared, so repeated decodes accumulate.
			UserAckInfo AckInfo = new UserAckInfo();
			AckInfo.decode(this,Src);
			AckInfoArray.add(AckInfo);
		}
		return true;
	}
}
