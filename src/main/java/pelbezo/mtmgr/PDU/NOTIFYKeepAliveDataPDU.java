/*
 * Decodes a keep-alive notification. After the shared header read by BaseDecode, the body holds
 * two 4-byte ints in the buffer's byte order: the user ID, then the result.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NOTIFYKeepAliveDataPDU extends IPDU
{
	public int				dwUserID = 0;					//用户UID
	public int				dwResult = 0;					//返回结果
	public NOTIFYKeepAliveDataPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_NOTIFY_KeepAliveData;
	}

	public boolean encode( ByteBuffer Dest ){
		return false;
	}
	public boolean decode( ByteBuffer Src ){
		// If the header fails, false is returned and both fields keep their earlier values.
		if( false == BaseDecode(Src) ){
			return false;
		}
		dwUserID = Src.getInt();
		dwResult = Src.getInt();
		return true;
	}
}
