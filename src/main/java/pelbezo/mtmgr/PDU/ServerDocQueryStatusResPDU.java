/*
 * Parses a status reply into a map from document ID to one status byte. Encode is not supported
 * and returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ServerDocQueryStatusResPDU extends IPDU 
{
	public Map<String,Byte> m_DocDBID_Status_map = new HashMap<String,Byte>();
	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SERVERDOC_QUERY_STATUS_RES_PDU;
	}
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))
			return false;
		byte bCount = Src.get();
		for(byte  i = 0;i < bCount;i++)
		{
			String strDocDBID = ReadString(Src);
			byte bDocStatus = Src.get();
			// The map is a HashMap, so a repeated document ID keeps the status read last. Entries
			// from earlier decodes are not cleared.
			this.m_DocDBID_Status_map.put(strDocDBID, bDocStatus);
		}
		return true;
	}
	

}
