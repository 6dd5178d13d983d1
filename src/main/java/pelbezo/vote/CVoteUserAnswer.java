/*
 * Holds one participant's answers, one CVoteUserOneAnswer per question index, together with the
 * web user id and nickname. The version byte, chosen from the PDU version, decides how each answer
 * is encoded: version 3 and above writes a tagged numeric-or-text form, and older versions write
 * only the numeric short. decode follows the version byte it reads, not this object's own, so it
 * accepts either format.
 */
package pelbezo.vote;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class CVoteUserAnswer extends ArchiveObj
{
	public long                               		m_ullWebUserID;          ///用户标识
	public String                                  m_wsNickName;            ///昵称
	
	public ArrayList<CVoteUserOneAnswer>       m_AnswerList = new ArrayList<CVoteUserOneAnswer>();       ///针对一个问题回复的答案

	public byte					m_bVersion;
	
	public CVoteUserAnswer()
	{
	    // A PDU version at or above this threshold selects the tagged per-answer format.
	    if(IPDU.getPDUVersion() >= 0x31323034)
	        m_bVersion = 0x03;
	    else
	        m_bVersion = 0x02;
	}

	static final int CVoteUserAnswer_VERSION = 3;
	
	/**
	 * Resets the list to wSize default answers (numeric 0, empty text) so that indexes 0 to
	 * wSize-1 can be filled with set; zero or a negative size leaves the list empty.
	 */
	public void prepare(int wSize)
	{
		{
		  m_AnswerList.clear();
		}
		{
		  int uIndex = 0;
		  for(; uIndex < wSize; ++uIndex)
		  {
			CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
		    m_AnswerList.add(Answer);
		  }
		}
	}

	public short getAnswer(short wQuestionID)
	{
		// An index past the end returns 0, the same value a default, unanswered slot holds.
		return  m_AnswerList.size() > 0 && wQuestionID<m_AnswerList.size() ? m_AnswerList.get(wQuestionID).m_wAsnwer : 0;
	}
	
	public String getAnswerText(short wQuestionID)
	{
		return  m_AnswerList.size() > 0 && wQuestionID<m_AnswerList.size()?m_AnswerList.get(wQuestionID).m_wsAsnwerText : "";
	}

	/**
	 * Adds at the end rather than at a question index, so positions follow call order; the value
	 * is masked to 16 bits.
	 */
	public void append(int dwAnswer)
	{
		CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
		Answer.m_bText = 0;
		Answer.m_wAsnwer = (short)(dwAnswer & 0xFFFF);
	    m_AnswerList.add(Answer);
	}
	
	public void appendText(String strAnswerText)
	{
		CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
		Answer.m_bText = 1;
		Answer.m_wsAsnwerText =strAnswerText;
	    m_AnswerList.add(Answer);
	}
	
	@Override
	public  void decode(VPByteStream is) throws IOException
	{
		byte bReadVersion = is.readByte();
		{
		  m_wsNickName = is.readVPString();

		  m_ullWebUserID = is.readLong();

		  m_AnswerList.clear();
		  // The count is read as a short to match the writeShort in encode.
		  short wSize = is.readShort();
		  prepare(wSize);
		  int uIndex = 0;
		  for(; uIndex < (int)wSize; ++uIndex)
		  {
			  CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
  	          // Version 3 and above carries a text/number tag per answer; older data is a bare
  	          // short per answer.
  	          if(bReadVersion >= 0x03)
  	          {
  	        	Answer.decode(is);
  	          }
  	          else
  	          {
  	        	Answer.decodeOldData(is);
  	          }
			  
  	        m_AnswerList.set(uIndex, Answer);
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
		os.writeByte(m_bVersion);
		os.writeVPString(m_wsNickName);
		os.writeLong(m_ullWebUserID);
		// The count is written before the loop, so a reader expects exactly this many answers.
		os.writeShort(m_AnswerList.size());
		int uIndex = 0;
		CVoteUserOneAnswer Answer;
		for(; uIndex < m_AnswerList.size(); ++uIndex)
		{
			Answer = m_AnswerList.get(uIndex);
			if(Answer != null)
			{
			   if(m_bVersion >= 0x03)
				   Answer.encode(os);
			   else
				   Answer.encodeOldData(os);
			}
		}
	}
}
