/*
 * Connects a side bar's buttons to a parent that implements ISideBarController and keeps the red
 * dots on those buttons in step with the parent's state. initOnCreate must run first: it stores
 * the view and parent, sets the click listeners, hides every dot and builds the Handler that the
 * show timer posts to. While the side bar is shown, a timer thread sends message 1 every second,
 * and the Handler, on the thread that called initOnCreate, asks the parent which dots to show.
 * onHideSideBar cancels that timer and hides all dots.
 */
package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.R;

public class SideBarViewController {

	private	View 	m_View				= null;
	/**
	 * Public, so the parent can be replaced or cleared later; every click listener checks it for
	 * null before calling.
	 */
	public 	ISideBarController	m_pISideBarController		= null;

	// 红点检查定时器
	private	Timer    	m_NotifyRedPointCheckTimer		= null;
	private	TimerTask	m_NotifyRedPointCheckTimerTask	= null;
	/**
	 * Built in initOnCreate and used by the timer task in onShowSideBar, so initOnCreate has to
	 * run before onShowSideBar.
	 */
	private Handler		m_NotifyRedPointCheckTimerHandler	= null;

	/**
	 * Implemented by the parent; the click methods run on each tap, and the four is...Show methods
	 * are polled once a second while the side bar is visible.
	 */
	public interface ISideBarController {

		public void		onExpandButtonClicked(); //展开/收起侧边栏

		public void		onChatButtonClicked(); //聊天消息弹出框

		public void		onAskButtonClicked(); //提问消息弹出框

		public void		onHandsButtonClicked(); //举手情况窗口

		public void		onUsersButtonClicked(); //用户列表

		public boolean	isChatNotifyRedPointShow(); //是否显示聊天红点

		public boolean	isAskNotifyRedPointShow(); //是否显示提问红点

		public boolean	isHandsNotifyRedPointShow(); //是否显示举手红点

		public boolean	isUsersNotifyRedPointShow(); //是否显示用户红点

	}

	//初始化侧边栏控制器
	public void	initOnCreate(View Module_SideBar, ISideBarController Parent_IController) {

		// All later view lookups go through this view, so it is set before setButtons and the dot
		// setters run.
		m_View = Module_SideBar;
		m_pISideBarController = Parent_IController;

		setButtons(); //设置侧边栏按钮的响应事件
		setChatNotifyRedPoint(false); //隐藏侧边栏按钮的红点
		setAskNotifyRedPoint(false);
		setHandsNotifyRedPoint(false);
		setUsersNotifyRedPoint(false);

		// Created once on the calling thread's Looper, so checkNotifyRedPoints runs there and may
		// touch views; a second call keeps the first Handler.
		if (m_NotifyRedPointCheckTimerHandler == null) {
			m_NotifyRedPointCheckTimerHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						checkNotifyRedPoints();
					}
				}
			};
		}
	}

	/***********************************************************************************************/
	/* 按钮响应事件                                                                                 */
	/***********************************************************************************************/

	//设置侧边栏按钮的响应事件
	private void	setButtons() {
		// Each missing button is skipped, so layouts lacking some buttons still work.
		ImageButton BtnExpand = (ImageButton) m_View.findViewById(R.id.button_sidebar_expand);
		if (BtnExpand!=null) {
			BtnExpand.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
	 				//展开/收起侧边栏
	 				if (m_pISideBarController != null) m_pISideBarController.onExpandButtonClicked();
	 			}
	 		});
        }

		ImageButton BtnChat = (ImageButton) m_View.findViewById(R.id.button_sidebar_chat);
		if (BtnChat!=null) {
			BtnChat.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
	 				//聊天消息弹出框
	 				if (m_pISideBarController != null) m_pISideBarController.onChatButtonClicked();
	 			}
	 		});
        }

		// Tapping a dot's frame calls the same callback as its button, here the chat one.
		FrameLayout MsgChatBtn = (FrameLayout) m_View.findViewById(R.id.sidebar_chat_notify_frame);
		if (MsgChatBtn != null) {
			MsgChatBtn.setOnClickListener(new OnClickListener() {
	 			public void onClick(View v) {
					if (m_pISideBarController != null) m_pISideBarController.onChatButtonClicked();
	 			}
	 		});
        }

		ImageButton BtnAsk = (ImageButton) m_View.findViewById(R.id.button_sidebar_ask);
		if (BtnAsk!=null) {
			BtnAsk.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
	 				//打开问题列表
					if (m_pISideBarController != null) m_pISideBarController.onAskButtonClicked();
	 			}
	 		});
        }

		FrameLayout MsgAskBtn = (FrameLayout) m_View.findViewById(R.id.sidebar_ask_notify_frame);
		if (MsgAskBtn != null) {
			MsgAskBtn.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
	 				//打开问题列表
					if (m_pISideBarController != null) m_pISideBarController.onAskButtonClicked();
	 			}
	 		});
        }

		ImageButton BtnHands = (ImageButton) m_View.findViewById(R.id.button_sidebar_hands);
        if (BtnHands!=null) {
        	BtnHands.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
					if (m_pISideBarController != null) m_pISideBarController.onHandsButtonClicked();
	 			}
	 		});
        }

		FrameLayout MsgHandsBtn = (FrameLayout) m_View.findViewById(R.id.sidebar_hands_notify_frame);
        if (MsgHandsBtn != null) {
        	MsgHandsBtn.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
					if (m_pISideBarController != null) m_pISideBarController.onHandsButtonClicked();
	 			}
	 		});
        }

		ImageButton BtnUsers = (ImageButton) m_View.findViewById(R.id.button_sidebar_users);
		if (BtnUsers!=null) {
			BtnUsers.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
					if (m_pISideBarController != null) m_pISideBarController.onUsersButtonClicked();
	 			}
	 		});
        }

		FrameLayout MsgUsersBtn = (FrameLayout) m_View.findViewById(R.id.sidebar_users_notify_frame);
		if (MsgUsersBtn != null) {
			MsgUsersBtn.setOnClickListener(new OnClickListener() {
	 			public void onClick(View view) {
					if (m_pISideBarController != null) m_pISideBarController.onUsersButtonClicked();
	 			}
	 		});
        }

	}


	/***********************************************************************************************/
	/* 红点提示                                                                                     */
	/***********************************************************************************************/

	//按控制器状态刷新各按钮的红点
	private void	checkNotifyRedPoints() {
		// Polling does nothing while the side bar view is not VISIBLE, so the dots keep their last
		// state.
		if (m_View.getVisibility() == View.VISIBLE && m_pISideBarController != null) {
			setChatNotifyRedPoint(m_pISideBarController.isChatNotifyRedPointShow());
			setAskNotifyRedPoint(m_pISideBarController.isAskNotifyRedPointShow());
			setHandsNotifyRedPoint(m_pISideBarController.isHandsNotifyRedPointShow());
			setUsersNotifyRedPoint(m_pISideBarController.isUsersNotifyRedPointShow());
		}

	}

	//显示或隐藏按钮的红点
	private void	setNotifyRedPoint(int FrameId, boolean flag) {
		// A missing frame or dot image is ignored.
		FrameLayout Frame = (FrameLayout) m_View.findViewById(FrameId);
		if (Frame != null) {
			final ImageView imageViewRedPoint = (ImageView) Frame.findViewById(R.id.notify_imageview);
			if (imageViewRedPoint != null) {
				// Any running animation on the dot stops before its visibility changes.
				imageViewRedPoint.clearAnimation();
				if (flag) {
					imageViewRedPoint.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the dot's space, so the frame's layout does
					// not shift.
					imageViewRedPoint.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void	setChatNotifyRedPoint(boolean flag) {
		setNotifyRedPoint(R.id.sidebar_chat_notify_frame,flag);
	}

	public void	setAskNotifyRedPoint(boolean flag) {
		setNotifyRedPoint(R.id.sidebar_ask_notify_frame,flag);
	}

	public void	setHandsNotifyRedPoint(boolean flag) {
		setNotifyRedPoint(R.id.sidebar_hands_notify_frame,flag);
	}

	public void	setUsersNotifyRedPoint(boolean flag) {
		setNotifyRedPoint(R.id.sidebar_users_notify_frame,flag);
	}



	public void	onShowSideBar() {

		m_NotifyRedPointCheckTimer = new Timer();
		m_NotifyRedPointCheckTimerTask = new TimerTask() {
			public void run()
			{
				Message m = new Message();
				m.what = 1;
				m_NotifyRedPointCheckTimerHandler.sendMessage(m);
			}
		};
		// First check after 100 ms, then every 1000 ms from the timer thread; the message goes
		// through the Handler so the dots change on its thread.
		m_NotifyRedPointCheckTimer.schedule(m_NotifyRedPointCheckTimerTask, 100, 1000);

	}

	public void	onHideSideBar() {

		// Cancelling stops further ticks; the fields are cleared and every dot hidden, so all dots
		// start hidden the next time the side bar shows.
		if (m_NotifyRedPointCheckTimer != null) {
			m_NotifyRedPointCheckTimer.cancel();
		}
		m_NotifyRedPointCheckTimer = null;
		m_NotifyRedPointCheckTimerTask = null;

		setChatNotifyRedPoint(false);
		setAskNotifyRedPoint(false);
		setHandsNotifyRedPoint(false);
		setUsersNotifyRedPoint(false);

	}

}
