/*
 * Holds one shared vote: an ordered list of questions, a map from web user id to that user's
 * answers, and a theme, show-user flag, voting status and start time. Local changes go through
 * ansQuestion, ansAppend, setVoteStatus and cleanAns. Each one updates the state, may notify the
 * registered IVoteEvent, and, when bSendClient is true, serializes a procedure call and hands it
 * to the net object client. Remote calls arrive in onCallProcedure, which replays status changes
 * and answer clearing but does not apply answer calls. encode and decode carry the whole state,
 * and the version byte decides whether the start time is on the wire.
 */
package pelbezo.vote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.netobj.NetObject;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class CVoteNetObject extends NetObject
{
	static final int CVoteNetObject_VERSION = 6;
	
	/**
	 * Attribute bit that the constructor stores in m_dwAttrib.
	 */
	static final int	 NOBJ_ATTRIB_LOADWITHMEET	= 0x00000001;
	
	/**
	 * Question order matters: each user's answer list is indexed by position in this list, so
	 * removing a question shifts the index that every stored answer refers to.
	 */
	public ArrayList<CVoteQuestion>			m_VoteQuestList = new ArrayList<CVoteQuestion>();
	/**
	 * Holds at most one entry per web user id; a later answer from the same user updates that
	 * entry instead of adding another.
	 */
	public HashMap<Long, CVoteUserAnswer>	m_VoteAnswerMap = new HashMap<Long, CVoteUserAnswer>();
	
	/**
	 * Format version written by encode; only 0x06 and above adds the start-time field.
	 */
	public byte					m_bVoteVer;
	/**
	 * VoteMgr treats 1 as voting open and 2 as closed.
	 */
	public int 					m_bVoting;			/// 是否正在投票
	public int					m_bShowUser;		/// 是否显示用户名
	public int                  m_uStartTime;
	
	private IVoteEvent			m_pVoteEvent;

	public String			m_wsTheme;
	
	public CVoteNetObject()
	{
	    m_dwAttrib = NOBJ_ATTRIB_LOADWITHMEET;
	    // Picks the highest vote format the current PDU version allows, checking the thresholds
	    // from highest to lowest.
	    if (IPDU.getPDUVersion() >= 0x31323036)
	   		m_bVoteVer = 0x06;
	    else if(IPDU.getPDUVersion() >= 0x31323034)
	    {
	    	m_bVoteVer = 0x05;
	    }
	    else
	    {
	    	m_bVoteVer = 0x04;
	    }

		m_bVoting = 0;
		m_bShowUser = 0;
		m_pVoteEvent = null;
		
		m_wsTheme = "";
	}

	@Override
	public String getNetClassName() {
		return "CVoteNetObject";
	}
	
	@Override
	public int getChildObjID(List<String> obj_v, boolean bIncludeDeleted)
	{
		return 0;
	}
	
	
	@Override
	public Object parseProperty(String strParamType, VPByteStream is) {

		// The base class gets the first try; the two vote types are parsed by name, ignoring case,
		// only when it returns null. Unknown names and decode failures both yield null rather than
		// a partly read object.
		Object obj = super.parseProperty(strParamType, is);
		try
		{
			if ( obj == null ) {
				if (strParamType.equalsIgnoreCase("CVoteUserAnswer")) {   //CVoteUserAnswer
					CVoteUserAnswer value;
					value = new CVoteUserAnswer();
					value.decode(is);
					obj = value;
				}
				else if(strParamType.equalsIgnoreCase("CVoteQuestion")) {						//CVoteQuestion
					CVoteQuestion value = new CVoteQuestion();
					value.decode(is);
					obj = value;
				}
			}
		} catch (IOException e) {
			obj = null;
		}
		
		return obj;
	}

	@Override
	public void onCallProcedure(String strFunName, List<Object> arrParams) {

		
		// Replays pass bSendClient false so that a call received from the network is not broadcast
		// again.
		if(strFunName.equalsIgnoreCase("AnsQuestion"))
		{
			// answers from other clients are not applied here
		}
		else if(strFunName.equalsIgnoreCase("AnsAppend"))
		{
			// answers from other clients are not applied here
		}
		else if(strFunName.equalsIgnoreCase("SetVoteStatus"))
		{
			// The argument goes through its string form, so any boxed number that prints as an
			// integer is accepted.
			setVoteStatus(Integer.valueOf(String.valueOf(arrParams.get(0))), false, 0);
		}
		else if(strFunName.equalsIgnoreCase("CleanAns"))
		{
			cleanAns(false, 0);
		}
	}
	
	/**
	 * Records one numeric answer for one question; dwResult is always 0. Any exception in the
	 * update is swallowed, and the broadcast below still runs.
	 */
	public int ansQuestion(String wsNickName, int dwQuesIndex, int dwAnswer, long ullWebUserID, boolean bSendClient, int dwUserData)
	{
		int dwResult = 0;

		try
		{
			if(m_VoteAnswerMap.containsKey(ullWebUserID) == true)
			{
				CVoteUserAnswer user_ans = m_VoteAnswerMap.get(ullWebUserID);
				user_ans.m_ullWebUserID = ullWebUserID;
				user_ans.m_wsNickName = wsNickName;
				// For an existing user, the loop below pads the list with default answers up to
				// the question count so the set at dwQuesIndex lands inside it; for example, with
				// 3 questions and 1 stored answer, answering index 2 pads to 3 entries first.
				CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
				Answer.m_bText = 0;
				// Only the low 16 bits are kept, so 0x10005 is stored as 5.
				Answer.m_wAsnwer = (short)(dwAnswer & 0xFFFF);
				while(user_ans.m_AnswerList.size() < m_VoteQuestList.size()) user_ans.m_AnswerList.add(new CVoteUserOneAnswer());
				user_ans.m_AnswerList.set(dwQuesIndex, Answer);
			}
			else
			{
				CVoteUserAnswer user_ans = new CVoteUserAnswer();
				user_ans.m_ullWebUserID = ullWebUserID;
				user_ans.m_wsNickName = wsNickName;
				// A new user's list is sized to the current question count before the set, since
				// ArrayList.set cannot grow the list.
				user_ans.prepare(m_VoteQuestList.size());
				
				
				CVoteUserOneAnswer Answer = new CVoteUserOneAnswer();
				Answer.m_bText = 0;
				Answer.m_wAsnwer = (short)(dwAnswer & 0xFFFF);
				user_ans.m_AnswerList.set(dwQuesIndex, Answer);
				m_VoteAnswerMap.put(ullWebUserID, user_ans);
			}
		}
		catch(Exception e)
		{

		}

		if(bSendClient == true) ///broadcast to client
		{
		  // Payload layout: object id, procedure name, then each argument as a type-name string
		  // followed by its value. The other broadcasting methods use the same layout.
		  ByteArrayOutputStream os = new ByteArrayOutputStream();

			  VPByteStream ledos = new VPByteStreamImpl(os);
			  try {
				ledos.writeVPGuid(m_wgObjID);
				ledos.writeVPString("AnsQuestion");

				ledos.writeVPString("WString");
				ledos.writeVPString(wsNickName);

				ledos.writeVPString("DWORD");
				ledos.writeInt(dwQuesIndex);

				ledos.writeVPString("DWORD");
				ledos.writeInt(dwAnswer);
	
				ledos.writeVPString("ULONGLONG");
				ledos.writeLong(ullWebUserID);

			} catch (IOException e) {
				e.printStackTrace();
			}
		  
		  byte[] content = os.toByteArray();
		  
		  getNetObjClient().callFunction(content, true);
		}
		
		return dwResult;
	}
	
	
	public int ansAppend(CVoteUserAnswer objUserAnswer, boolean bSendClient, int dwUserData)
	{
		int dwResult = 0;

		try
		{
			// The whole incoming answer is copied with clone into the stored entry. An existing
			// entry object is reused, so references already held to it see the new content.
			if(m_VoteAnswerMap.containsKey(objUserAnswer.m_ullWebUserID) == true)
			{
				CVoteUserAnswer user_ans = m_VoteAnswerMap.get(objUserAnswer.m_ullWebUserID);
				user_ans.clone(objUserAnswer);
			}
			else
			{
				CVoteUserAnswer user_ans = new CVoteUserAnswer();
				user_ans.clone(objUserAnswer);
				m_VoteAnswerMap.put(objUserAnswer.m_ullWebUserID, user_ans);
			}
		}
		catch(Exception e)
		{
		}

		if(bSendClient == true) ///broadcast to client
		{
			  ByteArrayOutputStream os = new ByteArrayOutputStream();

			  VPByteStream ledos = new VPByteStreamImpl(os);
			  try {
				ledos.writeVPGuid(m_wgObjID);
				ledos.writeVPString("AnsAppend");

	            ledos.writeVPString("CVoteUserAnswer");
	            // The answer writes its own version byte, so receivers decode it with whichever
	            // per-answer format that version selects.
	            objUserAnswer.encode(ledos);

			  } catch (IOException e) {
								e.printStackTrace();
			  }

			  byte[] content = os.toByteArray();
			  
			  getNetObjClient().callFunction(content, true);
		}
		
		return dwResult;
	}
	
	
	
	public int setVoteStatus(int bVoting, boolean bSendClient, int dwUserData)
	{
		int dwResult = 0;

		int bOldStatus = m_bVoting;
		
		// The new status is stored before the event fires, so a listener that calls getVoteStatus
		// sees it; the old status is passed so the listener can tell transitions apart.
		m_bVoting = bVoting;

		try
		{
			if(m_pVoteEvent != null)
			{
				m_pVoteEvent.onVoteSetStatus(bVoting,  bOldStatus);
			}
		}
		catch(Exception e)
		{
		}

		if(bSendClient == true) ///broadcast to client
		{
			  ByteArrayOutputStream os = new ByteArrayOutputStream();

			  VPByteStream ledos = new VPByteStreamImpl(os);
			  try
			  {
				ledos.writeVPGuid(m_wgObjID);

				ledos.writeVPString("SetVoteStatus");

				ledos.writeVPString("int");
				ledos.writeInt(bVoting);

			  } catch (IOException e) {
								e.printStackTrace();
			  }
			  
			  byte[] content = os.toByteArray();

			  // This is the only broadcast that passes false as the second argument to
			  // callFunction.
			  getNetObjClient().callFunction(content, false);
		}
		
		return dwResult;
	}
	
	

	public int cleanAns(boolean bSendClient, int dwUserData)
	{
		int dwResult = 0;
		try
		{

			// Only answers are cleared; the question list stays.
			m_VoteAnswerMap.clear();
		  
			if(m_pVoteEvent != null)
			{ 
				m_pVoteEvent.onVoteCleanAns(); 
			}

		}
		catch(Exception e)
		{
		}

		if(bSendClient == true) ///broadcast to client
		{
			  ByteArrayOutputStream os = new ByteArrayOutputStream();

			  VPByteStream ledos = new VPByteStreamImpl(os);
			  try
			  {
				ledos.writeVPGuid(m_wgObjID);

				ledos.writeVPString("CleanAns");

			  } catch (IOException e) {
								e.printStackTrace();
			  }

			  byte[] content = os.toByteArray();

			  getNetObjClient().callFunction(content, true);
		}

		return dwResult;
	}

	
	///获得某个用户的答案
	public CVoteUserAnswer getUserAnswer(long ullWebUserID)
	{
		// Returns null when the user has not answered.
		return m_VoteAnswerMap.containsKey(ullWebUserID) == true ? m_VoteAnswerMap.get(ullWebUserID) : null;
	}

	///获取投票问题的个数
	public int getQuestionCount()
	{
		return m_VoteQuestList.size();
	}

	///添加一个投票问题
	public void addVoteQuestion(CVoteQuestion pQuestion)
	{
		m_VoteQuestList.add(pQuestion);
	}

	///删除一个投票问题
	public void deleteVoteQuestion(int dwIndex)
	{
		// An out-of-range index is ignored; a valid removal shifts later questions down by one.
		if(dwIndex < m_VoteQuestList.size() && dwIndex >= 0)
		{
			m_VoteQuestList.remove(dwIndex);
		}
	}

	///获取一个投票问题对象
	public CVoteQuestion getVoteQuestion(int dwIndex)
	{
		return ((m_VoteQuestList.size() == 0) || (dwIndex >= m_VoteQuestList.size()) || (dwIndex < 0)) ? null : m_VoteQuestList.get(dwIndex);
	}

	///通过标题获取投票问题对象
	public CVoteQuestion getVoteQuestionByStr(String strText)
	{
		// The copy throws on a null argument. A null entry ends the search with null, even if a
		// later entry would match.
		String wsText = new String(strText);
		CVoteQuestion pQuestion = null;
		for(int i = 0; i < m_VoteQuestList.size(); i++)
		{
			///获取一个投票问题对象
			pQuestion = m_VoteQuestList.get(i);
			if(pQuestion == null)
			{
				return null;
			}
			if(wsText.equals(pQuestion.m_wsQuestion))
			{
				return pQuestion;
			}
		}
		return null;
	}

	///通过标题删除投票问题
	public void deleteVoteQuestionByStr(String strText)
	{
		CVoteQuestion pQuestion = null;
		for(int i = 0; i < m_VoteQuestList.size(); i++)
		{
			pQuestion = m_VoteQuestList.get(i);
			// A null strText matches questions with a null title. The i-- rechecks the same slot
			// after removal shifts the list; with matches at 1 and 2, removing index 1 moves the
			// second match to 1, and it is removed on the next pass.
			if(pQuestion != null && (strText == null ? pQuestion.m_wsQuestion == null : strText.equals(pQuestion.m_wsQuestion)))
			{
				m_VoteQuestList.remove(i);
				i--;
			}
		}
	}

	///获取投票状态
	public int getVoteStatus()
	{
		return m_bVoting;
	}

	///清除投票问题列表
	public void cleanAnswerList()
	{
		// Clears the question list, not the answer map.
		m_VoteQuestList.clear();
	}
	
	@Override
	public void decode(VPByteStream is) throws IOException {
		super.decode(is);
		// The version comes from the stream, not from m_bVoteVer, so data written in another
		// format decodes correctly; m_bVoteVer itself is not changed. The field order must mirror
		// encode.
		byte bVoteVer = is.readByte();
		m_wsTheme = is.readVPString();

		m_VoteAnswerMap.clear();
		m_VoteQuestList.clear();
		m_bShowUser = is.readInt();
		m_bVoting = is.readInt();
		// Older data carries no start time, so m_uStartTime keeps its previous value.
		if(bVoteVer >= 0x06)
		{
			m_uStartTime = is.readInt();
		}
		// The list read from the stream replaces the field instead of being added to it.
		m_VoteQuestList = (ArrayList) is.readVPObjList(CVoteQuestion.class);
		int dwSize = is.readInt();
		int uIndex = 0;
		for(; uIndex < dwSize; ++uIndex)
		{
			CVoteUserAnswer user_ans = new CVoteUserAnswer();
			user_ans.decode(is);
			// Keys are rebuilt from each answer's own id; if an id repeats, the last one read
			// wins.
			m_VoteAnswerMap.put(user_ans.m_ullWebUserID, user_ans);
		}
	}
	
	@Override
	public void encode(VPByteStream os) throws IOException {
		super.encode(os);
		
		os.writeByte(m_bVoteVer) ;
		os.writeVPString(m_wsTheme);
		os.writeInt(m_bShowUser); 
		os.writeInt(m_bVoting);
		
		if (m_bVoteVer >= 0x06) ///做版本控制
		{
			os.writeInt(m_uStartTime);
		}

		os.writeVPObjList(m_VoteQuestList);

		// Only the count and the values are written, because each answer carries its own web user
		// id, which decode uses as the key.
		int dwSize = m_VoteAnswerMap.size();
		os.writeInt(dwSize);
		Iterator<Map.Entry<Long, CVoteUserAnswer>> it = m_VoteAnswerMap.entrySet().iterator();
		Map.Entry<Long, CVoteUserAnswer> entry;
		Long key;
		CVoteUserAnswer answer;
		while(it.hasNext())
		{
			entry = it.next();
			key = entry.getKey();
			answer = entry.getValue();
			answer.encode(os);
		}
		
		
	}
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		// 兼容旧数据
		decode(is);
	}

	/**
	 * VoteMgr registers itself here; passing null turns off status and clear notifications.
	 */
	public void setEventCallback(IVoteEvent pVoteEvent)
	{
		m_pVoteEvent = pVoteEvent;
	}

	
	public String getThemeString()
	{
		return m_wsTheme;
	}
	
}
