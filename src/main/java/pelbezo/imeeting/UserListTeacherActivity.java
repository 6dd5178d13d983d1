/*
 * Shows the online user list for the teacher role and keeps the list's contents in step with
 * UserMgr and UserListMgr. onCreate registers the activity with the app and UserListMgr, builds
 * the titled action bar, and attaches an adapter that holds the same list instance that
 * updateUserList refills in place. External notifications then trigger a rebuild, a plain refresh,
 * or a switch to the large-meeting placeholder view. The adapter's timer runs from onCreate until
 * onDestroy.
 */
package pelbezo.imeeting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.BaseActivity;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.imeeting.viewcontroller.UserListMgr;

public class UserListTeacherActivity extends BaseActivity {
	CustomActionbar m_actionbar = null;
	/**
	 * Passed to the adapter by reference, so clearing or refilling it changes what the list shows
	 * once the adapter is notified.
	 */
	private List<Integer> m_UserListUsersArray = new ArrayList<Integer>();
	private UserListTeacherAdapter m_UserListAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iMeetingApp.getInstance().m_pUserListActivity = this;
		setContentView(R.layout.userlist_teacher);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		UserListMgr.getInstance().setAct(this);
		
		initActionBar();

		ListView lv = (ListView) findViewById(R.id.userlist_content_list);
		
		// Returning false leaves the touch to the list, so scrolling still works while a press
		// hides the keyboard.
		lv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            	if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
            		iMeetingApp.getInstance().hideSoftInput();
            	}
            	return false;
            }
		});
		
        m_UserListAdapter = new UserListTeacherAdapter(iMeetingApp.getInstance().getMainActivity(), m_UserListUsersArray,this);
        lv.setAdapter(m_UserListAdapter);
        RelativeLayout layout1 = (RelativeLayout) this.findViewById(R.id.userlist_content_largemeeting);
        lv.setEmptyView(null);
        layout1.setVisibility(View.GONE);
        // The activity stays registered in the app field until it is destroyed, which
        // initActionBar and doExit rely on.
        m_UserListAdapter.m_OwnerListView = lv;
        m_UserListAdapter.startTimer();
		updateUserList();
		onMeetingModeNotify();
	}
	
	private void initActionBar(){
		if (iMeetingApp.getInstance().m_pUserListActivity != null){
			// A count below 0 leaves the plain title without a number.
			m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pUserListActivity,MainActivityTeacher.class, R.id.userlist_actionBarContainer, 3, "在线用户");
			m_actionbar.setActionbar(1);
			int nNum = UserMgr.getInstance().getServerUserCountForShow();
			if (nNum >= 0) {
				String strText = String.format("在线用户(%d)", nNum);
				m_actionbar.setText(strText);
			}
			m_actionbar.setBackCtrlListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doExit();
				}
			});
		}
	}
	
	/**
	 * m_actionbar must already exist, so this call is valid only after onCreate has run.
	 */
	public void updateTitle() {
		String strText = "在线用户";
		int nNum = UserMgr.getInstance().getServerUserCountForShow();
		if (nNum >= 0) {
			strText = String.format("在线用户(%d)", nNum);
		}
		m_actionbar.setText(strText);
	}
	
	/**
	 * The list was just cleared, so the presenter always goes to index 0. The host goes to index 1
	 * only if online and different from the presenter. UserListMgr's entries are appended after
	 * these without checking them against the first two.
	 */
	private void updateUserList() {
		m_UserListUsersArray.clear();
		//add presenter
		int dwPresenterUserID = UserMgr.getInstance().getPresenterUserID();
		int dwHostUserID = UserMgr.getInstance().getHostUserID();
		if(!m_UserListUsersArray.contains(dwPresenterUserID)){
			m_UserListUsersArray.add(0,dwPresenterUserID);
		}
		//if show host,add host
		if (!m_UserListUsersArray.contains(dwHostUserID) && UserMgr.getInstance().isUserOnline(dwHostUserID)){
			m_UserListUsersArray.add(1,dwHostUserID);
		}
		int nSize = UserListMgr.getInstance().getUserListArray().size();
		for (int i = 0; i < nSize; i++) {
			Integer dwUserID = UserListMgr.getInstance().getUserListArray().get(i);
			m_UserListUsersArray.add(dwUserID);
		}
		if (m_UserListAdapter != null) {
			m_UserListAdapter.onNotifyDataSetChanged();
		}
	}

	public void doExit() {
		iMeetingApp.getInstance().m_pUserListActivity.finish();
		iMeetingApp.getInstance().m_pUserListActivity.overridePendingTransition(R.anim.vp_push_right_in, R.anim.vp_push_right_out);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		         switch(keyCode){
		         // Back both closes the activity and still reaches the default handling below.
		         case KeyEvent.KEYCODE_BACK://back touch
		             this.doExit();	     
		             break;
		         }
		         return  super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume(){		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer started in onCreate, so the adapter stops firing after the activity is
		// gone.
		m_UserListAdapter.stopTimer();
		super.onDestroy();
	}
	
	public void notifyNeedsRefresh() {
		if (m_UserListAdapter != null){
			m_UserListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * true rebuilds the list and hides the large-meeting placeholder. false keeps the current
	 * contents and only makes the placeholder the empty view, so it shows if the list is empty.
	 */
	public void notifyDataSetChanged(boolean bRestorePos) {
		if (bRestorePos) {
			ListView lv = (ListView) findViewById(R.id.userlist_content_list);
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.userlist_content_largemeeting);
			lv.setEmptyView(null);
			layout.setVisibility(View.GONE);
			updateUserList();
			if (m_UserListAdapter != null) {
				m_UserListAdapter.onNotifyDataSetChanged(true);
			}
		} else {
			ListView lv = (ListView) findViewById(R.id.userlist_content_list);
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.userlist_content_largemeeting);
			lv.setEmptyView(layout);
			if (m_UserListAdapter != null) {
				m_UserListAdapter.onNotifyDataSetChanged(false);
			}
		}
	}
	
	public void saveItemPositions(){
		if (m_UserListAdapter != null) {
			m_UserListAdapter.saveItemPositions();
		}
	}

	public void onMeetingModeNotify(){
		boolean bLargerMeetingMode = MeetingMgr.getInstance().isLargeMeetingMode();
		// In large-meeting mode the list is emptied, so the placeholder set as empty view is what
		// appears. Otherwise the placeholder is detached and hidden.
		if (bLargerMeetingMode) {
			m_UserListUsersArray.clear();
			notifyNeedsRefresh();
			ListView lv = (ListView) findViewById(R.id.userlist_content_list);
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.userlist_content_largemeeting);
			lv.setEmptyView(layout);
		} else {
			notifyNeedsRefresh();
			ListView lv = (ListView) findViewById(R.id.userlist_content_list);
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.userlist_content_largemeeting);
			lv.setEmptyView(null);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only drops the shown entries; the adapter is not notified here.
	 */
	public void leaveMeeting() {
			m_UserListUsersArray.clear(); 
	}
}
