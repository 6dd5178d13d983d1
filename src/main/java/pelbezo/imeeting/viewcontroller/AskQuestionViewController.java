/*
 * Drives the question list of a meeting's Q&A panel. Questions are held by ID in m_MapItems, and
 * their display order is kept in m_IndexItems. operateToQuestionLayout applies incoming PDU events
 * to both collections and tells the adapter to refresh. insertOneQuestion resorts at once, while
 * count and state changes only set m_bNeedDelaySortRefresh; onTimer later consumes that flag by
 * sorting with SortComparator. Row buttons carry a type string and a question ID through
 * setCripStr/setCripShort, which the shared touch listener reads to choose an action. initOnCreate
 * must run before the other methods, because they dereference the pager view it stores.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelbezo.chat.AskQuestionAdapter;
import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.AskQuestionTeacherAnswerView;
import pelbezo.chat.ChatMgr;
import pelbezo.common.HoverButton;
import pelbezo.common.PopupList;
import pelbezo.common.PullListview;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.AskQuestionInfo;

/**
 * Holds list state for one question panel; every mutation of the two collections below is followed
 * by an adapter refresh or a deferred sort.
 */
public class AskQuestionViewController {
	/**
	 * Pixels added to each side of the count button's hit rectangle when expandViewTouchDelegate
	 * is called from insertOneQuestionStatusView.
	 */
	public static int ASKQUESTION_ADDONE_TOP = 20;				// 答疑问题放大 TOP 边
	public static int ASKQUESTION_ADDONE_BOTTOM = 20;			// 答疑问题放大 Bottom 边
	public static int ASKQUESTION_ADDONE_LEFT = 20;				// 答疑问题放大 Left 边
	public static int ASKQUESTION_ADDONE_RIGHT = 20;			// 答疑问题放大 Right 边
	
	/**
	 * Each colour has an _T twin; the twin is chosen whenever isTeacherPhoneMode() is true, and
	 * the plain value otherwise.
	 */
	public static int BACKCOLOR = Color.rgb(255, 255, 255);					// 提问区背景色
	public static int BACKCOLOR_T = Color.rgb(38, 40, 42);		// 提问区背景色(老师手机模式)

	public static int TEXTCOLOR = Color.rgb(51, 51, 51);					// 提问区提问文字色
	public static int TEXTCOLOR_T = Color.rgb(255, 255, 255); // 提问区提问文字色(老师手机模式)
	public static int ABOUTTEXTCOLOR = Color.rgb(153, 153, 153);			// 提问区统计人数文字色
	public static int ABOUTTEXTCOLOR_T = Color.rgb(102, 102, 102);// 提问区统计人数文字色(老师手机模式)
	public static int ANSWERTEXTCOLOR = Color.rgb(102, 102, 102);			// 提问区回复色
	public static int ANSWERTEXTCOLOR_T = Color.rgb(171, 171, 171);		// 提问区回复色(老师手机模式)
	public static int BUTTONTEXTCOLOR = Color.rgb(112, 179,	254);		// 提问区按钮文字色
	public static int BUTTONTEXTCOLOR_T = Color.rgb(2, 144, 202);// 提问区按钮文字色(老师手机模式)
	public static int LINECOLOR = Color.rgb(199, 202, 205);				// 提问区底部线
	public static int LINECOLOR_T = Color.rgb(71, 71, 71); // 提问区底部线(老师手机模式)
	
	private View m_View = null;											// 模块主View
	/**
	 * Keyed by question ID; each value map holds "askQuestionInfo" and, once a reply has been
	 * toggled, a Boolean "TextAnsShow". Display order comes from m_IndexItems, not from this map's
	 * key order.
	 */
	private Map<Integer, Map<String,Object>> m_MapItems = new TreeMap<Integer, Map<String,Object>>();		// 问题Map
	/**
	 * Question IDs in on-screen order; row position n in the adapter is looked up here, and IDs
	 * are removed by position, never by value.
	 */
	private List<Integer> m_IndexItems = new ArrayList<Integer>();							// 问题Index
	private AskQuestionAdapter m_askQueAdapter = null; 							// listview适配器
	private	PopupList	m_popupList = null;
	private View m_Pager_AskQuestionView = null; 						// 提问界面View
	private PullListview m_askListView = null; 							// 提问问题列表View
	/**
	 * -1 means no saved keyboard position; a user touch-scroll and every restore on a pad device
	 * reset it.
	 */
	private int m_nFirstVisibleIndex = -1;								// 键盘弹出时第一个可见项		
	private int m_nFirstVisiableY = 0;									// 键盘弹出时第一个可见项的Y
	private int m_nLastItemCount = 0;									// 键盘弹出时问题条数
	private boolean m_bShowAskQuesTeacherAnsingView = false;			// 教师答题界面显示标识
	/**
	 * Set by delaySortRefresh and cleared by onTimer, so several updates between timer ticks cost
	 * a single sort.
	 */
	private boolean m_bNeedDelaySortRefresh = false;					// 是否需要延时刷新
	
	private IMainActivity.ITabViewCallBack m_ITabViewCallBack = null;					// tab页面回调类	
	

	/**
	 * Wires the pager's views for the current role and creates the adapter and its listeners once;
	 * repeated calls redo only the top-block styling and the popup binding check.
	 */
	public void initOnCreate( View Module_MainView ){
		IMainActivity MainActivity = iMeetingApp.getInstance().getIMainActivity(); 
		// m_View
		m_View = Module_MainView;
		
		// m_Pager_AskQuestionView
		m_Pager_AskQuestionView = MainActivity.getAskViewPager();
		
		// 控制允许提问按钮当前状态
		View topblock = m_Pager_AskQuestionView.findViewById(R.id.askquestion_topblock);
		// Teacher pad shows the permission block as laid out; teacher phone also restyles it to
		// 48dp with dark panel colours; every other mode hides it and swaps the empty-list image.
		if( iMeetingApp.getInstance().isTeacherPadMode() )
		{
			topblock.setVisibility(View.VISIBLE);
		}
		else if( iMeetingApp.getInstance().isTeacherPhoneMode() )
		{
			if(topblock.getVisibility()!=View.VISIBLE){
				topblock.setVisibility(View.VISIBLE);
			}
			VPUtils.setViewSize(topblock, 0.0f, VPUtils.dip2px(48.0f));
			topblock.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t));
			ImageView bottomline = (ImageView)m_Pager_AskQuestionView.findViewById(R.id.askquestion_topblock_bottom_dottedline);
			VPUtils.setViewSize(bottomline, 0.0f, 1.0f);
			bottomline.setBackgroundColor(iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_splitline_t));
		}
		else
		{
			topblock.setVisibility(View.GONE);
			// 当没有问题时需更改图标
			View noaskquesimg = m_Pager_AskQuestionView.findViewById(R.id.noaskques_img);
			noaskquesimg.setBackgroundResource(R.drawable.img_answer_nocontents_t);
		}
		
		ImageButton allowBtn =(ImageButton) m_Pager_AskQuestionView.findViewById(R.id.askquestion_topblock_allow_btn);
		allowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the submit permission in AskQuestionMgr, then asks the chat view
				// controller to recheck its input state so the new permission takes effect.
				if (AskQuestionMgr.getInstance().isAllowSubmitQuestion()) {
					AskQuestionMgr.getInstance().setAllowSubmitQuestion(false);					
					iMeetingApp.getInstance().showAppTips("取消提问权限");
				} else {
					AskQuestionMgr.getInstance().setAllowSubmitQuestion(true);
					iMeetingApp.getInstance().showAppTips("打开提问权限");
				}
				ChatMgr.getInstance().getVC().checkEnableInput(false);
			}
		});
		
		// m_askQueAdapter
		if( m_askQueAdapter == null ){
			// 创建ListView(listviewaskques) 
			PullListview lv = (PullListview) m_Pager_AskQuestionView.findViewById(R.id.listviewaskques);
			if (iMeetingApp.getInstance().isTeacherPhoneMode() ) {
				lv.setBackgroundColor(BACKCOLOR_T);
			} else {
				lv.setBackgroundColor(BACKCOLOR);
			}
			
			//将此View作为用户触摸事件监听器添加到此视图  
			lv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN hides the keyboard; returning false leaves the event
					// unconsumed, so the list still scrolls and clicks normally.
					if( event.getActionMasked() == MotionEvent.ACTION_DOWN ){
						iMeetingApp.getInstance().hideSoftInput();
					}
					return false;
				}
			});
			
			// 封装
			m_askListView = lv;
			
			// 设置Adapter
		    m_askQueAdapter = new AskQuestionAdapter(iMeetingApp.getInstance().getMainActivity(), m_MapItems, m_IndexItems, this);
			lv.setAdapter(m_askQueAdapter);
			
			RelativeLayout layout = (RelativeLayout) m_Pager_AskQuestionView
					.findViewById(R.id.noaskques_layout);
			if (iMeetingApp.getInstance().isTeacherPhoneMode() ) {
				layout.setBackgroundColor(BACKCOLOR_T);
			} else {
				layout.setBackgroundColor(BACKCOLOR);
			}
			// AdapterView shows this layout instead of the list whenever the adapter reports no
			// items.
			lv.setEmptyView(layout);
	        // 触摸时隐藏软键盘			
			layout.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getActionMasked() == MotionEvent.ACTION_DOWN ){
						iMeetingApp.getInstance().hideSoftInput();
					}
					return false;
				}
			});
			m_askListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// A finger-driven scroll makes the position saved on keyboard show stale, so
					// it is discarded and onInputKeyBoardHide will not jump back.
					if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ){
						m_nFirstVisibleIndex = -1;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			
			ScrollView scrolllayout = (ScrollView) m_Pager_AskQuestionView.findViewById(R.id.noaskques_scroll);
			scrolllayout.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( event.getActionMasked() == MotionEvent.ACTION_DOWN ){
						iMeetingApp.getInstance().hideSoftInput();
					}
					return false;
				}
			});
			
			
			
		} // m_askQueAdapter

		// Long-press deletion is offered only to the two teacher modes.
		if (iMeetingApp.getInstance().isTeacherPadMode()
				|| iMeetingApp.getInstance().isTeacherPhoneMode()) {
			onItemLongClickListener();
		}

	}
	
	/**
	 * Binds a one-entry "delete question" popup to the list, once per controller. Showing the
	 * popup freezes scrolling and highlights the pressed row; dismissing it undoes both.
	 */
	private void onItemLongClickListener() {
		PullListview lv = (PullListview) m_Pager_AskQuestionView.findViewById(R.id.listviewaskques);
		
		List<String> popupMenuItemList = new ArrayList<String>();
		popupMenuItemList.add("删除问题");
		
		if( m_popupList == null )
		{
			m_popupList = new PopupList(iMeetingApp.getInstance().getMainActivity());
			m_popupList.bind(lv, popupMenuItemList, 
					new PopupList.PopupListListener() 
					{
						@Override
						public boolean showPopupList(View adapterView, View contextView, int contextPosition) 
						{
							
							if( m_Pager_AskQuestionView != null )
							{
								PullListview lvMove = (PullListview) m_Pager_AskQuestionView
										.findViewById(R.id.listviewaskques);
								lvMove.setListCanScrooll(false);
							}
							
							if( m_askQueAdapter != null ){
								m_askQueAdapter.setSelectedItem(contextPosition);
								m_askQueAdapter.notifyDataSetInvalidated();
							}
							return true;
						}
						@Override
						public void onPopupListClick(View contextView, int contextPosition,	int position) 
						{
							// The ID is read from m_IndexItems at contextPosition - 1.
							int quesID = m_IndexItems.get(contextPosition -1 );
							AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().getQsInfoByID(quesID);
							if (qtInfo != null) {
								// A question in state 1 cannot be deleted and only shows a tip;
								// otherwise a type-5 PDU is sent and the question's about-map
								// entry is cleared.
								if (qtInfo.m_bState == 1) {
									iMeetingApp.getInstance().showAppTips(
											"该题目正在解答，请稍后删除！");
								} else {
									AskQuestionMgr.getInstance().sendQuesPdu(5, quesID,
											"", (byte) 0);
									AskQuestionMgr.getInstance().dealAskQsAboutMap(quesID,
											true, false);
								}
							}
							VPLog.logI("contextPosition=%d, quesID=%d", contextPosition, quesID);
						
						}
						@Override
						public void onPopupListDismiss(PopupWindow popupWindow, View contextView, int contextPosition)
						{
							if( m_askQueAdapter != null ){
								// Selection 0 is the value used to clear the highlight, both here
								// and in hideDeletePopupWindow.
								m_askQueAdapter.setSelectedItem(0);
								m_askQueAdapter.notifyDataSetInvalidated();
							}
							
							if( m_Pager_AskQuestionView != null )
							{
								PullListview lvMove = (PullListview) m_Pager_AskQuestionView
										.findViewById(R.id.listviewaskques);
								lvMove.setListCanScrooll(true);
							}
						}
					});
		}
		
			
		
	}
	
	/**
	 * Closes the delete popup and reverses its effects, with the same steps as onPopupListDismiss;
	 * insertOneQuestion calls it in teacher modes before the list changes under an open popup.
	 */
	public void hideDeletePopupWindow(){
		if( m_popupList != null ){
			m_popupList.hidePopupListWindow();
		}
		
		if( m_askQueAdapter != null ){
			m_askQueAdapter.setSelectedItem(0);
			m_askQueAdapter.notifyDataSetInvalidated();
		}
		
		if( m_Pager_AskQuestionView != null )
		{
			PullListview lvMove = (PullListview) m_Pager_AskQuestionView.findViewById(R.id.listviewaskques);
			lvMove.setListCanScrooll(true);
		}
	}
	
	/**
	 * 键盘收起后恢复第一个列表项
	 * 
	 */
	public void onInputKeyBoardHide(){
		// Waits 200 ms on the calling thread's looper before restoring the row saved by
		// onInputKeyBoardShow. Only pad devices in iMeeting mode restore, and only they reset the
		// saved index.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 只限制平板
				if (VPUtils.isPadDevice() && iMeetingApp.getInstance().isIMeetingMode() ) {
					if (m_askListView != null && m_nFirstVisibleIndex != -1) {
						m_askListView.setSelectionFromTop(m_nFirstVisibleIndex, m_nFirstVisiableY);
					}
					m_nFirstVisibleIndex = -1;			// 复原
				}
			}
		}, 200);
	
	}
	
	/**
	 * 键盘弹出时记录第一个可见项
	 * 
	 */
	public void onInputKeyBoardShow(){
		// Records the first visible position and its pixel offset. For example, if row 3 is first
		// and scrolled 15 px above the list top, getTop() gives -15, and setSelectionFromTop(3,
		// -15) later puts it back exactly.
		if (m_askListView != null) {
			m_nFirstVisibleIndex = m_askListView.getFirstVisiblePosition();
			m_nLastItemCount = m_askListView.getCount();
			if (m_nFirstVisibleIndex >= 0) {		// 取得第一个可见项的Y
				// Child 0 is the first visible row, so its top is the offset that pairs with
				// getFirstVisiblePosition().
				View itemView = m_askListView.getChildAt(0);
				if (itemView != null) {
					m_nFirstVisiableY = itemView.getTop();
				} else {
					m_nFirstVisiableY = 0;
				}
			} else {
				m_nFirstVisibleIndex = -1;
			}

		}
	}
	
	/**
	 * 放大按钮
	 * 
	 */
	public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
	    ((View) view.getParent()).post(new Runnable() {
	        @Override
	        public void run() {
	            // Runs as a post on the parent so the hit rectangle is read after layout. For a
	            // 40x40 button at (100,200) with 20 on each side, the bounds become left 80, top
	            // 180, right 160, bottom 260.
	            Rect bounds = new Rect();
	            view.setEnabled(true);
	            view.getHitRect(bounds);
	            bounds.top -= top;
	            bounds.bottom += bottom;
	            bounds.left -= left;
	            bounds.right += right;
	            TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
	            // A parent holds one TouchDelegate, so each call replaces any delegate set earlier
	            // on the same parent.
	            if (View.class.isInstance(view.getParent())) {
	                ((View) view.getParent()).setTouchDelegate(touchDelegate);
	            }
	        }
	    });
	}
	
	/**
	 * [收到PDU]
	 *   操作问题界面显示
	 * @param optType		//操作的类型 
	 * 						0 新增问题, 1删除问题, 2提问次数 ,3清空列表, 5状态变更, 6每次都更新问题信息,
	 * 						7,回复文本后更新问题状态
	 * @param qsInfo    	// 问题
	 */
	public void operateToQuestionLayout(int optType, AskQuestionInfo qsInfo )
	{
		// Requires initOnCreate to have stored m_Pager_AskQuestionView.
		ListView ContentLayout = (ListView)m_Pager_AskQuestionView.findViewById(R.id.listviewaskques);
			
		// Case 0 sorts at once; cases 2 and 5 defer sorting to onTimer; cases 6 and 7 only refresh
		// the rows. Any other type leaves the list unchanged.
		switch (optType) {
		case 0:
			// 新增新的问题
			insertOneQuestion(ContentLayout, qsInfo);
			// 提示问题信息
			if(m_ITabViewCallBack!=null){
				m_ITabViewCallBack.setAskTip();
			}
			// 问题个数变化通知
			onQuestionNumChanged();
			break;
		case 1:
			// 删除一个问题
			int ItemsIndex=-1;
			if( m_IndexItems!=null ){
				// ItemsIndex is an int, so the later remove uses the positional overload and drops
				// exactly this entry from m_IndexItems.
				ItemsIndex = m_IndexItems.indexOf(qsInfo.m_dwQuesID);
			}
			if (ItemsIndex != -1) {
				m_MapItems.remove( qsInfo.m_dwQuesID);
				m_IndexItems.remove(ItemsIndex);
				if (m_askQueAdapter != null) {
					m_askQueAdapter.onNotifyDataSetChanged();
				}	
			}
			// 删除问题后清空问题对应的列表
			AskQuestionMgr.getInstance().dealAskQsAboutMap(qsInfo.m_dwQuesID,
					true, false);
			// 没有问题则去掉提示问题信息
			if( ( m_MapItems==null || m_MapItems.size() < 1 ) && m_ITabViewCallBack!=null ){
				m_ITabViewCallBack.clearAskTip();
			}
			// 问题个数变化通知
			onQuestionNumChanged();
			break;
		case 2:
			// 更新提问次数
			AskQuestionInfo info = AskQuestionMgr.getInstance().getAskQuestionInfo(qsInfo.m_dwQuesID);
			Map<String,Object> map = null;
			if( m_MapItems!=null && info!=null ){
				map = m_MapItems.get(info.m_dwQuesID);
			}
			if( map != null ){
				AskQuestionInfo askInfo = (AskQuestionInfo)map.get("askQuestionInfo");
				if( askInfo != null ){
					askInfo.m_iAboutTimes = info.m_iAboutTimes;
					map.put("askQuestionInfo", askInfo);
					m_MapItems.put( info.m_dwQuesID, map );			// 把此问题加入
					delaySortRefresh();
				}
			}
			break;
		case 3:
			// 清空列表
			if( m_IndexItems!=null ){
				m_IndexItems.clear();
			}
			if( m_MapItems!=null ){
				m_MapItems.clear();
				if (m_askQueAdapter != null) {
					m_askQueAdapter.onNotifyDataSetChanged();
				}
			}
			
			if( ( m_MapItems==null || m_MapItems.size() < 1 ) && m_ITabViewCallBack!=null ){
				m_ITabViewCallBack.clearAskTip();
			}
			break;
		case 5:
			// 状态更变
			int ItemIndex = -1;
			if(m_IndexItems!=null){
				ItemIndex = m_IndexItems.indexOf(qsInfo.m_dwQuesID);
			}
			if (ItemIndex != -1) {
				Map<String, Object> map1 = m_MapItems.get( qsInfo.m_dwQuesID );
				if( map1 != null ){
					// An answered question (state 2) is moved to the end of m_IndexItems at once;
					// the deferred sort then places it among the other answered ones. Other states
					// change in place.
					if( qsInfo.m_bState == 2 ){
						AskQuestionInfo askInfo = (AskQuestionInfo)map1.get("askQuestionInfo");
						if( askInfo != null ){
							askInfo.m_bState = qsInfo.m_bState;
							// ItemIndex is an int, so this removes by position before the ID is
							// appended again.
							m_IndexItems.remove(ItemIndex);
							map1.put("askQuestionInfo", askInfo);
							m_IndexItems.add(qsInfo.m_dwQuesID);
							m_MapItems.put( askInfo.m_dwQuesID, map1);
							delaySortRefresh();
						}
					} else {
						AskQuestionInfo askInfo = (AskQuestionInfo)map1.get("askQuestionInfo");
						if( askInfo != null ){
							askInfo.m_bState = qsInfo.m_bState;
							map1.put("askQuestionInfo", askInfo);
							m_MapItems.put( qsInfo.m_dwQuesID, map1);
							delaySortRefresh();
						}
					}
				} 
			} 
			break;
		case 6:
			Map<String,Object> map2 = null;
			if(m_MapItems!=null){
				map2 = m_MapItems.get(qsInfo.m_dwQuesID);
			}
			if( map2 != null ){
				// Replaces the stored info object wholesale but keeps the row's TextAnsShow flag
				// in the same value map.
				map2.put("askQuestionInfo", qsInfo);
				m_MapItems.put( qsInfo.m_dwQuesID, map2 );			// 把此问题加入
				if( m_askQueAdapter != null ){
					m_askQueAdapter.onNotifyDataSetChanged();
				}	
			}
			break;
		case 7:
			Map<String,Object> map3 = null;
			if(m_MapItems!=null){
				map3 = m_MapItems.get(qsInfo.m_dwQuesID);
			}
			if( map3!=null ){
				// A missing flag counts as false, so the first reply event shows the answer (true)
				// and the next one hides it.
				Boolean isShow = (Boolean)map3.get("TextAnsShow");
				if( isShow == null ){
					isShow = false;
				}
				isShow = isShow ? false:true;
				map3.put("TextAnsShow", isShow);
				map3.put("askQuestionInfo", qsInfo);
				m_MapItems.put(qsInfo.m_dwQuesID, map3);
				if (m_askQueAdapter != null) {
					m_askQueAdapter.onNotifyDataSetChanged();
				}
			}

			break;
		}
	}
	
	/**
	 *  创建一个新的问题条目
	 * @param ContentLayout  // 布局
	 * @param qsInfo		 // 问题
	 */
	public void insertOneQuestion( ListView ContentLayout, AskQuestionInfo qsInfo )
	{
		// 创建问题
		AskQuestionInfo Info = AskQuestionMgr.getInstance().getAskQuestionInfo(qsInfo.m_dwQuesID);

		// Reads the manager's record rather than the passed object; if the manager has no record
		// for the ID, nothing is added.
		if( Info == null ){
			return;
		}
		
		if( iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode() )
		{
			hideDeletePopupWindow();
		}
		
		// 创建Map
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("askQuestionInfo", Info);
		m_MapItems.put( Info.m_dwQuesID, map );
		
		// 创建列表ID
		if( Info.m_bState == 2 ){	// 已解答的放在末尾
			m_IndexItems.add(Info.m_dwQuesID);
		} else {
			m_IndexItems.add(0, Info.m_dwQuesID );
		}
		
		// 重新排列一下列表
		sortListDataItems();
		
		// 更新适配器
		if( m_askQueAdapter != null ){
			m_askQueAdapter.onNotifyDataSetChanged();
		}
		
	}
	
	/**
	 * 创建/更新问题状态层
	 * 1, 只更新一个任务，所以传入 int position
	 * @param qsCountLayout  问题次数统计楼层
	 * @param StatusLayout   问题状态楼层
	 * @param position       问题对应的position
	 */
	public void insertOneQuestionStatusView(RelativeLayout qsCountLayout, LinearLayout StatusLayout,
			int position)
	{

			// 传入值重新校正
			Integer IndexItems= m_IndexItems.get(position);
			// position must be inside m_IndexItems, and its ID must have an entry in m_MapItems;
			// the row's info is then read from that entry.
			AskQuestionInfo Info = (AskQuestionInfo) m_MapItems.get(IndexItems).get("askQuestionInfo");
			if (Info  == null) {
				return;
			}
		
			// 是否需要初始化界面
			Short sNowType = (Short) StatusLayout.getTag();
			boolean bNeedRecreat = false;
			// A null tag marks a freshly inflated status view; it is tagged (short) 2 once and
			// left alone on later binds.
			if( sNowType == null ){
				bNeedRecreat = true;
			}
			if( bNeedRecreat ){
				StatusLayout.setTag((short)2);
			}
		
			// 更新提问次数/感谢图标
			TextView aboutTimeTxView = (TextView) StatusLayout.findViewById(R.id.askques_showabouttimes);
			aboutTimeTxView.setText(String.format("%d人提问", Info.m_iAboutTimes));
			if (iMeetingApp.getInstance().isTeacherPhoneMode() ) {
				aboutTimeTxView.setTextColor(ABOUTTEXTCOLOR_T);
			} else {
				aboutTimeTxView.setTextColor(ABOUTTEXTCOLOR);
			}
			HoverButton hbtnQuestionCount = (HoverButton) qsCountLayout.findViewById(R.id.btn_quescounttimes);
			// Tagging the button with "Tms" and the question ID is how mNewButtonTouchListener
			// recognises a count press.
			hbtnQuestionCount.setCripStr("Tms");
			hbtnQuestionCount.setCripShort(Info.m_dwQuesID);
			if(AskQuestionMgr.getInstance().getOneAskQsAboutStatus(Info.m_dwQuesID)){
				hbtnQuestionCount.setVisibility(View.GONE);
			}
	
			// 更新文本回复
			HoverButton hbtnTextAnswer = (HoverButton) StatusLayout.findViewById(R.id.btn_textanswerquestion123);
			hbtnTextAnswer.setCripShort(Info.m_dwQuesID);
			hbtnTextAnswer.setVisibility(View.VISIBLE);
			// Text state 2 means an answer exists: the button is labelled to expand it and the
			// answer text is filled in. Otherwise the button is tagged "TxtAns" and hidden.
			if( Info.m_bTextState == 2 ){		// 已有文本回复
				hbtnTextAnswer.setText("展开回复");
				hbtnTextAnswer.setCripStr("SeeAns");
				hbtnTextAnswer.setVisibility(View.VISIBLE);
				// 文本回复
				
				TextView TextAns = (TextView) StatusLayout.findViewById(R.id.textanswercontent);
				TextAns.setText(Info.m_szAnswer);
				if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
					TextAns.setTextColor(ANSWERTEXTCOLOR_T);
					TextAns.setBackgroundResource(R.drawable.bg_answer_t);
				} else {
					TextAns.setTextColor(ANSWERTEXTCOLOR);
					TextAns.setBackgroundResource(R.drawable.bg_answer);
				}	
			} else {
				hbtnTextAnswer.setText("回复");
				hbtnTextAnswer.setCripStr("TxtAns");
				hbtnTextAnswer.setVisibility(View.GONE);
			}
			if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
				hbtnTextAnswer.setTextColor(BUTTONTEXTCOLOR_T);
			} else {
				hbtnTextAnswer.setTextColor(BUTTONTEXTCOLOR);
			}
			
			// 解答/退出解答
			HoverButton hbtnAnswer = (HoverButton) StatusLayout.findViewById(R.id.btn_answer);
			hbtnAnswer.setCripShort(Info.m_dwQuesID);
			if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
				hbtnAnswer.setTextColor(BUTTONTEXTCOLOR_T);
			} else {
				hbtnAnswer.setTextColor(BUTTONTEXTCOLOR);
			}

			// The answer button appears only for teachers, and only while the question is in state
			// 0.
			if ((iMeetingApp.getInstance().isTeacherPadMode() || iMeetingApp.getInstance().isTeacherPhoneMode()) 
					&& Info.m_bState == 0 ){
				hbtnAnswer.setCripStr("TeachAns");
				hbtnAnswer.setVisibility(View.VISIBLE);
			} else {
				hbtnAnswer.setVisibility(View.GONE);
			}
			
			// 调整按钮的大小
			expandViewTouchDelegate(hbtnQuestionCount, ASKQUESTION_ADDONE_TOP, ASKQUESTION_ADDONE_BOTTOM, ASKQUESTION_ADDONE_LEFT, ASKQUESTION_ADDONE_RIGHT);
			// 事件监听
			hbtnTextAnswer.setOnTouchListener(mNewButtonTouchListener);
			hbtnTextAnswer.setOnKeyListener( mNewButtonKeyListener);
			hbtnAnswer.setOnTouchListener(mNewButtonTouchListener);
			hbtnAnswer.setOnKeyListener( mNewButtonKeyListener);

	}
	
	
	/**
	 * 设置是否显示教师答题界面
	 * 
	 * @param bShowAskQuesTeacherAnsingView
	 */
	public void setIsShowAskQuesTeacherAnsingView(
			boolean bShowAskQuesTeacherAnsingView) {
		m_bShowAskQuesTeacherAnsingView = bShowAskQuesTeacherAnsingView;
	}

	/**
	 * 是否要显示教师答题界面
	 * 
	 * @return
	 */
	public boolean isShowAskQuesTeacherAnsingView() {
		return m_bShowAskQuesTeacherAnsingView;
	}
	
	/**
	 * 显示提问答题界面
	 * 
	 * @param quesLayout
	 */
	public void showAskAnsweringView(LinearLayout quesLayout) {
		// When the flag is off the layout is hidden. When it is on and a doc view controller
		// exists, the layout's children are replaced by a new answer view for that controller's
		// current question. With no controller, the layout is left as it is.
		if (!m_bShowAskQuesTeacherAnsingView) {
			quesLayout.setVisibility(View.GONE);
		} else {
			if (AskQuestionMgr.getInstance().getDocViewController() != null) {
				int quesID = AskQuestionMgr.getInstance()
						.getDocViewController().getAskQuestionID();
				AskQuestionTeacherAnswerView answerView = new AskQuestionTeacherAnswerView(
						iMeetingApp.getInstance().getIMainActivity()
								.getActivity(), quesID);
				quesLayout.setVisibility(View.VISIBLE);
				quesLayout.removeAllViews();
				quesLayout.addView(answerView);
			}
		}
	}

	/**
	 * 问题个数变化回调
	 * 显示顶部文字
	 */
	public void onQuestionNumChanged() {
		
		// For example, 7 questions render as "问题数（7/50）"; the 50 is fixed text.
		int nNum = AskQuestionMgr.getInstance().getTotalQuestionCount();
		
		String strText= String.format("问题数（%d/50）", nNum);
		
		TextView numTextView = (TextView) m_Pager_AskQuestionView.findViewById(R.id.askquestion_topblock_text1);
		numTextView.setText(strText);
	}
	
	/** 
	 * 解答问题，文本回复   按钮监听
	 */
	private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP and returns false, so the button's own press handling still
			// runs.
			if( event.getAction()==MotionEvent.ACTION_UP ){
				// 按钮对应问题ID
				HoverButton button = (HoverButton)v;
				String strType = button.getCripStr();
				int quesID = button.getCripShort();
				AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().getQsInfoByID(quesID);
				// A type-3 PDU goes out only for a known, unanswered question the user has not
				// already joined; the about-map update runs in every case.
				if( strType == "Tms" ){			// 统计人员显示
					if( ( qtInfo != null ) 
							&& (!AskQuestionMgr.getInstance().getOneAskQsAboutStatus(quesID)) 
								&& qtInfo.m_bState != 2){
						AskQuestionMgr.getInstance().sendQuesPdu(3, quesID, "", (byte)0);
					}
					AskQuestionMgr.getInstance().dealAskQsAboutMap(quesID, false, true);
				} else if ( qtInfo != null && strType == "SeeAns" ){					// 展开回复
					Map<String, Object> map = null;
					if( m_MapItems != null ){
						map = m_MapItems.get(qtInfo.m_dwQuesID);
					}

					if( map != null ){
						Boolean isShow = (Boolean)map.get("TextAnsShow");
						if( isShow == null ){
							isShow = false;
						}
						// Flips the row's reply visibility, with null treated as false, the same
						// way optType 7 does.
						isShow = isShow?false:true;
						map.put("TextAnsShow", isShow);
						m_MapItems.put( qtInfo.m_dwQuesID, map );
						if( m_askQueAdapter != null )
						{
							m_askQueAdapter.onNotifyDataSetChanged();
						}
					}
				} else if( qtInfo != null && strType == "TeachAns" ){
					
					Map<String, Object> map = null;
					if( m_MapItems != null ){
						map = m_MapItems.get(qtInfo.m_dwQuesID);
					}

					if( map != null ){
						// 显示答题界面
						if( AskQuestionMgr.getInstance().getDocViewController()!= null )
						{
							// 如果有其他未回答的问题
							if( AskQuestionMgr.getInstance().getDocViewController().getAskQuestionID() != 0 )
							{
								iMeetingApp.getInstance().showAppTips("当前还有未解答完毕的问题");
							}
							else
							{
								AskQuestionMgr.getInstance().getDocViewController().showAskQuestionTeacherAnswerView(qtInfo.m_dwQuesID,true);
							}
							m_bShowAskQuesTeacherAnsingView = true;
							MeetingMgr.getInstance().addVPActionData( "vpaska", 0 );
							MeetingMgr.getInstance().addVPActionDataForOther("vpasks",0,qtInfo.m_QuesWebID);
						}
						// Re-putting the same map and notifying rebinds the rows, so a row can
						// redraw with m_bShowAskQuesTeacherAnsingView now true.
						m_MapItems.put( qtInfo.m_dwQuesID, map );
						if( m_askQueAdapter != null )
						{
							m_askQueAdapter.onNotifyDataSetChanged();
						}
					}
				}
			} 
			return false;
		}
	};

	/** 
	 * 解答问题   按钮监听
	 */
	private View.OnKeyListener mNewButtonKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consuming the DPAD_DOWN key-down stops the default focus search from moving off
            // these buttons; every other key passes through.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            	return true;
			}
            return false;
        }
    };
    
    /**
     *  获得按键Key监听
     */
    public View.OnKeyListener getButtonKeyListener(){
    	return mNewButtonKeyListener;
    }
    
    /**
     *  获得按键Touch监听
     */
    public View.OnTouchListener getButtonTouchListener(){
    	return mNewButtonTouchListener;
    }
    
    /**
     *  设置Tab事件回调
     */
    public void setITabViewCallBack( IMainActivity.ITabViewCallBack callBack ){
    	m_ITabViewCallBack = callBack;
    }
    
    // [功能]
    //    问题等待时间列表延时刷新
    private void delaySortRefresh(){
    	// Only marks the work; onTimer does the sort and refresh on its next call.
    	m_bNeedDelaySortRefresh = true;
    }
    
    /**
     * 列表排序操作
     */
    private void sortListDataItems(){
    	// Collections.sort is stable. The comparator looks each ID up in AskQuestionMgr, so the
    	// order follows the manager's records, not the copies in m_MapItems.
    	Collections.sort(m_IndexItems, new SortComparator());
    }
    
    //[功能]
    //     排序回调
    private class SortComparator implements Comparator<Integer>{
		// [功能]
		//    比较的顺序或规则
		// [参数]
		//    lhs, 前一个值 
		//    rhs, 后一个值
		// [返回值]
		//    <1>  -1 : lhs 应该排在 rhs 之前;
		//    <2>   0 : lhs 应该等于 rhs;
		//    <3>   1 : lhs 应该排在 rhs 之后
		@Override
		public int compare(Integer lhs, Integer rhs) {
			// States 0 and 1 rank 1, state 2 ranks 2, and any other state ranks 0, so it sorts
			// first. Unanswered questions order by more askers first, then by higher ID; answered
			// ones by later m_uEndTime first, then by higher ID. For example, A (state 0, 3
			// askers, ID 5), B (state 0, 3 askers, ID 8) and C (state 2) sort as B, A, C.
			int result = 1;
			AskQuestionInfo lhsInfo = AskQuestionMgr.getInstance().getQsInfoByID(lhs);
			AskQuestionInfo rhsInfo = AskQuestionMgr.getInstance().getQsInfoByID(rhs);
			
			// If either question is unknown to the manager, the pair counts as equal, and the
			// stable sort keeps their current relative order.
			if( lhsInfo == null || rhsInfo == null ){
				return 0;
			}
			
			int lhsValue = 0;
			if( lhsInfo.m_bState == 0 || lhsInfo.m_bState == 1 ){
				lhsValue = 1;
			} else if (lhsInfo.m_bState == 2 ){
				lhsValue = 2;
			}
			
			int rhsValue = 0;
			if( rhsInfo.m_bState == 0 || rhsInfo.m_bState == 1  ){
				rhsValue = 1;
			} else if (rhsInfo.m_bState == 2 ){
				rhsValue = 2;
			}
			
			// 1. 逐项比较
			if( lhsValue > rhsValue ){
				result =  1;
			} else if ( lhsValue < rhsValue ){
				result = -1;
			} else {
				if( lhsInfo.m_bState == 2 ){		// 已解答
					if( lhsInfo.m_uEndTime > rhsInfo.m_uEndTime ){
						result = -1;
					} else if ( lhsInfo.m_uEndTime < rhsInfo.m_uEndTime ){
						result =  1;
					} else {
				    	if( lhsInfo.m_dwQuesID > rhsInfo.m_dwQuesID ){
				    		result = -1;
				    	} else if ( lhsInfo.m_dwQuesID < rhsInfo.m_dwQuesID ){
				    		result =  1;
				    	} else {
				    		result = 0;
				    	}    
					}
				} else {
					if( lhsInfo.m_iAboutTimes > rhsInfo.m_iAboutTimes ){
						result = -1;
					} else if ( lhsInfo.m_iAboutTimes < rhsInfo.m_iAboutTimes ){
						result =  1;
					} else {
				    	if( lhsInfo.m_dwQuesID > rhsInfo.m_dwQuesID ){
				    		result = -1;
				    	} else if ( lhsInfo.m_dwQuesID < rhsInfo.m_dwQuesID ){
				    		result =  1;
				    	} else {
				    		result = 0;
				    	}
					}
				}
			}
			

			return result;
		}
    }
    
    /**
     *  定时器
     */
    public void onTimer(){
    	// The flag is cleared before sorting, so an update that arrives during the refresh
    	// schedules another pass.
    	if( m_bNeedDelaySortRefresh ){
    		m_bNeedDelaySortRefresh = false;
    		sortListDataItems();
    		if(m_askQueAdapter!=null){
				m_askQueAdapter.notifyDataSetChanged();
			}
    	}
    }
   
    
}
