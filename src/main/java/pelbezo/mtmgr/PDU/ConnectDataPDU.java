/*
 * Encodes a connect request under CMD_Connect_Data: after the base header, three ints for user id,
 * meeting id and client type, in that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ConnectDataPDU extends IPDU {
	public int dwUserID = 0;
	public int dwMeetingID = 0;
	public int dwClientType = 1; //客户端类型，1 表示通过电脑登录，2 表示通过手机登录

	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_Connect_Data;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(BaseEncode(Dest)==false)
			return false;

		Dest.putInt(dwUserID);
		Dest.putInt(dwMeetingID);
		Dest.putInt(dwClientType);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		return false;
	}
}
