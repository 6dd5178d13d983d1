/*
 * One user's answer to one question, held as a question id and an integer answer and written
 * behind a version byte.
 */
package pelbezo.classtest;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class COneAnswer extends ArchiveObj {

	public int dwAsnwer = 0;
	public short questionId = 0;
	
	public byte m_bVersion = 1;
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		// The version byte is read and discarded; decodeOldData reads the same two fields from
		// records that have no version byte.
		is.readByte();
		questionId = is.readShort();
		dwAsnwer = is.readInt();

	}

	@Override
	public void decodeOldData(LEDataInput is) throws IOException {
		questionId = is.readShort();
		dwAsnwer = is.readInt();
		
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeShort(questionId);
		os.writeInt(dwAsnwer);
		
	}

	public int GetQuestionAns() {
		return dwAsnwer; 
	}
}
