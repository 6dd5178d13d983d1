/*
 * Serves the server-info query the same way: connect stores the reason and calls setEvent. Only a
 * matching response that decodes sets m_ResPDU and calls setEvent, a failed decode leaves it null,
 * and disconnect does nothing.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.wcp.IWCPConnection;

final public class RoomWCPConnectionLoginSink extends WCPConnectionSinkBase {
	public GetServerInfoResPDU m_ResPDU;

	public void onConnect(IWCPConnection Connection, int Reason) {
		m_Reason = Reason;
		setEvent();
	}

	public void onReceive(IWCPConnection Connection, ByteBuffer Received) {
		Received.order(ByteOrder.LITTLE_ENDIAN);
		if (Received.getShort(0) == CMD_PDU_Value.CMD_GETSERVERINFORESEX_PDU) { // 服务器信息响应
			m_ResPDU = new GetServerInfoResPDU();
			boolean bRet = m_ResPDU.decode(Received);
			if (bRet) {
				setEvent();
			} else {
				m_ResPDU = null;
			}
		}
	}

	public void onDisconnect(IWCPConnection Connection, int Reason) {

	}
};
