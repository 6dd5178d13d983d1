/*
 * Runs a worker Looper that turns a peer's log-file request into a zipped upload and a reply PDU.
 * pushLogZip posts the request to the worker's Handler once run has prepared the Looper.
 * onPushLogZip then zips the named file from the log or dump directory and pushes it through
 * WebDAVServerMgr. It forwards a LogFilePDU back to the requester through the meeting room, then
 * posts the result code to the optional callback handler. exit quits the Looper and drops the
 * Handler, so later pushLogZip calls are ignored.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.LogFilePDU;

/**
 * Looper thread that answers a request for one log file (LogFilePDU SMCID_NeedLogFileZip): zips
 * it, uploads the zip to the WebDAV folder LogFile/ and tells the requester
 * SMCID_UPLoadLogZipFinish, or SMCID_Fail with the result code in m_dwUserData.
 */
public class LogFileThread extends Thread {
	private static final int OP_PUSH_LOG_ZIP = 1;
	private static final String LogFilePath = "LogFile/";

	private Handler m_Handler = null;
	private Looper m_Looper = null;
	private Handler m_CallBackHandler = null;

	public LogFileThread(Handler handler) {
		m_CallBackHandler = handler;
	}

	public void run() {
		// Looper.prepare must run on this thread before the Handler is built, so m_Handler stays
		// null until run has started, and a pushLogZip call made earlier drops its request.
		Looper.prepare();
		m_Looper = Looper.myLooper();
		m_Handler = new Handler(m_Looper) {
			public void handleMessage(Message msg) {
				if (msg.what == OP_PUSH_LOG_ZIP)
					onPushLogZip((LogFilePDU) msg.obj);
			}
		};
		Looper.loop();
	}

	public void exit() {
		if (m_Looper != null) {
			// Clearing m_Handler first makes pushLogZip a no-op after exit; quit discards any
			// messages still queued.
			m_Handler = null;
			m_Looper.quit();
		}
	}

	public void pushLogZip(LogFilePDU pdu) {
		if (null != m_Handler)
			m_Handler.sendMessage(m_Handler.obtainMessage(OP_PUSH_LOG_ZIP, pdu));
	}

	private void onPushLogZip(LogFilePDU pdu) {
		LogFilePDU.LogInfo need = pdu.m_NeedDownLogFile;
		// Names come as "<folder>\<file>" (see MeetingMgr.onNeedLogFileList); only the file part is used.
		String strName = need.strLogFileName == null ? "" : need.strLogFileName;
		// lastIndexOf returns -1 when there is no backslash, so +1 keeps the whole name; "a\b.log"
		// yields "b.log".
		strName = strName.substring(strName.lastIndexOf('\\') + 1);
		File logFile = new File(VPUtils.getVPLocalDir(need.byLogFileDir == LogFilePDU.LOGDIR ? "log" : "dump"), strName);
		int iResult = LogFilePDU.RESULT_SUCCESS;
		// For user 11 and "b.log" the zip is "11_b.log.zip", uploaded as "LogFile/11_b.log.zip".
		String strZipName = MeetingMgr.myUserID() + "_" + strName + ".zip";
		File zipFile = new File(VPUtils.getVPLocalDir("log"), strZipName);
		// An empty name, or a path that is not a regular file, is reported as RESULT_FILEDELETED
		// without creating a zip.
		if (strName.isEmpty() || !logFile.isFile()) {
			iResult = LogFilePDU.RESULT_FILEDELETED;
		} else {
			try {
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
				zip.putNextEntry(new ZipEntry(strName));
				FileInputStream in = new FileInputStream(logFile);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					zip.write(buffer, 0, n);
				// The zip must be fully closed before pushFileToNet so that the uploaded file
				// holds the finished archive.
				in.close();
				zip.closeEntry();
				zip.close();
				if (!WebDAVServerMgr.getInstance().pushFileToNet(zipFile, LogFilePath + strZipName))
					iResult = LogFilePDU.RESULT_UPLOADFAIL;
			} catch (IOException e) {
				VPLog.logW(e.toString());
				// Any IOException raised in the try block, including one from opening either file,
				// maps to RESULT_ZIPFAIL.
				iResult = LogFilePDU.RESULT_ZIPFAIL;
			}
		}

		LogFilePDU sendPDU = new LogFilePDU();
		// Only success sends SMCID_UPLoadLogZipFinish; every failure sends SMCID_Fail, and the
		// reason travels in m_dwUserData.
		sendPDU.m_byCommandID = (iResult == LogFilePDU.RESULT_SUCCESS) ? LogFilePDU.SMCID_UPLoadLogZipFinish : LogFilePDU.SMCID_Fail;
		sendPDU.m_dwSourceUserID = MeetingMgr.myUserID();
		sendPDU.m_dwTargetUserID = pdu.m_dwSourceUserID;
		// The reply carries the request's transaction id so the requester can pair the two.
		sendPDU.m_wTransactionID = pdu.m_wTransactionID;
		sendPDU.m_dwUserData = iResult;
		sendPDU.m_LogFileZipInfo.strLogFileName = LogFilePath + strZipName;
		// When no zip was written, File.length and lastModified both return 0, so the reply
		// reports size 0 and time 0; lastModified is divided by 1000 to give seconds.
		sendPDU.m_LogFileZipInfo.dwLogFileSize = (int) zipFile.length();
		sendPDU.m_LogFileZipInfo.lCreateTime = zipFile.lastModified() / 1000;
		MeetingMgr.getInstance().m_Room.forwardByCommand(sendPDU, pdu.m_dwSourceUserID, false);
		// The local zip is deleted after the reply is sent, whether or not the upload succeeded.
		zipFile.delete();
		// The callback message's what field is the result code.
		if (m_CallBackHandler != null)
			m_CallBackHandler.sendMessage(m_CallBackHandler.obtainMessage(iResult));
	}
}
