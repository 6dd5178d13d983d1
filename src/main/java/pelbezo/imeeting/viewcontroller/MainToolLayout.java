/*
 * Hosts the top action bar and, in WRF playback, a bottom playback control bar, and passes
 * listener and display calls through to them. init decides once, from the evaluate URL and from
 * pad versus WRF-player mode, whether the evaluate and tanmu buttons exist, and stores that in
 * flags. updateActionbarButtons later ORs those flags into every button mask. init or initWrfExt
 * must run before any forwarding method, and the WRF methods need initWrfExt; otherwise the bar
 * fields are still null.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayControlBar;

public class MainToolLayout extends LinearLayout {
    public static final int TANMUVIEW_HIDE = 0;
    public static final int TANMUVIEW_SHOW = 1;
    /**
     * Left and right padding passed to the action bar on non-pad devices.
     */
    public static final int TOOLBAR_LEFTPADDING = 45;
    public static final int TOOLBAR_RIGHTPADDING = 90;
    private CustomActionbar m_actionbar = null;
    private WrfPlayControlBar m_wrfPlayProcbar = null;
    /**
     * Set by updateActionbarButtons from bit 8 of the mask it applies.
     */
    private boolean m_bShowMoreBtn = false;
    private boolean m_bShowEvaluateBtn = false;
    private boolean m_bShowTanmuBtn = false;

    public MainToolLayout(Context context) {
        super(context);
    }

    public MainToolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * m_strEvaluateURL must be non-null, because isEmpty is called on it directly.
     */
    public void init() {

        // default action bar button flags
        int nType = 11;

        String strURL = GlobalSetting.getInstance().m_strEvaluateURL;
        // A non-empty evaluate URL adds bit 0x10 both now and in every later
        // updateActionbarButtons call.
        if (!strURL.isEmpty()) {
            m_bShowEvaluateBtn = true;
            // evaluate button flag
            nType |= 0x10;
        }
        // The tanmu button exists only on non-pad devices outside WRF player mode. For example, a
        // phone in normal meeting mode gets 11 | 0x20.
        if (!VPUtils.isPadDevice() && !iMeetingApp.getInstance().isWrfPlayerMode()) {
            m_bShowTanmuBtn = true;
            // tanmu button flag
            nType |= 0x20;
        }
        // 加载头部工具栏
        m_actionbar = new CustomActionbar(iMeetingApp.getInstance().getMainActivity(), null, R.id.actionBarContainer,
                nType, GlobalSetting.getInstance().m_strMeetingName);

        m_actionbar.setActionbar(3);
        // Text size 15 with the two padding constants applies only to non-pad devices; pads keep
        // the action bar's own defaults.
        if (!VPUtils.isPadDevice()) {
            m_actionbar.setTextSizeAndPadding(15, TOOLBAR_LEFTPADDING, TOOLBAR_RIGHTPADDING);
        }

    }

    /**
     * Builds the top bar first through init, then the bottom playback bar, so both exist before
     * any m_wrfPlayProcbar method is used.
     */
    public void initWrfExt() {

        init();
        // 加载底部工具栏
        m_wrfPlayProcbar = new WrfPlayControlBar(iMeetingApp.getInstance().getMainActivity(), R.id.wrfplayproContainer);

        m_wrfPlayProcbar.setActionbar();

    }

    /**
     * true shows the play button and false shows the pause button.
     */
    public void showPausePlayBtn(boolean bShowPlaybtn) {

        if (bShowPlaybtn) {
            m_wrfPlayProcbar.showPlayBtn();
        }
        else {
            m_wrfPlayProcbar.showPauseBtn();
        }
    }

    /**
     * The caller's mask never needs the evaluate or tanmu bits, because they are added here from
     * the stored flags. Example: nType 8 with only evaluate enabled is sent as 0x18, and
     * m_bShowMoreBtn becomes true.
     */
    public void updateActionbarButtons(int nType) {
        if (m_bShowEvaluateBtn) {
            nType |= 0x10;
        }
        if (m_bShowTanmuBtn) {
            nType |= 0x20;
        }
        m_actionbar.updateButtons(nType);
        // bit 8 marks the more button
        if ((nType & 8) != 0) {
            // The test runs on the mask after the added bits, but 0x10 and 0x20 never touch bit 8.
            m_bShowMoreBtn = true;
        }
        else {
            m_bShowMoreBtn = false;
        }
    }

    public boolean isShowMoreBtn() {
        return m_bShowMoreBtn;
    }

    public boolean isShowEvaluateBtn() {
        return m_bShowEvaluateBtn;
    }

    public boolean isShowTanmuBtn() {
        return m_bShowTanmuBtn;
    }

    /**
     * Only changes the flag; the bar changes at the next updateActionbarButtons call.
     */
    public void setShowHideEvaluateBtn(boolean bShow) {
        if (bShow) {
            m_bShowEvaluateBtn = true;
        }
        else {
            m_bShowEvaluateBtn = false;
        }
    }

    /**
     * Like the evaluate setter, this has no visible effect until the next updateActionbarButtons
     * call.
     */
    public void setShowHideTanmuBtn(boolean bShow) {
        if (bShow) {
            m_bShowTanmuBtn = true;
        }
        else {
            m_bShowTanmuBtn = false;
        }
    }

    /**
     * Only TANMUVIEW_SHOW selects the "shown" icon; any other value, not just TANMUVIEW_HIDE,
     * selects the other one.
     */
    public void setTanmuBtnState(int state) {
        if (state == TANMUVIEW_SHOW) {
            m_actionbar.setButtonIconTanmu(true);
        }
        else {
            m_actionbar.setButtonIconTanmu(false);
        }
    }

    public void setBackBtnListener(View.OnClickListener l) {
        m_actionbar.setBackCtrlListener(l);
    }

    public void setMoreBtnListener(View.OnClickListener l) {
        m_actionbar.setMoreCtrlListener(l);
    }

    public void setEvaluateBtnListener(View.OnClickListener l) {
        m_actionbar.setEvaluateCtrlListener(l);
    }

    public void setTanmuBtnListener(View.OnClickListener l) {
        m_actionbar.setTanmuCtrlListener(l);
    }

    /**
     * The WRF forwarding methods below all need initWrfExt to have run.
     */
    public void setOnWrfListener(View.OnTouchListener l) {
        m_wrfPlayProcbar.setOnListener(l);
    }

    public void setOnSeekBarListener(View.OnTouchListener l) {
        m_wrfPlayProcbar.setOnSeekBarListener(l);
    }

    public void setOnWrfPlayListener(View.OnClickListener l) {
        m_wrfPlayProcbar.setOnPlayListener(l);
    }

    public void setOnWrfPauseListener(View.OnClickListener l) {
        m_wrfPlayProcbar.setOnPauseListener(l);
    }

    public void setOnWrfSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        m_wrfPlayProcbar.setOnSeekBarChangeListener(l);
    }

    public void setWrfCurTimeText(String strTime) {
        m_wrfPlayProcbar.setWrfCurTimeText(strTime);
    }

    public void setWrfTotalTimeText(String strTime) {
        m_wrfPlayProcbar.setWrfTotalTimeText(strTime);
    }

    public void setWrfProgress(int nPos) {
        m_wrfPlayProcbar.setProgress(nPos);
    }

    private String getActionName(int action) {
        String name = "";
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            name = "ACTION_DOWN";
            break;
        case MotionEvent.ACTION_MOVE:
            name = "ACTION_MOVE";
            break;
        case MotionEvent.ACTION_UP:
            name = "ACTION_UP";
            break;
        default:
            break;
        }

        return name;
    }

    /**
     * The colour string is passed to the action bar unchanged.
     */
    public void setActionBarBackGround(String color) {
        m_actionbar.setBackGround(color);
    }
}
