/*
 * Holds common state for connection sinks: the connection type, the room and work thread they
 * report to, the last reason code, and a one-shot flag that lets one thread block in waitFor until
 * another calls setEvent.
 */
package pelbezo.mtmgr;

import pelbezo.wcp.IWCPConnectionSink;

public abstract class WCPConnectionSinkBase implements IWCPConnectionSink {

    public byte m_ConType;
    public MtMgrWorkThread m_RoomWorkThread;
    public int m_Reason = 14;
    public Room m_Room;
    
    // Set by setEvent() so that a later waitFor() returns at once
    private boolean m_bNotifyed = false;
    
    public void setRoomThread(MtMgrWorkThread RoomWorkThread)
    {
        m_RoomWorkThread = RoomWorkThread;
    }
    
    public void setRoom(Room Room)
    {
        m_Room = Room;
    }
    
    public void setEvent() {
        synchronized (this) {
            m_bNotifyed=true;
            this.notify();
        }
    }
    
    public void waitFor(int nMillSec)
    {
        synchronized (this) {
            try {
                // The flag is checked first so a setEvent that ran before waitFor is not missed;
                // as with Object.wait, a timeout of 0 waits with no limit.
                if(!m_bNotifyed) this.wait(nMillSec);
            } catch (InterruptedException e) {//DO_NOTHING
            }
            m_bNotifyed=false;
        }
    }
}
