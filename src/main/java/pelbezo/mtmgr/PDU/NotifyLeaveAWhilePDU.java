/*
 * Decodes a leave-a-while notification. After the common header it reads two 4-byte ints in order:
 * the user ID, then a total count.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyLeaveAWhilePDU extends IPDU
{
	public int 				dwUserID = 0;	          //用户UID
	public int 				dwTotalCount = 0;         //总数
	public NotifyLeaveAWhilePDU(){
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_LeaveAWhile;
	}
	public boolean encode( ByteBuffer Dest ){
		return false;
	}
	public boolean decode( ByteBuffer Src ){
		if( false == BaseDecode(Src) ){
			return false;
		}
		// A header failure returns false before these reads, so both fields stay unchanged.
		dwUserID = Src.getInt();
		dwTotalCount = Src.getInt();
		return true;
	}
}
