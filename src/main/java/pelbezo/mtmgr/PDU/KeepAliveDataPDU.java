/*
 * Keep-alive message. encode writes the command, the 4-byte user id, the 8-byte web user id and
 * the 2-byte client status in little-endian order; decode reads nothing and returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class KeepAliveDataPDU extends IPDU {

	public int dwUserID;
	public long ullWebUserID;
	public short wClientStatus;

	public KeepAliveDataPDU(){
		dwUserID = 0;
		ullWebUserID = 0;
		wClientStatus = 0;
	}	
	
	@Override
	public void init() {
		// keep-alive command id
		m_Cmd = CMD_PDU_Value.CMD_KeepAliveData;

	}

	@Override
	public boolean encode(ByteBuffer Dest) {

		if( !BaseEncode(Dest) )
			return false;

		Dest.putInt(dwUserID);
		Dest.putLong(ullWebUserID);
		Dest.putShort(wClientStatus);

		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		return false;
	}

}
