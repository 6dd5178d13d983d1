/*
 * Moves an action byte and two web user IDs, the requester's and then the subscribed one's, after
 * the base header; encode and decode use the same order and widths (1, 8 and 8 bytes), so a change
 * to one must be mirrored in the other.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class FastTestSubscribSomeOne extends IPDU {// CMD_FASTTEST_SUBSCRIB_SOMEONE
    public byte bAction = 0;
    public long ullRequestWebUserID = 0;
    public long ullSubscribWebUserID = 0;

	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_FASTTEST_SUBSCRIB_SOMEONE;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;

		Dest.put(bAction);
		Dest.putLong(ullRequestWebUserID);
		Dest.putLong(ullSubscribWebUserID);
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;

		bAction = Src.get();
		ullRequestWebUserID = Src.getLong();
		ullSubscribWebUserID = Src.getLong();
		return true;
	}

}
