/*
 * A networked test object holds one question set, its status and each user's answers keyed by web
 * user id, and keeps copies in step by serializing itself and by replaying named procedure calls.
 * Each mutator (setStatus, clean, addQuestion, addUserAnswer, cleanAns) first changes local state
 * and notifies the optional ICTestEvent callback. Then, when bSendClient is true, it writes the
 * object GUID, the procedure name and, for calls that take an argument, a type tag and the encoded
 * value, and hands the bytes to the net-object client. On the receiving side, parseProperty turns
 * a type tag and bytes into a value, and onCallProcedure maps the name back to the same mutator
 * with bSendClient false. decode and encode read and write the same field order, delegating each
 * answer to CUserAnswer.
 */
package pelbezo.exam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelbezo.netobj.NetObject;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class CTestObj extends NetObject
{
    final static int CCTestObj_VERSION = 1;
    
    public static final int CTEST_STATUS_INIT = 0;
    public static final int CTEST_STATUS_TESTING = 1;
    public static final int CTEST_STATUS_CLOSE = 2;

    public static final int CTEST_QTYPE_NODEF        = 0; //未定的类型
    public static final int CTEST_QTYPE_ONE_SELECT   = 1; //单选
    public static final int CTEST_QTYPE_MULTI_SELECT = 2; //多选
    public static final int CTEST_QTYPE_JUDGE        = 3; //判断题

    final static int NOBJ_ATTRIB_LOADWITHMEET = 0x00000001;
    
    /**
     * Holds one of the CTEST_STATUS_* values, set by setStatus or read from the stream; any byte
     * is accepted.
     */
    public byte                       m_bStatus = 0;
    public CCQuestion                 m_Question = new CCQuestion();
    /**
     * Keyed by each answer's m_WebUserID, so there is at most one CUserAnswer per user; a later
     * answer for the same id merges into or replaces the earlier one.
     */
    private HashMap<Long, CUserAnswer> m_UserAnswerMap = new HashMap<Long, CUserAnswer>();
    public byte                       m_bVersion = 1;
   
    //以下数据不参加序列化
    private ICTestEvent               m_pCTestEvent;

    //构造函数
    public CTestObj()
    {
        // Plain assignment, so this single flag replaces whatever bits m_dwAttrib held before.
        m_dwAttrib = NOBJ_ATTRIB_LOADWITHMEET;
        m_bStatus = CTEST_STATUS_INIT;
        m_pCTestEvent = null;
    }

    //序列化操作函数
    public void decode(VPByteStream is) throws IOException
    {
        super.decode(is);
        m_bIncludeVersion = true;
        if (m_bIncludeVersion)
        {
            is.readByte(); // version byte, not used
            // Fields follow the order encode writes them: version, status, question, answer count,
            // then the answers.
            m_bStatus = is.readByte();
            m_Question.decode(is);

            // Cleared first so a decode replaces the answers instead of adding to them; answers
            // read with the same user id overwrite one another, and the last one read wins.
            m_UserAnswerMap.clear();
            int dwSize = is.readInt();
            CUserAnswer pUA;
            for (int uIndex = 0; uIndex < dwSize; uIndex++)
            {
                pUA = new CUserAnswer();
                pUA.decode(is);
                m_UserAnswerMap.put(pUA.m_WebUserID, pUA);
            }

        }
        else
        {
            this.decodeOldData(is);
        }

    }
    
    public void encode(VPByteStream os) throws IOException
    {
        super.encode(os);
        os.writeByte(m_bVersion);
        os.writeByte(m_bStatus);
        m_Question.encode(os);
 
        int dwSize = m_UserAnswerMap.size();
        os.writeInt(dwSize);
        // HashMap iteration order is unspecified, so answers may be written in any order; decode
        // rebuilds the map by user id, so the order is not relied on.
        Iterator<Map.Entry<Long, CUserAnswer>> iter = m_UserAnswerMap.entrySet().iterator();
        while (iter.hasNext())
        {
          Map.Entry<Long, CUserAnswer> entry = iter.next();
          Object val = entry.getValue();
          CUserAnswer pUA = (CUserAnswer)val;
          pUA.encode(os);
        }
    }
    
    /**
     * Reads a layout with no version byte and no question: status, answer count, then each answer
     * through CUserAnswer.decodeOldData.
     */
    public void decodeOldData(VPByteStream is) throws IOException
    {
        m_bStatus = is.readByte();
        m_UserAnswerMap.clear();
        int dwSize = is.readInt();
        CUserAnswer pUA;
        for (int uIndex = 0; uIndex < dwSize; uIndex++)
        {
            pUA = new CUserAnswer();
            pUA.decodeOldData(is);
            m_UserAnswerMap.put(pUA.m_WebUserID, pUA);
        }        
    }
    
    //函数
    public String getNetClassName()
    {
        return "CTestObj";
    }
    
    public int getChildObjID(List<String> obj_v,boolean bIncludeDeleted)
    {
        return 0;
    }

    /**
     * The superclass handles its own type tags first, and only a null result falls through to the
     * two exam types here. A stream error while reading either type yields null instead of an
     * exception.
     */
    public Object parseProperty(String strParamType,VPByteStream is)
    {
        Object o = super.parseProperty(strParamType, is);

        if (o == null)
        {
            try
            {
                
                if (strParamType.equalsIgnoreCase("CCQuestion"))
                {
                    // "CCQuestion" is read the way CCQuestion.encode writes it (addQuestion).
                    CCQuestion value = new CCQuestion();
                    value.decode(is);
                    o = (Object) value;
                }

                // Matches what addUserAnswer writes after the "CUserAnswer" tag, starting with the
                // answer's version byte.
                if (strParamType.equalsIgnoreCase("CUserAnswer"))
                {
                    CUserAnswer value = new CUserAnswer();
                    value.decode(is);
                    o = (Object) value;
                }

            }
            catch (IOException e)
            {
                o = null;
            }
        }
        return o;
    }

    /**
     * Each recognised name reruns the matching mutator with bSendClient false, so applying a
     * received call changes local state and fires the callback without sending the call back out.
     * Names compare case-insensitively, and an unknown name does nothing.
     */
    public void onCallProcedure(String strFunName, List<Object> arrParams)
    {
        if (strFunName.equalsIgnoreCase("SetStatus"))
        {
            // The argument must arrive boxed as an Integer and is narrowed to a byte, keeping the
            // low 8 bits; for example, 2 becomes CTEST_STATUS_CLOSE.
            int dds = (Integer)arrParams.get(0);
            Byte dd = (byte)dds;
            this.setStatus(dd, false, 0);
        }

        if (strFunName.equalsIgnoreCase("Clean"))
        {
            this.clean(false, 0);
        }

        if (strFunName.equalsIgnoreCase("AddQuestion"))
        {
            this.addQuestion((CCQuestion) arrParams.get(0), false, 0);
        }     
        
        if (strFunName.equalsIgnoreCase("AddUserAnswer"))
        {            
            this.addUserAnswer((CUserAnswer) arrParams.get(0), false, 0);          
        }

        if (strFunName.equalsIgnoreCase("CleanAns"))
        {
            this.cleanAns(false, 0);
        }
    }

    /**
     * Returns 0 in every case; exceptions from the local update or the callback are swallowed, and
     * the broadcast below still goes out.
     */
    public int setStatus(byte bStatus,boolean bSendClient,int dwUserData)
    {
        int dwResult = 0;
        //操作
        try
        {
            m_bStatus = bStatus;
            // Closing the test also marks each non-null question in the list closed; other
            // statuses leave the bClosed flags as they are, so moving back to testing does not
            // clear them.
            if (bStatus == CTEST_STATUS_CLOSE)
            {
                COneQuestion pOneQuestion;
                int nSize = m_Question.m_ItemList.size();
                for (int nIndex = 0; nIndex < nSize; nIndex++)
                {
                    pOneQuestion = m_Question.m_ItemList.get(nIndex);
                    if (pOneQuestion != null)
                    {
                        pOneQuestion.bClosed = true;
                    }
                }
            }

            if (m_pCTestEvent != null)
            {
                m_pCTestEvent.onCTestSetStatus(bStatus);
            }

        }
        catch (Exception e)
        {
            
        }

        if (bSendClient)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            VPByteStream ledos = new VPByteStreamImpl(os);
            try
            {
                // Message layout: object GUID, procedure name, parameter type tag, value. This matches the
                // "SetStatus" branch of onCallProcedure.
                ledos.writeVPGuid(m_wgObjID);
                ledos.writeVPString("SetStatus");
                ledos.writeVPString("byte");
                ledos.writeByte(m_bStatus);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            this.getNetObjClient().callFunction(os.toByteArray(), false);
        }

        return dwResult;
    }
    
    /**
     * Empties both the question items and the answer map, then notifies; the question's header
     * fields such as m_WebUserID and the start and end times are left unchanged.
     */
    public int clean(boolean bSendClient,int dwUserData)
    {
        int dwResult = 0;
        // 操作 
        try
        {
            m_Question.m_ItemList.clear();
            cleanUserAnswerMap();
            if (m_pCTestEvent != null)
            {
                m_pCTestEvent.onCTestClean();
            }
        }
        catch (Exception e)
        {
        }

        if (bSendClient)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            VPByteStream stream = new VPByteStreamImpl(os);
            try
            {
                stream.writeVPGuid(m_wgObjID);
                stream.writeVPString("Clean");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            this.getNetObjClient().callFunction(os.toByteArray(), false);
        }
        return dwResult;
    }
    
    /**
     * The held question takes the added one's user id, nickname, start time and end time, so after
     * several adds these reflect the last one; its items are then merged in by CCQuestion.append.
     * The broadcast carries the argument as passed, not the merged result.
     */
    public int addQuestion(CCQuestion question,boolean bSendClient,int dwUserData)
    {
        int dwResult = 0;
        //操作
        try
        {
        	m_Question.m_WebUserID = question.m_WebUserID;
            m_Question.m_wsNickName = question.m_wsNickName;
            m_Question.m_dwStartTime = question.m_dwStartTime;
            m_Question.m_dwEndTime = question.m_dwEndTime;
            
            m_Question.append(question);

            if (m_pCTestEvent != null)
            {
                m_pCTestEvent.onCTestAddQuestion();
            }

        }
        catch (Exception e)
        {
        }

        if (bSendClient)
        {   
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            VPByteStream ledos = new VPByteStreamImpl(os);
            try
            {
                ledos.writeVPGuid(m_wgObjID);
                ledos.writeVPString("AddQuestion");
                ledos.writeVPString("CCQuestion");
                question.encode(ledos);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
          this.getNetObjClient().callFunction(os.toByteArray(), false);
        }
        
        return dwResult;
    }
    
    /**
     * An existing entry for the user gets the new nickname and answer time, and its items are
     * merged by questionId. Otherwise a new CUserAnswer filled from the argument through clone is
     * stored, so the map holds its own instance rather than the caller's.
     */
    public int addUserAnswer(CUserAnswer answer,boolean bSendClient,int dwUserData)
    {
        int dwResult = 0;
        //操作
        try
        {
            CUserAnswer pUserAnswer = getUserAnswer(answer.m_WebUserID);
           
           
            if (pUserAnswer != null)
            {
                pUserAnswer.m_WebUserID = answer.m_WebUserID;
                pUserAnswer.m_wsNickName = answer.m_wsNickName;
                pUserAnswer.m_dwAnswerTime = answer.m_dwAnswerTime;
                
                pUserAnswer.append(answer);
            }
            else 
            {
            	CUserAnswer pUserAnswer1 = new CUserAnswer();
            	pUserAnswer1.clone(answer);
            	
                m_UserAnswerMap.put(answer.m_WebUserID, pUserAnswer1);
            }

            if (m_pCTestEvent != null)
            {
                // The callback receives the argument, not the stored or merged entry.
                m_pCTestEvent.onCTestAddUserAnswer(answer);
            }

        }
        catch (Exception e)
        {
        }

        if (bSendClient)
        {   
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            VPByteStream ledos = new VPByteStreamImpl(os);
            try
            {
                ledos.writeVPGuid(m_wgObjID);
                ledos.writeVPString("AddUserAnswer");
                ledos.writeVPString("CUserAnswer");
                answer.encode(ledos);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
          // This broadcast passes true to callFunction, where the other mutators pass false.
          this.getNetObjClient().callFunction(os.toByteArray(), true);
        }
        return dwResult;
    }
    
    /**
     * Clears only the answers and keeps the questions, unlike clean.
     */
    public int cleanAns(boolean bSendClient,int dwUserData)
    {
        int dwResult = 0;
        //操作
        try
        {
            cleanUserAnswerMap();

            if (m_pCTestEvent != null)
            {
                m_pCTestEvent.onCTestCleanAns();
            }
        }
        catch (Exception e)
        {
        }

        if (bSendClient)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            VPByteStream stream = new VPByteStreamImpl(os);
            try
            {
                stream.writeVPGuid(m_wgObjID);
                stream.writeVPString("CleanAns");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
          this.getNetObjClient().callFunction(os.toByteArray(), false);
        }    
        return dwResult;
    }
    
          
    public CCQuestion getQuestion()
    {
        return m_Question;
    }

    public int getAnswerCount()
    {
        return m_UserAnswerMap.size();
    }

    /**
     * The caller's list is cleared and refilled with one id per stored answer, in HashMap order;
     * the return value is its new size, which is 0 when nobody has answered.
     */
    public int getAnswerUsers(ArrayList<Long> arrWebUserID)
    {
        arrWebUserID.clear();
        Iterator<Map.Entry<Long, CUserAnswer>> iter = m_UserAnswerMap.entrySet().iterator();
        while (iter.hasNext())
        {
          Map.Entry<Long, CUserAnswer> entry = iter.next();
          Object val = entry.getValue();
          arrWebUserID.add((((CUserAnswer)val).m_WebUserID));
        }
        return arrWebUserID.size();
    }

    /**
     * Returns the stored instance itself, so changes made through it change this object's state;
     * returns null when the user has no entry.
     */
    public CUserAnswer getUserAnswer(long WebUserID)
    {
        CUserAnswer pUA = null;
        if (m_UserAnswerMap.containsKey(WebUserID) == true)
        {
            pUA = m_UserAnswerMap.get(WebUserID);
        }
        return pUA;
    }

    /**
     * Null when the user has no entry or has no answer for questionId.
     */
    public COneAnswer getUserOneAnswer(long WebUserID, short questionId)
    {
        CUserAnswer pUserAnswer = getUserAnswer(WebUserID);
        if (pUserAnswer == null)
        {
            return null;
        }
        else
        {
            return pUserAnswer.getOneAnswer(questionId);
        }
    }

    public byte getStatus()
    {
        return m_bStatus;
    }

    public void cleanUserAnswerMap()
    {
        m_UserAnswerMap.clear();
    }

    public void setEventCallback(ICTestEvent pCTestEvent)
    {
        m_pCTestEvent = pCTestEvent;
    }

    COneQuestion getOneQuestion(Short questionId)
    {
    	return m_Question.getOneQuestion(questionId); 
    }
}
