/*
 * Encodes and decodes a CMD_FASTTEST_ANSWER packet: a 64-bit web user id followed by a single
 * answer byte.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class FastTestAnswerPDU extends IPDU {
	public long ullWebUserID = 0;
	public byte bAnswer = 0;
	
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_FASTTEST_ANSWER;
	}
	
	@Override
	public boolean encode(ByteBuffer Dest) {
		if (!BaseEncode(Dest))
			return false;
		Dest.putLong(ullWebUserID);
		Dest.put(bAnswer);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		ullWebUserID = Src.getLong();
		bAnswer = Src.get();
		return true;
	}

}
