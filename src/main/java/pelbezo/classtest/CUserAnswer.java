/*
 * One user's answers: web user id, nickname, answer time and a list of COneAnswer items,
 * serialized behind a version byte and looked up and merged by question id.
 */
package pelbezo.classtest;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class CUserAnswer extends ArchiveObj {
	public ArrayList<COneAnswer> m_ItemList = new ArrayList<COneAnswer>();
	public long m_WebUserID = 0;
	public String m_wsNickName = "";
	public int m_dwAnswerTime = 0;
	public byte m_bVersion = 1;
	
	/**
	 * Scans linearly and returns the first non-null item with a matching id, or null.
	 */
	public COneAnswer GetOneAnswer(short questionId) {
		COneAnswer pOneAnswer = null;
		for (int uIndex = 0; uIndex < m_ItemList.size(); uIndex++) {
			COneAnswer pTempOneAnswer = m_ItemList.get(uIndex);
			if (pTempOneAnswer != null) {
				if (pTempOneAnswer.questionId == questionId) {
					pOneAnswer = pTempOneAnswer;
					break;
				}
			}
			
		}
		return pOneAnswer;
	}
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		is.readByte();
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
	
	/**
	 * Uses the same layout without the leading version byte, but each item is still read by
	 * COneAnswer.decode, which expects its own version byte.
	 */
	public void decodeOldData(LEDataInput is) throws IOException {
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

	
	@Override
	public void encode(LEDataOutput os) throws IOException {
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
	 * Merges the same way as CCQusetion.Append. A matching question id calls clone on the stored
	 * answer; otherwise a new COneAnswer is passed to clone and appended. For example, stored [5]
	 * plus incoming [5,7] gives [5,7].
	 */
	void Append(CUserAnswer answer) {
		int nSize = answer.m_ItemList.size();
		for (int nIndex = 0; nIndex<nSize; nIndex++) {
			COneAnswer pTempOneAnswer = answer.m_ItemList.get(nIndex);
			COneAnswer pOneAnswer = GetOneAnswer(pTempOneAnswer.questionId);
			if (pOneAnswer != null) {
				pOneAnswer.clone(pTempOneAnswer);
			}else {
				COneAnswer pOneAnswer1 = new COneAnswer();
				pOneAnswer1.clone(pTempOneAnswer);
				m_ItemList.add(pOneAnswer1);
			}
		}
	}
	

}
