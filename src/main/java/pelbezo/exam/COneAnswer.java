/*
 * One answer, a question id and the chosen answer int, serialized as a version byte followed by
 * the short and the int. decode discards the version byte, while decodeOldData reads the same two
 * fields from data that has no such prefix.
 */
package pelbezo.exam;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class COneAnswer extends ArchiveObj
{
	public short questionId;
	public int dwAsnwer;

	//--------------------------------------- 编码
	public byte m_bVersion  = 1;
	
	
	@Override
	public void decode(VPByteStream is) throws IOException {
		is.readByte();				// V1
		
		questionId = is.readShort();
		dwAsnwer = is.readInt();
	}
	
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		this.questionId = is.readShort();
		this.dwAsnwer = is.readInt();
	}
	
	@Override
	public void encode(VPByteStream os) throws IOException {
		os.writeByte(m_bVersion);			// V1
		
		os.writeShort(questionId);
		os.writeInt(dwAsnwer);
	}
	
	//---------------------
	
	public int getQuestionAns()
	{
		return dwAsnwer;
	}
}
