/*
 * Shows a landscape list of classes taken from the data list held by VPWebLoginMgr, beside a panel
 * with the signed-in user's profile, and lets the user join a class, log out or pull to refresh. A
 * one-second activity timer posts message 1000 to a main-thread handler that counts ticks and
 * calls startLogin every REFRESHCYCLE ticks; setting the counter to REFRESHCYCLE-2 or
 * REFRESHCYCLE-1 forces that call within two ticks or one. The inner adapter runs its own
 * one-second timer while m_disid is not -1, counting down to the next class and rebuilding the
 * list data once the countdown reaches zero. Joining looks up the ini section "mt"+index for the
 * chosen meeting, hands it to MeetingMgr and starts the teacher or student main activity by role.
 */
package pelbezo.weblogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.LoginAnimView;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class ClassListActivityHD extends BaseActivity {
    //--------------------------------------------------------------//
    private final int U_BODY = 0;
	private final int U_LOAD = 1;
    private LoginAnimView m_LoginAnim = null;
    private ProgressDialog m_JoinWaitingDialog;
    private LinearLayout m_BodyView = null;
    
    /**
     * Number of one-second ticks between automatic startLogin calls. Setting m_TimerCounter to 58
     * gives 59 on the next tick (59 % 60 != 0), then 60, where startLogin runs, so two ticks
     * later.
     */
    private final int     REFRESHCYCLE = 60;

	private PullToRefreshListView m_MeetingListView;

	/**
	 * The adapter keeps this same list object rather than a copy, so a notify shows whatever the
	 * list holds at that moment.
	 */
	List<Map<String, Object>> m_MeetingShowDataList = null; // 用以展示在列表上的数据

	/**
	 * Tick counter read only by onTimer, but written from the pull-to-refresh task, row clicks,
	 * the adapter countdown, onResume and onNewIntent, all on the UI thread.
	 */
	private int m_TimerCounter = 1;

	/**
	 * Created once per activity and cancelled only in onDestroy; a cancelled Timer cannot schedule
	 * again, so it is never cancelled on pause.
	 */
	private final Timer m_timer = new Timer();
	private TimerTask m_task1Sec = null;
	private ClassListHDAdapter m_specialAdapter = null;
	/**
	 * Filled by CreateUserInfoMap; each position 0 to 5 holds one map read with a fixed key, as
	 * initUserInfo and addOneUserInfoView show.
	 */
	List<Map<String, String>> m_UserInfoDataList = new ArrayList<Map<String, String>>();

	// ---------------------------继承函数-------------------------------//
	@Override
	protected void finalize() { // 对象被终结器的执行现场调用
		VPLog.logI("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI("Start");
		// Registers this activity in the app singleton so code holding the app can reach the class
		// list.
		iMeetingApp.getInstance().m_pClassListActivity = this;

		setContentView(R.layout.meeting_list_hd);

		// init must run before loadIntent, because joinMeeting reads m_MeetingShowDataList, which
		// init assigns; otherwise a MeetingID in the launching intent would hit a null list. The
		// adapter does not exist yet at this point, which is why joinMeeting checks it for null.
		init();
		loadIntent(getIntent());

		// Meeting list
		refreshListActivity();
		// 关联回到主线程
		VPWebLoginMgr.getInstance().setReceiver(this);
	}

	private void init() {
		// Takes the list from VPWebLoginMgr before anything else, since both the adapter and
		// joinMeeting read this field.
		m_MeetingShowDataList = VPWebLoginMgr.getInstance()
				.getClassDataList();
		m_BodyView = (LinearLayout) findViewById(R.id.bodyview);
		
		Button quit_btn = (Button) findViewById(R.id.loginout);
		// The logout button only opens a confirmation; the positive button runs
		// onLoginOutClassList and the negative one just closes the dialog.
		quit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ClassListActivityHD.this)
						.setTitle("提示")
						.setMessage("是否退出登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onLoginOutClassList();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		

		// The loading animation is built before setViewPagerPostion(0), which hides that load view
		// and shows the list body.
		this.initAnimView();
		this.initUserInfo();
		this.setViewPagerPostion(0);
	}
	
	private void initAnimView() {
		m_LoginAnim = new LoginAnimView(this, R.id.load_view);
        m_LoginAnim.initFlater();
        m_LoginAnim.addViewtoContainer();
        m_LoginAnim.setText("正在退出登录...");
	}
	
	

	private void initUserInfo() {

		// Fills m_UserInfoDataList in place; the nickname comes from position 1 with key "name"
		// and the user name from position 2 with key "username".
		VPWebLoginMgr.getInstance().CreateUserInfoMap(this, m_UserInfoDataList);
		// 把用户的头像、昵称、用户名、所在学校、所在班级等存放到UserInfoDataList
		// 头像
		if (m_UserInfoDataList.size() >= 3) {
			@SuppressWarnings("unused")
			String strHeadImgUrl = m_UserInfoDataList
					.get(0).get("headimgurl");

			// 昵称
			String strName = m_UserInfoDataList
					.get(1).get("name");
			TextView nickNameView = (TextView) findViewById(R.id.nickname);
			nickNameView.setText(strName);

			// 用户名
			String strUserName = m_UserInfoDataList
					.get(2).get("username");
			TextView userNameView = (TextView) findViewById(R.id.username);
			userNameView.setText(strUserName);

		} else {
			// 昵称
			String strName = "";
			TextView nickNameView = (TextView) findViewById(R.id.nickname);
			nickNameView.setText(strName);
			// 用户名
			String strUserName = "";
			TextView userNameView = (TextView) findViewById(R.id.username);
			userNameView.setText(strUserName);
		}

		// 所在学校、班级、机构
		int postion = 3;
		// Clearing the container first means calling initUserInfo again does not stack duplicate
		// school, class or project rows.
		LinearLayout userlayout2 = (LinearLayout) findViewById(R.id.userlayout2);
		userlayout2.removeAllViews();
		// Positions 3, 4 and 5 each add at most one row, so the panel shows between zero and three
		// rows.
		for (; postion <= 5; postion++) {
			addOneUserInfoView(postion, userlayout2);
		}

	}

	/**
	 * Both arrays are indexed by position, with slots 0 to 2 as placeholders so indexes line up:
	 * position 4 reads key "classname" and gets icon_class_hd. The row is skipped when the list is
	 * too short or the value is null or empty.
	 */
	private void addOneUserInfoView(int postion, LinearLayout userlayout2) {
		String[] strUserInfos = { "", "", "", "schoolname", "classname",
				"projectname" };
		int[] img_id = { 0, 0, 0, R.drawable.icon_shcool_hd,
				R.drawable.icon_class_hd, R.drawable.icon_jg_hd };

		if (m_UserInfoDataList.size() > postion) {
			String strText = m_UserInfoDataList
					.get(postion).get(strUserInfos[postion]);
			if (!(strText == null || strText.isEmpty())) {
				LayoutInflater inflater = getLayoutInflater();
				View userinfoview = inflater.inflate(
						R.layout.meeting_list_userinfoitem_hd, userlayout2,
						false);

				ImageView userinfo_img = (ImageView) userinfoview
						.findViewById(R.id.userinfo_img);
				TextView userinf_text = (TextView) userinfoview
						.findViewById(R.id.userinfo_text);
				userinfo_img.setBackgroundResource(img_id[postion]);
				userinf_text.setText(strText);
				userlayout2.addView(userinfoview);
			}
		}
	}

	/**
	 * Any value other than U_BODY or U_LOAD, or a missing view, leaves visibility unchanged.
	 */
	private void setViewPagerPostion(int nType)
    {
    	RelativeLayout loadview = (RelativeLayout)findViewById(R.id.load_view);
    	if(loadview != null && m_BodyView != null)
    	{
		    if(nType == U_BODY)
		    {
		    	loadview.setVisibility(View.GONE);
		    	m_BodyView.setVisibility(View.VISIBLE);
		    }
			else if (U_LOAD == nType)
			{
		    	loadview.setVisibility(View.VISIBLE);
				m_BodyView.setVisibility(View.GONE);
			}
    	}
    }
	
	private void onLoginOutClassList()
	{
		// Shows the loading view and animation at once; the switch to LoginActivity is delayed one
		// second so the animation is seen.
		setViewPagerPostion(U_LOAD);
		m_LoginAnim.startAnim();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent it = new Intent(ClassListActivityHD.this, LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity to the front and
				// removes activities above it instead of stacking a new one.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
				finish();
			}
		}, 1000);
		// These steps run immediately, before the delayed runnable: AutoLogin is stored as false
		// in the "LoginInfo" preferences with a synchronous commit, and the login request is
		// stopped.
		SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putBoolean("AutoLogin", false);
        editor.commit();
        VPWebLoginMgr.getInstance().stopLoginRequest();
	}

	/**
	 * Returns the same field as getClassListAdapter; null until refreshListActivity first runs.
	 */
	public ClassListHDAdapter getAdapter() {
		return m_specialAdapter;
	}

	/**
	 * Increments before testing, so from the initial 1 the first automatic startLogin comes at the
	 * 59th tick, while after onResume sets 58 it comes at the second tick.
	 */
	protected void onTimer(int what) {
		m_TimerCounter++;
		if (m_TimerCounter % REFRESHCYCLE == 0) {
			VPWebLoginMgr.getInstance().startLogin();
		}
	}

	/**
	 * Built during construction on the main thread, so onTimer runs there; the TimerTask itself
	 * runs on the Timer's thread and only posts message 1000.
	 */
	private Handler m_Timerhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				onTimer(msg.what);
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();

		// Forces sensor landscape each time the activity comes forward, only when it is not
		// already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		VPLog.log(" Start");

		// 1秒刷新秒显示
		if (m_task1Sec == null) {
			m_task1Sec = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1000;
					m_Timerhandler.sendMessage(message);
				}
			};
			// A TimerTask can be scheduled only once. onPause cancels the task and nulls it, so a
			// fresh task is built here on every resume. m_timer itself is cancelled only in onDestroy.
			m_timer.schedule(m_task1Sec, 1000, 1000);
		}

		// stoptimer followed by startTimer leaves exactly one adapter timer; it restarts whatever
		// m_disid is, and the adapter's handler ignores ticks while m_disid is -1.
		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
			m_specialAdapter.startTimer();

		}

		// Reads the latest intent again. loadIntent resets MeetingID to 0 after using it, so an
		// intent that was already handled does not join the meeting a second time.
		loadIntent(getIntent());
		// Makes startLogin run two ticks after resuming (58, 59, 60).
		m_TimerCounter = REFRESHCYCLE - 2;
		// 关联回到主线程
		VPWebLoginMgr.getInstance().setReceiver(this);

		// 延时弹出会议开始后的拒绝消息
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (iMeetingApp.getInstance().m_strLastExitReason.isEmpty() == false) {
					String strText = iMeetingApp.getInstance().m_strLastExitReason;
					iMeetingApp.getInstance().m_strLastExitReason = "";
					iMeetingApp.getInstance().dialogBox(strText);
				}
			}
		}, 500);

		// Consumes the flag and finishes this activity, so the flag acts only on one resume.
		if (iMeetingApp.getInstance().m_bReturnToLoginView == true) {
			iMeetingApp.getInstance().m_bReturnToLoginView = false;
			finish();
		}

		VPLog.log(" Done");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets m_nGoToAction only when the activity is really finishing, not on an ordinary
		// pause.
		if (isFinishing()) {
			VPWebLoginMgr.getInstance().m_nGoToAction = 0;
		}
		if (m_task1Sec != null) {
			// The task is cancelled and set to null so onResume builds and schedules a new one.
			m_task1Sec.cancel();
			m_task1Sec = null;
		}

		if (m_specialAdapter != null) {
			m_specialAdapter.stoptimer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		// Back is not passed to super; the home screen is launched instead and the method returns
		// false. A RuntimeException from startActivity is only logged.
		case KeyEvent.KEYCODE_BACK:

			// 直接HOME
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
			} catch (RuntimeException e) {
				VPLog.logW("ForceExit() RuntimeException %s", e.toString());
			}
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	// --------------------------------------------------------------//
	protected boolean joinMeeting(Integer MeetingID) {
		VPLog.logI("MeetingID=%d.", MeetingID);
		if (m_MeetingShowDataList.isEmpty()) {
			// When the list is empty the ini file is reloaded before the search below.
			VPWebLoginMgr.getInstance().loadINIFile();
		}
		String strMtIndex = "";
		for (Map<String, Object> map : m_MeetingShowDataList) {
			String strIndex = null;
			String strMtID = null;
			Object mapObject = map.get("index");
			if (mapObject != null)
				strIndex = mapObject.toString();
			if (map.get("mtid") != null)
				strMtID = map.get("mtid").toString();
			if (strIndex != null && strMtID != null) {
				if (MeetingID == -1 || MeetingID.compareTo(VPUtils.atouid(strMtID)) == 0) {
					strMtIndex = strIndex;
					break;
				}
			}
		}
		// 设置工作模式
		iMeetingApp
				.getInstance()
				.setClientWorkMode(
						iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);

		// 获取参数
		Properties MeetingProp = VPWebLoginMgr.getInstance().m_IniFile
				.getSection("mt" + strMtIndex);
		// With no section, the start parameters are cleared and the method returns false.
		if (MeetingProp == null) {
			MeetingMgr.getInstance().setMeetingStartParam(null);
		} else {
			// 载入
			MeetingMgr.getInstance().setMeetingStartParam(MeetingProp);
			boolean bRet = MeetingMgr.getInstance()
					.loadLoginInfoFromProperties();
			// A failed load clears the parameters again, so no partial start state is left in
			// MeetingMgr.
			if (bRet == false) {
				// 清理
				MeetingMgr.getInstance().setMeetingStartParam(null);
			} else {
				// 启动会议
				Intent intent = new Intent();
				intent.putExtra("LoginMode", "Param");

				// 清理
				iMeetingApp.getInstance().cleanWrfFile();

				// 判断老师端或者学生端
				if (MeetingMgr.myRole() == 4) {
					intent.setClass(ClassListActivityHD.this,
							MainActivityTeacherHD.class);
				} else {
					intent.setClass(ClassListActivityHD.this,
							MainActivityHD.class);
				}
				startActivity(intent);

				// 退出
				if (m_task1Sec != null) {
					m_task1Sec.cancel();
					m_task1Sec = null;
				}
				if (m_specialAdapter != null) {
					m_specialAdapter.stoptimer();
				}

				return true;
			}
		}
		return false;
	}

	public ClassListHDAdapter getClassListAdapter() {
		return m_specialAdapter;
	}

	public void refreshListActivity() {
		// A failed ini parse shows a tip and finishes the activity; nothing else in this method
		// runs.
		boolean bResult = VPWebLoginMgr.getInstance().loadINIFile();
		if (bResult == false) {
			iMeetingApp.getInstance().showAppTips("数据解析错");
			finish();
		} else {
            
            VPWebLoginMgr loginMgr = VPWebLoginMgr.getInstance();
            if (loginMgr != null)
            {
                PullToRefreshListView meetlistView = (PullToRefreshListView) findViewById(R.id.meetingListView);
                RelativeLayout meetNoneListView = (RelativeLayout) findViewById(R.id.meetingNoneListView);
                // m_bHaveClass chooses between the list and the empty-state view.
                if(loginMgr.m_bHaveClass)
                {
                    meetlistView.setVisibility(View.VISIBLE);
                    meetNoneListView.setVisibility(View.GONE);
                }
                else
                {
                    meetlistView.setVisibility(View.GONE);
                    meetNoneListView.setVisibility(View.VISIBLE);
                    
                }
            }
            
			if (m_MeetingListView == null) {
				m_MeetingListView = (PullToRefreshListView) findViewById(R.id.meetingListView);
			}

			// The adapter and the pull-to-refresh listener are made only on the first call; later
			// calls reuse them and only reset the countdown state below.
			if (m_specialAdapter == null) {
				m_specialAdapter = new ClassListHDAdapter(this,
						m_MeetingShowDataList);

				m_MeetingListView.setAdapter(m_specialAdapter);

				// 刷新事件
				m_MeetingListView
						.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

							@Override
							public void onRefresh() {
								// doInBackground runs off the UI thread, so the counter write is
								// posted with runOnUiThread to stay on the thread where the tick
								// handler reads it. Setting REFRESHCYCLE-2 makes the ordinary tick
								// call startLogin within two seconds, and the 4000 ms sleep is
								// longer than that before onPostExecute notifies the list and ends
								// the refresh on the UI thread.
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(
											Void... params) {
										// 强制刷新
										try {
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
										m_specialAdapter
												.onNotifyDataSetChanged();
										m_MeetingListView.onRefreshComplete();
									}

								}.execute(new Void[0]);
							}

						});
			}

			// setDisMitd also resets m_leftpostion, so the next bind of the matching row sets it
			// afresh.
			m_specialAdapter.setDisMitd(VPWebLoginMgr.getInstance().m_disid);
			m_specialAdapter.stoptimer();

			// The countdown timer runs only when m_disid is not -1; otherwise it stays stopped
			// after the stoptimer call above.
			if (VPWebLoginMgr.getInstance().m_disid != -1) {
				// 已经第一堂课了 启动定时器
				m_specialAdapter.startTimer();
			}

			m_specialAdapter.onNotifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The new intent is read here and replaces the activity's stored intent, so onResume reads it
	 * again, with its MeetingID already 0.
	 */
	protected void onNewIntent(Intent intent) {
		// 刷新
		m_TimerCounter = REFRESHCYCLE - 2;
		setIntent(intent);
		loadIntent(intent);
		super.onNewIntent(intent);
	}

	private void loadIntent(Intent intent) {
		// MeetingID 0 means no meeting to join. On a failed join, a call flagged as coming from a
		// third-party app marks that call invalid instead of showing a tip.
		int MeetingID = intent.getIntExtra("MeetingID", 0);
		if (MeetingID != 0) {
			VPLog.logI("MeetingID=%d.", MeetingID);
			intent.putExtra("MeetingID", 0);
			if (MeetingID != 0) {
				boolean bRet = joinMeeting(MeetingID);
				if (bRet == false) {
					if (VPWebLoginMgr.getInstance().m_b3rdAppCall == true) {
						VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall = true;
					} else {
						iMeetingApp.getInstance().showAppTips("课堂启动参数错误或该课堂不存在");
					}
				}
			}
		}

		// A WebUserID of 0 leaves the stored m_WebUserID unchanged.
		long webUserID = intent.getLongExtra("WebUserID", 0);
		if (webUserID != 0) {
			VPLog.logI("webUserID=%d.", webUserID);
			VPWebLoginMgr.getInstance().m_WebUserID = webUserID;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity timer is cancelled for good here, after which no new task may be scheduled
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
	 * May be called from any thread; the notify is posted to the UI thread, and the null check
	 * covers calls made before refreshListActivity has built the adapter.
	 */
	public void notifyDataSetChangedPost() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (getClassListAdapter() != null) {
					getClassListAdapter().onNotifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * A non-static inner class, so it reads and writes the activity's m_TimerCounter,
	 * m_MeetingListView and m_specialAdapter. Its own m_timer hides the activity's timer of the
	 * same name.
	 */
	public final class ClassListHDAdapter extends BaseAdapter {
		private LayoutInflater m_listContainer; // 视图容器
		private Context m_context;
		private int m_id = -1;
		/**
		 * List position of the waiting row whose "index" equals m_disid, set in getView; -1 until
		 * such a row is bound. The countdown uses it to find that row's view.
		 */
		public int m_leftpostion = -1;
		private List<Map<String, Object>> m_MapItems;
		private Timer m_timer = null;
		private TimerTask m_timertask = null;

		/**
		 * Holder stored as the row's tag, so recycled rows skip the findViewById calls.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView meetingTitle;
			public TextView meetingInfo;
			public ImageView frontline;
			public ImageView classImage;
			public RelativeLayout gointoclass;
			public RelativeLayout lefttimelayout;
			public TextView lefttimetext;
			public TextView meetingJigou;
			public TextView meetingTeacher;
			public ImageView meetingJigouImg;
			public RelativeLayout beingmeeting;
			public RelativeLayout watingmeeting;
			public TextView meetingday;
			public TextView meetingtime;
			public ImageView meetingSignImg;
			public LinearLayout firstblanklayout;
			public LinearLayout finalblanklayout;
			public RelativeLayout rightview;

		}

		public ClassListHDAdapter(Context context,
				List<Map<String, Object>> MapItems) {
			this.m_context = context;
			m_listContainer = LayoutInflater.from(context); // 初始化视图容器
			m_MapItems = MapItems;
		}

		@Override
		public int getCount() {
			return m_MapItems.size();
		}

		@Override
		public Object getItem(int position) {
			return m_MapItems.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each map must hold Integer values for "canjoin" and "index", since both are unboxed, and
		 * for canjoin 0 a "meetingTime" with a comma between day and time. Example: "明天 ,08:00"
		 * splits into "明天 " and "08:00", and that first part picks the ing_atclass_jj_hd icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;

			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = m_listContainer.inflate(
						R.layout.meeting_list_style_hd, null);
				listItemView.firstblanklayout = (LinearLayout) convertView
						.findViewById(R.id.firstblanklayout);
				listItemView.finalblanklayout = (LinearLayout) convertView
						.findViewById(R.id.finalblanklayout);
				listItemView.rightview = (RelativeLayout) convertView
						.findViewById(R.id.meeting_rightview);

				listItemView.meetingTitle = (TextView) convertView
						.findViewById(R.id.meeting_classtitle);

				listItemView.meetingInfo = (TextView) convertView
						.findViewById(R.id.meeting_classnum);

				listItemView.frontline = (ImageView) convertView
						.findViewById(R.id.meeting_frontline);

				listItemView.classImage = (ImageView) convertView
						.findViewById(R.id.meeting_classcover);

				listItemView.gointoclass = (RelativeLayout) convertView
						.findViewById(R.id.gointoclass);

				listItemView.lefttimelayout = (RelativeLayout) convertView
						.findViewById(R.id.lefttime);
				listItemView.lefttimetext = (TextView) convertView
						.findViewById(R.id.lefttimetext);
				listItemView.meetingJigou = (TextView) convertView
						.findViewById(R.id.jigou);
				listItemView.meetingTeacher = (TextView) convertView
						.findViewById(R.id.teacher);
				listItemView.meetingJigouImg = (ImageView) convertView
						.findViewById(R.id.icon_szjk);

				listItemView.beingmeeting = (RelativeLayout) convertView
						.findViewById(R.id.meeting_duringclass);
				listItemView.watingmeeting = (RelativeLayout) convertView
						.findViewById(R.id.meeting_waitclass);

				listItemView.meetingday = (TextView) convertView
						.findViewById(R.id.meeting_data_day);
				listItemView.meetingtime = (TextView) convertView
						.findViewById(R.id.meeting_classtime);
				listItemView.meetingSignImg = (ImageView) convertView
						.findViewById(R.id.meeting_atclassimg);

				convertView.setTag(listItemView);
			} else {
				// 缓存
				listItemView = (ListItemView) convertView.getTag();
			}

			@SuppressWarnings("unchecked")
			Map<String, Object> map = m_MapItems
					.get(position);
			String strMeetingName = (String) map.get("meetingTitle");
			String strMeetingDuration = (String) map.get("meetingTime");
			final String strMeetingTimesInfo = (String) map
					.get("coursetimesinfo");
			String strFileName = (String) map.get("filename");
			String strJiGou = (String) map.get("jigou");
			String strChairMan = (String) map.get("chairman");
			int Canjoin = (Integer) map.get("canjoin");
			int meetid = (Integer) map.get("index");

			// 设置数据
			if (strMeetingName != null)
				listItemView.meetingTitle.setText(strMeetingName);

			// A cover file is used only if it exists and decodes to a non-zero size; an
			// OutOfMemoryError falls back to the default image. If decoding the default also runs
			// out of memory, the recycled row keeps its previous bitmap.
			Boolean isNeedDefaultImage = true;
			if (strFileName != null) {
				try {
					File m_Imagefile = new File(strFileName);
					if (m_Imagefile.exists()) {
						Bitmap bmClassImage = BitmapFactory.decodeFile(strFileName);
						if (bmClassImage != null
								&& bmClassImage.getHeight() != 0
								&& bmClassImage.getWidth() != 0) {
							listItemView.classImage.setImageBitmap(bmClassImage);
							isNeedDefaultImage = false;
						}
					}
				} catch (OutOfMemoryError e) {
					isNeedDefaultImage = true;
				}
			}

			try {
				if (isNeedDefaultImage) {
					Bitmap bmClassImage = BitmapFactory.decodeResource(
							m_context.getResources(),
							R.drawable.img_default_course_02);
					listItemView.classImage.setImageBitmap(bmClassImage);
				}
			} catch (OutOfMemoryError e) {
			}

			// The first row hides the divider line and shows the top spacer; the last row shows
			// the bottom spacer, so a one-row list shows both.
			if (position == 0) {
				listItemView.frontline.setVisibility(View.GONE);
				listItemView.firstblanklayout.setVisibility(View.VISIBLE);
			} else {
				listItemView.frontline.setVisibility(View.VISIBLE);
				listItemView.firstblanklayout.setVisibility(View.GONE);
			}

			if (position == m_MapItems.size() - 1) {
				listItemView.finalblanklayout.setVisibility(View.VISIBLE);
			} else {
				listItemView.finalblanklayout.setVisibility(View.GONE);
			}

			setViewListener(convertView, listItemView, position);

			// canjoin 1 shows the in-class state with its running animation and the enter button;
			// canjoin 0 shows the waiting state. Any other value leaves the recycled view as it
			// was.
			if (Canjoin == 1) {
				listItemView.beingmeeting.setVisibility(View.VISIBLE);
				listItemView.watingmeeting.setVisibility(View.GONE);

				ImageView attendclassimg = (ImageView) listItemView.beingmeeting
						.findViewById(R.id.attendclassimg);
				AnimationDrawable anim = (AnimationDrawable) attendclassimg
						.getBackground();
				anim.start();

				listItemView.gointoclass.setVisibility(View.VISIBLE);
				listItemView.lefttimelayout.setVisibility(View.GONE);
				listItemView.rightview
						.setBackgroundResource(R.drawable.meeting_item_bg_hd);

			} else if (Canjoin == 0) {
				listItemView.beingmeeting.setVisibility(View.GONE);
				listItemView.watingmeeting.setVisibility(View.VISIBLE);

				listItemView.gointoclass.setVisibility(View.GONE);

				// Only the row whose index equals m_disid shows the countdown, and its position is
				// recorded for the timer handler.
				if (VPWebLoginMgr.getInstance().m_disid != -1) {
					if (meetid == VPWebLoginMgr.getInstance().m_disid) {
						listItemView.lefttimelayout.setVisibility(View.VISIBLE);
						m_leftpostion = position;
					} else {
						listItemView.lefttimelayout.setVisibility(View.GONE);
					}
				} else {
					listItemView.lefttimelayout.setVisibility(View.GONE);
				}

				String[] strDatas = strMeetingDuration.split(",");
				if (strDatas[0].compareTo("明天 ") == 0) {
					listItemView.meetingSignImg
							.setBackgroundResource(R.drawable.ing_atclass_jj_hd);
				} else {
					listItemView.meetingSignImg
							.setBackgroundResource(R.drawable.img_atclass_wait_hd);
				}
				listItemView.meetingday.setText(strDatas[0]);
				listItemView.meetingtime.setText(strDatas[1]);

				listItemView.rightview
						.setBackgroundResource(R.drawable.bg_list_hd);
			}

			String strMeetingInfo = "";
			if (strMeetingTimesInfo != null) {
				strMeetingInfo = strMeetingTimesInfo;
			}
			listItemView.meetingInfo.setText(strMeetingInfo);
			// A null "jigou" hides both the text and its icon, but a null "chairman" keeps
			// whatever text the recycled view had.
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

		private void setViewListener(View convertView,
				ListItemView listItemView, int postion) {
			// The position is stored as the clicked view's tag, and the listener reads it back on
			// click to get the row's map.
			listItemView.rightview.setTag(postion);
			listItemView.rightview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer postion = (Integer) v.getTag();
					if (postion != null) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = m_MapItems
								.get(postion);
						Integer CanJoin = (Integer) map.get("canjoin");
						if (CanJoin != null) {
							// A meeting reported as ended sets the counter to REFRESHCYCLE-1, so
							// the next tick calls startLogin; canjoin 1 joins by "mtid"; canjoin 0
							// does nothing.
							if (VPWebLoginMgr.getInstance().checkMeetingEnd(
									(Integer) map.get("index"))) {
								// 强制刷新
								m_TimerCounter = REFRESHCYCLE - 1;
							} else if (CanJoin == 1) {
								// 进入会议
								String strRole = (String) map.get("role");
								String strID = (String) map.get("mtid");
								VPLog.logI("strID=%s.", strID);

								boolean bRet = joinMeeting(VPUtils.atouid(strID));
								if (bRet == false) {
									iMeetingApp.getInstance()
											.showAppTips("课堂启动参数错误");
								}
							} else if (CanJoin == 0) {
								// 这里是第一堂课 可以进去看看但是不能签到
							}
						}
					}
				}
			});
		}

		/**
		 * Always replaces the Timer. Callers in this class run stoptimer first, which nulls the
		 * task, so a new task is built for the new Timer.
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
					@Override
					public void run() {
						sendMessage(1010);
					}
				};
			}

			if (m_timer != null && m_timertask != null)
				m_timer.schedule(m_timertask, 1000, 1000);
		}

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
		 * Called from the Timer's thread; the message is queued to m_handler, which belongs to the
		 * thread that built the adapter.
		 */
		public void sendMessage(int id) {
			if (m_handler != null) {
				Message message = Message.obtain(m_handler, id);
				m_handler.sendMessage(message);
			}
		}

		/**
		 * The adapter is built in refreshListActivity on the UI thread, so this handler already
		 * runs there and runOnUiThread executes its block at once. Time left is m_ClassStartTime
		 * minus server time minus m_ClassBeforeMilliSecs: for a start of 10:00:00, a lead of
		 * 600000 ms and a server time of 09:45:00, 300000 ms are left, shown as 00:05:00.
		 */
		private Handler m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1010:
					runOnUiThread(new Runnable() {
						public void run() {
							if (VPWebLoginMgr.getInstance().m_disid != -1) {
								// 获取当前时间
								Date NowServerTime = VPWebLoginMgr.getInstance()
										.getWebServerTime();
								Long longNowServerTime = NowServerTime.getTime();
								Long lClassLeftTime = VPWebLoginMgr.getInstance().m_ClassStartTime
										- longNowServerTime
										- VPWebLoginMgr.getInstance().m_ClassBeforeMilliSecs;
								if (lClassLeftTime <= 0) {
									// 这里就可以签到了
									if (m_TimerCounter != REFRESHCYCLE) {
										m_TimerCounter = REFRESHCYCLE - 1;
									}
									VPWebLoginMgr.getInstance().createAdapterMap();
									m_specialAdapter.onNotifyDataSetChanged();
								} else {
									// 还没签到 需要修改剩余时间
									int nIndexChild = m_specialAdapter.m_leftpostion
											+ m_MeetingListView
													.getHeaderViewsCount()
											- m_MeetingListView
													.getFirstVisiblePosition();
									View itemview = m_MeetingListView
											.getChildAt(nIndexChild);
									if (itemview != null) {
										TextView textview = (TextView) itemview
												.findViewById(R.id.lefttimetext);
										if (textview != null) {
											// 转换一下文字
											String csLeftTime = intToDate((int) (lClassLeftTime / 1000));
											textview.setText(csLeftTime);
											textview.invalidate();
										}
									}
								}
							}
						}
					});
					break;
				}
			}
		};

		/**
		 * m_leftpostion is cleared, so a stale position from the earlier disid is not used for the
		 * countdown.
		 */
		public void setDisMitd(int id) {
			m_id = id;
			m_leftpostion = -1;
		}

		// 通过秒数转换为 时分秒
		public String intToDate(int lefttime) {
			String strTime;
			if (lefttime < 0) {
				strTime = "  00:00:00    ";
			} else {
				String str = "  ";
				int sec = lefttime % 60;
				int minute = (lefttime - sec) / 60;
				int min = minute % 60;
				int hour = (minute - min) / 60;
				if (hour < 10) {
					str += ("0" + hour + ":");
				} else {
					str += (hour + ":");
				}
				if (min < 10) {
					str += ("0" + min + ":");
				} else {
					str += (min + ":");
				}
				if (sec < 10) {
					str += ("0" + sec + "    ");
				} else {
					str += (sec + "    ");
				}
				strTime = str;
			}

			return strTime;
		}

		/**
		 * Returns the list object the adapter was built with, not a copy.
		 */
		public List<Map<String, Object>> getDataListMap() {
			return m_MapItems;
		}
	}

}
