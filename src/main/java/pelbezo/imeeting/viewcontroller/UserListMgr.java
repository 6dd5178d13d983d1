/*
 * Keeps an ordered set of user IDs for the meeting's user list and copies it, at most once a
 * second, into the list that the views read. Broadcast messages from SyncMgr add or remove IDs,
 * depending on each user's role and on whether they are the own user, host or presenter. Every
 * edit only marks the set as changed. A 100 ms timer drives the rebuild and the host and presenter
 * ID refresh, then pushes updates to the optional view controller and activity. startInital must
 * run before messages or ticks arrive, and leaveMeeting undoes it.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserListTeacherActivity;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;

public class UserListMgr implements SyncMgr.IMsgStation {
    /**
     * Created eagerly; the constructor runs myInit so the sorted set exists even before
     * startInital is called.
     */
    private static UserListMgr _instance = new UserListMgr();
    /**
     * The list the views read, returned by reference from getUserListArray; only
     * doRefreshChangedUserList rewrites it, so holders see changes up to a second late.
     */
    private List<Integer> m_UserListUsersArray = new ArrayList<Integer>();
    /**
     * Live set ordered by SortComparator (nickname, then ID); message handlers edit it and the
     * one-second tick copies it into m_UserListUsersArray.
     */
    private SortedSet<Integer> m_UserListUsersSetDelayShow = null;
    private UserListMgr.SortComparator m_SortedSetComparator = new UserListMgr.SortComparator();
    /**
     * Set by every add or remove and by a meeting mode change; cleared only when the list is
     * rebuilt outside large meeting mode.
     */
    private boolean m_bUserListSetChanged = false;

    private Timer m_flashTimer = null;
    private TimerTask m_timerTask = null;
    private Handler m_timerHandler = null;
    /**
     * Counts 100 ms ticks; every tenth tick runs the one-second work.
     */
    private int m_nTimerCounter = 0;

    /**
     * Host and presenter IDs stay 0 after myInit until updateTeacherIDs next runs on a one-second
     * tick.
     */
    private int m_dwPresenterUserID = 0;
    private int m_dwHostUserID = 0;
    private boolean m_bLastLargeMeetingMode = false;

    private UserListViewController m_pVC = null;
    private UserListTeacherActivity m_Act = null;

    private UserListMgr() {
        myInit();
    }

    public static UserListMgr getInstance() {
        return _instance;
    }

    /**
     * Discards the old set and IDs before registering, so a second call starts from an empty list;
     * startTimer cancels any existing timer first.
     */
    public void startInital() {
        myInit();
        SyncMgr.getInstance().registerMsgStation(this);
        startTimer();
    }

    public void leaveMeeting() {
        myInit();

        SyncMgr.getInstance().unRegisterMsgStation(this);
        stopTimer();

        if(m_pVC != null)
            m_pVC.leaveMeeting();
        if(m_Act != null)
            m_Act.leaveMeeting();
    }

    public void setVC(UserListViewController vc) {
        m_pVC = vc;
    }

    public void setAct(UserListTeacherActivity act) {
        m_Act = act;
    }

    /**
     * Replaces the set with a new empty one using the same comparator; the shown list, the dirty
     * flag and the cached mode flag are left as they were.
     */
    private void myInit() {
        m_UserListUsersSetDelayShow = new TreeSet<Integer>(m_SortedSetComparator);

        m_dwPresenterUserID = 0;
        m_dwHostUserID = 0;
    }

    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
        // A message of type 13 carries a status-change object with old and new status words; only
        // bits that differ lead to notifications.
        if (uMessage == 13) {
            int dwUserID = wParam;
            UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange) Obj;
            // status bits: 0x40 audio device, 1 audio opened, 4 video device, 2 video opened, 0x20 hands up
            boolean bNewHasAudioDevice = (USC.dwStatus & 0x40) == 0x40 ;
            boolean bOldHasAudioDevice = (USC.dwOldStatus & 0x40) == 0x40;
            boolean bNewAudioOpened = (USC.dwStatus & 1) == 1 ;
            boolean bOldAudioOpened = (USC.dwOldStatus & 1) == 1;
            boolean bNewHasVideoDevice = (USC.dwStatus & 4) == 4 ;
            boolean bOldHasVideoDevice = (USC.dwOldStatus & 4) == 4;
            boolean bNewVideoOpened = (USC.dwStatus & 2) == 2 ;
            boolean bOldVideoOpened = (USC.dwOldStatus & 2) == 2;
            // Any flip in the four device or open bits asks both views to repaint. For example,
            // old 0x40 and new 0x41 differ only in bit 1, so a refresh is sent.
            if( (bNewHasAudioDevice != bOldHasAudioDevice) ||
                (bNewAudioOpened != bOldAudioOpened) ||
                (bNewHasVideoDevice != bOldHasVideoDevice) ||
                (bNewVideoOpened != bOldVideoOpened) ) {
                notifyNeedsRefresh();
            }

            boolean bNewHandsUp = (USC.dwStatus & 0x20) == 0x20 ;
            boolean bOldHandsUp = (USC.dwOldStatus & 0x20) == 0x20;
            // A hands-up change notifies only the activity, not the view controller.
            if(bNewHandsUp != bOldHandsUp) {
                if(m_Act != null) {
                    m_Act.notifyNeedsRefresh();
                }
            }

            // The host and presenter are shown in the top block, so their status changes redraw
            // it; scroll position is restored only outside large meeting mode.
            if ((dwUserID == m_dwHostUserID) || (dwUserID == m_dwPresenterUserID)) {
                if(m_pVC != null)
                    m_pVC.setTopBlock();
                if(m_Act != null)
                    m_Act.notifyDataSetChanged(!m_bLastLargeMeetingMode);
            }
        } else if (uMessage == 1) {
            int dwUserID = wParam;
            onUserJoin(dwUserID);
        } else if (uMessage == 3) {
            int dwUserID = wParam;
            onUserLeave(dwUserID);
        } else if (uMessage == 11) {
            // Removes the user when it is the own user, the presenter, the host, or has a role
            // other than 2, 64 or 128; otherwise the user is offered to onUserJoin again. On
            // removal the top block is redrawn even if the ID was not in the set.
            int dwUserID = wParam;
            boolean bNeedDeleteFromUserList = false;
            if ( dwUserID == MeetingMgr.myUserID() ) {
                bNeedDeleteFromUserList = true;
            } else if ( (dwUserID == m_dwPresenterUserID)||
                    (dwUserID == m_dwHostUserID) ) {
                bNeedDeleteFromUserList = true;
            } else {
                Short sUserRole = UserMgr.getInstance().getUserRole(dwUserID);
                if ( sUserRole.shortValue() != 2 && sUserRole.shortValue() != 64 && sUserRole.shortValue() != 128 ) {
                    bNeedDeleteFromUserList = true;
                }
            }

            if ( bNeedDeleteFromUserList ) {
                if(m_pVC != null)
                    m_pVC.setTopBlock();
                if(m_Act != null)
                    m_Act.notifyDataSetChanged(!m_bLastLargeMeetingMode);

                if (m_UserListUsersSetDelayShow.contains(dwUserID)) {
                    deleteUserIDFromSortedSet(dwUserID, m_UserListUsersSetDelayShow);
                }
            } else {
                onUserJoin(dwUserID);
            }
        } else if (uMessage == 12) {
            int nOldMeetingMode = wParam;
            // The old mode arrives in wParam; the new one is read from MeetingMgr.
            int nNewMeetingMode = MeetingMgr.getInstance().m_MeetingMode;
            VPLog.logI(" BWM_Meeting_Mode_Change %d->%d", nOldMeetingMode, nNewMeetingMode);
            onMeetingModeNotify();
        }
    }

    private void onMeetingModeNotify() {
        // Caches the mode that doRefreshChangedUserList and the top-block refresh use, and forces
        // a rebuild on the next one-second tick.
        m_bLastLargeMeetingMode = MeetingMgr.getInstance().isLargeMeetingMode();
        m_bUserListSetChanged = true;
        if(m_pVC != null)
            m_pVC.onMeetingModeNotify();
        if(m_Act != null)
            m_Act.onMeetingModeNotify();
    }

    /**
     * Adds the ID only if it is not already in the set and its role is 2, 64 or 128; host and
     * presenter are not excluded here.
     */
    private void onUserJoin(int dwUserID) {
        if (!(m_UserListUsersSetDelayShow.contains(dwUserID))) {
            Short sUserRole = UserMgr.getInstance().getUserRole(dwUserID);
            if (( sUserRole.shortValue() == 2 ) ||
                    ( sUserRole.shortValue() == 64 ) ||
                    ( sUserRole.shortValue() == 128 )) {
                addUserIDToSortedSet(dwUserID, m_UserListUsersSetDelayShow);
            }
        }
    }

    private void onUserLeave(int dwUserID) {
        if (m_UserListUsersSetDelayShow.contains(dwUserID)) {
            deleteUserIDFromSortedSet(dwUserID, m_UserListUsersSetDelayShow);
        }
        // Even when the ID was never in the set, a departing host or presenter still redraws the
        // top block.
        if ((m_dwHostUserID == dwUserID)||(m_dwPresenterUserID == dwUserID) ) {
            if(m_pVC != null)
                m_pVC.setTopBlock();
            if(m_Act != null)
                m_Act.notifyDataSetChanged(!m_bLastLargeMeetingMode);
        }
    }

    private void addUserIDToSortedSet(int dwUserID, SortedSet<Integer> usersSet) {
        // The flag is set before the add, so adding a duplicate still triggers a rebuild.
        m_bUserListSetChanged = true;
        usersSet.add(dwUserID);
    }

    private void deleteUserIDFromSortedSet(int dwUserID, SortedSet<Integer> usersSet) {
        m_bUserListSetChanged = true;
        usersSet.remove(dwUserID);
    }

    public List<Integer> getUserListArray() {
        return m_UserListUsersArray;
    }

    /**
     * The TimerTask runs on the Timer's own thread and only posts message 1000, so onTimer runs on
     * the handler's thread. That is the thread calling startTimer, because the no-argument Handler
     * binds to its looper. The first tick comes after 100 ms, then one every 100 ms.
     */
    public void startTimer() {
        if (null != m_flashTimer) {
            m_flashTimer.cancel();
            m_flashTimer = null;
        }

        if (null == m_flashTimer) { m_flashTimer = new Timer(); }

        m_timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 定时器
                    case 1000:
                        onTimer(msg.what);
                        break;
                    default:
                        break;
                }
            }
        };

        m_timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000;
                m_timerHandler.sendMessage(message);
            }
        };

        if ((null != m_flashTimer) && (null != m_timerTask)) {
            m_flashTimer.schedule(m_timerTask, 100, 100);
        }
    }

    private void stopTimer() {
        if (null != m_flashTimer) {
            m_flashTimer.cancel();
            m_flashTimer = null;
        }
    }

    private void onTimer(int what) {
        // With ticks 10, 20 and 30 the one-second work runs; the view controller still gets every
        // tick.
        ++m_nTimerCounter;
        if(m_nTimerCounter % 10 == 0) {
            onTimer1sec();
        }

        if(m_pVC != null)
            m_pVC.onTimer();
    }

    /**
     * When the presenter changes from A to B and A is still online, A goes back through onUserJoin
     * to rejoin the list. The host is handled the same way. After myInit the old IDs are 0, so ID
     * 0 is checked.
     */
    public void updateTeacherIDs() {
        int dwOldPresenterUserID = m_dwPresenterUserID;
        int dwOldHostUserID = m_dwHostUserID;
        m_dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
        m_dwHostUserID = UserMgr.getInstance().getHostUserID()	;

        if ((dwOldPresenterUserID != m_dwPresenterUserID) &&
                (UserMgr.getInstance().isUserOnline(dwOldPresenterUserID))) {
            onUserJoin(dwOldPresenterUserID);
        }

        if (dwOldHostUserID != m_dwHostUserID &&
                (UserMgr.getInstance().isUserOnline(dwOldHostUserID))) {
            onUserJoin(dwOldHostUserID);
        }
    }

    private void onTimer1sec() {
        // Rebuilding before the ID refresh means users re-added by updateTeacherIDs appear on the
        // following tick.
        doRefreshChangedUserList();

        updateTeacherIDs();

        if(m_pVC != null)
            m_pVC.updateOnlineCount();
        if(m_Act != null)
            m_Act.updateTitle();
    }

    private void notifyNeedsRefresh() {
        if(m_pVC != null)
            m_pVC.notifyNeedsRefresh();
        if(m_Act != null)
            m_Act.notifyNeedsRefresh();
    }

    private void notifyDataSetChanged(boolean bRestorePos) {
        if(m_pVC != null)
            m_pVC.notifyDataSetChanged(bRestorePos);
        if(m_Act != null)
            m_Act.notifyDataSetChanged(bRestorePos);
    }

    private  void saveItemPositions() {
        if(m_pVC != null)
            m_pVC.saveItemPositions();
        if(m_Act != null)
            m_Act.saveItemPositions();
    }

    private void doRefreshChangedUserList() {
        if (m_bUserListSetChanged) {
            // In large meeting mode the list is emptied but the flag stays set, so this branch
            // repeats every second until the mode changes.
            if(m_bLastLargeMeetingMode) {
                m_UserListUsersArray.clear();
                notifyDataSetChanged(false);
                return;
            }

            m_bUserListSetChanged = false;
            // Positions are saved before the list is cleared, so that notifyDataSetChanged(true)
            // can restore them.
            saveItemPositions();
            m_UserListUsersArray.clear();

            Integer[] tmp = new Integer[0];
            // toArray with a zero-length array returns a new array in the set's order, so the list
            // comes out sorted by nickname and then ID.
            Integer[] result = m_UserListUsersSetDelayShow.toArray(tmp);
            Collections.addAll(m_UserListUsersArray, result);
            // The compare counter is reset on each rebuild, so it counts comparisons since the
            // last rebuild.
            m_SortedSetComparator.m_nCompareTimes = 0;

            notifyDataSetChanged(true);
        }
    }

    /**
     * Ties on nickname are broken by user ID, so only the same ID compares equal and two users
     * with the same nickname are both kept in the TreeSet. For example, "Ann"/7 against "Ann"/3
     * gives 1.
     */
    class SortComparator implements Comparator {
        public int m_nCompareTimes = 0;

        @Override
        public int compare(Object lhs, Object rhs) {
            ++m_nCompareTimes;
            Integer dwUserIDLeft = (Integer)lhs;
            Integer dwUserIDRight = (Integer)rhs;

            UserMgr.UserInfoData InfoLeft = UserMgr.getInstance().getUserDataByID(dwUserIDLeft);
            UserMgr.UserInfoData InfoRight = UserMgr.getInstance().getUserDataByID(dwUserIDRight);

            String strNickNameLeft;
            // Falls back to UserMgr's nickname lookup by ID when no user data record exists.
            if (InfoLeft == null) {
                strNickNameLeft = UserMgr.getInstance().getUserNickNameByUserID(dwUserIDLeft);
            } else {
                strNickNameLeft = InfoLeft.m_NickName;
            }

            String strNickNameRight;
            if (InfoRight == null) {
                strNickNameRight = UserMgr.getInstance().getUserNickNameByUserID(dwUserIDRight);
            } else {
                strNickNameRight = InfoRight.m_NickName;
            }

            int nResult = strNickNameLeft.compareTo(strNickNameRight);
            if (nResult ==0) {
                if ( dwUserIDLeft > dwUserIDRight) {
                    nResult = 1;
                } else if ( dwUserIDLeft < dwUserIDRight ) {
                    nResult = -1;
                }
            }
            return nResult;
        }
    }
}
