/*
 * Request for a server-side document conversion operation, with m_wType set to one of the two
 * SERVERDOC_CONVERT_OPERATOR_TYPE_ values. Encode writes the base header, then a 2-byte type, a
 * 4-byte user ID, an 8-byte web ID, a 4-byte document length and five strings in field order.
 * Decode does not parse the message and returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ServerDocConvertOperatorPDU extends IPDU 
{
	public final static int SERVERDOC_CONVERT_OPERATOR_TYPE_OPEN = 1;
	public final static int SERVERDOC_CONVERT_OPERATOR_TYPE_CANCEL = 2;
	public short 	m_wType = 0;
	public int 	m_dwUserID = 0;
	public long 	m_ullWebID = 0;
	public int 	m_dwDocLength = 0;
	public String m_strUserNickName = new String();
	public String m_strDocURL = new String();
	public String m_strDocDBID = new String();
	public String m_strDocGUID = new String();
	public String m_strDocName = new String();
	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SERVERDOC_CONVERT_OPERATOR_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		
		Dest.putShort(this.m_wType);
		Dest.putInt(this.m_dwUserID);
		Dest.putLong(this.m_ullWebID);
		Dest.putInt(this.m_dwDocLength);
		WriteString(Dest, this.m_strUserNickName);
		WriteString(Dest, this.m_strDocURL);
		WriteString(Dest, this.m_strDocDBID);
		WriteString(Dest, this.m_strDocGUID);
		WriteString(Dest, this.m_strDocName);

		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		return false;
	}

}
