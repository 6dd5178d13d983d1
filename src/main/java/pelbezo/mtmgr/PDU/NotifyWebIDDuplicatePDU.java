/*
 * Encodes and decodes a duplicate-web-ID notice whose body is a single 4-byte user ID after the
 * header. The class has no explicit constructor, so Java's default one calls the base no-arg
 * constructor.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyWebIDDuplicatePDU extends IPDU
{
	public int				dwUserID = 0;		//重复的用户ID


	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_WebID_Duplicate;
	}
	public boolean encode(ByteBuffer Dest)
	{
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.putInt(dwUserID);
		return true;
	}
	public boolean decode(ByteBuffer Src)
	{
		if(false == BaseDecode(Src)){
			return false;
		}	
		dwUserID = Src.getInt();
		return true;
	}
}
