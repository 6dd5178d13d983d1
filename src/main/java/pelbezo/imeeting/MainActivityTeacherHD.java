/*
 * Runs the teacher's landscape classroom screen and ties its module views to their view
 * controllers and to the app-wide singleton managers. onCreate inflates the module views, places
 * them in their layout boxes and builds one controller per module. It then hands those controllers
 * to the chat, vote, test and quick-test managers and starts an asynchronous login. Login progress
 * comes back through m_LoginResultHandler, which shows or hides a touch-blocking reconnection
 * overlay and leaves the class when login fails. Layout work such as the video box height is
 * deferred through recalcLayoutPost, and the right panel and the narrow sidebar swap places with
 * paired animations. onDestroy unregisters everything and leaves the meeting unless onExit has
 * already done so.
 */
package pelbezo.imeeting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.av.AVEngine;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.LineDrawView;
import pelbezo.common.LoginAnimView;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.viewcontroller.AskQuestionViewController;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivityHD;
import pelbezo.imeeting.viewcontroller.DocOpenFileActivityHD;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.HandsUpViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.PrivilegeInfoActivityHD;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.RollcallInfoActivityHD;
import pelbezo.imeeting.viewcontroller.SideBarViewController;
import pelbezo.imeeting.viewcontroller.StudentManagerActivityHD;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.TestViewController;
import pelbezo.imeeting.viewcontroller.TopBarViewController;
import pelbezo.imeeting.viewcontroller.TopMenuViewController;
import pelbezo.imeeting.viewcontroller.TutorialTeacherViewController;
import pelbezo.imeeting.viewcontroller.UserListViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VoteEditActivityHD;
import pelbezo.imeeting.viewcontroller.VoteViewController;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.vote.VoteMgr;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

/**
 * Implements the window-sync, message-station, sidebar, top bar and top menu callback interfaces
 * so those objects can call back into this activity. It registers itself with SyncMgr in onCreate
 * and removes itself again in unRegister from onDestroy.
 */
@SuppressLint("NewApi")
public class MainActivityTeacherHD extends BaseActivity implements SyncMgr.IWindowSync, SyncMgr.IMsgStation, IMainActivity, View.OnLayoutChangeListener, SideBarViewController.ISideBarController, TopBarViewController.ITopBarController, TopMenuViewController.ITopMenuController {
    public int m_nCurrTab = 32872;
    /**
     * Acquired in onCreate and onResume and released in onPause and onDestroy. m_bWklk records
     * whether the lock is held, so each acquire is paired with exactly one release even when these
     * callbacks repeat.
     */
    private PowerManager.WakeLock m_wklk;
    private View m_activityView;
    /**
     * Filled by the runnable posted in onCreate once the root view has been laid out; it stays 0
     * until then. m_keyHeight is one third of it and is the drop in bottom edge that
     * onLayoutChange treats as the soft keyboard opening. For example, a 1200 px tall view gives a
     * 400 px threshold.
     */
    private int m_activityHeight = 0;
    private int m_keyHeight = 0;
    public boolean m_bShowButtonView = false;

    /**
     * Each controller is created once in initViewController and bound there to its module view;
     * several of them are also handed to the singleton managers at the end of onCreate.
     */
    private AskQuestionViewController m_AskQuestionViewController;
    private DocViewController m_DocViewController;
    private ChatViewController m_ChatViewController;
    private QExamViewController m_QExamViewController;
    private VoteViewController m_VoteViewController;
    private TestViewController m_TestViewController;
    private VideoViewController m_VideoViewController;
    private SideBarViewController m_SideBarViewController;
    private DownToolViewController m_DownToolViewController;
    private MTabViewController m_MTabViewController;
    private TopBarViewController m_TopBarViewController;
    private TopMenuViewController m_TopMenuViewController;
    private HandsUpViewController m_HandsUpViewController;
    private UserListViewController m_UserListViewController;

    /**
     * Module views are inflated without a parent in onCreate and then attached to the boxes below.
     * The video module view moves between the two video boxes when setVideoMode runs.
     */
    private View m_Module_VideoView = null;
    private View m_Module_DocView = null;
    private View m_Module_MeetingTabView = null;
    private View m_Module_QExamView = null;
    private View m_Module_VoteView = null;
    private View m_Module_TestView = null;
    private View m_Module_TutorialView = null;
    private View m_Module_SidebarView = null;
    private View m_Module_TopbarView = null;
    private View m_Module_TopmenuView = null;
    private RelativeLayout m_left_view = null;
    private RelativeLayout m_right_view = null;
    private FrameLayout m_sidebar_view = null;
    private FrameLayout m_topbar_view = null;
    private FrameLayout m_topmenu_view = null;
    private RelativeLayout m_topmenu_full_view = null;
    /**
     * Holds the video module in document mode, on the right side; its height is set by
     * recalcLayout from calcVideoWindowHeight.
     */
    private LinearLayout m_module_videoview_box = null;
    private LinearLayout m_module_docview_box = null;
    /**
     * Holds the video module in video mode, inside the left view where the document box would
     * otherwise be shown.
     */
    private LinearLayout m_module_videomodeview_box = null;

    private DSViewController m_DSViewController = null;
    private TutorialTeacherViewController m_TutorialTeacherViewController = null;
    private ImageButton m_sidebarSwitchButton;

    //重新登录view
    private boolean m_bInReLoginView = true;

    /**
     * Both flags are set only when the action bar container is visible, by showVoteEditPage and
     * fromEvaluateBack respectively.
     */
    private boolean m_bHaveDetailedDialog = false;
    private boolean m_bHaveEvaluateDialog = false;

    //top menu
    private boolean m_bIsTopMenuShowing = false;

    /**
     * The pager shows the chat, question, user list and hands-up pages. A page's index in
     * m_ChatAskList is its pager position, and setViewPager writes those positions into the tab
     * controller.
     */
    private CustomViewPager m_ChatAskPager = null;
    private List<View> m_ChatAskList = new ArrayList<View>();
    private PagerAdapter m_ChatAskAdapter = null;

    private View m_Pager_ChatView = null;
    private View m_Pager_AskQuestionView = null;
    private View m_Pager_UserListView = null;
    private View m_Pager_HandsUpView = null;

    /**
     * Tick counts from VPUtils.timeGetTime used to ignore repeated clicks: back allows one per
     * 1000 ms, and m_lastMoreTickcount is shared by the more-info menu (1000 ms) and the vote edit
     * page (4000 ms).
     */
    private int m_lastBackTickcount = 0;
    private int m_lastMoreTickcount = 0;
    private int m_lastEvaluateTickcount = 0;
    private int m_lastTestTickcount = 0;
    private int m_lastVoteTickcount = 0;
    /**
     * switchShowController(int) turns any value outside 1 to 4, including 0, into 1, so after a
     * switch this field holds 1, 2, 3 or 4.
     */
    private int m_currentShowViewType = 0;	//0 为前台，1 为聊天和提问控制界面，2 为快速答题界面，3 为投票界面，4 为测试界面

    private boolean m_isExit = false;

    private boolean m_bWklk = false;
    /**
     * Cleared by onExit before it calls leaveMeeting itself, so onDestroy does not leave the
     * meeting a second time.
     */
    private boolean m_bNeedLeaveMeetingOnDestroy = true;
    /**
     * Set by setNeedRecalcLayout or by a forced recalcLayout call, and cleared by recalcLayout
     * once it has resized the video box.
     */
    private boolean m_bNeedRecalcLayout = false;
    private int m_screenWidthAfterLastLayout = 0;
    private int m_screenHeightAfterLastLayout = 0;
    private int m_lastToolViewBottomPosPX = 0;
    /**
     * In milliseconds. When set to 0, rightViewFold and rightViewExpand take their instant branch
     * and run no animation at all.
     */
    private int m_nAnimationDuration = 200;

    /**
     * Objects that must be released when the activity is destroyed, keyed by name.
     * clearDataWhenNoFinish only looks at the "headsetPlugReceiver" entry, which it treats as a
     * BroadcastReceiver to unregister.
     */
    private Map<String,Object> m_needClearDataMap = new HashMap<String, Object>();

    /**
     * Called from m_LoginResultHandler on MESSAGE_LOGIN, with bReconn true when msg.arg2 is
     * non-zero. It closes the app's dialogs and fills the reconnection overlay with a fresh
     * animated LoginAnimView. On reconnect it tells the video and desktop-share managers, and it
     * tells the tutorial controller the connection is down.
     */
    public void onMainThreadLoginStart(boolean bReconn)
    {
        VPLog.logI("onMainThreadLoginStart bReconn=%b", bReconn);
        endAllDialogs();
        RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
        // A new LoginAnimView is created on every call, so clearing the overlay first leaves only
        // the newest animation in it.
        reconnection.removeAllViews();
        reconnection.setVisibility(View.VISIBLE);
        
        m_bInReLoginView = true;
        LoginAnimView loading_page = new LoginAnimView(this, R.id.main_reconnection);
        loading_page.initFlater();
        loading_page.startAnim();
        
        if(bReconn)
        {
            VideoMgr.getInstance().onReconnect();
            DesktopShareMgr.getInstance().onReconnect();
            loading_page.setText("正在重连，请稍候...");
        }
        else
            loading_page.setText("正在登录课堂，请稍候...");

        if(m_TutorialTeacherViewController != null)
            m_TutorialTeacherViewController.onConnect(false);
        reconnection.addView(loading_page.getLoginAnimView());

        // Returning true consumes every touch that reaches the overlay, so the classroom views
        // underneath cannot be used until onMainThreadLoginFinish hides it.
        reconnection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //屏蔽控件
            }
        });

    }

    /**
     * Called on MESSAGE_LOGIN_OK. It hides the overlay and tells the tutorial controller the
     * connection is up. After the first login it resets to document mode, and setVideoMode also
     * sends the video sync state. After a reconnect it only resends the video sync state.
     */
    public void onMainThreadLoginFinish()
    {
        RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
        if(reconnection != null)
        {
            if(m_TutorialTeacherViewController != null)
                m_TutorialTeacherViewController.onConnect(true);
            reconnection.setVisibility(View.GONE);
            m_bInReLoginView = false;
            if(MeetingMgr.getInstance().isFirstLogin())
                setVideoMode(false);
            else
                VideoMgr.getInstance().syncVideoSend();
        }
    }

    /**
     * The order matters. The app's main activity reference is set before startInital, the content
     * view before any findViewById, and the module views are inflated before initViewController
     * binds controllers to them. setViewPager runs after the tab controller exists because it
     * writes page indexes into it, and the managers receive their controllers only once those
     * exist. login comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VPLog.logI(" Start");

        MeetingMgr.getInstance().checkLoginInfo();

        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        int memLargeClass = activityManager.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);

        iMeetingApp.getInstance().m_pMainActivity = this;
        iMeetingApp.getInstance().startInital();

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; m_bWklk
        // guards the acquire so the lock is taken only once here.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
        if (!m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }

        // DocUtil's static width and height take the display size in pixels as it is at creation
        // time; nothing in this class updates them after a rotation.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DocUtil.m_iWidth = dm.widthPixels;
        DocUtil.m_iHeight = dm.heightPixels;

        setContentView(R.layout.vp_main_teacher_hd);

        RelativeLayout module_tutorial = (RelativeLayout)findViewById(R.id.module_tutorial);
        m_Module_MeetingTabView = View.inflate(this, R.layout.meetingtabview, null);
        m_Module_QExamView = View.inflate(this, R.layout.fast_test_hd, null);
        m_Module_VoteView = View.inflate(this, R.layout.classvoteview, null);
        m_Module_TestView = View.inflate(this, R.layout.classtestview, null);

        m_Module_VideoView = View.inflate(this, R.layout.module_videoview, null);
        m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
        m_Module_SidebarView = View.inflate(this, R.layout.vp_module_sidebar, null);
        m_Module_TopbarView = View.inflate(this, R.layout.vp_module_topbar, null);
        m_Module_TopmenuView = View.inflate(this, R.layout.vp_module_topmenu, null);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against module_tutorial so it gets that parent's layout params, but with
        // attachToRoot false; it is added explicitly just below after the container has been
        // cleared.
        m_Module_TutorialView = inflater.inflate(R.layout.tutorial_teacher, module_tutorial, false);


        module_tutorial.removeAllViews();
        module_tutorial.addView(m_Module_TutorialView);
        module_tutorial.setVisibility(View.VISIBLE);

        // The four pager pages are inflated with the pager as their parent for layout params only;
        // setViewPager decides which of them are used and adds those to the pager.
        m_ChatAskPager = (CustomViewPager) m_Module_MeetingTabView.findViewById(R.id.chataskviewpager);
        m_Pager_ChatView = inflater.inflate(R.layout.chatpagerview, m_ChatAskPager, false);
        m_Pager_AskQuestionView = inflater.inflate(R.layout.askpagerview, m_ChatAskPager, false);
        m_Pager_UserListView = inflater.inflate(R.layout.userlistpagerview, m_ChatAskPager, false);
        m_Pager_HandsUpView = inflater.inflate(R.layout.handsuppagerview, m_ChatAskPager, false);

        m_right_view = (RelativeLayout) findViewById(R.id.right_view);
        m_module_videoview_box = (LinearLayout) m_right_view.findViewById(R.id.module_videoview_box);

        m_left_view = (RelativeLayout) findViewById(R.id.left_view);
        m_module_docview_box = (LinearLayout) m_left_view.findViewById(R.id.module_docview_box);
        m_module_videomodeview_box = (LinearLayout) m_left_view.findViewById(R.id.module_videomodeview_box);

        m_sidebar_view = (FrameLayout) findViewById(R.id.right_sidebar_box);
        m_topbar_view = (FrameLayout) findViewById(R.id.top_bar_box);
        m_topmenu_view = (FrameLayout) findViewById(R.id.topmenu_box);
        m_topmenu_full_view = (RelativeLayout) findViewById(R.id.topmenu_full_view);

        // Each box is emptied before its module view is added, so every box holds exactly one
        // child. The video module starts in the right-side box, which matches the document mode
        // that setVideoMode(false) sets later in onCreate.
        m_module_videoview_box.removeAllViews();
        m_module_videoview_box.addView(m_Module_VideoView);
        m_module_docview_box.removeAllViews();
        m_module_docview_box.addView(m_Module_DocView);
        m_sidebar_view.removeAllViews();
        m_sidebar_view.addView(m_Module_SidebarView);
        m_topbar_view.removeAllViews();
        m_topbar_view.addView(m_Module_TopbarView);
        m_topmenu_view.removeAllViews();
        m_topmenu_view.addView(m_Module_TopmenuView);
        // Setting any click listener makes the menu box clickable, so taps on the menu itself are
        // consumed there and do not reach the full-screen mask view behind it.
        m_topmenu_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //阻止  topmenu View 响应mask view
            }
        });
        // Any touch that reaches the mask around the menu calls closeMenuLayout, so tapping
        // outside the menu dismisses it.
        m_topmenu_full_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeMenuLayout();
                //不禁用父控件事件
                return false;
            }
        });

        initViewController();
        switchShowController(1);
        setViewPager();

        m_activityView = findViewById(R.id.app_view);
        // The posted runnable runs after the first layout pass, when the root view's height is
        // known. Its getWidth result is discarded, and the keyboard threshold is set to a third of
        // the measured height.
        m_activityView.post(new Runnable() {
            @Override
            public void run() {
                m_activityView.getWidth();
                m_activityHeight = m_activityView.getHeight();
                m_keyHeight = m_activityHeight / 3;
            }
        });

        // Gives each singleton manager its controller, registers this activity for window-sync and
        // message callbacks, and routes roster refreshes to m_refreshMainHandler. All of these
        // rely on initViewController having run.
        DocManger.getInstance().setAct(this);
        FastTestMgr.getInstance().setVC(m_QExamViewController);
        VoteMgr.getInstance().setVC(m_VoteViewController);
        CTestMgr.getInstance().setVC(m_TestViewController);
        ChatMgr.getInstance().setVC(m_ChatViewController);
        AskQuestionMgr.getInstance().setVC(m_AskQuestionViewController);
        SyncMgr.getInstance().registerWindowSync(this);
        SyncMgr.getInstance().registerMsgStation(this);
        UserRosterMgr.getInstance().setRefreshHandler(m_refreshMainHandler);

        // The returned instances are discarded; the calls only obtain the audio and video
        // singletons before login begins.
        AudioMgr.getInstance();
        VideoMgr.getInstance();

        initMainToolLayout();
        onButtonViewClicked();

        setVideoMode(false);

        MeetingMgr.getInstance().startInital();
        // The boolean result is ignored here; login progress and failures come back as messages on
        // m_LoginResultHandler.
        login();

    }

    /**
     * The fold button lives inside the left view. If the layout has no such button, no listener is
     * set and m_sidebarSwitchButton stays null. A click hides the soft keyboard and then folds the
     * right panel into the sidebar.
     */
    private void initMainToolLayout(){

        m_sidebarSwitchButton = (ImageButton) m_left_view.findViewById(R.id.sidebar_packup_button);
        if(m_sidebarSwitchButton != null)
        {
            m_sidebarSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iMeetingApp.getInstance().hideSoftInput();
                    rightViewFold();
                }
            });
        }
    }

    /**
     * Replaces the wide right panel with the narrow sidebar and widens the left view up to the
     * sidebar. With a zero duration the switch is instant. Otherwise it slides the right panel out
     * and grows the left view frame by frame, fades the sidebar in and fades the fold button out.
     * When the left view animation ends, its LEFT_OF rule is restored so later layouts size it by
     * rule again instead of by a fixed width.
     */
    private void rightViewFold()
    {
        if(m_nAnimationDuration == 0)
        {
            iMeetingApp.getInstance().setSideBarShow(true);
            m_right_view.setVisibility(View.INVISIBLE);
            m_sidebar_view.setVisibility(View.VISIBLE);
            m_sidebarSwitchButton.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams)m_left_view.getLayoutParams();
            layoutLeftView.addRule(RelativeLayout.LEFT_OF, R.id.right_sidebar_box);
            m_left_view.setLayoutParams(layoutLeftView);
            m_SideBarViewController.onShowSideBar();
            recalcLayoutPost();
        }
        else
        {
            iMeetingApp.getInstance().setSideBarShow(true);

            m_sidebar_view.setVisibility(View.VISIBLE);
            // All positions are read before any layout change. The sidebar was INVISIBLE, which
            // still keeps its place in layout, so its left edge is valid here. For example, with
            // the left view at 0, 1200 px wide and the sidebar at 1800, nFinalWidth is 1800. At
            // half time the left view is 1200 + 600 × 0.5 = 1500 px wide.
            final int nFinalRight = m_sidebar_view.getLeft();
            final int nLeft = m_left_view.getLeft();
            final int nWidth = m_left_view.getWidth();
            final int nFinalWidth = nFinalRight - nLeft;
            final int nRightViewStartLeft = m_right_view.getLeft();
            final int nRightViewEndLeft = m_sidebar_view.getLeft();

            recalcLayoutPost();

            // Moves only horizontally, from 0 to the gap between the right panel's left edge and
            // the sidebar's. With the panel at 1200 and the sidebar at 1800 it slides 600 px to
            // the right.
            Animation rightOutAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    nRightViewEndLeft - nRightViewStartLeft,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
            rightOutAnimation.setDuration(m_nAnimationDuration);
            // Without fillAfter the panel would snap back to its start position when the animation
            // ends, so onAnimationEnd makes it INVISIBLE at that moment.
            rightOutAnimation.setFillAfter(false);
            rightOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_right_view.setVisibility(View.INVISIBLE);
                }
            });
            m_right_view.startAnimation(rightOutAnimation);

            // An identity ScaleAnimation serves as a per-frame timer. applyTransformation drops
            // the LEFT_OF rule so the explicit width it writes takes effect, and interpolates that
            // width from nWidth to nFinalWidth.
            Animation leftIncreaseAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f){
                @Override
                protected void applyTransformation(float interpolatedTime,
                                                   Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams)m_left_view.getLayoutParams();
                    layoutLeftView.removeRule(RelativeLayout.LEFT_OF);
                    layoutLeftView.width = (int)(nWidth + (nFinalWidth - nWidth) * interpolatedTime);
                    m_left_view.setLayoutParams(layoutLeftView);
                }};
            leftIncreaseAnimation.setDuration(m_nAnimationDuration);
            leftIncreaseAnimation.setFillAfter(false);
            leftIncreaseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams)m_left_view.getLayoutParams();
                    layoutLeftView.addRule(RelativeLayout.LEFT_OF, R.id.right_sidebar_box);
                    m_left_view.setLayoutParams(layoutLeftView);
                    m_SideBarViewController.onShowSideBar();
                }
            });
            m_left_view.startAnimation(leftIncreaseAnimation);

            AlphaAnimation sideBarFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            sideBarFadeInAnimation.setDuration(m_nAnimationDuration);
            // fillAfter keeps the sidebar at full opacity once the fade-in ends; the fold button
            // instead becomes INVISIBLE in its listener.
            sideBarFadeInAnimation.setFillAfter(true);
            m_sidebar_view.startAnimation(sideBarFadeInAnimation);

            AlphaAnimation sideBarSwitchButtonFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            sideBarSwitchButtonFadeOutAnimation.setDuration(m_nAnimationDuration);
            sideBarSwitchButtonFadeOutAnimation.setFillAfter(false);
            sideBarSwitchButtonFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_sidebarSwitchButton.setVisibility(View.INVISIBLE);
                }
            });
            m_sidebarSwitchButton.startAnimation(sideBarSwitchButtonFadeOutAnimation);
        }
    }

    /**
     * The reverse of rightViewFold: it brings the right panel back and narrows the left view to
     * end at the panel's left edge. The right panel and the fold button are made VISIBLE first so
     * their positions can be read. The sidebar fades out and becomes INVISIBLE when the fade ends.
     * The LEFT_OF rule against right_view is restored when the width animation finishes.
     */
    private void rightViewExpand() {
        if (m_nAnimationDuration == 0) {
            iMeetingApp.getInstance().setSideBarShow(false);
            m_right_view.setVisibility(View.VISIBLE);
            m_sidebar_view.setVisibility(View.INVISIBLE);
            m_sidebarSwitchButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams) m_left_view.getLayoutParams();
            layoutLeftView.addRule(RelativeLayout.LEFT_OF, R.id.right_view);
            m_left_view.setLayoutParams(layoutLeftView);
            m_SideBarViewController.onHideSideBar();
            recalcLayoutPost();
        } else {
            iMeetingApp.getInstance().setSideBarShow(false);

            m_right_view.setVisibility(View.VISIBLE);
            m_sidebarSwitchButton.setVisibility(View.VISIBLE);
            final int nFinalRight = m_right_view.getLeft();
            final int nLeft = m_left_view.getLeft();
            final int nWidth = m_left_view.getWidth();
            final int nFinalWidth = nFinalRight - nLeft;

            recalcLayoutPost();

            final int nRightViewStartLeft = m_sidebar_view.getLeft();
            // The resting left edge of a panel aligned to its parent's right side. With the
            // parent's right at 1920, a 600 px panel and the sidebar at 1800, the panel starts 480
            // px to the right and slides back to 0.
            final int nRightViewEndLeft = ((View) m_right_view.getParent()).getRight() - m_right_view.getWidth();
            Animation rightInAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, nRightViewStartLeft - nRightViewEndLeft,
                    Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            rightInAnimation.setDuration(m_nAnimationDuration);
            rightInAnimation.setFillAfter(true);
            m_right_view.startAnimation(rightInAnimation);

            Animation leftDecreaseAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f) {
                @Override
                protected void applyTransformation(float interpolatedTime,
                                                   Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams) m_left_view.getLayoutParams();
                    layoutLeftView.removeRule(RelativeLayout.LEFT_OF);
                    layoutLeftView.width = (int) (nWidth + (nFinalWidth - nWidth) * interpolatedTime);
                    m_left_view.setLayoutParams(layoutLeftView);
                }
            };
            leftDecreaseAnimation.setDuration(m_nAnimationDuration);
            leftDecreaseAnimation.setFillAfter(false);
            leftDecreaseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams layoutLeftView = (RelativeLayout.LayoutParams) m_left_view.getLayoutParams();
                    layoutLeftView.addRule(RelativeLayout.LEFT_OF, R.id.right_view);
                    m_left_view.setLayoutParams(layoutLeftView);
                    m_SideBarViewController.onHideSideBar();
                }
            });
            m_left_view.startAnimation(leftDecreaseAnimation);

            AlphaAnimation sideBarFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            sideBarFadeOutAnimation.setDuration(m_nAnimationDuration);
            sideBarFadeOutAnimation.setFillAfter(false);
            sideBarFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_sidebar_view.setVisibility(View.INVISIBLE);
                }

            });
            m_sidebar_view.startAnimation(sideBarFadeOutAnimation);

            AlphaAnimation sideBarSwitchButtonFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            sideBarSwitchButtonFadeInAnimation.setDuration(m_nAnimationDuration);
            sideBarSwitchButtonFadeInAnimation.setFillAfter(true);
            m_sidebarSwitchButton.startAnimation(sideBarSwitchButtonFadeInAnimation);
        }
    }

    /**
     * Creates every view controller and binds it to its module view. DownTool and DS get null, and
     * the chat, question, hands-up, user list and tab controllers all share the meeting tab view.
     * Sidebar, top bar and top menu controllers receive this activity as their callback. A
     * confirmed single tap on the document or desktop-share view hides all inputs and calls
     * onButtonViewClicked. Returning false leaves the tap to other handlers.
     */
    private void initViewController(){
        m_DownToolViewController = new DownToolViewController();
        m_DownToolViewController.initOnCreate(null);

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
        m_DSViewController.initOnCreate(null);

        m_VideoViewController = new VideoViewController();
        m_VideoViewController.initOnCreate(m_Module_VideoView);

        m_AskQuestionViewController = new AskQuestionViewController();
        m_AskQuestionViewController.initOnCreate(m_Module_MeetingTabView);

        m_HandsUpViewController = new HandsUpViewController();
        m_HandsUpViewController.initOnCreate(m_Module_MeetingTabView);

        m_UserListViewController = new UserListViewController();
        m_UserListViewController.initOnCreate(m_Module_MeetingTabView);

        m_SideBarViewController = new SideBarViewController();
        m_SideBarViewController.initOnCreate(m_sidebar_view, this);
        // The sidebar starts hidden to match the initial layout, in which the right panel is the
        // one shown; rightViewFold and rightViewExpand update this flag later.
        iMeetingApp.getInstance().setSideBarShow(false);

        m_TopBarViewController = new TopBarViewController();
        m_TopBarViewController.initOnCreate(m_topbar_view, this);

        m_TopMenuViewController = new TopMenuViewController();
        m_TopMenuViewController.initOnCreate(m_topmenu_view, this);

        m_TutorialTeacherViewController = new TutorialTeacherViewController();
        m_TutorialTeacherViewController.initOnCreate(m_Module_TutorialView);
        m_TutorialTeacherViewController.setTopBar(m_topbar_view);
        m_TutorialTeacherViewController.setModuleDocView(m_Module_DocView);

        m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }
        });

        m_DSViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }
        });
        // The chat, question and hands-up controllers all share the one callback object obtained
        // from the tab controller, so it must already be initialised at this point.
        m_ChatViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());
        m_AskQuestionViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());

        m_HandsUpViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());

        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            }
        });
    }

    /**
     * Leaving video mode is how the document view is brought back: switchToDocView calls
     * setVideoMode(false).
     */
    public void onclickIntoDocView()
    {
        switchToDocView();
    }

    @Override
    public void onButtonViewClicked() {
    }

    public void fromDetailedBack() {
    }

    /**
     * Clears the evaluate-dialog flag only while the action bar container is visible; otherwise
     * the flag keeps its value.
     */
    public void fromEvaluateBack() {
        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        if (actionBarContainer.getVisibility() == View.VISIBLE) {
            m_bHaveEvaluateDialog = false;
        }
    }
    /**
     * Builds an unstarted fade with a decelerating interpolator; the caller attaches it to a view
     * and starts it.
     */
    public Animation getAlphaAnimation(float fromAlpha, float toAlpha, int duration) {
        Animation mHideAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        // 设置一个 DecelerateInterpolator 对象
        mHideAnimation.setInterpolator(new DecelerateInterpolator());
        mHideAnimation.setDuration(duration);//设置动画持续时间
        return mHideAnimation;
    }

    /**
     * Builds the pager page list from the class mode and the user's role, giving each added page
     * the next index and storing that index in the tab controller. A presenter in a normal class
     * gets chat 0, question 1, user list 2 and hands-up 3. A non-presenter in one-to-one mode gets
     * only chat 0. Index fields for pages that are not added keep whatever value the tab
     * controller already holds. The visibility of each title block follows the same choices.
     */
    private void setViewPager() {
        int nValue = 0;
        m_ChatAskList.add(m_Pager_ChatView);
        m_MTabViewController.m_Val_PAGE_CHATMODE = nValue++;

        if (GlobalSetting.getInstance().isOneToOneMode()) {
            m_right_view.findViewById(R.id.askques_title_block).setVisibility(View.GONE);
            m_right_view.findViewById(R.id.handsup_title_block).setVisibility(View.GONE);
            if (UserMgr.getInstance().isPresenter()) {
                m_ChatAskList.add(m_Pager_UserListView);
                m_MTabViewController.m_Val_PAGE_USERLISTMODE = nValue++;
                m_right_view.findViewById(R.id.userlist_title_block).setVisibility(View.VISIBLE);
            } else {
                m_right_view.findViewById(R.id.userlist_title_block).setVisibility(View.GONE);
            }
        } else {
            m_ChatAskList.add(m_Pager_AskQuestionView);
            m_MTabViewController.m_Val_PAGE_ASKMODE = nValue++;
            m_right_view.findViewById(R.id.askques_title_block).setVisibility(View.VISIBLE);
            if (UserMgr.getInstance().isPresenter()) {
                m_ChatAskList.add(m_Pager_UserListView);
                m_MTabViewController.m_Val_PAGE_USERLISTMODE = nValue++;
                m_right_view.findViewById(R.id.userlist_title_block).setVisibility(View.VISIBLE);
            } else {
                m_right_view.findViewById(R.id.userlist_title_block).setVisibility(View.GONE);
            }
            //hands up mode
            m_ChatAskList.add(m_Pager_HandsUpView);
            m_MTabViewController.m_Val_PAGE_HANDSUPMODE = nValue++;

            m_right_view.findViewById(R.id.handsup_title_block).setVisibility(View.VISIBLE);

        }
        // Turns a selected position back into a tab click by comparing it with the indexes stored
        // by the code above, so the tab controller's state follows swipes.
        m_ChatAskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                int postion = arg0;
                if (postion == m_MTabViewController.m_Val_PAGE_CHATMODE)
                    m_MTabViewController.clickChatView(true);
                else if (postion == m_MTabViewController.m_Val_PAGE_ASKMODE)
                    m_MTabViewController.clickAskQuestionView(true);
                else if (postion == m_MTabViewController.m_Val_PAGE_USERLISTMODE)
                    m_MTabViewController.clickUserListView(true);
                else if (postion == m_MTabViewController.m_Val_PAGE_HANDSUPMODE)
                    m_MTabViewController.clickHandsUpView(true);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Moves the underline to the fractional page position. The question page's delete
                // popup is hidden unless that position is within 0.1 of page index 1. For example,
                // 0.5 hides the popup and 1.05 keeps it.
                LineDrawView lineview = (LineDrawView) m_Module_MeetingTabView.findViewById(R.id.chat_ask_underline);
                lineview.setOffset(arg0, arg1);
                float offset = arg0 + arg1;
                float deviation = 0.1f;
                if((1.0f-deviation) > offset || offset > (1.0f+deviation))
                    m_AskQuestionViewController.hideDeletePopupWindow();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Every page is added as a pager child once, below, so this adapter never creates or
        // removes views. instantiateItem makes the stored page visible and returns it, destroyItem
        // only hides it, and isViewFromObject compares by identity.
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
                m_ChatAskList.get(position).setVisibility(View.INVISIBLE);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                m_ChatAskList.get(position).setVisibility(View.VISIBLE);
                return m_ChatAskList.get(position);
            }
        };
        m_ChatAskPager.setAdapter(m_ChatAskAdapter);
        // Adds each page as a pager child directly; the adapter above relies on every page already
        // being a child.
        for (int i = 0; i < m_ChatAskList.size(); i++) {
            m_ChatAskPager.addView(m_ChatAskList.get(i));
        }
    }

    @Override
    public Handler getLoginResultHandler()
    {
        return m_LoginResultHandler;
    }

    /**
     * Dispatches login and mail results on msg.arg1, where msg.arg2 non-zero marks a reconnect. On
     * failure it reads the server response code, builds the exit reason from that code and its
     * description, with a reconnect wording when arg2 is set. Then it either shows an alert that
     * exits, when called from a third-party app, or calls onExit directly.
     */
    public Handler m_LoginResultHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if(msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_OK)	//成功
            {
                iMeetingApp.getInstance().showAppTips("发送邮件成功");
            }
            else if(msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_FAIL)	//失败
            {
                iMeetingApp.getInstance().showAppTips("发送邮件失败");
            }
            else if(msg.arg1 == MeetingMgr.MESSAGE_LOGIN)	//start
            {
                onMainThreadLoginStart(msg.arg2 != 0);
            }
            else if(msg.arg1 == MeetingMgr.MESSAGE_LOGIN_OK)	//finish
            {
                onMainThreadLoginFinish();
            }
            else if(msg.arg1 == MeetingMgr.MESSAGE_LOGIN_FAILED)	//失败
            {
                int Err = MeetingMgr.getInstance().m_RetInfoData.response;
                iMeetingApp.getInstance().m_strLastExitReason = "登录失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" +  Err + ")，退出课堂！";
                if(msg.arg2 != 0)
                    iMeetingApp.getInstance().m_strLastExitReason = "重连失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" +  Err + ")，退出课堂！";
                if(VPWebLoginMgr.getInstance().m_b3rdAppCall)
                {
                    BaseActivity pCaller = (BaseActivity)iMeetingApp.getInstance().getMainActivity();
                    iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, pCaller);
                }
                else
                    onExit();
            }
        }
    };

    /**
     * Returns loginAsync's result; login progress and the outcome arrive later as messages on
     * m_LoginResultHandler.
     */
    public boolean login() {
        VPLog.logI("Login");
        return MeetingMgr.getInstance().loginAsync(m_LoginResultHandler);
    }

    @Override
    public void rollcall(final int nWaitTime) {
    }

    /**
     * m_bIsKickouting is set on the first call and reset nowhere in this class, so any later
     * kick-out for this activity is ignored. When a third-party app started the session an exit
     * alert is shown; otherwise the activity exits at once.
     */
    @Override
    public void kickout(int nReason) {
        if(m_bIsKickouting) return;
        m_bIsKickouting = true;
        iMeetingApp.getInstance().setKickoutInfo(nReason);
        if(VPWebLoginMgr.getInstance().m_b3rdAppCall)
            iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, this);
        else
            onExit();
    }

    private boolean m_bIsKickouting = false;

    private final Timer m_timer = new Timer();
    private boolean m_isInVPLoop = false;

    /**
     * Message 101 exits the class. Message 102 handles a roll-call timeout: it dismisses the
     * roll-call dialog and cancels its timer task. It then sends a reply PDU unless a reply went
     * out within the last 5000 ms; a timeout 3000 ms after the previous answer is only logged. If
     * m_isInVPLoop is set it then throws a RuntimeException; otherwise it logs a warning.
     */
    private Handler m_MyTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    onExit();
                    break;
                case 102:
                {
                    if (m_RollcallDlg != null) {
                        m_RollcallDlg.dismiss();
                        m_RollcallDlg = null;
                    }
                    if (m_RollcallTimerTask != null) {
                        m_RollcallTimerTask.cancel();
                        m_RollcallTimerTask = null;
                    }
                    long nowTime = new Date().getTime();
                    if (nowTime - m_nLastRollCallAnswerTime <= 5000L) {
                        VPLog.logW(" timeout send too fast ignored.");
                    } else {
                        ReplyNamingPDU pdu = new ReplyNamingPDU();
                        pdu.dwUserID = MeetingMgr.myUserID();
                        pdu.bTime = -1;
                        MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
                        m_nLastRollCallAnswerTime = nowTime;
                    }
                    if (m_isInVPLoop) {
                        throw new RuntimeException("roll call timeout");
                    }
                    VPLog.logW("m_isInVPLoop=false so not throw RuntimeException");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Timer tasks run on the Timer's own thread, so this task only posts message 101.
     * m_MyTimerHandler then runs onExit on the thread that created the handler, the one that
     * constructed this activity.
     */
    private TimerTask m_KickoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 101;
            m_MyTimerHandler.sendMessage(message);
        }
    };

    /**
     * Roll-call state read and reset by message 102 in m_MyTimerHandler; m_nLastRollCallAnswerTime
     * is the epoch time in ms of the last reply sent.
     */
    private DialogInterface m_RollcallDlg = null;
    private long m_nLastRollcallStartTime = 0L;
    private long m_nLastRollCallAnswerTime = 0L;
    private TimerTask m_RollcallTimerTask = null;

    /**
     * Releases the screen wake lock while the activity is in the background and stops the
     * desktop-share timer; onResume takes both back.
     */
    protected void onPause() {
        super.onPause();
        VPLog.logI(" Start");
        if (m_bWklk) {
            m_wklk.release();
            m_bWklk = false;
        }
        DesktopShareMgr.getInstance().stopDSTimer();
        VPLog.logI(" Done");
    }

    /**
     * Forces sensor landscape and posts a forced recalcLayout, which runs after the current
     * message. It attaches the keyboard-detecting layout listener, reacquires the wake lock and
     * exits if no server address is set. It also resumes the camera and video rendering and
     * restarts the desktop-share timer while sharing is active.
     */
    protected void onResume() {
        super.onResume();
        VPLog.logI(" Start");
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recalcLayout(true);
            }
        });

        if(m_activityView != null) {
            m_activityView.addOnLayoutChangeListener(this);
        }

        if (!m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }

        if (MeetingMgr.serverDomainOrIP() == null || MeetingMgr.serverDomainOrIP().isEmpty())
            onExit();

        if(m_VideoViewController != null) {
            m_VideoViewController.checkNeedResumeCamera();
            m_VideoViewController.checkNeedResumeVideoRender();
        }

        if(DesktopShareMgr.getInstance().isDesktopSharing())
            DesktopShareMgr.getInstance().startDSTimer();

        VPLog.logI(" Done");
    }

    /**
     * Releases the wake lock and drops it, unregisters from SyncMgr and the controllers, removes
     * the notification bar and unregisters any stored receiver. It leaves the meeting only when
     * onExit has not already done so.
     */
    protected void onDestroy() {
        VPLog.logI("Start");
        super.onDestroy();

        if (m_wklk != null) {
            if (m_bWklk) {
                m_wklk.release();
                m_bWklk = false;
            }
            m_wklk = null;
        }

        DesktopShareMgr.getInstance().stopDSTimer();
        unRegister();
        iMeetingApp.getInstance().deleteNotifyBar(this);
        clearDataWhenNoFinish();

        if(m_bNeedLeaveMeetingOnDestroy)
            leaveMeeting(false);

        VPLog.logI("Done");
    }

    /**
     * Unregisters the receiver stored under "headsetPlugReceiver" and then stores null under that
     * key. Any exception, such as the receiver no longer being registered, is only logged.
     */
    private void clearDataWhenNoFinish() {
        try {
            BroadcastReceiver br = (BroadcastReceiver)m_needClearDataMap.get("headsetPlugReceiver");
            if (br != null){
                unregisterReceiver(br);
                setNeedClearData("headsetPlugReceiver",null);
            }
        }catch (Exception e){
            VPLog.logE(e.getMessage());
        }
    }

    /**
     * Undoes the SyncMgr registrations made in onCreate and lets the chat, tab, user list and
     * document controllers release their own registrations.
     */
    private void unRegister() {
        SyncMgr.getInstance().unRegisterWindowSync(this);
        SyncMgr.getInstance().unRegisterMsgStation(this);

        m_ChatViewController.unRegister();
        m_MTabViewController.unRegister();
        m_UserListViewController.unRegister();
        m_DocViewController.unRegister();
    }

    /**
     * Back opens the exit confirmation instead of closing the screen. super.onKeyDown is never
     * called and false is returned for every key, so the activity's default back handling is not
     * started here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitMeeting();
                // 跳过原来的处理
                break;
        }
        return false;
    }

    public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {

    }

    public void onSetWindowStatus(String WndName, int dwStatus) {
    }

    public void onSetMeetingMode(byte dwMeetingMode) {
    }

    public void onUserPrivilegeChange(int dwUserID) {
    }

    @Override
	public void onChairManChange(boolean bOldChairManIsMe) {
	}
    /**
     * When this user becomes the sync user, the current document view and video state are sent so
     * the others can follow them.
     */
    @Override
    public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
        if(dwSyncUserID == MeetingMgr.myUserID())
        {
            DocManger.getInstance().syncDocViewSend();
            VideoMgr.getInstance().syncVideoSend();
        }
    }
    @Override
    public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {
    }

    public DocViewController getDocViewController() {
        return m_DocViewController;
    }

    public ChatViewController getChatViewController() {
        return m_ChatViewController;
    }

    public DSViewController getDSViewController() {
        return m_DSViewController;
    }

    public VideoViewController getVideoViewController() {
        return m_VideoViewController;
    }

    public DownToolViewController getDownToolViewController(){
        return m_DownToolViewController;
    }

    /**
     * This activity has no such controller; callers get null from this getter and from the other
     * getters below that return null.
     */
    public MTabTeacherViewController getMTabTeacherViewController(){
        return null;
    }
    @Override
    public MTabViewController getMTabViewController(){
        return m_MTabViewController;
    }

    public DocQuickViewController getDocQuickViewController(){
        return null;
    }
    @Override
    public TanmuViewController getTanmuViewController(){
        return null;
    }

    public void showAppTips(final String string) {
        iMeetingApp.getInstance().showAppTips(string);
    }

    /**
     * Clears m_bNeedLeaveMeetingOnDestroy first so onDestroy skips a second leave. The
     * third-party-call flag is ORed into m_bReturnToLoginView, so once that flag is true it stays
     * true. The meeting is left with all dialogs closed before the activity finishes and control
     * goes back to the calling app.
     */
    @Override
    public void onExit() {
        m_bNeedLeaveMeetingOnDestroy = false;
        iMeetingApp.getInstance().m_bReturnToLoginView |= VPWebLoginMgr.getInstance().m_b3rdAppCall;
        leaveMeeting(true);
        finish();
        iMeetingApp.getInstance().goto3rdApp(this);
    }

    public void endAllDialogs() {
        iMeetingApp.getInstance().endAllDialogs();
    }

    /**
     * Leaves in a fixed order: the top bar controller first, then the app object, then MeetingMgr.
     * Dialogs are closed first only when bEndAllDialogs is true.
     */
    public void leaveMeeting(boolean bEndAllDialogs)
    {
        VPLog.log("leaveMeeting");
        if(bEndAllDialogs)
            endAllDialogs();

        m_TopBarViewController.leaveMeeting();
        iMeetingApp.getInstance().leaveMeeting();
        MeetingMgr.getInstance().leaveMeeting();
    }

    /**
     * The video box height depends on the current video size, so any size change reschedules a
     * layout pass.
     */
    public void onLocalVideoSizeChanged() {
        recalcLayoutPost();
    }

    public void onRemoteVideoSizeChanged() {
        recalcLayoutPost();
    }

    public void resetVideoViewSizeIfCornor(){
    }
    @Override
    public void onDesktopSharePrepareOK(boolean bPrepareOk) {
    }
    @Override
    public void onDesktopShareStartStop(boolean bStart) {
    }

    public void switchToDocView()
    {
        setVideoMode(false);
    }

    @Override
    public boolean isUIInVideoMode()
    {
        return m_VideoViewController.isInVideoMode();
    }

    /**
     * Moves the single video module view between the right box, in document mode, and the left
     * video-mode box, and switches the document box to match. The view is re-parented only when
     * the mode changes or the target box is empty, and both boxes are emptied first because a view
     * can have only one parent. Then it informs the video controller, shows the document name,
     * sends the video sync state and schedules a layout pass.
     */
    @Override
    public void setVideoMode(boolean bVideoMode)
    {
        boolean bNeedReset = false;
        if(bVideoMode != m_VideoViewController.isInVideoMode())
        {
            bNeedReset = true;
        }

        if (bVideoMode) {
            m_module_docview_box.setVisibility(View.GONE);
            if (bNeedReset || m_module_videomodeview_box.getChildCount() == 0) {
                m_module_videoview_box.removeAllViews();
                m_module_videomodeview_box.removeAllViews();
                m_module_videomodeview_box.addView(m_Module_VideoView);
            }
            m_module_videomodeview_box.setVisibility(View.VISIBLE);
        } else {
            m_module_docview_box.setVisibility(View.VISIBLE);
            if(bNeedReset || m_module_videoview_box.getChildCount() == 0)
            {
                m_module_videomodeview_box.removeAllViews();
                m_module_videoview_box.removeAllViews();
                m_module_videoview_box.addView(m_Module_VideoView);
            }
            m_module_videomodeview_box.setVisibility(View.GONE);
        }

        m_VideoViewController.onSetVideoMode(bVideoMode);

        m_TopBarViewController.setDocNameLayoutShowHide(true);

        VideoMgr.getInstance().syncVideoSend();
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
        return m_Pager_UserListView;
    }

    @Override
    public View getHandsUpViewPager() {
        return m_Pager_HandsUpView;
    }

    @Override
    public View getClassTestViewPager() {
        return null;
    }

    @Override
    public View getDocQuickViewPager() {
        return null;
    }


    @Override
    public void onImageViewOpen(String filePath) {
        Intent intent= new Intent(this,TouchImageViewActivity.class);
        intent.putExtra("FilePath", filePath);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
    }

    public void setNeedRecalcLayout()
    {
        m_bNeedRecalcLayout = true;
    }

    /**
     * The document window check runs on every call, but the video box is resized only when a pass
     * was requested through setNeedRecalcLayout or bForceLayout. The flag is cleared before
     * resizing, so each request is handled once.
     */
    public void recalcLayout(boolean bForceLayout)
    {
        if(bForceLayout)
            m_bNeedRecalcLayout = true;

        m_DocViewController.checkResetDocWindowSize();
        if(m_DocViewController != null){
            m_DocViewController.setAskQuestionLayoutMargins();
        }

        if(m_bNeedRecalcLayout)
        {
            m_bNeedRecalcLayout = false;

            int nHeight = calcVideoWindowHeight();
            ViewGroup.LayoutParams videoview_box_LayoutParams = m_module_videoview_box.getLayoutParams();
            videoview_box_LayoutParams.height = nHeight;
            m_module_videoview_box.setLayoutParams(videoview_box_LayoutParams);
        }
    }

    /**
     * Returns the right-side video box height in px. It is 0 in video mode, where the video sits
     * in the left box. Otherwise the shown video is fitted into a 320×240 dp frame with a floor of
     * 128 dp (320 × 0.4). A local size takes priority over a remote one, and 4:3 is used when no
     * size is known. For example, 1280×720 gives scale min(0.25, 0.333) = 0.25 and 180 dp. A 4:3
     * size gives 240 dp, and 1920×400 gives 66 dp, raised to 128.
     */
    private int calcVideoWindowHeight(){
        int nResultDP = 0;
        if (m_VideoViewController.isInVideoMode()) {
            nResultDP = 0;
        } else {
            int nVideoWidth = 4, nVideoHeight = 3;
            if (m_VideoViewController != null) {
                if (m_VideoViewController.isRemoteVideoViewShowed()) {
                    nVideoWidth = VideoMgr.getInstance().getRemoteVideoWidth();
                    nVideoHeight = VideoMgr.getInstance().getRemoteVideoHeight();
                }
                if (m_VideoViewController.isLocalVideoViewShowed()) {
                    nVideoWidth = VideoMgr.getInstance().getLocalVideoWidth();
                    nVideoHeight = VideoMgr.getInstance().getLocalVideoHeight();
                }
            }
            // The engine fallback is used only when the chosen size has a zero side. It reads the
            // camera size when the local view is showing, as the local size was chosen above, and
            // the remote display size otherwise.
            if ((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isRemoteVideoViewShowed() && !m_VideoViewController.isLocalVideoViewShowed()) {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if (avEngine != null) {
                    nVideoWidth = avEngine.GetShowVideoWidth();
                    nVideoHeight = avEngine.GetShowVideoHeight();
                }
            }else if ((nVideoWidth == 0 || nVideoHeight == 0) && m_VideoViewController.isLocalVideoViewShowed()) {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if(avEngine != null){
                    nVideoWidth = avEngine.GetCameraWidth();
                    nVideoHeight = avEngine.GetCameraHeight();
                }
            }

            // 无法取得视频尺寸时按 4:3 计算
            if (nVideoWidth == 0 || nVideoHeight == 0) {
                nVideoWidth = 4;
                nVideoHeight = 3;
            }
            int nMaxShowWidth = 320;
            int nMaxShowHeight = 240;
            float scaleW = (float) nMaxShowWidth / nVideoWidth;
            float scaleH = (float) nMaxShowHeight / nVideoHeight;
            float scale = Math.min(scaleH, scaleW);
            nResultDP = (int) Math.max(nMaxShowWidth * 0.4, (int) (nVideoHeight * scale));
        }
        return (int)VPUtils.dip2px(nResultDP);
    }


    /**
     * In video mode the offset comes from the video controller's HD base value; otherwise it is
     * the controller's fixed HD margin constant, in dp.
     */
    private int calcToolViewBottomPosDP(){
        int nResult = 0;
        if (m_VideoViewController.isInVideoMode()) {
            nResult = m_VideoViewController.getHDBaseDPForToolBtnView();
        } else {
            nResult = VideoViewController.TOOL_BTN_MARGIN_DP_HD;
        }
        return nResult;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * with one, normally the UI thread. The forced recalcLayout then runs after the current
     * message, once pending view changes such as re-parenting have been applied.
     */
    @Override
    public void recalcLayoutPost() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recalcLayout(true);
            }
        });
    }

    /**
     * Detects the soft keyboard from the root view's bottom edge, only while the activity is not
     * paused and both bottoms are within the measured height. Zero bottoms, as in the first
     * layout, are skipped. With a 1200 px height the threshold is 400, so a bottom going from 1200
     * to 700 counts as the keyboard opening and hides the video box. A rise of more than 400
     * counts as it closing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (!isPause()
                && oldBottom <= m_activityHeight
                && bottom <= m_activityHeight) {
            if(oldBottom != 0 && bottom != 0 && oldBottom - bottom > m_keyHeight)// 表示软键盘弹出
            {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_ChatViewController != null)
                            m_ChatViewController.onInputKeyBoardShow();
                        if(m_AskQuestionViewController != null)
                            m_AskQuestionViewController.onInputKeyBoardShow();
                        if( m_module_videoview_box != null){
                            m_module_videoview_box.setVisibility(View.GONE);
                        }
                    }
                });
            }
            else if(oldBottom != 0 && bottom != 0 && bottom - oldBottom > m_keyHeight)  // 表示软键盘退出
            {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_ChatViewController != null)
                            m_ChatViewController.onInputKeyBoardHide();
                        if(m_AskQuestionViewController != null)
                            m_AskQuestionViewController.onInputKeyBoardHide();
                        if( m_module_videoview_box != null){
                            // On keyboard close the video box follows the current lower panel: it
                            // stays hidden for vote (3) and test (4), which hid it themselves, and
                            // is shown for every other type.
                            if (m_currentShowViewType == 1 || m_currentShowViewType == 2) {
                                m_module_videoview_box.setVisibility(View.VISIBLE);
                            }else if (m_currentShowViewType == 3 || m_currentShowViewType == 4){
                                m_module_videoview_box.setVisibility(View.GONE);
                            }else{
                                m_module_videoview_box.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Given to UserRosterMgr in onCreate. Message 1 marks the hands-up list for refresh and
     * refreshes the user list; other messages are ignored.
     */
    private Handler m_refreshMainHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what) {
                case 1:
                    HandsUpMgr.getInstance().notifyNeedsRefresh(true);
                    if(m_UserListViewController != null){
                        m_UserListViewController.notifyNeedsRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setVideoDocShowMode(IMainActivity.VideoDocShowType currentVideoDocShowType) {

    }

    @Override
    public IMainActivity.VideoDocShowType getCurrentVideoDocShowType() {
        return null;
    }

    @Override
    public void onQExamButtonClicked() {

    }

    @Override
    public void showQExamController() {

    }

    @Override
    public void closeQExamController() {

    }

    @Override
    public void onVoteButtonClicked() {

    }

    @Override
    public void onCTestButtonClicked() {

    }

    /**
     * Results other than RESULT_OK are ignored. For request 0 the picked bitmap is saved to the
     * fixed file chattemp.jpg in the chat image folder, the upload screen starts with AlbumType 0,
     * and the bitmap is recycled afterwards. For request 1 the upload screen starts with AlbumType
     * 1 and no bitmap. Both pass whether the chat targets the public channel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Bitmap bitmap = m_ChatViewController.getSelectPicBmp(data);
                    if (bitmap != null) {
                        String strFilePath = ChatMgr.getChatImgDir() + File.separator + "chattemp.jpg";
                        VPUtils.saveBitmap(bitmap, strFilePath);
                        Intent it = new Intent(this, ChatUploadImageActivity.class);
                        it.putExtra("AlbumType", 0);
                        it.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
                        startActivity(it);
                        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
                        if (bitmap != null && !bitmap.isRecycled())
                            bitmap.recycle();
                    }

                    break;

                case 1:
                    Intent it = new Intent(this, ChatUploadImageActivity.class);
                    it.putExtra("AlbumType", 1);
                    it.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
                    startActivity(it);
                    overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
                    break;
            }
        }
    }

    @Override
    public int getLastQExamTickcount() {
        return 0;
    }

    @Override
    public int getLastTestTickcount() {
        return m_lastTestTickcount;
    }

    @Override
    public int getLastVoteTickcount() {
        return m_lastVoteTickcount;
    }

    /**
     * Acts only if the given type is the one showing, so a stale close for another panel does
     * nothing. Vote and test hid the video box, so it is shown again before returning to the chat
     * and question panel.
     */
    @Override
    public void closeShowController(int showViewType) {
        if(m_currentShowViewType == showViewType){
            if(m_currentShowViewType == 4 || m_currentShowViewType == 3) {
                m_module_videoview_box.setVisibility(View.VISIBLE);
            }
            switchShowController(1);
        }
    }

    /**
     * Panels 2 to 4 hide the soft keyboard first, and vote and test also hide the video box;
     * closeShowController and the keyboard-close handler show it again.
     */
    @Override
    public void switchShowController(int showViewType) {
        //0 为空，1 为聊天和提问控制界面，2 为快速答题界面，3 为投票界面，4 为测试界面
        m_currentShowViewType = showViewType;
        if(showViewType == 1) {
            switchShowController(m_Module_MeetingTabView);
        }else if(showViewType == 2) {
            iMeetingApp.getInstance().hideSoftInput();
            switchShowController(m_Module_QExamView);
        }else if(showViewType == 3) {
            iMeetingApp.getInstance().hideSoftInput();
            m_module_videoview_box.setVisibility(View.GONE);

            switchShowController(m_Module_VoteView);
        }else if(showViewType == 4) {
            iMeetingApp.getInstance().hideSoftInput();
            m_module_videoview_box.setVisibility(View.GONE);

            switchShowController(m_Module_TestView);
        }else{
            m_currentShowViewType = 1;
            switchShowController(m_Module_MeetingTabView);
        }
    }

    /**
     * Adds the view to the lower box the first time it is shown, makes it visible and on top, sets
     * every other child INVISIBLE and stretches it to full height. Its layout params are non-null
     * because the view is a child of the box by then.
     */
    private void switchShowController(View showView){
        FrameLayout module_downview_box = (FrameLayout) findViewById(R.id.module_downview_box);
        if(module_downview_box.indexOfChild(showView) == -1){
            module_downview_box.addView(showView);
        }
        showView.setVisibility(View.VISIBLE);
        module_downview_box.bringChildToFront(showView);
        int nChildCount = module_downview_box.getChildCount();
        for(int nIndex = 0; nIndex < nChildCount; ++nIndex) {
            View pView = module_downview_box.getChildAt(nIndex);
            if(pView != showView) {
                pView.setVisibility(View.INVISIBLE);
            }
        }
        ViewGroup.LayoutParams lp = showView.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        showView.setLayoutParams(lp);
    }

    @Override
    public void checkToolViews() {

    }

    /**
     * True only after the user confirms the exit dialog; onExit reached by other paths leaves it
     * false.
     */
    public boolean isExitMeeting() {
        return m_isExit;
    }

    /**
     * Reads a preferences file named after the meeting ID. It returns true only when the stored
     * timesID and webUserId both equal the current ones and the stored evaluate value is non-zero.
     * A file written in an earlier session of the same meeting, with a different timesID, yields
     * false.
     */
    public boolean isEvaluated() {
        int meetingID = MeetingMgr.meetingID();
        String strSection = String.valueOf(meetingID);
        SharedPreferences preferences = getSharedPreferences(strSection, MODE_PRIVATE);
        short timesID = MeetingMgr.timesID();
        String strTimesID = preferences.getString("timesID", "");
        if (strTimesID.compareTo(String.valueOf(timesID)) == 0) {
            long webUserID = MeetingMgr.myWebUserID();
            String strUserID = preferences.getString("webUserId", "");
            if (strUserID.compareTo(String.valueOf(webUserID)) == 0) {
                int iEvaluate = preferences.getInt("evaluate", 0);
                if (iEvaluate != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Confirming removes the notification bar, marks the exit as user-chosen and calls onExit;
     * cancelling only closes the dialog.
     */
    public void exitMeeting() {
        String strMsg;
        strMsg = "是否退出课堂？";
        final Activity hd = this;
        new AlertDialog.Builder(this).setTitle("退出").setMessage(strMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iMeetingApp.getInstance().deleteNotifyBar(hd);
                m_isExit = true;
                onExit();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Removes any current notification bar before showing the new text, so only one is shown at a
     * time.
     */
    @Override
    public void alertWarning(String stringData) {
        iMeetingApp.getInstance().deleteNotifyBar(this);
        iMeetingApp.getInstance().showNotifyBar(stringData);
    }

    /**
     * Only timer ID 100 is handled; on each tick it is forwarded to the tutorial and video
     * controllers when they exist.
     */
    public void onTimer(int timerID) {
        if(timerID == 100) {
            if (m_DownToolViewController != null && m_MTabViewController != null) {
                if (m_MTabViewController.isMICOpen())
                    ;
            }
            if(m_TutorialTeacherViewController != null)
                m_TutorialTeacherViewController.onTimer();
            if(m_VideoViewController != null)
                m_VideoViewController.onTimer();
        }
    }

    public boolean isFullScreenMode()
    {
        return false;
    }

    public void hideAllInputs()
    {
        getChatViewController().hideAllInputs();
    }

    /**
     * Ignored within 4000 ms of the last call. m_lastMoreTickcount is shared with
     * onMoreInfoMenuClicked, so opening the details page also blocks this for 4000 ms, for example
     * a call 2000 ms later is dropped. The detailed-dialog flag is set only while the action bar
     * container is visible.
     */
    public void showVoteEditPage(int position,String strAnswerText)
    {
        if(VPUtils.timeGetTime() - m_lastMoreTickcount < 4000) return;
        m_lastMoreTickcount = VPUtils.timeGetTime();
        Intent it = new Intent(this, VoteEditActivityHD.class);
        it.putExtra("position", position);
        it.putExtra("AnswerText", strAnswerText);
        startActivity(it);

        RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.actionBarContainer);
        if (actionBarContainer.getVisibility() == View.VISIBLE) {
            m_bHaveDetailedDialog = true;
        }
    }

    /**
     * Passes the text from the vote edit screen back to the vote controller at the same answer
     * position.
     */
    public void finishVoteEdit(int position,String strAnswerText)
    {
        if(m_VoteViewController != null)
            m_VoteViewController.finishVoteEdit(position, strAnswerText);
    }

    public WrfVideoViewController getWrfVideoViewController()
    {
        return null;
    }

    @Override
    public void onButtonViewDoubleClicked() {

    }

    /**
     * Each sidebar button below brings the right panel back and then selects its tab, so the tab
     * controller acts on a visible panel.
     */
    @Override
    public void onExpandButtonClicked() {
        rightViewExpand();
        m_MTabViewController.clearCurrentPageTip();
    }

    @Override
    public void onChatButtonClicked() {
        rightViewExpand();
        m_MTabViewController.clickChatView(true);
    }

    @Override
    public void onAskButtonClicked() {
        rightViewExpand();
        m_MTabViewController.clickAskQuestionView(true);
    }

    @Override
    public void onHandsButtonClicked() {
        rightViewExpand();
        m_MTabViewController.clickHandsUpView(true);
    }

    @Override
    public void onUsersButtonClicked() {
        rightViewExpand();
        m_MTabViewController.clickUserListView(true);
    }

    @Override
    public boolean isChatNotifyRedPointShow() {
        return m_MTabViewController.getChatTip();
    }

    @Override
    public boolean isAskNotifyRedPointShow() {
        return m_MTabViewController.getAskTip();
    }

    @Override
    public boolean isHandsNotifyRedPointShow() {
        return m_MTabViewController.getHandsUpTip();
    }

    @Override
    public boolean isUsersNotifyRedPointShow() {
        return false;
    }

    /**
     * Works only after login. In one-to-one mode it opens the details page directly; otherwise it
     * toggles the top menu using m_bIsTopMenuShowing.
     */
    @Override
    public void onMoreInfoButtonClicked() {//隐藏或者显示
        if (true == MeetingMgr.getInstance().isMeetingLogined())
        {
            iMeetingApp.getInstance().hideAllInputs();
            if(GlobalSetting.getInstance().isOneToOneMode())
                onMoreInfoMenuClicked();
            else
            {
                if (m_bIsTopMenuShowing == true)
                {
                    //关闭菜单
                    closeMenuLayout();
                }
                else
                {
                    //显示菜单
                    showMenuLayout();
                }
            }
        }
    }

    /**
     * Returns within 1000 ms of the previous back click, so a double tap opens only one exit
     * dialog.
     */
    @Override
    public void onBackButtonClicked() {
        //防止连续点击
        if(VPUtils.timeGetTime() - m_lastBackTickcount < 1000) return;
        m_lastBackTickcount = VPUtils.timeGetTime();
        exitMeeting();
    }

    @Override
    public void onCameraButtonClicked() {
        if(true == MeetingMgr.getInstance().isMeetingLogined())
        {
            if (m_VideoViewController != null)
            {
                m_VideoViewController.onVideoIconButtonClicked();
            }
        }
    }

    /**
     * Shows the mask at 0.3 alpha on top of the other views and fades it to full opacity in 100
     * ms. setListener(null) clears the listener that closeMenuLayout leaves on the view's shared
     * animator; otherwise it would hide the menu when this fade ends.
     */
    private void showMenuLayout(){

        m_bIsTopMenuShowing = true;
        m_topmenu_full_view.setAlpha(0.3f);
        m_topmenu_full_view.setVisibility(View.VISIBLE);
        m_topmenu_full_view.bringToFront();
        m_topmenu_full_view.animate().alpha(1.0f).setDuration(100).setListener(null);
    }

    /**
     * The flag is cleared at once so the next toggle reopens the menu; the mask becomes GONE only
     * when the 200 ms fade ends.
     */
    private void closeMenuLayout(){
        m_bIsTopMenuShowing = false;
        m_topmenu_full_view.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                m_topmenu_full_view.setVisibility(View.GONE);
                m_bIsTopMenuShowing = false;
            }
        });
    }

    /**
     * Each menu action below closes the top menu before starting its own screen.
     */
    @Override
    public void onRollCallMenuClicked() {
        closeMenuLayout();

        Intent it = new Intent(this, RollcallInfoActivityHD.class);
        startActivity(it);
    }

    @Override
    public void onMeetingRateMenuClicked() {
        closeMenuLayout();

        Intent it = new Intent(this, StudentManagerActivityHD.class);
        startActivity(it);
    }

    @Override
    public void onAnnouncementMenuClicked() {
        closeMenuLayout();

        Intent it = new Intent(this, AnnouncementActivityHD.class);
        startActivity(it);
    }

    @Override
    public void onPrivilegeMenuClicked() {
        closeMenuLayout();

        Intent it = new Intent(this, PrivilegeInfoActivityHD.class);
        startActivity(it);
    }

    /**
     * Closes the menu, then ignores calls within 1000 ms of the previous one. The meeting info is
     * saved before the details screen is started.
     */
    @Override
    public void onMoreInfoMenuClicked() {
        closeMenuLayout();

        //防止连续点击
        if(VPUtils.timeGetTime() - m_lastMoreTickcount < 1000) return;
        m_lastMoreTickcount = VPUtils.timeGetTime();
        MeetingMgr.getInstance().saveMeetingInfoForDetailActivity();
        Intent it = new Intent(this, DetailedInfoActivityHD.class);
        startActivity(it);
    }

    /**
     * Only managers get the document picker; for anyone else the call does nothing.
     */
    public void showOpenDocFileActivity()
    {
        if(UserMgr.getInstance().isManager()) {
            Intent it = new Intent(this, DocOpenFileActivityHD.class);
            startActivity(it);
        }
    }

    /**
     * Putting null keeps the key with a null value, which clearDataWhenNoFinish treats as nothing
     * to release.
     */
    public void setNeedClearData(String key,Object val){
        m_needClearDataMap.put(key,val);
    }

    public Object getNeedClearDataVal(String key){
        return m_needClearDataMap.get(key);
    }

    /**
     * Passes the permission check to the top bar controller.
     */
    public void checkCameraAndMicPermission(){
        m_TopBarViewController.checkCameraAndMicPermission();
    }
}
