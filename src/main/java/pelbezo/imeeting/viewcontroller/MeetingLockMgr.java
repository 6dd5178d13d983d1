/*
 * Tracks and toggles a class lock kept in the synchronized window status "LOCK_WND", whose extra
 * parameter holds the times ID of the class that set it. The singleton registers itself with
 * SyncMgr when it is built, so it gets window status callbacks. Whenever LOCK_WND changes, is
 * written here, or the schedule state flips, it calls onLockClassChanged on the attached top bar
 * controller. When m_dwClassAutoLock is 1, locking is allowed only inside schedule time. Inside
 * schedule time, a missing or stale lock record then counts as locked.
 */
package pelbezo.imeeting.viewcontroller;

import pelbezo.common.VPLog;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * 本类处理课堂锁定功能
 */
class MeetingLockMgr implements SyncMgr.IMsgStation, SyncMgr.IWindowSync {

    /**
     * Built eagerly, so the constructor's registration with SyncMgr runs when this class is first
     * initialized, and SyncMgr.getInstance() must work by then.
     */
    private static MeetingLockMgr _instance = new MeetingLockMgr();

    /**
     * Assigned from outside and null until then. onLockClassChanged skips a null controller, but
     * checkClassScheduleChange reads and writes its fields directly, so it must be set before that
     * method is called.
     */
    public TopBarViewController m_TopBarViewController = null;

    /**
     * 获取单例对象
     *
     * @return 类的单例对象
     */
    public static MeetingLockMgr getInstance() {
        return _instance;
    }

    MeetingLockMgr() {
        SyncMgr.getInstance().registerMsgStation(this);
        SyncMgr.getInstance().registerWindowSync(this);
    }

    /**
     * 接受到网络消息
     *
     * @param uMessage  消息内容
     * @param wParam    参数1
     * @param lParam    参数2
     * @param pParamObj 附带参数
     */
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object pParamObj) {

    }

    /**
     * 上下课 状态变化
     *
     * @param WndName  窗口名
     * @param dwStatus 窗口状态
     */
    public void onSetWindowStatus(String WndName, int dwStatus) {

        // Only the lock window refreshes the top bar; status changes for any other window name are
        // ignored here.
        if (WndName.equals("LOCK_WND")) {
            onLockClassChanged();
        }
    }


    public void onSetMeetingMode(byte dwMeetingMode) {

    }

    public void onUserPrivilegeChange(int dwUserID) {

    }

    public void onChairManChange(boolean bOldChairManIsMe) {

    }

    public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {

    }

    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {

    }


    // " 按钮.上下课 ～命令 "
    public void onBtnClassLock() {
        // Reads the state before toggling and writes its inverse. The tip follows the old state:
        // for example, unlocked (false) leads to lockClass(true) and the "locked" tip.
        if (canMeetingDoLockAction()) {
            boolean bSetToLock = isMeetingLocked();
            lockClass(!bSetToLock);
            if (!bSetToLock) {
                iMeetingApp.getInstance().showAppTips("课堂已锁定");
            } else {
                iMeetingApp.getInstance().showAppTips("课堂已解锁");
            }
        }
    }

    /* 	" 判断，是否当前会议有资格执行上下课动作"
        答：如果是自动上下课，则只能是课堂时间内才有资格 */
    public boolean canMeetingDoLockAction() {
        // Stays true unless auto lock is on (setting value 1) and the current time is outside the
        // class schedule; any other setting value always allows the action.
        boolean bCanDo = true;

        boolean bIsAutoLock = (GlobalSetting.getInstance().m_dwClassAutoLock == 1);
        if (bIsAutoLock) {
            boolean bIsInMeetingScheduleTime = MeetingMgr.getInstance().IsInMeetingScheduleTime();
            if (!bIsInMeetingScheduleTime) {
                bCanDo = false;
            }
        }
        return bCanDo;
    }

    /** 设置课堂锁定状态，附带本次课堂的TimesID */
    public void lockClass(boolean bLock) {
        if (canMeetingDoLockAction()) {
            // The times ID goes with the status so isMeetingLocked can tell a lock set for this
            // class from one left by an earlier class.
            String strTimesID = MeetingMgr.timesID().toString();

            // Status 1 means locked and 0 means unlocked; isMeetingLocked maps these back.
            if (bLock) {
                SyncMgr.getInstance().setWindowStatusEx("LOCK_WND", 1, strTimesID);
            } else {
                SyncMgr.getInstance().setWindowStatusEx("LOCK_WND", 0, strTimesID);
            }

            // Refreshes the top bar at once after writing, without waiting for a window status
            // callback.
            onLockClassChanged();
        }
    }

    private void onLockClassChanged() {

        if (m_TopBarViewController != null) {
            m_TopBarViewController.onLockClassChanged();
        }
    }

    /* " 获取课堂是否锁定 "
        -- 锁状态分三种: 1已上课 / 2锁定 / 3解锁
    */
    public boolean isMeetingLocked() {
        // With auto lock on and the time outside the schedule, the block below is skipped and the
        // result is false.
        boolean bLocked = false;

        if (GlobalSetting.getInstance().m_dwClassAutoLock != 1 ||
                MeetingMgr.getInstance().IsInMeetingScheduleTime()) {

            boolean bExists[] = new boolean[1];
            int dwstatu = SyncMgr.getInstance().getWindowStatus("LOCK_WND", bExists);

            // 设置过上下课
            int dwLockState;
            // A record counts only if it exists and holds 0 or 1. Its extra parameter is then
            // parsed as an integer and compared with the current times ID.
            if (bExists[0] && (dwstatu == 1 || dwstatu == 0)) {
                String wsAddParam = SyncMgr.getInstance().getWindowAddParam("LOCK_WND");

                // 不匹配的课堂时间,则认为是"已上课".
                int nTimesID = Integer.valueOf(wsAddParam);
                // The comparison uses the short value of the times ID. A record from another class
                // falls back to state 1, like a record that was never set.
                if (nTimesID != MeetingMgr.timesID().shortValue()) {
                    dwLockState = 1;    //已上课
                }
                // 课堂时间相符,则有".锁定/解锁"
                else {
                    if (dwstatu == 0) dwLockState = 3;    //解锁
                    else dwLockState = 2;    //锁定
                }
            }
            // 从未设置过上下课,亦认为是"已上课".
            else if (!bExists[0]) {
                dwLockState = 1;
            }
            // 状态值无效,亦认为是"上课".
            else {
                dwLockState = 1;    //上课
            }

            // In auto lock mode inside the schedule, states 1 and 2 both count as locked and only
            // 3 counts as unlocked, so a class starts locked until it is unlocked. In manual mode
            // only state 2 locks. Example: manual mode with status 1 and a matching times ID gives
            // state 2, so locked; status 0 gives 3, so unlocked.
            if (GlobalSetting.getInstance().m_dwClassAutoLock == 1) {
                boolean bIsInMeetingScheduleTime = MeetingMgr.getInstance().IsInMeetingScheduleTime();
                if (bIsInMeetingScheduleTime) {
                    if (dwLockState == 1)    //上课
                    {
                        bLocked = true;
                    } else if (dwLockState == 2)    //锁定
                    {
                        bLocked = true;
                    }
                }
            } else {
                if (dwLockState == 1) {
                    //上课
                } else if (dwLockState == 2)    //锁定
                {
                    bLocked = true;
                }
            }
        }
        return bLocked;
    }


    //更新课堂时间段，，上课/非上课时间
    // 状态值: 0 MSBS_UNKNOWN / 1 MSBS_NOT_IN_SCHEDULE / 2 MSBS_IN_SCHEDULE
    public void checkClassScheduleChange() {
        // The previous schedule state is kept on the top bar controller: 0 unknown, 1 not in
        // schedule, 2 in schedule.
        boolean bChanged = false;

        boolean bIsInMeetingScheduleTime = MeetingMgr.getInstance().IsInMeetingScheduleTime();

        // The first check after the state is unknown always counts as a change, so the top bar
        // gets an initial refresh.
        if (m_TopBarViewController.m_dwLastMeetingStateBySchedule == 0) {
            bChanged = true;
            if (bIsInMeetingScheduleTime) {
                VPLog.logI("- MSBS_UNKNOWN->MSBS_IN_SCHEDULE");
                m_TopBarViewController.m_dwLastMeetingStateBySchedule = 2;
            } else {
                VPLog.logI("- MSBS_UNKNOWN->MSBS_NOT_IN_SCHEDULE");
                m_TopBarViewController.m_dwLastMeetingStateBySchedule = 1;
            }
        }

        // Only a real flip counts. For example, a stored 2 while now outside the schedule becomes
        // 1, is logged, and triggers a refresh; repeated calls in the same state do nothing.
        if (bIsInMeetingScheduleTime) {
            if (m_TopBarViewController.m_dwLastMeetingStateBySchedule == 1) {
                bChanged = true;
                VPLog.logI("- MSBS_NOT_IN_SCHEDULE->MSBS_IN_SCHEDULE");
                m_TopBarViewController.m_dwLastMeetingStateBySchedule = 2;
            }
        } else {
            if (m_TopBarViewController.m_dwLastMeetingStateBySchedule == 2) {
                bChanged = true;
                VPLog.logI("- MSBS_IN_SCHEDULE->MSBS_NOT_IN_SCHEDULE");
                m_TopBarViewController.m_dwLastMeetingStateBySchedule = 1;
            }
        }

        // The lock result depends on schedule time when auto lock is on, so a schedule transition
        // needs the top bar to re-read it.
        if (bChanged) {
            onLockClassChanged();
        }
    }
}
