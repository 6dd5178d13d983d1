/*
 * Runs the tablet meeting screen. onCreate inflates the video, document, desktop-share, tab-pager,
 * quick-exam, vote, test and understand-answer modules, gives each to its view controller and to
 * the singleton managers, registers with SyncMgr, and starts an asynchronous login last. The login
 * thread reports back through m_LoginResultHandler: a start message shows a touch-blocking
 * reconnection overlay, and a finish message hides it and arms a 5-second action-bar hide. Video
 * size changes, mode switches and resume all post recalcLayout to resize the video box and tool
 * bar. A main-thread timer (id 100) drives the first-run tutorial overlays, whose dismissed state
 * is a bit mask kept in SharedPreferences. Exit goes through onExit, which leaves the meeting
 * itself and tells onDestroy not to do it a second time.
 */
package pelbezo.imeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.HighlightImageView;
import pelbezo.common.LineDrawView;
import pelbezo.common.LoginAnimView;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.viewcontroller.AskQuestionViewController;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivityHD;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.EvaluateActivityHD;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.MaskViewMgr;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.TestViewController;
import pelbezo.imeeting.viewcontroller.UnderstandAnswerViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VoteEditActivityHD;
import pelbezo.imeeting.viewcontroller.VoteViewController;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.vote.VoteMgr;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

/**
 *
 * Class
 * 主界面
 */
@SuppressLint("NewApi")
public class MainActivityHD extends BaseActivity implements SyncMgr.IWindowSync, SyncMgr.IMsgStation,
        IMainActivity, View.OnLayoutChangeListener {
    /**
     * Each tutorial type is a single bit, so m_nTutorialType can OR several together; all four
     * together make 1|2|4|8 = 15, the value isShowAllTutorial tests for.
     */
    public static final int TutorialType_NONE = 0;
    public static final int TutorialType_VIDEO = 1;
    public static final int TutorialType_DOC_OPERATE = 2;
    public static final int TutorialType_ATTANTION = 4;
    public static final int TutorialType_DOC_FREEOPERATE = 8;

    public int m_nCurrTab = 32872;
    /**
     * Bit mask of tutorials already counted as shown: getShowWhichTutorial offers a tutorial only
     * while its bit is clear, and the dismiss handlers XOR the bit on. It is loaded from the
     * "first_pref" preferences in onCreate and reset to NONE when the stored version differs from
     * the running one.
     */
    public int m_nTutorialType = TutorialType_NONE;//需要显示的引导，一个或者多个

    /**
     * Highlight views taken from the tutorial layout. recalcLayout invalidates them after a
     * resize, and each showTutorial method invalidates its own view when its overlay appears, so
     * the highlight is redrawn over the current module position.
     */
    private HighlightImageView m_videoHighlightImg = null; //高亮显示容器
    private HighlightImageView m_docHighlightImg = null;
    private HighlightImageView m_docFreeOperateHighlightImg = null;
    private HighlightImageView m_attentionHighlightImg = null;
    /**
     * Counts onTimer ticks with id 100 while not in the login overlay; checkTutorialRun considers
     * tutorials only once it reaches 30. setVideoMode sets it back to 0 when a mode switch hides
     * the video tutorial, so the wait starts over.
     */
    private long m_TimerCounter = 0;

    private QExamViewController m_QExamViewController;
    private VoteViewController m_VoteViewController;
    private TestViewController m_TestViewController;

    /**
     * Measured once in a post after the first layout pass. m_keyHeight is a third of it and is the
     * shrink or growth threshold onLayoutChange uses to detect the soft keyboard; for a 1200 px
     * view the threshold is 400 px.
     */
    private int m_activityHeight = 0;//使用键盘、聊天区变化的时候用
    private int m_keyHeight = 0;

    /**
     * Mirrors whether showActionBar or hideActionBar ran last, and onButtonViewClicked toggles on
     * it. hideActionBar leaves it true while the login overlay is up.
     */
    public boolean m_bShowButtonView = false;//显示按钮视图，actionbar和四个按钮。true显示，false反向（原窗口标示）
    private View m_activityView;//根视图
    private View m_Module_VideoView = null;//视频模块View
    private View m_Module_DocView = null;//文档模块
    private View m_Module_DSView = null;//桌面共享模块
    private View m_Module_MeetingTabView = null;//下方选项卡模块,每页用pager表示
    private View m_Module_QExamView = null;//模块习题
    private View m_Module_VoteView = null;//模块投票
    private View m_Module_TestView = null;//模块考试
    private View m_Module_TutorialView = null;//引导
    private View m_Module_UnderstandAnswerView = null;
    private RelativeLayout m_Down_ToolView = null; // 下方工具

    /**
     * Containers from vp_main_hd. setVideoMode moves the single video module between
     * m_module_videoview_box (right side) and m_module_videomodeview_box (left side), and it shows
     * either the document box or the desktop-share box.
     */
    private LinearLayout m_module_videoview_box = null;//视频视图
    private LinearLayout m_module_docview_box = null;//doc以文档显示
    private LinearLayout m_module_dsview_box = null;//deskshare桌面共享显示
    private LinearLayout m_module_videomodeview_box = null;
    private LinearLayout m_module_qExamview_box = null;
    private ViewGroup m_main_mask_box = null;
    private PowerManager.WakeLock m_wklk;
    private CustomActionbar m_actionbar = null;
    private DownToolViewController m_DownToolViewController;
    private DocViewController m_DocViewController; // 文档管理
    private DSViewController m_DSViewController; // 桌面共享
    private VideoViewController m_VideoViewController; // 视频管理
    private ChatViewController m_ChatViewController; // 聊天管理
    private AskQuestionViewController m_AskQuestionViewController; //提问管理
    private MTabViewController m_MTabViewController; // 选项卡管理
    private UnderstandAnswerViewController m_UnderstandAnswerViewController;
    /**
     * True from construction until onMainThreadLoginFinish, and set again on every login start.
     * While it is true, hideActionBar does nothing, showActionBar skips both the fade and the
     * auto-hide timer, and checkTutorialRun returns at once.
     */
    private boolean m_bInReLoginView = true;// true正在登录，对象创建默认正在登录状态
    /**
     * Set when the details, evaluate or vote-edit activity is opened while the action bar is
     * visible. While either flag is set, showActionBar does not re-arm the 5-second hide;
     * fromDetailedBack and fromEvaluateBack clear the flags.
     */
    private boolean m_bHaveDetailedDialog = false;
    private boolean m_bHaveEvaluateDialog = false;
    private CustomViewPager m_ChatAskPager = null;
    /**
     * Prebuilt pages for the chat/ask pager. The adapter only toggles their visibility and never
     * creates them, and each page's index is written into MTabViewController by setViewPager.
     */
    private List<View> m_ChatAskList = new ArrayList<View>();
    private PagerAdapter m_ChatAskAdapter = null;
    private View m_Pager_ChatView = null;
    private View m_Pager_AskQuestionView = null;

    /**
     * Times from VPUtils.timeGetTime used as debounce stamps. Back is ignored within 1000 ms of
     * the last accepted press, and more, evaluate and vote-edit within 4000 ms. The quick-exam,
     * test and vote stamps are only recorded here and returned by the getters.
     */
    private int m_lastBackTickcount = 0; //最后一次返回时刻
    private int m_lastMoreTickcount = 0; //最后一次更多时刻
    private int m_lastEvaluateTickcount = 0; //最后一次评价时刻
    private int m_lastQExamTickcount = 0;//最后一次答题
    private int m_lastTestTickcount = 0;//最后一次测验
    private int m_lastVoteTickcount = 0;//最后一次投票

    /**
     * Matches the argument of switchShowController: 1 tab pages, 2 quick exam, 3 vote, 4 test.
     * onLayoutChange and closeShowController read it to decide whether the video box may be shown.
     */
    private int m_currentShowViewType = 0;//当前显示的视图类型
    private boolean m_isExit = false; //是否正在退出
    /**
     * Tracks whether m_wklk is held, so acquire and release stay paired across onCreate, onResume,
     * onPause and onDestroy and the lock is never acquired twice.
     */
    private boolean m_bWklk = false;//当前是否持续点亮锁屏

    private boolean m_bNeedLeaveMeetingOnDestroy = true; // 默认退出的时候由onDestroy执行leaveMeeting，主动退出的时候onExit里执行leaveMeeting。

    /**
     * recalcLayout resizes the video box and moves the tool bar only while this is set, then
     * clears it. Every recalcLayout caller in this class passes true, which sets it.
     */
    private boolean m_bNeedRecalcLayout = false;//需要重新layout

    /**
     * Chooses between the desktop-share box and the document box outside video mode. setVideoMode
     * honours it only while DesktopShareMgr reports sharing, and showTutorialDocFreeOperate skips
     * its tutorial while it is set.
     */
    private boolean m_bShowDeskShareView = false;//显示桌面共享视图，默认显示文档视图

    /**
     * Key-value store filled through setNeedClearData. On destroy, clearDataWhenNoFinish
     * unregisters a BroadcastReceiver stored under "headsetPlugReceiver" and puts null back under
     * that key.
     */
    private Map<String, Object> m_needClearDataMap = new HashMap<String, Object>();

    /**
     * Called on the main thread when the login thread sends MESSAGE_LOGIN; bReconn comes from
     * msg.arg2 being non-zero. It closes open dialogs and any local quick test before covering the
     * screen with the loading overlay.
     */
    public void onMainThreadLoginStart(boolean bReconn) {
        VPLog.logI("onMainThreadLoginStart bReconn=%b", bReconn);
        endAllDialogs();
        FastTestMgr.getInstance().closeTestLocal(); // 关闭答题
        // The overlay container is reused on every reconnect, so its old children are removed
        // first; without this a new animation view would stack on each attempt.
        RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
        reconnection.removeAllViews();
        reconnection.setVisibility(View.VISIBLE);
        // The flag is set before showActionBar below, so the bar appears at once with no fade and
        // no pending auto-hide while logging in.
        m_bInReLoginView = true;
        LoginAnimView loading_page = new LoginAnimView(this, R.id.main_reconnection);
        loading_page.initFlater();// 加载布局文件
        loading_page.startAnim();// 启动加载动画
        // On reconnect the video and desktop-share managers drop their local state before the new
        // login, and the overlay text says reconnecting rather than logging in.
        if (bReconn) {
            VideoMgr.getInstance().onReconnect(); // 清理本地音视频
            DesktopShareMgr.getInstance().onReconnect();
            loading_page.setText("正在重连，请稍候...");
        } else
            loading_page.setText("正在登录课堂，请稍候...");

        reconnection.addView(loading_page.getLoginAnimView());
        // Consuming every touch on the overlay keeps the modules underneath from reacting while
        // login is in progress.
        reconnection.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        showActionBar();
    }

    public void onMainThreadLoginFinish() {
        // Returns without change if the overlay view cannot be found. Otherwise the overlay is
        // hidden and the flag cleared before showActionBar, which cancels the hide posted here and
        // posts a fresh 5-second one unless a details or evaluate page is open.
        RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
        if (reconnection == null)
            return;
        reconnection.setVisibility(View.GONE);
        m_bInReLoginView = false;
        m_actionBarHideHandler.postDelayed(m_actionBarHideRunnable, 5000);

        showActionBar();
    }

    // 消息处理，由登录线程发消息到主线程
    public Handler m_LoginResultHandler = new Handler() {
        // Runs on the main thread and dispatches on msg.arg1, a MeetingMgr code; msg.arg2 is the
        // reconnect flag for both the login start and the failure messages. Mail results only
        // raise a tip.
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_OK) { // 发送邮件成功
                iMeetingApp.getInstance().showAppTips("发送邮件成功");
            } else if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_FAIL)// 发送邮件失败
            {
                iMeetingApp.getInstance().showAppTips("发送邮件失败");
            } else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN) { // 登录线程刚开始
                onMainThreadLoginStart(msg.arg2 == 0 ? false : true);
            }
            // 根据msg.arg1判断状态码
            else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_OK) { // 登录成功
                onMainThreadLoginFinish();
            } else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_FAILED) {
                // The failure text is built from the server response code and its description, for
                // example a description followed by "(code)". When arg2 is non-zero the reconnect
                // wording replaces the login wording.
                int Err = MeetingMgr.getInstance().m_RetInfoData.response;
                iMeetingApp.getInstance().m_strLastExitReason = "登录失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err + ")，退出课堂！";
                if (msg.arg2 != 0) {
                    iMeetingApp.getInstance().m_strLastExitReason = "重连失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err
                            + ")，退出课堂！";
                }// 重连失败
                // When the meeting was started by another app, the exit reason is shown through
                // alertWithExit on the registered main activity; otherwise onExit leaves the
                // meeting and finishes at once.
                if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
                    BaseActivity pCaller = (BaseActivity) iMeetingApp.getInstance().getMainActivity();
                    iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, pCaller);
                } else {
                    onExit();
                }
            }
        }
    };

    //用于定时隐藏ActionBar
    Handler m_actionBarHideHandler = new Handler();
    /**
     * Hides the action bar. It is posted with a 5000 ms delay by showActionBar and
     * onMainThreadLoginFinish, and each showActionBar removes any pending copy first, so at most
     * one hide is waiting.
     */
    Runnable m_actionBarHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideActionBar();
        }
    };

    // 创建，根据状态码执行操作
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the activity is registered with iMeetingApp before startInital and
        // before initMainToolLayout, which passes getMainActivity() to CustomActionbar. Modules
        // are inflated before controllers are created, controllers exist before the highlight,
        // pager and manager wiring that use them, and login starts only at the end.
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");

        MeetingMgr.getInstance().checkLoginInfo();
        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Both memory classes are read only to be logged.
        int memClass = actManager.getMemoryClass();// 每个App最大分配到多少内存
        int memLargeClass = actManager.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);

        iMeetingApp.getInstance().m_pMainActivity = this;
        iMeetingApp.getInstance().startInital();
        // sounds of random pick, race and praise
        VPSoundEffectPlayerMgr.getInstance().init(this);
        // 设置持续点亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);// 电源服务
        // The screen-bright wake lock is acquired here and released in onPause and onDestroy.
        // m_bWklk keeps acquire and release paired when onResume runs right after onCreate.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");// SCREEN_BRIGHT_WAKE_LOCK保持屏幕点亮

        if (m_bWklk == false) {
            m_wklk.acquire();// 申请设备电源锁，保持屏幕常亮
            m_bWklk = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Static screen size in pixels for the document code, taken once from the display metrics
        // at creation.
        DocUtil.m_iWidth = dm.widthPixels;
        DocUtil.m_iHeight = dm.heightPixels;
        // 加载主页布局
        setContentView(R.layout.vp_main_hd);

        // 显示的内容，覆盖在两个视图上面
        RelativeLayout module_tutorial = (RelativeLayout) findViewById(R.id.module_tutorial);

        // 各个模块加载
        m_Module_MeetingTabView = View.inflate(this, R.layout.meetingtabview, null);
        // Module views are inflated without a parent; they are attached to their boxes below or by
        // switchShowController when first shown.
        m_Module_QExamView = View.inflate(this, R.layout.fast_test_hd, null);
        m_Module_VoteView = View.inflate(this, R.layout.classvoteview, null);
        m_Module_TestView = View.inflate(this, R.layout.classtestview, null);
        m_Module_VideoView = View.inflate(this, R.layout.module_videoview, null);
        m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
        m_Module_UnderstandAnswerView = View.inflate(this, R.layout.understand_answer, null);

        // 获取首次引导界面信息，如果没有就要加载
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);// 0为私有读写
        // When the stored version string differs from the current app version code, or is absent
        // and the default is returned, the tutorial mask is reset to NONE so every tutorial shows
        // again after an update. commit writes synchronously before the mask is read back below.
        String LastVersion = preferences.getString("LastVersion", "无限宝版本");
        String CurrentVersion = VPUtils.getAppVersionCode(this);
        if (LastVersion.compareTo(CurrentVersion) != 0) { // 首次清空记录，强制显示提示
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("TutorialType", TutorialType_NONE);
            editor.putString("LastVersion", CurrentVersion);
            editor.commit();
        }
        m_nTutorialType = preferences.getInt("TutorialType", TutorialType_NONE);
        LayoutInflater inflater = getLayoutInflater();
        m_Module_TutorialView = inflater.inflate(R.layout.tutorial, module_tutorial, false);
        module_tutorial.removeAllViews();
        module_tutorial.addView(m_Module_TutorialView);
        // The tutorial overlay is made visible, and its listeners attached, only when not all four
        // bits are set (mask 15). With a full mask the overlay keeps the visibility given in the
        // layout.
        if (m_nTutorialType != (TutorialType_VIDEO | TutorialType_DOC_OPERATE | TutorialType_ATTANTION | TutorialType_DOC_FREEOPERATE)) {
            module_tutorial.setVisibility(View.VISIBLE);
            setTutorialTouchListener();
        }

        // 初始化需要add到viewpager界面中的各种东西。
        m_ChatAskPager = (CustomViewPager) m_Module_MeetingTabView
                .findViewById(R.id.chataskviewpager);
        // The chat and ask pages are inflated against the pager for their layout params but not
        // attached (false); setViewPager adds them as pager children.
        m_Pager_ChatView = inflater
                .inflate(R.layout.chatpagerview, m_ChatAskPager, false);
        m_Pager_AskQuestionView = inflater.inflate(R.layout.askpagerview,
                m_ChatAskPager, false);

        // 获得主页View
        RelativeLayout right_view = (RelativeLayout) findViewById(R.id.right_view);
        m_module_videoview_box = (LinearLayout) right_view
                .findViewById(R.id.module_videoview_box);

        RelativeLayout left_view = (RelativeLayout) findViewById(R.id.left_view);
        m_module_docview_box = (LinearLayout) left_view
                .findViewById(R.id.module_docview_box);
        m_module_dsview_box = (LinearLayout) left_view
                .findViewById(R.id.module_deskshareview_box);
        m_Module_DSView = inflater.inflate(R.layout.dv_deskshareview, m_module_dsview_box, false);

        m_module_videomodeview_box = (LinearLayout) left_view
                .findViewById(R.id.module_videomodeview_box);
        m_module_qExamview_box = (LinearLayout) left_view
                .findViewById(R.id.module_qexamview_box);
        m_main_mask_box = (ViewGroup) findViewById(R.id.main_mask_box);

        //视频视图，和底部菜单分为两份，隐藏会一起隐藏
        m_Down_ToolView = (RelativeLayout) left_view.findViewById(R.id.down_toolbtn_view);


        // 增加各个模块视图
        m_module_videoview_box.removeAllViews();
        // Each box is cleared before its module is added, because a view can have only one parent
        // and the layout may already hold children there.
        m_module_videoview_box.addView(m_Module_VideoView);

        m_module_docview_box.removeAllViews();
        m_module_docview_box.addView(m_Module_DocView);

        m_module_qExamview_box.removeAllViews();
        m_module_qExamview_box.addView(m_Module_QExamView);//点答

        m_main_mask_box.removeAllViews();

        // The understand-answer view fills the mask box, and MaskViewMgr then adds its class
        // layers to the same box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        m_main_mask_box.addView(m_Module_UnderstandAnswerView, params);
        // the layers of roll call, random pick, race and praise fade in and out in this box
        MaskViewMgr.getInstance().setViewBox(m_main_mask_box);
        MaskViewMgr.getInstance().addClassLayers(this);
        m_module_dsview_box.removeAllViews();
        m_module_dsview_box.addView(m_Module_DSView);


        //获取高亮组件，并设置其所属容器
        m_videoHighlightImg = (HighlightImageView) m_Module_TutorialView.findViewById(R.id.Highlight_video);
        // HighlightImageView keeps the tutorial view statically, so it must be registered before
        // any highlight is drawn.
        HighlightImageView.setTutorialView(m_Module_TutorialView);
        // 先在这里初始化m_VideoViewController，里面的尺寸要根据videoView初始化，后面重绘也是根据videoView的尺寸来计算
        initViewController();
        // The video highlight is tied to whichever side currently holds the video module: the left
        // box in video mode, otherwise the right box.
        if (m_VideoViewController.isInVideoMode()) {
            m_videoHighlightImg.setParentView(left_view); //设置视图所属父View，2个高亮块都需要
            m_videoHighlightImg.setVideoviewBox(m_module_videomodeview_box);//设置视频视图所属布局
        } else {
            m_videoHighlightImg.setParentView(right_view);
            m_videoHighlightImg.setVideoviewBox(m_module_videoview_box);
        }
        m_videoHighlightImg.setVideoView(m_Module_VideoView);


        m_docHighlightImg = (HighlightImageView) m_Module_TutorialView.findViewById(R.id.doc_tutorial_text);
        m_docHighlightImg.setDocviewBox(m_module_docview_box);
        m_docFreeOperateHighlightImg = (HighlightImageView) m_Module_TutorialView.findViewById(R.id.doc_tutorial_freeoperate_text);
        m_docFreeOperateHighlightImg.setParentView(m_Module_TutorialView);
        m_docFreeOperateHighlightImg.setDocviewBox(m_module_docview_box);

        m_attentionHighlightImg = (HighlightImageView) m_Module_TutorialView.findViewById(R.id.Highlight_attantion);

        // Shows the tab pages first and sets m_currentShowViewType to 1 before setViewPager fills
        // the pager inside that view.
        switchShowController(1); // 初始化的时候显示MeetingTabView
        setViewPager();

        // 原窗口
        m_activityView = findViewById(R.id.app_view);

        // The height is only known after the first layout pass, so it is read in a post. Until it
        // runs, m_activityHeight is 0 and onLayoutChange's bound checks fail for any positive
        // bottom.
        m_activityView.post(new Runnable() {
            @Override
            public void run() {
                m_activityHeight = m_activityView.getHeight();//可用高度
                m_keyHeight = m_activityHeight / 3;
            }
        });

        // 文档和图片文件的管理类
        DocManger.getInstance().setAct(this);
        // 考试管理类
        FastTestMgr.getInstance().setVC(m_QExamViewController);
        FastTestMgr.getInstance().setUnderstandVC(m_UnderstandAnswerViewController);
        VoteMgr.getInstance().setVC(m_VoteViewController);
        CTestMgr.getInstance().setVC(m_TestViewController);
        ChatMgr.getInstance().setVC(m_ChatViewController);
        AskQuestionMgr.getInstance().setVC(m_AskQuestionViewController);
        // 同步消息需要用的东西
        SyncMgr.getInstance().registerWindowSync(this);//注册窗口数据
        SyncMgr.getInstance().registerMsgStation(this);//注册缓存数据

        AudioMgr.getInstance(); // 音频根据同步消息做相应的处理
        VideoMgr.getInstance(); // 视频根据同步消息做相应的处理

        initMainToolLayout(); // 初始化Actionbar
        // m_bShowButtonView is still false, so this calls showActionBar; since m_bInReLoginView
        // starts true the bar appears without fade or auto-hide.
        onButtonViewClicked();// 通过Actionbar点击事件判断显示隐藏视图,显示Actionbar

        if (m_DownToolViewController != null) {
            // The tool bar starts at the window-mode margin; recalcLayout later moves it with
            // calcToolViewBottomPosDP.
            m_DownToolViewController.setBottomPosDP(VideoViewController.TOOL_BTN_MARGIN_DP_HD, false);
            m_DownToolViewController.setDensity(getResources().getDisplayMetrics().density);
        }
        // Puts the video module in the right box, shows the document or desktop-share box, and
        // posts a relayout.
        setVideoMode(false);
        MeetingMgr.getInstance().startInital();
        // Login is started last, after every controller and m_LoginResultHandler are ready, since
        // the login thread reports through that handler.
        login(); // 登录 login()
    }


    /**
     * 加载Actionbar，代替Android自带的actionbar显示
     */
    private void initMainToolLayout() {
        // Base value 11 gets bit 0x10 OR'd in (giving 27) only when an evaluate URL is configured,
        // so CustomActionbar receives a different type with and without evaluation.
        int nType = 11;
        String strURL = GlobalSetting.getInstance().m_strEvaluateURL;
        if (!strURL.isEmpty())
            nType = nType | 0x10;
        m_actionbar = new CustomActionbar(
                iMeetingApp.getInstance().getMainActivity(), null,
                R.id.actionBarContainer, nType, GlobalSetting.getInstance().m_strMeetingName);
        m_actionbar.setActionbar(3);

        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        // Consuming every touch on the bar's container keeps touches that its buttons do not
        // handle from reaching views beneath the bar.
        actionBarContainer.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true ;
            }
        });

        // ActionBar点击事件，退出
        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果从上一次退出到现在小于1s，不作反应
                if (VPUtils.timeGetTime() - m_lastBackTickcount >= 1000) {
                    m_lastBackTickcount = VPUtils.timeGetTime();
                    exitMeeting();
                }
            }
        });

        // ActionBar点击事件, 更多
        m_actionbar.setMoreCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Meeting details are saved for the details activity before it starts, and repeat
                // presses within 4000 ms are ignored.
                if (VPUtils.timeGetTime() - m_lastMoreTickcount >= 4000) {
                    m_lastMoreTickcount = VPUtils.timeGetTime();
                    MeetingMgr.getInstance().saveMeetingInfoForDetailActivity();
                    Intent it = new Intent(MainActivityHD.this,DetailedInfoActivityHD.class);
                    startActivity(it);
                    RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
                    // If the bar is visible, the details flag is set and showActionBar re-run,
                    // which cancels the pending hide and leaves the bar up while the page is open;
                    // fromDetailedBack clears the flag.
                    if (actionBarContainer.getVisibility() == View.VISIBLE) {
                        m_bHaveDetailedDialog = true;
                        showActionBar();
                    }
                }
            }
        });

        // ActionBar点击事件，评价事件
        m_actionbar.setEvaluateCtrlListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 4000 ms debounce and bar handling as the more control, using the evaluate
                // stamp and flag; fromEvaluateBack clears the flag.
                if (VPUtils.timeGetTime() - m_lastEvaluateTickcount >= 4000) {
                    m_lastEvaluateTickcount = VPUtils.timeGetTime();
                    Intent intent = new Intent(MainActivityHD.this, EvaluateActivityHD.class);
                    startActivity(intent);
                    RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
                    if (actionBarContainer.getVisibility() == View.VISIBLE) {
                        m_bHaveEvaluateDialog = true;
                        showActionBar();
                    }
                }
            }
        });
    }

    // 各个模块控制器初始化,本质上就是传递VIEW来设置参数
    private void initViewController() {
        // Each controller receives the root view of its module. The tab, chat and ask controllers
        // all receive the meeting tab view, since the chat and ask pages live inside it.
        m_DownToolViewController = new DownToolViewController();
        m_DownToolViewController.initOnCreate(m_Down_ToolView);

        m_MTabViewController = new MTabViewController();
        m_MTabViewController.initOnCreate(m_Module_MeetingTabView);

        m_ChatViewController = new ChatViewController();
        m_ChatViewController.initOnCreate(m_Module_MeetingTabView);

        m_QExamViewController = new QExamViewController();
        m_QExamViewController.initOnCreate(m_Module_QExamView);

        m_VoteViewController = new VoteViewController();
        m_VoteViewController.initOnCreate(m_Module_VoteView);

        m_TestViewController = new TestViewController();
        m_TestViewController.initOnCreate(m_Module_TestView);

        m_DocViewController = new DocViewController();
        m_DocViewController.initOnCreate(m_Module_DocView);

        m_DSViewController = new DSViewController();
        m_DSViewController.initOnCreate(m_Module_DSView);

        m_VideoViewController = new VideoViewController();
        m_VideoViewController.initOnCreate(m_Module_VideoView);

        m_AskQuestionViewController = new AskQuestionViewController();
        m_AskQuestionViewController.initOnCreate(m_Module_MeetingTabView);

        m_UnderstandAnswerViewController = new UnderstandAnswerViewController();
        m_UnderstandAnswerViewController.initOnCreate(m_Module_UnderstandAnswerView);

        // A confirmed single tap on the document or desktop-share view hides input panels and
        // toggles the action bar. Returning false leaves the event unconsumed.
        m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();//显示视图和按钮
                return false;
            }
        });
        m_DSViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();//显示视图和按钮
                return false;
            }
        });
        // Chat and ask report to the tab controller through its callback, so these calls must
        // follow m_MTabViewController.initOnCreate.
        m_ChatViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());
        m_AskQuestionViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());

        // 注册全局布局监听
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

            }
        });
    }




    /**
     * 点击文档进入桌面共享
     */
    public void onclickIntoDeskShare() {
        // Acts only while a desktop share is running: it shows the share view, hides the
        // into-share button and shows the into-document button.
        if (DesktopShareMgr.getInstance().isDesktopSharing()) {
            switchDocAndDSView(true); // 切换显示桌面共享视图
            m_DownToolViewController.setToolBtnIntoDSShowHide(false);
            m_DownToolViewController.setToolBtnIntoDocShowHide(true);
        }
    }

    /**
     * 点击桌面共享进入文档
     */
    public void onclickIntoDocView() {
        // Mirror of onclickIntoDeskShare: it shows the document view and swaps the two button
        // states back, again only while sharing.
        if (DesktopShareMgr.getInstance().isDesktopSharing()) {
            switchDocAndDSView(false); // 切换显示文档视图
            m_DownToolViewController.setToolBtnIntoDSShowHide(true);
            m_DownToolViewController.setToolBtnIntoDocShowHide(false);
        }
    }


    /**
     * 点击屏幕时切换ActionBar的显示与隐藏
     */
    @Override
    public void onButtonViewClicked() {
        // Toggles the bar on the remembered state rather than on the container's real visibility.
        if (m_bShowButtonView)
            hideActionBar();
        else
            showActionBar();
    }

    // 弹出ActionBar
    public void showActionBar() {
        // 显示ActionBar
        m_bShowButtonView = true; // 记录该视图显示状态
        // Fades the bar in only when not logging in and not already visible. Every call removes
        // the pending hide and posts a new 5-second one, unless logging in or a details or
        // evaluate flag is set, so each tap restarts the countdown.
        Animation animation = getAlphaAnimation(0f, 1f, 500);
        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        if (!m_bInReLoginView) { // 不在登录中的需要动画
            if (actionBarContainer.getVisibility() != View.VISIBLE) {
                actionBarContainer.startAnimation(animation); // 启动动画
            }
        }
        actionBarContainer.setVisibility(View.VISIBLE);
        m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable); // 有显示不定时隐藏的功能
        if (!m_bInReLoginView && !m_bHaveDetailedDialog && !m_bHaveEvaluateDialog) {
            m_actionBarHideHandler.postDelayed(m_actionBarHideRunnable, 5000); // 5秒后隐藏Actionbar
        }
    }
    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        // Does nothing during login, so the bar stays up over the overlay. The visibility changes
        // only if the bar is not already GONE, and any pending auto-hide is removed.
        if (!m_bInReLoginView) { // 不在登录中
            m_bShowButtonView = false; // 记录每个视图的显示记录
            RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
            // 隐藏ActionBar
            Animation animation = getAlphaAnimation(1f, 0f, 500);
            if (actionBarContainer.getVisibility() != View.GONE) {
                actionBarContainer.setVisibility(View.GONE);
                actionBarContainer.startAnimation(animation);//淡出
            }
            m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);// 移除定时隐藏
        }
    }

    /**
     * 从详细dialog返回
     */
    public void fromDetailedBack() {
        // The details flag is cleared only when the bar is visible; showActionBar then re-arms the
        // 5-second hide. If the bar is hidden, the flag stays set until a later call finds it
        // visible.
        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        if (actionBarContainer.getVisibility() == View.VISIBLE) {
            m_bHaveDetailedDialog = false;
            showActionBar();
        }
    }

    /**
     * 从评价dialog返回
     */
    public void fromEvaluateBack() {
        // Same as fromDetailedBack for the evaluate flag.
        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        if (actionBarContainer.getVisibility() == View.VISIBLE) {
            m_bHaveEvaluateDialog = false;
            showActionBar();
        }
    }

    // 动画
    public Animation getAlphaAnimation(float startAlpha, float endAlpha,
                                       int nMilliseconds) {
        // Builds the fade used for the action bar, with a decelerating curve over nMilliseconds.
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nMilliseconds);
        return animation;
    }

    /**
     * 初始化聊天/提问的ViewPager
     */
    private void setViewPager() {
        // The chat page always gets index 0. The ask page is added at index 1 only outside
        // one-to-one mode; in one-to-one mode m_Val_PAGE_ASKMODE is not written here and keeps
        // whatever MTabViewController holds.
        int nValue = 0;
        // 各Pager进行填充
        m_ChatAskList.add(m_Pager_ChatView);
        m_MTabViewController.m_Val_PAGE_CHATMODE = nValue;
        nValue++;
        if (!(GlobalSetting.getInstance().isOneToOneMode())) {
            m_ChatAskList.add(m_Pager_AskQuestionView);
            m_MTabViewController.m_Val_PAGE_ASKMODE = nValue;
            nValue++;
        }

        m_ChatAskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {
                // Page selection is passed to the tab controller so its tab state follows a swipe.
                if (postion == m_MTabViewController.m_Val_PAGE_CHATMODE) {
                    m_MTabViewController.clickChatView(true);
                } else if (postion == m_MTabViewController.m_Val_PAGE_ASKMODE) {
                    m_MTabViewController.clickAskQuestionView(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The underline moves with the scroll: arg0 is the left page index and arg1 the
                // fraction of the way to the next page.
                LineDrawView lineview = (LineDrawView) m_Module_MeetingTabView
                        .findViewById(R.id.chat_ask_underline);
                lineview.setOffset(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The adapter never adds or removes views. instantiateItem only makes the prebuilt page
        // visible and returns it, destroyItem only hides it, and isViewFromObject compares
        // identity because the page view is its own key.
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
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                m_ChatAskList.get(position).setVisibility(View.INVISIBLE);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                m_ChatAskList.get(position).setVisibility(View.VISIBLE);
                return m_ChatAskList.get(position);
            }
        };

        m_ChatAskPager.setAdapter(m_ChatAskAdapter);

        // Because instantiateItem does not attach pages, every page is added as a direct pager
        // child here, once, after the adapter is set.
        for (int i = 0; i < m_ChatAskList.size(); i++) {// 给pager初始化
            m_ChatAskPager.addView(m_ChatAskList.get(i));
        }
    }

    /** 登录 **/
    public boolean login() {
        // loginAsync runs the login on another thread and reports progress through
        // m_LoginResultHandler; the returned value only says whether the start succeeded.
        VPLog.logI("Login");
        boolean bRet = false;
        bRet = MeetingMgr.getInstance().loginAsync(m_LoginResultHandler);/* 在线程中，接收通知返回 */
        return bRet;
    }
    /** 踢出课堂，被踢出其他地方登录 **/
    private boolean m_bIsKickouting = false;

    @Override
    public void kickout(int nReason) { // 来自同步消息，回话线程NetObjClientImpl，消息线程广播同步消息
        // The guard is set once and not cleared anywhere in this class, so only the first kickout
        // is acted on even if sync messages repeat it.
        if (m_bIsKickouting) {
            return;
        }
        m_bIsKickouting = true;
        iMeetingApp.getInstance().setKickoutInfo(nReason);
        if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
            BaseActivity pCaller = (BaseActivity) MainActivityHD.this;
            // Calls from another app show the exit reason in an alert first; otherwise onExit
            // leaves and finishes immediately.
            iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, pCaller);
        } else {
            onExit();
        }
    }

    // 点名
    private DialogInterface m_RollcallDlg = null;
    /**
     * Tick-count times: the start is taken when the roll call arrives, and the answer time is
     * reset to 0 then, so the 5-second repeat check never blocks the first answer once the tick
     * count exceeds 5000.
     */
    private long m_nLastRollcallStartTime = 0; // 最后一次点名开始时间
    private long m_nLastRollCallAnswerTime = 0; // 最后一次点名回答时间，有保护防止老师狂点

    @Override
    public void rollcall(int nWaitTime) { // 点名回调
        // Closes other dialogs and restarts the timeout with nWaitTime ms, removing any earlier
        // pending timeout first so only one can fire.
        endAllDialogs();
        m_nLastRollcallStartTime = VPUtils.getTickCount();
        m_nLastRollCallAnswerTime = 0;
        m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        m_pRollcallTimeoutHandler.postDelayed(m_pRollcallTimeoutRunnable, nWaitTime);
        AlertDialog.Builder build = new AlertDialog.Builder(MainActivityHD.this);
        build.setTitle("点名")
                .setMessage("老师正在点名，请点击确认签到！")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is sent only if the dialog was still pending, so an answer
                        // after the timeout already replied does nothing. Both paths null
                        // m_RollcallDlg, so at most one reply goes out per roll call.
                        long nowTime = VPUtils.getTickCount();
                        dialog.dismiss();
                        if (m_pRollcallTimeoutHandler != null) {
                            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
                        }
                        if (m_RollcallDlg != null) {
                            m_RollcallDlg = null;
                            if (nowTime - m_nLastRollCallAnswerTime
                                    > 5 * 1000) { //判断时间差，防止重复发送
                                m_nLastRollCallAnswerTime = nowTime;
                                ReplyNamingPDU pdu = new ReplyNamingPDU();
                                pdu.dwUserID = MeetingMgr.myUserID();
                                // The elapsed time is truncated to whole seconds and cast to byte:
                                // a start at 12000 and an answer at 15700 give 3700 ms, sent as 3.
                                // The cast keeps the low 8 bits, so times above 127 s wrap.
                                pdu.bTime = (byte) ((nowTime - m_nLastRollcallStartTime)
                                        / 1000); // 回答用时（秒）
                                MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
                                MeetingMgr.getInstance().addVPActionData("vprclr", 0);
                                VPLog.log("rollcall send ReplyNamingPDU ok.");
                            } else {
                                VPLog.logW("rollcall send too fast ignored.");
                            }
                        } else {
                            VPLog.logW("rollcall m_RollcallDlg == null.");
                        }
                    }
                });
        // The dialog returned by show() marks a roll call as pending for both the button and the
        // timeout handlers.
        m_RollcallDlg = build.show();
    }

    // 点名超时处理
    Handler m_pRollcallTimeoutHandler = new Handler();
    /**
     * When the wait ends with the dialog still open, the dialog is closed and a reply with bTime
     * -1 is sent to mark a timeout, subject to the same 5-second repeat check as the button.
     */
    Runnable m_pRollcallTimeoutRunnable = new Runnable() {
        public void run() {
            long nowTime = VPUtils.getTickCount();
            if (m_RollcallDlg != null) {
                m_RollcallDlg.dismiss();
                m_RollcallDlg = null;
                if (nowTime - m_nLastRollCallAnswerTime > 5 * 1000) {
                    m_nLastRollCallAnswerTime = nowTime;
                    ReplyNamingPDU pdu = new ReplyNamingPDU();
                    pdu.dwUserID = MeetingMgr.myUserID();
                    pdu.bTime = -1; // 超时
                    MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
                    VPLog.log("rollcall(timeout) send ReplyNamingPDU ok.");
                } else {
                    VPLog.logW("rollcall(timeout) send too fast ignored.");
                }
            } else {
                VPLog.logW("rollcall(timeout) m_RollcallDlg == null.");
            }
        }
    };

    @Override
    protected void onPause() {
        // Releases the wake lock so the device may sleep while the screen is away, and stops the
        // desktop-share timer; onResume reverses both.
        super.onPause();
        VPLog.logI(" Start");
        if (m_bWklk == true) {
            m_wklk.release();// 释放设备电源锁，允许休眠
            m_bWklk = false;
        }
        DesktopShareMgr.getInstance().stopDSTimer();
        VPLog.logI(" Done");
    }

    @Override
    protected void onResume() {
        super.onResume();
        VPLog.logI(" Start");

        // Forces sensor landscape, requesting it only when it differs from the current setting.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The relayout is posted so it runs after the current resume message, when views have
        // their sizes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recalcLayout(true);
            }
        });
        if(m_activityView != null) {
            m_activityView.addOnLayoutChangeListener(this);
        }
        if (m_bWklk == false) {
            m_wklk.acquire();// 申请设备电源锁，保持屏幕常亮
            m_bWklk = true;
        }
        // Without a server address there is no meeting to show, so the screen exits at once.
        if(MeetingMgr.serverDomainOrIP() == null || MeetingMgr.serverDomainOrIP().isEmpty()){
            onExit();
        }

        if(m_VideoViewController != null){
            // The camera and the video render are given a chance to restart after returning from
            // the background.
            m_VideoViewController.checkNeedResumeCamera();
            m_VideoViewController.checkNeedResumeVideoRender();
        }

        // The desktop-share timer restarts only while a share is running.
        if(DesktopShareMgr.getInstance().isDesktopSharing()){
            DesktopShareMgr.getInstance().startDSTimer();
        }
        VPLog.logI(" Done");
    }

    @Override
    protected void onDestroy() {
        // Order on destroy: release and drop the wake lock, stop the share timer, unregister
        // listeners, remove the notification bar, clear leftover receivers, then leave the meeting
        // without ending dialogs, but only when onExit has not left already.
        VPLog.logI("Start");
        super.onDestroy();
        if (m_wklk != null) {
            if (m_bWklk == true) {
                m_wklk.release();// 释放设备电源锁，允许休眠
                m_bWklk = false;
            }
            m_wklk = null;
        }
        DesktopShareMgr.getInstance().stopDSTimer();
        unRegister();// 解除注册
        iMeetingApp.getInstance().deleteNotifyBar(this);
        clearDataWhenNoFinish();
        if (m_bNeedLeaveMeetingOnDestroy) // 如果是onExit后安排的该onDestroy则这里不用再leaveMeeting了
            leaveMeeting(false);
        VPLog.logI("Done");
    }

    /**
     * Activity销毁时清理残留工作
     */
    private void clearDataWhenNoFinish() {
        // unregisterReceiver throws when the receiver is not registered, so the call is wrapped
        // and only logged. The entry is then set to null so a later call will not try again.
        try {
            BroadcastReceiver br = (BroadcastReceiver) m_needClearDataMap.get("headsetPlugReceiver");
            if (br != null) {
                unregisterReceiver(br);
                setNeedClearData("headsetPlugReceiver", null);
            }
        } catch (Exception e) {
            VPLog.logE(e.getMessage());
        }
    }

    /**
     * Activity销毁时注销监听
     **/
    private void unRegister() {
        // Undoes the SyncMgr registration made in onCreate and lets the chat and tab controllers
        // drop their own listeners.
        SyncMgr.getInstance().unRegisterWindowSync(this);
        SyncMgr.getInstance().unRegisterMsgStation(this);
        // 解除注册
        m_ChatViewController.unRegister();
        m_MTabViewController.unRegister();
    }

    // 退出页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base onKeyDown is never called. Back opens the exit confirmation instead of closing
        // the screen, and every key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
                exitMeeting();
                return false;
        }
        return false;
    }

    /**
     * 登陆主线程回调
     */
    @Override
    public Handler getLoginResultHandler() {
        return m_LoginResultHandler;
    }


    // 同步消息处理
    // ------------------------------------------------------------
    @Override
    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {

    }

    /**
     * The sync callbacks from onBroadMessage to onWRFPlayingUserIDChange have empty bodies; this
     * screen takes no action on them.
     */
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
    public DocViewController getDocViewController() {
        return m_DocViewController;
    }

    @Override
    public ChatViewController getChatViewController() {
        return m_ChatViewController;
    }

    @Override
    public DSViewController getDSViewController() {
        return m_DSViewController;
    }

    @Override
    public VideoViewController getVideoViewController() {
        return m_VideoViewController;
    }

    @Override
    public DownToolViewController getDownToolViewController() {
        return m_DownToolViewController;
    }

    @Override
    public MTabTeacherViewController getMTabTeacherViewController() {
        // The tablet screen has no teacher tab, quick-doc view or tanmu controller, so these
        // getters return null and callers must allow for it.
        return null;
    }

    @Override
    public MTabViewController getMTabViewController() {
        return m_MTabViewController;
    }

    // 添加快速提问框
    @Override
    public DocQuickViewController getDocQuickViewController() {
        return null;
    }

    @Override
    public TanmuViewController getTanmuViewController() {
        return null;
    }


    @Override
    public void showAppTips(String string) {
        // Forwards to the app-wide tip display.
        iMeetingApp.getInstance().showAppTips(string);
    }

    @Override
    public void showNotify(int nType, Object objData) {
        // Notifications are drawn by MaskViewMgr in the mask box set up in onCreate.
        MaskViewMgr.getInstance().showNotify(nType, objData);
    }

    @Override
    public void onExit() {
        // Cleared first so the onDestroy caused by finish below does not call leaveMeeting again.
        m_bNeedLeaveMeetingOnDestroy = false; // 由下面调用leaveMeeting()代替
        // OR keeps m_bReturnToLoginView true once set and also sets it when the meeting was
        // started by another app.
        iMeetingApp.getInstance().m_bReturnToLoginView = iMeetingApp.getInstance().m_bReturnToLoginView | VPWebLoginMgr.getInstance().m_b3rdAppCall;
        // Leaves with dialogs ended, finishes this activity, and then lets the app return to the
        // calling app.
        leaveMeeting(true);
        finish();
        iMeetingApp.getInstance().goto3rdApp(this);
    }

    public void endAllDialogs() {
        iMeetingApp.getInstance().endAllDialogs();
    }

    public void leaveMeeting(boolean bEndAllDialogs) {
        // The pending roll-call timeout is removed so it cannot fire and send a reply after
        // leaving. The app state is cleared before MeetingMgr leaves the meeting.
        VPLog.log("leaveMeeting");
        if (m_pRollcallTimeoutHandler != null) {
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }
        if (bEndAllDialogs) {
            endAllDialogs();
        }
        iMeetingApp.getInstance().leaveMeeting();
        MeetingMgr.getInstance().leaveMeeting();
    }

    @Override
    public void onLocalVideoSizeChanged() {
        // Both size callbacks only post a relayout, so the video box height follows the new frame
        // size.
        recalcLayoutPost();
    }

    @Override
    public void onRemoteVideoSizeChanged() {
        recalcLayoutPost();
    }

    @Override
    public void resetVideoViewSizeIfCornor() {

    }

    @Override
    public void onDesktopSharePrepareOK(boolean bPrepareOk) {
        DesktopShareMgr.m_bPrepareOK = bPrepareOk;
        RelativeLayout dsLoadingLayout = (RelativeLayout) m_Module_DSView.findViewById(R.id.dsview_loading);
        if (bPrepareOk) {
            dsLoadingLayout.setVisibility(View.GONE);
        } else {
            dsLoadingLayout.setVisibility(View.VISIBLE);
            ImageView imgLoadView = (ImageView) dsLoadingLayout.findViewById(R.id.imageView_loading);
            AnimationDrawable animation = (AnimationDrawable) imgLoadView.getBackground();
            animation.start();
        }
    }

    @Override
    public void onDesktopShareStartStop(boolean bStart) { //回话线程
        if (bStart) {
            switchDocAndDSView(true);
            iMeetingApp.getInstance().getIMainActivity().getDownToolViewController().setToolBtnIntoDocShowHide(true);
            iMeetingApp.getInstance().getIMainActivity().getDownToolViewController().setToolBtnIntoDSShowHide(false);
        } else {
            switchDocAndDSView(false);
            iMeetingApp.getInstance().getIMainActivity().getDownToolViewController().setToolBtnIntoDocShowHide(false);
            iMeetingApp.getInstance().getIMainActivity().getDownToolViewController().setToolBtnIntoDSShowHide(false);
        }

        MeetingMgr.getInstance().syncAllFromNet();
    }

    public void switchDocAndDSView(boolean bShowDSView) {
        // Stores the choice and re-runs setVideoMode with the current mode, so the video module is
        // not reparented and only the document and share boxes change.
        m_bShowDeskShareView = bShowDSView;
        setVideoMode(m_VideoViewController.isInVideoMode()); //按当前模式刷新文档/桌面共享视图
    }

    /**
     * 当前UI是否在视频模式
     */
    @Override
    public boolean isUIInVideoMode() {
        return m_VideoViewController.isInVideoMode();
    }


    @Override
    public void setVideoMode(boolean bVideoMode) {
        // The video module is reparented only when the mode actually changes or the target box is
        // empty, so repeated calls with the same mode only update visibility.
        boolean bNeedReset;
        if (bVideoMode != m_VideoViewController.isInVideoMode())
            bNeedReset = true;
        else
            bNeedReset = false;

        RelativeLayout right_view = (RelativeLayout) findViewById(R.id.right_view);
        RelativeLayout left_view = (RelativeLayout) findViewById(R.id.left_view);

        if (bVideoMode) {
            m_module_docview_box.setVisibility(View.GONE);
            m_module_dsview_box.setVisibility(View.GONE);
            // Both boxes are cleared before addView because the module can have only one parent;
            // adding it while it sits in the other box would throw.
            if (bNeedReset || m_module_videomodeview_box.getChildCount() == 0) {
                m_module_videoview_box.removeAllViews();
                m_module_videomodeview_box.removeAllViews();
                m_module_videomodeview_box.addView(m_Module_VideoView);// 1.
            }
            // 设置video高亮视图所属视图
            m_videoHighlightImg.setParentView(left_view); // 设置视频根据视频所在容器，更新视图，本质是重绘装载
            m_videoHighlightImg.setVideoviewBox(m_module_videomodeview_box);
            m_module_videomodeview_box.setVisibility(View.VISIBLE);// 2.
            m_videoHighlightImg.setVideoMode(true);
        } else {
            // Outside video mode the share box shows only when a share is running and the share
            // view was chosen; in every other case the document box shows.
            if (DesktopShareMgr.getInstance().isDesktopSharing() && m_bShowDeskShareView) {
                m_module_dsview_box.setVisibility(View.VISIBLE);
                m_module_docview_box.setVisibility(View.GONE);
            } else {
                m_module_dsview_box.setVisibility(View.GONE);
                m_module_docview_box.setVisibility(View.VISIBLE);
            }
            if (bNeedReset || m_module_videoview_box.getChildCount() == 0) {
                m_module_videomodeview_box.removeAllViews();
                m_module_videoview_box.removeAllViews();
                m_module_videoview_box.addView(m_Module_VideoView);// 1.
            }
            // 设置video高亮视图所属视图
            m_videoHighlightImg.setParentView(right_view);
            m_videoHighlightImg.setVideoviewBox(m_module_videoview_box);
            m_videoHighlightImg.setVideoMode(false);
            m_module_videomodeview_box.setVisibility(View.GONE);// 2.
        }

        // This check runs before m_VideoViewController.onSetVideoMode below, so isInVideoMode
        // still returns the old mode and detects the switch.
        RelativeLayout curView = getTutorialView(TutorialType_VIDEO);
        int CurTutorial = getCurShowTutorial();
        if (curView != null && CurTutorial == TutorialType_VIDEO && m_VideoViewController.isInVideoMode() != bVideoMode)  //切换引导视频出现模式，隐藏
        {
            // A showing video tutorial is hidden, its button pushed away by huge margins and the
            // tutorial counter restarted, so the tutorial returns after 30 ticks in the new
            // layout.
            if (curView.getVisibility() != View.GONE)
                curView.setVisibility(View.GONE);

            Button btn_iknow = (Button) curView.findViewById(R.id.video_tutorial_iknow_btn);
            RelativeLayout.LayoutParams layoutBtn = (RelativeLayout.LayoutParams) btn_iknow.getLayoutParams();
            layoutBtn.rightMargin = (int) VPUtils.dip2px(1000000f);
            layoutBtn.topMargin = (int) VPUtils.dip2px(1000000f);
            btn_iknow.setLayoutParams(layoutBtn);
            m_TimerCounter = 0;  //重新开始出现引导计时器
        }
        // The controller learns the new mode only after the comparison above, and the relayout is
        // posted to apply the new sizes.
        m_VideoViewController.onSetVideoMode(bVideoMode);
        recalcLayoutPost();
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
        return m_Pager_AskQuestionView;
    }

    @Override
    public View getUserListViewPager() {
        return null; // 平板不需要显示参与人员列表
    }

    // 举手
    @Override
    public View getHandsUpViewPager() {
        return null;
    }

    @Override
    public View getClassTestViewPager() {
        return null;
    }

    // 添加快速提问框
    @Override
    public View getDocQuickViewPager() {
        return null;
    }

    @Override
    public void onImageViewOpen(String filePath) {
        // Opens the full-screen image viewer with the file path as the "FilePath" extra and a fade
        // transition.
        Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtra("FilePath", filePath);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
    }

    public void setNeedRecalcLayout() {
        m_bNeedRecalcLayout = true;
    }

    public void recalcLayout(boolean bForceLayout) {
        // Document sizes and ask-layout margins are refreshed on every call. The video box height
        // and tool-bar position change only when the flag is set, and the flag is cleared before
        // the work.
        if (bForceLayout)
            m_bNeedRecalcLayout = true;
        else if (!m_bNeedRecalcLayout) {
        }
        // 重新设置文档窗口大小
        m_DocViewController.checkResetDocWindowSize();
        if (m_DocViewController != null) {
            m_DocViewController.setAskQuestionLayoutMargins();
        }
        if (m_DSViewController != null) {
            m_DSViewController.setAskQuestionLayoutMargins();
        }
        if (m_bNeedRecalcLayout) {
            m_bNeedRecalcLayout = false;
            // The computed height is applied to the right-hand video box; in video mode it is 0
            // because the module then lives in the left box.
            int nHeight = calcVideoWindowHeight();
            ViewGroup.LayoutParams videoview_box_LayoutParams = m_module_videoview_box.getLayoutParams();
            videoview_box_LayoutParams.height = nHeight;
            m_module_videoview_box.setLayoutParams(videoview_box_LayoutParams);
            if (m_DownToolViewController != null) {
                m_DownToolViewController.setBottomPosDP(calcToolViewBottomPosDP(), false);
            }

            // The highlights are redrawn after the resize so the tutorial cut-outs line up with
            // the moved views.
            if (m_videoHighlightImg != null)
                m_videoHighlightImg.invalidate();
            if (m_docHighlightImg != null)
                m_docHighlightImg.invalidate();
            if (m_docFreeOperateHighlightImg != null)
                m_docFreeOperateHighlightImg.invalidate();
            if (m_attentionHighlightImg != null)
                m_attentionHighlightImg.invalidate();
        }
    }

    private int calcVideoWindowHeight() {
        // Video mode gives 0. In window mode the size starts at 4:3, is replaced by the remote
        // frame when shown and then by the local frame when shown, falls back to engine sizes when
        // a dimension is 0, and finally to 4:3 again. The result fits in 320x240 dp with a floor
        // of 128 dp (320*0.4).
        int nResultDP;
        if (m_VideoViewController.isInVideoMode()) { // 满屏模式
            nResultDP = 0;
        } else { // 窗口模式
            int nVideoWidth = 4; // 默认参与计算数值，防止除零错误
            int nVideoHeight = 3;
            if (m_VideoViewController != null) {
                if (m_VideoViewController.isRemoteVideoViewShowed()) { //主视频
                    nVideoWidth = VideoMgr.getInstance().getRemoteVideoWidth();
                    nVideoHeight = VideoMgr.getInstance().getRemoteVideoHeight();
                }
                if (m_VideoViewController.isLocalVideoViewShowed()) {  //本地视频
                    nVideoWidth = VideoMgr.getInstance().getLocalVideoWidth();
                    nVideoHeight = VideoMgr.getInstance().getLocalVideoHeight();
                }
            }
            // Zero sizes fall back to the engine: the displayed video size when only the remote
            // view is shown, or the camera size when the local view is shown.
            if ((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isRemoteVideoViewShowed() && !m_VideoViewController.isLocalVideoViewShowed()) {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if (avEngine != null) {
                    nVideoWidth = avEngine.GetShowVideoWidth();
                    nVideoHeight = avEngine.GetShowVideoHeight();
                }
            } else if ((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isLocalVideoViewShowed()) {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if (avEngine != null) {
                    nVideoWidth = avEngine.GetCameraWidth();
                    nVideoHeight = avEngine.GetCameraHeight();
                }
            }
            // Repeats the 4:3 default so the divisions below never divide by zero.
            if (nVideoWidth == 0 || nVideoHeight == 0) {
                nVideoWidth = 4;
                nVideoHeight = 3;
            }
            int nMaxShowWidth = 320;// 除密度缩放dp
            int nMaxShowHeight = 240;
            float scaleW = 1.0f * nMaxShowWidth / nVideoWidth;
            float scaleH = 1.0f * nMaxShowHeight / nVideoHeight;
            // Example 1280x720: scaleW 0.25, scaleH 0.333, scale 0.25, height 180 dp. Example
            // 1920x400: scale 0.1667 gives 66 dp, raised to the 128 dp floor. Example 640x480
            // gives 240 dp.
            float scale = Math.min(scaleH, scaleW);

            nResultDP = (int) Math.max(nMaxShowWidth * 0.4,
                    (int) (nVideoHeight * scale));
        }
        return (int) VPUtils.dip2px(nResultDP);// 视频区域占右上角，转化实际像素进行设置。
    }

    private int calcToolViewBottomPosDP() {
        // In video mode the tool bar sits above the video controller's own base height; otherwise
        // it uses the fixed tablet margin.
        int nResult;
        if (m_VideoViewController.isInVideoMode()) {
            nResult = m_VideoViewController.getHDBaseDPForToolBtnView();
        } else {
            nResult = VideoViewController.TOOL_BTN_MARGIN_DP_HD;
        }
        return nResult;
    }

    @Override
    public void recalcLayoutPost() {
        // Posting defers the relayout until the current message finishes, so several size
        // callbacks in a row each force it once later.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recalcLayout(true);
            }
        });
    }

    /**
     * 软键盘出现的时候图片隐藏，软键盘消失的时候图片显示
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when not paused and both bottoms lie within the height measured after the
        // first layout. Example with 1200 px and a 400 px threshold: bottom going from 1200 to 700
        // shrinks by 500, counted as keyboard shown; 700 back to 1200 counts as hidden.
        if(!isPause() && oldBottom <= m_activityHeight && bottom <= m_activityHeight) {
            // old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
            // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > m_keyHeight)) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_ChatViewController != null){
                            // Chat and ask adjust for the keyboard, and the video box is hidden to
                            // leave room for input.
                            m_ChatViewController.onInputKeyBoardShow();
                        }
                        if(m_AskQuestionViewController != null){
                            m_AskQuestionViewController.onInputKeyBoardShow();
                        }
                        if (m_module_videoview_box != null)
                            m_module_videoview_box.setVisibility(View.GONE);
                    }
                });
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > m_keyHeight)) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // When the keyboard hides, the video box comes back except while the vote
                        // or test view (types 3 and 4) is shown, since switchShowController hid it
                        // for those.
                        if(m_ChatViewController != null){
                            m_ChatViewController.onInputKeyBoardHide();
                        }
                        if(m_AskQuestionViewController != null){
                            m_AskQuestionViewController.onInputKeyBoardHide();
                        }
                        if (m_module_videoview_box != null) {
                            // 投票、测验视图显示时不显示视频区域
                            if (m_currentShowViewType == 1 || m_currentShowViewType == 2) {
                                m_module_videoview_box.setVisibility(View.VISIBLE);
                            } else if (m_currentShowViewType == 3 || m_currentShowViewType == 4) {
                                m_module_videoview_box.setVisibility(View.GONE);
                            } else { // 其他视图
                                m_module_videoview_box.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

    }



    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setVideoDocShowMode(VideoDocShowType currentVideoDocShowType) {
    }

    @Override
    public IMainActivity.VideoDocShowType getCurrentVideoDocShowType() {
        return null;
    }

    /*************************************************** 模块-开始 *******************************************************/

    /**
     * 答题，切换题目
     */
    @Override
    public void onQExamButtonClicked() {
        // Records the click time before forwarding, so getLastQExamTickcount reflects the latest
        // click even when no controller exists.
        m_lastQExamTickcount = VPUtils.timeGetTime();
        if (m_QExamViewController != null)
            m_QExamViewController.onQExamButtonClicked();
    }

    /**
     * 显示答题
     * */
    @Override
    public void showQExamController() {

        // Only toggles the quick-exam box; its content stays with m_QExamViewController.
        m_module_qExamview_box.setVisibility(View.VISIBLE);
    }


    /**
     * 关闭答题
     * */
    @Override
    public void closeQExamController() {
        m_module_qExamview_box.setVisibility(View.GONE);
    }

    /**
     * 点击投票按钮的时候的东西
     * */
    @Override
    public void onVoteButtonClicked() {
        // Same as the quick-exam click: the time is recorded, then the click is forwarded to the
        // vote controller.
        m_lastVoteTickcount = VPUtils.timeGetTime();
        if (m_VoteViewController != null)
            m_VoteViewController.onVoteButtonClicked();
    }

    /**
     * 点击测验的时候启动对应的View
     * */
    @Override
    public void onCTestButtonClicked() {
        // Same pattern for the test controller and its stamp.
        m_lastTestTickcount = VPUtils.timeGetTime();
        if (m_TestViewController != null)
            m_TestViewController.onCTestButtonClicked();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK results are handled. Request 0 is a picked picture and request 1 a camera
        // shot; both open the chat upload page with "AlbumType" and the chat's "ChatToPub" flag.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: { // 选择图片
                    Bitmap bitmap = m_ChatViewController.getSelectPicBmp(data);
                    // The picked bitmap is written to chattemp.jpg in the chat image directory
                    // before the upload page starts, then recycled since only the saved file is
                    // used after that.
                    if (bitmap != null) {
                        String strFilePath = ChatMgr.getChatImgDir() + File.separator + "chattemp.jpg";
                        VPUtils.saveBitmap(bitmap, strFilePath);
                        Intent intent = new Intent(this, ChatUploadImageActivity.class);
                        intent.putExtra("AlbumType", 0);
                        intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
                        startActivity(intent);
                        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);

                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    break;
                }
                case 1: { // 拍照
                    // For a camera shot no bitmap is handled here; the upload page gets only
                    // AlbumType 1.
                    Intent intent = new Intent(this, ChatUploadImageActivity.class);
                    intent.putExtra("AlbumType", 1);
                    intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
                    startActivity(intent);
                    overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
                    break;
                }
            }
        }
    }

    /**
     * 获取最后一次答题的时间
     */
    @Override
    public int getLastQExamTickcount(){
        return m_lastQExamTickcount;
    }


    /**
     * 获取最后一次测验的时间
     */
    @Override
    public int getLastTestTickcount(){
        return m_lastTestTickcount;
    }


    /**
     * 获取最后一次投票的时间
     */
    @Override
    public int getLastVoteTickcount(){
        return m_lastVoteTickcount;
    }
    /**
     * 根据
     * @param showViewType 类型关闭对应的控制器
     * */
    @Override
    public void closeShowController(int showViewType) {
        // Acts only when the given type is the one showing. Vote and test hid the video box, so it
        // is shown again before returning to the tab pages; a stale close for another type is
        // ignored.
        if(m_currentShowViewType == showViewType){
            if(m_currentShowViewType == 4 || m_currentShowViewType == 3 )
                m_module_videoview_box.setVisibility(View.VISIBLE);
            switchShowController(1);
        }
    }

    /**
     * 切换展示的控件
     * @param showViewType 1选项卡，2答题，3投票，4测验
     */
    @Override
    public void switchShowController(int showViewType) {
        // Types 2 to 4 hide the soft keyboard first, and vote and test also hide the video box.
        // Any other value is stored as 1 and shows the tab pages, so 7 becomes 1.
        m_currentShowViewType = showViewType;
        if (showViewType == 1) { // 主页面
            switchShowController(m_Module_MeetingTabView);
        }else if (showViewType == 2) { // 答题
            iMeetingApp.getInstance().hideSoftInput();
            switchShowController(m_Module_QExamView);
        } else if (showViewType == 3) { // 投票
            iMeetingApp.getInstance().hideSoftInput();
            m_module_videoview_box.setVisibility(View.GONE);
            switchShowController(m_Module_VoteView);
        } else if (showViewType == 4) { // 测验
            iMeetingApp.getInstance().hideSoftInput();
            m_module_videoview_box.setVisibility(View.GONE);
            switchShowController(m_Module_TestView);
        } else { // 其他类型都回到主页面
            m_currentShowViewType = 1;
            switchShowController(m_Module_MeetingTabView);
        }
    }

    /**
     * @param showView 需要显示的View
     * 所有界面在下方容器中覆盖显示，只显示指定的View，其余隐藏
     */
    private void switchShowController(View showView) {
        // 直接显示出对应的View就行
        FrameLayout module_downview_box = (FrameLayout) findViewById(R.id.module_downview_box);
        // A view is added to the frame the first time it is shown, and later calls reuse it.
        // addView gives it default layout params, so getLayoutParams below is not null.
        if (module_downview_box.indexOfChild(showView) == -1) {
            module_downview_box.addView(showView);
        }
        showView.setVisibility(View.VISIBLE);
        module_downview_box.bringChildToFront(showView);
        //隐藏其他View
        int nChildCount = module_downview_box.getChildCount();
        for (int nIndex = 0; nIndex < nChildCount; nIndex++) {
            View pView = module_downview_box.getChildAt(nIndex);
            // Every other child becomes INVISIBLE rather than GONE, so hidden modules keep their
            // layout.
            if (pView != showView) {
                pView.setVisibility(View.INVISIBLE);
            }
        }
        // 高度填满父容器
        ViewGroup.LayoutParams lp = showView.getLayoutParams();
        // The shown view is stretched to the frame height whatever params it was added with.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        showView.setLayoutParams(lp);
    }

    @Override
    public void checkToolViews() {
    }


    /**
     * 获取是否正在退出
     */
    public boolean isExitMeeting() {
        return m_isExit;
    }

    public boolean isEvaluated() {
        // Evaluated only when the preferences file named by the meeting ID holds the current times
        // ID and web user ID as strings and a non-zero "evaluate" value; missing entries fail the
        // comparisons and give false.
        boolean bResult = false;
        int meetingID = MeetingMgr.meetingID();
        String strSection = String.valueOf(meetingID);
        SharedPreferences preferences = getSharedPreferences(strSection, MODE_PRIVATE);// 0为私有读写
        short timesID = MeetingMgr.timesID();
        String strTimesID = preferences.getString("timesID", "");
        if (strTimesID.compareTo(String.valueOf(timesID)) == 0) {
            long webUserID = MeetingMgr.myWebUserID();
            String strUserID = preferences.getString("webUserId", "");
            if (strUserID.compareTo(String.valueOf(webUserID)) == 0) {
                int iEvaluate = preferences.getInt("evaluate", 0);
                if (iEvaluate != 0) {
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    /**
     * 退出弹出框
     */
    public void exitMeeting() {
        //如果不允许评价或者已经评价过，就只提示退出
        String strMsg = "是否评价并退出课堂？";
        // The evaluate-and-exit prompt is used only when an evaluate URL is set and this user has
        // not evaluated this session; otherwise the plain exit prompt.
        String strURL = GlobalSetting.getInstance().m_strEvaluateURL;
        if (strURL.isEmpty() || isEvaluated())
            strMsg = "是否退出课堂？";
        // Captured as final for the click handler; the evaluated state is checked again at click
        // time in case it changed while the dialog was open.
        final String URL = strURL;
        final BaseActivity activity = MainActivityHD.this;
        new AlertDialog.Builder(this).
                setTitle("退出").
                setMessage(strMsg).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm the notification bar is removed and the exit flag set. With a
                        // URL and no evaluation yet, the evaluate page opens instead and the
                        // method returns without leaving; otherwise onExit runs.
                        iMeetingApp.getInstance().deleteNotifyBar(activity);
                        m_isExit = true;
                        if (!URL.isEmpty()) {//需要评分并且没评过分，跳转评分，否则直接退出
                            if (!isEvaluated()) {
                                Intent intent = new Intent(MainActivityHD.this, EvaluateActivityHD.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        onExit();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves m_isExit unchanged.
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void alertWarning(String stringData) {
        // Removes any existing notification bar before showing the new text, so only one bar is up
        // at a time.
        iMeetingApp.getInstance().deleteNotifyBar(this);
        iMeetingApp.getInstance().showNotifyBar(stringData);
    }

    /**
     * 主线程的定时器，主要处理引导的显示
     *
     * @param timerID
     */
    @Override
    public void onTimer(int timerID) {
        // Only timer id 100 is handled: each tick advances the tutorial logic, shows the voice
        // animation while the tab controller reports the microphone open, and ticks the video
        // controller.
        if (timerID == 100) {
            checkTutorialRun();
            if (m_DownToolViewController != null) {
                if (m_MTabViewController != null && m_MTabViewController.isMICOpen()) {
                    m_DownToolViewController.showVoiceSearchAnimForPad();
                }
            }
            if (m_VideoViewController != null) {
                m_VideoViewController.onTimer();
            }
        }
    }
    /*********************************************** 模块-结束 ***********************************************************/


    /***********************************************  触发器-开始 *********************************************************/
    private void setTutorialTouchListener() {
        // The overlay consumes touches only while one of its tutorial views is visible; otherwise
        // touches pass to the screen below.
        RelativeLayout module_tutorial = (RelativeLayout) findViewById(R.id.module_tutorial);
        module_tutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return getCurShowTutorial() != TutorialType_NONE;
            }
        });
        Button btn_IKnow = (Button) findViewById(R.id.doc_tutorial_iknow_btn);
        btn_IKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // XOR sets the bit of the tutorial being dismissed, which was clear since it was
                // offered: mask 3 with the attention tutorial showing becomes 3^4 = 7. The
                // free-operate tutorial is instead recorded on the document view, and the overlay
                // hides once all four bits are set.
                int CurShowTutorial = getCurShowTutorial();
                RelativeLayout curView = getTutorialView(CurShowTutorial);
                if (curView != null) {
                    curView.setVisibility(View.GONE);
                    if (CurShowTutorial != TutorialType_DOC_FREEOPERATE)
                        m_nTutorialType = m_nTutorialType ^ CurShowTutorial;
                    // 另外处理好第一次进入时强制显示提示引导逻辑
                    if (CurShowTutorial == TutorialType_DOC_FREEOPERATE) {
                        getDocViewController().getDocView().setAttendeeNavigatePrompted();
                    }
                    if (isShowAllTutorial()) {
                        module_tutorial.setVisibility(View.GONE);
                    }
                }

            }
        });

        View.OnClickListener TutorialClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shared by the video, doc-scale and attention buttons. It does nothing when the
                // mask equals 7 (video, doc and attention) and skips the free-operate tutorial,
                // which has its own button.
                if (m_nTutorialType != (TutorialType_VIDEO | TutorialType_DOC_OPERATE | TutorialType_ATTANTION)) {
                    int CurShowTutorial = getCurShowTutorial();
                    if (CurShowTutorial != TutorialType_DOC_FREEOPERATE) {
                        RelativeLayout curView = getTutorialView(CurShowTutorial); //根据类型确定
                        if (curView != null) {
                            curView.setVisibility(View.GONE); //隐藏界面引导，其他不出现。
                            m_nTutorialType = m_nTutorialType ^ CurShowTutorial;//设置界面按钮不出现，其他出现
                            if (isShowAllTutorial())
                                module_tutorial.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        View tutorialbtn1 = findViewById(R.id.video_tutorial_iknow_btn);
        tutorialbtn1.setOnClickListener(TutorialClickListener);
        View tutorialbtn2 = findViewById(R.id.docscale_tutorial_iknow_btn);
        tutorialbtn2.setOnClickListener(TutorialClickListener);
        View tutorialbtn3 = findViewById(R.id.attantion_tutorial_iknow_btn);
        tutorialbtn3.setOnClickListener(TutorialClickListener);
    }

    private int getShowWhichTutorial() {
        // 是否已经显示提示引导
        if ((m_nTutorialType & TutorialType_VIDEO) == 0) {
            // The video tutorial needs the open-video button visible and one of the two video
            // boxes visible.
            Button btnVideo = (Button) m_Module_VideoView
                    .findViewById(R.id.button_openvideo);
            if (btnVideo.getVisibility() == View.VISIBLE
                    && (m_module_videoview_box.getVisibility() == View.VISIBLE || m_module_videomodeview_box
                    .getVisibility() == View.VISIBLE)) {
                return TutorialType_VIDEO;
            }

        }
        // The doc tutorial waits for window mode, a document object and a received document frame.
        if ((m_nTutorialType & TutorialType_DOC_OPERATE) == 0
                && !m_VideoViewController.isInVideoMode()
                && NetObjClientImpl.getInstance().m_bHaveDocObj
                && DocManger.getInstance().getIsDocFrameReceived()) {
            return TutorialType_DOC_OPERATE;
        }

        // The attention tutorial points at the action bar, so it is offered only while the bar is
        // visible.
        if ((m_nTutorialType & TutorialType_ATTANTION) == 0) {
            RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
            if (actionBarContainer.getVisibility() == View.VISIBLE) {
                return TutorialType_ATTANTION;
            }
        }
        if (!m_VideoViewController.isInVideoMode() // 如果在视屏模式就不显示
                && NetObjClientImpl.getInstance().m_bHaveDocObj
                && DocManger.getInstance().getIsDocFrameReceived()
                && getDocViewController().getDocView().canAttendeeNavigate()
                && getDocViewController().getDocView()
                .getAttendeeNavigateNeedPrompt()) {
            return TutorialType_DOC_FREEOPERATE;
        }
        return TutorialType_NONE;
    }

    private int getCurShowTutorial() {
        // Returns the first visible tutorial view in the same priority order, or NONE when none is
        // visible.
        int nResult;
        RelativeLayout curView = getTutorialView(TutorialType_VIDEO);
        if (curView.getVisibility() == View.VISIBLE) {
            nResult = TutorialType_VIDEO;
        } else {
            curView = getTutorialView(TutorialType_DOC_OPERATE);
            if (curView.getVisibility() == View.VISIBLE) {
                nResult = TutorialType_DOC_OPERATE;
            } else {
                curView = getTutorialView(TutorialType_ATTANTION);
                if (curView.getVisibility() == View.VISIBLE) {
                    nResult = TutorialType_ATTANTION;
                } else {
                    curView = getTutorialView(TutorialType_DOC_FREEOPERATE);
                    if (curView.getVisibility() == View.VISIBLE) {
                        nResult = TutorialType_DOC_FREEOPERATE;
                    } else {
                        nResult = TutorialType_NONE;
                    }
                }
            }
        }
        return nResult;
    }

    private boolean isShowAllTutorial() {
        // True only when all four bits are set (15).
        return m_nTutorialType == (TutorialType_DOC_OPERATE | TutorialType_VIDEO | TutorialType_ATTANTION | TutorialType_DOC_FREEOPERATE);
    }

    private void showTutorialAttantion() {
        // Each show method re-checks getShowWhichTutorial because it runs 500 ms after the check,
        // and the state may have changed meanwhile.
        if (isShowAllTutorial())
            return;
        int ShowWhichTutorial = getShowWhichTutorial();
        if (ShowWhichTutorial == TutorialType_ATTANTION) {
            RelativeLayout curView = getTutorialView(TutorialType_ATTANTION);
            curView.setVisibility(View.VISIBLE);
            if (m_attentionHighlightImg != null)
                m_attentionHighlightImg.invalidate();
        }
    }

    private void showTutorialDoc() {
        if (isShowAllTutorial())
            return;
        int ShowWhichTutorial = getShowWhichTutorial();
        if (ShowWhichTutorial == TutorialType_DOC_OPERATE) {
            RelativeLayout curView = getTutorialView(TutorialType_DOC_OPERATE);
            curView.setVisibility(View.VISIBLE);
            if (m_docHighlightImg != null)
                m_docHighlightImg.invalidate();
        }
    }

    private void showTutorialVideo() {
        if (isShowAllTutorial())
            return;
        int ShowWhichTutorial = getShowWhichTutorial();
        if (ShowWhichTutorial == TutorialType_VIDEO) {
            RelativeLayout curView = getTutorialView(TutorialType_VIDEO);
            curView.setVisibility(View.VISIBLE);
            if (m_videoHighlightImg != null)
                m_videoHighlightImg.invalidate();
        }
    }

    private void showTutorialDocFreeOperate() {
        // Skipped while the desktop-share view is chosen. The document view is marked prompted
        // before showing, so getShowWhichTutorial will not offer it again.
        if (isShowAllTutorial())
            return;
        if (m_bShowDeskShareView) // 当共享桌面时不显示
            return;
        int ShowWhichTutorial = getShowWhichTutorial();
        if (ShowWhichTutorial == TutorialType_DOC_FREEOPERATE) {
            getDocViewController().getDocView().setAttendeeNavigatePrompted();// 注意设置标记
            RelativeLayout curView = getTutorialView(TutorialType_DOC_FREEOPERATE);
            // 设置button位置
            Button btn_iknow = (Button) curView
                    .findViewById(R.id.doc_tutorial_iknow_btn);
            RelativeLayout.LayoutParams layoutBtn = (RelativeLayout.LayoutParams) btn_iknow
                    .getLayoutParams();
            // The button is moved below the centre: with the document's right at 1000 px, bottom
            // at 800 px and density 1, top = 400 + 100 = 500 and left = 500 - 60 = 440.
            // CENTER_HORIZONTAL is cleared so the margins take effect.
            layoutBtn.topMargin = m_Module_DocView.getBottom() / 2
                    + (int) VPUtils.dip2px(100);
            layoutBtn.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutBtn.leftMargin = m_Module_DocView.getRight()
                    / 2
                    - (int) VPUtils.dip2px(60);
            btn_iknow.setLayoutParams(layoutBtn);
            btn_iknow.setVisibility(View.VISIBLE);
            curView.setVisibility(View.VISIBLE);
            if (m_docFreeOperateHighlightImg != null)
                m_docFreeOperateHighlightImg.invalidate();
        }
    }

    private void setTutorialParam() {
        // Stores the mask with the currently showing tutorial's bit toggled, so a tutorial counts
        // as seen once displayed even before its button is pressed. With mask 1 and the doc
        // tutorial showing, 3 is written; with nothing showing, the mask is written unchanged.
        SharedPreferences preferences = getSharedPreferences("first_pref",
                MODE_PRIVATE);// 0为私有读写
        SharedPreferences.Editor editor = preferences.edit();
        // Nothing is written while the free-operate tutorial shows, since its state lives in the
        // document view.
        if (getCurShowTutorial() != TutorialType_DOC_FREEOPERATE) {
            editor.putInt("TutorialType", m_nTutorialType ^ getCurShowTutorial());
            editor.commit();
        }
    }

    // 根据定时器来触发
    private void checkTutorialRun() {
        // Called each timer tick. It waits until 30 ticks have passed outside the login overlay,
        // then stops once every tutorial has been recorded.
        if (m_bInReLoginView)
            return;
        m_TimerCounter = m_TimerCounter + 1;
        if (m_TimerCounter < 30)
            return;
        if (isShowAllTutorial())
            return;

        final int ShowWhichTutorial = getShowWhichTutorial();
        final int CurTutorial = getCurShowTutorial();
        // While a tutorial is up, the action bar is shown again, which also restarts its 5-second
        // hide.
        if (CurTutorial != TutorialType_NONE) // 有时切换到另外tab再回到主会场，显示不能出来
        {
            showActionBar();
        }
        // 延时显示，要不actionbar显示不能全，强制显示会导致actionbar坐标计算为0
        if (ShowWhichTutorial == TutorialType_VIDEO) {
            // For the video tutorial the video controller's buttons are shown first, so the button
            // the tutorial points at is visible.
            if (m_VideoViewController != null) {
                m_VideoViewController.showButtons();
            }
        }
        // A new tutorial is scheduled only when the chosen one differs from the one showing; the
        // delayed step shows it only if none is showing at that time, and then saves the mask.
        if (ShowWhichTutorial != CurTutorial)// 出现新的引导就显示
        {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (CurTutorial == TutorialType_NONE) {
                        if (ShowWhichTutorial == TutorialType_VIDEO) {
                            showTutorialVideo();
                        } else if (ShowWhichTutorial == TutorialType_DOC_OPERATE) {
                            showTutorialDoc();
                        } else if (ShowWhichTutorial == TutorialType_ATTANTION) {
                            showTutorialAttantion();
                        } else if (ShowWhichTutorial == TutorialType_DOC_FREEOPERATE) {
                            showTutorialDocFreeOperate();
                        }
                    }
                    setTutorialParam();
                }
            }, 500);
        }
    }

    // 根据nType得到对应的引导视图
    private RelativeLayout getTutorialView(int nType) {
        RelativeLayout layout = null;
        // NONE and any value other than the four flags give null.
        if (nType == TutorialType_NONE)
            return layout;
        RelativeLayout tutorial_video = (RelativeLayout) m_Module_TutorialView
                .findViewById(R.id.tutorial_video);
        RelativeLayout tutorial_doc = (RelativeLayout) m_Module_TutorialView
                .findViewById(R.id.tutorial_doc);
        RelativeLayout tutorial_attantion = (RelativeLayout) m_Module_TutorialView
                .findViewById(R.id.tutorial_attantion);
        RelativeLayout tutorial_doc_freeoperate = (RelativeLayout) m_Module_TutorialView
                .findViewById(R.id.tutorial_doc_freeoperate);
        if (nType == TutorialType_VIDEO) {
            layout = tutorial_video;
        } else if (nType == TutorialType_DOC_OPERATE) {
            layout = tutorial_doc;
        } else if (nType == TutorialType_ATTANTION) {
            layout = tutorial_attantion;
        } else if (nType == TutorialType_DOC_FREEOPERATE) {
            layout = tutorial_doc_freeoperate;
        }
        return layout;
    }

    @Override
    public boolean isFullScreenMode() {
        return false;
    }

    @Override
    public void hideAllInputs() {
        // Delegates only to the chat controller.
        getChatViewController().hideAllInputs();
    }


    @Override
    public void showVoteEditPage(int position, String strAnswerText) {
        // Shares the "more" debounce stamp and the details flag with the details page, so a vote
        // edit within 4000 ms of opening details is ignored, and the bar stays up until
        // fromDetailedBack.
        if (VPUtils.timeGetTime() - m_lastMoreTickcount >= 4000) {
            m_lastMoreTickcount = VPUtils.timeGetTime();
            Intent it = new Intent(this,
                    VoteEditActivityHD.class);
            it.putExtra("position", position);
            it.putExtra("AnswerText", strAnswerText);
            startActivity(it);
            RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
            if (actionBarContainer.getVisibility() == View.VISIBLE) {
                m_bHaveDetailedDialog = true;
                showActionBar();
            }
        }
    }

    @Override
    public void finishVoteEdit(int position, String strAnswerText) {
        // Passes the edited answer back to the vote controller, if one exists.
        if (m_VoteViewController != null)
            m_VoteViewController.finishVoteEdit(position, strAnswerText);
    }

    @Override
    public WrfVideoViewController getWrfVideoViewController() {
        return null;
    }


    @Override
    public void showOpenDocFileActivity() {

    }

    @Override
    public void onButtonViewDoubleClicked() {

    }
    /******************************************** 触发器-结束 ***************************************************/


    /*********************************************  非同步 - 开始 **********************************************/
    @Override
    public void setNeedClearData(String key, Object val){
        // Storing null keeps the key with a null value, which clearDataWhenNoFinish treats as
        // nothing to unregister.
        m_needClearDataMap.put(key, val);
    }

    @Override
    public Object getNeedClearDataVal(String key){
        return m_needClearDataMap.get(key);
    }

    /*********************************************  非同步 - 结束 **********************************************/
}
