/*
 * Runs a WrfRecordReader's main work on a dedicated Looper thread. start() blocks until the
 * handler exists, startMainWork() posts the message that calls doMainWork() here, and exit()
 * clears the queue and quits the loop. Alongside this, sendMessage() and peekMessage() keep a
 * separate locked FIFO of messages such as WM_SEEKPOS that the Looper handler never sees.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;

class WrfDoMainThread extends Thread {
	private static final int ON_MAINWORK = 1;
	public static final int WM_SEEKPOS = 2;

	/**
	 * 线程循环
	 */
	private Looper m_Looper = null;
	/**
	 * 线程句柄
	 */
	private volatile Handler m_Handler = null;
	/**
	 * 线程启动事件
	 */
	public Object m_NotifyEvent = new Object();
	/**
	 * 阅读器句柄
	 */
	public WrfRecordReader m_pRecordReader = null;

	/**
	 * 消息数组
	 */
	private volatile List<Message> m_MessageArray = new ArrayList<Message>();

	public WrfDoMainThread(WrfRecordReader pRecordReader) {
		m_pRecordReader = pRecordReader;
	}

	public void exit() {

		// Clears pending queued messages first, so no queued request remains once the thread
		// stops.
		clearMessage();
		if (m_Looper != null) {
			m_Handler = null;
			m_Looper.quit();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		m_Looper = Looper.myLooper();

		try {
			m_Handler = new Handler(m_Looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ON_MAINWORK:
						m_pRecordReader.doMainWork();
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
		if (m_Handler == null) {
			VPUtils.doWaitFor(m_NotifyEvent);
		}
	}

	public void startMainWork() {
		if (m_Handler != null) {
			Message msg = m_Handler.obtainMessage(ON_MAINWORK, 0, 0, null);
			m_Handler.sendMessage(msg);
		}
	}

	public void sendMessage(int what, int arg1, int arg2, Object obj) {

		// The Message is built with new rather than through the handler, so queuing works before
		// start() and after exit(); only the add needs the lock.
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		synchronized (m_MessageArray) {
			m_MessageArray.add(m);
		}
	}

	/**
	 * Takes the oldest entry first; an empty queue returns false and leaves msg as it was.
	 */
	public boolean peekMessage(Message msg) {
		synchronized (m_MessageArray) {
			if (m_MessageArray.size() != 0) {
				Message m = m_MessageArray.get(0);
				msg.what = m.what;
				msg.arg1 = m.arg1;
				msg.arg2 = m.arg2;
				msg.obj = m.obj;
				m_MessageArray.remove(0);
				return true;
			}
			return false;
		}
	}

	private void clearMessage() {
		synchronized (m_MessageArray) {
			m_MessageArray.clear();
		}
	}
}
