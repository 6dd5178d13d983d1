/*
 * Holds one exam's question set with its owner, time window and attribute bits, and serializes it
 * through VPByteStream in a versioned layout. decode and encode mirror each other: a version byte,
 * the owner id, nickname, start and end times, the COneQuestion list, and then the attribute int,
 * which only version 2 and later carry. append merges another set into this one by question id,
 * and each lookup method walks m_ItemList in order, skipping null entries.
 */
package pelbezo.exam;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class CCQuestion extends ArchiveObj
{
	public ArrayList<COneQuestion> m_ItemList	= new ArrayList<COneQuestion>();
	public long m_WebUserID  = 0;
	public String m_wsNickName = "";

    public int m_dwStartTime = 0;
    public int m_dwEndTime = 0;
    
    //属性
    public int m_dwAttributes=0;
    
    //----------------------------------------------编码
    public Byte m_bVersion = 2;
    
	@Override
	public void decode(VPByteStream is) throws IOException {
		// The version byte decides whether the trailing attribute int is present; encode writes
		// m_bVersion first so this reader sees it.
		byte bReadVersion = is.readByte();		// V1 / V2
	    
		m_WebUserID = is.readLong();
		m_wsNickName =  is.readVPString();
		m_dwStartTime = is.readInt();
		m_dwEndTime = is.readInt();
		m_ItemList = (ArrayList<COneQuestion>)is.readVPObjList(COneQuestion.class);
		// Version 1 data ends after the list, and because QUESTION_ATTRIB_BASE and QA_SEEANSWER
		// are both 0x01, such data decodes with the see-answer bit on.
		if(bReadVersion >= 2){
			m_dwAttributes = is.readInt();
		}else{
			// 旧版本数据没有属性字段
			m_dwAttributes = QUESTION_ATTRIB_BASE;
		}
	}
	@Override
	public void encode(VPByteStream os) throws IOException {
		// The attribute int is always written, so the version byte written here has to stay 2 or
		// higher for decode to read it back.
		os.writeByte(m_bVersion);				// V2
		os.writeLong(m_WebUserID);
		os.writeVPString(m_wsNickName);
		os.writeInt(m_dwStartTime);
		os.writeInt(m_dwEndTime);
		os.writeVPObjList(m_ItemList);
		os.writeInt(m_dwAttributes);
	}
	
	public static final int QUESTION_ATTRIB_BASE	= 0x01;
	public static final int QA_SEEANSWER			= 0x01;		// 查看答案的权限
	
	
	///////////////////////////////////////////////////////////////////
	
	public void append(CCQuestion pInfo)
	{
		// Merges by questionId: an item with the same id is overwritten through clone, otherwise a
		// new COneQuestion is filled by clone and appended, so pInfo's own objects are never put
		// into this list.
		int nSize = pInfo.m_ItemList.size();
		COneQuestion pOneQuestion;
		for (int nIndex = 0 ;nIndex < nSize; nIndex++) {
			COneQuestion pOneTempQuestion = pInfo.m_ItemList.get(nIndex);
			pOneQuestion = getOneQuestion(pOneTempQuestion.questionId);
			if (pOneQuestion != null)
				pOneQuestion.clone(pOneTempQuestion);
			else
			{
				COneQuestion pNewQuestion = new COneQuestion();
				pNewQuestion.clone(pOneTempQuestion);
				this.m_ItemList.add(pNewQuestion);
			}
		}
		
	}
	
	public void setAttribute(int dwAttribute, boolean bSetOrErase)
	{
		// true ORs the bits in and false clears them with the inverted mask; all other bits keep
		// their value.
		if (bSetOrErase)
			m_dwAttributes |= dwAttribute;
		else
			m_dwAttributes &= (~dwAttribute);
	}
	
	
	public boolean getAttribute(int dwAttribute)
	{
		// True only when every bit of the mask is set, e.g. attributes 0x01 with mask 0x03 give
		// false; a mask of 0 always gives true.
		return ((m_dwAttributes & dwAttribute) == dwAttribute);
	}

	
	public COneQuestion getOneQuestion(Short questionId)
	{
		COneQuestion pOneQuestion = null;
		int nSize = this.m_ItemList.size();
		
		for (int uIndex = 0 ;uIndex < nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion == null) continue;
			// The boxed Short is unboxed for this comparison, so a null id throws
			// NullPointerException once a non-null item is reached; the method returns null when
			// no id matches.
			if (pTempOneQuestion.questionId == questionId) {
				pOneQuestion = pTempOneQuestion;
				break;
			}
		}
		return pOneQuestion;
	}

	public int getOneQuestionStdAnswer(Short questionId)
	{
		// An unknown id returns 0, which the caller cannot tell apart from a stored standard
		// answer of 0.
		int	iStdAnswer = 0;
		int nSize = this.m_ItemList.size();
		
		for (int uIndex = 0 ;uIndex < nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion == null) continue;
			if (pTempOneQuestion.questionId == questionId) {
				COneQuestion pOneQuestion = pTempOneQuestion;
                iStdAnswer = pOneQuestion.dwStdAsnwer;
				break;
			}
		}
		return iStdAnswer;		
	}
	
	
	
	public float getOneQuestionMark(Short questionId)
	{
		float fTestMark = 0;
		int nSize = this.m_ItemList.size();
		
		for (int uIndex = 0 ;uIndex < nSize; uIndex++) {
			COneQuestion pTempOneQuestion = m_ItemList.get(uIndex);
			if (pTempOneQuestion == null) continue;
			if (pTempOneQuestion.questionId == questionId) {
				COneQuestion pOneQuestion = pTempOneQuestion;
				// Joins the whole and hundredths parts, e.g. bTestMark 3 and bCentiTestMark 50
				// give 3.5; an unknown id gives 0.
				fTestMark = pOneQuestion.bTestMark + ((float)pOneQuestion.bCentiTestMark)/100;
				break;
			}
		}
		return fTestMark;
	}
	
	public int getQuestionSize()
	{
		return this.m_ItemList.size();
	}
}
