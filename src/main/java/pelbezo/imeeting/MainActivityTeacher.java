/*
 * Runs the teacher's classroom screen: it builds the video, document, tab pager, toolbar, sidebar,
 * right panel and tanmu views, wires their controllers together, and starts an asynchronous login
 * whose progress comes back through m_LoginResultHandler to show or remove the reconnection
 * overlay. Full-screen mode is landscape. m_bInisPortraitMode, set before each requested rotation,
 * is the orientation every layout method reads. onConfigurationChanged, the global layout listener
 * and recalcLayoutPost all go through recalcLayout, and onSwitchMTabView slides the tab area in or
 * out by animating its margins. Leaving goes through onExit, which clears
 * m_bNeedLeaveMeetingOnDestroy so that onDestroy does not leave the meeting a second time.
 */
package pelbezo.imeeting;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import pelbezo.av.AVEngine;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.CustomViewPager;
import pelbezo.common.LineDrawView;
import pelbezo.common.LoginAnimView;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPObservable;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.DocUtil;
import pelbezo.exam.CTestMgr;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.viewcontroller.AskQuestionViewController;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivity;
import pelbezo.imeeting.viewcontroller.DocOpenFileController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.HandsUpViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.QExamTeacherViewController;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.TeacherBtnViewController;
import pelbezo.imeeting.viewcontroller.TeacherMainViewController;
import pelbezo.imeeting.viewcontroller.TeacherRightViewController;
import pelbezo.imeeting.viewcontroller.TeacherToolBarViewController;
import pelbezo.imeeting.viewcontroller.TestViewController;
import pelbezo.imeeting.viewcontroller.TutorialTeacherViewController;
import pelbezo.imeeting.viewcontroller.UserListViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VoteEditActivity;
import pelbezo.imeeting.viewcontroller.VoteViewController;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.vote.VoteMgr;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

/**
 * The activity receives window-sync and broadcast callbacks from SyncMgr, watches its own root
 * view's layout changes to detect the soft keyboard, and serves the other controllers through
 * IMainActivity.
 */
@SuppressLint("NewApi")
public class  MainActivityTeacher extends BaseActivity implements SyncMgr.IWindowSync,  SyncMgr.IMsgStation,
								View.OnLayoutChangeListener, IMainActivity
{
	/**
	 * Animation codes read by switchShowAnim: 1 and 2 load the push-up in and out animations, 3
	 * and 4 the push-down in and out animations.
	 */
	public static final int ANIM_UP_IN = 1;
	public static final int ANIM_UP_OUT = 2;
	public static final int ANIM_DOWN_IN = 3;
	public static final int ANIM_DOWN_OUT = 4;
	/**
	 * The only message m_refreshMainHandler acts on. The handler is given to UserRosterMgr in
	 * onCreate, so roster loading can ask for a hands-up refresh on the main thread.
	 */
	public static final int Main_Refresh_UserLoadOK = 1;
	
	
	
	/**
	 * Portrait spacing in dp. The main view is hidden when less than this is left above the tab
	 * area, and the main view's bottom padding moves between this value and 0 when the tab area
	 * collapses or expands.
	 */
	private static final int NOVIDEO_PADDING_DP = 100;
	
	private TeacherMainViewController m_MainViewController = null;
	
	private MTabTeacherViewController m_MTabTeacherViewController = null;
	private ChatViewController m_ChatViewController = null;
	private AskQuestionViewController m_AskQuestionViewController = null;
	private HandsUpViewController m_HandsUpViewController = null;

	private VoteViewController m_VoteViewController = null;
	private QExamViewController m_QExamViewController = null;
	private TestViewController m_TestViewController = null;
	private TeacherBtnViewController m_TeacherBtnViewController = null;
	private TeacherRightViewController m_RightViewController = null;
	private DownToolViewController m_DownToolViewController = null;
	private DocQuickViewController m_DocQuickViewController = null;
	private TeacherToolBarViewController m_ToolBarViewController = null;
    private DocViewController m_DocViewController = null;
	private VideoViewController m_VideoViewController = null;
	private UserListViewController m_UserListViewController = null;

	
	
	/**
	 * Screen-bright wake lock. m_bWklk records whether it is held, so that onCreate, onResume,
	 * onPause and onDestroy acquire and release it only in pairs.
	 */
	private PowerManager.WakeLock m_wklk = null;
	public int m_nCurrTab = 32872;
    private long m_TimerCounter = 0;
    /**
     * Root view height and a third of it, measured by a runnable posted in onCreate. m_keyHeight
     * is the bottom-edge jump onLayoutChange treats as the keyboard; until that runnable runs it
     * is 0.
     */
    private int m_activityHeight = 0;
    private int m_keyHeight = 0;
    private View m_activityView = null;
    /**
     * Source of truth for isPortraitMode(). It is set by the full-screen enter and exit methods
     * and by the configuration-change branches of recalcLayout_*, not read back from the current
     * Configuration.
     */
    private boolean m_bInisPortraitMode = true;
    
	private View m_Module_MainView = null;
	private View m_Module_VideoView = null;
	private View m_Module_DocView = null;
	private View m_Module_MeetingTabTeacherView = null;
	private View m_Module_QExamView = null;
	private View m_Module_VoteView = null;
	private View m_Module_TestView = null;
	private View m_Module_CloudDocListView = null;
	private View m_Toolbar_View = null;
	private View m_Sidebar_View = null;
	private View m_Tanmu_Portrait_View = null;
	private View m_Tanmu_Landscape_View = null;
    private View m_Right_View= null;
    private View m_Module_TutorialView = null;
    
    private LinearLayout m_module_tanmu_portrait_box = null;    
    private LinearLayout m_module_tanmu_landscape_box = null;    
	private LinearLayout m_module_mainview_box = null;
	private LinearLayout m_module_videoview_box = null;
	private LinearLayout m_module_docview_box = null;
	private FrameLayout m_module_mtabview_box = null;
	private FrameLayout m_module_rightview_box = null;
	private DocOpenFileController m_DocOpenFileController = null;
	public QExamTeacherViewController m_QExamTeacherViewController = null;
	private TanmuViewController m_TanmuViewController = null;
	private TutorialTeacherViewController m_TutorialTeacherViewController = null;
	
	/**
	 * True from creation until login finishes. While set, showToolbarView passes false as its
	 * second argument, and the landscape tanmu surface stays hidden.
	 */
	private boolean m_bInReLoginView = true;
	/**
	 * Debounce for onButtonViewDoubleClicked: cleared on a handled double tap and set again 400 ms
	 * later.
	 */
	private boolean m_bCanDoubleClickScreen = true;
	
	private CustomViewPager m_MeetingTabTeacherView_ViewPager  = null;
	/**
	 * Pager pages in display order. setViewPager fills it and records each page's index in the
	 * matching m_Val_PAGE_* field of the tab controller.
	 */
	private List<View> m_MTabViewList = new ArrayList<View>();
	private PagerAdapter m_MTabViewAdapter = null;
	
	private View m_Pager_ChatView = null;
	private View m_Pager_AskQuestionView = null;
	private View m_Pager_HandsUpView = null;
	private View m_Pager_DocQuickView = null;
	private View m_Pager_ExamTeacherView = null;
	private View m_Pager_UserListView = null;
	
	/**
	 * Tick stamps. The fullscreen stamp is written after each relayout. The More stamp throttles
	 * showVoteEditPage. The QExam, test and vote stamps are returned by their getters.
	 */
	private int m_lastFullscreenChangeTickcount = 0;
	private int m_lastBackTickcount = 0;
	private int m_lastMoreTickcount = 0;
	private int m_lastQExamTickcount = 0;
	private int m_lastTestTickcount = 0;
	private int m_lastVoteTickcount = 0;
	/**
	 * Which panel fills the tab box: 1 tab pager, 2 quick exam, 3 vote, 4 class test; see
	 * switchShowController(int).
	 */
	private int m_currentShowViewType = 0;
	private boolean m_isExit = false;
	private boolean m_bWklk = false;
	/**
	 * Cleared by onExit, which leaves the meeting itself. If the activity is destroyed any other
	 * way, onDestroy calls leaveMeeting(false) because this is still true.
	 */
	private boolean m_bNeedLeaveMeetingOnDestroy = true;
    /**
     * Set when the next recalcLayout must rebuild the layout. The two size fields hold the display
     * size last compared in recalcLayout(false), so a rotation or window resize is detected even
     * without a forced call.
     */
    private boolean m_bNeedRecalcLayout = false;
    private int m_screenWidthAfterLastLayout = 0;
    private int m_screenHeightAfterLastLayout = 0;
    /**
     * Tanmu on/off switch, flipped by onTanmuSwitchButton and broadcast to others with message 20.
     */
    private boolean m_bShowTanmuView = true;
    /**
     * Portrait expand state of the tab area, kept so that rotating back from landscape restores it
     * in recalcLayout_Portrait.
     */
    private boolean m_bMTabViewExpandInPortraitMode = false;
    
    /**
     * The tab-area slide animation in progress, if any. onSwitchMTabView cancels a running one
     * before starting another.
     */
    private ValueAnimator m_MTabViewAnimator = null;
    private Observer m_docObserver = null;
    
    /**
     * Objects that need teardown when the activity dies, keyed by name. clearDataWhenNoFinish
     * unregisters the "headsetPlugReceiver" entry.
     */
    private Map<String, Object> m_needClearDataMap = new HashMap<String, Object>();
    
   
   
    
    private Handler m_refreshMainHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Roster finished loading: ask HandsUpMgr to refresh its list.
			case Main_Refresh_UserLoadOK:
				HandsUpMgr.getInstance().notifyNeedsRefresh(true);
				break;
			default:
				break;
			}
		}
		
	};
    // 处理登录结果的句柄
    public Handler m_LoginResultHandler = new Handler()
	{
		// Login events arrive in arg1. For MESSAGE_LOGIN and MESSAGE_LOGIN_FAILED, a nonzero arg2
		// marks a reconnect rather than a first login.
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_OK)
			{
				iMeetingApp.getInstance().showAppTips("发送邮件成功");
			}
			else if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_FAIL)
			{
				iMeetingApp.getInstance().showAppTips("发送邮件失败");
			}
			else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN)
			{
				boolean bReconn = false;
				if (msg.arg2 != 0)
				{
					bReconn = true;
				}
				onMainThreadLoginStart(bReconn);
			}
			else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_OK)
			{
				onMainThreadLoginFinish();
			}
			else if(msg.arg1 == MeetingMgr.MESSAGE_LOGIN_FAILED)
			{
				// Server response code from the last login attempt; it is shown with its
				// description in the exit message.
				int Err = MeetingMgr.getInstance().m_RetInfoData.response;
				
				iMeetingApp.getInstance().m_strLastExitReason = "登录失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err + ")，退出课堂！";
				
				// The reconnect wording replaces the login wording only when this was a reconnect
				// and the server returned a nonzero code.
				if(msg.arg2 != 0 && Err != 0)
                {
                    iMeetingApp.getInstance().m_strLastExitReason = "重连失败，" + VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err + ")，退出课堂！";
                }
				
				// When another app launched this session, the reason is shown in an alert that
				// exits afterwards; otherwise the activity exits at once through onExit.
				if(VPWebLoginMgr.getInstance().m_b3rdAppCall)
                {
                    BaseActivity pCaller = (BaseActivity)iMeetingApp.getInstance().getMainActivity();
					iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, pCaller);
                }
                else
                {
    				onExit();
                }
			}
		}
	};
	
    // 被踢
	private boolean m_bIsKickouting = false;
	
	/**
	 * Rollcall dialog currently shown. Both the confirm button and the timeout set it to null, so
	 * only the first of the two sends a reply.
	 */
	private DialogInterface m_RollcallDlg = null;
	
	/**
	 * Tick when the current rollcall started, and tick of the last reply sent. Replies less than 5
	 * s apart are dropped.
	 */
	private long m_nLastRollcallStartTime = 0;
	private long m_nLastRollCallAnswerTime = 0;
	Handler m_pRollcallTimeoutHandler = new Handler();
	/**
	 * Runs when the rollcall wait time ends. If the dialog is still open, it closes the dialog and
	 * sends a ReplyNamingPDU with bTime -1 to mark no answer. If the dialog is already gone, it
	 * only logs.
	 */
	Runnable m_pRollcallTimeoutRunnable = new Runnable()
	{
		public void run()
		{
			long nowTime = VPUtils.getTickCount();
			if(m_RollcallDlg != null)
			{
				// 超时关闭点名提示框
				m_RollcallDlg.dismiss();
				m_RollcallDlg = null;
				// rollcall() resets the answer time to 0, so the first reply passes once the tick
				// count is above 5000. Example: a reply sent at tick 20000 followed by a timeout
				// at tick 23000 gives 3000, which is not more than 5000, so the timeout reply is
				// dropped.
				if(nowTime-m_nLastRollCallAnswerTime > 1000*5)
				{
					m_nLastRollCallAnswerTime = nowTime;
					ReplyNamingPDU pdu = new ReplyNamingPDU();
					pdu.dwUserID = MeetingMgr.myUserID();
					pdu.bTime = -1;
					MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
					VPLog.log("rollcall(timeout) send ReplyNamingPDU ok.");
				}
				else
				{
					VPLog.logW("rollcall(timeout) send too fast ignored.");
				}
				
			}
			else
			{
				VPLog.logW("rollcall(timeout) m_RollcallDlg == null.");
			}
		}
	};

	/**
	 * Called on the main thread when login or reconnect begins. It closes dialogs, covers the
	 * screen with the reconnection overlay and its animation, hides the landscape tanmu, and
	 * blocks touches on both the overlay and the toolbar mask until onMainThreadLoginFinish.
	 */
	public void onMainThreadLoginStart(boolean bReconn)
	{
		VPLog.logI("onMainThreadLoginStart bReconn=%b", bReconn);
		endAllDialogs();

		RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
        reconnection.removeAllViews();
		reconnection.setVisibility(View.VISIBLE);
		m_bInReLoginView = true;
		// Must come after m_bInReLoginView is set; showHideTanmuSurfaceView(false) only acts in
		// landscape with tanmu enabled.
		showHideTanmuSurfaceView(false);
		
		LoginAnimView loading_page = new LoginAnimView(this,R.id.main_reconnection);
		
		loading_page.initFlater();
		loading_page.startAnim();
		// On reconnect the video and desktop-share managers reset their state before the new
		// session starts.
		if (bReconn)
		{
			VideoMgr.getInstance().onReconnect();
			DesktopShareMgr.getInstance().onReconnect();
			loading_page.setText("正在重连，请稍候...");
		}
		else
		{
			loading_page.setText("正在登录课堂，请稍候...");
		}
		if(null != m_TutorialTeacherViewController)
		{
			m_TutorialTeacherViewController.onConnect(false);
		}
		reconnection.addView(loading_page.getLoginAnimView());
		// Returning true consumes every touch, so nothing under the overlay reacts while it is
		// visible.
		reconnection.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		// The toolbar's mask view swallows touches during login; onMainThreadLoginFinish replaces
		// this listener with one that returns false.
		m_Toolbar_View.findViewById(R.id.maskclickview).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // m_bInReLoginView is true here, so the toolbar is shown with its second argument false.
        showToolbarView(isPortraitMode());
	}
	
	/**
	 * Called on the main thread after a successful login. It removes the overlay, re-enables the
	 * toolbar, shows the tanmu if allowed, broadcasts the tanmu switch, and re-applies the tab
	 * area without animation.
	 */
	public void onMainThreadLoginFinish()
	{
		RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
		// Does nothing when the layout has no reconnection view; this check guards every step
		// below.
		if (null != reconnection)
		{
		    if(null != m_TutorialTeacherViewController)
            {
                m_TutorialTeacherViewController.onConnect(true);
            }
			reconnection.setVisibility(View.GONE);
			m_bInReLoginView = false;
			showHideTanmuSurfaceView(true);
			
			m_Toolbar_View.findViewById(R.id.maskclickview).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return false;
                }
            });

            // 广播弹幕开关状态
            SyncMgr.getInstance().broadMessage(20, 0, 0, m_bShowTanmuView);
            
            showToolbarView(isPortraitMode());
			
			// In portrait the tab area returns to the controller's remembered expand state; in
			// landscape it is always collapsed after login. Both are applied without animation.
			if(m_MTabTeacherViewController != null)
			{
				if(isPortraitMode())
				{
					onSwitchMTabView(m_MTabTeacherViewController.getExpanded(), true);
				}
				else
				{
					onSwitchMTabView(false, true);
				}
			}
		}
	}
	
	
	@Override
	public Activity getActivity()
	{
		return this;
	}
	// 主函数
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters below. Views are inflated before initViewController because controllers
		// bind to them, and initViewController runs before setViewPager and setVideoDocShowMode,
		// which use its controllers. login() starts only after managers, observers and layout are
		// ready.
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");
		// 检查登陆和连接信息是否有效
		MeetingMgr.getInstance().checkLoginInfo();
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		int memLargeClass = am.getLargeMemoryClass();
		VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);
		
		// 客户端主类 Main Activity
		iMeetingApp.getInstance().m_pMainActivity = this;
		
		// Registers this activity as the app's main activity before anything else that may look it
		// up.
		iMeetingApp.getInstance().startInital();
		
		// 唤醒屏幕锁
		m_wklk = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");                                                             
		// m_bWklk is still false on a fresh instance, so the lock is taken once here.
		if (!m_bWklk) 
		{
			m_wklk.acquire();
			m_bWklk = true;
		}
		
		// 确定屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		// The display size at creation is copied into DocUtil's static width and height.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DocUtil.m_iWidth = dm.widthPixels;
		DocUtil.m_iHeight = dm.heightPixels;
		
		setContentView(R.layout.vp_main_teacher);
		
		m_module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		m_module_mtabview_box = (FrameLayout) findViewById(R.id.module_downview_box);
		m_module_rightview_box = (FrameLayout) findViewById(R.id.module_rightview_box);
		m_Toolbar_View = findViewById(R.id.toolbar_landscape_view);
		m_Sidebar_View = findViewById(R.id.module_side_bar_view);
		
		// Module layouts are inflated detached. Each is later attached to its box here or shown by
		// switchShowController.
		m_Module_MainView = View.inflate(this, R.layout.module_mainview_teacher, null);
		m_Module_MeetingTabTeacherView = View.inflate(this, R.layout.meetingtabteacherview, null);
		m_Module_QExamView = View.inflate(this, R.layout.fast_test, null);
		m_Module_VoteView = View.inflate(this, R.layout.classvoteview, null);
		m_Module_TestView = View.inflate(this, R.layout.classtestview, null);
		m_Module_CloudDocListView = View.inflate(this, R.layout.doc_openfile_hd, null);
		m_Right_View = View.inflate(this, R.layout.detailedinfo_t, null);
		m_Module_VideoView = View.inflate(this, R.layout.module_videoview_teacher, null);
		m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
		m_Tanmu_Portrait_View = View.inflate(this, R.layout.tanmu_portrait, null);
        
		m_module_mainview_box.removeAllViews();
		m_module_mainview_box.addView(m_Module_MainView);

        m_module_tanmu_portrait_box = (LinearLayout) findViewById(R.id.module_tanmu_portrait_view_box);
        m_module_tanmu_portrait_box.removeAllViews();
        m_module_tanmu_portrait_box.addView(m_Tanmu_Portrait_View);

        m_module_tanmu_landscape_box = (LinearLayout) findViewById(R.id.module_tanmu_landscape_view_box);
        // The landscape tanmu view already exists in the activity layout, unlike the portrait one,
        // which is inflated and added to its box above.
        m_Tanmu_Landscape_View = findViewById(R.id.module_tanmu_landscape_view);
        
        m_module_rightview_box.removeAllViews();
        m_module_rightview_box.addView(m_Right_View);
        
        LayoutInflater inflater = getLayoutInflater();
       
        RelativeLayout module_tutorial = (RelativeLayout) findViewById(R.id.module_tutorial);
        // Inflating against the tutorial container gives the view the container's layout params
        // without attaching it; it is attached explicitly on the next lines.
        m_Module_TutorialView = inflater.inflate(R.layout.tutorial_teacher, module_tutorial, false);
        module_tutorial.removeAllViews();
        module_tutorial.addView(m_Module_TutorialView);	
        module_tutorial.setVisibility(View.VISIBLE);
        
		//获取view pager
        m_MeetingTabTeacherView_ViewPager = (CustomViewPager) m_Module_MeetingTabTeacherView.findViewById(R.id.downview_viewpager);
        
        //加载所有标签对应的ViewPager页面
		m_Pager_ChatView = inflater.inflate(R.layout.chatpagerview, m_MeetingTabTeacherView_ViewPager, false);
		// Pager pages are inflated with the ViewPager as their parent for layout params only;
		// setViewPager adds them.
		m_Pager_AskQuestionView = inflater.inflate(R.layout.askpagerview, m_MeetingTabTeacherView_ViewPager, false);
		m_Pager_HandsUpView = inflater.inflate(R.layout.handsuppagerview, m_MeetingTabTeacherView_ViewPager, false);
		m_Pager_DocQuickView = inflater.inflate(R.layout.docquickpagerview, m_MeetingTabTeacherView_ViewPager, false);
		m_Pager_ExamTeacherView = inflater.inflate(R.layout.exampagerview, m_MeetingTabTeacherView_ViewPager, false);
		m_Pager_UserListView = inflater.inflate(R.layout.userlistpagerview, m_MeetingTabTeacherView_ViewPager, false);
		
		m_module_videoview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_videoview_box);
		m_module_docview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_docview_box);
		
		m_module_videoview_box.removeAllViews();
		m_module_videoview_box.addView(m_Module_VideoView);
		
		// The tab box starts at 300 dp on screens shorter than 667 dp and at 400 dp otherwise.
		// Example: if dip2px(667) gives 1334, a screen 1280 px tall gets the 300 dp height.
		final int MinHeight = (int) VPUtils.dip2px(667);			
		RelativeLayout.LayoutParams lpDownView = (RelativeLayout.LayoutParams) m_module_mtabview_box.getLayoutParams();			
		if(dm.heightPixels < MinHeight)
		{
			lpDownView.height = (int) VPUtils.dip2px(300);
		}		
		else
		{
			lpDownView.height = (int) VPUtils.dip2px(400);
		}	
		m_module_mtabview_box.setLayoutParams(lpDownView);
		
		// 初始化View Controllers
		
		switchShowController(1);
        
		// Must run before setVideoDocShowMode, which calls m_VideoViewController, and before
		// setViewPager, which writes page indices into the tab and exam controllers.
		initViewController();
		setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
		
		setViewPager();
		
		// Root view used for keyboard detection. onResume registers this activity as its
		// layout-change listener.
		m_activityView = findViewById(R.id.app_view);
		// Keyboard threshold: for a 1800 px tall root, a bottom edge jumping by more than 600 px
		// counts as the keyboard opening or closing. Measured after the first layout pass.
		m_activityView.post(new Runnable() {
			@Override
			public void run() {
				m_activityHeight = m_activityView.getHeight();
				m_keyHeight = m_activityHeight / 3;
			}
		});
		
		// Each manager is given its view controller or activity so that its events update this
		// screen.
		DocManger.getInstance().setAct(this);
		FastTestMgr.getInstance().setVC(m_QExamViewController);
		VoteMgr.getInstance().setVC(m_VoteViewController);
		CTestMgr.getInstance().setVC(m_TestViewController);
		ChatMgr.getInstance().setVC(m_ChatViewController);
		AskQuestionMgr.getInstance().setVC(m_AskQuestionViewController);
		
		// 注册
		SyncMgr.getInstance().registerWindowSync(this);
		// Both SyncMgr registrations are undone in unRegister, called from onDestroy.
		SyncMgr.getInstance().registerMsgStation(this);
		UserRosterMgr.getInstance().setRefreshHandler(m_refreshMainHandler);


		// 初始化音视频
		AudioMgr.getInstance();
		// Getting the audio and video singletons here makes sure they exist before login.
		VideoMgr.getInstance();

		
		// 强制重新布局
		recalcLayout(true);

		// At start in portrait this toggles the toolbar's current visibility.
		onButtonViewClicked();
		
		// MeetingMgr is initialised before loginAsync is called in login().
		MeetingMgr.getInstance().startInital();
		
		registerObserver();
		
		// Asynchronous login; progress and results arrive through m_LoginResultHandler.
		login();
		
     // 判断第一次进入时是否为全屏
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        {
            // When the activity was started in sensor-landscape, full screen is entered after
            // onCreate returns, and the landscape layout is run with its configuration-change
            // steps.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    clickIntoFullScreenButton();
                    recalcLayout_Landscape(true);
                }
            });
        }
	}



	/**
	 * Creates each view controller and binds it to its inflated view. Chat, hands-up, user list,
	 * ask-question and tab controllers share the tab module view. The doc quick view needs the
	 * open-file and doc view controllers before its initOnCreate. The doc view attaches to the
	 * main doc box in landscape and to the quick view's thumbnail box in portrait, starting in
	 * portrait.
	 */
	private void initViewController()
	{	
		m_DownToolViewController = new DownToolViewController();
		m_DownToolViewController.initOnCreate(null);
		
		m_MTabTeacherViewController = new MTabTeacherViewController();
		m_MTabTeacherViewController.initOnCreate(m_Module_MeetingTabTeacherView);

		m_ChatViewController = new ChatViewController();
		m_ChatViewController.initOnCreate(m_Module_MeetingTabTeacherView);
		
		m_HandsUpViewController = new HandsUpViewController();
		m_HandsUpViewController.initOnCreate(m_Module_MeetingTabTeacherView);

		m_QExamViewController = new QExamViewController();
		m_QExamViewController.initOnCreate(m_Module_QExamView);

		m_VoteViewController = new VoteViewController();
		m_VoteViewController.initOnCreate(m_Module_VoteView);

		m_TestViewController = new TestViewController();
		m_TestViewController.initOnCreate(m_Module_TestView);

		m_UserListViewController = new UserListViewController();
		m_UserListViewController.initOnCreate(m_Module_MeetingTabTeacherView);
		
		m_DocViewController = new DocViewController();
		m_DocViewController.initOnCreate(m_Module_DocView);

		m_VideoViewController = new VideoViewController();
		m_VideoViewController.initOnCreate(m_Module_VideoView);
		
		m_AskQuestionViewController = new AskQuestionViewController();
		m_AskQuestionViewController.initOnCreate(m_Module_MeetingTabTeacherView);
		
		m_DocOpenFileController = new DocOpenFileController(this);
		m_DocOpenFileController.initOnCreate(m_Module_CloudDocListView);
		
		m_DocQuickViewController = new DocQuickViewController();
		// Both setters must run before initOnCreate of the doc quick view controller.
		m_DocQuickViewController.setDocOpenFileController(m_DocOpenFileController);
		m_DocQuickViewController.setDocViewController(m_DocViewController);
		m_DocQuickViewController.initOnCreate(m_Pager_DocQuickView);

		// The doc view moves between these two boxes on rotation through setToLandscapeAttachMode
		// and setToPortraitAttachMode.
		m_DocViewController.setLandscapeAttachBox(m_module_docview_box);
		m_DocViewController.setPortraitAttachBox(m_DocQuickViewController.getThumbnailViewBox());
		m_DocViewController.setToPortraitAttachMode();
		
		m_QExamTeacherViewController = new QExamTeacherViewController();
		// Gives the exam controller this activity for its full-screen switching.
		m_QExamTeacherViewController.m_pExzmActivityTheacher = this;
		m_QExamTeacherViewController.initOnCreate(m_Pager_ExamTeacherView);
        
        m_MainViewController = new TeacherMainViewController();
		m_MainViewController.initOnCreate(m_Module_MainView);
		
		m_ToolBarViewController = new TeacherToolBarViewController();
		m_ToolBarViewController.initOnCreate(m_Toolbar_View);
		
		m_TeacherBtnViewController = new TeacherBtnViewController();
		m_TeacherBtnViewController.initOnCreate(m_Sidebar_View);
		
		m_RightViewController = new TeacherRightViewController();
		m_RightViewController.initOnCreate(m_Right_View);
        // 右侧默认隐藏
		m_RightViewController.hideRightView();
        
        // The tutorial overlay controller is connected to the login flow through onConnect calls
        // in the two login handlers, and to the quick doc page's top block.
        m_TutorialTeacherViewController = new TutorialTeacherViewController();
		m_TutorialTeacherViewController.initOnCreate(m_Module_TutorialView);

		m_TutorialTeacherViewController.setDocQUickViewTopBlock(m_Pager_DocQuickView.findViewById(R.id.docquickview_topblock));
		
		m_TanmuViewController = new TanmuViewController();
		m_TanmuViewController.initOnCreate(m_Tanmu_Portrait_View, m_Tanmu_Landscape_View);
		// Listeners are attached after every controller exists, because the callbacks reach across
		// controllers.
		setViewControllerListeners();
	}
	
	/**
	 * Connects gestures and button callbacks to this activity. Single taps toggle the toolbar from
	 * the doc view in landscape, from the main view in portrait, and from the video view in
	 * landscape only while a video is showing. Double taps switch full screen from the doc view in
	 * either orientation, from the main view in portrait and from the video view in landscape. It
	 * also adds the global layout listener and the tab, sidebar, toolbar, quick-doc, main-view and
	 * doc-view callbacks.
	 */
	private void setViewControllerListeners()
	{
		m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener()
        {
	        @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
	        {
				if(!isPortraitMode())
				{ 
					iMeetingApp.getInstance().hideAllInputs(); 
					onButtonViewClicked();
				}
	            // Returning false leaves the tap to other handlers after the toolbar toggle.
	            return false;
	        }
	        
	        @Override
			public boolean onDoubleTap(MotionEvent e)
	        {
	            iMeetingApp.getInstance().hideAllInputs();
	            onButtonViewDoubleClicked();
	            return false;
	        }
        });
		
		m_MainViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener()
		{
	        @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
	        {
				if(isPortraitMode())
				{ 
					iMeetingApp.getInstance().hideAllInputs(); 
					onButtonViewClicked();
				}
	            return false;
	        }
	        
	        @Override
			public boolean onDoubleTap(MotionEvent e)
	        {
	        	if(isPortraitMode())
				{ 
	        		iMeetingApp.getInstance().hideAllInputs();
	        		onButtonViewDoubleClicked();
	        	}
	            return false;
	        }
		});
		
		m_VideoViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener()
		{
	        @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
	        {
				if(!isPortraitMode() && (m_VideoViewController.isLocalVideoViewShowed() || m_VideoViewController.isRemoteVideoViewShowed()))
				{
					iMeetingApp.getInstance().hideAllInputs();
					onButtonViewClicked();
				}
	            return false;
	        }
	        
	        @Override
			public boolean onDoubleTap(MotionEvent e)
	        {
				if(!isPortraitMode())
				{ 
					iMeetingApp.getInstance().hideAllInputs();
					onButtonViewDoubleClicked();
				}
	            return false;
	        }
		});
		
		// Chat, ask and hands-up all report tab changes through the same tab-controller callback.
		m_ChatViewController.setITabViewCallBack(m_MTabTeacherViewController.getTabViewCallBack());
		m_AskQuestionViewController.setITabViewCallBack(m_MTabTeacherViewController.getTabViewCallBack());
		m_HandsUpViewController.setITabViewCallBack(m_MTabTeacherViewController.getTabViewCallBack());
		
		ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver(); 
		// Runs recalcLayout(false) on every layout pass of the window. That call rebuilds the
		// layout only when the flag is set or the display size has changed since the last check.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override 
		    public void onGlobalLayout() 
		    {
		    	recalcLayout(false);
		    }
		});
		
		MTabTeacherViewController.IMTabTeacherViewCallBack callBackTabTeacherView = new MTabTeacherViewController.IMTabTeacherViewCallBack()
		{
			@Override
			public void onSwitchButtonClicked(boolean bExpand)
			{
				// The expand button in the tab title asks for an animated slide.
				onSwitchMTabView(bExpand, false);
			}
		};
		m_MTabTeacherViewController.setExpandButtonClickListener(callBackTabTeacherView);
		
		TeacherBtnViewController.ITeacherBtnViewCallBack callBackSideBarView = new TeacherBtnViewController.ITeacherBtnViewCallBack()
		{
			@Override
			public void onMainButtonClicked()
			{
				MainActivityTeacher.this.onSideBarMainButtonClicked();
			}
			@Override
			public void onChatButtonClicked()
			{
				MainActivityTeacher.this.onSideBarChatButtonClicked();
			}
			@Override
			public void onAskButtonClicked()
			{
				MainActivityTeacher.this.onSideBarAskButtonClicked();
			}
			@Override
			public void onHandsUpButtonClicked()
			{
				MainActivityTeacher.this.onSideBarHandsUpButtonClicked();
			}
			@Override
			public void onClassTestButtonClicked()
			{	
			}
			@Override
			public boolean getIconTipTypeShow(int iType) 
			{
				// Tip icons shown on the sidebar follow the tab controller's state; with no tab
				// controller none show.
				return m_MTabTeacherViewController != null? m_MTabTeacherViewController.getIconTipTypeShow(iType) : false;
			}
		};
		m_TeacherBtnViewController.setSideBarButtonClickListener(callBackSideBarView);
		
		TeacherToolBarViewController.IToolBarViewCallBack callBackToolBarView = new TeacherToolBarViewController.IToolBarViewCallBack()
		{
			@Override
			public void onCloudDocButtonClicked()
			{
				// The cloud-doc button expands the tab area on the doc thumbnail page.
				MainActivityTeacher.this.onToolBarCloudDocButtonClicked();
			}
			@Override
			public void onNewWhiteboardBtn()
			{
				MainActivityTeacher.this.onToolBarNewWhiteboardButtonClicked();
			}
			@Override
			public void onSwitchDocBtn()
			{
				MainActivityTeacher.this.onToolBarSwitchDocButtonClicked();
			}
			@Override
			public void onCloseDocBtn()
			{
				MainActivityTeacher.this.onToolBarCloseDocButtonClicked();
			}
			@Override
			public void onMoreButtonClicked()
			{
				MainActivityTeacher.this.onToolBarMoreButtonClicked();
			}
			@Override
			public void onCameraButtonClicked()
			{
				MainActivityTeacher.this.onToolBarCameraButtonClicked();
			}
			@Override
			public void onMicButtonClicked()
			{
				MainActivityTeacher.this.onToolBarMicButtonClicked();
			}
			@Override
			public void onBackButtonClicked()
			{
				MainActivityTeacher.this.onToolBarBackButtonClicked();
			}
			@Override
			public void onTanmuButtonClicked()
			{
				MainActivityTeacher.this.onToolBarTanmuButtonClicked();
			}
		};
		m_ToolBarViewController.setToolBarButtonClickListener(callBackToolBarView);
		
		DocQuickViewController.IDocQuickViewCallBack callBackDocQuickView = new DocQuickViewController.IDocQuickViewCallBack()
		{
			@Override
			public void onFullScreenButtonClicked()
			{
				MainActivityTeacher.this.onDocQuickViewFullScreenButtonClicked();
			}
		};
		m_DocQuickViewController.setDocQuickViewButtonClickListener(callBackDocQuickView);
		
		TeacherMainViewController.ITeacherMainViewCallBack callBackTeacherMainView = new TeacherMainViewController.ITeacherMainViewCallBack()
		{
			@Override
			public void onOpenCameraTextClicked()
			{
				MainActivityTeacher.this.onCameraBtn();
			}
			@Override
			public void onShowDocTextClicked()
			{
				// The main view's show-document text enters landscape full screen.
				MainActivityTeacher.this.clickIntoFullScreenButton();
			}
		};
		m_MainViewController.setTeacherMainViewClickListener(callBackTeacherMainView);
		
		DocViewController.IDocViewCallBack callBackDocView = new DocViewController.IDocViewCallBack()
		{
			@Override
			public void onShowCloudDocTextClicked()
			{
				MainActivityTeacher.this.onToolBarCloudDocButtonClicked();
			}
		};
		m_DocViewController.setDocViewClickListener(callBackDocView);
	}
	
	/**
	 * Builds the pager pages in display order and records each page's index. Example, normal mode:
	 * chat 0, ask 1, hands-up 2, doc thumbnails 3, exam 4. One-to-one mode: chat 0, user list 1,
	 * doc thumbnails 2. It then hides the tab titles of the pages not built and installs the page
	 * listener and a fixed-view adapter.
	 */
	private void setViewPager()
	{
		
		//初始化所有标签要对应的Views
		int nValue = 0;
		
			m_MTabViewList.add(m_Pager_ChatView);
			m_MTabTeacherViewController.m_Val_PAGE_CHATMODE = nValue++;
		
		if (!GlobalSetting.getInstance().isOneToOneMode())
		{
			m_MTabViewList.add(m_Pager_AskQuestionView);
			m_MTabTeacherViewController.m_Val_PAGE_ASKMODE = nValue++;
		
			m_MTabViewList.add(m_Pager_HandsUpView);
			m_MTabTeacherViewController.m_Val_PAGE_HANDSUPMODE = nValue++;
		}
		else
		{
			m_MTabViewList.add(m_Pager_UserListView);
			m_MTabTeacherViewController.m_Val_PAGE_USERLISTMODE = nValue++;
		}

		m_MTabViewList.add(m_Pager_DocQuickView);
		m_MTabTeacherViewController.m_Val_PAGE_DOCTHUMBNAILMODE = nValue++;
				
		if (!GlobalSetting.getInstance().isOneToOneMode())
		{
			m_MTabViewList.add(m_Pager_ExamTeacherView);
			m_MTabTeacherViewController.m_Val_PAGE_QEXAMMODE = nValue++;
			m_QExamTeacherViewController.m_nPagerIDInViewPager = m_MTabTeacherViewController.m_Val_PAGE_QEXAMMODE;
		}
		
		// Tab titles must match the pages built above: one-to-one hides ask, hands-up and exam
		// titles; other modes hide the user list title.
		if (GlobalSetting.getInstance().isOneToOneMode())
		{
			m_Module_MeetingTabTeacherView.findViewById(R.id.askques_title_block).setVisibility(View.GONE);
			m_Module_MeetingTabTeacherView.findViewById(R.id.handsup_title_block).setVisibility(View.GONE);
			m_Module_MeetingTabTeacherView.findViewById(R.id.exam_title_block).setVisibility(View.GONE);
		}
		else
		{
			m_Module_MeetingTabTeacherView.findViewById(R.id.userlist_title_block).setVisibility(View.GONE);
		}
		//不同的页面被选中之后反馈到标签的变化
		m_MeetingTabTeacherView_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageScrollStateChanged(int position)
			{
			}

			// Moves the tab underline with the swipe. Outside 0.9 to 1.1 of page 1, the ask page's
			// delete popup is hidden. Example: offset 1.05 keeps it, while 1.3 or 0.5 hides it.
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{	
				LineDrawView lineview = (LineDrawView) m_Module_MeetingTabTeacherView.findViewById(R.id.tab_underline);
				lineview.setOffset(position, positionOffset);
				
				float offset = position + positionOffset;
				float deviation = (float) 0.1;
				if(1-deviation > offset || offset > 1+deviation)
				{
					if(m_AskQuestionViewController != null)
					{
						m_AskQuestionViewController.hideDeletePopupWindow();
					}
				}
			}

			// Selecting a page highlights the matching tab. The doc thumbnail page also refreshes
			// the cloud doc list when the list is empty.
			public void onPageSelected(int position)
			{
				
				int postion = position;
                if (postion == m_MTabTeacherViewController.m_Val_PAGE_CHATMODE)
				{
					m_MTabTeacherViewController.clickChatView(true);
				}
				else if (postion == m_MTabTeacherViewController.m_Val_PAGE_ASKMODE)
				{
					m_MTabTeacherViewController.clickAskQuestionView(true);
				}                
				else if (postion == m_MTabTeacherViewController.m_Val_PAGE_HANDSUPMODE)
				{
					m_MTabTeacherViewController.clickHandsUpView(true);
				}
				else if (postion == m_MTabTeacherViewController.m_Val_PAGE_DOCTHUMBNAILMODE)
				{
					m_MTabTeacherViewController.clickDocQuickView(true);
					m_DocQuickViewController.doCloudDocListRefreshWhenNone();
				}
				else if (postion == m_MTabTeacherViewController.m_Val_PAGE_QEXAMMODE)
				{
					m_MTabTeacherViewController.clickQExamView(true);
				}
				else if (postion == m_MTabTeacherViewController.m_Val_PAGE_USERLISTMODE)
				{
					m_MTabTeacherViewController.clickUserListView(true);
				}
				
			}
						
		});
		

		// The adapter serves the fixed page list. instantiateItem shows and returns the stored
		// view, and destroyItem only makes it invisible, so the pages keep their state.
		m_MTabViewAdapter = new  PagerAdapter()
		{
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
			
			public int getCount()
			{
				return m_MTabViewList.size();
			}
			public void destroyItem(ViewGroup container,int position, Object object) 
			{
				m_MTabViewList.get(position).setVisibility(View.INVISIBLE);
				
			}
			public Object instantiateItem(ViewGroup container, int position)
			{
				m_MTabViewList.get(position).setVisibility(View.VISIBLE);
				return m_MTabViewList.get(position);
			}

		};
		
		m_MeetingTabTeacherView_ViewPager.setAdapter(m_MTabViewAdapter);
		// Pages are added to the pager directly, so the adapter's instantiateItem does not need to
		// add them.
		for (int i = 0; i < m_MTabViewList.size();i++)
		{
			m_MeetingTabTeacherView_ViewPager.addView(m_MTabViewList.get(i));
		}
		// A limit of 5 covers every neighbour of the up to five pages built above.
		m_MeetingTabTeacherView_ViewPager.setOffscreenPageLimit(5);
	}
	
	/**
	 * Watches document operations: when the number of documents changes, the video send state is
	 * synced. The observer is removed in unRegister.
	 */
	private void registerObserver()
	{
		m_docObserver = new Observer(){
			@Override
			public void update(Observable observable, Object data)
			{
				// Assumes every event from the document observable is a VPObservable.VPEvent.
				VPObservable.VPEvent ev = (VPObservable.VPEvent)data;
				if(ev.strEventName.equals("onDocNumChange"))
				{
					VideoMgr.getInstance().syncVideoSend();
				}
			}
		};
		DocManger.getInstance().addDocOperationObserver(m_docObserver);
	}

	
	@Override
	public CustomViewPager getChatCustomViewPager()
	{
		return m_MeetingTabTeacherView_ViewPager;
	}
	
	@Override
	public View getChatViewPager()
	{
		return m_Pager_ChatView;
	}
	@Override
	public View getAskViewPager()
	{
		return m_Pager_AskQuestionView;
	}
	
	@Override
	public View getUserListViewPager()
	{
		return m_Pager_UserListView;
	}

	@Override
	public View getHandsUpViewPager()
	{
		return m_Pager_HandsUpView;
	}

	/**
	 * setViewPager builds no class-test page, so there is none to return.
	 */
	@Override
	public View getClassTestViewPager()
	{
		return null;
	}

	@Override
	public View getDocQuickViewPager()
	{
		return m_Pager_DocQuickView;
	}

	/**
	 * Turns a motion action into a readable name; actions other than down, up and move give an
	 * empty string.
	 */
	private String getActionName(int action)
	{
		String name = "";
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;
		default:
			break;
		}
		return name;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is emptied before the base class prepares it, each time it opens.
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Back in landscape leaves full screen first; back in portrait asks whether to leave the
		// class.
		case KeyEvent.KEYCODE_BACK:
			// 全屏时先退出全屏
			if (!isPortraitMode())
			{
				clickExitFullScreenButton();
				return false;
			}
			exitMeeting();
			return false;
		}
		return false;
	}
	
	// 是否退出课堂
	public boolean isExitMeeting()
	{
		return m_isExit;
	}

	
	/**
	 * Reads the preference file named after the meeting ID. It returns true only when the stored
	 * timesID and webUserId both match the current session and user, and the stored "evaluate"
	 * value is nonzero. A missing key reads as "" or 0, which gives false.
	 */
	public boolean isEvaluated()
    {
        boolean bRet = false;
        int meetingID = MeetingMgr.meetingID();
        String strSection = String.valueOf(meetingID);
        SharedPreferences preferences = this.getSharedPreferences(strSection, MODE_PRIVATE);
        short timesID = MeetingMgr.timesID();
        String strTimesID = preferences.getString("timesID", "");
        if (strTimesID.compareTo(String.valueOf(timesID)) == 0)
        {
            String strUserID;
            long webUserID = MeetingMgr.myWebUserID();
            strUserID = preferences.getString("webUserId", "");
            if (strUserID.compareTo(String.valueOf(webUserID)) == 0)
            {
                int iEvaluate = preferences.getInt("evaluate", 0);
                if (iEvaluate != 0)
                {
                    bRet = true;
                }
            }
        }
        
        return bRet;
    }
	
	/**
	 * Confirmation dialog. Confirming removes the notification bar, marks the exit and runs
	 * onExit; cancelling only closes the dialog.
	 */
	public void exitMeeting()
	{
		String strMsg = "是否退出课堂？";
		final MainActivityTeacher teacher = this;
		new AlertDialog.Builder(this).setTitle("退出").setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,	int which)
							{
								iMeetingApp.getInstance().deleteNotifyBar(teacher);
								m_isExit = true;
								onExit();
							}
						})
				.setNegativeButton("取消",	new DialogInterface.OnClickListener()
						{		
							public void onClick(DialogInterface dialog,	int which)
							{
								dialog.cancel();
							}
						}).show();
	}


	
	public void setClickListen(int id, View nView)
	{
		Button btn = (Button) nView.findViewById(id);
		btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	v.getId();
            }
        });
		
	}
	
	// 重新显示程序时的刷新
	@Override
	protected void onResume()
	{
		// A forced relayout is posted because sizes may have changed while paused; the root view
		// is also hooked for keyboard detection.
		super.onResume();
        recalcLayoutPost();
        if(m_activityView != null)
        {
            m_activityView.addOnLayoutChangeListener(this);
        }
		VPLog.logI(" Start");
		
		// Takes back the lock released in onPause.
		if (!m_bWklk)
		{
			m_wklk.acquire();
			m_bWklk = true;
		}

		// Without a server address there is no session to show, so the activity exits.
		if (MeetingMgr.serverDomainOrIP() == null || MeetingMgr.serverDomainOrIP().isEmpty())
		{
			onExit();
		}
		
		if(m_VideoViewController != null)
		{
		    // Lets the video controller restart the camera and video rendering after the pause.
		    m_VideoViewController.checkNeedResumeCamera();
		    m_VideoViewController.checkNeedResumeVideoRender();
		}
		
		if(DesktopShareMgr.getInstance().isDesktopSharing())
		{
			DesktopShareMgr.getInstance().startDSTimer();
		}
		
		
		VPLog.logI(" Done");
	}

	// 暂停退出程序时
	@Override
	protected void onPause()
	{
		super.onPause();
		VPLog.logI(" Start");
		
		// The desktop-share timer stops while paused and restarts in onResume if sharing is still
		// on.
		DesktopShareMgr.getInstance().stopDSTimer();
		
		if(m_bWklk)
		{
			m_wklk.release();
			m_bWklk = false;
		}
		
		VPLog.logI(" Done");
	}

	@Override
	public Handler getLoginResultHandler()
	{
		return m_LoginResultHandler;
	}

	public boolean login()
	{
		VPLog.logI("Login");
		// Returns what loginAsync returns; the login outcome arrives later through
		// m_LoginResultHandler.
		return MeetingMgr.getInstance().loginAsync(m_LoginResultHandler);
	}

	/**
	 * m_bIsKickouting lets only the first kick-out record its reason and exit; later calls do
	 * nothing.
	 */
	@Override
	public void kickout(int nReason)
	{
		if (!m_bIsKickouting)
		{
			m_bIsKickouting = true;
			
			iMeetingApp.getInstance().setKickoutInfo(nReason);
			if(VPWebLoginMgr.getInstance().m_b3rdAppCall)
			{
				iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, this);
			}
			else
			{
				onExit();
			}
		}
		
	}

	/**
	 * Shows a non-cancelable rollcall dialog and schedules the timeout runnable after nWaitTime
	 * ms. Confirming in time sends a ReplyNamingPDU whose bTime is the seconds taken. Example:
	 * start at tick 100000, confirm at 107500: (7500)/1000 gives 7. The value is cast to byte, so
	 * waits over 127 s wrap.
	 */
	@Override
	public void rollcall(int nWaitTime)
	{
		endAllDialogs();
		m_nLastRollcallStartTime = VPUtils.getTickCount();
		m_nLastRollCallAnswerTime = 0;
		// Removes the timeout of an earlier rollcall so it cannot close the new dialog.
		m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
		m_pRollcallTimeoutHandler.postDelayed(m_pRollcallTimeoutRunnable, nWaitTime);
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("点名")
			.setMessage("老师正在点名，请点击确认签到！")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// 取消超时关闭点名提示框
					long nowTime = VPUtils.getTickCount();
					dialog.dismiss();
					if(m_pRollcallTimeoutHandler != null)
					{
						m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
					}
					// If the timeout already closed the dialog and replied, the confirm does not
					// send a second reply.
					if(m_RollcallDlg != null)
					{
						m_RollcallDlg = null;
						if(nowTime- m_nLastRollCallAnswerTime > 1000*5)
						{
							
							m_nLastRollCallAnswerTime = nowTime;
							ReplyNamingPDU pdu = new ReplyNamingPDU();
							pdu.dwUserID = MeetingMgr.myUserID();
							pdu.bTime = (byte) ((nowTime-m_nLastRollcallStartTime)/1000);
							MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
							VPLog.log("rollcall send ReplyNamingPDU ok.");
						}
						else
						{
							VPLog.logW("rollcall send too fast ignored.");
						}
					}
					else
					{
						VPLog.logW("rollcall m_RollcallDlg == null.");
					}
					
				}
			});
		m_RollcallDlg = build.show();
	}

	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
		switch(uMessage)
		{
		case 21:
			// Message 21 re-checks the ask-question answering area without forcing it hidden.
			showAskQuesAnsingView(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetWindowStatus(String WndName, int dwStatus)
	{

	}

	@Override
	public void onSetMeetingMode(byte dwMeetingMode)
	{
		
	}

	@Override
	public void onUserPrivilegeChange(int dwUserID)
	{
		
	}

	@Override
	public void onChairManChange(boolean bOldChairManIsMe)
	{
		
	}

	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
	{
		// When this user becomes the sync user, it pushes the current document view and video
		// state to the others.
		if(dwSyncUserID == MeetingMgr.myUserID())
		{
			DocManger.getInstance().syncDocViewSend();
			VideoMgr.getInstance().syncVideoSend();
		}
	}

	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,
			int dwOldWRFPlayingUserID)
	{
		
	}
	
	@Override
	protected void onStart()
	{
		VPLog.logI("Start");
		super.onStart();
		VPLog.logI("Done");
	}
	
	@Override
	protected void onRestart()
	{
		VPLog.logI("Start");
		super.onRestart();
		VPLog.logI("Done");
	}
	
	@Override
	protected void onStop()
	{
		VPLog.logI("Start");
		super.onStop();
		VPLog.logI("Done");
	}

	@Override
	protected void onDestroy()
	{
		// Teardown order: release the wake lock, stop the share timer, drop registrations and the
		// notification bar, unregister the headset receiver, and leave the meeting if onExit did
		// not already do so.
		VPLog.logI("Start");
		super.onDestroy();

		if(m_wklk != null)
		{
			if(m_bWklk)
			{
				m_wklk.release();
				m_bWklk = false;
			}
			
			m_wklk = null;
		}
		
		DesktopShareMgr.getInstance().stopDSTimer();
		
		unRegister();
		
		iMeetingApp.getInstance().deleteNotifyBar(this);
		clearDataWhenNoFinish();
		
		// 未经onExit退出时在此离开课堂
		if(m_bNeedLeaveMeetingOnDestroy)
		{
            // false: no dialog closing here, because the activity is already being destroyed.
            leaveMeeting(false);
		}
        VPLog.logI("Done");
	}
	
	/**
	 * Unregisters the headset plug receiver stored under "headsetPlugReceiver" and clears its
	 * entry. Any exception, such as a receiver that is not registered, is logged and does not stop
	 * onDestroy.
	 */
	private void clearDataWhenNoFinish()
	{
	    try
        {
            // 反注册耳机插拔广播
            BroadcastReceiver br = (BroadcastReceiver)m_needClearDataMap.get("headsetPlugReceiver");
            if (br != null)
            {
                unregisterReceiver(br);
                setNeedClearData("headsetPlugReceiver", null);
            }
        }
        catch (Exception e)
        {
            VPLog.logE(e.getMessage());
        }
	}
	
	/**
	 * Undoes the SyncMgr registrations and the document observer from onCreate, and lets the
	 * controllers that registered themselves elsewhere do the same.
	 */
	private void unRegister()
	{
		SyncMgr.getInstance().unRegisterWindowSync(this);
		SyncMgr.getInstance().unRegisterMsgStation(this);
		m_ChatViewController.unRegister();
		m_MTabTeacherViewController.unRegister();
		m_DocQuickViewController.unRegister();
		m_HandsUpViewController.unRegister();
		m_DocViewController.unRegister();
		m_TeacherBtnViewController.unRegister();
		DocManger.getInstance().deleteDocOperationObserver(m_docObserver);
	}
	
	@Override
	public void alertWarning(String stringData)
	{
		// The existing notification bar is removed first, so only the latest warning shows.
		iMeetingApp.getInstance().deleteNotifyBar(this);
		iMeetingApp.getInstance().showNotifyBar(stringData);
	}

	@Override
	public void onTimer(int timerID)
	{
		// Only timer 100 is handled; it drives the periodic updates of the toolbar, main, tutorial
		// and video controllers.
		if(timerID == 100)
		{
		    if(m_ToolBarViewController != null)
            {
		        m_ToolBarViewController.onTimer();
            }
		    
			if (m_MainViewController != null)
			{
				m_MainViewController.onTimer();
			}
			if(m_TutorialTeacherViewController != null)
			{
				m_TutorialTeacherViewController.onTimer();
			}

			if (m_VideoViewController != null)
			{
				m_VideoViewController.onTimer();
			}
		}
	}
	

	// 调试菜单事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Debug menu item 102 deletes temporary files and reports how many were removed.
		case 102:
		{
			int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
			String strText = String.format("已删除了%d个临时文件", nDeleteCount);
			iMeetingApp.getInstance().showAppTips(strText);
		}
		break;
		case 103: // 崩溃测试
		{
			String str = null;
			str.getBytes();
		}
		break;
		// Debug menu item 104 sends the log mail without a crash throwable.
		case 104:
			Throwable ex = null;
			CrashHandler.getInstance().sendLogMailWithCrashInfo(ex);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	

	@Override
	public DocViewController getDocViewController()
	{
		return m_DocViewController;
	}
	
	@Override
	public ChatViewController getChatViewController()
	{
		return m_ChatViewController;
	}
	
	@Override
	public DSViewController getDSViewController()
	{
		return null;
	}

	@Override
	public VideoViewController getVideoViewController()
	{
		return m_VideoViewController;
	}
	
	public AskQuestionViewController getAskQuestionViewController()
	{
		return m_AskQuestionViewController;
	}
	
	@Override
	public MTabTeacherViewController getMTabTeacherViewController()
	{
		return m_MTabTeacherViewController;
	}
	
	@Override
	public MTabViewController getMTabViewController()
	{
		return null;
	}
	
	@Override
	public void showAppTips(String strText)
	{
		iMeetingApp.getInstance().showAppTips(strText);
	}
	
	/**
	 * Plays the slide-down-out animation on the closing panel. Only if that panel is the one
	 * showing does the tab pager slide back in and become current. Example: with the exam (2)
	 * showing, closing 3 leaves the exam in place.
	 */
	@Override
	public void closeShowController(int showViewType)
	{
		switchShowAnim(showViewType, MainActivityTeacher.ANIM_DOWN_OUT);

		if(m_currentShowViewType == showViewType)
		{
			switchShowAnim(1, ANIM_DOWN_IN);
			switchShowController(1);
		}
	}

	@Override
	public boolean isFullScreenMode()
	{
		return !isPortraitMode();
	}
	
	/**
	 * Records and shows a tab-box panel. 2 re-initialises the quick-exam controller and slides it
	 * up. 3 (vote) shows with no animation here; onVoteButtonClicked plays it. 4 slides up. 3 and
	 * 4 also leave full screen. Any other value falls back to the tab pager.
	 */
	@Override
	public void switchShowController(int showViewType)
	{
		m_currentShowViewType = showViewType;
		if(showViewType == 1)
		{
			switchShowController(m_Module_MeetingTabTeacherView);
		}
		else if(showViewType == 2)
		{
			iMeetingApp.getInstance().hideSoftInput();
			m_QExamViewController.initOnCreate(m_Module_QExamView);
			switchShowAnim(showViewType, MainActivityTeacher.ANIM_UP_IN);
			switchShowController(m_Module_QExamView);
		}
		else if(showViewType == 3)
		{
			iMeetingApp.getInstance().hideSoftInput();
			switchShowController(m_Module_VoteView);
			exitFullScreen();
		}
		else if(showViewType == 4)
		{
			iMeetingApp.getInstance().hideSoftInput();
			switchShowAnim(showViewType, MainActivityTeacher.ANIM_UP_IN);
			switchShowController(m_Module_TestView);
			exitFullScreen();
		}
		else
		{
			m_currentShowViewType = 1;
			switchShowController(m_Module_MeetingTabTeacherView);
		}
	}
	
	/**
	 * Loads the animation for nAnimType and starts it on the panel picked by showViewType; unknown
	 * panel types animate the tab pager.
	 */
	public void switchShowAnim(int showViewType, int nAnimType)
	{
		
		Animation switchShowAnim = null;
		if(1 == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_up_in);
		}
		else if(2 == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_up_out);
		}
		else if(3 == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_down_in);
		}
		else if(4 == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_down_out);
		}
		
		View showView = null;
		if(showViewType == 1)
		{
			showView = m_Module_MeetingTabTeacherView;
		}
		else if(showViewType == 2)
		{
			showView = m_Module_QExamView;
		}
		else if(showViewType == 3)
		{
			showView = m_Module_VoteView;
		}
		else if(showViewType == 4)
		{
			showView = m_Module_TestView;
		}
		else
		{
			showView = m_Module_MeetingTabTeacherView;
		}
		
		showView.startAnimation(switchShowAnim);
	}
	
	/**
	 * Adds the panel to the tab box on first use, brings it to the front, hides every other child,
	 * and makes it fill the box's height.
	 */
	private void switchShowController(View showView)
	{
		if(m_module_mtabview_box.indexOfChild(showView) == -1)
		{
			m_module_mtabview_box.addView(showView);
		}
		showView.setVisibility(View.VISIBLE);
		m_module_mtabview_box.bringChildToFront(showView);
		
		int nChildCount = m_module_mtabview_box.getChildCount();
		for(int nIndex = 0; nIndex < nChildCount; nIndex ++)
		{
			View pView = m_module_mtabview_box.getChildAt(nIndex);
			if(pView != showView)
			{
				pView.setVisibility(View.INVISIBLE);
			}
		}
		
		ViewGroup.LayoutParams lp = showView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		showView.setLayoutParams(lp);
	}

	@Override
	public void onDesktopSharePrepareOK(boolean bPrepareOk)
	{
	}


	@Override
	public void onDesktopShareStartStop(boolean bStart)
	{
	}
	
	/**
	 * Passes the type to the video controller and sizes the video box. VideoOnly drops all margins
	 * and pins the box to every parent edge (-1 is RelativeLayout.TRUE) at full size. VideoCorner
	 * sizes it in AdjustCornerVideoView. Both boxes are then shown and the toolbar state is
	 * re-applied.
	 */
	@Override
	public void setVideoDocShowMode(IMainActivity.VideoDocShowType VideoDocType)
	{
		m_VideoViewController.setVideoDocShowType(VideoDocType);

		if (VideoDocType == IMainActivity.VideoDocShowType.VideoOnly)
		{
		    RelativeLayout.LayoutParams videoBoxLayoutParams = (RelativeLayout.LayoutParams) m_module_videoview_box
					.getLayoutParams();
			videoBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			videoBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			videoBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			videoBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			videoBoxLayoutParams.leftMargin = 0;
			videoBoxLayoutParams.bottomMargin = 0;
			videoBoxLayoutParams.rightMargin = 0;
			videoBoxLayoutParams.topMargin = 0;
			videoBoxLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoBoxLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);
		}
		else if (VideoDocType == IMainActivity.VideoDocShowType.VideoCorner)
		{
		    AdjustCornerVideoView();
		}

        m_module_docview_box.setVisibility(View.VISIBLE);
		m_module_videoview_box.setVisibility(View.VISIBLE);
		m_Module_MainView.requestLayout();
		checkToolViews();
	}
	
	/**
	 * Picks the aspect ratio for the corner video: the local camera if shown, else the remote
	 * video, else 4:3. The local size is swapped when its capture orientation differs from the
	 * screen's; Configuration also uses 1 for portrait and 2 for landscape. Example: a 640x480
	 * local frame marked 1 on a landscape screen becomes 480 wide and 640 tall. With no video
	 * controller both sizes stay 0.
	 */
	private void AdjustCornerVideoView()
	{
	    m_module_videoview_box.setVisibility(View.VISIBLE);
        // 视频向右下角缩小展示
        int nReomteVideoHeight, nReomteVideoWidth, nLocalVideoHeight, nLocalVideoWidth, nVideoHeight, nVideoWidth;
        nReomteVideoHeight = nReomteVideoWidth = nLocalVideoHeight = nLocalVideoWidth = nVideoHeight = nVideoWidth = 0;
        
        // 优先使用本地视频尺寸，其次远端视频尺寸
        if(m_VideoViewController != null)
        {
        	if(m_VideoViewController.isRemoteVideoViewShowed())
            {
                nReomteVideoWidth = VideoMgr.getInstance().getRemoteVideoWidth();
                nReomteVideoHeight = VideoMgr.getInstance().getRemoteVideoHeight();
            }
            if(m_VideoViewController.isLocalVideoViewShowed())
            {
	            int localVideoOrientation = VideoMgr.getInstance().getLocalVideoOrientation();//1-竖屏 2-横屏
				int currentOrientation = getResources().getConfiguration().orientation;
				if ((localVideoOrientation == 1 && currentOrientation == 2)
					|| (localVideoOrientation == 2 && currentOrientation == 1))
				{
					nLocalVideoHeight = VideoMgr.getInstance().getLocalVideoWidth();
					nLocalVideoWidth = VideoMgr.getInstance().getLocalVideoHeight();
				}
				else
				{
					nLocalVideoWidth = VideoMgr.getInstance().getLocalVideoWidth();
					nLocalVideoHeight = VideoMgr.getInstance().getLocalVideoHeight();
				}
            }
            
            // Sizes still zero are taken from the engine. The remote and local sizes are each
            // looked up on their own, so both can come from the engine in the same call.
            if((nReomteVideoWidth == 0 || nReomteVideoHeight == 0) && m_VideoViewController.isRemoteVideoViewShowed())
            {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if(avEngine != null)
                {
                    nReomteVideoWidth = avEngine.GetShowVideoWidth();
                    nReomteVideoHeight = avEngine.GetShowVideoHeight();
                }
            }
            if((nLocalVideoWidth == 0 || nLocalVideoHeight == 0) && m_VideoViewController.isLocalVideoViewShowed())
            {
                AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
                if(avEngine != null)
                {
                    nLocalVideoWidth = avEngine.GetCameraWidth();
                    nLocalVideoHeight = avEngine.GetCameraHeight();
                }
            }
            // A size still missing here gets a 4:3 ratio; the actual pixels come from
            // getVideoViewBoxLayoutParam.
            if(nReomteVideoWidth == 0 || nReomteVideoHeight == 0)
            {
                // 找不到尺寸，给默认的4:3
                nReomteVideoWidth = 4;
                nReomteVideoHeight = 3;
            }
            if(nLocalVideoWidth == 0 || nLocalVideoHeight == 0)
            {
                // 找不到尺寸，给默认的4:3
                nLocalVideoWidth = 4;
                nLocalVideoHeight = 3;
            }
            
            if(m_VideoViewController.isLocalVideoViewShowed())
            {
                nVideoWidth = nLocalVideoWidth;
                nVideoHeight = nLocalVideoHeight;
            }
            else if(m_VideoViewController.isRemoteVideoViewShowed())
            {
                nVideoWidth = nReomteVideoWidth;
                nVideoHeight = nReomteVideoHeight;
            }
            else
            {
                nVideoWidth = 4;
                nVideoHeight = 3;
            }
        }
        
        // Sizes and anchors the box using the ratio chosen above.
        RelativeLayout.LayoutParams lpVideoViewBox = (RelativeLayout.LayoutParams) getVideoViewBoxLayoutParam(nVideoWidth, nVideoHeight);
        m_module_videoview_box.setLayoutParams(lpVideoViewBox);
	}
	
	/**
	 * Fits the video inside a quarter of the main box's width and half its height, keeping the
	 * ratio, and pins it bottom-right. The main size comes from the layout params recalcLayout_*
	 * wrote. Example: main 1920x1080 gives limits 480x540. A 640x480 video gets scales 0.75 and
	 * 1.125, uses 0.75 and becomes 480x360. A 4:3 ratio scales up by 120 to the same 480x360. A
	 * zero size gives a 0x0 box.
	 */
	public ViewGroup.LayoutParams getVideoViewBoxLayoutParam(int nVideoWidth, int nVideoHeight)
    {
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_module_videoview_box.getLayoutParams();
	    ViewGroup.LayoutParams mainViewLayoutParams = m_module_mainview_box.getLayoutParams();
        int nMainWidth = mainViewLayoutParams.width;
        int nMainHeight = mainViewLayoutParams.height;
        
        if(nVideoWidth != 0 && nVideoHeight != 0)
        {
            // 视频不能超过显示宽度的1/4、高度的1/2；如果超过就等比例缩小到合适大小
            int nMaxShowWidth = nMainWidth/4;
            int nMaxShowHeight = nMainHeight/2;
            
            float scaleW = (float)nMaxShowWidth/nVideoWidth;
            float scaleH = (float)nMaxShowHeight/nVideoHeight;
            float scale = Math.min(scaleH, scaleW);
            int nNeedVideoWidth = (int) (scale * nVideoWidth);
            int nNeedVideoHeight = (int) (scale * nVideoHeight);
            
            lp.width = nNeedVideoWidth;
            lp.height = nNeedVideoHeight;
        }
        else
        {
            lp.width = 0;
            lp.height = 0;
        }
        
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        return lp;
    }
	
	private void showToolbarView(boolean isPortrait)
	{
	    // While the relogin overlay is up, the toolbar is shown with false as its second argument.
	    m_ToolBarViewController.showToolbarView(isPortrait, !m_bInReLoginView);
	}
	
	private void hideToolbarView()
	{
	    m_ToolBarViewController.hideToolbarView();
	}
	
	/**
	 * Builds a decelerating fade from startAlpha to endAlpha over nMilliseconds.
	 */
	public Animation getAlphaAnimation(float startAlpha, float endAlpha, int nMilliseconds)
	{
		Animation animation = new AlphaAnimation(startAlpha, endAlpha);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(nMilliseconds);
		return animation;
	}
	
	@Override
	public void checkToolViews()
	{
        // Re-applies the toolbar's current visibility, so the toolbar fits the current
        // orientation.
        if(m_ToolBarViewController.getToolBarViewVisible())
        {
            showToolbarView(isPortraitMode());
        }
        else
        {
            hideToolbarView();
        }
	}
	
	public void checkCameraAndMicPermission()
	{
	    m_ToolBarViewController.checkCameraAndMicPermission();
	}

	@Override
	public void onButtonViewClicked()
	{
		// Portrait toggles the toolbar. In landscape, when the tab area or right panel is open, a
		// tap closes both and the toolbar and brings back the sidebar; otherwise it toggles the
		// toolbar.
		if(isPortraitMode())
		{
			if(m_ToolBarViewController.getToolBarViewVisible())
			{
				hideToolbarView();
			}
			else
			{
				showToolbarView(true);
			}
		}
		else
		{
			boolean bTabTeacherViewShow = m_MTabTeacherViewController.getExpanded();
			boolean bRightViewShow = m_RightViewController.getRightViewVisible();
			if(bTabTeacherViewShow || bRightViewShow)
			{
				hideToolbarView();
				onSwitchMTabView(false, false);
				hideLeftRightViews();
				m_TeacherBtnViewController.showBarView();
				m_TeacherBtnViewController.cleanMainButtonAction();
			}
			else
			{
				if(m_ToolBarViewController.getToolBarViewVisible())
				{
					hideToolbarView();
				}
				else
				{
					showToolbarView(false);
				}
			}
		}
	}
	
	/**
	 * 进入全屏模式
	*/
	private void clickIntoFullScreenButton()
	{
		// The flag is set before the rotation is requested, so the layout passes the rotation
		// triggers already see landscape. m_bNeedRecalcLayout makes the next recalcLayout rebuild
		// the layout.
		m_bInisPortraitMode = false;
        m_bNeedRecalcLayout = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 旋转横屏
		adjustLayoutWhenSwitch(true);
        showToolbarView(false);
	}
	
	public void exitFullScreen()
	{
		// Only acts in landscape, so calling it in portrait does nothing.
		if(!isPortraitMode())
		{
			clickExitFullScreenButton();
		}
	}
	
	/**
	 * 退出全屏模式
	*/
	private void clickExitFullScreenButton()
	{
		// Mirror of clickIntoFullScreenButton: the portrait flag is set before the rotation is
		// requested.
		m_bInisPortraitMode = true;
        m_bNeedRecalcLayout = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 旋转回竖屏
		adjustLayoutWhenSwitch(false);
        showToolbarView(true);
	}
	
	/**
	 * 切换全屏时调整布局
	*/
	private void adjustLayoutWhenSwitch(boolean bFullScreen)
	{
		// Only the teacher's exam controller adapts its layout when full screen changes.
		if(m_QExamTeacherViewController != null)
		{
			m_QExamTeacherViewController.switchFullScreenForPhone(bFullScreen);
		}
	}
	
	public void setNeedRecalcLayout()
    {
        // Makes the next recalcLayout call rebuild the layout even if the display size has not
        // changed.
        m_bNeedRecalcLayout = true;
    }
    
    public void recalcLayout(boolean bForceLayout)
    {
        //当屏幕尺寸发生变动，需要标记为需要重新布局
        if(bForceLayout)
        {
            // A forced call does not update the saved display size; only the unforced path
            // compares it and stores it.
            m_bNeedRecalcLayout = true;
        }
        else if(!m_bNeedRecalcLayout)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenwidth = dm.widthPixels;
            int screenheight = dm.heightPixels;
            // Example: rotating from 1080x1920 to 1920x1080 changes both values, so the next
            // layout pass rebuilds once and stores the new size.
            if(m_screenWidthAfterLastLayout != screenwidth || m_screenHeightAfterLastLayout != screenheight)
            {
                m_screenWidthAfterLastLayout = screenwidth;
                m_screenHeightAfterLastLayout = screenheight;
                m_bNeedRecalcLayout = true;
            }
        }
		
		
		// These doc view checks run on every call, even when no rebuild follows.
		m_DocViewController.checkResetDocWindowSize();
		if(m_DocViewController != null)
		{
			m_DocViewController.setAskQuestionLayoutMargins();
		}
        
        if(m_bNeedRecalcLayout)
        {
            // Cleared before rebuilding. Layout passes caused by the rebuild call
            // recalcLayout(false) again and only rebuild if the size changed once more.
            m_bNeedRecalcLayout = false;
            
            int currentOrientation = getResources().getConfiguration().orientation;

    		// Configuration orientation 1 is portrait and 2 is landscape. false limits the work to
    		// sizing, without the rotation-only steps.
    		if(currentOrientation == 1) 
    		{
				recalcLayout_Portrait(false);
    		} 
    		else if(currentOrientation == 2) 
    		{
    			recalcLayout_Landscape(false);
    		}
        }
    }

	private void recalcLayout_Landscape(boolean bConfigurationChanged)
	{
		// Rotation-only steps: hide inputs, mark landscape, collapse the tab area without
		// animation, move the online bar, and show the tanmu if enabled and the tab area is
		// collapsed.
		if(bConfigurationChanged)
		{
		    iMeetingApp.getInstance().hideAllInputs();
			m_bInisPortraitMode = false;
			if(m_DocViewController != null)
			{
				m_DocViewController.checkBufferViewGone();
			}
			
			onSwitchMTabView(false, true);
			adjustOnlineNumAndDocLoadingTipBar(false);
			
			if(m_bShowTanmuView)
			{
				if((m_TanmuViewController != null) && !getMTabTeacherViewController().getExpanded())
	            {
	                m_TanmuViewController.showHideTanmuView(1, true);
	            }
			}
		}
		
	    // The rest runs on every landscape relayout: hide the title bar, size the main box to the
	    // full display, and size the tab box.
	    iMeetingApp.getInstance().titleBarShowHide(false);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// 根据尺寸定
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		m_Module_MainView.measure(w, h);
		int nActualHeight = m_Module_MainView.getMeasuredHeight();
		int nActualWidth = m_Module_MainView.getMeasuredWidth();
		getWindowManager();
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenwidth = dm.widthPixels;
		int screenheight = dm.heightPixels;
			    
	    //设置m_module_mainview_box的尺寸
	    ViewGroup.LayoutParams viewLayoutParams2 = m_module_mainview_box.getLayoutParams();	    
        viewLayoutParams2.width = screenwidth;
        viewLayoutParams2.height = screenheight;
	    m_module_mainview_box.setLayoutParams(viewLayoutParams2);
		
		RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) m_module_mtabview_box
				.getLayoutParams();
        // In landscape the tab area is a right-side panel as wide as the display height (1080 px
        // on a 1920x1080 display) and as tall as its parent. getMTabViewMargin hides it with a
        // right margin of minus that width.
        viewLayoutParams.width = getMTabViewSize(false, false);
        viewLayoutParams.height = getMTabViewSize(false, true);
        m_module_mtabview_box.setLayoutParams(viewLayoutParams);
		
		m_Module_MainView.setVisibility(View.VISIBLE);

		// Corner mode is set before the sidebar and tanmu changes. It is applied again at the end,
		// after the doc view has been reattached.
		setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
        
        m_MainViewController.setLandscapeMode();
		
		// tab区或右侧区展开时隐藏侧边栏按钮
		if(m_MTabTeacherViewController.getExpanded() || m_RightViewController.getRightViewVisible())
		{
			m_TeacherBtnViewController.hideBarView();
		}
		else
		{
			if(m_TeacherBtnViewController != null)
			{
				if(!m_TeacherBtnViewController.getSideBarViewVisible())
				{
					m_TeacherBtnViewController.cleanMainButtonAction();
					m_TeacherBtnViewController.showBarView();
				}
			}
		}
		
		// Only portrait has the expand button; landscape opens the tab area from the sidebar.
		m_MTabTeacherViewController.setExpandButtonShow(false);

		// The portrait tanmu is hidden in landscape. The landscape one shows only while the tab
		// area is collapsed and login is done.
		if(m_bShowTanmuView)
		{
			m_Tanmu_Portrait_View.setVisibility(View.INVISIBLE);
			m_module_tanmu_portrait_box.setVisibility(View.INVISIBLE);
		
			if(!getMTabTeacherViewController().getExpanded() && !m_bInReLoginView)
			{
				showHideTanmuSurfaceView(true);
			}
			else
			{
				showHideTanmuSurfaceView(false);
			}
		}
		else
		{
			m_Tanmu_Portrait_View.setVisibility(View.INVISIBLE);
			m_module_tanmu_portrait_box.setVisibility(View.INVISIBLE);
			
			m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
			m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
					
			m_TanmuViewController.showHideTanmuView(0, false);
		}
		
		// The toolbar title shows in landscape; recalcLayout_Portrait hides it.
		View top_title = m_Toolbar_View.findViewById(R.id.toolbar_top_title);
		if(top_title.getVisibility() != View.VISIBLE)
		{
			top_title.setVisibility(View.VISIBLE);
		}
		
		// The doc view moves into the landscape doc box only on rotation, not on every relayout.
		if(m_DocViewController != null && bConfigurationChanged)
		{
			m_DocViewController.setAskQuestionLayoutMargins();
			m_DocViewController.setToLandscapeAttachMode();
		}
		
		if(m_DocQuickViewController != null && bConfigurationChanged)
		{
			m_DocQuickViewController.setLandscapeMode();
		}
		
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		showAskQuesAnsingView(false);
		
		if(bConfigurationChanged)
		{
			// The local camera is reset shortly after rotation so capture follows the new
			// orientation.
			m_VideoViewController.delayResetLocalCamera(5);
		}
		
		m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
	}
	
	// 重绘Views
	private void recalcLayout_Portrait(boolean bConfigurationChanged)
	{
		// Rotation-only steps: hide inputs, mark portrait, restore the remembered tab expand state
		// without animation, close the right panel, clear the tab's page tip, and move the online
		// bar.
		if(bConfigurationChanged)
        {
            iMeetingApp.getInstance().hideAllInputs();
        	m_bInisPortraitMode = true;
        	
        	onSwitchMTabView(m_bMTabViewExpandInPortraitMode, true);
    		hideLeftRightViews();
    		clearCurrentPageTip();
    		adjustOnlineNumAndDocLoadingTipBar(true);
        }
		
		iMeetingApp.getInstance().titleBarShowHide(true);
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		m_Module_MainView.measure(w, h);
		
        // Uses the full layout's size from its last layout pass, which is 0 before the first one.
        RelativeLayout fulllayout = (RelativeLayout) findViewById(R.id.module_full_view);
        int layoutWidth = fulllayout.getWidth();
        int layoutHeight = fulllayout.getHeight();
		    
		//设置m_module_mainview_box的尺寸
		ViewGroup.LayoutParams viewLayoutParams2 = m_module_mainview_box.getLayoutParams();	    
	    viewLayoutParams2.width = layoutWidth;
	    viewLayoutParams2.height = layoutHeight;
		m_module_mainview_box.setLayoutParams(viewLayoutParams2);
        
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) m_module_mtabview_box
                .getLayoutParams();
        // In portrait the tab box matches the parent's width and is as tall as the display width
        // (1080 px on a 1080x1920 display).
        viewLayoutParams.width = getMTabViewSize(true, false);
        viewLayoutParams.height = getMTabViewSize(true, true);
        m_module_mtabview_box.setLayoutParams(viewLayoutParams);
        
        boolean bForceHide = false;
        // The main view shows only if at least NOVIDEO_PADDING_DP is left above the tab box.
        // Example: a 1800 px layout less a 1080 px tab box leaves 720 px, which keeps it visible
        // when dip2px(100) is 300. When it is hidden, the ask answering view is forced hidden too.
        if((layoutHeight - viewLayoutParams.height) >= VPUtils.dip2px(NOVIDEO_PADDING_DP))
        {
        	m_Module_MainView.setVisibility(View.VISIBLE);	
        }
        else
        {
        	m_Module_MainView.setVisibility(View.INVISIBLE);
        	bForceHide = true;
        }
        // Portrait video fills the main box.
        setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoOnly);
        showAskQuesAnsingView(bForceHide);
        
        m_MainViewController.setPortraitMode();
        
        // Portrait has no sidebar; the expand button in the tab title takes its place.
        m_TeacherBtnViewController.hideBarView();

        
        m_MTabTeacherViewController.setExpandButtonShow(true);
        
        // Portrait tanmu shows only when enabled and the tab area is collapsed; type 2 is
        // portrait, 0 hides.
        if(m_bShowTanmuView && !m_MTabTeacherViewController.getExpanded())
        {
            m_Tanmu_Portrait_View.setVisibility(View.VISIBLE);
            m_module_tanmu_portrait_box.setVisibility(View.VISIBLE);
            
            m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
            m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
            
            m_TanmuViewController.showHideTanmuView(2, true);
        }
        else
        {
            m_Tanmu_Portrait_View.setVisibility(View.INVISIBLE);
            m_module_tanmu_portrait_box.setVisibility(View.INVISIBLE);
            
            m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
            m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
            
            m_TanmuViewController.showHideTanmuView(0, false);
        }
        
        View top_title = m_Toolbar_View.findViewById(R.id.toolbar_top_title);
        if(top_title.getVisibility() != View.GONE)
        {
            top_title.setVisibility(View.GONE);
        }

		// The doc view moves back to the thumbnail box only on rotation.
		if(m_DocViewController != null && bConfigurationChanged)
		{
			m_DocViewController.setAskQuestionLayoutMargins();
			m_DocViewController.setToPortraitAttachMode();
		}
		if(m_DocQuickViewController != null && bConfigurationChanged)
		{
			m_DocQuickViewController.setPortraitMode();
		}
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		if(bConfigurationChanged)
		{
			m_VideoViewController.delayResetLocalCamera(5);
		}
		
        m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
	}
	
	/**
	 * Portrait puts the online bar 5 dp in and the doc-loading tip 10 dp in. Landscape puts the
	 * bar 20 dp in, reads the bar's Y back through the one-element array, and places the tip 10 dp
	 * below that.
	 */
	private void adjustOnlineNumAndDocLoadingTipBar(boolean bPortrait)
	{
		if(m_MainViewController != null && m_DocViewController != null)
		{
			if(bPortrait)
			{
				m_MainViewController.setOnlineNumBarMargin(VPUtils.dip2px(5), null);
				m_DocViewController.setDocLoadingTipBarMarge(VPUtils.dip2px(10));
			}
			else
			{
				int[] nOnLinewNumBarY = new int[1];
				m_MainViewController.setOnlineNumBarMargin(VPUtils.dip2px(20), nOnLinewNumBarY);
				m_DocViewController.setDocLoadingTipBarMarge(VPUtils.dip2px(10) + nOnLinewNumBarY[0]);
			}
		}
	}
	
	private void clearCurrentPageTip()
	{
		// Page tips are cleared only when the tab area is open.
		if(m_MTabTeacherViewController != null && m_MTabTeacherViewController.getExpanded())
		{
			m_MTabTeacherViewController.clearCurrentPageTip();
		}
	}
	
	@Override
	public DownToolViewController getDownToolViewController()
	{
		return m_DownToolViewController;
	}
	
	@Override
	public void showQExamController()
	{
	}

	@Override
	public void closeQExamController()
	{
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Android calls this only when the activity handles orientation changes itself. The new
		// orientation picks the layout with its rotation-only steps.
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			recalcLayout_Landscape(true);
		}
		else
		{
			recalcLayout_Portrait(true);
		}
	}

	@Override
	public void onRemoteVideoSizeChanged()
	{
		// A new video size changes the corner box, so the layout is marked for rebuild and the
		// show mode re-applied.
		m_bNeedRecalcLayout = true;
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
	}
	
	@Override
	public void onLocalVideoSizeChanged()
	{
		m_bNeedRecalcLayout = true;
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
	}
	
    @Override
    public void resetVideoViewSizeIfCornor()
    {
        // Only corner mode depends on the video size; in VideoOnly mode nothing changes.
        if(!m_VideoViewController.isVideoOnly())
        {
            m_bNeedRecalcLayout = true;
            setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
        }
    }

	@Override
	public void onLayoutChange(final View v, int left, int top, int right,
	        int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// The root's bottom edge rising by more than m_keyHeight means the keyboard opened;
		// dropping by more means it closed. Zero bottoms, as on the first layout, are ignored.
		// Example: with m_keyHeight 600, a 400 px change does nothing. The chat callbacks are
		// posted so they run after the current layout.
		if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > m_keyHeight)))
		{
			// 软键盘弹出
			new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(m_ChatViewController != null)
                    {
                    	m_ChatViewController.onInputKeyBoardShow();
                    }
                }
            });
			recalcLayoutPost();
		}
		else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom > m_keyHeight)))
		{
			// 软键盘收起
			new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(m_ChatViewController != null)
                    {
                    	m_ChatViewController.onInputKeyBoardHide();
                    }
                }
            });
			recalcLayoutPost();
		}
	}
	
	@Override
	public void recalcLayoutPost()
	{
		// Posting delays the forced relayout until the current message or layout pass has
		// finished.
		new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                recalcLayout(true);
            }
        });
	}
	
	@Override
	public void onVoteButtonClicked()
	{
		// Vote and class test leave full screen first. The tick is saved for getLastVoteTickcount,
		// and the slide-up starts before the vote controller opens its panel.
		exitFullScreen();
		m_lastVoteTickcount = VPUtils.timeGetTime();
		if(m_VoteViewController != null)
		{
			switchShowAnim(3, MainActivityTeacher.ANIM_UP_IN);
			m_VoteViewController.onVoteButtonClicked();
		}
	}
	
	@Override
	public void onCTestButtonClicked()
	{
		exitFullScreen();
		m_lastTestTickcount = VPUtils.timeGetTime();
		if(m_TestViewController != null)
		{
			switchShowAnim(4, MainActivityTeacher.ANIM_UP_IN);
			m_TestViewController.onCTestButtonClicked();
		}
	}
	
	@Override
	public void onQExamButtonClicked()
	{
		// Unlike vote and class test, the quick exam does not leave full screen.
		m_lastQExamTickcount = VPUtils.timeGetTime();
		if(m_QExamViewController != null)
		{
			switchShowAnim(2, MainActivityTeacher.ANIM_UP_IN);
			m_QExamViewController.onQExamButtonClicked();
		}
	}
	
	@Override
	public int getLastQExamTickcount()
	{
		return m_lastQExamTickcount;
	}

	@Override
	public int getLastTestTickcount()
	{
		return m_lastTestTickcount;
	}
	
	@Override
	public int getLastVoteTickcount()
	{
		return m_lastVoteTickcount;
	}
	
	@Override
	public boolean isUIInVideoMode()
	{
		// Portrait counts as video mode when the local camera is on and there are no documents, no
		// doc tabs, or the tab area is collapsed. Landscape requires the local camera and no
		// documents.
		boolean ret = false;
		
		if(isPortraitMode())
		{
			if(m_VideoViewController.isLocalVideoViewShowed() 
					&& (DocManger.getInstance().getDocCount() == 0 || m_DocViewController.getTabTable().size() == 0
							|| !m_MTabTeacherViewController.getExpanded()))
			{
				ret = true;
			}
		}
		else
		{
			if(m_VideoViewController.isLocalVideoViewShowed() && DocManger.getInstance().getDocCount() == 0)
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public void setVideoMode(boolean bVideoMode)
	{
		VPLog.log("bVideoMode=%b isPortraitMode()=%b", bVideoMode, isPortraitMode());
		
		// The layout type follows orientation only; bVideoMode is passed on to the video
		// controller.
		if(isPortraitMode())
		{
			setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoOnly);
		}
		else
		{
			setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
		}
		
		m_VideoViewController.onSetVideoMode(bVideoMode);
	}

	@Override
	public void onExit()
	{
	    // Cleared first so that onDestroy, triggered by finish(), does not leave the meeting
	    // again. The return-to-login flag is also set when another app started this session.
	    m_bNeedLeaveMeetingOnDestroy = false;
		iMeetingApp.getInstance().m_bReturnToLoginView = iMeetingApp.getInstance().m_bReturnToLoginView | VPWebLoginMgr.getInstance().m_b3rdAppCall;
		
		leaveMeeting(true);
		finish();
		
		iMeetingApp.getInstance().goto3rdApp(this);
	}
    
    public void endAllDialogs()
    {
        iMeetingApp.getInstance().endAllDialogs();
    }
    
    public void leaveMeeting(boolean bEndAllDialogs)
    {
        VPLog.log("leaveMeeting");
        // The rollcall timeout is removed first so it cannot send a reply after the session is
        // left.
        if(m_pRollcallTimeoutHandler != null)
        {
            m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
        }
        // 先关闭所有UI
        if(bEndAllDialogs)
        {
            endAllDialogs();
        }
        
        if(m_TanmuViewController != null)
        {
            m_TanmuViewController.leaveMeeting();
        }
        
        if(m_ToolBarViewController != null)
        {
            m_ToolBarViewController.leaveMeeting();
        }
        
        // The app's session state is cleared before MeetingMgr leaves the meeting.
        iMeetingApp.getInstance().leaveMeeting();
        MeetingMgr.getInstance().leaveMeeting();
    }
	
	@Override
	public void onImageViewOpen(String strFilePath)
	{
		// Opens the image viewer on the given file with a fade transition.
		Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtra("FilePath", strFilePath);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
	}
	
	@Override
	public IMainActivity.VideoDocShowType getCurrentVideoDocShowType()
	{
		return m_VideoViewController.getVideoDocShowType();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed picks are ignored.
		if(resultCode != RESULT_OK)
		{
			return;
		}

		switch(requestCode)
		{
		case 0:
			// Request 0: the picked image is saved as chattemp.jpg in the chat image directory and
			// the upload activity is opened with AlbumType 0 and the chat target. The bitmap is
			// then recycled, since only the file remains in use here.
			Bitmap bitmap = m_ChatViewController.getSelectPicBmp(data);
			if(null != bitmap)
			{
				String strFilePath = ChatMgr.getChatImgDir() + File.separator + "chattemp.jpg";
				VPUtils.saveBitmap(bitmap, strFilePath);
				
				Intent intent = new Intent(this, ChatUploadImageActivity.class);
				intent.putExtra("AlbumType", 0);
				intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
				startActivity(intent);
				overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
				
				if (null != bitmap && !bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
			break;
		case 1:
			// Request 1 opens the upload activity with AlbumType 1 and no file saved here.
			Intent intent = new Intent(this, ChatUploadImageActivity.class);
			intent.putExtra("AlbumType", 1);
			intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
			startActivity(intent);
			overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void hideAllInputs()
	{
		getChatViewController().hideAllInputs();
	}
	
	@Override
	public void showVoteEditPage(int position, String strAnswerText)
	{
		// Opens the vote editor at most once every 4000 ms. Example: a call at 10000 opens it,
		// 12000 is ignored, and 14000 opens it again. The stamp is shared with
		// m_lastMoreTickcount.
		if(VPUtils.timeGetTime() - m_lastMoreTickcount >= 4000)
		{
			m_lastMoreTickcount = VPUtils.timeGetTime();
			Intent intent = new Intent(this, VoteEditActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("AnswerText", strAnswerText);
			startActivity(intent);
			overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
		}
	}
	
	@Override
	public void finishVoteEdit(int position, String strAnswerText)
	{
		if(m_VoteViewController != null)
		{
			m_VoteViewController.finishVoteEdit(position, strAnswerText);
		}
	}
	
	@Override
	public WrfVideoViewController getWrfVideoViewController()
	{
		return null;
	}
	
	@Override
	public DocQuickViewController getDocQuickViewController()
	{
		return m_DocQuickViewController;
	}
	
	@Override
	public TanmuViewController getTanmuViewController()
	{
		return m_TanmuViewController;
	}

	@Override
	public void onButtonViewDoubleClicked()
	{
		// 是否可响应双击操作判断
		if(m_bCanDoubleClickScreen)
		{
			// Portrait enters full screen. Landscape leaves it unless a document is open whose doc
			// view is in work mode 2. Further double taps are ignored for 400 ms.
			if(isPortraitMode())
			{
				clickIntoFullScreenButton();
			}
			else
			{
				if( DocManger.getInstance().getDocCount()>0 && m_DocViewController != null && m_DocViewController.getDocView() != null
						&& m_DocViewController.getDocView().getWorkMode() == 2)
				{
					
				}
				else
				{
					clickExitFullScreenButton();
				}
			}
			
			m_bCanDoubleClickScreen = false;
			
			new Handler().postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	m_bCanDoubleClickScreen = true;
	            }
	        }, 400);
		}
	}

	@Override
	public void showOpenDocFileActivity()
	{
		
	}
	
	@Override
    public void setNeedClearData(String key, Object val)
    {
        // A key set to null stays in the map with a null value; getNeedClearDataVal then returns
        // null for it.
        m_needClearDataMap.put(key, val);
    }
    
    @Override
    public Object getNeedClearDataVal(String key)
    {
        return m_needClearDataMap.get(key);
    }
	
	private boolean isPortraitMode()
	{
		// Reads the flag set by the full-screen switches, not the Configuration, so it changes as
		// soon as a rotation is requested.
		return m_bInisPortraitMode;
	}
    
    // 获取tab区域在不同模式下的大小：-1为填满窗口的宽度或高度
    public int getMTabViewSize(boolean bPortrait, boolean bHeight)
    {
        // The tab area's size in one dimension. Portrait: height is the display width and width is
        // MATCH_PARENT. Landscape: width is the display height and height is MATCH_PARENT.
        // MATCH_PARENT is -1.
        int nResult;
        if(bPortrait)
        {
            if(bHeight)
            {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                nResult = dm.widthPixels;
            }
            else
            {
                
                nResult = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        else
        {
            if(bHeight)
            {
                nResult = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else
            {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                nResult = dm.heightPixels;
            }
        }
        return nResult;
    }
    
    // 获取tab区域在不同模式下显示和隐藏状态的margin
    public int getMTabViewMargin(boolean bPortrait, boolean bExpand)
    {
        // Expanded is margin 0. Collapsed portrait is the title bar height minus the tab height,
        // leaving only the title bar on screen. Example: 120 - 1080 = -960. Collapsed landscape is
        // the negative display height, which moves the panel fully off the right edge. The title
        // bar height reads 0 before its first layout.
        int nResult;
        if(bPortrait)
        {
            if(bExpand)
            {
                nResult = 0;
            }
            else
            {
                int nHeight = getMTabViewSize(bPortrait, true);
                
                View pView = m_module_mtabview_box.findViewById(R.id.downview_title_bar);
                nResult = pView.getHeight() - nHeight;
            }
        }
        else
        {
            if(bExpand)
            {
                nResult = 0;
            }
            else
            {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                nResult = -dm.heightPixels;
            }
        }
        return nResult;
    }
    
    // 切换模式
    public void onSwitchMTabView(final boolean bExpand, boolean bForceNoAnim)
    {	        
    	// Records the expand state, sets the tab bar transparency for collapsed portrait, shows or
    	// hides the landscape tanmu, and syncs video. It then moves the tab box to its target
    	// margin, animated over 200 ms unless bForceNoAnim is set or the margin is already in
    	// place.
    	m_MTabTeacherViewController.setExpanded(bExpand);
    	
        final boolean bPortrait = isPortraitMode();
        
        if(bPortrait)
        {
            // Only portrait changes are remembered, so a landscape collapse does not overwrite the
            // portrait state.
            m_bMTabViewExpandInPortraitMode = bExpand;
		}
		
        if(bPortrait && !bExpand)
		{
        	m_MTabTeacherViewController.setTabBarAlpha(true);
		}
        else
        {
        	m_MTabTeacherViewController.setTabBarAlpha(false);
        }
		
		if(!bPortrait)
		{
			if((m_bShowTanmuView && !bExpand))
            {
                showHideTanmuSurfaceView(true);
            }
			else
			{
				showHideTanmuSurfaceView(false);
			}
		}
		
		VideoMgr.getInstance().syncVideoSend();
		
        // Cancelling fires the old animation's cancel and end callbacks, which snap the box to
        // that animation's target before the new move begins.
        if(m_MTabViewAnimator != null && m_MTabViewAnimator.isRunning())
        {
            m_MTabViewAnimator.cancel();
            m_MTabViewAnimator = null;
        }
        final RelativeLayout.LayoutParams lpDownView = (RelativeLayout.LayoutParams) m_module_mtabview_box.getLayoutParams();
        final int iWidth = getMTabViewSize(bPortrait, false);
        final int iHeight = getMTabViewSize(bPortrait, true);
        final int iCurrentMarginRight = lpDownView.rightMargin;
        final int iCurrentMarginBottom = lpDownView.bottomMargin;
        // The same margin serves as bottom margin in portrait and right margin in landscape; each
        // branch uses only one of them.
        final int iMarginBottom = getMTabViewMargin(bPortrait, bExpand);
        final int iMarginRight = getMTabViewMargin(bPortrait, bExpand);
        double fDuration = 200;
        boolean bHaveAnim = false;
         
        // Portrait slide: the bottom margin is animated from the opposite state's margin to the
        // target, not from the current value, while the main view's bottom padding moves between
        // 100 dp and 0. Example: title 120 px and tab 1080 px expand from -960 to 0.
        if(!bForceNoAnim && bPortrait && iCurrentMarginBottom != iMarginBottom)
        {
            bHaveAnim = true;
            
            int iOldMarginBottom  = getMTabViewMargin(bPortrait, !bExpand);
            lpDownView.height = iHeight;
            lpDownView.width = iWidth;
            
            PropertyValuesHolder marginBottomHolder = PropertyValuesHolder.ofInt("VPMarginBottom", iOldMarginBottom, iMarginBottom);
            PropertyValuesHolder paddingBottomHolder;
            if(bExpand)
            {
            	paddingBottomHolder = PropertyValuesHolder.ofInt("VPPaddingBottom", (int)VPUtils.dip2px(NOVIDEO_PADDING_DP), (int)VPUtils.dip2px(0));
            }
            else
            {
            	paddingBottomHolder = PropertyValuesHolder.ofInt("VPPaddingBottom", (int)VPUtils.dip2px(0), (int)VPUtils.dip2px(NOVIDEO_PADDING_DP));
            }
            m_MTabViewAnimator = ValueAnimator.ofPropertyValuesHolder(marginBottomHolder, paddingBottomHolder);
            m_MTabViewAnimator.setInterpolator(new LinearInterpolator());
            m_MTabViewAnimator.setRepeatCount(0);
            m_MTabViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) 
                {
                    // The main view is cut by the visible part of the tab box. Example: height
                    // 1080 at margin -480 cuts 600 px.
                    int valMargin = (Integer) animation.getAnimatedValue("VPMarginBottom");
                    int valPadding = (Integer) animation.getAnimatedValue("VPPaddingBottom");
                    lpDownView.setMargins(0, 0, 0, valMargin);
                    m_module_mtabview_box.setLayoutParams(lpDownView);
                    
                    // 拉伸主界面
					m_MainViewController.setDownCutted(lpDownView.height + valMargin, valPadding);
                }
            });
        }
        else if(!bForceNoAnim && !bPortrait && iCurrentMarginRight != iMarginRight)
        {
            // Landscape slide: only the right margin moves, between minus the display height and
            // 0.
            bHaveAnim = true;
            
            int iOldMarginRight  = getMTabViewMargin(bPortrait, !bExpand);
            lpDownView.height = iHeight;
            lpDownView.width = iWidth;
            
            m_MTabViewAnimator = ValueAnimator.ofInt(iOldMarginRight, iMarginRight);
            m_MTabViewAnimator.setInterpolator(new LinearInterpolator());
            m_MTabViewAnimator.setRepeatCount(0);
            m_MTabViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) 
                {
                    int val = (Integer) animation.getAnimatedValue();
                    lpDownView.setMargins(0, 0, val, 0);
                    m_module_mtabview_box.setLayoutParams(lpDownView);
                }
            });
        }
        else
        {
        	// Without animation the final margins and sizes are set at once. In portrait the main
        	// view's cut and padding are updated to match.
        	int iMargin = getMTabViewMargin(bPortrait, bExpand);
            if(bPortrait)
            {
                lpDownView.setMargins(0, 0, 0, iMargin);
                m_module_mtabview_box.setLayoutParams(lpDownView);
            }
            else
            {
                lpDownView.setMargins(0, 0, iMargin, 0);
                m_module_mtabview_box.setLayoutParams(lpDownView);
            }
            lpDownView.width = iWidth;
            lpDownView.height = iHeight;
            
            m_module_mtabview_box.setLayoutParams(lpDownView);
         // 拉伸主界面
            if(bPortrait)
            {
            	if(bExpand)
            	{
            		m_MainViewController.setDownCutted(lpDownView.height + iMargin, (int)VPUtils.dip2px(0));
            		m_MainViewController.setVideoCutted(lpDownView.height + iMargin);
            	}
            	else
            	{
					m_MainViewController.setDownCutted(lpDownView.height + iMargin, (int)VPUtils.dip2px(NOVIDEO_PADDING_DP));
            		m_MainViewController.setVideoCutted(0);
            	}
            }
        }
        
        if(bHaveAnim)
        {
            m_MTabViewAnimator.setDuration((int)fDuration);
            
            m_MTabViewAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    getMTabViewMargin(bPortrait, bExpand);
                
                    // When collapsing in portrait, the video cut is removed at the start so the
                    // video can grow during the slide.
                    if(bPortrait && !bExpand)
                    {
                        m_MainViewController.setVideoCutted(0);
                    }
                }
                
                @Override
                public void onAnimationRepeat(Animator animator) 
                {
                }
                
                @Override
                public void onAnimationEnd(Animator animator) 
                {
                    // The end of the animation is handled like a cancel, so the final margins are
                    // applied either way.
                    onAnimationCancel(animator);
                }
                
                @Override
                public void onAnimationCancel(Animator animator) 
                {
                    if(bPortrait)
                    {
                        // 动画结束后刷新margin
                        int iMarginBottom  = getMTabViewMargin(bPortrait, bExpand);
                        lpDownView.setMargins(0, 0, 0, iMarginBottom);
                        m_module_mtabview_box.setLayoutParams(lpDownView);
                        
						if(bExpand)
						{
							m_MainViewController.setDownCutted(lpDownView.height + iMarginBottom, (int)VPUtils.dip2px(0));
							m_MainViewController.setVideoCutted(lpDownView.height + iMarginBottom);
						}
						else
						{
							m_MainViewController.setDownCutted(lpDownView.height + iMarginBottom, (int)VPUtils.dip2px(NOVIDEO_PADDING_DP));
							m_MainViewController.setVideoCutted(0);
						}
                    }
                    else
                    {
                        // 动画结束后刷新margin
                        int iMarginRight  = getMTabViewMargin(bPortrait, bExpand);
                        lpDownView.setMargins(0, 0, iMarginRight, 0);
                        m_module_mtabview_box.setLayoutParams(lpDownView);
                    }
                }
            });
            
            // The listener is added after the duration is set and before start, so the start
            // callback is received.
            m_MTabViewAnimator.start();
        }
    }
    
    // 开关本地摄像头
    private void onCameraBtn()
	{
		// A running local camera is closed. Otherwise it opens only if the permission check has
		// been done and granted and the video state is neither unknown nor uninstalled; then the
		// video layout matching the orientation is applied. If the permission has not been checked
		// yet, nothing happens.
		if(m_VideoViewController.isLocalVideoViewShowed())
		{
			//当前打开摄像头，点击关闭
			VideoMgr.getInstance().closeSelfVideo();
			
			VideoMgr.getInstance().syncVideoSend();
		}
		else
		{
			if(VPUtils.isCameraPermissionChecked())
			{
				if(!VPUtils.getCameraPermissionResult())
				{
					iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限后重新进入课堂。");
				}
				else
				{
					UserMgr.UserMediaState result = UserMgr.getInstance().getVideoState(0);
					if(result != UserMgr.UserMediaState.STATE_UNKNOWN && result != UserMgr.UserMediaState.STATE_UNINSTALLED)
					{
						//打开摄像头
						VideoMgr.getInstance().openSelfVideo();
						VideoMgr.getInstance().syncVideoSend();

						if(isPortraitMode())
						{
							setVideoMode(true);
						}
						else
						{
							setVideoMode(false);
						}
					}
				}
			}
		}
	}
    
    private void onSideBarMainButtonClicked()
	{
		// Each sidebar button expands the tab area with animation, hides the sidebar, toolbar and
		// right panel, and may pick a page.
		onSwitchMTabView(true, false);
		m_TeacherBtnViewController.hideBarView();
		m_MTabTeacherViewController.clearCurrentPageTip();
		hideToolbarView();
		hideLeftRightViews();
	}
	
	private void onSideBarChatButtonClicked()
	{
		onSwitchMTabView(true, false);
		m_MTabTeacherViewController.clickChatView(true);
		m_TeacherBtnViewController.hideBarView();
		hideToolbarView();
		hideLeftRightViews();
	}
	
	private void onSideBarAskButtonClicked()
	{
		onSwitchMTabView(true, false);
		m_MTabTeacherViewController.clickAskQuestionView(true);
		m_TeacherBtnViewController.hideBarView();
		hideToolbarView();
		hideLeftRightViews();
	}
	
	private void onSideBarHandsUpButtonClicked()
	{
		onSwitchMTabView(true, false);
		m_MTabTeacherViewController.clickHandsUpView(true);
		m_TeacherBtnViewController.hideBarView();
		hideToolbarView();
		hideLeftRightViews();
	}
    
    private void onToolBarCloudDocButtonClicked()
    {
        onSwitchMTabView(true, false);
        m_MTabTeacherViewController.clickDocQuickView(true);
        m_TeacherBtnViewController.hideBarView();
        
        hideToolbarView();
        hideLeftRightViews();
    }
    
    private void onToolBarNewWhiteboardButtonClicked()
    {
        hideToolbarView();
		// A whiteboard is added only while logged in; the toolbar hides in either case.
		if(MeetingMgr.getInstance().isMeetingLogined())
		{
			DocManger.getInstance().addWhiteBoard();
		}
    }
    
    private void onToolBarSwitchDocButtonClicked()
    {
		if(MeetingMgr.getInstance().isMeetingLogined())
		{
			// Switching needs at least one document. The toolbar is shown again because the switch
			// button sits on it.
			if(DocManger.getInstance().getDocCount() == 0)
			{
				iMeetingApp.getInstance().showAppTips("当前课堂没有文档内容");
			}
			else
			{
				showToolbarView(isPortraitMode());
				DocManger.getInstance().switchToNextDoc(true);
			}
		}
    }
    
    private void onToolBarCloseDocButtonClicked()
    {
        hideToolbarView();
		if(MeetingMgr.getInstance().isMeetingLogined())
		{
			if(DocManger.getInstance().getDocCount() == 0)
			{
				iMeetingApp.getInstance().showAppTips("当前课堂没有文档内容");
			}
			else
			{
                String strMsg = "是否关闭当前文档？";
                // The confirmation is built on the app's current main activity; confirming closes
                // the active document.
                new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity()).setTitle("提示").setMessage(strMsg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,	int which)
                        {
                        	DocManger.getInstance().closeActiveDoc();
                        }
                    })
                    .setNegativeButton("取消",	new DialogInterface.OnClickListener()
                    {		
                        public void onClick(DialogInterface dialog,	int which)
                        {
                            dialog.cancel();
                        }
                    }).show();
			}
		}
    }
    
    private void onToolBarMoreButtonClicked()
    {
        // Meeting details are saved before DetailedInfoActivity starts, so the new screen can read
        // them.
        MeetingMgr.getInstance().saveMeetingInfoForDetailActivity();
        
        Intent intent = new Intent(this, DetailedInfoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_push_left_in, R.anim.vp_push_left_out);
    }
    
    private void onToolBarCameraButtonClicked()
    {
        showToolbarView(isPortraitMode());
        
        onCameraBtn();
    }
    
    private void onToolBarMicButtonClicked()
    {
		if(MeetingMgr.getInstance().isMeetingLogined())
		{
			showToolbarView(isPortraitMode());
	
			// Mic changes need a logged-in session; 0 is passed through to AudioMgr unchanged.
			AudioMgr.getInstance().onMicButtonClicked(0);
		}
    }
    
    private void onToolBarBackButtonClicked()
    {
        // The toolbar back button matches the hardware back key: leave full screen in landscape,
        // ask to exit in portrait.
        if(isPortraitMode())
        {
            exitMeeting();
        }
        else
        {
            clickExitFullScreenButton();
        }
    }

    private void onToolBarTanmuButtonClicked()
    {
        // Message 20 carries the new tanmu state, the same broadcast sent after login.
        onTanmuSwitchButton();

        // 广播弹幕开关状态
        SyncMgr.getInstance().broadMessage(20, 0, 0, m_bShowTanmuView);
    }
    
    private void onTanmuSwitchButton()
    {
        // Flips the switch and applies it. Type 2 is portrait and 1 landscape, used only while
        // enabled with the tab area collapsed; otherwise type 0 hides both views.
        m_bShowTanmuView=!m_bShowTanmuView;

        int nTanmuType;
        if(m_bShowTanmuView && !m_MTabTeacherViewController.getExpanded())
        {
            if(isPortraitMode())
            {
            	nTanmuType = 2;
                
                m_Tanmu_Portrait_View.setVisibility(View.VISIBLE);
                m_module_tanmu_portrait_box.setVisibility(View.VISIBLE);
                
                m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
                m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
            }
            else
            {
            	nTanmuType = 1;
            	
                m_Tanmu_Portrait_View.setVisibility(View.INVISIBLE);
                m_module_tanmu_portrait_box.setVisibility(View.INVISIBLE);
                
                m_Tanmu_Landscape_View.setVisibility(View.VISIBLE);
                m_module_tanmu_landscape_box.setVisibility(View.VISIBLE);
            }
        }
        else
        {
        	nTanmuType = 0;
        	
            m_Tanmu_Portrait_View.setVisibility(View.INVISIBLE);
            m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
            
            m_module_tanmu_portrait_box.setVisibility(View.INVISIBLE);
            m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
        }
        
        m_TanmuViewController.showHideTanmuView(nTanmuType, m_bShowTanmuView);
        
    }
    
    private void showHideTanmuSurfaceView(boolean bShow)
    {
    	// Acts only with tanmu enabled and in landscape; the portrait views are left alone.
    	if(m_bShowTanmuView)
        {
    		if(!isPortraitMode())
	        {
				if(!bShow)
	            {
	                m_module_tanmu_landscape_box.setVisibility(View.INVISIBLE);
	            	m_Tanmu_Landscape_View.setVisibility(View.INVISIBLE);
	            }
				else
				{
	                m_module_tanmu_landscape_box.setVisibility(View.VISIBLE);
	            	m_Tanmu_Landscape_View.setVisibility(View.VISIBLE);
	            }
	        }
        }
    }
    
    private void hideLeftRightViews()
    {
        // Only the right panel exists to hide.
        if(m_RightViewController.getRightViewVisible())
        {
            m_RightViewController.hideRightView();
        }
    }
    
    private void onDocQuickViewFullScreenButtonClicked()
    {
        clickIntoFullScreenButton();
    }
    
    private void showAskQuesAnsingView(boolean bForceHide)
    {
        // When the ask controller has an answering view to show and bForceHide is false, both
        // containers are emptied and the view goes into the container for the current orientation.
        // Portrait gets 10 dp right padding and -5 dp bottom padding. Otherwise both containers
        // are set to GONE.
        LinearLayout quesLayoutPortrait = (LinearLayout) findViewById(R.id.askquestion_answering_portrait_layout);
        LinearLayout quesLayoutLandscape = (LinearLayout) findViewById(R.id.askquestion_answering_landscape_layout);
        
    	if(m_AskQuestionViewController != null)
        {
    		if(m_AskQuestionViewController.isShowAskQuesTeacherAnsingView() && !bForceHide)
	        {
				quesLayoutPortrait.removeAllViews();
				quesLayoutLandscape.removeAllViews();
				
	            if(isPortraitMode())
	            {	
	                quesLayoutPortrait.setPadding(0, 0, (int) VPUtils.dip2px(10), -(int) VPUtils.dip2px(5));
	            	m_AskQuestionViewController.showAskAnsweringView(quesLayoutPortrait);
	            }
	            else
	            {
	            	m_AskQuestionViewController.showAskAnsweringView(quesLayoutLandscape);
	            }
	        }
	        else
	        {
	            quesLayoutPortrait.setVisibility(View.GONE);
	            quesLayoutLandscape.setVisibility(View.GONE);
	        }
        }
    }
}
