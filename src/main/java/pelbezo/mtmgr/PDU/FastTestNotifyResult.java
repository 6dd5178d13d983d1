/*
 * Carries the answer tally of a fast test: decode reads a type byte, a web user ID and a
 * count-prefixed list of answer bytes, each followed by a FastTestUserDistribution, into
 * ResultMap, while encode writes the same header followed by an empty list.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class FastTestNotifyResult extends IPDU { // CMD_FASTTEST_NOTIFY_RESULT

    public byte bType = 0;
    public long ullWebUserID = 0;
    /**
     * Keyed by answer byte; the TreeMap keeps entries in ascending signed-byte order.
     */
    public Map<Byte, FastTestUserDistribution> ResultMap = new TreeMap<Byte, FastTestUserDistribution>();
    public boolean m_bHaveVoteDeviceResult = false;

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_FASTTEST_NOTIFY_RESULT;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        boolean result = false;
        if (false == BaseEncode(Dest))
            return result;

        Dest.put(bType);
        Dest.putLong(ullWebUserID);

        // The count byte is fixed at zero, so encode writes no ResultMap entries.
        byte rasize = 0;
        Dest.put(rasize);

        return (result = true);
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        boolean result = true;
        if (false == BaseDecode(Src))
        {
            result = false;
            return result;
        }

        bType = Src.get();
        ullWebUserID = Src.getLong();
        // Read as a signed byte, so the loop runs only for counts 0 to 127.
        byte nPropCount = Src.get();
        ResultMap.clear();
        for(int nIndex=0; nIndex< nPropCount; nIndex++){
            byte bAnswer = Src.get();
            FastTestUserDistribution pFastTestUserDistribution = new FastTestUserDistribution();
            pFastTestUserDistribution.decode(Src);
            ResultMap.put(bAnswer,pFastTestUserDistribution);
            // Set when any decoded answer reports at least one vote-device user.
            if(pFastTestUserDistribution.dwVoteDevUserNum > 0)
                m_bHaveVoteDeviceResult = true;
        }

        return result;
    }

}
