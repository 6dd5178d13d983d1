/*
 * Shows the user's course list from the shared login manager and starts a class when the user taps
 * a joinable row, or when an intent carries a nonzero MeetingID. A one-second activity timer
 * drives onTimer, which calls startLogin each time the tick counter reaches a multiple of
 * REFRESHCYCLE. Several paths set the counter just below that cycle to force a refresh one or two
 * ticks later. refreshListActivity reloads the INI data, switches between the list view and the
 * empty view, and wires the adapter and listeners. The inner adapter draws each row map and runs
 * its own one-second timer, which updates the countdown on the row whose index equals the
 * manager's m_disid.
 */
package pelbezo.weblogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.CustomActionbar;

public class ClassListActivity extends BaseActivity { 
	/**
	 * Ticks between automatic refreshes; with the one-second timer this is one startLogin every 60
	 * seconds.
	 */
	private final int REFRESHCYCLE = 60;
	/**
	 * The manager's class data list, taken by reference; the adapter is built on this same list,
	 * so click positions and adapter positions index the same rows.
	 */
	List<Map<String, Object>> m_MeetingShowDataList = null;
	/**
	 * Starts at 1, so the first refresh comes after 59 ticks; setting it to REFRESHCYCLE - 2 makes
	 * the second next tick reach 60 and refresh, and REFRESHCYCLE - 1 refreshes on the next tick.
	 */
	private int m_TimerCounter = 1;
	
	/**
	 * One Timer for the activity's whole life; onResume schedules new tasks on it and only
	 * onDestroy cancels it.
	 */
	private final Timer m_timer = new Timer();
	/**
	 * Non-null while a tick task is scheduled; onPause, joinMeeting and onDestroy cancel and clear
	 * it so the next onResume schedules a fresh one.
	 */
	private TimerTask m_task1Sec = null;
	private PullToRefreshListView m_MeetingListView; 
	 
	private ClassListAdapter m_specialAdapter = null;
	 
	private CustomActionbar m_actionbar = null;
	private ProgressDialog m_JoinWaitingDialog;
	
	@Override
    protected void finalize(){
		VPLog.logI("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI("Start");
		// Publishes this instance on the application singleton.
		iMeetingApp.getInstance().m_pClassListActivity = this;
		setContentView(R.layout.meeting_list);
		// init must run before refreshListActivity, because it fetches the row list that the
		// adapter is built on.
		init();
		loadIntent(getIntent());
		refreshListActivity();
		VPWebLoginMgr.getInstance().setReceiver(this);
	}
	
	private void init(){
		m_actionbar = new CustomActionbar(ClassListActivity.this,
				LoginActivity.class, R.id.actionBarContainer, 5, "我的课程");
		m_actionbar.setActionbar(1);
		m_actionbar.setCtrlListener(UserInfoActivity.class);
		// Read once; refreshListActivity later builds the adapter on this same reference.
		m_MeetingShowDataList = VPWebLoginMgr.getInstance().getClassDataList();
	}

	public ClassListAdapter getAdapter(){
		return m_specialAdapter;
	}
	/**
	 * Runs on the main thread through m_Timerhandler; after onResume sets the counter to 58, the
	 * first tick gives 59 and the second gives 60, and 60 % 60 == 0 starts a login, then again at
	 * 120, 180 and so on.
	 */
	protected void onTimer( int what) {
		m_TimerCounter++; 
		if (m_TimerCounter % REFRESHCYCLE == 0) {/////// for class list
			VPWebLoginMgr.getInstance().startLogin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		VPLog.logI(" Start");

		// Guard so that a second onResume without an onPause between does not schedule a second
		// tick task.
		if (m_task1Sec == null) {
			m_task1Sec = new TimerTask() {
				@Override
				public void run() {
					// The timer thread may not touch views, so it only posts message 1000 to the
					// handler that was created on the main thread.
					Message message = new Message();
					message.what = 1000;
					m_Timerhandler.sendMessage(message);
				}
			};
			m_timer.schedule(m_task1Sec, 1000, 1000); // timer start
		}

		// stoptimer runs first because startTimer reuses an existing task object, and a TimerTask
		// that was already scheduled cannot be scheduled again.
		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
			m_specialAdapter.startTimer();
		}

		// onNewIntent may have replaced the intent; loadIntent zeroes MeetingID after use, so a
		// join still happens only once.
		loadIntent(getIntent());
		m_TimerCounter = REFRESHCYCLE - 2;
		
		VPWebLoginMgr.getInstance().setReceiver(this);
		// Shows a pending exit reason 500 ms later and clears it before the dialog, so a later
		// resume does not show it again.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				if (false == (iMeetingApp.getInstance().m_strLastExitReason.isEmpty())){
					String strText = iMeetingApp.getInstance().m_strLastExitReason;
					iMeetingApp.getInstance().m_strLastExitReason = "";
					iMeetingApp.getInstance().dialogBox(strText);
				}
			}
		}, 500);

		// The flag is reset before finish, so it closes this activity only once.
		if (iMeetingApp.getInstance().m_bReturnToLoginView){
			iMeetingApp.getInstance().m_bReturnToLoginView = false;
			finish();
		}
		
		VPLog.logI(" Done");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// m_nGoToAction is reset only when the activity is really ending, not when another screen
		// covers it.
		if(isFinishing()){
			VPWebLoginMgr.getInstance().m_nGoToAction = 0;
		}
		if (m_task1Sec != null) {
			m_task1Sec.cancel();
			m_task1Sec = null;
		}

		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		switch (keyCode) {
		// Back opens the home screen instead of finishing this activity; bResult stays false for
		// this key.
		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(i);
			}
			catch (RuntimeException e) {
				VPLog.logW("ForceExit() RuntimeException %s",e.toString());
			}
			break;
		default: {
			bResult = super.onKeyDown(keyCode, event);
		}
			break;
		} 
		return bResult;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and onTimer
	 * run there.
	 */
	private Handler m_Timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { 
			case 1000: { // one-second tick
				onTimer(msg.what);
			}
				break;
			default: {

			}
				break;
			}
		}
	};

	/**
	 * A MeetingID of -1 matches the first row that has both index and mtid; otherwise the row's
	 * mtid, converted by VPUtils.atouid, must equal MeetingID. If no row matches, strMtIndex keeps
	 * its initial value and isPresenter stays false.
	 */
	protected boolean joinMeeting(Integer MeetingID){
		VPLog.logI("MeetingID=%d.",MeetingID);
		// With no rows, the INI file is reloaded before the search.
		if (m_MeetingShowDataList.isEmpty()) {
			VPWebLoginMgr.getInstance().loadINIFile();
		}
		String strMtIndex = "";
		String strMtID;
		boolean isPresenter= false;
		for (Map<String, Object> map : m_MeetingShowDataList) {
			String strIndex = null;
			strMtID = null;
			Object mapObject = map.get("index");
			if(mapObject != null){
				strIndex = mapObject.toString();
			}
			if(map.get("mtid") != null){
				strMtID = map.get("mtid").toString();
			}
			// Rows without an index or mtid are skipped.
			if (strIndex == null || strMtID == null) {
				continue;
			}
			if (MeetingID != -1 && MeetingID.compareTo(VPUtils.atouid(strMtID)) != 0) {
				continue;
			}
			strMtIndex = strIndex;
			// A role of "-2" opens the teacher screen; any other role opens MainActivity.
			if (((String)map.get("role")).compareTo("-2") == 0)//presenter 
			{
				isPresenter = true;
			}
			else
			{
				isPresenter = false;
			}
			
			break;
		}
		if(isPresenter){
			iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		}else{
			iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
		}
		
		// The section name is "mt" followed by the row's index, so index "3" reads section "mt3".
		Properties MeetingProp = VPWebLoginMgr.getInstance().m_IniFile.getSection("mt" + strMtIndex);
		if (MeetingProp==null) {
			// Each failure path clears the start parameters, so the meeting manager keeps nothing
			// from this failed attempt.
			MeetingMgr.getInstance().setMeetingStartParam(null);
			return false;
		}
		MeetingMgr.getInstance().setMeetingStartParam(MeetingProp);
		boolean bRet = MeetingMgr.getInstance().loadLoginInfoFromProperties();
		if (bRet==false){
			MeetingMgr.getInstance().setMeetingStartParam(null);
			return false;
		}
		
		Intent intent = new Intent();
		// The meeting manager already holds the properties set above when the meeting screen
		// starts.
		intent.putExtra("LoginMode", "Param");
		iMeetingApp.getInstance().cleanWrfFile();
		if(isPresenter){
			intent.setClass(this, MainActivityTeacher.class);	
		}else{
			intent.setClass(this, MainActivity.class);
		}
		
		
		startActivity(intent);
		// Both timers stop once the meeting screen starts, so no refresh or countdown runs behind
		// it; onResume restarts them.
		if (m_task1Sec != null) {
			m_task1Sec.cancel();
			m_task1Sec = null;
		}

		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
		}
		return true;
	}

	public ClassListAdapter getClassListAdapter() {
		return m_specialAdapter;
	}
	
	public void refreshListActivity() {
		// The INI file is reloaded on every call; on a parse failure the activity shows a tip and
		// finishes.
		boolean bResult = VPWebLoginMgr.getInstance().loadINIFile();
		if (bResult==false){
			iMeetingApp.getInstance().showAppTips("数据解析错");
			finish();
		}
		else
		{
			VPWebLoginMgr mgr = VPWebLoginMgr.getInstance();
			if (mgr != null) {
				PullToRefreshListView meetlistView = (PullToRefreshListView)findViewById(R.id.meetingListView);
				RelativeLayout meetNoneListView = (RelativeLayout)findViewById(R.id.meetingNoneListView);
				// m_bHaveClass chooses between the list and the empty-state layout.
				if(mgr.m_bHaveClass)
				{
					meetlistView.setVisibility(View.VISIBLE);
					meetNoneListView.setVisibility(View.GONE);
				}else{
					meetlistView.setVisibility(View.GONE);
					meetNoneListView.setVisibility(View.VISIBLE);
				}
			}
			if(m_MeetingListView == null){
				m_MeetingListView = (PullToRefreshListView) findViewById(R.id.meetingListView);
			}
			// The adapter and the pull-refresh listener are created only on the first call; later
			// calls reuse them and only update the countdown target.
			if (m_specialAdapter == null) {
				m_specialAdapter = new ClassListAdapter(this, m_MeetingShowDataList);
				m_MeetingListView.setAdapter(m_specialAdapter);
				
				m_MeetingListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							
							@Override
							protected Void doInBackground(Void... params) {
								// Simulates a background job.
								try {
									// The refresh request is the counter change, which makes the
									// activity timer call startLogin within two ticks; the 4000 ms
									// sleep only delays onPostExecute, so the pull indicator stays
									// visible until then.
									runOnUiThread(new Runnable() {
										public void run() {
											m_TimerCounter = REFRESHCYCLE - 2;
										}
									});
									Thread.sleep(4000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								m_specialAdapter.onNotifyDataSetChanged();
								m_MeetingListView.onRefreshComplete();
							
							}

						}.execute();
					}
				});

			}
			// setDisMitd resets m_leftpostion to -1, so the countdown row is found again when
			// getView next runs.
			m_specialAdapter.setDisMitd(VPWebLoginMgr.getInstance().m_disid);
			m_specialAdapter.stoptimer();
			// Countdown ticks run only while a class is marked by m_disid.
			if (VPWebLoginMgr.getInstance().m_disid != -1) {
				m_specialAdapter.startTimer();
			}
			m_specialAdapter.onNotifyDataSetChanged();
			// The click listener is set again on every call and replaces the previous one.
			m_MeetingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					// id comes from getItemId, which returns the data position, so it indexes the
					// row list directly.
					Map<String, Object> datamap = m_MeetingShowDataList.get((int) id);
					Integer CanJoin = (Integer) datamap.get("canjoin");
					// Only rows whose canjoin is present and nonzero respond; if checkMeetingEnd
					// returns true, the next tick refreshes the list instead of joining.
					if (CanJoin != null && CanJoin != 0) {
						boolean bNow = VPWebLoginMgr.getInstance().checkMeetingEnd((Integer) datamap.get("index"));
						if ( bNow ) {
							m_TimerCounter = REFRESHCYCLE - 1;
						} else{
							String role = (String) m_MeetingShowDataList.get((int)id).get("role");
							String strID = (String) m_MeetingShowDataList.get((int)id).get("mtid");
							VPLog.logI("strID=%s.",strID);
							boolean bRet = joinMeeting(VPUtils.atouid(strID));
							if(bRet==false){
								iMeetingApp.getInstance().showAppTips("课堂启动参数错误");
							}
						}
					}
				}
			});
	
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Forces a refresh two ticks after a new intent arrives.
		m_TimerCounter = REFRESHCYCLE - 2;
		// Replaces getIntent(), so the following onResume reads this intent, not the launch one.
		setIntent(intent);
		loadIntent(intent);
		super.onNewIntent(intent);
	}
	
	private void loadIntent(Intent intent){
		// 0 means the intent asks to join no meeting.
		int MeetingID = intent.getIntExtra("MeetingID", 0);
		if(MeetingID != 0){
			VPLog.logI("MeetingID=%d.",MeetingID);
			// The extra is zeroed in the intent itself, because onResume calls
			// loadIntent(getIntent()) again after onCreate and onNewIntent and would otherwise join
			// the same meeting twice.
			intent.putExtra("MeetingID", 0);//clean it
			if(MeetingID != 0){
				boolean bRet = joinMeeting(MeetingID);
				if(bRet==false){
					// For a call from a third-party app, a failed join sets a manager flag instead
					// of showing a tip.
					if (VPWebLoginMgr.getInstance().m_b3rdAppCall){
						VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall = true;
					}else{
						iMeetingApp.getInstance().showAppTips("课堂启动参数错误或该课堂不存在");
					}
				}
			}
		}
		// A WebUserID is stored only when it is nonzero; otherwise the earlier value stays.
		long webUserID = intent.getLongExtra("WebUserID", 0);
		if(webUserID != 0){
			VPLog.logI("webUserID=%d.", webUserID);
			VPWebLoginMgr.getInstance().m_WebUserID = webUserID;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared Timer is cancelled here, once, because after onDestroy no tasks are scheduled
		// on it.
		m_timer.cancel();
		if (m_task1Sec != null) {
			m_task1Sec.cancel();
			m_task1Sec = null;
		}

		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
		}
		
	}

	/**
	 * May be called from any thread; it moves to the UI thread and does nothing until the adapter
	 * exists.
	 */
	public void notifyDataSetChangedPost() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(getClassListAdapter() != null){
					getClassListAdapter().onNotifyDataSetChanged();
				}
			}
		});
	}
	
	public final class ClassListAdapter extends BaseAdapter {

		private int m_id = -1;
		/**
		 * Data position of the row that shows the countdown; getView sets it when that row is
		 * drawn and setDisMitd resets it to -1.
		 */
		public int m_leftpostion = -1;

		/**
		 * This timer is separate from the activity's, so the countdown can be stopped on its own.
		 */
		private Timer m_timer = null;
		private TimerTask m_timertask = null;
		private Handler m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1010: { // countdown tick

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (VPWebLoginMgr.getInstance().m_disid != -1) {
								Date NowServerTime = VPWebLoginMgr.getInstance()
										.getWebServerTime();
								Long longNowServerTime = NowServerTime.getTime();
								// Left time = class start − server now − m_ClassBeforeMilliSecs;
								// for example, a start 15 min away with 600000 ms before it gives
								// 300000 ms, which intToDate(300) shows as "  00:05:00    ".
								Long lClassLeftTime = VPWebLoginMgr.getInstance().m_ClassStartTime
										- longNowServerTime
										- VPWebLoginMgr.getInstance().m_ClassBeforeMilliSecs;
								// Once time runs out, the next tick refreshes the list (unless the
								// counter is already exactly at the cycle), the row maps are
								// rebuilt, and the list is redrawn.
								if (lClassLeftTime <= 0) {
									if (m_TimerCounter != REFRESHCYCLE) {
										m_TimerCounter = REFRESHCYCLE - 1;
									}
									VPWebLoginMgr.getInstance().createAdapterMap();
									m_specialAdapter.onNotifyDataSetChanged();

								} else {
									// Child views exist only for visible rows, header rows
									// included; with data position 5, one header and first visible
									// position 3, the child index is 3, and a row off screen gives
									// null and is skipped.
									int nIndexChild = m_specialAdapter.m_leftpostion
											+ m_MeetingListView.getHeaderViewsCount()
											- m_MeetingListView.getFirstVisiblePosition();
									View itemview = m_MeetingListView.getChildAt(nIndexChild);
									if (itemview != null) {
										TextView textview = (TextView) itemview
												.findViewById(R.id.lefttimetext);
										if (textview != null) {
											// Integer division drops the milliseconds, so 299999
											// ms shows as 299 seconds.
											String csLeftTime = intToDate((int) (lClassLeftTime / 1000L));
											textview.setText(csLeftTime);
											textview.invalidate();
										}
									}

								}
							}
						}
					});

				}
					break;
				default:
					break;
				}
			}
		};

		private LayoutInflater m_listContainer;// LayoutInflater
		private Context m_context;
		private List<Map<String, Object>> m_MapItems;

		public ClassListAdapter(Context context, List<Map<String, Object>> MapItems) {
			m_context = context;
			m_listContainer = LayoutInflater.from(context);
			m_MapItems = MapItems;
		}

		public int getCount() {
			return m_MapItems.size();
		}

		public Object getItem(int position) {
			return m_MapItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are reused through the ListItemView tag, so each field changed here must be set on
		 * every call, or a recycled row keeps values from an earlier one.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = m_listContainer.inflate(R.layout.meeting_list_style, null);

				listItemView.meetingTitle = (TextView) convertView.findViewById(R.id.meetingTitle);
				listItemView.meetingInfo = (TextView) convertView.findViewById(R.id.meetingInfo);
				listItemView.AttendClassText = (TextView) convertView.findViewById(R.id.AttendClassText);
				listItemView.meetingTime = (TextView) convertView.findViewById(R.id.meetingTime);
				listItemView.classImage = (ImageView) convertView.findViewById(R.id.classImage);
				listItemView.meetingLine2 = (ImageView) convertView.findViewById(R.id.meetingLine2);
				listItemView.AttendClassImage = (ImageView) convertView.findViewById(R.id.AttendClassImage);
				listItemView.meetingJigou = (TextView) convertView.findViewById(R.id.jigou);
				listItemView.meetingTeacher = (TextView) convertView.findViewById(R.id.teacher);
				listItemView.gointoclass = (RelativeLayout) convertView.findViewById(R.id.gointoclass);
				listItemView.lefttimelayout = (RelativeLayout) convertView.findViewById(R.id.lefttime);
				listItemView.lefttimetext = (TextView) convertView.findViewById(R.id.lefttimetext);
				listItemView.meetingJigouImg = (ImageView) convertView.findViewById(R.id.icon_szjk);
				convertView.setTag(listItemView);

			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			String strMeetingName = (String) m_MapItems.get(position).get("meetingTitle");
			String strMeetingDuration = (String) m_MapItems.get(position).get("meetingTime");
			String strMeetingTimesInfo = (String) m_MapItems.get(position).get("coursetimesinfo");
			String strFileName = (String) m_MapItems.get(position).get("filename");
			String strJiGou = (String) m_MapItems.get(position).get("jigou");
			String strChairMan = (String) m_MapItems.get(position).get("chairman");
			// canjoin and index must be present Integer values; a null would fail when unboxed.
			int Canjoin = (Integer) m_MapItems.get(position).get("canjoin");
			int meetid = (Integer) m_MapItems.get(position).get("index");

			if (strMeetingName != null) {
				listItemView.meetingTitle.setText(strMeetingName);
			}
			if (strMeetingDuration != null) {
				listItemView.meetingTime.setText(strMeetingDuration);
			}
			 Boolean isNeedDefaultImage = true;
			 // A missing file, a null bitmap, a zero width or height, or OutOfMemoryError each
			 // fall back to the default course image.
			 if(strFileName != null){
				 try {
					 File Imagefile = new File(strFileName);
					 if(Imagefile.exists()){
						 Bitmap bmClassImage = BitmapFactory.decodeFile(strFileName);
						 if(bmClassImage != null){
							 if(bmClassImage.getHeight() == 0 || bmClassImage.getWidth() == 0){}
							 else{
								 listItemView.classImage.setImageBitmap(bmClassImage);
								 isNeedDefaultImage = false;
							 }
						 }
					 }
				 }catch (java.lang.OutOfMemoryError e) {
					 isNeedDefaultImage = true;
				 }
			  }
			 try{
				 if(isNeedDefaultImage){
					 Bitmap bmClassImage = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.img_default_course_02);
					 listItemView.classImage.setImageBitmap(bmClassImage);
				 }
			 }catch (java.lang.OutOfMemoryError e) {
			}
			 
			// canjoin 1 shows the enter-class state and its animation; canjoin 0 shows the time
			// and shows the countdown only on the row matching m_disid.
			if (Canjoin==1) {
				listItemView.AttendClassImage.setVisibility(View.VISIBLE);
				listItemView.AttendClassText.setVisibility(View.VISIBLE);
				listItemView.meetingTime.setVisibility(View.GONE);
            	// The cast requires the image's background to be an AnimationDrawable.
            	AnimationDrawable anim = (AnimationDrawable) listItemView.AttendClassImage.getBackground();  
            	anim.start();  
				listItemView.gointoclass.setVisibility(View.VISIBLE);
				listItemView.lefttimelayout.setVisibility(View.GONE);
				// Color 0 is fully transparent.
				convertView.setBackgroundColor(0);
			} else if (Canjoin==0) {
				listItemView.AttendClassImage.setVisibility(View.GONE);
				listItemView.AttendClassText.setVisibility(View.GONE);
				listItemView.meetingTime.setVisibility(View.VISIBLE);
				listItemView.gointoclass.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
							
				if (VPWebLoginMgr.getInstance().m_disid != -1 && meetid == VPWebLoginMgr.getInstance().m_disid) {
					listItemView.lefttimelayout.setVisibility(View.VISIBLE);
					// Records where the countdown row is, so the handler can find its view.
					m_leftpostion = position;

				} else {
					listItemView.lefttimelayout.setVisibility(View.GONE);
				}

			}

			// A null info becomes empty, so a recycled row does not keep old text.
			if (strMeetingTimesInfo == null) {
				strMeetingTimesInfo = "";
			}
			listItemView.meetingInfo.setText(strMeetingTimesInfo);

			if (strJiGou != null) {
				listItemView.meetingJigou.setVisibility(View.VISIBLE);
				listItemView.meetingJigouImg.setVisibility(View.VISIBLE);
				listItemView.meetingJigou.setText(strJiGou);
			} else {
				listItemView.meetingJigou.setVisibility(View.GONE);
				listItemView.meetingJigouImg.setVisibility(View.GONE);
			}
			if (strChairMan != null) {
				listItemView.meetingTeacher.setText(strChairMan);
			}

			return convertView;
		}

		public void onNotifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Replaces any existing Timer but reuses an existing task, which must never have been
		 * scheduled; callers therefore call stoptimer first.
		 */
		public void startTimer() {
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timer == null) {
				m_timer = new Timer();
			}

			if (m_timertask == null) {
				m_timertask = new TimerTask() {
					public void run() {
						sendMessage(1010);
					}
				};
			}

			if (m_timer != null && m_timertask != null)
				m_timer.schedule(m_timertask, 1000L, 1000L); // timer start
		}

		/**
		 * Both fields are cleared, so the next startTimer creates a new Timer and a new task.
		 */
		public void stoptimer() {
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}

			if (m_timertask != null) {
				m_timertask.cancel();
				m_timertask = null;
			}
		}

		/**
		 * Called from the timer thread; Message.obtain takes a pooled message aimed at m_handler,
		 * which handles it on the main thread.
		 */
		public void sendMessage(int id) {
			if (m_handler != null) {
				Message message = Message.obtain(m_handler, id);
				m_handler.sendMessage(message);
			}

		}

		public void setDisMitd(int id) {
			m_id = id;
			m_leftpostion = -1;
		}

		/**
		 * Converts seconds to padded H:M:S text; 3725 gives second 5, then 62 minutes left, so
		 * minute 2 and hour 1, which shows as "  01:02:05    ". Hours above 99 print all their
		 * digits, and negative input shows zeros.
		 */
		public String intToDate(int lefttime) {
			String timier = "";

			if (lefttime < 0) {
				timier = "  00:00:00    ";
			} else {
				int second = 0;
				int minute = 0;
				int hour = 0;
				second = lefttime % 60;
				lefttime = (lefttime - second) / 60;
				minute = lefttime % 60;
				hour = (lefttime - minute) / 60;

				timier = "  ";
				if (hour < 10) {
					timier += "0" + hour + ":";
				} else {
					timier += hour + ":";
				}

				if (minute < 10) {
					timier += "0" + minute + ":";
				} else {
					timier += minute + ":";
				}

				if (second < 10) {
					timier += "0" + second + "    ";
				} else {
					timier += second + "    ";
				}

			}

			return timier;
		}

		/**
		 * Holds the row's child views so getView looks them up only when it inflates a row.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView meetingTitle;
			public TextView meetingInfo;
			public TextView meetingTime;
			public ImageView meetingLine2;
			public TextView AttendClassText;
			public ImageView AttendClassImage;
			public ImageView classImage;
			public TextView meetingJigou;
			public TextView meetingTeacher;
			public RelativeLayout gointoclass;
			public RelativeLayout lefttimelayout;
			public TextView lefttimetext;
			public ImageView meetingJigouImg;
		}

		/**
		 * Returns the same list the adapter draws from.
		 */
		public List<Map<String, Object>> getDataListMap() {
			return m_MapItems;
		}
	}

}
