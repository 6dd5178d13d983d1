/*
 * Notification from the login server to a client: a 2-byte type, a broadcast type and a meeting
 * id, then a one-byte count of string key/value pairs. The map is a TreeMap, so encode writes the
 * pairs in key order. decode clears the map before filling it, so a reused PDU holds only the last
 * message.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Login2ClientNotifyPDU extends IPDU{

	public static final int LOGIN2CLIENT_NOTIFYTYPE_WEBDAVSVR_ABNORMAL =  1;
	public static final int LOGIN2CLIENT_NOTIFYTYPE_WEBDAVSVR_NOSVRTOHAVESVR =  2;
	public static final int LOGIN2CLIENT_NOTIFYTYPE_RTMPSVR_ABNORMAL =  3;
	public static final int LOGIN2CLIENT_NOTIFYTYPE_RTMPSVR_NOSVRTOHAVESVR =  4;
	
	public short m_wType;
	public int m_dwBroadcastType;
	public int m_dwMeetID;
	public Map<String, String> m_NotifyInfo;

	/**
	 * Only the map is set here; the numeric fields start at Java's default of zero.
	 */
	public Login2ClientNotifyPDU()
	{
		m_NotifyInfo = new TreeMap<String, String>(); 
	}

	@Override
	public void init() 
	{
		// login-to-client notify command id
		m_Cmd = CMD_PDU_Value.CMD_LOGIN2CLIENT_NOTIFY_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;

		Dest.putShort(m_wType);
		Dest.putInt(m_dwBroadcastType);
		Dest.putInt(m_dwMeetID);	
		
		byte infocount = (byte) m_NotifyInfo.size();
		// Single-byte count as in WriteSet, so a map of 256 entries writes 0.
		Dest.put( infocount);

		// 遍历字典
		Iterator<Map.Entry<String, String>> iter =
				m_NotifyInfo.entrySet().iterator();

		while (iter.hasNext()) 
		{
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();		
			
			WriteString(Dest, (String)key);
			WriteString(Dest, (String)val);
		}

		return true;
	}


	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		
		m_wType = Src.getShort();
		m_dwBroadcastType = Src.getInt();
		m_dwMeetID = Src.getInt();
			
		m_NotifyInfo.clear();
		byte	infocount ;           
		// Signed byte, so counts above 127 read as negative and add nothing; a repeated key keeps
		// only its last value.
		infocount = Src.get();                
		for (int i=0; i<infocount; i++)
		{
			String strKey = new String();
			String strValue = new String();
			strKey = ReadString(Src);						                      	
			strValue = ReadString(Src);				              	
			
			m_NotifyInfo.put(strKey, strValue);                   		
		}
		return true;
	}
}
