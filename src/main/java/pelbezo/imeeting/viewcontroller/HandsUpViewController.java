/*
 * Drives the hands-up tab of a meeting screen: a list of users with raised hands, a count, a
 * button that lowers every hand, and a switch that allows or blocks raising hands. initOnCreate
 * wires the views and registers with HandsUpMgr and SyncMgr, and later changes come back through
 * notifyNeedsRefresh and onSetWindowStatus. setTopBlock runs a small state machine in
 * m_AllHandsDownBtnState. When the count drops to zero, the lower-all button stays visible for
 * five seconds, fades for one second, and is then hidden. The allow switch is a shared window
 * status named "AHU" that is read, flipped and written back through SyncMgr.
 */
package pelbezo.imeeting.viewcontroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.handsup.HandsUpAdapter;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * Registered as a window-sync listener in initOnCreate; unRegister must be called to remove it and
 * to stop the adapter's timer.
 */
public class HandsUpViewController implements SyncMgr.IWindowSync {
    private View m_View = null;
    private View m_Pager_HandsUpView = null;
    private HandsUpAdapter m_HandsUpAdapter = null;

    /**
     * Holds one of the AHDBS_* values and is changed only on the UI thread, by setTopBlock and by
     * the delayed fade callbacks it posts. It is public, so outside code can also read or reset
     * it.
     */
    public int m_AllHandsDownBtnState = AHDBS_Hide;
    public static final int AHDBS_HaveHandsUp = 1;
    public static final int AHDBS_Hide = 2;
    public static final int AHDBS_NeedShow = 3;
    public static final int AHDBS_Showing = 4;
    public static final int AHDBS_Fading = 5;
    public static final int AHDBS_FadeDone = 6;
    private IMainActivity.ITabViewCallBack m_ITabViewCallBack = null;

    /**
     * The view pager is fetched and both registrations are made before setTopBlock runs, because
     * setTopBlock looks up views inside m_Pager_HandsUpView. Calling this method again
     * re-registers and restarts the timer but keeps the existing adapter.
     */
    public void initOnCreate(View Module_MainView) {
        IMainActivity MainActivity = iMeetingApp.getInstance().getIMainActivity();
        m_View = Module_MainView;
        m_Pager_HandsUpView = MainActivity.getHandsUpViewPager();
        HandsUpMgr.getInstance().setVC(this);
        SyncMgr.getInstance().registerWindowSync(this);

        // init all hand down btn
        setTopBlock();
        if (m_HandsUpAdapter == null) {
            // The adapter, list touch handler and empty view are set up only on the first call,
            // guarded by the null check on m_HandsUpAdapter.
            ListView lv = (ListView) m_Pager_HandsUpView.findViewById(R.id.handsup_content_list);
            // hide soft input when the list is touched
            lv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false after hiding the keyboard leaves the touch unconsumed, so
                    // the list still scrolls and handles item taps normally.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        iMeetingApp.getInstance().hideSoftInput();
                    }
                    return false;
                }
            });
            // The adapter is given the manager's own users list, so it shows whatever HandsUpMgr
            // holds at each data-set refresh.
            m_HandsUpAdapter = new HandsUpAdapter(iMeetingApp.getInstance().getMainActivity(),
                    HandsUpMgr.getInstance().getHandsUpUsersList(), this);
            lv.setAdapter(m_HandsUpAdapter);
            // set no user view
            RelativeLayout layout = (RelativeLayout) m_Pager_HandsUpView.findViewById(R.id.handsup_content_nouser);
            // With zero hands up, the list shows the no-user layout in place of empty rows.
            lv.setEmptyView(layout);
            m_HandsUpAdapter.m_OwnerListView = lv;
        }
        // Called on every initOnCreate, including repeat calls; stopTimer in unRegister is its
        // counterpart.
        m_HandsUpAdapter.startTimer();
        // init allow button
        ImageView allowbtn = (ImageView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_btn);
        allowbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickHandsUpAllowBtn();
            }
        });
        // adjustViewForPhone
        adjustViewForPhone();
    }

    /**
     * Restyles sizes, colours and margins only in teacher phone mode; in every other mode the
     * layout's own styling is kept.
     */
    private void adjustViewForPhone() {
        if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
            m_Pager_HandsUpView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            m_Pager_HandsUpView.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t));
            // topblock
            View handsup_topblock = m_Pager_HandsUpView.findViewById(R.id.handsup_topblock);
            // The width argument is 0 and the height is 48 dp converted to pixels; what 0 means
            // depends on VPUtils.setViewSize.
            VPUtils.setViewSize(handsup_topblock, 0, VPUtils.dip2px(48));

            // handsup_topblock_text1
            TextView handsup_topblock_text1 = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_text1);
            VPUtils.setViewMarge(handsup_topblock_text1, VPUtils.dip2px(10), 0, 0, 0);
            handsup_topblock_text1.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_text_l));
            // handsup_content_nouser_text
            TextView pNoUserTextVew = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_content_nouser_text);
            pNoUserTextVew.setTextSize(13);
            VPUtils.setViewMarge(pNoUserTextVew, 0, VPUtils.dip2px(15), 0, 0);
            // handsup_topblock_handsup_num
            TextView handsup_topblock_handsup_num = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsup_num);
            handsup_topblock_handsup_num.setTextColor(iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue_t));
            // line
            View handsup_topblock_bottom_dottedline = m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_bottom_dottedline);
            VPUtils.setViewSize(handsup_topblock_bottom_dottedline, 0, 1);
            handsup_topblock_bottom_dottedline.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_splitline_t));
            // handsup_content_nouser
            View nouserimage = m_Pager_HandsUpView.findViewById(R.id.handsup_content_nouser_image);
            nouserimage.setBackgroundResource(R.drawable.img_hands_nocontents_t);
        }
    }

    /**
     * Re-evaluated on every refresh. A count of zero walks the state machine, and a positive count
     * forces HaveHandsUp with full opacity. Example: count 3 sets HaveHandsUp. A later call with
     * count 0 moves to NeedShow and recurses once, which shows the button and sets Showing. Five
     * seconds later the state becomes Fading. When the fade ends, a call sets FadeDone, and the
     * recursion it triggers hides the views and returns the state to Hide.
     */
    private void setTopBlock() {
        int nHandsUpNum = HandsUpMgr.getInstance().getHandsUpUsersList().size();
        ImageButton allHandsDownBtn = (ImageButton) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsdown_btn);
        TextView allHandsDownText = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsdown_text);
        Button allHandsDownBtnT = (Button) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handclear_btn);
        TextView allHandsDownTextT = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsclear_text);
        // hands up num
        TextView handsUpNumText = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsup_num);
        handsUpNumText.setText(String.valueOf(nHandsUpNum));
        // No hands up, so the lower-all controls switch to their "already lowered" text and icon,
        // and the phone button is disabled.
        if (nHandsUpNum == 0) {
            allHandsDownText.setText("已取消所有人举手");
            allHandsDownTextT.setText("已取消所有人举手并清空语音");
            allHandsDownBtn.setImageResource(R.drawable.icon_l_hands_sel);
            allHandsDownBtnT.setEnabled(false);
            // judge hands down mode
            if (m_AllHandsDownBtnState == AHDBS_HaveHandsUp) {
                // The recursive call enters the NeedShow branch right away, so the button appears
                // in the same refresh that saw the count reach zero.
                m_AllHandsDownBtnState = AHDBS_NeedShow;
                setTopBlock();
            }
            else if (m_AllHandsDownBtnState == AHDBS_Hide) {
                // The Hide state with zero hands up hides both pad and phone variants of the
                // lower-all controls.
                if (allHandsDownText.getVisibility() != View.INVISIBLE) {
                    allHandsDownText.setVisibility(View.INVISIBLE);
                }
                if (allHandsDownBtn.getVisibility() != View.INVISIBLE) {
                    allHandsDownBtn.setVisibility(View.INVISIBLE);
                }
                // for T, hide hands clear
                if (allHandsDownTextT.getVisibility() != View.INVISIBLE) {
                    allHandsDownTextT.setVisibility(View.INVISIBLE);
                }
                if (allHandsDownBtnT.getVisibility() != View.INVISIBLE) {
                    allHandsDownBtnT.setVisibility(View.INVISIBLE);
                }
                // teacher's allow operation
                if (UserMgr.getInstance().isPresenter()) {
                    // Only the presenter gets the allow switch and its tip back when nothing is
                    // pending.
                    ImageButton allowbtn = (ImageButton) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_btn);
                    if (allowbtn.getVisibility() != View.VISIBLE) {
                        allowbtn.setVisibility(View.VISIBLE);
                    }
                    TextView allowtip = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_text);
                    if (allowtip.getVisibility() != View.VISIBLE) {
                        allowtip.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (m_AllHandsDownBtnState == AHDBS_NeedShow) {
                // show button
                if (iMeetingApp.getInstance().isTeacherPadMode()) {
                    // Which variant is shown depends on the mode: the image button and text in
                    // teacher pad mode, the clear button and text in teacher phone mode, and
                    // neither in any other mode.
                    if (allHandsDownText.getVisibility() != View.VISIBLE) {
                        allHandsDownText.setVisibility(View.VISIBLE);
                    }
                    if (allHandsDownBtn.getVisibility() != View.VISIBLE) {
                        allHandsDownBtn.setVisibility(View.VISIBLE);
                    }
                }
                else if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                    if (allHandsDownTextT.getVisibility() != View.VISIBLE) {
                        allHandsDownTextT.setVisibility(View.VISIBLE);
                    }
                    if (allHandsDownBtnT.getVisibility() != View.VISIBLE) {
                        allHandsDownBtnT.setVisibility(View.VISIBLE);
                    }
                }
                // change state
                m_AllHandsDownBtnState = AHDBS_Showing;
                // hide after 5s
                Handler handler = new Handler();
                // The Handler above was created with no arguments, so this runnable runs on the
                // looper of the thread that called setTopBlock, which must have one. If a new hand
                // is raised within the five seconds, the state has left Showing and the runnable
                // does nothing.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // fade 1s
                        if (m_AllHandsDownBtnState == AHDBS_Showing) {
                            // Setting Fading first makes any setTopBlock call during the
                            // one-second fade fall into the empty Showing/Fading branch, so the
                            // views are left as they are.
                            m_AllHandsDownBtnState = AHDBS_Fading;
                            TextView allHandsDownText = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsdown_text);
                            ImageButton allHandsDownBtn = (ImageButton) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_handsdown_btn);
                            // Only the pad-mode views are faded. The listener hides them only if
                            // nothing changed the state during the animation.
                            allHandsDownText.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // can change it to hide
                                    if (m_AllHandsDownBtnState == AHDBS_Fading) {
                                        m_AllHandsDownBtnState = AHDBS_FadeDone;
                                        setTopBlock();
                                    }
                                }
                            });
                            // A listener set this way stays on the view's animator until it is
                            // replaced, so later alpha animations on this button also call it.
                            // Unlike the text listener, this one calls setTopBlock even when the
                            // state is no longer Fading.
                            allHandsDownBtn.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // can change it to hide
                                    if (m_AllHandsDownBtnState == AHDBS_Fading) {
                                        m_AllHandsDownBtnState = AHDBS_FadeDone;
                                    }
                                    // When the text listener has already moved the state to Hide,
                                    // this call runs the Hide branch, which re-hides the views and
                                    // re-shows the presenter's allow controls.
                                    setTopBlock();
                                }
                            });
                        }
                    }
                };
                // 5 * 1000 ms gives the five-second display before the fade starts.
                handler.postDelayed(runnable, 5 * 1000);
            }
            else if ((m_AllHandsDownBtnState == AHDBS_Showing) || (m_AllHandsDownBtnState == AHDBS_Fading)) {

            }
            else if (m_AllHandsDownBtnState == AHDBS_FadeDone) {
                // The fade has finished, so the controls are hidden and the state returns to Hide,
                // ready for the next time hands go up.
                if (allHandsDownText.getVisibility() != View.INVISIBLE) {
                    allHandsDownText.setVisibility(View.INVISIBLE);
                }
                // for T, hide hands clear
                if (allHandsDownTextT.getVisibility() != View.INVISIBLE) {
                    allHandsDownTextT.setVisibility(View.INVISIBLE);
                }
                if (allHandsDownBtn.getVisibility() != View.INVISIBLE) {
                    allHandsDownBtn.setVisibility(View.INVISIBLE);
                }
                if (allHandsDownBtnT.getVisibility() != View.INVISIBLE) {
                    allHandsDownBtnT.setVisibility(View.INVISIBLE);
                }
                // it should be hide
                m_AllHandsDownBtnState = AHDBS_Hide;
            }
        }
        else {
            // Any positive count resets the state, so a fade or pending runnable from an earlier
            // zero count is cancelled in effect. Alpha is restored to 1 because an earlier fade
            // may have left the views transparent.
            m_AllHandsDownBtnState = AHDBS_HaveHandsUp;
            allHandsDownBtnT.setEnabled(true);
            allHandsDownText.setText("点击取消所有举手");
            allHandsDownTextT.setText("清空将关闭所有人语音");
            allHandsDownBtn.setImageResource(R.drawable.icon_l_hands);

            // As in the NeedShow branch, the pad variant is shown in teacher pad mode and the
            // phone variant in teacher phone mode.
            if (iMeetingApp.getInstance().isTeacherPadMode()) {
                if (allHandsDownText.getVisibility() != View.VISIBLE) {
                    allHandsDownText.setVisibility(View.VISIBLE);
                }
                allHandsDownText.setAlpha(1.0f);
                if (allHandsDownBtn.getVisibility() != View.VISIBLE) {
                    allHandsDownBtn.setVisibility(View.VISIBLE);
                }
                allHandsDownBtn.setAlpha(1.0f);
            }
            else if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                if (allHandsDownTextT.getVisibility() != View.VISIBLE) {
                    allHandsDownTextT.setVisibility(View.VISIBLE);
                }
                allHandsDownText.setAlpha(1.0f);
                if (allHandsDownBtnT.getVisibility() != View.VISIBLE) {
                    allHandsDownBtnT.setVisibility(View.VISIBLE);
                }
                allHandsDownBtnT.setAlpha(1.0f);
            }
            // no matter host or presenter all not show allow hands up.
            if (UserMgr.getInstance().isPresenter()) {
                // While hands are up, the presenter's allow switch and tip are hidden; they return
                // through the Hide branch once the count is zero.
                ImageButton allowbtn = (ImageButton) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_btn);
                if (allowbtn.getVisibility() != View.INVISIBLE) {
                    allowbtn.setVisibility(View.INVISIBLE);
                }
                TextView allowtip = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_text);
                if (allowtip.getVisibility() != View.INVISIBLE) {
                    allowtip.setVisibility(View.INVISIBLE);
                }
            }
        }
        // A new listener is set on every setTopBlock call and replaces the previous one. The pad
        // button only lowers hands; the phone button below also closes every speaker.
        allHandsDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandsUpMgr.getInstance().allHandsDown();
                iMeetingApp.getInstance().showAppTips("已取消所有人举手");
            }
        });
        allHandsDownBtnT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandsUpMgr.getInstance().allHandsDown();
                AudioMgr.getInstance().closeAllSpeakers();
                iMeetingApp.getInstance().showAppTips("已取消所有人举手并清空语音");
            }
        });
    }

    /**
     * The top block is updated before the list, so the count and buttons reflect the same users
     * list the adapter then redraws.
     */
    public void notifyNeedsRefresh() {
        setTopBlock();
        m_HandsUpAdapter.onNotifyDataSetChanged();
    }

    /**
     * Until a callback is set, setHandsUpTip and clearHandsUpTip do nothing.
     */
    public void setITabViewCallBack(IMainActivity.ITabViewCallBack callBack) {
        m_ITabViewCallBack = callBack;
    }

    public void clearHandsUpTip() {
        if (m_ITabViewCallBack != null) {
            m_ITabViewCallBack.clearHandsUpTip();
        }
    }

    public void setHandsUpTip() {
        if (m_ITabViewCallBack != null) {
            m_ITabViewCallBack.setHandsUpTip();
        }
    }

    /**
     * Safe to call before the adapter exists, because of the null check.
     */
    public void unRegister() {
        SyncMgr.getInstance().unRegisterWindowSync(this);
        if (m_HandsUpAdapter != null)
            m_HandsUpAdapter.stopTimer();
    }

    /**
     * Flips the shared "AHU" status: a missing status or 0 becomes 1, and any positive value
     * becomes 0. Example: absent gives 1 (open); 1 gives 0 (closed); 0 gives 1.
     */
    private void onClickHandsUpAllowBtn() {
        boolean[] bStatusExists = new boolean[1];
        // The one-element array acts as an out parameter that tells whether the status has been
        // set at all.
        int dwStatus = SyncMgr.getInstance().getWindowStatus("AHU", bStatusExists);
        if (bStatusExists[0] && dwStatus > 0) {
            dwStatus = 0;
            iMeetingApp.getInstance().showAppTips("取消举手权限");
        }
        else {
            dwStatus = 1;
            iMeetingApp.getInstance().showAppTips("打开举手权限");
        }
        // The value is written first, then fireOnSetWindowStatus is called with the same name and
        // value.
        SyncMgr.getInstance().setWindowStatus("AHU", dwStatus);
        SyncMgr.getInstance().fireOnSetWindowStatus("AHU", dwStatus);
    }

    @Override
    public void onSetWindowStatus(String WndName, int dwStatus) {
        // compareTo == 0 is an exact, case-sensitive name match, so every other window name is
        // ignored. A positive status means raising hands is allowed.
        if (WndName.compareTo("AHU") == 0) {
            ImageButton allowBtn = (ImageButton) m_Pager_HandsUpView.findViewById(R.id.handsup_topblock_allow_btn);
            TextView pNoUserTextVew = (TextView) m_Pager_HandsUpView.findViewById(R.id.handsup_content_nouser_text);
            // The switch icon follows the same pad and phone split as the top block; in any other
            // mode only the empty-list text changes.
            if (dwStatus > 0) {
                if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                    allowBtn.setImageResource(R.drawable.icon_switch_on_t);
                }
                else if (iMeetingApp.getInstance().isTeacherPadMode()) {
                    allowBtn.setImageResource(R.drawable.icon_switch_on);
                }
                pNoUserTextVew.setText("暂时没人举手");
            }
            else {
                if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
                    allowBtn.setImageResource(R.drawable.icon_switch_off_t);
                }
                else if (iMeetingApp.getInstance().isTeacherPadMode()) {
                    allowBtn.setImageResource(R.drawable.icon_switch_off);
                }
                pNoUserTextVew.setText("当前未开启举手功能");
            }
        }
    }

    /**
     * This controller reacts only to window status, so the remaining SyncMgr callbacks have empty
     * bodies here.
     */
    @Override
    public void onSetMeetingMode(byte dwMeetingMode) {
    }

    @Override
    public void onUserPrivilegeChange(int dwUserID) {
    }

    @Override
    public void onChairManChange(boolean bOldChairManIsMe) {

    }

    @Override
    public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
    }

    @Override
    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {

    }
}
