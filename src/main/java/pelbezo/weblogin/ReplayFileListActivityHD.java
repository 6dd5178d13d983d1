/*
 * Landscape, dialog-style variant of the replay file list, built on the same
 * ReplayFileListViewController and the same intent handling. It registers in iMeetingApp and
 * VPWebLoginMgr on creation. The close button and the back key both finish it through doExit,
 * which applies the close transition. onResume locks the screen to sensor landscape, and onDestroy
 * drops the global reference.
 */
package pelbezo.weblogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pelbezo.common.BaseActivity;
import pelbezo.common.NoClassTipView;
import pelbezo.common.VPLog;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class ReplayFileListActivityHD extends BaseActivity {	
	private View      					m_ReplayFileListView = null;
	private ReplayFileListViewController    		m_replayFileListViewController = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");
		iMeetingApp.getInstance().m_pReplayFileListActivity = this;
		setContentView(R.layout.replayfile_list_hd);
		// Applied after setContentView and before init inflates the list into the container.
		changeDialogStyle();
		init();
		
		loadIntent(getIntent());
		refreshListActivity();
		
		VPWebLoginMgr.getInstance().setReceiver(this);
	}

	private void init() {

		ViewGroup replay_filelist_container = (ViewGroup)findViewById(R.id.replay_filelist_container);
		LayoutInflater inflater = getLayoutInflater();
		m_ReplayFileListView= inflater.inflate(R.layout.replayfilelistview, replay_filelist_container,true);
		m_replayFileListViewController =  new ReplayFileListViewController();
		m_replayFileListViewController.initOnCreate(m_ReplayFileListView, this);
		
		ImageView closebtn = (ImageView) findViewById(R.id.filelist_closetbtn);
		closebtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				doExit();
			}
		});
	}
	
	private void doExit() {

		finish();
		// Must follow finish() so the close transition replaces the default one.
		overridePendingTransition(m_activityCloseEnterAnimation, m_activityCloseExitAnimation);
	}


	private void loadIntent(Intent intent) {
		
		String CourseID = intent.getStringExtra("CourseID");
		// An empty or missing ID leaves the list unrequested. A found ID is blanked in the intent,
		// so it is requested only once.
		if (CourseID != null && !CourseID.isEmpty()) {
			VPLog.logI("CourseID=%s.", CourseID);
			intent.putExtra("CourseID", "");
			if(!CourseID.isEmpty())
			{
				m_replayFileListViewController.setCourseID(CourseID);
				m_replayFileListViewController.requestDataFromWeb(1);
			}
		}	
	}
	
	public void refreshListActivity() { 
		if(m_replayFileListViewController != null) {
			m_replayFileListViewController.refreshListActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back goes through doExit so it gets the same close transition as the close button;
			// the event still reaches super afterwards.
			doExit();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the screen returns to sensor landscape even if something
		// changed the orientation; the request is skipped when it is already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
	}
	public void showErrorView(String strErrString, NoClassTipView.TypeEnum type) {

		if(m_replayFileListViewController != null) {
    		m_replayFileListViewController.showErrorView(strErrString, type);
		}
    }

	@Override
	protected void onDestroy() {
		// Clears the shared reference before super.onDestroy, and only if no newer instance has
		// replaced it.
		if (iMeetingApp.getInstance().m_pReplayFileListActivity == this) {
			iMeetingApp.getInstance().m_pReplayFileListActivity = null;
		}
		super.onDestroy();
	}


}
