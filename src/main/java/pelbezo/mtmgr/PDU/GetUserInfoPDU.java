/*
 * Moves two user IDs, UserID then QueryUserID, as 4-byte ints after the base header, and encode
 * and decode mirror each other exactly.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class GetUserInfoPDU extends IPDU {
	//CMD_WEB_GETUSERINFO			0x8503

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GetUserComputerStatues;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;

		Dest.putInt(UserID);
		Dest.putInt(QueryUserID);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;

		UserID = Src.getInt();
		QueryUserID = Src.getInt();
		return true;
	}
	
	public int UserID = 0;
	public int QueryUserID = 0;
}
