/*
 * Incoming result of a document conversion operation. Decode reads the base header, a 4-byte
 * status code and two strings naming the document. Encode writes nothing and returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class ServerDocConvertOperatorResPDU extends IPDU 
{
	public final static int DOC_STATUS_UNDEF = 0;
	public final static int DOC_CONVERT_ADD_OK = 1;
	public final static int DOC_CONVERT_CANCEL_OK = 2;
	public final static int DOC_CONVERT_OK = 3;
	public final static int DOC_CONVERT_NOSERVER = 4;
	public final static int DOC_DOWNLOAD_FAILED = 5;
	public final static int DOC_CONVERT_FAILED = 6;
	public final static int DOC_CONVERT_UNKNOWN = 7;
	public final static int DOC_CONVERT_START = 8;
	public final static int DOC_STATUS_UNKNOWN = 9;
	/**
	 * Holds one of the DOC_ codes above exactly as received. Decode does not check the range, so
	 * values outside 0 to 9 pass through unchanged.
	 */
	public int 	m_dwResponse = 0;
	public String m_strDocDBID = new String();
	public String m_strDocGUID = new String();
	@Override
	public void init() 
	{
		m_Cmd = CMD_PDU_Value.CMD_SERVERDOC_CONVERT_OPERATOR_RES_PDU;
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
		this.m_dwResponse = Src.getInt();
		this.m_strDocDBID = ReadString(Src);
		this.m_strDocGUID = ReadString(Src);
		return true;
	}
}
