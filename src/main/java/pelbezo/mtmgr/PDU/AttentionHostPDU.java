/*
 * A PDU that carries one text message under the CMD_Call_Presenter command. init sets the command,
 * encode writes the base header and then the string, and decode reads them back in the same order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class AttentionHostPDU extends IPDU {
    public String m_szAttentionMsg;

    public AttentionHostPDU() {

    }

    @Override
    public void init() {
        m_Cmd = CMD_PDU_Value.CMD_Call_Presenter;
    }

    @Override
    public boolean encode(ByteBuffer Dest) {
        if (!BaseEncode(Dest)) {
            return false;
        }
        WriteString(Dest, m_szAttentionMsg);
        return true;
    }

    @Override
    public boolean decode(ByteBuffer Src) {
        // If the base header fails to decode, the method returns before it reads the message.
        if (!BaseDecode(Src)) {
            return false;
        }
        m_szAttentionMsg = ReadString(Src);
        return true;
    }
}
