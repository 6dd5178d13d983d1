package pelbezo.wrfplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

/**
 * Runs its own Looper. A posted ON_START_DOWNLOAD makes execute() run on this thread until
 * m_isRunning is cleared, so later posts queue behind it.
 */
public class WrfDownloader extends Thread {

	private final int ON_START_DOWNLOAD = 1;
	
	private volatile Handler m_Handler = null;
	private Looper m_Looper = null;
	
	public Object m_Event;
	
	public Object m_donwloadEvent;//when dispatch the download command, it will notify the flag.
	
	public Object m_stopEvent;//when stop thread function, it will notify the flag.
	
	public boolean m_bDownloadFlag;
	
	public volatile boolean m_bNeedWaitStopEvent;
	
	//the status about downloading.
	private final int DOWN_URL_ERROR = -1;
	private final int DOWN_URL_DOWNING = 0;
	private final int DOWN_URL_FINISHED = 1;
	private final int DOWN_URL_CLOSE = 2;
	private final int DOWN_URL_REDIRECT = 3;
	private final int DOWN_URL_PROCESS = 4;
	
	private final int m_nDownloadBlockSize = 1024;
	
	private List<DownloadItem> m_DownloadItemList;//normally, size will be 1(only seek operation will cause multiple items exists)
	
	private int m_nCurrentReadPos = 0;//file offset where the cached data will be written.
	private int m_nCurrentCacheReadPos = 0;//the size of cache data
	private int m_nCurrentNotifiedPos = 0;
	
	private int m_nFromPos = 0;
	private int m_nToPos = 0;
	private int m_nFileTotalLen = 0;
	private int m_nAvailContentLen = 0;
	private int m_nNotifyBlockSize = 0;
	
	private String m_strFileURL = null;
	
	private byte[] m_dataCache = null;
	
	private boolean m_bFinished = false;
	private boolean m_bSucceed = false;
	
	public volatile boolean m_bDownloadEventTimeOut;
	
	private volatile boolean m_isRunning;
	
	private DataInputStream m_dataStream;
	private HttpURLConnection m_urlConnect;
	private WrfNetFileCache m_pNetFileCache;
	private ByteBuffer m_pData;
	private RandomAccessFile m_rafDataFile;
	
	public Object m_NotifyEvent;
	
	public WrfDownloader() {
		m_Handler = null;
		m_Event = new Object();
		m_NotifyEvent = new Object();
		m_bDownloadFlag = false;
		m_bNeedWaitStopEvent = false;
		m_bDownloadEventTimeOut = true;
		
		m_donwloadEvent = new Object();
		m_stopEvent = new Object();
		m_isRunning = false;
		
		m_dataStream = null;
		m_urlConnect = null;
		m_pNetFileCache = null;
		m_pData = null;
		m_rafDataFile = null;
		
		m_DownloadItemList = new ArrayList<DownloadItem>();
		
	}
	
	@Override
	public void run() {
		Looper.prepare();
		m_Looper = Looper.myLooper();
		try {
			m_Handler = new Handler(m_Looper) {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ON_START_DOWNLOAD:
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
		// Signalled even when creating the handler failed, so start() does not wait forever.
		// m_Handler then stays null and startDownload() does nothing.
		VPUtils.doNotify(m_NotifyEvent);
		Looper.loop();
	}
	
	/**
	 * Returns only after run() has created m_Handler, so a startDownload() right after start() can
	 * post its message.
	 */
	public synchronized void start() {
		
		super.start();
		if (m_Handler == null) {
			VPUtils.doWaitFor(m_NotifyEvent);
		}
	}
	
	/**
	 * Quitting the looper does not break a running execute(); clearing m_isRunning is what ends
	 * its loop.
	 */
	public void exit() {
		if (m_Looper != null) {
			m_Handler = null;
			m_Looper.quit();
			m_isRunning = false;
		}
	}
	
	public void startDownload(){
		
		// m_isRunning is set before posting, so repeated calls post at most one execute() at a
		// time.
		if(m_Handler != null && !m_isRunning){
			WrfPlayerCtrlMgr.getInstance().m_bIsNetworkOK = true;
			
			m_isRunning = true;
			Message msg = m_Handler.obtainMessage(ON_START_DOWNLOAD, 0, 0, null);
			m_Handler.sendMessage(msg);
		}
	}
	
	/**
	 * When m_bNeedWaitStopEvent is set, this waits until execute() has left its loop before the
	 * finished and succeeded flags are reset.
	 */
	public void stopDownload(){
		
		if(m_isRunning){
			m_isRunning = false;
			
			VPUtils.doNotify(m_donwloadEvent);//stop next start downloading process
			VPUtils.doNotify(m_Event);//exit the persist downloading thread function

			if (m_bNeedWaitStopEvent) {
				VPUtils.doWaitFor(m_stopEvent);
			}
			
			m_bFinished = false;
			m_bSucceed = false;
			
		}
	}
	
	/**
	 * Buffer variant: received blocks go into pDataPtr at their file offset. m_dataCache is sized
	 * by the first nNotifyBlockSize and kept for later calls.
	 */
	public boolean setStartParams(String strFileURL, WrfNetFileCache pNetFileCache, ByteBuffer pDataPtr, int nNotifyBlockSize){
		m_strFileURL = strFileURL;
		m_pNetFileCache = pNetFileCache;
		m_pData = pDataPtr;
		m_rafDataFile = null;
		m_nNotifyBlockSize = nNotifyBlockSize;
		
		if(m_dataCache == null){
			m_dataCache = new byte[nNotifyBlockSize];//cache data stream
		}
		
		return true;
	}
	
	/**
	 * File variant: received blocks are written into raffile at their file offset. Only one of
	 * m_pData and m_rafDataFile is non-null.
	 */
	public boolean setStartParams(String strFileURL, WrfNetFileCache pNetFileCache, RandomAccessFile raffile, int nNotifyBlockSize){
		
		m_strFileURL = strFileURL;
		m_pNetFileCache = pNetFileCache;
		m_pData = null;
		m_rafDataFile = raffile;
		m_nNotifyBlockSize = nNotifyBlockSize;
		
		if(m_dataCache == null){
			m_dataCache = new byte[nNotifyBlockSize];
		}
		
		return true;
	}
	
	public boolean addDownload(int nFrom, int nLength){
		
		DownloadItem Item = new DownloadItem();
		Item.dwStartPos = nFrom;
		// The stop position is inclusive: from 100 with length 50 gives 100..149.
		Item.dwStopPos = nFrom + nLength -1;//previous stop seek position
		synchronized (m_DownloadItemList) {
			m_DownloadItemList.add(Item);
			
			if (!m_isRunning) {
				startDownload();
			}
			
			return true;
		}
		
	}
	
	/**
	 * run thread function
	 */
	private void execute(){
		
		int nFrom = 0, nTo = 0;
		
		// The total length is 0 when the HEAD request throws and -1 when the server sends no
		// length. The length checks below then skip clamping and item removal.
		getLengthFromUrl();
		
		// While this is true, stopDownload() waits for m_stopEvent, which is notified only when
		// the loop ends.
		m_bNeedWaitStopEvent = true;
		
		while(m_isRunning){
			
			boolean bContinue = false;
			
			// Only the newest item is planned. Older ones are removed once its range is done or a
			// newer one arrives.
			synchronized (m_DownloadItemList) {
				if(m_DownloadItemList.isEmpty()){
					bContinue = true;
				}
				else{
					
					//get the last position for seek
					DownloadItem Item = m_DownloadItemList.get(m_DownloadItemList.size() - 1);
					nFrom = Item.dwStartPos;
					nTo = Item.dwStopPos;					
				}
			}
			
			if(bContinue){
				//waiting for the previous seeking results.
				if (m_isRunning) {
					// The 500 ms timeout lets the loop notice a cleared m_isRunning even if no
					// notify arrives.
					VPUtils.doWaitFor(m_Event,500);
				}
				continue;
			}
			
			if(m_pNetFileCache != null){
				int nStartBlock = 0, nEndBlock = 0, nStartDownBlock = 0;
				nStartBlock = m_pNetFileCache.getPosBlock(nFrom);
				nEndBlock = m_pNetFileCache.getPosBlock(nTo);
				// Header not yet downloaded and the range lies inside block 0: fetch block 0
				// whole. For example, block size 4096 gives 0..4095, not clamped to the file
				// length.
				if(nStartBlock == 0 && nEndBlock == 0 && !m_pNetFileCache.isHeaderDownloaded()){
					//Current download is header block.
					m_nFromPos = m_nNotifyBlockSize * nStartBlock;
					m_nToPos = m_nNotifyBlockSize * (nEndBlock + 1) - 1;//limit to download the specific block range.
				}
				else{
					
					// Block 0 is never requested as part of a multi-block range.
					if(nStartBlock == 0 && nEndBlock != 0){
						nStartBlock = 1;//retrieve to the next block data.
					}
					
					//whether the download block range is beyond the existed cache items in the list
					nStartDownBlock = m_pNetFileCache.checkAllBlockOK(nStartBlock, nEndBlock);//return the rest units which will be download soon.
					
					// A return of 0 is taken to mean no block in the range is missing.
					m_nFromPos = m_nNotifyBlockSize * nStartDownBlock;//seek points to the first rest unit wait for downloading.
					
					
					// If nothing is left to fetch, or the start lies beyond the end of a
					// known-length file, drop the oldest item and wake waiters on m_donwloadEvent
					// once the list is empty. With an unknown length this branch never runs.
					if((nStartDownBlock == 0 || m_nFromPos > m_nFileTotalLen - 1) && m_nFileTotalLen > 0){
						
						synchronized (m_DownloadItemList) {//delete current items, and retrieve next items
							
							if(!m_DownloadItemList.isEmpty()){//remove the dispatched item anyway.
								
								m_DownloadItemList.remove(0);
							}
							if(m_DownloadItemList.isEmpty()){//means all the seek process is finished.
								
								// Cleared before the notify: a waiter woken by it must not still
								// read it set and wait out its whole timeout.
								m_bDownloadEventTimeOut = false;
								
								VPUtils.doNotify(m_donwloadEvent);
							}
						
						}
						
						continue;
					}
					
					// For example, block size 4096 and nEndBlock 2 give 12287, which is then
					// clamped to the last byte of a file of known length.
					m_nToPos = m_nNotifyBlockSize * (nEndBlock + 1) - 1;//actual download process should check the last position
					if(m_nFileTotalLen > 0 && m_nToPos > m_nFileTotalLen - 1){
						m_nToPos = m_nFileTotalLen - 1;
					}
					
				}
			}
			
			// Cleared so Request_Complete() does not report the new range as finished at once.
			m_bFinished = false;
			onReceiveContent();
		}
		
		VPUtils.doNotify(m_stopEvent);
		
		m_bNeedWaitStopEvent = false;
		
	}
	
	/**
	 * Makes one ranged GET for m_nFromPos..m_nToPos and streams it through Request_Complete().
	 * Returns true only when the range finished. An exception while the player is prepared marks
	 * the network down and ends execute().
	 */
	private boolean onReceiveContent(){
		
		boolean bConErr = false;
		
		if(m_urlConnect != null){
			//close pre-instance
			m_urlConnect.disconnect();
			m_urlConnect = null;	
		}
		
		try{
			URL url = new URL(m_strFileURL);
		    
			m_urlConnect = (HttpURLConnection)url.openConnection();
			m_urlConnect.setConnectTimeout(2000);
			
			m_urlConnect.setRequestMethod("GET");
			m_urlConnect.setRequestProperty("Range", "bytes=" + m_nFromPos + "-" + m_nToPos);
			m_urlConnect.setRequestProperty("Connection", "Keep-Alive");
			
			String strReferer = null;
			if(WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer != null &&
					!WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer.isEmpty()){
			   strReferer = WrfPlayerCtrlMgr.getInstance().m_strHTTPReferer;
			}
			else{
			   strReferer = "http://defaultref.example";
			}
			
			m_urlConnect.setRequestProperty("Referer", strReferer);
			
			m_urlConnect.connect();
			
			if(WrfPlayerCtrlMgr.getInstance().isPrepareOK()){
				VPLog.logI("Range:bytes= %d - %d", m_nFromPos, m_nToPos);
			}
			
			int nResponseCode = 0;
			// A stop during connect returns before waiting on the response.
			if(!m_isRunning){
				return true;
			}
			
			nResponseCode = m_urlConnect.getResponseCode();
			
			// One redirect hop is followed by hand. The new connection needs the Range header
			// again and carries the cookie from the first response.
			if((nResponseCode == HttpURLConnection.HTTP_MOVED_PERM) || 
				(nResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) ||
				(nResponseCode == HttpURLConnection.HTTP_SEE_OTHER)){
				
				String strRedirectURL = m_urlConnect.getHeaderField("Location");
				String cookies = m_urlConnect.getHeaderField("Set-Cookie");
				m_urlConnect.disconnect();
				
				URL redirectUrl = new URL(strRedirectURL);
				
				m_urlConnect = (HttpURLConnection)redirectUrl.openConnection();
			    
			    m_urlConnect.setRequestProperty("Cookie", cookies);  
			    m_urlConnect.setConnectTimeout(5000); 
				m_urlConnect.setRequestMethod("GET"); 
				m_urlConnect.setRequestProperty("Range", "bytes=" + m_nFromPos + "-" + m_nToPos);
				m_urlConnect.setRequestProperty("Connection", "Keep-Alive");
				m_urlConnect.connect();
				
				if(!m_isRunning){
					return true;
				}
				nResponseCode = m_urlConnect.getResponseCode();
				
			}
			
			//send the http request to media server,  so they can deliver the media to the communication
			m_nAvailContentLen = m_urlConnect.getContentLength();
			
			int nInternalStatuesCode = 0;
			
			// Writing and notification restart at m_nFromPos for each request.
			if((m_urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK && m_nFromPos == 0) ||
					(m_urlConnect.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)){
				nInternalStatuesCode = DOWN_URL_DOWNING;
				m_nCurrentReadPos = m_nFromPos;
				m_nCurrentNotifiedPos = m_nFromPos;
				
				m_dataStream = new DataInputStream(m_urlConnect.getInputStream());
			}
			else{//server doesn't respond the correct code.
				nInternalStatuesCode = DOWN_URL_ERROR;
			}
			
			// The cache fills from 0 for each request, so unflushed bytes from an aborted request
			// are discarded.
			m_nCurrentCacheReadPos = 0;
			
			while(m_isRunning && nInternalStatuesCode == DOWN_URL_DOWNING){
				
				nInternalStatuesCode = Request_Complete();
				
				// A newer seek arrived: keep only the newest item and abort this range so
				// execute() plans from it.
				synchronized (m_DownloadItemList) {
					if(m_DownloadItemList.size() > 1){
						while(m_DownloadItemList.size() > 1){
							m_DownloadItemList.remove(0);
						}
						break;
					}
				}
				
			}
			
			if(m_dataStream != null){
				m_dataStream.close();
				m_dataStream = null;
			}
			
			if(nInternalStatuesCode == DOWN_URL_CLOSE){
				m_bFinished = true;
				m_bSucceed = false;
				return false;
			}
			else if(nInternalStatuesCode == DOWN_URL_ERROR){
				m_bFinished = false;
				m_bSucceed = false;
				return false;
			}
			else if(nInternalStatuesCode == DOWN_URL_FINISHED){
				m_bFinished = true;
				m_bSucceed = true;
			}
			
		}
		catch(Exception e){
			bConErr = true;
			e.printStackTrace();
		}
		finally{
			if(m_urlConnect != null){
				m_urlConnect.disconnect();
				m_urlConnect = null;
			}
		}
		
		// Without a prepared player the error only ends this request, and execute() plans the same
		// item again.
		if(bConErr && WrfPlayerCtrlMgr.getInstance().isPrepareOK()){//the network error, it will end the current download process.
			WrfPlayerCtrlMgr.getInstance().m_bIsNetworkOK = false;
			m_isRunning = false;
		}
		
		return m_bSucceed;
		
	}
	
	/**
	 * Reads one chunk into m_dataCache and flushes it when the cache is full or the file end is
	 * reached. DOWN_URL_DOWNING means call again. DOWN_URL_FINISHED means the stream or the
	 * content length is exhausted. DOWN_URL_ERROR covers failures and a true result from
	 * onDownLoadProcess().
	 */
	private int Request_Complete(){
		
		int nStatus = DOWN_URL_DOWNING;
		
		if(m_urlConnect == null || m_dataStream == null || m_dataCache == null){
			return DOWN_URL_ERROR;
		}
		
		if(m_bFinished){//download finished previously...
			return DOWN_URL_FINISHED;
		}
		
		//whether current download item download finished...or if they send the terminated command, current status should be downloading.
		m_bDownloadFlag = true;
		
		try{
			int nNumberOfBytesRead = 0;
			int dwReadSize = 1024;
			
			// A chunk is at most 1024 bytes and no more than the range, the rest of the file from
			// m_nFromPos, or the unread content length. For example, range 0..99 gives 100.
			if(m_nFileTotalLen > 0){
				dwReadSize = Math.min(( m_nToPos - m_nFromPos + 1), dwReadSize);
				dwReadSize = Math.max(Math.min(m_nFileTotalLen - m_nFromPos + 1, dwReadSize), 1);
				dwReadSize = Math.min(dwReadSize, m_nAvailContentLen);
			}
			
			//the cache count
			dwReadSize = Math.min(dwReadSize, m_nNotifyBlockSize - m_nCurrentCacheReadPos);
			
			if(dwReadSize != 0){
				nNumberOfBytesRead = m_dataStream.read(m_dataCache, m_nCurrentCacheReadPos, dwReadSize);
			}
			
			// read() returns -1 at end of stream, which is not added.
			if(nNumberOfBytesRead > 0){
				m_nCurrentCacheReadPos += nNumberOfBytesRead;
			}
			
			if(m_isRunning){
				//set the flag for normal downloading
				m_bDownloadFlag = true;
			}
			else{
				//if user has invoked the stop download
				return nStatus;
			}
			
			// nNumberOfBytesRead != 0 also holds for -1 at end of stream, so a flush can still
			// happen on that call.
			if(m_pNetFileCache != null && nNumberOfBytesRead != 0
					&& ((m_nCurrentReadPos + m_nCurrentCacheReadPos) >= m_nFileTotalLen || m_nCurrentCacheReadPos == m_nNotifyBlockSize)){//notify the process for cache file
				
				// Holding WrfRecordReader.m_ReadSync keeps the reader from seeing a half-written
				// block.
				synchronized (WrfRecordReader.m_ReadSync) {
				
					if(m_pData != null){
						
						m_pData.position(m_nCurrentReadPos);
						
						m_pData.put(m_dataCache, 0, m_nCurrentCacheReadPos);
						
					}
					else if(m_rafDataFile != null){
						m_rafDataFile.seek(m_nCurrentReadPos);
						m_rafDataFile.write(m_dataCache, 0, m_nCurrentCacheReadPos);
					}
				
				}
				
				if(!m_isRunning){
					return nStatus;
				}
				
				m_nCurrentReadPos += m_nCurrentCacheReadPos;
				m_nAvailContentLen -= m_nCurrentCacheReadPos;
				
				// Inclusive range of the flushed block, capped at the total length. For example,
				// notified position 8192 with block size 4096 gives 8192..12287.
				boolean bNextSomeBlockOK = m_pNetFileCache.onDownLoadProcess(m_nCurrentNotifiedPos, Math.min(m_nFileTotalLen, m_nCurrentNotifiedPos + m_nNotifyBlockSize - 1));
				
				// True ends this request: onReceiveContent() returns false and execute() plans
				// again from the list.
				if(bNextSomeBlockOK){
					return DOWN_URL_ERROR;
				}
				
				m_nCurrentNotifiedPos += m_nNotifyBlockSize;
				m_nCurrentCacheReadPos = 0;
				
			}
			
			if(nNumberOfBytesRead > 0 && m_nAvailContentLen != 0){
				return DOWN_URL_DOWNING;//downloading normally
			}
			
			nStatus = DOWN_URL_FINISHED;
			
			// Cleared before the notify, as above.
			m_bDownloadEventTimeOut = false;
			
			VPUtils.doNotify(m_donwloadEvent);//flag download item download finished.
			
		}
		catch(Exception e){
			nStatus = DOWN_URL_ERROR;
			e.printStackTrace();
		}
		
		return nStatus;
		
	}
	
	/**
	 * HEAD request for the total length. Gives -1 when the server sends none and 0 when the
	 * request throws, and always leaves m_urlConnect null.
	 */
	private int getLengthFromUrl(){
		
		try{
				
			URL url;
			url = new URL(m_strFileURL);
			m_urlConnect = (HttpURLConnection)url.openConnection();
			m_urlConnect.setRequestMethod("HEAD");
			
			m_nFileTotalLen = m_urlConnect.getContentLength();
		
		}
		catch(Exception e){
			
			e.printStackTrace();
			m_nFileTotalLen = 0;
			
		}
		finally{
			if(m_urlConnect != null){
				m_urlConnect.disconnect();
				m_urlConnect = null;
			}
		}
		
		return m_nFileTotalLen;
		
	}
	
	public void setFileTotalLen(int nLen){
		m_nFileTotalLen = nLen;
	}
	
	public int getFileTotalLen(){
		return m_nFileTotalLen;
	}
	
	public boolean getRunning(){
		return m_isRunning;
	}
}
