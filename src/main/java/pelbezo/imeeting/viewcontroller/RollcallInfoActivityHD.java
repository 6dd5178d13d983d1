/*
 * Shows the latest roll call result and lets a manager start a new roll call from this screen.
 * onCreate registers the screen with the app and with RollCallMgr, and loads the newest stored
 * result if there is one. If the last fetch of results failed, it asks for them again and then
 * polls once a second until the stored count matches the highest known roll call. adjustView picks
 * one of four panels (in progress, none yet, error, result) from RollCallMgr state and the error
 * flag, and setData fills the result panel. The close icon, the back key and the start button in
 * its 关闭 state all leave through doExit.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.CircleButton;
import pelbezo.common.CircleView;
import pelbezo.common.VPLog;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.RollCallMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

public class RollcallInfoActivityHD extends BaseActivity  {
	private Context						m_context			= null;
	private RelativeLayout  			m_RollcallView		=	null;
	private	Timer 						m_timer 			= new Timer();
	private TimerTask 					m_taskSec 			= null;
	private Handler 					m_Timerhandler 		= null;
	/**
	 * Index of the roll call whose result is shown; below 1 means none, and adjustView then shows
	 * the empty panel.
	 */
	private int							m_RollCallTimes		=	0;	
	private RollCallMgr.RollCallInfo	m_RollCallInfo		=	null;
	/**
	 * Set from outside through setShowErrorView and read only by adjustView, so a change shows
	 * only after the next checkContentCtrlStatus.
	 */
	private boolean						m_bShowErrorView	=	false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance on the app singleton so other code can reach it; onDestroy
		// undoes this.
		iMeetingApp.getInstance().m_pRollcallInfoActivityHD = this;
		
		setContentView(R.layout.rollcallinfo_hd);
		
		m_RollcallView = (RelativeLayout)findViewById(R.id.rollcall_view);
		m_RollcallView.setVisibility(View.VISIBLE);
		
		m_context = this;
		
		RollCallMgr.getInstance().setAct(this);
		
		ImageView closebtn = (ImageView)findViewById(R.id.rollcall_closetbtn);
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit();
			}
        });
		
		// When at least one roll call is stored, the newest result and its title are loaded before
		// the panels are chosen below.
		m_RollCallTimes = RollCallMgr.getInstance().getAllRollCallTimesCount(false);
		if (m_RollCallTimes > 0) {
			m_RollCallInfo = RollCallMgr.getInstance().getRollCallInfo(m_RollCallTimes);
			setTitle();
		}

		// If the stored count already equals the highest known roll call, the result is shown at
		// once; otherwise startTime polls until onTimer sees the two agree.
		if(RollCallMgr.getInstance().isReceiveRollCallInfoFailed())
		{	
			//重新拉取点名信息
			RollCallMgr.getInstance().getLastRollCallInfo();
			
			int nCount = RollCallMgr.getInstance().getAllRollCallTimesCount(false);
			if(nCount == RollCallMgr.getInstance().checkMaxRollCallTimes())
			{
				m_RollCallTimes = nCount;
				m_RollCallInfo = RollCallMgr.getInstance().getRollCallInfo(m_RollCallTimes);
				setTitle();
			}else{
				startTime();
			}
		}
		
		// Panels are chosen last because adjustView reads m_RollCallTimes and the title set above.
		setClickListen(R.id.rollcall_start);
		checkContentCtrlStatus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		// The shared reference is cleared only while it still points here, so a newer instance
		// that registered itself stays in place.
		if (iMeetingApp.getInstance().m_pRollcallInfoActivityHD == this) {
			iMeetingApp.getInstance().m_pRollcallInfoActivityHD = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs doExit and still passes the key on to the base class.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				doExit();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setClickListen(int id) {
		final Button btn = (Button) findViewById(id);
		btn.setOnClickListener(new OnClickListener()
		{
    		@Override
    		public void onClick(View v)
    		{
    			int id = v.getId();
				if (id == R.id.rollcall_start) {
					// The label doubles as the button's state: adjustView sets 关闭 when the title
					// kept its default, and a click then exits instead of starting a roll call.
					if (btn.getText().toString().compareTo("关闭") == 0) {
						doExit();
					}else{
						onStartRollcall();
					}
    			}
    		}
		});
	}
	
	private void onStartRollcall() {
		// Only managers may start a roll call; others get a tip and nothing is requested.
		if(!(UserMgr.getInstance().isManager())){
			iMeetingApp.getInstance().showAppTips("不是主讲或助教，没有点名权限");
			return;
		}
		
		RollCallMgr.getInstance().startRollCall();
	}
	
	public void onFinish()
	{
		// Only the fields change and nothing is redrawn, so a later checkContentCtrlStatus is
		// needed for the screen to show the new result.
		m_RollCallTimes = RollCallMgr.getInstance().getMaxRollCallTimes();
		m_RollCallInfo= RollCallMgr.getInstance().getRollCallInfo(m_RollCallTimes);
		VPLog.logI("m_RollCallTimes = %d",m_RollCallTimes);
	}
	
	private void startTime() {
		// A TimerTask that was cancelled or already scheduled cannot be scheduled again, so the
		// old timer is dropped and a task is built only after stopTimer has cleared the previous
		// one.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		if (m_timer == null) {
			m_timer = new Timer();
		}
		
		// Created on the thread that calls startTime, the UI thread from onCreate, so onTimer may
		// touch views.
		m_Timerhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case 1000: {
						onTimer(msg.what);
						break;
					}
					default:
						break;
				}
			}
		};

		if (m_taskSec == null) {
			m_taskSec = new TimerTask() {
				@Override
				public void run() {
					// The handler is read into a local once; stopTimer nulls the field, and a tick
					// that fires after that just returns.
					Handler handler = m_Timerhandler;
					if (handler == null) {
						return;
					}
					Message message = new Message();
					message.what = 1000;
					handler.sendMessage(message);
				}
			};
		}

		if (m_timer != null && m_taskSec != null) {
			// First tick after one second, then one every second until stopTimer.
			m_timer.schedule(m_taskSec, 1000, 1000);
		}
	}
	
	private void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		if (m_taskSec != null) {
			m_taskSec.cancel();
			m_taskSec = null;
		}

		if (m_Timerhandler != null) {
			m_Timerhandler = null;
		}
	}
	
	private void onTimer(int timerID) {
		if(timerID == 1000)
		{
			int nCount = RollCallMgr.getInstance().getAllRollCallTimesCount(false);
			int nLastTime = RollCallMgr.getInstance().checkMaxRollCallTimes();
			// Results count as arrived once the stored count equals the highest known roll call;
			// the failure flag is then cleared, the screen refreshed and polling stopped.
			if(nCount == nLastTime)
			{
				m_RollCallTimes = nLastTime;
				m_RollCallInfo = RollCallMgr.getInstance().getRollCallInfo(m_RollCallTimes);
				RollCallMgr.getInstance().setReceiveRollCallInfoState(false);	//已收到结果，把请求失败标志去掉
				setTitle();
				checkContentCtrlStatus();
				stopTimer();
			}
		}
	}
	
	public void onProgress(boolean bCanCall, int nSecond) {
		CircleButton circleBtn = (CircleButton) findViewById(R.id.rollcall_btn);
	
		final ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
		// While a countdown runs, the spinner is hidden and the ring starts from the seconds left,
		// e.g. 10 seconds gives a start value and angle of 180 with a maximum time of 20.
		// Otherwise the ring is reset and the spinner shows with the loading text.
		if(bCanCall == false && nSecond>0) {
			progress.setVisibility(View.GONE);
			circleBtn.setCountdownTime(nSecond);// 设置总倒计时
			circleBtn.setStartValue(nSecond * 18);// 设置起始值
			circleBtn.setMaxTime(20);
			circleBtn.setAngle(nSecond * 18);
			circleBtn.startCountDownTime(new CircleButton.OnCountdownFinishListener() {
				@Override
				public void countdownFinished() {
				}
			});
		}else{
			circleBtn.setCountdownTime(0);
			circleBtn.setAngle(0);
			circleBtn.invalidate();
			progress.setVisibility(View.VISIBLE);
			TextView text = (TextView)findViewById(R.id.wait_text);
			text.setText("结果加载中，请稍候");
		}
	}
	
	private void adjustView() {
		TextView title = (TextView)findViewById(R.id.rollcall_text);
		
		LinearLayout layoutNone = (LinearLayout)findViewById(R.id.rollcall_none);
		LinearLayout layoutCall = (LinearLayout)findViewById(R.id.rollcall_layout);
		LinearLayout layoutError = (LinearLayout)findViewById(R.id.rollcall_error);
		RelativeLayout layoutInfo = (RelativeLayout)findViewById(R.id.rollcall_info);
		Button btnStart = (Button)findViewById(R.id.rollcall_start);
		
		// When RollCallMgr reports no roll call can start, only the in-progress panel shows and
		// the start button is hidden.
		if(!RollCallMgr.getInstance().canRollCall()){
			title.setText("点名");
			layoutNone.setVisibility(View.GONE);
			layoutCall.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
			layoutInfo.setVisibility(View.GONE);
			btnStart.setVisibility(View.GONE);
		}else {
			if(m_RollCallTimes < 1) {
				layoutNone.setVisibility(View.VISIBLE);
				layoutCall.setVisibility(View.GONE);
				layoutError.setVisibility(View.GONE);
				layoutInfo.setVisibility(View.GONE);
				btnStart.setVisibility(View.VISIBLE);
			}else {
				
				// The title keeps its default 点名 when getCallTime gave an empty string, which
				// turns the button into a close button.
				if(title.getText().toString().compareTo("点名") == 0){
					btnStart.setText("关闭");
				}else{
					btnStart.setText("开始点名");
				}
				
				btnStart.setVisibility(View.VISIBLE);
				layoutNone.setVisibility(View.GONE);
				layoutCall.setVisibility(View.GONE);
				
				// The error flag hides both the result panel and the button.
				if(m_bShowErrorView) {
					layoutError.setVisibility(View.VISIBLE);
					layoutInfo.setVisibility(View.GONE);
					btnStart.setVisibility(View.GONE);
				}else {
					layoutError.setVisibility(View.GONE);
					layoutInfo.setVisibility(View.VISIBLE);
					setData();
				}
			}
		}
	}
	
	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.rollcall_text);
		String strTitle = "点名";
		String strTime = RollCallMgr.getInstance().getCallTime(m_RollCallTimes);
		// With a call time the title becomes that time followed by 前的点名结果; with an empty one the
		// default stays.
		if (!strTime.isEmpty()) {
			strTitle = strTime + "前的点名结果";
		}
		title.setText(strTitle);
	}
	
	private void setData() {
		CircleView onlineRate = (CircleView) findViewById(R.id.onlineRate);
		CircleView confirmRate = (CircleView) findViewById(R.id.confirmRate);
		TextView onlineText = (TextView) findViewById(R.id.onlineNum);
		
		int onlineNum = UserMgr.getInstance().getServerUserCount();
		String strText = String.format("在线人数：%d人", onlineNum);
		onlineText.setText(strText);
	
		TextView totalText = (TextView) findViewById(R.id.totalNum);
		int totalNum = GlobalSetting.getInstance().m_dwStudentNumber;
		
		// A student number of -1 shows N/A in the text and on the online ring, and the online
		// percent stays 0 because the division below needs a positive total.
		if(-1 == totalNum)
		{
			strText = String.format("应到：N/A");
			onlineRate.setText("N/A");
		}else{
			strText = String.format("应到：%d人", totalNum);
		}
		
		totalText.setText(strText);
		
		TextView confirmText = (TextView) findViewById(R.id.confirmNum);
		int attendNum = 0;
		int confirmNum = 0;

		VPLog.logI("nRollCallTime = %d", m_RollCallTimes);
		// Without result data both counts stay 0, so both rings show 0.
		if (m_RollCallInfo!=null){
			confirmNum = m_RollCallInfo.m_nConfirmAttendUserNum;
			attendNum = m_RollCallInfo.m_nTotalAttendUserNum;
		}
		
		TextView arriveText = (TextView) findViewById(R.id.arriveNum);
		strText = String.format("已到：%d人", attendNum);
		arriveText.setText(strText);
		
		TextView arriveText1 = (TextView) findViewById(R.id.arriveNum2);
		arriveText1.setText(strText);

		strText = String.format("点到：%d人", confirmNum);
		confirmText.setText(strText);

		float OnlinePercent = 0.00f;
		float ConfirmPercent = 0.00f;

		// Share of expected students who arrived, clamped to 0..100; e.g. 30 of 40 gives 75.
		if (totalNum > 0) {
			OnlinePercent = (attendNum / (float) totalNum) * 100;
			if (OnlinePercent > 100) {
				OnlinePercent = 100;
			}
			if (OnlinePercent < 0) {
				OnlinePercent = 0;
			}
		}

		// Share of arrived students who confirmed, e.g. 15 of 30 gives 50; skipped when nobody
		// arrived so there is no division by zero.
		if (attendNum > 0) {
			ConfirmPercent = (confirmNum / (float) attendNum) * 100;
			if (ConfirmPercent > 100) {
				ConfirmPercent = 100;
			}
			if (ConfirmPercent < 0) {
				ConfirmPercent = 0;
			}
		}

		onlineRate.setTargetPercent(OnlinePercent);
		onlineRate.postInvalidate();
		confirmRate.setTargetPercent(ConfirmPercent);
		confirmRate.postInvalidate();
	}
	
	private void clearPercentData() {
		CircleView onlineRate = (CircleView) findViewById(R.id.onlineRate);
		CircleView confirmRate = (CircleView) findViewById(R.id.confirmRate);
		
		onlineRate.clearData();
		confirmRate.clearData();
	}
	
	public void checkContentCtrlStatus(){
		adjustView();
	}
	
	public void setShowErrorView(boolean bShow) {
		m_bShowErrorView = bShow;
	}
	
	private void doExit(){
		// The rings are cleared first; the screen finishes with the close animation only when a
		// main activity is registered, and the cast expects it to be a MainActivityTeacherHD.
		clearPercentData();
		MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD)iMeetingApp.getInstance().m_pMainActivity;
		if(pMainActivityTeacherHD != null){
			pMainActivityTeacherHD.fromDetailedBack();
			((Activity) m_context).finish();
			((Activity) m_context).overridePendingTransition(m_activityCloseEnterAnimation,m_activityCloseExitAnimation );
		}
	}
}
