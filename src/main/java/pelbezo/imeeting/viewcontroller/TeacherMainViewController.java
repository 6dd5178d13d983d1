/*
 * Manages the layers of the teacher's main panel: a video layer, a no-video placeholder with two
 * clickable texts, a document box and an online-count bar. The portrait and landscape methods
 * choose which layers show, based on whether the local video view is shown. The margin setters
 * apply sizes supplied by the caller to the layers' layout params. onTimer refreshes the online
 * count and asks the main activity to recalculate its layout when the bar appears or disappears.
 * initOnCreate must run first, because it looks up every layer and needs the root to be a
 * MyFrameLayout.
 */
package pelbezo.imeeting.viewcontroller;

import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.MyFrameLayout;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

/**
 * 布局管理类
 */
public class TeacherMainViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {

    private MyFrameLayout m_View = null;
    private IMainActivity m_pIMainActivity = null;

    public interface ITeacherMainViewCallBack {
        public void onOpenCameraTextClicked();

        public void onShowDocTextClicked();
    }

    private ITeacherMainViewCallBack m_ITeacherMainViewCallBack = null;
    /**
     * Counts onTimer calls; the online count is refreshed on every tenth call.
     */
    private int m_nTimerCounter = 0;

    private View m_Layer_VideoView = null;
    private View m_Layer_NoVideoView = null;
    private View m_Layer_NoVideoLayout = null;
    private View m_Layer_DocView = null;
    private View m_Layer_OnlineNumBar = null;
    private TextView m_OnlineNumBar_TextView = null;

    public void initOnCreate(View Module_MainView) {
        m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
        // The root must be a MyFrameLayout, since setMyOnGestureListener forwards to it.
        m_View = (MyFrameLayout) Module_MainView;

        int bkgColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t);
        m_View.setBackgroundColor(bkgColor);

        m_Layer_VideoView = m_View.findViewById(R.id.videoview_teacher_layer);

        m_Layer_NoVideoView = m_View.findViewById(R.id.novideo_view);
        m_Layer_NoVideoLayout = m_View.findViewById(R.id.novideo_layout);
        m_Layer_DocView = m_View.findViewById(R.id.module_docview_box);
        m_Layer_OnlineNumBar = m_View.findViewById(R.id.module_online_num_bar);
        m_OnlineNumBar_TextView = (TextView) m_View
                .findViewById(R.id.online_num_bar_text);

        // Only these two texts of the no-video placeholder pass clicks on to the callback.
        setTextViewClickListener(R.id.novideo_text_2_2, m_View);
        setTextViewClickListener(R.id.novideo_text_2_4, m_View);
    }

    public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l) {
        m_View.setMyOnGestureListener(l);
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
     * Both ids share one listener that branches on the clicked id; any other id is ignored.
     */
    public void setTextViewClickListener(int id, View nView) {
        final TextView textView = (TextView) nView.findViewById(id);
        textView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.novideo_text_2_2) {
                    clickOpenCamera();
                } else if (i == R.id.novideo_text_2_4) {
                    clickShowDoc();
                }

            }
        });
    }

    private void clickOpenCamera() {
        // Clicks that arrive before a callback is registered are dropped.
        if (m_ITeacherMainViewCallBack != null) {
            m_ITeacherMainViewCallBack.onOpenCameraTextClicked();
        }
    }

    private void clickShowDoc() {
        if (m_ITeacherMainViewCallBack != null) {
            m_ITeacherMainViewCallBack.onShowDocTextClicked();
        }
    }

    public void setTeacherMainViewClickListener(ITeacherMainViewCallBack pITeacherMainViewCallBack) {
        m_ITeacherMainViewCallBack = pITeacherMainViewCallBack;
    }

    /**
     * Portrait never shows the document box. The video layer and the no-video placeholder show in
     * turn, one visible and the other hidden, depending on the local video state.
     */
    public void setPortraitMode() {
        if (m_pIMainActivity.getVideoViewController().isLocalVideoViewShowed()) {
            m_Layer_NoVideoView.setVisibility(View.INVISIBLE);
            m_Layer_VideoView.setVisibility(View.VISIBLE);
            m_Layer_DocView.setVisibility(View.INVISIBLE);
        } else {
            m_Layer_NoVideoView.setVisibility(View.VISIBLE);
            m_Layer_VideoView.setVisibility(View.INVISIBLE);
            m_Layer_DocView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Landscape always shows the document box and never the placeholder. The video layer follows
     * the local video state.
     */
    public void setLandscapeMode() {
        if (m_pIMainActivity.getVideoViewController().isLocalVideoViewShowed()) {
            m_Layer_NoVideoView.setVisibility(View.INVISIBLE);
            m_Layer_VideoView.setVisibility(View.VISIBLE);
            m_Layer_DocView.setVisibility(View.VISIBLE);
        } else {
            m_Layer_NoVideoView.setVisibility(View.INVISIBLE);
            m_Layer_VideoView.setVisibility(View.INVISIBLE);
            m_Layer_DocView.setVisibility(View.VISIBLE);
        }
        // Clears any bottom margin that an earlier setVideoCutted left on the video layer.
        setVideoCutted(0);

    }

    /**
     * height becomes the placeholder's bottom margin and nBottomPaddingPX the inner layout's
     * bottom padding. The cast requires the placeholder's parent to use RelativeLayout params.
     */
    public void setDownCutted(int height, int nBottomPaddingPX) {
        RelativeLayout.LayoutParams lpNoVideoView = (RelativeLayout.LayoutParams) m_Layer_NoVideoView
                .getLayoutParams();
        lpNoVideoView.setMargins(0, 0, 0, height);
        m_Layer_NoVideoLayout.setPadding(0, 0, 0, nBottomPaddingPX);
        // Setting the params again makes the view request a new layout with the changed margin.
        m_Layer_NoVideoView.setLayoutParams(lpNoVideoView);
    }

    /**
     * Works like setDownCutted but for the video layer, whose params must be LinearLayout ones. A
     * height of 0 restores the full height.
     */
    public void setVideoCutted(int height) {
        LinearLayout.LayoutParams lpVideoView = (LinearLayout.LayoutParams) m_Layer_VideoView
                .getLayoutParams();
        lpVideoView.setMargins(0, 0, 0, height);
        m_Layer_VideoView.setLayoutParams(lpVideoView);

    }

    /**
     * Moves the bar sideways, keeping its top margin and zeroing the right and bottom margins. It
     * reports in nOnlineNumBarY[0] where the bar ends: a top margin of 20 and a height of 40 give
     * 60, and a bar that is not visible reports 0. A null array skips the report.
     */
    public void setOnlineNumBarMargin(float fLeftMarginPX, int[] nOnlineNumBarY) {
        if (m_Layer_OnlineNumBar.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lpOnlineNumBarView = (RelativeLayout.LayoutParams) m_Layer_OnlineNumBar
                    .getLayoutParams();
            lpOnlineNumBarView.setMargins((int) fLeftMarginPX,
                    lpOnlineNumBarView.topMargin, 0, 0);
            m_Layer_OnlineNumBar.setLayoutParams(lpOnlineNumBarView);

            if (nOnlineNumBarY != null) {
                nOnlineNumBarY[0] = lpOnlineNumBarView.topMargin
                        + m_Layer_OnlineNumBar.getHeight();
            }
        } else {
            if (nOnlineNumBarY != null) {
                nOnlineNumBarY[0] = 0;
            }
        }
    }

    /**
     * Example: calls 10, 20 and 30 refresh the count. A count of zero or more shows the bar; a
     * negative count clears the text and hides the bar with GONE so it takes no space.
     */
    public void onTimer() {
        m_nTimerCounter++;
        if (m_nTimerCounter % 10 == 0) {
            int nValue = UserMgr.getInstance().getServerUserCountForShow();
            if (nValue >= 0) {
                m_OnlineNumBar_TextView.setText(String.valueOf(nValue));
                if (m_Layer_OnlineNumBar.getVisibility() != View.VISIBLE) {
                    m_Layer_OnlineNumBar.setVisibility(View.VISIBLE);
                    // A layout recalculation is requested only when the bar's visibility actually
                    // changes, not on every refresh.
                    if (m_pIMainActivity != null) {
                        m_pIMainActivity.recalcLayoutPost();
                    }
                }
            } else {
                m_OnlineNumBar_TextView.setText("");
                if (m_Layer_OnlineNumBar.getVisibility() != View.GONE) {
                    m_Layer_OnlineNumBar.setVisibility(View.GONE);
                    if (m_pIMainActivity != null) {
                        m_pIMainActivity.recalcLayoutPost();
                    }
                }
            }
        }
    }
}
