/*
 * Runs its own Looper so timer ticks are handled off the caller's thread. Each sendTimerMsg()
 * posts one message whose handling calls onMyMSTimer() here, in the order sent.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pelbezo.common.VPUtils;

class WrfControlThread extends Thread {
	private final int ON_TIMER = 1;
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
					case ON_TIMER:
						WrfPlayerCtrlMgr.getInstance().onMyMSTimer();
						break;
					default:
						break;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		VPUtils.doNotify(m_NotifyEvent);
		Looper.loop();
	}

	@Override
	public synchronized void start() {
		super.start();

		// Waits for run() to create the handler, so a sendTimerMsg() right after start() is not
		// dropped; the wait is skipped if the handler already exists.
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

	public void sendTimerMsg() {
		if (m_Handler != null) {
			Message msg = m_Handler.obtainMessage(ON_TIMER, 0, 0, null);
			m_Handler.sendMessage(msg);
		}
	}
}
