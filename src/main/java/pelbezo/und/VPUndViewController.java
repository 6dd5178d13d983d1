/*
 * Drives the reading screen for a RemoteDocument. A vertical ListView shows one row per page, and
 * for animated PPT documents a separate horizontal doc view is swapped in by orientation.
 * initOnCreate must run first, since it binds the views and creates the adapter that initData
 * later fills; initData then rebuilds the shared page list and, for PPT, the doc tab view.
 * m_curPageNum is the 1-based page shared by scrolling, the page tip and orientation switches:
 * onScroll writes it, and showWhichDocView followed by adjustScrollBarPos carries it across a
 * rotation.
 */
package pelbezo.und;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.common.MyDisableRelativeLayout;
import pelbezo.common.MyFrameLayout;
import pelbezo.common.ScaleListView;
import pelbezo.common.VPUtils;
import pelbezo.docview.PPTView;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.VPDocView;
import pelbezo.docview.WPageObj;
import pelbezo.imeeting.R;

public class VPUndViewController {
	public enum CLICKPART {
		LEFT, NORMAL, RIGHT
	}

	/**
	 * Offset in dip that adjustScrollBarPos applies when selecting any page but the first, so that
	 * row is shifted up by that amount.
	 */
	private static final int BlankSpace = 12;
	/**
	 * Key of the single entry each page map holds; initData writes it and getView reads it.
	 */
	private static final String Und_Adapte_Key_WPAGE = "wpageobj";

	private RemoteDocument m_pCurrDoc = null;
	private View m_pVerticalReadView = null;

	private View m_pHorizontalReadView = null;
	private boolean m_bInLandscape = false;
	private boolean m_bNeedAdjustScroll = false;

	private View m_View = null;
	private MyFrameLayout m_doctabview = null;
	private VPUndMainActivity m_undActivity = null;
	private VPDocView m_pDocView = null;
	private VPDocView m_pDocViewFake = null;

	private ListView m_docListView = null;
	private UndListAdapter m_docListAdapter = null;
	/**
	 * Same list instance the adapter holds, so initData's clear and add calls change what the
	 * ListView shows once notifyDataSetChanged runs. Position i holds page i + 1.
	 */
	private List<Map<String, WPageObj>> m_docdataList = new ArrayList<Map<String, WPageObj>>();

	/**
	 * 1-based page number; onScroll sets it from the first visible row, and initData resets it to
	 * 1 only when a different document is loaded.
	 */
	private int m_curPageNum = 1;

	/**
	 * Binds one page per row, showing either the rendered page or a failed-page placeholder sized
	 * to the vertical read view's width.
	 */
	class UndListAdapter extends BaseAdapter {
		/**
		 * Passed to each row's VPUndViewPager for annotation images; initData assigns it before
		 * filling the list.
		 */
		public VPDocView m_pDocViewFake = null;

		/**
		 * Holder cached in each row view's tag so recycled rows skip the findViewById lookups.
		 */
		private final class ListItemView {
			View blandview = null;
			VPUndViewPager viewpager = null;
			RelativeLayout failedpage = null;
		}

		private Context m_context;
		private LayoutInflater m_listContainer;
		private List<Map<String, WPageObj>> m_MapItems;

		public UndListAdapter(Context context,
				List<Map<String, WPageObj>> MapItems) {
			m_context = context;
			m_listContainer = LayoutInflater.from(context);
			m_MapItems = MapItems;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = m_listContainer.inflate(R.layout.undlistitem,
						null);
				listItemView.blandview = convertView
						.findViewById(R.id.blankview);
				listItemView.viewpager = (VPUndViewPager) convertView
						.findViewById(R.id.viewpager);
				listItemView.failedpage = (RelativeLayout) convertView
						.findViewById(R.id.pagefailed);
				convertView.setTag(listItemView);

			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// The first row hides its spacer so page 1 starts flush at the top; every later row
			// keeps it as a gap between pages.
			if (0 == position) {
				listItemView.blandview.setVisibility(View.GONE);
			} else {
				listItemView.blandview.setVisibility(View.VISIBLE);
			}

			WPageObj wPageObj = m_MapItems.get(position).get(
					Und_Adapte_Key_WPAGE);

			// The page counts as shown only when the page object and document exist, the page
			// image has not failed, and the pager actually loaded its background bitmap; any miss
			// falls through to the placeholder.
			boolean bImageOK = false;
			if (wPageObj != null && m_pCurrDoc != null) {
				if (!wPageObj.isImageFailed(m_pCurrDoc, true)) {
					bImageOK = true;
					listItemView.viewpager.setWPageObj(wPageObj, m_pDocViewFake);
					if (!listItemView.viewpager.isLoadOk()) {
						bImageOK = false;
					}
					if (bImageOK) {
						// Sizes the pager to the list's width so its height follows the bitmap's
						// aspect ratio.
						listItemView.viewpager
								.updateViewSizetoContent(m_pVerticalReadView
										.getWidth());
						listItemView.viewpager.invalidate();
					}

				}

			}
			if (bImageOK) {
				listItemView.viewpager.setVisibility(View.VISIBLE);
				listItemView.failedpage.setVisibility(View.GONE);
			} else {
				listItemView.viewpager.setVisibility(View.GONE);
				listItemView.failedpage.setVisibility(View.VISIBLE);

				// The placeholder keeps a fixed 950:1150 width-to-height ratio; with width 1080,
				// 1080 * 1150 / 950 truncates to 1307. Multiplying before dividing keeps integer
				// division from losing precision.
				int failedviewwidth = m_pVerticalReadView.getWidth();
				int failedviewheight = failedviewwidth * 1150 / 950;
				ViewGroup.LayoutParams lp = listItemView.failedpage
						.getLayoutParams();
				// Layout params are only reset when the size changed, so an unchanged row does not
				// request a new layout on every bind.
				if (failedviewwidth != lp.width
						|| failedviewheight != lp.height) {
					lp.width = failedviewwidth;
					lp.height = failedviewheight;

					listItemView.failedpage.setLayoutParams(lp);
				}
			}

			return convertView;
		}
	}

	/**
	 * Binds the views and wires the list; must run before initData, setMyOnGestureListener and
	 * updateShowPageNumTip, which use m_View, m_undActivity and the adapter made here.
	 */
	public void initOnCreate(View Module_MainView, VPUndMainActivity activity) {
		m_View = Module_MainView;
		m_undActivity = activity;
		m_pVerticalReadView = Module_MainView
				.findViewById(R.id.UndVerticalReadView);
		m_pHorizontalReadView = Module_MainView
				.findViewById(R.id.UndHorizontalReadView);

		m_docListView = (ListView) m_pVerticalReadView
				.findViewById(R.id.DocListView);

		m_docListAdapter = new UndListAdapter(activity, m_docdataList);
		m_docListView.setAdapter(m_docListAdapter);

		m_docListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger drag hides the toolbar; flings and the idle state do
				// not.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					if (null != m_undActivity) {
						m_undActivity.hideToolBar();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Takes the row index from ScaleListView rather than firstVisibleItem, so the list
				// must be of that type; row index 0 is page 1.
				int realFirstItem = ((ScaleListView) m_docListView)
						.getRealFirstItem();
				m_curPageNum = realFirstItem + 1;

				updateShowPageNumTip();
			}

		});

		View docView = m_View.findViewById(R.id.ViewSynDsView2);
		MyDisableRelativeLayout docPageFailedView = (MyDisableRelativeLayout) m_View
				.findViewById(R.id.docview_pagefailed);
		// Both views are looked up by id and linked only when the layout has them.
		if (docView != null && docPageFailedView != null) {
			docPageFailedView.setTouchEventView(docView);
		}

	}

	/**
	 * Rebuilds the page list and, for animated PPT, replaces the contents of module_docview_box
	 * with a freshly inflated doc tab view. Passing null leaves the list as it was and shows 0/0
	 * in the page tip.
	 */
	public void initData(RemoteDocument pDoc) {
		// Reloading the same document keeps the current page, so the position survives a refresh.
		if (pDoc != m_pCurrDoc) {
			m_curPageNum = 1;
		}
		m_pCurrDoc = pDoc;
		if (null != m_pCurrDoc) {
			LayoutInflater inflater = m_undActivity.getLayoutInflater();
			LinearLayout docviewbox = (LinearLayout) m_View
					.findViewById(R.id.module_docview_box);
			if (isPPT()) {
				m_doctabview = (MyFrameLayout) inflater.inflate(
						R.layout.dv_doctabview, docviewbox, false);
				docviewbox.removeAllViews();
				docviewbox.addView(m_doctabview);

				m_pDocView = (VPDocView) m_doctabview
						.findViewById(R.id.ViewSynDsView2);
				m_pDocView.setDxfView();
				m_pDocView.m_PPTView = (PPTView) m_View
						.findViewById(R.id.VPDocWebView);
				m_pDocView.m_PPTView.initWebView();
				m_pDocView.setActiveView(m_pCurrDoc);
			}

			// The fake view is set on the adapter before rows are bound, since getView hands it to
			// every pager.
			m_pDocViewFake = (VPDocView) m_View
					.findViewById(R.id.ViewSynDsViewFake);
			m_pDocViewFake.setFakeView(m_pCurrDoc);
			m_docListAdapter.m_pDocViewFake = m_pDocViewFake;

			m_docdataList.clear();
			// Pages are numbered from 1 up to getPageCount inclusive, so a zero page count leaves
			// the list empty.
			for (int cnt = 1; cnt <= m_pCurrDoc.getPageCount(); cnt++) {
				Map<String, WPageObj> map = new HashMap<String, WPageObj>();
				map.put(Und_Adapte_Key_WPAGE, m_pCurrDoc.getPage(cnt));
				m_docdataList.add(map);
			}
			m_docListAdapter.notifyDataSetChanged();

			// The change is announced at once and again on the next pass of this thread's looper.
			// This needs a Looper on the calling thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					m_docListAdapter.notifyDataSetChanged();
				}
			});
		}

		updateShowPageNumTip();
		// Only PPT documents jump the doc view to the current page; isPPT is false for a null
		// document, so this branch never runs without one.
		if (isPPT()) {
			m_pCurrDoc.viewPage(m_curPageNum, false, true);
		}
	}

	public void clearMemory() {
		if (m_pDocView != null) {
			m_pDocView.clearMemory();
		}
		if (m_pDocViewFake != null) {
			m_pDocViewFake.clearMemory();
		}

	}

	/**
	 * Swaps between the page content and the failed-page view based on m_pDocView, which only
	 * initData's PPT branch sets, so this needs a PPT document loaded first. Visibility is written
	 * only when it differs.
	 */
	public void checkCurPage() {
		View docview_withcontent = m_View
				.findViewById(R.id.docview_withcontent);
		View docview_pagefailed = m_View.findViewById(R.id.docview_pagefailed);
		if (docview_withcontent != null && docview_pagefailed != null) {
			if (!m_pDocView.isCurrentPageFailed()
					&& m_pDocView.isCurrentPageExists()) {
				if (docview_withcontent.getVisibility() != View.VISIBLE) {
					docview_withcontent.setVisibility(View.VISIBLE);
				}
				if (docview_pagefailed.getVisibility() != View.GONE) {
					docview_pagefailed.setVisibility(View.GONE);
				}
			} else {
				if (docview_withcontent.getVisibility() != View.GONE) {
					docview_withcontent.setVisibility(View.GONE);
				}
				if (docview_pagefailed.getVisibility() != View.VISIBLE) {
					docview_pagefailed.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	public boolean isPPT() {
		return (null == m_pCurrDoc) ? false : m_pCurrDoc.isAnimPPT();
	}

	public String getDocName() {
		return (null == m_pCurrDoc) ? "" : m_pCurrDoc.getDocumentName();
	}

	public void gotoPreStep() {
		if (null != m_pCurrDoc) {
			m_pCurrDoc.doPreAction();
		}
	}

	public void gotoNextStep() {
		if (null != m_pCurrDoc) {
			m_pCurrDoc.doNextAction();
		}
	}

	public boolean canDoPreStep() {
		return (null == m_pCurrDoc) ? false : m_pCurrDoc.canDoPreAction();
	}

	public boolean canDoNextStep() {
		return (null == m_pCurrDoc) ? false : m_pCurrDoc.canDoNextAction();
	}

	public RemoteDocument getDoc() {
		return m_pCurrDoc;
	}

	/**
	 * Clamps the request to 1..page count, e.g. 0 becomes 1 and 15 on a 10-page document becomes
	 * 10, then asks the document to view that page only if it is not already current.
	 */
	void goToPage(int nPage) {
		if (null != m_pCurrDoc) {
			int iCurrPage = nPage;
			if (iCurrPage < 1) {
				iCurrPage = 1;
			}
			if (iCurrPage > m_pCurrDoc.getPageCount()) {
				iCurrPage = m_pCurrDoc.getPageCount();
			}
			if (m_pCurrDoc.getCurPageNow() != iCurrPage) {
				m_pCurrDoc.viewPage(iCurrPage, false, true);
			}
		}
	}

	/**
	 * Sets m_bNeedAdjustScroll only from an actual orientation change, so a forced switch alone
	 * does not make a later adjustScrollBarPos move anything. Non-PPT documents always use the
	 * vertical list; PPT uses the horizontal view in landscape and the list in portrait.
	 */
	public void showWhichDocView(boolean bInLandscape, boolean bForceSwhitch) {
		if (null != m_pVerticalReadView && null != m_pHorizontalReadView
				&& null != m_pCurrDoc) {
			m_bNeedAdjustScroll = (m_bInLandscape != bInLandscape);
			if (m_bInLandscape != bInLandscape || bForceSwhitch) {
				m_bInLandscape = bInLandscape;
				if (!this.isPPT()) {
					if (m_pVerticalReadView.getVisibility() != View.VISIBLE) {
						m_pVerticalReadView.setVisibility(View.VISIBLE);
					}
					if (m_pHorizontalReadView.getVisibility() != View.GONE) {
						m_pHorizontalReadView.setVisibility(View.GONE);
					}
				} else {
					if (m_bInLandscape) {
						if (m_pVerticalReadView.getVisibility() != View.GONE) {
							m_pVerticalReadView.setVisibility(View.GONE);
						}
						if (m_pHorizontalReadView.getVisibility() != View.VISIBLE) {
							m_pHorizontalReadView.setVisibility(View.VISIBLE);
						}
					} else {
						if (m_pVerticalReadView.getVisibility() != View.VISIBLE) {
							m_pVerticalReadView.setVisibility(View.VISIBLE);
						}
						if (m_pHorizontalReadView.getVisibility() != View.GONE) {
							m_pHorizontalReadView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l) {
		MyFrameLayout UndVerticalReadFrameLayout = (MyFrameLayout) m_View
				.findViewById(R.id.UndVerticalReadFrameLayout);
		UndVerticalReadFrameLayout.setMyOnGestureListener(l);
	}

	/**
	 * Has no effect until initData has loaded a PPT document, which creates m_doctabview.
	 */
	public void setMyOnGestureListenerOnVPDocView(GestureDetector.SimpleOnGestureListener l) {
		if (null != m_doctabview) {
			m_doctabview.setMyOnGestureListener(l);
		}
	}

	/**
	 * Splits the doc tab view into equal thirds by x; with width 900, fx below 300 is LEFT, below
	 * 600 NORMAL, else RIGHT. Without a tab view every tap is NORMAL.
	 */
	public CLICKPART getClickPartVPView(float fx) {
		CLICKPART clickpart;
		if (null == m_doctabview) {
			clickpart = CLICKPART.NORMAL;
		} else {
			int iWidth = m_doctabview.getWidth();
			clickpart = (fx < 1.0 * iWidth / 3) ? CLICKPART.LEFT
					: ((fx < 2.0 * iWidth / 3) ? CLICKPART.NORMAL
							: CLICKPART.RIGHT);
		}
		return clickpart;
	}

	/**
	 * Writes the tip as two views, e.g. "3/" and "10"; with no document it shows "0/" and "0".
	 */
	private void updateShowPageNumTip() {
		TextView showpagetext = (TextView) m_undActivity
				.findViewById(R.id.showpagetext);
		TextView tatoalpagenum = (TextView) m_undActivity
				.findViewById(R.id.totalpagenum);

		String strpagetext;
		String strtotalpagenum;
		if (null == m_pCurrDoc) {
			strpagetext = String.format("0/");
			strtotalpagenum = String.format("0");
		} else {
			strpagetext = String.format("%d/", m_curPageNum);
			strtotalpagenum = String
					.format("%d", m_pCurrDoc.getPageCount());
		}
		showpagetext.setText(strpagetext);
		tatoalpagenum.setText(strtotalpagenum);
	}

	/**
	 * Carries the current page across an orientation change flagged by showWhichDocView. Going to
	 * landscape PPT shows m_curPageNum in the doc view; otherwise, after first taking the doc
	 * view's page when back in portrait PPT, the list is scrolled to that page 200 ms later.
	 */
	public void adjustScrollBarPos() {
		if (null != m_pCurrDoc && m_bNeedAdjustScroll) {
			if (m_bInLandscape && isPPT()) {
				m_pCurrDoc.viewPage(m_curPageNum, false, true);
			} else {
				if (!m_bInLandscape && isPPT()) {
					m_curPageNum = m_pCurrDoc.getCurPageNow();
				}
				final int iPageNum = m_curPageNum;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Restores the captured page, since scroll callbacks during the delay may
						// have overwritten m_curPageNum.
						m_curPageNum = iPageNum;
						// Row index is page minus one; page 1 sits at offset 0, later pages are
						// shifted up by BlankSpace dip.
						m_docListView.setSelectionFromTop(
								m_curPageNum - 1,
								1 == m_curPageNum ? 0 : (int) (-VPUtils.dip2px(BlankSpace)));

						updateShowPageNumTip();
					}
				}, 200);
			}
		}
	}

	/**
	 * 1-based page last set by scrolling, initData or adjustScrollBarPos.
	 */
	public int getScrollPageNum() {
		return m_curPageNum;
	}

}
