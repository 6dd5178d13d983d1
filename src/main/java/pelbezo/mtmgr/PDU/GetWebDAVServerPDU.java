/*
 * Builds and parses a request carrying the client version, a set of denied IDs and a
 * count-prefixed list of string pairs, with encode and decode using the same field order. init
 * sets the command and the version. encode refreshes dwVersion from getPDUVersion before writing
 * it, so the value sent always tracks that method.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GetWebDAVServerPDU extends IPDU {
	//CMD_MTSVR_GETWEBDAV	0x804F

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GETWEBDAVSERVER_PDU;
		dwVersion = getPDUVersion();
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;

		dwVersion = getPDUVersion();
		Dest.putInt(dwVersion);//client version
		WriteSet(Dest, m_vDenyedID, Integer.class);
		
		// The count is cast to a byte, and the pairs go out in TreeMap key order.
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

		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;
		
		// the sender's version is read but not kept
		Src.getInt();
		ReadSet(Src, m_vDenyedID, Integer.class);
		
		// Signed count byte; pairs are added to m_Info without clearing it first, so a reused
		// instance merges old and new keys.
		byte infocount = Src.get();
		for (int index = 0; index < infocount; ++index) {
			String strKey = new String();
			String strValue = new String();
			strKey = ReadString(Src);
			strValue = ReadString(Src);
			m_Info.put(strKey, strValue);
		}

		return true;
	}

	public int dwVersion = 0;
	public Set<Integer> m_vDenyedID = new HashSet<Integer>();
	public Map<String, String> m_Info = new TreeMap<String, String>();
}
