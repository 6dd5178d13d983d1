/*
 * Carries a list of questions under CMD_ASK_QUESTION. After the shared header come the requesting
 * user id, a type byte and a total, then a one-byte count and that many AskQuestionInfo records.
 * Each record is written or read through this PDU's string helpers.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AskQuestionPDU extends IPDU {
    
    public int m_ReqUserID;
    public Byte m_bType;
    public int m_dwQuesTotal;
    public ArrayList<AskQuestionInfo> m_QuesVec = new ArrayList<AskQuestionInfo>();
    
    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_ASK_QUESTION;
        
    };
    
    
    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) return false;
        
        Dest.putInt(m_ReqUserID);
        // m_bType is a boxed Byte with no default, so it must be set before encode or unboxing
        // throws.
        Dest.put(m_bType.byteValue());
        Dest.putInt(m_dwQuesTotal);
        // The count is sent as one unsigned byte, so at most the first 255 questions are sent.
        byte ncount = (byte)Math.min(m_QuesVec.size(), 0xFF);
        Dest.put(ncount);
        
        for (int i = 0; i < (ncount & 0xFF); i++)
        {
            AskQuestionInfo QsInfor = m_QuesVec.get(i);
            QsInfor.encode(this, Dest);
        }
        
        return true;
    }
    
    @Override
    public boolean decode(ByteBuffer  Src) {
        if (!BaseDecode(Src)) return false;
        
        m_ReqUserID = Src.getInt();
        m_bType = Src.get();
        m_dwQuesTotal = Src.getInt();
        
        // Masking reads the count as 0 to 255, so a byte of 0xC8 means 200 records rather than
        // -56.
        int ncount = Src.get() & 0xFF;
        for (int i = 0; i < ncount; i++)
        {
            AskQuestionInfo QsInfo = new AskQuestionInfo();
            QsInfo.decode(this, Src);
            m_QuesVec.add(QsInfo);
        }

        return true;
    }

}
