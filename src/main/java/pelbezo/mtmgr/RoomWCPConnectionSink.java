/*
 * Minimal connection sink: connect and disconnect do nothing, and each received buffer is decoded
 * as a server-info response whose result is then discarded.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;

import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.IWCPConnectionSink;

public class RoomWCPConnectionSink implements IWCPConnectionSink
{

    public void onConnect( IWCPConnection Connection, int Reason )
    {


    }

    public void onReceive( IWCPConnection Connection, ByteBuffer Received )
    {
        GetServerInfoResPDU PDU = new GetServerInfoResPDU() ;
        PDU.decode(Received) ;
    }
    
    public void onDisconnect( IWCPConnection Connection, int Reason )
    {
        
    }

}
