/*
 * Downloads URLs on a dedicated Looper thread and hands each result to a callback on the thread
 * that called init. downloadURL packs a request into a node and queues it. onGetFile then
 * downloads either to a file, when a file name is given, or into a caller-supplied stream. It
 * stores the success flag and HTTP status in the node and posts the node to m_ResultHandler, which
 * calls the callback. Startup uses the same handshake as BackgroundJob: init waits until run has
 * created the worker handler, and an idle handler keeps posting OP_IDLE with a 20 ms sleep.
 */
package pelbezo.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressLint("HandlerLeak")
public class HTTPDown implements Runnable
{
	//任务定义
	public class HTTPDownNode  {
		String m_strResultURL;
		String m_strFileName;
		String m_strDefaultCharset;
		
		ByteArrayOutputStream m_os;
		boolean m_bResult;
		/**
		 * Set from the status slot filled by VPUtils.downloadURL. It stays 0 if the download threw
		 * before setting it.
		 */
		int m_nResHTTPStatus;
		
		HTTPDownCallBack m_pHTTPDownCallBack;
		
		public HTTPDownNode() {
			m_strResultURL = "";
			m_strFileName = "";
			m_strDefaultCharset = "";
			
			m_os = null;
			m_bResult = false;
			m_nResHTTPStatus = 0;
			
			m_pHTTPDownCallBack = null;
		}
	};
	/**
	 * Called on init's thread with the node's final fields, including on failure.
	 */
	public interface HTTPDownCallBack {
		 void onDownloadURL(boolean bResult, String strResultURL, String strFileName, ByteArrayOutputStream os, int nResHTTPStatus);
	};
	
	public class EHandler extends  Handler {
		public static final int OP_GET_FILE = 1;
		public static final int OP_GET_FILE_RESULT = 2;
		public static final int OP_IDLE = 99;
		public static final int OP_EXIT = 100;
		
		public EHandler(Looper looper) {
			super(looper);
		}
		
	  	public void handleMessage(Message msg)
	  	{
	  		switch (msg.what) {
			case OP_GET_FILE: {
					onGetFile(msg);
				}
				break;
			case OP_IDLE: {
					//背景任务
					onIdle();
					//sleep 20ms
					try {
						Thread.sleep(20);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case OP_EXIT: {
					VPLog.logI("- HTTPDown OP_EXIT this=%s.", this);
					getLooper().quit();
				}
				break;
			}
	  	}	
	};
	
	private boolean m_bThreadCreated = false;//THREAD已经创建完成
	private long m_nLastLog = 0;//上次日志时间
	private EHandler m_Handler = null;
	private Handler m_ResultHandler = null;
	public  HTTPDown() {
	};
	
	/**
	 * Must run on a thread with a Looper, because the result Handler binds to the calling thread's
	 * Looper. The call then blocks until the worker thread's handler exists and always returns 0.
	 */
	public int init(String threadName)
	{
		// Result Handler
		m_ResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				//没有OB，直接忽略
				if (null == msg.obj) {
				}
				else {
					//MSG
					switch(msg.what) {
					case EHandler.OP_GET_FILE_RESULT: {
							HTTPDownNode pNode = (HTTPDownNode)msg.obj;
							if(null != pNode && null != pNode.m_pHTTPDownCallBack) {
								pNode.m_pHTTPDownCallBack.onDownloadURL(pNode.m_bResult, pNode.m_strResultURL, pNode.m_strFileName, pNode.m_os, pNode.m_nResHTTPStatus);
							}
						}
						break;
					}
				}
			}
		};
		
		Thread hThread = new Thread(this);
		hThread.start();
		//Name
		hThread.setName(threadName);
		//Wait
		synchronized(this) {
			try
			{
				while(m_bThreadCreated == false) {
					this.wait();
				}
			}
			catch(InterruptedException e)
			{
			}
		}
		
		VPLog.logI("- HTTPDown init this=%s.", this);
		return 0;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		Looper myLooper = Looper.myLooper();
		m_Handler = new EHandler(myLooper);
		
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				//IDLE msg
				Message tmpMsg = m_Handler.obtainMessage(EHandler.OP_IDLE, 0, 0, null);
				m_Handler.sendMessage(tmpMsg);
				
				return true;
			}
        });
        
		synchronized (this) {
			m_bThreadCreated = true;
			this.notify();
		}
		
		Looper.loop();
	}
	
	public void onGetFile(Message msg)
	{
		HTTPDownNode pNode = null;
		
		pNode = (HTTPDownNode)msg.obj;
		if(null == pNode) {
			VPLog.logE("- HTTPDown pNode == null this=%s.", this);
		}
		else {
			// A one-element array lets VPUtils.downloadURL return the HTTP status through a
			// parameter.
			Integer[] Res = {0};
			try {
				boolean bDownloadOK = false;
				
				VPLog.log("- HTTPDown download start url=%s file=%s defaultCharset=%s this=%s.", pNode.m_strResultURL, pNode.m_strFileName, pNode.m_strDefaultCharset, this);
				// A non-empty file name means downloading to that file. An empty name means
				// downloading into m_os using m_strDefaultCharset.
				if(false == pNode.m_strFileName.isEmpty()) {
					//下载文件
					try {
						String strFileDir = VPUtils.getFileDir(pNode.m_strFileName);
						File file_path = new File(strFileDir);
						// Creates any missing parent directories. The return value is not checked,
						// so a directory that already exists is fine.
						file_path.mkdirs();//目录不存在需要创建
						bDownloadOK = VPUtils.downloadURL(pNode.m_strResultURL, pNode.m_strFileName, Res);
					} catch (Exception e) {
						String strMessage = e.getMessage();
						if (null == strMessage) {
							strMessage = "";
						}
						VPLog.logW("- HTTPDown Exception msg=%s this=%s.", strMessage, this);
					}
				}
				else {
					//下载到内存
					try {
						bDownloadOK = VPUtils.downloadURL(pNode.m_strResultURL, "", pNode.m_os, pNode.m_strDefaultCharset, Res, null);
					} catch (Exception e) {
						String strMessage = e.getMessage();
						if (null == strMessage) {
							strMessage = "";
						}
						VPLog.logW("- HTTPDown Exception msg=%s this=%s.", strMessage, this);
					}
				}
				
				// If either inner download threw, bDownloadOK is still false here, so the request
				// is reported as failed.
				pNode.m_bResult = bDownloadOK;
				pNode.m_nResHTTPStatus = Res[0];
				VPLog.log("- HTTPDown download end url=%s file=%s defaultCharset=%s bDownloadOK=%b HTTPStatus=%d this=%s.", pNode.m_strResultURL, pNode.m_strFileName, pNode.m_strDefaultCharset, bDownloadOK, Res[0], this);
			} catch (Exception e) {
				String strMessage = e.getMessage();
				if (null == strMessage) {
					strMessage = "";
				}
				VPLog.logW("- HTTPDown Exception msg=%s this=%s.", strMessage, this);
			}
			//发送结果OB
			if (m_ResultHandler != null) {
				Message resMsg = m_ResultHandler.obtainMessage(HTTPDown.EHandler.OP_GET_FILE_RESULT, 0, 0, pNode);
				m_ResultHandler.sendMessage(resMsg);
			}
		}
	}
	
	/**
	 * Nodes from this overload carry no stream and an empty charset, so this form fits file
	 * downloads.
	 */
	public void downloadURL(String strResultURL, String strFileName, HTTPDownCallBack pCallBack)
	{
		VPLog.log("- HTTPDown downloadURL url=%s file=%s this=%s.", strResultURL, strFileName, this);
		
		HTTPDownNode pNode = new HTTPDownNode();
		
		pNode.m_strResultURL = strResultURL;
		pNode.m_strFileName = strFileName;
		pNode.m_pHTTPDownCallBack = pCallBack;
		
		if(null != m_Handler) {
			Message msg = m_Handler.obtainMessage(EHandler.OP_GET_FILE, 0, 0, pNode);
			m_Handler.sendMessage(msg);
		}
		else {
			VPLog.logW("- HTTPDown downloadURL m_Handler == null this=%s.", this);
		}
	}
	
	/**
	 * This form also carries a stream and a default charset, which are used when strFileName is
	 * empty and the body goes to memory.
	 */
	public void downloadURL(String strResultURL, String strFileName, ByteArrayOutputStream os, String defaultCharset, HTTPDownCallBack pCallBack)
	{
		VPLog.log("- HTTPDown downloadURL url=%s file=%s defaultCharset=%s this=%s.", strResultURL, strFileName, defaultCharset, this);
		
		HTTPDownNode pNode = new HTTPDownNode();
		
		pNode.m_strResultURL = strResultURL;
		pNode.m_strFileName = strFileName;
		pNode.m_os = os;
		pNode.m_strDefaultCharset = defaultCharset;
		pNode.m_pHTTPDownCallBack = pCallBack;
		
		if(null != m_Handler) {
			Message msg = m_Handler.obtainMessage(EHandler.OP_GET_FILE, 0, 0, pNode);
			m_Handler.sendMessage(msg);
		}
		else {
			VPLog.logW("- HTTPDown downloadURL m_Handler == null this=%s.", this);
		}
	}
	
	public void onIdle() {
		long nCurTime = SystemClock.uptimeMillis();
		// Same throttle as BackgroundJob: it logs only when at least 60000 ms of uptime have
		// passed since the last log.
		if((nCurTime - m_nLastLog) >= 60000) {
			m_nLastLog = nCurTime;
			
			VPLog.logI("- HTTPDown onIdle this=%s.", this);
		}
	}
}
