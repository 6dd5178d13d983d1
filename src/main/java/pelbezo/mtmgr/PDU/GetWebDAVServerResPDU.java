/*
 * Carries the answer to a WebDAV server request. Both directions start with a response code and a
 * parameter int. Unless the response is 1, a server info string and a count-prefixed list of
 * string pairs follow. decode returns false for a response of 1 after storing response and
 * dwParam, which is the same result as a failed header read.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GetWebDAVServerResPDU extends IPDU {
	//CMD_MTSVR_GETWEBDAV_RES		0x8050

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GETWEBDAVSERVERRES_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		boolean result = true;
		if(!BaseEncode(Dest))
			return false;

		Dest.putShort(response);
		Dest.putInt(dwParam);
		if (response != 1) {
			WriteString(Dest, strDataSvrInfo);
			
			// Pairs are written in TreeMap key order after a one-byte count.
			byte infocount = (byte) m_Info.size();
			Dest.put(infocount);
			Iterator<Map.Entry<String, String>> iter = m_Info.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				WriteString(Dest, (String)key);
				WriteString(Dest, (String)val);
			}
		}

		return result;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		boolean result = false;
		if(!BaseDecode(Src))
			return result;

		response = Src.getShort();
		dwParam = Src.getInt();
		if(response == 1)
			return false;
		else {
			strDataSvrInfo = ReadString(Src);
			
			// Cleared first so only the pairs from this message remain.
			m_Info.clear();
			byte infocount = Src.get();
			for (int i = 0; i < infocount; ++i) {
				String strKey = new String();
				String strValue = new String();
				strKey = ReadString(Src);
				strValue = ReadString(Src);
				m_Info.put(strKey, strValue);
			}	
			result = true;
		}
		return result;
	}
	
	public short response = 0;
	public int dwParam = 0;
	public String strDataSvrInfo;
	public Map<String, String> m_Info = new TreeMap<String, String>();
}
