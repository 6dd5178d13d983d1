/*
 * Keeps the chat list's rows and fills each row's views. onReceive only queues incoming ChatPDUs
 * and starts a 500 ms timer. Each tick runs checkRefreshData on a Handler, or refreshData runs it
 * at once. That method drains the queue: it applies deletes and public-clear rules, appends new
 * records with time headers, adds welcome notices, and mirrors changes to the tanmu view
 * controller. It then notifies the list and may scroll it to the end. getView recycles rows
 * through tagged holders. The chatItem_* methods set a per-row showType, and
 * chatItemMainAreaLayout reads it to choose which part of the row is shown.
 */
package pelbezo.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.common.BaseActivity;
import pelbezo.common.VPUtils;
import pelbezo.gift.GiftImageData;
import pelbezo.gift.GiftMgr;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;
import pelbezo.mtmgr.PDU.NotifyMeetingActionPDU;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class ChatNewAdapter extends BaseAdapter {
	/**
	 * checkRefreshData calls scrollToEnd and getLastScrollToEndTime on this directly, so
	 * setListView has to run before the first refresh that changes data while auto-scroll is on.
	 */
	private ChatListView			m_ChatListView				= null;
	/**
	 * Created on the first onReceive. clearItems cancels it and sets it to null, so the next
	 * onReceive starts a new one.
	 */
	private Timer					m_RefreshCheckTimer			= null;
	/**
	 * Set from every non-delete pending PDU whose chat index is positive. Because a clear flag
	 * makes the server minimum this value plus one, it has to be updated before
	 * checkClearPublicChatPDU runs.
	 */
	private int 					m_dwChatIndex				= 0; 		//最近收到的聊天编号
	/**
	 * A server minimum is applied only when it is larger than this value. For example, stored 5
	 * and a PDU carrying 8 calls clearPublicAll(8), which removes public records with index 1 to
	 * 7, and then 8 is stored.
	 */
	private int 					m_dwSvrChatMinSerialNum		= 0; 		//服务器端最小序列号

	/**
	 * Minute value of the last time header. Appended records are compared with it, and it is reset
	 * to 0 whenever the headers are rebuilt after removals.
	 */
	private int 					m_nLastTimeMinutes			= 0;		//上次显示的时间
	/**
	 * Set by onReceive. It only asks the next timer tick to drain the pending queue.
	 */
	private boolean 				m_bNeedRefreshData			= false;	//是否需要刷新聊天用的数据链表
	/**
	 * Set by refreshData and onNotifyMeetingActionPDU. It makes checkRefreshData call
	 * notifyDataSetChanged even when no record changed.
	 */
	private boolean 				m_bForceRefreshData			= false;	//是否强制刷新聊天区用的数据链表
	/**
	 * Rows actually shown. getCount and getView read only this list, never the pending queue.
	 */
	private List<ChatMgr.ChatRecordObject> 	m_ChatList			= new ArrayList<ChatMgr.ChatRecordObject>();
	/**
	 * PDUs waiting for the next check. The list is cleared after each drain, so anything added to
	 * it is handled in exactly one pass.
	 */
	private List<ChatPDU>			m_ChatPendingList			= new ArrayList<ChatPDU>();
	/**
	 * Scroll to the end after a refresh. checkRefreshData clears it once the list has sat at the
	 * bottom for more than 500 ms after a programmatic scroll, and onReceive sets it again from
	 * the bottom state.
	 */
	private boolean					m_bNeedAutoScrollToEnd		= true;
	/**
	 * Time of the last bottom re-check in onReceive, used to limit those re-checks to one per
	 * second.
	 */
	private long					m_dwLastNeedAutoScrollToEndTime		= 0;
	
	public void setListView(ChatListView pChatListView)
	{
		m_ChatListView = pChatListView;
	}

	/**
	 * Rows are not selectable list items. Clicks go to views inside a row, such as link spans and
	 * the voice bubble.
	 */
	public boolean areAllItemsEnabled() { return false; }

	public boolean isEnabled(int position) { return false; }

	@Override
	public int getCount() {
		return m_ChatList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		return position < m_ChatList.size() ? m_ChatList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever records are inserted or removed.
		return position;
	}
	
	/**
	 * A recycled row is a LinearLayout tagged with its ChatViewHolder, and its main area is tagged
	 * with a ChatMainAreaViewHolder. A new row looks up all child views once and keeps them in
	 * these holders, so binding needs no further findViewById calls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ChatMgr.ChatViewHolder holder;
		LinearLayout baseView;
		
		if(convertView != null)
		{
			baseView = (LinearLayout)convertView;
			holder = (ChatMgr.ChatViewHolder)baseView.getTag();
			
			ChatMainAreaViewHolder mainHolder = (ChatMainAreaViewHolder) holder.mainAreaLayout.getTag();
		}
		else
		{
			holder = new ChatMgr.ChatViewHolder();
			ChatMainAreaViewHolder mainAreaHolder = new ChatMainAreaViewHolder();
			// The row layout is inflated by ChatMgr's view controller and not by this adapter.
			baseView = ChatMgr.getInstance().getVC().inflateChatItemView();
			
			Context context = baseView.getContext();
			LayoutInflater inflater 		 = LayoutInflater.from(context);
	
			holder.mainAreaLayout     		 = (LinearLayout)baseView.findViewById(R.id.chatitem_mainarea);
	
			holder.blankLayout0				 = (LinearLayout)baseView.findViewById(R.id.firstblank);
			holder.blankLayoutTop			 = (LinearLayout)baseView.findViewById(R.id.otherblank_top);
			holder.blankLayoutBottom		 = (LinearLayout)baseView.findViewById(R.id.otherblank_bottom);
			
			holder.chatTime			  		 = (LinearLayout)baseView.findViewById(R.id.chat_time);
			holder.chatTimeText		  		 = (TextView)baseView.findViewById(R.id.chat_time_text);
			
			holder.systemNotify				 = (LinearLayout)baseView.findViewById(R.id.systemnotify);
			holder.systemNotifyText          = (TextView)baseView.findViewById(R.id.systemnotifycontent);
			holder.systemNotify.setVisibility(View.GONE);

			mainAreaHolder.mainLayout 			 = holder.mainAreaLayout;
			mainAreaHolder.chatContentLayout	 = (RelativeLayout)holder.mainAreaLayout.findViewById(R.id.chatitem_content_layout);
			mainAreaHolder.headerImgView		 = (ImageView)holder.mainAreaLayout.findViewById(R.id.chatitem_img_head);
			mainAreaHolder.roleTextView 		 = (TextView)holder.mainAreaLayout.findViewById(R.id.chatitem_roletext);
			mainAreaHolder.nameTextView 		 = (TextView)holder.mainAreaLayout.findViewById(R.id.chatitem_nametext);
			mainAreaHolder.chatContentTextView	 = (TextView)holder.mainAreaLayout.findViewById(R.id.chatitem_text_content);
			
			mainAreaHolder.chatOneImgLayout		 = (RelativeLayout)holder.mainAreaLayout.findViewById(R.id.chatoneimglayout);
			mainAreaHolder.oneImgView			 = (ImageView)holder.mainAreaLayout.findViewById(R.id.chatoneimg_img);
			
			mainAreaHolder.chatVmgLayout		 = (LinearLayout)holder.mainAreaLayout.findViewById(R.id.chatvmglayout);
			
			// Inflated without attaching, so the voice view belongs to no parent yet.
			// chatItemMainAreaLayout adds it to chatVmgLayout only for voice rows.
			mainAreaHolder.vmgLayout			 = inflater.inflate(R.layout.chatvmglayout, baseView, false);
			mainAreaHolder.vmgBackView			 = (ImageView)mainAreaHolder.vmgLayout.findViewById(R.id.chatvmgbackview);
			mainAreaHolder.vmgFrontView			 = (ImageView)mainAreaHolder.vmgLayout.findViewById(R.id.chatvmgfrontview);
			mainAreaHolder.vmgTimeView			 = (TextView)mainAreaHolder.vmgLayout.findViewById(R.id.chatvmgtimeview);
			mainAreaHolder.vmgErrorView			 = (ImageView)mainAreaHolder.vmgLayout.findViewById(R.id.chatvmgerrorview);
			
			// This styling is applied only when a row is created. Recycled rows keep whatever
			// styling they got then.
			if (iMeetingApp.getInstance().isTeacherPhoneMode())
			{
				holder.chatTimeText.setTextColor(Color.parseColor("#666666"));
				holder.systemNotifyText.setTextColor(Color.parseColor("#666666"));
				mainAreaHolder.vmgBackView.setBackgroundResource(R.drawable.bg_voice_t);
				mainAreaHolder.vmgTimeView.setTextSize(11.0f);
				mainAreaHolder.chatOneImgLayout.setBackgroundResource(R.drawable.chat_oneimage_border_t);
			}
			
			mainAreaHolder.chatContentTextView.setMovementMethod(LinkMovementMethod.getInstance());//这个设置是为了能让聊天区域的文字变成超链接

			// Both tags must be set here, because the recycled path and every chatItem_* method
			// read them back.
			baseView.setTag(holder);
			holder.mainAreaLayout.setTag(mainAreaHolder);
		}

		// The first row shows the first-row blank and the bottom blank. Every other row shows the
		// top and bottom blanks.
		if (position == 0)
		{
			holder.blankLayout0.setVisibility(View.VISIBLE);
			holder.blankLayoutTop.setVisibility(View.GONE);
			holder.blankLayoutBottom.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.blankLayout0.setVisibility(View.GONE);
			holder.blankLayoutTop.setVisibility(View.VISIBLE);
			holder.blankLayoutBottom.setVisibility(View.VISIBLE);
		}
		
		// While a ChatListView is measuring, the row is returned without binding and keeps its
		// recycled content. Other parents always bind.
		if (!(parent instanceof ChatListView) || !((ChatListView)parent).isOnMeasure)
		{
			ChatMgr.ChatRecordObject chatObj = m_ChatList.get(position);

			ChatMgr.getInstance().getVC().chatItemLayout(chatObj, baseView, position);
			baseView.postInvalidate();
		}

		return baseView;
	}

	/**
	 * Returns whether the PDU is a chat item. The queue is only processed on the next timer tick
	 * or by refreshData.
	 */
	public boolean onReceive(ChatPDU item) 
	{
		if (m_RefreshCheckTimer == null)
		{
			m_RefreshCheckTimer = new Timer();
			// A no-argument Handler binds to the Looper of the thread making the first onReceive
			// call. checkRefreshData therefore runs on that thread, not on the Timer's own thread.
			Handler myHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					if (msg.what == 11)
					{
						checkRefreshData();
					}
				}
			};
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 11;
					myHandler.sendMessage(message);
				}
			};
			// First run is immediate, then every 500 ms. The task only posts message code 11 to
			// the handler.
			m_RefreshCheckTimer.schedule(task, 0, 500);
		}

		// The bottom state is re-read at most once a second while auto-scroll is off. For example,
		// with the last check at 1000 ms, a call at 1800 is skipped and a call at 2100 re-reads
		// it.
		if (!m_bNeedAutoScrollToEnd && (VPUtils.getTickCount64() - m_dwLastNeedAutoScrollToEndTime) > 1000)
		{
			m_dwLastNeedAutoScrollToEndTime = VPUtils.getTickCount64();
			m_bNeedAutoScrollToEnd = isAtBottom2();
		}
		
		// On non-pad devices in full-screen mode, player mode or an attendee in meeting mode
		// always keeps auto-scroll on.
		if (!VPUtils.isPadDevice())
		{
			if (iMeetingApp.getInstance().isFullScreenMode())
			{
				if (iMeetingApp.getInstance().isWrfPlayerMode())
				{
					m_bNeedAutoScrollToEnd = true;
				}
				else if (iMeetingApp.getInstance().isIMeetingMode() && UserMgr.getInstance().isAttendee(0))
				{
					m_bNeedAutoScrollToEnd = true;
				}
			}
		}
		
		m_bNeedRefreshData = true;
		m_ChatPendingList.add(item);
		return item.isChat();
	}

	public int getChatIndex()
	{
		return m_dwChatIndex;
	}
	
	/**
	 * Drops both lists and any pending PDUs that were not yet drained, and stops the timer.
	 * m_dwChatIndex is kept. refreshData then forces a notify and turns on auto-scroll.
	 */
	public void clearItems() 
	{
		m_nLastTimeMinutes = 0;
		if (m_RefreshCheckTimer != null)
		{
			m_RefreshCheckTimer.cancel();
			m_RefreshCheckTimer = null;
		}
		m_ChatList.clear();
		m_ChatPendingList.clear();
		m_dwSvrChatMinSerialNum = 1;
		m_bNeedRefreshData = true;
		refreshData();
	}

	/**
	 * With 0, every public message and every system notice is removed. With a nonzero index,
	 * public messages whose positive chat index is below it are removed. System notices go only
	 * when the index equals m_dwChatIndex plus one. Each removed public message has its picture
	 * names dropped and its voice stopped. Returns whether anything was removed.
	 */
	private boolean clearPublicAll(int nChatIndex) {
		boolean bNeedRefresh = false;
		
		if (nChatIndex == 0) {
			for (int nIndex = 0; nIndex < m_ChatList.size(); nIndex++) {
				ChatPDU pPDU = m_ChatList.get(nIndex).m_ChatPDU;
				if (pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC) {
					if (iMeetingApp.getInstance().isWrfPlayerMode())
						ChatMgr.getInstance().deleteChatPicName(pPDU.getWRFChatID());
					else
						ChatMgr.getInstance().deleteChatPicName(pPDU.getChatIndex());
					m_ChatList.remove(nIndex);
					ChatMgr.getInstance().stopVoiceMsg(pPDU);
					// After a remove, the next record has shifted into nIndex. Stepping back makes
					// the loop examine it; without this, two matches in a row would leave the
					// second one in place.
					nIndex--;
					bNeedRefresh = true;
				}else if(pPDU.enumSystemNotifyType != ChatPDU.SystemNotifyType.SystemNotifyNone){
					m_ChatList.remove(nIndex);
					nIndex--;
					bNeedRefresh = true;
				}
			}
		} else {
			int nIndex = 0;
			for (nIndex = 0; nIndex < m_ChatList.size(); nIndex++) {
				ChatPDU pPDU = m_ChatList.get(nIndex).m_ChatPDU;
				if (pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC) {
					if (pPDU.getChatIndex() > 0) {
						int nTmpChatIndex = pPDU.getChatIndex();
						if (nTmpChatIndex < nChatIndex) {
							
							if (iMeetingApp.getInstance().isWrfPlayerMode())
								ChatMgr.getInstance().deleteChatPicName(pPDU.getWRFChatID());
							else
								ChatMgr.getInstance().deleteChatPicName(pPDU.getChatIndex());
							m_ChatList.remove(nIndex);
							ChatMgr.getInstance().stopVoiceMsg(pPDU);
							nIndex--;
							bNeedRefresh = true;
						}
					}
				}else if(pPDU.enumSystemNotifyType != ChatPDU.SystemNotifyType.SystemNotifyNone){
					// For example, with m_dwChatIndex 41, an index of 42 removes the notices,
					// while 30 keeps them.
					if(nChatIndex == m_dwChatIndex + 1){
						m_ChatList.remove(nIndex);
						nIndex--;
						bNeedRefresh = true;
					}
				}
			}
			
		}
		// Rebuild the time headers. A row other than a system notice shows the time when its minute
		// differs by 3 or more from the last header shown. For example, minutes 10, 11, 13, 14 give
		// headers at 10 and 13.
		if (bNeedRefresh) {
			// Starting from 0, a first record whose minute value is 0, 1 or 2 gets no header.
			m_nLastTimeMinutes = 0;
			for (int nIndex = 0; nIndex < m_ChatList.size(); nIndex++) {
				ChatMgr.ChatRecordObject chatObj = m_ChatList.get(nIndex);
				chatObj.m_bShowTime = false;
				if (Math.abs(m_nLastTimeMinutes - chatObj.m_ChatPDU.getChatRecordTime2()) >= 3 && chatObj.m_ChatPDU.enumSystemNotifyType == ChatPDU.SystemNotifyType.SystemNotifyNone) {
					chatObj.m_bShowTime = true;
					m_nLastTimeMinutes = chatObj.m_ChatPDU.getChatRecordTime2();
				}
			}

			// An empty list also clears the chat tip.
			if (m_ChatList.size() < 1 && iMeetingApp.getInstance().getIMainActivity() != null)
				clearChatTip();
		}
		
		// The tanmu controller gets the same clear even when nothing was removed here.
		if (iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getTanmuViewController() != null)
		{
			TanmuViewController tanmu = iMeetingApp.getInstance().getIMainActivity().getTanmuViewController();
			tanmu.clearPublicAll(nChatIndex);
		}
		
		return bNeedRefresh;
	}

	/**
	 * Does nothing in player or assistant mode. A presenter's tip goes to the teacher tab
	 * controller in teacher phone mode or to the tab controller in teacher pad mode. Everyone
	 * else's goes to the tab controller.
	 */
	private void clearChatTip() {
		if (iMeetingApp.getInstance().getIMainActivity() != null && !iMeetingApp.getInstance().isWrfPlayerMode() && !iMeetingApp.getInstance().isAssistantMode()) {
			if (UserMgr.getInstance().isPresenter()) {
				if (iMeetingApp.getInstance().isTeacherPhoneMode() && iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController() != null)
					iMeetingApp.getInstance().getIMainActivity().getMTabTeacherViewController().clearChatTip();
				else if (iMeetingApp.getInstance().isTeacherPadMode() && iMeetingApp.getInstance().getIMainActivity().getMTabViewController() != null)
					iMeetingApp.getInstance().getIMainActivity().getMTabViewController().clearChatTip();
			} else if (iMeetingApp.getInstance().getIMainActivity().getMTabViewController() != null)
				iMeetingApp.getInstance().getIMainActivity().getMTabViewController().clearChatTip();
		}
	}

	/**
	 * Runs the check synchronously on the caller's thread rather than waiting for the timer.
	 */
	public void refreshData(){
		m_bForceRefreshData = true;
		m_bNeedAutoScrollToEnd = true;
		checkRefreshData();
	}

	public void setNeedAutoScrollToEnd(boolean bNeed){
		m_bNeedAutoScrollToEnd = bNeed;
	}

	/**
	 * Pending PDUs are handled in arrival order. Delete PDUs remove a record, and other PDUs
	 * update the chat index, apply clear rules and may append a record. After the pass it notifies
	 * the list once, scrolls if asked, updates the new-message button and refreshes the tanmu
	 * controller.
	 */
	private void checkRefreshData()
	{
		if (m_bNeedRefreshData || m_bForceRefreshData)
		{
			boolean bNeedRefresh = false;
			
			if(m_bForceRefreshData){
				bNeedRefresh = true;
			}

			TanmuViewController tanmuViewController = null;
			if (iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getTanmuViewController() != null)
				tanmuViewController = iMeetingApp.getInstance().getIMainActivity().getTanmuViewController();

			// Once any PDU in this batch carries the no-delete value, delete PDUs later in the
			// same batch are skipped. Deletes that came earlier in the batch have already been
			// applied.
			boolean bCanDelMsg = true;
			boolean bHaveNewMessage = false;
			for (int nIndex = 0; nIndex < m_ChatPendingList.size(); ++nIndex) {
				ChatPDU item = m_ChatPendingList.get(nIndex);

				//判断是否能删除聊天记录
				if(item.PropMap.containsKey(ChatPDU.CHATCANDELETE) && item.PropMap.get(ChatPDU.CHATCANDELETE).equals(ChatPDU.CHATCANDELETE_V))
					bCanDelMsg = false;

				if(item.PropMap.containsKey(ChatPDU.GIFTMSG) && item.PropMap.get(ChatPDU.GIFTMSG).equals(ChatPDU.GIFTMSG_V)) {
				}

				// A delete is applied both here and in the tanmu controller.
				if (ChatPDU.MSG_TYPE_DELETE == item.bMessageType)
				{
					if (bCanDelMsg)
					{
						if (doDeleteOneChatMsg(item))
							bNeedRefresh = true;
						if (tanmuViewController != null)
							tanmuViewController.doDeleteOneChatMsg(item);
					}
				}
				else
				{
					if (item.getChatIndex() > 0)
						m_dwChatIndex = item.getChatIndex();

					// The result is combined with |= so an earlier true is kept.
					bNeedRefresh |= checkClearPublicChatPDU(item);
					
					if (item.isChat())
					{
						bHaveNewMessage = true;
						
						// A deleted chat item is not shown, but an end marker on first login still
						// adds the welcome notice.
						if (item.isDeleted())
						{
							if (item.isEnd() && MeetingMgr.getInstance().isFirstLogin())
							{
								// addSystemNotifyMsg goes through onReceive and appends to the
								// list being iterated. The loop re-reads size() on every pass, so
								// the notice is handled in this same pass, before the clear below.
								addSystemNotifyMsg(ChatPDU.SystemNotifyType.SystemNotifyWelcome, MeetingMgr.myNickName());
								bNeedRefresh = true;
							}
							continue;
						}
						
						ChatMgr.ChatRecordObject chatObj = new ChatMgr.ChatRecordObject();
						chatObj.m_ChatPDU = item;
						chatObj.m_bShowTime = false;
						// For example, with the last header at 13, an item at 15 gets no header
						// and an item at 16 gets one and moves the marker to 16.
						if(Math.abs(m_nLastTimeMinutes - item.getChatRecordTime2()) >= 3 && item.enumSystemNotifyType == ChatPDU.SystemNotifyType.SystemNotifyNone){
							chatObj.m_bShowTime = true;
							m_nLastTimeMinutes = item.getChatRecordTime2();
						}
						m_ChatList.add(chatObj);
						bNeedRefresh = true;
						// Picture names are keyed by the WRF chat id in player mode and by the
						// chat index otherwise, the same keys the delete paths use.
						for (ChatInfo Info : chatObj.m_ChatPDU.ChatList) {
							if (iMeetingApp.getInstance().isWrfPlayerMode())
								ChatMgr.getInstance().addChatPicName(Info, true, item.getWRFChatID());
							else
								ChatMgr.getInstance().addChatPicName(Info, true,
										item.getChatIndex());
						}
						
						if (item.isEnd() && MeetingMgr.getInstance().isFirstLogin())
						{
							addSystemNotifyMsg(ChatPDU.SystemNotifyType.SystemNotifyWelcome, MeetingMgr.myNickName());
							bNeedRefresh = true;
						}
						// System notices are kept out of the tanmu controller.
						if (tanmuViewController != null && item.enumSystemNotifyType == ChatPDU.SystemNotifyType.SystemNotifyNone ) {//过滤通知
							tanmuViewController.onReceive(item);
						}
					}else if (item.isEnd() && MeetingMgr.getInstance().isFirstLogin())
					{
						addSystemNotifyMsg(ChatPDU.SystemNotifyType.SystemNotifyWelcome, MeetingMgr.myNickName());
						bNeedRefresh = true;
					}
				}
			}
			m_ChatPendingList.clear();

			if(bNeedRefresh || m_bForceRefreshData){
				notifyDataSetChanged();
				if (m_bNeedAutoScrollToEnd)
					m_ChatListView.scrollToEnd();
				// The button controller is told whether any chat item arrived in this pass.
				if (iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null)
					iMeetingApp.getInstance().getIMainActivity().getChatViewController().checkNeedHideNewMsgBtnView(bHaveNewMessage);
			}

			m_bNeedRefreshData = false;
			m_bForceRefreshData = false;
			if(m_ChatList.size() < 1 && iMeetingApp.getInstance().getIMainActivity() != null)
				clearChatTip();
			
			if(tanmuViewController != null && bNeedRefresh)
				tanmuViewController.refreshData();
		}
		// This runs on every tick, even with nothing pending. For example, with a scroll at 1000
		// ms, a tick at 1300 keeps auto-scroll on and a tick at 1600 turns it off.
		if (isAtBottom2())
		{
			if (VPUtils.getTickCount64() - m_ChatListView.getLastScrollToEndTime() > 500)
				m_bNeedAutoScrollToEnd = false;
		}
	}

	/**
	 * A list view that is not set counts as not at the bottom.
	 */
	private boolean isAtBottom2()
	{
		return m_ChatListView != null && m_ChatListView.isAtBottom();
	}
	
	/**
	 * Also true while an auto-scroll is still pending, so a caller treats the list as being at the
	 * end.
	 */
	public boolean isAtBottom()
	{
		return isAtBottom2() || m_bNeedAutoScrollToEnd;
	}

	//检查是否需要清除聊天记录
	private boolean checkClearPublicChatPDU(ChatPDU PDU) {
		boolean bNeedRefresh = false;

		if (PDU.isClearFlag()) {
			clearPublicAll(0);
			m_dwSvrChatMinSerialNum = m_dwChatIndex + 1; // 设为下一个聊天编号
			if (iMeetingApp.getInstance().getIMainActivity() != null && iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null)
				iMeetingApp.getInstance().getIMainActivity().getChatViewController().scrollBottom();
			bNeedRefresh = true;
		} else {
			String strMinNum = PDU.PropMap.get(ChatPDU.CHATMINSERIALNUM);
			if ((strMinNum != null) && (!(strMinNum.isEmpty()))) {
				int dwSvrChatMinSerialNum = Integer.parseInt(strMinNum);

				if (m_dwSvrChatMinSerialNum < dwSvrChatMinSerialNum) {
					bNeedRefresh = clearPublicAll(dwSvrChatMinSerialNum);
				}

				// Stored even when it is lower than before, so a later lower minimum lowers the
				// threshold for the next purge.
				m_dwSvrChatMinSerialNum = dwSvrChatMinSerialNum;
			}
		}

		return bNeedRefresh;
	}

	/**
	 * Predicate that picks the record a delete PDU refers to.
	 */
	private static interface Action {
		public boolean Run(ChatMgr.ChatRecordObject chatObj);
	}

	/**
	 * Matching order: a nonzero WRF id matches by WRF id. Otherwise a nonzero chat index matches a
	 * record with the same index that is public, or any record when new private chat is on.
	 * Otherwise it matches a non-public record with the same raw time text and sender web id.
	 * Scanning runs from newest to oldest and removes only the first match. Returns whether a
	 * record was removed.
	 */
	private boolean doDeleteOneChatMsg(ChatPDU pdu){
		final int 	nChatIndex 			= pdu.getChatIndex();
		final int 	nWRFChatID 			= pdu.getWRFChatID();
		final long 	ullSenderWebID 		= pdu.getSenderWebID();
		final String strTime 			= pdu.PropMap.get(ChatPDU.TIME);

		Action ac = null;
        if (nWRFChatID != 0) {
            ac = new Action() {
				@Override
                public boolean Run(ChatMgr.ChatRecordObject chatObj) {
                    return (chatObj.m_ChatPDU.getWRFChatID() == nWRFChatID);
                }
            };
        } else if (nChatIndex != 0) {
            ac = new Action() {
				@Override
                public boolean Run(ChatMgr.ChatRecordObject chatObj) {
                    return (ChatPDU.MSG_TYPE_PUBLIC == chatObj.m_ChatPDU.bMessageType || ChatMgr.getInstance().isNewPrivateChat()) && (chatObj.m_ChatPDU.getChatIndex() == nChatIndex);
                }
            };
        } else {
            ac = new Action() {
				@Override
                public boolean Run(ChatMgr.ChatRecordObject chatObj) {
                    return ChatPDU.MSG_TYPE_PUBLIC != chatObj.m_ChatPDU.bMessageType
							&& chatObj.m_ChatPDU.getChatRecordTimeRaw().equals(strTime)
							&& (chatObj.m_ChatPDU.getSenderWebID() == ullSenderWebID);
                }
            };
        }

		if (ac != null) {
			boolean bNeedRefresh = false;
			for (int nIndex = m_ChatList.size() - 1; nIndex >= 0; nIndex--) {
				ChatMgr.ChatRecordObject chatObj = m_ChatList.get(nIndex);

				if (ac.Run(chatObj)) {
					if (iMeetingApp.getInstance().isWrfPlayerMode())
						ChatMgr.getInstance().deleteChatPicName(pdu.getWRFChatID());
					else
						ChatMgr.getInstance().deleteChatPicName(pdu.getChatIndex());
					m_ChatList.remove(nIndex);
					ChatMgr.getInstance().stopVoiceMsg(chatObj.m_ChatPDU);
					bNeedRefresh = true;
					break;
				}
			}

			if (bNeedRefresh) {
				// Headers are rebuilt from the start by the same rule clearPublicAll uses.
				m_nLastTimeMinutes = 0;
				for (int nIndex = 0; nIndex < m_ChatList.size(); nIndex++) {
					ChatMgr.ChatRecordObject chatObj = m_ChatList.get(nIndex);
					chatObj.m_bShowTime = false;
					if(Math.abs(m_nLastTimeMinutes - chatObj.m_ChatPDU.getChatRecordTime2()) >= 3 && chatObj.m_ChatPDU.enumSystemNotifyType == ChatPDU.SystemNotifyType.SystemNotifyNone) { 
						chatObj.m_bShowTime = true; 
						m_nLastTimeMinutes = chatObj.m_ChatPDU.getChatRecordTime2(); 
					}
				}
			}

			return bNeedRefresh;
		}

		return false;
	} 
	
	/**
	 * Builds a local PDU with one content entry, its TIME set to server time as HH:mm:ss plus a
	 * trailing space (for example "14:05:09 "), message type 0, and our own user id as source and
	 * target. It is queued through onReceive like a received PDU.
	 */
	private void addSystemNotifyMsg(ChatPDU.SystemNotifyType enumSystemNotifyType, String strContent){
		ChatPDU SChatPDU = new ChatPDU();
		ChatInfo ctinf = new ChatInfo();
		ctinf.m_content = strContent;
		SChatPDU.ChatList.add(ctinf);
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("HH:mm:ss");
		String   date   =   sDateFormat.format(MeetingMgr.getInstance().getServerTime()) + " ";
		SChatPDU.PropMap.put(ChatPDU.TIME, date);
		SChatPDU.bMessageType = 0;
		SChatPDU.ReqSourceUserID = MeetingMgr.myUserID();
		SChatPDU.ReqTargetUserID = MeetingMgr.myUserID();
		SChatPDU.enumSystemNotifyType = enumSystemNotifyType;
		onReceive(SChatPDU);
	}

	/**
	 * Operation type 3 queues a deny-chat notice and 4 queues its cancel. The name is a fixed text
	 * when the target is our own user, and the target's nickname otherwise. Other types queue
	 * nothing, but the forced refresh is still set for the next check.
	 */
	public void onNotifyMeetingActionPDU(NotifyMeetingActionPDU pdu) {
		if (pdu.m_wOptType == 3) {
			String strNickName = null;
			if(pdu.m_dwDstUserID == MeetingMgr.myUserID())
				strNickName = "\u4f60";
			else
				strNickName = pdu.m_strDstNickName;
			addSystemNotifyMsg(ChatPDU.SystemNotifyType.SystemNotifyDenyChat, strNickName);
		}else if (pdu.m_wOptType == 4){
			String strNickName = null;
			if(pdu.m_dwDstUserID == MeetingMgr.myUserID())
				strNickName = "\u4f60";
			else
				strNickName = pdu.m_strDstNickName;
			addSystemNotifyMsg(ChatPDU.SystemNotifyType.SystemNotifyDenyChatCancel, strNickName);
		}
		m_bForceRefreshData = true;
	}
	
	/**
	 * Kept as the main area's tag. showType stays with a recycled row until a chatItem_* call or
	 * non-empty content changes it.
	 */
	public static class ChatMainAreaViewHolder {
		public ItemMainAreaType showType					= ItemMainAreaType.IMAT_Null;
		
		public LinearLayout	mainLayout							= null;
		public RelativeLayout chatContentLayout 			= null;
		public ImageView headerImgView 						= null;
		public TextView roleTextView 						= null;
		public TextView nameTextView 						= null;
		public TextView chatContentTextView  				= null;
		
		public RelativeLayout chatOneImgLayout  			= null;
		public ImageView oneImgView	  						= null;
		
		public LinearLayout	chatVmgLayout					= null;
		
		public View vmgLayout								= null;
		public ImageView vmgBackView 						= null;
		public ImageView vmgFrontView  						= null;
		public TextView vmgTimeView  						= null;
		public ImageView vmgErrorView  						= null;
	}
	
	public enum ItemMainAreaType
	{
		IMAT_Null,
		IMAT_NormalChat,
		IMAT_OneImg,
		IMAT_Voice,
		IMAT_Gift,
	}
	 
	/**
	 * Reads showType, so the type-specific chatItem_* method for this record has to run first.
	 * Gift rows get the system avatar. A record with an empty role name gets the student bubble,
	 * or the own-message bubble when we sent it. Other records get the teacher bubble, a role
	 * label outside player mode, and an avatar picked from three fixed role names.
	 */
	public void chatItemMainAreaLayout(ChatMgr.ChatRecordObject chatObj, View MainAreaLayout, final int iPosition) 
	{	
		ChatPDU SPDU = chatObj.m_ChatPDU;
		ChatMainAreaViewHolder holder = (ChatMainAreaViewHolder)  MainAreaLayout.getTag();

		RelativeLayout 	contentLayout = holder.chatContentLayout;
		ImageView 		headerImgView = holder.headerImgView;
		TextView 		roleTextView  = holder.roleTextView;
		TextView 		nameTextView  = holder.nameTextView;
		TextView 		contentTextView = holder.chatContentTextView;
		RelativeLayout 	chatoneimgLayout = holder.chatOneImgLayout;
		LinearLayout 	vmgLayout = holder.chatVmgLayout;
		
		SPDU.getSenderName();
		String strSenderRoleName = SPDU.getSenderRoleName();
		boolean bSendFromMe = false;
		boolean bRoleTextVisible = false;

		int nResIDContentLayout = R.drawable.img_message_student_bg;
		int nResIDHeaderImg = R.drawable.img_message_student;
		int clrNameText = Color.rgb(153, 153, 153);//#999999

		if (iMeetingApp.getInstance().isTeacherPhoneMode())
			clrNameText = Color.rgb(102, 102, 102);//#666666

		if(holder.showType == ItemMainAreaType.IMAT_Gift) {
			if (iMeetingApp.getInstance().isTeacherPhoneMode())
				nResIDContentLayout = R.drawable.img_message_student_bg_t;
			else
				nResIDContentLayout = R.drawable.img_message_student_bg;
			nResIDHeaderImg = R.drawable.img_message_xtxx;
			bRoleTextVisible = false;
		}
		else if (strSenderRoleName.isEmpty()) {
			if (iMeetingApp.getInstance().isTeacherPhoneMode())
				nResIDContentLayout = R.drawable.img_message_student_bg_t;
			else
				nResIDContentLayout = R.drawable.img_message_student_bg;
			nResIDHeaderImg = R.drawable.img_message_student;
			bRoleTextVisible = false;
			// Own web id 0 never counts as a match, so records with sender 0 are not shown as
			// ours.
			if (SPDU.getSenderWebID() == MeetingMgr.myWebUserID() && 0 != MeetingMgr.myWebUserID()) {
                bSendFromMe = true;
            } else {
                bSendFromMe = false;
            }
			if (bSendFromMe) {
				if (iMeetingApp.getInstance().isTeacherPhoneMode())
					nResIDContentLayout = R.drawable.img_message_teacher_bg_t;
				else
					nResIDContentLayout = R.drawable.img_message_me_bg;
			}
		} else {
			if (iMeetingApp.getInstance().isTeacherPhoneMode())
				nResIDContentLayout = R.drawable.img_message_teacher_bg_t;
			else
				nResIDContentLayout = R.drawable.img_message_teacher_bg;
			if(!iMeetingApp.getInstance().isWrfPlayerMode()){
				bRoleTextVisible = true;
			}
			// Role names are compared literally. A name that matches none of the three keeps the
			// student avatar.
			if(strSenderRoleName.equals("\u4e3b\u8bb2")){
				nResIDHeaderImg = R.drawable.img_message_teacher;
			}else if(strSenderRoleName.equals("\u52a9\u6559")){
				nResIDHeaderImg = R.drawable.img_message_zj;
			}else if(strSenderRoleName.equals("\u7b54\u7591")){
				nResIDHeaderImg = R.drawable.img_message_dy;
			}
		}

		contentLayout.setBackgroundResource(nResIDContentLayout);
		headerImgView.setImageResource(nResIDHeaderImg);
		// The label wraps the role name in two fixed characters. The name then gets no left
		// margin; without the label it gets 5 dp.
		if(bRoleTextVisible)
		{
			roleTextView.setText(new StringBuilder().append("\u3010").append(strSenderRoleName).append("\u3011").toString());
			roleTextView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
			layout.leftMargin = 0;
			nameTextView.setLayoutParams(layout);
		}
		else
		{
			roleTextView.setVisibility(View.GONE);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
			layout.leftMargin = (int) VPUtils.dip2px(5);
			nameTextView.setLayoutParams(layout);
		}
		
		if(holder.showType == ItemMainAreaType.IMAT_Gift) {
			nameTextView.setTextColor(clrNameText);
			// Gift rows show a fixed label as the name, prefixed with m_strNameText in player
			// mode.
			if(iMeetingApp.getInstance().isWrfPlayerMode())
				nameTextView.setText(chatObj.m_strNameText+"系统消息");
			else
				nameTextView.setText("系统消息");
		}else{
			nameTextView.setTextColor(clrNameText);
			nameTextView.setText(chatObj.m_strNameText);
		}
		
		// Non-empty text turns the row into a normal chat row, whatever showType was set before.
		if(chatObj.m_ssContent.length() != 0) {	
			holder.showType = ItemMainAreaType.IMAT_NormalChat;
			contentTextView.setText(chatObj.m_ssContent);
		}
		
		// Every part is hidden first and only the part for showType is shown again. With IMAT_Gift
		// or IMAT_Null and no text, all parts stay hidden.
		contentLayout.setVisibility(View.GONE);
		contentTextView.setVisibility(View.GONE);
		chatoneimgLayout.setVisibility(View.GONE);
		vmgLayout.removeAllViews();
		vmgLayout.setVisibility(View.GONE);
		
		if(holder.showType == ItemMainAreaType.IMAT_NormalChat)
		{
			contentLayout.setVisibility(View.VISIBLE);
			contentTextView.setVisibility(View.VISIBLE);
			
			int nTopPadding = 0;
			int nBottomPadding = 0;
			// Padding is 12 dp on a side whose line is an image and 9 dp on a text side.
			if (chatObj.m_bFirstLineIsImg)
				nTopPadding = (int)VPUtils.dip2px(12);
			else
				nTopPadding = (int)VPUtils.dip2px(9);
			if (chatObj.m_bLastLineIsImg)
				nBottomPadding = (int)VPUtils.dip2px(12);
			else
				nBottomPadding = (int)VPUtils.dip2px(9);
			contentLayout.setPadding(contentLayout.getPaddingLeft(), nTopPadding, contentLayout.getPaddingRight(), nBottomPadding);
		}
		else if(holder.showType == ItemMainAreaType.IMAT_Voice)
		{
			contentLayout.setVisibility(View.GONE);
			// Clearing first means the holder's single voice view is never added twice. Android
			// rejects adding a view that already has a parent.
			vmgLayout.removeAllViews();
			vmgLayout.addView(holder.vmgLayout);
			vmgLayout.setVisibility(View.VISIBLE);
		}
		else if(holder.showType == ItemMainAreaType.IMAT_OneImg)
		{
			chatoneimgLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The drawable must be a BitmapDrawable, since other types fail the cast. Its bitmap is shown
	 * with 4 dp rounded corners using the resources of BaseActivity.s_pFirstActivity. A click is
	 * forwarded to the span when it is not null.
	 */
	public void chatItem_OneImg_Layout(Drawable drawable,
			ClickableSpan what, View MainAreaLayout, final int iPosition) {
		ChatMainAreaViewHolder holder = (ChatMainAreaViewHolder)  MainAreaLayout.getTag();
		holder.showType = ItemMainAreaType.IMAT_OneImg;
		
		BitmapDrawable  bd = (BitmapDrawable)drawable;
		Bitmap bitmap = bd.getBitmap();
		RoundedBitmapDrawable roundedBitmapDrawable1 = RoundedBitmapDrawableFactory.create(BaseActivity.s_pFirstActivity.getResources(),bitmap);
		roundedBitmapDrawable1.setCornerRadius(VPUtils.dip2px(4));
		holder.oneImgView.setImageDrawable(roundedBitmapDrawable1);
		holder.oneImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(what != null) {
					what.onClick(v);
				}
			}
		});
	}

	/**
	 * Sets up the voice bubble from a tag holding the file name with one extra character at each
	 * end. The bubble shows a downloading, failed, playing or idle state and gets the matching
	 * click handler.
	 */
	public void chatItem_Vmg_Layout(String strTag, int iVmgLength,
			View MainAreaLayout, final int iPosition) {
		ChatMainAreaViewHolder holder = (ChatMainAreaViewHolder)  MainAreaLayout.getTag();
		holder.showType = ItemMainAreaType.IMAT_Voice;
		
		LinearLayout vmgLayout = holder.chatVmgLayout;
		ImageView vmgBackView = holder.vmgBackView;
		ImageView vmgFrontView = holder.vmgFrontView;
		TextView vmgTimeView = holder.vmgTimeView;
		ImageView vmgErrorView = holder.vmgErrorView;
		
		// Width in raw pixels with integer division. For example, 30 seconds gives 30*100/60+100 =
		// 150, 7 gives 111 and 0 gives 100.
		int showVmgLength = iVmgLength * 100 / 60 + 100;
		ViewGroup.LayoutParams layoutParams = vmgBackView.getLayoutParams();                                
		layoutParams.width = showVmgLength;       
		vmgBackView.setLayoutParams(layoutParams);  
		
		String strVmgLength = String.format("%d\"", iVmgLength);
		vmgTimeView.setText(strVmgLength);
	
		// Keeps the characters between the first and last one. A tag shorter than 2 characters
		// throws StringIndexOutOfBoundsException.
		String strFileName = strTag.substring(1, strTag.length() - 1);//clear the flag  
		String strFilePath = ChatMgr.getVmgDir() + strFileName;
		if(iMeetingApp.getInstance().isWrfPlayerMode()) 
			strFilePath = WrfPlayerCtrlMgr.getVmgDir() + strFileName;
		
		// A name containing a path separator, or equal to "." or "..", goes to the error state. It
		// never reaches a file check or a download.
		boolean bValidName = isPlainFileName(strFileName);
		boolean bHasVmg = false;
		boolean bDownloadFailed = false;
		
		if(bValidName && new File(strFilePath).exists()) 
			bHasVmg = true;
		
		// The block runs once, and break skips the remaining state checks.
		do 
		{
			if(!bValidName)
			{
				bDownloadFailed = true;
				vmgBackView.setClickable(false);
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
				else
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
				break;
			}
			
			// A missing file that failed to download before, outside player mode, shows an error
			// and retries on click. In player mode it shows an error and is not clickable.
			// Otherwise the bubble plays the downloading animation and requests the file for this
			// position.
			if(!bHasVmg) 
			{
				//检测文件是否下载失败
				if (!iMeetingApp.getInstance().isWrfPlayerMode() && ChatMgr.getInstance().checkExistsDownloadFailedVmgs(strFileName))
				{
					bDownloadFailed = true;
					vmgBackView.setClickable(true);
					if(iMeetingApp.getInstance().isTeacherPhoneMode())
						vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
					else
						vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
					ChatViewController.redownloadVmgOnClick redownloadVmgOnClick = new ChatViewController.redownloadVmgOnClick();
					redownloadVmgOnClick.strFileName = strFileName;
					redownloadVmgOnClick.iPosition = iPosition;
					vmgBackView.setOnClickListener(redownloadVmgOnClick);
				}
				else if(iMeetingApp.getInstance().isWrfPlayerMode())
				{
					bDownloadFailed = true;
					vmgBackView.setClickable(false);
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
				}
				else 
				{
					vmgBackView.setClickable(false);
					vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_downloading);
					WebDAVServerMgr.getInstance().getChatVmgFromNet(strFileName, iPosition, false);
					AnimationDrawable drawable = (AnimationDrawable)vmgFrontView.getBackground();
					drawable.start();
				}     
				break;
			}     
	
			// The playing animation is shown only when ChatViewController reports this exact file
			// as playing.
			if (ChatViewController.m_bPlayingVmg && ChatViewController.m_PlayingVmgName.compareTo(strFileName) == 0) 
			{
				if (iMeetingApp.getInstance().isTeacherPhoneMode())
					vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_playing_t);
				else 
					vmgFrontView.setBackgroundResource(R.anim.vp_voice_msg_playing);
				
				AnimationDrawable drawable = (AnimationDrawable)vmgFrontView.getBackground();
				drawable.start();
			}
			else 
			{
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
				else 
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
			} 
	
			vmgBackView.setClickable(true);
			ChatViewController.chatVmgOnClick chatVmgOnClick = new ChatViewController.chatVmgOnClick();
			chatVmgOnClick.strFileName = strFileName; 
			vmgBackView.setOnClickListener(chatVmgOnClick);     
			
			
			// A stopped player turns clicks off again and shows the idle icon, even though a
			// listener was attached above.
			if (iMeetingApp.getInstance().isWrfPlayerMode() && WrfPlayerCtrlMgr.getInstance().isStop())
			{
				if(iMeetingApp.getInstance().isTeacherPhoneMode())
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03_t);
				else 
					vmgFrontView.setBackgroundResource(R.drawable.img_voice03);
				vmgBackView.setClickable(false);
			}
		}while(false);
		
		// The error icon takes the place of the duration text.
		if(bDownloadFailed) {
			vmgErrorView.setVisibility(View.VISIBLE);
			vmgTimeView.setVisibility (View.GONE);
		} else {
			vmgErrorView.setVisibility(View.GONE);
			vmgTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * File.getName returns the last path segment, so it equals the input only when there is no
	 * separator. For example, "a/b.amr" gives "b.amr" and fails.
	 */
	private static boolean isPlainFileName(String strFileName) {
		return new File(strFileName).getName().equals(strFileName)
				&& !".".equals(strFileName) && !"..".equals(strFileName);
	}

	/**
	 * Appends the gift text to ssContent and styles only that newly appended range. It gets a
	 * colour span, or a 20 dp square image span when the gift image is loaded and available.
	 */
	public void chatItem_Gift_Layout(ChatInfo Info, SpannableStringBuilder ssContent,
			View MainAreaLayout,final int iPosition) {
		ChatMainAreaViewHolder holder = (ChatMainAreaViewHolder)  MainAreaLayout.getTag();
		holder.showType = ItemMainAreaType.IMAT_Gift;
		
		String strTag = Info.m_content;
		String giftGUID = Info.PropMap.get(ChatPDU.CONGIFT_GUID);
		ssContent.append(strTag);
		int clrText = Color.rgb(0xff, 0x6a, 0x00);
		// The colour property is parsed with Integer.parseInt, which throws on a non-numeric
		// value, and converted by VPUtils.convertColor.
		if(Info.PropMap.containsKey(ChatPDU.CONCOLOR)) {
			String strColor = Info.PropMap.get(ChatPDU.CONCOLOR);
			int dwColor = Integer.parseInt(strColor);
			clrText = VPUtils.convertColor(dwColor);
		}
		if (giftGUID == null || giftGUID.isEmpty()) {
			ssContent.setSpan(
					new ForegroundColorSpan(clrText),
					ssContent.length() - Info.m_content.length(),
					ssContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			GiftImageData imgData = GiftMgr.getInstance()
					.getOneGiftImgData(giftGUID);
			if (imgData == null || !imgData.m_bLoad) {
				ssContent.setSpan(
						new ForegroundColorSpan(clrText),
						ssContent.length()
								- Info.m_content.length(),
						ssContent.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// Asks the gift data for size 40, but the drawable is then drawn at 20 dp by 20
				// dp.
				int nSize = 40;
				Drawable drawable = imgData.getGiftImg(nSize);
				if (drawable != null) {
					int width = (int) VPUtils.dip2px(20);
					drawable.setBounds(0, 0, width, width);
					ssContent
							.setSpan(
									new ImageSpan(drawable,
											strTag,
											ImageSpan.ALIGN_BOTTOM),
									ssContent.length()
											- strTag.length(),
									ssContent.length(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else
					ssContent
							.setSpan(
									new ForegroundColorSpan(clrText),
									ssContent.length()
											- Info.m_content
													.length(),
									ssContent.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	/**
	 * The teacher flag takes priority over the own flag. Teacher text uses the same orange in
	 * every mode. Own text is orange in teacher phone mode and white otherwise. All other text is
	 * dark grey, or white in teacher phone mode. For example, own and not teacher, outside phone
	 * mode, gives white.
	 */
	public int getColorForChat(boolean bSendFromMe, boolean bFromTeacher) {
		int clrText = Color.rgb(51, 51, 51); //通用深色字体
		if(iMeetingApp.getInstance().isTeacherPhoneMode()) 
			clrText = Color.rgb(255, 255, 255);
			
		if(bFromTeacher) { 
			if(iMeetingApp.getInstance().isTeacherPhoneMode()){
				clrText = Color.rgb(250, 137, 67);
			}
			else{
				clrText =  Color.rgb(250, 137, 67);
			}
		}
		else if(bSendFromMe){
			if(iMeetingApp.getInstance().isTeacherPhoneMode())
				clrText = Color.rgb(250, 137, 67);//教师手机版颜色
			else 
				clrText = Color.rgb(255, 255, 255);//全通用颜色白色
		}
		return clrText;
	}
}
