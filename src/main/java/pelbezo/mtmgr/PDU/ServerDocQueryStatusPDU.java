/*
 * Asks for the status of several documents. After the base header, encode writes a user ID, a
 * one-byte count, and then each document ID string in list order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ServerDocQueryStatusPDU extends IPDU 
{
	public int m_dwUserID = 0;
	public ArrayList<String> m_strDocDBID_vec = new ArrayList<String>();
	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SERVERDOC_QUERY_STATUS_PDU;
	}
	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		Dest.putInt(this.m_dwUserID);
		
		// The cast keeps only the low 8 bits of the list size.
		byte bCount =(byte) this.m_strDocDBID_vec.size();
		Dest.put(bCount);
		for(String DocDBID:this.m_strDocDBID_vec)
		{
			WriteString(Dest, DocDBID);
		}
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		return false;
	}
}
