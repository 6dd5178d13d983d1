/*
 * Runs playback of a recorded class session on a tablet layout. It builds document, video and chat
 * panels, a title bar and a playback control bar, then starts playback on a background thread
 * through the WrfPlayerCtrlMgr singleton. That manager reports back through two Handlers that
 * onCreate registers with it. The main handler updates the time text, buttons, buffering
 * indicators, end/error overlay and video display. The message handler carries chat records,
 * close-all-docs, stop and pause requests. A timer callback with id 500 polls current and total
 * time to move the seek bar, and also handles preview limits, pending seeks and validation
 * failures. onExit and onDestroy both stop the player and leave the meeting; a flag keeps
 * onDestroy from repeating what onExit already did.
 */
package pelbezo.wrfplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.av.AVEngine;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.TouchImageViewActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocUtil;
import pelbezo.imeeting.ChatUploadImageActivity;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DetailedInfoActivityHD;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.imeeting.viewcontroller.VoteEditActivityHD;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.weblogin.ClassListActivityHD;
import pelbezo.weblogin.LoginActivity;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfPlayerMainActivity.ENUM_VIEWTYPE;
import pelbezo.wrfplayer.struct.WrfRecordReaderDef;

@SuppressLint("NewApi")
public class WrfPlayerMainActivityHD extends BaseActivity implements IMainActivity, OnLayoutChangeListener {
    
    /**
     * showToolBar sets this and hideToolBar clears it; onButtonViewClicked reads it to decide
     * which of the two to call, so a tap toggles the bars.
     */
    public boolean          m_bShowButtonView   = false;    //设置底部对象播放器控制工具条是否显示标识符(True:显示，False:隐藏)
    private View            m_activityView;
    /**
     * Static, so it is shared by every instance of this activity and survives re-creation. onTimer
     * copies each new playback time into it and uses it for both the progress position and the
     * time text; -1 only means no tick has happened yet.
     */
    private static long     s_dwLastRecordTime  = -1;       //上一次的录制时间
    /**
     * The last current-time value onTimer saw; s_dwLastRecordTime is refreshed only when this
     * changes.
     */
    private static long     s_dwCurrentTime  = -1;       //当前时间
    
    /**
     * Screen-bright wake lock. It is acquired in onCreate and onResume and released in onPause and
     * onDestroy, always guarded by m_bWklk.
     */
    private PowerManager.WakeLock m_wklk;
    
    /**
     * Module views inflated once in initModuleView. The video module is the only one that moves:
     * setVideoMode reparents it between the right box and the left video-mode box.
     */
    private View            m_Module_VideoView          = null;
    private View            m_Module_DocView            = null;
    private View            m_PlayOverView              = null;
    private View            m_Module_MeetingTabView     = null;
    
    /**
     * Each box holds its own copy of the buffering layout; showHideBufferView always switches all
     * three together.
     */
    private LinearLayout    m_docBufferView_box         = null;
    private LinearLayout    m_videoBufferView_box       = null;
    private LinearLayout    m_downBufferView_box        = null;
    
    /**
     * Right-hand container for the video module when the UI is not in video mode.
     */
    private LinearLayout    m_module_videoview_box      = null;
    /**
     * Left-hand container for the document module; it is set to GONE while in video mode.
     */
    private LinearLayout    m_module_docview_box        = null;

    /**
     * Left-hand container that takes the video module in video mode, in place of the document
     * view.
     */
    private LinearLayout    m_module_videomodeview_box  = null;
    
    private CustomActionbar  m_actionbar                 = null;
    /**
     * The bottom playback bar: play/pause buttons, seek bar and time labels, all wired in
     * initToolBarLayout.
     */
    private WrfPlayControlBar m_wrfPlayProBar             = null;
    
    private DocViewController       m_DocViewController         = null;
    private WrfVideoViewController  m_PlayVideoViewController   = null;
    private ChatViewController      m_ChatViewController        = null;
    private MTabViewController      m_MTabViewController        = null;
    
    /**
     * The chat pager is fed only m_Pager_ChatView through m_ChatAskList, so it has a single page.
     */
    private CustomViewPager     m_ChatAskPager              = null;
    private View                m_Pager_ChatView            = null;
    private List<View>          m_ChatAskList               = new ArrayList<View>();
    private PagerAdapter        m_ChatAskAdapter            = null;     //聊天/提问切换的Page Adapter

    /**
     * Replaced on every fresh start in playerPlay. playerStop only drops the reference and does
     * not wait for the old thread to end.
     */
    private Thread              m_PlayThread        =   null;
    /**
     * Time of the last accepted back-button tap in the title bar, used to ignore repeats within
     * 1000 ms.
     */
    private int                 m_lastBackTickcount = 0;
    /**
     * Set by switchShowController(int); only the value 1 triggers a view switch.
     */
    private int                 m_currentShowViewType    = 0;  //0：文档视频界面  1：通用的中间区域全屏界面
    /**
     * True while m_wklk is held, so the lock is never acquired twice or released when not held.
     */
    private boolean             m_bWklk                 = false;
    /**
     * onExit clears this before it stops and leaves itself, so the onDestroy that follows finish()
     * skips playerStop and leaveMeeting.
     */
    private boolean             m_bNeedLeaveMeetingOnDestroy = true;
    private int                 m_activityHeight = 0;
    private int                 m_keyHeight = 0;
    /**
     * Set by setNeedRecalcLayout or by recalcLayout(true), and consumed and cleared in
     * recalcLayout when the video box height is recomputed.
     */
    private boolean             m_bNeedRecalcLayout = false;

    /**
     * While true, playerInit loads the properties and playerPlay shows the start tips and checks
     * disk space. It is cleared once the first play thread has started.
     */
    private boolean             m_bFirstPlay        =   true; //标识播放操作是否第一次操作
    /**
     * Generic key/value store behind setNeedClearData. onDestroy looks up the
     * "headsetPlugReceiver" entry here to unregister that receiver.
     */
    private Map<String, Object> m_needClearDataMap = new HashMap<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VPLog.logI(" Start");
        // Mark the app as in a meeting before any manager starts.
        iMeetingApp.getInstance().setIsInMeeting(true);

        //获取可用内存
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The memory classes are only logged.
        int memClass = activityManager.getMemoryClass();
        int memLargeClass = activityManager.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);
        
        // The app is initialised and this activity is registered as its main activity before any
        // bar is built, because initToolBarLayout passes
        // iMeetingApp.getInstance().getMainActivity() to the title bar and the playback bar.
        iMeetingApp.getInstance().startInital();
        iMeetingApp.getInstance().m_pMainActivity = this;

        // Both Handlers are handed to the control manager here, before playerPlay. Any status
        // message the manager sends therefore lands in m_wrfMainHandler or m_wrfMsgHandler on this
        // thread.
        WrfPlayerAVMgr.getInstance().startInital();
        WrfPlayerCtrlMgr.getInstance().startInital();
        WrfPlayerCtrlMgr.getInstance().m_wrfPlayerMainActivity = this;
        WrfPlayerCtrlMgr.getInstance().setWrfMainHandler(m_wrfMainHandler);
        WrfPlayerCtrlMgr.getInstance().setWrfMsgHandler(m_wrfMsgHandler);
        
        //保持屏幕常亮
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Keep the screen on during playback; m_bWklk records that the lock is held.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
        if (false == m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }
        
        // Full display size in pixels is stored in DocUtil's static fields for the document code
        // to use.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DocUtil.m_iWidth = dm.widthPixels;
        DocUtil.m_iHeight = dm.heightPixels;
        
        // The layout must be set before the init steps below, since they all look up views by id
        // in it.
        setContentView(R.layout.wrfplayer_main_hd);
        
        //初始化各模块视图
        initModuleView();
        
        initViewController();
        
        //初始化工具栏相关控件
        initToolBarLayout();
        
        //初始化播放结束控件
        initPlayOverView();
        
        //初始化缓冲控件
        initBufferView();
        
        //设置聊天区域ViewPager
        setViewPager();
        
        // The document manager gets this activity and the shared network-object client before chat
        // is wired.
        WrfPlayerDocViewMgr.getInstance().setAct(this);
        WrfPlayerDocViewMgr.getInstance().startInital(NetObjClientImpl.getInstance());
        
        ChatMgr.getInstance().setVC(m_ChatViewController);

        // m_bShowButtonView starts false, so this shows the bars and starts the 10-second
        // auto-hide.
        onButtonViewClicked();
        // In onCreate the right box already holds the video module from initModuleView. It is
        // moved only if the controller reports that it is already in video mode.
        setVideoMode(false); //默认设置为非视频模式
        
        // An empty extra is treated as no file. playerPlay(null) then relies on the properties
        // that playerInit loads.
        String strMediaFile = getIntent().getStringExtra("TestWrfUrl");
        if (strMediaFile != null && strMediaFile.isEmpty()) {
            strMediaFile = null;
        }
        
        //测试代码
        if (strMediaFile != null) {
            final String strFinalMedialFile = strMediaFile;
            // Posted, so the tip is shown after onCreate returns instead of while the window is
            // still being built.
            new Handler().post(new Runnable() {
                
                @Override
                public void run() {
                    iMeetingApp.getInstance().showAppTips(strFinalMedialFile);
                }
            });
        }
        
        // With no file, playerPlay fails only when playerInit fails. In that case the activity
        // leaves the meeting and finishes right away.
        if (!playerPlay(strMediaFile)) {
        	onExit();
        }
    }
    
    /**
     * Inflates the three module views, puts video on the right and the document on the left, and
     * shows the meeting tab view in the lower area. removeAllViews clears whatever each box held
     * from the layout first, so each box ends up with exactly one module.
     */
    private void initModuleView(){
        LayoutInflater inflater = getLayoutInflater();

        m_Module_VideoView = View.inflate(this, R.layout.wrfplayer_module_videoview, null);
        m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
        m_Module_MeetingTabView = View.inflate(this, R.layout.meetingtabview, null);
        
        RelativeLayout right_view = (RelativeLayout) findViewById(R.id.right_view);
        m_module_videoview_box = (LinearLayout) right_view.findViewById(R.id.module_videoview_box);
        RelativeLayout left_view = (RelativeLayout) findViewById(R.id.left_view);
        m_module_docview_box = (LinearLayout) left_view.findViewById(R.id.module_docview_box);
        
        m_module_videoview_box.removeAllViews();
        m_module_videoview_box.addView(m_Module_VideoView);
        
        m_module_docview_box.removeAllViews();
        m_module_docview_box.addView(m_Module_DocView);
        
        m_module_videomodeview_box = (LinearLayout) left_view.findViewById(R.id.module_videomodeview_box);
        
        m_ChatAskPager = (CustomViewPager) m_Module_MeetingTabView.findViewById(R.id.chataskviewpager);
        // Inflated against the pager only for layout params (attachToRoot false); setViewPager
        // adds it to the pager later.
        m_Pager_ChatView =  inflater.inflate(R.layout.chatpagerview, m_ChatAskPager, false);
        switchShowController(1);
    }
    
    /**
     * Binds each controller to its module view. A confirmed single tap on the document or video
     * view hides the input fields and toggles the bars; returning false leaves the event to any
     * other handling.
     */
    private void initViewController() {
        m_DocViewController = new DocViewController();
        m_DocViewController.initOnCreate(m_Module_DocView);
        m_ChatViewController = new ChatViewController();
        m_ChatViewController.initOnCreate(m_Module_MeetingTabView);
        m_MTabViewController = new MTabViewController();
        m_MTabViewController.initOnCreate(m_Module_MeetingTabView);
        m_PlayVideoViewController =  new WrfVideoViewController();
        m_PlayVideoViewController.initOnCreate(m_Module_VideoView);
        
        m_DocViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }
        });
        
        m_PlayVideoViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                iMeetingApp.getInstance().hideAllInputs();
                onButtonViewClicked();
                return false;
            }
        });
    }

   /**
    * 初始化toolbar，工具条布局
    */
   private void initToolBarLayout() {

       //标题栏
       m_actionbar =  new CustomActionbar(iMeetingApp.getInstance().getMainActivity(), null, R.id.actionBarContainer, 3, GlobalSetting.getInstance().m_strMeetingName);
       m_actionbar.setActionbar(3);

       //设置标题栏透明背景
       m_actionbar.setBackGround("#c0000000");

       RelativeLayout actionBarContainer = (RelativeLayout)findViewById(R.id.actionBarContainer);
       // Consumes every touch on the title bar area, so taps there never reach the views beneath
       // it.
       actionBarContainer.setOnTouchListener(new OnTouchListener() {

		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
			   return true;
		   }
       });

       //设置返回按钮监听
       m_actionbar.setBackCtrlListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
            // Debounce. With m_lastBackTickcount at 5000, a tap at 5600 (600 ms later) is ignored,
            // while one at 6000 opens the exit dialog and becomes the new reference.
            if (VPUtils.timeGetTime() - m_lastBackTickcount >= 1000) {
                m_lastBackTickcount = VPUtils.timeGetTime();
                exitMeeting();
            }
           }
       });
       
       //初始化播放工具条
       m_wrfPlayProBar = new WrfPlayControlBar(iMeetingApp.getInstance().getMainActivity(), R.id.wrfplayproContainer);
       m_wrfPlayProBar.setActionbar();
       // Sets the seek bar layout height inside the play bar from the pad dimension resource.
       iMeetingApp.getInstance().adjustViewHeightOnPad(m_wrfPlayProBar.getPlayCtrlBarView(), R.id.seekbarlayout, R.dimen.vp_seekbar_h_hd);
       m_wrfPlayProBar.setProgress(0);
       // A press anywhere on the play bar shows the bars and restarts the auto-hide timer.
       // Returning true consumes the touch.
       m_wrfPlayProBar.setOnListener(new OnTouchListener() {
           
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    showToolBar();
                }
                   break;
                default:
                    break;
               }
               return true;
           }
       });
       
       // While the seek bar is pressed, the auto-hide is cancelled so the bars stay up during a
       // drag, and it is restarted on release. The touch is consumed (true) only when the player
       // is neither paused nor playing, which blocks dragging while stopped; otherwise the seek
       // bar handles it.
       m_wrfPlayProBar.setOnSeekBarListener(new OnTouchListener() {
           
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
               {
                   m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
               }
                   break;
               case MotionEvent.ACTION_UP:
               {
                showToolBar();
               }
                   break;
               default:
                   break;
               }
               
               boolean bRet = false;
               if (false == WrfPlayerCtrlMgr.getInstance().isPause() && false == WrfPlayerCtrlMgr.getInstance().isPlay()) {
                   bRet = true;
               }
               return bRet;
           }
       });
       
       m_wrfPlayProBar.setOnPlayListener(new OnClickListener() {
           
           @Override
           public void onClick(View v) {
              playerPlay(null);
           }
       });
       
       m_wrfPlayProBar.setOnPauseListener(new OnClickListener() {
           
           @Override
           public void onClick(View v) {
               if (WrfPlayerCtrlMgr.getInstance().isPlay()) {
                   playerPause();
               }
           }
       });
       
       // The seek bar works in steps of 0..1000. nSeekPos keeps the last position set by the user,
       // and nothing happens until the finger lifts.
       m_wrfPlayProBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            int nSeekPos = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // m_bTrackingTouch stops onTimer from moving the bar under the user's finger.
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
                // Releasing the bar while the player is stopped does nothing.
                if (false == WrfPlayerCtrlMgr.getInstance().isStop()) {
                    // Dropping the bar at the very end is treated as finishing playback. It sends
                    // a normal stop and shows the end overlay instead of seeking.
                    if (nSeekPos == 1000) {//拖到末尾
                        WrfPlayerCtrlMgr.getInstance().m_bTrackingTouchToEnd = true;
                        Message msg =  m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_NORMAL, 0, null);
                        m_wrfMsgHandler.sendMessage(msg);
                        WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PLAY_END;
                        Message msg2 = m_wrfMainHandler.obtainMessage(WrfPlayerMainActivity.MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_PLAY_END.ordinal());
                        m_wrfMainHandler.sendMessage(msg2);
                    } else {
                        // Maps steps to time in long arithmetic. For example, 250 steps of a
                        // 600000 total gives seekPosition(150000).
                        long tmp = WrfPlayerCtrlMgr.getInstance().getTotalTime();
                        WrfPlayerCtrlMgr.getInstance().seekPosition((int)((nSeekPos * tmp)/1000));
                    }
                }
            }
        });
   }
   
   /**
    * Takes one of three paths. If paused, it resumes in place and returns play()'s result.
    * Otherwise it re-initialises, which always stops first. When no file name is given and init
    * fails, it returns false. In every other case it starts a new thread that sets the file (when
    * given) and then calls play(). A non-null file name starts even if init failed.
    */
   private boolean playerPlay(final String strWrfFileName) {
       boolean bRet = false;
       boolean bSetted = false;
       
       if (WrfPlayerCtrlMgr.getInstance().isPause()) {
           m_wrfPlayProBar.showPauseBtn();   
           bRet = WrfPlayerCtrlMgr.getInstance().play();
       } else {
           bSetted = playerInit();
           
           if (strWrfFileName == null && false == bSetted) {
               VPLog.logI("playerPlay is failed");
           } else {
               if (m_bFirstPlay) {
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
               m_wrfPlayProBar.showPauseBtn();
            showHidePlayOverView(false);
            // Chat is cleared because a fresh play starts again from the beginning of the record.
            m_ChatViewController.clearAll();
            m_PlayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // setMediaFile runs on the same thread just before play(), so play() always
                    // sees the new file.
                    if (strWrfFileName != null) {
                        WrfPlayerCtrlMgr.getInstance().setMediaFile(strWrfFileName);
                    }
                    
                    WrfPlayerCtrlMgr.getInstance().play();
                }
            });
            
            m_PlayThread.start();
            m_bFirstPlay = false;
            bRet = true;
           }
       }
       
       return bRet;
   }

   /**
    * The play button is shown only if the manager reports the pause succeeded; otherwise the bar
    * is left as it is.
    */
   private void playerPause() {
       boolean bret = WrfPlayerCtrlMgr.getInstance().pause();
       if (bret) {
           m_wrfPlayProBar.showPlayBtn();
       }
   }
   
   /**
    * Always stops the current playback. Properties are loaded only before the first play, so later
    * calls return true unless the first load failed. The progress bar is reset to 0.
    */
   private boolean playerInit() {
       playerStop();
       boolean bRet = true; 

       if (m_bFirstPlay) {
           bRet = WrfPlayerCtrlMgr.getInstance().loadInfoFromProperties();
       }

       m_wrfPlayProBar.setProgress(0);

       return bRet;
   }
   
   /**
    * stop() is called on the UI thread; the old play thread is not joined.
    */
   private void playerStop() {
       WrfPlayerCtrlMgr.getInstance().stop();
       m_PlayThread = null;
   }
   
   /**
    * Created without a Looper argument, so it runs on the thread that constructs the activity. It
    * handles display requests from the control manager: time and buttons, buffering, the overlay
    * and video visibility, each chosen by msg.what with details in arg1 and arg2.
    */
   private Handler m_wrfMainHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WrfPlayerMainActivity.MH_WRFBAR: //显示时间
                {
                    if (WrfPlayerMainActivity.MH_WRFBAR_CURTIME == msg.arg1) {
                        
                    }
                    if (WrfPlayerMainActivity.MH_WRFBAR_TOTALTIME == msg.arg1) {
                        long lTotalTime = WrfPlayerCtrlMgr.getInstance().getTotalTime();
                        // The total is shown less 999, the same offset onTimer subtracts. For
                        // example, a total of 60999 is displayed as formatTime(60000).
                        m_wrfPlayProBar.setWrfTotalTimeText(VPUtils.formatTime(lTotalTime - 999));
                    }
                    if (WrfPlayerMainActivity.MH_WRFBAR_BTN == msg.arg1) {
                        // An arg2 of 0 means playing, so the pause button is shown; any other
                        // value shows the play button.
                        if (msg.arg2 == 0) {
                            m_wrfPlayProBar.showPauseBtn();
                        } else {
                            m_wrfPlayProBar.showPlayBtn();
                        }
                    }
                }
                    break;
                case WrfPlayerMainActivity.MH_BUFFERVIEW: //缓冲
                {
                    // An arg1 of 1 shows all buffering indicators; any other value hides them.
                    if (msg.arg1 == 1) {
                        showHideBufferView(true);
                    } else {
                        showHideBufferView(false);
                    }
                }
                    break;
                case WrfPlayerMainActivity.MH_OVERVIEW: //遮罩界面切换
                {
                    // An arg1 of 0 hides the overlay, which also resets the mask type to EVT_NULL.
                    // Otherwise the panel is chosen from the manager's m_maskViewType, not from
                    // arg2, so senders must set that field before sending.
                    if (msg.arg1 == 0) {
                        showHidePlayOverView(false);
                    } else {
                        String strText = "";
                        if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_END) { 
                            strText = "视频已播放完毕";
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
                            
                            // After the overlay is set up, the manager is asked to show its forced
                            // message as well.
                            WrfPlayerCtrlMgr.getInstance().showForceMsg();
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
                            showWhichOverView(ENUM_VIEWTYPE.EVT_PLAY_RESUME);
                        } else if (WrfPlayerCtrlMgr.getInstance().m_maskViewType == ENUM_VIEWTYPE.EVT_PLAY_ERR) {
                            // The error overlay appears only when an error status is actually set.
                            // Playback is paused first so it does not run on behind the overlay.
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
                                    // Unknown error codes show the error panel with empty text.
                                    default:
                                        break;
                                }
                                
                                showWhichOverView(ENUM_VIEWTYPE.EVT_PLAY_ERR);
                                updatePlayErrText(tipText);
                            }
                        }
                    }
                }
                    break;
                case WrfPlayerMainActivity.MH_VIDEO: //视频显示切换
                {
                    if (msg.arg1 == 0) {
                        m_PlayVideoViewController.showHideVideoView(false);
                    } else {
                        m_PlayVideoViewController.showHideVideoView(true);
                    }
                }
                    break;
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
    };

   /**
    * Handles playback commands and chat events that the control manager and this activity post.
    * Stops, pauses and doc closes are carried out on this handler's thread rather than the
    * sender's.
    */
   private Handler m_wrfMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WrfPlayerMainActivity.WM_PLAYER_CHATMSG: //聊天消息
                {
                    // arg1 selects a seek reload or a single new message; arg2 and obj are passed
                    // through to onChatMsg.
                    int msg_type = msg.arg1;
                    onChatMsg(msg_type, msg.arg2, msg.obj);
                }
                    break;
                case WrfPlayerMainActivity.WM_PLAYER_CLOSEALLDOC: //关闭所有文档
                {
                    WrfPlayerDocViewMgr.getInstance().closeAllDocs();
                }
                    break;
                case WrfPlayerMainActivity.WM_STOPPLAY: //播放结束
                {
                    // A normal stop marks playback as completed and an abnormal one as not; any
                    // other arg1 leaves m_bPlayToEnd unchanged before stopping.
                    if (msg.arg1 == WrfPlayerMainActivity.PLAYER_STOPPLAY_NORMAL) {
                        WrfPlayerCtrlMgr.getInstance().m_bPlayToEnd = true;
                    } else if (msg.arg1 == WrfPlayerMainActivity.PLAYER_STOPPLAY_ABNORMAL) {
                        WrfPlayerCtrlMgr.getInstance().m_bPlayToEnd = false;
                    }
                    playerStop();
                }
                    break;
                case WrfPlayerMainActivity.WM_PAUSEPLAY: //暂停
                {
                    playerPause();
                }
                    break;
                default:
                    
                    break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * One listener per button that dispatches on the view id. Replay passes the stored media file,
     * so it restarts even if init fails. Resume hides the overlay, which also clears the mask
     * type, before playerPlay(null) resumes a paused player. Retry asks the manager to download
     * again before playing.
     */
    public void setClickListen(int id, View nView){
        Button btn = (Button)nView.findViewById(id);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int nId = v.getId();
                if (nId == R.id.btn_backkehounet || nId == R.id.btn_backkehounet2) {
                    exitMeeting();
                } else if (nId == R.id.btn_replay) {
                    playerPlay(WrfPlayerCtrlMgr.getInstance().m_strMediaFile);
                } else if (nId == R.id.btn_resumeplay) {
                    showHidePlayOverView(false);
                    playerPlay(null);
                } else if (nId == R.id.btn_retry) {
                    showHidePlayOverView(false);
                    WrfPlayerCtrlMgr.getInstance().retryDownload();
                    playerPlay(null);
                }
            }
        });
    }

    /**
     * The overlay consumes every touch so nothing beneath it reacts while it is shown. It starts
     * hidden.
     */
    private void initPlayOverView() {
        LinearLayout playoverview_box = (LinearLayout) findViewById(R.id.playoverview_box);
        
        LayoutInflater inflater = getLayoutInflater();
        m_PlayOverView = inflater.inflate(R.layout.wrfplayer_overview_hd, playoverview_box, false);
        playoverview_box.removeAllViews();
        playoverview_box.addView(m_PlayOverView);

        m_PlayOverView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        setClickListen(R.id.btn_replay, m_PlayOverView);
        setClickListen(R.id.btn_backkehounet, m_PlayOverView);
        setClickListen(R.id.btn_backkehounet2, m_PlayOverView);
        setClickListen(R.id.btn_resumeplay, m_PlayOverView);
        setClickListen(R.id.btn_retry, m_PlayOverView);
        
        showHidePlayOverView(false);
    }
    
    /**
     * Inflates the same buffering layout three times, one per box, greys the text of two of them,
     * and starts each frame animation once. Visibility is then toggled only on the boxes, so the
     * animations are not restarted.
     */
    private void initBufferView() {
        m_downBufferView_box = (LinearLayout) findViewById(R.id.downbuffer_box);
        m_docBufferView_box = (LinearLayout) m_Module_DocView.findViewById(R.id.docbuffer_box);
        m_videoBufferView_box = (LinearLayout) m_Module_VideoView.findViewById(R.id.videobuffer_box);
        
        LayoutInflater inflater = getLayoutInflater();
        
        View downbufferview = inflater.inflate(R.layout.wrfplayer_bufferview, m_downBufferView_box, false);
        View docbufferview = inflater.inflate(R.layout.wrfplayer_bufferview, m_docBufferView_box, false);
        View videobufferview = inflater.inflate(R.layout.wrfplayer_bufferview, m_videoBufferView_box, false);
        
        TextView wrfbuffertext = (TextView) downbufferview.findViewById(R.id.wrfbuffertext);
        wrfbuffertext.setTextColor(Color.parseColor("#999999"));
        TextView wrfbuffertext1 = (TextView) docbufferview.findViewById(R.id.wrfbuffertext);
        wrfbuffertext1.setTextColor(Color.parseColor("#999999"));
        
        m_downBufferView_box.removeAllViews();
        m_downBufferView_box.addView(downbufferview);
        
        m_docBufferView_box.removeAllViews();
        m_docBufferView_box.addView(docbufferview);
        
        m_videoBufferView_box.removeAllViews();
        m_videoBufferView_box.addView(videobufferview);
        
        ImageView dwnImg = (ImageView) downbufferview.findViewById(R.id.buffertipimg);
        AnimationDrawable dwnAnim = (AnimationDrawable) dwnImg.getBackground();
        dwnAnim.start();
                
        ImageView docImg = (ImageView) docbufferview.findViewById(R.id.buffertipimg);
        AnimationDrawable docAnim = (AnimationDrawable) docImg.getBackground();
        docAnim.start();
        
        ImageView vdoImg = (ImageView) videobufferview.findViewById(R.id.buffertipimg);
        AnimationDrawable vdoAnim = (AnimationDrawable) vdoImg.getBackground();
        vdoAnim.start();
        
        // Hidden until the main handler receives a buffering message.
        showHideBufferView(false);
    }
    
    /**
     * 对于聊天区域的聊天/提问控制区域ViewPager的设置
     */
    private void setViewPager() {
        // Only the chat page is listed, so getCount is 1.
        m_ChatAskList.add(m_Pager_ChatView);
        
        // The adapter keeps all pages attached and only toggles their visibility, instead of
        // adding and removing them. instantiateItem returns the page view itself, which is why
        // isViewFromObject compares by identity.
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
                  if(getCount() != 0)
                      (m_ChatAskList.get(position)).setVisibility(View.INVISIBLE);
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (getCount() == 0)
                    return null;
                (m_ChatAskList.get(position)).setVisibility(View.VISIBLE);
                return m_ChatAskList.get(position);
            }
        };
        
        m_ChatAskPager.setAdapter(m_ChatAskAdapter);
            
        // Pages are added to the pager directly, because instantiateItem never adds them to the
        // container.
        for (int i = 0; i < m_ChatAskList.size(); i++) {
            m_ChatAskPager.addView(m_ChatAskList.get(i));
        }
    }
    
    @Override
    public void onButtonViewClicked(){
        if(m_bShowButtonView)
        {
            hideToolBar();
        }
        else
        {
            showToolBar();
        }
    }
    
    /**
     * 显示工具栏上的窗口和控件
     */
    public void showToolBar(){
            if (m_PlayOverView.getVisibility() != View.VISIBLE) {
            m_bShowButtonView = true;
            Animation animation = getAlphaAnimation(0.0f, 1.0f, 500);
            RelativeLayout toolBarLayout = (RelativeLayout)findViewById(R.id.toolBarLayout);
            
            if (toolBarLayout.getVisibility() != View.VISIBLE) {
                toolBarLayout.startAnimation(animation);
            }
            
            toolBarLayout.setVisibility(View.VISIBLE);
            
            getWrfVideoViewController().updateButtonViewShow(m_bShowButtonView);
            
            m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
            m_actionBarHideHandler.postDelayed(m_actionBarHideRunnable, 10000L);
            }
        }
        
        /**
         * Shared by showToolBar, hideToolBar, setVideoMode and the seek bar touch listener. Any of
         * them can cancel or restart the pending hide.
         */
        Handler m_actionBarHideHandler = new Handler();
        Runnable m_actionBarHideRunnable = new Runnable() {
            @Override
            public void run() {
                hideToolBar();
            }
        };
    
    /**
     * 隐藏工具栏上的窗口和控件
     */
    private void hideToolBar(){
        
        // Clears the flag, hides the bars with a fade-out if they were not already GONE, and
        // cancels any pending auto-hide.
        m_bShowButtonView = false;
        
        RelativeLayout toolBarLayout = (RelativeLayout)findViewById(R.id.toolBarLayout);
        Animation animation = getAlphaAnimation(1.0f, 0.0f, 500);
        if (toolBarLayout.getVisibility() != View.GONE) {
            toolBarLayout.setVisibility(View.GONE);
            toolBarLayout.startAnimation(animation);
        }
        
        getWrfVideoViewController().updateButtonViewShow(m_bShowButtonView);    
        m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
    }
    
    /**
     * 获取透明化动画
     * @param startAlpha
     * @param endAlpha
     * @param nMilliseconds 设置动画播放时间
     * @return Animation
     */
    public Animation getAlphaAnimation(float startAlpha, float endAlpha, int nMilliseconds) {
        // Decelerate interpolation makes the fade fast at first and slow at the end.
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(nMilliseconds);
        return animation;
    }

    @Override
    public void rollcall(int nWaitTime) {
        
    }
    
    /*（non-Javadoc）
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Releases the wake lock, broadcasts message 112 through SyncMgr, tells the manager the
        // activity is in pause, and pauses playback if it is running. onResume checks
        // isPlayBeforPause to decide whether to resume automatically.
        super.onPause();
        
        VPLog.logI(" Start");

        if (m_bWklk) {
            m_wklk.release();
            m_bWklk = false;
        }
        
        SyncMgr.getInstance().broadMessage(112, 0, 0L, null);

        WrfPlayerCtrlMgr.getInstance().setWrfInPause(true);
        
        if (WrfPlayerCtrlMgr.getInstance().isPlay()) {
            playerPause();
        }
        
        VPLog.logI(" Done");
    }
    
    /*（non-Javadoc）
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Evaluated before super.onResume(), so it reflects the app's current-activity record as
        // it stood on entry. The activity counts as returning from the background when that record
        // is this activity, the login screen or the class list.
        boolean isInBackstage = (iMeetingApp.getInstance().m_pCurrentActivity == this)
                ||(iMeetingApp.getInstance().m_pCurrentActivity != null 
                && (iMeetingApp.getInstance().m_pCurrentActivity instanceof LoginActivity || iMeetingApp.getInstance().m_pCurrentActivity instanceof ClassListActivityHD));
        super.onResume();
        
        VPLog.logI(" Start");
        // Forces sensor landscape on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        WrfPlayerCtrlMgr.getInstance().setWrfInPause(false);
        // Posted, so the layout is recomputed after the resume work below.
        recalcLayoutPost();
        
        if (WrfPlayerCtrlMgr.getInstance().isPause()) {
            // Playback resumes automatically only when it was playing before the pause and the
            // activity is not back from the background. Otherwise the resume overlay is shown
            // once, with the mask type set before the message because the handler reads that
            // field.
            if (!isInBackstage && WrfPlayerCtrlMgr.getInstance().isPlayBeforPause()) {
                playerPlay(null);
            } else {
                if (WrfPlayerCtrlMgr.getInstance().m_maskViewType != ENUM_VIEWTYPE.EVT_PLAY_RESUME) {
                    WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PLAY_RESUME;
                    WrfPlayerCtrlMgr.getInstance().sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, 0);
                }
            }
        }
        
        if (m_activityView != null) {
            m_activityView.addOnLayoutChangeListener(this);
        }
        
        // Re-acquires the lock that onPause released.
        if (false == m_bWklk) {
            m_wklk.acquire();
            m_bWklk = true;
        }

        VPLog.logI(" Done");
    }
    
    /*（non-Javadoc）
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Releases the wake lock, stops the desktop share timer, and unregisters the controllers'
        // receivers and the headset receiver. It then stops and leaves the meeting only if onExit
        // has not already done so.
        VPLog.logI("Start");
        
        super.onDestroy();
        
        if (null != m_wklk) {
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
     * The receiver is stored under "headsetPlugReceiver" elsewhere through setNeedClearData. Its
     * entry is set to null after unregistering, and any exception, such as a receiver that is not
     * registered, is only logged.
     */
    private void clearDataWhenNoFinish() {
        try {
            BroadcastReceiver br = (BroadcastReceiver)m_needClearDataMap.get("headsetPlugReceiver");
            if (br != null) {
                unregisterReceiver(br);
                setNeedClearData("headsetPlugReceiver", null);
            }
        } catch(Exception e) {
            VPLog.logE(e.getMessage());
        }
    }

    /**
     * 界面退出或者activity销毁时关闭接收器
     */
    private void unRegister() {
        m_ChatViewController.unRegister();
        m_MTabViewController.unRegister();
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Back opens the exit confirmation. Every key returns false and super is not called.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            exitMeeting();
            break;
        default:
            break;
        }
        
        return false;
    }

    @Override
    public Handler getLoginResultHandler() {
        return null;
    }

    @Override
    public DocViewController getDocViewController() {
        return m_DocViewController;
    }

    @Override
    public ChatViewController getChatViewController() {
        return m_ChatViewController;
    }

    /**
     * Panels this player does not build return null, so IMainActivity callers must handle null
     * from these getters.
     */
    @Override
    public DSViewController getDSViewController() {
        return null;
    }

    @Override
    public VideoViewController getVideoViewController() {
        return null;
    }
    
    @Override
    public WrfVideoViewController getWrfVideoViewController() {
        return m_PlayVideoViewController;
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
    public TanmuViewController getTanmuViewController() {
        return null;
    }
    
    @Override
    public void alertWarning(String stringData){
        
    }

    @Override
    public void showAppTips(String string) {
        iMeetingApp.getInstance().showAppTips(string);
    }
    
    /**
     * The flag is cleared first because finish() leads to onDestroy, which must not stop and leave
     * a second time. The return-to-login flag is only ever OR-ed to true here, never cleared.
     * finish() also calls playerStop again.
     */
    @Override
    public void onExit() {
        m_bNeedLeaveMeetingOnDestroy = false;
        playerStop();
        iMeetingApp.getInstance().m_bReturnToLoginView |= VPWebLoginMgr.getInstance().m_b3rdAppCall;
        leaveMeeting(true);
        finish();
        iMeetingApp.getInstance().goto3rdApp(this);
    }
    
    /**
     * Closes the app's active secondary screen only if it is one of the detail, image viewer,
     * image upload or vote edit activities.
     */
    public void endAllDialogs(){
        if (null != iMeetingApp.getInstance().m_pActiveActivity 
                && (iMeetingApp.getInstance().m_pActiveActivity instanceof DetailedInfoActivityHD 
                        || iMeetingApp.getInstance().m_pActiveActivity instanceof TouchImageViewActivity 
                        || iMeetingApp.getInstance().m_pActiveActivity instanceof ChatUploadImageActivity
                        || iMeetingApp.getInstance().m_pActiveActivity instanceof VoteEditActivityHD)) {
            iMeetingApp.getInstance().m_pActiveActivity.finish();
        }
    }
    
    /**
     * Leaves at app level first, then in the playback control manager.
     */
    public void leaveMeeting(boolean bEndAllDialogs) {
        VPLog.log("leaveMeeting");
        if (bEndAllDialogs) {
            endAllDialogs();
        }
        iMeetingApp.getInstance().leaveMeeting();
        WrfPlayerCtrlMgr.getInstance().leaveMeeting();
    }

    @Override
    public void onLocalVideoSizeChanged() {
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
    }
    
    @Override
    public void onDesktopShareStartStop(boolean bStart) {
    }
    
    @Override
    public boolean isFullScreenMode() {        
        return false;
    }

    @Override
    public void hideAllInputs() {
        if (null != getChatViewController()) {
            getChatViewController().hideAllInputs();
        }
    }

    @Override
    public boolean isUIInVideoMode() {
        return m_PlayVideoViewController.isInVideoMode();
    }

    @Override
    public void setVideoMode(boolean bVideoMode) {
        // The pending auto-hide is cancelled here and restarted by showToolBar at the end.
        m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
        
        boolean bNeedReset = false;
        // The single video module view is reparented only when the mode changes or the target box
        // is empty. It is removed from both boxes before being added, because a View can have only
        // one parent and addView throws otherwise.
        if (bVideoMode != m_PlayVideoViewController.isInVideoMode()) {
            bNeedReset = true;
        }
        
        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.right_view);
        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.left_view);
        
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
            if (bNeedReset || m_module_videoview_box.getChildCount() == 0) {
                m_module_videomodeview_box.removeAllViews();
                m_module_videoview_box.removeAllViews();
                m_module_videoview_box.addView(m_Module_VideoView);
            }    
            m_module_videomodeview_box.setVisibility(View.GONE);
        }
        
        // The controller is told the new mode before the layout is recomputed, because
        // calcVideoWindowHeight reads isInVideoMode.
        m_PlayVideoViewController.onSetVideoMode(bVideoMode);
        showToolBar();
        recalcLayoutPost();
    }
    
    @Override 
    public void finish() {
    	// Stops playback on every finish path, not only through onExit.
    	playerStop();
    	super.finish();
    }

    @Override
    public void kickout(int nReason) {
        
    }

    @Override
    public CustomViewPager getChatCustomViewPager(){
        return m_ChatAskPager;
    }

    @Override
    public View getChatViewPager(){
        return m_Pager_ChatView;
    }

    @Override
    public View getAskViewPager(){
        return null;
    }

    @Override
    public View getUserListViewPager(){
        return null;
    }
    
    @Override
    public View getHandsUpViewPager(){
        return null;
    }

    @Override
    public View getClassTestViewPager(){
        return null;
    }

    @Override
    public View getDocQuickViewPager(){
        return null;
    }
    
    @Override
    public void onImageViewOpen(String filePath) {
        Intent intent = new Intent(this, TouchImageViewActivity.class);
        intent.putExtra("FilePath", filePath);
        startActivity(intent);
        overridePendingTransition(R.anim.vp_fade_in, R.anim.vp_fade_out);
    }

    /**
     * 触动目前窗口布局刷新计算，但不会强制刷新，请在需要的时候，使用setNeedRecalcLayout标记并且在当前事件的最后启动刷新
     */
    public void setNeedRecalcLayout() {
        m_bNeedRecalcLayout = true;
    }
    
    /**
     * The document window size and question margins are checked on every call. The video box
     * height is recomputed only when the flag is set, and a true argument forces that. The flag is
     * cleared before recomputing.
     */
    public void recalcLayout(boolean bForceLayout) {
        if (bForceLayout) {
            m_bNeedRecalcLayout = true;
        } else {
        }
        
        m_DocViewController.checkResetDocWindowSize();
        if (null != m_DocViewController) {
            m_DocViewController.setAskQuestionLayoutMargins();
        }
       
        // 如果需要，则重新计算和设置布局
        if (m_bNeedRecalcLayout) {
            m_bNeedRecalcLayout = false;
        
            // calcVideoWindowHeight returns pixels, which go straight into the right box's layout
            // height.
            int nHeight = calcVideoWindowHeight();
            ViewGroup.LayoutParams videoview_box_LayoutParams = m_module_videoview_box.getLayoutParams();
            videoview_box_LayoutParams.height = nHeight;
            m_module_videoview_box.setLayoutParams(videoview_box_LayoutParams);
         }
    }
    
    /**
     * Showing the overlay also hides the bars, and showToolBar refuses to reopen them while it
     * stays visible. Hiding resets the manager's mask type to EVT_NULL, so the next overlay
     * request must set the type again.
     */
    private void showHidePlayOverView(boolean bShow) {
        if (bShow) {
            if (m_PlayOverView.getVisibility() != View.VISIBLE) {
                m_PlayOverView.setVisibility(View.VISIBLE);
            }
            hideToolBar();
        } else {
            WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_NULL;
            if (m_PlayOverView.getVisibility() != View.GONE) {
                m_PlayOverView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the overlay, then leaves exactly one of its three panels visible. End, preview-end and
     * validation failure share the end panel and differ only in text. Any other type shows the
     * overlay without changing the panels.
     */
    private void showWhichOverView(ENUM_VIEWTYPE nType) {
        showHidePlayOverView(true);
        RelativeLayout playendview = (RelativeLayout)m_PlayOverView.findViewById(R.id.palyendview);
        RelativeLayout playresumeview = (RelativeLayout)m_PlayOverView.findViewById(R.id.playresumeview);
        RelativeLayout playneterrview = (RelativeLayout)m_PlayOverView.findViewById(R.id.playneterrview);
        
        if (nType == ENUM_VIEWTYPE.EVT_PLAY_END
            || nType == ENUM_VIEWTYPE.EVT_PREVIEW_END
            || nType == ENUM_VIEWTYPE.EVT_VALIDATION_FAILED) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_END || EVT_PREVIEW_END || EVT_VALIDATION_FAILED");
            if (playendview.getVisibility() != View.VISIBLE) {
                playendview.setVisibility(View.VISIBLE);
            }
            
            if (playresumeview.getVisibility() == View.VISIBLE) {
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
        } else if (nType == ENUM_VIEWTYPE.EVT_PLAY_ERR) {
            VPLog.logI("ENUM_VIEWTYPE.EVT_PLAY_ERR");
            if (playneterrview.getVisibility() != View.VISIBLE) {
                playneterrview.setVisibility(View.VISIBLE);
            }
            
            if (playresumeview.getVisibility() == View.VISIBLE) {
                playresumeview.setVisibility(View.GONE);
            }
            
            if (playendview.getVisibility() == View.VISIBLE) {
                playendview.setVisibility(View.GONE);
            }
        }
    }

    private void updatePlayOverText(String strText) {
        // The end panel text uses tiptext; the error panel uses tiptext2 through
        // updatePlayErrText.
        TextView tiptext = (TextView)m_PlayOverView.findViewById(R.id.tiptext);
        tiptext.setText(strText);
    }
    
    private void updatePlayErrText(String strText) {
        TextView tiptext = (TextView)m_PlayOverView.findViewById(R.id.tiptext2);
        tiptext.setText(strText);
    }
    
    private void showHideBufferView(boolean bShow) {
        if (bShow) {
            if (m_docBufferView_box.getVisibility() != View.VISIBLE) {
                m_docBufferView_box.setVisibility(View.VISIBLE);
            }
            
            if (m_downBufferView_box.getVisibility() != View.VISIBLE) {
                m_downBufferView_box.setVisibility(View.VISIBLE);
            }
            
            if (m_videoBufferView_box.getVisibility() != View.VISIBLE) {
                m_videoBufferView_box.setVisibility(View.VISIBLE);
            }
        } else {
            if (m_docBufferView_box.getVisibility() != View.GONE) {
                m_docBufferView_box.setVisibility(View.GONE);
            }
            
            if (m_downBufferView_box.getVisibility() != View.GONE) {
                m_downBufferView_box.setVisibility(View.GONE);
            }
            
            if (m_videoBufferView_box.getVisibility() != View.GONE) {
                m_videoBufferView_box.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 获取视频框口的高度
     * @return 
     */
    private int calcVideoWindowHeight() {
        int nResultDP = 0;
    
        if (!m_PlayVideoViewController.isInVideoMode()) {
            int nVideoWidth = 4;
            int nVideoHeight = 3;
            
            if (null != m_PlayVideoViewController && m_PlayVideoViewController.isRemoteVideoViewShowed()) { // 如果远程视频已显示，则以其实际大小为准
                nVideoWidth = m_PlayVideoViewController.getRemoteVideoWidth();
                nVideoHeight = m_PlayVideoViewController.getRemoteVideoHeight();
            }
            
            if ((0 == nVideoWidth || 0 == nVideoHeight) && m_PlayVideoViewController.isRemoteVideoViewShowed()) {
                AVEngine avEngine = WrfPlayerAVMgr.getInstance().m_AVEngine;
                if (null != avEngine) { // 如果需要，则取自远程视频的大小
                    nVideoWidth = avEngine.GetShowVideoWidth();
                    nVideoHeight = avEngine.GetShowVideoHeight();
                }
            }
            
            if (0 == nVideoWidth || 0 == nVideoHeight) {
                nVideoWidth = 4;
                nVideoHeight = 3;
            }
            
            // 按可显示区域的比例缩放，计算视频所需的高度
            int nMaxShowWidth = 320;
            int nMaxShowHeight = 240;
            float scaleW = (float) nMaxShowWidth / nVideoWidth;
            float scaleH = (float) nMaxShowHeight / nVideoHeight;
            float scale = Math.min(scaleH, scaleW);
            
            nResultDP = (int)Math.max(nMaxShowWidth * 0.4, (int)(nVideoHeight * scale));
        }
        
        return (int)VPUtils.dip2px(nResultDP);
    }
    
    /**
     * 工具栏底部位置（DP），当前固定为0
     * @return int toolBarPosDP ToolBar的位置。
     */
    private int calcToolViewBottomPosDP() {
        return 0;
    }
    
    /**
     * 触动目前窗口布局刷新计算，使用post来触发以保证当前所有界面逻辑处理完成
     */
    @Override
    public void recalcLayoutPost() {
        // The Handler binds to the calling thread, so recalcLayout(true) runs after the current
        // message finishes. This always forces the video height to be recomputed.
        new Handler().post(new Runnable() {
    
            @Override
            public void run() {
                recalcLayout(true);
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setVideoDocShowMode(VideoDocShowType currentVideoDocShowType) {
    }

    @Override
    public VideoDocShowType getCurrentVideoDocShowType() {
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
    
    @Override
    public int getLastQExamTickcount() {
        return 0;
    }

    @Override
    public int getLastTestTickcount() {
        return 0;
    }

    @Override
    public int getLastVoteTickcount() {
        return 0;
    }
    
    /**
     * 
     * @param showViewType 切换启用的显示对象
     */
    @Override
    public void switchShowController(int showViewType) {
        m_currentShowViewType = showViewType;
        if(showViewType == 1) {
            switchShowController(m_Module_MeetingTabView);
        }
    }
    
    /**
     * Adds the view to the lower frame if it is not there, brings it to the front, makes every
     * other child INVISIBLE (so they keep their layout space), and stretches it to full height.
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
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        showView.setLayoutParams(lp);
    }
    
    @Override
    public void closeShowController(int showViewType) {
    }

    @Override
    public void showVoteEditPage(int position, String strAnswerText) {
    }

    @Override
    public void finishVoteEdit(int position, String strAnswerText) {
    }
    
    @Override
    public void checkToolViews() {
    }
    
    /**
     * On a seek, chat is rebuilt from scratch. arg2 is read as an unsigned 32-bit timestamp, so -1
     * becomes 4294967295. Every message up to that time is replayed into the controller, the list
     * is cleared, and the view is refreshed once. A non-null object is passed to VPUtils.doNotify
     * only after the rebuild is done. A live chat message arrives in object and is appended
     * directly.
     */
    private void onChatMsg(int arg1, int arg2, Object object) {
        WrfRecordReaderDef.ChatMsg pChatMsg = null;
        int msg_type = arg1;
        if (msg_type == WrfPlayerMainActivity.PLAYER_CHATMSG_SEEK_CHAT) { //进度跳转，重新加载到该时间点的聊天记录
            m_ChatViewController.clearAll();
            long lTimestamp = VPUtils.unSignedInt(arg2);
            List<WrfRecordReaderDef.ChatMsg> pChatMsgList = WrfPlayerCtrlMgr.getInstance().rendChatTo(lTimestamp);
            if(null != pChatMsgList) {
                for (int i = 0; i < pChatMsgList.size(); i++) {
                    pChatMsg = pChatMsgList.get(i);
                    m_ChatViewController.onReceive(pChatMsg);
                }
                pChatMsgList.clear();
            }
            m_ChatViewController.refreshData();

            if(object != null) {
                VPUtils.doNotify(object);
            }
        } else if (msg_type == WrfPlayerMainActivity.PLAYER_CHATMSG_CHAT) { //新聊天消息
            pChatMsg = (WrfRecordReaderDef.ChatMsg)object;
            m_ChatViewController.onReceive(pChatMsg);
        }
    }

    /**
    * 退出会议
    */
   public void exitMeeting() {
    // Asks for confirmation; only the positive button calls onExit, and cancel just closes the
    // dialog.
    new AlertDialog.Builder(this)
       .setTitle("退出")
       .setMessage("是否退出课堂？")
       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	   onExit();
           }
       })
       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
           }
       })
       .show();
   }
    
    @Override
    public void onTimer(int timerID) {

    	// Only timer 500 is handled, and only while playing with no drag, end drag or seek in
    	// progress, so the bar never jumps under the user.
    	switch (timerID) {
			case 500: { //界面刷新定时器
			   if(WrfPlayerCtrlMgr.getInstance().isPlay() && !WrfPlayerCtrlMgr.getInstance().m_bTrackingTouch
					   && !WrfPlayerCtrlMgr.getInstance().m_bTrackingTouchToEnd && !WrfPlayerCtrlMgr.getInstance().isSeeking()) {
				   long temp = WrfPlayerCtrlMgr.getInstance().getCurrTime();
				   long temp1 = WrfPlayerCtrlMgr.getInstance().getTotalTime();
				   if (temp != s_dwCurrentTime) {
					   s_dwCurrentTime = temp;
					   s_dwLastRecordTime = temp;
				   } 
				   
				   if (temp1 == 0) {
					   m_wrfPlayProBar.setProgress(0);
				   } else {
					   // The position is current*1000/(total-999), and anything above 995 snaps to
					   // 1000. For example, total 60999 with current 30000 gives 500, while
					   // current 59800 gives 996, shown as 1000.
					   int nPos = (int) (s_dwLastRecordTime*1000/(temp1-999));
					   if (nPos > 995) {
						   nPos = 1000;
					   }
					   m_wrfPlayProBar.setProgress(nPos);
				   }
				   
				   // The shown time never exceeds the same total-999 used for the total label.
				   String strCurTimer = VPUtils.formatTime(Math.min((int)s_dwLastRecordTime, temp1 - 999));
				   m_wrfPlayProBar.setWrfCurTimeText(strCurTimer);

				   // A non-zero preview limit stops playback abnormally once it is reached. It
				   // then shows the preview-end overlay, with the mask type set before the overlay
				   // message.
				   if (WrfPlayerCtrlMgr.getInstance().m_lPreviewTime != 0 && temp >= WrfPlayerCtrlMgr.getInstance().m_lPreviewTime) {
					   Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_ABNORMAL, 0, null);
					   m_wrfMsgHandler.sendMessage(msg);
					   WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_PREVIEW_END;
					   WrfPlayerCtrlMgr.getInstance().sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_PREVIEW_END.ordinal());
				   }

				   // A pending seek target is retried on each tick and cleared only once
				   // seekPosition returns something other than -1.
				   if (WrfPlayerCtrlMgr.getInstance().m_lSeekTo != 0) {
					   if (WrfPlayerCtrlMgr.getInstance().seekPosition(WrfPlayerCtrlMgr.getInstance().m_lSeekTo) != -1) {
						   WrfPlayerCtrlMgr.getInstance().m_lSeekTo = 0;
					   }
				   }

				   // Any non-empty validation message stops playback abnormally and shows the
				   // validation overlay. That overlay also asks the manager to show its forced
				   // message.
				   if (WrfPlayerCtrlMgr.getInstance().m_strValidationFailedPromptMessage != null && !WrfPlayerCtrlMgr.getInstance().m_strValidationFailedPromptMessage.isEmpty()) {
					   Message msg = m_wrfMsgHandler.obtainMessage(WrfPlayerMainActivity.WM_STOPPLAY, WrfPlayerMainActivity.PLAYER_STOPPLAY_ABNORMAL, 0, null);
					   m_wrfMsgHandler.sendMessage(msg);
					   WrfPlayerCtrlMgr.getInstance().m_maskViewType = ENUM_VIEWTYPE.EVT_VALIDATION_FAILED;
					   WrfPlayerCtrlMgr.getInstance().sendMainMsg(WrfPlayerMainActivity.MH_OVERVIEW, 1, ENUM_VIEWTYPE.EVT_VALIDATION_FAILED.ordinal());
				   }
			   }
			}
			break;
			default: {

			}
			break;
		}
    	
	}

	@Override
	public void setNeedClearData(String key, Object val) {
		// A null value keeps the key in the map; clearDataWhenNoFinish uses that to drop the
		// receiver.
		m_needClearDataMap.put(key, val);
	}

	@Override
	public Object getNeedClearDataVal(String key) {
		return m_needClearDataMap.get(key);
	}
}
