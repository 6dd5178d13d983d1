/*
 * Dispatches each command-connection packet on its leading 16-bit command, read at absolute offset
 * 0 so the decoders still see the whole packet. Join notifications are decoded, record the user ID
 * on success and call setEvent. Bulk data is reassembled per channel, negative commands go to the
 * room sink as they are, and other commands are logged. Disconnects are posted to the work thread.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyJoinMeetingPUD;
import pelbezo.wcp.IWCPConnection;

final public class RoomWCPConnectionCommandSink extends WCPConnectionSinkBase {
	public NotifyJoinMeetingPUD m_ResPDU;

	/**
	 * One receiver per bulk channel, kept across transfers because a zero start position restarts
	 * it.
	 */
	public Map<Byte, BulkDataReceiver> m_BulkDataReceiverMap = new HashMap<Byte, BulkDataReceiver>();

	public RoomWCPConnectionCommandSink() {
		m_ConType = Room.CONNECTION_TYPE_CMD;
	}

	@Override
	public void onConnect(IWCPConnection Connection, int Reason) {
		m_Reason = Reason;
		setEvent();
	}

	@Override
	public void onReceive(IWCPConnection Connection, ByteBuffer Received) {
		Received.order(ByteOrder.LITTLE_ENDIAN);

		short cmd = Received.getShort(0);

		if (cmd == CMD_PDU_Value.CMD_Notify_JoinMeeting) { // 加入会议通知
			m_ResPDU = new NotifyJoinMeetingPUD();
			boolean bRet = m_ResPDU.decode(Received);
			if (bRet) {
				if (m_ResPDU.dwResult == 0) {
					MeetingMgr.getInstance().setMyUserID(m_ResPDU.dwUserID) ;
				}
				// Called for any notification that decodes, so waiters also see failure codes in
				// m_ResPDU.dwResult.
				setEvent();
			} else {
				m_ResPDU = null;
			}
		} else if (cmd == CMD_PDU_Value.CMD_SendBulkData) { // 如果是大数据
			// After the 2-byte command, the header's first little-endian word begins with the
			// channel byte, so offset 2 holds the low 8 bits of dwChannelID.
			Byte dwChannelID = Received.get(2) ; // ChannelID 在第三个字节上

			BulkDataReceiver pBulkDataReceiver = m_BulkDataReceiverMap
					.get(dwChannelID);
			if (pBulkDataReceiver == null) {
				pBulkDataReceiver = new BulkDataReceiver();
				m_BulkDataReceiverMap.put(dwChannelID, pBulkDataReceiver);
			}

			pBulkDataReceiver.pushSinglePacket(Received);

			ByteBuffer WholePacket = pBulkDataReceiver.getWholePacket();

			if (WholePacket != null && m_Room.m_RoomSink != null) {
				m_Room.m_RoomSink.onReceiveBulkData(m_ConType, WholePacket,
						cmd);
			}
		} else if (cmd < 0) {
			if (m_Room.m_RoomSink != null)
				m_Room.m_RoomSink.onReceive(m_ConType, Received, cmd);
		} else {
			VPLog.logW( "OnReceive Unknown cmd:0x%04x Len=%d", cmd, Received.remaining() ) ;
		}
	}

	@Override
	public void onDisconnect(IWCPConnection Connection, int Reason) {
		m_RoomWorkThread.postMessage(MtMgrWorkThread.EHandler.OP_ONDISCONNECT,
				m_ConType, Reason, Connection);
	}
};
