/*
 * Encodes and decodes a packet under CMD_CLASSTEST_NOTIFY_ENDTEST whose body, after the base
 * header, is a single int test time.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ClassTestNotifyEndTestPDU extends IPDU {
	public int iTestTime = 0;
	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_CLASSTEST_NOTIFY_ENDTEST;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(BaseEncode(Dest)==false)
			return false;
		
		Dest.putInt(iTestTime);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(BaseDecode(Src)==false)
			return false;
		iTestTime=Src.getInt();
		return true;
	}

}
