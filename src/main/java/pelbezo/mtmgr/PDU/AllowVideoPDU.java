/*
 * Builds the CMD_AllowVideo message: after the shared header, encode writes the user id and source
 * id as ints and then the video channel.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class AllowVideoPDU extends IPDU {
    public int dwUserID;
    public int dwSourceId;
    /**
     * Held as a char so putChar writes it as an unsigned two-byte field, the same width as a
     * short.
     */
    public char nVideoChannel;//short
    
    public AllowVideoPDU()
    {
        dwUserID = 0;
        dwSourceId = 0;
        nVideoChannel = 0;
    }
    
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_AllowVideo;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) return false;
        
        Dest.putInt(dwUserID);
        Dest.putInt(dwSourceId);
        Dest.putChar(nVideoChannel);
        
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        return false;
    }
    
}
