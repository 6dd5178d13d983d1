/*
 * Sends a bare CMD_Call_Host signal: encode and decode only write or read the shared header and
 * report whether that succeeded.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

/**
 * Used to call Host.
 */
public class CallHostPDU extends IPDU {
	
	/* (non-Javadoc)
	 * @see pelbezo.mtmgr.PDU.IPDU#init()
	 */
	@Override
	public void init() {
		m_Cmd=CMD_PDU_Value.CMD_Call_Host;
	}
	
	/* (non-Javadoc)
	 * @see pelbezo.mtmgr.PDU.IPDU#encode(java.nio.ByteBuffer)
	 */
	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest)) return false;
		
		return true;
	}
	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src)) return false;
		
		return true;
	}

}
