/*
 * Represents one vote question: its title, a type byte and a list of option texts. On the wire it
 * is a version byte, the title, the type byte, then a count followed by that many option strings.
 */
package pelbezo.vote;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class CVoteQuestion extends ArchiveObj
{
	static final int CVoteQuestion_VERSION = 2;
	
	public static final byte VOTE_TYPE_SINGLE = 0;
	public static final byte VOTE_TYPE_MULTI = 1;
	public static final byte VOTE_TYPE_TEXT = 2;
	
	public String 	m_wsQuestion;			///题目名字
	public ArrayList<String>	       	m_wsQuestionList = new ArrayList<String>();
	public byte				m_bVoteType;			///投票类型

	public byte             m_bVersion;

	public CVoteQuestion()
	{
		m_bVersion = CVoteQuestion_VERSION;
	}

	@Override
	public void decode(VPByteStream is) throws IOException {
		// The version byte is read and discarded; the layout that follows is the same for every
		// version.
		is.readByte(); 
		{
			m_wsQuestion = is.readVPString();

			m_bVoteType = is.readByte();

			// vector deserialize process
			int List_length = is.readInt();
			// Options are added to the existing list, which is not cleared first, so decoding into
			// an already used object keeps its old options.
			for (int i =0 ; i < List_length; i++)
			{
				String wsQ;
				wsQ =  is.readVPString();
				m_wsQuestionList.add(wsQ);
			}
		}
	}

	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		// 兼容旧数据
		decode(is);
	}

	@Override
	public void encode(VPByteStream os) throws IOException {
		// Writes m_bVersion, which the constructor sets to 2.
		os.writeByte(m_bVersion);
		os.writeVPString(m_wsQuestion);
		os.writeByte(m_bVoteType);
		
		// vector Serialize process
		os.writeInt(m_wsQuestionList.size());
		
		int List_Length = m_wsQuestionList.size();
		for (int index = 0; index < List_Length; index++)
		{
			os.writeVPString(m_wsQuestionList.get(index));
		}

	}
}
