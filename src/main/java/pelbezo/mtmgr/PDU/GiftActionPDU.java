/*
 * Serializes a gift action message under command code 0x8515. encode first writes the shared
 * header through BaseEncode, then the action byte, sender id, sender nickname, gift GUID, gift
 * count, combo count, first combo time and the string-to-string info map. decode reads the same
 * fields in the same order after BaseDecode. Either method returns false before touching the body
 * when the base step fails, so the two field lists must always be changed together.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class GiftActionPDU extends IPDU { 
	
	public final static byte GAID_Reward		=	1;
	
	public byte ActionID = 0;
	public int  FromUserID = 0;
	public String FromUserNickName = "";
	public String GiftGUID = "";
	public int  GiftNum = 0;
	//连击次数
	public int  ComboNum = 0;
	public int  FirstComboTime = 0;
	public Map<String, String>m_Info = new HashMap<String, String>();
	
    @Override
    public void init()
    {
        m_Cmd = (short) 0x8515;
    }
    
    @Override
    public boolean encode(ByteBuffer Dest)
    {
        if(false==BaseEncode(Dest))
            return false;

        Dest.put(ActionID);
        Dest.putInt(FromUserID);
        WriteString(Dest, FromUserNickName);
        WriteString(Dest, GiftGUID);
        Dest.putInt(GiftNum);
        Dest.putInt(ComboNum);
        Dest.putInt(FirstComboTime);
        WriteMap(Dest, m_Info, String.class, String.class);
        
        return true;
    }
    @Override
    public boolean decode(ByteBuffer Src)
    {
        if(false==BaseDecode(Src))
            return false;

        ActionID = Src.get();
        FromUserID = Src.getInt();
        FromUserNickName = ReadString(Src);
        GiftGUID = ReadString(Src);
        GiftNum = Src.getInt();
        ComboNum = Src.getInt();
        FirstComboTime = Src.getInt();
        ReadMap(Src, m_Info, String.class, String.class);
        
        return true;
    }
}
