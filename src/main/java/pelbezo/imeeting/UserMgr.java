/*
 * Keeps the client's roster of meeting participants up to date from server notification PDUs,
 * which a Handler registered with the room sink routes to decode methods. Every join message ends
 * in onUserJoin, which creates or reactivates an entry in m_UserMap, indexes it by web id and
 * nickname, and informs SyncMgr, PrivilegeMgr and UserStatusMgr. Leave messages either mark an
 * entry inactive (temporary leave) or delete it. onReconnect marks all entries inactive so the
 * user lists the server sends afterwards reactivate them. Role queries test bits of the stored
 * role, treating unknown or inactive users as role 0. The class also tracks server user counts,
 * keeps a paging cursor for ordered user searches and answers server queries for device
 * statistics.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pelbezo.av.AVEngine;
import pelbezo.common.TfxStr;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocUtil;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.GetUserInfoPDU;
import pelbezo.mtmgr.PDU.GetUserInfoResPDU;
import pelbezo.mtmgr.PDU.NotifyLeaveAWhilePDU;
import pelbezo.mtmgr.PDU.NotifyLeaveMeetingPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinExOrderPDU;
import pelbezo.mtmgr.PDU.NotifyUserJoinPDU;
import pelbezo.mtmgr.PDU.NotifyWebIDDuplicatePDU;
import pelbezo.mtmgr.PDU.ScreenMonitorPDU;
import pelbezo.mtmgr.PDU.SearchUserPDU;
import pelbezo.mtmgr.PDU.UserAckInfo;
import pelbezo.mtmgr.PDU.UserCountsNotifyPDU;
import pelbezo.mtmgr.PDU.UserRoleChangePDU;

/**
 * Eager singleton: the constructor registers the PDU handler with MeetingMgr's room sink, so
 * MeetingMgr must be usable when UserMgr is first touched.
 */
public class UserMgr {

	private static UserMgr m_Instance = new UserMgr();

	/**
	 * Overwritten by each join, leave and user-count PDU with the server's figure; it is never
	 * derived from the size of m_UserMap.
	 */
	public int m_dwTotalServerUserCount;
	/**
	 * Set only through updatedwRobotCount and added to the server total in
	 * getServerUserCountForShow.
	 */
	public int m_dwRobotCount;

	//////////////////////////////////////
	// 用户列表管理Map
	public Map<Integer, UserInfoData> m_UserMap;
	/**
	 * One user id per web id, so when a new user id arrives with a known web id, onUserJoin drops
	 * the older user.
	 */
	public Map<Long, Integer> m_WebUserIDMap;
	/**
	 * Written on every join and never pruned on leave, so getUserNickNameByUserID can still name
	 * users who have left.
	 */
	public Map<Integer, String> m_UserNickNameMap;
	/**
	 * Ids whose entries are kept but inactive, after a temporary leave or a reconnect; rejoin or
	 * permanent leave takes them out.
	 */
	public Set<Integer> m_DisabledUserIDMap;
	/**
	 * Start id for the next paged search: set one past the last id of each ordered join batch, and
	 * reset to 0 when this client joins.
	 */
	public int m_dwSearchUserIDPos = 0;

	// 主讲人与主持人用户列表
	public Set<Integer> m_PresenterUserIDMap;
	/**
	 * Filled only through addRemoveRoleUserID; getMgrUsersWithRole re-checks live roles, so stale
	 * ids in these sets do no harm.
	 */
	public Set<Integer> m_HostUserIDMap;

	private Handler m_ReceivePDUHandler;

	private UserMgr() {
		myInit();
		registerPDUReceiver();
	}

	/**
	 * Inner class, so each instance belongs to the singleton; an entry with m_bActive false stays
	 * in the map but is treated as offline and role 0.
	 */
	public class UserInfoData {
		public int m_UserID;
		public long m_ullWebUserID;
		private short m_wUserRole;
		private int m_Statues;

		private int m_Privileges;
		private boolean m_bActive;
		public String m_NickName;
		private boolean m_bHasVideo;
	};

	/**
	 * Replaces every collection with a new one instead of clearing it, so anyone still holding an
	 * old map keeps its old contents; TreeMap and TreeSet make iteration run in ascending id
	 * order.
	 */
	public void myInit() {
		m_dwTotalServerUserCount = 0;
		m_dwRobotCount = 0;
		m_dwSearchUserIDPos = 0;
		m_UserMap = new TreeMap<Integer, UserInfoData>();
		m_WebUserIDMap = new TreeMap<Long, Integer>();
		m_UserNickNameMap = new HashMap<Integer, String>();
		m_DisabledUserIDMap = new TreeSet<Integer>();
		m_PresenterUserIDMap = new TreeSet<Integer>();
		m_HostUserIDMap = new TreeSet<Integer>();
	}

	public void startInital() {
		VPLog.log("startInital");
		myInit();
	}

	public void leaveMeeting() {
		myInit();
	}

	private void registerPDUReceiver() {
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// roster is changed on whichever thread first loaded UserMgr.
		m_ReceivePDUHandler = new Handler() {
			public void handleMessage(Message msg) {
				ByteBuffer Received = (ByteBuffer)msg.obj;
				// msg.obj carries the raw PDU body; each case decodes it with its own PDU class.
				switch (msg.what) {
				case CMD_PDU_Value.CMD_Notify_UserJoinEX:
					onNotifyUserJoinEx(Received);
					break;
				case CMD_PDU_Value.CMD_Notify_UserJoinExOrder:
					onNotifyUserJoinExOrder(Received);
					break;
				case CMD_PDU_Value.CMD_Notify_UserJoin:
					onNotifyUserJoin(Received);
					break;
				case CMD_PDU_Value.CMD_Notify_LeaveMeeting:
					onNotifyLeaveMeeting(Received);
					break;
				case CMD_PDU_Value.CMD_Notify_LeaveAWhile:
					onNotifyLeaveAWhile(Received);
					break;
				case CMD_PDU_Value.CMD_UserRoleChange:
					onUserRoleChangePDU(Received);
					break;
				case CMD_PDU_Value.CMD_Notify_WebID_Duplicate:
					onNotifyWebIDDuplicatePDU(Received);
					break;
				case CMD_PDU_Value.CMD_GetUserComputerStatues:
					onGetUserInfoPDU(Received);
					break;
				case CMD_PDU_Value.CMD_USERCOUNTS_NOTIFY_PDU:
					onUserCountsNotifyPDU(Received);
					break;
				default:
					VPLog.logW("UserMgr Handler Unknown Message " + msg.what
							+ " " + msg.arg1 + " " + msg.arg2);
					break;
				}
			}
		};

		// Only command ids registered here reach the handler; a new switch case also needs its own
		// setPDUReceiver call.
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_UserJoin, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_UserJoinEX, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_UserJoinExOrder, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_LeaveMeeting, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_LeaveAWhile, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_UserRoleChange, m_ReceivePDUHandler);

		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_WebID_Duplicate, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_GetUserComputerStatues, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_USERCOUNTS_NOTIFY_PDU, m_ReceivePDUHandler);
	}

	public static UserMgr getInstance() {
		return m_Instance;
	}
	
	/**
	 * Single-user join: stores the server total, then adds the one user.
	 */
	private void onNotifyUserJoin(ByteBuffer Received) {
		NotifyUserJoinPDU PDU = new NotifyUserJoinPDU();
		PDU.decode(Received);
		m_dwTotalServerUserCount = PDU.dwTotalCount;
		onUserJoin(PDU.AckInfo);
	}	
	
	private void onNotifyUserJoinEx(ByteBuffer Received) {
		NotifyUserJoinEXPDU PDU = new NotifyUserJoinEXPDU();
		PDU.decode(Received);
		m_dwTotalServerUserCount = PDU.dwTotalCount;
		for (int i = 0; i < PDU.AckInfoArray.size(); ++i) {
			onUserJoin(PDU.AckInfoArray.get(i));
		}
	}

	/**
	 * After the loop the cursor holds the last id in the batch, and the increment moves it past
	 * that id; for ids 101, 105, 110 the next page starts at 111. An empty batch only adds one to
	 * the previous cursor.
	 */
	private void onNotifyUserJoinExOrder(ByteBuffer Received) {
		NotifyUserJoinExOrderPDU PDU = new NotifyUserJoinExOrderPDU();
		PDU.decode(Received);
		m_dwTotalServerUserCount = PDU.dwTotalCount;
		for (int i = 0; i < PDU.AckInfoArray.size(); ++i) {
			onUserJoin(PDU.AckInfoArray.get(i));
			m_dwSearchUserIDPos = PDU.AckInfoArray.get(i).UserID;
		}
		++m_dwSearchUserIDPos;
	}	

	/**
	 * Handles three cases: an unknown id gets a new entry; an active entry is only refreshed and
	 * returns early; an inactive entry is reactivated. Only the first and last cases go on to
	 * broadcast and to set the role and status.
	 */
	public void onUserJoin(UserAckInfo ackInfo) {
		int UserID = ackInfo.UserID;
		
		m_UserNickNameMap.put(UserID, ackInfo.NickName);
		
		UserInfoData Info = m_UserMap.get(UserID);
		boolean bNewUser = false;
		if (Info == null) {
			bNewUser = true;

			// web id 重复时 将旧用户移除
			Integer OldUserID = m_WebUserIDMap.get(ackInfo.WebUserID);
			// Another user id already owns this web id: that old user is removed, and broadcasts 2
			// and 3 wrap the removal just as they wrap changes in onUserLeave.
			if (OldUserID != null && OldUserID != UserID) {
				SyncMgr.getInstance().broadMessage(2, OldUserID, 0, null);
				UserInfoData OldInfo = m_UserMap.get(OldUserID);
				if (OldInfo != null) {
					m_UserMap.remove(OldUserID);
				}
				m_DisabledUserIDMap.remove(OldUserID);
				SyncMgr.getInstance().broadMessage(3, OldUserID, 0, null);
			}

			// Overwrites any earlier mapping for this web id, which completes the swap from the
			// displaced user.
			m_WebUserIDMap.put(ackInfo.WebUserID, UserID);

			Info = new UserInfoData();
			Info.m_bActive = true;
			Info.m_UserID = ackInfo.UserID;
			Info.m_ullWebUserID = ackInfo.WebUserID;
			Info.m_NickName = ackInfo.NickName;
			Info.m_wUserRole = ackInfo.Role;
			Info.m_Statues = ackInfo.Status;
			Info.m_Privileges = 0;
			m_UserMap.put(UserID, Info);

			// In assistant mode, the join whose web id matches RemoteControlPadMgr's real web id
			// supplies the real user id.
			if (iMeetingApp.getInstance().isAssistantMode()) {
				if (RemoteControlPadMgr.getInstance().getRealWebUserID() == ackInfo.WebUserID) {
					RemoteControlPadMgr.getInstance().setRealUserID(ackInfo.UserID);
				} 
			}
		} else if (Info.m_bActive) {
			// While reconnecting, the role of an active entry is left unchanged; otherwise a
			// changed role is stored and PrivilegeMgr gets the old and new roles.
			if (MeetingMgr.getInstance().m_bReconnecting == 0 && Info != null) {
				if (Info.m_wUserRole != ackInfo.Role) {
					short OldRole = Info.m_wUserRole;
					Info.m_wUserRole = ackInfo.Role;
					PrivilegeMgr.getInstance()
							.onRoleChanged(UserID, OldRole, ackInfo.Role);
				}
				
			}
			// Status is pushed only when it differs, which avoids redundant status updates for
			// users already known.
			if (UserStatusMgr.getInstance().getUserStatus(UserID) != ackInfo.Status) {
				UserStatusMgr.getInstance().internalSetUserStatus(UserID, ackInfo.Status);
			}
			return;
		} else {
			// 已存在但未激活的用户（如断线重连后服务器返回的用户列表），重新激活
			bNewUser = true;
			// Reactivation copies the fresh server data over the old entry; m_Privileges keeps its
			// earlier value.
			Info.m_bActive = true;
			Info.m_UserID = ackInfo.UserID;
			Info.m_ullWebUserID = ackInfo.WebUserID;
			Info.m_NickName = ackInfo.NickName;
			Info.m_wUserRole = ackInfo.Role;
			Info.m_Statues = ackInfo.Status;
			Info.m_wUserRole = ackInfo.Role;
		}

		m_DisabledUserIDMap.remove(UserID);
		// Own join: resets the search cursor and initialises modules that need this client's id
		// (app modules, DocUtil, desktop share).
		if (UserID == MeetingMgr.myUserID()) {
			VPLog.logI("UserMgr::OnUserJoin() SelfJoin ");
			m_dwSearchUserIDPos = 0;
			MeetingMgr.getInstance().appModuleAddMyself(UserID);

			DocUtil.Init();

			DesktopShareMgr.getInstance().init(MeetingMgr.myUserID());
		}

		if (MeetingMgr.getInstance().m_bReconnecting == 0 && !bNewUser) {
			SyncMgr.getInstance().broadMessage(
					7, 0, 0, null);
		} else {
			SyncMgr.getInstance().broadMessage(
					1, UserID, 0, null);
		}

		// PrivilegeMgr sees the user go from role 0 to the server role, because an entry that was
		// new or inactive counted as having no role.
		PrivilegeMgr.getInstance().onRoleChanged(UserID, (short) 0,
				ackInfo.Role);
		UserStatusMgr.getInstance().internalSetUserStatus(UserID, ackInfo.Status);
	}

	/**
	 * An id that is present but inactive counts as offline.
	 */
	public boolean isUserOnline(int dwUserID) {
		UserInfoData pInfo = m_UserMap.get(dwUserID);
		if (pInfo == null) {
			return false;
		}
		return pInfo.m_bActive;
	}

	/**
	 * Id 0 yields null without a lookup. On a miss while logged in, a single-user search is sent
	 * and null is still returned, so every helper built on this (roles, web ids, nicknames) may
	 * send searches as a side effect.
	 */
	public UserInfoData getUserDataByID(int dwUserID) {
		UserInfoData Info = null;
		if (dwUserID == 0) {
			Info = null;
		} else {
			Info = m_UserMap.get(dwUserID);
			if (Info == null) {
				if (MeetingMgr.getInstance().isMeetingLogined()) {
					searchUserFromServer(dwUserID);
				}
			}
		}
		return Info;
	}

	/**
	 * Looks first in the live entry, then in the nickname cache, then falls back to an empty
	 * string, so it never returns null.
	 */
	public String getUserNickNameByUserID(int dwUserID) {
		String strNickName = "";
		if (dwUserID == 0) {
			strNickName = "";
		} else {
			UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(dwUserID);
			if (userInfo != null) {
				strNickName = userInfo.m_NickName;
			} else {
				strNickName = m_UserNickNameMap.get(dwUserID);
				if (strNickName == null) {
					strNickName = "";
				}
			}
		}
		return strNickName;
	}

	/**
	 * Goes only through the current web id index, so users who left permanently give an empty
	 * string.
	 */
	public String getUserNickNameByWebID(long ullWebUserID) {
		String s = "";
		Integer iUserID = m_WebUserIDMap.get(ullWebUserID);
		if (iUserID == null) {
			s = "";
		} else {
			UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(iUserID);
			if (userInfo == null) {
				s = "";
			} else {
				s = userInfo.m_NickName;
			}
		}
		return s;
	}

	/**
	 * Reads UserRosterMgr instead of this class's maps, so it can name web users who are not in
	 * the meeting roster.
	 */
	public String getUserNickNameByWebUserID(long ullWebUserID) {
		UserRosterMgr.UserRosterInfo Info = UserRosterMgr.getInstance().getUserInfoByWebID(ullWebUserID);
		return Info.strNickName;
	}
	
	/**
	 * Returns boxed 0 when the web id is not indexed.
	 */
	public Integer getUserIDByWebUserID(long ullWebUserID) {
		Integer userID = 0;
		if (m_WebUserIDMap.containsKey(ullWebUserID)) {
			userID = m_WebUserIDMap.get(ullWebUserID);
		}
		return userID;
	}

	public long getWebUserIDByUserID(int dwUserID) {
		UserInfoData Info = getUserDataByID(dwUserID);
		if (Info == null) {
			return 0;
		} else {
			return Info.m_ullWebUserID;
		}
	}	

	/**
	 * Search type 1 asks for one user id.
	 */
	public void searchUserFromServer(int dwUserID) {
		SearchUserPDU SearchPDU = new SearchUserPDU();
		SearchPDU.dwSource = MeetingMgr.myUserID();
		SearchPDU.SearchType = 1;
		SearchPDU.UserID = dwUserID;
		MeetingMgr.getInstance().m_Room.sendPDU2(SearchPDU);
	}
	/**
	 * Search type 3 with id -1.
	 */
	public void searchAllUserFromServer() {
		VPLog.logI(" ");
		SearchUserPDU SearchPDU = new SearchUserPDU();
		SearchPDU.dwSource = MeetingMgr.myUserID();
		SearchPDU.SearchType = 3;
		SearchPDU.UserID = -1;
		MeetingMgr.getInstance().m_Room.sendPDU2(SearchPDU);
	}
	/**
	 * Search type 3 starting at the paging cursor that onNotifyUserJoinExOrder advances.
	 */
	public void searchNextPageUserFromServer() {
		VPLog.logI(" m_dwSearchUserIDPos=%d", m_dwSearchUserIDPos);
		SearchUserPDU SearchPDU = new SearchUserPDU();
		SearchPDU.dwSource = MeetingMgr.myUserID();
		SearchPDU.SearchType = 3;
		SearchPDU.UserID = m_dwSearchUserIDPos;
		MeetingMgr.getInstance().m_Room.sendPDU2(SearchPDU);
	}

	/**
	 * Keeps every entry but marks it inactive and disabled; the server's user lists after
	 * reconnecting reactivate those still present through onUserJoin's third case, and the rest
	 * stay offline.
	 */
	public void onReconnect() {
		Iterator<Map.Entry<Integer, UserInfoData>> iter = m_UserMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, UserInfoData> entry = iter.next();
			UserInfoData info = entry.getValue();
			if (info != null) {
				info.m_bActive = false;
			}
			m_DisabledUserIDMap.add(info.m_UserID);
		}
	}

	/**
	 * The total is updated even for unknown ids, but broadcasts happen only for known ones. A
	 * temporary leave keeps the entry as inactive; a permanent one first returns sync to this
	 * client if it holds role bit 4 and the leaver could sync, then removes the entry and its web
	 * id. The nickname cache keeps the name.
	 */
	protected void onUserLeave(int dwUserID, int dwTotalServerUserCount,
			boolean bLeaveAWhile) {
		m_dwTotalServerUserCount = dwTotalServerUserCount;
		UserInfoData Info = m_UserMap.get(dwUserID);
		if (Info != null) {
			SyncMgr.getInstance().broadMessage(
					2, dwUserID, 0, null);
			if (bLeaveAWhile) {
				Info.m_bActive = false;
				m_DisabledUserIDMap.add(dwUserID);
			} else {
				if (userHaveRole(MeetingMgr.myUserID(), (short) 4)) {
					if (PrivilegeMgr.getInstance().hasPrivilegeToSync(dwUserID)) {
						PrivilegeMgr.getInstance().setSyncID(
								MeetingMgr.myUserID());
					}
				}

				m_WebUserIDMap.remove(Info.m_ullWebUserID);
				m_UserMap.remove(dwUserID);
				m_DisabledUserIDMap.remove(dwUserID);
			}

			SyncMgr.getInstance().broadMessage(
					3, dwUserID, 0, null);
		}
	}

	protected void onNotifyLeaveAWhile(ByteBuffer Received) {
		NotifyLeaveAWhilePDU PDU = new NotifyLeaveAWhilePDU();
		PDU.decode(Received);
		int dwTotalServerUserCount = PDU.dwTotalCount;
		int dwUserID = PDU.dwUserID;
		onUserLeave(dwUserID, dwTotalServerUserCount, true);
	}

	protected void onNotifyLeaveMeeting(ByteBuffer Received) {
		NotifyLeaveMeetingPDU PDU = new NotifyLeaveMeetingPDU();
		PDU.decode(Received);
		int dwTotalServerUserCount = PDU.dwTotalCount;
		int dwUserID = PDU.dwUserID;
		onUserLeave(dwUserID, dwTotalServerUserCount, false);
	}

	/**
	 * When the user is unknown, the old role is reported as 0 but PrivilegeMgr is still notified,
	 * so its state follows the server.
	 */
	protected void onUserRoleChangePDU(ByteBuffer Received) {
		UserRoleChangePDU PDU = new UserRoleChangePDU();
		PDU.decode(Received);

		UserInfoData UInfo = m_UserMap.get(PDU.UserID);
		short OldRole = 0;
		if (UInfo != null) {
			OldRole = UInfo.m_wUserRole;
			UInfo.m_wUserRole = PDU.UserRole;
		} else {
			VPLog.logW("Can't Find UserID=%d", PDU.UserID);
		}
		VPLog.logI("dwUserID=%d OldRole=%d NewRole=%d", PDU.UserID, OldRole,
				PDU.UserRole);
		PrivilegeMgr.getInstance().onRoleChanged(PDU.UserID, OldRole,
				PDU.UserRole);
	}

	/**
	 * Compares Role for equality with 8 (host set) or 4 (presenter set); combined values such as
	 * 12 and any other role are ignored.
	 */
	public void addRemoveRoleUserID(short Role, int dwUserID, boolean bAdd) {
		if (Role == 8 || Role == 4) {
			Set<Integer> UserIDMap = m_PresenterUserIDMap;
			if (Role == 8) {
				UserIDMap = m_HostUserIDMap;
			}

			if (bAdd) {
				UserIDMap.add(dwUserID);
			} else {
				UserIDMap.remove(dwUserID);
			}
		}
	}

	/**
	 * Adds to the caller's set and returns its full size, counting anything already in it; roles
	 * other than 8 and 4 return 0 without touching Result.
	 */
	public int getMgrUsersWithRole(short Role, Set<Integer> Result) {
		int result = 0;
		if (Role == 8 || Role == 4) {
			Set<Integer> UserIDMap = m_PresenterUserIDMap;
			if (Role == 8) {
				UserIDMap = m_HostUserIDMap;
			}

			for (Integer UID : UserIDMap) {
				UserInfoData Info = getUserDataByID(UID);
				if (Info != null && Info.m_bActive && userHaveRole(UID, Role)) {
					Result.add(UID);
				}
			}

			result = Result.size();
		}
		return result;
	}

	/**
	 * Role 0 means having no role at all; otherwise every bit of Role must be set. With stored
	 * role 12, Role 4 gives 12&4=4, true; Role 6 gives 12&6=4≠6, false.
	 */
	public boolean userHaveRole(Integer UserID, short Role) {
		boolean result = false;
		short wRole = getUserRole(UserID);
		if (Role == 0) {
			result = (wRole == 0);
		} else if ((wRole & Role) != Role) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same test as above, applied to this client's own id.
	 */
	public boolean userHaveRole(short Role) {
		boolean result = false;
		short wRole = getUserRole(MeetingMgr.myUserID());
		if (Role == 0) {
			result = (wRole == 0);
		} else if ((wRole & Role) != Role) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Inactive or unknown users report role 0, so every role test on them fails except a test for
	 * 0.
	 */
	public short getUserRole(Integer UserID) {
		UserInfoData Info = getUserDataByID(UserID);
		if (Info == null || !Info.m_bActive) {
			return (short) 0;
		} else {
			return Info.m_wUserRole;
		}
	}

	/**
	 * The server says this web id logged in again elsewhere; the client is kicked out with reason
	 * 2.
	 */
	protected void onNotifyWebIDDuplicatePDU(ByteBuffer Received) {
		NotifyWebIDDuplicatePDU PDU = new NotifyWebIDDuplicatePDU();
		PDU.decode(Received);
		VPLog.logW("WEBID_DUPLICATE dwUserID=%d", PDU.dwUserID);

		// 同一个webuserid登录
		// 退出会议
		iMeetingApp.getInstance().kickout(2);
	}

	/**
	 * Answers a server query by collecting this device's network, CPU, storage, memory, OS and
	 * profile data and forwarding it to the querying user.
	 */
	protected void onGetUserInfoPDU(ByteBuffer Received) {
		GetUserInfoPDU PDU = new GetUserInfoPDU();
		PDU.decode(Received);

		VPLog.logI("OnGetUserInfoPDU QueryUserID=%d", PDU.QueryUserID);
		GetUserInfoResPDU res_pdu = new GetUserInfoResPDU();
		res_pdu.QueryUserID = PDU.QueryUserID;
		res_pdu.UserID = MeetingMgr.myUserID();
		
		IRoom.ServerConnInfo info = new IRoom.ServerConnInfo();
		MeetingMgr.getInstance().m_Room.getServerConnInfo(info);
		res_pdu.ServerIP = info.m_strServerAddr;
		res_pdu.ServerType = 2;
		res_pdu.RTT = (short)MeetingMgr.getInstance().m_Room.getVideoRTT();

		String[] cpu_info = VPUtils.getCpuInfo();
		String strMaxCpuFreq = VPUtils.getMaxCpuFreq();
		res_pdu.cpu_info.VendorIdentifier = new String();
		res_pdu.cpu_info.ProcesserNum = (byte)VPUtils.getNumCores();
		res_pdu.cpu_info.Identifier = new String();
		res_pdu.cpu_info.ProcessorNameString = cpu_info[0];
		// The max CPU frequency string is parsed as an int and divided by 1024, e.g. "1800000"
		// gives 1757; a non-numeric string throws NumberFormatException.
		res_pdu.cpu_info.Frequency = (short)(Integer.valueOf(strMaxCpuFreq).intValue() / 1024);
		res_pdu.cpu_info.TotalUsage = (byte)VPUtils.getCpuUsage();
		res_pdu.cpu_info.VPUsage = 0;
		
		long[] arrSDCardMemory = VPUtils.getSDCardMemory();
		// Element 0 is taken as the total and element 0 minus element 1 as used, both in GBYTES
		// units and cut to short.
		res_pdu.wDiskTotal = (short)(arrSDCardMemory[0] / VPUtils.GBYTES);
		res_pdu.wDiskUsed = (short)((arrSDCardMemory[0] - arrSDCardMemory[1]) / VPUtils.GBYTES);
		
		List<String> mem_list = VPUtils.getMemoryInfo();
		// Memory is filled only when there are at least two lines: word 2 of the first line is the
		// total, the first minus the second is used, each divided by 1024.
		if(mem_list.size() >= 2) {
			res_pdu.wMemTotal = (short)(Integer.valueOf(TfxStr.tfxGetWord(mem_list.get(0), 2)).intValue() / 1024);
			res_pdu.wMemUsed = (short)((Integer.valueOf(TfxStr.tfxGetWord(mem_list.get(0), 2)).intValue() -
					Integer.valueOf(TfxStr.tfxGetWord(mem_list.get(1), 2)).intValue()) / 1024);
		}
		res_pdu.wMemVPUsed = 0;
		
		String[] ver_info = VPUtils.getVersion();
		// Builds the OS string from version elements 2, 3, 1 and 0 in that order.
		res_pdu.OSDisplayString = String.format("%s[%s] %s(%s)", ver_info[2], ver_info[3], ver_info[1], ver_info[0]);
		
		res_pdu.strName = MeetingMgr.myNickName();
		res_pdu.strSchool = GlobalSetting.getInstance().m_strUnitInfo;
		res_pdu.strClass = GlobalSetting.getInstance().m_strClassInfo;
		res_pdu.strPhone = GlobalSetting.getInstance().m_strContactInfo;
		
		AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
		// Without an AV engine, both sample rates keep the PDU's defaults.
		if(avEngine != null) {
			res_pdu.fCapFreq = avEngine.GetAudioRecordingSampleRate();
			res_pdu.fPlayFreq = avEngine.GetAudioPlayoutSampleRate();
		}

		MeetingMgr.getInstance().m_Room.forwardByCommand(res_pdu,
				PDU.QueryUserID, false);
	}
	
	/**
	 * True when the user has status bit 512.
	 */
	public boolean isMobileUser(int dwUserID){
		return UserStatusMgr.getInstance().hasUserStatus(dwUserID, 512);
	}

	/**
	 * The no-argument forms read this client's role from MeetingMgr.myRole, not from m_UserMap;
	 * the forms taking an id go through getUserRole, so inactive users fail.
	 */
	public boolean isPresenter() {
		short wRole = MeetingMgr.myRole();
		return (wRole & 4) != 0;
	}

	public boolean isPresenter(int dwUserID) {
		short wRole = UserMgr.getInstance().getUserRole(dwUserID);
		return (wRole & 4) != 0;
	}

	public boolean isManager() {
		short wRole = MeetingMgr.myRole();
		// Mask 0xc covers bits 4 and 8, so presenter or host each qualify; role 8 gives true.
		return (wRole & 0xc) != 0;
	}

	public boolean isManager(int dwUserID) {
		short wRole = UserMgr.getInstance().getUserRole(dwUserID);
		return (wRole & 0xc) != 0;
	}
	
	public boolean isAssister() {
		short wRole = MeetingMgr.myRole();
		// Mask 0x4c0 is bits 0x40, 0x80 and 0x400; any one of them is enough.
		return (wRole & 0x4c0) != 0;
	}

	public boolean isAssister(int dwUserID) {
		short wRole = UserMgr.getInstance().getUserRole(dwUserID);
		return (wRole & 0x4c0) != 0;
	}
	
	public Boolean isAttendee(int dwUserID) {
		// Id 0 stands for this client.
		dwUserID = (dwUserID == 0 ? MeetingMgr.myUserID() : dwUserID);
		int wRole = UserMgr.getInstance().getUserRole(dwUserID);
		return ((wRole & 2) == 2);
	}


	public Boolean isUserHelper(int dwUserID){
		dwUserID = (dwUserID == 0 ? MeetingMgr.myUserID() : dwUserID);
		int wRole = UserMgr.getInstance().getUserRole(dwUserID);
		// 0x200 equals 512, so this is true exactly when that bit is set.
		return (wRole & 0x200) == 512;	
	}

	public boolean isManagerOrAssister() {
		return isManager() || isAssister();
	}

	public boolean isHost(int dwUserID) {
		short wRole = getUserRole(dwUserID);
		return (wRole & 8) != 0;
	}

	public boolean isAnsTeacher(int dwUserID) {
		short wRole = getUserRole(dwUserID);
		return (wRole & 0x80) != 0;
	}

	// 摄像头共享桌面的用户
	public boolean IsCameraDSUser(int dwUserID) {
		return UserStatusMgr.getInstance().hasUserStatus(dwUserID, UserStatusMgr.STATUS_SHARING_DESKTOP);
	}

	// the user ID may be unknown (null) when it comes from a web user ID
	public boolean isUserOnlineForSelectAttendee(Integer dwUserID) {
		return dwUserID != null && isUserOnline(dwUserID);
	}

	public boolean isManagerOrAssister(int dwUserID) {
		return (isManager(dwUserID) || isAssister(dwUserID));
	}

	public boolean isManagerOrAnsTeacher(int userID) {
		short wRole = getUserRole(userID);
		// Mask 0x8c is bits 4, 8 and 0x80: presenter, host or the isAnsTeacher bit.
		return (wRole & 0x8c) != 0;
	}

	public boolean isManagerOrAnsTeacher() {
		short wRole = MeetingMgr.myRole();
		return (wRole & 0x8c) != 0;
	}

	/**
	 * True when at least one active user currently holds the host bit, otherwise when one holds
	 * the presenter bit.
	 */
	public boolean hasHostOrPresenter() {
		boolean result = false;
		Set<Integer> Result = new HashSet<Integer>();
		int sdSize = getInstance().getMgrUsersWithRole((short) 8, Result);
		if (sdSize > 0) {
			Result.clear();
			result = true;
		} else {
			if (getInstance().getMgrUsersWithRole((short) 4, Result) > 0) {
				Result.clear();
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns an id only when exactly one active user holds the host bit; none or several give 0.
	 */
	public int getHostUserID() {
		int result = 0;
		Set<Integer> Result = new HashSet<Integer>();
		if (getInstance().getMgrUsersWithRole((short) 8, Result) == 1) {
			result = Result.iterator().next();
		} else {
			result = 0;
		}
		return result;
	}

	public int getPresenterUserID() {
		int result = 0;
		Set<Integer> Result = new HashSet<Integer>();
		if (getInstance().getMgrUsersWithRole((short) 4, Result) == 1) {
			result = Result.iterator().next();
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Sends the change to the server, then applies it locally at once without waiting for a reply;
	 * PrivilegeMgr gets the old role, or 0 when the user is unknown.
	 */
	public void setUserRole(Integer dwUserID, short Role) {
		UserRoleChangePDU ModifyPDU = new UserRoleChangePDU();
		ModifyPDU.UserID = dwUserID;
		ModifyPDU.UserRole = Role;
		MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);

		short OldRole = 0;
		UserInfoData iter = m_UserMap.get(dwUserID);
		if (iter != null) {
			OldRole = iter.m_wUserRole;
			iter.m_wUserRole = Role;
		}
		VPLog.logI("dwUserID=%d Role=%d", dwUserID, Role);
		PrivilegeMgr.getInstance().onRoleChanged(dwUserID, OldRole, Role);
	}

	/**
	 * Every user except dwExceptUserID who holds any bit of Role is set to role 2 as a whole, not
	 * just that bit cleared; role 12 cleared of 4 becomes 2, losing the host bit too. setUserRole
	 * only changes the entry's field, so the iteration keeps going.
	 */
	void clearRole(short Role, Integer dwExceptUserID) {
		if (Role == 8 || Role == 4) {
			Iterator<Map.Entry<Integer, UserInfoData>> iter = m_UserMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, UserInfoData> entry = iter.next();
				UserInfoData info = entry.getValue();
				if (info != null && dwExceptUserID != info.m_UserID) {
					short NewRole = 2;
					short OldRole = info.m_wUserRole;
					if ((OldRole & Role) != 0) {
						if (NewRole != OldRole) {
							setUserRole(info.m_UserID, NewRole);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills the monitor info: ISP, RTT, AV reconnect count, AV loss as a percent with two decimals
	 * (0.0123 gives "1.23%"), and "download/upload" speeds.
	 */
	public void fillUserCommInfo(ScreenMonitorPDU PDU) {
		PDU.InfoMap.put("ISP", MeetingMgr.getInstance().m_Room.getNetProvider());
		PDU.InfoMap.put("RTT", String.valueOf(MeetingMgr.getInstance().m_Room.getVideoRTT()));
		String strIn = new String();
		int AVReconnectTimes = MeetingMgr.getInstance().getAVReconnectTimes();
		strIn = String.valueOf(AVReconnectTimes);
		PDU.InfoMap.put("AVR", strIn);
		double lost = MeetingMgr.getInstance().getAVLostPacketsRate();
		String strLost = String.format("%.2f%%", 100.0 * lost);
		PDU.InfoMap.put("AVL", strLost);
		int DownloadSpeed = MeetingMgr.getInstance().getDownloadSpeed();
		int UploadSpeed = MeetingMgr.getInstance().getUploadSpeed();
		strIn = new String();
		String strOut = new String();
		strIn = String.valueOf(DownloadSpeed);
		strOut = String.valueOf(UploadSpeed);
		String strText = strIn + "/" + strOut;
		PDU.InfoMap.put("TFC", strText);
	}

	public int getCurrentSpeakerNum() {
		return getUserCountWithStatus(1);
	}
	
	public int getUserCountWithStatus(int dwHasStatus) {//统计具有指定状态的在线用户数
		int iCount = 0;
		// Inactive entries are skipped even if UserStatusMgr still holds a status for them.
		Iterator<Map.Entry<Integer, UserInfoData>> iter = m_UserMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, UserInfoData> entry = iter.next();
			UserInfoData info = entry.getValue();
			if (info != null && info.m_bActive
					&& (UserStatusMgr.getInstance().hasUserStatus(info.m_UserID, dwHasStatus))) {
				iCount++;
			}
		}
		return iCount;
	}
	
	/**
	 * Same filter as getUserCountWithStatus, but collects ids in ascending order.
	 */
	public List<Integer> getUsersWithStatus(int dwHasStatus) {
		List<Integer> result = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, UserInfoData>> iter = m_UserMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, UserInfoData> entry = iter.next();
			UserInfoData info = entry.getValue();
			if (info != null && info.m_bActive
					&& (UserStatusMgr.getInstance().hasUserStatus(info.m_UserID, dwHasStatus))) {
				result.add(info.m_UserID);
			}
		}
		return result;
	}	

	/**
	 * Only updates the server total; the roster stays as it is.
	 */
	protected void onUserCountsNotifyPDU(ByteBuffer Received) {
		UserCountsNotifyPDU PDU = new UserCountsNotifyPDU();
		PDU.decode(Received);
		m_dwTotalServerUserCount = PDU.m_usercount;
	}
	
	public enum UserMediaState {
		STATE_UNKNOWN,
		STATE_UNINSTALLED,
		STATE_DISABLED, 
		STATE_ENABLED,
		STATE_SOUNDING
	};

	/**
	 * Checks run in order: unknown user, role bit 0x20, or missing status 64 give UNINSTALLED;
	 * missing status 1 gives DISABLED; otherwise ENABLED. Only these three values are returned. Id
	 * 0 means this client, and the role is read without checking m_bActive.
	 */
	public UserMediaState getAudioState(int dwUserID)
	{
		if (dwUserID == 0){
			dwUserID = MeetingMgr.myUserID();
		}

		UserInfoData userInfo = UserMgr.getInstance().getUserDataByID(dwUserID);
		if (userInfo == null){
			return UserMediaState.STATE_UNINSTALLED;
		}

		if ((userInfo.m_wUserRole & 0x20) == 32){
			return UserMediaState.STATE_UNINSTALLED;
		}

		if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 64)){
			return UserMediaState.STATE_UNINSTALLED;
		}

		if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 1)){
			return UserMediaState.STATE_DISABLED;
		}

		return UserMediaState.STATE_ENABLED;
	}

	/**
	 * Unlike audio, no roster entry is needed: missing status 4 gives UNINSTALLED, missing status
	 * 2 gives DISABLED, otherwise ENABLED.
	 */
	public UserMediaState getVideoState(int dwUserID){
		if (dwUserID == 0){
			dwUserID = MeetingMgr.myUserID();
		}

		if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 4)){
			return UserMediaState.STATE_UNINSTALLED;
		}

		if (!UserStatusMgr.getInstance().hasUserStatus(dwUserID, 2)){
			return UserMediaState.STATE_DISABLED;
		}

		return UserMediaState.STATE_ENABLED;
	}

	public void updatedwRobotCount(int dwRobotCount){
		m_dwRobotCount = dwRobotCount;
	}
	public int getServerUserCount() {
		return m_dwTotalServerUserCount;
	}

	/**
	 * Returns -1 when the setting is 0 and this client's role is exactly 2, or when the setting is
	 * 2 and the role is neither 8 nor 1024. Otherwise it returns server total plus robots, e.g.
	 * 40+3=43.
	 */
	public int getServerUserCountForShow() {
		int dwShowUserCount = GlobalSetting.getInstance().m_dwShowUserCount;
		
		if((dwShowUserCount == 0 && getUserRole(MeetingMgr.myUserID()) == 2) || 
				(dwShowUserCount == 2 && (getUserRole(MeetingMgr.myUserID()) != 8 && 
										  getUserRole(MeetingMgr.myUserID()) != 1024))){
			return -1;
		}else{
			return m_dwTotalServerUserCount + m_dwRobotCount;
		}
		
	}	
}
