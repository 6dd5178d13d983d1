/*
 * Slides a right-side panel in and out horizontally and tracks whether it was last shown or
 * hidden. Both directions use getLeftRightMoveAnimation with deltas relative to the panel's own
 * width, over 200 ms with deceleration. Hiding slides the panel one width to the right and makes
 * it invisible when the slide ends. Showing makes it visible first and slides it back in from one
 * width right. The sync callbacks do nothing, so only initOnCreate, which must run first, and the
 * show and hide calls change anything.
 */
package pelbezo.imeeting.viewcontroller;

import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * 布局管理类
 */
public class TeacherRightViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {

    private View m_View = null;
    private IMainActivity m_pIMainActivity = null;

    public interface IRightViewCallBack {

    }

    private IRightViewCallBack m_IRightViewCallBack = null;

    /**
     * Set at the start of show and hide, so it changes before the slide finishes.
     */
    private boolean m_bVisible = false;

    public void initOnCreate(View Module_MainView) {
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        m_View = Module_MainView;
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
     * Deltas are fractions of the view's own width: 0 is its laid-out position and 1 is one full
     * width to the right, and the vertical offset stays 0. With fill-after off, the view snaps
     * back to its laid-out position when the animation ends.
     */
    public Animation getLeftRightMoveAnimation(float fFromXDelta, float fToXDelta, int nDuration) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fFromXDelta,
                Animation.RELATIVE_TO_SELF, fToXDelta,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setFillAfter(false);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nDuration);
        return animation;
    }

    public void hideRightView() {
        m_bVisible = false;
        // Slides from in place to one width to the right over 200 ms.
        Animation animation = getLeftRightMoveAnimation(0, 1, 200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Needed because, without fill-after, the view would reappear in place once the
                // slide ends.
                m_View.setVisibility(View.INVISIBLE);
            }
        });
        m_View.startAnimation(animation);
    }

    public void showRightView() {
        m_bVisible = true;
        // Made visible before the animation starts so the slide-in is drawn from the first frame.
        m_View.setVisibility(View.VISIBLE);
        // Starts one width to the right and ends at the laid-out position.
        Animation animation = getLeftRightMoveAnimation(1, 0, 200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_View.setVisibility(View.VISIBLE);
            }
        });
        m_View.startAnimation(animation);
    }

    public boolean getRightViewVisible() {
        return m_bVisible;
    }

    public void setRightViewListener(IRightViewCallBack pIRightViewCallBack) {
        m_IRightViewCallBack = pIRightViewCallBack;
    }

}
