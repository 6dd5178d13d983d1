/*
 * Runs the student's side of a roll call. It shows a confirm layer in the shared mask box, sends a
 * ReplyNamingPDU when the student confirms or when the wait time runs out, and then closes the
 * layer. onStartRollcallConfirm resets the round's timestamps, switches the layer to its confirm
 * state and arms the timeout. A confirm click cancels that timeout, replies with the seconds
 * taken, switches to the success state and schedules a close 1.5 s later. Both timed runnables
 * share one Handler, and m_nLastRollCallAnswerTime is the gate that throttles replies from either
 * path.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pelbezo.common.HoverButton;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;

public class RollcallConfirmViewController {
    public static final int DurationTime = 500;

    /**
     * The two states that adjustUI switches between: the question with its button, and the success
     * picture with its text.
     */
    private static int STATE_ROLLCALL_CONFIRM = 1;
    private static int STATE_ROLLCALL_SUCCESS = 2;

    private IMainActivity m_pIMainActivity = null;
    private View m_View = null;
    private ViewGroup m_ViewBox = null;

    /**
     * Both are compared with 5000 and divided by 1000 below. The start time is the base for the
     * seconds sent in a reply; the answer time gates how often replies go out.
     */
    private long m_nLastRollcallStartTime = 0;
    private long m_nLastRollCallAnswerTime = 0;

    Handler m_pRollcallTimeoutHandler = new Handler();
    Runnable m_pRollcallTimeoutRunnable = new Runnable() {
        public void run() {
            long nowTime = VPUtils.getTickCount();
            // Both reply paths share this check, so within one roll call at most one reply goes out
            // per five seconds, whichever path sends it.
            if (nowTime - m_nLastRollCallAnswerTime > 5000) {
                m_nLastRollCallAnswerTime = nowTime;

                ReplyNamingPDU pdu = new ReplyNamingPDU();

                int nUserID = MeetingMgr.myUserID();
                pdu.dwUserID = nUserID;
                // A bTime of -1 marks a reply sent because the wait ran out, distinct from the
                // elapsed seconds that a click sends.
                pdu.bTime = (byte) -1;
                MeetingMgr.getInstance().m_Room.sendPDU2(pdu);

                hideLayer();

                VPLog.log("rollcall(timeout) send ReplyNamingPDU ok.");
            }
            else {
                VPLog.logW("rollcall(timeout) send too fast ignored.");
            }

        }
    };

    /**
     * Closes the layer after the success state has been shown. Removing its own callbacks also
     * drops any other queued copy.
     */
    Runnable m_pRollcallCloseRunnable = new Runnable() {
        public void run() {
            hideLayer();
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallCloseRunnable);
        }
    };

    /**
     * Cancels a pending automatic reply so leaving does not send one, then fades the layer out.
     */
    public void leaveMeeting(){
        if (m_pRollcallTimeoutHandler != null) {
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }
        hideLayer();
    }

    public void initOnCreate(View Module_MainView){
        m_View = Module_MainView;
        m_View.setVisibility(View.INVISIBLE);

        m_ViewBox = (ViewGroup)Module_MainView.getParent();

        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

        setClickListen(R.id.button_rollcall_confirm, m_View);

        // The key listener returns true for every key, so the button consumes all key events it
        // receives. Only a D-pad center press turns into a click.
        Button btn = (Button) this.m_View.findViewById(R.id.button_rollcall_confirm);
        if (btn != null) {
            btn.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN&&keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        v.performClick();
                    }
                    return true;
                }
            });
        }
        // Making the layer clickable lets it take taps on its background, so those taps stop at
        // the layer.
        m_View.setClickable(true);
    }

    private void setClickListen(int id, View nView) {
        final Button btn = (Button) nView.findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.button_rollcall_confirm) {
                    // The button must be a HoverButton, or the cast fails; its checkCanClick
                    // decides whether this click counts.
                    HoverButton rollcallconfirmbtn = (HoverButton)btn;
                    if(rollcallconfirmbtn.checkCanClick())
                    {
                        onBtnClickRollcallConfirm();
                    }
                }
            }
        });
    }

    private void onBtnClickRollcallConfirm() {

        // The timeout is cancelled first, even when the throttle then rejects the click, so no
        // automatic reply follows a click.
        if (m_pRollcallTimeoutHandler != null) {
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }

        long nowTime = VPUtils.getTickCount();
        if (nowTime - m_nLastRollCallAnswerTime > 5000) {
            m_nLastRollCallAnswerTime = nowTime;

            ReplyNamingPDU pdu = new ReplyNamingPDU();

            int nUserID = MeetingMgr.myUserID();
            pdu.dwUserID = nUserID;
            // Whole seconds since the roll call started, truncated: a click at 12.8 s sends 12.
            pdu.bTime = (byte) ((nowTime - m_nLastRollcallStartTime) / 1000);
            MeetingMgr.getInstance().m_Room.sendPDU2(pdu);

            VPLog.logI("");

            adjustUI(STATE_ROLLCALL_SUCCESS);

            // The success state stays up for 1.5 s, then the close runnable fades the layer out.
            if (m_pRollcallTimeoutHandler != null) {
                m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
                m_pRollcallTimeoutHandler.postDelayed(m_pRollcallCloseRunnable, 1500);
            }

            MeetingMgr.getInstance().addVPActionData("vprclr", 0);

        }
        else {
            VPLog.logW("rollcall(timeout) send too fast ignored.");
        }
    }

    /**
     * Other nType values change nothing. A switch starts all five item fades at once.
     */
    public void adjustUI(int nType) {
        ImageView confirm_image = (ImageView) m_View.findViewById(R.id.imagetop_rollcall_confirm);
        ImageView success_image = (ImageView) m_View.findViewById(R.id.imagetop_rollcall_success);

        TextView confirm_tx = (TextView) m_View.findViewById(R.id.rollcall_confirm_textview);
        Button btn = (Button) m_View.findViewById(R.id.button_rollcall_confirm);

        TextView success_tx = (TextView) m_View.findViewById(R.id.rollcall_success_textview);

        if (nType == STATE_ROLLCALL_CONFIRM) {
            showItem(confirm_image);
            showItem(confirm_tx);
            showItem(btn);

            hideItem(success_image);
            hideItem(success_tx);
        }
        else if(nType == STATE_ROLLCALL_SUCCESS) {
            hideItem(confirm_image);
            hideItem(confirm_tx);
            hideItem(btn);

            showItem(success_image);
            showItem(success_tx);
        }
    }

    public void onStartRollcallConfirm(int nWaitTime) {
        short wRole = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
        // Users without role bit 2 get no layer and no timer, but the log call below runs either
        // way.
        if((wRole & 2) == 2) {
            m_nLastRollcallStartTime = VPUtils.getTickCount();
            // A new roll call may always be answered, however soon after the last reply.
            m_nLastRollCallAnswerTime = 0;

            adjustUI(STATE_ROLLCALL_CONFIRM);

            // Both runnables are cleared so a timeout or close left from an earlier round cannot
            // reply to or hide this one. The new timeout fires after nWaitTime ms; for example,
            // 30000 gives an automatic reply with bTime -1 after 30 s.
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallCloseRunnable);
            m_pRollcallTimeoutHandler.postDelayed(m_pRollcallTimeoutRunnable, nWaitTime);

            // The layer appears 50 ms later, through a fresh Handler on the calling thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showLayer();
                }
            }, 50);
        }

        VPLog.logI("");
    }

    /**
     * Cancels both timers, so a round ended from outside sends no automatic reply, then fades the
     * layer out.
     */
    public void onEndRollcallConfirm() {
        if (m_pRollcallTimeoutHandler != null) {
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallCloseRunnable);
        }
        hideLayer();

        VPLog.logI("");
    }

    private void showLayer(){
        MaskViewMgr.getInstance().showLayer(m_View);
        // On TV devices the confirm button gets focus 1 s later, after the 50 ms delay and the 500
        // ms fade, so a D-pad press lands on it. This is skipped if the layer has become invisible
        // by then.
        if(VPUtils.isTVDevice()) {
            final Button btn = (Button) m_View.findViewById(R.id.button_rollcall_confirm);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (btn != null && m_View.getVisibility() == View.VISIBLE) {
                        btn.requestFocus();
                        btn.requestFocusFromTouch();
                    }
                }
            }, 1000);
        }
    }

    private void hideLayer(){
        MaskViewMgr.getInstance().hideLayer(m_View);
    }

    /**
     * Unlike MaskViewMgr.showLayer, this does not make the item visible before fading; it becomes
     * visible only when the fade ends. The early return needs both the item and the box visible,
     * so while the box is hidden, as before a round's first show, every item is faded again.
     */
    public void showItem(View view){
        if(m_ViewBox != null) {
            if(view.getVisibility() ==  View.VISIBLE && m_ViewBox.getVisibility() ==  View.VISIBLE)
            {
                return;
            }

            final View fView = view;
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(DurationTime);
            fadeInAnimation.setFillAfter(false);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void	onAnimationStart(Animation animation){

                }

                public void	onAnimationRepeat(Animation animation){

                }

                public void	onAnimationEnd(Animation animation){
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            fView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            view.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Fades an item from full to no alpha and makes it INVISIBLE when the fade ends. It returns
     * early only when the item and the box are both already invisible.
     */
    public void hideItem(View view){
        if(m_ViewBox != null) {
            if(view.getVisibility() ==  View.INVISIBLE && m_ViewBox.getVisibility() ==  View.INVISIBLE)
            {
                return;
            }

            final View fView = view;
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(DurationTime);
            fadeOutAnimation.setFillAfter(false);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void	onAnimationStart(Animation animation){

                }

                public void	onAnimationRepeat(Animation animation){

                }

                public void	onAnimationEnd(Animation animation){
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            fView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });

            view.startAnimation(fadeOutAnimation);
        }
    }
}
