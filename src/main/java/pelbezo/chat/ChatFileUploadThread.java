/*
 * Uploads a chat picture to the WebDAV server on a private Looper thread. uploadImg posts the
 * remote file name to the worker Handler. onPushPhoto then sends the local temp file chattemp.jpg
 * to ChatPicture/<name> through WebDAVServerMgr.pushFileToNet and posts UPLOAD_IMG_OK or
 * UPLOAD_IMG_FAIL to the callback Handler. isReady reports whether run has created the worker
 * Handler yet; uploads requested before that are dropped.
 */
package pelbezo.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import pelbezo.common.VPLog;
import pelbezo.imeeting.WebDAVServerMgr;

public class ChatFileUploadThread extends Thread {
	public static final int UPLOAD_IMG_OK = 1;
	public static final int UPLOAD_IMG_FAIL = 2;

	private static final int CF_UPLOAD_IMG = 1;
	private static final String ChatPicDir = "ChatPicture/";

	/**
	 * These fields are volatile so that other threads calling isReady or uploadImg see the Handler
	 * once run assigns it.
	 */
	private volatile Handler m_upLoadFileHandler = null;
	private volatile Looper m_Looper = null;

	private Handler m_CallBackHandler = null;

	public ChatFileUploadThread(Handler callbackHandler) {
		m_CallBackHandler = callbackHandler;
	}

	@Override
	public void run() {

		Looper.prepare();

		m_Looper = Looper.myLooper();

		m_upLoadFileHandler = new Handler(m_Looper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CF_UPLOAD_IMG:
					onPushPhoto(msg);
					break;
				default:
					break;
				}
			}

		};

		Looper.loop();

	}

	public void exit() {
		if (m_Looper != null) {
			m_upLoadFileHandler = null;
			m_Looper.quit();
		}
	}

	public boolean isReady() {
		return m_upLoadFileHandler != null;
	}

	public void uploadImg(String filename) {
		if (null != m_upLoadFileHandler) {
			Message msg = m_upLoadFileHandler.obtainMessage(CF_UPLOAD_IMG, 0, 0,
					filename);
			m_upLoadFileHandler.sendMessage(msg);
		}
	}

	private void onPushPhoto(Message msg) {
		// The message only names the remote file; the local source is always this temp file.
		String filepath = ChatMgr.getChatImgDir() + "chattemp.jpg";

		boolean bSuccess = false;

		String strRemoteFileName = (String) msg.obj;

		File file = new File(filepath);
		// A null or empty name, or a missing temp file, leaves bSuccess false and is reported as a
		// failure.
		if ((null != strRemoteFileName && !strRemoteFileName.isEmpty())) {
			if (file.exists()) {
				bSuccess = WebDAVServerMgr.getInstance().pushFileToNet(file,
						ChatPicDir + strRemoteFileName);
			}

		}

		if (bSuccess) {
			Message message = m_CallBackHandler.obtainMessage(
					UPLOAD_IMG_OK, 0, 0, null);
			m_CallBackHandler.sendMessage(message);

			// The temp file is removed only after a successful upload; on failure it stays in
			// place for another attempt.
			if (file.exists()) {
				file.delete();
			}

		} else {
			VPLog.log("upload chat image failed");
			Message message = m_CallBackHandler.obtainMessage(
					UPLOAD_IMG_FAIL, 0, 0, null);
			m_CallBackHandler.sendMessage(message);
		}
	}
}
