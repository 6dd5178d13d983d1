/*
 * Hosts the evaluation screen on phones. It registers itself on the app object and lets
 * EvaluateController build the evaluation page inside the evaluate layout. At creation it also
 * refreshes per-meeting evaluation state in a SharedPreferences file named after the meeting ID.
 * saveEvaluatedData expires old records and resets the evaluated flag for a new session or user,
 * and setEvaluated later marks the evaluation done. The back key exits through the controller, and
 * destruction releases the web view and drops the app's reference if it still points here.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class EvaluateActivity  extends BaseActivity {
	private EvaluateController m_EvaluateMgr;
    private WebView m_WebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");

		iMeetingApp.getInstance().m_pEvaluateActivity = this;
		setContentView(R.layout.evaluate);//evaluate界面
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.evaluate_view);//获取控件布局
		
		//用EvaluateController专门来管理评价界面
		m_EvaluateMgr = new EvaluateController(this);
		m_EvaluateMgr.initOnCreate(layout1);   //初始化评价界面
		m_WebView = m_EvaluateMgr.getEvaluateHtml();    //获取评价网页
	    saveEvaluatedData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		VPLog.logI(" Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		VPLog.logI(" Pause");
	}

	@Override
	protected void onDestroy() {
		m_EvaluateMgr.destroyWebview();			
		// Checked first, so a newer instance that registered itself is not cleared by an older one
		// being destroyed.
		if (iMeetingApp.getInstance().m_pEvaluateActivity == this) {
			iMeetingApp.getInstance().m_pEvaluateActivity = null;
		}
		super.onDestroy();
		VPLog.logI(" Destroy");
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back is handed to the controller and then still passed to the base handler, so default
         // back handling runs as well.
         switch (keyCode)
         {
           case KeyEvent.KEYCODE_BACK:

				//返回按钮退出评价界面
				m_EvaluateMgr.doExit();
             break;
         }
         return super.onKeyDown(keyCode, event);
    }
	
	private void saveEvaluatedData() {
		int meetingID = MeetingMgr.meetingID();
		String strMeetID = String.valueOf(meetingID);
		// One file per meeting ID holds the timesID, webUserId, meetingStartTime and evaluate
		// keys.
		SharedPreferences preferences = getSharedPreferences(strMeetID, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		//获取SharedPreferences对象

        SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strStartTime = preferences.getString("meetingStartTime", "");
        //获取上次会议开始时间
        if (!strStartTime.isEmpty()) {
            Date startTime = null;
            try {
                startTime = sfd1.parse(strStartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (startTime == null) {
                try {
                    startTime = sfd2.parse(strStartTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            //判断上次会议开始时间是否有效

            if (startTime != null) {
                Date currentTime = new Date(System.currentTimeMillis());
                // Integer division counts whole days. Example: 47 hours gives 1 and the data is
                // kept; 48 hours gives 2 and the file is cleared.
                if ((currentTime.getTime() - startTime.getTime()) / (1000 * 60 * 60 * 24) >= 2) {
                    editor.clear();
                    editor.commit();
                }
                //判断上次会议距现已有多长时间, 满2天就清除上次会议的存储信息
            }
        }
        
		short timesID = MeetingMgr.timesID();
		String strTimesID = preferences.getString("timesID", "");
		long webUserID = MeetingMgr.myWebUserID();
		String strUserID = preferences.getString("webUserId", "");
        Date meetingTime = MeetingMgr.getInstance().getMeetingStartTime();
        String MeetStartTime = sfd1.format(meetingTime);
        //获取当前会议场次, 与会用户ID和本次会议开始时间

		if (strTimesID.compareTo(String.valueOf(timesID)) != 0 || strUserID.compareTo(String.valueOf(webUserID)) != 0) {
			editor.putString("timesID", String.valueOf(timesID));
			editor.putString("webUserId", String.valueOf(webUserID));
			editor.putString("meetingStartTime", MeetStartTime);
			editor.putInt("evaluate", 0);
			editor.commit();
		}

		//保存用户ID与会议场次ID
	}
	
	/**
	 * The caller supplies the meeting ID, which picks the same per-meeting file that
	 * saveEvaluatedData keeps.
	 */
	public void setEvaluated(String strMeetID) {
		SharedPreferences preferences = getSharedPreferences(strMeetID, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("evaluate", 1);
		editor.commit();

		//保存评价结果
	}
}
