/*
 * Carries account information between two users under CMD_AccountInfo. After the shared header,
 * encode writes the command id and the source and target user ids as ints. It then writes a
 * one-byte entry count and, for each InfoMap entry, a key byte followed by its string. Decode
 * reads the same fields back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AccountInfoPDU extends IPDU {

    public final static int AICID_QueryInfo = 0;
    public final static int AICID_InfoContent = 1;
    
    public final static int AI_ClassInfo = 2;
    public final static int AI_ContactInfo = 3;
    public final static int AI_UnitInfo = 1;
    
    public int CommandID;
    public int SourceUserID;
    public int TargetUserID;
    public Map<Byte, String> InfoMap;
    
    public AccountInfoPDU()
    {
    	CommandID = 0;
    	SourceUserID = 0;
    	TargetUserID = 0;
        // A TreeMap keeps entries sorted by key, so encode writes them in ascending signed byte
        // order whatever the insertion order.
        InfoMap = new TreeMap<Byte, String>();
    }
    
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_AccountInfo;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) return false;
        
        Dest.putInt(CommandID);
        Dest.putInt(SourceUserID);
        Dest.putInt(TargetUserID);
        Dest.put((byte)InfoMap.size());
        for (Iterator<Map.Entry<Byte, String>> Iter = InfoMap.entrySet().iterator(); Iter.hasNext();)
        {
            Map.Entry<Byte, String> entry = Iter.next();
            Dest.put(entry.getKey().byteValue());
            WriteString(Dest, entry.getValue());
        }
        
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        if (!BaseDecode(Src)) return false;
        
        CommandID = Src.getInt();
        SourceUserID = Src.getInt();
        TargetUserID = Src.getInt();
        // Clearing first means a reused instance holds only the decoded entries; a key repeated in
        // the input keeps its last value.
        InfoMap.clear();
        byte nPropCount = Src.get();
        for (int nIndex = 0; nIndex < nPropCount; nIndex++)
        {
            byte bKey = Src.get();
            String strValue = ReadString(Src);
            InfoMap.put(bKey, strValue);
        }
        
        return true;
    }

}
