/*
 * Runs the main classroom screen for a student. It hosts the video, document or whiteboard,
 * desktop-share, chat/ask pager, quick exam, vote, test, bullet-comment (tanmu) and
 * tutorial-overlay views. onCreate inflates each module into its container, builds one view
 * controller per module, hands the controllers to the managers and SyncMgr, then starts an async
 * login whose progress and result come back through m_LoginResultHandler. Layout is recomputed by
 * recalcLayout, triggered by global layout passes, orientation changes and video size changes; it
 * dispatches to the portrait or landscape routine, which sizes the main box and calls
 * setVideoDocShowMode. The overlay tool buttons fade in and auto-hide 5 s later, and timer id 100
 * drives the tutorial pages. Exit runs onExit, then leaveMeeting, then finish; onDestroy leaves
 * the meeting itself only if onExit did not.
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
import android.content.res.Configuration;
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
import pelbezo.common.CrashHandler;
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
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivity;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.EvaluateActivity;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.MaskViewMgr;
import pelbezo.imeeting.viewcontroller.MainToolLayout;
import pelbezo.imeeting.viewcontroller.QExamViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.TestViewController;
import pelbezo.imeeting.viewcontroller.UnderstandAnswerViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VoteEditActivity;
import pelbezo.imeeting.viewcontroller.VoteViewController;
import pelbezo.mtmgr.PDU.ReplyNamingPDU;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.vote.VoteMgr;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements SyncMgr.IWindowSync, SyncMgr.IMsgStation, View.OnLayoutChangeListener, IMainActivity {
	/**
	 * Each of these controllers is created once in initViewController during onCreate. Many
	 * methods below dereference them without a null check, so none of those methods may run before
	 * initViewController has completed.
	 */
	private AskQuestionViewController m_AskQuestionViewController;
	private ChatViewController m_ChatViewController;

	private MTabViewController m_MTabViewController;
	private DocViewController m_DocViewController;
	private DownToolViewController m_DownToolViewController;
	private VideoViewController m_VideoViewController;
	private TanmuViewController m_TanmuViewController;
	private QExamViewController m_QExamViewController;
	
	private VoteViewController m_VoteViewController;
	private TestViewController m_TestViewController;
	private UnderstandAnswerViewController m_UnderstandAnswerViewController;

	/**
	 * Screen-bright wake lock. It is acquired in onCreate and onResume and released in onPause and
	 * onDestroy; m_bWklk records whether it is currently held so that each acquire is matched by
	 * one release.
	 */
	private PowerManager.WakeLock m_wklk;

	public int m_nCurrTab = 32872;

	/**
	 * Counts timer-100 ticks that arrive after the login overlay has closed. checkTutorialRun
	 * shows no tutorial page until this count reaches 30.
	 */
	private long m_TimerCounter = 0;

	/**
	 * The meeting tab view is the view watched for soft-keyboard detection. m_keyHeight is one
	 * third of its measured height. Both values stay 0 until the posted runnable in onCreate has
	 * run, and during that time any shrink of the view counts as a keyboard opening.
	 */
	private View m_activityView;
	private int m_activityHeight = 0;
	private int m_keyHeight = 0;

	/**
	 * for the call back.
	 */
	public Handler m_LoginResultHandler = new Handler() {
		// Receives login and mail results from MeetingMgr on the thread that created the activity.
		// msg.arg1 selects the event; for the login-start and login-failed events, a non-zero
		// msg.arg2 means the attempt was a reconnect rather than the first login.
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_OK) {
				iMeetingApp.getInstance().showAppTips("发送邮件成功");
			} else if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_FAIL) {
				iMeetingApp.getInstance().showAppTips("发送邮件失败");
			} else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN) {
				onMainThreadLoginStart(msg.arg2 != 0);
			} else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_OK) {
				onMainThreadLoginFinish();
			} else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_FAILED) {
				// On failure the numeric response code is read from MeetingMgr and placed in the
				// exit reason, together with its text description. The reason switches to the
				// reconnect-failed wording only when arg2 marks a reconnect and the code is
				// non-zero; a code of 0 keeps the login-failed wording.
				int Err = MeetingMgr.getInstance().m_RetInfoData.response;
				iMeetingApp.getInstance().m_strLastExitReason = "登录失败，"
						+ VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err + ")，退出课堂！";
				if (msg.arg2 != 0 && Err != 0) {
					iMeetingApp.getInstance().m_strLastExitReason = "重连失败，"
							+ VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err + ")，退出课堂！";
				}
				// When another app launched this session, the reason is shown in an alert that
				// exits afterwards. Otherwise the screen exits at once through onExit.
				if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
					BaseActivity pCaller = (BaseActivity) iMeetingApp.getInstance().getMainActivity();
					iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, pCaller);
				} else {
					onExit();
				}
			}
		}
	};


	/**
	 * Module views inflated in onCreate. The meeting tab, quick exam, vote and test views are the
	 * ones swapped into the lower box by switchShowController, selected by types 1 to 4. The tanmu
	 * view is looked up in the layout rather than inflated.
	 */
	private View m_Module_MainView = null;
	private View m_Module_VideoView = null;
	private View m_Module_DocView = null;
	private View m_Module_DSView = null;
	private View m_Module_MeetingTabView = null;
	private View m_Module_QExamView = null;
	private View m_Module_QExamView_Land=null;
	private View m_Module_VoteView = null;
	private View m_Module_TestView = null;
	private View m_Module_TutorialView = null;
	private View m_Module_UnderstandAnswerView = null;
	private View m_Module_TanmuView = null;
	
	/**
	 * Containers in the main layout that receive the module views. The mask box also hosts the
	 * layers added by MaskViewMgr.
	 */
	private MainToolLayout m_Main_ButtonView_Box=null;
	private RelativeLayout m_Down_ToolView = null;
	private LinearLayout m_module_videoview_box = null;
	private LinearLayout module_qExamview_box = null;
	private ViewGroup m_main_mask_box=null;
	private LinearLayout m_module_tanmuview_box = null;
	
	private DSViewController m_DSViewController = null;

	/**
	 * Starts true and stays true until login finishes; it becomes true again while a reconnect is
	 * running. While it is set, the toolbar does not fade or auto-hide, hideButtonView does
	 * nothing, and tutorial checks are skipped.
	 */
	private boolean m_bInReLoginView = true;

	/**
	 * Key under which a headset-plug BroadcastReceiver is stored in m_needClearDataMap.
	 * clearDataWhenNoFinish unregisters that receiver during onDestroy.
	 */
	public static final String NeedClearData_HeadsetPlugReceiver="headsetPlugReceiver";
	
	/**
	 * view pager view.
	 */

	private boolean m_bCanDoubleClickScreen = true;

	/**
	 * The chat and ask-question pages live in this pager. Page indexes follow the order in which
	 * setViewPager adds them to m_ChatAskList.
	 */
	private CustomViewPager m_ChatAskPager = null;
	private List<View> m_ChatAskList = new ArrayList<View>();
	private PagerAdapter m_ChatAskAdapter = null;
	private View m_Pager_ChatView = null;
	private View m_Pager_AskQuestionView = null;

	/**
	 * Animation selectors for switchShowAnim. Each value loads one push-up or push-down animation
	 * resource.
	 */
	public static final int ANIM_UP_IN = 1;
	public static final int ANIM_UP_OUT = 2;
	public static final int ANIM_DOWN_IN = 3;
	public static final int ANIM_DOWN_OUT = 4;
	
	/**
	 * Chooses the desktop-share view over the document view, but only while desktop sharing is
	 * active. When sharing is off, the document view is shown regardless of this flag.
	 */
	private boolean m_bShowDeskShareView = false;
	/**
	 * The user's bullet-comment switch. onCreate loads it from the "useDanmu" preferences, and
	 * leaveMeeting writes it back only if it changed.
	 */
	private boolean m_bShowTanmuView = true;

	private Map<String,Object> m_needClearDataMap=new HashMap<String,Object>();
	// 新手引导图片
	public static final int TutorialType_NONE 			= 	0x0000;
	/**
	 * The tutorial types are single bits. m_nTutorialType holds the bits of pages already seen, so
	 * 15 (1|2|4|8) means all four are done. The value is persisted in "first_pref" under
	 * "TutorialType".
	 */
	public static final int TutorialType_VIDEO 			= 	0x0001;
	public static final int TutorialType_DOC_OPERATE 	= 	0x0002;
	public static final int TutorialType_ATTANTION 		= 	0x0004;
	public static final int TutorialType_DOC_FREEOPERATE= 	0x0008;
	public int m_nTutorialType = TutorialType_NONE;
	
	/**
	 * Highlight overlays inside the tutorial view. They are invalidated after layout or video-mode
	 * changes so that they redraw around the views they point at.
	 */
	private HighlightImageView m_videoHighlightImg = null;
	private HighlightImageView m_docHighlightImg = null;
	private HighlightImageView m_docFreeOperateHighlightImg = null;
	private HighlightImageView m_attentionHighlightImg = null;

	/**
	 * Puts the screen into the login-in-progress state. It closes all dialogs, clears any local
	 * quick test, and covers the screen with a loading animation that consumes touches. It also
	 * hides the tanmu view and shows the toolbar without fades or auto-hide, because
	 * m_bInReLoginView is now set.
	 */
	public void onMainThreadLoginStart(boolean bReconn) {
		VPLog.logI("onMainThreadLoginStart bReconn=%b",bReconn);
		endAllDialogs();
		FastTestMgr.getInstance().closeTestLocal(); //清空试题
		
		RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
		// The overlay container is emptied first so that repeated reconnects do not stack several
		// loading views on top of each other.
		reconnection.removeAllViews();
		reconnection.setVisibility(View.VISIBLE);
		m_bInReLoginView = true;
		
		showHideTanmuSurfaceView(false);

		LoginAnimView loading_page = new LoginAnimView(this, R.id.main_reconnection);
		loading_page.initFlater();
		loading_page.startAnim();

		// On a reconnect, the video and desktop-share managers are told before the new loading
		// text is shown.
		if (bReconn) {
			VideoMgr.getInstance().onReconnect();
			DesktopShareMgr.getInstance().onReconnect();
			loading_page.setText("正在重连，请稍候...");
		} else {
			loading_page.setText("正在登录课堂，请稍候...");
		}
		reconnection.addView(loading_page.getLoginAnimView());

		// Returning true consumes every touch, so the classroom views underneath cannot be used
		// while login is in progress.
		reconnection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		showButtonView();
	}

	/**
	 * Removes the loading overlay and clears the login flag. The toolbar auto-hide posted here is
	 * immediately replaced by showButtonView, which removes the pending runnable and posts a fresh
	 * 5-second one now that the flag is false.
	 */
	public void onMainThreadLoginFinish() {
		RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
		if (reconnection != null) {
			reconnection.setVisibility(View.GONE);
			m_bInReLoginView = false;
			m_buttonHideHandler.postDelayed(m_buttonHideRunnable, 5000L);
			showHideTanmuSurfaceView(true);
			showButtonView();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. The app singleton learns about this activity before
		// startInital runs. Screen metrics go into DocUtil before any layout. Controllers are
		// built only after their views are inflated. Managers receive the controllers before login
		// starts, and login runs last so that its handler finds every view ready.
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");

		// The login details are checked before anything else is set up.
		MeetingMgr.getInstance().checkLoginInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		int memClass = activityManager.getMemoryClass(); 
		int memLargeClass = activityManager.getLargeMemoryClass();
		VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass,memLargeClass);
		
		iMeetingApp.getInstance().m_pMainActivity = this;
		iMeetingApp.getInstance().startInital();
		// sounds of random pick, race and praise
		VPSoundEffectPlayerMgr.getInstance().init(this);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
		if (!m_bWklk) {
			m_wklk.acquire();
			m_bWklk = true;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// DocUtil keeps the screen size in pixels in static fields. They are written here, before
		// any document view is created.
		DocUtil.m_iWidth = dm.widthPixels;
		DocUtil.m_iHeight = dm.heightPixels;

		setContentView(R.layout.vp_main);

		LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		RelativeLayout module_tutorial = (RelativeLayout) findViewById(R.id.module_tutorial);
		m_Module_MainView = View.inflate(this, R.layout.module_mainview, null);
		m_Module_MeetingTabView = View.inflate(this, R.layout.meetingtabview, null);
		m_Module_QExamView = View.inflate(this, R.layout.fast_test, null);
		m_Module_QExamView_Land= View.inflate(this, R.layout.fast_test_hd, null);
		m_Module_VoteView = View.inflate(this, R.layout.classvoteview, null);
		m_Module_TestView = View.inflate(this, R.layout.classtestview, null);
		m_Module_VideoView = View.inflate(this, R.layout.module_videoview, null);
		m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
		m_Module_UnderstandAnswerView=View.inflate(this, R.layout.understand_answer, null);
		module_mainview_box.removeAllViews();

		module_mainview_box.addView(m_Module_MainView);
		
		//读取配置文件,配置文件保存了上次运行APP的版本和新手向导的设置
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);			
		String LastVersion = preferences.getString("LastVersion", "无限宝版本");
		String CurrentVersion =VPUtils.getAppVersionCode(this);
		//如果版本改变了，则新手向导部分需要重新启动，会设置TutorialType
		if(LastVersion.compareTo(CurrentVersion)!=0)
		{
			SharedPreferences.Editor editor = preferences.edit();  
			editor.putInt("TutorialType", TutorialType_NONE);  	
			editor.putString("LastVersion", CurrentVersion);
	        editor.commit();  	
		}
		
		// 读取配置文件中新手向导信息
		m_nTutorialType = preferences.getInt("TutorialType", TutorialType_NONE);  		
        //新手向导
		LayoutInflater layoutInflater = getLayoutInflater();
		m_Module_TutorialView = layoutInflater.inflate(R.layout.tutorial, module_tutorial, false);
		module_tutorial.removeAllViews();
		module_tutorial.addView(m_Module_TutorialView);
		
		//都显示过，就不需要显示了
		if(m_nTutorialType!=15)
		{
			module_tutorial.setVisibility(View.VISIBLE);		
			setTutorialTouchListener();
		}
		
		//聊天和问题ViewPager 初始化
		m_ChatAskPager = (CustomViewPager)m_Module_MeetingTabView.findViewById(R.id.chataskviewpager);
		// The pages are inflated without attaching them to the pager. setViewPager later adds them
		// to the pager's list and to the pager itself.
		m_Pager_ChatView = layoutInflater.inflate(R.layout.chatpagerview, m_ChatAskPager,false);
		m_Pager_AskQuestionView = layoutInflater.inflate(R.layout.askpagerview, m_ChatAskPager,false);

		m_module_videoview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_videoview_box);
		LinearLayout module_docview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_docview_box);
		module_qExamview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_exam_box);
		LinearLayout module_deskshareview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_deskshareview_box);
		m_Module_DSView = layoutInflater.inflate(R.layout.dv_deskshareview, module_deskshareview_box, false);

		//底部工具栏
		m_Main_ButtonView_Box = (MainToolLayout) m_Module_MainView.findViewById(R.id.module_buttonview_box);
		// The tool layout must be initialised here, because initViewController and
		// initMainToolLayout attach click listeners to buttons found inside it.
		m_Main_ButtonView_Box.init();

		//弹幕
		m_module_tanmuview_box = (LinearLayout) findViewById(R.id.module_tanmu_landscape_view_box);
		m_Module_TanmuView = findViewById(R.id.module_tanmu_landscape_view);
        
		SharedPreferences preferencesTanmu = getSharedPreferences("useDanmu", MODE_PRIVATE);
		boolean bShowTanmu = preferencesTanmu.getBoolean("showTanmu", true);
		m_bShowTanmuView = bShowTanmu;

		m_Down_ToolView = (RelativeLayout)findViewById(R.id.down_toolbtn_view);
		m_main_mask_box=(ViewGroup)findViewById(R.id.main_mask_box);
		m_module_videoview_box.removeAllViews();
		m_module_videoview_box.addView(m_Module_VideoView);

		module_docview_box.removeAllViews();
		module_docview_box.addView(m_Module_DocView);

		module_qExamview_box.removeAllViews();
		// The landscape quick-exam layout goes into the strip inside the main view. The portrait
		// layout, fast_test, is only shown in the lower box through switchShowController(2).
		module_qExamview_box.addView(m_Module_QExamView_Land);
		
		RelativeLayout.LayoutParams params;
		m_main_mask_box.removeAllViews();
		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// The understand-answer view fills the mask box. MaskViewMgr then adds its own class
		// layers to the same box.
		m_main_mask_box.addView(m_Module_UnderstandAnswerView,params);
		// the layers of roll call, random pick, race and praise fade in and out in this box
		MaskViewMgr.getInstance().setViewBox(m_main_mask_box);
		MaskViewMgr.getInstance().addClassLayers(this);

		
		// The exam strip is 66 dp high on screens shorter than 667 dp, otherwise 90 dp. For
		// example, at density 2 the limit is 1334 px, so a 1280 px tall screen gets a 132 px
		// strip.
		int MinHeight = (int) VPUtils.dip2px(667f);		
		RelativeLayout.LayoutParams lpQExam = (RelativeLayout.LayoutParams)module_qExamview_box.getLayoutParams();  
		if(dm.heightPixels < MinHeight)
		{
			lpQExam.height = (int)VPUtils.dip2px(66f);
		}
		else
		{
			lpQExam.height = (int)VPUtils.dip2px(90f);
		}
		module_qExamview_box.setLayoutParams(lpQExam); 	
		// The strip is visible only in full-screen mode; otherwise it is removed from layout.
		if(m_bInFullScreenMode)
		{
			module_qExamview_box.setVisibility(View.VISIBLE);
		}
		else
		{
			module_qExamview_box.setVisibility(View.GONE);
		}

		module_deskshareview_box.removeAllViews();
		module_deskshareview_box.addView(m_Module_DSView);
		
		RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.module_full_view);
		// The static tutorial view is set before the highlight views below are configured with
		// their parent and target boxes.
		HighlightImageView.setTutorialView(m_Module_TutorialView);


		// 视频高亮
		m_videoHighlightImg = (HighlightImageView) m_Module_TutorialView
				.findViewById(R.id.Highlight_video);		
		m_videoHighlightImg.setParentView(mainlayout);
		m_videoHighlightImg.setVideoviewBox(m_module_videoview_box);
		m_videoHighlightImg.setVideoView(m_Module_VideoView);
		
		// 白板 文档高亮
		m_docHighlightImg = (HighlightImageView) m_Module_TutorialView
				.findViewById(R.id.doc_tutorial_text);		
		m_docHighlightImg.setDocviewBox(module_docview_box);
		m_docFreeOperateHighlightImg = (HighlightImageView) m_Module_TutorialView
				.findViewById(R.id.doc_tutorial_freeoperate_text);
		m_docFreeOperateHighlightImg.setParentView(m_Module_TutorialView);
		m_docFreeOperateHighlightImg.setDocviewBox(module_docview_box);

		// 注意事项、设置、帮助
		m_attentionHighlightImg = (HighlightImageView) m_Module_TutorialView
				.findViewById(R.id.Highlight_attantion);	

		//初始化视频和UI模式
		switchShowController(1);
		this.initViewController();
		this.setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
		
		this.setViewPager();
		
		// 用于判断软键盘的弹出与隐藏
		m_activityView = m_Module_MeetingTabView;
		// The keyboard threshold is a third of the tab view height, measured after the first
		// layout pass (before it getHeight returns 0).
		m_activityView.post(new Runnable() {
			@Override
			public void run() {
				m_activityHeight = m_activityView.getHeight();
				m_keyHeight = m_activityHeight / 3;
			}
		});

		DocManger.getInstance().setAct(this);

		// Each manager receives its view controller so that network events can update the matching
		// view.
		FastTestMgr.getInstance().setVC(m_QExamViewController);
		FastTestMgr.getInstance().setUnderstandVC(m_UnderstandAnswerViewController);
		
		VoteMgr.getInstance().setVC(m_VoteViewController);
		CTestMgr.getInstance().setVC(m_TestViewController);
		ChatMgr.getInstance().setVC(m_ChatViewController);
		AskQuestionMgr.getInstance().setVC(m_AskQuestionViewController);

		// Registering for window sync and broadcast messages routes the SyncMgr callbacks below to
		// this activity. unRegister removes both registrations in onDestroy.
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);
		AudioMgr.getInstance();
		VideoMgr.getInstance();
		// The forced layout runs before the toolbar is set up and shown, so that the main box
		// already has its pixel size when the video corner is computed.
		recalcLayout(true);
		initMainToolLayout();//初始化主工具栏
		onButtonViewClicked(); // 显示工具按钮
		m_DownToolViewController.setDensity(this.getResources().getDisplayMetrics().density);
		
		MeetingMgr.getInstance().startInital();
		login();
		
		// When the activity starts in sensor-landscape orientation, entering full screen is posted
		// so that it runs after onCreate has returned and the views exist.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			new Handler().post(new Runnable() {
				public void run() {
					clickIntoFullScreenButton();
					recalcLayout_Landscape(true);
				}
			});
		}

	}

	/**
	 * Sets up the action bar. The tanmu button shows the saved switch state, touches on the bar
	 * are consumed so they do not reach views behind it, and four click handlers are attached.
	 */
	private void initMainToolLayout()
	{
		int state=m_bShowTanmuView ? 1:0;
		m_Main_ButtonView_Box.setTanmuBtnState(state);
		m_Main_ButtonView_Box.updateActionbarButtons(43);
		RelativeLayout actionBarContainer = (RelativeLayout) m_Main_ButtonView_Box.findViewById(R.id.actionBarContainer);
		actionBarContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// In landscape the back button leaves full screen. In portrait it asks to exit, but at
		// most once per second, and not within 2 s of the last orientation layout. For example,
		// after a layout at tick 10000, a tap at 11500 returns early; m_lastBackTickcount is still
		// updated, so another tap before 12500 is also ignored.
		m_Main_ButtonView_Box.setBackBtnListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						clickExitFullScreenButton();
					} else {
						if (VPUtils.timeGetTime() - m_lastBackTickcount >= 1000) {
							m_lastBackTickcount = VPUtils.timeGetTime();
							// 防止误点退出会议
							if (VPUtils.timeGetTime() - m_lastFullscreenChangeTickcount < 2000) {
								return;
							}
							exitMeeting();
						}
					}

				}
			}
		);
		
		m_Main_ButtonView_Box.setMoreBtnListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the detail page is debounced to once per 4 s. The same
					// m_lastMoreTickcount also gates showVoteEditPage, so opening either one
					// blocks the other for 4 s.
					if (VPUtils.timeGetTime() - m_lastMoreTickcount >= 4000) {
						m_lastMoreTickcount = VPUtils.timeGetTime();
						// The meeting info is saved before DetailedInfoActivity starts.
						MeetingMgr.getInstance().saveMeetingInfoForDetailActivity();
						Intent intent = new Intent(MainActivity.this, DetailedInfoActivity.class);
						MainActivity.this.startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.vp_push_left_in,R.anim.vp_push_left_out);
					}
				}
			}
		);
		
		m_Main_ButtonView_Box.setEvaluateBtnListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The evaluate page has its own 4-second debounce timestamp.
					if (VPUtils.timeGetTime() - m_lastEvaluateTickcount >= 4000) {
						m_lastEvaluateTickcount = VPUtils.timeGetTime();
						Intent intent = new Intent(MainActivity.this, EvaluateActivity.class);
						MainActivity.this.startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.vp_push_left_in,
								R.anim.vp_push_left_out);
					}
				}
			}
		);
	
		m_Main_ButtonView_Box.setTanmuBtnListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tanmu switch is toggled first, then the button state is synced from the
					// new flag (1 for shown, 0 for hidden).
					onTanmuSwitchButton();
					int state=m_bShowTanmuView ? 1:0;
					m_Main_ButtonView_Box.setTanmuBtnState(state);
				}
			}
		);
	}
	
	/**
	 * Builds every view controller on its module view; chat, ask-question and tab controllers
	 * share the meeting tab view. On the document, desktop-share and video views, a single tap
	 * toggles the toolbar and a double tap toggles full screen. A global-layout listener then
	 * calls recalcLayout(false) on every layout pass.
	 */
	private void initViewController() {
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
		//问题：
		m_AskQuestionViewController = new AskQuestionViewController();
		m_AskQuestionViewController.initOnCreate(m_Module_MeetingTabView);
		
		m_UnderstandAnswerViewController = new UnderstandAnswerViewController();
		m_UnderstandAnswerViewController.initOnCreate(m_Module_UnderstandAnswerView);
		
		m_TanmuViewController = new TanmuViewController();
		// The tanmu controller gets null as its first argument and the landscape tanmu view as its
		// second.
		m_TanmuViewController.initOnCreate(null, m_Module_TanmuView);

		m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				iMeetingApp.getInstance().hideAllInputs();
				onButtonViewClicked();
				// Returning false reports the tap as not consumed, after the inputs are hidden and
				// the toolbar has been toggled.
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				iMeetingApp.getInstance().hideAllInputs();
				onButtonViewDoubleClicked();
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

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				iMeetingApp.getInstance().hideAllInputs();
				onButtonViewDoubleClicked();
				return false;
			}
		});

		m_VideoViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// 只有在显示视频时才响应单击
				if (m_VideoViewController.isLocalVideoViewShowed() || m_VideoViewController.isRemoteVideoViewShowed()
						|| m_VideoViewController.isVideoOnly()) {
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
		// Chat and ask-question events reach the tab UI through the tab controller's callback
		// object.
		m_ChatViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());
		m_AskQuestionViewController.setITabViewCallBack(m_MTabViewController.getTabViewCallBack());

		ViewTreeObserver viewTreeObserver = this.getWindow().getDecorView().getViewTreeObserver();
		// This listener fires on every layout pass of the window. recalcLayout(false) does the
		// full relayout only when the screen size or the toolbar position has changed, so the
		// layouts it causes do not keep re-triggering it.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				MainActivity.this.recalcLayout(false);
			}
		});

		// The four overlay buttons share one dispatcher that branches on the clicked view's id.
		setClickListen(R.id.button_intofullscreen, m_Main_ButtonView_Box);
		setClickListen(R.id.button_exitfullscreen, m_Main_ButtonView_Box);
		setClickListen(R.id.button_intodeskshare, m_Main_ButtonView_Box);
		setClickListen(R.id.button_intodocview, m_Main_ButtonView_Box);
		
	}


	
	/**
	 * Page indexes come from the order pages are added: chat gets 0, and ask-question gets 1
	 * unless the session is one-to-one. In one-to-one mode only the chat page exists, the adapter
	 * reports a count of 1, and m_Val_PAGE_ASKMODE is left unchanged.
	 */
	private void setViewPager() {
		int nValue = 0;
		m_ChatAskList.add(m_Pager_ChatView);
		m_MTabViewController.m_Val_PAGE_CHATMODE = nValue++;
		
		if(!GlobalSetting.getInstance().isOneToOneMode())
		{
			m_ChatAskList.add(m_Pager_AskQuestionView);
			m_MTabViewController.m_Val_PAGE_ASKMODE = nValue++;
		}
		m_ChatAskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				int postion = arg0;
				// Page selection is mapped back to the tab controller, so swiping the pager
				// selects the matching tab.
				if(postion==m_MTabViewController.m_Val_PAGE_CHATMODE)
				{
					m_MTabViewController.clickChatView(true);
				}
				else if(postion==m_MTabViewController.m_Val_PAGE_ASKMODE)
				{
					m_MTabViewController.clickAskQuestionView(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The underline follows the swipe: position 0 with offset 0.5 means halfway from
				// the chat page to the ask page.
				LineDrawView lineview = (LineDrawView)m_Module_MeetingTabView.findViewById( R.id.chat_ask_underline);
                lineview.setOffset(arg0, arg1);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});	
		
	    // The pages are fixed views added directly to the pager. instantiateItem only makes a page
	    // visible and returns it, and destroyItem only hides it, so no page is ever detached.
	    // isViewFromObject can compare by identity because the item object is the page view
	    // itself.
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
	    for(int i=0;i<m_ChatAskList.size();i++)
	    {
		    m_ChatAskPager.addView(m_ChatAskList.get(i));
	    }
	}
	@Override
	public CustomViewPager getChatCustomViewPager()
	{
		return m_ChatAskPager;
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

	/**
	 * This screen has none of the following views or controllers, so these IMainActivity members
	 * return null; callers receive null from them.
	 */
	@Override
	public View getUserListViewPager()
	{
		return null;
	}

	@Override
	public View getHandsUpViewPager()
	{
		return null;
	}

	@Override
	public View getClassTestViewPager()
	{
		return null;
	}

	@Override
	public DocQuickViewController getDocQuickViewController(){
		return null;
	}
	
	@Override
	public MTabTeacherViewController getMTabTeacherViewController(){
		return null;
	}

	@Override
	public View getDocQuickViewPager()
	{
		return null;
	}

	/**
	 * Maps the down, up and move action codes to their names; any other action gives an empty
	 * string.
	 */
	private String getActionName(int action) {
		String name = "";
		switch (action) {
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

	/**
	 * The menu is cleared before the base class prepares it, so no items added earlier remain.
	 * Returning true still lets the menu be displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	// 捕获返回键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves full screen if it is active, otherwise it asks whether to exit. The method
		// does not call super and returns false for every key code.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (m_bInFullScreenMode) {
				clickExitFullScreenButton();
				break;
			}
			exitMeeting();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Set when the user confirms exit, before either the evaluation page opens or onExit runs.
	 */
	private boolean m_isExit = false;

	public boolean isExitMeeting() {
		return m_isExit;
	}

	/**
	 * Evaluation state is kept in a preferences file named after the meeting id, e.g. "123". A
	 * lesson counts as evaluated only when the stored timesID and webUserId strings equal the
	 * current values and the stored "evaluate" int is non-zero. A stored timesID of "5" while the
	 * current one is 6 gives false.
	 */
	public boolean isEvaluated() {
		// 判断本次课是否已经评价过
		int meetingID = MeetingMgr.meetingID();
		String strSection = String.valueOf(meetingID);
		SharedPreferences preferences = getSharedPreferences(
				strSection, Context.MODE_PRIVATE);

		short timesID = MeetingMgr.timesID();
		String strTimesID = preferences.getString("timesID", "");
		if (strTimesID.compareTo(String.valueOf(timesID)) != 0) {
			return false;
		}
		long webUserID = MeetingMgr.myWebUserID();
		String strUserID = preferences.getString("webUserId", "");
		if (strUserID.compareTo(String.valueOf(webUserID)) != 0) {
			return false;
		}
		int iEvaluate = preferences.getInt("evaluate", 0);
		return iEvaluate != 0;
	}

	/**
	 * The prompt asks to evaluate and exit only when an evaluation URL is configured and this
	 * lesson is not yet evaluated. On confirm, that case opens EvaluateActivity instead of
	 * leaving; otherwise onExit runs. Cancel just closes the dialog.
	 */
	public void exitMeeting() {
		String strMsg = "是否评价并退出课堂？";
		String strURL = GlobalSetting.getInstance().m_strEvaluateURL;
		if (strURL.isEmpty() || isEvaluated()) {
			strMsg = "是否退出课堂？";
		}
		final Activity activity = this;
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 如果通知栏存在则删除
						iMeetingApp.getInstance().deleteNotifyBar(activity);
						m_isExit = true;

						if (strURL.isEmpty() || isEvaluated()) {
							onExit();
						} else {
							Intent intent = new Intent(MainActivity.this, EvaluateActivity.class);
							MainActivity.this.startActivity(intent);
							MainActivity.this.overridePendingTransition(R.anim.vp_push_left_in,R.anim.vp_push_left_out);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Looks up a Button by id under the given parent view and attaches the shared dispatcher. A
	 * click on any other id does nothing.
	 */
	public void setClickListen(int id, View nView) {
		Button btn = (Button) nView.findViewById(id);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.button_intofullscreen) {
					clickIntoFullScreenButton();
				} else if (i == R.id.button_exitfullscreen) {
					clickExitFullScreenButton();
				} else if (i == R.id.button_intodeskshare) {
					clickIntoDeskShare();
				} else if (i == R.id.button_intodocview) {
					clickIntoDocView();
				}
			}
		});
	}

	/**
	 * Posts a forced relayout to run after resume and starts watching the tab view for keyboard
	 * changes. It re-acquires the wake lock released in onPause and exits when no server address
	 * is set. It then resumes the camera and video rendering and restarts the desktop-share timer
	 * if sharing is active.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		recalcLayoutPost();
		if (m_activityView != null) {
			m_activityView.addOnLayoutChangeListener(this);
		}
		VPLog.logI(" Start");

		if (!m_bWklk) {
			m_wklk.acquire();
			m_bWklk = true;
		}
		if ((MeetingMgr.serverDomainOrIP() == null || MeetingMgr.serverDomainOrIP().isEmpty())) {
			onExit();
		}
		
		//恢复手机控制摄像头和画面刷新
		if(m_VideoViewController!=null)
		{
			m_VideoViewController.checkNeedResumeCamera();
			m_VideoViewController.checkNeedResumeVideoRender();
		}
		if(DesktopShareMgr.getInstance().isDesktopSharing())
		{
			DesktopShareMgr.getInstance().startDSTimer();
		}
		
		VPLog.logI(" Done");
	}

	/**
	 * Mirrors onResume: the desktop-share timer stops and the wake lock is released while the
	 * screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		VPLog.logI(" Start");
		DesktopShareMgr.getInstance().stopDSTimer();
		if (m_bWklk) {
			m_wklk.release();
			m_bWklk = false;
		}
		VPLog.logI(" Done");
	}

	@Override
	public Handler getLoginResultHandler() {
		return m_LoginResultHandler;
	}

	/**
	 * Starts an asynchronous login; progress and the result arrive as messages on
	 * m_LoginResultHandler.
	 */
	public boolean login() {
		VPLog.logI("Login");
		return MeetingMgr.getInstance().loginAsync(m_LoginResultHandler);
	}

	private boolean m_bIsKickouting = false;

	/**
	 * Only the first kick-out acts; the flag is never cleared, so later calls are ignored. The
	 * exit alert reads m_strLastExitReason after setKickoutInfo(nReason) has run.
	 */
	@Override
	public void kickout(int nReason) {
		if (!m_bIsKickouting) {
			m_bIsKickouting = true;
			iMeetingApp.getInstance().setKickoutInfo(nReason);
			if (VPWebLoginMgr.getInstance().m_b3rdAppCall) {
				iMeetingApp.getInstance().alertWithExit(iMeetingApp.getInstance().m_strLastExitReason, this);
			} else {
				onExit();
			}
		}
	}

	/**
	 * Roll-call state. The dialog reference is non-null while the prompt is open. The start time
	 * gives the seconds reported on answer. The last-answer time keeps replies at least 5 s apart.
	 * The timeout runnable answers on the user's behalf if the dialog is still open when the wait
	 * time ends.
	 */
	private DialogInterface m_RollcallDlg = null;
	private long m_nLastRollcallStartTime = 0;
	private long m_nLastRollCallAnswerTime = 0;
	Handler m_pRollcallTimeoutHandler = new Handler();
	Runnable m_pRollcallTimeoutRunnable = new Runnable() {
		@Override public void run() {
			// The timeout sends a reply only if the dialog is still open, meaning the user has not
			// confirmed. rollcall resets the last-answer time to 0, so the 5-second gap check
			// passes for the first reply of each roll call.
			long nowTime = VPUtils.getTickCount();
			if (m_RollcallDlg != null) {
				m_RollcallDlg.dismiss();
				m_RollcallDlg = null;
				if (nowTime - m_nLastRollCallAnswerTime > 5000) {
					m_nLastRollCallAnswerTime = nowTime;
					ReplyNamingPDU pdu = new ReplyNamingPDU();
					pdu.dwUserID = MeetingMgr.myUserID();
					// On timeout the time field is sent as (byte)-1, while a confirm sends the
					// elapsed whole seconds.
					pdu.bTime = (byte)-1;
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

	@Override @SuppressLint("NewApi")
	public void rollcall(int nWaitTime) {
		endAllDialogs();

		m_nLastRollcallStartTime = VPUtils.getTickCount();
		m_nLastRollCallAnswerTime = 0;
		m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
		m_pRollcallTimeoutHandler.postDelayed(m_pRollcallTimeoutRunnable, nWaitTime);

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("点名")
				.setMessage("老师正在点名，请点击确认签到！").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						long nowTime = VPUtils.getTickCount();
						dialog.dismiss();
						
						// The pending timeout is removed before the reply is sent, so one roll
						// call cannot produce both a confirm and a timeout reply.
						if (m_pRollcallTimeoutHandler != null) {
							m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
						}
						if (m_RollcallDlg != null) {
							m_RollcallDlg = null;
							if (nowTime - m_nLastRollCallAnswerTime > 5000) {
								m_nLastRollCallAnswerTime = nowTime;
								ReplyNamingPDU pdu = new ReplyNamingPDU();
								pdu.dwUserID = MeetingMgr.myUserID();
								// Elapsed whole seconds, e.g. a start at 100000 ms and a confirm
								// at 112400 ms gives 12. The byte cast wraps values above 127, so
								// 200 s is sent as -56.
								pdu.bTime = (byte)((nowTime - m_nLastRollcallStartTime)/1000);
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
		m_RollcallDlg = build.show();
	}

	/**
	 * Window-sync and broadcast callbacks from SyncMgr are accepted but ignored on this screen.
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
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID) {

	}

	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {

	}

	@Override
	protected void onStart() {
		VPLog.logI("Start");
		super.onStart();
		VPLog.logI("Done");
	}

	@Override
	protected void onRestart() {
		VPLog.logI("Start");
		super.onRestart();
		VPLog.logI("Done");
	}

	@Override
	protected void onStop() {
		VPLog.logI("Start");
		super.onStop();
		VPLog.logI("Done");
	}

	/**
	 * Releases the wake lock, stops the desktop-share timer, unregisters from SyncMgr and the chat
	 * and tab controllers, removes the notification and unregisters the headset receiver. If
	 * onExit has not already left the meeting, it leaves now without closing dialogs.
	 */
	@Override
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
		{
			leaveMeeting(false);
		}
		VPLog.logI("Done");
	}

	// 注销仍在注册中的耳机插拔广播接收器
	private void clearDataWhenNoFinish()
	{
		// Unregisters the headset receiver stored in the map and clears the entry. Any exception,
		// for example from unregistering a receiver that is not registered, is logged and does not
		// stop onDestroy.
		try {
			BroadcastReceiver br=(BroadcastReceiver)m_needClearDataMap.get(NeedClearData_HeadsetPlugReceiver);
			if(br!=null)
			{
				unregisterReceiver(br);
				setNeedClearData(NeedClearData_HeadsetPlugReceiver,null);
			}
		} catch (Exception e) {
			VPLog.logE(e.getMessage());
		}
	}

	private void unRegister() {
		SyncMgr.getInstance().unRegisterWindowSync(this);
		SyncMgr.getInstance().unRegisterMsgStation(this);
		m_ChatViewController.unRegister();
		m_MTabViewController.unRegister();
	}

	/**
	 * The existing notification is removed first, so the new text replaces it instead of adding a
	 * second entry.
	 */
	@Override
	public void alertWarning(String stringData) {
		iMeetingApp.getInstance().deleteNotifyBar(this); // 如果还存在则删除重新提示
		iMeetingApp.getInstance().showNotifyBar(stringData);
		
	}

	/**
	 * Only timer id 100 is handled; any other id is ignored. Each tick advances the tutorial
	 * check, animates the voice indicator while the microphone is open, and lets the video
	 * controller run its own tick.
	 */
	@Override
	public void onTimer(int timerID) {
		if (timerID == 100) {
			checkTutorialRun();//新手引导开启
			if(m_MTabViewController!=null && m_MTabViewController.isMICOpen())
			{
				m_MTabViewController.showVoiceSearchAnim();
			}
			if (m_VideoViewController != null) {
				// Local video shown in video-only mode is switched back to the corner layout on
				// each tick, so local video never stays full screen for longer than one tick.
				if(m_VideoViewController.isLocalVideoViewShowed()  && m_VideoViewController.isVideoOnly())
				{
					VPLog.logI("LocalVideoView (!VideoCorner)->VideoCorner");
					m_bNeedRecalcLayout=true;
					setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
				}
				m_VideoViewController.onTimer();
			}

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 102 deletes the app's temporary files and shows how many were removed. The result
		// of the base class is returned for every item.
		case 102:
			int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
			String strText = String.format("已删除了%d个临时文件", nDeleteCount);
			iMeetingApp.getInstance().showAppTips(strText);
			break;
		case 103:
			String str=null;
			str.getBytes();
			break;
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
	
	public AskQuestionViewController getAskQuestionViewController() {
		return m_AskQuestionViewController;
	}

	@Override
	public MTabViewController getMTabViewController() {
		return m_MTabViewController;
	}

	@Override
	public TanmuViewController getTanmuViewController() {
		return m_TanmuViewController;
	}

	@Override
	public void showAppTips(String strText) {
		iMeetingApp.getInstance().showAppTips(strText);
	}

	/**
	 * Notifications are drawn by MaskViewMgr in the mask box set up in onCreate.
	 */
	@Override
	public void showNotify(int nType, Object objData) {
		MaskViewMgr.getInstance().showNotify(nType, objData);
	}

	/**
	 * The closed panel always animates out downward. Only if it was the current panel does the
	 * meeting tab page animate back in and become current; otherwise only the closing animation
	 * plays.
	 */
	@Override
	public void closeShowController(int showViewType) {
		switchShowAnim(showViewType,ANIM_DOWN_OUT);
		if(m_currentShowViewType == showViewType)
		{
			switchShowAnim(1,ANIM_DOWN_IN);
			switchShowController(1);
		}
	}

	@Override
	public boolean isFullScreenMode() {
		return m_bInFullScreenMode;
	}
	private int m_currentShowViewType = 0;
	/**
	 * Types 1 to 4 select the panel, and any other value falls back to type 1. Type 2 re-binds the
	 * quick exam controller to the portrait layout, because showQExamController binds it to the
	 * landscape strip. Types 3 and 4 leave full screen; type 3 plays no entry animation here,
	 * because onVoteButtonClicked plays it.
	 */
	@Override
	public void switchShowController(int showViewType) {
		// 1:课堂页 2:快速测验 3:投票 4:测试
		m_currentShowViewType = showViewType;
		if (showViewType == 1) {
			switchShowController(m_Module_MeetingTabView);
		} else if (showViewType == 2) {
			iMeetingApp.getInstance().hideSoftInput();
			m_QExamViewController.initOnCreate(m_Module_QExamView);	
			switchShowAnim(showViewType,ANIM_UP_IN);
			switchShowController(m_Module_QExamView);
			m_DownToolViewController.setToolBtnQExamShowHide(true);
		} else if (showViewType == 3) {
			iMeetingApp.getInstance().hideSoftInput();
			switchShowController(m_Module_VoteView);
			exitFullScreen();
		} else if (showViewType == 4) {
			iMeetingApp.getInstance().hideSoftInput();
			switchShowAnim(showViewType,ANIM_UP_IN);
			switchShowController(m_Module_TestView);
			exitFullScreen();
		}
		else {
			m_currentShowViewType = 1;
			switchShowController(m_Module_MeetingTabView);
		}
	}

	/**
	 * Loads the animation for nAnimType and starts it on the panel for showViewType; an unknown
	 * panel type animates the meeting tab view.
	 */
	public void switchShowAnim(int showViewType, int nAnimType)
	{
		Animation switchShowAnim = null;
		
		if(ANIM_UP_IN == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_up_in);
		}
		else if(ANIM_UP_OUT == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_up_out);
		}
		else if(ANIM_DOWN_IN == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_down_in);
		}
		else if(ANIM_DOWN_OUT == nAnimType)
		{
			switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.vp_push_down_out);
		}
		
		View showView = null;
		if(showViewType == 1)
		{
			showView = m_Module_MeetingTabView;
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
			showView = m_Module_MeetingTabView;
		}
		showView.startAnimation(switchShowAnim);
	}
	/**
	 * Panels are added to the lower box on first use and reused afterwards. The chosen panel is
	 * brought to the front and every other child is made INVISIBLE, which keeps its layout space,
	 * unlike GONE. The height is forced to MATCH_PARENT.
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
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		showView.setLayoutParams(lp);
	}

	/**
	 * The prepare result is stored in DesktopShareMgr's static flag. While not ready, the loading
	 * layout is shown and its background is started as a frame animation, so that background must
	 * be an AnimationDrawable.
	 */
	@Override
	public void onDesktopSharePrepareOK(boolean bPrepareOk) {
		DesktopShareMgr.m_bPrepareOK = bPrepareOk;
		RelativeLayout dsLoadingLayout = (RelativeLayout)m_Module_DSView.findViewById(R.id.dsview_loading);
		if (bPrepareOk) {
			dsLoadingLayout.setVisibility(View.GONE);
		} else {
			dsLoadingLayout.setVisibility(View.VISIBLE);
			ImageView imgLoadView = (ImageView)dsLoadingLayout.findViewById(R.id.imageView_loading);

			final AnimationDrawable animation = (AnimationDrawable) imgLoadView.getBackground();
			animation.start();		    
		}
	}
	
	/**
	 * After the view switch, a full sync from the network is requested.
	 */
	@Override
	public void onDesktopShareStartStop(boolean bStart) {
		if (bStart) {
			switchDocAndDSView(true);
		} else {
			switchDocAndDSView(false);
		}
		MeetingMgr.getInstance().syncAllFromNet();
	}

	/**
	 * Re-applying the current video mode recomputes which of the document or desktop-share boxes
	 * is visible; the toolbar is then refreshed so the matching switch button appears.
	 */
	public void switchDocAndDSView(boolean bShowDSView) {
		m_bShowDeskShareView = bShowDSView;
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		showButtonView();
	}
	
	/**
	 * Whether the video was full screen is captured before the new type is stored; that earlier
	 * state decides whether the corner layout animates. In VideoOnly mode the video box takes the
	 * main box size, unless local video is shown, in which case nothing is resized. Then the
	 * document or desktop-share box is chosen, and the toolbar and video highlight are refreshed.
	 */
	@Override
	public void setVideoDocShowMode(IMainActivity.VideoDocShowType VideoDocType) {
		boolean bNeedAnimWidthAdjustCorner = m_VideoViewController.isVideoOnly();
		m_VideoViewController.setVideoDocShowType(VideoDocType);
		LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		LinearLayout module_docview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_docview_box);
		LinearLayout module_deskshareview_box = (LinearLayout) m_Module_MainView.findViewById(R.id.module_deskshareview_box);

		if (VideoDocType == IMainActivity.VideoDocShowType.VideoOnly) {
			if (!m_VideoViewController.isLocalVideoViewShowed()) {
				module_docview_box.setVisibility(View.VISIBLE);
				m_module_videoview_box.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams mainViewLayoutParams = module_mainview_box.getLayoutParams();
				ViewGroup.LayoutParams videoBoxLayoutParams = m_module_videoview_box.getLayoutParams();

				// The main box size comes from its layout params, which recalcLayout_Portrait and
				// recalcLayout_Landscape set to explicit pixels. A 1080 px wide portrait screen
				// gives 1080 x 607.
				int nMainWidth = mainViewLayoutParams.width;
				int nMainHeight = mainViewLayoutParams.height;
				videoBoxLayoutParams.width = nMainWidth;
				videoBoxLayoutParams.height = nMainHeight;
				m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);

				LinearLayout videoView = (LinearLayout) m_Module_VideoView.findViewById(R.id.videoview);
				videoView.getLayoutParams();
				VPUtils.changeViewSizeWithAnimation(videoView, videoBoxLayoutParams, 3);

				m_VideoViewController.delayShowOperatorBox();//延迟显示操作按钮
			}
		} else if (VideoDocType == IMainActivity.VideoDocShowType.VideoCorner) {
			AdjustCornerVideoView(bNeedAnimWidthAdjustCorner);
		}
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
		if (m_videoHighlightImg != null) {
			m_videoHighlightImg.invalidate();
		}
	}

	// 根据视频实际宽高计算角落视频窗口的布局
	private void AdjustCornerVideoView(boolean bNeedAnim) {
		// The remote size wins whenever remote video is shown. Local width and height are swapped
		// when the capture orientation and the device orientation differ: 640 x 480 local video
		// with orientation 1 on a landscape device becomes 480 wide by 640 high.
		m_module_videoview_box.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams videoBoxLayoutParams = m_module_videoview_box.getLayoutParams();
		LinearLayout videoView = (LinearLayout) m_Module_VideoView.findViewById(R.id.videoview);
		ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
		LinearLayout localVideoView = (LinearLayout) m_Module_VideoView.findViewById(R.id.localVideoview);
		ViewGroup.LayoutParams localVideoViewLayoutParams = localVideoView.getLayoutParams();

		int nVideoWidth = 0;
		int nVideoHeight = 0;
		int nLocalVideoWidth = 0;
		int nLocalVideoHeight = 0;

		int nOriginalLocalVideoWidth = 0;
		int nOriginalLocalVideoHeight = 0;
		
		// 先算对端的视频，再算本地视频
		if (m_VideoViewController != null) {
			if (m_VideoViewController.isRemoteVideoViewShowed()) {
				nVideoWidth = VideoMgr.getInstance().getRemoteVideoWidth();
				nVideoHeight = VideoMgr.getInstance().getRemoteVideoHeight();
			}
			if (m_VideoViewController.isLocalVideoViewShowed()) {

				int localVideoOrientation = VideoMgr.getInstance().getLocalVideoOrientation();	// 本地视频的方向
				int currentOrientation = this.getResources().getConfiguration().orientation;	// 当前设备方向
				
				// 拿到本地视频的长宽值
				nOriginalLocalVideoWidth = VideoMgr.getInstance().getLocalVideoWidth();
				nOriginalLocalVideoHeight = VideoMgr.getInstance().getLocalVideoHeight();
				
				/*	本地视频是竖屏，当前设置的是横屏，或者
				 *  本地视频是横屏，当前设置的是竖屏
				 */
				if ((localVideoOrientation == 1 && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) 
						||	(localVideoOrientation == 2 && currentOrientation == Configuration.ORIENTATION_PORTRAIT))
				{
					nLocalVideoHeight = nOriginalLocalVideoWidth;
					nLocalVideoWidth = nOriginalLocalVideoHeight;
				} else {
					nLocalVideoWidth = nOriginalLocalVideoWidth;
					nLocalVideoHeight = nOriginalLocalVideoHeight;
				}
			}
			// If the remote size is known, or no remote video is shown, a missing local size is
			// taken from the camera. If remote video is shown but has no size, the engine's
			// display size is used instead and the local size keeps its current value. Any size
			// still zero becomes 4:3.
			if ((nVideoWidth != 0 && nVideoHeight != 0) || !m_VideoViewController.isRemoteVideoViewShowed()) {
				// 本地视频没有大小时，取摄像头的大小
				if ((nLocalVideoWidth == 0 || nLocalVideoHeight == 0) && m_VideoViewController.isLocalVideoViewShowed()) {
					AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
					if (null != avEngine) {
						nLocalVideoWidth = avEngine.GetCameraWidth();
						nLocalVideoHeight = avEngine.GetCameraHeight();
					}
				}
			} else {
				// 对端视频没有大小时，取显示视频的大小
				AVEngine avEngine = MeetingMgr.getInstance().m_avEngine;
				if (null != avEngine) {
					nVideoWidth = avEngine.GetShowVideoWidth();
					nVideoHeight = avEngine.GetShowVideoHeight();
				}
			}

			// 仍然没有大小的，按照4：3 显示
			if (nVideoWidth == 0 || nVideoHeight == 0) {
				nVideoWidth = 4;
				nVideoHeight = 3;
			}
			if (nLocalVideoWidth == 0 || nLocalVideoHeight == 0) {
				nLocalVideoWidth = 4;
				nLocalVideoHeight = 3;
			}
		}

		ViewGroup.LayoutParams lpVideoView = showVideoViewLayoutParam(videoView, nVideoWidth, nVideoHeight);
		ViewGroup.LayoutParams lpLocalVideoView = showVideoViewLayoutParam(localVideoView, nLocalVideoWidth,
				nLocalVideoHeight);

		// The box follows remote video if shown, otherwise local video, otherwise a 4:3 size
		// applied after 300 ms. The animated path is used only for remote video when leaving
		// video-only mode.
		if (m_VideoViewController != null) {
			if (m_VideoViewController.isRemoteVideoViewShowed()) {
				if (bNeedAnim) {
					VPUtils.changeViewSizeWithAnimation(m_module_videoview_box, lpVideoView, 3);
					VPUtils.changeViewSizeWithAnimation(videoView, lpVideoView, 3);
					m_VideoViewController.delayShowOperatorBox();//延迟显示操作按钮
				} else {
					// The non-animated path edits the params objects in place; they are applied
					// together with the others below.
					videoBoxLayoutParams.width = lpVideoView.width;
					videoBoxLayoutParams.height = lpVideoView.height;

					videoViewLayoutParams.width = lpVideoView.width;
					videoViewLayoutParams.height = lpVideoView.height;
				}
			} else if (m_VideoViewController.isLocalVideoViewShowed()) {
				videoBoxLayoutParams.width = lpLocalVideoView.width;
				videoBoxLayoutParams.height = lpLocalVideoView.height;

				localVideoViewLayoutParams.width = lpLocalVideoView.width;
				localVideoViewLayoutParams.height = lpLocalVideoView.height;

			} else {
				// 都没有视频时，延迟按4:3设置视频窗口大小
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!(m_VideoViewController.isVideoOnly()) && !m_VideoViewController.isLocalVideoViewShowed()
								&& !m_VideoViewController.isRemoteVideoViewShowed()) {
							ViewGroup.LayoutParams lpVideoBox = showVideoViewLayoutParam(m_module_videoview_box, 4, 3);

							videoBoxLayoutParams.width = lpVideoBox.width;
							videoBoxLayoutParams.height = lpVideoBox.height;
							m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);
						}
					}
				}, 300);
			}
		}

		m_module_videoview_box.setLayoutParams(videoBoxLayoutParams);
		videoView.setLayoutParams(videoViewLayoutParams);
		localVideoView.setLayoutParams(localVideoViewLayoutParams);
		// The module view is stretched to the full height of the resized box.
		ViewGroup.LayoutParams lp = m_Module_VideoView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		m_Module_VideoView.setLayoutParams(lp);
	}

	/**
	 * Fits the video into a quarter of the main box width and half its height, keeping the aspect
	 * ratio; 90 dp is first subtracted from the height while the exam strip is visible. Each side
	 * is then raised to at least 65 dp on its own. A zero dimension gives 0 x 0. The layout
	 * argument is not read.
	 */
	public ViewGroup.LayoutParams showVideoViewLayoutParam(LinearLayout layout, int nVideoWidth, int nVideoHeight) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);

		LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		ViewGroup.LayoutParams mainViewLayoutParams = module_mainview_box.getLayoutParams();

		int nMainWidth = mainViewLayoutParams.width;
		int nMainHeight = mainViewLayoutParams.height;

		if (module_qExamview_box.getVisibility() == View.VISIBLE) {
			int nHeight = (int)VPUtils.dip2px(90f);
			nMainHeight = nMainHeight - nHeight;
		}

		// Worked example: a 1080 x 607 box and 640 x 480 video give limits of 270 x 303 and scales
		// 0.4219 and 0.6313. The smaller scale, 0.4219, yields 270 x 202, which at density 3 is
		// above the 195 px minimum.
		if (nVideoWidth != 0 && nVideoHeight != 0) {
			int nMaxShowWidth = nMainWidth / 4;
			int nMaxShowHeight = nMainHeight / 2;
			float scaleW = (float) nMaxShowWidth / (float) nVideoWidth;
			float scaleH = (float) nMaxShowHeight / (float) nVideoHeight;
			float scale = Math.min(scaleH, scaleW);
			int nMinVideoSize = (int) VPUtils.dip2px(65f);			
			int nNeedVideoWidth = (int) (nVideoWidth * scale);
			int nNeedVideoHeight = (int) (nVideoHeight * scale);

			if (nNeedVideoHeight<nMinVideoSize){
				nNeedVideoHeight=nMinVideoSize;}
			if (nNeedVideoWidth<nMinVideoSize){
				nNeedVideoWidth=nMinVideoSize;}

			lp.width = nNeedVideoWidth;
			lp.height = nNeedVideoHeight;
		}else {
			lp.width = 0;
			lp.height = 0;
		}

		return lp;
	}


	

    // 设置新手向导的触摸监听函数
    private void setTutorialTouchListener()
    {

        // While a tutorial page is visible the overlay consumes touches; otherwise they pass
        // through. The doc free-operate button handles whichever page is showing. The other three
        // buttons ignore free-operate and do nothing once mask 7 (the first three bits) is
        // reached.
        final RelativeLayout module_tutorial = (RelativeLayout)findViewById(R.id.module_tutorial);
        // 显示引导时拦截触摸
        module_tutorial.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
                return  getCurShowTutorial() != MainActivity.TutorialType_NONE;
			}
		});
		Button btn_IKnow =  (Button)findViewById(R.id.doc_tutorial_iknow_btn);		
		btn_IKnow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int CurShowTutorial = getCurShowTutorial();
				RelativeLayout curView = getTutorialView(CurShowTutorial);
				if(curView != null)
				{
					curView.setVisibility(View.GONE);
					if(CurShowTutorial != MainActivity.TutorialType_DOC_FREEOPERATE)
					{
						// The XOR sets the page's bit, because a page is shown only while its bit
						// is clear: mask 3 with page 4 becomes 7. The free-operate page sets no
						// bit; instead the doc view is marked as prompted.
						m_nTutorialType = m_nTutorialType ^ CurShowTutorial;
					}
					if (CurShowTutorial == MainActivity.TutorialType_DOC_FREEOPERATE){
						getDocViewController().getDocView().setAttendeeNavigatePrompted();
					}
					
					// 如果全部都显示过
					if(isShowAllTutorial())
					{
						module_tutorial.setVisibility(View.GONE);
					}
				}

			}
		});		

		// 其他部分 “我知道了”
		View.OnClickListener TutorialClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 7 is VIDEO|DOC_OPERATE|ATTANTION, meaning the three main pages have all been
				// dismissed.
				if(m_nTutorialType == (TutorialType_VIDEO|TutorialType_DOC_OPERATE|TutorialType_ATTANTION) ) 
				{
					return;
				}
				
				int CurShowTutorial = getCurShowTutorial();
				if(CurShowTutorial == MainActivity.TutorialType_DOC_FREEOPERATE)
				{
					return;
				}
				
				RelativeLayout curView = getTutorialView(CurShowTutorial);
				if(curView != null)
				{
					curView.setVisibility(View.GONE);					
					m_nTutorialType = m_nTutorialType ^ CurShowTutorial;
					
					// 如果全部都显示过
					if(isShowAllTutorial())
					{
						module_tutorial.setVisibility(View.GONE);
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
    
	// 获取应该显示哪个提示
	private int getShowWhichTutorial()
	{
		// 视频
		if( ((m_nTutorialType&TutorialType_VIDEO) == 0) 
			&& (!m_VideoViewController.isVideoOnly() 
			|| (m_VideoViewController.isVideoOnly() && VideoMgr.getInstance().getShowVideoStatus() == 0))
			)
		{
			// Pages are chosen in a fixed priority: video, document operation, attention, then
			// document free-operate. Every page except attention requires that the video is not
			// full screen, or that it is full screen with show status 0. The document pages also
			// need a document object and a received first frame.
			return TutorialType_VIDEO;
		}
		
		//白板与文档
		if( ((m_nTutorialType&TutorialType_DOC_OPERATE) == 0) 
			&& (!m_VideoViewController.isVideoOnly() || m_VideoViewController.isVideoOnly() 
			&& VideoMgr.getInstance().getShowVideoStatus() == 0)
			&& NetObjClientImpl.getInstance().m_bHaveDocObj 
			&& DocManger.getInstance().getIsDocFrameReceived()
			)
		{
			return TutorialType_DOC_OPERATE;
		}

		//注意事项、设置、帮助
		if( ((m_nTutorialType&TutorialType_ATTANTION) == 0))
		{
			// The attention page is offered only while the action bar is visible and it shows the
			// more button, since that page points at those controls.
			RelativeLayout actionBarContainer = (RelativeLayout)findViewById(R.id.actionBarContainer);
			if(actionBarContainer.getVisibility() == View.VISIBLE && m_Main_ButtonView_Box.isShowMoreBtn()){
				return TutorialType_ATTANTION;
			} 
		}
		
		// 文档自由操作
		if( (!m_VideoViewController.isVideoOnly() 
			|| m_VideoViewController.isVideoOnly() && VideoMgr.getInstance().getShowVideoStatus() == 0)
			&& NetObjClientImpl.getInstance().m_bHaveDocObj 
			&& DocManger.getInstance().getIsDocFrameReceived()
			&& getDocViewController().getDocView().canAttendeeNavigate()
			&& getDocViewController().getDocView().getAttendeeNavigateNeedPrompt()
			){
			// Free-operate has no bit check. It depends on the doc view allowing attendee
			// navigation and still needing a prompt, which setAttendeeNavigatePrompted clears.
			return TutorialType_DOC_FREEOPERATE;
		}
		
		return TutorialType_NONE;
	}
	
	// 返回现在正在显示的是哪一个引导，没有则返回TutorialType_NONE
	private int getCurShowTutorial()
	{
        // Returns the first visible page in the same fixed order, or NONE when no page is showing.
        if (getTutorialView(TutorialType_VIDEO).getVisibility() == View.VISIBLE)
        {
        	return TutorialType_VIDEO;
        }
        else if (getTutorialView(TutorialType_DOC_OPERATE).getVisibility() == View.VISIBLE)
        {
        	return TutorialType_DOC_OPERATE;
        }
        else if (getTutorialView(TutorialType_ATTANTION).getVisibility() == View.VISIBLE)
        {
        	return TutorialType_ATTANTION;
        }
        else if (getTutorialView(TutorialType_DOC_FREEOPERATE).getVisibility() == View.VISIBLE)
        {
        	return TutorialType_DOC_FREEOPERATE;
        }
        return TutorialType_NONE;
	}	
	
	// 判断是不是都显示过了新手指导图片
	private boolean isShowAllTutorial()
	{
		// True only when all four tutorial bits are set.
		return m_nTutorialType == 15;
	}
	
	// 设置并显示注意事项提示
	private void showTutorialAttantion()
	{
		// The conditions are checked again at show time because this runs 500 ms after
		// checkTutorialRun decided on the page.
		if( !isShowAllTutorial()
			&& getShowWhichTutorial() == TutorialType_ATTANTION)
		{
			getTutorialView(TutorialType_ATTANTION).setVisibility(View.VISIBLE);
			if (m_attentionHighlightImg != null) {
				m_attentionHighlightImg.invalidate();
			}
		}
	}
	
	// 设置并显示文档提示
	private void showTutorialDoc()
	{
		if( !isShowAllTutorial()
			&& getShowWhichTutorial() == TutorialType_DOC_OPERATE)
		{
			getTutorialView(TutorialType_DOC_OPERATE).setVisibility(View.VISIBLE);
			if (m_docHighlightImg != null) {
				m_docHighlightImg.invalidate();
			}
		}
	}
	
	// 设置并显示视频提示
	private void showTutorialVideo()
	{

		if( !isShowAllTutorial()
			&& getShowWhichTutorial() == TutorialType_VIDEO)
		{
			getTutorialView(TutorialType_VIDEO).setVisibility(View.VISIBLE);
			if (m_videoHighlightImg != null) {
				m_videoHighlightImg.invalidate();
			}
		}
	}

	// 文档自由操作提示
	private void showTutorialDocFreeOperate()
	{
		// Skipped while the desktop-share view covers the document. The prompt flag is cleared
		// first so the page is not offered again. The button is then placed below the doc view:
		// portrait uses bottom + 190 dp, landscape uses half the bottom + 50 dp. At density 2, a
		// portrait bottom of 600 px gives a top margin of 980 px.
		if( !isShowAllTutorial()
			&& getShowWhichTutorial() == TutorialType_DOC_FREEOPERATE && !m_bShowDeskShareView)
		{
			//清除标记：防止一直提示
			getDocViewController().getDocView().setAttendeeNavigatePrompted();
			
			//重设按钮位置
			RelativeLayout curView = getTutorialView(TutorialType_DOC_FREEOPERATE);
			Button btn_iknow = (Button)curView.findViewById(R.id.doc_tutorial_iknow_btn);
            RelativeLayout.LayoutParams layoutBtn = (RelativeLayout.LayoutParams) btn_iknow.getLayoutParams();
            int currentOrientation = this.getResources().getConfiguration().orientation;  
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutBtn.topMargin = m_Module_DocView.getBottom() + (int)VPUtils.dip2px(190);
            } else if ( currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutBtn.topMargin = m_Module_DocView.getBottom()/2 + (int)VPUtils.dip2px(50);
            } 
            
			btn_iknow.setLayoutParams(layoutBtn);
			btn_iknow.setVisibility(View.VISIBLE);
			curView.setVisibility(View.VISIBLE);
			
			if (m_docFreeOperateHighlightImg != null) {
				m_docFreeOperateHighlightImg.invalidate();
			}
		}
	}
	
	// 保存新手向导标志
	private void setTutorialParam()
	{
		// The current page's bit is XORed in before saving, so a page that is on screen counts as
		// seen in storage. With no page showing, the XOR with 0 stores the mask unchanged. Nothing
		// is written while the free-operate page is showing.
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);			
    	SharedPreferences.Editor editor = preferences.edit(); 
    	if(getCurShowTutorial() != MainActivity.TutorialType_DOC_FREEOPERATE)
		{
		    editor.putInt("TutorialType", m_nTutorialType ^ getCurShowTutorial());		
		    editor.commit();
		}
 	}
	
	// 判断是否需要显示新手指导

    private void checkTutorialRun()
    {
		// Runs on each timer-100 tick. It waits for login and then 30 ticks. While a page is
		// showing it keeps the toolbar up and hides the tanmu view; otherwise it shows tanmu. When
		// the wanted page differs from the shown one, the work is deferred by 500 ms.
		if(m_bInReLoginView)
		{
			return;
		}
		
		m_TimerCounter++;
		if(m_TimerCounter < 30)
		{
			return;			
		}
		
		// 如果全部需要显示的都显示了，则返回不显示
		if(isShowAllTutorial())
		{			
			return;
		}
		
		final int ShowWhichTutorial = getShowWhichTutorial();
		final int CurTutorial = getCurShowTutorial();
		if(CurTutorial != TutorialType_NONE)
		{
			showButtonView();
		}
		
		
		if(CurTutorial != TutorialType_NONE)
		{			
			showHideTanmuSurfaceView(false);			
		}
		else
		{
			showHideTanmuSurfaceView(true);			
		}
		
	    if (ShowWhichTutorial != CurTutorial)
	    {
	    	new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{		    
					// A new page is shown only when none is currently visible. The video page is
					// marked seen without being displayed, and the mask is saved after every
					// deferred check.
					if(CurTutorial == TutorialType_NONE)
					{
						if (ShowWhichTutorial == TutorialType_VIDEO)
						{
							m_nTutorialType = m_nTutorialType ^ TutorialType_VIDEO;
						}
						else if (ShowWhichTutorial == TutorialType_DOC_OPERATE)
						{
							showTutorialDoc(); 
						}
						else if (ShowWhichTutorial == TutorialType_ATTANTION)
						{
							showTutorialAttantion(); 
						}	
						else if (ShowWhichTutorial == TutorialType_DOC_FREEOPERATE)
						{
							showTutorialDocFreeOperate();
						}
					} 
					
					setTutorialParam(); 
				}
			}, 500);	        
	    }
    }
	

	
	// 获取相应的引导布局视图
	private RelativeLayout getTutorialView(int nType)
	{
		// Returns the layout for a single tutorial type, or null for NONE or any value that is not
		// one of the four bits.
		if(nType == TutorialType_NONE)
		{
			return null;
		}
		
		
		RelativeLayout layout  = (RelativeLayout)m_Module_TutorialView.findViewById(R.id.tutorial_video);
		RelativeLayout tutorial_doc = (RelativeLayout)m_Module_TutorialView.findViewById(R.id.tutorial_doc);
		RelativeLayout tutorial_attantion = (RelativeLayout)m_Module_TutorialView.findViewById(R.id.tutorial_attantion);
		RelativeLayout tutorial_doc_freeoperate = (RelativeLayout)m_Module_TutorialView.findViewById(R.id.tutorial_doc_freeoperate);

		if(nType == TutorialType_VIDEO)
		{
			layout = (RelativeLayout)m_Module_TutorialView.findViewById(R.id.tutorial_video);
		}
		else if(nType == TutorialType_DOC_OPERATE)
		{
			layout = tutorial_doc;
		}
		else if(nType == TutorialType_ATTANTION)
		{
			layout = tutorial_attantion;
		}
		else if(nType == TutorialType_DOC_FREEOPERATE)
		{
			layout = tutorial_doc_freeoperate;
		}
		else
		{
			layout = null;
		}
		return layout;
	}

	/**
	 * The toolbar fades over 500 ms. m_bShowButtonView records the toolbar's intended state, and
	 * the runnable hides the toolbar once its 5-second delay expires.
	 */
	private final static int SHOW_BUTTON_ANIM_DURATION = 500;
	public boolean m_bShowButtonView = false;
	Handler m_buttonHideHandler=new Handler();
	Runnable m_buttonHideRunnable =new Runnable() {
			
		@Override
		public void run() {
			hideButtonView();
		}
	};
	/**
	 * Prior visibilities are recorded so that only buttons going from GONE to VISIBLE fade in. The
	 * full-screen state chooses between the into and exit buttons. The share state chooses the
	 * share or document switch button, and the video operator layout appears only with remote
	 * video. No fades run during login, and the 5-second auto-hide restarts otherwise.
	 */
	@SuppressLint("NewApi")	
	private void showButtonView()
	{
		m_bShowButtonView = true;
		RelativeLayout main_buttonview = (RelativeLayout) findViewById(R.id.main_buttonview);	
		Animation anim = getAlphaAnimation(0, 1, SHOW_BUTTON_ANIM_DURATION);
		
		Button intoFullScreenButton =(Button) main_buttonview.findViewById(R.id.button_intofullscreen);
		Button exitFullScreenButton =(Button) main_buttonview.findViewById(R.id.button_exitfullscreen);		
		Button intoDeskShareButton =(Button) main_buttonview.findViewById(R.id.button_intodeskshare);	
		Button intoDocViewButton =(Button) main_buttonview.findViewById(R.id.button_intodocview);
		RelativeLayout actionBarContainer =(RelativeLayout) findViewById(R.id.actionBarContainer);
		
		int nVisibilityOfIntoBtn = intoFullScreenButton.getVisibility();
		int nVisibilityOfExitBtn = exitFullScreenButton.getVisibility();
		int nVisibility__DS_Btn = intoDeskShareButton.getVisibility();
		int nVisibility_DOC_Btn = intoDocViewButton.getVisibility();
		
		if(m_bInFullScreenMode == true)
		{
			intoFullScreenButton.setVisibility(View.GONE);
			exitFullScreenButton.setVisibility(View.VISIBLE);
		}
		else
		{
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
		
		if(m_VideoViewController.isRemoteVideoViewShowed())
		{
			m_VideoViewController.showHideVideoOperatorLayout(true);
		}
		else
		{
			m_VideoViewController.showHideVideoOperatorLayout(false);
		}

		if(!m_bInReLoginView)
		{
			if(actionBarContainer.getVisibility() != View.VISIBLE)
			{
				actionBarContainer.startAnimation(anim);
			}
			// The into and exit buttons are set to opposite states above, so at most one of them
			// can need a fade.
			if(nVisibilityOfExitBtn == View.GONE && exitFullScreenButton.getVisibility() == View.VISIBLE)
			{
				exitFullScreenButton.startAnimation(anim);
			}
			else if(nVisibilityOfIntoBtn == View.GONE && intoFullScreenButton.getVisibility() == View.VISIBLE)
			{
				intoFullScreenButton.startAnimation(anim);
			}
		
			if(nVisibility__DS_Btn == View.GONE && intoDeskShareButton.getVisibility() == View.VISIBLE)
			{
				intoDeskShareButton.startAnimation(anim);
			}
			else if (nVisibility_DOC_Btn == View.GONE && intoDocViewButton.getVisibility() == View.VISIBLE) {
				intoDocViewButton.startAnimation(anim);
			}
		}
		actionBarContainer.setVisibility(View.VISIBLE);	
		m_buttonHideHandler.removeCallbacks(m_buttonHideRunnable);
		if(!m_bInReLoginView)
			m_buttonHideHandler.postDelayed(m_buttonHideRunnable, 5000L);
	}
	
	/**
	 * Does nothing while the login overlay is showing. Otherwise it hides the action bar, all four
	 * overlay buttons and the video operator layout, fades out each one that was visible, and
	 * cancels any pending auto-hide. Both share branches hide both switch buttons.
	 */
	private void hideButtonView()
	{
		if(!m_bInReLoginView)
		{
			m_bShowButtonView = false;
			RelativeLayout main_buttonview = (RelativeLayout) findViewById(R.id.main_buttonview);	
			Button intoFullScreenButton =(Button) main_buttonview.findViewById(R.id.button_intofullscreen);
			Button exitFullScreenButton =(Button) main_buttonview.findViewById(R.id.button_exitfullscreen);		
			Button intoDeskShareButton =(Button) main_buttonview.findViewById(R.id.button_intodeskshare);		
			Button intoDocViewButton =(Button) main_buttonview.findViewById(R.id.button_intodocview);
			RelativeLayout actionBarContainer =(RelativeLayout) findViewById(R.id.actionBarContainer);
			
			Animation anim = getAlphaAnimation(1, 0, SHOW_BUTTON_ANIM_DURATION);
			
			int nVisibilityOfIntoBtn = intoFullScreenButton.getVisibility();
			int nVisibilityOfExitBtn = exitFullScreenButton.getVisibility();
			int nVisibility__DS_Btn = intoDeskShareButton.getVisibility();
			int nVisibility_DOC_Btn = intoDocViewButton.getVisibility();
			
			m_VideoViewController.showHideVideoOperatorLayout(false);
			if (!DesktopShareMgr.getInstance().isDesktopSharing()) {
				intoDeskShareButton.setVisibility(View.GONE);
				intoDocViewButton.setVisibility(View.GONE);
			} else {
				if (m_bShowDeskShareView) {
					intoDeskShareButton.setVisibility(View.GONE);
					intoDocViewButton.setVisibility(View.GONE);
				} else {
					intoDeskShareButton.setVisibility(View.GONE);
					intoDocViewButton.setVisibility(View.GONE);
				}
				if (nVisibility__DS_Btn == View.VISIBLE && intoDeskShareButton.getVisibility() == View.GONE) {
					intoDeskShareButton.startAnimation(anim);
				} else if (nVisibility_DOC_Btn == View.VISIBLE && intoDocViewButton.getVisibility() == View.GONE) {
					intoDocViewButton.startAnimation(anim);
				}
			}
			
			intoFullScreenButton.setVisibility(View.GONE);
			exitFullScreenButton.setVisibility(View.GONE);
			if(actionBarContainer.getVisibility() != View.GONE)
			{
				actionBarContainer.setVisibility(View.GONE);
				actionBarContainer.startAnimation(anim);
			}
			//开启动画
			if(nVisibilityOfExitBtn == View.VISIBLE && exitFullScreenButton.getVisibility() == View.GONE )
			{
				exitFullScreenButton.startAnimation(anim);
			}
			else if(nVisibilityOfIntoBtn == View.VISIBLE && intoFullScreenButton.getVisibility() == View.GONE )
			{
				intoFullScreenButton.startAnimation(anim);
			}
			m_buttonHideHandler.removeCallbacks(m_buttonHideRunnable);
		}
	}
	
	//provide to other classes
	public Animation getAlphaAnimation(float startAlpha , float endAlpha, int nMilliseconds)
	{
		// A decelerating alpha fade, e.g. from 0 to 1 over 500 ms. A new object is built on each
		// call, so callers do not share animation state.
		Animation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setInterpolator(new DecelerateInterpolator());		
		anim.setDuration(nMilliseconds);
		return anim;		
	}
	
	/**
	 * Re-applies the toolbar's current intended state. When the toolbar is shown, this also
	 * restarts its 5-second auto-hide.
	 */
	@Override
	public void checkToolViews() {
		if(m_bShowButtonView)
		{
			showButtonView();
		}
		else
		{		
			hideButtonView();
		}
	}
	
	/**
	 * Toggles the toolbar based on the recorded state rather than on the current view visibility.
	 */
	@Override
	public void onButtonViewClicked() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_buttonview);
		if(m_bShowButtonView == true)
		{
			hideButtonView();
		}
		else
		{
			showButtonView();
		}
	}
	/**
	 * m_bNeedLeaveMeetingOnDestroy is cleared by onExit, so onDestroy does not leave the meeting a
	 * second time.
	 */
	private boolean m_bWklk = false;
	private boolean m_bNeedLeaveMeetingOnDestroy = true;
	
	/**
	 * Marks full screen and a pending relayout, then requests landscape. If the quick exam tool
	 * button is shown, the exam controller's button handler also runs. The new layout itself is
	 * applied by onConfigurationChanged or the next recalcLayout.
	 */
	private void clickIntoFullScreenButton() {
		m_bInFullScreenMode = true;
		m_bNeedRecalcLayout = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		if(m_DownToolViewController!= null && m_DownToolViewController.getToolBtnQExamShowHide() == true && m_QExamViewController != null)
		{			
			m_QExamViewController.onQExamButtonClicked();
		}
		showButtonView();
	}
	
	/**
	 * 如果处于全屏则退出全屏
	*/
	public void exitFullScreen()
	{
		// Safe to call in either mode; it acts only while full screen is active.
		if(m_bInFullScreenMode == true)
		{
			clickExitFullScreenButton();
		}	
	}
	
	/**
	 * Switching between the desktop-share and document views applies only while sharing is active.
	 */
	private void clickIntoDeskShare() {
		if (DesktopShareMgr.getInstance().isDesktopSharing()) {
			switchDocAndDSView(true);
		}
	}

	public void clickIntoDocView() {
		if (DesktopShareMgr.getInstance().isDesktopSharing()) {
			switchDocAndDSView(false);
		}
	}
	
	/**
	 * Does nothing when the user has switched tanmu off, so the login overlay and the tutorial
	 * cannot make it visible again.
	 */
	private void showHideTanmuSurfaceView(boolean bShow)
	{
    	if(m_bShowTanmuView)
    	{
			if (!bShow) {
				m_module_tanmuview_box.setVisibility(View.INVISIBLE);
				m_Module_TanmuView.setVisibility(View.INVISIBLE);
			} else {
				m_module_tanmuview_box.setVisibility(View.VISIBLE);
				m_Module_TanmuView.setVisibility(View.VISIBLE);
			}
    	}
	}
	
	/**
	 * Toggles the switch, updates both views' visibility, and passes the controller 1 for shown or
	 * 0 for hidden, together with the new flag.
	 */
	private void onTanmuSwitchButton(){
		m_bShowTanmuView = !m_bShowTanmuView;	
		int nTanmuType = 0;
		if (!m_bShowTanmuView) {
			nTanmuType = 0;
			m_module_tanmuview_box.setVisibility(View.INVISIBLE);
			m_Module_TanmuView.setVisibility(View.INVISIBLE);
		} else {
			nTanmuType = 1;
			m_module_tanmuview_box.setVisibility(View.VISIBLE);
			m_Module_TanmuView.setVisibility(View.VISIBLE);
		}

		m_TanmuViewController.showHideTanmuView(nTanmuType, m_bShowTanmuView);
	}

	/**
	 * Requests portrait. If the landscape exam strip was showing, it is hidden and
	 * onQExamButtonClicked runs, so the quick exam continues in the portrait panel.
	 */
	private void clickExitFullScreenButton() {
		m_bInFullScreenMode = false;
		m_bNeedRecalcLayout = true;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (module_qExamview_box.getVisibility() == View.VISIBLE) {
			module_qExamview_box.setVisibility(View.GONE);
			onQExamButtonClicked();
		}
		
		showButtonView();
	}

	/**
	 * Time of the last orientation layout, read by the back-button guard. The fields below support
	 * the dirty check in recalcLayout.
	 */
	private int m_lastFullscreenChangeTickcount = 0;
	public boolean m_bInFullScreenMode = false;
	private boolean m_bNeedRecalcLayout = false;
	public void setNeedRecalcLayout(){
		m_bNeedRecalcLayout = true;
	}
	private int m_screenWidthAfterLastLayout = 0;
	private int m_screenHeightAfterLastLayout = 0;
	private int m_lastToolViewBottomPosPX = 0;
	private int m_ToolViewBottomPosPX = 0;

	/**
	 * A forced call marks the layout dirty. Otherwise it becomes dirty only when the screen size
	 * or the toolbar position differs from the last check. Doc window size and margins are
	 * refreshed on every call; the full portrait or landscape relayout, toolbar placement and
	 * highlight redraw run only when dirty, and the flag is cleared first.
	 */
	public void recalcLayout(boolean bForceLayout) {
		if (bForceLayout) {
			m_bNeedRecalcLayout = true;
		} else if (!m_bNeedRecalcLayout) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenwidth = dm.widthPixels;
			int screenheight = dm.heightPixels;
			// In meeting-tab mode this value lags, because the stored position updates 300 ms
			// later. A later layout pass then sees the change and triggers one more relayout.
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

		m_DocViewController.checkResetDocWindowSize();

		if (m_DocViewController != null) {
			m_DocViewController.setAskQuestionLayoutMargins();
		}
		if (m_DSViewController != null) {
			m_DSViewController.setAskQuestionLayoutMargins();
		}

		if (!m_bNeedRecalcLayout) {
			return;
		}
		m_bNeedRecalcLayout = false;
		
		int currentOrientation = this.getResources().getConfiguration().orientation; 
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			recalcLayout_Portrait(false);
		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			recalcLayout_Landscape(false);
		}
		if (m_DownToolViewController != null) {
			m_DownToolViewController.setBottomPosPX(calcToolViewBottomPosPX(), true);
		}
		if (m_videoHighlightImg != null) {
			m_videoHighlightImg.invalidate();
		}
		if (m_docHighlightImg != null) {
			m_docHighlightImg.invalidate();
		}
		if (m_docFreeOperateHighlightImg != null) {
			m_docFreeOperateHighlightImg.invalidate();
		}
		if (m_attentionHighlightImg != null) {
			m_attentionHighlightImg.invalidate();
		}
	}

	/**
	 * bConfigurationChanged is true only from onConfigurationChanged and the landscape start path
	 * in onCreate; only then are inputs hidden, the tanmu controller re-shown, and the camera
	 * reset. The main box takes the full screen, the title bar and evaluate button are hidden, and
	 * the tanmu button is shown.
	 */
	private void recalcLayout_Landscape(boolean bConfigurationChanged) {
		if (bConfigurationChanged) {
			iMeetingApp.getInstance().hideAllInputs();
			if (m_bShowTanmuView) {
				m_TanmuViewController.showHideTanmuView(1, true);
			}
		}
		
		m_Main_ButtonView_Box.setShowHideEvaluateBtn(false);
		m_Main_ButtonView_Box.setShowHideTanmuBtn(true);
		m_Main_ButtonView_Box.updateActionbarButtons(3);
		iMeetingApp.getInstance().titleBarShowHide(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		m_Module_MainView.measure(w, h);
		m_Module_MainView.getMeasuredHeight();
		m_Module_MainView.getMeasuredWidth();
		getWindowManager();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenwidth = dm.widthPixels;
		int screenheight = dm.heightPixels;
		LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		ViewGroup.LayoutParams viewLayoutParams = module_mainview_box.getLayoutParams();
		viewLayoutParams.width = screenwidth;
		viewLayoutParams.height = screenheight;
		module_mainview_box.setLayoutParams(viewLayoutParams);

		ViewGroup.LayoutParams lp = m_Module_MainView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		m_Module_MainView.setLayoutParams(lp);

		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		if (m_DocViewController != null && bConfigurationChanged) {
			m_DocViewController.setAskQuestionLayoutMargins();
		}
		if (m_DSViewController != null) {
			m_DSViewController.setAskQuestionLayoutMargins();
		}
		
		if (bConfigurationChanged) {
			m_VideoViewController.delayResetLocalCamera(5);
		}
		// Tanmu shows in landscape only when the user's switch is on and the login overlay is
		// closed; otherwise both views are hidden and the controller is told 0.
		if (m_bShowTanmuView) {
			if (m_bInReLoginView) {
				showHideTanmuSurfaceView(false);
			} else {
				showHideTanmuSurfaceView(true);
			}
		} else {
			m_module_tanmuview_box.setVisibility(View.INVISIBLE);
			m_Module_TanmuView.setVisibility(View.INVISIBLE);
			m_TanmuViewController.showHideTanmuView(0, false);
		}

		m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
	}

	/**
	 * The main box gets the screen width and a 16:9 height computed with integer math: 1080 * 9 /
	 * 16 = 607. The evaluate button appears only when an evaluation URL exists. The tanmu views
	 * are hidden and the controller is told 0 in every portrait layout.
	 */
	private void recalcLayout_Portrait(boolean bConfigurationChanged) {
		if (bConfigurationChanged) {
			iMeetingApp.getInstance().hideAllInputs();
			showTutorialDocFreeOperate();
		}
		// 有评价地址时显示评价按钮
		String strURL = GlobalSetting.getInstance().m_strEvaluateURL;      
		if (!strURL.isEmpty()) {
			m_Main_ButtonView_Box.setShowHideEvaluateBtn(true);
		} else {
			m_Main_ButtonView_Box.setShowHideEvaluateBtn(false);
		}
		
		m_Main_ButtonView_Box.setShowHideTanmuBtn(false);
		m_Main_ButtonView_Box.updateActionbarButtons(11);
		iMeetingApp.getInstance().titleBarShowHide(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		m_Module_MainView.measure(w, h);

		int screenwidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		LinearLayout module_mainview_box = (LinearLayout) findViewById(R.id.module_mainview_box);
		ViewGroup.LayoutParams viewLayoutParams = module_mainview_box.getLayoutParams();
		viewLayoutParams.width = screenwidth;
		viewLayoutParams.height = screenwidth * 9 / 16;
		module_mainview_box.setLayoutParams(viewLayoutParams);

		ViewGroup.LayoutParams lp = m_Module_MainView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		m_Module_MainView.setLayoutParams(lp);
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		if (m_DocViewController != null && bConfigurationChanged) {
			m_DocViewController.setAskQuestionLayoutMargins();
		}
		if (m_DSViewController != null) {
			m_DSViewController.setAskQuestionLayoutMargins();
		}
		if (bConfigurationChanged) {
			m_VideoViewController.delayResetLocalCamera(5);
		}
		m_module_tanmuview_box.setVisibility(View.INVISIBLE);
		m_Module_TanmuView.setVisibility(View.INVISIBLE);
		m_TanmuViewController.showHideTanmuView(0, false);

		m_lastFullscreenChangeTickcount = VPUtils.timeGetTime();
	}

	@Override
	public DownToolViewController getDownToolViewController() {
		return m_DownToolViewController;
	}

	/**
	 * Re-binds the exam controller to the landscape strip, shows the strip and hides the tool
	 * button. The corner video is recomputed because showVideoViewLayoutParam subtracts 90 dp
	 * while the strip is visible.
	 */
	@Override
	public void showQExamController() {
		m_QExamViewController.initOnCreate(m_Module_QExamView_Land);	
	
		module_qExamview_box.setVisibility(View.VISIBLE);
		m_DownToolViewController.setToolBtnQExamShowHide(false);
		if (!m_VideoViewController.isVideoOnly()) {
			AdjustCornerVideoView(false);
		}
		if (m_videoHighlightImg != null) {
			m_videoHighlightImg.invalidate();
		}
	}

	/**
	 * Hiding the strip gives its height back to the corner video, which is recomputed unless the
	 * video is full screen.
	 */
	@Override
	public void closeQExamController() {
		module_qExamview_box.setVisibility(View.GONE);
		if (!m_VideoViewController.isVideoOnly()) {
			AdjustCornerVideoView(false);
		}
		if (m_videoHighlightImg != null) {
			m_videoHighlightImg.invalidate();
		}
	}



	/**
	 * In full screen the position comes from the video controller, is 0 when remote video fills
	 * the screen, and grows by the strip height when the exam strip is visible. On the meeting tab
	 * page, the tab controller's value is stored after 300 ms and the current stored value is
	 * returned. Other panels get -100000.
	 */
	private int calcToolViewBottomPosPX() {
		if (m_bInFullScreenMode) {	
			m_ToolViewBottomPosPX = m_VideoViewController.getBasePXForToolBtnView();
			if(m_VideoViewController.isVideoOnly()&&m_VideoViewController.isRemoteVideoViewShowed())
			{
				m_ToolViewBottomPosPX=0;
			}
			
			if (module_qExamview_box.getVisibility() == View.VISIBLE) {
				m_ToolViewBottomPosPX += module_qExamview_box.getHeight();
			}
		} else if(m_currentShowViewType == 1) {
			new Handler().postDelayed(
					new Runnable() {
					    public void run() {
							m_ToolViewBottomPosPX = m_MTabViewController.getBasePXForToolBtnView();
					    }
					}, 
					300
				);			
		}
		else {// 其他界面不显示工具栏
			m_ToolViewBottomPosPX = -100000;
		}
		return m_ToolViewBottomPosPX;
	}

	/**
	 * The desktop-share view is repositioned first. The orientation-specific layout then runs with
	 * bConfigurationChanged set, so inputs are hidden and the camera is reset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (DesktopShareMgr.getInstance().isDesktopSharing()) {
			m_DSViewController.resetDSPosSize();
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 更改横屏的布局.
			recalcLayout_Landscape(true);
		} else {
			// 更改竖屏的布局.
			recalcLayout_Portrait(true);
		}
	}

	/**
	 * A new remote frame size marks the layout dirty and re-applies the current mode so the corner
	 * box takes the new aspect ratio.
	 */
	@Override
	public void onRemoteVideoSizeChanged() {
		m_bNeedRecalcLayout = true;
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
	}

	@Override
	public void onLocalVideoSizeChanged() {
		m_bNeedRecalcLayout = true;
		setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
	}

	/**
	 * Resizes only in corner mode; a full-screen video keeps the main box size.
	 */
	@Override
	public void resetVideoViewSizeIfCornor() {
		if (!m_VideoViewController.isVideoOnly()) {
			m_bNeedRecalcLayout = true;
			setVideoDocShowMode(m_VideoViewController.getVideoDocShowType());
		}
	}
	
	/**
	 * A drop of the tab view's bottom by more than a third of its height means the keyboard
	 * opened, and a rise of the same size means it closed. For example, with height 1500 and
	 * threshold 500, a bottom moving from 1800 to 1100 is a drop of 700. Zero bottoms, as on the
	 * first layout, are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {

		// 根据高度差值判断软键盘的弹出与隐藏
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > m_keyHeight)) {
			new Handler().post(new Runnable() {
				public void run() {
					if (m_ChatViewController != null) {
						m_ChatViewController.onInputKeyBoardShow();
					}
				}
			});
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > m_keyHeight)) {
			new Handler().post(new Runnable() {
				public void run() {
					if (m_ChatViewController != null) m_ChatViewController.onInputKeyBoardHide();
				}
			});
		}
	}

	/**
	 * Posting defers the forced relayout until after the current message, which is how onResume
	 * applies it once the views are attached.
	 */
	@Override
	public void recalcLayoutPost() {
		new Handler().post(new Runnable() {
			public void run() {
				recalcLayout(true);
			}
		});
	}



	
	/**
	 * Tick stamps from VPUtils.timeGetTime. The back, more and evaluate stamps debounce their
	 * buttons; the exam, test and vote stamps are exposed through the getters below.
	 */
	private int m_lastBackTickcount = 0;
	private int m_lastMoreTickcount = 0;
	private int m_lastEvaluateTickcount = 0;
	private int m_lastQExamTickcount = 0;
	private int m_lastTestTickcount = 0;
	private int m_lastVoteTickcount = 0;

	/**
	 * Leaves full screen first, because the vote panel lives in the portrait lower box, then plays
	 * its entry animation and lets the controller open it.
	 */
	@Override
	public void onVoteButtonClicked() {
		exitFullScreen();
		m_lastVoteTickcount = VPUtils.timeGetTime();
		if(m_VoteViewController!=null)
		{
			switchShowAnim(3,ANIM_UP_IN);
			m_VoteViewController.onVoteButtonClicked();
		}
	}

	@Override
	public void onCTestButtonClicked() {
		exitFullScreen();
		m_lastTestTickcount = VPUtils.timeGetTime();
		if(m_TestViewController != null)
		{
			switchShowAnim(4,ANIM_UP_IN);
			m_TestViewController.onCTestButtonClicked();
		}
	}

	/**
	 * Unlike vote and test, this does not leave full screen, because clickExitFullScreenButton
	 * calls it while switching to portrait.
	 */
	@Override
	public void onQExamButtonClicked() {
		m_lastQExamTickcount = VPUtils.timeGetTime();
		if(m_QExamViewController != null)
		{
			switchShowAnim(2,ANIM_UP_IN);
			m_QExamViewController.onQExamButtonClicked();
		}
	}

	@Override
	public int getLastQExamTickcount() {
		return m_lastQExamTickcount;
	}
	@Override
	public int getLastTestTickcount() {
		return m_lastTestTickcount;
	}
	@Override
	public int getLastVoteTickcount() {
		return m_lastVoteTickcount;
	}
	@Override
	public boolean isUIInVideoMode() {
		return m_VideoViewController.isVideoOnly();
	}
	/**
	 * The video-only mode is granted only while some video is shown; otherwise the corner mode is
	 * applied whatever was asked. The controller is always told the requested mode.
	 */
	@Override
	public void setVideoMode(boolean bVideoMode) {
		VPLog.log("bVideoMode=%b", bVideoMode);
		if(m_VideoViewController != null&& (m_VideoViewController.isRemoteVideoViewShowed() || m_VideoViewController.isLocalVideoViewShowed()))
		{
			if(bVideoMode)
			{
				setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoOnly);
			}
			else {

				setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
			}
		}
		else {

			setVideoDocShowMode(IMainActivity.VideoDocShowType.VideoCorner);
		}
		m_VideoViewController.onSetVideoMode(bVideoMode);
	}

	/**
	 * Clears the destroy-time leave so the meeting is left only once. The OR keeps an earlier
	 * request to return to the login view and adds one when another app launched this session. It
	 * then leaves with dialogs closed, finishes, and hands control back to that app.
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
	 * Cancels a pending roll-call timeout and optionally closes dialogs. It saves the tanmu switch
	 * only if it differs from the stored value, then tells the tanmu controller, the app and
	 * MeetingMgr to leave.
	 */
	public void leaveMeeting(boolean bEndAllDialogs) {
		VPLog.log("leaveMeeting");
		if (m_pRollcallTimeoutHandler != null) {
			m_pRollcallTimeoutHandler.removeCallbacks(m_pRollcallTimeoutRunnable);
		}
		if (bEndAllDialogs) {
			endAllDialogs();
		}
		
		// 保存弹幕开关状态
		SharedPreferences tanmuPreferences = getSharedPreferences("useDanmu", MODE_PRIVATE);
		boolean bShowTanmu = tanmuPreferences.getBoolean("showTanmu", true);
		if(bShowTanmu != m_bShowTanmuView)
		{
			SharedPreferences.Editor editorTanmu = tanmuPreferences.edit();  
			editorTanmu.putBoolean("showTanmu", m_bShowTanmuView);  
			editorTanmu.commit();
		}
		
    	if(m_TanmuViewController != null)
    	{
    		m_TanmuViewController.leaveMeeting();
    	}			
		iMeetingApp.getInstance().leaveMeeting();
		MeetingMgr.getInstance().leaveMeeting();
	}

	/**
	 * The file path is passed to the image viewer under the "FilePath" extra.
	 */
	@Override
	public void onImageViewOpen(String strFilePath){
		Intent intent = new Intent(this,TouchImageViewActivity.class);
		intent.putExtra("FilePath", strFilePath);
		startActivity(intent);
		this.overridePendingTransition(R.anim.vp_fade_in,R.anim.vp_fade_out);
	}

	@Override
	public IMainActivity.VideoDocShowType getCurrentVideoDocShowType() {
		return m_VideoViewController.getVideoDocShowType();
	}
	
	/**
	 * Only RESULT_OK results are handled. Request 0 saves the picked picture as chattemp.jpg in
	 * the chat image folder and opens the upload page with album type 0. Request 1 opens the
	 * upload page with album type 1 directly. Both pass whether the chat is public.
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

					Intent intent = new Intent(MainActivity.this, ChatUploadImageActivity.class);
					intent.putExtra("AlbumType", 0);
					intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
					MainActivity.this.startActivity(intent);
					this.overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
					// The bitmap is recycled once it has been saved to the file and the upload
					// page has been started.
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					 }
				}
				break;

			case 1:
				Intent intent = new Intent(this, ChatUploadImageActivity.class);
				intent.putExtra("AlbumType", 1);// value: 0 photo ,1 pic
				intent.putExtra("ChatToPub", m_ChatViewController.m_bChatToPub);
				MainActivity.this.startActivity(intent);
				this.overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void hideAllInputs() {
		getChatViewController().hideAllInputs();
	}

	/**
	 * Shares the 4-second debounce timestamp with the more button, so opening one blocks the other
	 * for 4 s.
	 */
	@Override
	public void showVoteEditPage(int position, String strAnswerText) {
		if (VPUtils.timeGetTime() - m_lastMoreTickcount >= 4000) {
			m_lastMoreTickcount = VPUtils.timeGetTime();
			Intent intent = new Intent(MainActivity.this, VoteEditActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("AnswerText", strAnswerText);
			MainActivity.this.startActivity(intent);
			MainActivity.this.overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
		}
	}

	@Override
	public void finishVoteEdit(int position, String strAnswerText){
		if(m_VoteViewController != null){
			m_VoteViewController.finishVoteEdit(position, strAnswerText);
		}
	}

	@Override
	public WrfVideoViewController getWrfVideoViewController() {
		return null;
	}

	/**
	 * Toggles full screen, then ignores further double taps for 400 ms.
	 */
	@Override
	public void onButtonViewDoubleClicked() {
		if (m_bCanDoubleClickScreen) {
			if (m_bInFullScreenMode == true) {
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
	 * Storing null keeps the key in the map instead of removing it; getNeedClearDataVal returns
	 * null both for that case and for a missing key.
	 */
	@Override
	public void setNeedClearData(String key,Object val)
	{
		m_needClearDataMap.put(key,val);
	}

	@Override
	public Object getNeedClearDataVal(String key) {
		return m_needClearDataMap.get(key);
	}
}
