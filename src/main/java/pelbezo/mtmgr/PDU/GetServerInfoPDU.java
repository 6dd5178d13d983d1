/*
 * Builds the outgoing server-info request, and only encode writes data, since decode returns
 * false. init sets the command, fills dwVersion from getPDUVersion and gives an empty nickname.
 * encode then writes the proxy ID set, the meeting and user identity fields, language, server
 * type, client type and role, and ends with a count-prefixed list of string pairs from m_Info.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GetServerInfoPDU extends IPDU {
	//CMD_MTSVR_GETSERVERINFO		0x802B

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GETSERVERINFOEX2_PDU;
		dwVersion = getPDUVersion();
		szNickName = new String();
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;

		// Re-read on every encode, so the version sent is always getPDUVersion() even if a caller
		// changed the field.
		dwVersion = getPDUVersion();
		Dest.putInt(dwVersion);//client version
		WriteSet(Dest, m_vProxyID, Integer.class);
		Dest.putInt(dwMeetingID);
		WriteString(Dest, szNickName);
		Dest.putLong(ullWebUserID);
		Dest.putInt(dwUserID);
		Dest.put(LanguageID);
		Dest.put(bClientUseServerType);
		Dest.putInt(dwClientType);
		Dest.putShort(wUserRole);

		// The size is cast to one byte and the pairs go out sorted by key; 300 entries would send
		// a count of 44.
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
		return false;
	}
	
	public int dwVersion;
	public Set<Integer> m_vProxyID = new HashSet<Integer>();
	public int dwMeetingID = 0;
	public String szNickName;
	public long ullWebUserID = 0;
	public int dwUserID = 0;
	public byte LanguageID = 0;
	public byte bClientUseServerType = 0;//客户端使用哪个服务系统
	public int dwClientType = 0;//客户端身份.
	public short wUserRole = 0;
	public Map<String, String> m_Info = new TreeMap<String, String>();
}
