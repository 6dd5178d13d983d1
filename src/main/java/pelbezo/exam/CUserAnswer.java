/*
 * One user's answers to a test: web user id, nickname, answer time and a list of per-question
 * answers, written and read field by field in a fixed order, with a version byte first in the
 * current layout. append merges another answer set into this one by questionId, refilling an
 * existing item through clone or adding a new one.
 */
package pelbezo.exam;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class CUserAnswer extends ArchiveObj
{
    public ArrayList<COneAnswer> m_ItemList = new ArrayList<COneAnswer>();
    public long m_WebUserID = 0;
    public String m_wsNickName = "";
    public int m_dwAnswerTime = 0;
    
    public byte m_bVersion = 1;
    
    /**
     * Linear scan that returns the first non-null item with a matching questionId, or null when
     * none matches.
     */
    public COneAnswer getOneAnswer(short questionId)
    {
        COneAnswer pOneAnswer = null;
        COneAnswer pTempOneAnswer;
        
        for (int uIndex = 0; uIndex < m_ItemList.size(); uIndex++)
        {
            pTempOneAnswer = m_ItemList.get(uIndex);
            if (null!=pTempOneAnswer && pTempOneAnswer.questionId == questionId)
            {
                pOneAnswer = pTempOneAnswer;
                break;              
            }
        }
        return  pOneAnswer;
    }      

    public void decode(VPByteStream is) throws IOException
    {
      is.readByte(); // version byte, not used
      m_WebUserID = is.readLong();
      m_wsNickName = is.readVPString();
      m_dwAnswerTime = is.readInt();

      // Decoded items are appended after any already in m_ItemList, so decoding into a used
      // instance keeps its old items.
      int List_length = is.readInt();
       
      for (int i = 0; i < List_length; i++) {                     
    	  COneAnswer coa = new COneAnswer();
    	  coa.decode(is);
         m_ItemList.add(coa);
      }
    }
    
    /**
     * Same layout as decode without the leading version byte; items are still read with
     * COneAnswer.decode.
     */
    public void decodeOldData(VPByteStream is) throws IOException
    {
      m_WebUserID = is.readLong();
      m_wsNickName = is.readVPString();
      m_dwAnswerTime = is.readInt();

      int List_length = is.readInt();
       
      for (int i = 0; i < List_length; i++) {                     
    	  COneAnswer coa = new COneAnswer();
    	  coa.decode(is);
         m_ItemList.add(coa);
      }
    }

    public void encode(VPByteStream os) throws IOException
    {
      os.writeByte(m_bVersion);
      os.writeLong(m_WebUserID);
      os.writeVPString(m_wsNickName);
      os.writeInt(m_dwAnswerTime);
      
      int List_length = m_ItemList.size();
      os.writeInt(List_length);
       
      for (int i = 0; i < List_length; i++) {
    	  COneAnswer coa = m_ItemList.get(i);
    	  coa.encode(os);
      }
    }


   /**
    * For example, holding answers to questions 1 and 2 and appending answers to 2 and 3 refills
    * item 2 through clone and adds a new item for 3, leaving three items.
    */
   void append(CUserAnswer answer)
   {
    COneAnswer pOneAnswer;
    COneAnswer pTempOneAnswer;
    int nSize = answer.m_ItemList.size();
    for(int nIndex = 0; nIndex < nSize; nIndex++)
    {
        pTempOneAnswer = answer.m_ItemList.get(nIndex);
        pOneAnswer = getOneAnswer(pTempOneAnswer.questionId);
        if (pOneAnswer != null)
        {
        	pOneAnswer.clone(pTempOneAnswer);
        }
        else
        {
        	COneAnswer pOneAnswer1 = new COneAnswer();
        	pOneAnswer1.clone(pTempOneAnswer);
        	m_ItemList.add(pOneAnswer1);
        }
    }
  }
}
