/*
 * Keeps a per-user cache of status bit flags for the meeting, and sends status-change requests to
 * the room. Incoming notify PDUs reach the singleton's Handler, which decodes them into one or
 * more UserStatusInfo records. Each record is merged into the cached entry under its bit mask. The
 * code may then request that user's data from UserMgr, and it broadcasts an old/new status pair
 * through SyncMgr. The set/enable/disable methods only send requests; the cache changes when the
 * server's notification comes back, or when internalSetUserStatus applies a status locally.
 */
package pelbezo.imeeting;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.common.VPLog;
import pelbezo.mtmgr.PDU.CMD_PDU_Value;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoEXPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoMassPDU;
import pelbezo.mtmgr.PDU.NotifyUserStatusInfoPDU;
import pelbezo.mtmgr.PDU.UserStatusInfo;

public class UserStatusMgr {
    /**
     * Each status constant is a single distinct bit, so several can share one int and be tested
     * with &. For example, 1|2|64 = 67 holds the speaker, video and audio-device flags together.
     */
    public static final int STATUS_SPEAKER_OPEN                 = 1;        // 扬声器打开
    public static final int STATUS_VIDEO                        = 2;        // 本地视频采集成功
    public static final int STATUS_VIDEO_INSTALL                = 4;        // 视频设备存在
    public static final int STATUS_SHARING_DESKTOP              = 8;        // 共享桌面中
    /**
     * 标记是否申请举手
     */
    public static final int STATUS_RAISE_HAND                   = 32;
    public static final int STATUS_AUDIO_INSTALL                = 64;        // 音频设备存在
    public static final int STATUS_USING_AEC                    = 128;        // 启动回音消除
    public static final int STATUS_DEANTEACH                    = 256;        // 启用去拖音
    public static final int STATUS_MOBILE_FLAG                  = 512;        // mobile client
    public static final int STATUS_MOBILE_PAD                   = 8192;        // mobile client
    public static final int STATUS_MOBILE_IOS                   = 16384;        // mobile client 根据系统来区分ios还是pc
    public static final int STATUS_SEND_FLUX                    = 32768;

    /**
     * Created when the class loads. The constructor registers with MeetingMgr's room sink, so that
     * sink must already exist the first time getInstance is called.
     */
    private static UserStatusMgr _instance = new UserStatusMgr();
    public Handler m_ReceivePDUHandler;
    /**
     * Keyed by user ID. Entries are replaced with new objects rather than changed in place, which
     * keeps earlier snapshots intact.
     */
    private Map<Integer, UserStatusObj> m_UserStatusObjMap = null;
    private UserStatusMgr() {
        myInit();
        registerPDUReceiver();
    }

    /**
     * Replaces the whole map, so every cached status is dropped. leaveMeeting relies on this.
     */
    public void myInit() {
        m_UserStatusObjMap = new TreeMap<Integer, UserStatusObj>();
    }

    public void startInital() {
        VPLog.log("startInital");
    }

    public void leaveMeeting() {
        myInit();
    }

    private void registerPDUReceiver() {
        // The no-argument Handler runs on the looper of the thread that builds the singleton. For
        // the registered commands, msg.obj is cast to a ByteBuffer.
        m_ReceivePDUHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ByteBuffer Received = (ByteBuffer) msg.obj;

                switch (msg.what) {
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfo: {
                        onNotifyUserStatusInfo(Received);
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoEX: {
                        onNotifyUserStatusInfoEx(Received);
                        break;
                    }
                    case CMD_PDU_Value.CMD_Notify_UserStatusInfoMass: {
                        onNotifyUserStatusInfoMass(Received);
                        break;
                    }
                    default: {
                        VPLog.logW("UserStatusMgr Handler Unknown Message " + msg.what + " " + msg.arg1 + " " + msg.arg2);
                        break;
                    }
                }
            }
        };

        // The same handler is registered for all three command codes, and the switch above tells
        // them apart by msg.what.
        MeetingMgr.getInstance().m_RoomSink
                .setPDUReceiver(
                        CMD_PDU_Value.CMD_Notify_UserStatusInfo,
                        m_ReceivePDUHandler);

        MeetingMgr.getInstance().m_RoomSink
                .setPDUReceiver(
                        CMD_PDU_Value.CMD_Notify_UserStatusInfoEX,
                        m_ReceivePDUHandler);

        MeetingMgr.getInstance().m_RoomSink
                .setPDUReceiver(
                        CMD_PDU_Value.CMD_Notify_UserStatusInfoMass,
                        m_ReceivePDUHandler);

    }

    protected void onNotifyUserStatusInfo(
            ByteBuffer received) {
        NotifyUserStatusInfoPDU PDU = new NotifyUserStatusInfoPDU();
        PDU.decode(received);

        dealUserStatusInfoData(PDU.UserStatusInfoData);
    }

    protected void onNotifyUserStatusInfoEx(
            ByteBuffer received) {
        NotifyUserStatusInfoEXPDU PDU = new NotifyUserStatusInfoEXPDU();

        PDU.decode(received);

        // 耗时处理
        for (int i = 0; i < PDU.StatusInfoArray.size(); i++) {
            dealUserStatusInfoData(PDU.StatusInfoArray.get(i));
        }
    }

    protected void onNotifyUserStatusInfoMass(
            ByteBuffer received) {
        NotifyUserStatusInfoMassPDU PDU = new NotifyUserStatusInfoMassPDU();

        PDU.decode(received);

        // A single Info is reused for every ID in the batch: status and mask stay fixed and only
        // TargetUserID changes. This works because updateFromInfo copies the int fields and keeps
        // no reference to Info.
        UserStatusInfo Info = new UserStatusInfo();
        Info.UserStatus = PDU.UserStatus;
        Info.UserStatusMask = PDU.UserStatusMask;

        // 耗时处理
        for (int i = 0; i < PDU.UserIDVector.size(); i++) {
            Info.TargetUserID = PDU.UserIDVector.get(i);
            dealUserStatusInfoData(Info);
        }
    }

    private void dealUserStatusInfoData(UserStatusInfo InfoData) {
        UserStatusObj NewUserStatusObj = new UserStatusObj();
        UserStatusObj OldUserStatusObj = m_UserStatusObjMap
                .get(InfoData.TargetUserID);

        // 原来没有这个人的数据
        if (OldUserStatusObj == null) {
            NewUserStatusObj.updateFromInfo(InfoData);
            m_UserStatusObjMap.put(InfoData.TargetUserID, NewUserStatusObj);

            // 创建老的对象
            OldUserStatusObj = new UserStatusObj();
            OldUserStatusObj.m_dwUserID = InfoData.TargetUserID;
        }
        // 原来有这个人的数据
        else {
            // Both objects are clones, so updating NewUserStatusObj changes neither the stored
            // entry nor the old snapshot used for comparison and broadcast.
            OldUserStatusObj = OldUserStatusObj.clone();
            NewUserStatusObj = OldUserStatusObj.clone();
            if (0 == MeetingMgr.getInstance().m_bReconnecting)        // 非重连机制则直接赋值 重连情况下状态数据由本地自己维护
            {
                NewUserStatusObj.updateFromInfo(InfoData);
                m_UserStatusObjMap.put(InfoData.TargetUserID, NewUserStatusObj);
            } else {
                NewUserStatusObj.updateFromInfo(InfoData);

                // 非本人状态，可以直接赋值
                if (InfoData.TargetUserID != MeetingMgr.myUserID()) {
                    m_UserStatusObjMap.put(InfoData.TargetUserID, NewUserStatusObj);
                } else {
                    // 本人状态,若本地与服务器不统一，则本人依然发送本地状态赋予服务器
                    if (OldUserStatusObj.m_dwStatus != NewUserStatusObj.m_dwStatus) {
                        NewUserStatusObj.m_dwStatus = OldUserStatusObj.m_dwStatus;
                        setUserStatus(MeetingMgr.myUserID(), OldUserStatusObj.m_dwStatus, -1);
                    }
                }
            }
        }

        boolean bNeedDownloadUserInfo = true;

        // The download is skipped only when the local user's role is 2, the target is another
        // user, and the raise-hand bit is the only bit that changed. For example, old 2 and new 34
        // give an XOR of 32.
        if (InfoData.TargetUserID != MeetingMgr.myUserID()
                && UserMgr.getInstance().getUserRole(MeetingMgr.myUserID()) == 2) {
            // 学员不下载举手的用户信息
            int ChangedStatus = OldUserStatusObj.m_dwStatus
                    ^ NewUserStatusObj.m_dwStatus;
            if (ChangedStatus == STATUS_RAISE_HAND) {        // 这里会举手，教师自己手动决定是否下载该人数据，默认学员端不进行请求
                bNeedDownloadUserInfo = false;
            }
        }

        if (bNeedDownloadUserInfo) {
            // 获取ID信息
            UserMgr.getInstance().getUserDataByID(InfoData.TargetUserID);
        }

        // Broadcast runs for every record, even when the status did not change.
        onSetUserStatus(OldUserStatusObj, NewUserStatusObj);
    }

    private void onSetUserStatus(
            UserStatusObj oldUserStatusObj, UserStatusObj newUserStatusObj) {
        UserStatusChange USC = new UserStatusChange();
        USC.dwUserID = newUserStatusObj.m_dwUserID;
        USC.dwStatus = newUserStatusObj.m_dwStatus;

        if(oldUserStatusObj == null)
        {
            USC.dwOldStatus = 0;
        }
        else
        {
            USC.dwOldStatus = oldUserStatusObj.m_dwStatus;
        }

        // Listeners receive code 13, the user ID as the first argument, and the UserStatusChange
        // object.
        SyncMgr.getInstance().broadMessage(13, USC.dwUserID, 0, USC);
    }

    public static UserStatusMgr getInstance() {
        return _instance;
    }

    /**
     * 内部使用的接口 手动更新用户状态 不要随便使用
     *
     * @param userID
     * @param status
     */
    public void internalSetUserStatus(int userID, int status) {
        UserStatusInfo UserStatusInfoData = new UserStatusInfo();
        UserStatusInfoData.TargetUserID = userID;
        UserStatusInfoData.UserStatus = status;
        // A mask of -1 covers every bit, so the cached status becomes exactly status. This applies
        // only locally; nothing is sent to the server.
        UserStatusInfoData.UserStatusMask = -1;

        dealUserStatusInfoData(UserStatusInfoData);
    }

    public void setUserStatus(int dwUserID, int dwUserStatus,
                              int dwUserStatusMask) {
        NotifyUserStatusInfoPDU ModifyPDU = new NotifyUserStatusInfoPDU();
        ModifyPDU.UserStatusInfoData.UserStatus = dwUserStatus;
        ModifyPDU.UserStatusInfoData.UserStatusMask = dwUserStatusMask;
        ModifyPDU.ReqSourceUserID = MeetingMgr.myUserID();
        ModifyPDU.UserStatusInfoData.TargetUserID = dwUserID;

        // This only sends a request; the local map updates later, when the server's notification
        // comes back through the handler.
        MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);
    }

    public void enableUserStatus(int dwUserID, int dwUserStatus) {
        // Setting status equal to the mask turns on exactly those bits and leaves all others as
        // they are.
        setUserStatus(dwUserID, dwUserStatus, dwUserStatus);
    }

    public void disableUserStatus(int dwUserID, int dwUserStatus) {
        // A status of 0 under the mask clears those bits. For example, disableUserStatus(id, 32)
        // turns off only the raise-hand bit.
        setUserStatus(dwUserID, 0, dwUserStatus);
    }

    public void enableMyStatus(int dwUserStatus) {
        setUserStatus(MeetingMgr.myUserID(), dwUserStatus, dwUserStatus);
    }

    public void disableMyStatus(int dwUserStatus) {
        setUserStatus(MeetingMgr.myUserID(), 0, dwUserStatus);
    }

    public void disableUserStatusMass(List<Integer> usersArrary, int dwUserStatus) {
        NotifyUserStatusInfoMassPDU ModifyPDU = new NotifyUserStatusInfoMassPDU();
        ModifyPDU.ReqSourceUserID = MeetingMgr.myUserID();
        ModifyPDU.UserStatus = 0;
        ModifyPDU.UserStatusMask = dwUserStatus;

        for (int n = 0; n < usersArrary.size(); n++) {
            int dwTmpUserID = usersArrary.get(n);
            // When addUserID returns true, the batch is sent and the same PDU is emptied and
            // reused. The check below sends any IDs left over, and an empty list sends nothing.
            boolean bNeedSend = ModifyPDU.addUserID(dwTmpUserID);
            if (bNeedSend) {
                MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);
                ModifyPDU.UserIDVector.clear();
            }
        }

        if (ModifyPDU.UserIDVector.size() > 0) {
            MeetingMgr.getInstance().m_Room.sendPDU2(ModifyPDU);
            ModifyPDU.UserIDVector.clear();
        }
    }

    public boolean hasUserStatus(int dwUserID, int dwUserStatus) {
        boolean ret = false;
        UserStatusObj USO = m_UserStatusObjMap.get(dwUserID);
        if (USO != null) {
            // All requested bits must be set. With a status of 66, asking for 66 gives true and
            // asking for 67 gives false. A mask of 0 gives true for any cached user, and a user
            // not in the map gives false.
            ret = ((USO.m_dwStatus & dwUserStatus) == dwUserStatus);
        }

        return ret;
    }

    public boolean hasUserStatus(int dwUserStatus) {
        return hasUserStatus(MeetingMgr.myUserID(), dwUserStatus);
    }

    public int getUserStatus(int dwUserID) {
        int ret = 0;

        // A user not in the map returns 0, the same as a cached user with no flags set.
        UserStatusObj USO = m_UserStatusObjMap.get(dwUserID);

        if (USO != null) {
            ret = USO.m_dwStatus;
        }

        return ret;
    }



    class UserStatusObj implements Cloneable {
        int m_dwUserID = 0;
        int m_dwStatus = 0;

        public UserStatusObj() {
        }

        /**
         * Object.clone copies both int fields, so the copy is fully independent.
         */
        public UserStatusObj clone() {
            UserStatusObj o = null;
            try {
                o = (UserStatusObj) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;

        }

        public void updateFromInfo(UserStatusInfo Info) {
            // 首先是ID
            if (m_dwUserID == 0) {
                m_dwUserID = Info.TargetUserID;

                // 如果是新创建，需要注意这里的状态也赋值
                m_dwStatus = Info.UserStatus;
            }

            // UserID应该和ID相同
            if (m_dwUserID == Info.TargetUserID) {
                // Bits outside the mask are kept and bits inside take the incoming value. For
                // example, stored 6 with status 1 and mask 3 becomes (6 & ~3) | (1 & 3) = 5.
                int dwTmp = (Info.UserStatus) & (Info.UserStatusMask);
                m_dwStatus &= ~(Info.UserStatusMask);
                m_dwStatus |= dwTmp;
            }
        }
    }




    /**
     * The payload sent with each status broadcast: the user, the new status bits, and the status
     * before the change.
     */
    public class UserStatusChange {
        public int dwUserID = 0;
        public int dwStatus = 0;
        public int dwOldStatus = 0;

        UserStatusChange() {
        }
    }
}
