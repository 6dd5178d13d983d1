/*
 * Decodes a deny-speak notification whose body is a single 4-byte user ID after the shared header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyDenySpeakPDU extends IPDU
{
	public int				dwUserID = 0;					//用户UID
	public NotifyDenySpeakPDU() {
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_DenySpeak;
	}
	public boolean encode( ByteBuffer Dest ){
		return false;
	}
	public boolean decode( ByteBuffer Src ){
		if( false == BaseDecode(Src) ){
			return false;
		}
		// Exactly four bytes are consumed here, and any trailing bytes stay unread.
		dwUserID = Src.getInt();
		return true;
	}
}
