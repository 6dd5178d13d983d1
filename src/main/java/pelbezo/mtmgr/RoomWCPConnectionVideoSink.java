/*
 * Handles a room's video connection. A connect wakes any thread blocked in waitFor, and a
 * disconnect is posted to the room work thread as OP_ONDISCONNECT. Received packets are either RTT
 * reports, which update m_VideoRTT and the last receive time, or video frames, which go to the
 * room's AV engine.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wcp.IWCPConnection;

public final class RoomWCPConnectionVideoSink extends WCPConnectionSinkBase {
    public int m_dwLastRecvTimeStamp=0;
    public RTT m_VideoRTT;
    
    public RoomWCPConnectionVideoSink()
    {
        m_ConType = Room.CONNECTION_TYPE_VIDEO;
        m_VideoRTT=new RTT();
    }
    
    @Override
    public void onConnect(IWCPConnection Connection,int Reason) {
    	m_Reason=Reason;
    	m_dwLastRecvTimeStamp=VPUtils.timeGetTime();
    	setEvent();
    }

    @Override
    public void onDisconnect(IWCPConnection Connection,int Reason) {
    	m_dwLastRecvTimeStamp=0;
    	VPLog.logI("-Video OnDisconnect Reason=%d", Integer.valueOf(Reason));
    	m_RoomWorkThread.postMessage(MtMgrWorkThread.EHandler.OP_ONDISCONNECT, m_ConType, Reason, Connection);
    }

    @Override
    public void onReceive(IWCPConnection Connection, ByteBuffer Received) {
        // With no AV engine, every packet is dropped, RTT reports included.
        if (m_Room.m_AVEngine == null)
        {
            return;
        }
        
        // A 22-byte packet is an RTT report; anything else is video data
        if (Received.remaining() == 22) 
        {
            // The report is little-endian: a command int, two skipped ints, a timestamp and the
            // proxy-to-room-server RTT, which leaves two trailing bytes unread.
            Received.order(ByteOrder.LITTLE_ENDIAN);
        	int dwCmd=Received.getInt();
            if (dwCmd == 4)
            {
            	Received.getInt();
            	Received.getInt();
            	int dwTimeStamp=Received.getInt();
            	int dwProxyToRoomserverRTT=Received.getInt();
            	// Round trip is local time minus the packet's timestamp plus the proxy leg; for
            	// example, now 5000, timestamp 4880 and proxy RTT 30 give 150.
            	int dwNetworkRTT = VPUtils.timeGetTime() - dwTimeStamp+dwProxyToRoomserverRTT;
            	m_dwLastRecvTimeStamp=VPUtils.timeGetTime();
                m_VideoRTT.setRTT(dwNetworkRTT);
            }
        }
        else
        {
            // Frames that arrive while the remote video view is not shown, or before the main
            // activity or its controller exists, are discarded.
            if (iMeetingApp.getInstance().getIMainActivity() != null
                    && iMeetingApp.getInstance().getIMainActivity().getVideoViewController()
                    != null && iMeetingApp.getInstance().getIMainActivity()
                    .getVideoViewController().isRemoteVideoViewShowed())
            {
                m_Room.m_AVEngine.IncomingVideoDataExt(Received.array(), Received.remaining());
            }
        }
    }    
    
}
