/*
 * Drives the meeting screen's top bar: it wires the buttons to the meeting, document, audio and
 * lock managers or to the parent's ITopBarController, and keeps the camera, mic, lock and
 * document-name indicators in step with their state. initOnCreate must run first, because it
 * stores the view and parent that every other method uses, registers with SyncMgr for broadcast
 * messages and starts a 100 ms Timer whose ticks pass through a Handler to onTimer. onTimer
 * animates the mic icon while the local user speaks and polls the lock manager's schedule about
 * once a second. leaveMeeting stops the timer and undoes the SyncMgr registration.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.iMeetingApp;

public class TopBarViewController implements SyncMgr.IMsgStation, SyncMgr.IWindowSync {
	/**
	 * Root of the top bar layout; every findViewById lookup goes through it, so it must be set
	 * before any other method runs.
	 */
	private View m_View = null;
	/**
	 * Parent callbacks; each use is null-checked, so with no parent the forwarded buttons do
	 * nothing and video mode counts as off.
	 */
	public ITopBarController m_pITopBarController = null;
	private Timer m_TopBarTimer = null;
	private TimerTask m_TopBarTimerTask = null;
	private Handler m_TopBarTimerHandler = null;
	/**
	 * Counts timer ticks; its value modulo 4 picks the mic animation frame.
	 */
	private int m_nTimerCounter = 0;
	public int m_dwLastMeetingStateBySchedule = 0;
	/**
	 * Separate tick count, used here to run the schedule check on every tenth tick.
	 */
	public int m_dwLastTick = 0;
	
	
	public void initOnCreate(View Module_TopBar, ITopBarController Parent_IController) {
		m_View = Module_TopBar;
		m_pITopBarController = Parent_IController;
		// Stores this controller in MeetingLockMgr's public field, so that manager holds a
		// reference back to this top bar.
		MeetingLockMgr.getInstance().m_TopBarViewController = this;
		
		setButtons();
		// The document name starts hidden and blank; onDocViewSwitch fills it in when a document
		// becomes active.
		setDocNameLayoutShowHide(false);
		setDocName("");

		SyncMgr.getInstance().registerMsgStation(this);
		SyncMgr.getInstance().registerWindowSync(this);
		
		// The first camera and mic icon check is put off by 1000 ms through a Handler on the
		// creating thread.
		new Handler().postDelayed(new Runnable(){
            public void run() {
                checkCameraAndMicPermission();
            }    
       }, 1000);
		
		if(m_TopBarTimerHandler == null)
		{
			// Timer callbacks run on the Timer's own background thread, so each tick is posted as
			// message 1 to this Handler, which belongs to the creating thread's Looper, and
			// onTimer changes views from there.
			m_TopBarTimerHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                if (msg.what == 1) {
	                	onTimer();
	                }
	            }
			};
		}
		
        m_TopBarTimer = new Timer();
        m_TopBarTimerTask = new TimerTask() {
			@Override
			public void run() {
		        Message message = new Message();      
		        message.what = 1;      
		        m_TopBarTimerHandler.sendMessage(message);
			}
        };
	    // First tick after 100 ms, then one every 100 ms.
	    m_TopBarTimer.schedule(m_TopBarTimerTask, 100, 100); 
	}
	
	private void onTimer()
	{
		m_nTimerCounter++;
		// The mic icon animates only while the mic was recently in use, permission is granted and
		// local audio is enabled; otherwise checkMicPermission sets the static icon for the
		// current state on every tick, which also ends an animation as soon as one condition
		// fails.
		if(AudioMgr.getInstance().isRecentlyMICUsing()
				&& VPUtils.getMicPermissionResult()
				&& UserMgr.getInstance().getAudioState(0) == UserMgr.UserMediaState.STATE_ENABLED)
		{			
			int nResID = 0;
			// One frame per tick over four frames, so a full cycle takes 400 ms; for example
			// counter 6 gives 6 % 4 = 2 and shows voice203.
			if(m_nTimerCounter % 4 == 0)
			{
				nResID = R.drawable.icon_user_voice201;
			}
			else if(m_nTimerCounter % 4 == 1)
			{
				nResID = R.drawable.icon_user_voice202;
			}
			else if(m_nTimerCounter % 4 == 2)
			{
				nResID = R.drawable.icon_user_voice203;
			}
			else if(m_nTimerCounter % 4 == 3)
			{
				nResID = R.drawable.icon_user_voice204;
			}
			setButtonIcon(R.id.topbar_mic_btn, nResID);
		}
		else
		{
			checkMicPermission();
		}
		
		m_dwLastTick++;
		// At 100 ms per tick every tenth tick comes about once a second; ticks 10, 20, 30 run the
		// check.
		if(m_dwLastTick % 10 == 0)
		{
			MeetingLockMgr.getInstance().checkClassScheduleChange();
		}
	}
	
	/**
	 * Stopping the timer first means no new ticks are posted once the controller is unregistered
	 * from SyncMgr.
	 */
	public void leaveMeeting() {		
		stopTimer();
		SyncMgr.getInstance().unRegisterMsgStation(this);
		SyncMgr.getInstance().unRegisterWindowSync(this);	
	}
	
	private void stopTimer()
	{
        // Both the Timer and its task are cancelled and nulled; Timer.cancel ends the timer
        // thread, and nulling makes a second call do nothing.
        if (m_TopBarTimer != null) {
            m_TopBarTimer.cancel();
            m_TopBarTimer = null;
        }
        
        if (m_TopBarTimerTask != null) {
        	m_TopBarTimerTask.cancel();
        	m_TopBarTimerTask = null;
        }
	}	

	/**
	 * Every button lookup is null-checked, so a layout without a button leaves it unwired. Back,
	 * more-info and camera clicks go to the parent, and the rest are handled in this class.
	 */
	private void setButtons() {
		// MoreInfo Button
		ImageButton moreInfoBtn = (ImageButton) m_View.findViewById(R.id.topbar_more_info_btn);
		if (moreInfoBtn != null) {
			moreInfoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_pITopBarController != null) {
						m_pITopBarController.onMoreInfoButtonClicked();
					}
				}
			});
		}		
		
		// Back Button
		ImageButton backBtn = (ImageButton) m_View.findViewById(R.id.topbar_back_btn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_pITopBarController != null) {
						m_pITopBarController.onBackButtonClicked();
					}
				}
			});
		}
		// DocClose Button
		ImageButton docCloseBtn = (ImageButton) m_View.findViewById(R.id.topbar_doc_close);
		if (docCloseBtn != null) {
			docCloseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onDocCloseButtonClicked();
				}
			});
		}	
		// SwitchDoc Button
		ImageButton switchDocBtn = (ImageButton) m_View.findViewById(R.id.topbar_switch_doc_btn);
		if (switchDocBtn != null) {
			switchDocBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSwitchDocButtonClicked();
				}
			});
		}

		// OpenDoc Button
		ImageButton openDocBtn = (ImageButton) m_View.findViewById(R.id.topbar_open_doc_btn);
		if (openDocBtn != null) {
			openDocBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOpenDocButtonClicked();
				}
			});
		}

		// NewWhiteboard Button
		ImageButton newWhiteboardBtn = (ImageButton) m_View.findViewById(R.id.topbar_new_whiteboard_btn);
		if (newWhiteboardBtn != null) {
			newWhiteboardBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNewWhiteboardButtonClicked();
				}
			});
		}
				
		// LockScreen Button
		ImageButton lockScreenBtn = (ImageButton) m_View.findViewById(R.id.topbar_lockscreen_btn);
		if (lockScreenBtn != null) {
			lockScreenBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onLockScreenButtonClicked();
				}
			});
			// In one-to-one mode the lock button is removed from the layout with GONE, though its
			// listener is still attached.
			if(GlobalSetting.getInstance().isOneToOneMode())
			{
				lockScreenBtn.setVisibility(View.GONE);
			}
		}
				
		// Camera Button
		ImageButton cameraBtn = (ImageButton) m_View.findViewById(R.id.topbar_camera_btn);
		if (cameraBtn != null) {
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_pITopBarController != null) {
						m_pITopBarController.onCameraButtonClicked();
					}
				}
			});
		}
				
		// Mic Button
		ImageButton micBtn = (ImageButton) m_View.findViewById(R.id.topbar_mic_btn);
		if (micBtn != null) {
			micBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onMicButtonClicked();
				}
			});
		}
	}
	
	/**
	 * The requested state is overridden to hidden when there is no active document or the parent
	 * reports video mode, so callers cannot show a name for nothing. Hiding uses INVISIBLE, which
	 * keeps the layout's space.
	 */
	public void setDocNameLayoutShowHide(boolean bShow) {
		// if Video Mode or NoDocument, hide DocName Layout anyway
		boolean bUIInVideoMode = false;
		if (m_pITopBarController != null) {
			bUIInVideoMode = m_pITopBarController.isUIInVideoMode();
		}
		RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
		if (pActiveDoc == null || bUIInVideoMode) {
			bShow = false;
		}

		RelativeLayout docNameLayout = (RelativeLayout) m_View.findViewById(R.id.topbar_doc_name_layout);
		if (docNameLayout != null) {
			if (bShow == true) {
				docNameLayout.setVisibility(View.VISIBLE);
			} else {
				docNameLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setDocName(String strDocName) {
		TextView docNameTextView = (TextView) m_View.findViewById(R.id.topbar_doc_name_textview);
		if (docNameTextView != null) {
			docNameTextView.setText(strDocName);
		}
	}
		
	private void onDocCloseButtonClicked()
	{
		// Closing needs an active meeting login and asks for confirmation; only the positive
		// button closes the active document.
		if(MeetingMgr.getInstance().isMeetingLogined())
		{
			String strMsg = "是否关闭当前文档？";

			new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity())
					.setTitle("提示")
					.setMessage(strMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							DocManger.getInstance().closeActiveDoc();
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * Like the other document, lock and mic actions here, it is ignored unless the meeting login
	 * is active.
	 */
	private void onSwitchDocButtonClicked() {
		if (MeetingMgr.getInstance().isMeetingLogined()) {
			DocManger.getInstance().switchToNextDoc(true);
		}
	}

	private void onOpenDocButtonClicked() {
		if (MeetingMgr.getInstance().isMeetingLogined()) {
			iMeetingApp.getInstance().hideAllInputs();
			// Inputs are hidden now, and opening the document file is posted 100 ms later on the
			// same thread, so it starts after hideAllInputs has returned.
			new Handler().postDelayed(new Runnable() {	
				public void run() {
					DocManger.getInstance().openDocFile();
				}
			}, 100);
		}
	}

	private void onNewWhiteboardButtonClicked() {
		if (MeetingMgr.getInstance().isMeetingLogined()) {
			DocManger.getInstance().addWhiteBoard();
		}
	}
		
	private void onLockScreenButtonClicked() {
		if (MeetingMgr.getInstance().isMeetingLogined()) {
			MeetingLockMgr.getInstance().onBtnClassLock();
		}
	}
	
	private void onMicButtonClicked() {
		if (MeetingMgr.getInstance().isMeetingLogined()) {
			AudioMgr.getInstance().onMicButtonClicked(0);
		}
	}
	
	/**
	 * Swaps a top bar button's image, skipping a button missing from the layout; every icon helper
	 * below goes through this.
	 */
	private void setButtonIcon(int nButtonID, int nResourceID) {
		ImageButton btn = (ImageButton) m_View.findViewById(nButtonID);
		if (btn != null) {
			btn.setImageResource(nResourceID);
		}
	}
	
	private void setButtonIconLockScreen() {
		setButtonIcon(R.id.topbar_lockscreen_btn, R.drawable.topbar_lockscreen_locked_selector);
	}

	private void setButtonIconUnLockScreen() {
		setButtonIcon(R.id.topbar_lockscreen_btn, R.drawable.topbar_lockscreen_unlocked_selector);
	}

	private void setButtonIconCameraNormal() {
		setButtonIcon(R.id.topbar_camera_btn, R.drawable.topbar_camera_btn_selector);
	}

	private void setButtonIconCameraOff() {
		setButtonIcon(R.id.topbar_camera_btn, R.drawable.topbar_camera_off_btn_selector);
	}
	
	private void setButtonIconCameraDisable() {
		setButtonIcon(R.id.topbar_camera_btn, R.drawable.topbar_camera_disable_btn_selector);
	}
	
	private void setButtonIconMicNormal() {
		setButtonIcon(R.id.topbar_mic_btn, R.drawable.topbar_mic_btn_selector);
	}
	
	private void setButtonIconMicOff() {
		setButtonIcon(R.id.topbar_mic_btn, R.drawable.topbar_mic_off_btn_selector);
	}
	
	private void setButtonIconMicDisable() {
		setButtonIcon(R.id.topbar_mic_btn, R.drawable.topbar_mic_disable_btn_selector);
	}

	
	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		switch (uMessage) {
		case 13: // user status changed
			int dwUserID = wParam;
			if (dwUserID == MeetingMgr.myUserID()) {
				// Only the local user's status changes matter here, and for this message Obj is
				// expected to be a UserStatusChange.
				UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;

				// bit 1: audio, bit 2: video
				boolean bNewHasAudio = ((USC.dwStatus & 1) == 1);
				boolean bOldHasAudio = ((USC.dwOldStatus & 1) == 1);
				// Each icon is refreshed only when its bit flipped; for example old status 1 and
				// new status 3 keep the audio bit set but turn on the video bit, so only the
				// camera icon is rechecked.
				if (bNewHasAudio != bOldHasAudio) {
					checkMicPermission();
				}
				
				boolean bNewHasVideo = ((USC.dwStatus & 2) == 2);
				boolean bOldHasVideo = ((USC.dwOldStatus & 2) == 2);
				if (bNewHasVideo != bOldHasVideo) {
					checkCameraPermission();
				}
			}
			break;
		case 301: // document view switched
			onDocViewSwitch();
			break;
		}
	}
	
	/**
	 * The window sync callbacks are left empty; the top bar reacts only to broadcast messages.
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
		
	/**
	 * Shows the active document's name, or hides and clears the name area when no document is
	 * active.
	 */
	private void onDocViewSwitch() {
		RemoteDocument pActiveDoc = DocManger.getInstance().getActiveDoc();
		if (pActiveDoc != null) {
			setDocNameLayoutShowHide(true);
			setDocName(pActiveDoc.getDocumentName());
		} else {
			setDocNameLayoutShowHide(false);
			setDocName("");
		}
	}
		
	/**
	 * Picks the locked or unlocked lock button selector from MeetingLockMgr's current state.
	 */
	public void onLockClassChanged() {
		if (MeetingLockMgr.getInstance().isMeetingLocked()) {
			setButtonIconLockScreen();
		} else {
			setButtonIconUnLockScreen();
		}
	}
	
	/**
	 * Without permission each icon goes straight to its disabled variant; with permission the
	 * state-based check runs.
	 */
	public void checkCameraAndMicPermission() {
		if (VPUtils.getCameraPermissionResult()==false) {
			setButtonIconCameraDisable();
		} else {
			checkCameraPermission();
		}
		if (VPUtils.getMicPermissionResult()==false) {
			setButtonIconMicDisable();
		} else {
			checkMicPermission();
		}
	}
	
	private void checkCameraPermission() {
		if(VPUtils.getCameraPermissionResult()==false)
		{
			setButtonIconCameraDisable();
		}
		else
		{
			UserMgr.UserMediaState result = UserMgr.getInstance().getVideoState(0);
			// Unknown, uninstalled and disabled all show the off icon and enabled shows the normal
			// one; any other state leaves the current icon unchanged.
			if (result == UserMgr.UserMediaState.STATE_UNKNOWN || result == UserMgr.UserMediaState.STATE_UNINSTALLED) {
				setButtonIconCameraOff();
			} else if (result == UserMgr.UserMediaState.STATE_DISABLED) {
				setButtonIconCameraOff();
			} else if (result == UserMgr.UserMediaState.STATE_ENABLED) {
				setButtonIconCameraNormal();
			}
		}
	}

	private void checkMicPermission() {
		if(VPUtils.getMicPermissionResult()==false)
		{
			setButtonIconMicDisable();
		}
		else
		{
			UserMgr.UserMediaState result = UserMgr.getInstance().getAudioState(0);
			// Same mapping as for the camera, applied to the local audio state; onTimer calls this
			// on every tick while the mic is not animating.
			if (result == UserMgr.UserMediaState.STATE_UNKNOWN
					|| result == UserMgr.UserMediaState.STATE_UNINSTALLED) {
				setButtonIconMicOff();
			} else if (result == UserMgr.UserMediaState.STATE_DISABLED) {
				setButtonIconMicOff();
			} else if (result == UserMgr.UserMediaState.STATE_ENABLED) {
				setButtonIconMicNormal();
			}
		}
	}
	
	/**
	 * Implemented by the screen that owns the top bar: it receives the back, more-info and camera
	 * clicks, and its video-mode flag decides whether the document name can be shown.
	 */
	public interface ITopBarController {
		public void onMoreInfoButtonClicked();
		public void onBackButtonClicked();
		public void onCameraButtonClicked();
		public boolean isUIInVideoMode();
	}
}
