/*
 * Drives a pull-to-refresh list of replay files for one course. It loads the course's rows from
 * VPWebLoginMgr as maps keyed by strings such as "Item_Type", draws them through the inner
 * adapter, and opens a player activity when a playable row is tapped. Callers run initOnCreate
 * first, set the course id, then call refreshListActivity to load and show rows.
 * requestDataFromWeb only hands a page request to the manager; this class reads results back only
 * inside refreshListActivity. showErrorView swaps the list for the tip view, and
 * refreshListActivity swaps it back.
 */
package pelbezo.weblogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.common.KeyGen;
import pelbezo.common.NoClassTipView;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.R;
import pelbezo.imeeting.VPMP4PlayerMainActivity;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.WrfPlayerMainActivity;
import pelbezo.wrfplayer.WrfPlayerMainActivityHD;

public class ReplayFileListViewController {

	private View m_View = null;
	private Activity m_Context = null;
	private PullToRefreshListView m_ReplayFileListView; 
	/**
	 * Rows for m_strCourseID, shared by reference with the adapter; item clicks index into this
	 * list by the adapter's row id.
	 */
	List<Map<String, Object>> m_ReplayFileAdapterList = null;
	private ReplayFileListAdapter m_specialAdapter = null;
	/**
	 * Time of the last accepted item click from VPUtils.timeGetTime; zero means no click yet, and
	 * clicks within 1000 of it are dropped.
	 */
	private int m_nReplayFileListViewClickTime = 0;
	private NoClassTipView m_NoClassTipView = null;
	/**
	 * Course whose rows are loaded and requested; empty until setCourseID runs, so set it before
	 * refreshListActivity or requestDataFromWeb.
	 */
	private String m_strCourseID = "";

	/**
	 * Keeps the root view and activity for later findViewById and startActivity calls and builds
	 * the tip view in R.id.fileNoneListView_Container; refreshListActivity and showErrorView both
	 * use what is stored here.
	 */
	public void initOnCreate(View Module_MainView, Activity context) {

		m_View = Module_MainView;
		m_Context = context;

		m_NoClassTipView = new NoClassTipView(context, R.id.fileNoneListView_Container);
		m_NoClassTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRetryButtonClicked();
			}
		});
	}

	/**
	 * The manager's request state is reset before page 1 is asked for again, so a retry starts
	 * over from the first page.
	 */
	private void onRetryButtonClicked() {
		VPWebLoginMgr.getInstance().resetRequest();
		this.requestDataFromWeb(1);
	}

	public void setCourseID(String CourseID) {
		m_strCourseID = CourseID;
	}

	public ReplayFileListAdapter getAdapter() {
		return m_specialAdapter;
	}

	public void onNotifyDataSetChanged() {
		if (this.getAdapter() != null) {
			this.getAdapter().onNotifyDataSetChanged();
		}
	}

	public void onNewIntent() {

	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onDestroy() {

	}

	/**
	 * Reloads the rows and shows the list again; on the first call it also wires the click
	 * handler, TV focus, adapter and pull-to-refresh listener; every call ends by redrawing the
	 * adapter.
	 */
	public void refreshListActivity() {

		VPWebLoginMgr loginMgr = VPWebLoginMgr.getInstance();
		if (loginMgr != null) {
			// The whole list is replaced by the manager's list for the course, and an existing
			// adapter gets the same list object so both read the same rows.
			m_ReplayFileAdapterList = loginMgr.getReplayFileDataList(m_strCourseID);

			if (m_specialAdapter != null) {
				m_specialAdapter.setDataListMap(m_ReplayFileAdapterList);
			}

			PullToRefreshListView fileListView = (PullToRefreshListView) this.m_View.findViewById(R.id.fileListView);
			fileListView.setVisibility(View.VISIBLE);
			// Undoes showErrorView, which hid the list and showed the tip.
			m_NoClassTipView.hideTipWindow();
		}

		// Runs once: after the first call m_ReplayFileListView stays set, so the click listener is
		// not added again.
		if (m_ReplayFileListView == null) {

			m_ReplayFileListView = (PullToRefreshListView) this.m_View.findViewById(R.id.fileListView);
			m_ReplayFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Debounce: with the last click at 5000 and a new one at 5600, the gap of 600
					// is under 1000 and the tap is ignored; at 6200 it passes and becomes the new
					// stamp.
					if (m_nReplayFileListViewClickTime != 0 && VPUtils.timeGetTime() - m_nReplayFileListViewClickTime < 1000) {
						return;
					}

					m_nReplayFileListViewClickTime = VPUtils.timeGetTime();

					// id is the adapter's getItemId value, which is the row position, so this
					// picks the same map the adapter drew.
					Map<String, Object> paramMap = m_ReplayFileAdapterList.get((int) id);
					if (paramMap != null) {
						ReplayFileListViewController.this.playOneFile(paramMap);
					}
				}
			});

			// 在TV版本中默认一进入页面从id为2的页面开始获得焦点
			if (VPUtils.isTVDevice()) {
				m_ReplayFileListView.requestFocus();
				Handler myHandler = new Handler();
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						m_ReplayFileListView.setSelection(1);
					}
				}, 100);
			}
		}

		// The adapter is created only once, over the list loaded above; later calls hand it new
		// rows through setDataListMap.
		if (m_specialAdapter == null) {

			m_specialAdapter = new ReplayFileListAdapter(m_Context, m_ReplayFileAdapterList);
			this.m_ReplayFileListView.setAdapter(m_specialAdapter);

			// set listener
			m_ReplayFileListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// The refresh runs off the UI thread: it requests page 1 and then sleeps 4
					// seconds. onPostExecute, back on the UI thread, redraws the list and closes
					// the refresh indicator. Exceptions from the request or the sleep are printed,
					// and the indicator still closes.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								ReplayFileListViewController.this.requestDataFromWeb(1);
								Thread.sleep(4000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							m_specialAdapter.onNotifyDataSetChanged();
							m_ReplayFileListView.onRefreshComplete();
						}
					}.execute();
				}
			});
		}

		// The redraw runs on every call, including the first, so new rows appear even when the
		// adapter was just created.
		m_specialAdapter.onNotifyDataSetChanged();
	}

	/**
	 * Returns true only when playback starts at once, which is FileState "2" with PlayState "2".
	 * Rows that are not "NormalItem", FileState "1", PlayState "3", and other combinations return
	 * false without playing. With PlayState "1" and a non-empty ConfirmStartPlay text, a confirm
	 * dialog opens and the file plays only from its OK button, while the method itself returns
	 * false.
	 */
	protected boolean playOneFile(Map<String, Object> paramMap) {

		String strItemType = (String) paramMap.get("Item_Type");
		if (strItemType == null || strItemType.compareTo("NormalItem") != 0) {
			return false;
		}

		String strFileType = (String) paramMap.get("FileType");
		String strFileState = (String) paramMap.get("FileState");
		String strPlayState = (String) paramMap.get("PlayState");
		String strConfirmStartPlay = (String) paramMap.get("ConfirmStartPlay");

		if (strFileState.compareTo("1") == 0) {
			return false;
		} else if (strFileState.compareTo("2") == 0) {
			if (strPlayState.compareTo("3") == 0) {
				return false;
			} else if (strPlayState.compareTo("1") == 0) {
				// Copied to a final local so the dialog's click listener can capture it.
				final Map<String, Object> paramMapFinal = paramMap;
				if(strConfirmStartPlay!=null && !strConfirmStartPlay.isEmpty()){
					iMeetingApp.getInstance().dialogBox(strConfirmStartPlay, "提示", "确定",
							new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doPlayOneFile(paramMapFinal);
								}
							}, "取消", 
							new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which){
									// 取消其他操作，表示用户想好了再说
									dialog.cancel();
								}
							}, null, null
					);
					return false;
				}
			} else if (strPlayState.compareTo("2") == 0) {
				doPlayOneFile(paramMap);
				return true;
			}
		}

		return false;
	}

	/**
	 * Dispatches on FileType: "MP4orM3U8" goes to the stream player and "WRF" to the WRF replay
	 * player; a missing or other type does nothing.
	 */
	protected void doPlayOneFile(Map<String, Object> paramMap) {
		
		String strFileType = (String) paramMap.get("FileType");
		if (strFileType != null) {
			if (strFileType.compareTo("MP4orM3U8") == 0) {
				doPlayMP4orM3U8File(paramMap);
			} else if (strFileType.compareTo("WRF") == 0) {
				doPlayWRFFile(paramMap);
			}
		}
	}

	/**
	 * The two URLs are decoded in separate try blocks, so one failed decode empties only that URL.
	 * A decoded URL shorter than 5 characters counts as absent. The player opens if either URL is
	 * usable: lengths 0 and 40 still start it with the M3U8 URL, while lengths 0 and 3 show the
	 * error tip instead.
	 */
	protected void doPlayMP4orM3U8File(Map<String, Object> paramMap) {

		String strURLMP4_Encoded = (String) paramMap.get("URLMP4");
		String strURLM3U8_Encoded = (String) paramMap.get("URLM3U8");
		String strURLMP4 = null;
		String strURLM3U8 = null;

		try {
			KeyGen keygen = new KeyGen("PELBEZO");
			strURLMP4 = keygen.decodeStr(strURLMP4_Encoded);
		} catch (Exception e) {
			VPLog.logE("decode is failed");
			strURLMP4 = null;
		}

		try {
			KeyGen keygen = new KeyGen("PELBEZO");
			strURLM3U8 = keygen.decodeStr(strURLM3U8_Encoded);
		} catch (Exception e) {
			VPLog.logE("decode is failed");
			strURLM3U8 = null;
		}

		// A failed or missing decode becomes "" so the length check and the intent extras get a
		// string rather than null.
		if (strURLMP4 == null) {
			strURLMP4 = "";
		}

		if (strURLM3U8 == null) {
			strURLM3U8 = "";
		}

		if (strURLMP4.length() < 5 && strURLM3U8.length() < 5) {
			iMeetingApp.getInstance().showAppTips("抱歉，当前文件路径错误！");
		} else {
			// The app is put into in-meeting state and MP4-player mode before the activity starts.
			iMeetingApp.getInstance().setIsInMeeting(true);
			iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_MP4PLAYER);

			Intent intent = new Intent();
			intent.setClass(m_Context, VPMP4PlayerMainActivity.class);

			String strTitle = (String) paramMap.get("Title");
			intent.putExtra("Title", strTitle);
			intent.putExtra("URLMP4", strURLMP4);
			intent.putExtra("URLM3U8", strURLM3U8);
			String strPlayingReportURL = (String) paramMap.get("PlayingReportURL");
			intent.putExtra("PlayingReportURL", strPlayingReportURL);

			m_Context.startActivity(intent);
		}
	}

	/**
	 * Reinitialises GlobalSetting, puts the app into in-meeting state in WRF replay mode, and
	 * stores the title as the meeting name. It then has the manager build the replay parameters
	 * from the course id and the row's Index_INI, and opens the phone or pad player activity.
	 */
	protected void doPlayWRFFile(Map<String, Object> paramMap) {

		GlobalSetting.getInstance().myInit();

		iMeetingApp.getInstance().setIsInMeeting(true);
		iMeetingApp.getInstance().setClientWorkMode(iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER);

		String strTitle = (String) paramMap.get("Title");
		String strFileIndex = (String) paramMap.get("Index_INI");
		GlobalSetting.getInstance().m_strMeetingName = strTitle;
		VPWebLoginMgr.getInstance().createReplayFileParamMap(m_strCourseID, strFileIndex);

		// The intent carries no extras; the row's values are stored in GlobalSetting and
		// VPWebLoginMgr above instead.
		Intent intent = new Intent();
		if (!VPUtils.isPadDevice()) {
			intent.setClass(m_Context, WrfPlayerMainActivity.class);
		} else {
			intent.setClass(m_Context, WrfPlayerMainActivityHD.class);
		}

		m_Context.startActivity(intent);
		// Called right after startActivity so the fade animations apply to this transition.
		m_Context.overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
	}

	/**
	 * Only asks the manager for the given page of m_strCourseID; nothing here reads the result.
	 */
	public void requestDataFromWeb(int nPage) {
		VPWebLoginMgr.getInstance().requestReplayFileListInfo(m_strCourseID, nPage);
	}

	/**
	 * Hides the list, if it has been looked up yet, and shows the tip with the given text and
	 * type; does nothing before initOnCreate has built the tip view.
	 */
	public void showErrorView(String strErrString, NoClassTipView.TypeEnum type) {
		
		if (m_NoClassTipView != null) {
			if (m_ReplayFileListView != null) {
				m_ReplayFileListView.setVisibility(View.GONE);
			}

			m_NoClassTipView.setTipText(strErrString, true);
			m_NoClassTipView.setTipType(type);
			m_NoClassTipView.showTipWindow();
		}
	}

	/**
	 * Adapter over the row maps; each map's "Item_Type" picks which of three sections of one
	 * shared row layout is shown.
	 */
	public final class ReplayFileListAdapter extends BaseAdapter {

		private LayoutInflater m_listContainer;
		private Context m_context;
		private List<Map<String, Object>> m_MapItems;

		public ReplayFileListAdapter(Context context, List<Map<String, Object>> MapItems) {
			this.m_context = context;
			this.m_listContainer = LayoutInflater.from(context);
			this.m_MapItems = MapItems;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * The first and last positions are not clickable, e.g. with 7 rows only positions 1 to 5
		 * are enabled.
		 */
		@Override
		public boolean isEnabled(int position) {

			if (position == 0 || position == getCount() - 1) {
				return false;
			}

			return true;
		}

		@Override
		public int getCount() {
			return m_MapItems.size();
		}

		@Override
		public Object getItem(int position) {
			return m_MapItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id equals the position; the controller's click handler relies on this to
			// index m_ReplayFileAdapterList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView;
			// View recycling: the holder is stored as the tag when a row is inflated and read back
			// for recycled rows, so the findViewById lookups run once per inflated view.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = this.m_listContainer.inflate(R.layout.replayfile_list_style, null);
				listItemView.itemCourseInfoLayout = (RelativeLayout) convertView.findViewById(R.id.item_CourseInfo_Layout);
				listItemView.itemMainLayout = (RelativeLayout) convertView.findViewById(R.id.item_Main_Layout);
				listItemView.itemBottomLayout = (RelativeLayout) convertView.findViewById(R.id.item_Bottom_Layout);

				listItemView.textCourseTitle = (TextView) convertView.findViewById(R.id.text_CourseTitle);
				listItemView.texttotalnum = (TextView) convertView.findViewById(R.id.text_totalnum);
				listItemView.textsubject = (TextView) convertView.findViewById(R.id.text_subject);
				listItemView.textteacher = (TextView) convertView.findViewById(R.id.text_teacher);

				listItemView.textmainitemIndex = (TextView) convertView.findViewById(R.id.text_mainitem_Index);

				listItemView.textmainitemFileTitle = (TextView) convertView.findViewById(R.id.text_mainitem_FileTitle);
				listItemView.textmainitemFileTime = (TextView) convertView.findViewById(R.id.text_mainitem_FileTime);
				listItemView.imgPlay = (ImageView) convertView.findViewById(R.id.img_play);
				listItemView.imgExpired = (ImageView) convertView.findViewById(R.id.img_expired);
				listItemView.textWaitupdate = (TextView) convertView.findViewById(R.id.text_waitupdate);

				listItemView.itemSplitLine = (RelativeLayout) convertView.findViewById(R.id.item_SplitLine);

				listItemView.textBottom = (TextView) convertView.findViewById(R.id.text_Bottom);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			Map<String, Object> paramMap = m_MapItems.get(position);
			String strItemType = (String) paramMap.get("Item_Type");
			// Each branch sets the visibility of all three sections, because a recycled view may
			// still show another row type's section.
			if (strItemType.compareTo("CourseInfoItem") == 0) {

				listItemView.itemCourseInfoLayout.setVisibility(View.VISIBLE);
				listItemView.itemMainLayout.setVisibility(View.GONE);
				listItemView.itemBottomLayout.setVisibility(View.GONE);
				listItemView.itemCourseInfoLayout.setFocusable(false);

				// InitInterface For Pad
				if (VPUtils.isPadDevice()) {

					View courseInfoPanel = listItemView.itemCourseInfoLayout.findViewById(R.id.CourseInfo_Panel);

					// for SetHeight
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) courseInfoPanel.getLayoutParams();
					// On pads the header panel becomes 106 dp high with 25 dp top and bottom
					// padding, keeping its existing side padding.
					layoutParams.height = (int) VPUtils.dip2px(106);

					// for SetPadding
					int nPaddingLeft = courseInfoPanel.getPaddingLeft();
					int nPaddingRight = courseInfoPanel.getPaddingRight();
					int nPaddingTop = (int) VPUtils.dip2px(25);
					int nPaddingBottom = (int) VPUtils.dip2px(25);

					courseInfoPanel.setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingBottom);
				}

				String strCourseTitle = (String) paramMap.get("CourseName");
				String strTotalNum = (String) paramMap.get("TotalNum");
				String strSubjectName = (String) paramMap.get("SubjectName");
				String strPresenterName = (String) paramMap.get("PresenterName");

				listItemView.textCourseTitle.setText(strCourseTitle);
				// TotalNum "12" is shown as 共12课时.
				listItemView.texttotalnum.setText("共" + strTotalNum + "课时");
				listItemView.textsubject.setText(strSubjectName);
				listItemView.textteacher.setText(strPresenterName);

			} else if (strItemType.compareTo("NoMorePage") == 0) {
				listItemView.itemCourseInfoLayout.setVisibility(View.GONE);
				listItemView.itemMainLayout.setVisibility(View.GONE);
				listItemView.itemBottomLayout.setVisibility(View.VISIBLE);
				listItemView.textBottom.setVisibility(View.VISIBLE);
				listItemView.textBottom.setText("没有更多了");
			} else if (strItemType.compareTo("LoadNextPage") == 0) {
				listItemView.itemCourseInfoLayout.setVisibility(View.GONE);
				listItemView.itemMainLayout.setVisibility(View.GONE);
				listItemView.itemBottomLayout.setVisibility(View.VISIBLE);
				listItemView.textBottom.setVisibility(View.VISIBLE);
				listItemView.textBottom.setText("正在加载下一页");
				// Binding this footer is what loads more rows: each time it is drawn, the page in
				// Next_Page is requested from the manager.
				String strNextPage = (String) paramMap.get("Next_Page");
				int nNextPage = VPUtils.atouid(strNextPage);
				requestDataFromWeb(nNextPage);
			} else if (strItemType.compareTo("NormalItem") == 0) {

				listItemView.itemCourseInfoLayout.setVisibility(View.GONE);
				listItemView.itemBottomLayout.setVisibility(View.GONE);
				listItemView.itemMainLayout.setVisibility(View.VISIBLE);

				// 重新设置右边距离
				if (VPUtils.isPadDevice()) {

					View rightLayout = listItemView.itemMainLayout.findViewById(R.id.mainitem_Right_Layout);

					// for SetMargin
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
					layoutParams.rightMargin = (int) VPUtils.dip2px(25);
				}

				// Hides the divider on the row just above the last one, e.g. position 5 when there
				// are 7 rows.
				if (position == m_MapItems.size() - 2) {
					listItemView.itemSplitLine.setVisibility(View.GONE);
				} else {
					listItemView.itemSplitLine.setVisibility(View.VISIBLE);
				}

				String strFileTitle = (String) paramMap.get("Title");
				String strFileType = (String) paramMap.get("FileType");
				String strFileState = (String) paramMap.get("FileState");
				String strPlayState = (String) paramMap.get("PlayState");
				String strFileTime = (String) paramMap.get("FileTime");
				String strFileIndex = (String) paramMap.get("Index_INI");

				// FileTime is taken as seconds and scaled to milliseconds for formatTime, so 90
				// becomes 90000; a value that atouid turns into 0 shows no time.
				String strFileTimeFormated = VPUtils.formatTime(VPUtils.atouid(strFileTime) * 1000);
				if (VPUtils.atouid(strFileTime) == 0) {
					strFileTimeFormated = "";
				}

				if (strFileIndex != null) {
					listItemView.textmainitemIndex.setText(strFileIndex);
				} else {
					listItemView.textmainitemIndex.setText("");
				}

				if (strFileTitle != null) {
					listItemView.textmainitemFileTitle.setText(strFileTitle);
				} else {
					listItemView.textmainitemFileTitle.setText("无标题");
				}

				if (strFileTimeFormated != null) {
					listItemView.textmainitemFileTime.setText(strFileTimeFormated);
				} else {
					listItemView.textmainitemFileTime.setText("未知");
				}

				// FileState "1" shows the waiting text and clears the time. FileState "2" shows
				// the expired icon for PlayState "3" and the play icon for "1" or "2". Any other
				// FileState hides all three indicators.
				if (strFileState.compareTo("1") == 0) {
					listItemView.textmainitemFileTime.setText("");
					listItemView.imgPlay.setVisibility(View.GONE);
					listItemView.imgExpired.setVisibility(View.GONE);
					listItemView.textWaitupdate.setVisibility(View.VISIBLE);
				} else if (strFileState.compareTo("2") == 0) {
					if (strPlayState.compareTo("3") == 0) {
						listItemView.imgPlay.setVisibility(View.GONE);
						listItemView.imgExpired.setVisibility(View.VISIBLE);
						listItemView.textWaitupdate.setVisibility(View.GONE);
					} else if (strPlayState.compareTo("1") == 0 || strPlayState.compareTo("2") == 0) {
						listItemView.imgPlay.setVisibility(View.VISIBLE);
						listItemView.imgExpired.setVisibility(View.GONE);
						listItemView.textWaitupdate.setVisibility(View.GONE);
					}
				} else {
					listItemView.imgPlay.setVisibility(View.GONE);
					listItemView.imgExpired.setVisibility(View.GONE);
					listItemView.textWaitupdate.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Holds one row's subviews; it is filled once per inflated view and kept as that view's
		 * tag.
		 */
		public final class ListItemView {

			public RelativeLayout itemCourseInfoLayout;
			public RelativeLayout itemMainLayout;
			public RelativeLayout itemBottomLayout;

			public TextView textCourseTitle;
			public TextView texttotalnum;
			public TextView textsubject;
			public TextView textteacher;

			public TextView textmainitemIndex;

			public TextView textmainitemFileTitle;
			public TextView textmainitemFileTime;
			public ImageView imgPlay;
			public ImageView imgExpired;
			public TextView textWaitupdate;

			public RelativeLayout itemSplitLine;

			public TextView textBottom;
		}

		public void onNotifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Swaps in a new list and redraws at once.
		 */
		public void setDataListMap(List<Map<String, Object>> MapItems) {
			this.m_MapItems = MapItems;
			onNotifyDataSetChanged();
		}

		public List<Map<String, Object>> getDataListMap() {
			return this.m_MapItems;
		}
	}
}
