/*
 * Drives the meeting screen's tab strip of chat, question, user-list and hands-up pages, and the
 * raise-hand button and mic indicator beside it. initOnCreate must run first: it binds the root
 * view and the pager and page views from the main activity, and registers with SyncMgr. After
 * that, SyncMgr calls onSetWindowStatus and onBroadMessage, and those calls keep the hand button,
 * chat switch and notice in step with shared window states. The tab clicks move m_TabPager,
 * restyle the four tab buttons and clear tip dots. The activity drives those dots through the
 * ITabViewCallBack built here.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import pelbezo.chat.ChatListView;
import pelbezo.common.CustomViewPager;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.UserStatusMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.iMeetingApp;

public class MTabViewController implements SyncMgr.IWindowSync, SyncMgr.IMsgStation
{
	/**
	 * Page indices into m_TabPager. The click, tip and tool-bar methods compare them with the
	 * pager's current item. All four start at 0 and are public so the owner can assign them.
	 */
	public int m_Val_PAGE_ASKMODE = 0;		//提问页面
	public int m_Val_PAGE_CHATMODE = 0;	//聊天页面
	public int m_Val_PAGE_USERLISTMODE = 0;	//用户列表页面
	public int m_Val_PAGE_HANDSUPMODE = 0;	//举手页面
	/**
	 * clickVideoModeView treats any negative value as "no such page".
	 */
	public int m_Val_PAGE_VIDEOMODE = -1;	//视频页面 (-1: the pager has none)
	
	private IMainActivity m_pIMainActivity = null;
	
	private View m_View;
	/**
	 * Time of the last confirmed hand raise in wall-clock milliseconds. It is 0 until the first
	 * one, and handsDown does not reset it.
	 */
	private long m_LastHandsupTime = 0;
	/**
	 * Time the hand button was last accepted by clickHandUpBtn. It is used for a one-second
	 * debounce.
	 */
	private long m_LastHandsupClickTime = 0;
	/**
	 * Changes only when onMyStatusChange sees the mic status bit flip. It reports what isMICOpen
	 * returns.
	 */
	private boolean m_bMICisOpen = false;
	private boolean m_bShowVideoBtnPlaceHolder = false;
	
	private View m_Pager_ChatView = null;
	private View m_Pager_AskQuestionView = null;
	private View m_Pager_UserListView = null;
	private View m_Pager_HandsUpView = null;
	
	private CustomViewPager m_TabPager = null;
	private ChatListView m_TabListView = null;
	
	private int m_nFirstVisibleIndex = -1;
	private int m_nFirstVisiableY = 0;
	private int m_nLastItemCount = 0;
	
	private IMainActivity.ITabViewCallBack m_ITabViewCallBack = null;
	
	/**
	 * Only message 13 is handled. For it, wParam is the user id and Obj is a UserStatusChange.
	 * Changes for other users are ignored here.
	 */
	@Override
	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj)
	{
		switch (uMessage)
		{
			case 13:
				{
					int dwUserID = wParam;
					UserStatusMgr.UserStatusChange USC = (UserStatusMgr.UserStatusChange)Obj;
					
					int m_SyncUserID = MeetingMgr.getInstance().m_SyncUserID;

					/* 自己的状态变化 */
					if (dwUserID == MeetingMgr.myUserID())
					{
						this.onMyStatusChange(USC);
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onSetWindowStatus(final String WndName, int dwStatus)
	{
		// Window statuses arrive by name. The "DeclareText" check below is a separate if, but the
		// names differ, so at most one branch acts per call.
		if (WndName.compareTo("IMP2") == 0)
		{
			if (iMeetingApp.getInstance().isTeacherPadMode())
			{
				/* 聊天禁言 */
				ImageButton allowBtn = (ImageButton)m_Pager_ChatView.findViewById(R.id.chat_topblock_allow_btn);
				// The chat switch shows on or off according to whether attendee default privilege
				// 1 is held. It is only updated in teacher-pad mode.
				if (PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(1))
					allowBtn.setImageResource(R.drawable.icon_switch_on);
				else
					allowBtn.setImageResource(R.drawable.icon_switch_off);
			}
		}
		else if (WndName.compareTo("AHU") == 0)
		{
			if (iMeetingApp.getInstance().isTeacherPadMode())
			{
				HandsUpMgr.getInstance().notifyNeedsRefresh(false);
			}
			
			ImageButton btn = (ImageButton)m_View.findViewById(R.id.btn_handup);
			// A positive status enables raising hands. Zero or less clears the user's own status
			// 32, resets the button image and hides it, so a raised hand does not outlive the
			// window.
			if (dwStatus > 0)
			{
				/* 1对1和播放演示模式下禁用并隐藏举手按钮 */
				if (GlobalSetting.getInstance().isOneToOneMode() || iMeetingApp.getInstance().isWrfPlayerMode())
				{
					UserStatusMgr.getInstance().disableMyStatus(32);
					this.setHandupButtonStat(false);
					btn.setVisibility(View.INVISIBLE);
				}
				else
				{
					btn.setEnabled(true);
					// The button mirrors the user's current status 32, so a hand raised before
					// this callback shows as raised.
					boolean bRaiseHand = UserStatusMgr.getInstance().hasUserStatus(32);
					this.setHandupButtonStat(bRaiseHand);
					btn.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				UserStatusMgr.getInstance().disableMyStatus(32);
				this.setHandupButtonStat(false);
				btn.setVisibility(View.INVISIBLE);
			}
		}
		
		if (WndName.compareTo("DeclareText") == 0)
		{
			/* 显示会议公告 */
			this.showNoticeView();
		}
	}
	
	@Override
	public void onSetMeetingMode(byte dwMeetingMode)
	{
	}
	
	@Override
	public void onUserPrivilegeChange(int dwUserID)
	{
	}
	
	@Override
	public void onChairManChange(boolean bOldChairManIsMe)
	{
	}
	
	@Override
	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID)
	{
	}
	
	@Override
	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID, int dwOldWRFPlayingUserID)
	{
	}
	
	/**
	 * Must be called before any other method: m_View, m_TabPager and m_pIMainActivity are null
	 * until this runs. unRegister undoes the two SyncMgr registrations.
	 */
	public void initOnCreate(View Module_MainView)
	{
		m_View = Module_MainView;
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		
		/* 播放模式下采用简化标题栏 */
		if (iMeetingApp.getInstance().isWrfPlayerMode())
		{
			m_View.findViewById(R.id.chat_title_bar).setVisibility(View.GONE);
			m_View.findViewById(R.id.chat_title_bar_121).setVisibility(View.VISIBLE);
		}
		/* 1对1模式下普通用户采用简化标题栏 */
		else if (GlobalSetting.getInstance().isOneToOneMode() && (!GlobalSetting.getInstance().isOneToOneMode() || !UserMgr.getInstance().isPresenter()))
		{
			m_View.findViewById(R.id.chat_title_bar).setVisibility(View.GONE);
			m_View.findViewById(R.id.chat_title_bar_121).setVisibility(View.VISIBLE);
		}
		else
		{
			m_View.findViewById(R.id.chat_title_bar).setVisibility(View.VISIBLE);
			m_View.findViewById(R.id.chat_title_bar_121).setVisibility(View.GONE);
			
			iMeetingApp.getInstance().adjustViewHeightOnPad(m_View, R.id.chat_title_bar, R.dimen.vp_toolbar_h_hd);
		}
		
		// From here on, SyncMgr can call onSetWindowStatus and onBroadMessage on this object.
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);

		m_TabPager = m_pIMainActivity.getChatCustomViewPager();
		m_Pager_ChatView = m_pIMainActivity.getChatViewPager();
		m_Pager_AskQuestionView = m_pIMainActivity.getAskViewPager();
		m_Pager_UserListView = m_pIMainActivity.getUserListViewPager();
		m_Pager_HandsUpView = m_pIMainActivity.getHandsUpViewPager();
		
		Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
		Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
		Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
		Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
		
		int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);	//选中
		int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);	//非选中
		
		// 聊天为默认
		chatbtn.setTextColor(selColor);
		askquestionbtn.setTextColor(normalColor);
		userlistbtn.setTextColor(normalColor);
		handsupbtn.setTextColor(normalColor);
		
		this.setClickListen(R.id.btn_askques_view_btn, 0, m_View);
		this.setClickListen(R.id.btn_chat_view_btn, 0, m_View);
		this.setClickListen(R.id.btn_userlist_view_btn, 0, m_View);
		this.setClickListen(R.id.btn_handsup_view_btn, 0, m_View);
		
		this.setImageBtnClickListen(R.id.btn_handup, 0, m_View);
		
		ImageButton btnHandup = (ImageButton)m_View.findViewById(R.id.btn_handup);
		TextView txtvHandup = (TextView) m_View.findViewById(R.id.btn_handup_text);
		// 先把举手隐藏，等AHU窗口状态回调后再显示
		txtvHandup.setVisibility(View.INVISIBLE);
		btnHandup.setVisibility(View.INVISIBLE);
		
		// 角色4不显示举手功能按钮
		if (MeetingMgr.myRole() == 4) {
			m_View.findViewById(R.id.handup_layout).setVisibility(View.GONE);
		}
		
		// Adapter handed to the activity through getTabViewCallBack. Each method forwards to the
		// same-named method of this controller.
		m_ITabViewCallBack = new IMainActivity.ITabViewCallBack() {

			@Override
			public void clearChatTip() {
				MTabViewController.this.clearChatTip();
			}

			@Override
			public void setChatTip() {
				MTabViewController.this.setChatTip();
			}

			@Override
			public void clearAskTip() {
				MTabViewController.this.clearAskTip();
			}

			@Override
			public void setAskTip() {
				MTabViewController.this.setAskTip();
			}

			@Override
			public void clearHandsUpTip() {
				MTabViewController.this.clearHandsUpTip();
			}

			@Override
			public void setHandsUpTip() {
				MTabViewController.this.setHandsUpTip();
			}
		};
	}
	
	public void unRegister()
	{
		SyncMgr.getInstance().unRegisterWindowSync(this);
		SyncMgr.getInstance().unRegisterMsgStation(this);
	}
	
	public IMainActivity.ITabViewCallBack getTabViewCallBack()
	{
		return m_ITabViewCallBack;
	}
	
	/**
	 * One listener serves all four tab buttons and dispatches on the clicked view's id. Each tab
	 * click passes false, so an already-current page is left alone. Any other id only sets the
	 * button background to backid. A null nView attaches nothing.
	 */
	public void setClickListen(int id , int backid , View nView)
	{
		if(nView != null)
		{
			final Button btn = (Button)nView.findViewById(id);
			final int bkgroundid = backid;
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int i = v.getId();

					if(i == R.id.btn_askques_view_btn)
					{
						clickAskQuestionView(false);
					}
					else if(i == R.id.btn_chat_view_btn)
					{
						clickChatView(false);
					}
					else if(i == R.id.btn_userlist_view_btn)
					{
						clickUserListView(false);
					}
					else if(i == R.id.btn_handsup_view_btn)
					{
						clickHandsUpView(false);
					}
					else
					{
						btn.setBackgroundResource(bkgroundid);
					}
				}
			});
		}
	}
	
	/**
	 * Same dispatch for an image button. R.id.btn_handup goes to clickHandUpBtn, and any other id
	 * has its image set to backid.
	 */
	public void setImageBtnClickListen(int id , int backid , View nView)
	{
		final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
		final int bkgroundid = backid;
		imgbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				int i = v.getId();
				if(i == R.id.btn_handup)
				{
					clickHandUpBtn();
				}
				else	
				{
					imgbtn.setImageResource(bkgroundid);
				}
			}
		});
	}
	
	/**
	 * Only acts while status 32 is off. It refuses with a tip if no host or presenter is present,
	 * or if not logged in. Otherwise it asks for confirmation before raising.
	 */
	private final void handsUp()
	{
		if (! UserStatusMgr.getInstance().hasUserStatus(32))
		{
			if (!UserMgr.getInstance().hasHostOrPresenter())
			{
				iMeetingApp.getInstance().showAppTips("主讲、助教均不在，您的举手信息可能没人看到！");
				return;
			}
			
			if (! MeetingMgr.getInstance().isMeetingLogined())
			{
				iMeetingApp.getInstance().showAppTips("当前未在登录状态，不允许举手");
				return;
			}
			else
			{
				new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity())
											.setTitle("提示")
											.setMessage("现在要举手发言？")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() 
											{
												public void onClick(DialogInterface dialog, int which) 
												{
													long nowTime = (new Date()).getTime();
													// Rate limit of 60 * 1000 = 60000 ms since the last
													// confirmed raise. For example, after a raise at t =
													// 0, a confirm at t = 30000 shows the "too often"
													// tip, while one at t = 61000 goes ahead. The first
													// raise passes because the time is still 0.
													if (m_LastHandsupTime != 0 && (nowTime - m_LastHandsupTime) <= 60 * 1000)
													{
														iMeetingApp.getInstance().showAppTips("请不要频繁举手");
													}
													else
													{
														// Rechecked inside the dialog because the status may
														// have changed while the dialog was open.
														if (! UserStatusMgr.getInstance().hasUserStatus(32))
														{
															boolean[] bHandExists = new boolean[1];
															int dwHandStatus = SyncMgr.getInstance().getWindowStatus("AHU", bHandExists);
															
															// The raise happens only while the "AHU" window
															// status is positive. Only then is the time
															// recorded, so a refused attempt does not start the
															// 60-second wait.
															if (dwHandStatus > 0)
															{
																m_LastHandsupTime = nowTime;
																UserStatusMgr.getInstance().enableMyStatus(32);
																setHandupButtonStat(true);
																
																// The raise is also logged as an action record with
																// the key "vphds".
																MeetingMgr.getInstance().addVPActionData("vphds", 0);
															}
														}
													}
												}
											})
											.setNegativeButton("取消", new DialogInterface.OnClickListener() 
											{
												public void onClick(DialogInterface dialog, int which) 
												{
													dialog.cancel();
												}
											})
											.show();
			}
		}
	}
	
	/**
	 * Mirror of handsUp for lowering. It checks login and asks for confirmation, with no host or
	 * rate check. It clears status 32 only if it is still set and "AHU" is positive.
	 */
	private final void handsDown()
	{
		if (UserStatusMgr.getInstance().hasUserStatus(32))
		{
			if (! MeetingMgr.getInstance().isMeetingLogined())
			{
				iMeetingApp.getInstance().showAppTips("当前未在登录状态，不允许取消举手");
				return;
			}
			else
			{
				new AlertDialog.Builder(iMeetingApp.getInstance().getMainActivity())
							.setTitle("提示")
							.setMessage("现在要取消举手吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									if (UserStatusMgr.getInstance().hasUserStatus(32))
									{
										boolean[] bHandExists = new boolean[1];
										int dwHandStatus = SyncMgr.getInstance().getWindowStatus("AHU", bHandExists);
										
										if (dwHandStatus > 0)
										{
											UserStatusMgr.getInstance().disableMyStatus(32);
											setHandupButtonStat(false);
										}
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.cancel();
								}
							})
							.show();
			}
		}
	}
	
	/**
	 * Debounces taps to more than 1000 ms apart. For example, taps at 0, 600 and 1200 ms give
	 * actions at 0 and 1200 only, because the ignored tap at 600 does not update the time. The
	 * current status 32 picks lowering or raising.
	 */
	private final void clickHandUpBtn()
	{
		long nowTime = (new Date()).getTime();
		if (m_LastHandsupClickTime == 0 || (nowTime - m_LastHandsupClickTime) > 1000)
		{
			m_LastHandsupClickTime = nowTime;
			if (UserStatusMgr.getInstance().hasUserStatus(32))
			{
				handsDown();
			}
			else
			{
				handsUp();
			}
		}
	}
	
	/**
	 * Only the image and the caption change. Button visibility is left to onSetWindowStatus.
	 */
	private void setHandupButtonStat(boolean bHandup)
	{
		TextView txtvHandup = (TextView) m_View.findViewById(R.id.btn_handup_text);
		ImageButton btnHandup = (ImageButton)m_View.findViewById(R.id.btn_handup);
		if (bHandup)
		{
			txtvHandup.setVisibility(View.VISIBLE);
			btnHandup.setImageResource(R.drawable.icon_l_hands_sel);
		}
		else
		{
			txtvHandup.setVisibility(View.INVISIBLE);
			btnHandup.setImageResource(R.drawable.icon_l_hands);
		}
	}
	
	public final void clickAskQuestionView(boolean bOnScroll)
	{
		// bOnScroll forces the update even when the pager already sits on this page, for example
		// after a swipe moved it, so the buttons are still restyled. Otherwise, clicking the
		// current tab does nothing.
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_ASKMODE || bOnScroll)
		{
			m_TabPager.setCurrentItem(m_Val_PAGE_ASKMODE, true);
			iMeetingApp.getInstance().hideAllInputs();

			//更新按钮颜色
			Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
			Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
			Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
			Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
			
			int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
			int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);
			
			askquestionbtn.setTextColor(selColor);
			chatbtn.setTextColor(normalColor);
			userlistbtn.setTextColor(normalColor);
			handsupbtn.setTextColor(normalColor);
			// Opening the questions page clears its tip dot. The user-list and hands-up tabs leave
			// their dots unchanged.
			this.clearAskTip();
			
			// Layout depends on which page is shown, so the activity recalculates after each
			// switch.
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	public final void clickChatView(boolean bOnScroll)
	{
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_CHATMODE || bOnScroll)
		{
			m_TabPager.setCurrentItem(m_Val_PAGE_CHATMODE, true);
			iMeetingApp.getInstance().hideAllInputs();
			
			Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
			Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
			Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
			Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
			
			int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
			int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);
			
			chatbtn.setTextColor(selColor);
			askquestionbtn.setTextColor(normalColor);
			userlistbtn.setTextColor(normalColor);
			handsupbtn.setTextColor(normalColor);
			// Opening the chat page clears the chat tip dot.
			this.clearChatTip();
			
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	public final void clickUserListView(boolean bOnScroll)
	{
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_USERLISTMODE || bOnScroll)
		{
			// Same flow as the other tabs, without tip handling.
			m_TabPager.setCurrentItem(m_Val_PAGE_USERLISTMODE, true);
			iMeetingApp.getInstance().hideAllInputs();
			
			Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
			Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
			Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
			Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
			
			int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
			int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);
			
			userlistbtn.setTextColor(selColor);
			chatbtn.setTextColor(normalColor);
			askquestionbtn.setTextColor(normalColor);
			handsupbtn.setTextColor(normalColor);
			
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	public final void clickHandsUpView(boolean bOnScroll)
	{
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_HANDSUPMODE || bOnScroll)
		{
			// The hands-up dot is not cleared here. setHandsUpTip sets it from the count of users
			// with status 32.
			m_TabPager.setCurrentItem(m_Val_PAGE_HANDSUPMODE, true);
			iMeetingApp.getInstance().hideAllInputs();
			
			Button askquestionbtn = (Button)m_View.findViewById(R.id.btn_askques_view_btn);
			Button chatbtn = (Button)m_View.findViewById(R.id.btn_chat_view_btn);
			Button userlistbtn = (Button)m_View.findViewById(R.id.btn_userlist_view_btn);
			Button handsupbtn = (Button)m_View.findViewById(R.id.btn_handsup_view_btn);
			
			int selColor = iMeetingApp.getInstance().getColor(R.color.vp_color_lightblue);
			int normalColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text);
			
			handsupbtn.setTextColor(selColor);
			chatbtn.setTextColor(normalColor);
			askquestionbtn.setTextColor(normalColor);
			userlistbtn.setTextColor(normalColor);
			
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	/**
	 * Does nothing while the pager has no video-mode page.
	 */
	public final void clickVideoModeView(boolean bOnScroll)
	{
		if (m_Val_PAGE_VIDEOMODE < 0)
			return;
		// Unlike the other tabs, the four tab buttons keep their colours here.
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_VIDEOMODE || bOnScroll)
		{
			m_TabPager.setCurrentItem(m_Val_PAGE_VIDEOMODE, true);
			iMeetingApp.getInstance().hideAllInputs();
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	/**
	 * Whether the portrait video mode shows videos over the tab area, so the activity's layout
	 * keeps room for its video button.
	 */
	public void showVideoBtnPlaceHolder(boolean bShow)
	{
		// The layout is recalculated only when the flag actually changes, so repeated calls with
		// the same value cost nothing.
		if (m_bShowVideoBtnPlaceHolder != bShow)
		{
			m_bShowVideoBtnPlaceHolder = bShow;
			m_pIMainActivity.recalcLayoutPost();
		}
	}
	
	public boolean isVideoBtnPlaceHolderShown()
	{
		return m_bShowVideoBtnPlaceHolder;
	}
	
	public void setChatTip()
	{
		// The dot is shown when the chat page is not in view or the sidebar covers it. If chat is
		// in view, an existing dot is left as it is, while setAskTip hides its own dot in that
		// case.
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_CHATMODE || iMeetingApp.getInstance().isSideBarShow()) {
			ImageView chatTipView = (ImageView)m_View.findViewById(R.id.chat_title_point);
			chatTipView.setVisibility(View.VISIBLE);
		}
	}
	
	public void clearChatTip()
	{
		ImageView chatTipView = (ImageView)m_View.findViewById(R.id.chat_title_point);
		chatTipView.setVisibility(View.INVISIBLE);
	}
	
	public boolean getChatTip()
	{
		ImageView chatTipView = (ImageView)m_View.findViewById(R.id.chat_title_point);
		return chatTipView.getVisibility() == View.VISIBLE;
	}
	
	public void setAskTip()
	{
		ImageView askMsgTip = (ImageView) m_View.findViewById(R.id.ask_title_point);
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_ASKMODE || iMeetingApp.getInstance().isSideBarShow())
		{
			askMsgTip.setVisibility(View.VISIBLE);
		}
		else
		{
			askMsgTip.setVisibility(View.INVISIBLE);
		}
	}
	
	public void clearAskTip()
	{
		ImageView askMsgTip = (ImageView) m_View.findViewById(R.id.ask_title_point);
		askMsgTip.setVisibility(View.INVISIBLE);
	}
	
	public boolean getAskTip()
	{
		ImageView askMsgTip = (ImageView)m_View.findViewById(R.id.ask_title_point);
		return askMsgTip.getVisibility() == View.VISIBLE;
	}
	
	public void setHandsUpTip()
	{
		ImageView handsUpMsgTip = (ImageView)m_View.findViewById(R.id.handsup_title_point);
		// The hands-up dot depends only on whether any user has status 32, not on which page is
		// shown.
		if (UserMgr.getInstance().getUserCountWithStatus(32) > 0)
			handsUpMsgTip.setVisibility(View.VISIBLE);
		else
			handsUpMsgTip.setVisibility(View.INVISIBLE);
	}
	
	public void clearHandsUpTip()
	{
		ImageView handsUpMsgTip = (ImageView)m_View.findViewById(R.id.handsup_title_point);
		handsUpMsgTip.setVisibility(View.INVISIBLE);
	}
	
	public boolean getHandsUpTip()
	{
		ImageView handsUpMsgTip = (ImageView)m_View.findViewById(R.id.handsup_title_point);
		return handsUpMsgTip.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Separate checks: if the chat and ask indices are equal, both dots are cleared.
	 */
	public void clearCurrentPageTip()
	{
		if (m_TabPager.getCurrentItem() == m_Val_PAGE_CHATMODE)
			clearChatTip();
		if (m_TabPager.getCurrentItem() == m_Val_PAGE_ASKMODE)
			clearAskTip();
	}
	
	/**
	 * Returns -100000 as a marker when chat is not the current page. Otherwise it returns the
	 * screen-pixel distance from the top of the chat send bar to the bottom of m_View.
	 */
	public int getBasePXForToolBtnView()
	{
		int dwY = -100000;
		if (m_TabPager.getCurrentItem() != m_Val_PAGE_CHATMODE)
			return dwY;
		
		//聊天页面，计算工具条位置.
		RelativeLayout sendLayout = (RelativeLayout) m_Pager_ChatView.findViewById(R.id.editsentlayout);
		int[] location = new int[2];
		sendLayout.getLocationOnScreen(location);
		int nSendLayoutTop = location[1];
		
		m_View.getLocationOnScreen(location);
		int nViewTop = location[1];
		int nViewHeight = m_View.getHeight();
		// Example: view top 200, height 1000 and send-bar top 1100 give 200 + 1000 - 1100 = 100
		// pixels.
		dwY = nViewTop + nViewHeight - nSendLayoutTop;
		
		return dwY;
	}
	
	public void showNoticeView() 
	{
		final LinearLayout noticeLayout = (LinearLayout)m_View.findViewById(R.id.notice_layout);
		TextView notice = (TextView)m_View.findViewById(R.id.textNotice);
		ImageButton close = (ImageButton)m_View.findViewById(R.id.btnClose);

		// Empty text hides the notice bar, and any other text shows it. The close and touch
		// listeners are attached again on every call.
		String strNotice = MeetingMgr.getInstance().getDeclareText();
		if (strNotice.isEmpty())
			noticeLayout.setVisibility(View.GONE);
		else {
			noticeLayout.setVisibility(View.VISIBLE);
			notice.setText(strNotice);
		}

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeLayout.setVisibility(View.GONE);
			}
		});

		// The notice bar consumes every touch, so touches on it never reach the views beneath.
		noticeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // 拦截触摸事件
			}
		});
	}
	
	/**
	 * Runs for the user's own status changes from onBroadMessage. Only transitions matter: a bit
	 * set in both the old and new status changes nothing.
	 */
	public void onMyStatusChange(UserStatusMgr.UserStatusChange USC)
	{
		boolean[] bHandExists = new boolean[1];
		int dwHandStatus = SyncMgr.getInstance().getWindowStatus("AHU", bHandExists);
		
		if (dwHandStatus > 0)
		{
			// While "AHU" is positive, the button resets only when bit 0x20 goes from set to
			// clear, for example old 0x21 to new 0x01. Raising is shown by handsUp itself. With
			// "AHU" at zero or less, the button is always reset.
			if ((USC.dwStatus & 0x20) == 0 && (USC.dwOldStatus & 0x20) > 0)
			{
				this.setHandupButtonStat(false);
			}
		}
		else
		{
			this.setHandupButtonStat(false);
		}
		
		LinearLayout layout = (LinearLayout)m_View.findViewById(R.id.mic_layout);
		// Bit 1 turning off closes the mic indicator. On a pad, the lower tool bar's mic button is
		// hidden; on a phone, mic_layout is hidden instead.
		if ((USC.dwStatus & 1) == 0 
			&& (USC.dwOldStatus & 1) > 0)
		{
			m_bMICisOpen = false;
			if (VPUtils.isPadDevice())
			{
				m_pIMainActivity.getDownToolViewController().setToolBtnMicShowHide(false);
			}
			else
			{
				layout.setVisibility(View.GONE);
			}
		}
		else if ((USC.dwStatus & 1) > 0 
			&& (USC.dwOldStatus & 1) == 0)
		{
			m_bMICisOpen = true;
			if (VPUtils.isPadDevice())
			{
				m_pIMainActivity.getDownToolViewController().setToolBtnMicShowHide(true);
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public boolean isMICOpen()
	{
		return this.m_bMICisOpen;
	}
	
	public void showVoiceSearchAnim()
	{
		ImageView img_voiceView = (ImageView)m_View.findViewById(R.id.imgvoice);
		// While the mic was recently in use, the background becomes an AnimationDrawable that is
		// started. Otherwise a static image replaces it, which also drops the animation.
		if (AudioMgr.getInstance().isRecentlyMICUsing())
		{
			img_voiceView.setBackgroundResource(R.anim.vp_voice_search_anim);
			AnimationDrawable animation = (AnimationDrawable) img_voiceView.getBackground();
		    animation.start();
		}
		else
		{
			img_voiceView.setBackgroundResource(R.drawable.voicesearch_btn_normal);
		}	
	}
}
