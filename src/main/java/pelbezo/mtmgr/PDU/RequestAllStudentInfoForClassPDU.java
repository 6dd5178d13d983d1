/*
 * A request for all students' info in a class that has no body. encode and decode just run the
 * base header codec and return its result.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class RequestAllStudentInfoForClassPDU extends IPDU
{
	public RequestAllStudentInfoForClassPDU()
	{
		super();
	}
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_RequestAllStudentsInfoForClass;
	}
	public boolean encode(ByteBuffer Dest){
		return BaseEncode(Dest);
	}
	public boolean decode(ByteBuffer Src){
		return BaseDecode(Src);
	}
}
