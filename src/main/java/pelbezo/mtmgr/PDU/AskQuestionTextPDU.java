/*
 * Carries a text answer to one question under CMD_QUESTION_TEXTANSWER_PDU. After the shared
 * header, the question id, text state byte, answerer web id, answerer nick name and answer text
 * are written and read in that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class AskQuestionTextPDU extends IPDU {
    
    
    public int m_dwQuesID = 0;
    public Byte m_bTextState = 0;
    public long m_AnswerWebID = 0;
    public String m_szAnswerNickName = new String();
    public String m_szAnswer = new String();

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_QUESTION_TEXTANSWER_PDU;
    };

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) return false;
        
        Dest.putInt(m_dwQuesID);
        // Unlike AskQuestionInfo, the answer fields are always present here, whatever the text
        // state holds.
        Dest.put(m_bTextState.byteValue());
        Dest.putLong(m_AnswerWebID);
        WriteString(Dest, m_szAnswerNickName);
        WriteString(Dest, m_szAnswer);
        
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        if (!BaseDecode(Src)) return false;
        
        m_dwQuesID = Src.getInt();
        m_bTextState = Src.get();
        m_AnswerWebID = Src.getLong();
        m_szAnswerNickName = ReadString(Src);
        m_szAnswer = ReadString(Src);
        
        return true;
    }

}
