/*
 * Backs the chat list with display records built from incoming PDUs. onReceive only queues each
 * PDU and, on the first call while no timer runs, starts a Timer whose task posts to a Handler
 * every 500 ms. That Handler runs checkRefreshData on the thread that created it, where queued
 * PDUs are applied in order. Delete PDUs remove one matching record, a clear flag or a rising
 * server minimum serial number prunes public messages, and chat PDUs are appended with a show-time
 * flag. After any change the list is notified, the danmaku controller is refreshed, and the list
 * view scrolls to the end. clearItems cancels the timer and resets state, so the next onReceive
 * starts a new one.
 */
package pelbezo.chat;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.mtmgr.PDU.ChatPDU;

public class ChatAdapter extends BaseAdapter {

	private ChatListView m_ChatListView = null;

	/**
	 * One row: the PDU plus whether the row shows a timestamp header.
	 */
	public class ChatRecordObject {
		public ChatPDU m_ChatPDU = null;// 聊天记录内容
		public boolean m_bShowTime = false;// 时间显示
	}

	private Timer m_RefreshCheckTimer = null; // 聊天数据时间器
	/**
	 * Latest positive chat index seen among processed PDUs.
	 */
	private int m_dwChatIndex = 0;
	/**
	 * Last minimum serial number taken from the server; public messages below it have been pruned.
	 */
	private int m_dwSvrChatMinSerialNum = 0;

	/**
	 * Minute value of the last record whose time was shown; a row shows its time when it differs
	 * from this by 3 or more.
	 */
	private int m_nLastTimeMinutes = 0;
	/**
	 * Set by onReceive and clearItems, and cleared once checkRefreshData has drained the pending
	 * list.
	 */
	private boolean m_bNeedRefreshData = false;

	private List<ChatRecordObject> m_ChatList = new ArrayList<ChatRecordObject>();// 聊天列表
	/**
	 * Filled by onReceive and emptied by checkRefreshData; records only reach m_ChatList through
	 * that drain.
	 */
	private List<ChatPDU> m_ChatPendingList = new ArrayList<ChatPDU>();// 通讯数据

	public void setListView(ChatListView pChatListView) {
		m_ChatListView = pChatListView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows never act as selectable list items; links inside the text still respond through the
		// movement method set in getView.
		return false;
	}

	@Override
	public int getCount() {
		return m_ChatList.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return position < m_ChatList.size() ? m_ChatList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder = null;
		LinearLayout layout = null;
		// Recycled rows reuse the holder stored in their tag; only new rows inflate and look up
		// their child views.
		if (convertView != null) {
			layout = (LinearLayout) convertView;
			holder = (ChatViewHolder) layout.getTag();
		} else {
			holder = new ChatViewHolder();
			layout = ChatMgr.getInstance().getVC().inflateChatItemView();
			// 添加WRF语音View
			LayoutInflater inflater = LayoutInflater.from(layout.getContext());
			// Inflated with attachToRoot false, so the voice layout is not added to the row here;
			// the holder only keeps a reference to it.
			holder.chatvmgLayout = inflater.inflate(
					R.layout.chatvmglayout, layout, false);

			holder.contentView = (TextView) layout
					.findViewById(R.id.chatitemcontent);
			holder.vmgLayout1 = (LinearLayout) layout
					.findViewById(R.id.chatvmglayout1);
			holder.vmgLayout2 = (LinearLayout) layout
					.findViewById(R.id.chatvmglayout2);

			holder.vmgBackView = (ImageView) holder.chatvmgLayout
					.findViewById(R.id.chatvmgbackview);
			holder.vmgFrontView = (ImageView) holder.chatvmgLayout
					.findViewById(R.id.chatvmgfrontview);
			holder.vmgTimeView = (TextView) holder.chatvmgLayout
					.findViewById(R.id.chatvmgtimeview);
			holder.vmgErrorView = (ImageView) holder.chatvmgLayout
					.findViewById(R.id.chatvmgerrorview);

			holder.Blanklayout0 = (LinearLayout) layout
					.findViewById(R.id.firstblank);
			holder.Blanklayout1 = (LinearLayout) layout
					.findViewById(R.id.otherblank);
			// 时间
			holder.chatTime = (LinearLayout) layout
					.findViewById(R.id.chat_time);
			// 时间
			holder.chatTimeText = (TextView) layout
					.findViewById(R.id.chat_time_text);
			// Teacher-phone styling is applied only when a row is created, so recycled rows keep
			// the style they were created with.
			if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
				holder.chatTime.setBackgroundResource(R.drawable.bg_wdkc_time_t);
				holder.chatTimeText.setTextColor(Color.parseColor("#929292"));
				holder.chatvmgLayout.setBackgroundColor(Color
						.parseColor("#00000000"));
				holder.vmgBackView.setBackgroundResource(R.drawable.bg_voice_t);
				holder.vmgTimeView.setTextSize(11);
			}

			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			layout.setTag(holder);
		}

		// Only the first row shows the leading spacer; every other row shows the inter-row spacer.
		if (position == 0) {
			holder.Blanklayout0.setVisibility(View.VISIBLE);
			holder.Blanklayout1.setVisibility(View.GONE);
		} else {
			holder.Blanklayout0.setVisibility(View.GONE);
			holder.Blanklayout1.setVisibility(View.VISIBLE);
		}

		// While a ChatListView reports that it is measuring, rows are returned without their
		// content bound; any other parent always gets binding.
		if (!(parent instanceof ChatListView)
				|| !((ChatListView) parent).isOnMeasure) {
			ChatRecordObject chatObj = m_ChatList.get(position);
			ChatMgr.getInstance().getVC()
					.chatItemLayout(chatObj, layout, position);

			layout.postInvalidate();
		}

		return layout;
	}

	public static class ChatViewHolder {
		public TextView contentView;
		public LinearLayout vmgLayout1;
		public LinearLayout vmgLayout2;

		public View chatvmgLayout; // 语音use
		public ImageView vmgBackView; // 语音use
		public ImageView vmgFrontView; // 语音use
		public TextView vmgTimeView; // 语音use

		public ImageView vmgErrorView; // 发送/下载 失败后重发use by WRF
		public LinearLayout Blanklayout0; // 空白区域
		public LinearLayout Blanklayout1; // 空白区域
		public LinearLayout chatTime;// 时间
		public TextView chatTimeText; // 时间

	}

	// 收到一条消息
	public boolean onReceive(ChatPDU item) {
		// 如果有数据则通知刷新界面
		if (m_RefreshCheckTimer == null) {
			// TimerTask runs on the timer's own thread, so work goes through this Handler, which
			// is bound to the calling thread's looper, to touch the lists and notify the adapter
			// there.
			m_RefreshCheckTimer = new Timer();

			final Handler myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					// Matches the what value set by the timer task below.
					case 11:
						checkRefreshData();

						break;

					default:
						break;
					}

				}

			};

			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					Message message = new Message();
					message.what = 11;
					myHandler.sendMessage(message);

				}
			};

			// The first check runs at once and then every 500 ms; the timer is created on the first
			// PDU received while none runs.
			m_RefreshCheckTimer.schedule(task, 0, 500);
		}

		// The list itself changes only on the next tick. The return value reports whether the PDU
		// is chat content, although every PDU is queued.
		m_bNeedRefreshData = true;
		m_ChatPendingList.add(item);

		return item.isChat();
	}

	public int getChatIndex() {
		return m_dwChatIndex;
	}

	public void clearItems() {
		// Timestamp grouping restarts, so the first later row shows its time unless its minute
		// value is below 3.
		m_nLastTimeMinutes = 0;
		if (m_RefreshCheckTimer != null) {
			m_RefreshCheckTimer.cancel();
			m_RefreshCheckTimer = null;
		}

		m_ChatList.clear();
		m_ChatPendingList.clear();
		// With the minimum reset to 1, any later server minimum above 1 triggers pruning again.
		m_dwSvrChatMinSerialNum = 1;
		m_bNeedRefreshData = true;

		// 刷新数据
		refreshData();
	}

	// 清理公聊记录，传入的参数nChatIndex是标记清理公聊记录的最大前标注
	// 返回值标记是否有清理公聊记录
	private boolean clearPublicAll(int nChatIndex) {
		// An nChatIndex of 0 removes every public record. Otherwise only public records with a
		// positive index below nChatIndex are removed: for indices 5, 6, 7 and nChatIndex 7,
		// records 5 and 6 go. The index is decremented after each removal so the element that
		// shifts into its slot is checked.
		boolean bNeedRefresh = false;

		if (nChatIndex == 0) {
			for (int nPos = 0; nPos < m_ChatList.size(); nPos++) {
				ChatPDU pPDU = m_ChatList.get(nPos).m_ChatPDU;
				if (pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC) {
					m_ChatList.remove(nPos);
					ChatMgr.getInstance().stopVoiceMsg(pPDU); // 如果列表有语音消息,需要先停止播放
					nPos--;
					bNeedRefresh = true;
				}
			}
		} else {
			for (int nIndex = 0; nIndex < m_ChatList.size(); nIndex++) {
				ChatPDU pPDU = m_ChatList.get(nIndex).m_ChatPDU;

				if (pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC
						&& pPDU.getChatIndex() > 0) {
					int nTmpChatIndex = pPDU.getChatIndex();

					if (nTmpChatIndex < nChatIndex) {
						m_ChatList.remove(nIndex);
						ChatMgr.getInstance().stopVoiceMsg(pPDU); // 如果列表有语音消息,需要先停止播放
						nIndex--;

						bNeedRefresh = true;
					}
				}
			}
		}// end of else

		if (bNeedRefresh) {
			m_nLastTimeMinutes = 0;
			// Show-time flags are rebuilt from the start. For minute values 10, 11, 13 and 20,
			// rows 10, 13 and 20 show their time, since 11 is only 1 past 10.
			for (int nIndex = 0; nIndex < m_ChatList.size(); ++nIndex) {
				ChatRecordObject chatObj = m_ChatList.get(nIndex);
				chatObj.m_bShowTime = false;
				if (Math.abs(m_nLastTimeMinutes
						- chatObj.m_ChatPDU.getChatRecordTime2()) >= 3) {
					chatObj.m_bShowTime = true;
					m_nLastTimeMinutes = chatObj.m_ChatPDU
							.getChatRecordTime2();
				}
			}
			// 没消息时，不需要显示气泡
			if (m_ChatList.size() < 1
					&& iMeetingApp.getInstance().getIMainActivity() != null) {
				clearChatTip();
			}
		}

		// 清理弹幕信息
		if (iMeetingApp.getInstance().getIMainActivity() != null
				&& iMeetingApp.getInstance().getIMainActivity()
						.getTanmuViewController() != null) {
			TanmuViewController tanmu = iMeetingApp.getInstance()
					.getIMainActivity().getTanmuViewController();
			tanmu.clearPublicAll(nChatIndex);
		}

		return bNeedRefresh;
	}

	private void clearChatTip() {
		if (iMeetingApp.getInstance().getIMainActivity() != null
				&& !iMeetingApp.getInstance().isWrfPlayerMode()
				&& !iMeetingApp.getInstance().isAssistantMode()) {
			if (UserMgr.getInstance().isPresenter()) {
				if (iMeetingApp.getInstance().isTeacherPhoneMode()
						&& iMeetingApp.getInstance().getIMainActivity()
								.getMTabTeacherViewController() != null) {
					iMeetingApp.getInstance().getIMainActivity()
							.getMTabTeacherViewController().clearChatTip();
				} else if (iMeetingApp.getInstance().isTeacherPadMode()
						&& iMeetingApp.getInstance().getIMainActivity()
								.getMTabViewController() != null) {
					iMeetingApp.getInstance().getIMainActivity()
							.getMTabViewController().clearChatTip();
				}

			} else {
				if (iMeetingApp.getInstance().getIMainActivity()
						.getMTabViewController() != null) {
					iMeetingApp.getInstance().getIMainActivity()
							.getMTabViewController().clearChatTip();
				}
			}
		}
	}

	public void refreshData() {
		checkRefreshData();
	}

	/**
	 * PDUs are applied in arrival order. A delete PDU only removes a record and then skips the
	 * remaining steps. The chat index is updated before the clear check, so a clear flag's new
	 * minimum is based on this PDU's own index.
	 */
	private void checkRefreshData() {
		boolean bNeedRefresh = false;

		if (m_bNeedRefreshData) {
			TanmuViewController tanmuViewController = null;
			if (iMeetingApp.getInstance().getIMainActivity() != null
					&& iMeetingApp.getInstance().getIMainActivity()
							.getTanmuViewController() != null)

				tanmuViewController = iMeetingApp.getInstance()
						.getIMainActivity().getTanmuViewController();

			for(int nIndex=0;nIndex<m_ChatPendingList.size();nIndex++)
			{
				ChatPDU item = m_ChatPendingList.get(nIndex);
				if(ChatPDU.MSG_TYPE_DELETE == item.bMessageType)
				{
					if( doDeleteOneChatMsg(item)){
						bNeedRefresh = true;
					}
					if (tanmuViewController != null) {
						tanmuViewController.doDeleteOneChatMsg(item);
					}
					continue;
				}

				if (item.getChatIndex() > 0) {
					m_dwChatIndex = item.getChatIndex();
				}

				if (checkClearPublicChatPDU(item)) {
					bNeedRefresh = true;
				}

				// Only live chat PDUs become rows; other PDUs only affect the index and the
				// pruning.
				if (item.isChat() && !item.isDeleted()) {
					ChatRecordObject chatObj = new ChatRecordObject();
					chatObj.m_ChatPDU = item;
					chatObj.m_bShowTime = false;

					if (Math.abs(m_nLastTimeMinutes
							- item.getChatRecordTime2()) >= 3) {
						chatObj.m_bShowTime = true;
						m_nLastTimeMinutes = item.getChatRecordTime2();
					}
					m_ChatList.add(chatObj);
					bNeedRefresh = true;

					if (tanmuViewController != null) {
						tanmuViewController.onReceive(item);
					}
				}
			}

			m_ChatPendingList.clear();
			m_bNeedRefreshData = false;

			if (bNeedRefresh) {
				this.notifyDataSetChanged();
			}

			// 没消息时，不需要显示气泡
			if (m_ChatList.size() < 1
					&& iMeetingApp.getInstance().getIMainActivity() != null) {
				clearChatTip();
			}

			if (tanmuViewController != null && bNeedRefresh)
				tanmuViewController.refreshData();

			if (m_ChatListView != null && bNeedRefresh)
				m_ChatListView.setSelection(getCount() + 100);
		}
	}

	private boolean checkClearPublicChatPDU(ChatPDU PDU) {
		boolean bNeedRefresh = false;

		if (PDU.isClearFlag()) {
			clearPublicAll(0);
			// One past the latest index: after index 40 the minimum becomes 41, so a later PDU
			// carrying 41 prunes nothing, because 41 < 41 is false.
			m_dwSvrChatMinSerialNum = m_dwChatIndex + 1;
			bNeedRefresh = true;
		} else {
			String strMinNum = "";
			strMinNum = PDU.PropMap.get(ChatPDU.CHATMINSERIALNUM);
			if (strMinNum == null || strMinNum.isEmpty())
				return bNeedRefresh;

			// A non-numeric value makes parseInt throw NumberFormatException.
			int dwSvrChatMinSerialNum = Integer.parseInt(strMinNum);
			if (m_dwSvrChatMinSerialNum < dwSvrChatMinSerialNum) {
				bNeedRefresh = clearPublicAll(dwSvrChatMinSerialNum);
			}
			// The value is stored even when it is not higher, so a lower server minimum lowers the
			// threshold.
			m_dwSvrChatMinSerialNum = dwSvrChatMinSerialNum;
		}
		return bNeedRefresh;
	}

	// 删除各种查询条件的ChatItem
	private boolean doDeleteOneChatMsg(ChatPDU pdu) {
		// The match is chosen by priority: WRF chat id if nonzero, then public chat index,
		// otherwise a non-public record with the same sender and raw time string.
		boolean bRet = false;
		final int nChatIndex = pdu.getChatIndex();
		final int nWRFChatID = pdu.getWRFChatID();

		Action ac = null;
		if (nWRFChatID != 0) { // 通过WRFChatID查找
			ac = new Action() {
				@Override
				public boolean Run(ChatRecordObject record) {
					if (record.m_ChatPDU.getWRFChatID() == nWRFChatID) {
						return true;
					}
					return false;
				}
			};
		} else if (nChatIndex != 0) { // 通过chatIndex查找
			ac = new Action() {
				@Override
				public boolean Run(ChatRecordObject record) {
					if (ChatPDU.MSG_TYPE_PUBLIC == record.m_ChatPDU.bMessageType
							&& record.m_ChatPDU.getChatIndex() == nChatIndex) {
						return true;
					}
					return false;
				}
			};
		} else {
			// 默认通过私聊的 senderid+time 来查找
			final long ullSenderWebID = pdu.getSenderWebID();
			final String strTime = pdu.PropMap.get(ChatPDU.TIME);
			ac = new Action() {
				@Override
				public boolean Run(ChatRecordObject record) {
					if ((ChatPDU.MSG_TYPE_PUBLIC != record.m_ChatPDU.bMessageType)
							&& (record.m_ChatPDU.getChatRecordTimeRaw()
									.equals(strTime))
							&& (record.m_ChatPDU.getSenderWebID() == ullSenderWebID)) {
						return true;
					}
					return false;
				}
			};
		}

		if (ac != null) {
			int n = 0, nIndexCount = 0;
			ChatRecordObject chatObj = null;
			nIndexCount = m_ChatList.size() - 1;
			// The search runs from the newest record back and removes only the first match.
			for (n = nIndexCount; n >= 0; n--) {
				chatObj = m_ChatList.get(n);
				if (ac.Run(chatObj)) {

					m_ChatList.remove(n);
					bRet = true;
					ChatMgr.getInstance().stopVoiceMsg(chatObj.m_ChatPDU);
					break;
				}
			}
			// 计算最后一条消息是否要显示时间
			if (bRet && n < m_ChatList.size() && chatObj.m_bShowTime)
				m_ChatList.get(n).m_bShowTime = true;
		}
		return bRet;
	}

	/**
	 * Predicate that selects the record to delete.
	 */
	private interface Action {
		boolean Run(ChatRecordObject chatObj);
	}

}
