/*
 * Starting the service launches a background thread that waits 400 ms, opens the login screen
 * once, and then wakes every 400 ms until onDestroy stops it. The thread and onDestroy share two
 * volatile flags. m_isThread tells the loop to stop, and m_isRun is cleared by the thread on exit;
 * onDestroy spins on m_isRun until then.
 */
package pelbezo.imeeting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pelbezo.common.VPLog;
import pelbezo.weblogin.LoginActivity;

public class ReStartService extends Service {
	private Thread m_StratTh=null;
	private volatile boolean m_isThread=true;
	private volatile boolean m_isRun = true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent,int startid)
	{
		super.onStart(intent,startid);
		
	}
	@Override
	public int onStartCommand(Intent intent,int Flags,int startId)
	{
		VPLog.logI("Start");
		m_StratTh = new Thread( new Runnable(){

			@Override
			public void run() {
				boolean isset=false;
				while(m_isThread)
				{
					VPLog.logI("THREAD_RUN");
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Launch the login screen once, then keep running until the service is destroyed
					if(!isset)
					{
					VPLog.logI("before startActivity");
					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					// A service has no activity task of its own, so Android needs NEW_TASK to
					// start an activity from it.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mainIntent.setClass(ReStartService.this, LoginActivity.class);
					mainIntent.putExtra("keepTitle", true);
					ReStartService.this.startActivity(mainIntent);
					VPLog.logI("done startActivity");
					isset=true;
					
					}
				}
				VPLog.logI("Done");
				ReStartService.this.m_isRun=false;
			}
		});
		m_StratTh.start();
		// START_STICKY asks Android to restart the service if its process is killed, which runs
		// onStartCommand again.
		return START_STICKY;
	}
	@Override
	public void onDestroy()
	{
		m_isThread=false;
		// Wait for the worker thread to finish
		while(this.m_isRun)
		{
			
		}
				
		VPLog.logI("Done");
		super.onDestroy();
	}
}
