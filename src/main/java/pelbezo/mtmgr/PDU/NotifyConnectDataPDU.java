/*
 * Decodes the connect-data notification by reading three consecutive 4-byte ints after the common
 * header: the result, the user ID and the meeting ID.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyConnectDataPDU extends IPDU
{
	public int			dwResult = 0;				//返回结果
	public int 			dwUserID = 0;				//返回时用户UID
	public int 			dwMeetingID = 0;			//会议号
	public NotifyConnectDataPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_Connect_Data;
	}
	public boolean encode(ByteBuffer Dest) {
		return false;
	}
	public boolean decode(ByteBuffer Src) {
		// The twelve body bytes are consumed only after the header has been read successfully.
		if(false == BaseDecode(Src)){
			return false;
		}
		dwResult = Src.getInt();
		dwUserID = Src.getInt();
		dwMeetingID = Src.getInt();
		return true;
	}
}
