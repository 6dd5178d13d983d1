/*
 * Drives the random attendee pick overlay. Incoming round events move m_nState through INIT, ING
 * (rolling), RESULT, SELECTED and PRAISE, and adjustUI swaps the visible panels to match. A
 * java.util.Timer posts message 300 every 300 ms and message 100 every 100 ms to a Handler, so
 * onTimer runs on that Handler's thread. The 300 tick slides candidate avatars across four reused
 * slot layouts and, once the result queue drains, moves to SELECTED; the 100 tick plays ribbon and
 * star effects keyed off the shared counter m_IntervalTime. For the picked user, m_nUserStatus
 * walks a chain of delayed Handler posts from prepare to check to connecting to speaking, and
 * SyncMgr broadcasts re-run that check when the user joins, leaves or changes device status;
 * initOnCreate must run first because the rest reads m_View and m_pIMainActivity.
 */
package pelbezo.imeeting.viewcontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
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
import pelbezo.common.BaseActivity;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SelectAttendeeMgr;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.VPSoundEffectPlayerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.SelectAttendeePDU;

public class SelectAttendeeRandomViewController implements SyncMgr.IMsgStation {
	
	private IMainActivity m_pIMainActivity = null;
	private View m_View = null;
	private ViewGroup m_ViewBox = null;
	
	/**
	 * Candidates from onRandomUserList; while rolling, getNextAnimateUser copies them into
	 * m_AnimateUserList each time that queue empties, so the roll cycles through them
	 * indefinitely.
	 */
	private ArrayList<LocalAttendeeInfo> m_RandomUserList = new ArrayList<LocalAttendeeInfo>();	//选人数组
	/**
	 * Queue consumed from the front, one entry per 300 ms tick; in RESULT it holds the short
	 * scripted sequence built by onRandomUserResult and is not refilled.
	 */
	private ArrayList<LocalAttendeeInfo> m_AnimateUserList = new ArrayList<LocalAttendeeInfo>();	//点名数组
	/**
	 * Layout IDs of the four avatar slots, filled in initOnCreate; animateUser picks them
	 * round-robin.
	 */
	private ArrayList<Integer> m_UserHeader = new ArrayList<Integer>();	//点名列表
	/**
	 * Incremented before use, so the first animated slot is index 1 (user_2), then 2, 3, 0 and so
	 * on.
	 */
	private int m_nHeaderIndex = 0;
	
	/**
	 * Start time of the last round that reached startTimer; onStartRandom compares it to decide
	 * whether to keep the previous fold state.
	 */
	private int m_dwStartTime = 0;
	
	private int m_nState = STATE_RANDOM_INIT;	//随机点名的状态
	
	/**
	 * Length of the result queue when it was built (3 for any non-empty result), used to shorten
	 * each successive slide.
	 */
	private int m_dwResultNum = 0;
	private LocalAttendeeInfo m_SelectUser = new LocalAttendeeInfo();	//当前被点中的用户信息
	
	/**
	 * Whether the overlay should be showing; cleared by the fold button and by cleanRandom(false),
	 * kept by cleanRandom(true).
	 */
	boolean m_bShowlayter = false;
	
	/**
	 * Tick count of the last accepted fold-button press, for the 1000 ms debounce.
	 */
	private int m_nLastPackupTime = 0;
	/**
	 * Zero means not yet set; once the result queue is empty, the 300 ms tick waits 1000 ms past
	 * this value before switching to SELECTED.
	 */
	private int m_nStopAnimateStart= 0;	//停止动画的的时间
	private TextBannerView m_TextBannerView;	//文字播放
	/**
	 * Counts 100 ms ticks since its last reset to 0; ribbons (SELECTED) and stars (PRAISE) fire
	 * only while it equals 1 to 5, so only in the first moments after a reset.
	 */
	private int m_IntervalTime = 0;	//动画步数
	/**
	 * Keeps m_praiseAnimSet from starting more than once per praise; reset by showRandomSelected.
	 */
	private boolean m_bStartPraiseAnimSet = false;
	
	//状态
	public static int STATE_RANDOM_INIT = 1;
	/**
	 * Overlay states, in the order a round normally passes through them.
	 */
	public static int STATE_RANDOM_ING = 2;
	public static int STATE_RANDOM_RESULT = 3;
	public static int STATE_RANDOM_SELECTED = 4;
	public static int STATE_RANDOM_PRAISE = 5;
	
	/**
	 * Connection states of the picked user, set by setUserStatus and checkUserStatus.
	 */
	public static int USER_STATUS_NULL = 0;
	public static int USER_STATUS_PREPARECONNECT = 1;	//准备连麦
	public static int USER_STATUS_CHECKCONNECT = 2;
	public static int USER_STATUS_CONNECTING = 3;	//连麦中
	public static int USER_STATUS_SPEAKING = 4;	//可以说话
	public static int USER_STATUS_NOSPEAKER = 5;	//静音
	public static int USER_STATUS_OFFLINE = 6;	//离线
	
	private int m_nUserStatus = USER_STATUS_NULL;
	private AnimationDrawable m_praiseAnimDrawable;	//点赞动画
	/**
	 * Created by showPraiseAnim on the first praise and reused for later ones.
	 */
	private AnimatorSet m_praiseAnimSet;	//点赞动画集合

	/**
	 * Tick time of the last call sound; 0 until the first one and again after leaveMeeting, which
	 * makes the next sound count as a first call.
	 */
	private long m_nLastPlaySoundTime = 0;
	
	/**
	 * Pops the front of m_AnimateUserList, refilling it from m_RandomUserList first when rolling
	 * and empty. When nothing is left it returns a fresh LocalAttendeeInfo with ullWebID 0, which
	 * onTimer treats as no user to show; outside ING an empty queue stays empty.
	 */
	public LocalAttendeeInfo getNextAnimateUser() {
		LocalAttendeeInfo InfoResult = new LocalAttendeeInfo();
		
		if (m_nState == STATE_RANDOM_ING && m_AnimateUserList.size() == 0) {	//初始化开始
			m_AnimateUserList.addAll(m_RandomUserList);	//添加随机列表到动画列表
		}
		
		if (m_AnimateUserList.size() != 0) {	//动画列表不为空
			InfoResult = m_AnimateUserList.get(0);
			m_AnimateUserList.remove(0);
		}
		
		return InfoResult;
	}
	
	/**
	 * Local copy of one attendee; ullWebID 0 marks an empty entry. dwUserID is resolved through
	 * UserMgr when filled and can be rebound in onBroadMessage when the user joins.
	 */
	public class LocalAttendeeInfo {
		public String strNickName = new String();	//昵称
		public long ullWebID = 0;	//ID
		public int dwUserID = 0;
		
		public void setUserInfo(SelectAttendeePDU.AttendeeInfo info) {
			ullWebID = info.ullWebID;
			strNickName = info.strNickName;
			dwUserID = UserMgr.getInstance().getUserIDByWebUserID(ullWebID);
		}
	}
	
	/*
	 * 动画效果
	 */
	private void animateUser(LocalAttendeeInfo userinfo, float toXDelta, long duration) {
		
		//界面暂停时不做动画
		BaseActivity mainActivity = (BaseActivity) iMeetingApp.getInstance().getMainActivity();
		// Returning here also leaves m_nHeaderIndex unchanged, so the round-robin resumes where it
		// stopped.
		if(null != mainActivity && mainActivity.isPause()) {
			return;
		}
		
		m_nHeaderIndex++;
		// Round-robin over the four slots; during ING the ticks are 300 ms apart and each slide
		// lasts 1200 ms, so a slot's slide ends just as the slot is reused.
		Integer nHeader = m_UserHeader.get(m_nHeaderIndex % m_UserHeader.size());
		
		//显示用户
		RelativeLayout layout = (RelativeLayout)m_View.findViewById(nHeader);
		showUser(userinfo, layout, null);
		
		// Drops the slot's previous slide, which fillAfter had kept at its end offset, so the new
		// one starts from the layout position.
		layout.clearAnimation();
		
		// Horizontal move only, from 0 to toXDelta; onTimer passes a negative value, so avatars
		// slide left.
		Animation translateAnim = new TranslateAnimation(0.0f, toXDelta, 0.0f, 0.0f);
		translateAnim.setDuration(duration);
		translateAnim.setInterpolator(new LinearInterpolator());
		
		//执行完成后，保持最终位置
		translateAnim.setFillAfter(true);
		
		translateAnim.setAnimationListener(new Animation.AnimationListener(){	//设置监听事件
			
			public void onAnimationEnd(Animation animation) {	//动画结束
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}			
			
			public void onAnimationStart(Animation animation) {	//动画开始
			}
		});
		
		layout.startAnimation(translateAnim);
	}
	
	//停止定时器
	public void stopTimer() {
		// Cancelling the Timer discards its scheduled tasks; nulling the handler makes it reject
		// messages already queued, because handleMessage checks that it is still the current
		// m_RandomTimeoutHandler.
		if(m_RandomTimer != null) {
			m_RandomTimer.cancel();
			m_RandomTimer = null;
		}
		
		if (null != m_RandomTimerTask) {
			m_RandomTimerTask.cancel();
			m_RandomTimerTask = null;
		}
		
		if (null != m_RandomTimerTaskAnim) {
			m_RandomTimerTaskAnim.cancel();
			m_RandomTimerTaskAnim = null;
		}
		
		if (null != m_RandomTimeoutHandler) {
			m_RandomTimeoutHandler = null;
		}
	}
	
	//开始定时器
	public void startTimer() {
		// Tears down any previous timer first, so only one pair of tasks posts messages at a time.
		stopTimer();
		
		if(m_RandomTimer != null) {
			m_RandomTimer.cancel();
			m_RandomTimer = null;
		}
		
		if(m_RandomTimer == null) {
			m_RandomTimer = new Timer();
		}
		
		// Created on the calling thread's looper, so onTimer runs on that thread even though the
		// TimerTasks run on the Timer's own thread.
		m_RandomTimeoutHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Drops messages that reach a handler already replaced by a later startTimer or
				// nulled by stopTimer.
				if (this != m_RandomTimeoutHandler) {
					return;
				}
				
				onTimer(msg.what);
			}
		};
		
		if(m_RandomTimerTask == null) {	//选人列表定时器
			m_RandomTimerTask = new TimerTask(){				
				public void run() {
					Message message= new Message();      
		            message.what = 300;
		            // Read into a local once, since stopTimer can null the field on another thread
		            // between the check and the send.
		            Handler handler = m_RandomTimeoutHandler;
		            if (null != handler) {
		            	handler.sendMessage(message);
		            }
					}     
		        };
		        
		    // First roll tick at once, then every 300 ms.
		    m_RandomTimer.schedule(m_RandomTimerTask, 0, 300);	//300毫秒
		}
	        
	    if (null == m_RandomTimerTaskAnim) {	//彩带和点赞动画定时器
	    	m_RandomTimerTaskAnim = new TimerTask() {
	    		public void run() {
	    			Message message = new Message();
	    			message.what = 100;
	    			Handler handler = m_RandomTimeoutHandler;
	    			if (null != handler) {
	    				handler.sendMessage(message);
	    			}
	    		}
	    	};
	        
	        // Effects tick starts after 100 ms and repeats every 100 ms.
	        m_RandomTimer.schedule(m_RandomTimerTaskAnim, 100, 100);	//100毫秒
	    }
	}
	
	/**
	 * Reacts to three SyncMgr broadcasts in which wParam carries the user ID; other message codes
	 * are ignored. The picked user's panel is redrawn on join and on leave, and the connection
	 * check runs only once the pick is shown (SELECTED or PRAISE).
	 */
	@Override 
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		if (uMessage == 1) {	//有成员进入会议
			int dwUserID = wParam;
			long lwebUserID = UserMgr.getInstance().getWebUserIDByUserID(dwUserID);
			
			// Rebinds the picked user's session ID from the web ID, so a user who joins under a
			// new session ID is still matched by the checks below.
			if (lwebUserID == m_SelectUser.ullWebID) {
				m_SelectUser.dwUserID = dwUserID;
			}
			
			if (dwUserID == m_SelectUser.dwUserID) {
				showRandomSelected();
			}
			
			//连麦检查
			if (m_nState == STATE_RANDOM_SELECTED || m_nState == STATE_RANDOM_PRAISE){
				checkUserStatus();
			}
		} else if (uMessage == 3) {	//成员离开会议
			int dwUserID = wParam;
			
			if (dwUserID == m_SelectUser.dwUserID) {
				showRandomSelected();
			}
			
			//连麦检查
			if (m_nState == STATE_RANDOM_SELECTED || m_nState == STATE_RANDOM_PRAISE){
				checkUserStatus();
			}
		} else if (uMessage == 13) { //成员状态改变
			int dwUserID = wParam;
			
			if (dwUserID == m_SelectUser.dwUserID) {
				UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange) Obj;
				
				// Only a change in one of these four status bits (0x40, 1, 4, 2) between old and
				// new status triggers a re-check; changes to other bits are ignored.
				boolean bNewHasAudioDevice = (USC.dwStatus & 0x40) == 0x40;
				boolean bOldHasAudioDevice = (USC.dwOldStatus & 0x40) == 0x40;
				
				boolean bNewAudioOpened = (USC.dwStatus & 1) == 1;
				boolean bOldAudioOpened = (USC.dwOldStatus & 1) == 1;

				boolean bNewHasVideoDevice = (USC.dwStatus & 4) == 4;
				boolean bOldHasVideoDevice = (USC.dwOldStatus & 4) == 4;

				boolean bNewVideoOpened = (USC.dwStatus & 2) == 2;
				boolean bOldVideoOpened = (USC.dwOldStatus & 2) == 2;
				
				
				if (bNewHasAudioDevice != bOldHasAudioDevice ||
					bNewAudioOpened != bOldAudioOpened ||
				bNewHasVideoDevice != bOldHasVideoDevice ||
				bNewVideoOpened != bOldVideoOpened 
						) {
					if (m_nState == STATE_RANDOM_SELECTED|| m_nState == STATE_RANDOM_PRAISE) {
						checkUserStatus();
					}
				}
			}
		}
	}
	
	//定时器
	private void onTimer(int timerID) {
		
		// Roll tick: shows the next queued user, or, once the queue is exhausted in RESULT, waits
		// and then switches to SELECTED.
		if (timerID == 300) {	//选人列表滚动
			LocalAttendeeInfo userinfo = getNextAnimateUser();
			
			if (userinfo.ullWebID != 0) {	//有需要滚动显示的用户
				int nDip = 360;
				int nDuration = 1200;
				
				if (m_nState == STATE_RANDOM_RESULT) {
					// Each result slide is shorter, so the last one stops near the slot. With
					// m_dwResultNum 3, the first pop leaves 2, giving 360 - 80 - 30 = 250 dip over
					// about 825 ms; the next is 170 dip (about 561 ms) and the last 90 dip (about
					// 297 ms).
					nDip = 360 - (m_dwResultNum - m_AnimateUserList.size()) * 80 - 30;
					nDuration = (int) (nDip * 3.3);
				}

				animateUser(userinfo, -VPUtils.dip2px(nDip), nDuration);
			} else {
				if (m_nState == STATE_RANDOM_RESULT) {
					// Stamped on the first tick that finds nothing left, unless showLayer already
					// set it, so the 1000 ms pause counts from there.
					if (m_nStopAnimateStart == 0) {
						m_nStopAnimateStart = VPUtils.getTickCount();
					}
					
					if (m_AnimateUserList.isEmpty() && m_nStopAnimateStart != 0) {	//如果点名结束，动画播放成功
						if (VPUtils.getTickCount() - m_nStopAnimateStart > 1000) {
							// adjustUI runs first, so the panel and state are already SELECTED
							// when the status chain starts with PREPARECONNECT; because the state
							// leaves RESULT here, this branch fires only once.
							adjustUI(STATE_RANDOM_SELECTED);
							setUserStatus(USER_STATUS_PREPARECONNECT);
						}
					}
				}
			}
		}
		
		if (timerID == 100) {	//小彩带定时器
			// Ribbons play only while the picked user is still being connected;
			// setUserStatus(PREPARECONNECT) reset m_IntervalTime to 0, so the five ribbons enter
			// on successive ticks, 100 ms apart.
			if (m_nState == STATE_RANDOM_SELECTED &&
					(m_nUserStatus == USER_STATUS_PREPARECONNECT || m_nUserStatus == USER_STATUS_CHECKCONNECT || m_nUserStatus == USER_STATUS_CONNECTING)) {
				float startX = 0, endX = 0, startY = 0, endY = 0;
				
				if (m_IntervalTime == 1) {
					ImageView ribbon1 = (ImageView) m_View.findViewById(R.id.random_ribbon1);
					startX = VPUtils.dip2px(20);
					startY = VPUtils.dip2px(10);
					
					// Start offsets differ per ribbon, and their signs choose the side it flies in
					// from; every ribbon ends at translation 0.
					AnimatorSet animation	= getMoveInAnimatorSet(ribbon1, -startX, endX, startY, endY);
					animation.start();
				}
				
				if (m_IntervalTime == 2) {
					ImageView ribbon2 = (ImageView) m_View.findViewById(R.id.random_ribbon2);
					startX = VPUtils.dip2px(20);
					startY = VPUtils.dip2px(10);
					
					AnimatorSet animation	= getMoveInAnimatorSet(ribbon2, startX, endX, startY, endY);
					animation.start();
				}
				
				if (m_IntervalTime == 3) {
					ImageView ribbon3 = (ImageView) m_View.findViewById(R.id.random_ribbon3);
					startX = VPUtils.dip2px(10);
					startY = VPUtils.dip2px(20);
					
					AnimatorSet animation	= getMoveInAnimatorSet(ribbon3, -startX, endX, -startY, endY);
					animation.start();
				}
				
				if (m_IntervalTime == 4) {
					ImageView ribbon4 = (ImageView) m_View.findViewById(R.id.random_ribbon4);
					startX = VPUtils.dip2px(50);
					startY = VPUtils.dip2px(20);
					
					AnimatorSet animation	= getMoveInAnimatorSet(ribbon4, startX, endX, -startY, endY);
					animation.start();
				}
				
				if (m_IntervalTime == 5) {
					ImageView ribbon5 = (ImageView) m_View.findViewById(R.id.random_ribbon5);
					startX = VPUtils.dip2px(30);
					startY = VPUtils.dip2px(40);
					
					AnimatorSet animation	= getMoveInAnimatorSet(ribbon5, -startX, endX, startY, endY);
					animation.start();
				}
				
				m_IntervalTime++;
			}
			
			// Waits until the frame animation started by showRandomSelected reaches its last
			// frame, then starts the thumb animator and fades the stars in, one per tick, in the
			// order 3, 1, 4, 2, 5.
			if(m_nState == STATE_RANDOM_PRAISE) {
				
				int nNum = m_praiseAnimDrawable.getNumberOfFrames();
				if(m_praiseAnimDrawable.getFrame(nNum-1) == m_praiseAnimDrawable.getCurrent()) {
					
					m_praiseAnimDrawable.stop();
					
					// Built only on the first praise; later praises reuse the same AnimatorSet.
					if(null == m_praiseAnimSet) {
						showPraiseAnim();
					}	
					
					// The flag stops the set from starting again after it ends while the state is
					// still PRAISE.
					if(!m_praiseAnimSet.isRunning() && !m_bStartPraiseAnimSet) {
						m_praiseAnimSet.start();
						m_bStartPraiseAnimSet = true;
					}
					
					if(m_IntervalTime == 1) {
						ImageView star3 = (ImageView) m_View.findViewById(R.id.random_star3);
						Animation anim = getFadeInAnimation(star3);
						star3.startAnimation(anim);
					}
					
					if(m_IntervalTime == 2) {
						ImageView star1 = (ImageView) m_View.findViewById(R.id.random_star1);
						Animation anim = getFadeInAnimation(star1);
						star1.startAnimation(anim);
					}
					
					if(m_IntervalTime == 3) {
						ImageView star4 = (ImageView) m_View.findViewById(R.id.random_star4);
						Animation anim = getFadeInAnimation(star4);
						star4.startAnimation(anim);
					}
					
					if(m_IntervalTime == 4) {
						ImageView star2 = (ImageView) m_View.findViewById(R.id.random_star2);
						Animation anim = getFadeInAnimation(star2);
						star2.startAnimation(anim);
					}
					
					if(m_IntervalTime == 5) {
						ImageView star5 = (ImageView) m_View.findViewById(R.id.random_star5);
						Animation anim = getFadeInAnimation(star5);
						star5.startAnimation(anim);
					}
					
					m_IntervalTime++;
				}
			}
		}
	}
	
	//戳动画
	private void showLightAnim() {
		// Plays the light frame animation for the PREPARECONNECT step and stops it after 1800 ms.
		ImageView lightImg = (ImageView) m_View.findViewById(R.id.random_light);
		lightImg.setBackgroundResource(R.anim.vp_sjxr_light_anim);
		final AnimationDrawable animation = (AnimationDrawable) lightImg.getBackground();
		animation.start();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (animation != null) {
					animation.stop();
				}
			}
		}, 1800 * 1);
	}
	
	//点赞动画
	private void showPraiseAnim() {
		// Builds, but does not start, a 1500 ms thumb wobble: rotation swings to +30 and -30
		// degrees while both scales go 1.0 to 1.2 to 0.8. onTimer starts it, and its end chains
		// into endPraiseAnim, which brings the scale back to 1.0.
		final ImageView praiseImg = (ImageView) m_View.findViewById(R.id.random_praise);
		
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(praiseImg, "rotation", 0f, 30f, 0f, -30f, 0f);
		
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleX", 1.0f, 1.2f, 0.8f);
		
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleY", 1.0f, 1.2f, 0.8f);
		
		m_praiseAnimSet = new AnimatorSet();
		m_praiseAnimSet.play(rotationAnimator).with(scaleXAnimator).with(scaleYAnimator);
		
		m_praiseAnimSet.setDuration(1500);
		
		m_praiseAnimSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				// Swaps the frame-animation background for the static end image during the wobble.
				praiseImg.setBackgroundResource(R.drawable.img_praise_end);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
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
		});
	}
	
	//点赞动画结束
	private void endPraiseAnim() {
		// Scales back from 0.8 to 1.0 over 1000 ms, then fades the thumb out 1500 ms later.
		final ImageView praiseImg = (ImageView) m_View.findViewById(R.id.random_praise);
		
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleX", 0.8f, 1.0f);
		
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(praiseImg, "scaleY", 0.8f, 1.0f);
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(scaleXAnimator).with(scaleYAnimator);
		
		animatorSet.setDuration(1000);
		
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				m_IntervalTime = 0;
				delayHideView(praiseImg, 1500);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		
		animatorSet.start();
	}
	
	/**
	 * Slides the view from (startX, startY) to (endX, endY) while fading it in over 500 ms; when
	 * that ends, the view stays for 200 ms and then fades out through delayHideView.
	 */
	private AnimatorSet getMoveInAnimatorSet(final View view, float startX, float endX, float startY, float endY) {
		// 移动动画
		ObjectAnimator translateXAnimaotr = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
		ObjectAnimator translateYAnimaotr = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
		
		// 透明度动画
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		
		// 动画集合
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(translateXAnimaotr).with(translateYAnimaotr).with(alphaAnimator);
		
		animatorSet.setDuration(500);
		animatorSet.addListener(new Animator.AnimatorListener(){
			
			public void onAnimationEnd(Animator animation) {	//动画结束
				view.clearAnimation();
				view.setVisibility(View.VISIBLE);
				delayHideView(view, 200);
			}
			
			public void onAnimationRepeat(Animator animation) {
			}			
			
			public void onAnimationStart(Animator animation) {	//动画开始
				view.setVisibility(View.VISIBLE);
			}
			
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		return animatorSet;
	}
	
	//渐显动画
	private Animation getFadeInAnimation(final View view) {
		// 150 ms decelerating fade-in; the view then shows for 50 ms before delayHideView fades it
		// out over 150 ms, so each star flashes for about 350 ms in all.
		Animation fade = new AlphaAnimation(0f, 1.0f);
		fade.setInterpolator(new DecelerateInterpolator());
		fade.setDuration(150);
		
		fade.setAnimationListener(new Animation.AnimationListener() {
			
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
		return fade;
	}
	
	//渐隐动画
	private Animation getFadeOutAnimation(final View view) {
		// Fade-out counterpart; INVISIBLE rather than GONE keeps the view's layout space.
		Animation fade = new AlphaAnimation(1f, 0.0f);
		fade.setInterpolator(new DecelerateInterpolator());
		fade.setDuration(150);
		
		fade.setAnimationListener(new Animation.AnimationListener() {
			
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
		return fade;
	}
	
	//延时隐藏消失
	private void delayHideView(final View view, int delayedTime) {
		// Fades out only if the view is still VISIBLE when the delay expires, so a view already
		// hidden is not animated again.
		if (view != null) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					//隐藏
					if (view.getVisibility() == View.VISIBLE) {
						Animation animation = getFadeOutAnimation(view);
						view.startAnimation(animation);
					}
				}
			}, delayedTime);
		}
	}
	
	
	/*
	 * --------------------------------------------------------
	 * 返回消息函数
	 * --------------------------------------------------------
	 */
	//开始
	public void onStartRandom(final int dwStartTime ) {	
		// Resets the overlay for a new round. Only users whose role has bit 2 set go on to show
		// the overlay and start the timer, 50 ms later and only if SelectAttendeeMgr still reports
		// a random round; others get the reset UI only.
		m_RandomUserList.clear();
		
		adjustUI(STATE_RANDOM_INIT);	//选人初始化
		
		//opt choice
		short wRole = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
		if ((wRole & 2) == 2) {

			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (SelectAttendeeMgr.getInstance().isRandom()) {
						boolean bShowlayter = true;
						// With the same start time as the last round, as happens after
						// cleanRandom(true) left it in place, the earlier choice is kept, so a
						// user who folded the overlay does not see it again; a new start time
						// always shows it.
						if (m_dwStartTime == dwStartTime) {
							bShowlayter = m_bShowlayter;
						}
						
						if (bShowlayter) {
							Activity activity = m_pIMainActivity.getActivity();
							if (activity instanceof MainActivity 
									&& ((MainActivity)activity).isFullScreenMode()) {
								
								((MainActivity)activity).exitFullScreen();
							}
							
							showLayer();
						}
						
						m_dwStartTime = dwStartTime;
						
						startTimer();
					}
				}
			},50);
		} 
	}
	//选人列表
	public void onRandomUserList(final ArrayList<SelectAttendeePDU.AttendeeInfo> RandomUserList) {	//随机列表
		// Switches to rolling and appends the candidates; only onStartRandom and cleanRandom clear
		// the list, so a second call adds to it.
		adjustUI(STATE_RANDOM_ING);
		
		for (int i = 0; i < RandomUserList.size(); ++i) {
			SelectAttendeePDU.AttendeeInfo info = RandomUserList.get(i);
			
			LocalAttendeeInfo lInfo = new LocalAttendeeInfo();
			lInfo.ullWebID = info.ullWebID;
			lInfo.strNickName = info.strNickName;
			
			//LocalAttendeeInfo to dwUserID
			lInfo.dwUserID = UserMgr.getInstance().getUserIDByWebUserID(lInfo.ullWebID);
			
			m_RandomUserList.add(lInfo);
		}
	}
	//点名结果
	public void onRandomUserResult(final ArrayList<SelectAttendeePDU.AttendeeInfo> RandomSelectUser) {
		
		// Only a result that arrives while rolling gets the slowing slide sequence; otherwise the
		// state jumps straight to RESULT with the selected panel shown, and the empty queue lets
		// the next roll tick start the 1000 ms pause.
		if (m_nState != STATE_RANDOM_ING) {
			adjustUI(STATE_RANDOM_RESULT);
		} else {
			// Clearing the queue and leaving ING stops getNextAnimateUser from refilling it with
			// candidates.
			m_AnimateUserList.clear();
			m_nState = STATE_RANDOM_RESULT;
			
			// An empty result returns before m_SelectUser is set, though the state is already
			// RESULT.
			if (RandomSelectUser.isEmpty()) {
				return;
			}
			
			// The queue gets three entries: one result plays A, A, A; two play B, A, B; three or
			// more play B, A, C, using only the first three.
			if (RandomSelectUser.size() == 1) {
				LocalAttendeeInfo lInfo = new LocalAttendeeInfo();
				lInfo.setUserInfo(RandomSelectUser.get(0));
				m_AnimateUserList.add(lInfo);
				m_AnimateUserList.add(lInfo);
				m_AnimateUserList.add(lInfo);
			} else if (RandomSelectUser.size() == 2) {
				LocalAttendeeInfo lInfo1 = new LocalAttendeeInfo();
				lInfo1.setUserInfo(RandomSelectUser.get(0));
				
				LocalAttendeeInfo lInfo2 = new LocalAttendeeInfo();
				lInfo2.setUserInfo(RandomSelectUser.get(1));
				
				m_AnimateUserList.add(lInfo2);
				m_AnimateUserList.add(lInfo1);
				m_AnimateUserList.add(lInfo2);
			} else {
				LocalAttendeeInfo lInfo1 = new LocalAttendeeInfo();
				lInfo1.setUserInfo(RandomSelectUser.get(0));
				
				LocalAttendeeInfo lInfo2 = new LocalAttendeeInfo();
				lInfo2.setUserInfo(RandomSelectUser.get(1));
				
				LocalAttendeeInfo lInfo3 = new LocalAttendeeInfo();
				lInfo3.setUserInfo(RandomSelectUser.get(2));
				
				m_AnimateUserList.add(lInfo2);
				m_AnimateUserList.add(lInfo1);
				m_AnimateUserList.add(lInfo3);
			}
			
			// Always 3 here; this is the base for the slide-length formula in onTimer.
			m_dwResultNum = m_AnimateUserList.size();
		}
		
		// The first result entry becomes the picked user, whichever entry the slide sequence ends
		// on.
		if (RandomSelectUser.size() > 0) {
			m_SelectUser.setUserInfo(RandomSelectUser.get(0));
			
			showRandomSelected();
		}
	}

	//点赞
	public void onRandomAttendeeGoodAnswer() {
		// Sets PRAISE directly without adjustUI, so the selected panel stays as it is, and
		// showRandomSelected starts the praise frame animation that onTimer follows.
		m_nState = STATE_RANDOM_PRAISE;
		
		showRandomSelected();
		
		VPSoundEffectPlayerMgr.getInstance().playSound(5);
	}
	/*
	 * --------------------------------------------------------
	 * 返回消息函数
	 * --------------------------------------------------------
	 */
	public void onEndRandom(Map<String, String> strBackup_Info) {	//结束
		
		// A full reset rather than a reconnect, so the start time is cleared and the next
		// onStartRandom always shows the overlay.
		cleanRandom(false);
		
		if (m_pIMainActivity != null) {
			m_pIMainActivity.getDownToolViewController().setToolBtnSelectAttendeeShowHide(false);
		}
		
		String strValue = strBackup_Info.get("sn");
		if (strValue != null
				&& strValue.equals("1")) {
			
			m_pIMainActivity.showNotify(1, null);
		}
	}
	/*
	 * 初始化
	 */
	public void initOnCreate(View Module_MainView) {
		// Binds m_View (which starts hidden) and the owning activity, then registers the four slot
		// IDs in round-robin order, the banner texts, the fold button and the SyncMgr subscription
		// that leaveMeeting undoes.
		m_View = Module_MainView;
		m_View.setVisibility(View.INVISIBLE);
		
		m_ViewBox = (ViewGroup)Module_MainView.getParent();
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		
		//用户列表
		m_UserHeader.add(R.id.user_1);
		m_UserHeader.add(R.id.user_2);
		m_UserHeader.add(R.id.user_3);
		m_UserHeader.add(R.id.user_4);
		
		List<String> textList = new ArrayList<String>();
		textList.add("快选我，快选我~");
		textList.add("emmm~  上天保佑~");
		textList.add("嘟声后，才可与老师通话哦~");
		
		m_TextBannerView = (TextBannerView) m_View.findViewById(R.id.random_text_textview);
		m_TextBannerView.setDatas(textList);
		m_TextBannerView.stopViewAnimator();	//重置状态
		
		//click event
		setClickListen(R.id.button_random_packup, m_View);
		
		m_View.setClickable(true);	//将事件拦截，不向下传递
		
		SyncMgr.getInstance().registerMsgStation(this);
	}
	
	public void leaveMeeting() {
		// With the sound time at 0, the next connecting step for the local user uses the longer
		// first-call delays.
		m_nLastPlaySoundTime = 0;
		SyncMgr.getInstance().unRegisterMsgStation(this);
	}
	
	public void cleanRandom(boolean bReconn) {
		// Returns to INIT, stops both timer tasks and the avatar animation, and hides the layer.
		// With bReconn true, the start time and fold flag survive, so an onStartRandom with the
		// same start time keeps whether the overlay was showing.
		m_nStopAnimateStart = 0;
		
		m_RandomUserList.clear();
		m_AnimateUserList.clear();
		m_SelectUser.ullWebID = 0;
		m_SelectUser.strNickName = "";
		
		adjustUI(STATE_RANDOM_INIT);
		
		stopTimer();
		
		//停止头像动画
		CircleImageView header = (CircleImageView) m_View.findViewById(R.id.circleImageView);
		header.stopAnim();
		
		hideLayer();
		
		if (!bReconn) {
			m_dwStartTime = 0;
			m_bShowlayter = false;
		}
	}
	
	/**
	 * Only the fold button is wired, so the switch has a single case.
	 */
	private void setClickListen (int id, View nView) {
		Button btn = (Button)nView.findViewById(id);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.button_random_packup:
					onBtnClickRandomPackup();
					break;
				}
			}
		});
	}
	
	private void onBtnClickRandomPackup() {	//收起随机选人界面
		//防止重复点击
		int nPackupTime = VPUtils.getTickCount();
		// Presses within 1000 ms of the last accepted one are ignored; folding only hides the
		// layer, leaving the state and timer tasks running.
		if (nPackupTime - m_nLastPackupTime >= 1000) {
			m_nLastPackupTime = nPackupTime;
			//显示下工具栏的选人按钮
			if (null != m_pIMainActivity) {
				m_pIMainActivity.getDownToolViewController().setToolBtnSelectAttendeeShowHide(true);
			}
			
			m_bShowlayter = false;
			
			hideLayer();
			
			VPLog.logI("- onBtnClickRandomPackup()");
		}
	}
	//定时器
	Timer m_RandomTimer = null;	//定时器
	/**
	 * m_RandomTimerTask posts message 300 and m_RandomTimerTaskAnim posts message 100; startTimer
	 * creates these fields and stopTimer nulls them.
	 */
	TimerTask m_RandomTimerTask = null;	//时间事件
	TimerTask m_RandomTimerTaskAnim = null;	//时间事件
	Handler m_RandomTimeoutHandler = null;
	
	/*
	 * 显示用户
	 */
	private void showUser(final LocalAttendeeInfo userinfo, RelativeLayout layout, String strHeaderFileName) {
		// The avatar bitmap gets the last two characters of the nickname ("ABCD" gives "CD";
		// shorter names are used whole) with sizes of 60, 60 and 20 dip, while the label shows the
		// full name.
		String strNickName = userinfo.strNickName;
		
		if (strNickName.length() > 2) {
			strNickName = strNickName.substring(strNickName.length() - 2);
		}
		
		Bitmap scaleBitmap = SelectAttendeeMgr.getInstance().createBitmap(userinfo.ullWebID,strNickName, (int)VPUtils.dip2px(60), (int)VPUtils.dip2px(60), (int)VPUtils.dip2px(20), null);
		
		CircleImageView header = (CircleImageView) layout.findViewById(R.id.userheader);
		header.setImageBitmap(scaleBitmap);

		TextView TxtView = (TextView)layout.findViewById(R.id.username);
		TxtView.setText(userinfo.strNickName.toCharArray(), 0, userinfo.strNickName.length());
	}
	
	public void clearAllAnimations() {
		// Does nothing outside ING.
		if (m_nState == STATE_RANDOM_ING) {
			for (int i = 0; i < m_UserHeader.size(); ++i) {
				Integer nHeader = m_UserHeader.get(i);
				RelativeLayout layout = (RelativeLayout)m_View.findViewById(nHeader); 
				layout.clearAnimation();
				
				layout.invalidate();
			}
		}
	}
	
	/**
	 * Sets m_nState and shows the matching panel: INIT hides everything, including the fold
	 * button, and resets the user status; ING shows the rolling panel and restarts the banner;
	 * every later state shows the selected panel and redraws it.
	 */
	private void adjustUI(int nState) {
		m_nState = nState;
		
		RelativeLayout random_ing = (RelativeLayout)m_View.findViewById(R.id.random_ing);	
		RelativeLayout random_selected = (RelativeLayout)m_View.findViewById(R.id.random_selected);
		ImageView praiseImg = (ImageView) m_View.findViewById(R.id.random_praise);	//点赞
		Button packupbtn = (Button)m_View.findViewById(R.id.button_random_packup);
		
		int nid = R.id.random_ing;
		Boolean bShowPackupBtn = true;
		
		if (nState == STATE_RANDOM_INIT) {
			bShowPackupBtn = false;
			random_ing.setVisibility(View.INVISIBLE);
			random_selected.setVisibility(View.INVISIBLE);
			praiseImg.setVisibility(View.INVISIBLE);
			
			setUserStatus(USER_STATUS_NULL);
			
			m_TextBannerView.stopViewAnimator();	//停止文字动画
			
			for (int i = 0; i < 	m_UserHeader.size(); ++i) {
				Integer nHeader = m_UserHeader.get(i);
				RelativeLayout layout = (RelativeLayout)m_View.findViewById(nHeader);
				layout.clearAnimation();
				layout.setVisibility(View.INVISIBLE);	//隐藏
				layout.invalidate();
			}
		} else if (nState == STATE_RANDOM_ING) {
			nid = R.id.random_ing;
			
			random_ing.setVisibility(View.VISIBLE);
			random_selected.setVisibility(View.INVISIBLE);
			praiseImg.setVisibility(View.INVISIBLE);
			
			setUserStatus(USER_STATUS_NULL);
			
			TextBannerView parent = (TextBannerView) m_View.findViewById(R.id.random_text_textview);
			parent.setVisibility(View.VISIBLE);	//显示文字
			
			//加载文字动画
			m_TextBannerView.stopViewAnimator();
			m_TextBannerView.startViewAnimator();
		} else {
			nid = R.id.random_selected;
			
			random_ing.setVisibility(View.INVISIBLE);
			
			//停止文字动画
			m_TextBannerView.stopViewAnimator();
			
			random_selected.setVisibility(View.VISIBLE);
			
			showRandomSelected();
		}
		
		// The fold button is anchored below whichever panel is visible (nid).
		if (bShowPackupBtn) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)packupbtn.getLayoutParams();
			
			param.addRule(RelativeLayout.BELOW, nid);
			packupbtn.setVisibility(View.VISIBLE);
			packupbtn.setLayoutParams(param);
		} else {
			packupbtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Offline gives OFFLINE; online without status bit 1 gives NOSPEAKER; online with it gives
	 * CONNECTING, except that PREPARECONNECT, SPEAKING and NULL are kept. A CHECKCONNECT input
	 * always turns into another state, so the call back into setUserStatus cannot loop.
	 */
	private void checkUserStatus() {
		//statuscheck
		if (UserMgr.getInstance().isUserOnlineForSelectAttendee(m_SelectUser.dwUserID)) {	//是否上线
			if (UserStatusMgr.getInstance().hasUserStatus(m_SelectUser.dwUserID, 1) ) {	//是否开启麦克风
				if (m_nUserStatus != USER_STATUS_PREPARECONNECT
						&& m_nUserStatus != USER_STATUS_SPEAKING
						&& m_nUserStatus != USER_STATUS_NULL
						) {
					m_nUserStatus = USER_STATUS_CONNECTING;	//连麦中
				}
			} else {
				m_nUserStatus = USER_STATUS_NOSPEAKER;	//静音
			}
		} else {
			m_nUserStatus = USER_STATUS_OFFLINE;	//离线
		}

		//set statuscheck
		setUserStatus(m_nUserStatus);
	}
	
	/**
	 * Stores the status and redraws the picked user's avatar for it. PREPARECONNECT and CONNECTING
	 * each post a delayed step (to CHECKCONNECT after 1000 ms, to SPEAKING after 2000 or 3500 ms),
	 * which applies only if the status has not changed in the meantime.
	 */
	private void setUserStatus(int status) {
		//当前用户状态
		m_nUserStatus = status;
		
		//用户名和背景
		String strNickName = m_SelectUser.strNickName;	//用户名

		if (strNickName.length() > 2) {
			strNickName = strNickName.substring(strNickName.length() - 2);
		}
		
		// Same two-character avatar text as showUser, drawn on the student image at 104, 104 and
		// 35 dip.
		Bitmap fromBmp = VPUtils.getBitmapRes(m_pIMainActivity.getActivity(), R.drawable.img_student);
		Bitmap scaleBitmap = SelectAttendeeMgr.getInstance().createBitmap(m_SelectUser.ullWebID,strNickName, (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(35), fromBmp);
		CircleImageView header = (CircleImageView) m_View.findViewById(R.id.circleImageView);
		
			header.setImageBitmap(scaleBitmap);
			if (m_nUserStatus == USER_STATUS_NULL) {	//用户状态为空
				
				header.setShowMask(false);
				header.stopAnim();
				header.setText("");
				header.setFrontBitmap(null);	//擦除
				
			} else if (m_nUserStatus == USER_STATUS_PREPARECONNECT) {	//准备连麦
				
				//1s后变成连麦检测
				showLightAnim();
				
				// Restarts the ribbon sequence in onTimer.
				m_IntervalTime = 0;
				
				new Handler().postDelayed(new Runnable() {
					
					public void run() {
						if (m_nUserStatus == USER_STATUS_PREPARECONNECT) {
							setUserStatus(USER_STATUS_CHECKCONNECT);	//连麦检测
						}
					}
				}, 1 * 1000);
			} else if (m_nUserStatus == USER_STATUS_CHECKCONNECT) {	//连麦检测
				
				checkUserStatus();
				
			} else if (m_nUserStatus == USER_STATUS_CONNECTING) {	//连麦中
				header.setShowMask(true);
				header.stopAnim();
				header.setText("连麦中");
				
				boolean bFirstCall = false;
				
				// Only the picked user's own device plays the call sound, at most once per 1500
				// ms. The first call since start or leaveMeeting waits 1500 ms before the sound
				// and 3500 ms before SPEAKING; later calls play at once and move on after 2000 ms.
				if (m_SelectUser.dwUserID == MeetingMgr.myUserID()	//是否是点到的自己
						&& (VPUtils.getTickCount64() - m_nLastPlaySoundTime) > 1500) {
					
					if (m_nLastPlaySoundTime == 0) {	//是第一次主动叫老师
						bFirstCall = true;
					} else {
						bFirstCall = false;
					}
					
					//主动叫号
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							//播放声音
							VPSoundEffectPlayerMgr.getInstance().playSound(4);
						}
					},bFirstCall ? 1500 : 0);
					
					m_nLastPlaySoundTime = VPUtils.getTickCount64();
				}
				
				new Handler().postDelayed(new Runnable() {
					
					public void run() {
						if (m_nUserStatus == USER_STATUS_CONNECTING) {
							setUserStatus(USER_STATUS_SPEAKING);
						}
					}
				}, bFirstCall ? 3500 : 2 * 1000);
				
			} else if (m_nUserStatus == USER_STATUS_SPEAKING) {	//可以说话

				header.setShowMask(true);
				header.stopAnim();
				header.setText("");
				
				List<Integer> list = new ArrayList<Integer>();
				list.add(R.drawable.icon_talking);
				list.add(R.drawable.icon_talking_1);
				list.add(R.drawable.icon_talking_2);
				list.add(R.drawable.icon_talking_3);
				header.setImages(list);
				header.setIntervalTime(150);
				header.startAnim();
				
			} else if (m_nUserStatus == USER_STATUS_NOSPEAKER) {	//静音
				
				header.setShowMask(true);
				header.stopAnim();
				header.setText("已静音");
				
			} else if (m_nUserStatus == USER_STATUS_OFFLINE) {	//离线
				header.setShowMask(true);
				header.stopAnim();
				header.setText("已离线");
			}
	}
	
	/**
	 * Redraws the selected panel from m_SelectUser: the title image depends on whether the local
	 * user was picked, the label shows the full nickname and the avatar shows its last two
	 * characters. In PRAISE it also restarts the praise frame animation and resets m_IntervalTime
	 * and m_bStartPraiseAnimSet, so onTimer replays the thumb and stars; otherwise the thumb is
	 * GONE.
	 */
	public void showRandomSelected() {	//显示所选的内容
		RelativeLayout random_selected = (RelativeLayout)m_View.findViewById(R.id.random_selected);
		
		//被点中的用户是自己 换个标题图片
		ImageView titleView = (ImageView)m_View.findViewById(R.id.random_title);
		if (m_SelectUser.dwUserID == MeetingMgr.myUserID() ) {
			titleView.setImageResource(R.drawable.img_sjxr_font_student_sel);
		} else {
			titleView.setImageResource(R.drawable.img_sjxr_font_student);
		}
		
		TextView nickname = (TextView)random_selected.findViewById(R.id.random_result_nickname);
		nickname.setText(m_SelectUser.strNickName.toCharArray(), 0, m_SelectUser.strNickName.length());
		
		String strNickName = m_SelectUser.strNickName;	//用户名

		if (strNickName.length() > 2) {
			strNickName = strNickName.substring(strNickName.length() - 2);
		}
		
		Bitmap fromBmp = VPUtils.getBitmapRes(m_pIMainActivity.getActivity(), R.drawable.img_student);
		Bitmap scaleBitmap = SelectAttendeeMgr.getInstance().createBitmap(m_SelectUser.ullWebID,strNickName, (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(104), (int)VPUtils.dip2px(35), fromBmp);
		CircleImageView header = (CircleImageView) random_selected.findViewById(R.id.circleImageView);
		header.setImageBitmap(scaleBitmap);
		
		
		//显示点赞
		ImageView praiseView = (ImageView) m_View.findViewById(R.id.random_praise);
		if (m_nState == STATE_RANDOM_PRAISE) {	//点赞
			
			praiseView.setVisibility(View.VISIBLE);
			
			//开始点赞动画
			m_IntervalTime = 0;
			
			praiseView.setBackgroundResource(R.anim.vp_sjxr_praise_anim);
			m_praiseAnimDrawable = (AnimationDrawable) praiseView.getBackground();
			m_praiseAnimDrawable.start();
			
			m_bStartPraiseAnimSet = false;
		} else {
			praiseView.setVisibility(View.GONE);
		}
	}

	/*
	 * ---------------------------------------------------
	 * 												全局的显示
	 * ---------------------------------------------------
	 */
	
	public void showLayer() {
		// Shows the overlay. If a result is still sliding, the remaining slides are dropped:
		// clearing the queue and setting the pause clock makes the next roll ticks switch to
		// SELECTED after 1000 ms, and a picked user with a known ID is checked at once.
		iMeetingApp.getInstance().hideSoftInput();	//隐藏软键盘
		iMeetingApp.getInstance().endAllDialogs();	//关闭所有对话框
		
		m_bShowlayter = true;
		m_pIMainActivity.showNotify(2, null);
		
		MaskViewMgr.getInstance().showLayer(m_View);
		
		if (m_nState == STATE_RANDOM_RESULT) {
			if (m_nStopAnimateStart == 0) {
				m_nStopAnimateStart = VPUtils.getTickCount();
			}
			
			m_AnimateUserList.clear();
			
			if (m_SelectUser.dwUserID != 0) {	//check status
				checkUserStatus();
			}
		}
	}
	
	private void hideLayer() {
		// Only hides the mask view; state and timer tasks are left running.
		MaskViewMgr.getInstance().hideLayer(m_View);
	}
	
	
}
