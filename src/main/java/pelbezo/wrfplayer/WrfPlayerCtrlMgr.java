/*
 * Plays back a recorded meeting file. The work runs through settings, a record reader, a paced
 * render list and main-thread handlers. loadInfoFromProperties reads the ini settings, and play()
 * opens a WrfRecordReader. Local files are prepared and started at once; network files are
 * buffered by a WrfAsyncFileReaderJob that ends in WM_FINISH_BUFFER. After executePlay, a 10 ms
 * timer ticks the control handler and onMyMSTimer pulls elements from the reader. Audio goes
 * straight to the AV manager, and other elements wait in m_RenderList until audio or wall-clock
 * pacing releases them. Released elements pass through a transaction-tagged play queue to the
 * video, document and chat handlers. Status, seek and pause flags are shared across threads under
 * three lock objects, stop() undoes everything through myInit, and a second 1 s timer polls a
 * validation URL.
 */
package pelbezo.wrfplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.BaseActivity;
import pelbezo.common.FormatTransfer;
import pelbezo.common.KeyGen;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.struct.WrfPauseTimeCalc;
import pelbezo.wrfplayer.struct.WrfRecordElement;
import pelbezo.wrfplayer.struct.WrfRecordElementSet;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

/**
 * Process-wide singleton (see getInstance): every caller shares one set of playback state, so a
 * new play must follow stop() or leaveMeeting rather than run beside it.
 */
public class WrfPlayerCtrlMgr {

	public static final String Default_Referer = "http://defaultref.example";
	/**
	 * Message code the 10 ms timer task posts to m_ControlHandler on every tick.
	 */
	public static final int P_TIME = 1;

	/**
	 * Parent activity for the dialog in showForceMsg; while null, no dialog is shown.
	 */
	public BaseActivity m_wrfPlayerMainActivity = null;
	/**
	 * Created lazily by createRecordReader and dropped in myInit under m_TimerCritSec, so it
	 * cannot vanish in the middle of an onMyMSTimer pass, which holds the same lock.
	 */
	private WrfRecordReader m_pRecordReader = null;

	// Parameters read from the ini file
	public String m_strMediaFile = null;
	/**
	 * Filled by loadWrfLoginInfoFromSDFile; left empty when no usable wrflogin.txt is found.
	 */
	public String m_strTestMediaFile = null;
	public String m_strStartPlayTips = null;
	/**
	 * Base report URL; reportProgressToWeb appends the position in seconds and then the &start and
	 * &played parameters.
	 */
	public String m_strPlayReportURL = null;
	public String m_strPreviewEndTips = null;
	/**
	 * Decoded from the ini "Verify" key; it becomes empty when decoding throws.
	 */
	public String m_strHTTPReferer = null;
	/**
	 * Path compared exactly by isWrfFileInUse; myInit sets it back to null.
	 */
	private String m_strLocalFileCache = null;
	/**
	 * Serializes onMyMSTimer with play() resume, pause() and the reader reset in myInit.
	 */
	private Object m_TimerCritSec = new Object();
	/**
	 * Guards m_RenderList, which the timer step fills and rendPlayList drains.
	 */
	private Object m_RenderListCritSec = new Object();
	/**
	 * Guards m_playMsgQ between pushToPlayMsgQ, getPlayMsg and cleanPlayData.
	 */
	private Object m_playMsgQCritSec = new Object();

	private boolean m_bNetworkFile = false;
	/**
	 * Set by seekPosition and by a pause record. While it is true, onMyMSTimer drops elements
	 * until it reaches a usable restart point.
	 */
	private volatile boolean m_bIsSeeking = false;
	/**
	 * Lets onMyMSTimer keep reading while paused, so a seek made during a pause is still rendered
	 * at the new position.
	 */
	private volatile boolean m_bPauseSeek = false;
	/**
	 * While true, playVideo skips decoding of non-key frames until an I-frame event arrives.
	 */
	private volatile boolean m_bNeedVideoIFrame = false;
	/**
	 * Whether "show video" has been sent to the main handler. checkNoVideo clears it so the next
	 * frame shows the video again.
	 */
	private volatile boolean m_bHasSendVideoM = false;
	private volatile boolean m_bHaveVideo = false;
	/**
	 * Taken from the header attribute bits in executePlay: true when bit 8 or bit 4 is set.
	 */
	private volatile boolean m_bWrfHaveVideo = false;
	/**
	 * Cleared by REC_PRIMARY_KEY_STOP and set again by seeks and resumes. When it is false, the
	 * next REC_PRIMARY_KEY_START makes the parser wait for the main frame to end.
	 */
	private volatile boolean m_bProcessMainFrame = true;
	/**
	 * While true, doParseRecordElement skips document events, pause/resume records and the
	 * file-end record.
	 */
	private volatile boolean m_bWaitForMainFrameEnd = false;
	/**
	 * Set by a pause record met during a seek. While it is set, rendPlayList releases everything
	 * and document events are skipped.
	 */
	private volatile boolean m_bWaitForResume = false;
	/**
	 * Reset to false by every video frame in playVideo; checkNoVideo only hides the video while it
	 * is false.
	 */
	private volatile boolean m_bNoticed = false;
	/**
	 * Set once WM_FINISH_BUFFER reports success; play() skips its 500 ms wait for network files
	 * that are already prepared.
	 */
	private volatile boolean m_bPrepareOK = false;
	/**
	 * Marks a pause forced by buffer state 1, so onMyMSTimer resumes only that kind of pause and
	 * leaves a user pause alone.
	 */
	private volatile boolean m_bBufferingPause = false;
	/**
	 * When set, reportProgressToWeb reports position 0 instead of the last position.
	 */
	public volatile boolean m_bPlayToEnd = false;
	private boolean m_bShowChat = true;
	private boolean m_bWrfInPause = false;
	public boolean m_bTrackingTouchToEnd = false;
	public boolean m_bTrackingTouch = false;
	/**
	 * When false while the reader reports buffer state 2, onMyMSTimer shows the connect-error
	 * overlay.
	 */
	public boolean m_bIsNetworkOK = true;

	// Play control variables
	private long m_nLastFrameTimeStamp = 0L;
	/**
	 * Pacing anchor for rendPlayList when no audio plays: the tick at which m_nLastFrameTimeStamp
	 * was released. Both anchors at zero mean the next element re-anchors.
	 */
	private long m_nLastLocalTimeStamp = 0L;
	/**
	 * Tick of the last video frame; checkNoVideo hides the video after 3000 ms without one.
	 */
	private long m_nLastPlayWRFFrameTime = 0L;
	/**
	 * Record time of the most recently released element; getCurrTime computes the displayed
	 * position from it.
	 */
	private long m_uLastPlayTimeForDisplay = 0L;
	/**
	 * Deleted head time as stored in the header; getTotalTime and getCurrTime use these original
	 * values.
	 */
	private long m_OriginalDeleteTimeHeader = 0L;
	private long m_OriginalDeleteTimeTail = 0L;
	/**
	 * Header end time minus the converted tail; doParseRecordElement stops normally at any element
	 * at or past it.
	 */
	private long m_RecordFileEndTime = 0L;
	/**
	 * Head and tail times after conversion by m_PauseTimeCalc; only these are used to seek past
	 * the head and to compute the end time.
	 */
	private long m_DeleteTimeHeader = 0L;
	private long m_DeleteTimeTail = 0L;
	/**
	 * Real (pause-inclusive) seek target. When it is non-zero, onMyMSTimer fast-forwards every
	 * element at or before it.
	 */
	private long m_uSeekTime = 0L;

	public long m_lPreviewTime = 0L;
	/**
	 * Parsed from the ini SeekTo value in seconds, so "90" becomes 90000.
	 */
	public long m_lSeekTo = 0L; // by millisecond
	/**
	 * Tick at startInital; reportProgressToWeb reports the seconds since then as &start.
	 */
	private long m_ullStartTick = 0L;
	/**
	 * Tick at which the current play span began; 0 while paused. Spans are added to
	 * m_dwTotalPlayedTime.
	 */
	private long m_ullLastPlayTick = 0L;
	private long m_dwTotalPlayedTime = 0;
	/**
	 * One of the WRF_ERR_* codes, set by showPlayErrMaskView for the overlay.
	 */
	public int m_playErrStauts = 0;
	
	// Control flag: error code
	public static final int WRF_ERR_NONE = 0;
	/**
	 * Error codes stored in m_playErrStauts; WRF_ERR_CONNECT is raised by onMyMSTimer when the
	 * network flag is down.
	 */
	public static final int WRF_ERR_FILE_INVALID = 1;
	public static final int WRF_ERR_FILE_FORMAT = 2;
	public static final int WRF_ERR_FILE_VERSION = 3;
	public static final int WRF_ERR_CONNECT = 4;
	
	//change the error type to string
	public static final String WRF_ERR_FILE_INVALID_TEXT = "播放失败，可能文件不存在或网络问题！";
	public static final String WRF_ERR_FILE_FORMAT_TEXT = "播放失败，不支持当前文件的播放！";
	public static final String WRF_ERR_FILE_VERSION_TEXT = "播放失败，不支持当前版本文件的播放！";
	public static final String WRF_ERR_CONNECT_TEXT = "哦，网络似乎开小差了～";

	// Control flag: generate by seek or other
	public static long g_uTransactionId = 0L;

	/**
	 * Consecutive-call counters used by isVideoNumMaxWithUpdate; seeks and myInit reset them.
	 */
	private int m_nRegularCheckNeedVideoMaxNum = 0;
	private int m_nRegularCheckNoNeedVideoMaxNum = 0;
	/**
	 * Number of equal consecutive results isVideoNumMaxWithUpdate needs before it reports true.
	 */
	private static final int REGULAR_VIDEO_MAXNUM = 5;

	// Thread
	private WrfAsyncFileReaderJob m_pAsyncFile = null;
	/**
	 * Created by startMyTimer; each control-handler tick calls its sendTimerMsg.
	 */
	private WrfControlThread m_controlThread = null;

	/**
	 * Volatile because the timer step, the main-looper handlers and the callers of play/pause/stop
	 * all read and write it.
	 */
	private volatile PLAY_STATUS m_Status = PLAY_STATUS.PS_STOP;
	/**
	 * Status saved when the user pause begins; isPlayBeforPause reports whether it was PS_PLAY.
	 */
	private volatile PLAY_STATUS m_statusBeforePause = PLAY_STATUS.PS_STOP;
	/**
	 * Set to 1 by openRecordFile. stop() tears down only when a decrement reaches 0, and does
	 * nothing while it is null.
	 */
	private AtomicInteger m_nRef = null;
	private TimerTask m_TimerTask = null;
	private Timer m_MyTimer = null;

	/**
	 * PS_START is the short phase inside play() while the file opens; PS_BUFFERING and
	 * PS_BUFFER_FINISH cover the async network path.
	 */
	public enum PLAY_STATUS {
		PS_START, PS_STOP, PS_PLAY, PS_PAUSE, PS_BUFFERING, PS_BUFFER_FINISH
	}
	
	//control the print of activity view window
	public WrfPlayerMainActivity.ENUM_VIEWTYPE m_maskViewType = WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_NULL;
	
	// Pause/Resume information
	private WrfPauseTimeCalc m_PauseTimeCalc = new WrfPauseTimeCalc();

	// Description map
	private Map<String, String> m_DescMap = new HashMap<String, String>();
	// Deleted chat identifier map
	private Set<Integer> m_DeletedChatIDMap = new HashSet<Integer>();

	// Timer message
	public static final int WM_MYMSTIMER = 101;
	/**
	 * Constants for timer and render-handler messages; only WM_CHECKNOVIDEO, WM_PLAYELEMENT,
	 * WM_FINISH_BUFFER and WM_AVSTART are handled below.
	 */
	public static final int WM_REALSTOP = 102;

	// Main thread message
	public static final int WM_CHECKNOVIDEO = 104;
	public static final int WM_PLAYELEMENT = 105;
	public static final int WM_FINISH_BUFFER = 106;
	public static final int WM_AVOPT = 107;
	public static final int WM_AVSTART = 108;

	// General play list
	private List<WrfRecordElement> m_RenderList = new ArrayList<WrfRecordElement>(); // Inner
	// render
	// list
	private List<WrfRecordReaderDef.PlayMessage> m_playMsgQ = new ArrayList<WrfRecordReaderDef.PlayMessage>(); // Main
	// thread
	// messsage
	// list

	// Handler
	private Handler m_ControlHandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper; it forwards each timer tick to the control thread.
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the app leaves the meeting are ignored, so late timer ticks
			// after leaveMeeting do nothing.
			if (iMeetingApp.getInstance().getIsInMeeting()) {
				switch (msg.what) {
				case P_TIME:
					if (m_controlThread != null) {
						m_controlThread.sendTimerMsg();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Main-looper handler for render-side work. Video, document calls and the AV engine start all
	 * run here, not on the timer thread.
	 */
	private Handler m_RenderHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Same meeting gate as the control handler, so stale render messages are dropped after
			// leaving.
			if (iMeetingApp.getInstance().getIsInMeeting()) {
				switch (msg.what) {
				case WM_CHECKNOVIDEO:
					checkNoVideo();
					break;
				// The element was addRef'd in postPlayElement before posting.
				case WM_PLAYELEMENT:
					WrfRecordElement pRecordElement = (WrfRecordElement) msg.obj;
					playElement(pRecordElement);
					break;
				case WM_FINISH_BUFFER:
					// doPrepareData posts arg1 1 only after prepareData succeeds, so executePlay
					// runs only for a prepared network file.
					if (msg.arg1 == 1) {
						m_bPrepareOK = true;
						executePlay();
					}
					break;
				// Posted from executePlay so the AV engine always starts on the main looper.
				case WM_AVSTART:
					WrfPlayerAVMgr.getInstance().startAVEngine();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Stores the error code, switches the overlay type to the error view and asks the main handler
	 * to show it (arg1 1).
	 */
	public void showPlayErrMaskView(int err){
		m_playErrStauts = err;
		m_maskViewType = WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR;
		sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, 0);
	}
	/**
	 * Does nothing when no main handler is set, for example after leaveMeeting.
	 */
	public void sendMainMsg(int what, int arg1, int arg2) {
		if (m_wrfMainHandler != null) {
			Message msg = m_wrfMainHandler.obtainMessage(what, arg1, arg2);
			m_wrfMainHandler.sendMessage(msg);
		}
	}

	public void sendMainMsg(int what, int arg1, int arg2, Object obj) {
		if (m_wrfMainHandler != null) {
			Message msg = m_wrfMainHandler.obtainMessage(what, arg1, arg2, obj);
			m_wrfMainHandler.sendMessage(msg);
		}
	}

	/**
	 * Exits through the main activity when one exists; otherwise it does nothing.
	 */
	public void doExit() {
		if (iMeetingApp.getInstance().getIMainActivity() != null) {
			iMeetingApp.getInstance().getIMainActivity().onExit();
		}
	}

	/**
	 * Reads the WRFPlay section of the login ini with defaults for every key. It returns false
	 * when the ini is missing or the URL cannot be decoded; a referer that cannot be decoded only
	 * becomes empty. A non-numeric SeekTo, PreviewTime or ValidationTimeOut makes Long.parseLong
	 * throw NumberFormatException out of the method.
	 */
	public boolean loadInfoFromProperties() {
		if (VPWebLoginMgr.getInstance().m_IniFile == null) {
			VPLog.logE("m_IniFile is null");
			return false;
		}
		String strMediaFile = VPWebLoginMgr.getInstance().m_IniFile
				.getValue("WRFPlay", "URL", "");
		String strSeekTo = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "SeekTo", "0");
		String strPreviewTime = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "PreviewTime", "0");
		String strShowChat = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "ShowChat", "show");
		String strValidationTimeOut = VPWebLoginMgr.getInstance().m_IniFile
				.getValue("WRFPlay", "ValidationTimeOut", "0");

		m_strPlayReportURL = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "PlayReportURL", "");
		m_strPreviewEndTips = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "PreviewEndTips", "");
		m_strStartPlayTips = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "StartPlayTips", "");
		m_strHTTPReferer = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "Verify", "");
		// SeekTo is given in seconds and stored in milliseconds; PreviewTime is kept exactly as
		// read.
		m_lSeekTo = Long.parseLong(strSeekTo) * 1000;
		m_lPreviewTime = Long.parseLong(strPreviewTime);

		m_strValidationURL = VPWebLoginMgr.getInstance().m_IniFile.getValue(
				"WRFPlay", "ValidationURL", "");
		// Each load resets the validation state, so doValidation starts with no failures and no
		// prompt.
		m_lValidationTimeOut = Long.parseLong(strValidationTimeOut);
		m_strValidationFailedPromptMessage = "";
		m_nValidationFailedCount = 0;

		// Any value other than "show", in any letter case, hides chat for openRecordFile.
		if (strShowChat.toLowerCase().compareTo("show") == 0) {
			m_bShowChat = true;
		} else {
			m_bShowChat = false;
		}

		VPLog.logI("WRFPlay URL is %s Before decodeStr",
				strMediaFile);

		// The URL is logged before decoding; a failed decode aborts the load before setMediaFile
		// runs.
		try {
			KeyGen keygen = new KeyGen("KEYGEN_KEY_PLACEHOLDER");
			strMediaFile = keygen.decodeStr(strMediaFile);
		} catch (Exception e) {
			VPLog.logE("decode is failed");
			return false;
		}

		try {
			KeyGen keygen = new KeyGen("KEYGEN_KEY_PLACEHOLDER");
			// An empty referer is left as it is and never decoded.
			if (!m_strHTTPReferer.isEmpty()) {
				m_strHTTPReferer = keygen.decodeStr(m_strHTTPReferer);
			}
		} catch (Exception e) {
			m_strHTTPReferer = "";
		}

		// setMediaFile also recomputes the network-file flag from the decoded URL.
		setMediaFile(strMediaFile);

		return true;
	}

	/**
	 * The reference count is set to 1 before anything can fail, so stop() still tears down after a
	 * failed open.
	 */
	public boolean openRecordFile() {
		m_nRef = new AtomicInteger(1);

		// Create infrastructure
		if (!createRecordReader()) {
			VPLog.logE("createRecordReader failed");
			return false;
		}
		// Open record file
		if (!m_pRecordReader.openRecordFile(m_bShowChat)) {
			VPLog.logE("openRecordFile failed");
			return false;
		}
		VPLog.logI("openRecordFile success");
		return true;
	}

	/**
	 * Behaves by status. While buffering it returns true and does nothing. From pause it resumes.
	 * From stop it opens the file and starts local or network playback. From any other status it
	 * returns false. The play tick is restarted in every case for progress reporting.
	 */
	public boolean play() {

		boolean bret = true;

		// A play request during buffering is accepted without action; WM_FINISH_BUFFER will start
		// playback.
		if (m_Status == PLAY_STATUS.PS_BUFFERING
				|| m_Status == PLAY_STATUS.PS_BUFFER_FINISH) {
			bret = true;
		}

		else if (m_Status == PLAY_STATUS.PS_PAUSE) {
			// Clearing both anchors makes rendPlayList re-anchor on the next element. Otherwise
			// the paused gap would count as elapsed time and release the whole list at once.
			synchronized (m_TimerCritSec) {
				m_nLastLocalTimeStamp = 0;
				m_nLastFrameTimeStamp = 0;
				m_Status = PLAY_STATUS.PS_PLAY;
				// Resuming also asks the reader to retry any download that failed while paused.
				retryDownload();
				//retry the download if it fail
			}
		} else if (m_Status != PLAY_STATUS.PS_STOP)
			bret = false;
		else {
			// PS_START keeps onMyMSTimer and seekPosition out until the open finishes.
			m_Status = PLAY_STATUS.PS_START;
			m_bPlayToEnd = false;
			m_bTrackingTouchToEnd = false;

			if (m_strMediaFile != null) {
				String strValidURL = m_strMediaFile.toLowerCase();
				// Recomputed here in case m_strMediaFile was assigned directly rather than through
				// setMediaFile.
				m_bNetworkFile = strValidURL.indexOf("http://") == 0
						|| strValidURL.indexOf("https://") == 0;
			}

			// Unprepared network files show the buffering view and block the calling thread for
			// 500 ms before the open.
			if (isNetworkFile() && !isPrepareOK()) {
				// Show loading tips
				sendMainMsg(WrfPlayerMainActivity.MH_BUFFERVIEW, 1, 0);
				// Download xml asyn, so wait 500ms
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					; // ignore any exception
				}
			} else {
				// Hide loading tips
				sendMainMsg(WrfPlayerMainActivity.MH_BUFFERVIEW, 0, 0);
			}

			// A failed open while not already stopped posts an abnormal stop to the message
			// handler.
			bret = openRecordFile();
			if (!bret && !isStop()) {
				Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_ABNORMAL, 0, null);
				m_wrfMsgHandler.sendMessage(msg);
			} else {
				if (!isStop()) {
					// Local files are prepared synchronously without notification and started at
					// once on this thread.
					if (!m_bNetworkFile) {
						doPrepareData(false);
						executePlay();
					} else {
						// Network files enter PS_BUFFERING; any older async reader job is shut
						// down before a new one starts.
						m_Status = PLAY_STATUS.PS_BUFFERING;

						// Start ProcessXmlJob
						if (m_pAsyncFile != null) {
							m_pAsyncFile.exit();
							m_pAsyncFile = null;
						}

						m_pAsyncFile = new WrfAsyncFileReaderJob();

						m_pAsyncFile.start();
						m_pAsyncFile.startRun();
					}
					bret = true;
				}
			}
		}

		// Restarts the play span used by reportProgressToWeb; pause() adds each span to the total.
		m_ullLastPlayTick = VPUtils.getTickCount();
		VPLog.logI("onPlay result is %b", bret);
		return bret;
	}

	// Static function
	public static String getWPLocalCacheDir() {
		// Local directories under the app's working directory, resolved by VPUtils.getVPLocalDir.
		return VPUtils.getVPLocalDir("WPLocalCache");

	}

	public static String getImgDir() {
		return VPUtils.getVPLocalDir("WrfImg/");
	}

	public static String getVmgDir() {
		return VPUtils.getVPLocalDir("WrfVmg/");

	}

	/**
	 * Eagerly created, so getInstance never returns null.
	 */
	private static WrfPlayerCtrlMgr _instance = new WrfPlayerCtrlMgr();

	public static WrfPlayerCtrlMgr getInstance() {
		return _instance;
	}

	/**
	 * Asks the reader to prepare data. On the async path (bNotify) success sets PS_BUFFER_FINISH
	 * and posts WM_FINISH_BUFFER so executePlay runs on the main looper. Failure in either mode
	 * posts an abnormal stop, and a missing reader counts as failure.
	 */
	public boolean doPrepareData(boolean bNotify) {

		boolean bRet = false;
		if (m_pRecordReader != null) {
			bRet = m_pRecordReader.prepareData();
		}

		if (bNotify && bRet) {
			m_Status = PLAY_STATUS.PS_BUFFER_FINISH;
			Message msg = m_RenderHandler.obtainMessage(WM_FINISH_BUFFER, 1, 0, null);
			m_RenderHandler.sendMessage(msg);
		}

		if (!bRet) {
			if (m_wrfMsgHandler != null) {
				Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_ABNORMAL, 0, null);
				m_wrfMsgHandler.sendMessage(msg);
			}
		}

		return bRet;
	}

	/**
	 * Starts playback once the header is available. It reads the description elements, starts the
	 * reader, derives the video flags, posts the AV start, starts the timers and switches to
	 * PS_PLAY. It then sets up pause-aware time conversion, seeks past a deleted head and computes
	 * the end time. It returns false only when the reader, the header or reader.start() fails.
	 */
	private boolean executePlay() {

		if (m_pRecordReader == null)
			return false;
		WrfRecordFileHeader pFileHeader = m_pRecordReader.getRecordFileHeader();
		if (pFileHeader == null) {
			return false;
		}

		// Runs before the start/stop and head/tail values go to m_PauseTimeCalc, because it clears
		// that calculator first.
		readDescribData();

		sendMainMsg(WrfPlayerMainActivity.MH_WRFBAR, WrfPlayerMainActivity.MH_WRFBAR_TOTALTIME, 0);

		if (!m_pRecordReader.start()) {
			return false;
		}

		// Attribute bit 0x40 forces waiting for an I-frame; bit 8 or bit 4 marks the file as
		// having video. Without video the main thread is told to hide it.
		int wRecordAttrib = pFileHeader.getRecordAttrib();
		// Need to get I frame at first when has video
		if ((wRecordAttrib & 0x40) != 0) {
			m_bNeedVideoIFrame = true;
		}

		// Whether this file has video, judged by record attributes
		if ((wRecordAttrib & 8) != 0
				|| (wRecordAttrib & 4) != 0) {
			m_bHasSendVideoM = false;
			m_bHaveVideo = false;
			m_bWrfHaveVideo = true;
		} else {
			m_bHasSendVideoM = false;
			m_bHaveVideo = false;
			m_bWrfHaveVideo = false;

			sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 0, 0);
		}

		// Start AV engine
		Message message = m_RenderHandler.obtainMessage(WM_AVSTART);
		// Posted rather than called, so the AV engine starts on the main looper.
		m_RenderHandler.sendMessage(message);

		// Hide loading tips
		sendMainMsg(WrfPlayerMainActivity.MH_BUFFERVIEW, 0, 0);
		// Timers start before the status becomes PS_PLAY; ticks that come first find PS_START and
		// do nothing.
		startMyTimer();

		m_Status = PLAY_STATUS.PS_PLAY;

		// Pause/Resume information to calculate global play position
		m_OriginalDeleteTimeHeader = pFileHeader.getDeletedHeadTimes();
		m_OriginalDeleteTimeTail = pFileHeader.getDeletedTailTimes();
		// Gives the calculator the record span and the deleted head and tail, which it uses to map
		// between logical and real time.
		m_PauseTimeCalc.setStartStopTime(pFileHeader.getRecordStart(),
				pFileHeader.getRecordEndTime());
		m_PauseTimeCalc.setHeaderTailTime(m_OriginalDeleteTimeHeader,
				m_OriginalDeleteTimeTail);

		// The converted values are what element record times are compared against; the original
		// values stay for getTotalTime and getCurrTime.
		m_DeleteTimeHeader = m_PauseTimeCalc
				.convertDeletedHeader(m_OriginalDeleteTimeHeader);
		m_DeleteTimeTail = m_PauseTimeCalc
				.convertDeletedTail(m_OriginalDeleteTimeTail);

		// Move ahead delete header time
		if (m_DeleteTimeHeader != 0) {
			// Logical position 0 maps past the deleted head, so playback opens at the first kept
			// moment.
			this.seekPosition(0);
		}

		// End time
		m_RecordFileEndTime = pFileHeader.getRecordEndTime()
				- m_DeleteTimeTail;

		// If the user paused before playback began, the pause is applied now and the resume
		// overlay is shown, unless an error overlay is already up.
		if (isWrfInPause()) {
			Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_PAUSEPLAY, 0, 0, null);
			m_wrfMsgHandler.sendMessage(msg);
			if (m_maskViewType != WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR) {
				m_maskViewType = WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_RESUME;
				sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, 0);
			}
		}

		return true;
	}

	/**
	 * One timer step, run under m_TimerCritSec. It checks the buffer state, then reads elements.
	 * Audio plays at once and other events join m_RenderList. Reading continues while the list
	 * spans 3000 ms or less; then the list is rendered and the step ends. Seek handling sits in
	 * the middle of this loop. For example, a list spanning 1000 to 3500 ms (2500) keeps reading,
	 * while 1000 to 4200 ms (3200) renders and returns.
	 */
	public void onMyMSTimer() {

		synchronized (m_TimerCritSec) {
			while (!isStop() && !isStart()) {

				// Get buffer state and pre-cache data part
				int[] tempStates = new int[1];
				long[] tempData = new long[1];
				// The reader fills single-element arrays as out-parameters for its buffer state
				// and a data value.
				m_pRecordReader.getBufferStates(tempStates, tempData);
				int nStates = tempStates[0];
				long l = tempData[0];

				// State 1 pauses only a playing record and marks it as a buffering pause; a user
				// pause stays as it is.
				if (nStates == 1) {
					// Only a playing record is paused by the buffering wait; a user pause stays
					if (m_Status == PLAY_STATUS.PS_PLAY) {
						m_Status = PLAY_STATUS.PS_PAUSE;
						m_bBufferingPause = true;
					}
				} else if (nStates == 2) {
					// State 2 shows the connect error when the network is down. Otherwise it
					// clears a buffering pause, resuming playback unless the user has paused in
					// the meantime.
					if (!m_bIsNetworkOK) {
						if(m_maskViewType != WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_ERR){
							showPlayErrMaskView(WRF_ERR_CONNECT);
						}
					} else if (!m_bBufferingPause) {
						;
					} else if (!isWrfInPause()) {
						// No user pause is pending, so playback resumes directly.
						m_bBufferingPause = false;
						m_Status = PLAY_STATUS.PS_PLAY;
					} else {
						// The user paused while buffering. The saved status is set to PS_PLAY and
						// the pause is posted so the UI stays paused.
						m_bBufferingPause = false;
						m_statusBeforePause = PLAY_STATUS.PS_PLAY;

						Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_PAUSEPLAY, 0, 0,
								null);
						m_wrfMsgHandler.sendMessage(msg);

					}
				}

				// Paused playback reads nothing unless a seek was made during the pause.
				if (m_Status == PLAY_STATUS.PS_PAUSE) {
					if (m_bPauseSeek) { // For process seek at pause
						;
					} else {
						// Stop processing at pause
						break;
					}
				}

				// While waiting for a resume record, whatever is already listed is flushed on
				// every step.
				if (m_bWaitForResume) {
					rendPlayList();
				}

				// Get WrfRecordElement
				if (WrfPlayerAVMgr.getInstance().isMicPermission()
						&& WrfPlayerAVMgr.getInstance()
								.getAudioDataRemainMS() > 500) { // Skip reading
																	// while enough
																	// audio data
																	// is buffered
					;
				} else {
					// The last argument is false here and true in the fast-forward loop below.
					WrfRecordElement[] pRecordElement = new WrfRecordElement[1];
					if (m_pRecordReader.readMessageElement(pRecordElement,false)) {
						// Come to seek position, dispatch list
						if (m_bIsSeeking) {
							// While waiting for resume during a seek, every element except the
							// next pause/resume record is discarded.
							if (m_bWaitForResume) {
								if (pRecordElement[0].getEvent() != WrfRecordFileHeader.REC_PAUSE_RESUME) {
									pRecordElement[0] = null;
									continue;
								}
							} else {
								// The queues are cleared for each element read in this state. A
								// pause/resume record is applied and skipped, a primary-key start
								// is accepted as the restart point, and anything else is dropped.
								cleanPlayData(); // Delete current all Elements
								if (pRecordElement[0].getEvent() == WrfRecordFileHeader.REC_PAUSE_RESUME) {
									onPauseResume(pRecordElement[0].getContent());
									pRecordElement[0] = null;
									continue;
								} else if (pRecordElement[0].getEvent() == WrfRecordFileHeader.REC_PRIMARY_KEY_START) {
									;
								} else {
									pRecordElement[0] = null;
									continue;
								}
							}

							// The main thread rebuilds chat up to the element's record time,
							// passed as an int. This thread blocks on waitResObj until the main
							// side releases it.
							Object waitResObj = new Object();
							// Let the message handler process the seek
							Message chatmsg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_PLAYER_CHATMSG,
									WrfPlayerMainActivity.PLAYER_CHATMSG_SEEK_CHAT, (int) pRecordElement[0].getRecordTime(),
									waitResObj);
							m_wrfMsgHandler.sendMessage(chatmsg);
							// Wait for main thread return and than continue
							VPUtils.doWaitFor(waitResObj);

							// The player may have stopped while this thread was blocked.
							if (isStop()) {
								return;
							}

							// Dispatch RenderList to seek position
							if (m_uSeekTime != 0) {
								// For render
								List<WrfRecordElement> RenderList = new ArrayList<WrfRecordElement>();

								// Fast-forward: elements up to the target are gathered and
								// rendered as a seek batch. For a target of 60000, elements at
								// 59000 and 59800 are gathered and the element at 60200 stays in
								// the array to be handled normally below. When the reader runs
								// out, the array is left null.
								while (true) {
									long uRecordTime = pRecordElement[0]
											.getRecordTime();
									if (uRecordTime <= m_uSeekTime) {
										pushToPlayList(pRecordElement[0],
												RenderList);
										pRecordElement[0] = null;
										if (m_pRecordReader.readMessageElement(
												pRecordElement, true)) {
											continue;
										}
									}

									// Dispatch Render
									rendPlayList(RenderList);
									break;
								} // end while
							}
							// The seek is complete; a pause seek also ends, so the next paused
							// step breaks out again.
							m_uSeekTime = 0;
							m_bIsSeeking = false;

							if (m_bPauseSeek) {
								m_bPauseSeek = false;
							}

						}// end (m_bIsSeeking)

						// Nothing is left to handle after a failed fast-forward read or a
						// discarded element.
						if (pRecordElement[0] == null) {
							continue;
						}

						// Audio skips the render list and is played only with microphone
						// permission; its content is dropped either way.
						int bEventType = pRecordElement[0].getEvent();
						if (bEventType == WrfRecordFileHeader.REC_AUDIO
								|| bEventType == WrfRecordFileHeader.REC_AUDIO_MUTE) {
							// byPass render list, play audio in common thread
							if (WrfPlayerAVMgr.getInstance()
									.isMicPermission()) {
								WrfPlayerAVMgr.getInstance().playAudio(
										pRecordElement[0]);
							}

							pRecordElement[0].m_pContent = null;
							pRecordElement[0] = null;
						} else {
							// Non-audio elements are pushed under the list lock because
							// rendPlayList drains the list from the same object.
							synchronized (m_RenderListCritSec) {
								pushToPlayList(pRecordElement[0], m_RenderList);
							}
						}

						// More is read until the listed span exceeds 3000 ms, so the render list
						// always holds about three seconds of events ahead.
						if (getPlayListTimes() <= 3000) {
							continue;
						}
					}
				}
				// Dispatch RenderList
				rendPlayList();
				// Each timer step renders at most once; the loop only repeats to read more or to
				// skip discarded elements.
				break;
			}
		}

	}

	
	/**
	 * Handlers are plain references; leaveMeeting clears both to null.
	 */
	public void setWrfMainHandler(Handler mainHandler){
		m_wrfMainHandler = mainHandler;
	}
	
	public void setWrfMsgHandler(Handler msgHandler){
		m_wrfMsgHandler = msgHandler;
	}
	
	/**
	 * Recorded so isWrfFileInUse can tell whether a cached file is the one playing.
	 */
	public void setLocalFileCache(String strLocalFileCache){
		m_strLocalFileCache = strLocalFileCache;
	}
	
	/**
	 * Stores the path and derives the network flag; a null path throws from toLowerCase.
	 */
	public void setMediaFile(String strFile){
		m_strMediaFile = strFile;
		String strValidURL = m_strMediaFile;
		strValidURL = strValidURL.toLowerCase();
		m_bNetworkFile = strValidURL.indexOf("http://") == 0 || strValidURL.indexOf("https://") == 0;
	}
	
	public void setSeeking(boolean bIsSeeking){
		m_bIsSeeking = bIsSeeking;
	}
	
	/**
	 * Resets playback state first, then clears the meeting flag so both handlers ignore pending
	 * messages. Only after that are the AV and document managers told to leave and the handlers
	 * cleared.
	 */
	public void leaveMeeting() {
		
		myInit();

		iMeetingApp.getInstance().setIsInMeeting(false);

		WrfPlayerAVMgr.getInstance().leaveMeeting();
		WrfPlayerDocViewMgr.getInstance().leaveMeeting();

		setWrfMainHandler(null);
		setWrfMsgHandler(null);
	}

	/**
	 * Records the start tick reported later as &start, clears every value read from the ini and
	 * then resets playback state.
	 */
	public void startInital() {

		// Record start initial tick 
		m_ullStartTick = VPUtils.getTickCount();
	
		// Reset parameters read from the ini file
		m_strMediaFile = null;
		m_strStartPlayTips = null;
		m_strPlayReportURL = null;
		m_strPreviewEndTips = null;
		m_strHTTPReferer = null;
		m_lSeekTo = 0;
		m_lPreviewTime = 0;
		m_bPrepareOK = false;
		m_bShowChat = true;

		myInit();	
	}

	/**
	 * Puts the flags, counters, timers and queues back to idle. cleanPlayData at the end still
	 * posts a close-all-documents message while a message handler is set.
	 */
	private void myInit() {

		// Infrastructure
		if (m_pRecordReader != null) {
			// Taken under the timer lock so a running onMyMSTimer pass finishes with the reader it
			// started with.
			synchronized (m_TimerCritSec) {
				m_pRecordReader = null;
			}
		}
		
		// Initial
		m_bNetworkFile = false;
		m_bWaitForResume = false;
		m_bProcessMainFrame = true;
		m_bNeedVideoIFrame = false;
		m_bPauseSeek = false;
		m_bIsSeeking = false;
		m_bTrackingTouch = false;
		m_bIsNetworkOK = true;
		m_bBufferingPause = false;

		m_bHasSendVideoM = false;
		m_bHaveVideo = false;
		m_bWrfHaveVideo = false;	
		m_bNoticed = false;

		// Parameters
		m_nLastPlayWRFFrameTime = 0;
		m_nLastFrameTimeStamp = 0;
		m_nLastLocalTimeStamp = 0;
		m_uLastPlayTimeForDisplay = 0;
		
		// Ref
		m_nRegularCheckNeedVideoMaxNum = 0;
		m_nRegularCheckNoNeedVideoMaxNum = 0;
		
		// Object pointer
		m_pAsyncFile = null;
		// Timers are stopped before the control thread reference is dropped, so no tick reaches a
		// stale thread.
		stopMyTimer();
		m_controlThread = null;
		m_Status = PLAY_STATUS.PS_STOP;
		m_statusBeforePause = PLAY_STATUS.PS_STOP;
		m_nRef = null;
		m_strLocalFileCache = null;

		m_uSeekTime = 0L;
		
		stopMyTimer();
		
		// Also clears the description map and the AV manager's old data.
		cleanPlayData();
	}

	/**
	 * The new reader is also registered with NetObjClientImpl; an existing reader is reused as it
	 * is.
	 */
	private boolean createRecordReader() {
		if (m_pRecordReader == null) {
			m_pRecordReader = new WrfRecordReader();
			NetObjClientImpl.getInstance().setWrfRecordReader(m_pRecordReader);
			if (m_pRecordReader == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans description elements until the reader reports no more. Pause/resume intervals go into
	 * m_PauseTimeCalc, key/value pairs into m_DescMap and deleted chat IDs into
	 * m_DeletedChatIDMap. An exception ends the scan but keeps everything already read.
	 */
	private void readDescribData() {
		if (m_pRecordReader == null) {
			return;
		}
		m_PauseTimeCalc.clear();
		m_DescMap.clear();
		m_DeletedChatIDMap.clear();
		try {
			while (true) {
				WrfRecordElement pElement = new WrfRecordElement();
				boolean bRet = m_pRecordReader.readNextDescribElement(pElement);
				if (!bRet) {
					break;
				}

				// Create Stream Reader
				ByteArrayInputStream is = new ByteArrayInputStream(
						pElement.getContent());
				VPByteStream bs = new VPByteStreamImpl(is);

				int uEvent = pElement.getEvent();
				// Only the low byte of the event selects the case; other events are skipped.
				uEvent = uEvent & 0xFF;
				switch (uEvent) {
				case WrfRecordFileHeader.REC_PAUSE_RESUME: { // Pause/Resume
					// Two ints, pause start then pause stop, form one paused interval.
					int StartPause = bs.readInt();
					int StopPause = bs.readInt();
					is.close();
					m_PauseTimeCalc.setPauseResumeInfo(StartPause, StopPause);
				}
					break;
				case WrfRecordFileHeader.REC_KEYVALUE: { // Description
					String strKey = bs.readVPString();
					String strValue = bs.readVPString();
					is.close();
					m_DescMap.put(strKey, strValue);
				}
					break;
				case WrfRecordFileHeader.REC_CHAT_DELETE2: { // Deleted chat
					// The leading boolean is read only to advance the stream to the chat ID.
					boolean bWrfChatInstSender = bs.readBoolean();
					int dwWrfChatID = bs.readInt();
					is.close();
					m_DeletedChatIDMap.add(dwWrfChatID);
				}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted after each parsed element. More than 3000 ms without a video frame hides the video
	 * and restarts the timer, so the hide is not resent on every element. With a tick of 10000 and
	 * a last frame at 6500, the gap is 3500, so the video is hidden and the stamp becomes 10000.
	 */
	private void checkNoVideo() {
		if ((VPUtils.getTickCount() - m_nLastPlayWRFFrameTime) > 3000
				&& !m_bNoticed) {

			m_bHasSendVideoM = false;
			m_bHaveVideo = false;
			m_nLastPlayWRFFrameTime = VPUtils.getTickCount();
			// Hide video on main thread
			sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 0, 0);

		}
	}

	/**
	 * Takes the oldest queued message. Messages tagged with an older transaction ID, which stop()
	 * increments, are dropped instead of parsed.
	 */
	private void doPlayMsg() {
		WrfRecordReaderDef.PlayMessage pMessage = getPlayMsg();

		if (pMessage == null || pMessage.m_uTransactionID != g_uTransactionId) {
			return;
		}

		pMessage.pRecordElement.setSeek(pMessage.m_bSeeking);

		doParseRecordElement(pMessage.pRecordElement);
	}

	/**
	 * Queues the element with the current transaction ID and the seek flag, then dequeues one
	 * message at once. Parsing therefore happens on the calling thread, and the method always
	 * returns true.
	 */
	private boolean pushToPlayMsgQ(WrfRecordElement pRecordElement,
			boolean bSeeking) {
		WrfRecordReaderDef.PlayMessage pMessage = new WrfRecordReaderDef.PlayMessage();

		pMessage.m_bSeeking = bSeeking;
		pMessage.pControl = this;
		pMessage.pRecordElement = pRecordElement;
		pMessage.m_uTransactionID = WrfPlayerCtrlMgr.g_uTransactionId;

		synchronized (m_playMsgQCritSec) {
			m_playMsgQ.add(pMessage);
		}
		doPlayMsg();
		return true;
	}

	/**
	 * FIFO removal from the head; null when the queue is empty.
	 */
	private WrfRecordReaderDef.PlayMessage getPlayMsg() {
		WrfRecordReaderDef.PlayMessage pMessage = null;
		synchronized (m_playMsgQCritSec) {
			if (m_playMsgQ.size() != 0) {
				pMessage = m_playMsgQ.get(0);
				m_playMsgQ.remove(0);
			}
		}
		return pMessage;
	}

	/**
	 * Resets the pacing anchors, empties the render list, the description map and the play queue,
	 * closes all documents through the message handler and clears old AV data.
	 */
	private void cleanPlayData() {
		m_nLastLocalTimeStamp = 0;
		m_nLastFrameTimeStamp = 0;
		synchronized (m_RenderListCritSec) {
			m_RenderList.clear();
		}
		m_DescMap.clear();
		synchronized (m_playMsgQCritSec) {
			m_playMsgQ.clear();
		}

		// Notify the message handler
		if (m_wrfMsgHandler != null) {
			Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_PLAYER_CLOSEALLDOC);
			m_wrfMsgHandler.sendMessage(msg);
		}

		// Clean AVMgr
		WrfPlayerAVMgr.getInstance().cleanOldAVData();
	}

	/**
	 * Reference-counted stop; only the call that drops the count to 0 tears down. When not already
	 * stopped, it first reports progress, flags the reader to stop preparing and bumps the
	 * transaction ID. It then stops the reader job, the reader, the timers, the queues and the AV
	 * engine, and resets through myInit. It returns true in every case.
	 */
	public boolean stop() {

		if (m_nRef == null) { // For not open wrf
			;
		} else if (m_nRef.decrementAndGet() == 0) {

			if (m_Status != PLAY_STATUS.PS_STOP) {

				m_Status = PLAY_STATUS.PS_STOP;

				// Notify main thread of stop
				sendMainMsg(WrfPlayerMainActivity.MH_WRFBAR, WrfPlayerMainActivity.MH_WRFBAR_BTN, 1);

				// Hide loading tips
				sendMainMsg(WrfPlayerMainActivity.MH_BUFFERVIEW, 0, 0);

				// Report play progress to server URL if neccessary
				reportProgressToWeb();

				// Stop data preparation before poststop
				if (m_pRecordReader != null) {
					// Set before poststop below so any data preparation in progress can end first.
					m_pRecordReader.setStopPrepareFlag();
				}

				// Play messages already queued with the old ID are now ignored by doPlayMsg.
				g_uTransactionId++;

			}// end if

			// Stop async file reader
			if (m_pAsyncFile != null) {
				m_pAsyncFile.exit();
			}

			// End read record
			if (m_pRecordReader != null) {
				m_pRecordReader.poststop();
			}

			stopMyTimer();
			cleanPlayData();

			// Broadcast stop message
			SyncMgr.getInstance().broadMessage(
					111, 0, 0L, null);

			// Stop AV engine
			WrfPlayerAVMgr.getInstance().stop();

			// Hide video
			sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 0, 0);

			// Clear parameters
			myInit();
		}

		return true;
	}

	public boolean isNetworkFile() {
		return m_bNetworkFile;
	}

	public boolean isPrepareOK() {
		return m_bPrepareOK;
	}

	public PLAY_STATUS getPlayStatus() {
		return m_Status;
	}

	public boolean isPause() {
		return m_Status == PLAY_STATUS.PS_PAUSE;
	}

	public boolean isPlay() {
		return m_Status == PLAY_STATUS.PS_PLAY;
	}

	public boolean isStop() {
		return m_Status == PLAY_STATUS.PS_STOP;
	}

	public boolean isStart() {
		return m_Status == PLAY_STATUS.PS_START;
	}

	/**
	 * Reports the status saved when the user pause began.
	 */
	public boolean isPlayBeforPause() {
		return m_statusBeforePause == PLAY_STATUS.PS_PLAY;
	}

	/**
	 * Length in ms shown to the user: header total minus the original deleted head and tail, minus
	 * all paused time. For example 600000 - 5000 - 10000 - 20000 = 565000.
	 */
	public long getTotalTime() { // ms
		long Value;

		if (m_pRecordReader == null) {
			return 0;
		}

		// Get total play time except pause duration
		long lPausedTime = m_PauseTimeCalc.getTotalPausedTime();

		WrfRecordFileHeader fileheader = m_pRecordReader.getRecordFileHeader();
		long temp = fileheader.getRecordTotalTime();
		temp -= m_OriginalDeleteTimeHeader;
		Value = temp - m_OriginalDeleteTimeTail - lPausedTime;

		return Value;
	}

	/**
	 * Position in ms: last released record time minus the record start, the deleted head and the
	 * time paused before that point, clamped at 0. It is 0 before any element plays. For example
	 * 125000 - 100000 - 5000 - 3000 = 17000.
	 */
	public long getCurrTime() { // ms
		long Value;

		if (m_pRecordReader == null) {
			return 0;
		}

		WrfRecordFileHeader fileheader = m_pRecordReader.getRecordFileHeader();
		// Get current time, then subtract the paused duration
		int nRecordStartTime = fileheader.getRecordStart();
		int nPausedTime = m_PauseTimeCalc
				.getPausedTime((int) m_uLastPlayTimeForDisplay);

		if (m_uLastPlayTimeForDisplay == 0) {
			return 0;
		}
		Value = m_uLastPlayTimeForDisplay - nRecordStartTime
				- m_OriginalDeleteTimeHeader - nPausedTime;
		if (Value < 0) {
			Value = 0;
		}

		return Value;
	}

	public boolean isSeeking() {
		return m_bIsSeeking;
	}

	public boolean isShowChat() {
		return m_bShowChat;
	}

	/**
	 * Seeks to a logical time in ms that excludes pauses. It returns -1 while buffering, stopped,
	 * starting or already seeking, or when the reader cannot seek; otherwise it returns the
	 * reader's result. It only arms the seek state and clears the queues; onMyMSTimer does the
	 * actual repositioning.
	 */
	public long seekPosition(long uTime) { // ms
		long uTime1 = -1;

		if (m_Status == PLAY_STATUS.PS_BUFFERING || isStop() || isStart()) {
			return uTime1;
		}

		if (m_bIsSeeking) {
			return uTime1;
		}

		// Broadcast seek message
		SyncMgr.getInstance().broadMessage(
				110, 0, 0L, null);

		// Same 0x40 attribute bit as executePlay: after a seek, decoding waits for a fresh
		// I-frame.
		short wRecordAttrib = (short) m_pRecordReader.getRecordFileHeader()
				.getRecordAttrib();
		if ((wRecordAttrib & 0x40) != 0) {
			m_bNeedVideoIFrame = true;
		}

		m_uSeekTime = 0;

		// Lets the next primary-key start be processed instead of waited out.
		m_bProcessMainFrame = true;

		// Relocate seek Time as calculating pause
		long realTimeFromLogicTime = m_PauseTimeCalc
				.getRealTimeFromLogicTime(uTime);
		uTime1 = m_pRecordReader.seekTimePosition(realTimeFromLogicTime);
		if (uTime1 != -1) {
			m_uSeekTime = realTimeFromLogicTime;
			// The display position jumps to the target at once, before any element at the new
			// place is released.
			m_uLastPlayTimeForDisplay = m_uSeekTime;
			m_bIsSeeking = true;

			// When already paused, the seek must still run, so onMyMSTimer is told to keep
			// reading.
			if (isPause()) {
				m_bPauseSeek = true;
			} else {
				m_bPauseSeek = false;
			}

			// Last few parameters
			m_nRegularCheckNeedVideoMaxNum = 0;
			m_nRegularCheckNoNeedVideoMaxNum = 0;

			cleanPlayData();
		} else {
			VPLog.logI("uTime = %d", (int) realTimeFromLogicTime);
		}// end if (uTime1 != -1)

		return uTime1;
	}
	
	/**
	 * Exact string match against the current cache path; false when no cache path is set.
	 */
	public boolean isWrfFileInUse(String filename){
		return ((m_strLocalFileCache != null) && ((m_strLocalFileCache.compareTo(filename) == 0)));
	}
	
	public boolean isWrfInPause() {
		return m_bWrfInPause;
	}

	/**
	 * Entering pause saves the current status; leaving pause keeps the saved value.
	 */
	public void setWrfInPause(boolean bWrfInPause) {
		m_bWrfInPause = bWrfInPause;
		if (m_bWrfInPause) {
			m_statusBeforePause = m_Status;
		}
	}

	public void setStatusBeforePause(PLAY_STATUS status) {
		m_statusBeforePause = status;
	}

	public boolean isWrfHaveVideo() {
		return m_bWrfHaveVideo;
	}

	public boolean isHaveVideo() {
		return m_bHaveVideo;
	}

	public WrfRecordFileHeader getRecordFileHeader() {
		return m_pRecordReader == null ? null : m_pRecordReader
				.getRecordFileHeader();
	}
	
	/**
	 * Expects a reader to exist, since it calls the reader directly.
	 */
	public void stopPrepare(){
		m_pRecordReader.stopPrepare();
	}

	/**
	 * Refuses during buffering; from any other status it switches to PS_PAUSE. The current play
	 * span is added to the played total and the buffering-pause mark is cleared, so onMyMSTimer
	 * will not auto-resume this pause.
	 */
	public boolean pause() {

		synchronized (m_TimerCritSec) {
			if (m_Status == PLAY_STATUS.PS_BUFFERING) {
				return false;
			} else {
				m_Status = PLAY_STATUS.PS_PAUSE;
				m_bBufferingPause = false;
				if (m_ullLastPlayTick != 0) {
					m_dwTotalPlayedTime += (VPUtils.getTickCount() - m_ullLastPlayTick);
				}
				m_ullLastPlayTick = 0;
				return true;
			}
		}
	}

	/**
	 * Reads one boolean from the record; if reading throws, the record counts as a pause. A pause
	 * makes onMyMSTimer discard elements until the matching resume. A resume ends that state and
	 * lets the main frame be processed.
	 */
	private void onPauseResume(byte[] lpContent) {

		// Wrap to stream reader
		ByteArrayInputStream is = new ByteArrayInputStream(lpContent);
		VPByteStream bs = new VPByteStreamImpl(is);

		boolean bPause = true;
		try {
			bPause = bs.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bPause) {
			m_bWaitForResume = true;
			m_bIsSeeking = true;
		} else {
			m_bIsSeeking = false;
			m_bWaitForResume = false;
			m_bProcessMainFrame = true;
		}
	}

	/**
	 * Chat is inserted before the first element with a later record time; other events are
	 * appended and null is ignored. With times 100, 200, 300, a chat at 250 lands at index 2. A
	 * chat with the same time as an existing entry goes after it.
	 */
	private void pushToPlayList(WrfRecordElement pRecordElement,
			List<WrfRecordElement> RenderList) {
		if (pRecordElement != null) {
			if (pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT) { // Chat: insert by record time
				boolean bInserted = false;
				for (int i = 0; i < RenderList.size(); i++) {
					WrfRecordElement pTmpElement = RenderList.get(i);
					if (pTmpElement != null
							&& pTmpElement.getRecordTime() > pRecordElement
									.getRecordTime()) {
						RenderList.add(i, pRecordElement);
						bInserted = true;
						break;
					}
				}
				if (!bInserted) {
					RenderList.add(pRecordElement);
				}
			} else {
				RenderList.add(pRecordElement);
			}
		}
	}

	/**
	 * Builds the report URL from the base, the position in whole seconds, &start and &played, then
	 * requests it on a helper thread. This thread waits up to 3 s for the request. The position is
	 * 0 when playback reached the end or the position is not below the total. The played counters
	 * are reset afterwards.
	 */
	private void reportProgressToWeb() {

		// Get total play time and play end position
		long lLastPlayPosisiton = getCurrTime();
		long lTotalTime = getTotalTime();

			// Online play
			String strReportURL = m_strPlayReportURL; // copy
			// Nothing is reported, and the played counters keep their values, when no report URL
			// is configured.
			if (strReportURL != null && !strReportURL.isEmpty()) {
				// Finished playing
				if (m_bPlayToEnd) {
					// With both values at 0 the comparison below is false, so position 0 is sent.
					lLastPlayPosisiton = 0;
					lTotalTime = 0;
				}

				if (lLastPlayPosisiton < lTotalTime) {
					// For example, a position of 125400 ms is reported as "125".
					String strPos = String.format("%d",
							lLastPlayPosisiton / 1000);
					strReportURL += strPos;
				} else {
					String strPos = String.format("%d", 0);
					strReportURL += strPos;
				}

				long ullNow = VPUtils.getTickCount();
				long ullCost = ullNow - m_ullStartTick;
				String strStartParam = String.format("&start=%d",
						ullCost / 1000);
				strReportURL += strStartParam;

				// Calculate played time
				long ullPlayed = m_dwTotalPlayedTime;
				if (m_ullLastPlayTick != 0) {
					ullPlayed += (ullNow - m_ullLastPlayTick);
				}

				m_dwTotalPlayedTime = 0;
				m_ullLastPlayTick = 0;

				String strPlayedParam = String.format("&played=%d",
						ullPlayed / 1000);
				strReportURL += strPlayedParam;

				// Copied into a final local so the anonymous thread can capture it.
				final String strFinalReportURL = strReportURL;

				// Report on a separate thread
				Thread ReportURLThread = new Thread() {
					@Override
					public void run() {
						VPUtils.downloadURL(strFinalReportURL, "", "");
					}
				};

				VPLog.logI(strFinalReportURL);

				ReportURLThread.start();
				try {
					// The caller waits at most 3000 ms; the request may still be running
					// afterwards.
					ReportURLThread.join(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	}

	// Video users of the record (video mode layouts)
	private WrfVideoDecoderAndRenderHelper m_VideoHelper = new WrfVideoDecoderAndRenderHelper();

	/**
	 * Video user and layout queries are passed through to the helper.
	 */
	public List<Integer> getVideoUserList() {
		return m_VideoHelper.getVideoUserList();
	}

	public List<Integer> getVideoModeUserList() {
		return m_VideoHelper.getVideoModeUserList();
	}

	public int getVideoModeLayout() {
		return m_VideoHelper.getVideoModeLayout();
	}

	public void setClearVideoKeyframe() {
		m_VideoHelper.setClearVideoKeyframe(0);
	}

	public String getUserNickNameByUserID(int dwUserID) {
		return m_VideoHelper.getUserNickNameByUserID(dwUserID);
	}

	/**
	 * Debounce: true only on the 5th consecutive call with the same argument. The counter stops at
	 * 5, so later calls return false until the other value resets it. Five calls with true give
	 * false, false, false, false, true, and a sixth gives false.
	 */
	public boolean isVideoNumMaxWithUpdate(boolean bVideoMax) {
		int nRet = 0;

		if (bVideoMax) {
			if (m_nRegularCheckNeedVideoMaxNum < REGULAR_VIDEO_MAXNUM) {
				nRet = ++m_nRegularCheckNeedVideoMaxNum;
			}
			m_nRegularCheckNoNeedVideoMaxNum = 0;
		} else {
			m_nRegularCheckNeedVideoMaxNum = 0;
			if (m_nRegularCheckNoNeedVideoMaxNum < REGULAR_VIDEO_MAXNUM) {
				nRet = ++m_nRegularCheckNoNeedVideoMaxNum;
			}
		}

		if (nRet == REGULAR_VIDEO_MAXNUM) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when no reader exists.
	 */
	public void retryDownload() {
		if (m_pRecordReader != null) {
			m_pRecordReader.retryDownload();
		}
	}

	/**
	 * Runs on the main looper via WM_PLAYELEMENT, keyed on the low byte of the event. Video events
	 * go to playVideo and document events to the document view manager. Object create and
	 * set-current-view also refresh the current view.
	 */
	private void playElement(WrfRecordElement pRecordElement) {
		if (pRecordElement != null) {
			int bEvent = pRecordElement.getEvent();
			bEvent = bEvent & 0xFF;

			switch (bEvent) {
			case WrfRecordFileHeader.REC_VIDEO_IFRAME:
			case WrfRecordFileHeader.REC_VIDEO2:
			case WrfRecordFileHeader.REC_VIDEO_IFRAME2:
			case WrfRecordFileHeader.REC_VIDEO:
				playVideo(pRecordElement);
				break;
			case WrfRecordFileHeader.REC_OBJ_CREATE: {
				WrfPlayerDocViewMgr.getInstance().onCreateDocument(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));

				WrfPlayerDocViewMgr.getInstance().refreshCurView();
				break;
			}
			case WrfRecordFileHeader.REC_OBJ_DROP:
				WrfPlayerDocViewMgr.getInstance().onDropDocument(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				break;
			case WrfRecordFileHeader.REC_OBJ_FUNCCALL:
				WrfPlayerDocViewMgr.getInstance().onDocFunction(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				break;
			case WrfRecordFileHeader.REC_SETCURVIEW:
				WrfPlayerDocViewMgr.getInstance().onSetCurView(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				WrfPlayerDocViewMgr.getInstance().refreshCurView();
				break;
			case WrfRecordFileHeader.REC_SCROLL_VIEW:
				WrfPlayerDocViewMgr.getInstance().onScrollView(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				break;
			case WrfRecordFileHeader.REC_CPS_VIEW:
				WrfPlayerDocViewMgr.getInstance().onCPSMove(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				break;
			case WrfRecordFileHeader.REC_LOCAL_VIEW_PAGE:
				WrfPlayerDocViewMgr.getInstance().onLocalViewPage(
						pRecordElement.getContent(),
						(pRecordElement.getContentLength()));
				break;
			default:
				VPLog.logW("unknown event. bEvent=%d", bEvent);
				break;
			}
		}
	}

	/**
	 * The element's reference count is raised before it is posted to the render handler.
	 */
	private void postPlayElement(WrfRecordElement pRecordElement) {
		if (pRecordElement != null) {
			pRecordElement.addRef();
			Message msg = m_RenderHandler.obtainMessage(WM_PLAYELEMENT, 0, 0,
					pRecordElement);
			m_RenderHandler.sendMessage(msg);
		}
	}

	/**
	 * Decodes one recorded video frame. The first frame after a reset shows the video. Key frames
	 * clear the I-frame wait, and plain frames are decoded only when no key frame is pending.
	 * After the frame header, the width, height and user are read and the payload is sent to the
	 * AV manager. The basic header holds width, height and user at offsets 0, 4 and 8; the
	 * extended one adds local time at 12.
	 */
	private void playVideo(WrfRecordElement pRecordElement) {
		if (pRecordElement != null) {
			boolean bNeedDecode = false;
			boolean bExtInfo = false;
			boolean bKeyFrame = false;

			byte[] lpContent = pRecordElement.getContent();
			int nDataLen = (int) pRecordElement.getContentLength();
			int nTimestamp = (int) pRecordElement.getRecordTime();
			int nEvent = pRecordElement.getEvent();

			if (!m_bHasSendVideoM) {
				m_bHasSendVideoM = true;
				m_bHaveVideo = true;
				// Show video on main thread
				sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 1, 0);
			}

			// Matches the raw event, unlike playElement, which masks it to a byte first.
			switch (nEvent) {
			case WrfRecordFileHeader.REC_VIDEO_IFRAME: {
				m_bNeedVideoIFrame = false;
				bNeedDecode = true;
				bExtInfo = false;
				bKeyFrame = true;

				m_nLastPlayWRFFrameTime = VPUtils.getTickCount();
				m_bNoticed = false;
			}
				break;
			case WrfRecordFileHeader.REC_VIDEO2: {
				if (!m_bNeedVideoIFrame) {
					bNeedDecode = true;
				}

				bExtInfo = true;
				bKeyFrame = false;

				m_nLastPlayWRFFrameTime = VPUtils.getTickCount();
				m_bNoticed = false;
			}
				break;
			case WrfRecordFileHeader.REC_VIDEO_IFRAME2: {
				m_bNeedVideoIFrame = false;
				bNeedDecode = true;
				bExtInfo = true;
				bKeyFrame = true;

				m_nLastPlayWRFFrameTime = VPUtils.getTickCount();
				m_bNoticed = false;
			}
				break;
			case WrfRecordFileHeader.REC_VIDEO: {
				if (!m_bNeedVideoIFrame) {
					bNeedDecode = true;
				}

				bExtInfo = false;
				bKeyFrame = false;

				m_nLastPlayWRFFrameTime = VPUtils.getTickCount();
				m_bNoticed = false;
			}
				break;
			}// end switch

			int nFrameInfoLen;
			int nWidth;
			int nHeight;
			int m_nUserID;
			long m_dwLocalTime;

			// Frames shorter than the basic 12-byte header are ignored.
			if (nDataLen < 12) {
				return;
			}

			// Read frame info header
			if (bExtInfo) {
				WrfRecordReaderDef.RecordVideoFrameInfoEx FrameInfoEx = new WrfRecordReaderDef.RecordVideoFrameInfoEx();

				FrameInfoEx.m_nWidth = FormatTransfer.readInt(lpContent, 0);
				FrameInfoEx.m_nHeight = FormatTransfer.readInt(lpContent, 4);
				FrameInfoEx.m_nUserID = FormatTransfer.readInt(lpContent, 8);
				FrameInfoEx.m_dwLocalTime = FormatTransfer
						.readInt(lpContent, 12);

				nWidth = FrameInfoEx.m_nWidth;
				nHeight = FrameInfoEx.m_nHeight;
				m_nUserID = FrameInfoEx.m_nUserID;
				m_dwLocalTime = FrameInfoEx.m_dwLocalTime;

				nFrameInfoLen = WrfRecordReaderDef.getRecordVideoFrameInfoExSize();
			} else {
				WrfRecordReaderDef.RecordVideoFrameInfo FrameInfo = new WrfRecordReaderDef.RecordVideoFrameInfo();
				FrameInfo.m_nWidth = FormatTransfer.readInt(lpContent, 0);
				FrameInfo.m_nHeight = FormatTransfer.readInt(lpContent, 4);
				FrameInfo.m_nUserID = FormatTransfer.readInt(lpContent, 8);

				nWidth = FrameInfo.m_nWidth;
				nHeight = FrameInfo.m_nHeight;
				m_nUserID = FrameInfo.m_nUserID;
				nFrameInfoLen = WrfRecordReaderDef.getRecordVideoFrameInfoSize();
			}

			// Update remote video size if changed
			WrfVideoViewController pWrfVideoViewController = iMeetingApp
					.getInstance().getIMainActivity()
					.getWrfVideoViewController();
			// The remote view is resized only when the frame size differs from the current one.
			if (pWrfVideoViewController != null) {
				if (pWrfVideoViewController.getRemoteVideoHeight() != nHeight
						|| pWrfVideoViewController.getRemoteVideoWidth() != nWidth) {
					pWrfVideoViewController.setRemoteVideoSize(nWidth, nHeight);
				}
			}

			// The decoder gets only the bytes after the frame-info header; for 1000 bytes of
			// content that is 1000 minus the header size.
			if (bNeedDecode) { // Common video
				byte[] newlpContent = new byte[nDataLen - nFrameInfoLen];
				System.arraycopy(lpContent, nFrameInfoLen, newlpContent, 0,
						nDataLen - nFrameInfoLen);
				// Support AV
				WrfPlayerAVMgr.getInstance().playVideo(newlpContent,
						nTimestamp, bKeyFrame, (short) nWidth, (short) nHeight);

			}
		}
	}



	/**
	 * Posts the parsed chat to the message handler; a chat that is deleted or fails to parse posts
	 * nothing.
	 */
	private void playChat(WrfRecordElement pRecordElement) {
		if (pRecordElement != null) {
			WrfRecordReaderDef.ChatMsg chatMsg = getChatMsgFromElement(pRecordElement);
			if (chatMsg != null) {
				Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_PLAYER_CHATMSG, WrfPlayerMainActivity.PLAYER_CHATMSG_CHAT, 0, chatMsg);
				m_wrfMsgHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * REC_CHAT yields caption, text and, when bytes remain, a type byte and chat ID.
	 * REC_CHAT_DELETE yields a delete entry with its ID. Read errors leave the default values, and
	 * any other event returns an empty ChatMsg. A chat whose non-zero ID is in the deleted set
	 * returns null.
	 */
	private WrfRecordReaderDef.ChatMsg getChatMsgFromElement(WrfRecordElement pRecordElement) {
		if (pRecordElement == null) {
			return null;
		}

		byte[] lpContent = pRecordElement.getContent();

		VPByteStream bs = new VPByteStreamImpl(lpContent);

		WrfRecordReaderDef.ChatMsg chatMsg = new WrfRecordReaderDef.ChatMsg();

		// ExtendedChat
		if (pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT) {
			String strCaption = "";
			String strMsgInfo = "";
			byte bMessageType = 0;
			int dwWrfChatID = 0;
			try {
				strCaption = bs.readVPString();
				strMsgInfo = bs.readVPString();

				// The type and ID are optional trailing fields, read only when enough bytes remain
				// after the text.
				if (bs.available() >= 1) {
					bMessageType = bs.readByte();
				}

				if (bs.available() >= 4) {
					dwWrfChatID = bs.readInt();
				}
			} catch (Exception e) {
				e.printStackTrace();
				;
			}

			chatMsg.bDeleteOpt = false;
			chatMsg.csCaption = strCaption;
			chatMsg.csMsgInfo = strMsgInfo;
			chatMsg.bMessageType = bMessageType;
			chatMsg.dwWrfChatID = dwWrfChatID;
		}
		// DeleteChat
		else if (pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT_DELETE) {
			byte bMessageType = 0;
			int dwWrfChatID = 0;
			try {
				bMessageType = (byte) (bs.readBoolean() ? 1 : 0); // Ignore
				dwWrfChatID = bs.readInt();
			} catch (Exception e) {
				e.printStackTrace();
				;
			}

			chatMsg.bDeleteOpt = true;
			chatMsg.bMessageType = bMessageType;
			chatMsg.dwWrfChatID = dwWrfChatID;
		}

		if (pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT
				&& chatMsg.dwWrfChatID != 0 && isDeletedChat(chatMsg.dwWrfChatID)) {
			if (chatMsg != null) {
				// Do not show deleted chat
				chatMsg = null;
				return null;
			}
		}

		return chatMsg;
	}
	
	/**
	 * Looks the ID up in the set readDescribData filled from the description elements.
	 */
	private boolean isDeletedChat(int dwWrfChatID){
		return m_DeletedChatIDMap.contains(dwWrfChatID);
	}

	/**
	 * Cap on how many chat entries rendChatTo rebuilds after a seek.
	 */
	private static final int SEEK_CHAT_MSG_COUNT = 100;

	/**
	 * Rebuilds chat history up to uTime. It walks the reader's set from the newest element back
	 * and keeps at most 100 parsed chats. The newest is appended and older ones are put in front,
	 * so elements A, B, C give [A, B, C]. It returns null with no reader, while buffering or when
	 * nothing is found.
	 */
	public List<WrfRecordReaderDef.ChatMsg> rendChatTo(long uTime) {

		List<WrfRecordReaderDef.ChatMsg> pList = null;

		if (m_pRecordReader == null)
			return pList;

		if (m_Status == PLAY_STATUS.PS_BUFFERING) {
			return pList;
		}

		WrfRecordElementSet[] pRecordElementSet = new WrfRecordElementSet[1];
		int nCount = m_pRecordReader.readChatMsg(uTime, pRecordElementSet);

		if (nCount < 1)
			return pList;

		pList = new ArrayList<WrfRecordReaderDef.ChatMsg>();

		int nIndex = -1;
		if (pRecordElementSet[0].getCount() > 0) {
			nIndex = pRecordElementSet[0].getCount() - 1;
		}
		int iInserterMsgCount = 1;

		while (nIndex >= 0) {
			WrfRecordElement pRecordElement = pRecordElementSet[0]
					.getRecordElement(nIndex);
			if (pRecordElement != null) {
				if (pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT
						|| pRecordElement.getEvent() == WrfRecordFileHeader.REC_CHAT_DELETE) {

					// Stops after 100 messages, so only the newest 100 survive.
					if (iInserterMsgCount > SEEK_CHAT_MSG_COUNT)
						break;

					WrfRecordReaderDef.ChatMsg chatMsg = getChatMsgFromElement(pRecordElement);
					if (chatMsg != null) {
						if (iInserterMsgCount == 1) //push_back
							pList.add(chatMsg);
						else //push_front
							pList.add(0, chatMsg);
						iInserterMsgCount++;
					}

				} // end if
			}// end if

			// Get next item
			nIndex--;
		}// end while

		// Seek chat, should release the WrfRecordElementSet
		pRecordElementSet[0].release();
		return pList;
	}

	/**
	 * Decides, under the list lock, which elements may play now. With audio, elements at or before
	 * the last audio timestamp play. Without audio, pacing follows wall-clock time from the
	 * anchors: anchored at frame 10000 on tick 50000, an element at 10400 plays once the tick
	 * reaches 50400. An element that cannot play yet stays, and later ones are still checked.
	 * Released elements are queued after the lock is dropped.
	 */
	private void rendPlayList() {

		List<WrfRecordElement> render_list = new ArrayList<WrfRecordElement>();

		synchronized (m_RenderListCritSec) {
			long dwLastAudioPlayTimestamp = WrfPlayerAVMgr.getInstance()
					.getLastTimestamp();

			int i = 0;
			while (i < m_RenderList.size()) {
				WrfRecordElement pRecordElement = m_RenderList.get(i);
				if (pRecordElement == null) {
					m_RenderList.remove(i);
					continue;
				}

				boolean bCanPlay = false;

				long dwElementTimeStamp = pRecordElement.getRecordTime();

				// Audio playing when there is audio, keep sync
				if (dwLastAudioPlayTimestamp != -1) { // There is playing audio
					if (dwElementTimeStamp <= dwLastAudioPlayTimestamp) {
						bCanPlay = true;
					}
				}

				// No audio, keep play speed normal
				else {
					// The first element after a reset or a resume sets a new anchor and plays at
					// once.
					if (m_nLastLocalTimeStamp == 0 && m_nLastFrameTimeStamp == 0
							|| m_bWaitForResume) {

						m_nLastFrameTimeStamp = dwElementTimeStamp;
						m_nLastLocalTimeStamp = VPUtils.getTickCount();

						bCanPlay = true;
					} else {
						long Diff1 = dwElementTimeStamp - m_nLastFrameTimeStamp;
						long Diff2 = VPUtils.getTickCount() - m_nLastLocalTimeStamp;

						// Can play if play time more than timestamp calculated
						if (Diff2 >= Diff1) {
							bCanPlay = true;
						}
					}
				}

				// Render everything while waiting for resume
				if (m_bWaitForResume) {
					bCanPlay = true;
				}

				if (bCanPlay) {
					m_uLastPlayTimeForDisplay = pRecordElement.getRecordTime();
					// Only remove elements that are played
					m_RenderList.remove(i);
					render_list.add(pRecordElement);
				} else {
					i++;
				}
			}// end while
		}// end synchronized

		// Queued outside the lock because pushToPlayMsgQ parses at once and may post to other
		// handlers.
		for (int j = 0; j < render_list.size(); j++) {
			WrfRecordElement pRecordElement = render_list.get(j);
			pushToPlayMsgQ(pRecordElement, false);
		}

		render_list.clear();
	}

	/**
	 * Plays the fast-forward batch. Audio only moves the AV manager's timestamp; every other event
	 * is queued with the seek flag, and the display time follows it.
	 */
	private void rendPlayList(List<WrfRecordElement> RenderList) {

		// Render list up to seek position
		for (int i = 0; i < RenderList.size(); i++) {
			WrfRecordElement pRecordElement = RenderList.get(i);

			if (pRecordElement != null) {
				int bEventType = pRecordElement.getEvent();
				long uRecordTime = pRecordElement.getRecordTime();

				if (bEventType == WrfRecordFileHeader.REC_AUDIO
						|| bEventType == WrfRecordFileHeader.REC_AUDIO_MUTE) {
					// Audio is not replayed on seek, only its timestamp is updated
					WrfPlayerAVMgr.setAudioTimestamp(uRecordTime);
				} else {
					m_uLastPlayTimeForDisplay = pRecordElement.getRecordTime();
					pushToPlayMsgQ(pRecordElement, true);
				}
			}
		}// end for
	}

	/**
	 * Routes one element by its low event byte and returns early when stopped. An element at or
	 * past the end time, other than file-end, stops playback normally and shows the end overlay.
	 * Otherwise the element goes to its handler and a no-video check is posted; the file-end case
	 * returns before that post.
	 */
	private void doParseRecordElement(WrfRecordElement pRecordElement) {
		if (pRecordElement == null) {
			return;
		}
		if (m_Status == PLAY_STATUS.PS_STOP)
			return;

		int nEvent = pRecordElement.getEvent();
		nEvent = nEvent & 0xff; // make it unsigned

		long nElementTime = pRecordElement.getRecordTime();
		if (nElementTime >= m_RecordFileEndTime
				&& nEvent != WrfRecordFileHeader.REC_FILE_END) {
			// Hide video
			sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 0, 0);
			
			Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_NORMAL, 0, null);
			m_wrfMsgHandler.sendMessage(msg);
			m_maskViewType = WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_END;
			sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, 0);
		}

		else {

			switch (nEvent) {

			case WrfRecordFileHeader.REC_FILE_END: // End of record
				// File-end and pause/resume records are ignored while waiting for the main frame
				// to end.
				if (m_bWaitForMainFrameEnd)
					break;
				sendMainMsg(WrfPlayerMainActivity.MH_VIDEO, 0, 0);
				Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_NORMAL, 0, null);
				m_wrfMsgHandler.sendMessage(msg);
				m_maskViewType = WrfPlayerMainActivity.ENUM_VIEWTYPE.EVT_PLAY_END;
				sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, 0);
				return;
			case WrfRecordFileHeader.REC_PAUSE_RESUME: { // Pause/Resume
				if (m_bWaitForMainFrameEnd)
					break;
				onPauseResume(pRecordElement.getContent());
			}
				break;

			case WrfRecordFileHeader.REC_OBJ_CREATE:
			case WrfRecordFileHeader.REC_OBJ_DROP:
			case WrfRecordFileHeader.REC_OBJ_FUNCCALL:
			case WrfRecordFileHeader.REC_SETCURVIEW:
			case WrfRecordFileHeader.REC_SCROLL_VIEW:
			case WrfRecordFileHeader.REC_CPS_VIEW:
			case WrfRecordFileHeader.REC_LOCAL_VIEW_PAGE:
				// Document events are dropped while waiting for resume or for the main frame to
				// end; video and chat are not gated by these flags.
				if (m_bWaitForResume) {
					// Skip while waiting for resume
				} else if (m_bWaitForMainFrameEnd) {
					// Skip while waiting for main frame end
				} else {
					
					postPlayElement(pRecordElement);
				}
				break;
			case WrfRecordFileHeader.REC_VIDEO_IFRAME:
			case WrfRecordFileHeader.REC_VIDEO2:
			case WrfRecordFileHeader.REC_VIDEO_IFRAME2:
			case WrfRecordFileHeader.REC_VIDEO:
				postPlayElement(pRecordElement);
				break;
			case WrfRecordFileHeader.REC_CHAT_DELETE:
			case WrfRecordFileHeader.REC_CHAT:
				playChat(pRecordElement);
				break;
			// The main frame has ended; later primary-key starts will wait until a seek or a
			// resume re-enables processing.
			case WrfRecordFileHeader.REC_PRIMARY_KEY_STOP: {
				m_bProcessMainFrame = false;
				m_bWaitForMainFrameEnd = false;
			}
				break;
			// A primary-key start is waited out only when main-frame processing is off.
			case WrfRecordFileHeader.REC_PRIMARY_KEY_START:
				if (m_bProcessMainFrame) {
					m_bWaitForMainFrameEnd = false;
				} else {
					m_bWaitForMainFrameEnd = true;
				}
				break;
			}// end switch

			Message msg2 = m_RenderHandler.obtainMessage(WM_CHECKNOVIDEO, 0, 0,
					null);
			WrfPlayerCtrlMgr.this.m_RenderHandler.sendMessage(msg2);
		}// end else
	}

	/**
	 * Stops any earlier timers first, so only one set runs at a time. It starts the control thread
	 * and a 10 ms tick that posts P_TIME to the control handler. It also starts a 1 s validation
	 * timer that runs doValidation on the Timer's own thread.
	 */
	private void startMyTimer() {

		stopMyTimer();

		m_controlThread = new WrfControlThread();
		m_controlThread.start();

		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = m_ControlHandler.obtainMessage(P_TIME);
				m_ControlHandler.sendMessage(message);
			}
		};

		m_MyTimer = new Timer();
		m_MyTimer.schedule(m_TimerTask, 10, 10);

		//use validition
		m_TimerTask2 = new TimerTask() {
			@Override
			public void run() {
				doValidation();
			}
		};
		
		m_MyTimer2 = new Timer();
		m_MyTimer2.schedule(m_TimerTask2, 1000, 1000);
	}

	/**
	 * Safe to call repeatedly; each timer, task and the control thread are stopped only when
	 * present.
	 */
	private void stopMyTimer() {
		if (m_MyTimer != null) {
			m_MyTimer.cancel();
			m_MyTimer = null;
		}

		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}

		if (m_controlThread != null) {
			m_controlThread.exit();
			m_controlThread = null;
		}
		
		//use validition
		if (m_MyTimer2 != null) {
			m_MyTimer2.cancel();
			m_MyTimer2 = null;
		}

		if (m_TimerTask2 != null) {
			m_TimerTask2.cancel();
			m_TimerTask2 = null;
		}
	}

	/**
	 * Span of the render list: the last element's record time minus the first's, or 0 when the
	 * list is empty. Chats are inserted by time, so other events set the span.
	 */
	private long getPlayListTimes() {

		long l;

		synchronized (m_RenderListCritSec) {

			if (m_RenderList.size() == 0) {
				return 0;
			}

			long Start = m_RenderList.get(0).getRecordTime();
			long End = m_RenderList.get(m_RenderList.size() - 1)
					.getRecordTime();

			l = End - Start;
		}

		return l;
	}
	
	
	//Validation functions
	public String m_strValidationURL = "";
	/**
	 * Number of 1 s validation ticks per download cycle; 0 disables validation.
	 */
	public long m_lValidationTimeOut = 0;
	public String m_strValidationFailedPromptMessage = "";

	/**
	 * Counts validation ticks only while playing or paused.
	 */
	private int m_nValidaterCounter = 0;
	private int m_nValidationFailedCount = 0;
	/**
	 * Failure count at or above which the prompt message is set; a NOTALLOW reply jumps straight
	 * to it.
	 */
	private static final int MaxValidationFailedCount = 5;
	/**
	 * Guards against parsing one downloaded reply more than once.
	 */
	private boolean m_bValidaterJsonLoaded = false;

	private String m_strValidationFilePath = "";

	/**
	 * Results of loadValidationJson that adjust the failure count.
	 */
	private static final int JSON_FORMAT_WRONG = 1;
	private static final int JSON_ALLOW_PLAY = 2;
	private static final int JSON_NOTALLOW_PLAY = 3;

	/**
	 * Shows the validation prompt with a confirm button that exits through the main activity. It
	 * needs m_wrfPlayerMainActivity to be set.
	 */
	public void showForceMsg() {
		if (m_wrfPlayerMainActivity != null) {
			new AlertDialog.Builder(m_wrfPlayerMainActivity)
					.setTitle("提示")
					.setMessage(getInstance().m_strValidationFailedPromptMessage)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (iMeetingApp.getInstance()
											.getIMainActivity() != null)
										iMeetingApp.getInstance()
												.getIMainActivity().onExit();
								}
							}).show();
		}
	}

	/**
	 * Runs every second while a validation URL and timeout are set and the status is play or
	 * pause. A fresh reply is downloaded when counter % timeout == 1, then checked on each tick
	 * until it arrives. If no reply has arrived by the end of a cycle, one failure is counted.
	 * With timeout 30, downloads start at ticks 1, 31 and 61, and missing replies count at ticks
	 * 30, 60 and so on.
	 */
	private void doValidation() {
		{
			if (m_strValidationURL != null && !m_strValidationURL.isEmpty()
					&& m_lValidationTimeOut > 0) {
				if (isPlay() || isPause()) {
					m_nValidaterCounter++;

					// The file path is built once and reused.
					if (m_strValidationFilePath == "") {
						m_strValidationFilePath = VPUtils
								.getVPLocalDir("tmp") + "Validation.json";
					}

					if (m_nValidaterCounter % m_lValidationTimeOut == 1) {
						File file = new File(m_strValidationFilePath);
						if (file.exists()) {
							// A stale reply is deleted before the new download so it cannot be
							// read in its place.
							file.delete();
						}
						VPUtils.downloadURLAsync(m_strValidationURL,
								m_strValidationFilePath, "GB2312");
						m_strValidationFailedPromptMessage = "";
						m_bValidaterJsonLoaded = false;
					}

					if (!m_bValidaterJsonLoaded) {
						File file = new File(m_strValidationFilePath);
						if (file.exists()) {
							StringBuilder result = new StringBuilder();
							try {
								BufferedReader br = new BufferedReader(
										new FileReader(m_strValidationFilePath));
								String s = null;
								while ((s = br.readLine()) != null) {
									// Every line is prefixed with CRLF; JSONObject skips the
									// leading whitespace.
									result.append("\r\n" + s);
								}
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The reply is deleted after reading, so the next cycle waits for a
							// new one.
							file.delete();
							String strJson = result.toString();

							// Marked loaded before parsing, so each download is judged once
							// whatever the result.
							m_bValidaterJsonLoaded = true;
							int nJsonResult = loadValidationJson(strJson);
							if (nJsonResult == JSON_FORMAT_WRONG) {
								// format is wrong
								m_nValidationFailedCount++;
							} else if (nJsonResult == JSON_ALLOW_PLAY) {
								// we can play it
								m_nValidationFailedCount = 0;
							} else if (nJsonResult == JSON_NOTALLOW_PLAY) {
								// we cannot paly it again
								m_nValidationFailedCount = MaxValidationFailedCount;
							} else {
								m_nValidationFailedCount++;
							}
						} else {
							// No reply by the last tick of the cycle counts as one failure.
							if (m_nValidaterCounter % m_lValidationTimeOut == 0) {
								m_nValidationFailedCount++;
							}
						}
					}

					// This method only sets the prompt text; showForceMsg displays it.
					if (m_nValidationFailedCount >= MaxValidationFailedCount) {
						if (m_strValidationFailedPromptMessage.isEmpty()) {
							m_strValidationFailedPromptMessage = "验证失败，已被迫停止播放";
						}
					}
				}
			}
		}
	}

	/**
	 * Returns ALLOW when "Play" is 1. When "Play" is 0 it returns NOTALLOW and sets the prompt
	 * from "Message" or a default text. Any other value, a missing "Play" or invalid JSON gives
	 * FORMAT_WRONG.
	 */
	int loadValidationJson(String strJson) {
		int nResult = JSON_FORMAT_WRONG;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			int nPlay = jsonObject.getInt("Play");
			if (nPlay == 0) {
				// not allowed
				nResult = JSON_NOTALLOW_PLAY;
				if (jsonObject.has("Message")) {
					m_strValidationFailedPromptMessage = jsonObject.getString("Message");
				} else {
					m_strValidationFailedPromptMessage = "您的帐号在其他设备上使用，已被迫退出！";
				}
			} else if (nPlay == 1) {
				// allowed
				nResult = JSON_ALLOW_PLAY;
			} else {
				nResult = JSON_FORMAT_WRONG;
			}
		} catch (JSONException e) {
			nResult = JSON_FORMAT_WRONG;
		}
		return nResult;
	}

	// ////////////////////////////////////////////////////////////////
	// user page sync
	private Handler m_wrfMainHandler = null;
	/**
	 * Receives the stop, pause, chat and close-documents messages; several senders use it without
	 * a null check.
	 */
	private Handler m_wrfMsgHandler = null;

	/**
	 * Second timer and task, for doValidation; started and stopped with the playback timer.
	 */
	private Timer m_MyTimer2 = null;
	private TimerTask m_TimerTask2 = null;
	
	// Load the test media file from wrflogin.txt
	public void loadWrfLoginInfoFromSDFile() {

		// Reads the test media path from the second line of wrflogin.txt in the local directory. A
		// relative name is placed under the cache directory. Returning early when the file is
		// missing or too short keeps the flag false and leaves the validation settings as they
		// are. Otherwise the flag is set and validation is turned off.
		GlobalSetting.getInstance().m_bHasWrfLoginDotTXTFile = false;
		m_strTestMediaFile = "";

		File wrfLoginFile = new File(VPUtils.getVPLocalDir("")
				+ "wrflogin.txt");

		if (!wrfLoginFile.isFile()) {
			return;
		}

		boolean exists = wrfLoginFile.exists();

		try {
			if (!exists) {
				return;
			}

			InputStreamReader read = new InputStreamReader(new FileInputStream(
					wrfLoginFile), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			try {

				// The first line is skipped, but a file with no first line still counts as
				// unusable.
				String line = reader.readLine(); // skip first line

				if (line == null) {
					return;
				}

				line = reader.readLine(); // read second line
				if (line == null) {
					return;
				}
				m_strTestMediaFile = line.trim();

				// For example "demo.wrf" becomes the cache directory, a separator and "demo.wrf";
				// names starting with "http" are kept as they are.
				if (!m_strTestMediaFile.startsWith("http")
						&& !m_strTestMediaFile.startsWith("https")) {

					m_strTestMediaFile = getWPLocalCacheDir() + File.separator
							+ m_strTestMediaFile;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				reader.close();
			}
			// Set even if reading inside the inner try threw, since that exception is caught
			// there.
			GlobalSetting.getInstance().m_bHasWrfLoginDotTXTFile = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A test login clears the URL and timeout, which turns doValidation off.
		m_strValidationURL = "";
		m_lValidationTimeOut = 0;

		m_strValidationFailedPromptMessage = "";
		m_nValidationFailedCount = 0;
	}
}
