/*
 * Serializes a meeting action notice under command code 0x825B that names a source and a target
 * user, an operation type and a notification scope. encode writes the base header via BaseEncode,
 * then the two int user ids, two shorts, two nicknames and a byte-keyed extension map. decode
 * reads them back in exactly that order after BaseDecode, and both methods return false if the
 * base step fails.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NotifyMeetingActionPDU extends IPDU{
	public static final int ACTION_OPTTYPE_UNKNOWN		= 0;  
	public static final int ACTION_OPTTYPE_PRAISE		= 1;		//表扬
	public static final int ACTION_OPTTYPE_CRITICISM	= 2;		//批评
	public static final int ACTION_OPTTYPE_DENY_CHAT	= 3;        //禁言
	public static final int ACTION_OPTTYPE_DENY_CHAT_CANCEL = 4;   //取消禁言
	
	public static final int NOTIFY_ALL			= 1;
	public static final int NOTIFY_MANAGER		= 2;
	public static final int NOTIFY_SINGLE		= 3;
	public int     m_dwSrcUserID = 0;
    public int     m_dwDstUserID = 0;
    /**
     * The ACTION_OPTTYPE_ and NOTIFY_ constants are ints while these fields are shorts, so
     * assigning one needs a cast, and on the wire each field takes two bytes.
     */
    public short   m_wOptType = 0;
    public short   m_wNotifyType = 0;
    public String  m_strSrcNickName = "";
    public String  m_strDstNickName = "";
    public Map<Byte, String> m_ExtInfo = new HashMap<Byte, String>();
    @Override
    public void init() 
    {
        m_Cmd = (short) 0x825B;
    }

    @Override
    public boolean encode(ByteBuffer Dest)
    {
        if(false==BaseEncode(Dest))
            return false;
        Dest.putInt(m_dwSrcUserID);
        Dest.putInt(m_dwDstUserID);
        Dest.putShort(m_wOptType);
        Dest.putShort(m_wNotifyType);
        WriteString(Dest, m_strSrcNickName);
        WriteString(Dest, m_strDstNickName);
        // Byte.class and String.class tell WriteMap how to write each key and value. decode passes
        // the same pair to ReadMap, so the entry format matches.
        WriteMap(Dest, m_ExtInfo, Byte.class, String.class);
        return true;
    }
    
	@Override
	public boolean decode(ByteBuffer Src)
	{
	    if(false==BaseDecode(Src))
            return false;
		m_dwSrcUserID = Src.getInt();
		m_dwDstUserID = Src.getInt();
		m_wOptType = Src.getShort();
		m_wNotifyType = Src.getShort();
		m_strSrcNickName = ReadString(Src);
		m_strDstNickName = ReadString(Src);
		ReadMap(Src, m_ExtInfo, Byte.class, String.class);
		return true;
	}
}
