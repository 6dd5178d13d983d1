/*
 * Hosts playback of a recorded session file: it shows the recording's video, its documents and its
 * replayed chat, with a progress bar, a seek bar, a buffering indicator and end or error masks
 * laid over the picture. The work is split across a few pieces. WrfPlayerCtrlMgr runs the actual
 * playback on a worker thread that playerPlay starts. That manager posts UI work back through two
 * Handlers: m_wrfMainHandler for bars, buffering, video and masks, and m_wrfMsgHandler for chat,
 * stop and pause commands. The 500 timer tick in onTimer polls the current time to move the
 * progress bar and to enforce the preview limit, pending seeks and validation stops. The layout is
 * rebuilt from the screen size for each orientation, with 16:9 in portrait and the full screen in
 * landscape, and fullscreen mode is simply a request for landscape orientation.
 */
package pelbezo.wrfplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.MyFrameLayout;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocUtil;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.MainToolLayout;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.weblogin.ClassListActivity;
import pelbezo.weblogin.LoginActivity;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

/**
 * Implements IMainActivity so the shared meeting code can reach this screen's controllers and
 * callbacks. Many interface methods here are empty or return null or 0, because the player has no
 * chat-input, desktop-share, vote or test controllers of its own. Code that calls through the
 * interface must therefore accept null from those getters.
 */
@SuppressLint("NewApi")
public class WrfPlayerMainActivity extends BaseActivity implements IMainActivity {

    /**
     * Animation direction codes exposed to other classes; none of the methods in this class read
     * them.
     */
    public static final int ANIM_UP_IN = 1;
    public static final int ANIM_UP_OUT = 2;
    public static final int ANIM_DOWN_IN = 3;
    public static final int ANIM_DOWN_OUT = 4;

    /**
     * ARGB colour string for the action bar: black with alpha 0xc0, roughly 75% opaque, so the
     * video stays faintly visible behind the bar.
     */
    public static final String MainTool_background = "#c0000000";
    /**
     * Text put in the play-over mask when m_maskViewType is EVT_PLAY_END.
     */
    public static final String WrfPlayOverTip = "视频已播放完毕";
    /**
     * Values of msg.what handled by m_wrfMsgHandler: a chat delivery, closing all documents, a
     * stop (arg1 carries a PLAYER_STOPPLAY_ status) and a pause.
     */
    public static final int WM_PLAYER_CHATMSG = 0;
    public static final int WM_PLAYER_CLOSEALLDOC = 1;
    public static final int WM_STOPPLAY = 2;
    public static final int WM_PAUSEPLAY = 3;

    //player stop play status
    public static final int PLAYER_STOPPLAY_NORMAL = 0;
    /**
     * Passed as arg1 of WM_STOPPLAY. NORMAL sets WrfPlayerCtrlMgr.m_bPlayToEnd to true, ABNORMAL
     * sets it to false, and any other value leaves the flag as it was.
     */
    public static final int PLAYER_STOPPLAY_ABNORMAL = 1;

    //chatmsg type
    public static final int PLAYER_CHATMSG_CHAT = 1;
    /**
     * arg1 of WM_PLAYER_CHATMSG. onChatMsg acts only on PLAYER_CHATMSG_CHAT and
     * PLAYER_CHATMSG_SEEK_CHAT and ignores the begin, end and CHAT2 kinds.
     */
    public static final int PLAYER_CHATMSG_SEEK_CHAT = 2;
    public static final int PLAYER_CHATMSG_SEEK_CHAT_BEGIN = 3;
    public static final int PLAYER_CHATMSG_SEEK_CHAT_END = 4;
    public static final int  PLAYER_CHATMSG_CHAT2 = 5;

    /**
     * Selects which sub-layout of the play-over mask is shown. The chosen value lives in
     * WrfPlayerCtrlMgr.m_maskViewType. Senders also pass its ordinal as arg2 of MH_OVERVIEW, but
     * the handler reads the field and ignores arg2. EVT_NULL means no mask, and
     * showHidePlayOverView(false) resets the field to it.
     */
    public enum ENUM_VIEWTYPE
    {
        EVT_NULL,
        EVT_PLAY_END,
        EVT_PLAY_RESUME,
        EVT_PLAY_ERR,
        EVT_PREVIEW_END,
        EVT_VALIDATION_FAILED
    }
    /**
     * Values of msg.what for m_wrfMainHandler. In each case arg1 chooses show or hide (0 hides,
     * anything else shows), except for MH_WRFBAR, where arg1 is one of the MH_WRFBAR_ sub-codes
     * below.
     */
    public static final int MH_WRFBAR = 1;
    public static final int MH_BUFFERVIEW = 2;
    public static final int MH_OVERVIEW = 3;
    public static final int MH_VIDEO = 4;

    //ActionBar message type
    public static final int MH_WRFBAR_CURTIME = 1;
    public static final int MH_WRFBAR_TOTALTIME = 2;
    public static final int MH_WRFBAR_BTN = 3;

    private MTabViewController m_MTabViewController;
    private Thread m_PlayThread = null;

    private View m_Module_BufferPlay_view = null;
    public int m_nCurrTab = 32872;

    public boolean m_bInFullScreenMode = false;
    public boolean m_bShowButtonView = false;
    private View m_Module_MainView = null;
    private View m_Module_VideoView = null;
    private View m_Module_DocView = null;
    private View m_Module_PlayOverView = null;
    private View m_Module_MeetingTabView = null;

    private CustomViewPager m_ChatAskPager = null;

    private View m_Pager_ChatView = null;
    private List<View> m_ChatAskList = new ArrayList<View>();
    private PagerAdapter m_ChatAskAdapter = null;
    private MainToolLayout m_Main_ButtonView_Box = null;

    private LinearLayout m_module_videoview_box = null;
    private LinearLayout m_module_upperbuffer_box = null;
    private LinearLayout module_qExamview_box = null;

    private ChatViewController m_ChatViewController = null;
    private QExamViewController m_QExamViewController = null;
    private DocViewController m_DocViewController = null;
    private WrfVideoViewController m_PlayVideoViewController = null;

    /**
     * Never assigned in this class, so the null checks before it is used always skip those calls
     * here.
     */
    private DownToolViewController m_DownToolViewController = null; //空白

    /**
     * Gate for onButtonViewDoubleClicked. It is cleared for 400 ms after each toggle so that a
     * rapid second double tap cannot flip fullscreen straight back.
     */
    private boolean m_bCanDoubleClickScreen = true;
    /**
     * Timestamps in VPUtils.timeGetTime units. The first is stamped after every portrait or
     * landscape relayout, the second on each accepted back press from the action bar. Both
     * debounce the back button in initMainToolLayout.
     */
    private int m_lastFullscreenChangeTickcount = 0;
    private int m_lastBackTickcount = 0;

    /**
     * Last value passed to switchShowController. Only 1 (the meeting tab view) changes how
     * calcToolViewBottomPosPX works.
     */
    private int m_currentShowViewType = 0;

    /**
     * Static, so these values persist across activity instances. The first starts at -1 and holds
     * the last current time that onTimer saw change; the progress bar and time label are drawn
     * from it.
     */
    private static long s_dwLastRecordTime = -1;
    private static long s_dwCurrentTime = -1;

    /**
     * Tracks whether m_wklk is held, so acquire and release stay paired across onCreate, onPause,
     * onResume and onDestroy. Without it, a second release would unbalance the lock.
     */
    private boolean m_bWklk = false;
    private PowerManager.WakeLock m_wklk;

    /**
     * True until onExit runs. onExit clears it because it has already stopped playback and left
     * the meeting, so onDestroy must not do that again.
     */
    private boolean m_bNeedLeaveMeetingOnDestroy = true;

    /**
     * Set to request a full portrait or landscape relayout on the next recalcLayout. It is raised
     * by fullscreen toggles, by remote video size changes and by recalcLayout itself when the
     * screen or tool position differs from the last pass.
     */
    private boolean m_bNeedRecalcLayout = false;
    /**
     * True until the first successful start in playerPlay. Only that first start loads the
     * properties, shows the start tips and checks disk space.
     */
    private boolean m_bFirstPlay = true; //first play flag.
    /**
     * Screen size and tool-bar bottom recorded at the last detected change. recalcLayout compares
     * fresh values against them to decide whether a relayout is needed.
     */
    private int m_screenWidthAfterLastLayout = 0;
    private int m_screenHeightAfterLastLayout = 0;
    private int m_lastToolViewBottomPosPX = 0;
    private int m_ToolViewBottomPosPX = 0;

    /**
     * When desktop sharing is active, chooses between the share view (true) and the document view
     * (false). It drives both the visible box and which switch button is offered.
     */
    private boolean m_bShowDeskShareView = false;

    /**
     * Objects that onDestroy must release, stored through setNeedClearData. clearDataWhenNoFinish
     * looks up the key "headsetPlugReceiver" and unregisters that receiver.
     */
    private Map<String, Object> m_needClearDataMap = new HashMap<String, Object>();

    /**
     * Setup order matters here. The player singletons get this activity and both Handlers before
     * any view exists, so their messages have a target. The init methods must then run in the
     * order shown: initModuleView creates the views that initMainToolLayout, initBufferView and
     * initPlayOverView look up, and initViewController needs m_Main_ButtonView_Box for its click
     * wiring. setViewPager relies on the pager and chat page inflated earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");
        iMeetingApp.getInstance().setIsInMeeting(true);

        // The memory quotas are only logged; nothing else in the method uses them.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        //获取应用的内存配额大小
        int memClass = am.getMemoryClass();
        int memLargeClass = am.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        // A screen-bright wake lock keeps the display on while the activity is in front. It is
        // released in onPause and taken again in onResume.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
        if (!m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Publishes the display size through static fields of DocUtil, for the document code to
        // read.
        DocUtil.m_iWidth = dm.widthPixels;
        DocUtil.m_iHeight = dm.heightPixels;

        iMeetingApp.getInstance().startInital();
        iMeetingApp.getInstance().m_pMainActivity = this;
        WrfPlayerAVMgr.getInstance().startInital();
        WrfPlayerCtrlMgr.getInstance().startInital();
        WrfPlayerCtrlMgr.getInstance().m_wrfPlayerMainActivity = this;
        WrfPlayerCtrlMgr.getInstance().setWrfMainHandler(m_wrfMainHandler);
        WrfPlayerCtrlMgr.getInstance().setWrfMsgHandler(m_wrfMsgHandler);

        setContentView(R.layout.wrfplayer_main);

        // An optional media path arrives in the "TestWrfUrl" extra. An empty string is treated
        // like a missing one. When a path is present it is also shown as an app tip, posted to run
        // after onCreate returns.
        String strMediaFile = getIntent().getStringExtra("TestWrfUrl");
        if (strMediaFile != null && strMediaFile.isEmpty()) {
            strMediaFile = null;
        }
        if (strMediaFile != null) {
            final String strFinalMedialFile = strMediaFile;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    iMeetingApp.getInstance().showAppTips(strFinalMedialFile);
                }
            });
        }

        initModuleView();
        initMainToolLayout();
        initPlayOverView();
        initBufferView();
        initViewController();
        setViewPager();
        WrfPlayerDocViewMgr.getInstance().setAct(this);
        WrfPlayerDocViewMgr.getInstance().startInital(NetObjClientImpl.getInstance());

        ChatMgr.getInstance().setVC(m_ChatViewController);

        // m_bShowButtonView starts false, so this call shows the bars and starts their 10 second
        // auto-hide timer.
        onButtonViewClicked();

       // With no path from the intent, the start depends on loadInfoFromProperties succeeding. If
       // playerPlay returns false, the activity exits at once through onExit.
       if (!playerPlay(strMediaFile)) {
           onExit();
       } else {
           // When the activity was launched already asking for sensor landscape, fullscreen mode
           // and the landscape layout are applied in a posted task, so they run after the current
           // setup has finished.
           if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
               new Handler().post(new Runnable() {
                   @Override
                   public void run() {
                       WrfPlayerMainActivity.this.clickIntoFullScreenButton();
                       recalcLayout_Landscape(true);
                   }
               });
           }
       }
    }

    /**
     * Inflates the main view into its box, then the video view and the document tab view into
     * their boxes inside it. The meeting tab view is only inflated here; switchShowController(1)
     * then attaches it to module_downview_box.
     */
    private void initModuleView() {
        LayoutInflater inflater = getLayoutInflater();

        LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
        m_Module_MainView = View.inflate(this, R.layout.module_mainview, null);
        module_mainview_box.removeAllViews();
        module_mainview_box.addView(m_Module_MainView);
        m_module_videoview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_videoview_box);
        m_module_upperbuffer_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_upperbuffer_box);

        m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
        LinearLayout module_docview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_docview_box);

        m_Module_MeetingTabView = View.inflate(this, R.layout.meetingtabview, null);

        // Inflating with the parent but without attaching gives the view layout params of the
        // parent's type. The view is then added explicitly after the box has been emptied.
        m_Module_VideoView = inflater.inflate(R.layout.wrfplayer_module_videoview, m_module_videoview_box, false);
        m_module_videoview_box.removeAllViews();
        m_module_videoview_box.addView(m_Module_VideoView);

        m_ChatAskPager = (CustomViewPager) m_Module_MeetingTabView.findViewById(R.id.chataskviewpager);
        m_Pager_ChatView = inflater.inflate(R.layout.chatpagerview, m_ChatAskPager, false);

        module_docview_box.removeAllViews();
        module_docview_box.addView(m_Module_DocView);
        m_Module_BufferPlay_view = findViewById(R.id.module_bufferplay_view);
        switchShowController(1);
    }

    private void initMainToolLayout() {
        // The action bar and the progress bar both live in MainToolLayout. Progress runs on a
        // 0..1000 scale, which onTimer and the seek listener share.
        m_Main_ButtonView_Box = (MainToolLayout) m_Module_MainView.findViewById(R.id.module_buttonview_box);
        m_Main_ButtonView_Box.initWrfExt();
        m_Main_ButtonView_Box.updateActionbarButtons(3);
        m_Main_ButtonView_Box.setActionBarBackGround(MainTool_background);
        m_Main_ButtonView_Box.setWrfProgress(0);

        //blocked click event
        RelativeLayout actionBarContainer = (RelativeLayout) m_Main_ButtonView_Box.findViewById(R.id.actionBarContainer);
        // Consuming every touch on the action bar keeps taps on its empty areas from reaching the
        // video or document views underneath.
        actionBarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A touch-down on the progress bar area re-shows the bars, which restarts the 10 second
        // hide timer.
        m_Main_ButtonView_Box.setOnWrfListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showButtonView();
                        break;
                }
                return true;
            }

        });

        // While the thumb is held, the hide timer is cancelled so the bars cannot vanish mid-drag;
        // on release it is restarted. Returning true consumes the event, so the seek bar can only
        // be dragged while playback is playing or paused, not while stopped.
        m_Main_ButtonView_Box.setOnSeekBarListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_buttonHideHandler.removeCallbacks(m_buttonHideRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        showButtonView();
                }
                return !(WrfPlayerCtrlMgr.getInstance().isPause() || WrfPlayerCtrlMgr.getInstance().isPlay());
            }
        });

        m_Main_ButtonView_Box.setBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the back button only leaves fullscreen. In portrait a press is
                // accepted at most once per 1000 ms, and the exit dialog opens only if at least
                // 2000 ms have passed since the last orientation relayout, which stops a press
                // that lands during rotation from offering exit.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    clickExitFullScreenButton();
                } else if (VPUtils.timeGetTime() - m_lastBackTickcount >= 1000) {
                    m_lastBackTickcount = VPUtils.timeGetTime();
                    if (VPUtils.timeGetTime() - m_lastFullscreenChangeTickcount >= 2000) {
                        exitMeeting();
                    }
                }
            }
        });

        m_Main_ButtonView_Box.setOnWrfPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes when paused. Otherwise it restarts the current file from the beginning
                // through a new play thread.
                playerPlay(null);
            }
        });

        m_Main_ButtonView_Box.setOnWrfPauseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WrfPlayerCtrlMgr.getInstance().isPlay()) {
                    playerPause();
                }
            }
        });

        m_Main_ButtonView_Box.setOnWrfSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last position set by the user, on the same 0..1000 scale as the bar. Programmatic
            // progress updates from onTimer do not change it.
            int nSeekPos = 0;
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                WrfPlayerCtrlMgr.getInstance().m_bTrackingTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    nSeekPos = progress;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                WrfPlayerCtrlMgr.getInstance().m_bTrackingTouch = false;
                // When playback is stopped the release is ignored, with no seek and no end
                // handling.
                if (WrfPlayerCtrlMgr.getInstance().isStop()) {
                    return;
                }

                // Dragging to the very end is handled as the end of playback. A normal stop is
                // queued, the end mask type is set and the mask is shown, and
                // m_bTrackingTouchToEnd keeps onTimer from redrawing progress meanwhile.
                if (nSeekPos == 1000) {
                    WrfPlayerCtrlMgr.getInstance().m_bTrackingTouchToEnd = true;

                    Message msg = m_wrfMsgHandler.obtainMessage(WM_STOPPLAY, PLAYER_STOPPLAY_NORMAL, 0, null);
                    m_wrfMsgHandler.sendMessage(msg);

                    WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PLAY_END;
                    Message msg2 = m_wrfMainHandler.obtainMessage(MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_PLAY_END.ordinal());
                    m_wrfMainHandler.sendMessage(msg2);
                } else {
                    // Any other position is scaled to the total time in long arithmetic. For
                    // example, nSeekPos 250 with a total of 600000 seeks to 250 * 600000 / 1000 =
                    // 150000.
                    long tmp = WrfPlayerCtrlMgr.getInstance().getTotalTime();
                    WrfPlayerCtrlMgr.getInstance().seekPosition((int) (nSeekPos * tmp / 1000));
                }
            }
        });
    }

    // 初始化缓冲界面
    private void initBufferView() {
        // The same buffering layout is inflated twice: one copy goes over the video in the upper
        // box and one goes in the lower box with grey text. Their frame animations start once here
        // and keep running, and showHideBufferView then only toggles visibility.
        LinearLayout module_downbuffer_box = (LinearLayout) findViewById(R.id.module_downbuffer_box);
        LayoutInflater inflater = getLayoutInflater();
        View module_bufferplay_upperview = inflater.inflate(R.layout.wrfplayer_bufferview, m_module_upperbuffer_box, false);
        View module_bufferplay_downview = inflater.inflate(R.layout.wrfplayer_bufferview, module_downbuffer_box, false);

        TextView wrfbuffertext = (TextView) module_bufferplay_downview.findViewById(R.id.wrfbuffertext);
        wrfbuffertext.setTextColor(Color.parseColor("#999999"));

        m_module_upperbuffer_box.removeAllViews();
        m_module_upperbuffer_box.addView(module_bufferplay_upperview);
        module_downbuffer_box.removeAllViews();
        module_downbuffer_box.addView(module_bufferplay_downview);

        ImageView abeImg = (ImageView) module_bufferplay_upperview.findViewById(R.id.buffertipimg);
        AnimationDrawable abeAnim = (AnimationDrawable) abeImg.getBackground();
        abeAnim.start();
        ImageView dwnImg = (ImageView) module_bufferplay_downview.findViewById(R.id.buffertipimg);
        AnimationDrawable dwnAnim = (AnimationDrawable) dwnImg.getBackground();
        dwnAnim.start();

        // The buffering indicator starts hidden, until MH_BUFFERVIEW with arg1 1 arrives.
        showHideBufferView(false);

        ((MyFrameLayout) module_bufferplay_upperview).setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewDoubleClicked();
                return false;
            }
        });
    }

    // 初始化播放完毕界面
    private void initPlayOverView() {
        // The play-over mask swallows every touch so the views beneath it cannot be operated. Its
        // replay, back, resume and retry buttons are routed through setClickListen.
        LinearLayout module_playoverview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_playoverview_box);
        LayoutInflater inflater = getLayoutInflater();
        m_Module_PlayOverView = inflater.inflate(R.layout.wrfplayer_overview, module_playoverview_box, false);
        module_playoverview_box.removeAllViews();
        module_playoverview_box.addView(m_Module_PlayOverView);

        m_Module_PlayOverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setClickListen(R.id.btn_replay, m_Module_PlayOverView);
        setClickListen(R.id.btn_backkehounet, m_Module_PlayOverView);
        setClickListen(R.id.btn_backkehounet2, m_Module_PlayOverView);
        setClickListen(R.id.btn_resumeplay, m_Module_PlayOverView);
        setClickListen(R.id.btn_retry, m_Module_PlayOverView);
    }

    //显示或隐藏播放完毕界面
    private void showHidePlayOverView(boolean bShow) {
        // Hiding the mask also resets m_maskViewType to EVT_NULL. A sender that wants the mask
        // back must set the type again before sending MH_OVERVIEW.
        if (bShow) {
            if (m_Module_PlayOverView.getVisibility() != View.VISIBLE) {
                m_Module_PlayOverView.setVisibility(View.VISIBLE);
            }
        } else {
            WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_NULL;
            if (m_Module_PlayOverView.getVisibility() != View.GONE) {
                m_Module_PlayOverView.setVisibility(View.GONE);
            }
        }
    }

    //显示各播放类型的其中一个Layout
    private void showWhichOverView(ENUM_VIEWTYPE nType) {
        // Exactly one of the end, resume and error sub-layouts is made visible. Play end, preview
        // end and validation failure share the end layout and differ only in the text set
        // afterwards. For EVT_NULL the mask is shown but the sub-layouts keep their previous
        // visibility.
        showHidePlayOverView(true);

        RelativeLayout playendview = (RelativeLayout) m_Module_PlayOverView.findViewById(R.id.palyendview);
        RelativeLayout playresumeview = (RelativeLayout) m_Module_PlayOverView.findViewById(R.id.playresumeview);
        RelativeLayout playneterrview = (RelativeLayout) m_Module_PlayOverView.findViewById(R.id.playneterrview);

        if (nType == ENUM_VIEWTYPE.EVT_PLAY_END || nType == ENUM_VIEWTYPE.EVT_PREVIEW_END ||
                nType == ENUM_VIEWTYPE.EVT_VALIDATION_FAILED) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_END || EVT_PREVIEW_END || EVT_VALIDATION_FAILED");
            if (playendview.getVisibility() != View.VISIBLE) {
                playendview.setVisibility(View.VISIBLE);
            }

            if(playresumeview.getVisibility() == View.VISIBLE) {
                playresumeview.setVisibility(View.GONE);
            }

            if (playneterrview.getVisibility() == View.VISIBLE) {
                playneterrview.setVisibility(View.GONE);
            }
        } else if (nType == ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_RESUME");
            if (playresumeview.getVisibility() != View.VISIBLE) {
                playresumeview.setVisibility(View.VISIBLE);
            }

            if (playendview.getVisibility() == View.VISIBLE) {
                playendview.setVisibility(View.GONE);
            }

            if (playneterrview.getVisibility() == View.VISIBLE) {
                playneterrview.setVisibility(View.GONE);
            }
        } else if(nType == ENUM_VIEWTYPE.EVT_PLAY_ERR) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_ERR");
            if (playneterrview.getVisibility() != View.VISIBLE) {
                playneterrview.setVisibility(View.VISIBLE);
            }

            if(playresumeview.getVisibility() == View.VISIBLE) {
                playresumeview.setVisibility(View.GONE);
            }

            if (playendview.getVisibility() == View.VISIBLE) {
                playendview.setVisibility(View.GONE);
            }
        }
    }

    //更新播放完毕界面的显示信息
    private void updatePlayOverText(String strText) {
        // The end layout and the error layout have separate text views, tiptext and tiptext2, so
        // each update method writes to only its own one.
        TextView tiptext = (TextView) m_Module_PlayOverView.findViewById(R.id.tiptext);
        tiptext.setText(strText);
    }

    //更新错误提示显示信息
    private void updatePlayErrText(String strText) {
        TextView tiptext = (TextView) m_Module_PlayOverView.findViewById(R.id.tiptext2);
        tiptext.setText(strText);
    }

    /**
     * Both the outer buffer container and the upper box are toggled together. The lower copy's
     * visibility follows only the outer container.
     */
    private void showHideBufferView(boolean bShow) {
        if (bShow) {
            if (m_Module_BufferPlay_view.getVisibility() != View.VISIBLE) {
                m_Module_BufferPlay_view.setVisibility(View.VISIBLE);
            }

            if (m_module_upperbuffer_box.getVisibility() != View.VISIBLE) {
                m_module_upperbuffer_box.setVisibility(View.VISIBLE);
            }
        } else {
            if (m_Module_BufferPlay_view.getVisibility() != View.GONE) {
                m_Module_BufferPlay_view.setVisibility(View.GONE);
            }

            if (m_module_upperbuffer_box.getVisibility() != View.GONE) {
                m_module_upperbuffer_box.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the document, video, chat and tab controllers and binds each to its inflated view.
     * The chat controller shares the tab view with the tab controller and takes the tab callback
     * from it.
     */
    private void initViewController() {
        m_DocViewController = new DocViewController();
        m_DocViewController.initOnCreate(m_Module_DocView);
        m_PlayVideoViewController = new WrfVideoViewController();
        m_PlayVideoViewController.initOnCreate(m_Module_VideoView);
        m_ChatViewController = new ChatViewController();
        m_ChatViewController.initOnCreate(m_Module_MeetingTabView);
        m_MTabViewController = new MTabViewController();
        m_MTabViewController.initOnCreate(m_Module_MeetingTabView);

        m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewDoubleClicked();
                return false;
            }
        });

        m_PlayVideoViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap on the video toggles the bars only when remote video is showing or
                // the mode is video-only. A double tap always toggles fullscreen.
                if (m_PlayVideoViewController.isRemoteVideoViewShowed() || m_PlayVideoViewController.isVideoOnly()) {
                    iMeetingApp.getInstance().hideAllInputs();
                    onButtonViewClicked();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewDoubleClicked();
                return false;
            }
        });

        m_ChatViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());

        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        // Runs on every global layout pass of the window. recalcLayout(false) is cheap when
        // nothing changed, because a full relayout happens only when the screen size or the tool
        // bottom position differs from the last recorded values.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                recalcLayout(false);
            }
        });
        // The fullscreen and desk-share switch buttons sit inside the MainToolLayout, so their ids
        // are looked up there.
        setClickListen(R.id.button_intofullscreen, m_Main_ButtonView_Box);
        setClickListen(R.id.button_exitfullscreen, m_Main_ButtonView_Box);
        setClickListen(R.id.button_intodeskshare, m_Main_ButtonView_Box);
        setClickListen(R.id.button_intodocview, m_Main_ButtonView_Box);
    }

    /**
     * Runs on the main thread and applies UI changes that the player controller requests from
     * other threads. msg.what is one of the MH_ codes.
     */
    private Handler m_wrfMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MH_WRFBAR:
                    if (msg.arg1 == MH_WRFBAR_CURTIME) {
                    }

                    if (msg.arg1 == MH_WRFBAR_TOTALTIME) {
                        final long lTotalTime = WrfPlayerCtrlMgr.getInstance().getTotalTime();
                        // The displayed total is 999 less than the controller's total. onTimer
                        // uses the same offset, so the progress bar and the time label both reach
                        // their end at total - 999.
                        m_Main_ButtonView_Box.setWrfTotalTimeText(VPUtils.formatTime(lTotalTime - 999));
                    }

                    if (msg.arg1 == MH_WRFBAR_BTN) {
                        // arg2 0 calls showPausePlayBtn(false), as playerPlay does when playback
                        // starts. Any other value passes true, as playerPause does after a
                        // successful pause.
                        if (msg.arg2 == 0) {
                            m_Main_ButtonView_Box.showPausePlayBtn(false);
                        } else {
                            m_Main_ButtonView_Box.showPausePlayBtn(true);
                        }
                    }
                    break;
                case MH_BUFFERVIEW:
                    if (msg.arg1 == 1) {
                        showHideBufferView(true);
                    } else {
                        showHideBufferView(false);
                    }
                    break;
                case MH_VIDEO:
                    if (msg.arg1 == 0) {
                        m_PlayVideoViewController.showHideVideoView(false);
                    } else {
                        m_PlayVideoViewController.showHideVideoView(true);
                    }
                    break;
                case MH_OVERVIEW:
                    // arg1 0 hides the mask. For a show, the mask kind is read from
                    // WrfPlayerCtrlMgr.m_maskViewType, so the sender must set that field first.
                    // When the field is EVT_NULL nothing is shown.
                    if (msg.arg1 == 0) {
                        showHidePlayOverView(false);
                    } else {
                        String strText = "";

                        if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_END) {
                            strText = WrfPlayOverTip;
                            showWhichOverView(ENUM_VIEWTYPE.EVT_PLAY_END);
                            updatePlayOverText(strText);
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PREVIEW_END) {
                            strText = WrfPlayerCtrlMgr.getInstance().m_strPreviewEndTips;
                            showWhichOverView(ENUM_VIEWTYPE.EVT_PREVIEW_END);
                            updatePlayOverText(strText);
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_VALIDATION_FAILED) {
                            strText = WrfPlayerCtrlMgr.getInstance().m_strValidationFailedPromptMessage;
                            showWhichOverView(ENUM_VIEWTYPE.EVT_VALIDATION_FAILED);
                            updatePlayOverText(strText);
                            WrfPlayerCtrlMgr.getInstance().showForceMsg();
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
                            showWhichOverView(ENUM_VIEWTYPE.EVT_PLAY_RESUME);
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_ERR) { //播放失败.
                            // An error mask appears only when an error status is recorded, and
                            // playback is paused first. A status that matches none of the listed
                            // codes shows the error layout with empty text.
                            if (WrfPlayerCtrlMgr.getInstance().m_playErrStauts != WrfPlayerCtrlMgr.WRF_ERR_NONE) {
                                if (WrfPlayerCtrlMgr.getInstance().isPlay()) {
                                    playerPause();
                                }
                                String tipText = "";
                                switch (WrfPlayerCtrlMgr.getInstance().m_playErrStauts) {
                                    case WrfPlayerCtrlMgr.WRF_ERR_FILE_INVALID:
                                        tipText = "播放失败，可能文件不存在或网络问题！";
                                        break;
                                    case WrfPlayerCtrlMgr.WRF_ERR_FILE_FORMAT:
                                        tipText = "播放失败，不支持当前文件的播放！";
                                        break;
                                    case WrfPlayerCtrlMgr.WRF_ERR_FILE_VERSION:
                                        tipText = "播放失败，不支持当前版本文件的播放！";
                                        break;
                                    case WrfPlayerCtrlMgr.WRF_ERR_CONNECT:
                                        tipText = "哦，网络似乎开小差了～";
                                        break;
                                }

                                showWhichOverView(ENUM_VIEWTYPE.EVT_PLAY_ERR);
                                updatePlayErrText(tipText);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Main-thread handler for player commands. msg.what is one of the WM_ codes, and arg1 and obj
     * are interpreted per code.
     */
    private Handler m_wrfMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WM_PLAYER_CHATMSG:
                    onChatMsg(msg.arg1, msg.arg2, msg.obj);
                    break;
                case WM_PLAYER_CLOSEALLDOC:
                    WrfPlayerDocViewMgr.getInstance().closeAllDocs();
                    break;
                // The arg1 status is stored before stopping, so the controller can tell a
                // play-to-end stop from an abnormal one.
                case WM_STOPPLAY:
                    if (msg.arg1 == PLAYER_STOPPLAY_NORMAL) {
                        WrfPlayerCtrlMgr.getInstance().m_bPlayToEnd = true;
                    } else if(msg.arg1 == PLAYER_STOPPLAY_ABNORMAL) {
                        WrfPlayerCtrlMgr.getInstance().m_bPlayToEnd = false;
                    }

                    playerStop();
                    break;
                case WM_PAUSEPLAY:
                    playerPause();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops the controller and drops the thread reference without waiting for that thread to
     * finish.
     */
    private void playerStop() {
        WrfPlayerCtrlMgr.getInstance().stop();
        m_PlayThread = null;
    }

    /**
     * The button switches to "play" only when the controller reports that the pause took effect.
     */
    private void playerPause() {
        boolean bret = WrfPlayerCtrlMgr.getInstance().pause();

        if (bret) {
            m_Main_ButtonView_Box.showPausePlayBtn(true);
        }
    }

    /**
     * Always stops any current playback first. Properties are loaded only before the first start;
     * on later calls bRet stays true, so replay never fails here.
     */
    private boolean playerInit() {
        playerStop();
        boolean bRet = true;

        if (m_bFirstPlay) {
            bRet = WrfPlayerCtrlMgr.getInstance().loadInfoFromProperties();
        }

        m_Main_ButtonView_Box.setWrfProgress(0);
        return bRet;
    }

    /**
     * Takes one of two paths. When paused, it resumes synchronously and returns the controller's
     * play() result. Otherwise it reinitialises and starts a new worker thread, but only if a file
     * name was passed or the initialisation succeeded; the result then means "thread started", not
     * "playback succeeded". On the first call, a null name with failed property loading returns
     * false.
     */
    private boolean playerPlay(final String strWrfFileName) {
        boolean z = false;
        if (WrfPlayerCtrlMgr.getInstance().isPause()) {
            m_Main_ButtonView_Box.showPausePlayBtn(false);
            z =  WrfPlayerCtrlMgr.getInstance().play();
        } else {
            boolean bRet = playerInit();

            if (strWrfFileName != null || bRet) {
                if (m_bFirstPlay) {
                    // The start tips come from the properties and are shown only on the first
                    // start, posted so they appear after the current call returns.
                    final String strPlayTips = WrfPlayerCtrlMgr.getInstance().m_strStartPlayTips;
                    if (strPlayTips != null && !strPlayTips.isEmpty()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                iMeetingApp.getInstance().showAppTips(strPlayTips);
                            }
                        });
                    }

                    iMeetingApp.getInstance().checkAvailableDiskSize();
                }

                m_Main_ButtonView_Box.showPausePlayBtn(false);
                showHidePlayOverView(false);
                // Chat is cleared because a fresh play delivers the recording's chat again from
                // the start.
                m_ChatViewController.clearAll();
                m_PlayThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is set on the worker thread just before play(). With a null
                        // name, the controller keeps whichever file it already has.
                        if (strWrfFileName != null) {
                            WrfPlayerCtrlMgr.getInstance().setMediaFile(strWrfFileName);
                        }
                        WrfPlayerCtrlMgr.getInstance().play();
                    }
                });

                m_PlayThread.start();
                m_bFirstPlay = false;
                z = true;
            }
        }

        return z;
    }

    public boolean isVideoCoverFull(){
        return m_PlayVideoViewController.isVideoOnly();
    }

    /**
     * The view's child with this id must be a Button, or the cast fails. One shared listener
     * dispatches on the clicked view's id. Replay restarts the stored media file, resume hides the
     * mask and continues, and retry hides the mask and retries the download before playing.
     */
    public void setClickListen(int id, View nView) {
        Button btn = (Button) nView.findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.button_intofullscreen) {
                    clickIntoFullScreenButton();
                } else if (i == R.id.button_exitfullscreen) {
                    clickExitFullScreenButton();
                } else if (i == R.id.btn_backkehounet || i == R.id.btn_backkehounet2) {
                    exitMeeting();
                } else if (i == R.id.btn_replay) {
                    playerPlay(WrfPlayerCtrlMgr.getInstance().m_strMediaFile);
                } else if(i == R.id.btn_resumeplay) {
                    showHidePlayOverView(false);
                    playerPlay(null);
                } else if (i == R.id.btn_retry) {
                    showHidePlayOverView(false);
                    WrfPlayerCtrlMgr.getInstance().retryDownload();
                    playerPlay(null);
                }
            }
        });
    }

    /**
     * bForceLayout only raises the flag and leaves the stored sizes untouched. Otherwise, any
     * change in width, height or tool bottom position is recorded and raises the flag. Document
     * and video margin updates run on every call; the orientation relayout runs only when the flag
     * is set, and the flag is cleared before it runs.
     */
    public void recalcLayout(boolean bForceLayout) {
        if (bForceLayout) {
            m_bNeedRecalcLayout = true;
        } else if (!m_bNeedRecalcLayout) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenwidth = dm.widthPixels;
            int screenheight = dm.heightPixels;

            int lastToolViewBottomPosPX = calcToolViewBottomPosPX();
            if (m_screenWidthAfterLastLayout != screenwidth ||
                    m_screenHeightAfterLastLayout != screenheight ||
                    m_lastToolViewBottomPosPX != lastToolViewBottomPosPX) {
                m_screenWidthAfterLastLayout = screenwidth;
                m_screenHeightAfterLastLayout = screenheight;
                m_lastToolViewBottomPosPX = lastToolViewBottomPosPX;
                m_bNeedRecalcLayout = true;
            }
        }

        if (m_DocViewController != null) {
            m_DocViewController.checkResetDocWindowSize();
            m_DocViewController.setAskQuestionLayoutMargins();
        }

        if (m_PlayVideoViewController != null) {
            final RelativeLayout wrfBarContainer = (RelativeLayout) findViewById(R.id.wrfplayproContainer);
            final int DP10 = (int)VPUtils.dip2px(10);

            // With the progress bar showing, a video that is not full-size sits above the bar,
            // while a full-size video without a remote view lifts only its open button above the
            // bar. For example, a 120px bar at 10dp = 30px puts the button at 150px.
            if (wrfBarContainer.getVisibility() == View.VISIBLE) {
                if (!isVideoCoverFull()) {
                    m_PlayVideoViewController.setVideoViewMargeBottom(wrfBarContainer.getHeight());
                    m_PlayVideoViewController.setOpenViewBtnMargeBottom(DP10);
                } else if (!m_PlayVideoViewController.isRemoteVideoViewShowed()){
                    m_PlayVideoViewController.setOpenViewBtnMargeBottom(wrfBarContainer.getHeight() + DP10);
                }
            } else {
                // When the bar is hidden, the margins are reset only if it is still hidden 150 ms
                // later, so a bar that reappears within that window keeps its margins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wrfBarContainer.getVisibility() != View.VISIBLE) {
                            m_PlayVideoViewController.setVideoViewMargeBottom(0);
                            m_PlayVideoViewController.setOpenViewBtnMargeBottom(DP10);
                        }
                    }
                }, 150);
            }
        }

        if (m_bNeedRecalcLayout) {
            m_bNeedRecalcLayout = false;

            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                recalcLayout_Portrait(false);
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                recalcLayout_Landscape(false);
            }

            if (m_DownToolViewController != null) {
                m_DownToolViewController.setBottomPosPX(calcToolViewBottomPosPX(), true);
            }
        }
    }

    /**
     * Portrait keeps the title bar and gives the main box, the buffer placeholder and the
     * play-over box the full screen width at 16:9. For example, 1080 px wide gives a height of
     * 1080 * 9 / 16 = 607. The tick stamped at the end feeds the back-button delay.
     */
    private void recalcLayout_Portrait(boolean bConfigurationChanged) {
        if (bConfigurationChanged) {
            iMeetingApp.getInstance().hideAllInputs();
        }

        LinearLayout module_upperbuffer_emptybox = (LinearLayout) m_Module_BufferPlay_view.findViewById(R.id.module_upperbuffer_emptybox);
        LinearLayout module_playoverview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_playoverview_box);

        iMeetingApp.getInstance().titleBarShowHide(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        m_Module_MainView.measure(w, h);

        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;
        LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);

        ViewGroup.LayoutParams viewLayoutParams = module_mainview_box.getLayoutParams();
        viewLayoutParams.width = screenwidth;
        // Integer division truncates the height, so for widths that are not multiples of 16 it
        // comes out up to one pixel short.
        viewLayoutParams.height = screenwidth * 9 / 16; //16:9
        module_mainview_box.setLayoutParams(viewLayoutParams);

        {
            LinearLayout.LayoutParams rlparams = (LinearLayout.LayoutParams) module_upperbuffer_emptybox.getLayoutParams();
            rlparams.width = screenwidth;
            rlparams.height = screenwidth * 9 / 16;
            module_upperbuffer_emptybox.setLayoutParams(rlparams);
        }

        {
            RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) module_playoverview_box.getLayoutParams();
            rlparams.width = screenwidth;
            rlparams.height = screenwidth * 9 / 16;
            module_playoverview_box.setLayoutParams(rlparams);
        }

        ViewGroup.LayoutParams viewLayoutParams2 = m_Module_MainView.getLayoutParams();
        viewLayoutParams2.height = ViewGroup.LayoutParams.FILL_PARENT;
        m_Module_MainView.setLayoutParams(viewLayoutParams2);

        // Re-applies the current video mode so the video size follows the new main box size.
        setVideoDocShowMode(m_PlayVideoViewController.getVideoDocShowType());

        if (m_DocViewController != null && bConfigurationChanged) {
            m_DocViewController.setAskQuestionLayoutMargins();
        }

        m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
    }

    /**
     * Landscape hides the title bar and gives the main box, the buffer placeholder and the
     * play-over box the full display size. The measured values are overwritten by the display
     * metrics before they are used.
     */
    private void recalcLayout_Landscape(boolean bConfigurationChanged) {
        if (bConfigurationChanged) {
            iMeetingApp.getInstance().hideAllInputs();
        }

        LinearLayout module_upperbuffer_emptybox = (LinearLayout) m_Module_BufferPlay_view.findViewById(R.id.module_upperbuffer_emptybox);
        LinearLayout module_playoverview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_playoverview_box);

        iMeetingApp.getInstance().titleBarShowHide(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        m_Module_MainView.measure(w, h);

        int screenheight = m_Module_MainView.getMeasuredHeight();
        int screenwidth = m_Module_MainView.getMeasuredWidth();
        getWindowManager();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenwidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
        ViewGroup.LayoutParams viewLayoutParams = module_mainview_box.getLayoutParams();
        viewLayoutParams.width = screenwidth;
        viewLayoutParams.height = screenheight;
        module_mainview_box.setLayoutParams(viewLayoutParams);

        {
            LinearLayout.LayoutParams rlparams = (LinearLayout.LayoutParams) module_upperbuffer_emptybox.getLayoutParams();
            rlparams.width = screenwidth;
            rlparams.height = screenheight;
            module_upperbuffer_emptybox.setLayoutParams(rlparams);
        }

        {
            RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) module_playoverview_box.getLayoutParams();
            rlparams.width = screenwidth;
            rlparams.height = screenheight;
            module_playoverview_box.setLayoutParams(rlparams);
        }

        ViewGroup.LayoutParams viewLayoutParams2 = m_Module_MainView.getLayoutParams();
        viewLayoutParams2.height = ViewGroup.LayoutParams.FILL_PARENT;
        m_Module_MainView.setLayoutParams(viewLayoutParams2);

        setVideoDocShowMode(m_PlayVideoViewController.getVideoDocShowType());

        if (m_DocViewController != null && bConfigurationChanged) {
            m_DocViewController.setAskQuestionLayoutMargins();
        }
        m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
    }

    /**
     * Stores the mode on the video controller, then sizes the video. In video-only mode the video
     * box and its inner view take the main box's width and height; otherwise AdjustCornerVideoView
     * makes a small corner view. Afterwards the document or desk-share box is chosen, and
     * checkToolViews re-applies the bar state.
     */
    @Override
    public void setVideoDocShowMode(VideoDocShowType VideoDocType) {
        m_PlayVideoViewController.setVideoDocShowType(VideoDocType);
        LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);

        LinearLayout module_docview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_docview_box);
        LinearLayout module_deskshareview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_deskshareview_box);

        if (isVideoCoverFull() && m_PlayVideoViewController != null) {
            module_docview_box.setVisibility(View.VISIBLE);
            m_module_videoview_box.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams mainViewLayoutParams = module_mainview_box.getLayoutParams();
            ViewGroup.LayoutParams videoBoxLayoutParams = m_module_videoview_box.getLayoutParams();
            int nMainWidth = mainViewLayoutParams.width;
            int nMainHeight = mainViewLayoutParams.height;

            videoBoxLayoutParams.width = nMainWidth;
            videoBoxLayoutParams.height = nMainHeight;
            m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);

            LinearLayout videoView = (LinearLayout) m_Module_VideoView.findViewById(R.id.videoview);
            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            videoViewLayoutParams.width = videoBoxLayoutParams.width;
            videoViewLayoutParams.height = nMainHeight;
            videoView.setLayoutParams(videoViewLayoutParams);

            ViewGroup.LayoutParams lp = m_Module_VideoView.getLayoutParams();
            lp.height = videoViewLayoutParams.height;
            m_Module_VideoView.setLayoutParams(lp);
        } else {
            if (!m_PlayVideoViewController.isVideoOnly()) {
                AdjustCornerVideoView();
            }
        }

        // Without desktop sharing the document box is always shown. With sharing,
        // m_bShowDeskShareView picks which of the two boxes is visible.
        if (!DesktopShareMgr.getInstance().isDesktopSharing()) {
            module_deskshareview_box.setVisibility(View.GONE);
            module_docview_box.setVisibility(View.VISIBLE);
        } else {
            if (m_bShowDeskShareView) {
                module_deskshareview_box.setVisibility(View.VISIBLE);
                module_docview_box.setVisibility(View.GONE);
            } else {
                module_deskshareview_box.setVisibility(View.GONE);
                module_docview_box.setVisibility(View.VISIBLE);
            }
        }

        checkToolViews();
    }

    /**
     * In fullscreen the position comes from the video controller, is zeroed when video fills the
     * screen with a remote view shown, and grows by the question box height when that box is
     * visible. Outside fullscreen, with the tab view shown, the tab controller's value is written
     * 300 ms later, so this call returns the previous stored value and the next layout pass sees
     * the new one. Otherwise it returns -100000.
     */
    private int calcToolViewBottomPosPX() {
        if (m_bInFullScreenMode) {
            m_ToolViewBottomPosPX = 0;
            if (m_PlayVideoViewController != null) {
                m_ToolViewBottomPosPX = m_PlayVideoViewController.getBasePXForToolBtnView();
            }

            if (isVideoCoverFull() && m_PlayVideoViewController != null) {
                if (m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                    m_ToolViewBottomPosPX = 0;
                }
            }

            if (module_qExamview_box != null && module_qExamview_box.getVisibility() == View.VISIBLE) {
                m_ToolViewBottomPosPX += module_qExamview_box.getHeight();
            }
        } else {
            if (m_currentShowViewType == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_ToolViewBottomPosPX = m_MTabViewController.getBasePXForToolBtnView();
                    }
                }, 300);
            }else{
                m_ToolViewBottomPosPX = -100000;
            }
        }

        return m_ToolViewBottomPosPX;
    }

    /**
     * The corner video size is chosen in order: the remote view's own size, then the AV engine's
     * shown size, then a 4:3 fallback when either side is still 0. The outer box matches the video
     * view when remote video is shown and otherwise gets its own 4:3 size. The box height becomes
     * WRAP_CONTENT while the computed height goes onto m_Module_VideoView.
     */
    private void AdjustCornerVideoView() {
        m_module_videoview_box.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams videoBoxLayoutParams = m_module_videoview_box.getLayoutParams();
        LinearLayout videoView = (LinearLayout) m_Module_VideoView.findViewById(R.id.videoview);
        ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();

        int nVideoWidth = 0, nVideoHeight = 0;
        if (m_PlayVideoViewController != null) {
            if (m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                nVideoWidth = m_PlayVideoViewController.getRemoteVideoWidth();
                nVideoHeight = m_PlayVideoViewController.getRemoteVideoHeight();
            }

            if ((nVideoWidth == 0 || nVideoHeight == 0) && m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                AVEngine avEngine = WrfPlayerAVMgr.getInstance().m_AVEngine;
                if (avEngine != null) {
                    nVideoWidth = avEngine.GetShowVideoWidth();
                    nVideoHeight = avEngine.GetShowVideoHeight();
                }
            }

            if (nVideoWidth == 0 || nVideoHeight == 0) {//视频尺寸无效
                nVideoWidth = 4;
                nVideoHeight = 3;
            }
        }

        // When m_PlayVideoViewController is null both sizes stay 0, so this yields a 0x0 view.
        videoViewLayoutParams = showVideoViewLayoutParam(videoView, nVideoWidth, nVideoHeight);
        if (m_PlayVideoViewController != null) {
            if (m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                videoBoxLayoutParams.width = videoViewLayoutParams.width;
                videoBoxLayoutParams.height = videoViewLayoutParams.height;
            } else {
                videoBoxLayoutParams = showVideoViewLayoutParam(m_module_videoview_box, 4, 3);
            }
        }

        int nVideoBoxLayoutHeight = videoBoxLayoutParams.height;
        videoBoxLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);

        videoView.setLayoutParams(videoViewLayoutParams);
        ViewGroup.LayoutParams lp = m_Module_VideoView.getLayoutParams();
        lp.height = nVideoBoxLayoutHeight;
        m_Module_VideoView.setLayoutParams(lp);
    }

    /**
     * Fits the video into a quarter of the main box width and half of its height, minus 90dp when
     * the question box is visible, keeping the aspect ratio. Each side is then raised to at least
     * 65dp on its own, which can change the ratio. For example, a 1080x607 box and a 640x480 video
     * give limits of 270x303, a scale of min(0.632, 0.422) = 0.422 and a 270x202 view. The
     * layout's own params object is changed and returned.
     */
    public ViewGroup.LayoutParams showVideoViewLayoutParam(LinearLayout layout, int nVideoWidth, int nVideoHeight) {
        LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
        ViewGroup.LayoutParams mainViewLayoutParams = module_mainview_box.getLayoutParams();

        int nMainWidth = mainViewLayoutParams.width;
        int nMainHeight = mainViewLayoutParams.height;
        if (module_qExamview_box != null && module_qExamview_box.getVisibility() == View.VISIBLE) {
            int nHeight = (int) VPUtils.dip2px(90);
            nMainHeight -= nHeight;
        }

        ViewGroup.LayoutParams VideoViewLayoutParams = layout.getLayoutParams();
        if (nVideoWidth != 0 && nVideoHeight != 0) {
            int nMaxShowWidth = nMainWidth / 4;
            int nMaxShowHeight = nMainHeight / 2;

            float scaleW = nMaxShowWidth / (float)nVideoWidth;
            float scaleH = nMaxShowHeight / (float)nVideoHeight;

            float scale = Math.min(scaleH, scaleW);
            int nMinVideoSize = (int) VPUtils.dip2px(65);
            int nNeedVideoWidth = (int)(nVideoWidth * scale);
            int nNeedVideoHeight = (int)(nVideoHeight * scale);

            if (nNeedVideoHeight < nMinVideoSize) {
                nNeedVideoHeight = nMinVideoSize;
            }

            if (nNeedVideoWidth < nMinVideoSize) {
                nNeedVideoWidth = nMinVideoSize;
            }

            VideoViewLayoutParams.width = nNeedVideoWidth;
            VideoViewLayoutParams.height = nNeedVideoHeight;
        } else {
            VideoViewLayoutParams.width = 0;
            VideoViewLayoutParams.height = 0;
        }

        return VideoViewLayoutParams;
    }

    /**
     * Shows the action bar and the progress bar. The fullscreen buttons follow the current mode
     * and the share switch buttons follow the sharing state. The 500 ms fade-in applies only to
     * containers that were hidden and to buttons that changed from GONE to VISIBLE. The 10 second
     * auto-hide timer is restarted on every call.
     */
    private void showButtonView() {
        m_bShowButtonView = true;

        RelativeLayout main_buttonview = (RelativeLayout) findViewById(R.id.main_buttonview);
        Animation animation = getAlphaAnimation(0f, 1f, 500);
        {
            Button intoFullScreenButton = (Button) main_buttonview.findViewById(R.id.button_intofullscreen);
            Button exitFullScreenButton = (Button) main_buttonview.findViewById(R.id.button_exitfullscreen);
            Button intoDeskShareButton = (Button) main_buttonview.findViewById(R.id.button_intodeskshare);
            Button intoDocViewButton = (Button) main_buttonview.findViewById(R.id.button_intodocview);
            RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
            RelativeLayout wrfBarContainer = (RelativeLayout) findViewById(R.id.wrfplayproContainer);

            int nVisibilityOfIntoBtn = intoFullScreenButton.getVisibility();
            int nVisibilityOfExitBtn = exitFullScreenButton.getVisibility();
            int nVisibility__DS_Btn = intoDeskShareButton.getVisibility();
            int nVisibility_DOC_Btn = intoDocViewButton.getVisibility();

            if (m_bInFullScreenMode) {
                intoFullScreenButton.setVisibility(View.GONE);
                exitFullScreenButton.setVisibility(View.VISIBLE);
            } else {
                intoFullScreenButton.setVisibility(View.VISIBLE);
                exitFullScreenButton.setVisibility(View.GONE);
            }

            if (!DesktopShareMgr.getInstance().isDesktopSharing()) {
                intoDeskShareButton.setVisibility(View.GONE);
                intoDocViewButton.setVisibility(View.GONE);
            } else {
                if (m_bShowDeskShareView) {
                    intoDeskShareButton.setVisibility(View.GONE);
                    intoDocViewButton.setVisibility(View.VISIBLE);
                } else {
                    intoDeskShareButton.setVisibility(View.VISIBLE);
                    intoDocViewButton.setVisibility(View.GONE);
                }
            }

            if (actionBarContainer.getVisibility() != View.VISIBLE) {
                actionBarContainer.startAnimation(animation);
            }

            if (wrfBarContainer.getVisibility() != View.VISIBLE) {
                wrfBarContainer.startAnimation(animation);
            }

            if (nVisibilityOfExitBtn == View.GONE && exitFullScreenButton.getVisibility() == View.VISIBLE) {
                exitFullScreenButton.startAnimation(animation);
            } else if (nVisibilityOfIntoBtn == View.GONE && intoFullScreenButton.getVisibility() == View.VISIBLE) {
                intoFullScreenButton.startAnimation(animation);
            }

            if (nVisibility__DS_Btn == View.GONE && intoDeskShareButton.getVisibility() == View.VISIBLE) {
                intoDeskShareButton.startAnimation(animation);
            } else if (nVisibility_DOC_Btn == View.GONE && intoDocViewButton.getVisibility() == View.VISIBLE) {
                intoDocViewButton.startAnimation(animation);
            }

            actionBarContainer.setVisibility(View.VISIBLE);
            wrfBarContainer.setVisibility(View.VISIBLE);
            // The video operator controls appear only when a remote video view is showing.
            if (m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                m_PlayVideoViewController.showHideVideoOperatorLayout(true);
            } else {
                m_PlayVideoViewController.showHideVideoOperatorLayout(false);
            }
        }

        m_buttonHideHandler.removeCallbacks(m_buttonHideRunnable);
        m_buttonHideHandler.postDelayed(m_buttonHideRunnable, 10000);
    }

    /**
     * Hides all four switch buttons and both bars. The fade-out runs only on views that were
     * visible before this call. It also cancels a pending auto-hide, since the bars are already
     * hidden.
     */
    private void hideButtonView() {
        m_bShowButtonView = false;
        RelativeLayout main_buttonview = (RelativeLayout) findViewById(R.id.main_buttonview);

        Button intoFullScreenButton = (Button) main_buttonview.findViewById(R.id.button_intofullscreen);
        Button exitFullScreenButton = (Button) main_buttonview.findViewById(R.id.button_exitfullscreen);
        Button intoDeskShareButton = (Button) main_buttonview.findViewById(R.id.button_intodeskshare);
        Button intoDocViewButton = (Button) main_buttonview.findViewById(R.id.button_intodocview);
        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        RelativeLayout wrfBarContainer = (RelativeLayout) findViewById(R.id.wrfplayproContainer);
        Animation animation = getAlphaAnimation(1f, 0f, 500);

        int nVisibilityOfIntoBtn = intoFullScreenButton.getVisibility();
        int nVisibilityOfExitBtn = exitFullScreenButton.getVisibility();
        intoDeskShareButton.getVisibility();
        intoDocViewButton.getVisibility();

        intoDeskShareButton.setVisibility(View.GONE);
        intoDocViewButton.setVisibility(View.GONE);
        intoFullScreenButton.setVisibility(View.GONE);
        exitFullScreenButton.setVisibility(View.GONE);

        m_PlayVideoViewController.showHideVideoOperatorLayout(false);

        if (actionBarContainer.getVisibility() != View.GONE) {
            actionBarContainer.setVisibility(View.GONE);
            actionBarContainer.startAnimation(animation);
        }

        if (wrfBarContainer.getVisibility() != View.GONE) {
            wrfBarContainer.setVisibility(View.GONE);
            wrfBarContainer.startAnimation(animation);
        }

        if (nVisibilityOfExitBtn == View.VISIBLE && exitFullScreenButton.getVisibility() == View.GONE) {
            exitFullScreenButton.startAnimation(animation);
        } else if (nVisibilityOfIntoBtn == View.VISIBLE && intoFullScreenButton.getVisibility() == View.GONE) {
            intoFullScreenButton.startAnimation(animation);
        }

        m_buttonHideHandler.removeCallbacks(m_buttonHideRunnable);
    }

    /**
     * Builds an alpha fade over the given milliseconds that slows down as it ends, as used by the
     * bar show and hide animations.
     */
    public Animation getAlphaAnimation(float startAlpha, float endAlpha, int nMilliseconds) {
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nMilliseconds);
        return animation;
    }

    /**
     * Created with the activity on its thread's looper, so the hide runnable runs on the UI
     * thread. showButtonView posts it with a 10000 ms delay, and both show and hide remove it
     * first so at most one is pending.
     */
    Handler m_buttonHideHandler = new Handler();

    Runnable m_buttonHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideButtonView();
        }
    };

    /**
     * Toggles the bars according to m_bShowButtonView.
     */
    @Override
    public void onButtonViewClicked() {
        RelativeLayout mainButtonView = (RelativeLayout) findViewById(R.id.main_buttonview);

        if (m_bShowButtonView) {
            hideButtonView();
        } else {
            showButtonView();
        }
    }

    /**
     * Requesting landscape triggers onConfigurationChanged, which lays out for landscape. The
     * raised flag also makes the next recalcLayout relayout. If the question tool is open, it is
     * toggled through the question controller before the bars are shown.
     */
    private void clickIntoFullScreenButton() {
        m_bInFullScreenMode = true;
        m_bNeedRecalcLayout = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (m_DownToolViewController != null && m_DownToolViewController.getToolBtnQExamShowHide()) {
            if (m_QExamViewController != null) {
                m_QExamViewController.onQExamButtonClicked();
            }
        }
        showButtonView();
    }
    /**
     * Public entry for leaving fullscreen; it does nothing when not in fullscreen.
     */
    public void exitFullScreen() {
        if (m_bInFullScreenMode) {
            clickExitFullScreenButton();
        }
    }

    /**
     * Going back to portrait hides a visible question box and then calls onQExamButtonClicked,
     * which is empty in this class.
     */
    private void clickExitFullScreenButton() {
        m_bInFullScreenMode = false;
        m_bNeedRecalcLayout = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (module_qExamview_box != null) {//模拟点击题目按钮
            if (module_qExamview_box.getVisibility() == View.VISIBLE) {
                module_qExamview_box.setVisibility(View.GONE);
                onQExamButtonClicked();
            }
        }
        showButtonView();
    }

    @Override
    public void onQExamButtonClicked() {}

    /**
     * A seek delivery rebuilds the chat. The list is cleared, arg2 is read as an unsigned 32-bit
     * timestamp (so -1 becomes 4294967295), every message up to that time is replayed and the view
     * is refreshed. A non-null obj is then passed to VPUtils.doNotify. A live delivery carries one
     * ChatMsg in obj. Other message types are ignored.
     */
    private void onChatMsg(int arg1, int arg2, Object object) {
        int msg_type = arg1;

        if (msg_type == PLAYER_CHATMSG_SEEK_CHAT) {
            m_ChatViewController.clearAll();
            long lTimestamp = VPUtils.unSignedInt(arg2);

            List<WrfRecordReaderDef.ChatMsg> pChatMsgList = WrfPlayerCtrlMgr.getInstance().rendChatTo(lTimestamp);
            if (pChatMsgList != null) {
                for (int i=0; i < pChatMsgList.size(); i++) {
                    WrfRecordReaderDef.ChatMsg pChatMsg = pChatMsgList.get(i);
                    m_ChatViewController.onReceive(pChatMsg);
                }

                // The returned list is emptied after its messages have been handed over.
                pChatMsgList.clear();
            }
            m_ChatViewController.refreshData();

            if (object != null) {
                VPUtils.doNotify(object);
            }
        } else if (msg_type == PLAYER_CHATMSG_CHAT) {
            WrfRecordReaderDef.ChatMsg pChatMsg = (WrfRecordReaderDef.ChatMsg)object;
            m_ChatViewController.onReceive(pChatMsg);
        }
    }

    /**
     * Asks for confirmation; only the positive button exits, through onExit.
     */
    private void exitMeeting() {
        new AlertDialog.Builder(this).setTitle("退出")
                .setMessage("是否退出课堂？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void endAllDialogs() {
        iMeetingApp.getInstance().endAllDialogs();
    }

    /**
     * Leaves the meeting on the app side first, then on the player controller.
     */
    private void leaveMeeting(boolean bEndAllDialogs) {
        VPLog.log("leaveMeeting");
        if (bEndAllDialogs) {
            endAllDialogs();
        }
        iMeetingApp.getInstance().leaveMeeting();
        WrfPlayerCtrlMgr.getInstance().leaveMeeting();
    }

    /**
     * The pager holds a single chat page. Pages are added to the pager directly, and the adapter
     * only toggles their visibility, so destroyItem hides a page without removing it and
     * instantiateItem shows it and returns it as its own key.
     */
    private void setViewPager() {
        m_ChatAskList.add(m_Pager_ChatView);

        m_ChatAskAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return m_ChatAskList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (getCount() != 0) {
                    m_ChatAskList.get(position).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (getCount() == 0) {
                    return null;
                } else {
                    m_ChatAskList.get(position).setVisibility(View.VISIBLE);
                    return m_ChatAskList.get(position);
                }
            }
        };

        m_ChatAskPager.setAdapter(m_ChatAskAdapter);
        for (int i = 0; i < m_ChatAskList.size(); i++) {
            m_ChatAskPager.addView(m_ChatAskList.get(i));
        }
    }

    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (m_bInFullScreenMode) {
                    clickExitFullScreenButton();
                } else {
                    exitMeeting();
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Playback is stopped before the activity finishes, whichever path triggered finish.
     */
    @Override
    public void finish() {
        playerStop();
        super.finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public DocViewController getDocViewController() {
        return m_DocViewController;
    }

    @Override
    public WrfVideoViewController getWrfVideoViewController() {
        return m_PlayVideoViewController;
    }

    /**
     * These getters return null because this screen creates none of these controllers; only the
     * document, video and tab controllers exist here.
     */
    @Override
    public ChatViewController getChatViewController() {
        return null;
    }

    @Override
    public VideoViewController getVideoViewController() {
        return null;
    }

    @Override
    public DSViewController getDSViewController() {
        return null;
    }

    @Override
    public DownToolViewController getDownToolViewController() {
        return null;
    }

    @Override
    public MTabTeacherViewController getMTabTeacherViewController() {
        return null;
    }

    @Override
    public MTabViewController getMTabViewController() {
        return m_MTabViewController;
    }

    @Override
    public DocQuickViewController getDocQuickViewController() {
        return null;
    }

    @Override
    public void showAppTips(String strTips) {

    }

    @Override
    public TanmuViewController getTanmuViewController() {
        return null;
    }

    @Override
    public Handler getLoginResultHandler() {
        return null;
    }

    /**
     * The order matters. Clearing the flag keeps onDestroy from stopping and leaving a second
     * time. The login-return flag is ORed with the third-party call flag, so it can be set but
     * never cleared here. The meeting is left with dialogs closed before finishing and handing
     * control to goto3rdApp.
     */
    @Override
    public void onExit() {
        m_bNeedLeaveMeetingOnDestroy = false;
        playerStop();
        iMeetingApp.getInstance().m_bReturnToLoginView = iMeetingApp.getInstance().m_bReturnToLoginView | VPWebLoginMgr.getInstance().m_b3rdAppCall;
        leaveMeeting(true);
        finish();
        iMeetingApp.getInstance().goto3rdApp(this);
    }

    @Override
    public void kickout(int nReason) {

    }

    @Override
    public void rollcall(int nWaitTime) {

    }

    @Override
    public void onLocalVideoSizeChanged() {

    }

    /**
     * A new remote size changes the corner video's aspect ratio, so the show mode is re-applied
     * and a relayout requested.
     */
    @Override
    public void onRemoteVideoSizeChanged() {
        m_bNeedRecalcLayout = true;
        setVideoDocShowMode(m_PlayVideoViewController.getVideoDocShowType());
    }

    @Override
    public void resetVideoViewSizeIfCornor() {

    }

    /**
     * Video-only mode is honoured only while a remote video view is shown; without one the mode is
     * always the corner. The controller is then told the requested flag either way.
     */
    @Override
    public void setVideoMode(boolean bVideoMode) {
        VPLog.log("bVideoMode=%b", bVideoMode);
        if (m_PlayVideoViewController == null) {
            VPLog.logI("m_PlayVideoViewController is null");
            return;
        }

        if (m_PlayVideoViewController.isRemoteVideoViewShowed()) {
            if (bVideoMode) {
                setVideoDocShowMode(VideoDocShowType.VideoOnly);
            } else {
                setVideoDocShowMode(VideoDocShowType.VideoCorner);
            }
        } else {
            setVideoDocShowMode(VideoDocShowType.VideoCorner);
        }
        m_PlayVideoViewController.onSetVideoMode(bVideoMode);
    }

    @Override
    public boolean isUIInVideoMode() {
        return false;
    }

    @Override
    public boolean isFullScreenMode() {
        return false;
    }

    @Override
    public CustomViewPager getChatCustomViewPager() {
        return m_ChatAskPager;
    }

    @Override
    public View getChatViewPager() {
        return m_Pager_ChatView;
    }

    @Override
    public View getAskViewPager() {
        return null;
    }

    @Override
    public View getUserListViewPager() {
        return null;
    }

    @Override
    public View getHandsUpViewPager() {
        return null;
    }

    @Override
    public View getClassTestViewPager() {
        return null;
    }

    @Override
    public View getDocQuickViewPager() {
        return null;
    }

    /**
     * Opens the image viewer activity with the path in the "FilePath" extra and fade transitions.
     */
    @Override
    public void onImageViewOpen(String filePath) {
        Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtra("FilePath", filePath);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
    }

    /**
     * Posts a forced relayout so it runs after the current message, for example after onResume has
     * returned.
     */
    @Override
    public void recalcLayoutPost() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                WrfPlayerMainActivity.this.recalcLayout(true);
            }
        });
    }

    @Override
    public void onVoteButtonClicked() {

    }

    @Override
    public void onCTestButtonClicked() {

    }

    @Override
    public int getLastTestTickcount() {
        return 0;
    }

    @Override
    public int getLastVoteTickcount() {
        return 0;
    }

    @Override
    public int getLastQExamTickcount() {
        return 0;
    }

    @Override
    public void closeShowController(int showViewType) {

    }

    /**
     * Releases the wake lock if held, stops the desk-share timer, unregisters the controllers and
     * the stored receiver. When the activity was not closed through onExit, it also stops playback
     * and leaves the meeting without closing dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VPLog.logI("Start");

        if (m_wklk != null) {
            if (m_bWklk) {
                m_wklk.release();
                m_bWklk = false;
            }

            m_wklk = null;
        }

        DesktopShareMgr.getInstance().stopDSTimer();

        unRegister();

        clearDataWhenNoFinish();

        if (m_bNeedLeaveMeetingOnDestroy) {
            playerStop();
            leaveMeeting(false);
        }
        VPLog.logI("Done");
    }

    /**
     * Unregisters a headset receiver stored under "headsetPlugReceiver" and keeps the key with a
     * null value. Any exception is logged, so a receiver that is not registered does not abort
     * onDestroy.
     */
    private void clearDataWhenNoFinish() {
        BroadcastReceiver br = null;
        try{
            br  = (BroadcastReceiver) m_needClearDataMap.get("headsetPlugReceiver");
            if(br != null){
                unregisterReceiver(br);
                setNeedClearData("headsetPlugReceiver", null);
            }
        } catch(Exception e) {
            VPLog.logE(e.getMessage());
        }
    }

    private void unRegister() {
        m_ChatViewController.unRegister();
        m_MTabViewController.unRegister();
    }

    /**
     * Releases the wake lock, broadcasts message 112 through SyncMgr and marks the player as in
     * the background. Playback is paused only if it was playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VPLog.logI("Start");
        if (m_bWklk) {
            m_wklk.release();
            m_bWklk = false;
        }
        SyncMgr.getInstance().broadMessage(112, 0, 0, null);
        WrfPlayerCtrlMgr.getInstance().setWrfInPause(true);
        if (WrfPlayerCtrlMgr.getInstance().isPlay()) {
            playerPause();
        }
    }

    /**
     * isInBackstage is computed before super.onResume runs. It is true when the app's current
     * activity is this one or a login or class list screen. A paused player resumes on its own
     * only when that is false and it was playing before the pause; otherwise the resume mask is
     * shown, and only once, since the mask type guards a repeat.
     */
    @Override
    protected void onResume() {
        boolean isInBackstage = false;
        if (iMeetingApp.getInstance().m_pCurrentActivity == this ||
                (iMeetingApp.getInstance().m_pCurrentActivity != null && (iMeetingApp.getInstance().m_pCurrentActivity instanceof LoginActivity || iMeetingApp.getInstance().m_pCurrentActivity instanceof ClassListActivity))) {
            isInBackstage = true;
        }

        super.onResume();
        VPLog.logI("Start");
        WrfPlayerCtrlMgr.getInstance().setWrfInPause(false);
        recalcLayoutPost();

        if (WrfPlayerCtrlMgr.getInstance().isPause()) {
            if (!isInBackstage && WrfPlayerCtrlMgr.getInstance().isPlayBeforPause()) {
                playerPlay(null);
            } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType != ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
                WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PLAY_RESUME;
                WrfPlayerCtrlMgr.getInstance().sendMainMsg(MH_OVERVIEW, 1, 0);
            }
        }

        if (!m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }
    }

    /**
     * The type is stored in every case, but only 1 switches to a view, the meeting tab view.
     */
    @Override
    public void switchShowController(int showViewType) {
        m_currentShowViewType = showViewType;
        if (showViewType == 1) {
            switchShowController(m_Module_MeetingTabView);
        }
    }

    /**
     * Adds the view to the lower frame if it is not there yet, brings it to the front and sets it
     * to match the frame's height. Every other child becomes INVISIBLE rather than GONE, so they
     * keep their place in the layout.
     */
    private void switchShowController(View showView) {
        FrameLayout module_downview_box = (FrameLayout) findViewById(R.id.module_downview_box);

        if (module_downview_box.indexOfChild(showView) == -1) {
            module_downview_box.addView(showView);
        }

        showView.setVisibility(View.VISIBLE);
        module_downview_box.bringChildToFront(showView);

        int nChildCount = module_downview_box.getChildCount();
        for (int nIndex = 0; nIndex < nChildCount; nIndex++) {
            View pView = module_downview_box.getChildAt(nIndex);
            if (pView != showView) {
                pView.setVisibility(View.INVISIBLE);
            }
        }

        ViewGroup.LayoutParams lp = showView.getLayoutParams();
        lp.height= ViewGroup.LayoutParams.MATCH_PARENT;
        showView.setLayoutParams(lp);
    }

    /**
     * Any orientation other than landscape is laid out as portrait. The true argument also hides
     * inputs and resets the question layout margins.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recalcLayout_Landscape(true);
        } else {
            recalcLayout_Portrait(true);
        }
    }

    /**
     * Re-applies the current bar state. When the bars are shown this also restarts the 10 second
     * hide timer.
     */
    @Override
    public void checkToolViews() {
        if(m_bShowButtonView) {
            showButtonView();
        } else {
            hideButtonView();
        }
    }

    @Override
    public void showQExamController() {
    }

    @Override
    public void closeQExamController() {
    }

    @Override
    public void alertWarning(String stringData) {
    }

    /**
     * Timer 500 draws progress while playing, and is skipped during a drag, after a drag to the
     * end and while seeking. The position is last * 1000 / (total - 999), snapped to 1000 above
     * 995. For example, a total of 600999 and a time of 300000 give 500. The time label shows the
     * smaller of the last time and total - 999.
     */
    @Override
    public void onTimer(int timerID) {
        switch(timerID) {
            case 100:{
                break;
            }
            case 500: {
                if (!WrfPlayerCtrlMgr.getInstance().isPlay() || WrfPlayerCtrlMgr.getInstance().m_bTrackingTouch ||
                    WrfPlayerCtrlMgr.getInstance().m_bTrackingTouchToEnd || WrfPlayerCtrlMgr.getInstance().isSeeking()) {
                    break;
                }

                long temp = WrfPlayerCtrlMgr.getInstance().getCurrTime();
                long temp1 = WrfPlayerCtrlMgr.getInstance().getTotalTime();

                // The recorded time changes only when the controller reports a different value, so
                // a repeated reading leaves the bar where it is.
                if(temp != s_dwCurrentTime) {
                    s_dwCurrentTime = temp;
                    s_dwLastRecordTime = temp;
                }

                if(temp1 == 0) {
                    m_Main_ButtonView_Box.setWrfProgress(0);
                } else {
                    int nPos = (int) (s_dwLastRecordTime * 1000 / (temp1 - 999));
                    if(nPos > 995) {
                        nPos = 1000;
                    }
                    m_Main_ButtonView_Box.setWrfProgress(nPos);
                }

                String strCurTimer = VPUtils.formatTime(Math.min((int)s_dwLastRecordTime, temp1 - 999));
                m_Main_ButtonView_Box.setWrfCurTimeText(strCurTimer);

                // A non-zero preview limit stops playback abnormally once the current time reaches
                // it, and shows the preview-end mask.
                if (WrfPlayerCtrlMgr.getInstance().m_lPreviewTime != 0 && temp >= WrfPlayerCtrlMgr.getInstance().m_lPreviewTime) {
                    Message msg = m_wrfMsgHandler.obtainMessage(WM_STOPPLAY, PLAYER_STOPPLAY_ABNORMAL, 0,null);
                    m_wrfMsgHandler.sendMessage(msg);

                    WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PREVIEW_END;
                    WrfPlayerCtrlMgr.getInstance().sendMainMsg(MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_PREVIEW_END.ordinal());
                }

                // A pending seek target is retried on each tick until seekPosition stops returning
                // -1, and is then cleared.
                if (WrfPlayerCtrlMgr.getInstance().m_lSeekTo != 0) {
                    if (WrfPlayerCtrlMgr.getInstance().seekPosition(WrfPlayerCtrlMgr.getInstance().m_lSeekTo) != -1) {
                        WrfPlayerCtrlMgr.getInstance().m_lSeekTo = 0;
                    }
                }

                // Any non-empty validation message stops playback abnormally and shows the
                // validation mask. The handler then also calls showForceMsg.
                if (WrfPlayerCtrlMgr.getInstance().m_strValidationFailedPromptMessage != null && !WrfPlayerCtrlMgr.getInstance().m_strValidationFailedPromptMessage.isEmpty()) {
                    Message msg = m_wrfMsgHandler.obtainMessage(WM_STOPPLAY, PLAYER_STOPPLAY_ABNORMAL, 0, null);
                    m_wrfMsgHandler.sendMessage(msg);
                    WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_VALIDATION_FAILED;
                    WrfPlayerCtrlMgr.getInstance().sendMainMsg(MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_VALIDATION_FAILED.ordinal());
                }
                break;
            }
        }
    }

    @Override
    public void onDesktopShareStartStop(boolean bStart) {

    }

    @Override
    public void onDesktopSharePrepareOK(boolean bPrepareOK) {

    }

    @Override
    public void hideAllInputs() {

    }

    @Override
    public VideoDocShowType getCurrentVideoDocShowType() {
        return m_PlayVideoViewController.getVideoDocShowType();
    }

    @Override
    public void showVoteEditPage(int position, String strAnswerText) {

    }

    @Override
    public void finishVoteEdit(int position, String strAnswerText) {

    }

    /**
     * Double taps toggle fullscreen, and are then ignored for 400 ms.
     */
    @Override
    public void onButtonViewDoubleClicked() {
        if (m_bCanDoubleClickScreen) {
            if (m_bInFullScreenMode) {
                clickExitFullScreenButton();
            } else {
                clickIntoFullScreenButton();
            }
            m_bCanDoubleClickScreen = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    m_bCanDoubleClickScreen = true;
                }
            }, 400);
        }
    }

    @Override
    public void showOpenDocFileActivity() {

    }

    /**
     * Storing null keeps the key with a null value, which clearDataWhenNoFinish treats as nothing
     * to release.
     */
    @Override
    public void setNeedClearData(String key, Object val) {
        m_needClearDataMap.put(key, val);
    }

    @Override
    public Object getNeedClearDataVal(String key) {
        return m_needClearDataMap.get(key);
    }
}
