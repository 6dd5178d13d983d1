/*
 * Reads a recorded session file and delivers its timed elements for playback. openRecordFile
 * starts two worker threads, opens several cursors over one shared WrfNetFileCache, checks the
 * header and section table, and loads the document and frame indexes. start() places the cursors
 * at the first frame-index entry and triggers the workers. doMainWork then fills m_CachedMessages,
 * which readMessageElement drains, while doReadDocWork loads background images into m_NetObjMaps
 * for readBKImg. Seeks reach the main worker as message code 2, cursor reads are serialized on the
 * static m_ReadSync lock shared by every instance, and stop tears everything down once the
 * reference count reaches zero.
 */
package pelbezo.wrfplayer;

import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pelbezo.common.FormatTransfer;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.wrfplayer.struct.WrfRecordElement;
import pelbezo.wrfplayer.struct.WrfRecordElementSet;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;
import pelbezo.wrfplayer.struct.WrfRecordMediaPosInfo;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

public class WrfRecordReader {
	
	/**
	 * Backpressure limit: once m_CachedMessages holds more than this many elements, doMainWork
	 * waits 200 ms per loop instead of reading further.
	 */
	static private int WM_MAXCACHE_COUNT = 1000;

	//同步对象,防止在对同一个文件执行同时读取操作时发生读取错误
	static public Object		m_ReadSync = new Object();
	
	/**
	 * Copied from the player manager during openRecordFile and used here only in the header log
	 * message.
	 */
	private String					m_strMediaFileName					= null;
	/**
	 * Written only when the element came from the main cursor, and reset to 0 by a code 2 seek in
	 * doMainWork.
	 */
	private long					m_uLastReadMediaTime				= 0; //最后读取的媒体文件位置
	/**
	 * Serves as the chat read limit in doReadNextMessageObject. A value of 0, as after a seek,
	 * lets chat reading run without any time limit.
	 */
	private long					m_uLastReadDataMediaTime			= 0; //最后读取的有数据的时间
	/**
	 * Tick deadline for the buffering state. 0 means not buffering; block misses set it 5000 ms
	 * ahead, and getBufferStates clears it once it has passed or playback is paused.
	 */
	private long					m_nWaitToTickForBuffer				= 0; //等待缓冲的时刻
	
	private boolean					m_bMediaFileOpen					= false;//媒体文件是否已经打开
	/**
	 * When false, the four chat cursors stay null, and every chat path checks for null and skips
	 * its work.
	 */
	private boolean					m_bReadChatData						= true;//是否读取Chat数据，默认是true
	private boolean					m_bFileOK							= true;//文件是否OK，是否损坏
	/**
	 * True only while doReadDocWork is looping. readBKImg hands a request to the document thread
	 * only while this is set.
	 */
	private volatile boolean		m_bCanLoadImage						= false;
	/**
	 * The exit flags are set by stop before it wakes the workers, and each worker loop checks them
	 * after its timed wait.
	 */
	private volatile boolean		m_bExitDocThreadEvent				= false;
	private volatile boolean		m_bExitMainThreadEvent				= false;
	/**
	 * Set by each worker while its loop runs. stop waits for the matching exit notification only
	 * when the flag is still true, so it does not block on a worker that has already returned.
	 */
	private volatile boolean		m_bNeedWaitDocThreadEvent			= false;
	private volatile boolean		m_bNeedWaitMainThreadEvent			= false;
	/**
	 * Checked by prepareData before and after each download step, so setStopPrepareFlag or
	 * stopPrepare can abandon preparation between steps.
	 */
	private volatile boolean		m_bStopPrepare						= false;//是否停止音视频数据准备
	
	/**
	 * Held when elements are added in doReadNextElement and when m_CachedMessages is read or
	 * cleared.
	 */
	private Object					    m_MessageSync				    = new Object();
	/**
	 * Held for every access to m_NetObjMaps, which the document thread and readBKImg callers
	 * share.
	 */
	private Object						m_ObjectSync					= new Object();
	/**
	 * The four event objects work in pairs through VPUtils.doWaitFor and doNotify: the wait events
	 * cut short a worker's timed sleep, and the exit events tell stop that a worker has left its
	 * loop.
	 */
	private Object					    m_hExitDocThreadEvent	        = new Object();//通知线程完成事件
	private Object						m_hWaitDocThreadEvent			= new Object();//通知线程等待事件
	private Object					    m_hExitMainThreadEvent	        = new Object();//通知线程完成事件
	private Object						m_hWaitMainThreadEvent			= new Object();//通知线程等待事件
	
	/**
	 * One cache serves every cursor. stop closes it and sets it to null, and stopPrepare may close
	 * it early.
	 */
	private WrfNetFileCache				m_NetFileCache					= new WrfNetFileCache();
	
	/**
	 * This cursor reads the header, the section table, both index tables and the sequential
	 * message elements.
	 */
	private IWrfMediaFile				m_pMainMediaFile				= null;//主文件
	private IWrfMediaFile			    m_pDocImgFile				    = null;//文档图片文件
	/**
	 * The sequential chat cursor advances together with the main cursor. m_pSeekChatFile is kept
	 * separate so that readChatMsg can replay chat without moving it.
	 */
	private IWrfMediaFile			    m_pChatFile						= null;//留言文件，用于顺序读取
	private IWrfMediaFile			    m_pSeekChatFile					= null;//留言文件，用于seek到指定的位置读取
	private IWrfMediaFile			    m_pChatImgFile					= null;//留言图片文件
	private IWrfMediaFile			    m_pDescribFile					= null;//描述信息文件
	private IWrfMediaFile			    m_pChatVmgFile					= null;//语音文件
	
	/**
	 * Parsed from the mobile document-image index, and only when the list is still empty, so a
	 * second parse adds no duplicates.
	 */
	public List<WrfRecordReaderDef.DocIndexObject> m_DocImgIndexesArray	= new ArrayList<WrfRecordReaderDef.DocIndexObject>();
	/**
	 * Frame index entries in file order. seekTimePosition scans them from the end, and start and
	 * readChatMsg use entry 0.
	 */
	public List<WrfRecordReaderDef.FrameIndexObject> m_FrameIndexObjectArray = new ArrayList<WrfRecordReaderDef.FrameIndexObject>();
	public List<WrfRecordReaderDef.ChatImgIndexObject> m_ChatImgIndexesArray = new ArrayList<WrfRecordReaderDef.ChatImgIndexObject>();
	public List<WrfRecordReaderDef.ChatVmgIndexObject> m_ChatVmgIndexesArray = new ArrayList<WrfRecordReaderDef.ChatVmgIndexObject>();
	public List<WrfRecordElement>			    m_DescribInfo					= new ArrayList<WrfRecordElement>();
	/**
	 * Read-ahead queue. Elements go in at the tail from doReadNextElement and come out at the head
	 * through readMessageElement.
	 */
	public List<WrfRecordElement>				m_CachedMessages 				= new ArrayList<WrfRecordElement>();
	/**
	 * Maps an object id to its loaded background-image element. It is filled by loadBKImg and
	 * emptied by cleanNetObjMaps.
	 */
	public Map<String,WrfRecordElement>			m_NetObjMaps				    = new HashMap<String,WrfRecordElement>();
	
	/**
	 * Starts at 1. stop decrements it and does the teardown only when the result is 0.
	 */
	private AtomicInteger				m_nRef 							= new AtomicInteger(1);//引用计数
	private WrfDoMainThread				m_hMainThread					= null;//主线程句柄
	private WrfDoDocReadThread		    m_hDocumentReadThread		    = null;//读背景图线程句柄
	
	/**
	 * The header fields are filled step by step in readRecordHeadInfo. Fields the header is too
	 * short to hold keep their earlier values.
	 */
	private WrfRecordFileHeader			m_ReadFileHeader				= new WrfRecordFileHeader();//文件头
	private WrfRecordMediaPosInfo       m_RecordMediaPosInfo 			= new WrfRecordMediaPosInfo();//媒体文件信息

	
	/**
	 * @param bReadChatData 是否读取留言数据
	 * @return
	 */
	public boolean openRecordFile(boolean bReadChatData)
	{
		// The result starts as true and is cleared on each failure. Chat and description cursor
		// failures return false at once instead.
		boolean bResult = true;
		// A second call after a successful open does nothing and returns true. m_bMediaFileOpen is
		// set only at the very end of a full success.
		if(m_bMediaFileOpen){
			return bResult;
		}

		// Worker threads left over from an earlier attempt are exited before new ones are created.
		if(m_hMainThread != null){
			m_hMainThread.exit();
			m_hMainThread = null;
		}

		if(m_hDocumentReadThread != null){
			m_hDocumentReadThread.exit();
			m_hDocumentReadThread = null;
		}
		
		// Both workers are created and started before any validation. start() later sets their
		// work going through startMainWork and startReadDocWork.
		m_hMainThread = new WrfDoMainThread(this);
		m_hMainThread.start();
		
		m_hDocumentReadThread = new WrfDoDocReadThread(this);
		m_hDocumentReadThread.start();
		
		// The manager's current media path is copied here for use in logs.
		m_strMediaFileName = WrfPlayerCtrlMgr.getInstance().m_strMediaFile;

		// The cache open result decides failure only for network files. A failed open on a local
		// file falls through to the cursor opens.
		boolean bOpen = m_NetFileCache.open();
		// A stop request takes priority over every other outcome and fails the open without
		// showing an error mask.
		if(WrfPlayerCtrlMgr.getInstance().isStop()){
			VPLog.logI("wrf play is stop");
			bResult = false;
		}
		else if(!bOpen && WrfPlayerCtrlMgr.getInstance().isNetworkFile()){
			// Network file whose cache could not be opened.
			VPLog.logI("wrf play is invalid");
			WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
			bResult = false;
		}
		else{

			// Each cursor is its own WrfMediaFile over the shared cache, so each keeps an
			// independent read position in the same data.
			m_pMainMediaFile = new WrfMediaFile();
			m_pMainMediaFile.setLocalFileInterface(m_NetFileCache);
		
			m_pDocImgFile = new WrfMediaFile();
			m_pDocImgFile.setLocalFileInterface(m_NetFileCache);
			
			m_bReadChatData = bReadChatData;
			// Four chat cursors are created when chat is requested: sequential chat, seek chat,
			// chat image and voice.
			if ( m_bReadChatData ){
				m_pChatFile = new WrfMediaFile();
				m_pChatFile.setLocalFileInterface(m_NetFileCache);

				m_pSeekChatFile = new WrfMediaFile();
				m_pSeekChatFile.setLocalFileInterface(m_NetFileCache);
			
				m_pChatImgFile = new WrfMediaFile();
				m_pChatImgFile.setLocalFileInterface(m_NetFileCache);
				
				m_pChatVmgFile = new WrfMediaFile();
				m_pChatVmgFile.setLocalFileInterface(m_NetFileCache);
			}
			
			// Each cursor is opened and then tagged with its section type. The first failure shows
			// an invalid-file mask and stops the chain.
			if(!m_pMainMediaFile.open()){
				VPLog.logI("m_pMainMediaFile open fail");
				WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
				bResult = false;
			}
			else{
				m_pMainMediaFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_Element);
				
				if(!m_pDocImgFile.open()){
					VPLog.logI("m_pDocImgFile open fail");
					WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
					bResult = false;
				}
				else{
					m_pDocImgFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_BKImage);
					// A failure to open any chat cursor ends the open at once with false.
					if (m_bReadChatData){
						if (!m_pChatFile.open()){
							VPLog.logI("m_pChatFile open fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							return false;
						}
						m_pChatFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_Chat);
						
						if (!m_pSeekChatFile.open() ){
							VPLog.logI("m_pSeekChatFile open fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							return false;
						}
						m_pSeekChatFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_SeekChat);
						
						if (!m_pChatImgFile.open()){
							VPLog.logI("m_pChatImgFile open fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							return false;
						}
						m_pChatImgFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_ChatImage);
						
						if (!m_pChatVmgFile.open()){
							VPLog.logI("m_pChatVmgFile open fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							return false;
						}
						m_pChatVmgFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_ChatVmg);
					}
					
					// Order matters here. checkMediaVersion fills m_RecordMediaPosInfo, and the
					// two index readers and the description check below depend on it.
					if(!checkMediaVersion()){
						VPLog.logI("checkMediaVersion fail");
						bResult = false;
					}
					else if(!readDocIndexInfo()){
						VPLog.logI("readDocIndexInfo fail");
						WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
						bResult = false;
					}
					else if(!readFrameIndexInfo()){
						VPLog.logI("readFrameIndexInfo fail");
						WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
						bResult = false;
					}
					else{
					
						// The description cursor exists only when the section length is non-zero.
						// readDescribDataInfo returns before touching it when the length is 0.
						if(m_RecordMediaPosInfo.m_dwDescribDataLen != 0){
							m_pDescribFile = new WrfMediaFile();
							m_pDescribFile.setLocalFileInterface(m_NetFileCache);
							
							if(!m_pDescribFile.open()){
								VPLog.logI("m_pDescribFile open fail");
								WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
								return false;
							}
							m_pDescribFile.setMediaFileType(IWrfMediaFile.MediaFileType.MT_Describ);
						}
						
						if(!readDescribDataInfo()){
							VPLog.logI("readDescribDataInfo fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							bResult = false;
						}
						else if( m_FrameIndexObjectArray.size() == 0 ){
							// A file with no frame index entries is rejected, because start,
							// readChatMsg and the seeks all depend on entry 0.
							VPLog.logI("m_FrameIndexObjectArray size is 0");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
							bResult = false;
						}
						else{
							// Local files prepare their data here on the calling thread. For
							// network files prepareData is not run by this method.
							if(!WrfPlayerCtrlMgr.getInstance().isNetworkFile()){
								prepareData();
							}
							m_bMediaFileOpen = true;
						}
						
					}
				}

			}
		}
		

		
		return bResult;
	}
	
	/**
	 * 检查媒体文件是否可播放
	 * @return boolean,返回true，表示可播放，返回false，表示不可播放
	 */
	private boolean checkMediaVersion()
	{
		boolean bResult = false;
		// The header must be read first, because the section table begins at the header's stored
		// size.
		if(!readRecordHeadInfo()){
			VPLog.logI("readRecordHeadInfo fail");
		}
		else if(!readRecordMediaPosInfo()){
			VPLog.logI("readRecordMediaPosInfo fail");
			WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT);
		}
		else{
			// For network files the length comes from the cache. For local files it comes from
			// File.length narrowed to int.
			int nFileLen = 0;
			if(WrfPlayerCtrlMgr.getInstance().isNetworkFile()){
				nFileLen = m_NetFileCache.getFileTotalLen();
			}
			else{
				File file = new File(WrfPlayerCtrlMgr.getInstance().m_strMediaFile);
				nFileLen = (int) file.length();
			}
			boolean bEnough = true;
			// A length of 0 skips every range check. Otherwise each section's position plus length
			// must not exceed the file length.
			if(nFileLen != 0){
				// Example: message section at 1000 with length 500 in a 1400-byte file gives 1400
				// < 1500, so bEnough becomes false and a format error is shown.
				if(nFileLen < m_RecordMediaPosInfo.m_dwMsgFilePos + m_RecordMediaPosInfo.m_dwMsgDataLen){
					bEnough = false;
				}
				
				if(nFileLen < m_RecordMediaPosInfo.m_dwDocImgIndexFilePosMobile + m_RecordMediaPosInfo.m_dwDocImgIndexDataLenMobile){
					bEnough = false;
				}
				
				if(nFileLen < m_RecordMediaPosInfo.m_dwFrameIndexFilePos + m_RecordMediaPosInfo.m_dwFrameIndexDataLen){
					bEnough = false;
				}
				
				if ( nFileLen < m_RecordMediaPosInfo.m_dwChatFilePos + m_RecordMediaPosInfo.m_dwChatDataLen){
					bEnough = false;
				}
				
				if(nFileLen < m_RecordMediaPosInfo.m_dwDescribFilePos + m_RecordMediaPosInfo.m_dwDescribDataLen){
					bEnough = false;
				}
				
				if(nFileLen < m_RecordMediaPosInfo.m_dwImgFilePos + m_RecordMediaPosInfo.m_dwImgDataLen){
					bEnough = false;
				}
			}
			// Any single overrun fails the check. Every condition is tested, so several overruns
			// still produce one format error.
			if(!bEnough){
				VPLog.logI("bEnough is false");
				WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT);
			}
			else{
				bResult = true;
			}

		}
		
		return bResult;
	}
	
	/**
	 * 读取文件头
	 */
	private boolean readRecordHeadInfo()
	{
		boolean bResult = false;
		
		// The header starts at offset 0.
		m_pMainMediaFile.seek(0);
		// A one-element array acts as an out parameter. Each read sets its success flag, and each
		// later field test checks it.
		boolean[] bReadSucess = new boolean[1];
		m_ReadFileHeader.m_uFileTag = m_pMainMediaFile.readInt(bReadSucess);
		// The first int must match the fixed file tag. A failed read or a different tag is a
		// format error.
		if(!bReadSucess[0] || m_ReadFileHeader.m_uFileTag != 0x00575246){
			VPLog.logI("m_uFileTag read fail or not is WRF");
			WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT);
		}
		else{
			m_ReadFileHeader.m_dwSize = m_pMainMediaFile.readInt(bReadSucess);
			if(!bReadSucess[0]){
				VPLog.logI("m_dwSize read fail");
				WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT);
			}
			else{
				// m_dwSize counts the whole header, including the tag and size ints. Subtracting 8
				// gives the bytes left for the optional fields.
				int nHeaderLeft = m_ReadFileHeader.m_dwSize - 8;
				// Every optional field is read only while enough bytes remain and no read has
				// failed. A shorter header leaves the later fields unread.
				if(nHeaderLeft >= 4 && bReadSucess[0]){
					m_ReadFileHeader.m_uVersion = m_pMainMediaFile.readInt(bReadSucess);
					nHeaderLeft -= 4;
				}
				// The version must fall between WRF_SUPPORTED_VERSION and WRF_CURRENT_VERSION
				// inclusive. Otherwise a version error is shown.
				if(m_ReadFileHeader.m_uVersion < WrfRecordFileHeader.WRF_SUPPORTED_VERSION 
						|| m_ReadFileHeader.m_uVersion > WrfRecordFileHeader.WRF_CURRENT_VERSION){
					WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_VERSION);
				}
				else{
					if(nHeaderLeft >= 4 && bReadSucess[0]){
						m_ReadFileHeader.m_RecordAttrib = m_pMainMediaFile.readInt(bReadSucess);
						nHeaderLeft -= 4;
					}
					if(nHeaderLeft >= 4 && bReadSucess[0]){
						// Record times are widened from unsigned 32-bit values into longs, so
						// values above 0x7FFFFFFF do not turn negative.
						m_ReadFileHeader.m_uStartRecordTime = VPUtils.unSignedInt(m_pMainMediaFile.readInt(bReadSucess));
						nHeaderLeft -= 4;
					}
					if(nHeaderLeft >= 4 && bReadSucess[0]){
						m_ReadFileHeader.m_uEndRecordTime = VPUtils.unSignedInt(m_pMainMediaFile.readInt(bReadSucess));
						nHeaderLeft -= 4;
					}
					if(nHeaderLeft >= 4 && bReadSucess[0]){
						m_ReadFileHeader.m_uPrimaryIntervalSec = m_pMainMediaFile.readInt(bReadSucess);
						nHeaderLeft -= 4;
					}
					if(nHeaderLeft >= 4 && bReadSucess[0]){
						m_ReadFileHeader.m_uAudioCodec = m_pMainMediaFile.readInt(bReadSucess);
						nHeaderLeft -= 4;
					}
					//音频编码格式不是'OPUS'
					if(m_ReadFileHeader.m_uAudioCodec != 0x4F505553){
						// A recording with any other codec value fails with a version error before
						// the remaining fields are read.
						VPLog.logI("audio codec is old. FileName=%s ver=%d flag=%d",
							m_strMediaFileName, m_ReadFileHeader.m_uVersion, m_ReadFileHeader.m_RecordAttrib);
						WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_VERSION);
					}
					else{
						if(nHeaderLeft >= 4 && bReadSucess[0]){
							m_ReadFileHeader.m_uAudioSampleRate = m_pMainMediaFile.readInt(bReadSucess);
							nHeaderLeft -= 4;
						}
						if(nHeaderLeft >= 4 && bReadSucess[0]){
							m_ReadFileHeader.m_uAudioChannels = m_pMainMediaFile.readInt(bReadSucess);
							nHeaderLeft -= 4;
						}
						if(nHeaderLeft >= 4 && bReadSucess[0]){
							m_ReadFileHeader.m_uVideoCodec = m_pMainMediaFile.readInt(bReadSucess);
							nHeaderLeft -= 4;
						}
						// The window count and the three video fields are 2-byte shorts, so each
						// takes 2 from the remaining count.
						if(nHeaderLeft >= 2 && bReadSucess[0]){
							m_ReadFileHeader.m_wWindowCount = m_pMainMediaFile.readShort(bReadSucess);
							nHeaderLeft -= 2;
						}
						if(nHeaderLeft >= 2 && bReadSucess[0]){
							m_ReadFileHeader.m_wVideoBitRate = m_pMainMediaFile.readShort(bReadSucess);
							nHeaderLeft -= 2;
						}
						if(nHeaderLeft >= 2 && bReadSucess[0]){
							m_ReadFileHeader.m_wVideoWidth = m_pMainMediaFile.readShort(bReadSucess);
							nHeaderLeft -= 2;
						}
						if(nHeaderLeft >= 2 && bReadSucess[0]){
							m_ReadFileHeader.m_wVideoHeight = m_pMainMediaFile.readShort(bReadSucess);
							nHeaderLeft -= 2;
						}
						if(nHeaderLeft >= 4 && bReadSucess[0]){
							m_ReadFileHeader.m_dwDeletedHeaderTimes = VPUtils.unSignedInt(m_pMainMediaFile.readInt(bReadSucess));
							nHeaderLeft -= 4;
						}
						if(nHeaderLeft >= 4 && bReadSucess[0]){
							m_ReadFileHeader.m_dwDeletedTailTimes = VPUtils.unSignedInt(m_pMainMediaFile.readInt(bReadSucess));
							nHeaderLeft -= 4;
						}
						
						// The header has to be consumed exactly. Example: m_dwSize 60 leaves 52
						// bytes, which is 24 for version through codec, 12 for rate, channels and
						// video codec, 8 for the shorts and 8 for the deleted times, ending at 0.
						// A larger size leaves bytes over and fails.
						if(nHeaderLeft != 0 || !bReadSucess[0]){
							VPLog.logI("nHeaderLeft is %d,bReadSucess is %b",nHeaderLeft , bReadSucess[0]);
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT);
						}
						else if((m_ReadFileHeader.m_RecordAttrib & 0x00000800) == 0){
							// The attribute bit 0x00000800 must be set for the file to be
							// accepted. Otherwise a version error is shown.
							VPLog.log("m_RecordAttrib is error");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_VERSION);
						}
						else{
							
							bResult = true;
						}
					}
				}
			}
		}
		return bResult;
	}
	
	
	/**
	 * Reports buffering through out arrays: state 0 when no deadline is set, 1 while buffering
	 * with the milliseconds left in nData[0], and 2 once the deadline passes or the player is
	 * paused. State 2 also clears the deadline, so the next call reports 0. It always returns
	 * true.
	 */
	public boolean getBufferStates(int[] nStates, long[] nData){
		if ( m_nWaitToTickForBuffer == 0 ){
			nStates[0] = 0;
			nData[0] = 0;
		}
		else if ( VPUtils.getTickCount() >= m_nWaitToTickForBuffer ){
			nStates[0] = 2;//正常
			nData[0] = 0;
			m_nWaitToTickForBuffer = 0;
		}
		else{
			nStates[0] = 1;//缓冲
			// Example: a deadline set at tick T+5000 and queried at T+2000 reports state 1 with
			// 3000 ms left.
			nData[0] = m_nWaitToTickForBuffer - VPUtils.getTickCount();
			
			// Pausing ends the buffering state at once, so the wait is not counted against a
			// paused player.
			if ( WrfPlayerCtrlMgr.getInstance().isWrfInPause() ){
				nStates[0] = 2;//正常
				nData[0] = 0;
				m_nWaitToTickForBuffer = 0;
			}
		}

		
		return true;
	}
	
	/**
	 * 读取媒体位置信息
	 * @return 返回true,表示读取成功，返回false,表示读取失败
	 */
	private boolean readRecordMediaPosInfo()
	{
		boolean bResult = false;
		// The section table follows the header directly, at offset m_dwSize.
		m_pMainMediaFile.seek(m_ReadFileHeader.m_dwSize);
		boolean[] bReadSuccess = new boolean[1];
		m_RecordMediaPosInfo.m_dwSize = m_pMainMediaFile.readInt(bReadSuccess);
		// Only the smaller of the stored size and the struct size is read. Example: a stored size
		// of 40 leaves 36 bytes, which is nine ints from m_dwMsgFilePos through m_dwChatFilePos
		// (assuming getSize() is at least 40). Later fields keep their earlier values.
		int nReadLen = Math.min((int)m_RecordMediaPosInfo.m_dwSize, WrfRecordMediaPosInfo.getSize());
		if(!bReadSuccess[0]){
			VPLog.logI("m_dwSize read fail");
		}
		else{
			// The 4 bytes of the size field itself are subtracted first.
			int nReadLeft = nReadLen - 4;
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwMsgFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwMsgDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgIndexFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgIndexDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwFrameIndexFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwFrameIndexDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwChatFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwChatDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDescribFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDescribDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwImgFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwImgDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwVmgFilePos = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwVmgDataLen = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft>= 4){
				m_RecordMediaPosInfo.m_dwDocImgIndexFilePosMobile = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgIndexDataLenMobile = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft>= 4){
				m_RecordMediaPosInfo.m_dwDocImgFilePosMobile = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			if(bReadSuccess[0] && nReadLeft >= 4){
				m_RecordMediaPosInfo.m_dwDocImgDataLenMobile = m_pMainMediaFile.readInt(bReadSuccess);
				nReadLeft -= 4;
			}
			
			// Success depends only on the reads. Fields beyond the read length are not treated as
			// errors.
			if(!bReadSuccess[0]){
				VPLog.logI("read fail,nReadLen=%d,nReadLeft=%d",nReadLen, nReadLeft);
			}
			else{
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * 读取背景图索引信息
	 * @return boolean,如果为ture,则表示读取索引信息成功，返回false,表示读取失败
	 */
	private boolean readDocIndexInfo()
	{
		boolean bResult = false;
		// The mobile variants of the document-image index position and length are used here.
		int nObjIndexFilePos = m_RecordMediaPosInfo.m_dwDocImgIndexFilePosMobile;
		int nObjIndexLen = m_RecordMediaPosInfo.m_dwDocImgIndexDataLenMobile;
		// A zero position or length means there is no index. That counts as success with an empty
		// list.
		if(nObjIndexLen == 0 || nObjIndexFilePos == 0){
			bResult = true;
		}
		else if(nObjIndexLen % WrfRecordReaderDef.getDocIndexObjectSize() != 0){
			// The index length must be a whole multiple of the entry size. Otherwise the read
			// fails.
			VPLog.logI("nObjIndexLen is %d",nObjIndexLen);
		}
		else{
			// The range is fetched into the cache before the cursor seeks and reads it.
			m_NetFileCache.downloadData(nObjIndexFilePos, nObjIndexLen);
			
			if(!m_pMainMediaFile.seek(nObjIndexFilePos)){
				VPLog.logI("seek nObjIndexFilePos(%d) fail",nObjIndexFilePos);
			}
			else{
				byte[] lpContent = new byte[nObjIndexLen];
				int nReadLen = m_pMainMediaFile.read(lpContent, nObjIndexLen);
				if(nReadLen != nObjIndexLen){
					VPLog.logI("read nObjIndexLen(%d) byte fail",nObjIndexLen);
				}
				else{
					int iDocIndexCount = nObjIndexLen/WrfRecordReaderDef.getDocIndexObjectSize();
					// Entries are parsed only into an empty list, so running this again does not
					// add duplicates.
					if(m_DocImgIndexesArray.size() == 0){
						for(int i = 0; i < iDocIndexCount; i++){
							WrfRecordReaderDef.DocIndexObject DocIndex = new WrfRecordReaderDef.DocIndexObject();
							// Each entry at offset i times the entry size holds the id bytes, then
							// a file-position int, then a content-length int.
							System.arraycopy(lpContent, WrfRecordReaderDef.getDocIndexObjectSize() * i,DocIndex.m_ObjectID, 0,DocIndex.m_ObjectID.length);
							
							DocIndex.m_nFilePos = FormatTransfer.readInt(lpContent, WrfRecordReaderDef.getDocIndexObjectSize() * i + DocIndex.m_ObjectID.length);
							DocIndex.m_nContentLength = FormatTransfer.readInt(lpContent, WrfRecordReaderDef.getDocIndexObjectSize() * i + DocIndex.m_ObjectID.length + 4);
							// The string id kept here is the key later used in m_NetObjMaps.
							DocIndex.m_csObjectID = WrfRecordReaderDef.doBytesToString(DocIndex.m_ObjectID);
							m_DocImgIndexesArray.add(DocIndex);
						}
					}
					
					bResult = true;
				}
			}
		}

		return bResult;
	}
	
	private boolean readFrameIndexInfo()
	{
		boolean bResult = false;
		int nFrameIndexFilePos = m_RecordMediaPosInfo.m_dwFrameIndexFilePos;
		int nFrameIndexLen = m_RecordMediaPosInfo.m_dwFrameIndexDataLen;

		// As with the document index, a zero position or length counts as success with no entries.
		// openRecordFile still rejects an empty frame list.
		if(nFrameIndexLen == 0 || nFrameIndexFilePos == 0){
			bResult = true;
		}
		else if(nFrameIndexLen % WrfRecordReaderDef.getFrameIndexObjectSize() != 0){
			VPLog.logI("nFrameIndexLen is %d",nFrameIndexLen);
		}
		else{
			m_NetFileCache.downloadData(nFrameIndexFilePos, nFrameIndexLen);
			
			if(!m_pMainMediaFile.seek(nFrameIndexFilePos)){
				VPLog.logI("m_pMainMediaFile seek %d fail",nFrameIndexFilePos);
			}
			else{
				byte[] lpContent = new byte[nFrameIndexLen];
				int nReadLen = m_pMainMediaFile.read(lpContent, nFrameIndexLen);
				if(nReadLen != nFrameIndexLen){
					VPLog.logI("m_pMainMediaFile read %d fail",nFrameIndexLen);
				}
				else{
					// The whole table is read in one pass and then split into fixed-size entries.
					int iFrameIndexCount = nFrameIndexLen/WrfRecordReaderDef.getFrameIndexObjectSize();
					byte[] nDstByte = null;
					int startIndex = 0;
					int nData = 0;
					
					if(m_FrameIndexObjectArray.size() == 0){
						for(int i = 0; i < iFrameIndexCount; i++){
							// Entry layout at offset i times the entry size: 4-byte time at +0,
							// 4-byte file position at +4, 32-byte description at +8 and 4-byte
							// chat position at +40. Each int goes through hBytesToInt and then
							// reverseInt.
							WrfRecordReaderDef.FrameIndexObject pDocIndex = new WrfRecordReaderDef.FrameIndexObject();
							// A new 4-byte buffer is made per entry and reused for that entry's
							// three ints.
							nDstByte = new byte[4];
							startIndex = i*WrfRecordReaderDef.getFrameIndexObjectSize();
							System.arraycopy(lpContent, startIndex, nDstByte, 0, nDstByte.length);
							nData = FormatTransfer.hBytesToInt(nDstByte);
							pDocIndex.m_uTimePos = FormatTransfer.reverseInt(nData);
							
							startIndex = startIndex + 4;
							System.arraycopy(lpContent, startIndex, nDstByte, 0, nDstByte.length);
							nData = FormatTransfer.hBytesToInt(nDstByte);
							pDocIndex.m_nFilePos = FormatTransfer.reverseInt(nData);
							
							startIndex = startIndex + 4;
							System.arraycopy(lpContent, startIndex, pDocIndex.m_Desc, 0,pDocIndex.m_Desc.length);
							
							startIndex = startIndex + 32;
							System.arraycopy(lpContent, startIndex, nDstByte, 0, nDstByte.length);
							nData = FormatTransfer.hBytesToInt(nDstByte);
							pDocIndex.m_nChatFilePos = FormatTransfer.reverseInt(nData);
							
							m_FrameIndexObjectArray.add(pDocIndex);
						}
					}
					
					bResult = true;
				}
			}
		}

		return bResult;
	}
	
	/**
	 * 读取描述信息
	 * @return boolean,如果返回true,说明读取成功，返回false,说明读取失败
	 */
	private boolean readDescribDataInfo()
	{
		boolean bResult = false;
		int nDescribDataInfoFilePos = m_RecordMediaPosInfo.m_dwDescribFilePos;
		int nDescribDataInfoLen = m_RecordMediaPosInfo.m_dwDescribDataLen;

		// A zero position or length returns success without touching m_pDescribFile, which exists
		// only when the length is non-zero.
		if(nDescribDataInfoLen == 0 || nDescribDataInfoFilePos == 0){
			bResult = true;
		}
		else{
			m_NetFileCache.downloadData(nDescribDataInfoFilePos, nDescribDataInfoLen);
			
			if(!m_pDescribFile.seek(nDescribDataInfoFilePos)){
				VPLog.logI("m_pDescribFile seek %d fail",nDescribDataInfoFilePos);
			}
			else{
				boolean bret = false;//是否读取成功
				// Every element in the section is loaded into m_DescribInfo. The loop ends at the
				// section end or on the first failed read, and either way the method reports
				// success.
				do{
					bret = doReadNextElement(m_pDescribFile, m_DescribInfo, 0);
				}while(bret);
				
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	private boolean readImgDataInfo()
	{
		boolean bResult = false;
		// With chat disabled this cursor is null and there is nothing to extract.
		if (m_pChatImgFile == null){
			bResult = true;
		}
		else{
			int nImgPos = m_RecordMediaPosInfo.m_dwImgFilePos;
			int nImgLen = m_RecordMediaPosInfo.m_dwImgDataLen;
			if ( nImgPos == 0 || nImgLen == 0 ){
				bResult = true;
			}
			else{
				m_NetFileCache.downloadData(nImgPos, nImgLen);
				
				boolean bSeeked = m_pChatImgFile.seek(nImgPos);
				if ( !bSeeked ){
					VPLog.logI("m_pChatImgFile seek %d fail",nImgPos);
				}
				else{
					boolean[] bSuccess = new boolean[1];
					// The section starts with an int giving the byte size of the index table that
					// follows it.
					int nIndexBufferSize = m_pChatImgFile.readInt(bSuccess);
					if ( !bSuccess[0] ){
						VPLog.logI("m_pChatImgFile read false,nIndexBufferSize=%d",nIndexBufferSize);
					}
					else{
						byte[] lpContent = new byte[nIndexBufferSize];
						int nReadLen = m_pChatImgFile.read(lpContent,nIndexBufferSize);
						if ( nReadLen != nIndexBufferSize ){
							VPLog.logI("m_pChatImgFile read false,nReadLen=%d",nReadLen);
						}
						else{
							// The count is a whole-number division, so leftover bytes are ignored.
							// Example: 100 bytes with 48-byte entries gives 2.
							int iChatImageCount = nIndexBufferSize/WrfRecordReaderDef.getChatImgIndexObjectSize();
							// The list is cleared so that a repeat call replaces it instead of
							// adding to it.
							m_ChatImgIndexesArray.clear();
							int i = 0;
							VPByteStream bs = new VPByteStreamImpl(lpContent);
							// A short or malformed entry ends parsing. The entries parsed before
							// it are still loaded below.
							try{
								for (i = 0; i < iChatImageCount; i++){
									WrfRecordReaderDef.ChatImgIndexObject ChatImageIndex = new WrfRecordReaderDef.ChatImgIndexObject();
									bs.readFully(ChatImageIndex.m_FileID,0,ChatImageIndex.m_FileID.length);
									ChatImageIndex.m_nFilePos = bs.readInt();
									ChatImageIndex.m_nContentLength =bs.readInt();
									ChatImageIndex.m_csFileID = WrfRecordReaderDef.doBytesToString(ChatImageIndex.m_FileID);
									m_ChatImgIndexesArray.add(ChatImageIndex);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								VPLog.logI("m_ChatImgIndexesArray add fail");
							}
								
							// Each image is written under the image directory by loadChatImg,
							// which moves this cursor to the image's own position.
							for (i = 0; i < m_ChatImgIndexesArray.size(); i++){
								WrfRecordReaderDef.ChatImgIndexObject index = m_ChatImgIndexesArray.get(i);
								loadChatImg(index);
							}
							// Success is reported even when single images fail to load or save.
							return true;
						}
					}
				}
			}
		}
		return bResult;
	}
	
	private boolean readVmgDataInfo(){
		boolean bResult = false;
		// Same layout and flow as readImgDataInfo, but for the voice section and the voice
		// directory.
		if ( m_pChatVmgFile == null ){
			bResult = true;
		}
		else{
			int nVmgPos = m_RecordMediaPosInfo.m_dwVmgFilePos;
			int nVmgLen = m_RecordMediaPosInfo.m_dwVmgDataLen;
			if ( nVmgPos == 0 || nVmgLen == 0 ){
				bResult = true;
			}
			else{
				m_NetFileCache.downloadData(nVmgPos, nVmgLen);
				
				boolean bSeeked = m_pChatVmgFile.seek(nVmgPos);
				if ( !bSeeked ){
					VPLog.logI("m_pChatVmgFile seek %d fail",nVmgPos);
				}
				else{
					boolean[] bSuccess = new boolean[1];
					// A leading int gives the byte size of the voice index table.
					int nIndexBufferSize = m_pChatVmgFile.readInt(bSuccess);
					if ( !bSuccess[0] ){
						VPLog.logI("m_pChatVmgFile read fail,nIndexBufferSize=%d",nIndexBufferSize);
					}
					else{
						byte[] lpContent = new byte[nIndexBufferSize];
						int nReadLen = m_pChatVmgFile.read(lpContent,nIndexBufferSize);
						if ( nReadLen != nIndexBufferSize ){
							VPLog.logI("m_pChatVmgFile read fail,nReadLen=%d",nReadLen);
						}
						else{
							// The count is a whole-number division by the voice entry size, and
							// the list is rebuilt from empty.
							int iChatVmgCount = nIndexBufferSize/WrfRecordReaderDef.getChatVmgIndexObjectSize();
							m_ChatVmgIndexesArray.clear();
							int i = 0;
							VPByteStream bs = new VPByteStreamImpl(lpContent);
							try{
								for (i = 0; i < iChatVmgCount; i++){
									WrfRecordReaderDef.ChatVmgIndexObject ChatVmgIndex = new WrfRecordReaderDef.ChatVmgIndexObject();
									bs.readFully(ChatVmgIndex.m_FileID,0,ChatVmgIndex.m_FileID.length);
									ChatVmgIndex.m_nFilePos = bs.readInt();
									ChatVmgIndex.m_nContentLength =bs.readInt();
									ChatVmgIndex.m_csFileID = WrfRecordReaderDef.doBytesToString(ChatVmgIndex.m_FileID);
									m_ChatVmgIndexesArray.add(ChatVmgIndex);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								VPLog.logI("m_ChatVmgIndexesArray add fail");
							}
								
							// Each voice clip is written to disk through loadChatVmg. Failures of
							// single clips do not change the true result.
							for (i = 0; i < m_ChatVmgIndexesArray.size(); i++){
								WrfRecordReaderDef.ChatVmgIndexObject index = m_ChatVmgIndexesArray.get(i);
								loadChatVmg(index);
							}
							return true;
						}
					}
				}
			}
		}
		return bResult;
	}

	//读取截止到指定时间戳的留言消息，结果放入ppRecordElementSet[0]，返回消息条数
	public int readChatMsg(long uTimestamp,WrfRecordElementSet[] ppRecordElementSet ){
		// Every early branch returns 0 and leaves ppRecordElementSet[0] as it was.
		int retVal = 0;
		if ( m_pSeekChatFile == null ){
			
		}
		else if ( ppRecordElementSet == null ){
			
		}
		else if ( m_RecordMediaPosInfo.m_dwChatDataLen == 0 || m_FrameIndexObjectArray.get(0).m_nChatFilePos == 0 ){
			
		}
		else{
			// The replay always starts from the first frame's chat position and uses the seek
			// cursor, so the sequential chat cursor keeps its place.
			m_pSeekChatFile.seek(m_FrameIndexObjectArray.get(0).m_nChatFilePos);
			
			boolean bret = false;
			List<WrfRecordElement> arrMsg = new ArrayList<WrfRecordElement>();
			do{
				// Reading ends at the first element later than uTimestamp, which is rewound, or at
				// the chat section end. A timestamp of 0 sets no time limit.
				bret = doReadNextElement(m_pSeekChatFile, arrMsg, uTimestamp);
			}while( bret );
			

			
			WrfRecordElementSet pRecordElementSet = new WrfRecordElementSet();
			for ( int nIndex = 0; nIndex < arrMsg.size(); nIndex++ ){
				WrfRecordElement pRecordElement = arrMsg.get(nIndex);
				pRecordElementSet.addRecordElement(pRecordElement);
			}

			ppRecordElementSet[0] = pRecordElementSet;

			// The count returned equals the number of elements placed into the new set.
			retVal = arrMsg.size();

		}
		return retVal;
	}
	
	/**
	 * 读取背景图片
	 * @param lpObjectID
	 * @param pRecordElement
	 * @return
	 */
	public boolean readBKImg(String lpObjectID, WrfRecordElement[] pRecordElement)
	{
		boolean bResult = false;
		// The id must match a document index entry, compared as a prefix by bObjectExists. Unknown
		// ids give null and false.
		if(!bObjectExists(lpObjectID)){
			pRecordElement[0] = null;
		}
		else{
			// Fast path: the image was already loaded by the document thread.
			synchronized(m_ObjectSync){
				WrfRecordElement pObjElement = m_NetObjMaps.get(lpObjectID);
				if(pObjElement != null){
					pRecordElement[0] = pObjElement;
					return true;
				}
			}
			
			// While the document loop runs, the id is handed to that thread and this call blocks
			// in waitRead. Otherwise only the map is checked again.
			if ( m_bCanLoadImage ){
				m_hDocumentReadThread.sendReadMsg(lpObjectID);
				m_hDocumentReadThread.waitRead();
			}
				
			synchronized(m_ObjectSync){
				WrfRecordElement pObjElement = m_NetObjMaps.get(lpObjectID);
				if(pObjElement != null){
					pRecordElement[0] = pObjElement;
					bResult = true;
				}
			}
		}
		
		return bResult;
	}
	
	/**
	 * 预实现音视频数据，将数据下载下来
	 * @return
	 */
	public boolean prepareData()
	{
		boolean bResult = false;
		// Both the main and the document-image cursors must exist, which means openRecordFile got
		// past its cursor opens.
		if ( m_pMainMediaFile == null ){
			VPLog.logI("m_pMainMediaFile is null");
		}
		else if ( m_pDocImgFile == null ){
			VPLog.logI("m_pDocImgFile is null");
		}
		else if( m_bStopPrepare ){
			VPLog.logI("m_bStopPrepare is true");
		}
		else{
			// Chat images and voice clips are extracted to disk first, for local and network files
			// alike. Either failing aborts preparation.
			if ( m_bReadChatData ){
				if(!readImgDataInfo()){
					VPLog.logI("readImgDataInfo is fail");
					return bResult;
				}
				if ( !readVmgDataInfo() ){
					VPLog.logI("readVmgDataInfo is fail");
					return bResult;
				}
			}
			
			// The stop flag is checked again after each long step, so stopPrepare takes effect
			// between downloads.
			if( m_bStopPrepare ){
				VPLog.logI("m_bStopPrepare is true");
			}
			else if ( !WrfPlayerCtrlMgr.getInstance().isNetworkFile() ){
				// Local files need no downloads, so preparation ends here successfully.
				bResult = true;
			}
			else{
				// Network order: mobile document images, then the chat section, then the start of
				// the message section. Each failure shows an invalid-file mask.
				boolean bRet = m_NetFileCache.downloadData(m_RecordMediaPosInfo.m_dwDocImgFilePosMobile,
						m_RecordMediaPosInfo.m_dwDocImgDataLenMobile);
				
				if( m_bStopPrepare ){
					VPLog.logI("m_bStopPrepare is true");
				}
				else if ( !bRet ){
					VPLog.logI("downloadData DocImg fail");
					WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
				}
				else{
					bRet = m_NetFileCache.downloadData(m_RecordMediaPosInfo.m_dwChatFilePos,
							m_RecordMediaPosInfo.m_dwChatDataLen);
					
					if( m_bStopPrepare ){
						VPLog.logI("m_bStopPrepare is true");
					}
					else if(!bRet){
						VPLog.logI("downloadData Chat fail");
						WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
					}
					else{
						//需要调用downloadData，将msg文件下载下来
						int nMsgReadSize = 1 << 20;
						// nMsgReadSize is 1 << 20, which is 1,048,576 bytes, fetched from the
						// start of the message section.
						bRet = m_NetFileCache.downloadData(m_RecordMediaPosInfo.m_dwMsgFilePos, nMsgReadSize);
						
						if( m_bStopPrepare ){
							VPLog.logI("m_bStopPrepare is true");
						}
						else if ( !bRet ){
							VPLog.logI("downloadData Msg fail");
							WrfPlayerCtrlMgr.getInstance().showPlayErrMaskView(WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID);
						}
						else{
							// Normal downloading stops, and automatic downloading takes over for
							// the whole message section.
							m_NetFileCache.stopNormalDownLoad();
							m_NetFileCache.startAutoDownload(IWrfMediaFile.MediaFileType.MT_Element,
									m_RecordMediaPosInfo.m_dwMsgFilePos,m_RecordMediaPosInfo.m_dwMsgDataLen);
						
							bResult = true;
						}
					}
				}
			}
		}

		return bResult;
	}
	
	/**
	 * 读取下一节点，将读取到的信息插入到arrRecord中
	 * @param pMediaFile 媒体文件
	 * @param arrRecord 读取到的数据列表
	 * 
	 * @param uEndTimestamp 时间戳信息
	 * @return true读取成功，false 读取失败
	 */
	private boolean doReadNextElement(IWrfMediaFile pMediaFile,List<WrfRecordElement> arrRecord, long uEndTimestamp)
	{
		boolean bResult = false;
		if ( pMediaFile == null ){
			VPLog.logI("pMediaFile is null");
		}
		else{
			synchronized(m_ReadSync){//防止对同一个MediaFile同时执行读取操作
				if ( pMediaFile == null ){
					VPLog.logI("pMediaFile is null");
				}
				else{
					// The start position is kept so that early exits can rewind the cursor and the
					// same element is read again on the next call.
					int nFilePos = pMediaFile.getPosition();
					
					//对读取到末尾的情况进行处理
					int nEndPos = 0;
					// The section end depends on which cursor this is. Cursors not listed here
					// keep 0, which disables the end checks.
					if ( pMediaFile == m_pMainMediaFile ){
						nEndPos = m_RecordMediaPosInfo.m_dwMsgFilePos + m_RecordMediaPosInfo.m_dwMsgDataLen;
					}
					else if ( pMediaFile == m_pChatFile || pMediaFile == m_pSeekChatFile ){
						nEndPos = m_RecordMediaPosInfo.m_dwChatFilePos + m_RecordMediaPosInfo.m_dwChatDataLen;
					}
					else if ( pMediaFile == m_pDescribFile ){
						nEndPos = m_RecordMediaPosInfo.m_dwDescribFilePos + m_RecordMediaPosInfo.m_dwDescribDataLen;
					}
					else if ( pMediaFile == m_pChatImgFile ){
						nEndPos = m_RecordMediaPosInfo.m_dwImgFilePos + m_RecordMediaPosInfo.m_dwImgDataLen;
					}
	                // A cursor at or past its section end yields false without reading, which ends
	                // the loops that call this method.
	                if( nEndPos > 0 && nFilePos >= nEndPos ){
	                	return false;
	                }

					
					// Element layout: 4-byte unsigned time, 1-byte event, 4-byte data length, then
					// that many data bytes.
					boolean[] bSuccess = new boolean[1];
					long nTime = VPUtils.unSignedInt(pMediaFile.readInt(bSuccess));
					if ( !bSuccess[0] ){
						VPLog.logI("pMediaFile read fail,nTime=%d",(int)nTime);
					}
					else if ( uEndTimestamp > 0 && nTime > uEndTimestamp ){
						// An element later than the end timestamp is rewound so it is read again
						// later. A timestamp of 0 disables this check.
						pMediaFile.seek(nFilePos);
					}
					else{
						// A failed event or length read rewinds to the element start and returns
						// false.
						byte bEvent = pMediaFile.readByte(bSuccess);
						if ( !bSuccess[0] ){
							VPLog.logI("pMediaFile read event fail");
							pMediaFile.seek(nFilePos);
						}
						else{
							int nDataLength = pMediaFile.readInt(bSuccess);
							if ( !bSuccess[0] ){
								VPLog.logI("pMediaFile read fail,nDataLength=%d",nDataLength);
								pMediaFile.seek(nFilePos);
							}
							else{

								//判断下mediafile数据是否已经下载了，如果下载了，就继续去读取缓冲数据，如果没有下载
								//就说明正在缓冲，让wrf文件播放器等待一会，读取下缓冲数据再继续读取
								if ( m_NetFileCache.isHeaderDownloaded() ){
									// The window runs from the element start to its data plus 1024
									// bytes, capped at the message section end. Example: position
									// 5000, length 2000 and section end 100000 give 8024.
									int nBuffEndPos = Math.min(nFilePos + nDataLength + 1024,m_RecordMediaPosInfo.m_dwMsgFilePos + m_RecordMediaPosInfo.m_dwMsgDataLen);
									int nStartBlock = m_NetFileCache.getPosBlock(nFilePos);
									int nEndBlock = m_NetFileCache.getPosBlock(nBuffEndPos);
									
									// If any block in the window is not ready and the end block is
									// within the block count, the cursor rewinds and false is
									// returned, so the element is read again once the download
									// arrives.
									if ( m_NetFileCache.checkAllBlockOK(nStartBlock, nEndBlock) != 0 && 
											nEndBlock <= m_NetFileCache.getTotalBlockNum() ){
										pMediaFile.seek(nFilePos);

										// The 5-second deadline is set only when none is pending,
										// so repeated misses do not keep moving it later.
										if ( m_nWaitToTickForBuffer == 0 ){
											m_nWaitToTickForBuffer = VPUtils.getTickCount() + 5*1000;
										}
										return false;
									}
								}
								byte[] lpContent = null;
								// Elements with zero length carry null content.
								if ( nDataLength > 0 ){
									// An element running past its section end is dropped, and
									// reading jumps to the next frame index position through
									// seekToNext.
									if( nEndPos > 0 && nFilePos + nDataLength > nEndPos ){
										VPLog.logI("nFilePos(%d) + nDataLength(%d) > nEndPos(%d)",
												nFilePos,nDataLength,nEndPos);
										seekToNext(nFilePos);
										return false;
									}
									// An allocation too large for memory is caught, and that
									// element is skipped the same way as an overrun.
									try{
										lpContent = new byte[nDataLength];
									}
									catch (OutOfMemoryError e) {
										VPLog.logE(" OutOfMemoryError. nDataLength=%d",nDataLength);
										lpContent = null;
									}

									// When content could not be allocated, the element is skipped
									// and reading jumps to the next frame index position.
									if ( lpContent == null ) {
										//如果读取该数据时内存不够了，则直接skip掉这条数据
										seekToNext(nFilePos);
										return false;
									}
									
									// A short read also skips ahead to the next frame.
									int nReadLen = pMediaFile.read(lpContent, nDataLength);
									if ( nReadLen != nDataLength ){
										VPLog.logI("pMediaFile read fail");
										seekToNext(nFilePos);
										return false;
									}
								}
								// Event codes are kept as signed bytes, and times as unsigned
								// longs.
								WrfRecordElement pElement = new WrfRecordElement();
								pElement.m_uTime = nTime;
								pElement.m_uEvent = bEvent;
								pElement.m_dwContentLength = nDataLength;
								pElement.m_pContent = lpContent;
									
								//将主文件最后读取到的时间戳记住
								if(pMediaFile == m_pMainMediaFile){
									m_uLastReadMediaTime = nTime;
										
									if ( (bEvent & 0xFF) != 0xF0 && (bEvent & 0xFF) != 0xF2){
										m_uLastReadDataMediaTime = nTime;
									}
								}
									
								// The pre-download hook sees every element, but acts only on
								// page-view events.
								checkPreDownload(pElement);
								// The add is locked because the main worker and readMessageElement
								// callers can both fill m_CachedMessages.
								synchronized (m_MessageSync){
									try {
										arrRecord.add(pElement);
									} catch (Exception e) {
										e.printStackTrace();
										VPLog.logI("arrRecord add fail");
									}
								}
									
								bResult = true;
							}
						}
					}
				}
				
			}
		}

		return bResult;
	}
	
	/**
	 * Removes the head of m_DescribInfo and copies it into the caller's element. Each element is
	 * handed out once, and the method returns false when the list is empty.
	 */
	public boolean readNextDescribElement(WrfRecordElement pRecordElement)
	{
		boolean bResult = false;
		if ( m_DescribInfo.size() > 0 ){
			WrfRecordElement pElement = m_DescribInfo.get(0);
			pRecordElement.copy(pElement);
			m_DescribInfo.remove(0);
			bResult = true;
		}
		else{
			VPLog.log("readNextDescribElement fail");
		}

		return bResult;
	}
	
	/**
	 * 读取下一个节点事件
	 * @param pRecordElement 从媒体文件中读取到的节点信息
	 * @param bSyncRead 缓存为空时，为true则同步读取，为false则直接返回
	 * @return true,读取成功，返回false，读取失败，读取失败的直接原因可能有两种，一是媒体结束，二是缓冲区无数据了
	 */
	public boolean readMessageElement(WrfRecordElement[] pRecordElement, boolean bSyncRead)
	{
		boolean bResult = false;
		if(pRecordElement == null){
			VPLog.logI("pRecordElement is null");
		}
		else{
			// The queue size is read under the lock, then the lock is released before any file
			// reading happens.
			int nCount = 0;
			
			synchronized(m_MessageSync){
				nCount = m_CachedMessages.size();
			}
			
			if( nCount == 0 ){
				// A non-blocking call returns false at once when the queue is empty.
				if ( !bSyncRead ){
					return bResult;
				}
				
				// A blocking call runs one read round on the caller's thread. That adds at most
				// one main and one chat element.
				boolean bret = doReadNextMessageObject();
				if ( !bret ){
					VPLog.logI("nCount = %d ,doReadNextMessageObject fail",nCount);
					return bResult;
				}
			}
			
			// The queue is checked again under the lock, because it may have changed since the
			// size was taken.
			synchronized(m_MessageSync){
				if(m_CachedMessages.size()>0){
					WrfRecordElement pElement = m_CachedMessages.get(0);
					pRecordElement[0] = pElement;
					m_CachedMessages.remove(0);
					bResult = true;
				}
			}
			
		}

		return bResult;
	}
	
	/**
	 * 清除m_CachedMessages中保存的未播放的数据，跳转时序时调用
	 */
	private void cleanCachedMessages()
	{
		// Drops every queued element. Seeks call this so that elements read before the jump are
		// not played.
		synchronized(m_MessageSync){

			for(int i=0; i<m_CachedMessages.size();i++)
			{
				WrfRecordElement element = m_CachedMessages.get(i);
			}
			
			m_CachedMessages.clear();
		}
	}
	
	/**
	 * 读取媒体数据并存入到缓存结构中（m_CachedMessages）
	 */
	private boolean doReadNextMessageObject()
	{
		boolean bret1 = false;//是否读取主文件
		boolean bret2 = false;//是否读取Chat文件
		
		// The main file is read with no time limit.
		bret1 = doReadNextElement(m_pMainMediaFile, m_CachedMessages, 0);
		
		// Chat is read only up to the last main data time, so chat never gets ahead of the main
		// stream. When that time is 0, there is no limit.
		if ( m_pChatFile != null && m_RecordMediaPosInfo.m_dwChatDataLen > 0 ){
			bret2 = doReadNextElement(m_pChatFile, m_CachedMessages, m_uLastReadDataMediaTime);
		}
		

		
		// The round counts as successful when either stream produced an element.
		return bret1 || bret2;
	}
	
	/**
	 * 主线程顺序读取失败了，直接seek到下一个帧索引处
	 * @param uFilePos
	 */
	private void seekToNext(int uFilePos)
	{
		// With no frame index there is nowhere to jump, so nothing is done.
		if ( m_FrameIndexObjectArray.size() < 1 ){
			return;
		}
		
		// The first frame entry positioned beyond the failed offset is chosen. The queue is
		// cleared and a code 2 seek to its main and chat positions is posted. If no entry lies
		// beyond it, no message is posted.
		for ( int i = 0; i < m_FrameIndexObjectArray.size(); i++ ){
			WrfRecordReaderDef.FrameIndexObject frameObj = m_FrameIndexObjectArray.get(i);
			if ( frameObj.m_nFilePos > uFilePos ){
				cleanCachedMessages();
				m_hMainThread.sendMessage(2,
						frameObj.m_nFilePos,frameObj.m_nChatFilePos, null);
				break;
			}
		}
	}
	
	/**
	 * 读取背景数据
	 * @param indexObj 背景数据
	 * @return true,读取成功，false，读取失败
	 */
	public boolean loadBKImg(WrfRecordReaderDef.DocIndexObject indexObj)
	{
		boolean bResult = false;
		// A null entry or id marks the file as not OK and fails.
		if(indexObj == null){
			VPLog.logI("indexOjb is null");
			m_bFileOK = false;
		}
		else if ( indexObj.m_csObjectID == null ){
			VPLog.logI("indexObj.m_csObjectID is null");
			m_bFileOK = false;
		}
		else {
			WrfRecordElement pElement = new WrfRecordElement();
			// The static lock keeps other reads from moving the shared cursors while this record
			// is read.
			synchronized(m_ReadSync){
				if ( m_pDocImgFile == null ){
					VPLog.logI("m_pDocImgFile==null,img_id:%s",indexObj.m_csObjectID);
					m_bFileOK = false;
					return bResult;
				}
				m_pDocImgFile.seek(indexObj.m_nFilePos);
				
				int nExtLen = 0;
				boolean[] bSuccess = new boolean[1];
				
				// The record header of time, event and length takes 4 + 1 + 4 = 9 bytes, counted
				// in nExtLen.
				pElement.m_uTime = m_pDocImgFile.readInt(bSuccess);
				nExtLen += 4;
				if ( !bSuccess[0] ){
					m_bFileOK = false;
					VPLog.logI("m_pDocImgFile read m_uTime fail,img_id=%s",indexObj.m_csObjectID);
					return bResult;
				}
				
				pElement.m_uEvent = m_pDocImgFile.readByte(bSuccess);
				nExtLen += 1;
				if ( !bSuccess[0] ){
					m_bFileOK = false;
					VPLog.logI("m_pDocImgFile read m_uEvent fail,img_id=%s",indexObj.m_csObjectID);
					return bResult;
				}
				
				pElement.m_dwContentLength = m_pDocImgFile.readInt(bSuccess);
				nExtLen += 4;
				if ( !bSuccess[0] ){
					m_bFileOK = false;
					VPLog.logI("m_pDocImgFile read m_dwContentLength fail,img_id=%s",indexObj.m_csObjectID);
					return bResult;
				}
				
				// The index length includes the 9-byte record header. Example: an index length of
				// 1009 requires a data length of 1000.
				if ( pElement.m_dwContentLength + nExtLen != indexObj.m_nContentLength){
					m_bFileOK = false;
					VPLog.logI("length is not match,pElement.m_dwContentLength=%d,nExtLen=%d," +
							"indexObj.m_nContentLength=%d,img_id=%s",
							pElement.m_dwContentLength,nExtLen,indexObj.m_nContentLength,
							indexObj.m_csObjectID);
					return bResult;
				}

				// Zero-length records skip allocation and are still stored with null content.
				if ( pElement.m_dwContentLength > 0 ){
					try {
						pElement.m_pContent = new byte[(int)pElement.m_dwContentLength];
					}
					catch (OutOfMemoryError e) {
						VPLog.logE(" OutOfMemoryError. m_dwContentLength=%d img_id=%s",
								(int)pElement.m_dwContentLength,indexObj.m_csObjectID);
						m_bFileOK = false;
						return bResult;
					}
					
					if ( pElement.m_pContent == null ){
						VPLog.logI("m_pDocImgFile read m_pContent fail,img_id=%s",indexObj.m_csObjectID);
						m_bFileOK = false;
						return bResult;
					}
					else{
						int nReadLen = m_pDocImgFile.read(pElement.m_pContent, (int)pElement.m_dwContentLength);
						
						if ( nReadLen != pElement.m_dwContentLength ){
							VPLog.logI("m_pDocImgFile read nReadLen fail,img_id=%s",indexObj.m_csObjectID);
							pElement.m_pContent = null;
							m_bFileOK = false;
							return bResult;
						}
					}
					
				}
			}
			
			// The element is published under the object lock, so readBKImg and the document loop
			// see it.
			synchronized(m_ObjectSync){

				m_NetObjMaps.put(indexObj.m_csObjectID, pElement);
				bResult = true;
			}
		}
		

		return bResult;
	}
	
	private boolean loadChatImg(WrfRecordReaderDef.ChatImgIndexObject indexObj)
	{
		boolean bResult = false;
		if ( indexObj == null ){
			VPLog.logI("indexObj is null");
		}
		else if ( indexObj.m_csFileID == null ){
			VPLog.logI("m_csFileID is null");
		}
		else{
			WrfRecordElement pElement = new WrfRecordElement();
			// The chat-image cursor is read under the static lock, and closeAllMeadiaFile closes
			// it under the same lock.
			synchronized(m_ReadSync){
				if ( m_pChatImgFile == null ){
					VPLog.logI("m_pChatImgFile==null,img_id:%s",indexObj.m_csFileID);
					return bResult;
				}
				
				boolean bSeeked = m_pChatImgFile.seek(indexObj.m_nFilePos);
				if ( !bSeeked ){
					VPLog.logI("m_pChatImgFile seek fail,img_id:%s",indexObj.m_csFileID);
					return bResult;
				}
				
				boolean[] bSuccess = new boolean[1];
				pElement.m_uTime = VPUtils.unSignedInt(m_pChatImgFile.readInt(bSuccess));
				if ( !bSuccess[0] ){
					VPLog.logI("read m_uTime fail,img_id:%s",indexObj.m_csFileID);
					return bResult;
				}
				
				pElement.m_uEvent = m_pChatImgFile.readByte(bSuccess);
				if ( !bSuccess[0] ){
					VPLog.logI("read m_uEvent fail,img_id:%s",indexObj.m_csFileID);
					return bResult;
				}
				
				pElement.m_dwContentLength = m_pChatImgFile.readInt(bSuccess);
				if ( !bSuccess[0] ){
					VPLog.logI("read m_dwContentLength fail,img_id:%s",indexObj.m_csFileID);
					return bResult;
				}
				
				// Here the index length counts only the data bytes, unlike background images,
				// which include the 9-byte header.
				if ( pElement.m_dwContentLength != indexObj.m_nContentLength ){
					VPLog.logI("content length is not match,pElement.m_dwContentLength=%d," +
							"indexObj.m_nContentLength=%d,img_id:%s",
							(int)pElement.m_dwContentLength,indexObj.m_nContentLength,
							indexObj.m_csFileID);
					return bResult;
				}
				
				if ( pElement.m_dwContentLength > 0 ){
					byte[] lpContent = new byte[(int)pElement.m_dwContentLength];
					int nReadLen = m_pChatImgFile.read(lpContent, (int)pElement.m_dwContentLength);
					if ( nReadLen != pElement.m_dwContentLength ){
						VPLog.logI("read content fail,nReadLen = %d,m_dwContentLength=%d",
								nReadLen,(int)pElement.m_dwContentLength);
						m_bFileOK = false;
						return bResult;
					}
					
					pElement.m_pContent = lpContent;
				}
			}
			
			String strImgDir = WrfPlayerCtrlMgr.getImgDir();
			String strFilePath = strImgDir + indexObj.m_csFileID;
			// The target path is the directory string joined with the file id. Ids that resolve
			// outside the directory, for example through "..", are refused.
			if ( !isPathInDir(strImgDir, strFilePath) ){
				VPLog.logI("invalid img_id:%s",indexObj.m_csFileID);
				return bResult;
			}
			// The result is whatever saving the buffer to that file returns.
			bResult = VPUtils.saveBufferToFile(pElement.m_pContent, strFilePath);
		}

		
		return bResult;
	}
	
	private boolean loadChatVmg(WrfRecordReaderDef.ChatVmgIndexObject indexObj)
	{
		boolean bResult = false;
		if ( indexObj == null ){
			VPLog.logI("indexObj is null");
		}
		else if ( indexObj.m_csFileID == null ){
			VPLog.logI("m_csFileID is null");
		}
		else{
			// The cursor moves to this clip's position first. A failed seek returns false.
			boolean bSeeked = m_pChatVmgFile.seek(indexObj.m_nFilePos);
			if ( !bSeeked ){
				VPLog.logI("m_pChatVmgFile seek fail,vmg_id:%s",indexObj.m_csFileID);
			}
			else{
				WrfRecordElement pElement = new WrfRecordElement();
				boolean[] bSuccess = new boolean[1];
				
				pElement.m_uTime = VPUtils.unSignedInt(m_pChatVmgFile.readInt(bSuccess));
				if ( !bSuccess[0] ){
					VPLog.logI("read m_uTime fail,vmg_id:%s",indexObj.m_csFileID);
				}
				else{
					pElement.m_uEvent = m_pChatVmgFile.readByte(bSuccess);
					if ( !bSuccess[0] ){
						VPLog.logI("read m_uEvent fail,vmg_id:%s",indexObj.m_csFileID);
					}
					else{
						pElement.m_dwContentLength = m_pChatVmgFile.readInt(bSuccess);
						if ( !bSuccess[0] ){
							VPLog.logI("read m_dwContentLength fail,vmg_id:%s",indexObj.m_csFileID);
						}
						else if ( pElement.m_dwContentLength != indexObj.m_nContentLength ){
							VPLog.logI("content length is not match,pElement.m_dwContentLength=%d," +
									"indexObj.m_nContentLength=%d,vmg_id:%s",
									(int)pElement.m_dwContentLength,indexObj.m_nContentLength,
									indexObj.m_csFileID);
						}
						else{
							// Zero-length clips skip the read and keep null content.
							if ( pElement.m_dwContentLength > 0 ){
								byte[] lpContent = new byte[(int)pElement.m_dwContentLength];
								
								int nReadLen = m_pChatVmgFile.read(lpContent, (int)pElement.m_dwContentLength);
								if ( nReadLen != pElement.m_dwContentLength ){
									VPLog.logI("loadChatVmg is fail,vmg_id:%s,nReadLen=%d,m_dwContentLength=%d",
											indexObj.m_csFileID,nReadLen,(int)pElement.m_dwContentLength);
									m_bFileOK = false;
									return false;
								}
								pElement.m_pContent = lpContent;
							}
								
							// The same directory containment check as for chat images, applied to
							// the voice directory.
							String strVmgDir = WrfPlayerCtrlMgr.getVmgDir();
							String strFilePath = strVmgDir + indexObj.m_csFileID;
							if ( !isPathInDir(strVmgDir, strFilePath) ){
								VPLog.logI("invalid vmg_id:%s",indexObj.m_csFileID);
								return false;
							}
							bResult = VPUtils.saveBufferToFile(pElement.m_pContent, strFilePath);
						}
					}
				}
			}
		}

		return bResult;
	}
	
	/**
	 * 判断文件路径是否位于指定目录之下
	 */
	private static boolean isPathInDir(String strDir, String strFilePath)
	{
		try {
			// Both paths are canonicalized, which resolves "." and ".." parts. A null directory is
			// treated as an empty path.
			String strBase = new File(strDir == null ? "" : strDir).getCanonicalPath();
			String strTarget = new File(strFilePath).getCanonicalPath();
			// The separator is appended so that matching needs a whole directory part. Example:
			// base /d/img does not contain /d/img2/x, because "/d/img/" is not its prefix.
			if ( !strBase.endsWith(File.separator) ){
				strBase = strBase + File.separator;
			}
			return strTarget.startsWith(strBase);
		}
		catch (IOException e) {
			// Any canonicalization error counts as outside the directory.
			return false;
		}
	}
	
	/**
	 * 判断该对象是否存在
	 * @param lpObjID
	 * @return
	 */
	private boolean bObjectExists(String lpObjID)
	{
		boolean bResult = false;
		// A linear scan of the document index, stopping at the first match.
		for(int i = 0; i < m_DocImgIndexesArray.size(); i++){
			WrfRecordReaderDef.DocIndexObject DocIndex = m_DocImgIndexesArray.get(i);
			// The id bytes are decoded with the platform default charset.
			String strDocID = new String(DocIndex.m_ObjectID);
			// The stored id is cut to the length of the requested id, so this is a prefix match.
			// Example: stored "page12" matches the request "page1".
			strDocID = strDocID.substring(0, lpObjID.length());
			if(lpObjID.compareTo(strDocID) == 0){
				bResult = true;
				break;
			}
		}
		return bResult;
	}
	
	//让wrf回到对应的时间位置
	public long seekTimePosition(long uWantTime){
		// A result of -1 means no seek was made.
		long uRetTime = -1;

		
		if ( m_FrameIndexObjectArray.size() < 1 ){
			return uRetTime;
		}
		
		// The scan runs from the end and picks the last entry with a time at or below the wanted
		// time. Example: entry times 0, 60 and 120 with 100 wanted return 60 and post a seek
		// there.
		for ( int i = m_FrameIndexObjectArray.size() - 1; i >= 0; i-- ){
			WrfRecordReaderDef.FrameIndexObject frameObj = m_FrameIndexObjectArray.get(i);
			if ( frameObj.m_uTimePos <= uWantTime ){
				cleanCachedMessages();
				uRetTime = frameObj.m_uTimePos;
				m_hMainThread.sendMessage(2,
						frameObj.m_nFilePos,frameObj.m_nChatFilePos, null);
				break;
			}
		}
		
		// When the wanted time is before every entry but not before the recording start, playback
		// jumps to the first entry. Example: start 10, first entry 30, wanted 20 returns 30.
		if ( uRetTime == -1 ){
			
			if ( m_FrameIndexObjectArray.isEmpty() ){
				return uRetTime;
			}
			long startTime = m_ReadFileHeader.m_uStartRecordTime;
			WrfRecordReaderDef.FrameIndexObject frameObj = m_FrameIndexObjectArray.get(0);
			if ( startTime <= uWantTime && uWantTime <= frameObj.m_uTimePos ){
				cleanCachedMessages();
				uRetTime = frameObj.m_uTimePos;
				m_hMainThread.sendMessage(2,
						frameObj.m_nFilePos,frameObj.m_nChatFilePos, null);
			}
		}

		
		return uRetTime;
	}
	
	/**
	 * 当前用作预下载
	 * @param pElement
	 */
	private void checkPreDownload(WrfRecordElement pElement){
		// Works only once the cache header is downloaded, and only for page-view events that have
		// content.
		if ( !m_NetFileCache.isHeaderDownloaded() ){
			return;
		}
		if ( pElement.getEvent() != WrfRecordFileHeader.REC_LOCAL_VIEW_PAGE ){
			return;
		}
		if ( pElement.getContent() == null ){
			return;
		}
		
		VPByteStream content = new VPByteStreamImpl(pElement.getContent());
		String wsDocID = new String();
		String wsPageID = new String();
		
		// The content starts with a document id and a page id. A parse error returns quietly, and
		// a successful parse only logs both ids.
		try{
			wsDocID = content.readVPString();
			wsPageID = content.readVPString();
		}
		catch (IOException e){
			return;
		}
		
		VPLog.log("- checkPreDownload() doc_id=%s page_id=%s", wsDocID, wsPageID);
	}
	
	//外部可以读取该wrf文件头信息
	public WrfRecordFileHeader getRecordFileHeader(){
		// Returns the reader's own header instance, so changes made by the caller also change the
		// reader's copy.
		return m_ReadFileHeader;
	}
	
	public boolean start(){
		// Requires a successful open and at least one frame index entry.
		if ( !m_bMediaFileOpen ){
			return false;
		}
		if ( m_FrameIndexObjectArray.size() == 0 ){
			return false;
		}
		
		// Playback begins at the main file position of the first frame index entry.
		m_pMainMediaFile.seek(m_FrameIndexObjectArray.get(0).m_nFilePos);
		
		// The sequential chat cursor is positioned only when chat data exists and the first entry
		// has a positive chat position.
		if( m_pChatFile != null && m_RecordMediaPosInfo.m_dwChatDataLen > 0 
				&& m_FrameIndexObjectArray.get(0).m_nChatFilePos > 0 ){
			m_pChatFile.seek(m_FrameIndexObjectArray.get(0).m_nChatFilePos);
		}

		// The workers start their loops only after both cursors are in place.
		m_hMainThread.startMainWork();
		m_hDocumentReadThread.startReadDocWork();
		
		return true;
	}
	
	/**
	 * 读取文档内容（多为背景图片）
	 */
	public void doReadDocWork()
	{
		m_bCanLoadImage = true;
		boolean bFinished = false;//背景图是否已经全部读取了
		m_bNeedWaitDocThreadEvent = true;
		while(true){
			Message msg = new Message();
			// Messages queued for the document thread are handled first. Code 2 messages go to
			// docReadWndProc.
			while( m_hDocumentReadThread.peekMessage(msg) ){
				switch(msg.what){
				case 2:{
					m_hDocumentReadThread.docReadWndProc(msg);
				}
				break;
				}
			}
			
			// Waits up to 50 ms, or less if stop notifies the wait event.
			VPUtils.doWaitFor(m_hWaitDocThreadEvent,50);
				
			if(m_bExitDocThreadEvent){
				VPUtils.doNotify(m_hExitDocThreadEvent);
				m_bNeedWaitDocThreadEvent = false;
				return;
			}
				
			// Each pass loads every indexed image not yet in the map. The loop ends after a pass
			// that finds all of them already loaded.
			bFinished = true;

			for (int i = 0; i < m_DocImgIndexesArray.size(); i++ ){
				WrfRecordReaderDef.DocIndexObject DocIndex = m_DocImgIndexesArray.get(i);
				String csPageID = DocIndex.m_csObjectID;
				boolean bFindObj = false;
				
				synchronized (m_ObjectSync){

					WrfRecordElement pRecordElement = m_NetObjMaps.get(csPageID);
					if ( pRecordElement != null ){
						bFindObj = true;
					}
				}
				
				if ( !bFindObj ){
					bFinished = false;
					// On a load failure the loop is abandoned. Image loading is disabled, queued
					// messages are handled once more, and the thread returns.
					if ( !loadBKImg(DocIndex)){//如果读取失败了，赶紧结束该线程吧
						m_bCanLoadImage = false;
						m_bNeedWaitDocThreadEvent = false;
						while( m_hDocumentReadThread.peekMessage(msg) ){
							m_hDocumentReadThread.docReadWndProc(msg);
						}
						return ;
					}
				}
			}
			
			if (bFinished){
				break;
			}
		}

		m_bNeedWaitDocThreadEvent = false;
		m_bCanLoadImage = false;
	}
	
	public void retryDownload() {
		if(m_NetFileCache != null) {
			m_NetFileCache.retryDownload();
		}
	}
	
	/**
	 * 主线程执行函数
	 */
	public void doMainWork()
	{
		// Marks the loop as running so that stop knows to wait for the exit notification.
		m_bNeedWaitMainThreadEvent = true;
		while(!m_bExitMainThreadEvent){

			Message msg = new Message();
			// Code 2 is a seek: arg1 holds the main file position and arg2 the chat position.
			while( m_hMainThread.peekMessage(msg) ){
				switch(msg.what){
				case 2:{

					synchronized(m_ReadSync){

						// The seek runs under the static read lock, so no element read can be in
						// progress while the cursors move.
						int nPos = msg.arg1;
						int nChatPos = msg.arg2;
						if ( m_pMainMediaFile != null ){
							m_pMainMediaFile.seek(nPos);
						}
						if ( m_pChatFile != null ){
							m_pChatFile.seek(nChatPos);
						}
						
						cleanCachedMessages();
						// The last-read times are reset so that the chat limit does not use a time
						// from before the seek.
						m_uLastReadMediaTime = 0;
						m_uLastReadDataMediaTime = 0;
						//尝试开始自动下载
						if ( m_NetFileCache.isHeaderDownloaded() ){
							// The first 1 MiB after the seek is checked, capped at the message
							// end. Example: seek 2,000,000 with end 2,500,000 checks up to
							// 2,500,000 and, if any block is missing, auto-downloads 500,000
							// bytes.
							int nEndPos = Math.min(nPos + (1 << 20), m_RecordMediaPosInfo.m_dwMsgFilePos + m_RecordMediaPosInfo.m_dwMsgDataLen);
							int nStartBlock = m_NetFileCache.getPosBlock(nPos);
							int nEndBlock = m_NetFileCache.getPosBlock(nEndPos);
							
							//一个块没好，可立即发起下载
							if ( m_NetFileCache.checkAllBlockOK(nStartBlock, nEndBlock) != 0 ) {
								// A missing block restarts automatic download from the seek point
								// to the message end and starts a 5-second buffering period.
								m_NetFileCache.startAutoDownload(IWrfMediaFile.MediaFileType.MT_Element,nPos,
										m_RecordMediaPosInfo.m_dwMsgFilePos + m_RecordMediaPosInfo.m_dwMsgDataLen - nPos);
								
								m_nWaitToTickForBuffer = VPUtils.getTickCount() + 5*1000;
							}
						}
							
					}
						
				}
				break;
				
				}
			}
			
			// When the queue is over the cap, the loop only waits 200 ms at a time until the
			// consumer drains it.
			if(m_CachedMessages.size() > WM_MAXCACHE_COUNT ){//防止将内存卡死
				VPUtils.doWaitFor(m_hWaitMainThreadEvent, 200);
				
				if(m_bExitMainThreadEvent) {
					VPUtils.doNotify(m_hExitMainThreadEvent);
					m_bNeedWaitMainThreadEvent = false;
					
					return;
				}
			}
			else{
				// A round that read nothing waits up to 3 s, or until notified, before trying
				// again. This covers section end, buffering and the chat time limit.
				if ( !doReadNextMessageObject() ){
					VPUtils.doWaitFor(m_hWaitMainThreadEvent, 3000);
					if(m_bExitMainThreadEvent){
						VPUtils.doNotify(m_hExitMainThreadEvent);
						m_bNeedWaitMainThreadEvent = false;
						return;
					}
				}
			}
		}
		
		// Normal exit when the exit flag was seen at the top of the loop.
		VPUtils.doNotify(m_hExitMainThreadEvent);
		m_bNeedWaitMainThreadEvent = false;
	}
	
	private void cleanNetObjMaps()
	{
		synchronized(m_ObjectSync){
			for (String key:m_NetObjMaps.keySet()){
				WrfRecordElement pElement = m_NetObjMaps.get(key);
			}
			// Drops every loaded background image, under the object lock.
			m_NetObjMaps.clear();
		}
	}

	/**
	 * Runs the full teardown only when the reference count drops to zero. The flags are set first,
	 * then each worker is woken and waited for, then the threads, cache and cursors are released
	 * in that order.
	 */
	private void stop(){
		//引用计数为0时才真正停止
		if ( m_nRef.decrementAndGet() != 0 ){
			return;
		}
		
		cleanNetObjMaps();
		
		m_bMediaFileOpen = false;
		m_bExitDocThreadEvent = true;
		m_bExitMainThreadEvent = true;
		m_bCanLoadImage = false;
		
		int d1 = VPUtils.getTickCount();
		// The worker wake-up comes after the exit flags are set, so each worker sees the flag when
		// its timed wait ends early.
		VPUtils.doNotify(m_hWaitDocThreadEvent);
		if ( m_bNeedWaitDocThreadEvent ){
			VPUtils.doWaitFor(m_hExitDocThreadEvent);
		}
		int d2 = VPUtils.getTickCount();
		VPUtils.doNotify(m_hWaitMainThreadEvent);
		if ( m_bNeedWaitMainThreadEvent ){
			VPUtils.doWaitFor(m_hExitMainThreadEvent);
		}
		int d3 = VPUtils.getTickCount();

		VPLog.logI("DocThread stop time %d",d2-d1);
		VPLog.logI("WaitMainThread stop time %d",d3-d2);
		
		if(m_hMainThread != null){
			m_hMainThread.exit();
			m_hMainThread = null;
		}
		
		if(m_hDocumentReadThread != null){
			m_hDocumentReadThread.exit();
			m_hDocumentReadThread = null;
		}
		
		// The cache is closed only after both workers have finished, and the reference is set to
		// null.
		if ( m_NetFileCache != null ){
			m_NetFileCache.close();
			m_NetFileCache = null;
		}

		closeAllMeadiaFile();
	}
	
	public void poststop()
	{
		// stop runs on a new thread because it can block while waiting for the workers to exit.
		new Thread(new Runnable(){
			@Override
			public void run(){
				WrfRecordReader.this.stop();
			}
		}).start();
	}
	
	private void closeAllMeadiaFile()
	{
		if ( m_pMainMediaFile != null ){
			m_pMainMediaFile .close();
			m_pMainMediaFile = null;
		}
		// The document-image and chat-image cursors are closed under m_ReadSync, because their
		// loaders check them for null under that lock.
		synchronized(m_ReadSync){
			if ( m_pDocImgFile != null ){
				m_pDocImgFile .close();
				m_pDocImgFile = null;
			}
		}
		
		if ( m_pChatFile != null ){
			m_pChatFile.close();
			m_pChatFile = null;
		}
		
		if ( m_pSeekChatFile != null ){
			m_pSeekChatFile.close();
			m_pSeekChatFile = null;
		}

		synchronized(m_ReadSync){
			if ( m_pChatImgFile != null ){
				m_pChatImgFile.close();
				m_pChatImgFile = null;
			}
		}
		
		if ( m_pDescribFile != null ){
			m_pDescribFile.close();
			m_pDescribFile = null;
		}
		
		if ( m_pChatVmgFile != null ){
			m_pChatVmgFile.close();
			m_pChatVmgFile = null;
		}
	}
	
	public void setStopPrepareFlag(){
		// Only sets the flag, so prepareData stops at its next check.
		m_bStopPrepare = true;
	}
	
	public void stopPrepare()
	{
		m_bStopPrepare = true;
		// Also closes the shared cache when both the main and document cursors exist. The cache
		// reference is kept, unlike in stop.
		if ( m_pMainMediaFile != null && m_pDocImgFile != null ){
			m_NetFileCache.close();
		}
	}

}
