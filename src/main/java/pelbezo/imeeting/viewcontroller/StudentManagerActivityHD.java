/*
 * Shows two percentage circles built from warning and earnest user counts and, when SMS is usable,
 * walks through a reminder-SMS flow: fetch a template, confirm it, send, then show the result. The
 * flow is a small state machine in which button handlers and the 500 ms tick call setStep, which
 * stores the step and calls adjustView to switch layout visibility, and adjustView always ends in
 * setData to fill counts, circles and template text. A java.util.Timer fires 500 ms and 1000 ms
 * tasks that post messages to a Handler, so onTimer runs on the UI thread. The activity registers
 * itself with iMeetingApp, ScreenMonitorMgr and SendSMSMgr in onCreate and unregisters in
 * onDestroy.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.CircleView;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.ScreenMonitorMgr;
import pelbezo.imeeting.SendSMSMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

public class StudentManagerActivityHD extends BaseActivity
{
	
	/**
	 * Steps of the SMS flow in the order the handlers move through them; m_dwStep holds one of
	 * these, and adjustView sends any step past STEP_SHOW_TEMPLET to its sending/result branch.
	 */
	public static final int STEP_BEGIN = 0;
	public static final int STEP_GETTING_TEMPLET = 1;
	public static final int STEP_SHOW_TEMPLET = 2;
	public static final int STEP_SENDING_SMS = 3;
	public static final int STEP_SHOW_RESULT = 4;
	
	/**
	 * Set only to STEP_* values, through setStep or onSendSMS.
	 */
	private int m_dwStep;			
	/**
	 * The handlers set 1 for the not-arrived flow and 2 for the offline flow; text building treats
	 * any value other than 1 as offline.
	 */
	private int m_dwSMSType;		
	/**
	 * Set from outside through setInterfaceResult; 2 is shown as success, 1 makes the template
	 * step show an error, and setStep(STEP_BEGIN) resets it to 0.
	 */
	private int m_dwInterfaceResult;
	
	private Context m_context = null;
    private RelativeLayout m_UserManagerView = null;
    
    /**
     * Cached counts that the 1000 ms tick compares against fresh values, so the view is rebuilt
     * only when either one changes.
     */
    private int m_WarnNum = 0;	
    private int m_EarnestNum = 0;
    
    /**
     * Chooses between the statistics view (false) and the SMS flow (true) in both adjustView and
     * setData.
     */
    private boolean m_isSendSMS = false;		
    /**
     * Counts 500 ms ticks while the result is on screen, not seconds.
     */
    private int m_nShowResultSec = 0;
    
    private Timer m_timer = null;
    private TimerTask m_task500ms = null;	
    private TimerTask m_task1000ms = null;
    private Handler m_Timerhandler = null; 
   
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The app-wide reference lets other code reach this instance; onDestroy clears it only if
		// it still points here.
		iMeetingApp.getInstance().m_pUserStatusInfoActivityHD = this;
		setContentView(R.layout.student_manager_hd);
		
		m_UserManagerView = (RelativeLayout)findViewById(R.id.userManager_view);
		m_context = StudentManagerActivityHD.this;
		ScreenMonitorMgr.getInstance().setAct(this);
		// Started here and stopped in doExit, not in onDestroy.
		ScreenMonitorMgr.getInstance().startVPInfoQuery();
		SendSMSMgr.getInstance().setAct(this);
		
		ImageView closebtn = (ImageView) findViewById(R.id.userManager_closetbtn);
		closebtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				doExit();
			}
		});
		
		// Only the buttons of the chosen mode get listeners, and this choice is made once at
		// creation.
		if(canUseSMS())
		{
			setClickListen(R.id.notArriveBtn);		
			setClickListen(R.id.OfflineBtn);		
			setClickListen(R.id.BtnBack);			
			setClickListen(R.id.BtnOK);				
			setClickListen(R.id.BtnSend);			
		}
		else											
		{
			setClickListen(R.id.BtnKnow);	
		}
		
		// Requires m_timer and both tasks to be null or cancelled on entry.
		startTimer();
		m_UserManagerView.setVisibility(View.VISIBLE);
		
		// Seeding the cache here means the first 1000 ms tick redraws only if the counts have
		// moved since creation.
		m_WarnNum = ScreenMonitorMgr.getInstance().getWarningUser();
		m_EarnestNum = ScreenMonitorMgr.getInstance().getEarnestUser();
		
		adjustView();			
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	      
		switch (keyCode) 
		{  
			case KeyEvent.KEYCODE_BACK: 
				// The event is still passed on to the superclass after doExit.
				doExit();
				break;
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		stopTimer();
		// A newer instance may already have replaced the reference, so it is only cleared when it
		// still names this activity.
		if(iMeetingApp.getInstance().m_pUserStatusInfoActivityHD == this)
		{
			iMeetingApp.getInstance().m_pUserStatusInfoActivityHD = null;
		}
		ScreenMonitorMgr.getInstance().setAct(null);
		SendSMSMgr.getInstance().setAct(null);
	}
	
    protected void onResume() 
    {
    	super.onResume();
    	// The orientation is requested only when it differs, so an unchanged setting is not
    	// requested again.
    	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}    	
	}
	
    private void setClickListen(int id)
    {
		Button btn = (Button) findViewById(id);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// One listener body serves every button and dispatches on the clicked view's id;
				// BtnOK and BtnSend both lead to onSendSMS.
				int id = v.getId();
				if(id == R.id.notArriveBtn)
				{
					onNotArriveSms();
				}
				else if(id == R.id.OfflineBtn)
				{
					onOfflineSms();
				}
				else if(id == R.id.BtnKnow)
				{
					doExit();
				}
				else if(id == R.id.BtnBack)
				{
					doBackView();
				}
				else if((id == R.id.BtnOK) || (id == R.id.BtnSend))
				{
					onSendSMS();
				}					
			}
		});
    }
    
    private void startTimer()
    {
    	// The Handler is created on the thread running onCreate, so the messages posted from the
    	// Timer's background thread are handled there and onTimer can touch views.
    	m_Timerhandler = new Handler()  
    	{
            public void handleMessage(Message msg) 
            {   
                super.handleMessage(msg);     
                onTimer(msg.what);
            }   
    	};
    	
    	// Any earlier Timer is cancelled first so two timers never tick at once.
    	if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		if(m_timer == null)
		{
			m_timer = new Timer();
		}
    	
		// Tasks are built only when null; stopTimer nulls them after cancelling because a
		// cancelled TimerTask cannot be scheduled again.
		if(m_task500ms == null)
		{
	        m_task500ms = new TimerTask() 
	        {   
	            public void run() 
	            {   
	                Message message = new Message();      
	                message.what = 500;      
	                // The field is copied to a local before the null check so stopTimer nulling it
	                // on the UI thread cannot cause a null dereference between check and send.
	                Handler handler = m_Timerhandler;
	                if(handler != null)
	                {
	                	handler.sendMessage(message);
	                }
	            }   
	        };   
		}
        if(m_task1000ms == null)
        {
	        m_task1000ms = new TimerTask() 
	        {   
	            public void run() 
	            {   
	                Message message = new Message();      
	                message.what = 1000;      
	                Handler handler = m_Timerhandler;
	                if(handler != null)
	                {
	                	handler.sendMessage(message);
	                }
	            }   
	        };   
        }
        if(m_timer != null && m_task500ms != null)
        {
        	// First run after 500 ms, then every 500 ms; the 1000 ms task below follows the same
        	// pattern with its own period.
        	m_timer.schedule(m_task500ms, 500, 500);
        }
        if(m_timer != null && m_task1000ms != null)
        {
        	m_timer.schedule(m_task1000ms, 1000, 1000);
        }
    }
    
    private void stopTimer()
    {
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
		if(m_task500ms != null)
        {
          	m_task500ms.cancel();
        	m_task500ms = null;
        }
		if(m_task1000ms != null)
        {
          	m_task1000ms.cancel();
        	m_task1000ms = null;
        }
		if(m_Timerhandler != null)
		{
			// With the handler gone, any task still running finds null and posts nothing.
			m_Timerhandler = null;
		}
    }
    
    // nVal is the timer period in milliseconds (500 or 1000)
    public void onTimer(int nVal)
    {
    	
    	// Once per second the counts are polled, and adjustView runs only on a change.
    	if(nVal == 1000)
    	{
			int nWarnNum = ScreenMonitorMgr.getInstance().getWarningUser();
			int nEarnestNum = ScreenMonitorMgr.getInstance().getEarnestUser();
			if(m_WarnNum != nWarnNum || m_EarnestNum != nEarnestNum)
			{
				m_WarnNum = nWarnNum;
				m_EarnestNum = nEarnestNum;
				
				adjustView();
			}
    	}
		if(nVal == 500)
		{
			// Every 500 ms the current step decides what to poll: template readiness while
			// fetching, the result while sending, and the display counter while the result is
			// shown.
			if(m_dwStep == STEP_GETTING_TEMPLET)
			{
				if(SendSMSMgr.getInstance().isShowTemplet())
				{
					setStep(STEP_SHOW_TEMPLET);			
				}
			}
			else if(m_dwStep == STEP_SENDING_SMS)
			{
				if(SendSMSMgr.getInstance().isShowResult())
				{
					setStep(STEP_SHOW_RESULT);
					// Reset so the result stays visible for the full count before the next
					// decision.
					m_nShowResultSec = 0;
				}
			}
			else if (m_dwStep == STEP_SHOW_RESULT)		
			{
				m_nShowResultSec ++;
				// Four ticks of 500 ms, about two seconds after the result appeared.
				if(m_nShowResultSec >= 4)
				{
					// A failure that is not caused by sending too frequently hides the result and
					// shows BtnSend so the user can send again; success or the frequency case
					// closes the panel.
					if(m_dwInterfaceResult != 2 && !SendSMSMgr.getInstance().isFrequently())
					{
						LinearLayout layout = (LinearLayout) findViewById(R.id.result_layout);
						Button btnSend = (Button) findViewById(R.id.BtnSend);
	
						layout.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
					}
					else
					{
						doExit();
					}
				}
			}
		}
    }
        
	private boolean canUseSMS()
	{
		boolean canUse = false;
		// Returns exactly what SendSMSMgr.isSmsUsable reports.
		if(SendSMSMgr.getInstance().isSmsUsable())
		{
			canUse = true;
		}
		return canUse;
	}
	
	private void onNotArriveSms()
	{
		m_isSendSMS = true;
		// Type 1 selects the not-arrived count and sync key; onOfflineSms below is identical apart
		// from type 2.
		m_dwSMSType = 1;
		
		// The step is set before the download starts, so the loading view shows at once and the
		// 500 ms tick waits for isShowTemplet.
		setStep(STEP_GETTING_TEMPLET);
		ScreenMonitorMgr.getInstance().requestStudentInfo();
		// The try counter is reset before each new template download.
		SendSMSMgr.getInstance().setTryTimes(0);
		SendSMSMgr.getInstance().doDownloadTemplet();
	}
	
	private void onOfflineSms()
	{
		m_isSendSMS = true;
		m_dwSMSType = 2;
		
		setStep(STEP_GETTING_TEMPLET);
		ScreenMonitorMgr.getInstance().requestStudentInfo();
		SendSMSMgr.getInstance().setTryTimes(0);
		SendSMSMgr.getInstance().doDownloadTemplet();
	}
	
	private void doBackView()
	{
		m_isSendSMS = false;
		
		// Going back to STEP_BEGIN also resets m_dwInterfaceResult to 0 inside setStep.
		setStep(STEP_BEGIN);
	}
	
	private void onSendSMS()
	{
		m_isSendSMS = true;
		
		m_dwStep = STEP_SENDING_SMS;
		setStep(STEP_SENDING_SMS);
		
		// The counter is zeroed before the send so a stale count cannot cut the result display
		// short.
		m_nShowResultSec = 0;
		
		SendSMSMgr.getInstance().doSendSMS();
		
		adjustView();
	}
	
	public int getSMSType()
	{
		return m_dwSMSType;
	}
	
	private void setSMSContent()
	{
		// Runs only from the success branch of adjustView and stores a one-line summary under the
		// same sync key that setData reads back for the template screen.
		short role = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");	
    	Date curDate = MeetingMgr.getInstance().getServerTime();
		
    	String csTime = formatter.format(curDate);
    	String csSender = "";
    	
    	// Bit 8 is tested before bit 4, so a role with both bits gets the first label, and a role
    	// with neither leaves the sender empty.
    	if((role & 8) == 8)
    	{
    		csSender = "助教";
    	}
    	else if((role & 4) == 4)
    	{
    		csSender = "主讲";
    	}
    	
		String csSMSType;
		int nCount;
		String strKey;
		if(m_dwSMSType == 1)
		{
			csSMSType = "未到";
			nCount = SendSMSMgr.getInstance().getNotArriveUser();
			strKey = "SmsNotArrive";
		}
		else
		{
			csSMSType = "离线";
			nCount = SendSMSMgr.getInstance().getOfflineUser();
			strKey = "SmsOffline";
		}
	
		// The current server time as HH:mm, the sender label, the matching student count and the
		// type word are combined; for example a count of 5 is inserted as the number 5.
		String csTmp = String.format("%s   %s已为%d名学生发送了%s提醒短信", csTime, csSender, nCount,csSMSType);
		
		String strValue = csTmp;
		
		SyncMgr.getInstance().setWindowStatusEx(strKey, 0, strValue);
	}

	public void setStep(int step)
	{
		// Only STEP_BEGIN clears the interface result; other steps keep whatever
		// setInterfaceResult last stored.
		if(step == STEP_BEGIN)
		{
			m_dwInterfaceResult =0;
		}
		m_dwStep = step;	
		// Every step change redraws at once rather than waiting for a timer tick.
		adjustView();
	}
	
	public void setInterfaceResult(int InterfaceResult)
	{
		m_dwInterfaceResult = InterfaceResult;
	}
		
	/**
	 * The view shown depends on m_isSendSMS first and m_dwStep second; each branch sets the
	 * visibility of every layout it owns so no layout from an earlier step stays visible.
	 */
	private void adjustView()
	{
		TextView textTitle = (TextView)findViewById(R.id.userManager_text);
		RelativeLayout managerInfo = (RelativeLayout)findViewById(R.id.userManager_info);     
		LinearLayout loadingLayout = (LinearLayout)findViewById(R.id.loading_info);
		RelativeLayout templetLayout = (RelativeLayout)findViewById(R.id.templet_info);
		
		if(!m_isSendSMS)
		{
			textTitle.setText("查看认真度");
			managerInfo.setVisibility(View.VISIBLE);     
			loadingLayout.setVisibility(View.GONE);
			templetLayout.setVisibility(View.GONE);
			
			RelativeLayout btnSendLayout = (RelativeLayout) findViewById(R.id.BtnSendSMS);
			Button btnKnow = (Button) findViewById(R.id.BtnKnow);
			
			// SMS availability is checked on every redraw here, unlike the listener setup in
			// onCreate.
			if(canUseSMS())
			{
				btnSendLayout.setVisibility(View.VISIBLE);
				btnKnow.setVisibility(View.GONE);
			}
			else
			{
				btnSendLayout.setVisibility(View.GONE);
				btnKnow.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			textTitle.setText("发短信");
			managerInfo.setVisibility(View.GONE);     
					
			if(m_dwStep == STEP_BEGIN)
			{
				loadingLayout.setVisibility(View.GONE);
				templetLayout.setVisibility(View.GONE);
			}
			else if(m_dwStep == STEP_GETTING_TEMPLET)	
			{
				loadingLayout.setVisibility(View.VISIBLE);
				templetLayout.setVisibility(View.GONE);
			}
			else if(m_dwStep == STEP_SHOW_TEMPLET)			
			{
				// An empty template, an interface result of 1, or a failed user-status query each
				// turn the loading area into an error message instead of showing the template.
				if(SendSMSMgr.getInstance().getSMSTemplet().isEmpty() ||
						m_dwInterfaceResult == 1 || ScreenMonitorMgr.getInstance().isGetUserStatFailed())
				{
					ProgressBar loading = (ProgressBar) findViewById(R.id.loading);
					ImageView error = (ImageView) findViewById(R.id.error_img);
					TextView text = (TextView) findViewById(R.id.loading_text);
					
					loading.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
					text.setText("获取短信模板失败！");
					templetLayout.setVisibility(View.GONE);
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
					templetLayout.setVisibility(View.VISIBLE);
					LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_info);
					LinearLayout sendingLayout = (LinearLayout) findViewById(R.id.sending_info);
					FrameLayout resultLayout = (FrameLayout) findViewById(R.id.result_info);
					
					buttonLayout.setVisibility(View.VISIBLE);
					sendingLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				// Reached for STEP_SENDING_SMS and STEP_SHOW_RESULT; the template layout stays
				// visible behind the sending or result area.
				loadingLayout.setVisibility(View.GONE);
				templetLayout.setVisibility(View.VISIBLE);
				LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_info);
				LinearLayout sendingLayout = (LinearLayout) findViewById(R.id.sending_info);
				FrameLayout resultLayout = (FrameLayout) findViewById(R.id.result_info);
				
				if(m_dwStep == STEP_SENDING_SMS)	
				{
					buttonLayout.setVisibility(View.GONE);
					sendingLayout.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
				}	
				else if(m_dwStep == STEP_SHOW_RESULT)		
				{
					buttonLayout.setVisibility(View.GONE);
					sendingLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					
					LinearLayout layout = (LinearLayout) findViewById(R.id.result_layout);
					Button btnSend = (Button) findViewById(R.id.BtnSend);
					
					// Each time the result appears, the message is shown and BtnSend is hidden;
					// onTimer swaps them after four ticks on a retryable failure.
					layout.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
					
					ImageView image = (ImageView) findViewById(R.id.result_img);
					TextView text = (TextView) findViewById(R.id.result_text); 
					// Only a result of 2 counts as success and writes the summary through
					// setSMSContent.
					if(m_dwInterfaceResult == 2)
					{
						image.setBackgroundResource(R.drawable.img_ok);
						text.setText("发送成功");
						setSMSContent();
					}
					else
					{
						if (SendSMSMgr.getInstance().isFrequently())
						{
							text.setText("请不要频繁发送短信");
						}
						else
						{
							text.setText("发送失败");
						}
						image.setBackgroundResource(R.drawable.img_error);
					}
				}
			}		
		}
		
		// The statistics view and the template screen fill their data here; the other steps change
		// nothing in setData.
		setData();
	}
	
	private void setData()
	{	
		if(!m_isSendSMS)
		{
			TextView onlineText = (TextView)findViewById(R.id.onlineNum);
			int nNum = UserMgr.getInstance().getServerUserCount();	
			String strText=String.format("在线人数：%d人", nNum);
			onlineText.setText(strText);
			
			int nWarnNum = m_WarnNum;
			int nEarnestNum = m_EarnestNum;
			
			CircleView circleEarnest = (CircleView)findViewById(R.id.earnestCircle);
			CircleView circleUnearnest = (CircleView)findViewById(R.id.unearnestCircle);

			float earnestRate = 0.0f;
			float unearnestRate = 0.0f;
			// When both counts are zero, both rates stay 0 to avoid dividing by zero; otherwise,
			// for example 3 warning and 7 earnest, the rates are 70 and 30, each clamped to
			// 0..100.
			if (nWarnNum + nEarnestNum != 0)
			{
				earnestRate = ((float) nEarnestNum / (nWarnNum + nEarnestNum)) * 100;
				if (earnestRate > 100)
				{
					earnestRate = 100;
				}
				if (earnestRate < 0)
				{
					earnestRate = 0;
				}
			
				unearnestRate = (float) nWarnNum / (nWarnNum + nEarnestNum) * 100;
				if (unearnestRate > 100)
				{
					unearnestRate = 100;
				}
				if (unearnestRate < 0)
				{
					unearnestRate = 0;
				}				
			}

			circleEarnest.setType(1);
			circleUnearnest.setType(1);				
			// Both circles receive the same settings before their target percentages, then
			// invalidate forces a redraw.
			circleEarnest.setAutoFixAnimateTime(true);
			circleUnearnest.setAutoFixAnimateTime(true);
			
			circleEarnest.setTargetPercent(earnestRate);
			circleUnearnest.setTargetPercent(unearnestRate);
			
			circleEarnest.invalidate();
			circleUnearnest.invalidate();
		}
		else if (m_dwStep == STEP_SHOW_TEMPLET)			
		{
			TextView textMsg = (TextView) findViewById(R.id.templetText); 
			String csText = SendSMSMgr.getInstance().getSMSTemplet();
			textMsg.setText(csText);
			
			TextView text = (TextView) findViewById(R.id.templetRemind); 
			int nNum;
			String strTemp;
			if(m_dwSMSType == 1)
			{
				nNum = SendSMSMgr.getInstance().getNotArriveUser();
				strTemp = "未到";
			}
			else
			{
				nNum = SendSMSMgr.getInstance().getOfflineUser();
				strTemp = "离线";
			}
			
			strTemp = String.format("截止目前，共有%d名学生%s，确定发送%s短信？",nNum, strTemp, strTemp);
			text.setText(strTemp);
			
			// highlight the student count, which follows a 7-character prefix
			SpannableString spannableString = new SpannableString(strTemp);  
			// The span covers the digits of the count right after the prefix; for a count of 12
			// the formatted number is two characters long, so the span runs from 7 to 9.
			strTemp = String.format("%d",nNum);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5b0a")),7, strTemp.length() +7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  		
			text.setText(spannableString);  
			
			TextView textSended = (TextView) findViewById(R.id.templetSended);
			String strKey;
			if(m_dwSMSType == 1)
			{
				strKey = "SmsNotArrive";
			}
			else
			{
				strKey = "SmsOffline";
			}
			// Shows the summary stored by setSMSContent under the same key after the last
			// successful send of this type.
			String csTmp = SyncMgr.getInstance().getWindowAddParam(strKey);
			textSended.setText(csTmp);
		
			// BtnOK is enabled only for type 1 or 2 with a non-zero count; any other type leaves
			// it disabled.
			boolean bBtnOKEnable = false;
			if(m_dwSMSType == 1)	
			{
				if(nNum != 0)
					bBtnOKEnable = true;
			}
			if(m_dwSMSType == 2)	
			{
				if(nNum != 0)
					bBtnOKEnable = true;
			}
			
			Button btnOK =(Button) findViewById(R.id.BtnOK);
	
			if(bBtnOKEnable)
			{
				btnOK.setEnabled(true);
				btnOK.setBackgroundResource(R.drawable.btn_blue_r10h80_hd);
			}
			else
			{
				btnOK.setEnabled(false);
				btnOK.setBackgroundResource(R.drawable.btn_blue_r10h80_ino);
			}
		}
	}
	
	private void clearPercentData()
	{
		CircleView circleEarnest = (CircleView)findViewById(R.id.earnestCircle);
		CircleView circleUnearnest = (CircleView)findViewById(R.id.unearnestCircle);
		
		// Clears both circles so they hold no earlier percentages when the panel is next opened.
		circleEarnest.clearData();
		circleUnearnest.clearData();
	}
	
	private void doExit()
	{
		// The status query is stopped and the circles are cleared before the null check, so both
		// happen even when the activity does not finish.
		ScreenMonitorMgr.getInstance().stopVPInfoQuery();
		clearPercentData();
		
		// The stored main activity is cast to MainActivityTeacherHD, and this activity finishes
		// only when that reference is non-null.
		MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD) iMeetingApp.getInstance().m_pMainActivity;
		if(pMainActivityTeacherHD != null)
		{
			pMainActivityTeacherHD.fromDetailedBack();
	
    		((Activity)m_context).finish();
			((Activity)m_context).overridePendingTransition(m_activityCloseEnterAnimation,m_activityCloseExitAnimation);
		}
	}
	
}
