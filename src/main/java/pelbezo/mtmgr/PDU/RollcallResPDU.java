/*
 * A roll-call reply PDU under CMD_ReplyNaming. After the base header it carries a user id and a
 * one-byte time, and decode reads the fields in the order encode writes them.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RollcallResPDU extends IPDU {
    public int dwUserID = 0;
    public byte bTime = 0;

    public RollcallResPDU() {

    }

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_ReplyNaming;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) {
            return false;
        }
        // The body is 5 bytes, a 4-byte int and then 1 byte, in the buffer's byte order.
        Dest.putInt(dwUserID);
        Dest.put(bTime);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        if (!BaseDecode(Src)) {
            return false;
        }
        dwUserID = Src.getInt();
        bTime = Src.get();
        return true;
    }
}
