/*
 * Holds one question set: the poster's web user id and nickname, a start and end time, and a list
 * of COneQuestion items that is serialized in a fixed field order and merged by question id.
 * Append folds another set's items into this one, and the three lookup methods each scan the list
 * linearly for the first non-null item whose id matches.
 */
package pelbezo.classtest;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class CCQusetion extends ArchiveObj {
	public ArrayList<COneQuestion> m_ItemList = new ArrayList<COneQuestion>();
	long m_WebUserID = 0;
	String m_wsNickName = "";
	int m_dwStartTime = 0;
	int m_dwEndTime = 0;
	Byte m_bVersion = 1;
	
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		m_bVersion = is.readByte();	
		m_WebUserID = is.readLong();
		m_wsNickName = is.readVPString();
		m_dwStartTime = is.readInt();
		m_dwEndTime = is.readInt();
		m_ItemList = (ArrayList<COneQuestion>) is.readVPObjList(COneQuestion.class);
	}

	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeLong(m_WebUserID);
		os.writeVPString(m_wsNickName);
		os.writeInt(m_dwStartTime);
		os.writeInt(m_dwEndTime);
		os.writeVPObjList(m_ItemList);
		
	}
	
	/**
	 * Merges by questionId: for example, stored ids [1,2] plus incoming [2,3] calls clone on entry
	 * 2 with the incoming item and appends a new entry for 3, giving [1,2,3]. Stored items absent
	 * from the incoming set are kept, and the header fields are not touched here.
	 */
	public void Append(CCQusetion question) {
		int nSize = question.m_ItemList.size();
		for (int nIndex = 0; nIndex<nSize; nIndex++) {
			COneQuestion pOneTempQuestion = question.m_ItemList.get(nIndex);
			COneQuestion pOneQuestion = GetOneQuestion(pOneTempQuestion.questionId);
			if (pOneQuestion != null) {
				pOneQuestion.clone(pOneTempQuestion);
			}else {
				COneQuestion pOneQuestion1 = new COneQuestion();
				pOneQuestion1.clone(pOneTempQuestion);
				m_ItemList.add(pOneQuestion1);
			}
		}

	}
	
	/**
	 * Returns null when nothing matches; a null questionId fails on unboxing as soon as a non-null
	 * item is compared.
	 */
	public COneQuestion GetOneQuestion(Short questionId) {
		COneQuestion pOneQuestion = null;
		int nSize = m_ItemList.size();
		for (int uIndex = 0; uIndex<nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion != null) {
				if (pTempOneQuestion.questionId == questionId) {
					pOneQuestion = pTempOneQuestion;
					break;
				}
			}
		}
		return pOneQuestion;
	}
	
	/**
	 * A miss returns 0, the same value as a stored standard answer of 0.
	 */
	public int GetOneQuestionStdAnswer(Short questionId) {
		int iStdAnswer = 0;
		int nSize = m_ItemList.size();
		for (int uIndex = 0; uIndex<nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion != null) {
				if (pTempOneQuestion.questionId == questionId) {
					COneQuestion pOneQuestion = pTempOneQuestion;
					iStdAnswer = pOneQuestion.dwStdAsnwer;
					break;
				}
			}
		}
		return iStdAnswer;
	}

	/**
	 * The matched byte mark is widened to float, and a miss returns 0.
	 */
	public float GetOneQuestionMark(Short questionId) {
		byte bTestMark = 0;
		int nSize = m_ItemList.size();
		for (int uIndex = 0; uIndex<nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion != null) {
				if (pTempOneQuestion.questionId == questionId) {
					COneQuestion pOneQuestion = pTempOneQuestion;
					bTestMark = pOneQuestion.bTestMark;
					break;
				}
			}
		}
		return bTestMark;
	}


	public int GetQuestionSize() {
		return m_ItemList.size();
	}
}
