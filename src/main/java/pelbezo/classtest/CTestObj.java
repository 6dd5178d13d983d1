/*
 * A networked test session: a status, one CCQusetion question set and a map from web user id to
 * that user's CUserAnswer. Each mutator (SetStatus, Clean, AddQuestion, AddUserAnswer, CleanAns)
 * first changes local state and notifies the optional ICTestEvent callback. When bSendClient is
 * set, it then serializes a call message and hands it to GetNetObjClient().callFunction. Calls
 * arriving through onCallProcedure run the same mutators with bSendClient false, and ParseProperty
 * turns their encoded arguments back into objects. encode and decode carry the whole state after
 * the base NetObject fields.
 */
package pelbezo.classtest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;
import pelbezo.netobj.LEDataOutputStream;
import pelbezo.netobj.NetObject;

public class CTestObj extends NetObject {
	
	final static int CCTestObj_VERSION = 1;
	final static int CTEST_QTYPE_NODEF = 0;
	final static int CTEST_QTYPE_ONE_SELECT = 1;
	final static int CTEST_QTYPE_MULTI_SELECT = 2;
	final static int CTEST_QTYPE_JUDGE = 3;
	
	/**
	 * Status codes stored in m_bStatus; in this class only CTEST_STATUS_CLOSE has a side effect,
	 * in SetStatus.
	 */
	final static int CTEST_STATUS_INIT = 0;
	final static int CTEST_STATUS_TESTING = 1;
	final static int CTEST_STATUS_CLOSE = 2;
	
	static final int NOBJ_ATTRIB_LOADWITHMEET = 0x1;

	
	public byte m_bStatus 		= 0;
	public CCQusetion m_Question = new CCQusetion();
	/**
	 * Keyed by CUserAnswer.m_WebUserID, so each user has at most one entry. HashMap iteration
	 * order is unspecified, and it sets the order of encoded answers and of GetAnswerUsers
	 * results.
	 */
	private HashMap<Long, CUserAnswer> m_UserAnswerMap = new HashMap<Long, CUserAnswer>();
	
	public byte m_bVersion = CCTestObj_VERSION;
	private ICTestEvent m_pCTestEvent = null;
	
	public CTestObj() {
		m_dwAttrib = NOBJ_ATTRIB_LOADWITHMEET;
		m_bStatus = CTEST_STATUS_INIT;
		m_pCTestEvent = null;
	}
	
	@Override
	public void decode(LEDataInput is) throws IOException {
		super.decode(is);
		
		m_bIncludeVersion = true;
		if (m_bIncludeVersion) {
			is.readByte();
			m_bStatus  = is.readByte();
			m_Question.decode(is);
	        // The map is cleared first, so decode replaces rather than merges; a later answer with
	        // an already seen user id replaces the earlier one.
	        m_UserAnswerMap.clear();   
	        int dwSize	  = is.readInt();
	        for (int uIndex = 0; uIndex < dwSize; uIndex++) {
	        	CUserAnswer pUA = new CUserAnswer();
				pUA.decode(is);
				m_UserAnswerMap.put(pUA.m_WebUserID, pUA);
	        }
		}else {
			decodeOldData(is);
		}
	}

	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		// Layout after the base fields: version, status, question set, an int count, then each
		// answer in map iteration order; decode reads them back in this order.
		super.encode(os);
		
		os.writeByte(m_bVersion);
		os.writeByte(m_bStatus);
		m_Question.encode(os);
		
		int dwSize = m_UserAnswerMap.size();
		os.writeInt(dwSize);
		
		Iterator<Map.Entry<Long, CUserAnswer>> iter = m_UserAnswerMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<Long, CUserAnswer> entry = iter.next();
			entry.getKey();
			Object val = entry.getValue();
			CUserAnswer pUA = (CUserAnswer)val;
			pUA.encode(os);
		}
	}

	@Override
	public void decodeOldData(LEDataInput is) throws IOException {
		// This layout is the status, count and answers with no version byte and no question set,
		// and each answer is read in its own old layout.
		m_bStatus = is.readByte();
        m_UserAnswerMap.clear();   
        int dwSize	  = is.readInt();
        for (int uIndex = 0; uIndex < dwSize; uIndex++) {
        	CUserAnswer pUA = new CUserAnswer();
			pUA.decodeOldData(is);
			m_UserAnswerMap.put(pUA.m_WebUserID, pUA);
        }
	}
	
	@Override
	public String GetNetClassName() {
		return "CTestObj";
	}

	@Override
	public int GetChildObjID(List<String> obj_v, boolean bIncludeDeleted) {
		return 0;
	}

	@Override
	public Object ParseProperty(String strParamType, LEDataInput is) {
		// The base class gets the first try, and only a null result leads to the three type names
		// here, matched case-insensitively. "CCQuestion" yields a bare ArrayList of COneQuestion
		// read as an int count plus items, while "CCQusetion" yields a whole CCQusetion. An
		// IOException or an unknown name returns null.
		Object o = super.ParseProperty(strParamType, is);
		if (o == null) {
			try {
				if (strParamType.equalsIgnoreCase("CCQuestion")) {
					ArrayList<COneQuestion> value = new ArrayList<COneQuestion>();
					int List_Length = is.readInt();
					for (int index = 0; index < List_Length; index++) {
						COneQuestion COQ = new COneQuestion();
						COQ.decode(is);
						value.add(COQ);
					}
					o = value;
				}
				if (strParamType.equalsIgnoreCase("CCQusetion")) {
					CCQusetion value = new CCQusetion();
					value.decode(is);
					o = value;
				}
				if (strParamType.equalsIgnoreCase("CUserAnswer")) {
					CUserAnswer value = new CUserAnswer();
					value.decode(is);
					o = value;
				}
				
			} catch (IOException e) {
				o = null;
			}
		}
		return o;
	}

	@Override
	public void onCallProcedure(String strFunName, List<Object> arrParams) {
		// Names match case-insensitively and every handler passes bSendClient false, so a call
		// received here changes local state without sending a message again. The SetStatus
		// argument arrives as an Integer and is narrowed to byte; for example, 2 becomes
		// CTEST_STATUS_CLOSE.
		if (strFunName.equalsIgnoreCase("SetStatus")) {
			int dds = (Integer) arrParams.get(0);
			Byte dd = (byte)dds;
			SetStatus(dd, false, 0);
		}
		if (strFunName.equalsIgnoreCase("Clean")) {
			Clean(false, 0);
		}
		if (strFunName.equalsIgnoreCase("AddQuestion")) {
			AddQuestion((CCQusetion)(arrParams.get(0)),false, 0);
		}
		
		if (strFunName.equalsIgnoreCase("AddUserAnswer")) {
			AddUserAnswer((CUserAnswer)arrParams.get(0), false, 0);
		}
		
		if (strFunName.equalsIgnoreCase("CleanAns")) {
			CleanAns(false, 0);
		}
	}

	/**
	 * For CTEST_STATUS_CLOSE only, every non-null question gets bClosed set; other codes leave the
	 * flags unchanged. Exceptions from this step or from the callback are swallowed, and the
	 * result is always 0.
	 */
	public int SetStatus(byte bStatus, boolean bSendClient, int dwUserData) {
		int dwResult = 0;
		try {
			m_bStatus = bStatus;
			
			if (bStatus ==  CTEST_STATUS_CLOSE) {
				int nSize = m_Question.m_ItemList.size();
				for (int nIndex = 0; nIndex<nSize; nIndex++) {
					COneQuestion pOneQuestion = m_Question.m_ItemList.get(nIndex);
					if (pOneQuestion != null) {
						pOneQuestion.bClosed = true;
					}
				}
			}
			
			if (m_pCTestEvent != null) {
				m_pCTestEvent.OnCTestSetStatus(bStatus);
			}
			
		}catch(Exception e) {
			//No dump
		}
		
		// The message holds the procedure name, the type name "byte" and the status. It is sent
		// even if the local step threw.
		if (bSendClient) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream(os);
			try {
				ledos.writeVPString("SetStatus");
				ledos.writeVPString("byte");
				ledos.writeByte(m_bStatus);
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetNetObjClient().callFunction(os.toByteArray(), false);
		}
		return dwResult;
	}
	
	/**
	 * Empties the question list and the answer map but keeps the question set's user id, nickname
	 * and times. It fires OnCTestClean, the same event that CleanAns fires.
	 */
	public int Clean(boolean bSendClient, int dwUserData) {
		int dwResult = 0;
		try {
			m_Question.m_ItemList.clear();
			CleanUserAnswerMap();
			
			if (m_pCTestEvent != null) {
				m_pCTestEvent.OnCTestClean();
			}
		}catch(Exception e) {
			
		}
		
		if (bSendClient) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput output = new LEDataOutputStream(os);
			try {
				output.writeVPString("Clean");
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetNetObjClient().callFunction(os.toByteArray(), false);
		}
		
		return dwResult;
	}
	
	/**
	 * The stored set's header fields are overwritten by the incoming ones, then the items merge by
	 * question id through CCQusetion.Append, so earlier questions missing from the incoming set
	 * remain.
	 */
	public int AddQuestion(CCQusetion question, boolean bSendClient, int dwUserData) {
		int dwResult = 0;
		try {
			m_Question.m_WebUserID = question.m_WebUserID;
			m_Question.m_wsNickName = question.m_wsNickName;
			m_Question.m_dwStartTime = question.m_dwStartTime;
			m_Question.m_dwEndTime = question.m_dwEndTime;
			m_Question.Append(question);
			
			if (m_pCTestEvent != null) {
				m_pCTestEvent.OnCTestAddQuestion();
			}
		}catch(Exception e) {
			
		}
		
		if (bSendClient) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream(os);
			try {
				// The message holds the object id, the procedure name, the type name that
				// ParseProperty matches, and the incoming set rather than the merged one.
				ledos.writeVPGuid(m_wgObjID);
				ledos.writeVPString("AddQuestion");
				ledos.writeVPString("CCQusetion");
				question.encode(ledos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetNetObjClient().callFunction(os.toByteArray(), false);
		}
		
		
		return dwResult;
	}
	
	/**
	 * An existing user entry gets its id, nickname and time replaced and its answers merged by
	 * question id. A new user gets a fresh CUserAnswer, which is passed to clone with the argument
	 * and stored under the argument's id. The callback receives the argument, not the stored
	 * entry.
	 */
	public int AddUserAnswer(CUserAnswer answer, boolean bSendClient, int dwUserData) {
		int dwResult = 0;
		try {
			CUserAnswer pUserAnswer = GetUserAnswer(answer.m_WebUserID);
			if (pUserAnswer != null) {
				pUserAnswer.m_WebUserID = answer.m_WebUserID;
				pUserAnswer.m_wsNickName = answer.m_wsNickName;
				pUserAnswer.m_dwAnswerTime = answer.m_dwAnswerTime;
				pUserAnswer.Append(answer);	
			}else {
				CUserAnswer pUserAnswer1 = new CUserAnswer();
				pUserAnswer1.clone(answer);
				m_UserAnswerMap.put(answer.m_WebUserID, pUserAnswer1);
				
			}
			
			if(m_pCTestEvent != null){
				m_pCTestEvent.OnCTestAddUserAnswer(answer);
			}
			
		}catch(Exception e) {
			
		}

		if (bSendClient) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream(os);
			try {
				ledos.writeVPGuid(m_wgObjID);
				ledos.writeVPString("AddUserAnswer");
				ledos.writeVPString("CUserAnswer");
				answer.encode(ledos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetNetObjClient().callFunction(os.toByteArray(), true);
		}
		
		
		return dwResult;
	}
	
	
	/**
	 * Clears only the answers and leaves the questions in place.
	 */
	public int CleanAns(boolean bSendClient, int dwUserData) {
		int dwResult = 0;
		try {
			CleanUserAnswerMap();
			
			if (m_pCTestEvent != null) {
				m_pCTestEvent.OnCTestClean();
			}
		}catch(Exception e) {
			
		}
		
		if (bSendClient) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput output = new LEDataOutputStream(os);
			try {
				output.writeVPString("CleanAns");
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetNetObjClient().callFunction(os.toByteArray(), false);
		}
		
		return dwResult;
	}
	
	
	public CCQusetion GetQuestion() {
		return m_Question;
	}
	
	public int GetAnswerCount() {
		int i = m_UserAnswerMap.size();
		return i;
	}
	
	/**
	 * Clears the caller's list first, adds one id per stored answer in map iteration order, and
	 * returns that count.
	 */
	public int GetAnswerUsers(ArrayList<Long> arrWebUserID) {
		arrWebUserID.clear();
		Iterator<Map.Entry<Long, CUserAnswer>> iter = m_UserAnswerMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, CUserAnswer> entry = iter.next();
			entry.getKey();
			Object val = entry.getValue();
			CUserAnswer pUA = (CUserAnswer)val;
			arrWebUserID.add(pUA.m_WebUserID);
		}
		
		return arrWebUserID.size();
	}
	
	public CUserAnswer GetUserAnswer(long WebUserID) {
		CUserAnswer pUA = null;
		if (m_UserAnswerMap.containsKey(WebUserID)) 
			pUA = m_UserAnswerMap.get(WebUserID);
		
		return pUA;
	}
	
	/**
	 * Returns null when the user has no entry or has no answer for that question.
	 */
	public COneAnswer GetUserOneAnswer(long WebUserID, short questionId) {
		CUserAnswer pUserAnswer = GetUserAnswer(WebUserID);
		if (pUserAnswer == null) {
			return null;
		}
		
		return pUserAnswer.GetOneAnswer(questionId);
	}
	
	public byte GetStatus() { return m_bStatus; }
	
	public void CleanUserAnswerMap() {
		m_UserAnswerMap.clear();
	}
	
	public void SetEventCallback(ICTestEvent pCTestEvent) {
		m_pCTestEvent = pCTestEvent;
	}
	
	COneQuestion GetOneQuestion(Short questionId) {
		return m_Question.GetOneQuestion(questionId);
	}
	
	
	
}
