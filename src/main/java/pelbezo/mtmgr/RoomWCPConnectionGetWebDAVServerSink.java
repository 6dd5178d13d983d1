/*
 * Serves one WebDAV server query. Connect stores the reason and calls setEvent, and a matching
 * response decoded into m_ResPDU also calls setEvent. A failed decode leaves m_ResPDU null without
 * signalling, other commands are ignored, and disconnect does nothing.
 */
package pelbezo.mtmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.GetWebDAVServerResPDU;
import pelbezo.wcp.IWCPConnection;

public class RoomWCPConnectionGetWebDAVServerSink extends WCPConnectionSinkBase
{
	public GetWebDAVServerResPDU m_ResPDU = null ;
	
	public void onConnect( IWCPConnection Connection, int Reason )
	{
		m_Reason = Reason ;
		setEvent() ;
	}

	public void onReceive( IWCPConnection Connection, ByteBuffer Received )
	{
		Received.order( ByteOrder.LITTLE_ENDIAN ) ;
		if ( Received.getShort(0) == CMD_PDU_Value.CMD_GETWEBDAVSERVERRES_PDU ) // WebDAV服务器响应
		{
			m_ResPDU = new GetWebDAVServerResPDU() ;
			boolean bRet = m_ResPDU.decode( Received ) ;
			if ( bRet )
			{
				setEvent() ;
			}
			else
			{
				m_ResPDU = null ;
			}
		}
	}
	
	public void onDisconnect( IWCPConnection Connection, int Reason )
	{
	}
};
