/*
 * Receive-only list of vote-device web IDs: decode reads a count byte and then that many IDs,
 * while encode returns false without writing anything.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FasttestVotedevInfo extends IPDU { //CMD_FASTTEST_NOTIFY_VOTEDEVINFO

    public List<Long> InfoVector = new ArrayList<Long>();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_FASTTEST_VOTEDEV_INFO;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        return false;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        boolean result = true;
        if (false == BaseDecode(Src))
        {
            result = false;
            return result;
        }
        byte bCount = Src.get();

        for(int i=0;i<bCount;i++){
            // Each ID takes four bytes on the wire and is sign-extended into the long.
            long ullWebID = Src.getInt();
            // Appended without clearing first, so a reused instance keeps the IDs from earlier
            // decodes.
            InfoVector.add(ullWebID);
        }

        return result;
    }
}
