/*
 * Receives callbacks from the room connection and routes them by command number. Each incoming PDU
 * goes first to a Handler registered for its command, posted as a Message; only if none exists is
 * it passed to an IPDUReceiver, called directly on the receiving thread. Bulk data and user calls
 * are forwarded to a main-thread handler. Losing the command connection cleans the connection and
 * asks the room to log in again once, guarded by a flag in MeetingMgr.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.IRoomSink;
import pelbezo.mtmgr.Room;

public class RoomSink implements IRoomSink {
    /**
     * Both maps are keyed by command number, and each is locked on itself for every read and
     * write.
     */
    private Map<Short, IPDUReceiver> m_MapPDUReceiver;
    private Map<Short, Handler> m_MapPDUHandler;
    public IRoom m_Room = null;

    public RoomSink() {
        m_MapPDUReceiver = new TreeMap<Short, IPDUReceiver>();// 按命令号保存的PDU接收者
        m_MapPDUHandler = new TreeMap<Short, Handler>();// 按命令号保存的PDU处理Handler
    }

    @Override
    public void onDisconnect(byte ConnType, int Reason) {
        // Only the command connection triggers cleanup and relogin; disconnects of other
        // connection types are ignored.
        if (ConnType == Room.CONNECTION_TYPE_CMD) {
            VPLog.logW("RoomSink OnDisconnect " + ConnType);
            if (!m_Room.isConnCleaned()) {
                VPLog.logI("CleanConn");
                m_Room.cleanConn(ConnType);
            }
            // m_bPostRelogin is set to 1 before posting, so later disconnects do not post again
            // until something resets it to 0.
            if (ConnType == Room.CONNECTION_TYPE_CMD && m_Room.isConnCleaned() && MeetingMgr.getInstance().m_bPostRelogin == 0) {
                MeetingMgr.getInstance().m_bPostRelogin = 1;
                VPLog.logI("PostRelogin");
                m_Room.postRelogin();
            }
        }
    }

    @Override
    public void onReceive(byte ConnType, ByteBuffer Received, short cmd) {
        // Handler registrations take precedence; an IPDUReceiver for the same command is reached
        // only when no Handler is registered.
        boolean bDispached = dispatchPDU(ConnType, Received, cmd);
        if (!bDispached)
            dispatchPDU2(ConnType, Received, cmd);
    }

    @Override
    public void onReceiveBulkData(byte ConnType, ByteBuffer Received, short cmd) {
        if (m_MainThreadMsgHandler != null) {
            // what is MTM_RECV_BULKDATA, arg1 the connection type, arg2 the command and obj the
            // buffer; nothing is sent when no main handler is set.
            Message Msg = m_MainThreadMsgHandler.obtainMessage(MeetingMgr.MTM_RECV_BULKDATA, ConnType, cmd, Received);
            m_MainThreadMsgHandler.sendMessage(Msg);
        }
    }

    private Handler m_MainThreadMsgHandler = null;

    public boolean setMainThreadHandler(Handler MsgHandler) {
        m_MainThreadMsgHandler = MsgHandler;
        return true;
    }

    private boolean setPDUReceiver(short nCmd, IPDUReceiver Receiver) {
        synchronized (m_MapPDUReceiver) {
            IPDUReceiver OldReceiver = m_MapPDUReceiver.get(nCmd);
            if (OldReceiver != null)
                m_MapPDUReceiver.remove(nCmd);
            m_MapPDUReceiver.put(nCmd, Receiver);
            return true;
        }
    }

    /**
     * Registering replaces any earlier handler for the command, so only the last registrant
     * receives it.
     */
    public boolean setPDUReceiver(short nCmd, Handler Receiver) {
        synchronized (m_MapPDUHandler) {
            Handler OldHandler = m_MapPDUHandler.get(nCmd);
            if (OldHandler != null)
                m_MapPDUHandler.remove(nCmd);
            m_MapPDUHandler.put(nCmd, Receiver);
            return true;
        }
    }

    public boolean dispatchPDU(byte ConnType, ByteBuffer Received, short cmd) {
        Handler Receiver;
        synchronized (m_MapPDUHandler) {
            Receiver = m_MapPDUHandler.get(cmd);
            if (Receiver == null)
                return false;
        }
        // The command becomes what, the connection type arg1 and the buffer's remaining byte count
        // arg2; the send happens outside the lock.
        Message M = Receiver.obtainMessage(cmd, (int) ConnType,
                Received.remaining(), Received);
        Receiver.sendMessage(M);

        return true;
    }

    public boolean dispatchPDU2(byte ConnType, ByteBuffer Received, short cmd) {
        IPDUReceiver Receiver;
        synchronized (m_MapPDUReceiver) {
            Receiver = m_MapPDUReceiver.get(cmd);
            if (Receiver == null)
                return false;
        }
        // Runs synchronously on the thread that delivered the PDU.
        Receiver.onReceivePDU(Received, ConnType);
        return true;
    }

    public void setRoom(IRoom Room) {
        m_Room = Room;
    }

    @Override
    public void onUserCall(int nReason, int UserData, Object UserObj) {
        if (m_MainThreadMsgHandler != null) {
            // Posted with what 3, the reason as arg1 and the user data as arg2.
            Message Msg = m_MainThreadMsgHandler.obtainMessage(3, nReason, UserData, UserObj);
            m_MainThreadMsgHandler.sendMessage(Msg);
        }
    }

    @Override
    public void onRelogin() {
        MeetingMgr.getInstance().onRelogin();
    }
}
