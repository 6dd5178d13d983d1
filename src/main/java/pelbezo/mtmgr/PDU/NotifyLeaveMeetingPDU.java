/*
 * Decodes a leave-meeting notification by reading two 4-byte ints after the shared header: the
 * departing user ID, then the total count.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyLeaveMeetingPDU extends IPDU
{
	public int				dwUserID = 0;		      //用户ID
	public int				dwTotalCount = 0;		  //总数
	public NotifyLeaveMeetingPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_LeaveMeeting;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		// The layout matches the leave-a-while message; only the command code set in init differs.
		dwUserID = Src.getInt();
		dwTotalCount = Src.getInt();
		return true;
	}
}
