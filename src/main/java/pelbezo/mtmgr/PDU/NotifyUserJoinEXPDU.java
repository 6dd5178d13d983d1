/*
 * Decodes a batch user-join notification. It reads a total count, then a 4-byte entry count and
 * that many UserAckInfo records. Each record is decoded with this PDU passed in and then appended.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NotifyUserJoinEXPDU extends IPDU
{
	public int 						dwTotalCount = 0;							//总数
	public ArrayList<UserAckInfo> 	AckInfoArray = new ArrayList<UserAckInfo>();
	public NotifyUserJoinEXPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserJoinEX;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		dwTotalCount = Src.getInt();
		// dwTotalCount and nCount are separate values; only nCount decides how many records are
		// read.
		int nCount = Src.getInt();
		for(int i= 0; i< nCount; ++i){
			UserAckInfo AckInfo = new UserAckInfo();
			AckInfo.decode(this,Src);
			AckInfoArray.add(AckInfo);
		}
		return true;
	}
}
