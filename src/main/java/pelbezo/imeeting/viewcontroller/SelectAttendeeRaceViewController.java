/*
 * Runs the quick-answer race popup for a meeting. Server-driven calls such as onStartRace,
 * onRaceAnswerResult, onRaceStop, onRaceAttendeeSelected, onRaceAttendeeGoodAnswer and onEndRace
 * move it through the STATE_RACE_* values, redrawing the overlay sections with adjustUI and the
 * three user slots with showUserInUserTextView. initOnCreate must run first: it binds the view,
 * wires the two buttons and registers for SyncMgr broadcasts, which later refresh avatars and the
 * selected user's audio status. A Timer posts 500ms countdown ticks and 100ms praise-animation
 * ticks to a Handler, so onTimer runs on that Handler's thread. A separate chain of delayed
 * Handler posts moves the selected user's status from check to connecting to speaking.
 */
package pelbezo.imeeting.viewcontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.CircleImageView;
import pelbezo.common.TextBannerView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SelectAttendeeMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VPSoundEffectPlayerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.SelectAttendeePDU.AttendeeInfo;

/**
 * Implements SyncMgr.IMsgStation so that onBroadMessage receives broadcasts once initOnCreate has
 * registered it. leaveMeeting unregisters it.
 */
public class SelectAttendeeRaceViewController implements  SyncMgr.IMsgStation {

	/**
	 * Local copy of one attendee: the web ID and nickname from the PDU, plus the local user ID
	 * looked up at copy time. onBroadMessage may fill in dwUserID later.
	 */
	public class LocalAttendeeInfo {
		public String strNickName = new String();
		public  long ullWebID = 0;
		public int dwUserID = 0;
		
		public void setUserInfo(AttendeeInfo info) {
			ullWebID = info.ullWebID;
			strNickName = info.strNickName;
			// The user ID is resolved only once, here. The value getUserIDByWebUserID returns now
			// is kept until a type-1 broadcast stamps a new one.
			dwUserID = UserMgr.getInstance().getUserIDByWebUserID(ullWebID);
		}
	}
	
	/** 状态定义
	STATE_RACE_INIT			空闲状态
	STATE_RACE_ING			进行中
	STATE_RACE_NOUSER		结束时没有人举手抢答
	STATE_RACE_STOP			结束时有人举手抢答
	STATE_RACE_SELECTED		某人被选中
	STATE_RACE_PRAISE		点赞
	*/
	public static int STATE_RACE_INIT			= 1;
	public static int STATE_RACE_ING			= 2;
	public static int STATE_RACE_NOUSER			= 3;
	public static int STATE_RACE_STOP			= 4;
	public static int STATE_RACE_SELECTED		= 5;
	public static int STATE_RACE_PRAISE			= 6;
	
	/** 此时显示的用户音频状态
	USER_STATUS_NULL				空状态
	USER_STATUS_PREPARECONNECT		被选中，但还未CheckStatus
	USER_STATUS_CHECKCONNECT		被选中，进入CHECK状态
	USER_STATUS_CONNECTING			连麦中
	USER_STATUS_SPEAKING			讲话中
	USER_STATUS_NOSPEAKER			已静音
	USER_STATUS_OFFLINE				用户离线
	*/
	public static int USER_STATUS_NULL				= 0;
	public static int USER_STATUS_PREPARECONNECT	= 1;
	public static int USER_STATUS_CHECKCONNECT		= 2;
	public static int USER_STATUS_CONNECTING		= 3;
	public static int USER_STATUS_SPEAKING			= 4;
	public static int USER_STATUS_NOSPEAKER			= 5;
	public static int USER_STATUS_OFFLINE			= 6;
	
	private IMainActivity m_pIMainActivity = null;
	private View m_View = null;
	private ViewGroup m_ViewBox = null;
	/**
	 * Racers in display order; index i is drawn in slot getLayoutByIndex(i). After onRaceStop it
	 * may also hold "无人抢" placeholders that share one object.
	 */
	private ArrayList<LocalAttendeeInfo> m_RaceUserList = new ArrayList<LocalAttendeeInfo>();	
	/**
	 * A single instance is reused across selections. setUserInfo overwrites it in place, and
	 * cleanRace clears the web ID and name but not dwUserID.
	 */
	private LocalAttendeeInfo m_SelectUser = new LocalAttendeeInfo();						
	/**
	 * Race start in server time. Together with m_dwTime it gives the countdown end used by
	 * onTimer. cleanRace keeps both on reconnect.
	 */
	private int	m_dwStartTime = 0;
	private int	m_dwTime = 0;
	/**
	 * Whether the layer was shown for the start time held in m_dwStartTime. Pack-up clears it, so
	 * a repeated start message with the same time does not reopen the popup.
	 */
	boolean		m_bShowlayter = false;
	/**
	 * Tick count of the last accepted pack-up click, used for the 1000-tick debounce.
	 */
	private	int	m_nLastPackupTime = 0;
	private int m_nState = STATE_RACE_INIT;
	/**
	 * The selected user's USER_STATUS_* value. Delayed runnables re-check it before advancing, so
	 * a newer status makes older pending steps do nothing.
	 */
	private int m_nUserStatus = USER_STATUS_NULL;
	/**
	 * Counts 100ms ticks after the praise frame animation reaches its last frame. The values 1 to
	 * 5 each fade in one star.
	 */
	private int m_IntervalTime = 0;
	/**
	 * Ensures m_praiseAnimSet starts once per praise. showRaceSelected resets it to false.
	 */
	private boolean m_bStartPraiseAnimSet = false;
	private AnimatorSet m_praiseAnimSet;
	private AnimationDrawable praiseAnimDrawable;		// 点赞帧动画
	private TextBannerView m_TextBannerView;			// 滚动条
	Timer m_RaceTimer = null;									//抢答计时器
	TimerTask m_RaceTimerTask = null;							//抢答计时器任务
	TimerTask m_RaceTimerTaskAnim = null;
	Handler m_RaceTimeoutHandler = null; 				//抢答计时器超时触发函数
	/**
	 * Tick count when the connect sound was last scheduled. 0 means none yet in this meeting,
	 * which makes the next play use the longer first-call delays.
	 */
	private long m_nLastPlaySoundTime = 0;
	
	public 	SelectAttendeeRaceViewController() {
	}
	
	/**
	 * Must run before any other call, because later methods look up children of m_View and use
	 * m_pIMainActivity. The view starts invisible; showLayer makes it appear through MaskViewMgr.
	 */
	public void	initOnCreate(View Module_MainView) {
		m_View = Module_MainView;
		m_View.setVisibility(View.INVISIBLE);
		m_ViewBox = (ViewGroup)Module_MainView.getParent();
	    m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
	    
	    List<String> textList = new ArrayList<>();
        textList.add("拼手速的时间到了，加油！");
        textList.add("参与抢答的人才有机会上麦哦~~");
        textList.add("嘟声后，才可与老师通话哦~");
        m_TextBannerView = (TextBannerView)m_View.findViewById(R.id.racing_text_textview);
        // The banner gets its three tips now but stays stopped until onTimer shows it near the end
        // of the countdown.
        m_TextBannerView.setDatas(textList);
        m_TextBannerView.stopViewAnimator();
	    
		setClickListen(R.id.button_race, m_View);
		setClickListen(R.id.button_race_packup, m_View);
		m_View.setClickable(true);//解决点击事件穿透问题，View接收了点击事件不会往层级下方传递
		
		SyncMgr.getInstance().registerMsgStation(this);
	}

	/**
	 * Resetting the sound time makes the next connect sound, in a later meeting, take the 1.5s
	 * first-call delay again.
	 */
	public void leaveMeeting() {
		m_nLastPlaySoundTime = 0;
		SyncMgr.getInstance().unRegisterMsgStation(this);
	}
	
	/**
	 * Returns the popup to idle: it clears racers and the selection, stops the timers and hides
	 * the layer. With bReconn true, it keeps start time, duration and the show flag. A start
	 * message resent after reconnecting, with the same start time, then reuses the earlier shown
	 * or packed-up choice.
	 */
	public void cleanRace(boolean bReconn) {
		m_RaceUserList.clear();
		m_SelectUser.ullWebID = 0;
		m_SelectUser.strNickName = "";
		adjustUI(STATE_RACE_INIT);
		stopTimer();
		hideLayer();
		if (!bReconn) {
			m_dwStartTime = 0;
			m_dwTime = 0;
			m_bShowlayter = false;
		}
	}
	
	/**
	 * The Handler is created here, and the Timer threads only send messages to it. So onTimer runs
	 * on the thread that calls startTimer; onStartRace calls it from inside a Handler post.
	 */
	public void startTimer() {
		// stopTimer cancels the old Timer and nulls both tasks, so the null checks below always
		// build fresh ones. A cancelled Timer or TimerTask cannot be scheduled again.
		stopTimer();
		
		if (m_RaceTimer != null) {
			m_RaceTimer.cancel();
			m_RaceTimer = null;
		}
		if (m_RaceTimer == null) {
			m_RaceTimer = new Timer();
		}
		// message.what carries the period, 500 or 100, and that is how onTimer tells the two tasks
		// apart.
		m_RaceTimeoutHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onTimer(msg.what);
			}
		};
		if (m_RaceTimerTask == null) {
			m_RaceTimerTask = new TimerTask() {
	            @Override
	            public void run() {
	            	Message message = new Message();  
	    			message.what = 500;//500ms
	    			m_RaceTimeoutHandler.sendMessage(message);
	            }
	        };
	        // The first countdown tick fires at once, then one fires every 500ms.
	        m_RaceTimer.schedule(m_RaceTimerTask, 0, 500);
		}
		if (m_RaceTimerTaskAnim == null) {
			m_RaceTimerTaskAnim = new TimerTask() {
	            @Override
	            public void run() {
	            	Message message = new Message();  
	    			message.what = 100;//100ms
	    			m_RaceTimeoutHandler.sendMessage(message);
	            }
	        };
	        // The 100ms start delay keeps the first animation tick after the first countdown tick.
	        m_RaceTimer.schedule(m_RaceTimerTaskAnim, 100, 100);	// 延迟启动
		}
	}
	
	/**
	 * Timer.cancel drops every scheduled task. The tasks are nulled as well so startTimer rebuilds
	 * them. Messages already queued on the Handler can still be delivered afterwards.
	 */
	public void stopTimer() {
		if (m_RaceTimer != null) {
			m_RaceTimer.cancel();
			m_RaceTimer = null; 
		}
		if (m_RaceTimerTask != null) {
			m_RaceTimerTask.cancel();
			m_RaceTimerTask = null; 
		}
		if (m_RaceTimerTaskAnim != null) {
			m_RaceTimerTaskAnim.cancel();
			m_RaceTimerTaskAnim = null; 
		}
	}
	
	/**
	 * Both buttons share this listener shape, which dispatches on the clicked view's ID.
	 */
	private void setClickListen(int id, View nView) { 
		Button btn = (Button)nView.findViewById(id);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.button_race) {
					onBtnClickRace();
				} else if (viewId == R.id.button_race_packup) {
					onBtnClickRacePackup();
				} 
			}
		});
	}
	
	private void onBtnClickRace() {
		// Sends the race request only when the local user has status bit 64. Otherwise it shows a
		// tip and sends nothing; the log line runs in both cases.
		if (UserStatusMgr.getInstance().hasUserStatus(64)) {
			SelectAttendeeMgr.getInstance().sendSelectAttendeePDU((byte)3); 
		}
		else {
			iMeetingApp.getInstance().showAppTips("没有麦克风不能参与抢答哦");
		}
		VPLog.logI("- onBtnClickRace()");
	}
	
	/**
	 * Collapses the popup to the toolbar button. A click less than 1000 ticks after the last
	 * accepted one is ignored. For example, clicks at 5000 and 5600 mean the second is dropped,
	 * while one at 6100 is accepted.
	 */
	private void onBtnClickRacePackup() {
		int nPackupTime = VPUtils.getTickCount();
		if ((nPackupTime - m_nLastPackupTime) >= 1000) {
			m_nLastPackupTime = nPackupTime;
			if (m_pIMainActivity != null) {
				m_pIMainActivity.getDownToolViewController().setToolBtnSelectAttendeeShowHide(true);
			}
			hideLayer();
			// Clearing the flag stops a resent start with the same start time from reopening the
			// popup (see onStartRace).
			m_bShowlayter = false;
			VPLog.logI("- onBtnClickRacePackup()");
		}
	}
	
	/**
	 * Draws one slot: a 60dp square avatar from SelectAttendeeMgr.createBitmap with 18dp text, and
	 * the full nickname as the label. Web ID 0 marks a placeholder, which gets the disabled image
	 * and an untrimmed name. A real user gets a null base bitmap and only the last two characters,
	 * e.g. "ABCD" gives "CD". strHeaderFileName is not read.
	 */
	private void showUser(RelativeLayout layout, LocalAttendeeInfo userinfo,
			String strHeaderFileName) {
		
		String strNickName = userinfo.strNickName;
		Bitmap fromBmp = null;
		if (userinfo.ullWebID == 0) {
			fromBmp = VPUtils.getBitmapRes(m_pIMainActivity.getActivity(),
                    R.drawable.img_ksqd_user_disable);
		}
		else {
			if (strNickName.length() > 0) {
				if (strNickName.length() > 2) {
				    strNickName = strNickName.substring(strNickName.length() - 2); // 只取名字最后两个字
				}
			}
		}
		Bitmap scaledBitmap = SelectAttendeeMgr.getInstance().createBitmap(userinfo.ullWebID, strNickName, (int)VPUtils.dip2px(60), (int)VPUtils.dip2px(60), (int)VPUtils.dip2px(18),fromBmp);
		CircleImageView header = (CircleImageView)layout.findViewById(R.id.userheader);
		header.setImageBitmap(scaledBitmap);
		TextView TxtView = (TextView)layout.findViewById(R.id.username);
		TxtView.setText(userinfo.strNickName.toCharArray(), 0, userinfo.strNickName.length());
	}
	
	/**
	 * Maps slot index 0 to 2 onto layouts user_1 to user_3. Any other index returns null.
	 */
	private RelativeLayout getLayoutByIndex(int i){
		RelativeLayout layout = null;
		if (i == 0) {
			layout = (RelativeLayout)m_View.findViewById(R.id.user_1);
		}
		else if (i == 1) {
			layout = (RelativeLayout)m_View.findViewById(R.id.user_2);
		}
		else if (i == 2) {
			layout = (RelativeLayout)m_View.findViewById(R.id.user_3);
		}
		return layout;
	}
	
	/**
	 * Fills the slots from the front of the list, and returns without drawing anything if the list
	 * is empty. Slots 2 and 3 are always made visible. When the list is shorter, they are not
	 * redrawn and keep their last content.
	 */
	private void showUserInUserTextView(ArrayList<LocalAttendeeInfo> RandomUserList, int nState) {
		if (RandomUserList.isEmpty())
			return;
		
		LocalAttendeeInfo firstUser = RandomUserList.get(0);
		RelativeLayout firstLayout = getLayoutByIndex(0);
		showUser(firstLayout, firstUser, null);
		
		int nSecondVisible = View.VISIBLE;
		if (nState == STATE_RACE_STOP) {
			if (RandomUserList.size() < 2) {
			}
		}
		
		RelativeLayout secondLayout  = getLayoutByIndex(1);
		secondLayout .setVisibility(nSecondVisible);
		if (RandomUserList.size() >= 2) {
			LocalAttendeeInfo secondUser = RandomUserList.get(1);
		    showUser(secondLayout, secondUser, null);
		}
		
		int nThirdVisible = View.VISIBLE;
		if (nState == STATE_RACE_STOP) {
			if (RandomUserList.size() < 3) {
			}
		}
		
		RelativeLayout thirdLayout   = getLayoutByIndex(2);
		thirdLayout.setVisibility(nThirdVisible);
		if (RandomUserList.size() >= 3) {
			LocalAttendeeInfo thirdUser  = RandomUserList.get(2);
		    showUser(thirdLayout, thirdUser, null);
		}
	}
	
	// 初始化展现，未抢答前
	public void initShow(){
		// The same placeholder object fills all three slots. Its web ID of 0 makes showUser draw
		// the disabled avatar. The race button is then re-enabled with white text.
		LocalAttendeeInfo initUser = new LocalAttendeeInfo();
		initUser.strNickName = "待抢";
		initUser.ullWebID = 0;
		initUser.dwUserID = 0;
		ArrayList<LocalAttendeeInfo> initUserList = new ArrayList<LocalAttendeeInfo>();
	    initUserList.add(initUser);	
	    initUserList.add(initUser);
	    initUserList.add(initUser);
	    showUserInUserTextView(initUserList, this.STATE_RACE_INIT);
		
	    String strBtnTxt = "我要抢答";
		Boolean bBtnEnable = true;		
		Button btn = (Button)m_View.findViewById(R.id.button_race);
		btn.setEnabled(bBtnEnable);	   // false - 置灰
		btn.setText(strBtnTxt.toCharArray(), 0, strBtnTxt.length());
		btn.setTextColor(Color.rgb(255, 255, 255));
	}
	
	// 图片淡入动画，结束后设置显示或隐藏
	public void showImageViewAnimation(ImageView imageview, Boolean bVisible) {
    	// Fades the view in over 500ms with fill-after off. When the fade ends, a post on a new
    	// Handler sets the final visibility from bVisible.
    	final Boolean fVisible = bVisible;
    	final ImageView fimageview = imageview;
    	
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(false);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler();
		    	handler.post(new Runnable() {
		            public void run() {
		                if (fVisible) {
		                    fimageview.setVisibility(View.VISIBLE);
		                } else {
		                    fimageview.setVisibility(View.INVISIBLE);
		                }
		            }
		        });
			}
		});

        fimageview.startAnimation(fadeInAnimation); 
    }
	
	/**
	 * Records the state, then toggles the overlay sections. There is no branch for
	 * STATE_RACE_PRAISE or any other value; those only set m_nState. The ING branch leaves the
	 * banner's visibility to onTimer.
	 */
	public void adjustUI(int nState) {
		m_nState = nState;
		
		RelativeLayout raceBkg = (RelativeLayout)m_View.findViewById(R.id.race_layout);
		RelativeLayout racetop_ing = (RelativeLayout)m_View.findViewById(R.id.race_ing); // 抢答中
		RelativeLayout racetop_result = (RelativeLayout)m_View.findViewById(R.id.race_result); // 抢答结果
		RelativeLayout racebottom_user = (RelativeLayout)m_View.findViewById(R.id.race_user_bottom);  // 有人抢答
		RelativeLayout racebottom_nouser = (RelativeLayout)m_View.findViewById(R.id.race_nouser_bottom); // 无人抢答
		TextBannerView racingtext = (TextBannerView)m_View.findViewById(R.id.racing_text_textview); // 抢答滚动条
		ImageView race_praise = (ImageView)m_View.findViewById(R.id.race_praise); // 点赞动画
		TextView race_wait_selected = (TextView)m_View.findViewById(R.id.racing_wait_selected); // 等待老师选定
		
		if (nState == STATE_RACE_INIT) {
			raceBkg.setBackgroundResource(R.drawable.bg_pop_ksqd);
			racetop_ing.setVisibility(View.INVISIBLE);
			racetop_result.setVisibility(View.INVISIBLE);
			racebottom_user.setVisibility(View.INVISIBLE);
			racebottom_nouser.setVisibility(View.INVISIBLE);
			race_praise.setVisibility(View.INVISIBLE);
			racingtext.setVisibility(View.INVISIBLE);
			m_TextBannerView.stopViewAnimator();
			race_wait_selected.setVisibility(View.INVISIBLE);
		}
		else if (nState == STATE_RACE_ING) {
			raceBkg.setBackgroundResource(R.drawable.bg_pop_ksqd);
			racetop_ing.setVisibility(View.VISIBLE);
			racetop_result.setVisibility(View.INVISIBLE);
			racebottom_user.setVisibility(View.VISIBLE);
			racebottom_nouser.setVisibility(View.INVISIBLE);
			race_praise.setVisibility(View.INVISIBLE);
			TextView timertext = (TextView)m_View.findViewById(R.id.race_time_textview);
			timertext.setVisibility(View.VISIBLE);
			race_wait_selected.setVisibility(View.INVISIBLE);
		}
		else if (nState == STATE_RACE_NOUSER) {
			raceBkg.setBackgroundResource(R.drawable.bg_pop_ksqd_shading);
			racetop_ing.setVisibility(View.INVISIBLE);
			racetop_result.setVisibility(View.INVISIBLE);
			racebottom_user.setVisibility(View.INVISIBLE);
			racebottom_nouser.setVisibility(View.VISIBLE);
			race_praise.setVisibility(View.INVISIBLE);
			racingtext.setVisibility(View.INVISIBLE);
			m_TextBannerView.stopViewAnimator();
			race_wait_selected.setVisibility(View.INVISIBLE);
		}
		else if (nState == STATE_RACE_STOP) {
			raceBkg.setBackgroundResource(R.drawable.bg_pop_ksqd);
			racetop_ing.setVisibility(View.VISIBLE);
			racetop_result.setVisibility(View.INVISIBLE);
			racebottom_user.setVisibility(View.VISIBLE);
			racebottom_nouser.setVisibility(View.INVISIBLE);
			race_praise.setVisibility(View.INVISIBLE);
			TextView timertext = (TextView)m_View.findViewById(R.id.race_time_textview);
			timertext.setVisibility(View.INVISIBLE);
			racingtext.setVisibility(View.INVISIBLE);
			m_TextBannerView.stopViewAnimator();
			// The wait-for-teacher hint shows only when racers exist and nobody is selected yet.
			// Web ID 0 is treated as "no selection".
			if (m_RaceUserList.size() > 0 && m_SelectUser.ullWebID == 0) {  // 有人抢答且未选定
				race_wait_selected.setVisibility(View.VISIBLE);
			}
			else {
				race_wait_selected.setVisibility(View.INVISIBLE);  
			}
		}
		else if (nState == STATE_RACE_SELECTED) {
			raceBkg.setBackgroundResource(R.drawable.bg_pop_ksqd);
			racetop_ing.setVisibility(View.INVISIBLE);
			racetop_result.setVisibility(View.VISIBLE);
			racebottom_user.setVisibility(View.VISIBLE);
			racebottom_nouser.setVisibility(View.INVISIBLE);
			race_praise.setVisibility(View.INVISIBLE);
			racingtext.setVisibility(View.INVISIBLE);
			m_TextBannerView.stopViewAnimator();
			race_wait_selected.setVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * Every client draws the idle slots and switches to ING at once. Only users whose role has bit
	 * 2 get the delayed popup and countdown.
	 */
	public void    onStartRace(int dwStartTime, int dwTime) {
		initShow();
		
		final int fStartTime = dwStartTime;
		final int fTime = dwTime;
		adjustUI(STATE_RACE_ING);
		
		final short role = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
		
		// 开启抢答界面
		if ((role & 2) == 2) {
			
			// 延迟显示抢答界面，延时同步
			Handler handler =new Handler();
			// Runs 50ms later, and only if SelectAttendeeMgr still reports a race. If the start
			// time matches the last one seen, m_bShowlayter is reused; a new start time always
			// shows the layer. Example: start 100 is shown, then packed up so the flag is false. A
			// resent start 100 stays hidden but restarts the timer, while start 200 is shown.
			handler.postDelayed(new Runnable(){
			    public void run() {
					if (SelectAttendeeMgr.getInstance().isRace()) {
				    	boolean bShowlayter = true;
				    	if (m_dwStartTime == fStartTime) {
				    		bShowlayter = m_bShowlayter;
				    	} 
						
						if (bShowlayter) {  //防止收到多条开始抢答命令，对应多次关闭指令，所以需要判断
			                Activity activity = m_pIMainActivity.getActivity();
			                if (activity instanceof MainActivity) {
			                    // Full-screen mode is left before the layer is shown.
			                    if (((MainActivity) activity).isFullScreenMode()) {
			                        ((MainActivity) activity).exitFullScreen();
			                    }
			                }
			                showLayer();  
						}
						// Stored only after the comparison above, so the next message is compared
						// against this start time.
						m_dwStartTime = fStartTime; //防止收到多条开始抢答命令，对应多次关闭指令
						m_dwTime = fTime;
						startTimer();	
					}
			    }
			}, 50);
		}
		
		return;
	}
	// 抢答结果
	public void    onRaceAnswerResult(ArrayList<AttendeeInfo> RandomUserList) {
		// Rebuilds the racer list in PDU order. If the local web ID is among the racers, the
		// button is disabled and relabelled "我已抢答" in grey. Slots beyond the list length are not
		// redrawn here.
		m_RaceUserList.clear();
		adjustUI(STATE_RACE_ING);
		
		Boolean bBtnEnable = true;
		String strBtnTxt = "我要抢答";
		
		for (int i = 0; i < RandomUserList.size(); i++) {
			LocalAttendeeInfo lInfo = new LocalAttendeeInfo();
			lInfo.setUserInfo(RandomUserList.get(i));
			
			m_RaceUserList.add(lInfo);
			if (lInfo.ullWebID  == MeetingMgr.myWebUserID()) {
				bBtnEnable = false;
				strBtnTxt = "我已抢答";
			}
		}
		
		showUserInUserTextView(m_RaceUserList, STATE_RACE_ING);
		// 我已抢答 ，按钮禁用
		
		Button btn = (Button)m_View.findViewById(R.id.button_race);
		btn.setEnabled(bBtnEnable);
		if (bBtnEnable) {
			btn.setTextColor(Color.rgb(255, 255, 255));
		}
		else {
			btn.setTextColor(Color.rgb(153, 153, 153));
		}
		btn.setText(strBtnTxt.toCharArray(), 0, strBtnTxt.length());
	}
	// 抢答结束
	public void    onRaceStop(ArrayList<AttendeeInfo> RandomUserList) {
		// Final racer list. The button is always disabled and grey; its text becomes "我已抢答" only
		// if the local user raced.
		m_RaceUserList.clear();
		
		Boolean bBtnEnable = false;
		String strBtnTxt = "我要抢答";
		
		for (int i = 0; i < RandomUserList.size(); i++) {
			LocalAttendeeInfo lInfo = new LocalAttendeeInfo();
			lInfo.setUserInfo(RandomUserList.get(i));
			m_RaceUserList.add(lInfo);
			
			if (lInfo.ullWebID == MeetingMgr.myWebUserID()) {
				strBtnTxt = "我已抢答";
			}
		}
		
		int nState = STATE_RACE_STOP;
		// With no racers the state becomes NOUSER and the slots and button are not redrawn.
		if (m_RaceUserList.isEmpty()) {
			nState = STATE_RACE_NOUSER;
		}
		else {
			// 空位用“无人抢”占位
			LocalAttendeeInfo lInfo = new LocalAttendeeInfo();
			lInfo.ullWebID = 0;
			lInfo.strNickName = "无人抢";
			lInfo.dwUserID = 0;
			// Pads the list while its size is at most 3. For example, one racer gets three
			// placeholders, giving 4 entries, and showUserInUserTextView draws the first three.
			// All the padding entries are the same object.
			for (int i = m_RaceUserList.size(); i <= 3; ++i) {
				m_RaceUserList.add(lInfo);
			}
		}
		
		adjustUI(nState);
		if (nState == STATE_RACE_STOP) {
			showUserInUserTextView(m_RaceUserList, STATE_RACE_STOP);
			
			Button btn = (Button)m_View.findViewById(R.id.button_race);
			btn.setEnabled(bBtnEnable);
			btn.setTextColor(Color.rgb(153, 153, 153));
			btn.setText(strBtnTxt.toCharArray(), 0, strBtnTxt.length());
		}
	}

	/**
	 * The layout switches first, then the selected user is copied and drawn. CHECKCONNECT makes
	 * setUserStatus run checkUserStatus at once, which picks connecting, muted or offline.
	 */
	public void    onRaceAttendeeSelected(AttendeeInfo SelectedUser) {
		adjustUI(STATE_RACE_SELECTED);
		m_SelectUser.setUserInfo(SelectedUser);

    	showRaceSelected(m_SelectUser);
    	
    	//根据用户音频情况，刷新头像界面
        setUserStatus(USER_STATUS_CHECKCONNECT);
	}
  
	// 收到点赞同步，播放点赞动画
	public void onRaceAttendeeGoodAnswer(){  
		// Sets the state directly, without adjustUI, so the SELECTED layout stays on screen.
		// showRaceSelected then sees PRAISE and starts the frame animation, which the 100ms ticks
		// follow.
		m_nState = STATE_RACE_PRAISE;  // 抢答选定结果页（点赞状态）
		showRaceSelected(m_SelectUser);  // 全体刷新
		VPSoundEffectPlayerMgr.getInstance().playSound(5);
	}
	
	// 结束抢答，收起
	public void    onEndRace(Map<String, String>Info) {
		// cleanRace(false) also clears the start time, so the next start message always shows the
		// layer.
		cleanRace(false);
		if (m_pIMainActivity != null) {
			m_pIMainActivity.getDownToolViewController().setToolBtnSelectAttendeeShowHide(false);
		}
		
		String strValue = Info.get("sn");
		// Only the exact value "1" under key "sn" triggers the notify. A missing key skips it.
		if ((strValue != null) && (strValue.equals("1"))) {
			m_pIMainActivity.showNotify(1, null);
		}
	}
	
	/**
	 * Draws the result card: the full nickname, plus a 104dp avatar over img_student with the last
	 * two characters in 30dp text. The setText length comes from m_SelectUser; every call in this
	 * file passes m_SelectUser itself. In PRAISE state it restarts the frame animation and resets
	 * the star counter and the start guard.
	 */
	public void    showRaceSelected(LocalAttendeeInfo SelectUser) {
		RelativeLayout racetop_result = (RelativeLayout)m_View.findViewById(R.id.race_result);
		TextView nickname = (TextView)racetop_result.findViewById(R.id.race_result_nickname);
		nickname.setText(SelectUser.strNickName.toCharArray(), 0, m_SelectUser.strNickName.length());
		String strNickName = SelectUser.strNickName;
		
		if (strNickName.length() > 0) {
			if (strNickName.length() > 2) {
				strNickName = strNickName.substring(strNickName.length()-2); // 只取名字最后两个字
			}
		}
		Bitmap fromBmp = null;
		fromBmp = VPUtils.getBitmapRes(m_pIMainActivity.getActivity(),R.drawable.img_student);
		Bitmap scaledBitmap = SelectAttendeeMgr.getInstance().createBitmap(SelectUser.ullWebID, strNickName, (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(30),fromBmp);
		CircleImageView header = (CircleImageView)racetop_result.findViewById(R.id.circleImageView);
		header.setImageBitmap(scaledBitmap);
		
		ImageView praiseView = (ImageView)m_View.findViewById(R.id.race_praise);
		
		if (m_nState == STATE_RACE_PRAISE){
			praiseView.setVisibility(View.VISIBLE);
			// The star counter restarts so the fade-ins count from the end of this run of the
			// frame animation.
			m_IntervalTime = 0; praiseView.setBackgroundResource(R.anim.vp_sjxr_praise_anim);
			praiseAnimDrawable = (AnimationDrawable) praiseView.getBackground();
			praiseAnimDrawable.start();	
			m_bStartPraiseAnimSet = false;
		}
		else {
			praiseView.setVisibility(View.GONE);
		}		
		
		if (VPUtils.isPadDevice()) {
		}
	}
	
	/**
	 * Picks the selected user's status. It is OFFLINE if UserMgr reports the user absent, and
	 * NOSPEAKER if status bit 1 is missing. Otherwise it becomes CONNECTING, unless the current
	 * value is PREPARECONNECT, SPEAKING or NULL, which are kept. It always ends in setUserStatus,
	 * so the header is redrawn.
	 */
	private void checkUserStatus() {
		if (UserMgr.getInstance().isUserOnlineForSelectAttendee(m_SelectUser.dwUserID)) {
			if (UserStatusMgr.getInstance().hasUserStatus(m_SelectUser.dwUserID, 1)) {
				if ((m_nUserStatus != USER_STATUS_PREPARECONNECT)
						&& (m_nUserStatus != USER_STATUS_SPEAKING)
						&& (m_nUserStatus != USER_STATUS_NULL)){
					m_nUserStatus = USER_STATUS_CONNECTING;
				}
			}
			else {
				m_nUserStatus = USER_STATUS_NOSPEAKER;
			}
		}
		else {
			m_nUserStatus = USER_STATUS_OFFLINE;
		}
		setUserStatus(m_nUserStatus);
	}
	
	/**
	 * Redraws the 104dp avatar with 35dp text, then applies the status overlay. PREPARECONNECT and
	 * CHECKCONNECT leave the overlay untouched. PREPARECONNECT moves to CHECKCONNECT after 1000ms,
	 * and CHECKCONNECT resolves at once through checkUserStatus.
	 */
	private void setUserStatus(int status) {
		m_nUserStatus = status;
		String strNickName = m_SelectUser.strNickName;
		if (strNickName.length() > 0) {
			if (strNickName.length() > 2) {
				strNickName = strNickName.substring(strNickName.length()-2); // 只取名字最后两个字
			}
		}
		Bitmap fromBmp = null;
		fromBmp = VPUtils.getBitmapRes(m_pIMainActivity.getActivity(),R.drawable.img_student);
		Bitmap scaledBitmap = SelectAttendeeMgr.getInstance().createBitmap(m_SelectUser.ullWebID, strNickName, (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(35),fromBmp);
		// Looks up circleImageView from m_View, the same ID that showRaceSelected finds inside
		// race_result.
		CircleImageView header = (CircleImageView)m_View.findViewById(R.id.circleImageView);
		header.setImageBitmap(scaledBitmap);
		
		if (m_nUserStatus == USER_STATUS_NULL) {
			header.setShowMask(false);
			header.stopAnim();
			header.setText("");
			header.setFrontBitmap(null);
		}
		else if (m_nUserStatus == USER_STATUS_PREPARECONNECT) {
			Handler handler =new Handler();
			handler.postDelayed(new Runnable(){
			    public void run() {
			    	if (m_nUserStatus == USER_STATUS_PREPARECONNECT) {
			    		setUserStatus(USER_STATUS_CHECKCONNECT);
			    	}
			    }
			}, 1000);
		}
		else if (m_nUserStatus == USER_STATUS_CHECKCONNECT) {
			// The recursion stops because, starting from CHECKCONNECT, checkUserStatus only ever
			// sets CONNECTING, NOSPEAKER or OFFLINE.
			checkUserStatus();
		}
		else if (m_nUserStatus == USER_STATUS_CONNECTING) {
			header.setShowMask(true);
			header.stopAnim();
			header.setText("连麦中");
			
			// The sound plays only for the local user, and only more than 1500 ticks after the
			// last scheduled one. On the first play in a meeting (last time 0), the sound waits
			// 1500ms and SPEAKING follows after 3500ms. Any other time, the sound is immediate and
			// SPEAKING follows after 2000ms.
			boolean bFirstCall = false;
			// 被选中的是自己时播放连麦提示音，首次播放延迟1.5秒
			if ((m_SelectUser.dwUserID == MeetingMgr.myUserID())&& 
					(VPUtils.getTickCount64() - m_nLastPlaySoundTime > 1500)) {
				if (m_nLastPlaySoundTime == 0) {
					bFirstCall = true;
				}
				else {
					bFirstCall = false;
				}
				
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	VPSoundEffectPlayerMgr.getInstance().playSound(4);
				    }
				}, bFirstCall ? 1500 : 0);
				// Records when the sound was scheduled, not when it plays.
				m_nLastPlaySoundTime = VPUtils.getTickCount64();
			}
			
			// 延迟切换到讲话中状态
			Handler handler2 =new Handler();
			handler2.postDelayed(new Runnable(){
			    public void run() {
			    	if (m_nUserStatus == USER_STATUS_CONNECTING) {
			    		setUserStatus(USER_STATUS_SPEAKING);
			    	}
			    }
			}, bFirstCall ? 3500 : 2000);
		}
		else if (m_nUserStatus == USER_STATUS_SPEAKING) {
			header.setShowMask(true);
			header.stopAnim();
			header.setText("");
			// These four frames cycle every 150ms on the header while speaking.
			List<Integer> list = new ArrayList<Integer>();
			list.add(R.drawable.icon_talking);
			list.add(R.drawable.icon_talking_1);
			list.add(R.drawable.icon_talking_2);
			list.add(R.drawable.icon_talking_3);
			header.setImages(list);
			header.setIntervalTime(150);
			header.startAnim();
		}
		else if (m_nUserStatus == USER_STATUS_NOSPEAKER) {
			header.setShowMask(true);
			header.stopAnim();
			header.setText("已静音");
		}
		else if (m_nUserStatus == USER_STATUS_OFFLINE) {
			header.setShowMask(true);
			header.stopAnim();
			header.setText("已离线");
		}
	}
	
	/**
	 * A 500 tick computes remaining = start + duration − server time. Example: start 1000,
	 * duration 30, server 1020 shows "10s" with the static text. At 1025 it shows "5s", and the
	 * banner replaces the text and starts; being visible now, it is not restarted. At 1030 it
	 * shows "0s" and disables the button.
	 */
	private void onTimer(int timerID) {
		if (timerID == 500) {
			int dwEndTime  = m_dwStartTime + m_dwTime;
			int dwCurTime = MeetingMgr.getInstance().getServerTime2();
			if (dwEndTime >= dwCurTime) {
				int nShowTime = dwEndTime - dwCurTime;
				String strShowTime = String.format("%ds", nShowTime);
				
				TextView tmView = (TextView)m_View.findViewById(R.id.race_time_textview);
				tmView.setText(strShowTime.toCharArray(), 0, strShowTime.length());
				
				TextView text = (TextView)m_View.findViewById(R.id.racing_text);
				TextBannerView racingtext = (TextBannerView)m_View.findViewById(R.id.racing_text_textview);
				// Switches text only during ING and only while the banner is still hidden.
				if (m_nState == STATE_RACE_ING && racingtext.getVisibility() != View.VISIBLE) {
					if (nShowTime > 7) {
						text.setVisibility(View.VISIBLE);
						racingtext.setVisibility(View.INVISIBLE);
					}
					else {
						text.setVisibility(View.INVISIBLE);
						racingtext.setVisibility(View.VISIBLE);
						m_TextBannerView.stopViewAnimator();
						m_TextBannerView.startViewAnimator();
					}
				}
			}
			// From the end time on, every tick disables the button and greys it again.
			if (dwCurTime >= dwEndTime) {
				Button btn = (Button)m_View.findViewById(R.id.button_race);
				btn.setEnabled(false);
				btn.setTextColor(Color.rgb(153, 153, 153));
			}
		}
		if (timerID == 100) {
			
			if (m_nState == STATE_RACE_PRAISE) {  // 抢答结果（点赞状态）
				// 帧动画播放到最后一帧后，启动奖杯动画，并依次淡入星星
				int nNum = praiseAnimDrawable.getNumberOfFrames();
				// Praise work happens only once the frame animation shows its last frame. It is
				// stopped there and stays on that frame.
				if (praiseAnimDrawable.getFrame(nNum-1) == praiseAnimDrawable.getCurrent()){
					praiseAnimDrawable.stop();
					// The AnimatorSet is built lazily, once, and kept across later praises.
					if (m_praiseAnimSet == null) {
						showPraiseAnim();
					}
										
					if (m_praiseAnimSet.isRunning()) {
					} 
					else {
						// Starts the set once per praise, and never while it is already running.
						if (!m_bStartPraiseAnimSet) {
							m_praiseAnimSet.start();
							m_bStartPraiseAnimSet = true; 
						}
					}
	                  
				    	// Ticks 1 to 5 after the last frame fade in the stars in the order 3, 1,
				    	// 4, 2, 5, one per 100ms. Each star then fades itself out through
				    	// getFadeInAnimation's listener. Both trophy sets reset the counter when
				    	// they end, so the sequence replays while the state stays PRAISE.
				    	if (m_IntervalTime == 1){
				    		ImageView star3 = (ImageView) m_View.findViewById(R.id.race_star3);
				    		Animation anim = getFadeInAnimation(star3);
				    		star3.startAnimation(anim);
						}
						if (m_IntervalTime == 2){
							ImageView star1 = (ImageView) m_View.findViewById(R.id.race_star1);
							Animation anim = getFadeInAnimation(star1);
							star1.startAnimation(anim);
						}
						if (m_IntervalTime == 3){
							ImageView star4 = (ImageView) m_View.findViewById(R.id.race_star4);
							Animation anim = getFadeInAnimation(star4);
							star4.startAnimation(anim);
						}
						if (m_IntervalTime == 4){
							ImageView star2 = (ImageView) m_View.findViewById(R.id.race_star2);
							Animation anim = getFadeInAnimation(star2);
							star2.startAnimation(anim);
						}
						if (m_IntervalTime == 5){
							ImageView star5 = (ImageView) m_View.findViewById(R.id.race_star5);
							Animation anim = getFadeInAnimation(star5);
							star5.startAnimation(anim);
						}
						// The counter keeps growing past 5 with no effect until something resets
						// it.
						m_IntervalTime++;
		
		            }
			}
		}
	}
	
	// 奖杯动画
	private void showPraiseAnim() {
		// Builds the 1.5s trophy set: a rotation swing 0, 30, 0, −30, 0 together with scaling 1,
		// 1.2, 0.8. On start it swaps the background to img_praise_end; on end it chains
		// endPraiseAnim. onTimer starts it; this method does not.
		final ImageView praiseImg = (ImageView) m_View.findViewById(R.id.race_praise);
        ObjectAnimator  rotationAnimator = ObjectAnimator.ofFloat(praiseImg, "rotation", 0f, 30f, 0f, -30f, 0f);
        // 缩放动画
        ObjectAnimator  scaleXAnimator   = ObjectAnimator.ofFloat(praiseImg, "scaleX", 1f, 1.2f, 0.8f);
        ObjectAnimator  scaleYAnimator   = ObjectAnimator.ofFloat(praiseImg, "scaleY", 1f, 1.2f, 0.8f);
        // 设置动画集合
        m_praiseAnimSet = new AnimatorSet();
        m_praiseAnimSet.play(rotationAnimator).with(scaleXAnimator).with(scaleYAnimator);
        m_praiseAnimSet.setDuration(1500);
        
        m_praiseAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                praiseImg.setBackgroundResource(R.drawable.img_praise_end);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            	praiseImg.setVisibility(View.VISIBLE);
            	m_IntervalTime = 0;
                endPraiseAnim();
            }


            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
	
	// 收起动画
	private void endPraiseAnim() {
	    // Scales from 0.8 back to 1 over 1s, continuing from where showPraiseAnim ended.
	    // Afterwards it fades the trophy out 1500ms later through delayHideView.
	    final ImageView praiseImg = (ImageView) m_View.findViewById(R.id.race_praise);
	        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleX", 0.8f, 1f);
	        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleY", 0.8f, 1f);
	        final AnimatorSet animatorSet = new AnimatorSet();
	        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
	        animatorSet.setDuration(1000);
	        animatorSet.addListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationStart(Animator animator) {

	            }

	            @Override
	            public void onAnimationEnd(Animator animator) {
	            	m_IntervalTime = 0;
	                delayHideView(praiseImg, 1500);
	            }

	            @Override
	            public void onAnimationCancel(Animator animator) {

	            }

	            @Override
	            public void onAnimationRepeat(Animator animator) {

	            }
	        });
	        animatorSet.start();
    }
	
	/**
	 * Slides the view from the start to the end offsets and fades it in over 500ms. It forces the
	 * view visible, then fades it out 200ms after the end.
	 */
	private AnimatorSet getMoveInAnimatorSet(final View view, float startX, float endX
            , float startY, float endY) {

        ObjectAnimator translateXAnimaotr = ObjectAnimator.ofFloat(view, "translationX",startX, endX);
        ObjectAnimator translateYAnimaotr = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateXAnimaotr).with(translateYAnimaotr).with(alphaAnimator);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
                delayHideView(view, 200);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animatorSet;
    }

    /**
     * A 150ms decelerating fade-in. At the end it forces the view visible and schedules a fade-out
     * 50ms later, so a star flashes and then disappears.
     */
    private Animation getFadeInAnimation(final View view) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                delayHideView(view, 50);

            }
        });
        return animation;
    }

    /**
     * A 150ms fade-out. It sets INVISIBLE at the end because the alpha change does not persist.
     */
    private Animation getFadeOutAnimation(final View view) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        return animation;
    }
	
	/**
	 * Ignores a null view. When the delay elapses, the fade-out is skipped if the view is no
	 * longer visible.
	 */
	private void delayHideView(final View view, int delayedTime) {
        if (view == null) {
            return;
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getVisibility() == View.VISIBLE) {
                    Animation animation = getFadeOutAnimation(view);
                    view.startAnimation(animation);
                }
            }
        }, delayedTime);
    }

	
	/**
	 * Hides the soft keyboard and closes dialogs before showing the layer. It sets the flag that
	 * onStartRace reads on a repeated start.
	 */
	public void showLayer() {
		iMeetingApp.getInstance().hideSoftInput();
		
		iMeetingApp.getInstance().endAllDialogs();
		m_bShowlayter = true;
		
		m_pIMainActivity.showNotify(2, null);
		
		MaskViewMgr.getInstance().showLayer(m_View);
	}
	
	private void hideLayer() {
		MaskViewMgr.getInstance().hideLayer(m_View);
	}


	/**
	 * Handles broadcast codes 1, 3 and 13; any other code is ignored. Codes 1 and 3 redraw the
	 * matching racer slot and the selected card; code 13 reacts to status-bit changes of the
	 * selected user. The status is re-checked only in SELECTED or PRAISE state.
	 */
	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		if (uMessage == 1) {
			// Code 1 resolves the web ID, then stamps the user ID into racer entries with that web
			// ID before comparing. A racer whose mapping arrived late thus gets the ID and a
			// redraw. The loop stops at the first entry whose dwUserID matches.
			int dwUserID = wParam;
			long lwebUserID = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
			for (int i = 0; i < m_RaceUserList.size(); ++i) {
				LocalAttendeeInfo userinfo = m_RaceUserList.get(i);
				if (userinfo.ullWebID == lwebUserID) {
					userinfo.dwUserID = dwUserID;
					m_RaceUserList.set(i, userinfo);
				}
				if (dwUserID == userinfo.dwUserID) {
					RelativeLayout layout = getLayoutByIndex(i);
					showUser(layout, userinfo, null);
					break;
				}
			}
			
			// The selected user gets the same late ID stamping before the card is redrawn.
			if (lwebUserID == m_SelectUser.ullWebID) {
				m_SelectUser.dwUserID = dwUserID;
			}
			if (dwUserID == m_SelectUser.dwUserID) {
				showRaceSelected(m_SelectUser);
			}
			if ((m_nState != STATE_RACE_SELECTED) && (m_nState != STATE_RACE_PRAISE)) {
				return;
			}
			checkUserStatus();
		}
		else if (uMessage == 3) {
			// Code 3 does no ID mapping and matches on the dwUserID already stored.
			int dwUserID = wParam;
			for (int i = 0; i < m_RaceUserList.size(); ++i) {
				LocalAttendeeInfo userinfo = m_RaceUserList.get(i);
				if (dwUserID == userinfo.dwUserID) {
					RelativeLayout layout = getLayoutByIndex(i);
					showUser(layout, userinfo, null);
					break;
				}
			}
			
			if (dwUserID == m_SelectUser.dwUserID) {
				showRaceSelected(m_SelectUser);
			}
			if ((m_nState != STATE_RACE_SELECTED) && (m_nState != STATE_RACE_PRAISE)) {
				return;
			}
			checkUserStatus();
		}
		else if (uMessage == 13) {
			int dwUserID = wParam;
			if (dwUserID == m_SelectUser.dwUserID) {
				// For code 13, Obj is cast to UserStatusChange.
				UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
				boolean bNewHasAudioDevice = (USC.dwStatus & 0x40) == 0x40;
				boolean bOldHasAudioDevice = (USC.dwOldStatus & 0x40) == 0x40;
				boolean bNewAudioOpened = (USC.dwStatus & 1) == 1;
				boolean bOldAudioOpened = (USC.dwOldStatus & 1) == 1;
				boolean bNewHasVideoDevice = (USC.dwStatus & 4) == 4;
				boolean bOldHasVideoDevice = (USC.dwOldStatus & 4) == 4;
				boolean bNewVideoOpened = (USC.dwStatus & 2) == 2;
				boolean bOldVideoOpened = (USC.dwOldStatus & 2) == 2;
				// Re-checks only if one of bits 0x40, 1, 4 or 2 differs between the old and new
				// status. Changes to other bits are ignored.
				if ((bNewHasAudioDevice != bOldHasAudioDevice) || (bNewAudioOpened != bOldAudioOpened) 
						|| (bNewHasVideoDevice != bOldHasVideoDevice) || (bNewVideoOpened != bOldVideoOpened)) {
					if ((m_nState == STATE_RACE_SELECTED) || (m_nState == STATE_RACE_PRAISE)) {
						checkUserStatus();
					}
				}
			}
		}
	}
}
