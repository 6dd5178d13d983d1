/*
 * Carries a CMD_Call_Presenter call with one attention message: after the shared header, encode
 * writes m_szAttentionMsg as a string and decode reads it back.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * 呼叫主讲人
 *
 */
public class CallPresenterPDU extends IPDU {

	/**
	 * Has no initial value, so it stays null until assigned or decoded.
	 */
	public String m_szAttentionMsg;
	
	@Override
	public void init() {
		m_Cmd=CMD_PDU_Value.CMD_Call_Presenter;
	}

	/* (non-Javadoc)
	 * @see pelbezo.mtmgr.PDU.IPDU#encode(java.nio.ByteBuffer)
	 */
	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest)) return false;
		
		WriteString(Dest, m_szAttentionMsg);
		
		return true;
	}
	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src)) return false;
		
		m_szAttentionMsg = ReadString(Src);
		
		return true;
	}

}
