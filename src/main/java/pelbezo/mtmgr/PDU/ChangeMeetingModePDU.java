/*
 * Sends or receives a one-byte meeting mode under CMD_ChangeMeetingMode, written directly after
 * the shared header.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * 设置会议模式
 *
 */
public class ChangeMeetingModePDU extends IPDU {
	
	public byte m_MeetingMode = 0;

	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_ChangeMeetingMode;
		// init also resets the mode to 0, so a mode assigned before init is lost; set it
		// afterwards.
		m_MeetingMode = 0;
	}
	
	/* (non-Javadoc)
	 * @see pelbezo.mtmgr.PDU.IPDU#encode(java.nio.ByteBuffer)
	 */
	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest)) return false;
		
		Dest.put(m_MeetingMode);
		
		return true;
	}
	/* (non-Javadoc)
	 * @see pelbezo.mtmgr.PDU.IPDU#decode(java.nio.ByteBuffer)
	 */
	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src)) return false;
		
		m_MeetingMode = Src.get();
		
		return true;
	}

}
