/*
 * Handles audio-connection events for the room. Connect stores the reason, stamps the receive time
 * and calls setEvent, while disconnect clears the stamp and hands reconnection to the work thread.
 * 22-byte packets, the size of the work thread's keepalive, refresh the stamp, and all other
 * packets go to the AV engine.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.wcp.IWCPConnection;

final public class RoomWCPConnectionAudioSink extends WCPConnectionSinkBase {

	public int m_dwLastRecvTimeStamp = 0; // 上次收到流包的时间戳VPUtils.timeGetTime()

	public RoomWCPConnectionAudioSink() {
		m_ConType = Room.CONNECTION_TYPE_AUDIO;
	}

	@Override
	public void onConnect(IWCPConnection Connection, int Reason) {

		m_Reason = Reason;
		m_dwLastRecvTimeStamp = VPUtils.timeGetTime();
		setEvent();
	}

	@Override
	public void onDisconnect(IWCPConnection Connection, int Reason) {
		m_dwLastRecvTimeStamp = 0;
		VPLog.logI( "-Audio OnDisconnect Reason=%d", Reason ) ;
		m_RoomWorkThread.postMessage(MtMgrWorkThread.EHandler.OP_ONDISCONNECT,
				m_ConType, Reason, Connection);
	}

	public long m_lastAudioTime=0;
	@Override
	public void onReceive(IWCPConnection Connection, ByteBuffer Received) {

		if ((Received.remaining()) == 22) {
			// 如果是AV的响应消息
			m_dwLastRecvTimeStamp = VPUtils.timeGetTime();
		} else {
			if (m_Room.m_AVEngine != null) {
				// The first packet seeds the clock so its gap is 0; gaps over 200 ms between audio
				// packets are logged.
				if(m_lastAudioTime==0)
					m_lastAudioTime=System.currentTimeMillis();
				
				long curTime=System.currentTimeMillis();
				long timeElapsed=curTime-m_lastAudioTime;
				m_lastAudioTime=curTime;
				
				if(timeElapsed>200){
					VPLog.logW("- audio receive timeElapsed=%d",timeElapsed);
				}
				m_Room.m_AVEngine.IncomingAudioData(Received.array(),Received.remaining());
			}
		}
	}
};
