/*
 * Manages one WebDAV server for the current meeting: it parses the server parameters, builds file
 * URLs under the meeting's folder, uploads files with Sardine, and tracks downloads of chat images
 * and voice messages. Download requests go to a chat-file worker thread. Its results come back as
 * Handler messages, which update each file's status and are broadcast through SyncMgr. A
 * one-second Timer counts elapsed seconds and retries failed downloads with growing delays.
 * startInital creates the threads and timer, and leaveMeeting clears the status set, cancels the
 * timer and drops the thread and handler references.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import pelbezo.chat.ChatFileThread;
import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.LogFilePDU;

public class WebDAVServerMgr {

	public static final int FILE_TYPE_IMG = 1;
	public static final int FILE_TYPE_VMG = 2;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static WebDAVServerMgr _instance = new WebDAVServerMgr();
	
	private int m_dwID = 0;	
	private String m_strIP = null;
	private int m_dwPort = 0;
	private final String m_strUserName = "demo_user";
	private final String m_strPassword = "PASSWORD_PLACEHOLDER";
	private final String m_strRootPath = "/uploads";
	/**
	 * Set to true by setWebDAVPara once it has parsed the server parameters, and read back by
	 * isServerAvailable.
	 */
	private boolean m_bIsServerAvailable = false;

	protected ChatFileThread m_ChatFileThread = null;
	protected Handler m_ChatFileHandler = null;
	
	protected LogFileThread m_LogFileThread = null;
	protected Handler m_LogFileHandler = null;
	
	/**
	 * Counts the timer's one-second ticks. All fLastDownLoadTime and fNextDownLoadTime values use
	 * this same seconds scale.
	 */
	private float m_fCurrentDownLoadTime = 0;
	private Timer m_downloadTimer = null;
	
	/**
	 * State of one downloaded file. Entries are found by a linear scan on strFileName.
	 */
	public static class DownloadFileStatus{
		public int iFileType;		// FILE_TYPE_IMG or FILE_TYPE_VMG
		public int iDownLoadTimes = 0;
		public float fLastDownLoadTime = 0;
		public String strFileName;
		public int iPosition;
		public boolean bDownloading;
		public boolean bDownloadOK;
		public boolean bDownloadFailed;
		public float	fNextDownLoadTime = 0;
		public boolean bReDownloading = false;
	}
	/**
	 * The copy-on-write set lets the timer thread iterate while the handler thread adds entries.
	 * DownloadFileStatus does not override equals, so the set compares entries by identity, and
	 * setFileDownloading reuses an existing entry to keep one entry per name.
	 */
	Set<DownloadFileStatus>	m_DownloadFileStatus = new CopyOnWriteArraySet<DownloadFileStatus>();
	
	public void leaveMeeting()
	{
		m_DownloadFileStatus.clear();
		if(m_downloadTimer != null){
			m_downloadTimer.cancel();
			m_downloadTimer = null;
		}
		if(m_ChatFileThread != null){
			m_ChatFileThread = null;
		}
		if(m_LogFileThread != null){
			m_LogFileThread = null;
		}
		if(m_ChatFileHandler != null){
			m_ChatFileHandler = null;
		}
		if(m_LogFileHandler != null){
			m_LogFileHandler = null;
		}
		// Resets the seconds clock so that retry times in a later meeting start again from zero.
		m_fCurrentDownLoadTime = 0;
	}
	
	public void startInital()
	{
		// files thread handler
		m_ChatFileHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.what picks the kind of result: 1 for an image, 3 for a voice message, 5 for
				// an upload. arg2 == 1 means success, obj holds the file name, and arg1 is passed
				// through unchanged.
				switch (msg.what) {
				case 1:
					// image download result
					if(msg.arg2 == 1){
						setFileDownloadOk((String)msg.obj);
						SyncMgr.getInstance().broadMessage(107, msg.arg1, msg.arg2 , msg.obj);
					}else{
						// Each failure raises the attempt count. The user is only told once the
						// count reaches four, and earlier failures are left to the retry timer.
						DownloadFileStatus status = setFileDownloadFailed((String)msg.obj);
						// tips to user download failed
						if(status != null && status.iDownLoadTimes >= 4){
							SyncMgr.getInstance().broadMessage(107, msg.arg1, msg.arg2 , msg.obj);
						}
						
					}
					break;
				case 3:
					// voice message download result
					if(msg.arg2 == 1){
						setFileDownloadOk((String)msg.obj);
						SyncMgr.getInstance().broadMessage(108, msg.arg1, msg.arg2 , msg.obj);
					}else{		
						DownloadFileStatus status = setFileDownloadFailed((String)msg.obj);
						// tips to user download failed
						if(status != null && status.iDownLoadTimes >= 4){
							SyncMgr.getInstance().broadMessage(108, msg.arg1, msg.arg2 , msg.obj);
						}
					}
					break;
				case 5:
					// upload result
					if(msg.arg2 == 1){
						// Uploads are broadcast as 109 whether they succeed or fail, and arg2
						// carries the outcome.
						SyncMgr.getInstance().broadMessage(109, msg.arg1, msg.arg2 , msg.obj);
					}else{	
						SyncMgr.getInstance().broadMessage(109, msg.arg1, msg.arg2 , msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};
		m_ChatFileThread = new ChatFileThread(m_ChatFileHandler);
		m_ChatFileThread.start();
		
		// log file thread handler
		m_LogFileHandler = new Handler(){
			// Log-file results are ignored.
			@Override
			public void handleMessage(Message msg) {
			}
		};
		m_LogFileThread = new LogFileThread(m_LogFileHandler);
		m_LogFileThread.start();
		
		// timer to retry failed downloads
		m_downloadTimer = new Timer();
		// No initial delay and a 1000 ms period. The task runs on the Timer's own thread, not the
		// handler's.
		m_downloadTimer.schedule(new TimerTask() {	
			@Override
			public void run() {

				m_fCurrentDownLoadTime++;
				// A failed entry that is not already being retried gets its next time from the
				// last attempt time. Example: first try at second 10 fails (count 1), so the retry
				// is due at 12. If that fails (count 2), the next is due at 12+5=17, and after a
				// third failure at 17+10=27.
				for (DownloadFileStatus status : m_DownloadFileStatus) {
					// re download 
					if(status.bDownloadFailed && status.bReDownloading == false && status.iDownLoadTimes <= 4){
						// correct download time base on last download time.
						if(status.iDownLoadTimes == 1){
							status.fNextDownLoadTime = status.fLastDownLoadTime + 2;
						}else if(status.iDownLoadTimes == 2){
							status.fNextDownLoadTime = status.fLastDownLoadTime + 5;
						}else if(status.iDownLoadTimes == 3){
							status.fNextDownLoadTime = status.fLastDownLoadTime + 10;
						}
						float fDownloadTime = status.fNextDownLoadTime;
						// fNextDownLoadTime of 0 means no retry has been scheduled yet.
						if(fDownloadTime > 0 && m_fCurrentDownLoadTime >= fDownloadTime){
							// try download again
							if(status.iFileType == FILE_TYPE_IMG ){
								if(m_ChatFileThread != null){
									// Marking the entry before the request is sent stops later
									// ticks from sending it again while the result is still
									// pending.
									setFileReDownloading(status.strFileName);
									m_ChatFileThread.getImg(status.strFileName, status.iPosition);		
								}
							}else if(status.iFileType == FILE_TYPE_VMG){
								if(m_ChatFileThread != null){
									setFileReDownloading(status.strFileName);
									m_ChatFileThread.getVmg(status.strFileName, status.iPosition);	
								}	
							}
						}
						
					}
				}
			}
		}, 0, 1000);
	}
	
	public static WebDAVServerMgr getInstance(){
		return _instance;
	}
	
	public String getUserName()
	{
		return m_strUserName;
	}
	
	public String getPassWord()
	{
		return m_strPassword;
	}
	
	public String getServerIP()
	{
		return m_strIP;
	}
	
	public int getServerPort()
	{
		return m_dwPort;
	}
	
	public int getServerID()
	{
		return m_dwID;
	}
	
	public void setWebDAVPara(String strWebDAVParam)
	{
		// Null or empty input leaves the current server settings unchanged.
		if (strWebDAVParam == null || strWebDAVParam.length() < 1) {
			return;
		}

		// Expects "ID\tIP\tPort\t", and any text after the third tab is ignored. For example,
		// "7\th\t80\t" gives ID 7, IP "h" and port 80. If a tab is missing, indexOf returns -1 and
		// substring throws.
		int iStart = 0;
		int iIndex = strWebDAVParam.indexOf("\t", iStart);
		int iEnd = iIndex;
		String strID = strWebDAVParam.substring(iStart, iEnd);

		iStart = iEnd + 1;
		iIndex = strWebDAVParam.indexOf("\t", iStart);
		iEnd = iIndex;
		String strIP = strWebDAVParam.substring(iStart, iEnd);

		iStart = iEnd + 1;
		iIndex = strWebDAVParam.indexOf("\t", iStart);
		iEnd = iIndex;
		String strPort = strWebDAVParam.substring(iStart, iEnd);
		
		// Integer.valueOf throws NumberFormatException if the ID or port is not numeric, so the
		// server is then not marked available.
		m_dwID = Integer.valueOf(strID);
		m_strIP = strIP;
		m_dwPort = Integer.valueOf(strPort);
		
		enbleWebDAVServer(true);
	}
	
	public void enbleWebDAVServer(Boolean bEnable)
	{
		m_bIsServerAvailable = bEnable;
	}
	
	public boolean isServerAvailable()
	{
		return m_bIsServerAvailable;
	}
	
	public String getFullWebDAVPath(String strPath)
	{
		int iMeetingID = MeetingMgr.getInstance().meetingID();
		return String.format("http://%s:%d%s/%d/%s", 
				m_strIP, m_dwPort, m_strRootPath, iMeetingID, strPath);
	}
	
	public void getChatImgFromNet(String strImgName, int position, boolean bForceDownload)
	{

		// begin get picture				
		if( isNeedDownloadFile(strImgName) || bForceDownload){
			// The status is recorded before the request so that the result handler can find the
			// entry by name.
			setFileDownloading(strImgName,FILE_TYPE_IMG, position);
			if(m_ChatFileThread != null){
				m_ChatFileThread.getImg(strImgName, position);	
			}
		}
	}
	
	public void getChatVmgFromNet(String strVmgName, int iPosition, boolean bForceDownload)
	{
		if( isNeedDownloadFile(strVmgName) ||bForceDownload ){
			setFileDownloading(strVmgName,FILE_TYPE_VMG, iPosition);
			if(m_ChatFileThread != null){
				m_ChatFileThread.getVmg(strVmgName, iPosition);	
			}
		}
	}
	
	public void getChatFilterFromNet(String strChatFilterName)
	{
		if(m_ChatFileThread != null){
			m_ChatFileThread.getChatFilter(strChatFilterName);	
		}
	}
	
	public void pushLogFileZipToNet(LogFilePDU pdu)
	{
		if(m_LogFileThread != null){
			m_LogFileThread.pushLogZip(pdu);
		}
	}
	
	public boolean pushFileToNet(File file, String strFilePath)
	{
		if (file.exists() == false) {
			return false;
		}

		String strUserName = WebDAVServerMgr.getInstance().getUserName();
		String strPassWD = WebDAVServerMgr.getInstance().getPassWord();
		Sardine sardine = SardineFactory.begin(strUserName, strPassWD);
		
		try {
			try {
				// The stream is closed before the client shuts down. A FileNotFoundException from
				// this constructor is caught below as an IOException, after shutdown has run.
				FileInputStream in = new FileInputStream(file);
				try {
					String strUrl = getFullWebDAVPath(strFilePath);
					sardine.put(strUrl, in);	
				} finally {
					in.close();
				}
			} finally {
				sardine.shutdown();
			}
		} catch (IOException e) {
			VPLog.logW(e.toString());
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	// file download status
	protected boolean isNeedDownloadFile(String strFileName){

		for (DownloadFileStatus status : m_DownloadFileStatus) {
			// A name with no entry, or whose entry has no flag set, still needs a download.
			if(status.strFileName.compareTo(strFileName) == 0){
				// already downloading, downloaded or failed
				if(status.bDownloading || status.bDownloadOK || status.bDownloadFailed){
					return false;
				}
			}
		}
		return true;
	}
	protected DownloadFileStatus setFileDownloading(String strFileName,int iFileType,int iPosition){
		for (DownloadFileStatus status : m_DownloadFileStatus) {
			if(status.strFileName.compareTo(strFileName) == 0){
				// reset the existing status
				status.bDownloading = true;
				status.bDownloadFailed = false;
				status.bDownloadOK = false;
				// Resetting the count gives a forced download a fresh retry schedule and failure
				// threshold.
				status.iDownLoadTimes = 0;
				status.fNextDownLoadTime = 0;
				status.bReDownloading = false;
				status.iFileType = iFileType;
				status.iPosition = iPosition;
				status.fLastDownLoadTime = m_fCurrentDownLoadTime;
				return status;
			}
		}
		DownloadFileStatus fileStatus = new DownloadFileStatus();
		fileStatus.strFileName = strFileName;
		fileStatus.bDownloading = true;		
		fileStatus.bDownloadFailed = false;
		fileStatus.bDownloadOK = false;
		fileStatus.iDownLoadTimes = 0;
		fileStatus.fNextDownLoadTime = 0;
		fileStatus.bReDownloading = false;	
		fileStatus.iFileType = iFileType;
		fileStatus.iPosition = iPosition;
		fileStatus.fLastDownLoadTime = m_fCurrentDownLoadTime;
		m_DownloadFileStatus.add(fileStatus);
		return fileStatus;
	}
	
	protected DownloadFileStatus setFileDownloadOk( String strFileName){
		for (DownloadFileStatus status : m_DownloadFileStatus) {
			if(status.strFileName.compareTo(strFileName) == 0){		
				status.bDownloading = false;
				status.bDownloadFailed = false;
				status.bDownloadOK = true;
				status.bReDownloading = false;
				// A success also raises the attempt count, though only failures use it.
				status.iDownLoadTimes++;
				VPLog.logI("FileDownload Success!");
				return status;
			}
		}
		return null;
	}
	
	protected DownloadFileStatus setFileDownloadFailed( String strFileName){
		for (DownloadFileStatus status : m_DownloadFileStatus) {
			if(status.strFileName.compareTo(strFileName) == 0){		
				status.bDownloading = false;
				status.bDownloadFailed = true;
				status.bDownloadOK = false;
				status.bReDownloading = false;
				status.iDownLoadTimes++;
				VPLog.logI("FileDownload Failed!");
				return status;
			}
		}
		return null;
	}
	
	protected DownloadFileStatus setFileReDownloading( String strFileName){
		for (DownloadFileStatus status : m_DownloadFileStatus) {
			if(status.strFileName.compareTo(strFileName) == 0){		
				status.bDownloading = false;
				// The entry stays failed with bReDownloading set, so the timer skips it until the
				// worker's result arrives.
				status.bDownloadFailed = true;
				status.bDownloadOK = false;
				status.bReDownloading = true;
				status.fLastDownLoadTime = m_fCurrentDownLoadTime;
				VPLog.logI("FileDownload ReLoading!");
				return status;
			}
		}
		return null;
	}
}
