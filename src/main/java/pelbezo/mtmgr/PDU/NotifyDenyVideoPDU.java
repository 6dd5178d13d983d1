/*
 * Decodes a deny-video notification with the same body as the allow-video message. It reads three
 * 4-byte ints after the header: the result, the requesting user and the video source.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyDenyVideoPDU extends IPDU
{
	public int						dwResult = 0;			//返回结果
	public int 						dwRequestVideoUID = 0;  //申请人
	public int 						dwVideoSourceUID = 0;  //画面源
	public NotifyDenyVideoPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_DenyVideo;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		// Twelve bytes are read. A shorter body makes ByteBuffer throw BufferUnderflowException
		// instead of this method returning false.
		dwResult = Src.getInt();
		dwRequestVideoUID = Src.getInt();
		dwVideoSourceUID = Src.getInt();
		return true;
	}
}
