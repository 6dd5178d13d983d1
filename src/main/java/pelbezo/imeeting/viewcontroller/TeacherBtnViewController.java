/*
 * Rotates the icon on a side-bar main button through pending notice kinds and sends a click to the
 * callback that matches the icon on show. initOnCreate attaches click listeners to two stacked
 * image buttons and starts a one-second Timer. The Timer's task posts message 1 to a Handler, so
 * onTimerMainButton runs on that Handler's thread. On every fifth tick it asks the callback which
 * kind to show next and cross-fades btn_1 (outgoing icon) out and btn_2 (incoming icon) in. A
 * click dispatches on m_mainButtonCurrentShowType, then cleanMainButtonAction returns to the main
 * icon and restarts the count. initOnCreate must run before the other methods, since it sets
 * m_View and m_pIMainActivity.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * 布局管理类
 */
public class TeacherBtnViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {
    /**
     * Icon kinds for the main button. The value also picks the callback on click, and
     * getNextIconType steps through them modulo 4, so only 0 to 3 take part in the rotation.
     */
    public static final int TYPE_MAINONLY = 0;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_ASK = 2;
    public static final int TYPE_HAND = 3;
    public static final int TYPE_CLASSTEST = 4;

    private View m_View = null;
    private IMainActivity m_pIMainActivity = null;

    /**
     * Implemented by the owner. The on...Clicked methods get the click routed by the icon on show,
     * and getIconTipTypeShow is asked about types 0 to 3 on each rotation step whether that kind
     * should be offered.
     */
    public interface ITeacherBtnViewCallBack {
        public void onMainButtonClicked();

        public void onChatButtonClicked();

        public void onAskButtonClicked();

        public void onHandsUpButtonClicked();

        public void onClassTestButtonClicked();

        public boolean getIconTipTypeShow(int nIconType);
    }

    private ITeacherBtnViewCallBack m_ITeacherBtnViewCallBack = null;

    /**
     * Set only by hideBarView and showBarView, so it reflects the last of those calls rather than
     * the view's real visibility.
     */
    private boolean m_bVisible = false;
    /**
     * Kind of icon on side_bar_main_btn_2. clickMainBtn reads it to choose the callback, and
     * getNextIconType starts its search from it.
     */
    private int m_mainButtonCurrentShowType = TYPE_MAINONLY;
    private Handler m_timerHandler = null;
    private Timer m_timer = null;
    private TimerTask m_timerTask = null;
    /**
     * Ticks since the last reset. cleanMainButtonAction zeroes it, so after a click the next icon
     * change comes five ticks later.
     */
    private int m_timerCounter = 0;

    public void initOnCreate(View Module_MainView) {
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        m_View = Module_MainView;
        // Both main buttons go through the same listener. Their backid of 0 is never applied,
        // because their ids always take the clickMainBtn branch.
        setImageViewClickListener(R.id.side_bar_main_btn_1, 0, m_View);

        setImageViewClickListener(R.id.side_bar_main_btn_2, 0, m_View);

        // The null check keeps a second call from creating another Handler and starting a second
        // Timer.
        if (m_timerHandler == null) {
            // The Handler is built with no looper argument, so it binds to the calling thread.
            // handleMessage and onTimerMainButton therefore run there, not on the Timer thread.
            m_timerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            onTimerMainButton();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

            // The TimerTask runs on the Timer's own background thread, so it only posts message 1
            // and leaves all view work to the Handler.
            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    m_timerHandler.sendMessage(message);
                }
            };

            m_timer = new Timer();
            // The first tick comes after 1000 ms, then one every 1000 ms.
            m_timer.schedule(m_timerTask, 1000, 1000);
        }

        // Starts in the main-only state: btn_2 visible with the main icon and btn_1 hidden.
        cleanMainButtonAction();
    }

    public void unRegister() {
        // Stops further ticks; a cancelled Timer accepts no new tasks.
        m_timer.cancel();
    }

    public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l) {
    }

    @Override
    public void onSetWindowStatus(String WndName, int dwStatus) {
    }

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
    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,
            int dwOldWRFPlayingUserID) {
    }

    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
    }

    /**
     * Looks up the view under nView and attaches one listener. The view must exist and be an
     * ImageView, or the cast fails.
     */
    public void setImageViewClickListener(int id, final int backid, View nView) {
        final ImageView imgbtn = (ImageView) nView.findViewById(id);
        final int bkgroundid = backid;
        imgbtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int i = v.getId();
                if (i == R.id.side_bar_main_btn_1 || i == R.id.side_bar_main_btn_2) {
                    clickMainBtn();
                } else {
                    // Any other id just swaps its image to the captured backid.
                    imgbtn.setImageResource(bkgroundid);
                }
            }
        });
    }

    /**
     * With no callback set, a click does nothing and the icon state is not reset.
     */
    private void clickMainBtn() {
        if (m_ITeacherBtnViewCallBack != null) {
            if (m_mainButtonCurrentShowType == TYPE_MAINONLY) {
                m_ITeacherBtnViewCallBack.onMainButtonClicked();
            } else {
                if (m_mainButtonCurrentShowType == TYPE_CHAT) {
                    m_ITeacherBtnViewCallBack.onChatButtonClicked();
                } else if (m_mainButtonCurrentShowType == TYPE_ASK) {
                    m_ITeacherBtnViewCallBack.onAskButtonClicked();
                } else if (m_mainButtonCurrentShowType == TYPE_HAND) {
                    m_ITeacherBtnViewCallBack.onHandsUpButtonClicked();
                } else if (m_mainButtonCurrentShowType == TYPE_CLASSTEST) {
                    m_ITeacherBtnViewCallBack.onClassTestButtonClicked();
                }
            }
            // After dispatch the button returns to the main icon and the tick count restarts, so
            // the next rotation step waits another five ticks.
            cleanMainButtonAction();
        }

    }

    //注册主面板的点击事件
    public void setSideBarButtonClickListener(ITeacherBtnViewCallBack pITeacherBtnViewCallBack) {
        m_ITeacherBtnViewCallBack = pITeacherBtnViewCallBack;
    }

    public void hideBarView() {
        m_bVisible = false;
        m_View.setVisibility(View.INVISIBLE);
    }

    public void showBarView() {
        m_bVisible = true;
        m_View.setVisibility(View.VISIBLE);
    }

    public boolean getSideBarViewVisible() {
        return m_bVisible;
    }

    /**
     * btn_2 always carries the current icon and stays visible. btn_1 is only an overlay for the
     * outgoing icon during a fade, so it is hidden here.
     */
    public void cleanMainButtonAction() {
        m_mainButtonCurrentShowType = TYPE_MAINONLY;
        m_timerCounter = 0;

        View v = setMainButtonIcon(R.id.side_bar_main_btn_2, TYPE_MAINONLY);
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        View v2 = setMainButtonIcon(R.id.side_bar_main_btn_1, TYPE_MAINONLY);
        if (v2.getVisibility() != View.INVISIBLE) {
            v2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs once per tick. Example: ticks 5, 10 and 15 pass the modulo test, so the icon changes at
     * most every five seconds. When the next type equals the current one, nothing is redrawn.
     */
    private void onTimerMainButton() {
        m_timerCounter++;
        if (m_timerCounter % 5 == 0) {
            int nCurrentIconType = getCurrentIconType();
            int nNextIconType = getNextIconType();
            if (nCurrentIconType != nNextIconType) {
                // btn_1 takes the outgoing icon and btn_2 the incoming one, so the two stacked
                // buttons cross-fade.
                final View btnToHide = setMainButtonIcon(R.id.side_bar_main_btn_1, nCurrentIconType);
                final View btnToShow = setMainButtonIcon(R.id.side_bar_main_btn_2, nNextIconType);
                Animation fadeOutAnimation = new AlphaAnimation(1, 0);
                fadeOutAnimation.setDuration(500);
                // With fill-after off, the view returns to full alpha when the fade ends, which is
                // why the end listener hides it.
                fadeOutAnimation.setFillAfter(false);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The hide is posted to a Handler rather than done inside the end callback
                        // itself.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                btnToHide.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });
                // btn_1 must be visible for its fade-out to be drawn.
                btnToHide.setVisibility(View.VISIBLE);
                btnToHide.startAnimation(fadeOutAnimation);

                Animation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setDuration(500);
                fadeInAnimation.setFillAfter(false);
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                btnToShow.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                btnToShow.startAnimation(fadeInAnimation);

                // Made visible at once so the fade-in is drawn; the end listener sets the same
                // state again.
                btnToShow.setVisibility(View.VISIBLE);
                // Updated right away, so a click during the fade already goes to the new type's
                // callback.
                m_mainButtonCurrentShowType = nNextIconType;
            }
        }

    }

    /**
     * Sets the drawable for nIconType on the given button and returns the view so the caller can
     * change its visibility. A type outside 0 to 3, such as TYPE_CLASSTEST, leaves the resource id
     * at 0.
     */
    private View setMainButtonIcon(int mainButtonID, int nIconType) {
        View btn = m_View.findViewById(mainButtonID);
        m_pIMainActivity.getActivity()
                .getResources();
        int nIconResource = 0;
        if (nIconType == TYPE_MAINONLY) {
            nIconResource = R.drawable.icon_tbtn_t_selector;
        } else if (nIconType == TYPE_CHAT) {
            nIconResource = R.drawable.icon_tbtn_chat_t;
        } else if (nIconType == TYPE_ASK) {
            nIconResource = R.drawable.icon_tbtn_ask_t;
        } else if (nIconType == TYPE_HAND) {
            nIconResource = R.drawable.icon_tbtn_hands_t;
        }
        ((ImageView) btn).setImageResource(nIconResource);
        return btn;
    }

    private int getCurrentIconType() {
        return m_mainButtonCurrentShowType;
    }

    //获得下一个需要显示的图标类型
    private int getNextIconType() {
    	// Searches forward from the current type, wrapping modulo 4, and returns the first type
    	// the callback wants shown. Example: from current 1 it checks 2, 3, 0, then 1; if only 1
    	// is wanted it returns 1 and the icon stays. With no callback, or when no type is wanted,
    	// the result is TYPE_MAINONLY.
    	if(m_ITeacherBtnViewCallBack != null){
            for(int i = 1; i <=4; i++){
    		if(m_ITeacherBtnViewCallBack.getIconTipTypeShow((m_mainButtonCurrentShowType + i)%4)){
                    return (m_mainButtonCurrentShowType + i)%4;
                 }
            	
            }
        }
        return TYPE_MAINONLY;
    }
}
