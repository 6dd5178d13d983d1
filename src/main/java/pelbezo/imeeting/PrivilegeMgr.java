/*
 * Tracks meeting roles and per-user privilege bitmasks on the client and exchanges them with the
 * meeting room as PDUs. A singleton registers one Handler with MeetingMgr's room sink. Incoming
 * privilege notifications are decoded and merged into per-user PrivilegeObj entries in
 * m_PrivilegeObjMap, and a change event is raised through SyncMgr when a user's mask differs.
 * Outgoing changes mostly just send PDUs and wait for the notify to update local state;
 * setWRFPlayingUserID and updateMyPrivilegeObj are the exceptions, since they also write locally.
 * A role table indexed by role bit position supplies the defaults that onRoleChanged applies when
 * the local user's role changes, and myInit must run first because it allocates that table.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocUtil;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyMeetingPrivilegeInfoPDU;
import pelbezo.mtmgr.PDU.NotifyPrivilegeInfoEXPDU;
import pelbezo.mtmgr.PDU.NotifyPrivilegeInfoPDU;
import pelbezo.mtmgr.PDU.RequestPrivilegePDU;
import pelbezo.mtmgr.PDU.UserPrivilegeInfo;

// 有关用户权限的管理
public class PrivilegeMgr {

	// 角色定义(按位)
	public static final short ROLE_UNKNOWN = 0; // 未知
	/**
	 * Each role is a single bit, so one user's role can combine several. setRolePrivilege and
	 * getRolePrivilege map bit position n to m_RolePrivilegeArray[n]; for example ROLE_HOST = 8 is
	 * bit 3, so it uses index 3.
	 */
	public static final short ROLE_BASE = 1; // 内部使用了
	public static final short ROLE_ATTENDEE = 2; // 听课学生
	public static final short ROLE_PRESENTER = 4; // 主讲
	public static final short ROLE_HOST = 8; // 会议主持
	public static final short ROLE_PROXY = 16;
	public static final short ROLE_LISTENER = 32; // 旁听学生
	public static final short ROLE_DEANTEACHER = 64; // 教务老师
	public static final short ROLE_ANSWERTEACHER = 128; // 答疑老师
	public static final short ROLE_RECORD = 256; // 录制服务器
	public static final short ROLE_USER_HELPER = 512; // 协助角色
	public static final short ROLE_SPY = 1024; // 巡检角色

	/**
	 * Indices 0 to 10 cover ROLE_BASE (bit 0) through ROLE_SPY (bit 10). The table loops skip role
	 * bits at position 11 or higher, so a role placed beyond bit 10 needs this value raised.
	 */
	public static final int ROLE_NUM = 11; // 权限数组的大小，在void initRolePrivilege();中定义了其有效值，如果增加新的角色后，记得及时
											// 修改，非常重要

	// 各角色的默认权限

	public static final int PRIV_LISTENER = 0; // 旁听
	/**
	 * -1 has all 32 bits set, so a role given this value passes every hasTheChangeablePriv test.
	 */
	public static final int PRIV_ASSISTANT = -1; // 助教
	public static final int PRIV_MEMBER = 2; // 听课学生
	public static final int PRIV_PRESIDER = -1; // 主持人
	public static final int PRIV_SPY = 263; // 旁听巡检答疑教务
	public static final int PRIV_DTANDAT = 263; // 教务和答疑共用
	public static final int PRIV_RECORD = 4; // 代理录制
	/**
	 * getMemberPrivilege picks this instead of PRIV_MEMBER or the configured value whenever
	 * GlobalSetting reports one-to-one mode.
	 */
	public static final int PRIV_MEMBER_121 = 477; // 一对一模式的听课权限

	// 权限位

	public static final int PRIV_BASE = 1; // PrivilegeMgr内部定义使用
	/**
	 * These are bits of a user's changeable mask. hasTheChangeablePriv tests them and
	 * PrivilegeObj.updateFromInfo merges them.
	 */
	public static final int PRIV_CHAT_TO_PUB = 1; // 发聊天信息到公屏
	public static final int PRIV_CHAT_TO_PRIVATE = 2; // 发聊天信息给某个人
	/**
	 * Several names here share one value: 64, 128, 256 and 512 each appear twice across this group
	 * and the next. A mask holding such a bit therefore satisfies both names.
	 */
	public static final int PRIV_CONSTANT_CLOSE_DOC = 1 << 6; // 64
	public static final int PRIV_OPEN_DOC = 1 << 6; // 64
	public static final int PRIV_NOTE_DOC = 1 << 7; // 128
	public static final int PRIV_CONSTANT_CLOSE_WHITEBOARD = 1 << 7; // 128

	public static final int PRIV_CONSTANT_ENDMEETING = 1;
	public static final int PRIV_CONSTANT_ASSIGN_PRIV = 1 << 1; // 2
	public static final int PRIV_CONSTANT_ANSWER_TIME = 1 << 2; // 4
	public static final int PRIV_CONSTANT_REMOTE_CONTROL_AUDIO = 1 << 3; // 8
	public static final int PRIV_CONSTANT_REMOTE_CONTROL_VIDEO = 1 << 4; // 16
	public static final int PRIV_CONSTANT_SEND_OTHER_VIDEO = 1 << 8; // 256
	public static final int PRIV_CONSTANT_SEND_OTHER_AUDIO = 1 << 9; // 512
	public static final int PRIV_CONSTANT_SCREEN_MONITOR=1 << 11; // 2048 屏幕监控
	
	public static final int PRIV_SHAREDESKTOP = 1 << 9; // 512 共享桌面的权限
	public static final int PRIV_NETDISK_UPLOAD = 1 << 10; // 1024 网盘文件上传
	public static final int PRIV_VIEW_OPENED_VIDEO = 1 << 5;// 32 能查看视频，不能发送自己的视频
	public static final int PRIV_SEND_SELF_VOICE = 1 << 4; // 16 能发送自己的声音
	public static final int PRIV_SEND_SELF_VIDEO = 1 << 3; // 8 能发送自己的视频
	public static final int PRIV_SAVE_DOC = 1 << 8;		// 256 可以不可以打包源文件
	
	/**
	 * Created eagerly when the class loads. The constructor dereferences
	 * MeetingMgr.getInstance().m_RoomSink, so that object must already be usable at that point.
	 */
	private static PrivilegeMgr _instance = new PrivilegeMgr();

	/**
	 * Holds the current privilege for each user ID. Entries are replaced rather than edited in
	 * place, so dealPrivilegeInfoData can still compare the previous object with the new one.
	 * myInit clears the map.
	 */
	private Map<Integer, PrivilegeObj> m_PrivilegeObjMap = new TreeMap<Integer, PrivilegeObj>();
	/**
	 * Null until myInit allocates it; the index is the bit position of a role.
	 */
	private int m_RolePrivilegeArray[]; // 每个角色的权限(可动态设置)

	class PrivilegeObj implements Cloneable
	{
		/**
		 * 0 marks an object that has not yet taken a user, and updateFromInfo treats such an
		 * object as empty.
		 */
		int m_dwUserID = 0;
		int m_dwPrivilege = 0;

		public PrivilegeObj()
		{

		}

		/**
		 * Makes a shallow copy of the two int fields. The catch cannot be reached because the
		 * class implements Cloneable, so the result is never null.
		 */
		public PrivilegeObj clone()
		{
			PrivilegeObj o = null;
			try
			{
				o = (PrivilegeObj) super.clone();
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			return o;
		}
		
		/**
		 * An empty object adopts the whole UserPrivilege and ignores the mask. A filled object
		 * accepts info only for its own user and replaces just the masked bits. Example: privilege
		 * 0x0F, mask 0x03, value 0x01 gives (0x0F & ~0x03) | 0x01 = 0x0D. Info for any other user
		 * is ignored.
		 */
		public void updateFromInfo(UserPrivilegeInfo Info)
		{
			if (m_dwUserID == 0)
			{
				m_dwUserID = Info.TargetUserID;
				m_dwPrivilege = Info.UserPrivilege;
			} else
			{
				if (m_dwUserID == Info.TargetUserID)
				{
					// 只替换掩码中置位的权限位
					int dwTmp = Info.UserPrivilege & Info.UserPrivilegeMask;
					m_dwPrivilege &= ~Info.UserPrivilegeMask;
					m_dwPrivilege |= dwTmp;
				}
			}
		}
	}

	private PrivilegeMgr() {
		registerPDUReceiver();
	}

	public void myInit() {
		// Runs on start and on leaving. The role table is rebuilt and the entries in
		// m_PrivilegeObjMap are dropped.
		m_PrivilegeObjMap.clear();
		m_RolePrivilegeArray = new int[ROLE_NUM];
		// Must follow the allocation above, since initRolePrivilege writes into this array through
		// setRolePrivilege.
		initRolePrivilege();
	}

	public void startInital() {

		VPLog.log("startInital");

		myInit();

	}

	public void leaveMeeting() {
		myInit();
	}

	public static PrivilegeMgr getInstance() {
		return _instance;
	}

	private Handler m_ReceivePDUHandler = null;

	private void registerPDUReceiver(){
		// new Handler() with no Looper argument binds to the Looper of the thread that constructs
		// this singleton, so handleMessage runs on that thread. msg.obj must hold the raw PDU
		// ByteBuffer.
		m_ReceivePDUHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ByteBuffer Received = (java.nio.ByteBuffer) msg.obj;
				switch (msg.what) {
				case CMD_PDU_Value.CMD_Notify_PrivilegeInfo: {
					onNotifyPrivilegeInfo(Received);
					break;
				}
				case CMD_PDU_Value.CMD_Notify_PrivilegeInfoEX: {
					onNotifyPrivilegeInfoEx(Received);
					break;
				}
				case CMD_PDU_Value.CMD_Notify_MeetingPrivilegeInfo: {
					onNotifyMeetingPrivilegeInfo(Received);
					break;
				}

				default: {
					VPLog.logW("PrivilegeMgr Handler Unknown Message "
							+ msg.what + " " + msg.arg1 + " " + msg.arg2);
					break;
				}
				}
			}
		};

		/** 权限类别 */
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_MeetingPrivilegeInfo, m_ReceivePDUHandler);
		// All three commands route to the same handler, which dispatches on msg.what.
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_PrivilegeInfoEX, m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver(
				CMD_PDU_Value.CMD_Notify_PrivilegeInfo, m_ReceivePDUHandler);

	}

	public void setRolePrivilege(int dwPrivilege, short Role) {
		// Walks Role from its lowest bit and stores dwPrivilege at every set bit position; for
		// example ROLE_DEANTEACHER = 64 writes index 6. Role 0 writes nothing. The loop stops at
		// 16 bits or the array length, whichever is smaller.
		for (int Pos = 0; Pos < 16 && Pos < m_RolePrivilegeArray.length; Pos++) {
			if (((Role & 1) == 1)) {
				m_RolePrivilegeArray[Pos] = dwPrivilege;
			}
			Role = (short) (Role >> 1);
		}
	}

	public int getRolePrivilege(short Role) {

		int dwPrivilege = 0;

		// ORs together the entries for every bit set in Role, so a combined role gets the union.
		// For example ATTENDEE | LISTENER = 34 reads indices 1 and 5. Role 0 returns 0.
		for (int Pos = 0; Pos < 16 && Pos < m_RolePrivilegeArray.length; Pos++) {
			if (((Role & 1) == 1)) {
				dwPrivilege |= m_RolePrivilegeArray[Pos];
			}
			Role = (short) (Role >> 1);
		}

		return dwPrivilege;
	}

	protected void initRolePrivilege() {

		for (int n = 0; n < m_RolePrivilegeArray.length; n++) {
			m_RolePrivilegeArray[n] = 0;
		}

		// Host and presenter get -1, which is every bit. The indices for ROLE_BASE, ROLE_PROXY,
		// ROLE_RECORD and ROLE_USER_HELPER stay 0 from the loop above.
		setRolePrivilege(PrivilegeMgr.PRIV_ASSISTANT, PrivilegeMgr.ROLE_HOST);
		setRolePrivilege(PrivilegeMgr.PRIV_PRESIDER,
				PrivilegeMgr.ROLE_PRESENTER);

		setRolePrivilege(PrivilegeMgr.PRIV_SPY, PrivilegeMgr.ROLE_DEANTEACHER);
		setRolePrivilege(PrivilegeMgr.PRIV_SPY, PrivilegeMgr.ROLE_SPY);

		setRolePrivilege(PrivilegeMgr.PRIV_SPY,
				PrivilegeMgr.ROLE_ANSWERTEACHER);

		// Read once here. A later change to the GlobalSetting mode or member privilege is not seen
		// until myInit runs again.
		setRolePrivilege(PrivilegeMgr.getMemberPrivilege(),
				PrivilegeMgr.ROLE_ATTENDEE);
		setRolePrivilege(0, PrivilegeMgr.ROLE_LISTENER);
		// Role 0 has no set bits, so this call changes nothing.
		setRolePrivilege(0, PrivilegeMgr.ROLE_UNKNOWN);

	}

	public void onRoleChanged(int dwUserID, short OldRole, short NewRole) {

		// Equal roles skip every step, including the broadcast at the end.
		if (OldRole != NewRole) {

			// Host Remove
			if (((OldRole & ROLE_HOST) == ROLE_HOST)
					&& ((NewRole & ROLE_HOST) != ROLE_HOST)) {
				// Each UserMgr add or remove below runs only when the host or presenter bit
				// actually flips between OldRole and NewRole, in either direction.
				UserMgr.getInstance().addRemoveRoleUserID(ROLE_HOST,
						dwUserID, false);
			}

			// Host Add
			if (((NewRole & ROLE_HOST) == ROLE_HOST)
					&& ((OldRole & ROLE_HOST) != ROLE_HOST)) {
				UserMgr.getInstance()
						.addRemoveRoleUserID(ROLE_HOST, dwUserID, true);
			}

			// Presenter Remove
			if (((OldRole & ROLE_PRESENTER) == ROLE_PRESENTER)
					&& ((NewRole & ROLE_PRESENTER) != ROLE_PRESENTER)) {
				UserMgr.getInstance().addRemoveRoleUserID(ROLE_PRESENTER,
						dwUserID, false);
			}

			// Presenter Add
			if (((NewRole & ROLE_PRESENTER) == ROLE_PRESENTER)
					&& ((OldRole & ROLE_PRESENTER) != ROLE_PRESENTER)) {
				UserMgr.getInstance().addRemoveRoleUserID(ROLE_PRESENTER,
						dwUserID, true);
			}

			// 自己角色发生变化
			if (MeetingMgr.myUserID() == dwUserID) {

				// The remaining steps run only when the changed user is the local user.
				MeetingMgr.setMyRole(NewRole);

				// Presenter Remove
				if (((OldRole & ROLE_PRESENTER) == ROLE_PRESENTER)
						&& ((NewRole & ROLE_PRESENTER) != ROLE_PRESENTER)) {

					// Losing the presenter bit ends here. The return skips the privilege updates
					// and the broadcast below.
					iMeetingApp.getInstance().kickout(6);
					return;

				} else if ((NewRole & ROLE_HOST) == ROLE_HOST) {

					//角色转换后直接设为新角色，不需要主持人验证
					setHostID(MeetingMgr.myUserID());

					// setHostID may have just rewritten this user's role, so the role is read
					// back. After clearRole, the stored value is that read-back role with the host
					// bit ORed in, so the host bit is present at the end.
					short OldRole1 = UserMgr.getInstance().getUserRole(
							MeetingMgr.myUserID());

					UserMgr.getInstance().clearRole(ROLE_HOST,
							MeetingMgr.myUserID());

					UserMgr.getInstance().setUserRole(MeetingMgr.myUserID(),
							(short) (OldRole1 | ROLE_HOST));
				}

				// This is not an else, so a role holding both the host and the presenter bits goes
				// through both blocks.
				if ((NewRole & ROLE_PRESENTER) == ROLE_PRESENTER) {
					//角色转换后直接设为新角色，不需要主持人验证
						short OldRole1 = UserMgr.getInstance().getUserRole(
								MeetingMgr.myUserID());

						UserMgr.getInstance().clearRole(ROLE_PRESENTER,
								MeetingMgr.myUserID());

						UserMgr.getInstance().setUserRole(
								MeetingMgr.myUserID(),
								(short) (OldRole1 | ROLE_PRESENTER));
					}
				
				int dwRolePrivilege = getRolePrivilege(NewRole);

				// With no entry yet, updateMyPrivilegeObj sends the role default and applies it
				// locally at once. Otherwise setPrivilege only sends the value with mask -1, and
				// the map updates when a notify is handled.
				PrivilegeObj Obj = m_PrivilegeObjMap.get(dwUserID);
				if (Obj == null) {
					updateMyPrivilegeObj(dwRolePrivilege);
				} else {
					int dwLocalPrivilege = Obj.m_dwPrivilege;

					// A user moving from ROLE_UNKNOWN into a role without presenter or host keeps
					// the mask already stored instead of getting the role default.
					if (OldRole == PrivilegeMgr.ROLE_UNKNOWN
							&& (NewRole & PrivilegeMgr.ROLE_PRESENTER) != PrivilegeMgr.ROLE_PRESENTER
							&& (NewRole & PrivilegeMgr.ROLE_HOST) != PrivilegeMgr.ROLE_HOST) {
						dwRolePrivilege = dwLocalPrivilege;
					}
					setPrivilege(dwUserID, dwRolePrivilege, -1);
				}

				if ((NewRole & PrivilegeMgr.ROLE_PRESENTER) == PrivilegeMgr.ROLE_PRESENTER) {
					// If the WRF playing user is offline, the local user is requested as sync
					// source. setSyncID only sends the request and does not change m_SyncUserID
					// itself.
					if (!UserMgr.getInstance().isUserOnline(
							MeetingMgr.getInstance().m_WRFPlayingUserID)) {
						setSyncID(dwUserID);
					}

					// A nonzero WRF player who is offline is cleared, and setWRFPlayingUserID also
					// sets the local field to 0 at once.
					if (MeetingMgr.getInstance().m_WRFPlayingUserID != 0
							&& !UserMgr.getInstance().isUserOnline(
									MeetingMgr.getInstance().m_WRFPlayingUserID)) {
						setWRFPlayingUserID(0);
					}
				}
				
				DocUtil.Init();

			}// 自己角色发生变化

			// 触发通知
			SyncMgr.getInstance().broadMessage(11, dwUserID, 0L, null);

		}
	}

	/**
	 * Runs when the local user has no map entry. It sends a full replace (mask -1) for itself and
	 * applies the same info locally with bNotifyUI false, so hasTheChangeablePriv sees the value
	 * before any reply. A change event still fires for a nonzero value, because the comparison
	 * object holds 0.
	 */
	private void updateMyPrivilegeObj(int dwPrivilege) {
		NotifyPrivilegeInfoPDU ModifyPDU = new NotifyPrivilegeInfoPDU();
		ModifyPDU.UserPrivilegeInfoData.UserPrivilege = dwPrivilege;
		ModifyPDU.UserPrivilegeInfoData.UserPrivilegeMask = -1;
		ModifyPDU.ReqSourceUserID = MeetingMgr.myUserID();
		ModifyPDU.UserPrivilegeInfoData.TargetUserID = MeetingMgr.myUserID();

		MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);

		VPLog.logI("dwPrivilege=0x%08x", dwPrivilege);
		
		UserPrivilegeInfo Info = new UserPrivilegeInfo();

		Info.TargetUserID = MeetingMgr.myUserID();
		Info.UserPrivilege = dwPrivilege;
		Info.UserPrivilegeMask = -1;

		dealPrivilegeInfoData(Info, false);
	}

	/**
	 * Only sends the request. m_PrivilegeObjMap changes when a notify PDU is handled, not here.
	 */
	public void setPrivilege(int userID, int dwPrivilege, int dwPrivilegeMask) {

		// The mask selects which bits the receiver replaces, as updateFromInfo does locally: -1
		// replaces all of them.
		NotifyPrivilegeInfoPDU ModifyPDU = new NotifyPrivilegeInfoPDU();
		ModifyPDU.ReqSourceUserID = MeetingMgr.myUserID();
		ModifyPDU.UserPrivilegeInfoData.TargetUserID = userID;
		ModifyPDU.UserPrivilegeInfoData.UserPrivilege = dwPrivilege;
		ModifyPDU.UserPrivilegeInfoData.UserPrivilegeMask = dwPrivilegeMask;
		
		ModifyPDU.bActiveAction = 0;

		MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);

		VPLog.logI("TargetUserID=%d dwPrivilege=0x%08x dwPrivilegeMask=0x%08x",
				userID, dwPrivilege, dwPrivilegeMask);

	}

	public void requestMeetingInfo() {
		// Sends a privilege request with target ID -1 instead of a specific user ID.
		requestPrivilegeInfo(-1);
	}

	public void requestPrivilegeInfo(int TargetUserID) {
		RequestPrivilegePDU RequestPDU = new RequestPrivilegePDU();
		RequestPDU.ReqSourceUserID = MeetingMgr.myUserID();
		RequestPDU.ReqTargetUserID = TargetUserID;
		MeetingMgr.getInstance().m_Room.sendPDU2(RequestPDU);
	}

	private void onNotifyMeetingPrivilegeInfo(ByteBuffer Received) {

		NotifyMeetingPrivilegeInfoPDU PDU = new NotifyMeetingPrivilegeInfoPDU();
		PDU.decode(Received);

		// Previous values are captured first so that changes can be detected after the masked
		// fields are applied.
		int m_HostUserID = MeetingMgr.getInstance().m_HostUserID;
		int oldSyncUserID = MeetingMgr.getInstance().m_SyncUserID;
		int oldWRFPlayingUserID = MeetingMgr.getInstance().m_WRFPlayingUserID;

		// 主持人变更
		if ((PDU.MeetingInfoMask & 2) == 2)
		{
			// Each field is applied only when its mask bit is set. Other bits in MeetingInfoMask
			// leave MeetingMgr unchanged.
			MeetingMgr.getInstance().m_HostUserID = PDU.HostUserID;
		}
		
		// 同步源变更
		if ((PDU.MeetingInfoMask & 4) == 4)
		 {
			MeetingMgr.getInstance().m_SyncUserID = PDU.SyncUserID;
		}
		
		// WRF播放者变更
		if ((PDU.MeetingInfoMask & 16) == 16) 
		{
			MeetingMgr.getInstance().m_WRFPlayingUserID = PDU.WRFPlayingUserID;
		}
		
		// A host change raises no event here; only sync and WRF player changes are reported.
		if(oldSyncUserID != MeetingMgr.getInstance().m_SyncUserID)
		{
			SyncMgr.getInstance().fireOnSyncUserIDChange(MeetingMgr.getInstance().m_SyncUserID,oldSyncUserID);
		}
		if(oldWRFPlayingUserID != MeetingMgr.getInstance().m_WRFPlayingUserID)
		{

			// The field is reset to 0 through setWRFPlayingUserID in two cases. One is when
			// UserMgr reports the presenter or host role and the new WRF player is offline; the
			// other is when the new player is the local user. In both cases the event below then
			// carries 0 rather than the notified ID.
			if (MeetingMgr.getInstance().m_WRFPlayingUserID != 0
					&& (UserMgr.getInstance().userHaveRole(
							PrivilegeMgr.ROLE_PRESENTER) || UserMgr
							.getInstance().userHaveRole(
									PrivilegeMgr.ROLE_HOST))
					&& !UserMgr.getInstance().isUserOnline(
							MeetingMgr.getInstance().m_WRFPlayingUserID)) {
				setWRFPlayingUserID(0);
				SyncMgr.getInstance().fireOnUserPrivilegeChange(0);
			}else if(MeetingMgr.getInstance().m_WRFPlayingUserID
					== MeetingMgr.myUserID()){
				
				// 如果下通知的时候，发现是自己，直接设置为0
				setWRFPlayingUserID(0);
				SyncMgr.getInstance().fireOnUserPrivilegeChange(0);
			}
			
			SyncMgr.getInstance().fireOnWRFPlayingUserIDChange(MeetingMgr.getInstance().m_WRFPlayingUserID,oldWRFPlayingUserID);
		}

		// 会议模式变更
		if ((PDU.MeetingInfoMask & 1) == 1) {
		}
	}

	private void onNotifyPrivilegeInfoEx(ByteBuffer Received) {

		NotifyPrivilegeInfoEXPDU PDU = new NotifyPrivilegeInfoEXPDU();
		PDU.decode(Received);

		// Each entry goes through the same merge as a single notify, so one change event is raised
		// per user whose mask differs.
		for (UserPrivilegeInfo Item : PDU.userPrivilegeInfoArray) {
			dealPrivilegeInfoData(Item, true);
		}

	}

	private void onNotifyPrivilegeInfo(ByteBuffer Received) {

		NotifyPrivilegeInfoPDU PDU = new NotifyPrivilegeInfoPDU();
		PDU.decode(Received);

		dealPrivilegeInfoData(PDU.UserPrivilegeInfoData, true);

	}

	/**
	 * The stored object is cloned before updateFromInfo, so the old one keeps the previous mask
	 * for comparison. For a first-seen user, the comparison object holds 0, so any nonzero first
	 * value counts as a change. The incoming mask is ignored in that case.
	 */
	private void dealPrivilegeInfoData(UserPrivilegeInfo InfoData,
			boolean bNotifyUI) {

		PrivilegeObj NewPrivilegeObj = new PrivilegeObj();
		PrivilegeObj OldPrivilegeObj = m_PrivilegeObjMap
				.get(InfoData.TargetUserID);

		if (OldPrivilegeObj == null) {

			NewPrivilegeObj.updateFromInfo(InfoData);
			m_PrivilegeObjMap.put(InfoData.TargetUserID, NewPrivilegeObj);

			OldPrivilegeObj = new PrivilegeObj();
			OldPrivilegeObj.m_dwUserID = InfoData.TargetUserID;

		} else {
			NewPrivilegeObj = OldPrivilegeObj.clone();
			NewPrivilegeObj.updateFromInfo(InfoData);

			m_PrivilegeObjMap.put(InfoData.TargetUserID, NewPrivilegeObj);
		}

		onSetUserPrivilege(OldPrivilegeObj, NewPrivilegeObj, false, bNotifyUI);

	}

	private void onSetUserPrivilege(PrivilegeObj OldPrivilege,
			PrivilegeObj NewPrivilege, boolean bForceCall, boolean bNotifyUI) {

		// Every caller shown passes bForceCall false, so an event fires only when the stored mask
		// differs.
		if (bForceCall || NewPrivilege.m_dwPrivilege != OldPrivilege.m_dwPrivilege) {
			SyncMgr.getInstance().fireOnUserPrivilegeChange(
					NewPrivilege.m_dwUserID);
		}
	}

	/**
	 * Value and mask are both dwPrivilege, so exactly those bits are set. For example 0x03 with
	 * 0x40 assigned becomes (0x03 & ~0x40) | 0x40 = 0x43.
	 */
	public void assignTheChangeablePriv(int dwUserID, int dwPrivilege) {
		setPrivilege(dwUserID, dwPrivilege, dwPrivilege);
	}

	/**
	 * Value 0 under mask dwPrivilege clears exactly those bits and keeps the rest; for example
	 * 0x43 with 0x40 removed becomes 0x03.
	 */
	public void deAssignTheChangeablePriv(int dwUserID, int dwPrivilege) {
		setPrivilege(dwUserID, 0, dwPrivilege);
	}

	public boolean hasPrivilegeToSync() {
		return hasPrivilegeToSync(MeetingMgr.myUserID());
	}

	public boolean hasPrivilegeToSync(int dwUserID) {

		boolean bResult = false;

		do {

			// 0 is rejected before the comparison, so it never counts as the sync source even if
			// m_SyncUserID is 0.
			if (dwUserID == 0) {
				break;
			}

			int SyncSrouceID = MeetingMgr.getInstance().m_SyncUserID;

			if (SyncSrouceID == dwUserID) {
				bResult = true;
			}

		} while (false);

		return bResult;
	}

	public int getAttendeeDefaultPriv() {

		int dwAttendeeDefaultPriv = 0;

		do {

			// One-element array used as an out parameter; bExite[0] is read afterwards as whether
			// an "IMP2" entry exists.
			boolean bExite[] = new boolean[1];
			int dwStatus = SyncMgr.getInstance().getWindowStatus(
					"IMP2", bExite);

			// A stored "IMP2" entry whose status is not 1000 supplies the default as a decimal
			// string; setAttendeeDefaultPriv writes status 1. Otherwise getMemberPrivilege
			// supplies the default.
			if (dwStatus != 1000 && bExite[0]) {
				String strPriv = SyncMgr.getInstance().getWindowAddParam(
						"IMP2");

				dwAttendeeDefaultPriv = VPUtils.atouid(strPriv);
				break;
			}

			dwAttendeeDefaultPriv = getMemberPrivilege();

		} while (false);

		return dwAttendeeDefaultPriv;

	}

	public boolean hasAttendeeDefaultPriv(int dwPrivilege) {
		int dwAttendeeDefaultPriv = getAttendeeDefaultPriv();
		// True only if every requested bit is present, so 0 always gives true.
		return (dwAttendeeDefaultPriv & dwPrivilege) == dwPrivilege;
	}

	public void assignAttendeeDefaultPriv(int dwPrivilege) {
		int dwAttendeeDefaultPriv = getAttendeeDefaultPriv();
		// Read-modify-write of the whole stored default: the bits are added and the result is
		// stored back.
		dwAttendeeDefaultPriv = dwAttendeeDefaultPriv | dwPrivilege;
		setAttendeeDefaultPriv(dwAttendeeDefaultPriv);
	}

	public void deAssignAttendeeDefaultPriv(int dwPrivilege) {
		int dwAttendeeDefaultPriv = getAttendeeDefaultPriv();
		// Same read-modify-write, but these bits are removed and all others are kept.
		dwAttendeeDefaultPriv = dwAttendeeDefaultPriv & (~dwPrivilege);
		setAttendeeDefaultPriv(dwAttendeeDefaultPriv);
	}

	public void setAttendeeDefaultPriv(int dwPrivilege) {
		// Stored as a decimal string with status 1, which is the form getAttendeeDefaultPriv
		// parses back; SyncMgr is then told that the window status changed.
		String strPriv = String.format("%d", dwPrivilege);

		SyncMgr.getInstance().setWindowStatusEx(
				"IMP2",
				1, strPriv);

		SyncMgr.getInstance().fireOnSetWindowStatus(
				"IMP2",
				1);
	}

	/**
	 * 获取我当前是否拥有 dwPrivilege 权限
	 * 
	 * @param dwPrivilege
	 * 
	 * @return
	 */
	public boolean hasTheChangeablePriv(int dwPrivilege) {

		boolean bResult = false;

		do {

			// A user with no entry yet fails every test, even for 0. With an entry, 0 always
			// passes.
			PrivilegeObj Obj = m_PrivilegeObjMap.get(MeetingMgr.myUserID());

			if (Obj == null) {
				break;
			}

			bResult = (Obj.m_dwPrivilege & dwPrivilege) == dwPrivilege;

		} while (false);

		return bResult;
	}

	/**
	 * 获取该用户是否拥有 dwPrivilege 权限
	 * 
	 * @param dwUserID
	 * @param dwPrivilege
	 * 
	 * @return
	 */
	public boolean hasTheChangeablePriv(int dwUserID, int dwPrivilege) {

		boolean bResult = false;

		do {

			PrivilegeObj Obj = m_PrivilegeObjMap.get(dwUserID);

			if (Obj == null) {
				break;
			}

			bResult = (Obj.m_dwPrivilege & dwPrivilege) == dwPrivilege;

		} while (false);

		return bResult;
	}

	public int getPrivilege(int dwUserID) {

		int dwPrivilege = 0;

		// A missing user and a user whose mask is 0 both return 0.
		PrivilegeObj Obj = m_PrivilegeObjMap.get(dwUserID);

		if (Obj != null) {
			dwPrivilege = Obj.m_dwPrivilege;
		}

		return dwPrivilege;
	}

	public void setSyncID(int dwUserID) {

		// Mask 4 marks only the sync field. The local m_SyncUserID is not set here;
		// onNotifyMeetingPrivilegeInfo updates it from a notify carrying mask bit 4.
		setMeetingPrivilegeInfo(
				4, 0, 0, dwUserID,
				0, 0);
	}

	public void setWRFPlayingUserID(int dwUserID) {

		setMeetingPrivilegeInfo(
				16, 0, 0, 0, 0,
				dwUserID);

		// Unlike setSyncID and setHostID, this method writes the local field at once.
		MeetingMgr.getInstance().m_WRFPlayingUserID = dwUserID;
	}

	public void setHostID(int dwUserID) {

		// If this user is already host, nothing is sent and no roles change.
		if (dwUserID == MeetingMgr.getInstance().m_HostUserID) {
			return;
		}

		do {

			int dwOldHostID = MeetingMgr.getInstance().m_HostUserID;
			int dwNewHostID = dwUserID;

			UserMgr.UserInfoData userData = UserMgr.getInstance().getUserDataByID(
					dwOldHostID);

			// A known old host is demoted to ROLE_ATTENDEE, which replaces its whole role.
			// Otherwise clearRole is called with the host role and the new host's ID.
			if (userData != null) {
				UserMgr.getInstance().setUserRole(dwOldHostID,
						PrivilegeMgr.ROLE_ATTENDEE);
			} else {
				UserMgr.getInstance()
						.clearRole(PrivilegeMgr.ROLE_HOST, dwNewHostID);
			}

			// ID 0 skips the role write but is still sent below.
			if (dwNewHostID != 0) {
				UserMgr.getInstance()
						.setUserRole(dwNewHostID, PrivilegeMgr.ROLE_HOST);
			}

			// Mask 3 sets both the mode bit (1) and the host bit (2), so MeetingMode 0 is sent as
			// well. m_HostUserID is left for a notify to update.
			setMeetingPrivilegeInfo(
					3, 0, dwUserID, 0,
					0, 0);

		} while (false);
	}

	public void setMeetingPrivilegeInfo(int Mask, int MeetingMode,
			int HostUserID, int SyncUserID, int BigVideoUserID,
			int WRFPlayingUserID) {

		VPLog.logI("Mask=%d,MeetingMode=%d,HostUserID=%d,SyncUserID=%d,BigVideoUserID=%d,WRFPlayingUserID=%d",
						Mask, MeetingMode, HostUserID, SyncUserID,
						BigVideoUserID, WRFPlayingUserID);

		// Fields not selected by Mask are still sent with whatever the caller passed.
		NotifyMeetingPrivilegeInfoPDU ModifyPDU = new NotifyMeetingPrivilegeInfoPDU();
		ModifyPDU.ReqSourceUserID = MeetingMgr.myUserID();
		ModifyPDU.MeetingInfoMask = Mask;
		ModifyPDU.MeetingMode = MeetingMode;
		ModifyPDU.HostUserID = HostUserID;
		ModifyPDU.SyncUserID = SyncUserID;
		ModifyPDU.BigVideoUserID = BigVideoUserID;
		ModifyPDU.WRFPlayingUserID = WRFPlayingUserID;

		MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);

	}

	/**
	 * 将角色ID转化成字符串
	 * 
	 * @param sRole
	 * 
	 * @return
	 */
	public String getRoleName(short sRole) {

		// Only a single role value matches a case. Combined roles such as PRESENTER | HOST, as
		// well as ROLE_BASE and ROLE_UNKNOWN, all return "未知".
		String strRole = "未知";

		switch (sRole) {
		case ROLE_SPY:
			strRole = "巡检";
			break;

		case ROLE_DEANTEACHER:
			strRole = "教务老师";
			break;

		case ROLE_ANSWERTEACHER:
			strRole = "答疑老师";
			break;

		case ROLE_RECORD:
			strRole = "录制服务器";
			break;

		case ROLE_LISTENER:
			strRole = "旁听学生";
			break;

		case ROLE_HOST:
			strRole = "助教";
			break;

		case ROLE_PRESENTER:
			strRole = "主讲";
			break;

		case ROLE_ATTENDEE:
			strRole = "学生";
			break;

		case ROLE_PROXY:
			strRole = "代理服务器";
			break;

		case ROLE_USER_HELPER:
			strRole = "协助角色";
			break;

		}

		return strRole;
	}

	public static int getMemberPrivilege() {
		// One-to-one mode takes priority. Otherwise a configured m_dwMemberPrivilege of -1 selects
		// PRIV_MEMBER, and any other configured value is used as it is.
		return GlobalSetting.getInstance().isOneToOneMode() ? PRIV_MEMBER_121
				: (GlobalSetting.getInstance().m_dwMemberPrivilege == -1)
						? PRIV_MEMBER
						: GlobalSetting.getInstance().m_dwMemberPrivilege;
	}
}
