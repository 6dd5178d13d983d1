/*
 * Holds one question record and reads or writes it inside an enclosing PDU, whose ReadString and
 * WriteString helpers handle the string fields. The order is id, count, web id, nick name, content
 * and state, then start and end times only when IPDU.getPDUVersion() is at or above 825372726.
 * After that come the text state and, only when that state is 2, the answer block. Encode and
 * decode test the same conditions, so a record decodes correctly only under the version it was
 * encoded with.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class AskQuestionInfo {

    public int m_dwQuesID = 0;
    public int m_iAboutTimes = 0;
    public long  m_QuesWebID = 0;
    public String m_szNickName = new String();
    public String m_content = new String();
    public byte m_bState = 0;
    public int m_uStartTime = 0;
    public int m_uEndTime = 0;
    public byte m_bTextState = 0;
    public long m_AnswerWebID = 0;
    public String m_szAnswerNickName = new String();
    public String m_szAnswer = new String();
    
    public AskQuestionInfo()
    {
        m_dwQuesID = 0;
        m_iAboutTimes = 0;
        m_QuesWebID = 0;
        m_szNickName = new String();
        m_content = new String();
        m_bState = 0;
        m_uStartTime = 0;
        m_uEndTime = 0;
        m_bTextState = 0;
        m_AnswerWebID = 0;
        m_szAnswerNickName = new String();
        m_szAnswer = new String();
    }
    
    public void decode(IPDU PDU,ByteBuffer Src)
    {
        m_dwQuesID = Src.getInt();
        this.m_iAboutTimes = Src.getInt();
        m_QuesWebID = Src.getLong();
        this.m_szNickName = PDU.ReadString(Src);
        this.m_content = PDU.ReadString(Src);
        this.m_bState = Src.get();
        
        if (IPDU.getPDUVersion() >= 825372726) {
            this.m_uStartTime = Src.getInt();
            this.m_uEndTime = Src.getInt();
        }
        else {
            this.m_uStartTime = 0;
            this.m_uEndTime = 0;
        }
        
                
        m_bTextState = Src.get();
        // A text state of 2 is the only value followed by the answer web id, answer nick name and
        // answer text; any other state ends the record.
        if (2 == m_bTextState)
        {
            m_AnswerWebID = Src.getLong();
            this.m_szAnswerNickName = PDU.ReadString(Src);
            this.m_szAnswer = PDU.ReadString(Src);
        }
    }
    
    public void encode(IPDU PDU,ByteBuffer Dest)
    {
        
        Dest.putInt(this.m_dwQuesID);
        Dest.putInt(this.m_iAboutTimes);
        Dest.putLong(m_QuesWebID);
        PDU.WriteString(Dest, m_szNickName);
        PDU.WriteString(Dest,m_content);
        Dest.put(m_bState);
        
        if (IPDU.getPDUVersion() >= 825372726) {
            Dest.putInt(m_uStartTime);
            Dest.putInt(m_uEndTime);
        }
        
        Dest.put(m_bTextState);
        if (2 == m_bTextState)
        {
            Dest.putLong(m_AnswerWebID);
            PDU.WriteString(Dest,m_szAnswerNickName);
            PDU.WriteString(Dest, m_szAnswer);
        }
    }
     
}
