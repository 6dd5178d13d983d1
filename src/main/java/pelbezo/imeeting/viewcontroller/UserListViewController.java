/*
 * Keeps the meeting's user-list page in step with the meeting: a top block for the presenter and
 * the host with their mic state and a speaking animation, and a scrolling list of other attendees.
 * SyncMgr broadcasts, received once initOnCreate has registered this object, add or remove user
 * IDs in a set sorted by nickname and then ID, and raise a dirty flag. A 100 ms timer animates the
 * voice icons on each tick. On every tenth tick it copies the sorted set into the list the adapter
 * displays and refreshes the online count. The set and adapter stay null until initOnCreate runs;
 * leaveMeeting unregisters and stops both timers.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import pelbezo.av.AVEngine;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;

public class UserListViewController implements SyncMgr.IMsgStation {

    /**
     * Binds the page's views and click handlers, creates the sorted set, and builds the adapter
     * and list wiring only the first time. It then starts both timers and applies the
     * mode-dependent colours and count visibility.
     */
    public void initOnCreate(View Module_MainView) {

        IMainActivity MainActivity = iMeetingApp.getInstance().getIMainActivity();

        m_View = Module_MainView;
        m_Pager_UserListView = MainActivity.getUserListViewPager();

        SyncMgr.getInstance().registerMsgStation(this);

        m_presenter_camera_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_presenter_camera_btn);
        m_presenter_mic_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_presenter_mic_btn);
        m_host_camera_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_host_camera_btn);
        m_host_mic_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_host_mic_btn);
        m_presenter_usercall_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_presenter_usercall_btn);
        m_host_usercall_btn = (ImageView) m_Pager_UserListView.findViewById(R.id.userlist_host_usercall_btn);

        m_presenter_username_textview = (TextView) m_Pager_UserListView.findViewById(R.id.userlist_presenter_username);
        m_host_username_textview = (TextView) m_Pager_UserListView.findViewById(R.id.userlist_host_username);

        m_presenter_mic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cached presenter ID at click time, so the click targets whoever
                // setTopBlock last recorded.
                AudioMgr.getInstance().onMicButtonClicked(m_dwPresenterUserID);
            }
        });

        m_host_mic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioMgr.getInstance().onMicButtonClicked(m_dwHostUserID);
            }
        });

        m_presenter_usercall_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresenterUsercallClicked();
            }
        });

        m_host_usercall_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHostUsercallClicked();

            }
        });

        // The set is recreated empty on every call, while the adapter below is created only once;
        // the comparator already exists because its field is initialised at declaration.
        m_UserListUsersSetDelayShow = new TreeSet<>(m_SortedSetComparator);
        // Runs before the first tick so the top block shows current presenter and host data
        // straight away.
        setTopBlock();
        if( m_UserListAdapter == null ) {
            ListView lv = (ListView) m_Pager_UserListView.findViewById(R.id.userlist_content_list);
            // Returning false leaves the touch to the list, so scrolling still works; only the
            // initial press hides the soft keyboard.
            lv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        iMeetingApp.getInstance().hideSoftInput();
                    }
                    return false;
                }
            });
            // The adapter is handed this controller's list; every change made to that list here is
            // followed by a notify call on the adapter.
            m_UserListAdapter = new UserListAdapter(iMeetingApp.getInstance().getMainActivity(), m_UserListUsersArray, this);
            lv.setAdapter(m_UserListAdapter);

            // Starts in normal mode, so the large-meeting placeholder is detached as the empty
            // view and hidden; onMeetingModeNotify swaps it back in when needed.
            RelativeLayout layout = (RelativeLayout) m_Pager_UserListView.findViewById(R.id.userlist_content_largemeeting);
            lv.setEmptyView(null);
            layout.setVisibility(View.GONE);
            m_UserListAdapter.m_OwnerListView = lv;
        }
        m_UserListAdapter.startTimer();
        startTimer();

        // In teacher phone mode the count block shows only in one-to-one mode. Otherwise it is
        // shown, but updateOnlineCount can change this on each one-second refresh.
        if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
            m_Pager_UserListView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t));
            ((TextView) m_Pager_UserListView.findViewById(R.id.userlist_usernum_numtext)).setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue_t));
            // Show user Num
            if (GlobalSetting.getInstance().isOneToOneMode()) {
                final View v = m_Pager_UserListView.findViewById(R.id.userlist_usernum_block);
                if( v.getVisibility() != View.VISIBLE )
                    v.setVisibility(View.VISIBLE);
            } else {
                final View v = m_Pager_UserListView.findViewById(R.id.userlist_usernum_block);
                if( v.getVisibility() != View.GONE )
                    v.setVisibility(View.GONE);
            }
        }
        else {
            ((TextView) m_Pager_UserListView.findViewById(R.id.userlist_usernum_numtext)).setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue));
            // Show user Num
            final View v = m_Pager_UserListView.findViewById(R.id.userlist_usernum_block);
            if( v.getVisibility() != View.VISIBLE )
                v.setVisibility(View.VISIBLE);
        }
    }

    public void unRegister() {
        SyncMgr.getInstance().unRegisterMsgStation(this);
    }

    /**
     * Unregistering first stops new broadcasts from refilling the set, and stopping both timers
     * stops doRefreshChangedUserList from repopulating the list after it is cleared here.
     */
    public void leaveMeeting() {
        unRegister();
        stopTimer();
        m_UserListAdapter.stopTimer();
        m_UserListUsersArray.clear();
        m_UserListAdapter.onNotifyDataSetChanged();
    }

    public void notifyDataSetChanged(boolean bRestorePos) {
        m_UserListAdapter.onNotifyDataSetChanged(bRestorePos);
    }

    public void saveItemPositions() {
        m_UserListAdapter.saveItemPositions();
    }

    /**
     * Runs one tick by hand, exactly as if the timer had delivered message 1000, so the counter
     * advances as well.
     */
    public void onTimer() {
        onTimer(1000);
    }

    private void startTimer() {
        // Cancels any earlier timer so a repeated initOnCreate never leaves two timers ticking
        // into the same counter.
        if (m_flashTimer != null) {
            m_flashTimer.cancel();
            m_flashTimer = null;
        }
        if (m_flashTimer == null) {
            m_flashTimer = new Timer();
        }

        // The Handler binds to the looper of the thread calling startTimer, so onTimer and its
        // view updates run there rather than on the Timer's background thread.
        m_timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000: {
                        onTimer( msg.what);
                    }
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

        // First run after 100 ms, then every 100 ms; ten ticks give the one-second refresh in
        // onTimer.
        if (m_flashTimer != null && m_timerTask != null)
            m_flashTimer.schedule(m_timerTask, 100, 100);
    }

    private void stopTimer() {
        if (m_flashTimer != null) {
            m_flashTimer.cancel();
            m_flashTimer = null;
        }
    }

    /**
     * Each tick picks a voice frame and works out which of presenter and host should animate. It
     * redraws the top block only when an animation is running or has just stopped.
     */
    private void onTimer(int what) {
        m_nTimerCounter ++;

        // With 100 ms ticks, counter values 10, 20, 30… fire the one-second work.
        if (m_nTimerCounter % 10 == 0) {
            onTimer1sec();
        }

        AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
        int[] nUserIDs = new int[10];
        // The returned count bounds the loop below, so only the filled entries of the ten-slot
        // array are read.
        int nNum = avEngine.GetSpeakerUsers(nUserIDs);

        // Cycle through the voice animation frames
        int nResID = 0;
        // Cycles four frames at one per tick, giving a 400 ms loop; for example counter 7 gives 7
        // % 4 = 3 and picks icon_user_voice04.
        if (m_nTimerCounter % 4 == 0)
            nResID = R.drawable.icon_user_voice01;
        else if (m_nTimerCounter % 4 == 1)
            nResID = R.drawable.icon_user_voice02;
        else if (m_nTimerCounter % 4 == 2)
            nResID = R.drawable.icon_user_voice03;
        else if (m_nTimerCounter % 4 == 3)
            nResID = R.drawable.icon_user_voice04;

        // Records whether an animation was showing before this tick, so a speaker who just fell
        // silent is redrawn once with the status icon.
        boolean bOldHavePresenterAnimate = false;
        boolean bOldHaveHostAnimate = false;
        if (m_nPresenterFlashResID != 0) {
            bOldHavePresenterAnimate = true;
        }
        if (m_nHostFlashResID != 0) {
            bOldHaveHostAnimate = true;
        }
        m_nPresenterFlashResID = 0;
        m_nHostFlashResID = 0;
        // A remote presenter or host animates only while the audio engine lists them as speaking
        // and their audio state is STATE_ENABLED.
        for (int j = 0; j < nNum; j++) {
            if (m_dwPresenterUserID == nUserIDs[j]) {
                UserMgr.UserMediaState nAudioState = UserMgr.getInstance().getAudioState(m_dwPresenterUserID);
                if(nAudioState == UserMgr.UserMediaState.STATE_ENABLED) {
                    m_nPresenterFlashResID = nResID;
                }
            } else if (m_dwHostUserID == nUserIDs[j]) {
                UserMgr.UserMediaState nAudioState = UserMgr.getInstance().getAudioState(m_dwHostUserID);
                if(nAudioState == UserMgr.UserMediaState.STATE_ENABLED) {
                    m_nHostFlashResID = nResID;
                }
            }
        }

        // The local user is not judged from the speaker list; it animates when the mic was
        // recently used, mic permission is granted, and the audio state reported for ID 0 is
        // STATE_ENABLED.
        boolean bCanFlash = AudioMgr.getInstance().isRecentlyMICUsing() && VPUtils.getMicPermissionResult();
        if( bCanFlash ) {
            UserMgr.UserMediaState nAudioState = UserMgr.getInstance().getAudioState(0);
            bCanFlash = nAudioState == UserMgr.UserMediaState.STATE_ENABLED;
        }
        if (m_dwPresenterUserID == MeetingMgr.myUserID() && bCanFlash) {
            m_nPresenterFlashResID = nResID;
        }
        if (m_dwHostUserID == MeetingMgr.myUserID() && bCanFlash) {
            m_nHostFlashResID = nResID;
        }

        // When nobody is animating and nobody just stopped, the top block is left alone, so idle
        // ticks cost no view work.
        if ((m_nPresenterFlashResID != 0) ||
                (m_nHostFlashResID != 0) ||
                (bOldHavePresenterAnimate && m_nPresenterFlashResID == 0) || (bOldHaveHostAnimate && m_nHostFlashResID == 0)) {
            setTopBlock();
        }
    }

    /**
     * Runs once per second from the tick counter; the list rebuild happens only if the dirty flag
     * was raised since the last rebuild.
     */
    private void onTimer1sec() {
        doRefreshChangedUserList();
        updateOnlineCount();
    }

    /**
     * A negative count from UserMgr hides the count block; zero or more is shown as the number.
     */
    public void updateOnlineCount() {
        int nValue = UserMgr.getInstance().getServerUserCountForShow();

        if (nValue >= 0) {
            ((TextView) m_Pager_UserListView.findViewById(R.id.userlist_usernum_numtext)).setText(String.valueOf(nValue));
            final View v = m_Pager_UserListView.findViewById(R.id.userlist_usernum_block);
            if( v.getVisibility() != View.VISIBLE )
                v.setVisibility(View.VISIBLE);
        } else {
            final View v = m_Pager_UserListView.findViewById(R.id.userlist_usernum_block);
            if( v.getVisibility() != View.GONE )
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the cached presenter and host IDs first, because the click handlers and the tick
     * logic compare against them. It then redraws each side from its user data, falling back to an
     * empty status of 0 when no data exists.
     */
    public void setTopBlock() {
        m_dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
        m_dwHostUserID = UserMgr.getInstance().getHostUserID();

        UserMgr.UserInfoData PresenterInfoData = UserMgr.getInstance().getUserDataByID(m_dwPresenterUserID);
        UserMgr.UserInfoData HostInfoData = UserMgr.getInstance().getUserDataByID(m_dwHostUserID);

        int nStatus;
        if (PresenterInfoData != null) {
            nStatus = UserStatusMgr.getInstance().getUserStatus(m_dwPresenterUserID);
            setCameraBtnByStatus(m_presenter_camera_btn, nStatus);
            // A non-zero flash frame set by onTimer takes priority over the status-based mic icon.
            if (m_nPresenterFlashResID != 0) {
                m_presenter_mic_btn.setImageResource(m_nPresenterFlashResID);
            } else {
                setMicBtnByStatus(m_presenter_mic_btn, nStatus);
            }
            // Role 4: presenter
            SetUserNickNameTextView(PresenterInfoData.m_NickName, (short) 4);
            // The presenter's call button is shown only to the host; the host's call button below
            // is shown only to the presenter.
            if (MeetingMgr.myUserID() == m_dwHostUserID) {
                m_presenter_usercall_btn.setVisibility(View.VISIBLE);
            } else {
                m_presenter_usercall_btn.setVisibility(View.GONE);
            }
        } else {
            // Status 0 has bit 0x40 clear, so setMicBtnByStatus makes the mic icon invisible, and
            // the name area shows the offline text.
            nStatus = 0;
            setCameraBtnByStatus(m_presenter_camera_btn, nStatus);
            setMicBtnByStatus(m_presenter_mic_btn, nStatus);
            SetUserNickNameTextView("", (short) 4);
            m_presenter_usercall_btn.setVisibility(View.GONE);
        }

        if (HostInfoData != null) {
            nStatus = UserStatusMgr.getInstance().getUserStatus(m_dwHostUserID);
            setCameraBtnByStatus(m_host_camera_btn, nStatus);
            if (m_nHostFlashResID != 0) {
                m_host_mic_btn.setImageResource(m_nHostFlashResID);
            } else {
                setMicBtnByStatus(m_host_mic_btn, nStatus);
            }
            // Role 8: host
            SetUserNickNameTextView(HostInfoData.m_NickName, (short) 8);
            if (MeetingMgr.myUserID() == m_dwPresenterUserID) {
                m_host_usercall_btn.setVisibility(View.VISIBLE);
            } else {
                m_host_usercall_btn.setVisibility(View.GONE);
            }
            View v = m_Pager_UserListView.findViewById(R.id.userlist_host_layout);
            if( v.getVisibility() != View.VISIBLE )
                v.setVisibility(View.VISIBLE);
        } else {
            nStatus = 0;

            setCameraBtnByStatus(m_host_camera_btn, nStatus);
            setMicBtnByStatus(m_host_mic_btn, nStatus);
            SetUserNickNameTextView("", (short) 8);
            m_host_usercall_btn.setVisibility(View.GONE);
            // Unlike the presenter row, the whole host row is hidden when there is no host data.
            View v = m_Pager_UserListView.findViewById(R.id.userlist_host_layout);
            if( v.getVisibility() != View.GONE )
                v.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the label for the presenter (role 4) or host (role 8); any other role returns without
     * touching a view. An empty nickname gives the bracketed role name plus the offline text in
     * hint colour. Otherwise it gives "name (role)", plus the local marker when that ID is this
     * user.
     */
    private void SetUserNickNameTextView (String strUserNickName, short nRole) {
        int nTextColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);
        if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
            nTextColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_w);
        }
        TextView nickNameTextView;
        int nUserID = 0;
        if (nRole == 4) {
            nUserID = m_dwPresenterUserID;
            nickNameTextView = m_presenter_username_textview;
        } else if (nRole == 8) {
            nUserID = m_dwHostUserID;
            nickNameTextView = m_host_username_textview;
        } else {
            return;
        }
        String strRoleName = PrivilegeMgr.getInstance().getRoleName(nRole);
        String strResultText;
        if (strUserNickName.isEmpty()) {
            strResultText = "【" + strRoleName + "】" + "不在线";
            if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                nTextColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_m);
            } else {
                nTextColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_hint);
            }
        } else {
            strResultText = strUserNickName + " (" + strRoleName + ")";
            if (nUserID == MeetingMgr.myUserID()) {
                strResultText += "(本机)";
            }
        }
        nickNameTextView.setTextColor(nTextColor);
        nickNameTextView.setText(strResultText);
    }



    public void notifyNeedsRefresh() {
        m_UserListAdapter.onNotifyDataSetChanged();
    }


    private void onPresenterUsercallClicked() {

    }

    private void onHostUsercallClicked() {
        MeetingMgr.getInstance().callHost();
    }


    /**
     * Hides the camera button whatever status is passed.
     */
    public static void setCameraBtnByStatus(ImageView btnCamera, int nUserStatus) {
        btnCamera.setVisibility(View.GONE);
    }

    // Status bit 0x40: has audio device, bit 1: audio opened
    public static void setMicBtnByStatus(ImageView btnMic, int nUserStatus) {
        // For example status 0x41 shows icon_user_mic_sel, 0x40 shows icon_user_mic, and 0x01
        // makes the button invisible. INVISIBLE rather than GONE keeps the row's layout from
        // shifting.
        if ((nUserStatus & 0x40) == 64) {
            if ((nUserStatus & 1) == 1) {
                btnMic.setImageResource(R.drawable.icon_user_mic_sel);
            } else {
                btnMic.setImageResource(R.drawable.icon_user_mic);
            }
            btnMic.setVisibility(View.VISIBLE);
        } else {
            btnMic.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {

        // Message 13 carries a UserStatusChange in Obj. Only the two bits below trigger a list
        // refresh, for example old 0x40 to new 0x41 flips the opened bit. The top block is redrawn
        // for host or presenter whatever changed.
        if( uMessage == 13 ) {
            int dwUserID = wParam;
            UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange) Obj;
            boolean bNewHasAudioDevice = false;
            boolean bOldHasAudioDevice = false;
            boolean bNewAudioOpened = false;
            boolean bOldAudioOpened = false;

            // Refresh the list only when the audio device or audio open state changed
            if( (USC.dwStatus & 0x40) == 64 )
                bNewHasAudioDevice = true;
            if( (USC.dwOldStatus & 0x40) == 64 )
                bOldHasAudioDevice = true;

            if( (USC.dwStatus & 1) == 1 )
                bNewAudioOpened = true;
            if( (USC.dwOldStatus & 1) == 1 )
                bOldAudioOpened = true;

            if( bNewHasAudioDevice != bOldHasAudioDevice || bNewAudioOpened != bOldAudioOpened )
                notifyNeedsRefresh();

            if (dwUserID == m_dwHostUserID
                    || dwUserID == m_dwPresenterUserID) {
                setTopBlock();
            }


        } else if( uMessage == 1 ) {
            int dwUserID = wParam;
            onUserJoin(dwUserID);
        } else if( uMessage == 3 ) {
            int dwUserID = wParam;
            onUserLeave(dwUserID);
        }else if (uMessage == 11) {
            boolean bNeedDeleteFromUserList = false;
            int dwUserID = wParam;
            setTopBlock();
            if (dwUserID == MeetingMgr.myUserID()) {
                bNeedDeleteFromUserList = true;
            } else if (dwUserID == m_dwPresenterUserID
                    || dwUserID == m_dwHostUserID) {
                bNeedDeleteFromUserList = true;
            } else {
                Short sUserRole = UserMgr.getInstance().getUserRole(dwUserID);
                // Only roles 2, 64 and 128 are kept in the user list
                if (sUserRole != 2
                        && sUserRole != 64
                        && sUserRole != 128) {
                    bNeedDeleteFromUserList = true;
                }
            }
            if (bNeedDeleteFromUserList) {
                setTopBlock();
                if (m_UserListUsersSetDelayShow.contains((Integer)dwUserID)) {
                    this.deleteUserIDFromSortedSet(dwUserID, m_UserListUsersSetDelayShow);
                }
            } else {
                onUserJoin(dwUserID);
            }

        } else if( uMessage == 12) {
            int nOldMeetingMode = wParam;
            int nNewMeetingMode = MeetingMgr.getInstance().m_MeetingMode;
            VPLog.logI(" BWM_Meeting_Mode_Change %d->%d", nOldMeetingMode, nNewMeetingMode);
            onMeetingModeNotify();
        }
    }

    /**
     * Large meeting mode empties the list and shows the placeholder as the empty view. The set
     * keeps being maintained meanwhile. Returning to normal mode raises the dirty flag, so the
     * next one-second refresh rebuilds the list from the set.
     */
    public void onMeetingModeNotify() {
        boolean m_bLastLargeMeetingMode = this.m_bLastLargeMeetingMode;
        this.m_bLastLargeMeetingMode = MeetingMgr.getInstance().isLargeMeetingMode();

        if( this.m_bLastLargeMeetingMode ) {
            m_UserListUsersArray.clear();
            notifyNeedsRefresh();

            ListView lv = (ListView) m_Pager_UserListView.findViewById(R.id.userlist_content_list);
            RelativeLayout layout = (RelativeLayout) m_Pager_UserListView.findViewById(R.id.userlist_content_largemeeting);
            lv.setEmptyView(layout);
        }
        else {
            m_bUserListSetChanged = true;
            notifyNeedsRefresh();
            ListView lv = (ListView) m_Pager_UserListView.findViewById(R.id.userlist_content_list);
            RelativeLayout layout = (RelativeLayout) m_Pager_UserListView.findViewById(R.id.userlist_content_largemeeting);
            lv.setEmptyView(null);
            layout.setVisibility(View.GONE);
        }
    }

    private void onUserJoin(int dwUserID) {

        // Users already in the set are skipped, and only roles 2, 64 and 128 are added; other
        // roles never reach the list.
        if (!m_UserListUsersSetDelayShow.contains(dwUserID)) {
            Short sUserRole = UserMgr.getInstance().getUserRole(dwUserID);
            if( sUserRole == 2
                    || sUserRole == 64
                    || sUserRole == 128 ) {
                this.addUserIDToSortedSet(dwUserID, m_UserListUsersSetDelayShow);
            }
        }
    }

    private void onUserLeave(int dwUserID) {

        // The top block is refreshed on a presenter or host leave even though those users are
        // never in the set.
        if (m_UserListUsersSetDelayShow.contains(dwUserID)) {
            this.deleteUserIDFromSortedSet(dwUserID, m_UserListUsersSetDelayShow);
        }

        if (m_dwHostUserID == dwUserID
                || m_dwPresenterUserID == dwUserID) {
            setTopBlock();
        }
    }

    /**
     * Both helpers raise the dirty flag so the next one-second refresh copies the set into the
     * adapter's list. Lookup, add and remove use the comparator, so they depend on the nickname
     * UserMgr returns at that moment.
     */
    private void addUserIDToSortedSet(int dwUserID, SortedSet<Integer> usersSet) {
        m_bUserListSetChanged = true;
        usersSet.add((Integer) dwUserID);
    }

    private void deleteUserIDFromSortedSet(int dwUserID, SortedSet<Integer> usersSet) {
        m_bUserListSetChanged = true;
        usersSet.remove((Integer) dwUserID);
    }

    private void doRefreshChangedUserList() {

        if (m_bUserListSetChanged) {
            // In large meeting mode the flag is left raised, so the list is cleared on each
            // refresh and rebuilt as soon as normal mode returns.
            if( m_bLastLargeMeetingMode ) {
                m_UserListUsersArray.clear();
                m_UserListAdapter.onNotifyDataSetChanged(false);

                ListView lv = (ListView) m_Pager_UserListView.findViewById(R.id.userlist_content_list);
                RelativeLayout layout = (RelativeLayout) m_Pager_UserListView.findViewById(R.id.userlist_content_largemeeting);
                lv.setEmptyView(layout);
            }
            else {
                ListView lv = (ListView) m_Pager_UserListView.findViewById(R.id.userlist_content_list);
                RelativeLayout layout = (RelativeLayout) m_Pager_UserListView.findViewById(R.id.userlist_content_largemeeting);
                lv.setEmptyView(null);
                layout.setVisibility(View.GONE);
                m_bUserListSetChanged = false;
                // Positions are saved before clearing so the notify with true below can restore
                // the scroll place after the refill.
                m_UserListAdapter.saveItemPositions();
                m_UserListUsersArray.clear();

                Integer[] tmp = {};
                // Passing a zero-length array makes toArray allocate one of the right size; the
                // result is already in comparator order, so the list needs no further sort.
                Integer[] result = m_UserListUsersSetDelayShow.toArray(tmp);
                Collections.addAll(m_UserListUsersArray, result);

                // Resets the call counter so it counts only comparisons made after this rebuild.
                this.m_SortedSetComparator.m_nCompareTimes = 0;
                m_UserListAdapter.onNotifyDataSetChanged(true);
            }
        }
    }



    /**
     * Orders user IDs by nickname, falling back to UserMgr's name lookup when no user data exists.
     * Equal names are ordered by ID, so the TreeSet never treats two users as duplicates: "Li"
     * with ID 3 sorts before "Li" with ID 5.
     */
    class SortComparator implements java.util.Comparator {
        public int m_nCompareTimes = 0;
        @Override
        public int compare(Object lhs, Object rhs) {
            ++ m_nCompareTimes;
            Integer dwUserIDLeft = (Integer) lhs;
            Integer dwUserIDRight = (Integer) rhs;
            UserMgr.UserInfoData InfoLeft = UserMgr.getInstance().getUserDataByID(dwUserIDLeft.intValue());
            UserMgr.UserInfoData InfoRight = UserMgr.getInstance().getUserDataByID(dwUserIDRight.intValue());

            String strNickNameLeft;
            String strNickNameRight;
            if (InfoLeft == null) {
                strNickNameLeft = UserMgr.getInstance().getUserNickNameByUserID(dwUserIDLeft);
            } else {
                strNickNameLeft = InfoLeft.m_NickName;
            }
            if (InfoRight == null) {
                strNickNameRight = UserMgr.getInstance().getUserNickNameByUserID(dwUserIDRight);
            } else {
                strNickNameRight = InfoRight.m_NickName;
            }

            int nResult = strNickNameLeft.compareTo(strNickNameRight);
            if (nResult == 0) {
                if (dwUserIDLeft.intValue() > dwUserIDRight.intValue()) nResult = 1;
                else if (dwUserIDLeft.intValue() < dwUserIDRight.intValue()) nResult = -1;
            }
            return nResult;
        }
    };




    private View m_View = null;
    private View m_Pager_UserListView = null;

    /**
     * The rows the adapter displays. It is rebuilt wholesale from the sorted set and emptied in
     * large meeting mode and on leave.
     */
    private List<Integer> m_UserListUsersArray = new ArrayList<>();

    //User List
    private SortedSet<Integer> m_UserListUsersSetDelayShow = null;
    private SortComparator m_SortedSetComparator = new SortComparator();
    /**
     * Dirty flag raised by every add or remove and by leaving large mode, and cleared only by a
     * normal-mode rebuild.
     */
    private boolean m_bUserListSetChanged = false;

    private UserListAdapter m_UserListAdapter = null;

    /**
     * Cached by setTopBlock; read by the mic click handlers, the tick logic and broadcast
     * handling, so they follow the last refresh.
     */
    private int m_dwPresenterUserID = 0;
    private int m_dwHostUserID = 0;

    private ImageView m_presenter_camera_btn;
    private ImageView m_presenter_mic_btn;
    private ImageView m_host_camera_btn;
    private ImageView m_host_mic_btn;
    private ImageView m_presenter_usercall_btn;
    private ImageView m_host_usercall_btn;

    private TextView m_presenter_username_textview;
    private TextView m_host_username_textview;

    /**
     * Current voice frame for each side, or 0 when that side is not animating; setTopBlock draws
     * it instead of the status icon.
     */
    private int m_nPresenterFlashResID = 0;
    private int m_nHostFlashResID = 0;
    private Timer m_flashTimer= null;
    private TimerTask m_timerTask= null;
    private Handler m_timerHandler = null;
    /**
     * Incremented once per tick. It drives both the one-second cadence (multiples of 10) and the
     * frame choice (remainder of 4).
     */
    private int m_nTimerCounter = 0;

    /**
     * Mode seen at the last meeting-mode broadcast; doRefreshChangedUserList uses it to decide
     * between clearing and rebuilding.
     */
    private boolean m_bLastLargeMeetingMode = false;
}
