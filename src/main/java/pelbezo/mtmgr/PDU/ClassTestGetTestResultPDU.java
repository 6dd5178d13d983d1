/*
 * Encodes and decodes a packet under CMD_CLASSTEST_GET_TESTRESULT whose body, after the base
 * header, is a single 64-bit web user id.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ClassTestGetTestResultPDU extends IPDU {
	public long ullWebUserID = 0;
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_CLASSTEST_GET_TESTRESULT;		
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(BaseEncode(Dest)==false)
			return false;
		
		Dest.putLong(ullWebUserID);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(BaseDecode(Src)==false)
			return false;
		
		ullWebUserID=Src.getLong();
		return true;
	}

}
