/*
 * Screen for a course's replay file list: the list view is inflated into a container and all list
 * work is delegated to ReplayFileListViewController. The activity registers itself in the
 * iMeetingApp singleton and as the VPWebLoginMgr receiver, so outside code can call
 * refreshListActivity, notifyDataSetChangedPost and showErrorView on it. A "CourseID" intent extra
 * makes the controller fetch that course's files. The extra is then blanked, so later reads of the
 * same intent do not fetch again.
 */
package pelbezo.weblogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelbezo.common.BaseActivity;
import pelbezo.common.NoClassTipView;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.CustomActionbar;

public class ReplayFileListActivity extends BaseActivity {	
	private CustomActionbar				m_actionbar = null;
	private View      					m_ReplayFileListView = null;
	private ReplayFileListViewController    		m_replayFileListViewController = null;
	
	@Override
	protected void finalize() {
		VPLog.logI("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		VPLog.logI("Start");
		iMeetingApp.getInstance().m_pReplayFileListActivity = this;
		setContentView(R.layout.replayfile_list);
		init();
		
		loadIntent(getIntent());
		refreshListActivity();
		
		VPWebLoginMgr.getInstance().setReceiver(this);
	}

	private void init() {

		m_actionbar = new CustomActionbar(this, ClassListActivity.class, R.id.actionBarContainer, 3, "课程学习");
		m_actionbar.setActionbar(1);
		m_actionbar.setCtrlListener(UserInfoActivity.class);
		
		ViewGroup replay_filelist_container = (ViewGroup)findViewById(R.id.replay_filelist_container);
		LayoutInflater inflater = getLayoutInflater();
		// With attachToRoot true, inflate returns the container itself, so the controller receives
		// the container view.
		m_ReplayFileListView= inflater.inflate(R.layout.replayfilelistview, replay_filelist_container,true);
		
		m_replayFileListViewController =  new ReplayFileListViewController();
		m_replayFileListViewController.initOnCreate(m_ReplayFileListView, this);
	}
	
	public void refreshListActivity() { 
		if(m_replayFileListViewController != null) {
			m_replayFileListViewController.refreshListActivity();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		VPLog.logI(" Start");	
		if(m_replayFileListViewController != null) {
			m_replayFileListViewController.onResume();
		}
	
		// Reads getIntent(), whose CourseID was blanked in onCreate; onNewIntent does not call
		// setIntent, so a new intent's course is handled only in onNewIntent.
		loadIntent(getIntent());
		VPWebLoginMgr.getInstance().setReceiver(this);
		
		// The 500 ms delay lets the screen appear before the dialog. The reason is cleared before
		// it is shown, so each exit reason appears once. m_strLastExitReason must be non-null.
		new Handler().postDelayed(new Runnable(){  
		    public void run() {  
		    	if(!iMeetingApp.getInstance().m_strLastExitReason.isEmpty())
				{
					String strText = iMeetingApp.getInstance().m_strLastExitReason;
					iMeetingApp.getInstance().m_strLastExitReason = "";					
					iMeetingApp.getInstance().dialogBox(strText);					
				} 
		    }  
		}, 500);
		
		// One-shot flag: it is reset here, then this screen closes.
		if(iMeetingApp.getInstance().m_bReturnToLoginView)
		{
			iMeetingApp.getInstance().m_bReturnToLoginView = false;
    		finish();
		}
    	
		VPLog.logI(" Done");	
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Resets the pending action only when the activity is really closing, not on a plain
		// pause.
		if(isFinishing()) {
			VPWebLoginMgr.getInstance().m_nGoToAction = 0;
		}
		
		if(m_replayFileListViewController != null) {
			m_replayFileListViewController.onPause();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override     
    protected void onNewIntent(Intent intent) { 
    	
      	// The controller is reset before the new intent's course ID is applied.
      	m_replayFileListViewController.onNewIntent();

      	loadIntent(intent);
    	
        super.onNewIntent(intent);     
    } 	
    
	private void loadIntent(Intent intent) {	
		
		String CourseID = intent.getStringExtra("CourseID");

		if (CourseID != null && !CourseID.isEmpty()) {
			VPLog.logI("CourseID=%s.", CourseID);
			// Blanks the extra in place, so a later loadIntent on the same intent finds an empty
			// ID and skips the request.
			intent.putExtra("CourseID", "");
			if(!CourseID.isEmpty())
			{
				m_replayFileListViewController.setCourseID(CourseID);
				m_replayFileListViewController.requestDataFromWeb(1);
			}
		}
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the global reference only if it still points here, since a newer instance may
		// have replaced it in its onCreate.
		if (iMeetingApp.getInstance().m_pReplayFileListActivity == this) {
			iMeetingApp.getInstance().m_pReplayFileListActivity = null;
		}
		
		if(m_replayFileListViewController != null) {
			m_replayFileListViewController.onDestroy();
		}
	}
	
	/**
	 * Callable from any thread; the list refresh is moved to the UI thread.
	 */
	public void notifyDataSetChangedPost() {

	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	if(m_replayFileListViewController != null) {
	        		m_replayFileListViewController.onNotifyDataSetChanged();
				}
	        }
	    });
	}	
	
	public void showErrorView(String strErrString, NoClassTipView.TypeEnum type) {
		if(m_replayFileListViewController != null) {
    		m_replayFileListViewController.showErrorView(strErrString, type);
		}
    }
	
}
