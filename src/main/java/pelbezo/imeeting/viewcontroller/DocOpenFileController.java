/*
 * Shows the meeting's cloud documents in a pull-to-refresh list and lets the user open one into
 * the shared-document set. A refresh clears the ID list, then a background thread builds a signed
 * request, fetches JSON and hands it back through m_JsonObjectHandler to the thread that created
 * it. The handler fills DocManger's cloud file map and m_DocOpenFileIDList, sorts the IDs and
 * switches between the list and the empty panel. The adapter reads the same ID list, so the list
 * and DocManger's map must be updated together. Pad and phone layouts differ only in setup and in
 * how doExit leaves the screen.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelbezo.common.MD5;
import pelbezo.common.PullToRefreshListView;
import pelbezo.common.RoundLayout;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DocOpenFileController {

	/**
	 * Close transition animations read from the theme by initAnim and used by doExit on pad; they
	 * stay 0 on phone, where initAnim is not called.
	 */
	protected int m_activityCloseEnterAnimation;
	protected int m_activityCloseExitAnimation;

	/**
	 * Message code for a parsed JSON response or for an empty object standing in for a failed
	 * fetch.
	 */
	public static final int HANDLE_JSONOBJECT = 0x01;

	private PullToRefreshListView m_listviewlayout;
	private RelativeLayout m_nocontentlayout;
	private DocOpenFileAdapter m_listAdapter;
	private View m_View = null;
	private CustomActionbar m_actionbar = null;

	// database IDs of the cloud documents shown in the list
	private List<String> m_DocOpenFileIDList = new ArrayList<String>();

	/**
	 * Created lazily by doRefresh on the calling thread; the network thread posts results through
	 * it, so it must exist before getFileJsonInfoFromNet runs.
	 */
	public Handler m_JsonObjectHandler = null;

	private Context m_context = null;

	public DocOpenFileController(Context context) {
		m_context = context;
	}

	/**
	 * The view must be set before either init path runs, because both look up their widgets in it.
	 * The listener is registered last, after initview has created m_listAdapter.
	 */
	public void initOnCreate(View DocOpenFileView) {
		m_View = DocOpenFileView;

		if (VPUtils.isPadDevice()) {
			initForPad();
		} else {
			initForPhone();
		}

		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			m_nocontentlayout.setBackgroundColor(iMeetingApp.getInstance()
					.getColor(R.color.vp_bg_panel_t));

			ImageView nocontentimage = (ImageView) m_View
					.findViewById(R.id.docfile_nocontent_image);
			nocontentimage.setBackgroundResource(R.drawable.img_doc_nocontents_t);

			TextView nocontenttext = (TextView) m_View
					.findViewById(R.id.docfile_nocontent_text);
			nocontenttext.setTextColor(iMeetingApp.getInstance().getColor(
					R.color.vp_color_text_l));
			nocontenttext.setTextSize(13);

			RoundLayout layout = (RoundLayout) m_View
					.findViewById(R.id.openfile_panel);

			VPUtils.setViewSize(layout, -1, -1);

			layout.setRoundLayoutRadius(0);
		}

		// DocManger calls back here when a cloud document's status changes, so rows redraw without
		// a new fetch.
		DocManger.getInstance().setNotifyCloudDocInfoChangeListener(
				new NotifyChangeListener() {

					@Override
					public void onNotify() {
						m_listAdapter.onNotifyDataSetChanged();
					}
				});

	}

	private void initAnim() {
		// First resolves the theme's window animation style, then reads the two close animations
		// inside that style; either falls back to 0 when the attribute is missing.
		TypedArray activityStyle = m_context
				.getTheme()
				.obtainStyledAttributes(
						new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();

		activityStyle = m_context.getTheme().obtainStyledAttributes(
				windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });
		m_activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		m_activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();

	}

	private void initview() {

		m_listviewlayout = (PullToRefreshListView) m_View
				.findViewById(R.id.docfile_list);
		m_nocontentlayout = (RelativeLayout) m_View
				.findViewById(R.id.docfile_nocontent);

		// The adapter keeps a reference to m_DocOpenFileIDList rather than a snapshot, so every
		// later clear, add or sort is seen on the next notify.
		m_listAdapter = new DocOpenFileAdapter(m_context, m_DocOpenFileIDList,
				this);
		m_listviewlayout.setAdapter(m_listAdapter);
		m_listviewlayout.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull triggers doRefresh 300 ms later on the thread that handled the pull.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doRefresh();
					}
				}, 300);
			}
		});

		m_listAdapter.onNotifyDataSetChanged();

		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			m_listviewlayout.setToBlackColorMode();
		}

		onItemClickListener();

	}

	/**
	 * initview has to come before doRefresh, which notifies m_listAdapter. The list is empty at
	 * this point, so the empty panel shows until the first response arrives.
	 */
	private void initForPad() {

		ImageView closebtn = (ImageView) m_View
				.findViewById(R.id.openfile_closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doExit();

			}
		});

		ImageView refreshbtn = (ImageView) m_View
				.findViewById(R.id.openfile_refreshbtn);
		refreshbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRefresh();

			}
		});

		initAnim();

		initview();

		if (m_DocOpenFileIDList.isEmpty())

		{
			m_nocontentlayout.setVisibility(View.VISIBLE);
			m_listviewlayout.setVisibility(View.GONE);
		} else {
			m_nocontentlayout.setVisibility(View.GONE);
			m_listviewlayout.setVisibility(View.VISIBLE);
		}

		doRefresh();

	}

	private void initForPhone() {

		ImageView closebtn = (ImageView) m_View
				.findViewById(R.id.openfile_closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doExit();

			}
		});

		ImageView refreshbtn = (ImageView) m_View
				.findViewById(R.id.openfile_refreshbtn);
		refreshbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRefresh();

			}
		});

		// The phone layout hides its own title bar, so the close and refresh buttons wired above
		// sit inside that hidden bar.
		View title_bar = m_View.findViewById(R.id.openfile_bar);
		title_bar.setVisibility(View.GONE);

		initview();

		if (m_DocOpenFileIDList.isEmpty())

		{
			m_nocontentlayout.setVisibility(View.VISIBLE);
			m_listviewlayout.setVisibility(View.GONE);
		} else {
			m_nocontentlayout.setVisibility(View.GONE);
			m_listviewlayout.setVisibility(View.VISIBLE);
		}

		doRefresh();

	}

	public View getView() {
		return m_View;
	}

	/**
	 * On pad, the hosting activity finishes with the theme's close animations when the main
	 * activity is MainActivityHD or MainActivityTeacherHD. On phone, only a MainActivityTeacher
	 * host reacts, by telling its quick-view controller. Any other host does nothing.
	 */
	public void doExit() {

		if (VPUtils.isPadDevice()) {
			if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityHD.class) {
				MainActivityHD pMainAtivityHD = (MainActivityHD) iMeetingApp
						.getInstance().m_pMainActivity;
				if (pMainAtivityHD != null) {
					((Activity) m_context).finish();
					((Activity) m_context).overridePendingTransition(
							m_activityCloseEnterAnimation,
							m_activityCloseExitAnimation);
				}
			} else if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityTeacherHD.class) {
				MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD) iMeetingApp
						.getInstance().m_pMainActivity;
				if (pMainActivityTeacherHD != null) {
					((Activity) m_context).finish();
					((Activity) m_context).overridePendingTransition(
							m_activityCloseEnterAnimation,
							m_activityCloseExitAnimation);
				}

			}
		} else {
			if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityTeacher.class) {
				MainActivityTeacher pMainActivityTeacher = (MainActivityTeacher) iMeetingApp
						.getInstance().m_pMainActivity;
				if (pMainActivityTeacher != null) {
					DocQuickViewController pVC = pMainActivityTeacher
							.getDocQuickViewController();
					if (pVC != null) {
						pVC.onOpenNewDocSelected();
					}
				}

			}

		}
	}

	public void doRefresh() {

		if (m_JsonObjectHandler == null) {
			m_JsonObjectHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case HANDLE_JSONOBJECT:
						onReceiveFileJsonInfo((JSONObject) msg.obj);
						break;
					}
				}
			};
		}
		// The fetch starts before the list is cleared below, so the clear and notify always happen
		// on this thread. The results arrive later as a handler message.
		new Thread() {
			@Override
			public void run() {
				getFileJsonInfoFromNet();
			};
		}.start();

		m_DocOpenFileIDList.clear();
		DocManger.getInstance()
				.updateCloudDocFileInfoMapDocStatus(
						"",
						0);

		m_listAdapter.onNotifyDataSetChanged();
	}

	/**
	 * Runs on a worker thread. Every path ends by posting exactly one HANDLE_JSONOBJECT message,
	 * so the pull-to-refresh spinner is always completed.
	 */
	public void getFileJsonInfoFromNet()

	{
		String strDocURL = GlobalSetting.getInstance().m_strDocURL;
		if (strDocURL == null || strDocURL.isEmpty()) {
			postEmptyFileJsonInfo();
			return;
		}

		// The request asks for type 3 with recentcount 0, and the time is the server clock in
		// whole seconds.
		int nType = 3;
		int nRecentCount = 0;
		Date webTime = MeetingMgr.getInstance().getWebServerTime();
		int nNowServerTime = (int) (webTime.getTime() / 1000);

		// request signature: MD5 of the query values followed by the shared salt
		String strMD5 = String.format("%d%d%d%dYOUR_SIGN_SALT", nType,
				MeetingMgr.getInstance().meetingID(), nRecentCount,
				nNowServerTime);
		String strMD5Result = MD5.stringMD5(strMD5).toLowerCase();
		// The query is appended directly to strDocURL, so the configured URL must already end with
		// its query separator.
		String strFullURL = String.format(
				"%stype=%d&cid=%d&recentcount=%d&time=%d&key=%s", strDocURL,
				nType, MeetingMgr.getInstance().meetingID(), nRecentCount,
				nNowServerTime, strMD5Result);

		Integer[] IntStatus = { 0 };
		ByteBuffer[] responseData = new ByteBuffer[1];
		// On a missing URL or a failed request an empty object is posted, so the refresh completes
		// and the list emptied by doRefresh stays empty.
		if (VPUtils.getHTTPContent(strFullURL, IntStatus, responseData) == false) {
			postEmptyFileJsonInfo();
			return;
		}
		// The response body is decoded as GBK before JSON parsing.
		String strJson = new String(responseData[0].array(),
				Charset.forName("GBK"));

		try {
			JSONObject jsonObject = new JSONObject(strJson);

			Message msg = new Message();
			msg.what = HANDLE_JSONOBJECT;
			msg.obj = jsonObject;
			m_JsonObjectHandler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
			postEmptyFileJsonInfo();
		}
	}

	/**
	 * Posts an empty JSONObject; onReceiveFileJsonInfo then fails on the missing "errcode" key and
	 * goes straight to finishing the refresh with an empty list.
	 */
	private void postEmptyFileJsonInfo() {
		Message msg = new Message();
		msg.what = HANDLE_JSONOBJECT;
		msg.obj = new JSONObject();
		m_JsonObjectHandler.sendMessage(msg);
	}

	public boolean isEmptyCloudDocList() {
		return (m_DocOpenFileIDList.size() == 0);
	}

	/**
	 * The "errcode" and "totalnum" reads only check that the keys are present: a missing key
	 * throws and skips the loop. A failure partway through the array keeps the entries added
	 * before it. The sort, notify, refresh completion, panel switch and status query run in every
	 * case.
	 */
	public void onReceiveFileJsonInfo(JSONObject jsonObject) {
		try {
			jsonObject.getString("errcode");
			jsonObject.getString("totalnum");
			JSONArray fileArray = jsonObject.getJSONArray("filearray");

			int nFileNum = fileArray.length();

			m_DocOpenFileIDList.clear();

			for (int i = 0; i < nFileNum; i++) {
				JSONObject fileObject = fileArray.getJSONObject(i);
				String strDocLength = fileObject.getString("filelength");
				String strDocDBID = fileObject.getString("fileid");
				String strDocURL = fileObject.getString("filepath");
				String strDocDateTime = fileObject.getString("uploadtime");

				String strDocName = getDocNameFromURL(strDocURL);
				String strDocExt = getDocExtFromURL(strDocURL);
				getDocTypeByFileExt(strDocExt);

				DocManger.DocOpenFileInfo oneDocFileInfo = new DocManger.DocOpenFileInfo();
				int nDocLength = 0;
				try {
					// A non-numeric or missing length becomes 0 instead of dropping the entry.
					nDocLength = Integer.valueOf(strDocLength).intValue();
				} catch (Exception e) {
				}
				oneDocFileInfo.m_dwDocLength = nDocLength;
				oneDocFileInfo.m_strDocURL = strDocURL;
				oneDocFileInfo.m_strDocDBID = strDocDBID;

				oneDocFileInfo.m_strDocGUID = "";

				oneDocFileInfo.m_strDocName = strDocName;
				oneDocFileInfo.m_strDocExt = strDocExt;
				oneDocFileInfo.m_strDocDateTime = strDocDateTime;
				oneDocFileInfo.m_dwLastResponse = 0;
				DocManger
						.getInstance()
						.updateCloudDocFileInfoMap(
								oneDocFileInfo);
				// An ID that appears twice in the response is added twice; DocManger's map is
				// updated once per entry.
				m_DocOpenFileIDList.add(strDocDBID);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Comparator comp = new SortComparator();
		Collections.sort(m_DocOpenFileIDList, comp);

		m_listAdapter.onNotifyDataSetChanged();

		m_listviewlayout.onRefreshComplete();

		if (m_DocOpenFileIDList.isEmpty())

		{
			m_nocontentlayout.setVisibility(View.VISIBLE);
			m_listviewlayout.setVisibility(View.GONE);
		} else {
			m_nocontentlayout.setVisibility(View.GONE);
			m_listviewlayout.setVisibility(View.VISIBLE);
		}
		// Asks DocManger for the current status of the listed documents; changes come back through
		// the listener set in initOnCreate.
		DocManger.getInstance().queryServerDocStatus();

	}

	private void onItemClickListener() {
		m_listviewlayout
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter row id is used as the index into m_DocOpenFileIDList.
						onListViewItemClick((int) id);
						m_listAdapter.onNotifyDataSetChanged();

					}

				});

	}

	/**
	 * Open documents plus cloud documents still opening count toward DocManger.MAX_DOC_COUNT; at
	 * or above it a tip is shown and nothing opens. Otherwise the open is started and the screen
	 * is left at once, without waiting for the download.
	 */
	public void onListViewItemClick(int nItem) {

		if (DocManger.getInstance().getDocCount()
				+ DocManger.getInstance().getDocOpenFileOpeningFromCloudCount() >= DocManger.MAX_DOC_COUNT) {
			iMeetingApp
					.getInstance()
					.showAppTips(
							"已经达到最大的共享文档个数，请先关闭一些已经打开的文档");
			return;
		}

		String strDocDBID = m_DocOpenFileIDList.get(nItem);

		DocManger.getInstance().openDocFileFromCloud(strDocDBID);

		doExit();

	}

	/**
	 * Cancels an in-progress cloud open for the row's document; the index is read from the same ID
	 * list as for clicks.
	 */
	public void onListViewItemCloseButtonClick(int nItem) {

		String strDocDBID = m_DocOpenFileIDList.get(nItem);

		DocManger.getInstance().cancelOpenDocFileFromCloud(strDocDBID, true);

	}

	/**
	 * Takes the text after the last '/', then drops everything from the last '.':
	 * "a/b/report.v2.pdf" gives "report.v2". A name with no dot is returned whole.
	 */
	public String getDocNameFromURL(String strDocURL) {
		int nIndex = strDocURL.lastIndexOf('/');
		String strName;
		if (nIndex != -1) {
			strName = strDocURL.substring(nIndex + 1);
		} else {
			strName = strDocURL;
		}

		nIndex = strName.lastIndexOf(".");
		String strDocName;
		if (nIndex != -1) {
			strDocName = strName.substring(0, nIndex);
		} else {
			strDocName = strName;
		}
		return strDocName;
	}

	/**
	 * Uses the same split as getDocNameFromURL but keeps the text after the last '.':
	 * "a/b/report.v2.pdf" gives "pdf". A name with no dot gives "".
	 */
	public String getDocExtFromURL(String strDocURL) {
		int nIndex = strDocURL.lastIndexOf('/');
		String strName;
		String strDocExt = "";
		if (nIndex != -1) {
			strName = strDocURL.substring(nIndex + 1);
		} else {
			strName = strDocURL;
		}

		nIndex = strName.lastIndexOf(".");

		if (nIndex != -1) {
			strDocExt = strName.substring(nIndex + 1);
		}
		return strDocExt;
	}

	/**
	 * Matching ignores case, so "PDF" and "pdf" both map to DocType_PDF. Any extension not listed,
	 * including "", gives DocType_UNKNOWN.
	 */
	String getDocTypeByFileExt(String strFileExt) {
		String strResult = "DocType_UNKNOWN";
		if (strFileExt.equalsIgnoreCase("doc")
				|| strFileExt.equalsIgnoreCase("docx")) {
			strResult = "DocType_WORD";
		} else if (strFileExt.equalsIgnoreCase("ppt")
				|| strFileExt.equalsIgnoreCase("pptx")) {
			strResult = "DocType_PPT";
		} else if (strFileExt.equalsIgnoreCase("xls")
				|| strFileExt.equalsIgnoreCase("xlsx")) {
			strResult = "DocType_EXCEL";
		} else if (strFileExt.equalsIgnoreCase("pdf")) {
			strResult = "DocType_PDF";
		} else if (strFileExt.equalsIgnoreCase("und")) {
			strResult = "DocType_UND";
		} else if (strFileExt.equalsIgnoreCase("jpg")
				|| strFileExt.equalsIgnoreCase("png")
				|| strFileExt.equalsIgnoreCase("bmp")
				|| strFileExt.equalsIgnoreCase("gif")) {
			strResult = "DocType_PIC";
		} else {
			strResult = "DocType_UNKNOWN";
		}
		return strResult;
	}

	// orders document IDs by upload time, newest first
	class SortComparator implements Comparator {

		/**
		 * Looks up each ID's upload time in DocManger and parses it as "yyyy-MM-dd HH:mm:ss". A
		 * missing entry or unparseable text counts as time 0, so such documents sort after every
		 * parseable one. Comparing td2 to td1 gives the descending order.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			String strDocDBID1 = (String) lhs;
			String strDocDBID2 = (String) rhs;
			String strDate1 = "";
			String strDate2 = "";
			DocManger.DocOpenFileInfo docOpenFileInfo1 = DocManger.getInstance()
					.getDocFileInfoByDocDBID(strDocDBID1);
			if (docOpenFileInfo1 != null) {
				strDate1 = docOpenFileInfo1.m_strDocDateTime;
			}
			DocManger.DocOpenFileInfo docOpenFileInfo2 = DocManger.getInstance()
					.getDocFileInfoByDocDBID(strDocDBID2);
			if (docOpenFileInfo2 != null) {
				strDate2 = docOpenFileInfo2.m_strDocDateTime;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date td1 = null;
			Date td2 = null;
			try {
				td1 = sdf.parse(strDate1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				td2 = sdf.parse(strDate2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (td1 == null) {
				td1 = new Date();
				td1.setTime(0);
			}
			if (td2 == null) {
				td2 = new Date();
				td2.setTime(0);
			}
			return td2.compareTo(td1);
		}

	}

	/**
	 * Callback that DocManger invokes when cloud document state changes.
	 */
	public interface NotifyChangeListener {
		public void onNotify();
	}

}
