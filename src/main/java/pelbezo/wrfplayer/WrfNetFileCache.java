/*
 * Caches a remote media file on local storage in blocks of 10240 bytes, fetching the first block
 * synchronously and the rest on demand or in the background. open() hashes the URL to name a data
 * file and a status file, downloads block 0 into an in-memory buffer to learn the total length,
 * and then sizes both files. Every other read or check consults the status file, where byte n is
 * set to 1 once block n is fully stored. Two downloaders write into the same data file and are
 * both handed this cache. The normal one serves blocking downloadData() calls, and the element one
 * fills ranges asked for by startAutoDownload(). open() must succeed before any read, and close()
 * undoes it so open() can run again.
 */
package pelbezo.wrfplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import pelbezo.common.MD5;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;
import pelbezo.wrfplayer.struct.WrfRecordMediaPosInfo;

public class WrfNetFileCache {

	/**
	 * Block size in bytes. A byte position maps to its block by integer division, and the status
	 * file holds one byte per block.
	 */
	public static final int g_nBlockSize = 1024 * 10; //10k
	private String m_strFileURL = null;

	private Boolean m_bOpen = false;

	// 本地缓存文件路径
	private String m_strLocalDataFileCache = null;
	private String m_strLocalInfoFileCache = null;

	private WrfDownloader m_NormalDataDownloader = null;
	private WrfDownloader m_ElementDownloader = null;

	/**
	 * Holds block 0 (the file header) in memory. downloadCoreData() fills it, and reads below the
	 * first block are served from here, not from the data file.
	 */
	private ByteBuffer m_FileHeaderPtr = ByteBuffer.allocate(WrfNetFileCache.g_nBlockSize);

	/**
	 * Set only by onDownLoadProcess() when a range confined to block 0 completes. Until then
	 * downloadData() refuses and checkAllBlockOK() reports nothing missing.
	 */
	private boolean m_bFileHeaderDownloaded = false;	// 文件头是否已下载
	private int m_nFileTotalLength = 0;					// 文件总长度
	/**
	 * Computed as length / block size, so a partial last block is not counted; e.g. 25000 bytes
	 * gives 2.
	 */
	private int m_nTotalBlockNumber = 0;					// 文件所占块的总个数


	private int m_nElementAutoDownloadBlock = 0;			// 要素自动下载最开始的块号
	private int m_nElementEndBlock = 0;					// 要素自动下载最后一个要下载的块号

	/**
	 * Status file: byte n becomes 1 when block n has fully arrived. Its monitor guards each
	 * seek-then-read or seek-then-write pair, so another caller cannot move the file pointer
	 * between the two calls.
	 */
	private RandomAccessFile m_rafLocalInfoFile = null;
	/**
	 * Data file holding downloaded bytes at their original offsets, sized to the full remote
	 * length.
	 */
	private RandomAccessFile m_rafLocalDataFile = null;

	// 初始化,网络文件缓存信息，内存映射
	public boolean open()
	{
		boolean bRet = true;
		do
		{
			// 已经初始化了
			if (m_bOpen)
			{
				break;
			}
			VPLog.logI("start");

			// Only network playback uses this cache; any other source fails open() at once.
			if (!WrfPlayerCtrlMgr.getInstance().isNetworkFile()) {
			    VPLog.logI("Open failed ,PlayCtrlMgr.getInstance().isNetworkFile() is false");
				bRet = false;
				break;
			}

			// 创建并启动下载器
			if (m_NormalDataDownloader != null) {
				m_NormalDataDownloader.exit();
				m_NormalDataDownloader = null;
			}
			m_NormalDataDownloader = new WrfDownloader();
			m_NormalDataDownloader.start();
			if (m_ElementDownloader != null) {
				m_ElementDownloader.exit();
				m_ElementDownloader = null;
			}
			m_ElementDownloader = new WrfDownloader();
			m_ElementDownloader.start();

			m_strFileURL = WrfPlayerCtrlMgr.getInstance().m_strMediaFile;

			//本地缓存路径
			String MD5Source = m_strFileURL;
			// The lowercase MD5 of the URL names both cache files, so reopening the same URL finds
			// the same cache.
			String strFileName = MD5.stringMD5(MD5Source).toLowerCase();
			WrfPlayerCtrlMgr.getInstance().setLocalFileCache(strFileName);

			m_strLocalDataFileCache = WrfPlayerCtrlMgr.getWPLocalCacheDir();
			m_strLocalDataFileCache += strFileName;
			m_strLocalDataFileCache += ".wtf";	//.wtf网络文件缓存

			m_strLocalInfoFileCache = WrfPlayerCtrlMgr.getWPLocalCacheDir();
			m_strLocalInfoFileCache += strFileName;
			m_strLocalInfoFileCache += ".wif";	//.wif网络文件下载状态信息缓存

			// 同步方式下载核心数据,包括文件头
			Boolean bret = downloadCoreData();
			if (!bret) {
				bRet = false;
				break;
			}

			bret = createMapping();
			if (!bret) {
				bRet = false;
				break;
			}
			m_bOpen = true;

			VPLog.logI("done");
		} while (false);

		// On failure both downloaders are stopped and their fields cleared, while m_bOpen stays
		// false.
		if (!bRet) {
			m_NormalDataDownloader = stopDownloader(m_NormalDataDownloader);
			m_ElementDownloader = stopDownloader(m_ElementDownloader);
		}

		return bRet;
	}

	// Stops and ends a downloader, if there is one; the field is set to what it returns (null).
	private static WrfDownloader stopDownloader(WrfDownloader downloader) {
		if (downloader != null) {
			downloader.stopDownload();
			downloader.exit();
		}
		return null;
	}

	// 同步方式下载核心数据
	private boolean downloadCoreData() {
		boolean bRet = false;

		VPLog.logI("start");
		boolean bDownloadDone = false;
		// Block 0 goes into the in-memory header buffer, because the data file is not open yet.
		m_NormalDataDownloader.setStartParams(m_strFileURL, this, m_FileHeaderPtr, WrfNetFileCache.g_nBlockSize);
		m_NormalDataDownloader.addDownload(0, WrfNetFileCache.g_nBlockSize);
		while (true) {

			int nTimeOut = 5000;
			// The flag is set before each 5-second wait. If it is still true afterwards, the event
			// did not fire and the wait is treated as a timeout.
			m_NormalDataDownloader.m_bDownloadEventTimeOut = true;
			VPUtils.doWaitFor(this.m_NormalDataDownloader.m_donwloadEvent, nTimeOut);
			if (!m_NormalDataDownloader.getRunning()) {
				return false;
			}

			// 下载完成或超时失败 跳出
			if (!m_NormalDataDownloader.m_bDownloadEventTimeOut) {
				bDownloadDone = true;
				m_nFileTotalLength = m_NormalDataDownloader.getFileTotalLen(); //获得下载的文件总长度
				break;
			} else if (!m_NormalDataDownloader.m_bDownloadFlag) {
				bDownloadDone = false;
				break;
			} else {
				m_NormalDataDownloader.m_bDownloadFlag = false;
				continue;
			}
		}

		m_nFileTotalLength = m_NormalDataDownloader.getFileTotalLen();
		m_ElementDownloader.setFileTotalLen(m_nFileTotalLength);
		m_nTotalBlockNumber = getPosBlock(m_nFileTotalLength);
		// A total length of 0 or less counts as failure even when the event fired, since there is
		// nothing to map.
		bDownloadDone = (m_nFileTotalLength > 0)?bDownloadDone:false;
		if (m_NormalDataDownloader != null) {
			if (!bDownloadDone) {
				m_NormalDataDownloader.stopDownload();
			}

			VPLog.logI("bDownloadDone is %b", bDownloadDone);
			bRet = bDownloadDone;
		}

		return bRet;
	}

	/**
	 * Records a finished byte range in the status file. Returns true only when the blocks after it
	 * are all present, checking at most ten. Returns false for a header-only range or while the
	 * status file is closed.
	 */
	public boolean onDownLoadProcess(int nFrom, int nTo) {
		boolean rebuffer = false;
		int dwStartBlock = getPosBlock(nFrom);
		int nEndBlock = getPosBlock(nTo);
		int dwStartBlock2 = getPosBlock(nFrom - 1);
		int dwEndBlock2 = getPosBlock(nTo + 1);

		// 保证只记录完整的块，不足一块的不记录
		if (nFrom > 0 && dwStartBlock == dwStartBlock2)
			dwStartBlock++;
		if (nEndBlock == dwEndBlock2 && nTo != m_nFileTotalLength)
			nEndBlock--;

		// A range confined to block 0 only marks the header as loaded. That block lives in memory,
		// so the status file is not touched.
		if (dwStartBlock == 0 && nEndBlock == 0) {

			m_bFileHeaderDownloaded = true;
			rebuffer = false;
		}
		else {

			try {
				do {
					if (m_rafLocalInfoFile == null) {
						break;
					}
					int nWriteLen = nEndBlock - dwStartBlock + 1;
					if (nWriteLen > 0) {
						byte[] bWriteData = new byte[nWriteLen];
						for (int i = 0; i < nWriteLen; i++)
						{
							bWriteData[i] = 1;
						}
						synchronized (m_rafLocalInfoFile)
						{
							m_rafLocalInfoFile.seek(dwStartBlock);
							m_rafLocalInfoFile.write(bWriteData);
						}
					}
					rebuffer = true;
					// 检查后续的块是否都已下载
					int nReadLen = Math.min(10, m_nTotalBlockNumber - nEndBlock);
					if (nReadLen > 0) {
						byte[] bReadData = new byte[nReadLen];
						synchronized (m_rafLocalInfoFile)
						{
							m_rafLocalInfoFile.seek(nEndBlock + 1);
							m_rafLocalInfoFile.read(bReadData);
						}
						for (int i = 0; i < nReadLen; i++)
						{
							if (bReadData[i] == 0) {
								rebuffer = false;
								break;
							}
						}
					}
				} while (false);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return rebuffer;
	}

	/**
	 * Positions 0 to 10239 give block 0, and 10240 gives block 1.
	 */
	public int getPosBlock(int nPos) {
		return nPos / g_nBlockSize;
	}

	// 创建本地缓存文件映像
	private boolean createMapping() {
		boolean bRet = true;
		do {
			if (m_rafLocalDataFile != null) {
				break;
			}

			try
			{
				File local_data_file = new File(m_strLocalDataFileCache);
				File local_info_file = new File(m_strLocalInfoFileCache);
				if (local_data_file.exists()) {
					FileInputStream fis = new FileInputStream(local_data_file);
					int nFileLen = fis.available();
					fis.close();
					// A cached data file whose size differs from the newly reported total is
					// deleted together with its status file.
					if (nFileLen != m_nFileTotalLength) {
						local_data_file.delete();
						local_data_file = new File(m_strLocalInfoFileCache);
						if (local_data_file.exists()) {
							local_data_file.delete();
						}
					}
					VPLog.logI("delete %s", m_strLocalDataFileCache);
				}
				if (local_data_file.exists() && (!local_info_file.exists()))   //存在文件内容，不存在下载信息文件时
				{
					local_data_file.delete();
				}
				// A status file without its data file is deleted too, so the two are reused only
				// as a pair.
				if ((!local_data_file.exists()) && local_info_file.exists()) {
					local_info_file.delete();
				}

				// One status byte per whole block, plus one for a partial last block; e.g. 25000
				// bytes gives 3 bytes for blocks 0 to 2.
				m_rafLocalInfoFile = new RandomAccessFile(m_strLocalInfoFileCache, "rw");
				m_rafLocalInfoFile.setLength(m_nFileTotalLength / g_nBlockSize + 1);

				m_rafLocalDataFile = new RandomAccessFile(m_strLocalDataFileCache, "rw");
				m_rafLocalDataFile.setLength(m_nFileTotalLength);
				VPLog.log("create file map");
			}
			catch (Exception e) {
				VPLog.log("create file map fail");
				// Closes whichever file was already opened, leaving both fields null for a later
				// attempt.
				this.unMapping();
				bRet = false;
				break;
			}
		} while (false);

		return bRet;
	}

	/**
	 * For element media only, queues a background fetch from the first missing block through the
	 * end block. Other types, and ranges with nothing missing, do nothing.
	 */
	public void startAutoDownload(IWrfMediaFile.MediaFileType MT, int nStartPos, int nLen)
	{
		int nStartBlock = getPosBlock(nStartPos);
		int nEndBlock = getPosBlock(nStartPos + nLen);
		// Block 0 is held in memory, so a range starting there is checked from block 1, unless it
		// also ends in block 0.
		if (nStartBlock == 0 && nEndBlock != 0) {
			nStartBlock = 1;
		}
		int dwStartDownBlock = checkAllBlockOK(nStartBlock, nEndBlock);
		if (dwStartDownBlock != 0 && MT == IWrfMediaFile.MediaFileType.MT_Element) {
			this.m_nElementAutoDownloadBlock = dwStartDownBlock;
			this.m_nElementEndBlock = nEndBlock;
			this.m_ElementDownloader.setStartParams(this.m_strFileURL, this, this.m_rafLocalDataFile, g_nBlockSize);
			// The range ends with the last byte of nEndBlock: end block 3 gives 40959.
			this.m_ElementDownloader.addDownload(this.m_nElementAutoDownloadBlock * WrfNetFileCache.g_nBlockSize,
					(this.m_nElementEndBlock - this.m_nElementAutoDownloadBlock + 1) * WrfNetFileCache.g_nBlockSize);
		}
	}

	/**
	 * Blocks the caller until the blocks covering the read are on disk. It fetches from the first
	 * missing block through the end block with the normal downloader, and returns true at once
	 * when none is missing.
	 */
	public boolean downloadData(int nReadPos, int nReadLen) {
		// 文件头还没有下载完成,返回失败
		if (!this.m_bFileHeaderDownloaded) {
			return false;
		}
		m_NormalDataDownloader.setStartParams(this.m_strFileURL, this, this.m_rafLocalDataFile, g_nBlockSize);

		boolean bRet = false;
		int nReadFromHeader = 0;
		int nReadFromMap = nReadLen;
		// Bytes inside block 0 come from the header buffer, so only the rest is checked; e.g.
		// position 10000 and length 1000 split into 240 header bytes and 760 file bytes starting
		// at 10240.
		if (nReadPos < WrfNetFileCache.g_nBlockSize) {
			nReadFromHeader = Math.min(nReadLen, WrfNetFileCache.g_nBlockSize - nReadPos);
			nReadFromMap = nReadLen - nReadFromHeader;
		}
		int nStartBlock = getPosBlock(nReadPos + nReadFromHeader);
		int nEndBlock = getPosBlock(nReadPos + nReadFromHeader + nReadFromMap);
		int nStartDownBlock = checkAllBlockOK(nStartBlock, nEndBlock);
		if (nStartDownBlock != 0)
		{
			m_NormalDataDownloader.addDownload(nStartDownBlock * g_nBlockSize, (nEndBlock - nStartDownBlock + 1) * g_nBlockSize);
			boolean bDownloadDone = false;
			// Uses the same wait rule as downloadCoreData(). The field is rechecked after each
			// wait because close() sets it to null.
			while (this.m_NormalDataDownloader != null) {

				int TimeOut = 5000;
				this.m_NormalDataDownloader.m_bDownloadEventTimeOut = true;
				VPUtils.doWaitFor(this.m_NormalDataDownloader.m_donwloadEvent, TimeOut);
				if (this.m_NormalDataDownloader == null) {
					bRet = false;
					break;
				}

				if (!m_NormalDataDownloader.getRunning()) {
					bRet = false;
					break;
				}

				// 下载完成或超时失败 跳出
				if (!this.m_NormalDataDownloader.m_bDownloadEventTimeOut) {
					bDownloadDone = true;

				} else if (!m_NormalDataDownloader.m_bDownloadFlag) {
					bDownloadDone = false;

				} else {
					m_NormalDataDownloader.m_bDownloadFlag = false;
					continue;
				}
				if (this.m_NormalDataDownloader == null) {
					bRet = false;
					break;
				}
				bRet = bDownloadDone;
				if (!bDownloadDone) {
					this.m_NormalDataDownloader.stopDownload();
				}
				break;
			}

		}
		else {
			bRet = true;
		}
		return bRet;
	}

	public void stopNormalDownLoad() {
		if (this.m_NormalDataDownloader != null) {
			this.m_NormalDataDownloader.stopDownload();
		}
	}


	/**
	 * Returns the first block in the range whose status byte is 0, or 0 when none is missing. This
	 * works because block 0 is never checked here. It also returns 0 before the header has arrived
	 * or while the status file is closed, and returns the start block when reading the status file
	 * fails.
	 */
	public int checkAllBlockOK(int nStartBlock, int nEndBlock)
	{
		if (!m_bFileHeaderDownloaded || m_rafLocalInfoFile == null) {
			return 0;
		}
		if (nStartBlock == 0 && m_bFileHeaderDownloaded) {
			nStartBlock++;
		}
		if (nStartBlock == 0 && !m_bFileHeaderDownloaded) {
		}

		int nReadLen = nEndBlock - nStartBlock + 1;
		// The range is cut at the last block; e.g. with 5 total blocks, start 3 and end 9 read 3
		// status bytes, for blocks 3 to 5.
		nReadLen = Math.min((m_nTotalBlockNumber - nStartBlock + 1), nReadLen);

		if (nReadLen <= 0) {
			return 0;
		}
		int nUnavailableID = 0;
		try {
			byte[] bReadData = new byte[nReadLen];
			synchronized (m_rafLocalInfoFile)
			{
				m_rafLocalInfoFile.seek(nStartBlock);
				m_rafLocalInfoFile.read(bReadData);
			}
			for (int i = 0; i < nReadLen; i++) {
				if (bReadData[i] == 0) {
					nUnavailableID = nStartBlock + i;
					break;
				}
			}
		} catch (IOException e) {
			  e.printStackTrace();
			  nUnavailableID = nStartBlock;
		}
		return nUnavailableID;
	}


	// 读取数据，先从文件头缓冲读取，再从本地缓存文件读取
	public boolean read(int nReadPos, byte[] lpContent, int[] nReadLen) {
		// nReadLen is in/out. On a short read it is lowered to the bytes actually copied and false
		// is returned. When a block is missing nothing is read from the data file, and nReadLen
		// keeps its value.
		boolean bRet = false;
		int nReadFromHeader = 0;
		int nReadFromMap = nReadLen[0];
		if (nReadPos < g_nBlockSize) {
			nReadFromHeader = Math.min(nReadLen[0], g_nBlockSize - nReadPos);
			nReadFromMap = nReadLen[0] - nReadFromHeader;
			((Buffer) m_FileHeaderPtr).position(nReadPos);
			m_FileHeaderPtr.get(lpContent, 0, nReadFromHeader);
			((Buffer) m_FileHeaderPtr).position(nReadPos);
		}
		int nStartBlock = getPosBlock(nReadPos + nReadFromHeader);
		int nEndBlock = getPosBlock(nReadPos + nReadFromHeader + nReadFromMap);
		if (checkAllBlockOK(nStartBlock, nEndBlock) == 0) {
			try
			{
				m_rafLocalDataFile.seek(nReadPos + nReadFromHeader);
				// The file part is clipped to the data file's length, so a read near the end
				// yields a short count.
				nReadFromMap = Math.min(nReadFromMap, (int)(m_rafLocalDataFile.length() - nReadPos -nReadFromHeader));
				m_rafLocalDataFile.read(lpContent, nReadFromHeader, nReadFromMap);
			}
			catch (Exception e) {
				e.printStackTrace();
				nReadFromMap = 0;
			}
			if (nReadFromMap + nReadFromHeader != nReadLen[0]) {
				nReadLen[0] = nReadFromMap + nReadFromHeader;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}


	/**
	 * Parses the file header from the in-memory first block. Returns the parser's result, or 1 if
	 * it throws IOException.
	 */
	public int read(int nReadPos, WrfRecordFileHeader fileHeader) {
		int res = 1;
		try {
			res = fileHeader.loadHeaderFromFile(m_FileHeaderPtr);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}


	/**
	 * Fills the position record from the in-memory first block and returns a fixed size whatever
	 * the parse outcome.
	 */
	public int read(int nReadPos, WrfRecordMediaPosInfo recordPosInfo) {

		try {
			recordPosInfo.loadFromFile(m_FileHeaderPtr);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return 16+4*13;
	}

	public void retryDownload() {
		if (m_ElementDownloader != null)
		{
			m_ElementDownloader.startDownload();
		}
	}

	/**
	 * Clears both fields after closing, so a later createMapping() opens the files again.
	 */
	public void unMapping()
	{
		try
		{
			if (m_rafLocalInfoFile != null)
			{
				m_rafLocalInfoFile.close();
				m_rafLocalInfoFile = null;
			}
			if (m_rafLocalDataFile != null)
			{
				m_rafLocalDataFile.close();
				m_rafLocalDataFile = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isHeaderDownloaded() {
		return this.m_bFileHeaderDownloaded;
	}

	/**
	 * Acts only when open and returns false otherwise. Both downloaders are stopped before the
	 * files they write into are closed, and m_bOpen is cleared so open() can run again.
	 */
	public boolean close() {

		boolean bRet = false;
		do {
			if (!this.m_bOpen) {
				break;
			}

			// The tick counts around each stop are only logged, as the time each downloader took
			// to end.
			int d1 = VPUtils.getTickCount();
			m_NormalDataDownloader = stopDownloader(m_NormalDataDownloader);

			int d2 = VPUtils.getTickCount();
			m_ElementDownloader = stopDownloader(m_ElementDownloader);

			int d3 = VPUtils.getTickCount();
			VPLog.logI("NormalDataDownloader stop time is %d", (d2 - d1));
			VPLog.logI("ElementDownloader stop time is %d", (d3 - d2));

			this.unMapping();

			m_bOpen = false;
			bRet = true;
		} while (false);

		return bRet;
	}

	public int getFileTotalLen()
	{
		return m_nFileTotalLength;
	}

	/**
	 * Counts whole blocks only, the same figure as m_nTotalBlockNumber.
	 */
	public int getTotalBlockNum()
	{
		return m_nFileTotalLength / g_nBlockSize;
	}
}
