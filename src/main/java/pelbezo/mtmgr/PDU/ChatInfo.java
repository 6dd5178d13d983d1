/*
 * Holds one chat entry, a map of string properties plus the message text, and reads or writes it
 * inside an enclosing PDU. The property map goes first through the PDU's map helpers with String
 * keys and values, then the content string.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class ChatInfo {
    
    public Map<String, String> PropMap;
    public String m_content;
    
    public ChatInfo()
    {
        PropMap = new TreeMap<String, String>();
        m_content = new String();
    }
    
    public void decode(IPDU PDU, ByteBuffer Src)
    {
        PDU.ReadMap(Src, PropMap, String.class, String.class);
        m_content = PDU.ReadString(Src);
    }
    
    public void encode(IPDU PDU, ByteBuffer Dest)
    {
        PDU.WriteMap(Dest, PropMap, String.class, String.class);
        PDU.WriteString(Dest, m_content);
    }
}
