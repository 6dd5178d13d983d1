/*
 * Decodes an allow-video notification. After the shared header come three 4-byte ints: the result,
 * the requesting user and the video source user.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyAllowVideoPDU extends IPDU
{
	public int						dwResult = 0;			//返回结果
	public int 						dwRequestVideoUID = 0;  //申请人
	public int 						dwVideoSourceUID = 0;  //画面源
	public NotifyAllowVideoPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_AllowVideo;
	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		// Twelve bytes are read in wire order. If fewer remain, ByteBuffer throws
		// BufferUnderflowException rather than this method returning false.
		dwResult = Src.getInt();
		dwRequestVideoUID = Src.getInt();
		dwVideoSourceUID = Src.getInt();
		return true;
	}
}
