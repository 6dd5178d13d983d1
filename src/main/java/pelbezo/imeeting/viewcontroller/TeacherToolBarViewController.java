/*
 * Runs the teacher's top and bottom toolbar on the meeting screen. It forwards button clicks to a
 * host callback, fades the toolbar in and out with a ten-second auto-hide, and keeps the camera,
 * mic and tanmu icons in step with permissions and media state. initOnCreate must run first: it
 * stores the root view that every later lookup uses, registers with SyncMgr and schedules the
 * first icon check. leaveMeeting removes the registrations. onBroadMessage and onTimer refresh the
 * icons, and every icon change goes through setButtonIcon on m_View.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;

public class TeacherToolBarViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation
{
	/**
	 * Root view holding both bars; assigned in initOnCreate, so every method that finds views
	 * needs that call to have happened first.
	 */
	private View m_View = null;
	private IMainActivity m_pIMainActivity = null;
	/**
	 * Stays null until setToolBarButtonClickListener is called; each click helper checks it, so
	 * earlier clicks do nothing.
	 */
	private IToolBarViewCallBack m_IToolBarViewCallBack = null;
	/**
	 * Grows by one on every onTimer call; its value modulo 4 picks the frame of the mic animation.
	 */
	private int m_nTimerCounter = 0;
	/**
	 * Tracks the intended visibility and is flipped when a fade starts, not when it ends, so calls
	 * made during a fade see the new state.
	 */
	private boolean m_bVisible = false;

	public void initOnCreate(View Module_MainView) 
	{
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		m_View = Module_MainView;
		SyncMgr.getInstance().registerMsgStation(this);
		SyncMgr.getInstance().registerWindowSync(this);
		// Returning true consumes every touch on the bar, so taps on empty parts of the bar do not
		// reach views lying beneath it.
		m_View.findViewById(R.id.toolbar_top_bar).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}			
		});
		m_View.findViewById(R.id.toolbar_bottom_bar).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}			
		});
		
		// Handler() binds to the looper of the calling thread, so the first icon check runs on
		// that thread one second after setup.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				checkCameraAndMicPermission();
			}
		}, 1000);
		
		TextView toptitle = (TextView)m_View.findViewById(R.id.toolbar_top_title);
		// Without a meeting name the title keeps whatever text the layout gives it.
		if (GlobalSetting.getInstance().m_strMeetingName != null)
		{
			toptitle.setText(GlobalSetting.getInstance().m_strMeetingName);
		}
		
		setClickListener(R.id.toolbar_top_more_btn, 0, m_View);
		setClickListener(R.id.toolbar_top_camera_btn, 0, m_View);
		setClickListener(R.id.toolbar_top_mic_btn, 0, m_View);
		setClickListener(R.id.toolbar_top_more_btn, 0, m_View);
		setClickListener(R.id.toolbar_top_back_btn, 0, m_View);
		setClickListener(R.id.toolbar_top_tanmu_btn, 0, m_View);
		setClickListener(R.id.toolbar_bottom_clouddoc_btn, 0, m_View);
		setClickListener(R.id.toolbar_bottom_newwhiteboard_btn, 0, m_View);
		setClickListener(R.id.toolbar_bottom_switchdoc_btn, 0, m_View);
		setClickListener(R.id.toolbar_bottom_closedoc_btn, 0, m_View);
	}

	public void leaveMeeting()
	{
		// Unregisters both SyncMgr roles that initOnCreate registered, after which no broadcasts
		// reach this object.
		SyncMgr.getInstance().unRegisterMsgStation(this);
		SyncMgr.getInstance().unRegisterWindowSync(this);
	}
	
	/**
	 * Empty body: the listener passed in is neither stored nor used.
	 */
	public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener listener)
	{

	}

	/**
	 * The window-sync callbacks below have empty bodies; only onBroadMessage reacts to SyncMgr.
	 */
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

	}

	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID)
	{

	}

	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
		// Only codes 13 and 20 are handled; any other message is ignored.
		switch (uMessage)
		{
		case 13: // user status change
			{
				int dwUserID = wParam;
				// Status changes of other users are ignored; only the local user's own icons live
				// on this toolbar.
				if (dwUserID == MeetingMgr.myUserID())
				{
					// For message 13 the Obj argument must be a UserStatusChange, or the cast
					// throws.
					UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
					
					// bit 1: audio, bit 2: video
					boolean bNewHasAudio = ((USC.dwStatus & 1) == 1);
					// Each flag is compared old against new, so an icon is refreshed only when its
					// bit flips. Example: dwOldStatus 1 and dwStatus 3 leave audio unchanged and
					// turn video on, so only checkCameraPermission runs.
					boolean bOldHasAudio = ((USC.dwOldStatus & 1) == 1);
					if (bNewHasAudio != bOldHasAudio)
					{
						checkMicPermission();
					}
					
					boolean bNewHasVideo = ((USC.dwStatus & 2) == 2);
					boolean bOldHasVideo = ((USC.dwOldStatus & 2) == 2);
					if (bNewHasVideo != bOldHasVideo)
					{
						checkCameraPermission();
					}
				}
			}
			break;
		case 20: // tanmu status
			{
				Boolean bShow = (Boolean) Obj;
				// A missing Boolean counts as false, which shows the tanmu-off icon.
				if(bShow == null)
					bShow = false;
				if(bShow)
				{
					setButtonIconTanmuNormal();
				}
				else
				{
					setButtonIconTanmuOff();
				}
			}
			break;
		}
	}
	
	// 控制栏回调事件
	public interface IToolBarViewCallBack 
	{
		public void onCloudDocButtonClicked();
		public void onBackButtonClicked();
		public void onMoreButtonClicked();
		public void onCameraButtonClicked();
		public void onMicButtonClicked();
		public void onTanmuButtonClicked();
		public void onCloseDocBtn();
		public void onSwitchDocBtn();
		public void onNewWhiteboardBtn();
	}
	
	public void setToolBarButtonClickListener(IToolBarViewCallBack pIToolBarViewCallBack)
	{
		m_IToolBarViewCallBack = pIToolBarViewCallBack;
	}
		
	public void setClickListener(int id, int backid, View view)
	{
		View btn = view.findViewById(id);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// One listener body serves every button and dispatches on the clicked view's id;
				// ids that match no branch do nothing.
				int i = v.getId();
				if (i == R.id.toolbar_bottom_clouddoc_btn) 
				{
					clickCloudDocBtn();
				}
				else if (i == R.id.toolbar_bottom_newwhiteboard_btn)
				{
					clickNewWhiteboardBtn();
				}
				else if (i == R.id.toolbar_bottom_switchdoc_btn)
				{
					clickSwitchDocBtn();
				}
				else if (i == R.id.toolbar_bottom_closedoc_btn)
				{
					clickCloseDocBtn();
				}
				else if (i == R.id.toolbar_top_more_btn) 
				{
					clickMoreBtn();
				}
				else if (i == R.id.toolbar_top_camera_btn)
				{
					clickCameraBtn();
				}
				else if (i == R.id.toolbar_top_mic_btn)
				{
					clickMicBtn();
				}
				else if (i == R.id.toolbar_top_tanmu_btn) 
				{
					clickTanmuBtn();
				}
				else if (i == R.id.toolbar_top_more_btn) 
				{
					
				}
				else if (i == R.id.toolbar_top_back_btn) 
				{
					clickBackBtn();					
				}
			}
		});
	}
	
	private void clickCloudDocBtn()
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onCloudDocButtonClicked();
		}
	}
	
	private void clickNewWhiteboardBtn()
	{
		if(m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onNewWhiteboardBtn();
		}
	}
	
	private void clickSwitchDocBtn()
	{
		// Shows the toolbar in landscape layout and restarts the auto-hide timer before the host
		// switches documents.
		showToolbarView(false);
		if(m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onSwitchDocBtn();
		}
	}
	
	private void clickCloseDocBtn()
	{
		if(m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onCloseDocBtn();
		}
	}
	
	private void clickMoreBtn()
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onMoreButtonClicked();
		}		
	}
	
	private void clickCameraBtn()
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onCameraButtonClicked();
		}
	}
	
	private void clickMicBtn()
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onMicButtonClicked();
		}
	}
	
	private void clickTanmuBtn() 
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onTanmuButtonClicked();
		}
	}
	
	private void clickBackBtn() 
	{
		if (m_IToolBarViewCallBack != null)
		{
			m_IToolBarViewCallBack.onBackButtonClicked();
		}
	}
	
	
	
	public boolean getToolBarViewVisible() 
	{
		return m_bVisible;
	}
	
	/**
	 * Created when the object is constructed, so it posts to the looper of the constructing
	 * thread.
	 */
	Handler m_HideHandler = new Handler();
	
	/**
	 * Posted ten seconds after each show; removed and posted again whenever the toolbar is shown
	 * once more.
	 */
	Runnable m_HideRunnable = new Runnable(){
		public void run() {
			hideToolbarView();
		}
	};
	
	public void showToolbarView(boolean isPortrait) 
	{
		// The one-argument form always arms the ten-second auto-hide.
		showToolbarView(isPortrait,true);
	}
	
	public void showToolbarView(boolean isPortrait, boolean bDelayHide) 
	{
		View toolbottombar = m_View.findViewById(R.id.toolbar_bottom_bar);
		// Portrait hides the bottom bar and shows the more button; landscape shows the bottom bar
		// and removes the more button from the layout.
		if(isPortrait)
		{
			if(toolbottombar.getVisibility() != View.INVISIBLE)
				toolbottombar.setVisibility(View.INVISIBLE);

			View morebtn = m_View.findViewById(R.id.toolbar_top_more_btn);
			morebtn.setVisibility(View.VISIBLE);
		}
		else
		{
			if(toolbottombar.getVisibility() != View.VISIBLE)
				toolbottombar.setVisibility(View.VISIBLE);

			View morebtn = m_View.findViewById(R.id.toolbar_top_more_btn);
			morebtn.setVisibility(View.GONE);
		}
		// Already shown: no new fade, only the timer is reset. Removing the old callback first
		// keeps an earlier pending hide from firing early. With bDelayHide false the pending hide
		// is cancelled, and the toolbar stays until hideToolbarView is called.
		if (m_bVisible == true) 
		{
			// 已经显示了，但是隐藏动画还没有执行到，刷新隐藏动画
			m_HideHandler.removeCallbacks(m_HideRunnable);
			if(bDelayHide)
				m_HideHandler.postDelayed(m_HideRunnable, 10000);
		}
		else 
		{
			// Set before the fade starts so that a second call during the fade-in takes the
			// timer-only branch above.
			m_bVisible = true;
			Animation animation = getAlphaAnimation(0f, 1f, 500);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) 
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Visibility is set only after the 500 ms fade-in finishes.
					m_View.setVisibility(View.VISIBLE);
				}
			});
			m_View.startAnimation(animation);
			m_HideHandler.removeCallbacks(m_HideRunnable);
			if(bDelayHide)
				m_HideHandler.postDelayed(m_HideRunnable, 10000);
		}
	}

	public void hideToolbarView() 
	{
		// Does nothing if the toolbar is already hidden, so a repeated call or a late auto-hide
		// starts no second fade.
		if (m_bVisible) 
		{
			m_bVisible = false;
			Animation animation = getAlphaAnimation(1f, 0f, 500);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) 
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) 
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// INVISIBLE, not GONE, so the toolbar keeps its layout space while hidden.
					m_View.setVisibility(View.INVISIBLE);
				}
			});
			m_View.startAnimation(animation);
			// Cancels any pending auto-hide so it cannot fire after a manual hide.
			m_HideHandler.removeCallbacks(m_HideRunnable);
		}
	}
	
	public Animation getAlphaAnimation(float fromAlpha, float toAlpha,
			int nMilliseconds) 
	{
		// Builds an alpha fade that starts fast and slows toward its end.
		Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(nMilliseconds);
		return alphaAnimation;
	}
	
	public void onTimer()
	{
		m_nTimerCounter++;
		// The mic icon is animated only when the mic is in recent use, permission is granted and
		// the audio state is enabled; in every other case the static icon is restored.
		if (AudioMgr.getInstance().isRecentlyMICUsing() && VPUtils.getMicPermissionResult() && 
				UserMgr.getInstance().getAudioState(0) == UserMgr.UserMediaState.STATE_ENABLED)
		{
			int nResID = 0;
			// Example: on the sixth tick the counter is 6, and 6 % 4 = 2 selects the third frame;
			// the four frames repeat every four ticks.
			if (m_nTimerCounter % 4 == 0)
			{
				nResID = R.drawable.icon_user_voice201;
			}
			else if (m_nTimerCounter % 4 == 1)
			{
				nResID = R.drawable.icon_user_voice202;
			}
			else if (m_nTimerCounter % 4 == 2)
			{
				nResID = R.drawable.icon_user_voice203;
			}
			else if (m_nTimerCounter % 4 == 3)
			{
				nResID = R.drawable.icon_user_voice204;
			}
			
			setButtonIcon(R.id.toolbar_top_mic_btn, nResID);
		}
		else
		{
			checkMicPermission();
		}
	}
	
	/**
	 * Permission is checked before media state, so a denied permission shows the disabled icon
	 * whatever the state is.
	 */
	private void checkMicPermission()
	{
		if (!VPUtils.getMicPermissionResult())
		{
			setButtonIconMicDisable();
		}
		else
		{
			UserMgr.UserMediaState result = UserMgr.getInstance().getAudioState(0);
			// Unknown, uninstalled and disabled states all show the off icon; any state not listed
			// here leaves the current icon unchanged.
			if (result == UserMgr.UserMediaState.STATE_UNKNOWN || result == UserMgr.UserMediaState.STATE_UNINSTALLED)
			{
				setButtonIconMicOff();
			}
			else if (result == UserMgr.UserMediaState.STATE_DISABLED)
			{
				setButtonIconMicOff();
			}
			else if (result == UserMgr.UserMediaState.STATE_ENABLED)
			{
				setButtonIconMicNormal();
			}
		}
	}
	
	private void setButtonIcon(int nButtonID, int nResourceID)
	{
		// A view id that is not found is skipped without error.
		ImageView btn = (ImageView) m_View.findViewById(nButtonID);
        if (btn != null)
        {
        	btn.setImageResource(nResourceID);
        }
	}
	
	private void setButtonIconCameraNormal()
	{
		setButtonIcon(R.id.toolbar_top_camera_btn, R.drawable.topbar_camera_btn_selector);
	}
	
	private void setButtonIconCameraOff()
	{
		setButtonIcon(R.id.toolbar_top_camera_btn, R.drawable.topbar_camera_off_btn_selector);
	}
	
	private void setButtonIconCameraDisable()
	{
		setButtonIcon(R.id.toolbar_top_camera_btn, R.drawable.topbar_camera_disable_btn_selector);
	}
	
	private void setButtonIconMicNormal()
	{
		setButtonIcon(R.id.toolbar_top_mic_btn, R.drawable.topbar_mic_btn_selector);
	}
	private void setButtonIconMicOff()
	{
		setButtonIcon(R.id.toolbar_top_mic_btn, R.drawable.topbar_mic_off_btn_selector);
	}
	private void setButtonIconMicDisable()
	{
		setButtonIcon(R.id.toolbar_top_mic_btn, R.drawable.topbar_mic_disable_btn_selector);
	}
	private void setButtonIconTanmuNormal()
	{
		setButtonIcon(R.id.toolbar_top_tanmu_btn, R.drawable.icon_topbar_tanmu_switch_on_t);
	}
	private void setButtonIconTanmuOff()
	{
		setButtonIcon(R.id.toolbar_top_tanmu_btn, R.drawable.icon_topbar_tanmu_switch_off_t);
	}
	
	/**
	 * Each helper below repeats the permission test, so the result is the same as calling
	 * checkCameraPermission and checkMicPermission directly.
	 */
	public void checkCameraAndMicPermission()
	{
		if (!VPUtils.getCameraPermissionResult())
		{
			setButtonIconCameraDisable();
		}
		else
		{
			checkCameraPermission();
		}
		
		if (!VPUtils.getMicPermissionResult())
		{
			setButtonIconMicDisable();
		}
		else
		{
			checkMicPermission();
		}
	}
	
	/**
	 * Mirrors checkMicPermission for the camera icon, reading getVideoState in place of
	 * getAudioState.
	 */
	private void checkCameraPermission()
	{
		if (!VPUtils.getCameraPermissionResult())
		{
			setButtonIconCameraDisable();
		}
		else
		{
			UserMgr.UserMediaState result = UserMgr.getInstance().getVideoState(0);
			if (result == UserMgr.UserMediaState.STATE_UNKNOWN || result == UserMgr.UserMediaState.STATE_UNINSTALLED)
			{
				setButtonIconCameraOff();
			}
			else if (result == UserMgr.UserMediaState.STATE_DISABLED)
			{
				setButtonIconCameraOff();
			}
			else if (result == UserMgr.UserMediaState.STATE_ENABLED)
			{
				setButtonIconCameraNormal();
			}
		}
	}
	
}
