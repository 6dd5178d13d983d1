/*
 * Lists the classes a user may enter, read from logintool.ini in the local tmp directory, and
 * starts the chosen class screen. RefreshListActivity loads the file into m_MeetingShowDataList
 * and binds it to the list; a click, or a MeetingID extra in the intent, goes through JoinMeeting,
 * which hands that class's INI section to MeetingMgr and opens a teacher or student screen for
 * phone or pad. A one-second Timer, forwarded to the main thread by m_Timerhandler, has
 * MeetingListLoader log in again every ten minutes.
 */
package pelbezo.imeeting.meetinglistlogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.IniReader;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

public class MeetingListActivity extends BaseActivity {

	/**
	 * One map per listed class with keys meetingTitle, presenterInfo, meetingTime, mtid, role,
	 * index and canjoin; the adapter and the click handler index it by row position, so it must
	 * match what the ListView shows.
	 */
	List<Map<String, Object>> m_MeetingShowDataList = new ArrayList<Map<String, Object>>();
	private ListView m_MeetingListView;
	private ProgressDialog m_JoinWaitingDialog;
	private IniReader m_IniFile;
	/**
	 * Counts one-second ticks and is never reset; OnTimer spaces relogins by it.
	 */
	private int m_TimerCounter = 0;
	private final Timer m_timer = new Timer();
	/**
	 * Non-null while the repeating task is scheduled; null lets onResume schedule a new one.
	 */
	private TimerTask m_task1Sec = null;
	/**
	 * When non-zero, only classes whose section userId equals it are listed; zero lists all.
	 */
	private long m_WebUserID = 0;

	protected void finalize() {
		VPLog.logI("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		VPLog.logI("Start");
		// 设置应用的全局Application,全局异常处理
		VPUtils.setContext(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		iMeetingApp.getInstance().m_pMeetingListActivity = this;

		// The layout must be set before RefreshListActivity, which looks up meetingListView in it.
		setContentView(R.layout.meeting_list);
		
		//load数据
		LoadIntent(this.getIntent());
		//初始化数据
		RefreshListActivity();
		
		//本窗口接收处理数据
		MeetingListLoader.getInstance().SetReceiver(this);
	}

	/**
	 * Runs on the main thread once per tick. The first relogin comes at tick 100, then 700, 1300
	 * and so on: every 600 ticks, ten minutes at one tick per second.
	 */
	protected void OnTimer(int timerType) {
		m_TimerCounter++;
		// 每10分钟进行一次重新登录
		if (m_TimerCounter % 600 == 100) {
			//登录
			MeetingListLoader.getInstance().StartLogin();
		}
	}

	protected void onResume() {
		super.onResume();
		
		iMeetingApp.getInstance().m_pActiveActivity = this;
				
		//启动定时器
		if (m_task1Sec == null) {
			// The TimerTask runs on the Timer's own thread, so it only posts a message; OnTimer
			// then runs on the main thread through m_Timerhandler.
			m_task1Sec = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1000;
					m_Timerhandler.sendMessage(message);
				}
			};
			m_timer.schedule(m_task1Sec, 1000, 1000);
		}
		//登录错误显示
		if (!MeetingMgr.getInstance().m_LoginResultString.isEmpty()) {
			String strErr = MeetingMgr.getInstance().m_LoginResultString;
			// Cleared before showing, so the same error appears only once across later resumes.
			MeetingMgr.getInstance().m_LoginResultString = "";
			iMeetingApp.getInstance().dialogBox(strErr, "登录失败");
			// Dismisses the join waiting dialog, if any, since the login it waited on has failed.
			JoinMeetingFinished();
		}
		
		//load数据
		LoadIntent(this.getIntent());
		//初始化数据
		RefreshListActivity();
		
		MeetingListLoader.getInstance().SetReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		iMeetingApp.getInstance().m_pActiveActivity = null;

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		// Back stops the tick task before the default key handling runs; the Timer itself is
		// cancelled in onDestroy.
		case KeyEvent.KEYCODE_BACK:
			//注销Timer
			if (m_task1Sec != null) 
			{
				m_task1Sec.cancel();
				m_task1Sec = null;
			}
			break;
		}

		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Returns false when MeetingMgr cannot load login info from the chosen section, leaving the
	 * start parameters cleared; on true it has shown the waiting dialog, started the class screen
	 * and stopped the tick task.
	 */
	protected boolean JoinMeeting(Integer MeetingID) {
		boolean bRet;
		VPLog.logI("MeetingID=%d.", MeetingID);
		
		//查找相关的信息
		if (m_MeetingShowDataList.isEmpty()) {
			LoadINIFile();
		}
		String strMtIndex = "";
		boolean isPresenter = false;
		for (Map<String, Object> map : m_MeetingShowDataList) {
			String strIndex = map.get("index").toString();
			String strMtID = map.get("mtid").toString();
			// An ID of -1 takes the first listed class; otherwise the mtid text is converted with
			// VPUtils.atouid and compared. With no match strMtIndex stays empty and the section
			// read is "mt".
			if ((MeetingID.intValue() == -1) || (MeetingID.compareTo(VPUtils.atouid(strMtID)) == 0)) {
				strMtIndex = strIndex;
				isPresenter = "-2".equals(map.get("role")); // listenType -2: presenter
				break;
			}
		}
		// 载入课堂启动信息
		Properties MeetingProp = m_IniFile.getSection("mt" + strMtIndex); // 读取分段
		MeetingMgr.getInstance().setMeetingStartParam(MeetingProp);

		// 启动登录
		bRet = MeetingMgr.getInstance().loadLoginInfoFromProperties();
		if (bRet == false) {
			MeetingMgr.getInstance().setMeetingStartParam(null);
		} else {
			// 等待登录处理, 准备进入课堂页面
			JoinMeetingStarted();
			Intent intent = new Intent();
			intent.putExtra("LoginMode", "Param");
			intent.setClass(MeetingListActivity.this, GetMeetingActivityClass(isPresenter));
			startActivity(intent);
			
			// 停止定时器
			if (m_task1Sec != null) {
				m_task1Sec.cancel();
				m_task1Sec = null;
			}
		}
		return bRet;
	}

	// 课堂界面：按角色与设备选择（同ClassListViewController.joinMeeting）
	static Class<?> GetMeetingActivityClass(boolean isPresenter) {
		if (VPUtils.isPadDevice())
			return isPresenter ? MainActivityTeacherHD.class : MainActivityHD.class;
		return isPresenter ? MainActivityTeacher.class : MainActivity.class;
	}

	/**
	 * Rebuilds m_MeetingShowDataList from the list section. An index of 0 stops the loop and
	 * returns false with the list partly built; a non-numeric index, or a section lacking userId,
	 * throws NumberFormatException instead.
	 */
	private boolean CreateAdapterMap() {
		boolean bRet = true;

		m_MeetingShowDataList.clear();
		//先得到可以参加课堂的列表标志
		String strMtList = m_IniFile.getValue("list", "mtid", ""); //取数据项
		// Splitting an empty string gives one empty element, so that case becomes an empty array;
		// "1,2" gives ["1","2"].
		String[] Meetings1 = strMtList.split(",");
		if(Meetings1[0].isEmpty()){
			Meetings1 = new String[0];
		}
		
		String strnsMtList = m_IniFile.getValue("list", "nsmtid", ""); //取数据项
		String[] Meetings2 = strnsMtList.split(",");
		if(Meetings2[0].isEmpty()){
			Meetings2 = new String[0];
		}
		
		// 合并
		String[] Meetings = new String[Meetings1.length + Meetings2.length];
		System.arraycopy(Meetings1, 0, Meetings, 0, Meetings1.length);
		System.arraycopy(Meetings2, 0, Meetings, Meetings1.length, Meetings2.length);
		// Joinable IDs come first, and a class is joinable when its index is at most this count:
		// with mtid "1,2" and nsmtid "3" the count is 2, so index 3 is listed but not joinable.
		int nCanJoinMeetingNum = Meetings1.length;
				
		for (String strindex : Meetings) {
			int index = Integer.valueOf(strindex).intValue();
			if (index == 0) {
				bRet = false;
				break;
			}
			String strSectionName = "mt" + index;
			String strMeetingName = m_IniFile.getValue("list", "mtname" + index, ""); //取数据项
			Properties MeetingProp = m_IniFile.getSection(strSectionName); // 读取分段
			
			//比较用户ID,如果有不同则过滤
			long webuserid = Long.valueOf(MeetingProp.getProperty("userId"));
			if((m_WebUserID == 0) || (webuserid == m_WebUserID)){
				
				int Canjoin = 1;
				if(index > nCanJoinMeetingNum){//nsmtid中的课堂不能参加
					Canjoin = 0;
				}

				String strMeetingChairMan = MeetingProp.getProperty("Meeting-Chairman");
				if (strMeetingChairMan.isEmpty()) {
					strMeetingChairMan = "无";
				}

				String strMeetingDuration = MeetingProp.getProperty("Meeting-Duration");
				//strip seconds
				int nPos = strMeetingDuration.indexOf("-");
				// Drops the seconds from both ends of "HH:mm:ss-HH:mm:ss": for
				// "08:00:00-09:30:00", nPos is 8, the parts are "08:00" and "-09:30", giving
				// "08:00-09:30".
				strMeetingDuration = strMeetingDuration.substring(0, nPos - 3) + strMeetingDuration.substring(nPos, strMeetingDuration.length() - 3);
				
				// Only non-joinable classes get a day prefix before their time.
				if(Canjoin == 0){
					Date Now = new Date();
					// Local midnight today; Tomorrow is exactly 24 hours later.
					Date Today = new Date(Now.getYear(), Now.getMonth(), Now.getDate());
					Date Tomorrow = new Date(Today.getTime() + 86400000);
					SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date WebStartTime = null;
					String strWebStartTime = MeetingProp.getProperty("MeetStartTime");
					// If both formats fail, WebStartTime stays null and no date prefix is added.
					try {
						WebStartTime = sfd1.parse(strWebStartTime);
					} catch (ParseException e) {
						try {
							WebStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strWebStartTime);
						} catch (ParseException e2) {
						}
					}
					if(WebStartTime != null){
						int Year = WebStartTime.getYear();
						int Month = WebStartTime.getMonth();
						int Day = WebStartTime.getDate();
						WebStartTime.setYear(Year);
						WebStartTime.setMonth(Month);
						WebStartTime.setDate(Day);
						// Truncates the start time to local midnight and drops milliseconds, so
						// compareTo is zero exactly when it falls on the same day as Today or
						// Tomorrow.
						WebStartTime.setHours(0);
						WebStartTime.setMinutes(0);
						WebStartTime.setSeconds(0);
						WebStartTime.setTime(WebStartTime.getTime() / 1000 * 1000);
						
						String strMeetingDate = new String();
						if(WebStartTime.compareTo(Today) == 0){
							strMeetingDate = "今天 ";
						}else if(WebStartTime.compareTo(Tomorrow) == 0){
							strMeetingDate = "明天 ";
						}else{
							// getMonth is zero-based, hence the +1: month index 2 and day 5 give
							// "3-5 ".
							strMeetingDate = String.format("%d-%d ", WebStartTime.getMonth() + 1 , WebStartTime.getDate());
						}
						strMeetingDuration = strMeetingDate + strMeetingDuration;
					}
				}
				
				String userrole = MeetingProp.getProperty("listenType");
				
				// ListView Section
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("meetingTitle", strMeetingName); // 课堂标题
	            map.put("presenterInfo", strMeetingChairMan); // 主讲人信息
	            map.put("meetingTime", strMeetingDuration); // 课堂时间信息
	            map.put("mtid", MeetingProp.get("MeetId")); // 课堂id
	            map.put("role", userrole);//记录下登录角色
	            // Stored as an Integer; JoinMeeting turns it back into text to find the mt
	            // section.
	            map.put("index", index);// 课堂index
	            map.put("canjoin", Canjoin);// 能否参加
	            m_MeetingShowDataList.add(map);
			}
		}
		return bRet;
	}

	/**
	 * Returns true only when result is "1", the error message is empty, mtid or nsmtid is set and
	 * CreateAdapterMap succeeds. m_IniFile is replaced each call, and JoinMeeting reads sections
	 * from it.
	 */
	private boolean LoadINIFile() {
		boolean bRet = false;
		try {
			String path = VPUtils.getVPLocalDir("tmp") + "logintool.ini";
			m_IniFile = new IniReader(path);
			
			String Result = m_IniFile.getValue("result", "result", "");
			String Err = m_IniFile.getValue("error", "message", "");
			if (!Result.equals("1")) {
				bRet = false;
			} else if (!Err.isEmpty()) {
				bRet = false;
			} else {
				String strMtList = m_IniFile.getValue("list", "mtid", ""); //取数据项
				String strnsMtList = m_IniFile.getValue("list", "nsmtid", ""); //取数据项
				if (strMtList.isEmpty() && strnsMtList.isEmpty()) {
					bRet = false;
				} else {
					bRet = CreateAdapterMap();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Runs from onCreate, onResume and onNewIntent, rebuilding the list from the file each time;
	 * any load failure shows a parse-error toast and finishes the activity.
	 */
	public void RefreshListActivity() {
		boolean bResult = LoadINIFile();
		if (bResult == false) {
			Toast.makeText(getApplicationContext(), "数据解析错", Toast.LENGTH_SHORT)
					.show();

			finish();
		} else {
			{
				m_MeetingListView = (ListView) findViewById(R.id.meetingListView);
				SpecialAdapter adapter = new SpecialAdapter(this, m_MeetingShowDataList, R.layout.meeting_list_style,
						new String[]{"meetingTitle", "presenterInfo", "meetingTime"}, new int[]{R.id.meetingTitle,
						R.id.teacher, R.id.meetingTime});
				m_MeetingListView.setAdapter(adapter);
				m_MeetingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Header views shift click positions, so they are subtracted to index
						// m_MeetingShowDataList.
						position -= m_MeetingListView.getHeaderViewsCount(); // 下拉刷新的列表头不算
						Integer CanJoin = (Integer)m_MeetingShowDataList.get(position).get("canjoin");
						if( CanJoin == 0){
							Toast.makeText(getApplicationContext(), "此课堂尚未开始。", Toast.LENGTH_SHORT).show();
						}else{
							String s = (String)m_MeetingShowDataList.get(position).get("role");
							String strID = (String)m_MeetingShowDataList.get(position).get("mtid");
							VPLog.logI("strID=%s.", strID);
							boolean bRet = JoinMeeting(VPUtils.atouid(strID));
							if (bRet == false)
								Toast.makeText(getApplicationContext(), "课堂启动参数错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Fills rows like SimpleAdapter, then colors all three text fields by the row's canjoin flag,
	 * one color for 0 and another otherwise. Setting a color in both branches matters because
	 * recycled row views keep the color from their last use.
	 */
	public final class SpecialAdapter extends SimpleAdapter {

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position,
					convertView, parent);
			//设置颜色等信息
			Integer CanJoin = (Integer)m_MeetingShowDataList.get(position).get("canjoin");
			if(CanJoin == 0){
				int colorText = 0xFF888888;
				TextView view1 = (TextView) view.findViewById(R.id.meetingTitle);
				view1.setTextColor(colorText);
				TextView view2 = (TextView) view.findViewById(R.id.teacher);
				view2.setTextColor(colorText);
				TextView view3 = (TextView) view.findViewById(R.id.meetingTime);
				view3.setTextColor(colorText);
			}else{
				int colorText = 0xFFF6F8FE;
				TextView view1 = (TextView) view.findViewById(R.id.meetingTitle);
				view1.setTextColor(colorText);
				TextView view2 = (TextView) view.findViewById(R.id.teacher);
				view2.setTextColor(colorText);
				TextView view3 = (TextView) view.findViewById(R.id.meetingTime);
				view3.setTextColor(colorText);
			}
			
			return view;
		}
	}

	/* 加入课堂中的WaitingDialog */
	public void JoinMeetingStarted() {
		// A new non-cancelable dialog each time; JoinMeetingFinished dismisses it and does nothing
		// when none is showing.
		m_JoinWaitingDialog = new ProgressDialog(this);
		m_JoinWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_JoinWaitingDialog.setTitle("正在加入课堂");
		m_JoinWaitingDialog.setMessage("正在加入课堂，请稍候");
		m_JoinWaitingDialog.setIcon(R.drawable.icon);
		m_JoinWaitingDialog.setCancelable(false);
		m_JoinWaitingDialog.show();
	}

	public void JoinMeetingFinished() {
		if (m_JoinWaitingDialog != null) {
			m_JoinWaitingDialog.dismiss();
			m_JoinWaitingDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A cancelled Timer cannot be scheduled again; pending tick messages are removed so
		// OnTimer does not run after destroy.
		m_timer.cancel();
		m_task1Sec = null;
		m_Timerhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// getIntent() is replaced here, so the next onResume reads this intent, not the earlier one.
		setIntent(intent);
		// The list is rebuilt with the current m_WebUserID before LoadIntent may join a class from
		// the new intent.
		RefreshListActivity();
		LoadIntent(intent);
		super.onNewIntent(intent);
	}

	private void LoadIntent(Intent intent) {
			int MeetingID = intent.getIntExtra("MeetingID", 0);
			if (MeetingID != 0) {
				VPLog.logI("MeetingID=%d.", MeetingID);

				//作为一个标识防止返回该页面时，再次解析成功的课堂登录
				intent.putExtra("MeetingID", 0);
				if (MeetingID != 0) {
					// Joins right away; a false result, such as an ID not in the list, only shows
					// a toast.
					boolean bRet = JoinMeeting(MeetingID);
					if (bRet == false)
						Toast.makeText(getApplicationContext(), "课堂启动参数错误或该课堂不存在", Toast.LENGTH_SHORT).show();
				}
			}
			
			long webUserID = intent.getLongExtra("WebUserID", 0);
			// Zero keeps the previous filter, so a user ID stays until another non-zero value
			// arrives.
			if (webUserID != 0) {
				VPLog.logI("webUserID=%d.", webUserID);
				m_WebUserID = webUserID;
			}
	}
	
	/**
	 * Created with the activity on the main thread, so tick messages are handled there; msg.what
	 * is always 1000 from the task.
	 */
	private Handler m_Timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnTimer(msg.what);
		}
	};

}
