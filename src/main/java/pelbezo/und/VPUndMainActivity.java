/*
 * Runs a full-screen document reader for one file. onCreate puts the app in reader mode, holds a
 * screen-bright wake lock, and restores the file path, finish URL and source into the VPUndDataMgr
 * singleton if they are missing. It then registers this activity as the data callback and starts
 * opening the file behind a loading overlay. onUndDataOK or onUndDataFailed removes the overlay
 * and either shows the document through VPUndViewController or shows an error panel with retry and
 * exit buttons. Orientation changes, configuration changes and global layout passes all lead to
 * recalcLayout_Portrait or recalcLayout_Landscape, and the toolbar fades out 10 seconds after its
 * last use.
 */
package pelbezo.und;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import pelbezo.common.BaseActivity;
import pelbezo.common.CustomViewPager;
import pelbezo.common.LoginAnimView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

public class VPUndMainActivity extends BaseActivity implements IMainActivity, VPUndDataMgr.VPUndDataCallBack {
	
	/**
	 * Minimum gap in milliseconds between two orientation requests made by the rotate button or by
	 * the back button in landscape; both share the m_lastRoateTickcount timestamp.
	 */
	private static int					RAMOTE_CLICK_DURATION = 2000;
	
	private OrientationEventListener	m_OrientationListener;
    /**
     * Acquired in onCreate and onResume and released in onPause and onDestroy, so the screen stays
     * bright only while the activity is in the foreground.
     */
    private PowerManager.WakeLock 		m_wklk = null;

	private VPUndViewController 		m_UndViewController = null;
	
	/**
	 * True while the loading overlay is up; the back and rotate buttons do nothing then, and
	 * hideToolBar will not hide the toolbar.
	 */
	private boolean 					m_bInLoginView = true;
	/**
	 * Tracks whether the toolbar was last shown or hidden, so onButtonViewClicked can toggle it.
	 */
	private boolean 					m_bActionbarShow = false;
	private int 						m_nLastClickListenTime = 0;
	/**
	 * Time of the last accepted back-button click, used to drop repeats within 1000 ms.
	 */
	private int 						m_lastBackTickcount = 0;
	private int 						m_lastRoateTickcount = 0;
	
	private CustomActionbar 			m_actionbar = null;
	private VPUndreaderControlBar		m_UndReaderProBar = null;
	private View						m_undReaderOverview_box = null ;

	/**
	 * showToolBar posts the runnable 10000 ms ahead to auto-hide the toolbar; hideToolBar and a
	 * touch-down on the seek bar remove it.
	 */
	Handler 							m_actionBarHideHandler = new Handler();
	Runnable 							m_actionBarHideRunnable = new Runnable() {
		public void run() {
			hideToolBar();
		}
	};
	
	/**
	 * Last applied orientation in degrees (0, 90, 180 or 270), with -1 before any sample;
	 * m_nNewOrientation holds the pending sample and is -1 when no debounce timer is running.
	 */
	private int							m_nOrientation = -1;
	private int							m_nNewOrientation = -1;
	private boolean						m_bFirstSetOrientation = true;

	
	/**
	 * Set when the next recalcLayout pass must relayout; the two sizes hold the screen size last
	 * seen there, so a change in size also triggers a relayout.
	 */
	private boolean 					m_bNeedRecalcLayout = false;
	private int 						m_screenWidthAfterLastLayout = 0;
	private int 						m_screenHeightAfterLastLayout = 0;
		
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        VPLog.logI(" Start");
        
		// The app-wide client mode is set before the layout, views and controllers are created.
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_UNDREADER);
        
        setContentView(R.layout.vp_main_und);
        
        ActivityManager activityManager=((ActivityManager)getSystemService(ACTIVITY_SERVICE));
        // Memory classes are read only for the log line.
        int memClass   = activityManager.getMemoryClass();
        int memLargeClass = activityManager.getLargeMemoryClass();
        VPLog.logI(" memClass=%dMB memLargeClass=%dMB",memClass,memLargeClass);
        
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the wake lock is
        // held.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
        if(!m_wklk.isHeld()) {
        	m_wklk.acquire();
        }
        
        // This registration happens before initView(), which builds the action bar and control bar
        // from iMeetingApp's getMainActivity().
        iMeetingApp.getInstance().m_pMainActivity = this;
        // The saved values are restored only when the singleton has lost its path and a saved
        // bundle exists; the keys match those written in onSaveInstanceState.
        if (VPUndDataMgr.getInstance().m_strUndFilePath.isEmpty() && savedInstanceState!=null) {
        	VPUndDataMgr.getInstance().m_strUndFilePath = savedInstanceState.getString("strUndFilePath");
        	VPUndDataMgr.getInstance().m_strUndFinishURL = savedInstanceState.getString("strUndFinishURL");
        	VPUndDataMgr.getInstance().m_strUndFrom = savedInstanceState.getString("strUndFrom");
        }
        
    	// The callback is set before openFile, so whatever the data manager reports reaches
    	// onUndDataOK or onUndDataFailed.
    	VPUndDataMgr.getInstance().startInital();
    	VPUndDataMgr.getInstance().setUndDataCallBack(this);
    	VPUndDataMgr.getInstance().openFile(VPUndDataMgr.getInstance().m_strUndFilePath);
    
        // initView must run first: it sets m_undReaderOverview_box and the action bar, which
        // showToolBar and the layout code dereference.
        initView();
        initViewController();
        
        // On pads the request is posted to the main-thread queue, so it runs after onCreate
        // returns; m_bNeedRecalcLayout makes the next global layout pass relayout.
        if (VPUtils.isPadDevice()) {
            Handler mainThreadHandler = new Handler();
            mainThreadHandler.post(new Runnable() {
	            @Override
	            public void run()
	            {
	            	m_bNeedRecalcLayout = true;
					
              		if( VPUtils.isCanRoaterientation(VPUndMainActivity.this) )
              		{
              			// Sensor landscape lets the pad follow either landscape side when rotation
              			// is allowed; otherwise it is locked to one landscape side.
              			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
              		}
              		else
              		{	//forbideen horation screen:
              			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              		}
	            }
            });        	
        } else {
        	// Phones pick their orientation from the sensor listener below instead of a fixed
        	// request.
        	startOrientationListener();
        }
        
        VPLog.logI("the devices is %s", VPUtils.isPadDevice() ?  "pad" : "phone");
        VPLog.logI("Done");
    }
    
	/**
	 * Turns raw sensor degrees into orientation requests. The first usable sample is applied at
	 * once. Later samples are debounced by a 300 ms timer that applies only the latest sample, so
	 * brief tilts do not make the screen jump.
	 */
	private final void startOrientationListener()
	{
		m_OrientationListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				// ORIENTATION_UNKNOWN comes in when the device lies flat; such samples are
				// ignored.
				if( orientation != ORIENTATION_UNKNOWN )
				{
					// Rounds to the nearest quarter turn, for example 44 → 89/90*90 = 0, 46 →
					// 91/90*90 = 90, and 350 → 395/90*90 = 360 % 360 = 0.
					int newOrientation = ((orientation + 45) / 90 * 90) % 360; //0,90,180,270
				
					if( VPUtils.isCanRoaterientation(VPUndMainActivity.this))
					{
              			// After the first request, the first sample starts a 300 ms timer, and any
              			// samples before it fires only overwrite m_nNewOrientation, so the timer
              			// acts on the last one.
              			if( false == m_bFirstSetOrientation )
              			{	//Avoid screen jump, if two new Oretation is same, accept			
              				if( -1 == m_nNewOrientation )
              				{
              					m_nNewOrientation = newOrientation;
              					final Handler handler = new Handler();
              					final Runnable runnable = new Runnable() 
              					{
              					    public void run()
              					    {
              					    	if( m_nOrientation != m_nNewOrientation )
              					    	{
              					    		// Portrait is requested only when coming from a
              					    		// non-portrait angle; 0 and 180 both map to plain
              					    		// portrait, 90 maps to reverse landscape and 270 to
              					    		// landscape.
              					    		if( ( (0 == m_nNewOrientation) || (180 == m_nNewOrientation) ) &&
              					    			( (0 != m_nOrientation) && (180 != m_nOrientation) ) )
              					    		{	//Turn to portrait
              					    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              					    		}
              					    		else
              					    		{
              					    			if( (90 == m_nNewOrientation) && (90 != m_nOrientation) )
              					    			{
              					    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              					    			}
              					    			else if( (270 == m_nNewOrientation) && (270 != m_nOrientation) )
              					    			{
              					    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              					    			}
              					    		}
              					    	}
          								// The angle is recorded even when no request was needed,
          								// and -1 lets the next sample start a new timer.
          								m_nOrientation = m_nNewOrientation;
          								m_nNewOrientation = -1;
              					    }
              					};
              					handler.postDelayed(runnable, 300);
              				}
              				else
              				{
              					m_nNewOrientation = newOrientation;
              				}
              			}
              			else
              			{	//First time :
              				// m_nOrientation starts at -1, so the first usable sample always
              				// differs, always issues a request, and clears m_bFirstSetOrientation.
              				if( newOrientation != m_nOrientation )
              				{
              					if( ( (0 == newOrientation) || (180 == newOrientation) ) &&
              						( (0 != m_nOrientation) && (180 != m_nOrientation) ) )
              					{	//Turn to portrait
              						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              						m_bFirstSetOrientation = false;
              					}
              					else
              					{
              						if( (90 == newOrientation) && (90 != m_nOrientation) )
              						{
              							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              							m_bFirstSetOrientation = false;
              						}
              						else if( (270 == newOrientation) && (270 != m_nOrientation) )
              						{
              							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              							m_bFirstSetOrientation = false;
              						}
              					}
              					m_nOrientation = newOrientation;
              				}
              			}
					}
				}
			}
		};
		// The listener keeps delivering samples until onDestroy disables it.
		m_OrientationListener.enable();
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
    	// Teardown releases the wake lock, stops the orientation listener, and clears the
    	// controller's memory through leaveMeeting.
    	super.onDestroy();
    	VPLog.logI("Start");
        if (m_wklk != null) {
            if(m_wklk.isHeld()) m_wklk.release();
        	m_wklk = null;
        }
        if (m_OrientationListener != null) {
        	m_OrientationListener.disable();
        	m_OrientationListener = null;
        }
    	leaveMeeting();
        VPLog.logI("Done");
    }

    @Override
    protected void onPause()
    {
        VPLog.logI("Start");
        super.onPause();
        if(m_wklk.isHeld()) m_wklk.release();
        VPLog.logI("Done");
    }

    @Override
    protected void onResume()
    {
    	VPLog.logI("Start");
        super.onResume();
        if(!m_wklk.isHeld()) m_wklk.acquire();
        
        // Any orientation other than portrait, including undefined, goes through the landscape
        // path.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
        	recalcLayout_Landscape(true);
        } else {
        	recalcLayout_Portrait(true);
        }
        
        VPLog.logI("Done");
    }
    
    @Override 
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	// These three values are what onCreate reads back when the singleton has lost its file
    	// path.
    	savedInstanceState.putString("strUndFilePath", VPUndDataMgr.getInstance().m_strUndFilePath);
    	savedInstanceState.putString("strUndFinishURL", VPUndDataMgr.getInstance().m_strUndFinishURL);
    	savedInstanceState.putString("strUndFrom", VPUndDataMgr.getInstance().m_strUndFrom);
    	VPLog.logI("save Param ok");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The check matches onResume: anything not portrait is laid out as landscape.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
        	recalcLayout_Landscape(true);
        } else {
        	recalcLayout_Portrait(true);
        }
    }

    /**
     * With true, switches to the portrait document view, realigns the scroll bar, shows the system
     * bars, hides processBarBox and sets the portrait button mask; with false (from recalcLayout)
     * only the padding is updated.
     */
    private void recalcLayout_Portrait(boolean bConfigurationChanged)
	{	
    	if (bConfigurationChanged) {
    		
    		if(m_UndViewController != null){
    			m_UndViewController.showWhichDocView(false,false);
    			m_UndViewController.adjustScrollBarPos();
    		}
    		
    		VPUtils.showHideAllBars(this, true);
            
            View processBarBax = findViewById(R.id.processBarBox);
    		if(processBarBax.getVisibility() != View.GONE) {
    			processBarBax.setVisibility(View.GONE);
    		}
    		
    		if(m_actionbar != null) {
    			// Portrait uses this mask, while landscape passes 3.
    			int nShowMask = 259;
    			m_actionbar.updateButtons(nShowMask);
    		}
    	}
    	
    	updateActionBarPaddingLeftRight();
	}
    
    /**
     * With true, switches to the landscape document view, syncs the page counter and slider to the
     * scrolled page, hides the system bars and shows processBarBox; with false only the padding is
     * updated.
     */
    private void recalcLayout_Landscape(boolean bConfigurationChanged)
	{   		  
        if (bConfigurationChanged) {
        
            if(m_UndViewController != null){
            	
            	m_UndViewController.showWhichDocView(true,false);
        		m_UndViewController.adjustScrollBarPos();
        		updateProcessBar(m_UndViewController.getScrollPageNum(), true);
        		
        	}

        	View processBarBax = findViewById(R.id.processBarBox);
        	
        	VPUtils.showHideAllBars(this, false);
        	
        	if(processBarBax.getVisibility() != View.VISIBLE) {
			    processBarBax.setVisibility(View.VISIBLE);
			}
       
        	if(m_actionbar != null) {
        		m_actionbar.updateButtons(3);
        	}
 	
        } 
        
        updateActionBarPaddingLeftRight();
	}
    
    /**
     * Builds a fade whose rate slows toward the end; showToolBar and hideToolBar use it with 500
     * ms.
     */
    public Animation getAlphaAnimation(float fromAlpha, float toAlpha, int nMilliseconds) {
    	Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
    	DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
    	alphaAnimation.setInterpolator(sDecelerator);
    	alphaAnimation.setDuration(nMilliseconds);
    	return alphaAnimation;
    }

    /**
     * Order matters: each init sets a view or field that updateViewWhenLoginStart and showToolBar
     * read, and that call puts the screen into the loading state.
     */
    private void initView()
	{
    	initLoginView();
    	initOverView();
    	initToolBarLayout();
    	updateViewWhenLoginStart();
    }
    
    private void initLoginView() {
    	RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
    	reconnection.removeAllViews();
    	reconnection.setVisibility(View.VISIBLE);
    	LoginAnimView loading_page = new LoginAnimView(this, R.id.main_reconnection);
		loading_page.initFlater();
		loading_page.startAnim();
		loading_page.setText("正在加载，请稍候...");
		reconnection.addView(loading_page.getLoginAnimView());
		// Returning true takes every touch on the overlay, so the views beneath get no touches
		// while it is up.
		reconnection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    
    private void initOverView() {
    	m_undReaderOverview_box = findViewById(R.id.undreaderoverview_box);
    	
        LayoutInflater inflater = this.getLayoutInflater();
	    // Inflated with attachToRoot false and then added by hand after removeAllViews, so a
	    // second call does not stack two panels.
	    final View UndReaderOverView = inflater.inflate(R.layout.undreader_overview, (LinearLayout) m_undReaderOverview_box, false);
	    ((LinearLayout) m_undReaderOverview_box).removeAllViews();
	    ((LinearLayout) m_undReaderOverview_box).addView(UndReaderOverView);

    	// The panel takes all touches, so taps do not reach the document or toggle the toolbar
    	// behind it.
    	UndReaderOverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    	
    	setClickListen(R.id.btn_backkehounet2, UndReaderOverView);
    	setClickListen(R.id.btn_retry, UndReaderOverView);
    }
    
    /**
     * The global layout listener runs on every layout pass; recalcLayout(false) only acts when the
     * flag is set or the screen size has changed.
     */
    private void initViewController() {
    	m_UndViewController = new VPUndViewController();
    	View Moudle_doc_view = findViewById(R.id.moudle_doc_view);
    	m_UndViewController.initOnCreate(Moudle_doc_view, this);
    	
    	ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
    	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				recalcLayout(false);
			}
		});
    }
    
    /**
     * Decides whether a relayout is due: a forced call always relayouts; otherwise the screen size
     * is compared with the last one. For example, a first pass sees 1080x2340 against 0x0 and
     * relayouts, and a rotation to 2340x1080 relayouts again. The relayout passes false, so only
     * the padding is updated.
     */
    public void recalcLayout(boolean bForceLayout) {
		if(bForceLayout) {
			m_bNeedRecalcLayout = true;
		} else if (!m_bNeedRecalcLayout) {
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int screenwidth = dm.widthPixels;
	        int screenheight = dm.heightPixels;
	        if (m_screenWidthAfterLastLayout != screenwidth ||
	        	m_screenHeightAfterLastLayout != screenheight) {
	        	m_screenWidthAfterLastLayout = screenwidth;
	        	m_screenHeightAfterLastLayout = screenheight;
	        	m_bNeedRecalcLayout = true;
	        }
		}
		if (m_bNeedRecalcLayout) {
			m_bNeedRecalcLayout = false;
			
			int currentOrientation = getResources().getConfiguration().orientation;
			if(currentOrientation == Configuration.ORIENTATION_PORTRAIT){
				recalcLayout_Portrait(false);
			}else{
				recalcLayout_Landscape(false);
			}
		}

	}
    
    private void initToolBarLayout() {
    	// The action bar is built over actionBarContainer with an empty title; the background is
    	// ARGB with alpha 0xc0, a mostly opaque black.
    	m_actionbar = new CustomActionbar(iMeetingApp.getInstance().getMainActivity(), null, R.id.actionBarContainer, 3, "");
        m_actionbar.setActionbar(3);
        m_actionbar.setBackGround("#c0000000");
        
        RelativeLayout actionBarContainer = (RelativeLayout)findViewById(R.id.actionBarContainer);
        // Any touch-down on the bar shows it and restarts its hide timer; returning true keeps the
        // touch from reaching the document below.
        actionBarContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showToolBar();
					break;
				default:
					break;
				}
				return true;
			}
		});

        m_actionbar.setBackCtrlListener(new android.view.View.OnClickListener(){
            public void onClick(View v)
            {
            	if (!m_bInLoginView) {
            		showToolBar();
            		// Clicks within 1000 ms of the last accepted one are dropped, but the toolbar
            		// timer is still restarted.
            		if(VPUtils.timeGetTime() - m_lastBackTickcount >= 1000) {
            			m_lastBackTickcount = VPUtils.timeGetTime();
            			doClickBackBtn();
            		}
            	}
            }	
    	});
        
        m_actionbar.setUndRoateListener(new android.view.View.OnClickListener(){
            public void onClick(View v)
            {
            	if (!m_bInLoginView) {
            		showToolBar();
            		// A click is accepted only RAMOTE_CLICK_DURATION ms after the last orientation
            		// request from this button or the back button.
            		if(VPUtils.timeGetTime() - m_lastRoateTickcount >= RAMOTE_CLICK_DURATION) {
            			m_lastRoateTickcount = VPUtils.timeGetTime();
            			Handler mainThreadHandler = new Handler();
            			mainThreadHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        			}
		        		});
            		}
            	}
            }	
    	});
        
        m_UndReaderProBar = new VPUndreaderControlBar(iMeetingApp.getInstance().getMainActivity(), R.id.processBarContainer);
    	m_UndReaderProBar.setActionbar();
    	iMeetingApp.getInstance().adjustViewHeightOnPad(m_UndReaderProBar.getUndReaderProcessBarView(), R.id.seekbarlayout, R.dimen.vp_seekbar_h_hd);
    	m_UndReaderProBar.setProgress(0);
    	
    	// Touches on the control bar count as toolbar use and restart the hide timer.
    	m_UndReaderProBar.setOnListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showToolBar();
					break;
				default:
					break;
				}
				return true;
			}
		});
    	
        // On touch-down the auto-hide is cancelled so the bar stays up while dragging, and on
        // release showToolBar restarts it; returning false lets the SeekBar still handle the drag.
        m_UndReaderProBar.setOnSeekBarListener(new View.OnTouchListener() {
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
				return false;
			}
		});
    	
    	// The slider runs from 0 to 1000. For a user change on a 10-page document, 500 → 1 +
    	// (int)(0.5 * 9) = 5, 0 → 1, and 1000 is pinned to page 10. False is passed to
    	// updateProcessBar so the slider is not moved under the finger.
    	m_UndReaderProBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        // Last progress value set by the user.
	        int nSeekPos = 0;
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	            if (nSeekPos == 1000) {
	            }
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }

	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            if (m_UndViewController != null && m_UndViewController.getDoc() != null) {
	            	if (fromUser) {
		    			nSeekPos = progress;
		    			int iCurPage;
		
		    			if (nSeekPos == 1000) {
		    				iCurPage = m_UndViewController.getDoc().getPageCount();
		    			} else {
		    				int nTotalPageNum = m_UndViewController.getDoc().getPageCount();
		    				iCurPage = 1+(int)(1.0*nSeekPos/1000*(nTotalPageNum-1));
		    			}
		    			m_UndViewController.goToPage(iCurPage);
		    			updateProcessBar(iCurPage, false);
	    			}
	    		}
	        }
    	});
    	
    	// The previous and next buttons step the document, then refresh the page counter, slider
    	// and button states, and restart the toolbar timer.
    	m_UndReaderProBar.setOnPrePageBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_UndViewController != null) {
					m_UndViewController.gotoPreStep();
					updateProcessBar();
					showToolBar();
				}
			}
		});
    	m_UndReaderProBar.setOnNextPageBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_UndViewController != null) {
					m_UndViewController.gotoNextStep();
					updateProcessBar();
					showToolBar();
				}
			}
		});
    }
    
    /**
     * In portrait or on a pad, back asks whether to exit; in landscape on a phone it requests
     * portrait, under the same RAMOTE_CLICK_DURATION gap as the rotate button.
     */
    private void doClickBackBtn() {
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || VPUtils.isPadDevice()) {
    		exitMeeting();
    	} else {
    		if(VPUtils.timeGetTime() - m_lastRoateTickcount >= RAMOTE_CLICK_DURATION) {
    			m_lastRoateTickcount = VPUtils.timeGetTime();
    			Handler mainThreadHandler = new Handler();
    			mainThreadHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        			}
        		});
    		}
    	}
    }
    
    /**
     * Does nothing while the error panel is up. It fades in only when the toolbar was hidden, and
     * each call pushes the 10 second auto-hide further out.
     */
    public void showToolBar() {
    	if (m_undReaderOverview_box.getVisibility() != View.VISIBLE) {
			m_bActionbarShow = true;
			
			Animation animation = getAlphaAnimation(0.0f, 1.0f, 500);
			
			RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.toolBarLayout);
			if (toolBarLayout.getVisibility() != View.VISIBLE) {
				toolBarLayout.startAnimation(animation);
			}
			toolBarLayout.setVisibility(View.VISIBLE);

			m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
			m_actionBarHideHandler.postDelayed(m_actionBarHideRunnable, 10000);
    	}
	}
	
	/**
	 * Always clears the flag and the pending timer, but hides only when loading is done, the error
	 * panel is not shown and the toolbar is not already gone.
	 */
	public void hideToolBar() {
		m_bActionbarShow = false;
		RelativeLayout toolBarLayout = (RelativeLayout) findViewById(R.id.toolBarLayout);
		Animation animation = getAlphaAnimation(1.0f, 0.0f, 500);
		if (!m_bInLoginView && m_undReaderOverview_box.getVisibility() != View.VISIBLE && toolBarLayout.getVisibility() != View.GONE) {
			toolBarLayout.setVisibility(View.GONE);
			toolBarLayout.startAnimation(animation);
		}
		
		m_actionBarHideHandler.removeCallbacks(m_actionBarHideRunnable);
	}
    
    /**
     * One listener per button branches on the clicked id: exit closes the reader, and retry
     * reopens the same file and goes back to the loading state.
     */
    public void setClickListen(int id, View nView) {
    	Button btn = (Button) nView.findViewById(id);
    	btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
		    	if (i == R.id.btn_backkehounet2) {
		    		onExit();
		    	} else if (i == R.id.btn_retry) {
		    		VPUndDataMgr.getInstance().openFile(VPUndDataMgr.getInstance().m_strUndFilePath);
		    		updateViewWhenLoginStart();
		    	}
			}
		});
    }
    
    /**
     * Runs from both onExit and onDestroy, so the controller may be asked to clear its memory
     * twice.
     */
    private void leaveMeeting()
    {
    	if (m_UndViewController != null) {
    		m_UndViewController.clearMemory();
    	}
    }
    
    /**
     * Hides the error panel and progress bar and shows the loading overlay; m_bInLoginView is set
     * before showToolBar.
     */
    private void updateViewWhenLoginStart() {
    	if(m_undReaderOverview_box.getVisibility() != View.GONE) {
			m_undReaderOverview_box.setVisibility(View.GONE);
		}
    	
    	View processBarContainer = findViewById(R.id.processBarContainer);
	    if(processBarContainer.getVisibility() != View.GONE ) {
	    	processBarContainer.setVisibility(View.GONE);
	    }
	    
	    RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
	    if (reconnection.getVisibility() != View.VISIBLE) {
	    	reconnection.setVisibility(View.VISIBLE);
	    }
	    
	    m_bInLoginView = true;
	    showToolBar();
    }
    
    /**
     * Uses the document's current page and also moves the slider.
     */
    public void updateProcessBar() {
    	if (m_UndViewController != null) {
    		updateProcessBar(m_UndViewController.getDoc().getCurPageNow(), true);
    	}
    }
    
    /**
     * nReason 0 means the file loaded; any other value is an error code shown as text on the error
     * panel.
     */
    private void updateViewWhenLoginFinish(int nReason) {
    	RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
    	reconnection.setVisibility(View.GONE);
    	
    	//来到这里时，说明视图已经加载好了
    	m_bInLoginView = false;
    	showToolBar();
    	View processBarContainer = findViewById(R.id.processBarContainer);	
    	if (nReason == 0) {		 
    		int currentOrientation = getResources().getConfiguration().orientation;
    		// The second argument is true here, unlike in the relayout paths, which pass false.
    		m_UndViewController.showWhichDocView(currentOrientation != Configuration.ORIENTATION_PORTRAIT,true);		    	
    		
    		if(m_undReaderOverview_box.getVisibility() != View.GONE) {
    			m_undReaderOverview_box.setVisibility(View.GONE);
    		}

    		m_actionbar.updateTitle(m_UndViewController.getDocName());

    		// The progress bar is shown only for PPT documents; for others it stays hidden.
    		if (m_UndViewController.isPPT()) {
    			if (processBarContainer.getVisibility() != View.VISIBLE) {
    				processBarContainer.setVisibility(View.VISIBLE);
    			}
    		    updateProcessBar(m_UndViewController.getScrollPageNum(), true);
    		} else {
    			if(processBarContainer.getVisibility() != View.GONE ) {
    				processBarContainer.setVisibility(View.GONE);
        	    }
    		}
    		
    		// Single taps outside the document view toggle the toolbar.
    		m_UndViewController.setMyOnGestureListener(new GestureDetector.SimpleOnGestureListener() {	
    			@Override
    			public boolean onSingleTapConfirmed(MotionEvent e) {
    				iMeetingApp.getInstance().hideSoftInput();
    				onButtonViewClicked();
    				return false;
    			}
    		});
    		
    		// Taps on the document view are split by x position: LEFT steps back, RIGHT steps
    		// forward, and NORMAL toggles the toolbar.
    		m_UndViewController.setMyOnGestureListenerOnVPDocView(new GestureDetector.SimpleOnGestureListener() {
        		@Override
        		public boolean onSingleTapConfirmed(MotionEvent e) {
        			iMeetingApp.getInstance().hideSoftInput();
        			float fx = e.getX();
        			if(m_UndViewController != null) {
        				VPUndViewController.CLICKPART type = m_UndViewController.getClickPartVPView(fx);
        				if (type == VPUndViewController.CLICKPART.LEFT) {
        					m_UndViewController.gotoPreStep();
        					updateProcessBar();
        				} else if (type == VPUndViewController.CLICKPART.NORMAL) {
        					onButtonViewClicked();
        				} else if (type == VPUndViewController.CLICKPART.RIGHT) {
        					m_UndViewController.gotoNextStep();
        					updateProcessBar();
        				}
        			}
        			return false;
        		}
        	});
    	} else {		

    		if(m_undReaderOverview_box.getVisibility() != View.VISIBLE) {
    			m_undReaderOverview_box.setVisibility(View.VISIBLE);
    		}
    		if(processBarContainer.getVisibility() != View.GONE ) {
    			processBarContainer.setVisibility(View.GONE);
    		}
    		TextView errtiptext = (TextView)m_undReaderOverview_box.findViewById(R.id.tiptext);
    		// The message comes from the data manager for this reason code.
    		errtiptext.setText(VPUndDataMgr.getInstance().getUndErrorText(nReason));
    	}
    }
    
    /**
     * Only on phones, and only in landscape on a notched screen, the action bar and control bar
     * get NOTCH_SIZE dp of side padding, converted to pixels; otherwise the padding is 0.
     */
    private void updateActionBarPaddingLeftRight()
    {
        if (!VPUtils.isPadDevice()) {
            int currentOrientation = getResources().getConfiguration().orientation;
            boolean bNotchScreenNow = VPUtils.isNotchScreenNow(this);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                bNotchScreenNow = false;
            }
    		if (m_actionbar != null) {
    			m_actionbar.setPaddingLeftRight((int)(bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0));
    		}
            if (m_UndReaderProBar != null) {
                m_UndReaderProBar.setPaddingLeftRight((int)(bNotchScreenNow ? VPUtils.dip2px(VPUtils.NOTCH_SIZE) : 0));
            }
        }
    }
    
    /**
     * Fills in the page counter and optionally the slider, then refreshes the previous and next
     * buttons; for non-PPT documents it returns early. The slider maps page p of n to
     * (p-1)/(n-1)*1000, so page 5 of 10 gives 444. The last page is pinned to 1000, which also
     * avoids a zero divisor when n is 1.
     */
    private void updateProcessBar(int iCurPage, boolean bSetProSlider) {
    	//如果文档不存在，不需要更新控制条
    	if (m_UndViewController == null || !m_UndViewController.isPPT() || m_UndReaderProBar == null || m_UndViewController.getDoc() == null) {
    		return;
    	}
    	
    	m_UndReaderProBar.setCurPageNumText(iCurPage);
    	m_UndReaderProBar.setTotalPageNumText(m_UndViewController.getDoc().getPageCount());

    	if (bSetProSlider) {
	    	int Process;
	    	if (iCurPage == m_UndViewController.getDoc().getPageCount()) {
	    		Process = 1000;
	    	}else {
	    		Process = (int)(1.0*(iCurPage-1)/(m_UndViewController.getDoc().getPageCount()-1)*1000);
	    	}
	    	m_UndReaderProBar.setProgress(Process);
    	}
    	
    	m_UndViewController.checkCurPage();
    	m_UndReaderProBar.setPreBtnEnable(m_UndViewController.canDoPreStep());
    	m_UndReaderProBar.setNextBtnEnable(m_UndViewController.canDoNextStep());
    }

/**
 * Confirming the dialog runs onExit; cancelling only closes the dialog.
 */
private void exitMeeting() {
		
		String strMsg = "是否退出？";
		iMeetingApp.getInstance().dialogBox(strMsg, "退出", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onExit();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}, null, null);
	}
	
	/**
	 * Loads the document into the controller before switching the screen to the success state; if
	 * the controller is null, nothing changes.
	 */
	@Override
	public void onUndDataOK(RemoteDocument pDoc) {
		VPLog.logI("onUndDataOK nReason=%d", 0);
		if (m_UndViewController != null) {
			m_UndViewController.initData(pDoc);
			updateViewWhenLoginFinish(0);
		}
	}
	
	@Override
	public void onUndDataFailed(final int nReason) {
		VPLog.logE("onUndDataFailed nReason=%d", nReason);
		updateViewWhenLoginFinish(nReason);
	}
	
	/**
	 * Back goes to doClickBackBtn; every key returns false without calling the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doClickBackBtn();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * The view-controller getters of IMainActivity return null here, since this activity creates
	 * none of those controllers.
	 */
	@Override
	public DocViewController getDocViewController() {
		return null;
	}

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
	public WrfVideoViewController getWrfVideoViewController() {
		return null;
	}

	@Override
	public MTabTeacherViewController getMTabTeacherViewController() {
		return null;
	}

	@Override
	public MTabViewController getMTabViewController() {
		return null;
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
	public void showAppTips(String string) {
		
	}

	@Override
	public Handler getLoginResultHandler() {
		return null;
	}

	/**
	 * Clears the controller and ORs the third-party-call flag into m_bReturnToLoginView, then
	 * finishes and hands off through goto3rdApp.
	 */
	@Override
	public void onExit() {
		leaveMeeting();
		iMeetingApp.getInstance().m_bReturnToLoginView |= VPWebLoginMgr.getInstance().m_b3rdAppCall;
		finish();
		iMeetingApp.getInstance().goto3rdApp(this);
	}

	/**
	 * The meeting, video and layout callbacks that follow have empty bodies or return fixed values
	 * in reader mode.
	 */
	@Override
	public void kickout(int nReason) {
		
	}

	@Override
	public void onLocalVideoSizeChanged() {
		
	}

	@Override
	public void onRemoteVideoSizeChanged() {
		
	}

	@Override
	public void resetVideoViewSizeIfCornor() {
		
	}

	@Override
	public void setVideoMode(boolean bVideoMode) {
		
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
	public void setVideoDocShowMode(IMainActivity.VideoDocShowType currentVideoDocShowType) {
		
	}

	@Override
	public IMainActivity.VideoDocShowType getCurrentVideoDocShowType() {
		return null;
	}

	@Override
	public CustomViewPager getChatCustomViewPager() {
		return null;
	}

	@Override
	public View getChatViewPager() {
		return null;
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

	@Override
	public View getVideoModeViewPager() {
		return null;
	}

	@Override
	public void onImageViewOpen(String filePath, ArrayList<String> filePathList) {
		
	}
	
	/**
	 * Posts a forced relayout to the main thread, so it runs after the current message finishes.
	 */
	@Override
	public void recalcLayoutPost() {
		Handler mainThreadHandler = new Handler();
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				recalcLayout(true);
			}
		});
	}

	@Override
	public void onQExamButtonClicked() {
		
	}

	@Override
	public void onVoteButtonClicked() {
		
	}

	@Override
	public void onCTestButtonClicked() {
		
	}

	@Override
	public void onSAttendeeButtonClicked() {
		
	}

	/**
	 * The tickcount getters always return 0 here.
	 */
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

	@Override
	public void switchShowController(int showViewType) {
		
	}

	@Override
	public void checkToolViews() {
		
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

	@Override
	public void showNotify(int nType, Object objData) {
		
	}

	@Override
	public void onTimer(int timerID) {
		
	}

	@Override
	public void onDesktopShareStartStop(boolean bStart) {
		
	}

	@Override
	public void onDesktopSharePrepareOK(boolean bPrepareOK) {
		
	}

	@Override
	public void hideSoftInput() {
		
	}

	@Override
	public void showVoteEditPage(int position, String strAnswerText) {
		
	}

	@Override
	public void finishVoteEdit(int position, String strAnswerText) {
		
	}
	
	/**
	 * Toggles the toolbar based on m_bActionbarShow, the state last set by showToolBar or
	 * hideToolBar.
	 */
	@Override
	public void onButtonViewClicked() {
		if (m_bActionbarShow) {
			hideToolBar();
		} else {
			showToolBar();
		}
	}
	
	@Override
	public void onButtonViewDoubleClicked() {

	}

	@Override
	public void showOpenDocFileActivity() {
		
	}

	@Override
	public void setNeedClearData(String key, Object val) {
		
	}

	@Override
	public Object getNeedClearDataVal(String key) {
		return null;
	}
}
