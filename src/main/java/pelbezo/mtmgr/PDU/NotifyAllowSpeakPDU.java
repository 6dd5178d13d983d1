/*
 * Decodes an allow-speak notification. After the common header come two 4-byte ints: the acting
 * user ID, then the target user ID.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyAllowSpeakPDU extends IPDU
{
	public int				dwUserID = 0;					//用户UID
	public int				dwTargetID = 0;					//目标用户UID
	public NotifyAllowSpeakPDU(){
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_AllowSpeak;
	}
	public boolean encode( ByteBuffer Dest ){
		return false;
	}
	public boolean decode( ByteBuffer Src ){
		if( false == BaseDecode(Src) ){
			return false;
		}
		// These reads must follow the sender's field order; swapping them would swap the two IDs.
		dwUserID = Src.getInt();
		dwTargetID = Src.getInt();
		return true;
	}
}
