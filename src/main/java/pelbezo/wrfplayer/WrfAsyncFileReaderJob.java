/*
 * Runs an Android Looper on its own thread so data preparation happens off the caller's thread.
 * start() returns once the handler exists, startRun() posts a message whose handling calls
 * doPrepareData(true) here, and exit() quits the loop.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pelbezo.common.VPUtils;

class WrfAsyncFileReaderJob extends Thread {
	private final int ON_START = 1;
	private volatile Handler m_Handler = null;
	private Looper m_Looper = null;
	public Object m_NotifyEvent = new Object();

	@Override
	public void run() {
		Looper.prepare();
		m_Looper = Looper.myLooper();
		try {
			m_Handler = new Handler(m_Looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ON_START:
						execute();
						break;
					default:
						break;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Signals after the handler is set, or after its creation failed, so start() is released
		// before the loop begins.
		VPUtils.doNotify(m_NotifyEvent);
		Looper.loop();
	}

	@Override
	public synchronized void start() {
		super.start();

		if (m_Handler == null) {
			VPUtils.doWaitFor(m_NotifyEvent);
		}
	}

	public void exit() {
		if (m_Looper != null) {
			m_Handler = null;
			m_Looper.quit();
		}
	}

	public void startRun() {
		if (m_Handler != null) {
			Message msg = m_Handler.obtainMessage(ON_START, 0, 0, null);
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * Calls the manager directly on the caller's thread, not through the loop, so it is not queued
	 * behind a running preparation.
	 */
	public void stopPrepare() {
		WrfPlayerCtrlMgr.getInstance().stopPrepare();
	}

	private void execute() {
		WrfPlayerCtrlMgr.getInstance().doPrepareData(true);
	}
}
