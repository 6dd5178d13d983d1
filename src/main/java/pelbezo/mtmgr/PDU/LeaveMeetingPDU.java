/*
 * Leave-meeting message. encode writes the command id followed by the 4-byte user id, while decode
 * returns false without reading.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class LeaveMeetingPDU extends IPDU {

	public int dwUserID;
	
	public LeaveMeetingPDU(){
		dwUserID = 0;
	}	
	
	@Override
	public void init() {
		// leave-meeting command id
		m_Cmd = CMD_PDU_Value.CMD_LeaveMeeting;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;

		Dest.putInt(dwUserID);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		return false;
	}

}
