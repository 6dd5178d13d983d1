/*
 * A roll-call request PDU under CMD_RequestNaming. After the base header it carries a user id, a
 * one-byte time and two counts. encode always writes all four fields, but decode reads the two
 * counts only when bytes remain after the time byte.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RollcallReqPDU extends IPDU {
    public int dwUserID = 0;
    public byte bTime = 0;
    public int noCallNum = 0;
    public int TotalUserNum = 0;

    public RollcallReqPDU() {

    }

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_RequestNaming;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) {
            return false;
        }
        // The body is 13 bytes: a 4-byte int, 1 byte, then two 4-byte ints, in the buffer's byte
        // order.
        Dest.putInt(dwUserID);
        Dest.put(bTime);
        Dest.putInt(noCallNum); // 未应答人数
        Dest.putInt(TotalUserNum); //总人数
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        if (!BaseDecode(Src)) {
            return false;
        }
        dwUserID = Src.getInt();
        bTime = Src.get();
        // Without trailing bytes the counts keep their prior values, which are 0 on a new
        // instance; if only some bytes remain, getInt throws.
        if (Src.remaining() > 0) {
            noCallNum = Src.getInt(); // 未应答人数
            TotalUserNum = Src.getInt(); // 房间总人数
        }
        return true;
    }
}
