/*
 * Builds the CMD_AllowSpeak message: encode writes the shared header, then the user id and the
 * source id as ints in that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class AllowSpeakPDU extends IPDU {
    
    public int dwUserID;
    public int dwSourceId;
    
    public AllowSpeakPDU()
    {
        dwUserID = 0;
        dwSourceId = 0;
    }
    
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_AllowSpeak;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        // If the header cannot be written, the ids are skipped and false is returned.
        if (!BaseEncode(Dest)) return false;
        
        Dest.putInt(dwUserID);
        Dest.putInt(dwSourceId);
        
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        return false;
    }
    
}
