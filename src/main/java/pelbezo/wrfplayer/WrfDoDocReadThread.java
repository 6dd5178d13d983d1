/*
 * Serves image loading for a WrfRecordReader on a dedicated Looper thread. The Looper handler runs
 * doReadDocWork() only when startReadDocWork() posts to it. Object requests instead go through
 * sendReadMsg() into a separate locked FIFO list and are taken out with peekMessage().
 * docReadWndProc() answers one such request and then signals m_NotiyReadEvent, which waitRead()
 * waits on, so a caller can queue a request and wait until it is handled.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

class WrfDoDocReadThread extends Thread {
	private static final int ON_READDOCWORK = 1;
	public static final int ON_TODO_GETOBJECT = 2;

	/**
	 * 线程循环
	 */
	private Looper m_Looper = null;
	/**
	 * 线程句柄
	 */
	private volatile Handler m_ThreadHandler = null;
	/**
	 * 线程启动事件
	 */
	public Object m_NotifyEvent = new Object();

	/**
	 * Signalled at the end of every docReadWndProc() call, including the early return, so a waiter
	 * is released on every path.
	 */
	public Object m_NotiyReadEvent = new Object();

	/**
	 * 阅读器句柄
	 */
	private WrfRecordReader m_pRecordReader = null;

	/**
	 * 消息数组
	 */
	private volatile List<Message> m_MessageArray = new ArrayList<Message>();

	public WrfDoDocReadThread(WrfRecordReader pRecordReader) {
		m_pRecordReader = pRecordReader;
	}

	@Override
	public void run() {
		Looper.prepare();
		m_Looper = Looper.myLooper();

		try {
			m_ThreadHandler = new Handler(m_Looper) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ON_READDOCWORK:
						m_pRecordReader.doReadDocWork();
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

		if (m_ThreadHandler == null) {
			VPUtils.doWaitFor(m_NotifyEvent);
		}
	}

	public void exit() {
		// Drops queued object requests before quitting, so none outlive the thread.
		clearMessage();

		if (m_Looper != null) {
			m_ThreadHandler = null;
			m_Looper.quit();
		}
	}

	public void startReadDocWork() {
		if (m_ThreadHandler != null) {
			Message msg = m_ThreadHandler
					.obtainMessage(ON_READDOCWORK, 0, 0, null);
			m_ThreadHandler.sendMessage(msg);
		}
	}

	/**
	 * Queues only while the handler exists, that is after start() and before exit(); otherwise the
	 * request is dropped.
	 */
	public void sendReadMsg(String strObjID) {
		if (m_ThreadHandler != null) {
			sendMessage(ON_TODO_GETOBJECT, 0, 0, strObjID);
		}
	}

	public void waitRead() {
		VPUtils.doWaitFor(m_NotiyReadEvent);
	}

	/**
	 * 消息处理
	 */
	public void docReadWndProc(Message msg) {
		if (m_pRecordReader == null) {
			VPUtils.doNotify(m_NotiyReadEvent);
			return;
		}
		// msg.obj must be a non-null String, since compareTo is called on it. Every matching index
		// is loaded, not just the first: if two entries share the ID, loadBKImg runs twice.
		String strObjID = (String) msg.obj;
		for (int i = 0; i < m_pRecordReader.m_DocImgIndexesArray.size(); ++i) {
			WrfRecordReaderDef.DocIndexObject DocIndex = m_pRecordReader.m_DocImgIndexesArray
					.get(i);
			String strObjID2 = DocIndex.m_csObjectID;
			if (strObjID.compareTo(strObjID2) == 0) {
				m_pRecordReader.loadBKImg(DocIndex);
			}
		}

		VPUtils.doNotify(m_NotiyReadEvent);
	}

	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		synchronized (m_MessageArray) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			m.obj = obj;
			m_MessageArray.add(m);
		}
	}

	/**
	 * Copies the oldest queued message into the caller's msg and removes it; on an empty queue it
	 * returns false and leaves msg untouched.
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
