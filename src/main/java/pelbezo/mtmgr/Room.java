/*
 * Keeps one shared meeting-room client that logs in through a login server, joins through a
 * proxy's command connection, and then opens separate audio and video connections to that same
 * proxy address. advLogin runs the retry loops around loginToLoginServer, which stores the proxy
 * address, ports and ID from the login reply, and joinMeeting, which connects with those values
 * and records the user ID and server time. Each connect and request blocks on its sink's
 * waitFor(5000) and then reads fields the sink filled in (m_Reason, m_ResPDU). Command traffic
 * goes out through sendPDU, AVSender forwards engine-captured media to the audio and video
 * connections, and avConnCheck reopens those connections when they are missing or silent.
 */
package pelbezo.mtmgr;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pelbezo.av.AVEngine;
import pelbezo.av.AVEngineCallback;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.AllowSpeakPDU;
import pelbezo.mtmgr.PDU.AllowVideoPDU;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.ChangeMeetingModePDU;
import pelbezo.mtmgr.PDU.DenySpeakPDU;
import pelbezo.mtmgr.PDU.DenyVideoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoPDU;
import pelbezo.mtmgr.PDU.GetServerInfoResPDU;
import pelbezo.mtmgr.PDU.GetWebDAVServerPDU;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;
import pelbezo.wcp.IWCPConnection;
import pelbezo.wcp.WCP;

/**
 * Owns the login, command, audio and video connections and one receive sink per role; the sinks
 * persist across reconnects and are handed to each new connection.
 */
public class Room implements IRoom {

	/**
	 * Connection-type bytes passed to connect on the proxy address; CONNECTION_TYPE_CMD also tags
	 * the locally built meeting-mode PDU handed to the room sink.
	 */
	public static final byte CONNECTION_TYPE_CMD = '1';
	public static final byte CONNECTION_TYPE_AUDIO = '4';
	public static final byte CONNECTION_TYPE_VIDEO = '5';

	/**
	 * Used both for login and for the WebDAV query; each of those paths disconnects and nulls it
	 * before returning.
	 */
	private IWCPConnection m_LoginConnection;
	private IWCPConnection m_CommandConnection;
	private IWCPConnection m_AudioConnection;
	private IWCPConnection m_VideoConnection;
	private RoomWCPConnectionLoginSink m_LoginRecvSink = new RoomWCPConnectionLoginSink();
	private RoomWCPConnectionCommandSink m_CommandRecvSink = new RoomWCPConnectionCommandSink();
	private RoomWCPConnectionAudioSink m_AudioRecvSink = new RoomWCPConnectionAudioSink();
	private RoomWCPConnectionVideoSink m_VideoRecvSink = new RoomWCPConnectionVideoSink();
	private RoomWCPConnectionGetWebDAVServerSink m_GetWebDAVServerSink = new RoomWCPConnectionGetWebDAVServerSink();
	/**
	 * Proxy IDs whose join failed during the current advLogin call; cleared at the start of each
	 * call and attached to every login request as m_vProxyID (the same set object).
	 */
	private Set<Integer> m_FailedProxyID = new HashSet<Integer>();

	/**
	 * Proxy address and ports taken from the last successful login reply; joinMeeting,
	 * connectAudio and connectVideo all dial m_wProxyServerIPPort[0].
	 */
	private int m_dwProxyServerIPAddr;
	/**
	 * Only ever reset to zero by each login reply.
	 */
	private short m_wRoomServerIPPort[] = new short[3];
	private short m_wProxyServerIPPort[] = new short[3];
	private int m_dwProxyID;

	/**
	 * Server time in seconds from the join reply, paired with the monotonic millisecond clock
	 * reading taken when it arrived; getServerTime combines the two.
	 */
	private int m_dwServerTime =0;
	private long m_ServerTimeResponseTime=0;
	public int m_dwMeetingID;
	public int m_dwUserID = 0;
	public long m_ullWebUserID = 0;
	public AVEngine m_AVEngine = null;
	public AVSender m_AVSender = null;
	public IRoomSink m_RoomSink = null;
	Context m_Context = null;
	SurfaceView m_rendererView = null;
	SurfaceView m_captureView = null;

	private Handler m_MainThreadMsgHandler;
	private String m_strLoginServerIP;
	private int m_nLoginPort = 0;
	public int m_AudioReconnectTimes = 0;
	public int m_VideoReconnectTimes = 0;
	public boolean m_bNeedRestartCameraFlag = false;

	public String m_szLocalInternetProvider;
	public String m_szServerInternetProvider;

	/**
	 * avConnCheck does nothing unless this is RS_IN_MEETING; leaveMeeting sets it back to RS_FREE.
	 */
	public RoomState m_RoomState = RoomState.RS_FREE;

	public MtMgrWorkThread m_WorkThread = new MtMgrWorkThread();

	/**
	 * Largest payload per bulk-data packet, fixed at 1448 in the constructor; sendBulkData splits
	 * input into chunks of this size.
	 */
	private int m_dwBulkDataPacketSize;

	/**
	 * Eagerly built shared instance; GetRoom always returns this one object, whose constructor has
	 * already wired the work thread and sinks.
	 */
	private static Room s_Room = new Room();
	public static IRoom GetRoom() {
		return s_Room;
	}
	/**
	 * Big-endian split, most significant byte first; for example 0x0A000001 gives {10, 0, 0, 1}.
	 */
	public static byte[] intToByteArray(int a) {
		byte[] ret = new byte[4];
		ret[0] = (byte) ((a >> 24) & 0xFF);
		ret[1] = (byte) ((a >> 16) & 0xFF);
		ret[2] = (byte) ((a >> 8) & 0xFF);
		ret[3] = (byte) (a & 0xFF);
		return ret;
	}

	/**
	 * Same byte order as intToByteArray, but as ints in 0..255 so no byte is sign-extended;
	 * getServerConnInfo reads the result in reverse.
	 */
	public static int[] intToIntArray(int a) {
		int[] ret = new int[4];
		ret[0] = ((a >> 24) & 0xFF);
		ret[1] = ((a >> 16) & 0xFF);
		ret[2] = ((a >> 8) & 0xFF);
		ret[3] = (a & 0xFF);
		return ret;
	}

	/**
	 * Links the work thread to this room and gives the command, audio and video sinks both the
	 * thread and the room; the login and WebDAV sinks get neither.
	 */
	public Room() {

		m_WorkThread.init(this);
		m_CommandRecvSink.setRoomThread(m_WorkThread);
		m_AudioRecvSink.setRoomThread(m_WorkThread);
		m_VideoRecvSink.setRoomThread(m_WorkThread);
		m_CommandRecvSink.setRoom(this);
		m_AudioRecvSink.setRoom(this);
		m_VideoRecvSink.setRoom(this);
		m_dwBulkDataPacketSize = 1448;
	}

	@Override
	public boolean setRoomSink(IRoomSink RoomSink) {
		m_RoomSink = RoomSink;
		return true;
	}

	@Override
	public boolean setContext(Context context, SurfaceView rendererView, SurfaceView captureView) {
		m_Context = context;
		m_rendererView = rendererView;
		m_captureView = captureView;
		return true;
	}

	@Override
	public SurfaceView createRendererView(Context c) {
		return AVEngine.CreateRendererView(c);
	}

	@Override
	public SurfaceView createCaptureView(Context c) {
		return AVEngine.CreateCaptureView(c);
	}

	/**
	 * Creates the AVSender that receives the engine's capture callbacks and routes them to the
	 * audio and video connections; later engine calls in this class depend on this having been
	 * set.
	 */
	@Override
	public boolean setAVEngine(AVEngine avEngine) {
		m_AVEngine = avEngine;
		m_AVSender = new AVSender();
		m_AVEngine.SetAVEngineCallback(m_AVSender);
		VPLog.logI("SetAVEngineCallback ");
		return true;
	}

	/**
	 * Returns the 1-based list position of the last address that logged in, stored in app
	 * preferences; a missing or non-positive value becomes 1.
	 */
	int getLastLoginAddrPos() {
		int nLoginAddrPos = iMeetingApp.getInstance().getpreint("LoginAddrPos",0);
		if(nLoginAddrPos<1) {
			nLoginAddrPos=1;
		}
		return nLoginAddrPos;
	}

	void setLastLoginAddrPos(int nLoginAddrPos) {
		iMeetingApp.getInstance().setpre("LoginAddrPos", nLoginAddrPos);
	}


	@Override
	public boolean advLogin(String /*IN*/LoginServerIP, /*IN*/JoinMeetingPDU JoinInfo, /*OUT*/RetInfo RetInfoData) {
		int nServerAddr_TryTimes;
		int nJoinTrytime;
		int nLoginTrytime;
		int nPos;
		boolean bRet = false;
		if (LoginServerIP == null || LoginServerIP.isEmpty()) {
			VPLog.logW("LoginServerIP err " + RetInfoData.response);
			return false;
		}
//先尝试上次登录成功的地址，失败后再尝试其他地址

		int nLoginAddrPos;
		nLoginAddrPos = getLastLoginAddrPos();

		// Maps each lowercased address, with any leading '@' removed, to its 1-based position in
		// the original list; if an address appears twice, the later position wins.
		Map<String, Integer> ServerAddrMap = new TreeMap<String, Integer>();//TreeMap红黑树插入查询比HashMap慢
		List<String> arrServerAddr = new ArrayList<String>();
		TfxStr.tfxSplitParm(LoginServerIP, ";", arrServerAddr);
		for (int nIndex = 0; nIndex < arrServerAddr.size(); ++nIndex) {
			String strServerAddr = arrServerAddr.get(nIndex);
			strServerAddr = strServerAddr.trim();
			if (!strServerAddr.isEmpty() && strServerAddr.getBytes()[0] == '@') {
				strServerAddr = strServerAddr.substring(1);
			}
			ServerAddrMap.put(strServerAddr.toLowerCase(), nIndex + 1);
		}

		// Clamps the saved position to the list size so a shorter list than at the last login
		// still indexes a valid entry.
		if(nLoginAddrPos>arrServerAddr.size()) {
			nLoginAddrPos=arrServerAddr.size();
		}
//将上次成功登录的服务器地址放到列表最前
//先尝试此登录地址，失败后再尝试其他的登录地址
		if(arrServerAddr.size()>1 && nLoginAddrPos>1) {
			String  tempIP = arrServerAddr.get(nLoginAddrPos-1);
			arrServerAddr.remove(tempIP);
			arrServerAddr.add(0, tempIP);
		}

		m_FailedProxyID.clear();

		// Each pass walks the whole reordered list; a pass only repeats when no address both
		// logged in and joined.
		for (nServerAddr_TryTimes = 1; nServerAddr_TryTimes <= 3; ++nServerAddr_TryTimes) {
			for (nPos = 0; nPos < arrServerAddr.size(); ++nPos) {
				boolean bRelayLogin = false;
				String strServerAddr = arrServerAddr.get(nPos);
				strServerAddr = strServerAddr.trim();
				// A leading '@' marks a relay login, which selects port 7070 instead of 7000; the
				// mark is stripped before the map lookup.
				if (!strServerAddr.isEmpty() && strServerAddr.getBytes()[0] == '@') {
					bRelayLogin = true;
					strServerAddr = strServerAddr.substring(1);
				}
				if (strServerAddr.isEmpty() || !ServerAddrMap.containsKey(strServerAddr.toLowerCase())) {
					continue;
				}
				// Original 1-based position of this address; stored as the preferred position once
				// its login succeeds, and replaced if the server redirects.
				int nTempLoginAddrPos = ServerAddrMap.get(strServerAddr.toLowerCase()).intValue();
				for (nLoginTrytime = 0; nLoginTrytime < 6; ++nLoginTrytime) {
					int nLoginPort;
					if (bRelayLogin)
						nLoginPort = 7070;
					else
						nLoginPort = 7000;//login port

					bRet = loginToLoginServer(strServerAddr, nLoginPort, JoinInfo, RetInfoData);
					if (bRet) {//登录成功后加入会议
						// The position is saved as soon as the login succeeds, even if every join
						// attempt after it fails.
						setLastLoginAddrPos(nTempLoginAddrPos);
						VPLog.logI("GetProxy " + m_dwProxyID);
						for (nJoinTrytime = 0; nJoinTrytime < 5; ++nJoinTrytime) {
							bRet = joinMeeting(JoinInfo, RetInfoData);
							if (bRet) {
								return true;
							}
							// Proxy not ready: waits 500 ms and retries the join; codec mismatch
							// (5) switches the audio type between 12 and 7 before the next join
							// attempt.
							if (RetInfoData.response == 31) {
								VPLog.logW("JoinMeeting VP_ERR_PROXY_NOT_READY");
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else if (RetInfoData.response == 5) {
								VPLog.logW("JoinMeeting VP_ERR_AUDIO_CODEC_UNMATCH dwMeetingAttrib=%d", JoinInfo.dwMeetingAttrib);
								//切换音频编码后重试
								int OldType = JoinInfo.getAudioType();
								if (12 == OldType) {
									JoinInfo.setAudioType(7);
								} else {
									JoinInfo.setAudioType(12);
								}
							} else {
								VPLog.logW("JoinMeeting err " + RetInfoData.response + " Jointrytime " + nJoinTrytime);
							}
						}
						//加入失败，下次登录时排除此代理
						if (m_dwProxyID != 0) {
							VPLog.logI("Ignore Proxy " + m_dwProxyID);
							m_FailedProxyID.add(m_dwProxyID);
						}
					} else {
						VPLog.logW("LoginToLoginServer err " + RetInfoData.response + " trytime " + nLoginTrytime);
						// Codes 4 and 8 are what loginToLoginServer sets on connect and reply
						// timeouts; those and 30 give up on this address and move to the next one.
						if (RetInfoData.response == 4 ||
								RetInfoData.response == 8 ||
								RetInfoData.response == 30) {
							break;
						} else if (RetInfoData.response == 1) {
							// A version mismatch switches the PDU version used by encoding before
							// the next login attempt to the same address.
							IPDU.switchPDUVersion();
						} else if (RetInfoData.response == 40) {
							//根据错误说明切换另一个登录服务器登录
							if (RetInfoData.strParam == null || RetInfoData.strParam.isEmpty()) {
								RetInfoData.response = 15;
								break;
							} else {
								strServerAddr = RetInfoData.strParam;
								if (!ServerAddrMap.containsKey(strServerAddr.toLowerCase())) {
									RetInfoData.response = 15;
									break;
								}
								nTempLoginAddrPos = ServerAddrMap.get(strServerAddr.toLowerCase()).intValue();
							}

						} else {
							// Any other error waits one second before the next login attempt.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if (bRet) {
					break;
				}

			}
			if (bRet) {
				break;
			}
		}

		return bRet;
	}

	/**
	 * Opens a fresh login connection, sends one server-info request and waits for the reply. On
	 * success it fills the proxy fields and user ID and closes the connection; on failure it sets
	 * RetInfoData.response and also closes it. The address and port are kept for getWebDAVServer.
	 */
	private boolean loginToLoginServer(/*IN*/String LoginServerIP, /*IN*/int nLoginPort,
									   JoinMeetingPDU JoinInfo /*IN*/, /*OUT*/RetInfo RetInfoData) {
		if (m_LoginConnection != null) {
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
		}
		m_strLoginServerIP = LoginServerIP;
		m_nLoginPort = nLoginPort;
		m_ullWebUserID = JoinInfo.ullWebUserID;
		m_dwMeetingID = JoinInfo.dwMeetingID;

		m_LoginConnection = WCP.createWCPConnection();
		m_LoginConnection.setSink(m_LoginRecvSink);
		// A reply from an earlier login must not be taken as this one's.
		m_LoginRecvSink.m_ResPDU = null;

		String strPDUVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("LoginToLoginServer Connect ip=%s port=%d local_ver=%s", LoginServerIP, nLoginPort, strPDUVersion);

		m_LoginConnection.connect(LoginServerIP, nLoginPort, (byte) 'A');//异步连接，m_Reason不为0，表示连接中断

		// waitFor returns on a sink event or after 5 s; a nonzero m_Reason means no connection was
		// made, reported as 4.
		m_LoginRecvSink.waitFor(5000);
		if (m_LoginRecvSink.m_Reason != 0) {
			VPLog.logW("connect timeout");
			RetInfoData.response = 4;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		GetServerInfoPDU LoginPDU = new GetServerInfoPDU();
		LoginPDU.szNickName = JoinInfo.szNickName;
		LoginPDU.dwMeetingID = JoinInfo.dwMeetingID;
		LoginPDU.ullWebUserID = JoinInfo.ullWebUserID;
		LoginPDU.dwUserID = JoinInfo.dwUserID;
		LoginPDU.m_vProxyID = m_FailedProxyID;
		LoginPDU.LanguageID = 1;
		// Server type 0 is sent as 1, and any other value as 2; pad devices report client type 17,
		// all others 1.
		if (JoinInfo.getServerType() == 0) {
			LoginPDU.bClientUseServerType = 1;
		} else {
			LoginPDU.bClientUseServerType = 2;
		}
		if (VPUtils.isPadDevice()) {
			LoginPDU.dwClientType = 17;
		} else {
			LoginPDU.dwClientType = 1;
		}

		LoginPDU.wUserRole = JoinInfo.wUserRole;

		// The request must encode within 1000 bytes; flip makes the written bytes readable for
		// send.
		ByteBuffer BB = ByteBuffer.allocate(1000);
		LoginPDU.encode(BB);
		BB.flip();
		VPLog.logI("wait pdu begin");
		m_LoginConnection.send(BB);
		m_LoginRecvSink.waitFor(5000);
		VPLog.logI("wait pdu end");
		if (m_LoginRecvSink.m_ResPDU == null) {
			VPLog.logI("VP_ERR_RES_TIME_OUT_LOGINSERVER");
			RetInfoData.response = 8;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		GetServerInfoResPDU ResPDU = m_LoginRecvSink.m_ResPDU;

		// Proxy fields are zeroed once any reply arrives, so a rejected reply cannot leave an
		// earlier login's proxy in place.
		m_wRoomServerIPPort[0] = 0;
		m_wRoomServerIPPort[1] = 0;
		m_wRoomServerIPPort[2] = 0;

		m_dwProxyID = 0;
		m_dwProxyServerIPAddr = 0;
		m_wProxyServerIPPort[0] = 0;
		m_wProxyServerIPPort[1] = 0;
		m_wProxyServerIPPort[2] = 0;

		// A nonzero server code is passed through; for 1 the server's version travels in svrip and
		// is copied to intParam, and for 40 the target login address travels in szType and is
		// copied to strParam.
		if (ResPDU.response != 0) {
			VPLog.logW("response=%d", ResPDU.response);
			RetInfoData.response = ResPDU.response;
			if (ResPDU.response == 1) {
				RetInfoData.intParam = ResPDU.svrip;
				VPLog.logW("VP_ERR_INVALID_VERSION local=%s server=%s", VPUtils.getPDUVersionString(IPDU.getPDUVersion()), VPUtils.getPDUVersionString(RetInfoData.intParam));
			} else if (ResPDU.response == 40) {
				RetInfoData.strParam = ResPDU.szType;//从svrinfo 取回登录服务器标识(旧字段szType复用)
				VPLog.logW("VP_ERR_SWITCH_LOGINSERVER login_addr=%s", RetInfoData.strParam);
			}
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		// A reply with proxy ID 0 names no proxy and is reported as 15.
		if (ResPDU.proxyid == 0) {
			VPLog.logW("VP_ERR_NONE_SERVER");
			RetInfoData.response = 15;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		m_dwProxyServerIPAddr = ResPDU.svrip;
		m_wProxyServerIPPort[0] = ResPDU.svrport[0];
		m_wProxyServerIPPort[1] = ResPDU.svrport[1];
		m_wProxyServerIPPort[2] = ResPDU.svrport[2];
		m_dwProxyID = ResPDU.proxyid;
		// A nonzero user ID from the server replaces both the room's and the join request's, so
		// the join that follows sends the server-assigned ID.
		if (ResPDU.dwUserID != 0) {
			if (JoinInfo.dwUserID != 0 && JoinInfo.dwUserID != ResPDU.dwUserID) {
			}
			m_dwUserID = ResPDU.dwUserID;
			JoinInfo.dwUserID = m_dwUserID;
		}
		VPLog.logI("server_ip=%s port=%d proxy_id=%d ResPDU.dwUserID=%d JoinInfo.dwUserID=%d", VPUtils.getIPString(ResPDU.svrip), ResPDU.svrport[0], ResPDU.proxyid, ResPDU.dwUserID, JoinInfo.dwUserID);
		if(!ResPDU.Provider.isEmpty()) {
			m_szServerInternetProvider= ResPDU.Provider.iterator().next();
		}
		m_szLocalInternetProvider = ResPDU.szType;

		WebDAVServerMgr.getInstance().setWebDAVPara(ResPDU.NetDiskParam);
		RetInfoData.response = 0;
		// The login connection is closed on success too; from here on only the proxy connections
		// are used.
		if (m_LoginConnection != null) {
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
		}
		return true;
	}

	/**
	 * Opens the command connection to the proxy's first port and sends the join request over it;
	 * the connection stays open on success. It also resets the audio and video reconnect counters,
	 * so getAVReconnectTimes counts from this join.
	 */
	private boolean joinMeeting(/*IN*/JoinMeetingPDU JoinInfo /*IN*/, /*OUT*/RetInfo RetInfoData) {
		m_ullWebUserID = JoinInfo.ullWebUserID;
		if (m_CommandConnection != null) {
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
		}
		m_CommandConnection = WCP.createWCPConnection();
		m_CommandConnection.setSink(m_CommandRecvSink);

		m_CommandRecvSink.m_ResPDU = null;
		m_AudioReconnectTimes = 0;
		m_VideoReconnectTimes = 0;
		String strPDUVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("JoinMeeting Connect ip=%s port=%d local_ver=%s", VPUtils.getIPString(m_dwProxyServerIPAddr), m_wProxyServerIPPort[0], strPDUVersion);
		m_CommandConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], CONNECTION_TYPE_CMD);

		// A failed connect is reported as 3, and a missing reply after the second 5 s wait as 34.
		m_CommandRecvSink.waitFor(5000);
		if (m_CommandRecvSink.m_Reason != 0) {
			VPLog.logW("connect timeout");
			RetInfoData.response = 3;
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
			return false;
		}

		VPLog.logI("wait pdu begin JoinInfo.dwUserID=%d", JoinInfo.dwUserID);
		// Goes out through sendPDU, which uses the command connection just opened.
		sendPDU2(JoinInfo);
		m_CommandRecvSink.waitFor(5000);
		VPLog.logI("wait pdu end");
		if (m_CommandRecvSink.m_ResPDU == null) {
			VPLog.logW("VP_ERR_RES_TIME_OUT_PROXYSERVER");
			RetInfoData.response = 34;
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
			return false;
		}
		RetInfoData.response = m_CommandRecvSink.m_ResPDU.dwResult;
		if (RetInfoData.response != 0) {
			VPLog.logW("response=%d", RetInfoData.response);
			if (RetInfoData.response == 1) {
				VPLog.logW("VP_ERR_INVALID_VERSION local=%s server=%s", VPUtils.getPDUVersionString(IPDU.getPDUVersion()), VPUtils.getPDUVersionString(RetInfoData.intParam));
			}
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
			return false;
		}
		// On success intParam carries the assigned user ID and intParam2 the reply's dwNextOpt.
		RetInfoData.intParam = m_CommandRecvSink.m_ResPDU.dwUserID;
		RetInfoData.intParam2 = m_CommandRecvSink.m_ResPDU.dwNextOpt;
		m_dwUserID = m_CommandRecvSink.m_ResPDU.dwUserID;

		// Builds a meeting-mode PDU from the join reply and hands it to the room sink as if it had
		// arrived on the command connection. m_RoomSink must already be set, as it is called here
		// without a null check.
		ChangeMeetingModePDU PDU = new ChangeMeetingModePDU();
		PDU.m_MeetingMode = m_CommandRecvSink.m_ResPDU.bMeetingMode;
		ByteBuffer BB = ByteBuffer.allocate(100);
		PDU.encode(BB);
		BB.flip();
		m_RoomSink.onReceive(CONNECTION_TYPE_CMD, BB, CMD_PDU_Value.CMD_ChangeMeetingMode);

		//将服务器时间 减去取得服务器时间时的系统时间，从此就可以当做计算服务器时间使用，并且系统时间不用更新，时间更新的时候再更新此值
		//所以取得服务器时间时，ServerTime ＝ 此系统时间＋m_dwServerTime
		m_dwServerTime = m_CommandRecvSink.m_ResPDU.dwServerTime;
		// Monotonic clock in milliseconds, so later wall-clock changes do not shift the computed
		// server time.
		m_ServerTimeResponseTime = System.nanoTime()/1000/1000;//毫秒
		VPLog.logW("join ok. uid=%d", m_dwUserID);
		return true;
	}

	public void connectVideo() {//连接都在同步锁中执行避免并行执行两个连接任务，完成一次连接最好加上重试
		synchronized(m_VideoRecvSink) {
			// The old connection's sink is cleared before disconnecting, so its late callbacks no
			// longer reach the shared sink. The counter grows on every attempt, including the
			// first.
			if (m_VideoConnection != null) {
				m_VideoConnection.setSink(null);
				m_VideoConnection.disconnect();
				m_VideoConnection = null;
			}

			m_VideoConnection = WCP.createWCPConnection();
			m_VideoConnection.setSink(m_VideoRecvSink);
			m_VideoReconnectTimes++;
			VPLog.logI("Video Connect");
			m_VideoConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], CONNECTION_TYPE_VIDEO);//视频连接
		}
		// The wait is outside the lock, so other holders of the sink's lock, such as leaveMeeting,
		// are not held up for up to 5 s.
		m_VideoRecvSink.waitFor(5000);//真正的连接在Connect()，这里设置同步等待
		if (m_VideoRecvSink.m_Reason != 0) {
			VPLog.logI("Video Connect Failed " + m_VideoRecvSink.m_Reason);
			synchronized(m_VideoRecvSink) {
				if (m_VideoConnection != null) {
					m_VideoConnection.disconnect();
					m_VideoConnection = null;//下次自动重连
				}
			}
		} else {
			VPLog.logI("Video Connect Sucess");
		}
	}

	/**
	 * Same steps as connectVideo, using the audio sink as the lock and the audio connection type;
	 * a failure leaves m_AudioConnection null so avConnCheck dials again.
	 */
	public void connectAudio() {
		synchronized (m_AudioRecvSink) {
			if (m_AudioConnection != null) {
				m_AudioConnection.setSink(null);
				m_AudioConnection.disconnect();
				m_AudioConnection = null;
			}

			m_AudioConnection = WCP.createWCPConnection();
			m_AudioConnection.setSink(m_AudioRecvSink);
			m_AudioReconnectTimes++;
			VPLog.logI("Audio Connect");
			m_AudioConnection.connect(m_dwProxyServerIPAddr, m_wProxyServerIPPort[0], CONNECTION_TYPE_AUDIO);//音频连接
		}
		m_AudioRecvSink.waitFor(5000);
		if (m_AudioRecvSink.m_Reason != 0) {
			synchronized (m_AudioRecvSink) {
				VPLog.logI("Audio Connect Failed " + m_AudioRecvSink.m_Reason);
				if (m_AudioConnection != null) {
					m_AudioConnection.disconnect();
					m_AudioConnection = null;//下次重连
				}
			}
		} else {
			VPLog.logI("Audio Connect Sucess");
		}
	}

	@Override
	public boolean sendPDU(ByteBuffer BB) {
		if (m_CommandConnection == null) {
			VPLog.logW("m_CommandConnection == null");
			return false;
		}
		m_CommandConnection.send(BB);
		return true;
	}

	@Override
	public boolean sendPDU2(IPDU PDU) {
		ByteBuffer BB = ByteBuffer.allocate(2000);
		PDU.encode(BB);
		BB.flip();
		return sendPDU(BB);
	}

	@Override
	public boolean sendByAudio(ByteBuffer BB) {
		if (m_AudioConnection == null) {
			VPLog.logW("m_AudioConnection == null");
			return false;
		}
		m_AudioConnection.send(BB);
		return true;
	}

	@Override
	public boolean sendByVideo(ByteBuffer BB) {
		if (m_VideoConnection == null) {
			VPLog.logW("m_VideoConnection == null");
			return false;
		}
		m_VideoConnection.send(BB);
		return true;
	}

	@Override
	public boolean forwardByCommand(IPDU PDU, int dwTargetUserID, boolean bBroadCast) {
		ByteBuffer BB = addForwardHead(PDU, dwTargetUserID, bBroadCast);
		return sendPDU(BB);
	}

	/**
	 * Builds a little-endian buffer. Bulk-data and DS messages get a 6-byte prefix: the ID and the
	 * local user ID. IDs above CMD_ForwardHead_DEFAULT get an 11-byte forward header: the forward
	 * ID, a broadcast flag, the source user and the target user. All other IDs are encoded with no
	 * prefix.
	 */
	protected ByteBuffer addForwardHead(IPDU PDU, int dwTargetUserID, boolean bBroadCast) {
		ByteBuffer OutBuf = ByteBuffer.allocate(2000);
		OutBuf.order(ByteOrder.LITTLE_ENDIAN);
		short wMsgID = PDU.m_Cmd;
		switch (wMsgID) {
			case CMD_PDU_Value.CMD_SendBulkData:
			case CMD_PDU_Value.CMD_DS: {
//这两种消息不需要SourceID和TargetID
				OutBuf.putShort(wMsgID);
				OutBuf.putInt(m_dwUserID);
				break;
			}
			default: {
				if (wMsgID > CMD_PDU_Value.CMD_ForwardHead_DEFAULT) {
					OutBuf.putShort(CMD_PDU_Value.CMD_ForwardMessage);
					OutBuf.put(bBroadCast == true ? (byte) 1 : (byte) 0);
					OutBuf.putInt(m_dwUserID);
					OutBuf.putInt(dwTargetUserID);
				}
				break;
			}
		}
		PDU.encode(OutBuf);
		OutBuf.flip();
		return OutBuf;
	}

	/**
	 * Reopens a media connection when it is missing, or when its sink last received data 10 s or
	 * more ago. For example, now 25000 and last receive 14000 gives 11000, which triggers a
	 * reconnect. Both checks run on every call.
	 */
	public void avConnCheck() {
		if (m_RoomState != IRoom.RoomState.RS_IN_MEETING) {
			return;
		}
		int now = VPUtils.timeGetTime();
		if (m_AudioConnection == null) {
			VPLog.logI("AVConnCheck ConnectAudio");
			connectAudio();
		} else {
			int notreceived = now - m_AudioRecvSink.m_dwLastRecvTimeStamp;
			//没收到过本次数据时不重连
			if (notreceived >= 10000 && m_AudioRecvSink.m_dwLastRecvTimeStamp != 0) {
				VPLog.logI("AVConnCheck Audio No Data");
				connectAudio();
			}
		}
		if (m_VideoConnection == null) {
			VPLog.logI("AVConnCheck ConnectVideo");
			connectVideo();
		} else {
			int notreceived = now - m_VideoRecvSink.m_dwLastRecvTimeStamp;
			//没收到过本次数据时不重连
			if (notreceived >= 10000 && m_VideoRecvSink.m_dwLastRecvTimeStamp != 0) {
				VPLog.logI("AVConnCheck Video No Data");
				connectVideo();
			}
		}
	}

	@Override
	public RoomState getRoomState() {
		return m_RoomState;
	}

	@Override
	public boolean sendBulkData(int dwChannelID, ByteBuffer InputDataBB) {
		boolean bret = true;
		int dwBufLen;
		dwBufLen = InputDataBB.remaining();

		BULKCONTROLDATA ControlData = new BULKCONTROLDATA();
		ControlData.dwChannelID = dwChannelID;
		ControlData.dwStartPos = 0;
		ControlData.dwTotalBytes = dwBufLen;

		// One buffer is reused for every chunk; the extra 100 bytes hold the message ID, user ID
		// and control block ahead of the payload.
		ByteBuffer SendBulkBB = ByteBuffer.allocate(m_dwBulkDataPacketSize + 100);//防止越界，留点余量
		SendBulkBB.order(ByteOrder.LITTLE_ENDIAN);
		while (dwBufLen != 0) {
			int dwRealLen;
			if (dwBufLen > m_dwBulkDataPacketSize) {
				dwRealLen = m_dwBulkDataPacketSize;
			}
			else {
				dwRealLen = dwBufLen;
			}
			// The control block is encoded again for each chunk, so each packet carries the
			// updated start offset.
			bret = createBulkDataBuffer(SendBulkBB, CMD_PDU_Value.CMD_SendBulkData, ControlData.encode(),
					InputDataBB, dwRealLen);
			if (bret) {
				bret = sendPDU(SendBulkBB);
			}

			if (bret == false) {
				VPLog.logE("SendByCommand failed dwChannelID=%d dwBufLen=%d", dwChannelID, dwBufLen);
				return false;
			}
			else {
				dwBufLen -= dwRealLen;
				ControlData.dwStartPos += dwRealLen;
			}
		}

		return true;
	}

	/**
	 * Layout: message ID, local user ID, control block, then WriteLen bytes taken from SrcBuf. The
	 * byte order of DestBuf is whatever the caller set. If SrcBuf has fewer than WriteLen bytes
	 * left, it returns false without touching either buffer.
	 */
	public boolean createBulkDataBuffer(ByteBuffer DestBuf, short wMessageID, ByteBuffer ControlDataBuf,
			ByteBuffer SrcBuf, int WriteLen) {
		if (SrcBuf.remaining() < WriteLen) {
			return false;
		}
		DestBuf.clear();
		DestBuf.putShort(wMessageID);
		DestBuf.putInt(m_dwUserID);
		DestBuf.put(ControlDataBuf);
		byte[] tmpBuf = new byte[WriteLen];
		SrcBuf.get(tmpBuf);
		DestBuf.put(tmpBuf);
		DestBuf.flip();
		return true;
	}

	@Override
	public boolean joinMeetingComplete(boolean bRelogin) {
		VPLog.logI("> JoinMeetingComplete prepare AVEngine. bRelogin=" + bRelogin);
		try {
			if (m_AVEngine != null && !iMeetingApp.getInstance().isAssistantMode()) {
				release();
				boolean bH264Hw = iMeetingApp.getInstance().getIMainActivity().getVideoViewController().getH264Hw();

				if (bRelogin == false) {
					VPLog.logI("- m_AVEngine.Init begin.");
					m_AVEngine.Init(m_Context, m_captureView, m_rendererView);
					VPLog.logI("- m_AVEngine.Init end.");

					if (m_CommandRecvSink.m_ResPDU == null) {
						VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
						return false;
					}

					VPLog.logI("- m_AVEngine.start av begin.");
					m_AVEngine.SetMeetingInfo(IPDU.getPDUVersion(), m_CommandRecvSink.m_ResPDU.dwMeetingID, m_dwUserID, 0);
					m_AVEngine.Set169VideoFirst(iMeetingApp.getInstance().isTeacherPhoneMode());
					m_AVEngine.StartAudioRender();
					m_AVEngine.StartVideoRender(bH264Hw);
					m_AVEngine.GetAVLostPacketsRate();
					// Hiding and re-showing a visible view makes it pick up the freshly started
					// renderer; the relogin branch does the same for the local view.
					if (iMeetingApp.getInstance().getIMainActivity().getVideoViewController().isRemoteVideoViewShowed()) {
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showVideoView(false);
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showVideoView(true);
					}
					VPLog.logI("- m_AVEngine.start av end.");

				} else {
					if (m_CommandRecvSink.m_ResPDU == null) {
						VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
						return false;
					}
					m_AVEngine.SetMeetingInfo(IPDU.getPDUVersion(), m_CommandRecvSink.m_ResPDU.dwMeetingID, m_dwUserID, 0);
					m_AVEngine.Set169VideoFirst(iMeetingApp.getInstance().isTeacherPhoneMode());
					m_AVEngine.StartAudioRender();
					m_AVEngine.StartVideoRender(bH264Hw);
					m_AVEngine.SetAudioTransmit(true);
					m_AVEngine.SetVideoTransmit(true);
					if (iMeetingApp.getInstance().getIMainActivity().getVideoViewController().isLocalVideoViewShowed()) {
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showLocalVideoView(false);
						iMeetingApp.getInstance().getIMainActivity().getVideoViewController().showLocalVideoView(true);
					}
				}

				m_AVEngine.StartCountAVLostPackets(300);//300ms更新一次统计值
			}
		} catch (Exception e) {
			VPLog.logE("- m_AVEngine call exception.");
		}

		// Assistant mode skips the engine block, so this is where its relogin checks for a join
		// reply.
		if (iMeetingApp.getInstance().isAssistantMode() && bRelogin && m_CommandRecvSink.m_ResPDU == null) {
			VPLog.logE("m_CommandRecvSink.m_ResPDU == null");
			return false;
		}

		m_WorkThread.postMessage(MtMgrWorkThread.EHandler.OP_JOINMEETINGOK, 0, 0, null);

		VPLog.logI("< JoinMeetingComplete");
		return true;
	}

	@Override
	public boolean setMainThreadHandler(Handler MsgHandler) {
		m_MainThreadMsgHandler = MsgHandler;
		return true;
	}

	@Override
	public boolean getServerConnInfo(ServerConnInfo info) {
		int[] arrAddr = intToIntArray(m_dwProxyServerIPAddr);
		info.m_nServerPort = m_wProxyServerIPPort[0];
		info.m_strServerAddr = String.format("%d.%d.%d.%d", arrAddr[3],
				arrAddr[2], arrAddr[1],
				arrAddr[0]);
		return true;
	}

	@Override
	public void release() {
		// Stops capture and render but keeps the engine and its connections; joinMeetingComplete
		// calls this before restarting render.
		m_AVEngine.StopAudioCapture();
		m_AVEngine.StopVideoCapture();
		m_AVEngine.StopAudioRender();
		m_AVEngine.StopVideoRender();
	}

	@Override
	public void allowSpeak(int UserID) {
		if (UserID == m_dwUserID) {
			AllowSpeakPDU ASP = new AllowSpeakPDU();
			ASP.dwUserID = UserID;
			ASP.dwSourceId = MeetingMgr.myUserID();
			sendPDU2(ASP);
			m_AVEngine.StartAudioCapture();
			m_AVEngine.SetAudioTransmit(true);
		}
	}

	@Override
	public void denySpeak(int UserID) {
		if (UserID == m_dwUserID) {
			DenySpeakPDU DSP = new DenySpeakPDU();
			DSP.dwUserID = UserID;
			DSP.dwSourceId = MeetingMgr.myUserID();
			sendPDU2(DSP);
			m_AVEngine.StopAudioCapture();
			m_AVEngine.SetAudioTransmit(false);
		}
	}

	@Override
	public int getVideoRTT() {
		// RTT as measured by the video sink, truncated to an int.
		return m_VideoRecvSink == null ? -1 : (int)m_VideoRecvSink.m_VideoRTT.getRealRTT();
	}

	@Override
	public void displayVideo(int UserID) {
		AllowVideoPDU AVP = new AllowVideoPDU();
		AVP.dwSourceId = m_dwUserID;
		AVP.dwUserID = UserID;
		AVP.nVideoChannel = 1;
		if (AVP.dwSourceId != AVP.dwUserID) {
			sendPDU2(AVP);
		}
		if (m_AVEngine != null) {
			m_AVEngine.SetVideoUserIDExt(UserID);
		}
	}

	@Override
	public void displayVideoInView(int UserID, SurfaceView view) {
		// The engine renders the selected user into the renderer view the caller has placed.
		displayVideo(UserID);
	}

	@Override
	public void closeVideo(int UserID) {
		DenyVideoPDU DVP = new DenyVideoPDU();
		DVP.dwSourceId = m_dwUserID;
		DVP.dwUserID = UserID;
		sendPDU2(DVP);
		if (m_AVEngine != null) {
			m_AVEngine.SetVideoUserIDExt(0);
		}
	}

	@Override
	public void cleanConn(byte bWhichConnTypeDisconnect) {
		VPLog.logI("> CleanConn()");
		if (m_CommandConnection != null) {
			m_CommandConnection.disconnect();
			if (m_CommandRecvSink != null && bWhichConnTypeDisconnect == 0) {
				VPLog.logI("- cmd OnDisconnect()");
				m_CommandRecvSink.onDisconnect(m_CommandConnection, 2);
			}
			m_CommandConnection = null;
		}
		VPLog.logI("< CleanConn()");
	}

	@Override
	public boolean isConnCleaned() {
		return (m_CommandConnection == null);
	}

	@Override
	public void postRelogin() {
		// Relogin happens on the work thread; this only queues the request.
		if (m_WorkThread != null) {
			m_WorkThread.postMessage(MtMgrWorkThread.EHandler.OP_RELOGIN, 0, 0, null);
		}
	}

	@Override
	public void forceReconnect() {
		cleanConn((byte) 0);
	}

	@Override
	public void leaveMeeting() {
		m_RoomState = RoomState.RS_FREE;
		if (m_CommandConnection != null) {
			m_CommandConnection.disconnect();
			m_CommandConnection = null;
		}
		synchronized (m_AudioRecvSink) {
			if (m_AudioConnection != null) {
				m_AudioConnection.disconnect();
				m_AudioConnection = null;
			}
		}
		synchronized (m_VideoRecvSink) {
			if (m_VideoConnection != null) {
				m_VideoConnection.disconnect();
				m_VideoConnection = null;
			}
		}
	}

	@Override
	public void setClientStatus(byte bClientStatus) {
		m_WorkThread.setClientStatus(bClientStatus);
	}

	@Override
	public boolean getWebDAVServer(Set<Integer> vDenyedID, RetInfo RetInfoData) {
		if (m_LoginConnection != null) {
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
		}
		if (m_strLoginServerIP.isEmpty()) {
			RetInfoData.response = 4;
			return false;
		}
		m_LoginConnection = WCP.createWCPConnection();
		m_LoginConnection.setSink(m_GetWebDAVServerSink);

		String strPDUVersion = VPUtils.getPDUVersionString(IPDU.getPDUVersion());
		VPLog.logI("GetWebDAVServer LoginToLoginServer Connect ip=%s port=%d local_ver=%s", m_strLoginServerIP, m_nLoginPort, strPDUVersion);

		m_LoginConnection.connect(m_strLoginServerIP, m_nLoginPort, (byte) 'A');//异步连接，m_Reason不为0，表示连接中断

		m_GetWebDAVServerSink.waitFor(5000);
		if (m_GetWebDAVServerSink.m_Reason != 0) {
			VPLog.logW("GetWebDAVServer connect LoginServer timeout");
			RetInfoData.response = 4;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		GetWebDAVServerPDU pdu_get = new GetWebDAVServerPDU();
		pdu_get.dwVersion = IPDU.getPDUVersion();
		// The IDs in vDenyedID travel in the request, in the same way as the failed proxies in a
		// login request.
		pdu_get.m_vDenyedID = vDenyedID;
		pdu_get.m_Info = new TreeMap<String, String>();
		ByteBuffer BB = ByteBuffer.allocate(1000);
		pdu_get.encode(BB);
		BB.flip();
		m_LoginConnection.send(BB);
		m_GetWebDAVServerSink.waitFor(5000);

		if (m_GetWebDAVServerSink.m_ResPDU == null) {
			VPLog.logW("GetWebDAVServer m_ResPDU=null");
			RetInfoData.response = 8;
			m_LoginConnection.disconnect();
			m_LoginConnection = null;
			return false;
		}
		//服务器传回来的数据传输服务器信息
		RetInfoData.strParam = m_GetWebDAVServerSink.m_ResPDU.strDataSvrInfo;
		RetInfoData.response = 0;
		m_LoginConnection.disconnect();
		m_LoginConnection = null;
		// The reply is cleared after use so a later query that times out cannot read this one.
		m_GetWebDAVServerSink.m_ResPDU = null;
		return true;
	}

	@Override
	public String getNetProvider() {
		String csNetProvider = new String();

		if (!m_szLocalInternetProvider.isEmpty()) {
			csNetProvider = m_szLocalInternetProvider;
		}
		if (m_szServerInternetProvider != null && !m_szServerInternetProvider.isEmpty()) {
			// For example, "x" and "y" give "x/y", and an empty local value gives "/y". The
			// local field must already be set by a login.
			csNetProvider += '/';
			csNetProvider += m_szServerInternetProvider;
		}
		return csNetProvider;
	}

	@Override
	public long getInTraffic() {
		long lInTraffic = 0;
		String strIn;

		if (m_CommandConnection != null) {
			strIn = m_CommandConnection.getOpt(260);//字节
			lInTraffic += Long.valueOf(strIn);
		}
		if (m_AudioConnection != null) {
			strIn = m_AudioConnection.getOpt(260);
			lInTraffic += Long.valueOf(strIn);
		}
		if (m_VideoConnection != null) {
			strIn = m_VideoConnection.getOpt(260);
			lInTraffic += Long.valueOf(strIn);
		}
		return lInTraffic;
	}

	@Override
	public long getOutTraffic() {
		long lOutTraffic = 0;
		String strOut;

		if (m_CommandConnection != null) {
			strOut = m_CommandConnection.getOpt(259);//字节
			lOutTraffic += Long.valueOf(strOut);
		}
		if (m_AudioConnection != null) {
			strOut = m_AudioConnection.getOpt(259);
			lOutTraffic += Long.valueOf(strOut);
		}
		if (m_VideoConnection != null) {
			strOut = m_VideoConnection.getOpt(259);
			lOutTraffic += Long.valueOf(strOut);
		}
		return lOutTraffic;
	}

	@Override
	public int getAVReconnectTimes() {
		int n = m_AudioReconnectTimes + m_VideoReconnectTimes - 2;//音视频连接(取消第一次连接)
		if (n < 0) {
			n = 0;
		}
		return n;//重连统计
	}

	@Override
	public double getAVLostPacketsRate() {//返回小于0的值时为错误值，大于0时正常显示
		double val = m_AVEngine.GetAVLostPacketsRate();
		if (val < 0.0) val = 0.0;
		return val;
	}

	@Override
	public Date getServerTime() {
		Date NowTime;
		//如果没有收到过加入会议响应，则直接取系统时间
		if (m_ServerTimeResponseTime==0 || m_dwServerTime == 0) {
			NowTime = new Date(System.currentTimeMillis());
		} else {
			NowTime = new Date(m_dwServerTime*1000L + (System.nanoTime()/1000/1000 - m_ServerTimeResponseTime));
		}
		return NowTime;
	}

	public void setNeedRestartCameraFlag() {//由异步线程调用，这里只设置标志
		m_bNeedRestartCameraFlag = true;
	}

	/**
	 * Read-and-clear: a camera error is reported as true once per setting.
	 */
	@Override
	public boolean getNeedRestartCameraFlag() {
		boolean bTmp = m_bNeedRestartCameraFlag;
		m_bNeedRestartCameraFlag = false;
		return bTmp;
	}

	/**
	 * Engine callback target: copies captured media into fresh buffers for the audio and video
	 * connections, and passes volume and size readings to the room sink as user calls with codes 1
	 * to 4.
	 */
	public class AVSender implements AVEngineCallback {
		@Override
		public void OnAudioDataSend(byte[] data, int size) {
			// Only the first size bytes of data are copied; if the media connection is missing,
			// the packet is dropped with a log line.
			ByteBuffer BB = ByteBuffer.allocate(size);
			BB.order(ByteOrder.LITTLE_ENDIAN);
			BB.put(data, 0, size);
			BB.flip();
			sendByAudio(BB);
		}

		@Override
		public void OnVideoDataSend(byte[] data, int size) {
			ByteBuffer BB = ByteBuffer.allocate(size);
			BB.order(ByteOrder.LITTLE_ENDIAN);
			BB.put(data, 0, size);
			BB.flip();
			sendByVideo(BB);
		}

		@Override
		public void OnAudioDataRecVolume(int iRecVolume) {
			//录音音量统计：rec统计
			if(m_RoomSink != null) {
				m_RoomSink.onUserCall(1, iRecVolume, null);
			}
		}

		@Override
		public void OnAudioDataPlayVolume(int iPlayVolume) {
			//播放音量统计：play统计
			if(m_RoomSink != null) {
				m_RoomSink.onUserCall(2, iPlayVolume, null);
			}
		}

		@Override
		public void OnVideoSize(int iWidth, int iHeight) {
			if (m_RoomSink != null) {
				// Packs width and height as 65535 * width + height; for example 640x480 gives
				// 41,942,880.
				int nValue = 65535 * iWidth + iHeight;
				m_RoomSink.onUserCall(3, nValue, null);
			}
		}

		@Override
		public void OnCameraSize(int iWidth, int iHeight) {
			if (m_RoomSink != null) {
				int nValue = 65535 * iWidth + iHeight;
				m_RoomSink.onUserCall(4, nValue, null);
			}
		}

		@Override
		public void OnCameraError(int iError) {
			// Camera errors only set the flag; getNeedRestartCameraFlag hands it to whoever polls.
			VPLog.logW("OnCameraError iError=%d", iError);

			setNeedRestartCameraFlag();
		}

	}

}
