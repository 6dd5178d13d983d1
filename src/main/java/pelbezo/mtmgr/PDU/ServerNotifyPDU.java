/*
 * Server notification read as the base header, a 2-byte type from the NOTIFY_TYPE_ values, and a
 * one-byte count of key/value string pairs gathered into m_Info_Map. Encode is not supported and
 * returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class ServerNotifyPDU extends IPDU {
	public static final int NOTIFY_TYPE_MEETINFOCHANGE = 1;
	public static final int NOTIFY_TYPE_MEETINFO = 2;
	public static final int NOTIFY_TYPE_RECORD_INFO = 3;
	public static final int NOTIFY_TYPE_TIMESIDCHANGE = 4;
	public static final int NOTIFY_TYPE_ROOM_TO_PROXY_MEETINFO = 5;
	public static final int NOTIFY_TYPE_SWITCH_LOGINSERVER = 6;
	public static final int NOTIFY_TYPE_RELOGIN = 7;

	/**
	 * Keys for looking up m_Info_Map. The map keeps every value as the raw decoded string.
	 */
	public static final String MEETTIMES_INFO_TIMESID = "tid";
	public static final String MEETTIMES_INFO_NEEDSSR = "mnr";
	public static final String MEETTIMES_INFO_STARTTIME = "mst";
	public static final String MEETTIMES_INFO_DURATIONTIME = "mdt";
	public static final String MEETTIMES_INFO_ADDTIME = "mat";
	public static final String MEETTIMES_INFO_SIGNUPCOUNT = "suc";
	public static final String MEETTIMES_INFO_SUBJECT = "msj";
	public static final String MEETTIMES_INFO_BEFORETIME = "mbt";
	public static final String MEETTIMES_INFO_EASTIMATETIME = "met";

	public short m_wType = 0;

	public Map<String, String> m_Info_Map = new TreeMap<String, String>();


	@Override
	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_SERVER_NOTIFY_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if (!BaseDecode(Src))
			return false;
		this.m_wType = Src.getShort();
		// Clearing first means the map holds only pairs from the latest decode. Within one
		// message, a duplicate key keeps the value read last.
		m_Info_Map.clear();
		byte infocount = Src.get();
		for (int i = 0; i < infocount; i++) {
			String strKey = new String();
			String strValue = new String();
			strKey = ReadString(Src);
			strValue = ReadString(Src);
			m_Info_Map.put(strKey, strValue);
		}
		return true;
	}

}
