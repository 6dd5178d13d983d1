/*
 * Encodes and decodes a packet under CMD_CLASSTEST_SUBMIT_TESTSCORE carrying a 64-bit web user id
 * followed by a float score.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ClassTestSubmitTestScorePDU extends IPDU {
	public long ullWebUserID ;
	public float fTestScore ;
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_CLASSTEST_SUBMIT_TESTSCORE;		
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(BaseEncode(Dest)==false)
			return false;
		
		Dest.putLong(ullWebUserID);
		Dest.putFloat(fTestScore);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(BaseDecode(Src)==false)
			return false;

		ullWebUserID=Src.getLong();
		fTestScore = Src.getFloat();
		return true;
	}

}
