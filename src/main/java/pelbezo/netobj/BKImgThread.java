/*
 * Runs a background thread with its own Looper that downloads images over HTTP, one request at a
 * time, and reports each result to a NetObjClientImpl. Init starts the thread and blocks until run
 * has created the handler, so GetImgFromHttp can post as soon as Init returns. OnGetImg builds the
 * request URL from the server address and IDs held by the client, then posts a BKImgNode with what
 * 1 carrying either the bytes or a failure flag. An idle handler keeps posting OP_IDLE, which
 * sleeps 20 ms, and OP_EXIT quits the loop.
 */
package pelbezo.netobj;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pelbezo.common.VPLog;

public class BKImgThread implements Runnable 
{
	/**
	 * Set by run while holding this monitor; Init waits on it so that m_Handler is non-null before
	 * Init returns.
	 */
	private boolean m_bThreadCreated = false;
    public class EHandler extends Handler
    {
        public static final int OP_GET_IMG = 1;
        public static final int OP_IDLE = 2;
        public static final int OP_EXIT = 100;
 
        public EHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
        	int nMsg = msg.what;
        	
			switch(nMsg)
			{
			case OP_GET_IMG:
				{
					OnGetImg( msg );
				}
				break;
			case OP_IDLE:
				{
					OnIdle();
			        try 
			        {
						Thread.sleep(20);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case OP_EXIT:
				// Quitting the Looper makes Looper.loop() in run return, which ends the thread.
				getLooper().quit();
				break;
			}            
        }
    };
    
	private EHandler m_Handler = null;

	private NetObjClientImpl m_pNetObjClient = null;
	
	public BKImgThread()
	{

	}
	
	/**
	 * Always returns 0, and blocks until the worker thread has its handler ready.
	 */
	public int Init( NetObjClientImpl pNetObjClient )
	{
		m_pNetObjClient = pNetObjClient;
		Thread T = new Thread(this);
		T.start();
		T.setName("netobj.BKImgThread");
		
		synchronized(this) 
		{
			try 
			{
				// The while loop re-checks the flag, so a spurious wakeup cannot let Init return
				// early.
				while (!m_bThreadCreated) 
				{
					this.wait();
				}
			} catch( InterruptedException e)
			{}
		}

		return 0;
	}

	public void run()
	{
		Looper.prepare();

		Looper me = Looper.myLooper();
		m_Handler = new EHandler(me);
		
		MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler()
        {
            @Override
            public boolean queueIdle()
            {
            	Message M = m_Handler.obtainMessage(EHandler.OP_IDLE, 0, 0, null);
        		m_Handler.sendMessage(M);
                // Returning true keeps the idle handler registered, so each time the queue empties
                // another OP_IDLE is posted and the thread wakes about every 20 ms.
                return true;
            }
        });
        
		synchronized(this) 
		{
			m_bThreadCreated = true;
			this.notify();
		}		

		// loop
		Looper.loop();
	}	
	
    /**
     * May be called from any thread; the download runs later on the worker thread, and the result
     * arrives through postMsgToMe.
     */
    public void GetImgFromHttp( String strImgID )
	{
    	PostMessage( EHandler.OP_GET_IMG, 0, 0, strImgID );
	}

 
    private void PostMessage(int what, int arg1, int arg2, Object obj)
    {
    	Message M = m_Handler.obtainMessage(what, arg1, arg2, obj);
		m_Handler.sendMessage(M);
    }	
    
	public void OnIdle()
	{
		long curtime = SystemClock.uptimeMillis();
		
	}

	public class BKImgNode
	{
		String m_strObjID = new String();
		boolean m_bDownloadOK = false;
		byte[] m_arrBKImg = null;
	}

    public void OnGetImg( Message msg )
    {
    	if( m_pNetObjClient == null )
    	{
    		VPLog.logE( "- BKImgThread::OnGetImg() m_pNetObjClient == null." );
    		return;
    	}
    	
    	String strObjID = (String)msg.obj;
    	if( strObjID == null )
    	{
    		VPLog.logE( "- BKImgThread::OnGetImg() strObjID == null." );
    		return;
    	}
    	
		// The file, user, web and room IDs are all sent as query parameters to the client's image
		// server address and port.
		String strGetParamText = String.format( 
				"http://%s:%d/get_bkimg?file_id=%s&user_id=%d&web_id=%d&room_id=%d", 
				m_pNetObjClient.m_strBKImgServerIP, 
				m_pNetObjClient.m_nBKImgServerPort,
	    		strObjID, 
	    		m_pNetObjClient.m_nUserID, 
	    		m_pNetObjClient.m_nWebUserID,
	    		m_pNetObjClient.m_nRoomID );
		
		HttpGet httpRequest = new HttpGet(strGetParamText);
		HttpClient client = new DefaultHttpClient();
		try
		{
			VPLog.logI( "- BKImgThread::OnGetImg() download start. file_id=%s", strObjID );
			HttpResponse httpResponse = client.execute(httpRequest);
			// Any status other than 200 falls through to the failure node below.
			if( httpResponse.getStatusLine().getStatusCode() == 200 )
			{
				byte[] arrBKImg = EntityUtils.toByteArray(httpResponse.getEntity());
				
				// a short body starting with "err|" is an error reply from the server
				boolean bErrResult = false;
				// Only bodies under 50 bytes are checked: they are decoded as GBK and treated as
				// an error if they start with "err|" in any case, so a 12-byte "ERR|notfound"
				// reply is a failure.
				if( arrBKImg.length < 50 )
				{
					String strResult = new String(arrBKImg,"GBK");
					if( strResult.substring(0, 4).compareToIgnoreCase("err|") == 0 )
					{
			    		VPLog.logW( "- BKImgThread::OnGetImg() download failed. file_id=%s res=%s", strObjID, strResult );
			    		bErrResult = true;
					}
				}
				if( !bErrResult )
				{
		    		VPLog.logI( "- BKImgThread::OnGetImg() download ok. file_id=%s", strObjID );
		    		
		    		BKImgNode node = new BKImgNode();
		    		node.m_strObjID = strObjID;
		    		node.m_arrBKImg = arrBKImg;
		    		node.m_bDownloadOK = true;
		    		m_pNetObjClient.postMsgToMe( 1, 0, 0, node );
		    		// Returning here on success keeps the failure node below from also being sent.
		    		return;
				}
			}			
		} 
		catch (ClientProtocolException e)
		{
			String strMessage = e.getMessage();
    		VPLog.logW( "- BKImgThread::OnGetImg() ClientProtocolException. msg=%s", strMessage != null ? strMessage : "" );
		}
		catch (IOException e) 
		{
			String strMessage = e.getMessage();
    		VPLog.logW( "- BKImgThread::OnGetImg() IOException. msg=%s", strMessage != null ? strMessage : "" );
		}
		catch (Exception e)
		{
			String strMessage = e.getMessage();
    		VPLog.logW( "- BKImgThread::OnGetImg() Exception. msg=%s", strMessage != null ? strMessage : "" );
		}
		finally
		{
			try 
			{
				// A new client is made per request, so it is shut down in every case; errors from
				// the shutdown are ignored.
				client.getConnectionManager().shutdown();
			} catch (Exception e)
			{
			}
		}
		
		VPLog.logI( "- BKImgThread::OnGetImg() download error. file_id=%s", strObjID );
		
		// On every path other than success, the client receives a node with no bytes and
		// m_bDownloadOK set to false.
		BKImgNode node = new BKImgNode();
		node.m_strObjID = strObjID;
		node.m_bDownloadOK = false;
		m_pNetObjClient.postMsgToMe( 1, 0, 0, node );
		return;
    }
}
