/*
 * Hosts the evaluation screen on pads. It registers itself on the app object, has
 * EvaluateController fill the evaluate_hd layout, and makes that layout visible. At creation it
 * refreshes per-meeting evaluation state stored in SharedPreferences named by the meeting ID:
 * records older than two days are cleared, and a new session or user resets the evaluated flag.
 * setEvaluated later records that the evaluation was submitted. Each resume keeps the screen in
 * sensor landscape. On destroy the controller's web view is released and the app reference is
 * cleared if it still names this instance.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class EvaluateActivityHD extends BaseActivity {

	private RelativeLayout									m_EvaluateView = null; //评价界面
	private EvaluateController m_EvaluateController;  //评价界面控制类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iMeetingApp.getInstance().m_pEvaluateActivity = this;

		setContentView(R.layout.evaluate_hd);//评价所有界面

		m_EvaluateView = (RelativeLayout)(findViewById(R.id.evaluate_view));//获取控件布局

		m_EvaluateController = new EvaluateController(this);//实例化对象

		m_EvaluateController.initOnCreate(m_EvaluateView);//初始化评价界面

		// Made visible only after the controller has set up its contents.
		m_EvaluateView.setVisibility(View.VISIBLE);//设置评价界面可见

		saveEvaluatedData();
	}

	@Override
	protected void onDestroy() {
		m_EvaluateController.destroyWebview();			
		// Only this exact instance is unregistered, so a newer evaluation activity keeps its
		// reference.
		if (iMeetingApp.getInstance().m_pEvaluateActivity == this) {
			iMeetingApp.getInstance().m_pEvaluateActivity = null;
		}
		super.onDestroy();
		VPLog.logI(" Destroy");
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         switch (keyCode)
         {
           // The controller performs the exit, and the event still reaches the base class
           // afterwards.
           case KeyEvent.KEYCODE_BACK:

				//返回按钮退出评价界面
				m_EvaluateController.doExit();
             break;
         }
         return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume unless already set, so the screen stays landscape after
		// returning from elsewhere.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}


	
	private void saveEvaluatedData() {
		int meetingID = MeetingMgr.meetingID();
		String strMeetID = String.valueOf(meetingID);
		// The meeting ID names the file, so each meeting keeps its own session, user, start time
		// and evaluate keys.
		SharedPreferences preferences = getSharedPreferences(strMeetID, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		//获取SharedPreferences对象

        SimpleDateFormat sfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat sfd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strStartTime = preferences.getString("meetingStartTime", "");
        //获取上次会议开始时间
        if (!strStartTime.isEmpty()) {
            // Both formats are tried, with and without milliseconds. If neither parses, the old
            // record is left untouched.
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
                // Whole days are counted by integer division. Example: 60 hours gives 2, so the
                // file is cleared; 30 hours gives 1, so it is kept.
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
	 * Writes 1 under the evaluate key of the file for the given meeting ID.
	 */
	public void setEvaluated(String strMeetID) {
		SharedPreferences preferences = getSharedPreferences(strMeetID, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("evaluate", 1);
		editor.commit();

		//保存评价结果
	}

}
