/*
 * Parses the server-info reply; it is receive-only because encode returns false. After the base
 * header it reads a response code and an address. A response of 1 ends decoding with true and
 * leaves every other field untouched. Otherwise the address is byte-swapped, and the three ports,
 * the proxy and user IDs, the provider set, two strings and a string map follow.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetServerInfoResPDU extends IPDU {
	//CMD_MTSVR_GETSERVERINFO_RES		0x8025

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GETSERVERINFORESEX_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;

		response = Src.getShort();
		svrip = Src.getInt();
		if (response == 1) { //未成功
			return true;
		}
		else {
			// Reverses the byte order of svrip: 0x0A000001 splits into bytes 0x0A, 0, 0, 0x01 and
			// is reassembled as 0x0100000A.
			byte[] bytes = new byte[4];
			bytes[3] = (byte) (svrip & 0xFF);
			bytes[2] = (byte) ((svrip >> 8) & 0xFF);
			bytes[1] = (byte) ((svrip >> 16) & 0xFF);
			bytes[0] = (byte) ((svrip >> 24) & 0xFF);
			svrip = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);

			svrport[0] = Src.getShort();
			svrport[1] = Src.getShort();
			svrport[2] = Src.getShort();
			proxyid = Src.getInt();
			dwUserID = Src.getInt();
			ReadSet(Src, Provider, String.class);
			szType = ReadString(Src);
			NetDiskParam = ReadString(Src);

			ReadMap(Src, m_Info, String.class, String.class);

			return true;
		}
	}

	public short response = 0;
	public int svrip = 0;
	public short[] svrport = new short[3];
	public int proxyid = 0;
	public int dwUserID = 0;
	public Set<String> Provider = new HashSet<String>();
	public String szType = new String();
	public String NetDiskParam = new String();
	public Map<String, String> m_Info = new HashMap<String, String>();
}
