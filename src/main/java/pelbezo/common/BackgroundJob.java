/*
 * Runs submitted Runnables one at a time on a dedicated Looper thread. init starts the thread and
 * blocks until run has created the handler, so doJob calls made after init are queued. Each time
 * the queue empties, an idle handler posts OP_IDLE; that message sleeps 20 ms and logs at most
 * once a minute. An exception thrown by a job is caught and logged, so later jobs still run.
 * OP_EXIT quits the looper.
 */
package pelbezo.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

@SuppressLint("HandlerLeak") 
public class BackgroundJob implements Runnable
{
	//任务定义
	public class BackgroundJobNode {
		int m_nUserData;
		Runnable m_pRunnable;
		
		public BackgroundJobNode() {
			m_nUserData = 0;
			m_pRunnable = null;
		}
	};
	
	public class EHandler extends  Handler {
		public static final int OP_DO_JOB = 1;
		public static final int OP_IDLE = 99;
		public static final int OP_EXIT = 100;
		
		public EHandler(Looper looper) {
			super(looper);
		}
		
	  	public void handleMessage(Message msg)
	  	{
	  		switch (msg.what) {
			case OP_DO_JOB: {
					onDoJob(msg);
				}
				break;
			case OP_IDLE: {
					//背景任务
					onIdle();
					//sleep 20ms
					try {
						// Because the idle handler posts OP_IDLE again each time the queue drains,
						// this sleep sets the pace of the idle loop to about every 20 ms.
						Thread.sleep(20);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case OP_EXIT: {
					VPLog.logI("- BackgroundJob OP_EXIT this=%s.", this);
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
	public  BackgroundJob() {
	};
	
	/**
	 * Blocks until run sets m_bThreadCreated. The flag loop covers a notify that happens before
	 * wait starts, and spurious wakeups. An interrupt ends the wait early. It always returns 0.
	 */
	public int init(String threadName)
	{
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
		
		VPLog.logI("- BackgroundJob init this=%s.", this);
		return 0;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		Looper myLooper = Looper.myLooper();
		m_Handler = new EHandler(myLooper);
		
        MessageQueue queue = Looper.myQueue();
        // Returning true keeps this idle handler registered, so it fires every time the queue
        // becomes empty.
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				//IDLE msg
				Message tmpMsg = m_Handler.obtainMessage(EHandler.OP_IDLE, 0, 0, null);
				m_Handler.sendMessage(tmpMsg);
				
				return true;
			}
        });
        
		// m_Handler is assigned before the flag is set under the same lock, so init sees a ready
		// handler when it wakes.
		synchronized (this) {
			m_bThreadCreated = true;
			this.notify();
		}
		
		Looper.loop();
	}

	/**
	 * Runs the node's Runnable on the worker thread. A null node or null Runnable is logged or
	 * skipped, and a thrown Exception is logged instead of stopping the looper.
	 */
	public void onDoJob(Message msg)
	{
		BackgroundJobNode pNode = null;
		
		pNode = (BackgroundJobNode)msg.obj;
		if(null == pNode) {
			VPLog.logE("- BackgroundJob pNode == null this=%s.", this);
		}
		else {
			//执行任务
			try {
				if(null != pNode.m_pRunnable) {
					pNode.m_pRunnable.run();
				}
			}
			//Exception
			catch (Exception e) { 
				String strMessage = e.getMessage();
				if (null == strMessage) {
					strMessage = "";
				}
				VPLog.logW("- BackgroundJob Exception msg=%s this=%s.", strMessage, this);
			} 
		}
	}
	
	/**
	 * Wraps the Runnable in a node and queues it in order. Before init has created the handler,
	 * the job is logged and dropped.
	 */
	public void doJob(Runnable pRunnable)
	{
		BackgroundJobNode pNode = new BackgroundJobNode();
		pNode.m_nUserData = 0;
		pNode.m_pRunnable = pRunnable;
		
		if(null != m_Handler) {
			Message msg = m_Handler.obtainMessage(EHandler.OP_DO_JOB, 0, 0, pNode);
			m_Handler.sendMessage(msg);
		}
		else {
			VPLog.logW("- BackgroundJob doJob m_Handler == null this=%s.", this);
		}
	}
	
	public void onIdle() {
		long nCurTime = SystemClock.uptimeMillis();
		// Logs only when at least 60000 ms of uptime have passed since the last log. For example,
		// after a log at 100000 the next can come at 160000 at the earliest.
		if((nCurTime - m_nLastLog) >= 60000) {
			m_nLastLog = nCurTime;
			
			VPLog.logI("- BackgroundJob onIdle this=%s.", this);
		}
	}
}
