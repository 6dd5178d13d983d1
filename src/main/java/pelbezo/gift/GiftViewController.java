/*
 * Runs the gift panel for both screen orientations: a portrait ViewPager of eight-cell grids and a
 * landscape three-column grid, both built from GiftMgr's gift list and sharing one selected index
 * and one send-enabled flag. initOnCreate must run first; it adds the two gift-show slots, wires
 * the send and charge buttons and starts a 100 ms timer. Each tick, delivered through a Handler,
 * counts down the combo window, redraws the send buttons and moves queued send records from
 * GiftMgr into the show slots. refreshGiftData rebuilds both grids when GiftMgr reports status 2,
 * and the balance methods copy GiftMgr's balances into free-gift counts and labels. stopTimer ends
 * the ticking.
 */
package pelbezo.gift;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.chat.ChatMgr;
import pelbezo.common.CustomViewPager;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.weblogin.VPWebLoginMgr;

/**
 * The Timer started in initOnCreate keeps running until stopTimer is called, so the owner must
 * call stopTimer when the panel goes away.
 */
public class GiftViewController {
    /**
     * Pair returned by getGUIDByIndex; as a non-static inner class it can only be created through
     * an instance of the controller.
     */
    public class GiftInfo {
        public String giftGUID;
        public GiftMgr.GiftData giftData;
    }

    /**
     * Either send view may be null; every helper that takes a parentView checks for null before
     * searching it.
     */
    private View m_PortraitSendView = null;  //竖屏礼物发送的主View
    private View m_LandscapeSendView = null; //横屏礼物发送的主View
    /**
     * Receives the two OneGiftShowLayout slots created in initOnCreate, which checkShowItem fills
     * from GiftMgr's queues.
     */
    private LinearLayout m_ShowLayout = null;
    private CustomViewPager m_viewPager = null;   //用于显示礼物的ViewPager
    private PagerAdapter m_giftViewAdapter = null;
    /**
     * Every entry is a GridView whose adapter is a GiftImageAdapter; the casts in the selection
     * and refresh code rely on this.
     */
    private List<View> m_giftViewPagerList = new ArrayList<View>();  //ViewPager中保存的每页的View
    /**
     * Allocated only when there are two or more pages, since no dots are drawn for a single page.
     */
    private ImageView[] m_ivPoints;//分页指示器
    private LinearLayout m_pointLayout;
    /**
     * Computed as ceil(gift count / 8); for example 17 gifts give ceil(2.125) = 3 pages.
     */
    private int m_totalPager = 0;//page的总数
    public final static int GIFTPAGER_NUM = 8;//每页数量

    /**
     * Length of the combo window in seconds; with 100 ms ticks the window is COMBOTIME*10 = 30
     * ticks.
     */
    public final static int COMBOTIME = 3;
    /**
     * -1 means nothing is selected; any other value is a list-wide index into m_GiftList, shared
     * by the portrait grids and the landscape items.
     */
    private int m_SelectedItem = -1;
    private List<GiftMgr.GiftData> m_GiftList = new ArrayList<GiftMgr.GiftData>();
    private List<GiftMgr.BalanceData> m_BalanceList = new ArrayList<GiftMgr.BalanceData>();
    /**
     * Kept so a follow-up send inside the combo window reuses the FirstComboTime of the send that
     * opened it.
     */
    private GiftMgr.SendData m_lastSendData = null;

    /**
     * Two slots; each loop over them is bounded at 2.
     */
    private OneGiftShowLayout[] m_giftShowLayouts = new OneGiftShowLayout[2];

    //充值按钮防重复点击
    private int m_lastTickcountTime = 0;

    /**
     * These sizes are in dp and go through VPUtils.dip2px before use as pixel sizes.
     */
    public final static int GIFTITEM_WIDTH = 80;
    public final static int GIFTITEM_HEIGHT = 90;
    public final static int GIFTSENDVIEW_WIDTH = 270;
    public final static int GIFTSENDITEM_NUM = 2;//礼物显示的最大个数

    /**
     * Landscape item views, indexed like m_GiftList so m_SelectedItem can address them; null until
     * initForLandscape finds its container.
     */
    private GiftItemInfo[] m_giftItems;

    private Timer m_timer = null;
    private TimerTask m_task100ms = null;

    /**
     * Created in startTimer on the calling thread, so timer ticks from the Timer thread are handed
     * back to that thread before touching views.
     */
    private Handler m_Timerhandler = null;
    /**
     * Set to false only when initView receives a status other than 1, 2, 3 or 4;
     * showHideGiftSendView then re-queries the list.
     */
    private boolean m_bGetGiftListSuccess = true;//礼物提示获取是否成功
    /**
     * Set from outside through setShowBalanceFaild; while true, sending is refused, the balance
     * label reads a failure text and free-gift counts are reset to 0.
     */
    private boolean m_bShowBalanceFaild = false;//是否显示获取余额失败

    private boolean m_bCanSendGift = false;//是否能发送礼物
    private boolean m_bCanCombo = false;//是否能连赠；
    /**
     * Counts 100 ms ticks since the last successful send; onTimer ends the combo once it exceeds
     * COMBOTIME*10.
     */
    private int m_bComboPassTime = 0; //连赠时间；

    /**
     * The enabled send button uses this blue in both orientations; the disabled colours below
     * differ per orientation.
     */
    private final int m_EnabledBackColor = Color.rgb(0x33, 0xA1, 0xFF);

    private final int m_ProtNormalBackColor = Color.rgb(0xE0, 0xE0, 0xE0);
    private final int m_LandNormalBackColor = Color.rgb(0x99, 0x99, 0x99);

    private final int m_TextColor = Color.rgb(0xFF, 0xFF, 0xFF);
    private final int m_TextLandNormalColor = Color.rgb(0xBA, 0xBA, 0xBA);

    /**
     * Either send view may be null and is then skipped by every step below.
     */
    public void initOnCreate(View PortraitSend_MainView, View LandscapeSend_MainView, LinearLayout ShowLayout) {
        m_PortraitSendView = PortraitSend_MainView;
        m_LandscapeSendView = LandscapeSend_MainView;

        m_ShowLayout = ShowLayout;
        // Clearing first means a repeated call does not stack extra show slots in the layout.
        m_ShowLayout.removeAllViews();
        // A slot stays null when no main activity exists; checkShowItem checks its slots for null.
        for (int i = 0; i < 2; ++i) {
            if (iMeetingApp.getInstance().getMainActivity() != null) {
                m_giftShowLayouts[i] = new OneGiftShowLayout(iMeetingApp.getInstance().getMainActivity());
                m_ShowLayout.addView(m_giftShowLayouts[i], i);
                m_giftShowLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
        // The page-dot layout and the pager must be looked up before initForPortrait, which uses
        // both.
        if (m_PortraitSendView != null) {
            m_pointLayout = (LinearLayout) m_PortraitSendView.findViewById(R.id.pagerNum);
            m_pointLayout.removeAllViews();
            m_viewPager = (CustomViewPager) m_PortraitSendView.findViewById(R.id.giftViewPager);
        }
        if (m_PortraitSendView != null) {
            // At this point m_GiftList is still the list held before the call (empty on first
            // use), so the pager starts with zero pages; refreshGiftData with status 2 rebuilds
            // it.
            initForPortrait();
        }
        if (m_LandscapeSendView != null) {
            initForLandscape();
        }
        //start 初始化礼物提示
        m_bGetGiftListSuccess = true;//礼物提示获取是否成功
        // Status 1 shows the loading layout in both views and disables sending until the list
        // arrives.
        checkSendGiftView(1);
        //end 初始化礼物提示

        //初始化余额
        updateBalance();
        //end 初始化余额

        //start 初始化充值按钮
        setChargeBtnListen(m_PortraitSendView);
        setChargeBtnListen(m_LandscapeSendView);
        //end 初始化充值按钮

        //start 初始化赠送按钮
        m_SelectedItem = -1;
        m_bCanSendGift = false;
        checkSendBtnEnable();
        setSendBtnListen(m_PortraitSendView);
        setSendBtnListen(m_LandscapeSendView);
        //end 初始化赠送按钮

        //开启定时器
        startTimer();
    }
    //数据更新导致GridView等UI更新方法

    public void refreshGiftData(int status) {
        m_GiftList = GiftMgr.getInstance().getGiftDataList();
        if(m_PortraitSendView != null && status == 2){
            initForPortrait();
        }
        if(m_LandscapeSendView != null && status == 2){
            initForLandscape();
        }
        checkSendGiftView(status);
        // The selection is restored only when one exists and the main activity is available to
        // report the orientation.
        if(status == 2 && m_SelectedItem != -1 && iMeetingApp.getInstance().getMainActivity() != null){
            int currentOrientation = iMeetingApp.getInstance().getMainActivity().getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                checkSelectedItem(true);
            } else {
                checkSelectedItem(false);
            }
        }
        // Runs last so the free-gift counts are matched against the freshly fetched list.
        updateBalance();
    }

    /**
     * Sending is enabled only when the list is ready (status 2) and a gift is selected; every
     * other combination disables it.
     */
    public void checkSendGiftView(int status) {
        if(m_PortraitSendView != null){
            initView(m_PortraitSendView, status);
        }
        if(m_LandscapeSendView != null){
            initView(m_LandscapeSendView, status);
        }
        if (status == 2 && m_SelectedItem != -1) {
            m_bCanSendGift = true;
            checkSendBtnEnable();
        } else {
            m_bCanSendGift = false;
            checkSendBtnEnable();
        }
    }
    private void initForPortrait(){
        // Page count for a worked example: 9 gifts give ceil(9/8) = 2 pages, the second holding
        // one gift.
        m_totalPager = (int) Math.ceil(m_GiftList.size() * 1.0 / GIFTPAGER_NUM);//计算页卡数目
        m_giftViewPagerList = new ArrayList<View>();
        int i;
        for (i = 0; i < m_totalPager; i++) {

            iMeetingApp.getInstance().getMainActivity().getLayoutInflater();
            final GridView gridView = (GridView) View.inflate(iMeetingApp.getInstance().getMainActivity(), R.layout.giftgridview, null);
            // Each grid's adapter gets the whole list together with its page index i and the page
            // size.
            gridView.setAdapter(new GiftImageAdapter(iMeetingApp.getInstance().getMainActivity(), this, m_GiftList, i, GIFTPAGER_NUM));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (gridView.getAdapter() != null) {
                        // index is this grid's page number; the adapter's selected item is kept as
                        // a list-wide index, as the comparison with the converted position below
                        // shows.
                        int index = ((GiftImageAdapter) gridView.getAdapter()).getIndex();
                        int lastSelect = ((GiftImageAdapter) gridView.getAdapter()).getSelectedItem();
                        // Clears the selection on the other pages so only one grid shows a
                        // selected cell.
                        if (m_SelectedItem != -1) {
                            for (int i = 0; i < m_giftViewPagerList.size(); i++) {
                                if (i != index && lastSelect != m_SelectedItem) {
                                    GridView g = (GridView) m_giftViewPagerList.get(i);
                                    ((GiftImageAdapter) g.getAdapter()).setSelectedItem(-1);
                                    ((GiftImageAdapter) g.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        }
                        // Converts the tapped cell to a list-wide index: page 1, cell 2 gives 2 +
                        // 1*8 = 10.
                        position = position + index* GIFTPAGER_NUM;
                         // Tapping the already-selected gift toggles it off; any other gift
                         // becomes the selection.
                         if (lastSelect != position) {
                            ((GiftImageAdapter) gridView.getAdapter()).setSelectedItem(position);
                             ((GiftImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
                             m_SelectedItem = position;
                             m_bCanSendGift = true;
                        } else {
                             ((GiftImageAdapter) gridView.getAdapter()).setSelectedItem(-1);
                             ((GiftImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
                             m_SelectedItem = -1;
                             m_bCanSendGift = false;
                        }
                         //start 如果没有选中或者重复选中则取消连赠
                        cancelCombo();
                        //end 如果没有选中或者重复选中则取消连赠
                        //start 判断赠送按钮颜色跟状态
                        checkSendBtnEnable();
                        //end 判断赠送按钮颜色跟状态

                    }
                }
            });
            m_giftViewPagerList.add(gridView);
        }
        // The adapter hands back grids already built; they are added to the pager directly below,
        // and destroyItem only hides a page instead of removing it.
        m_giftViewAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return m_giftViewPagerList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Guards against a destroy call after the list has been replaced with an empty
                // one.
                if (!m_giftViewPagerList.isEmpty()) {
                    (m_giftViewPagerList.get(position)).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                (m_giftViewPagerList.get(position)).setVisibility(View.VISIBLE);
                return m_giftViewPagerList.get(position);
            }
        };

        //创建指示器
        m_pointLayout.removeAllViews();
        // No dots are drawn for a single page or an empty list.
        if (m_totalPager >= 2) {
            m_ivPoints = new ImageView[m_totalPager];

            //循环添加ImageView
            for (i = 0; i < m_totalPager; i++) {
                m_ivPoints[i] = new ImageView(iMeetingApp.getInstance().getMainActivity());
                if (i == 0) {
                    // The first dot starts highlighted because the pager opens on page 0.
                    m_ivPoints[i].setImageResource(R.drawable.img_point_sel);
                } else {
                    m_ivPoints[i].setImageResource(R.drawable.img_point);
                }

                m_ivPoints[i].setPadding(5, 5, 5, 5);
                m_pointLayout.addView(m_ivPoints[i]);

            }
        }
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Highlights only the dot of the selected page and resets all others.
                for (int i = 0; i < m_totalPager; i++) {
                    if (i == arg0) {
                        m_ivPoints[i].setImageResource(R.drawable.img_point_sel);
                    } else {
                        m_ivPoints[i].setImageResource(R.drawable.img_point);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        m_viewPager.setAdapter(m_giftViewAdapter);
        // Pages are attached to the pager here rather than in instantiateItem, which only makes
        // them visible.
        for (i = 0; i < m_giftViewPagerList.size(); i++) {
            m_viewPager.addView(m_giftViewPagerList.get(i));
        }
        // Keeps every page alive, so the pager never destroys, and thereby hides, a page that is
        // still in the list.
        m_viewPager.setOffscreenPageLimit(m_giftViewPagerList.size());
    }

    /**
     * Lays the gifts out in rows of three by absolute margins inside a RelativeLayout, one
     * GiftItemInfo per gift.
     */
    private void initForLandscape(){
        RelativeLayout giftView = (RelativeLayout) m_LandscapeSendView.findViewById(R.id.giftview);
        if (giftView != null) {
            giftView.removeAllViews();
            int count = m_GiftList.size();
            // The array has one slot per gift so that m_SelectedItem indexes it directly.
            m_giftItems = new GiftItemInfo[count];
            for (int i = 0; i < m_GiftList.size(); i++) {
                //横屏每行3个礼物
                int iItemHeight = (int) VPUtils.dip2px(GIFTITEM_HEIGHT);
                // Each column gets a third of the 270 dp width, 90 dp, while the item itself is 80
                // dp wide.
                int iItemWidth = (int) VPUtils.dip2px(GIFTSENDVIEW_WIDTH) / 3;
                // Row and column follow from the index: gift 7 lands in column 1, row 2, so its
                // left margin is one column width and its top margin two item heights.
                final int iCol = i % 3;
                final int iRow = i / 3;
                final int position = i;
                final GiftItemInfo giftItemInfo = new GiftItemInfo(iMeetingApp.getInstance().getMainActivity());

                giftItemInfo.setGiftData(m_GiftList.get(i));
                // Left padding of (column width - item width) / 2, about 5 dp, centres the 80 dp
                // item inside its 90 dp column.
                giftItemInfo.setPadding((iItemWidth - (int) VPUtils.dip2px(GIFTITEM_WIDTH)) / 2, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iItemWidth, iItemHeight);
                layoutParams.leftMargin = iCol * iItemWidth;
                layoutParams.topMargin = iRow * iItemHeight;
                giftItemInfo.setLayoutParams(layoutParams);
                giftItemInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting another gift first returns the previous item to its back image
                        // before animating the new one.
                        if (m_SelectedItem != position) {
                            if (m_giftItems != null && m_SelectedItem != -1) {
                                m_giftItems[m_SelectedItem].setBackImg();
                                m_giftItems[m_SelectedItem].setSelected(false);
                            }
                            giftItemInfo.setAnimDrawable();
                            giftItemInfo.setSelected(true);
                            m_SelectedItem = position;
                            m_bCanSendGift = true;
                        } else {
                            // Tapping the selected gift again clears the selection and disables
                            // sending.
                            giftItemInfo.setBackImg();
                            giftItemInfo.setSelected(false);
                            m_SelectedItem = -1;
                            m_bCanSendGift = false;
                        }
                        //start 如果没有选中或者重复选中则取消连赠
                        cancelCombo();
                        //end 如果没有选中或者重复选中则取消连赠
                        //start 判断赠送按钮颜色跟状态
                        checkSendBtnEnable();
                        //end 判断赠送按钮颜色跟状态
                    }
                });
                giftView.addView(giftItemInfo);
                m_giftItems[i] = giftItemInfo;
            }
        }
    }

    /**
     * Status 1 shows loading; 3 or 4 show the error layout with a "no gifts" text and still count
     * as a successful fetch; 2 shows the grid; any other value shows a "fetch failed" text and
     * marks the fetch as failed.
     */
    private void initView(View parentView, int status) {
        if (parentView != null) {
            RelativeLayout loadLayout = (RelativeLayout) parentView.findViewById(R.id.loadLayout);
            LinearLayout errorLayout = (LinearLayout) parentView.findViewById(R.id.errorLayout);
            LinearLayout giftLayout = (LinearLayout) parentView.findViewById(R.id.giftLayout);
            // If any of the three layouts is missing, the visibility change is skipped, but the
            // page-dot step below still runs.
            if (loadLayout != null && errorLayout != null && giftLayout != null) {
                if (status == 1) {
                    loadLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    giftLayout.setVisibility(View.INVISIBLE);

                } else if (status == 3 || status == 4) {
                    loadLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                    giftLayout.setVisibility(View.INVISIBLE);
                    m_bGetGiftListSuccess = true;//礼物提示获取是否成功
                    ((TextView) parentView.findViewById(R.id.error_text)).setText("当前没有礼物");
                } else if (status == 2) {
                    m_bGetGiftListSuccess = true;//礼物提示获取是否成功
                    loadLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    giftLayout.setVisibility(View.VISIBLE);
                } else {
                    loadLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                    giftLayout.setVisibility(View.INVISIBLE);
                    m_bGetGiftListSuccess = false;//礼物提示获取是否成功
                    ((TextView) parentView.findViewById(R.id.error_text)).setText("礼物获取失败");
                }
            }
            // Page dots belong only to the portrait view and are shown only with a ready list.
            if(parentView == m_PortraitSendView){
                if (status == 2) {
                    m_pointLayout.setVisibility(View.VISIBLE);
                }else {
                    m_pointLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    /**
     * Portrait: turns to the selected gift's page (gift 10 is on page 10/8 = 1; no selection gives
     * page 0) and updates only the adapters whose selection differs. Landscape: marks every item,
     * then scrolls so the selected row is in view.
     */
    public void checkSelectedItem(boolean bPortrait) {
        if (bPortrait) {
            int index = 0;
            if (m_SelectedItem != -1) {
                index = m_SelectedItem / GIFTPAGER_NUM;
            }
            m_viewPager.setCurrentItem(index);
            for (int i = 0; i < m_giftViewPagerList.size(); i++) {
                GridView g = (GridView) m_giftViewPagerList.get(i);
                int lastSelecItem = ((GiftImageAdapter) g.getAdapter()).getSelectedItem();
                if (i == index) {
                    if (m_SelectedItem != lastSelecItem) {
                        ((GiftImageAdapter) g.getAdapter()).setSelectedItem(m_SelectedItem);
                        ((GiftImageAdapter) g.getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    if (lastSelecItem != -1) {
                        ((GiftImageAdapter) g.getAdapter()).setSelectedItem(-1);
                        ((GiftImageAdapter) g.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (m_giftItems == null) {
                return;
            }
            for (int i = 0; i < m_giftItems.length; i++) {
                if (i == m_SelectedItem) {
                    m_giftItems[i].setSelected(true);
                    m_giftItems[i].setAnimDrawable();
                } else {
                    m_giftItems[i].setSelected(false);
                    m_giftItems[i].setBackImg();
                }
            }
            // The scroll is posted so it runs after layout, when item heights and the viewport
            // height are measured.
            final ScrollView scrollView = (ScrollView) m_LandscapeSendView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_giftItems != null) {
                            if (m_SelectedItem != -1) {
                                int[] location = new int[2];
                                // Targets the bottom of the selected row: gift 7 with items 270 px
                                // high is in row 2, so the bottom is 3*270 = 810; with a 500 px
                                // viewport the scroll goes to 310.
                                location[1] = (m_SelectedItem / 3 + 1) * m_giftItems[m_SelectedItem].getHeight();
                                int offset = location[1] - scrollView.getMeasuredHeight();
                                // A row that already fits inside the viewport gives a negative
                                // offset, clamped to 0 so the view scrolls to the top.
                                if (offset < 0) {
                                    offset = 0;
                                }
                                scrollView.smoothScrollTo(0, offset);
                            } else {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        }
                    }
                });
            }
        }
        // Reapplies the button state, since the orientation switch may follow changes made while
        // the view was hidden.
        checkSendBtnEnable();
    }

    /**
     * Enabled buttons are blue with white text in both views; disabled ones are light grey with
     * white text in portrait and dark grey with light grey text in landscape.
     */
    private void checkSendBtnEnable() {
        if (m_bCanSendGift) {
            setSendBtnEnable(m_PortraitSendView, true);
            setSendBtnColor(m_PortraitSendView, m_EnabledBackColor, m_TextColor);

            setSendBtnEnable(m_LandscapeSendView, true);
            setSendBtnColor(m_LandscapeSendView, m_EnabledBackColor, m_TextColor);
        } else {
            setSendBtnEnable(m_PortraitSendView, false);
            setSendBtnColor(m_PortraitSendView, m_ProtNormalBackColor, m_TextColor);

            setSendBtnEnable(m_LandscapeSendView, false);
            setSendBtnColor(m_LandscapeSendView, m_LandNormalBackColor, m_TextLandNormalColor);
        }
    }

    /**
     * Showing the panel re-queries a failed gift list only if no query was ever made (time 0) or
     * the last one is older than 60000 ms, and always refreshes the balance; hiding only changes
     * visibility.
     */
    public void showHideGiftSendView(boolean bPortrait,boolean bShow){
        if(bShow){
            if(!m_bGetGiftListSuccess){
                int lastGiftQueryTime = GiftMgr.getInstance().getLastGiftQueryTime();
                if(lastGiftQueryTime == 0 || (VPUtils.timeGetTime() - lastGiftQueryTime) > 60 * 1000 ){//大于1分钟,重新获取礼物;
                    GiftMgr.getInstance().queryGift();
                    // Puts both views back into the loading state while the new query runs.
                    checkSendGiftView(1);
                    m_bCanSendGift = false;
                    checkSendBtnEnable();
                }
            }
            GiftMgr.getInstance().balanceQuery();
        }
        if (bPortrait) {
            if (bShow) {
                m_PortraitSendView.setVisibility(View.VISIBLE);
                // Reapplies the shared selection, which may have changed while the other
                // orientation was shown.
                checkSelectedItem(true);
            } else {
                m_PortraitSendView.setVisibility(View.GONE);
            }
        } else {
            if (bShow) {
                m_LandscapeSendView.setVisibility(View.VISIBLE);
                checkSelectedItem(false);
            } else {
                m_LandscapeSendView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when a gift image becomes available. If the GUID is not in the list, position stays 0
     * and gift 0 is refreshed.
     */
    public void updateGiftImg(String strGUID) {
        int position = 0;
        for (int i = 0; i < m_GiftList.size(); i++) {
            String strTmpGUID = m_GiftList.get(i).m_strGiftGUID;
            if (strTmpGUID.equals(strGUID)) {
                position = i;
                break;
            }
        }
        if (!m_giftViewPagerList.isEmpty()) {
            // Position 10 maps to page 10/8 = 1 and cell 10 - 8 = 2 on that page.
            int indexPager = position / GIFTPAGER_NUM;
            GridView gridView = (GridView) m_giftViewPagerList.get(indexPager);
            int refreshItem = position - indexPager * GIFTPAGER_NUM;
            View childAt = gridView.getChildAt(refreshItem);
            // A selected gift redraws its whole grid so the selection styling is reapplied; others
            // refresh just their cell.
            if (m_SelectedItem != position) {
                ((GiftImageAdapter) gridView.getAdapter()).refreshGiftImg(childAt, refreshItem);
            } else {
                ((GiftImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }

            // The landscape items are refreshed only inside this block, that is, only when
            // portrait pages exist.
            if (m_giftItems != null && m_giftItems[position] != null) {
                if (m_SelectedItem != position) {
                    m_giftItems[position].setBackImg();
                } else {
                    m_giftItems[position].setAnimDrawable();
                }
            }
            // Once no gift downloads remain, the chat list is redrawn and scrolled to the bottom
            // after 200 ms; the activity and chat controller are rechecked because either may be
            // gone by then.
            if (GiftMgr.getInstance().getGiftDownLoadingCount() < 1) {
                ChatMgr.getInstance().notifyChatListDataSetChanged();
                if(iMeetingApp.getInstance().getIMainActivity() != null &&
                        iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (iMeetingApp.getInstance().getIMainActivity() != null &&
                                    iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null) {
                                iMeetingApp.getInstance().getIMainActivity().getChatViewController().scrollBottom();
                            }
                        }
                    },200);
                }
            }
            // Visible show slots may be animating this gift, so they reload its image too.
            for (int i = 0; i < 2; ++i) {
                if (m_giftShowLayouts[i].getVisibility() == View.VISIBLE) {
                    m_giftShowLayouts[i].updateGiftAnim(strGUID);
                }
            }
        }
    }

    /**
     * A missing balance record shows as 0. The order matters: free-gift counts are updated before
     * the grids and landscape items redraw, so they show the new counts.
     */
    public void updateBalance() {
        m_BalanceList = GiftMgr.getInstance().getBalanceList();
        long ullbalance = 0;
        GiftMgr.BalanceData data = GiftMgr.getInstance().getBalance();
        if (data != null) {
            ullbalance = data.m_ullBalance;
        }
        setBalanceView(m_PortraitSendView, ullbalance); //显示当前用户余额
        setBalanceView(m_LandscapeSendView, ullbalance); //显示当前用户余额

        //start 更新免费礼物个数
        this.updateFreeNumData(m_bShowBalanceFaild);//显示免费礼物个数
        //end 更新免费礼物个数

        for (int i = 0; i < m_giftViewPagerList.size(); i++) {
            GridView gridView = (GridView) m_giftViewPagerList.get(i);
            ((GiftImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        if (m_giftItems != null) {
            for (int i = 0; i < m_GiftList.size(); i++) {
                GiftMgr.GiftData giftData = m_GiftList.get(i);
                if (giftData != null){
                    m_giftItems[i].setGiftData(giftData);
                }
            }
        }
    }

    //更新免费礼物的个数；
    private void updateFreeNumData(boolean bRest) {
        // Only free gifts (price 0) carry a per-gift count; on failure all of them are set to 0.
        if (m_bShowBalanceFaild) {//重置为0；
            for (int i = 0; i < m_GiftList.size(); ++i) {
                GiftMgr.GiftData giftData = m_GiftList.get(i);
                if (giftData != null && giftData.m_ullGiftPrice == 0) {
                    giftData.m_ullGiftBalance = 0;
                }
            }
        } else {
            // Balance entries with an empty GUID are skipped; each other entry is matched to a
            // gift by case-insensitive GUID.
            for (int i = 0; i < m_BalanceList.size(); ++i) {
                if (m_BalanceList.get(i).m_GiftGUID.isEmpty()) {
                    continue;
                }
                String strGUID = m_BalanceList.get(i).m_GiftGUID;
                for (int j = 0; j < m_GiftList.size(); j++) {
                    if (m_GiftList.get(j).m_strGiftGUID.compareToIgnoreCase(strGUID) == 0) {
                        GiftMgr.GiftData giftData = m_GiftList.get(j);
                        if (giftData != null && giftData.m_ullGiftPrice == 0) {
                            // updateBalance, the caller shown here, passes m_bShowBalanceFaild, so
                            // in this branch bRest is false there.
                            if (bRest) {
                                giftData.m_ullGiftBalance = 0;
                            } else {
                                giftData.m_ullGiftBalance = m_BalanceList.get(i).m_ullBalance;
                            }
                        }else{
                            // A non-free gift with a matching GUID is passed over and the search
                            // continues; the first matching free gift ends it.
                            continue;
                        }
                        break;
                    }
                }
            }
        }
    }
    /**
     * Applies one new balance figure after a send. An unknown GUID changes nothing. For a free
     * gift the value is its own count; for a paid gift it replaces the account balance.
     */
    public void updateBalanceItem(String strGUID, long ullBalance) {
        GiftMgr.GiftData giftData = null;
        int position = 0;
        for (int i = 0; i < m_GiftList.size(); i++) {
            String strTmpGUID = m_GiftList.get(i).m_strGiftGUID;
            if (strTmpGUID.equals(strGUID)) {
                position = i;
                giftData = m_GiftList.get(i);
                break;
            }
        }
        if(giftData != null){
            if(giftData.m_ullGiftPrice == 0){
                giftData.m_ullGiftBalance = ullBalance;
                // A negative figure means the count ran out: it is clamped to 0, a "not enough of
                // this gift" tip is shown and sending is disabled, for example -1 becomes 0.
                if (giftData.m_ullGiftBalance < 0) {
                    m_bCanSendGift = false;
                    giftData.m_ullGiftBalance = 0;
                    iMeetingApp.getInstance().showAppTips("该礼物个数不足");
                    checkSendBtnEnable();
                }
                // Refreshes only the affected grid cell and landscape item, using the same page
                // and cell split as updateGiftImg.
                if (!m_giftViewPagerList.isEmpty()) {
                    int indexPager = position / GIFTPAGER_NUM;
                    GridView gridView = (GridView) m_giftViewPagerList.get(indexPager);
                    int refreshItem = position - indexPager * GIFTPAGER_NUM;
                    View childAt = gridView.getChildAt(refreshItem);
                    ((GiftImageAdapter) gridView.getAdapter()).refreshItem(childAt, refreshItem);
                    if(m_giftItems != null){
                        m_giftItems[position].setGiftData(giftData);
                    }
                }
            }else{
                GiftMgr.BalanceData data = GiftMgr.getInstance().getBalance();
                if(data != null){
                    data.m_ullBalance = ullBalance;
                    // A negative account balance is clamped to 0 with an "insufficient balance"
                    // tip and sending is disabled.
                    if (data.m_ullBalance < 0) {
                        m_bCanSendGift = false;
                        data.m_ullBalance = 0;
                        iMeetingApp.getInstance().showAppTips("您的余额不足");
                        checkSendBtnEnable();
                    }

                // The labels are updated only when a balance record exists.
                setBalanceView(m_PortraitSendView, data.m_ullBalance); //显示当前用户余额
                setBalanceView(m_LandscapeSendView, data.m_ullBalance); //显示当前用户余额
                }
            }
        }
    }

    /**
     * Takes effect the next time the balance label or free-gift counts are refreshed, for example
     * through updateBalance.
     */
    public void setShowBalanceFaild(boolean bShowBalanceFailed) {
        m_bShowBalanceFaild = bShowBalanceFailed;
    }

    private void adjustBalance() {
    }

    /**
     * The Handler binds to the thread that calls this, so the timer's work on views runs there
     * rather than on the Timer thread. Any earlier timer and task are cancelled and replaced.
     */
    private void startTimer() {
        if (m_Timerhandler != null) {
            m_Timerhandler = null;
        }
        m_Timerhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onTimer(msg.what);
            }
        };

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        if (m_timer == null) {
            m_timer = new Timer();
        }
        if (m_task100ms != null) {
            m_task100ms.cancel();
            m_task100ms = null;
        }
        if (m_task100ms == null) {
            m_task100ms = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 100;
                    // Reads the handler into a local so a stopTimer that nulls the field between
                    // the check and the send cannot cause a null dereference.
                    Handler handler = m_Timerhandler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            };
        }

        if (m_timer != null && m_task100ms != null) {
            // First tick after 100 ms, then every 100 ms.
            m_timer.schedule(m_task100ms, 100, 100);
        }
    }

    /**
     * Cancelling the Timer ends its thread; nulling the Handler stops a running task from posting
     * further ticks.
     */
    public void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if (m_task100ms != null) {
            m_task100ms.cancel();
            m_task100ms = null;
        }
        if (m_Timerhandler != null) {
            m_Timerhandler = null;
        }
    }

    /**
     * Only ID 100 is used. The combo counter advances only while sending is allowed and a combo is
     * open; after 31 ticks, about 3.1 s, the combo is cancelled. The button redraw and show-slot
     * update run on every tick.
     */
    private void onTimer(int timerID) {
        switch (timerID) {
            case 100: {
                if (m_bCanSendGift) {
                    if (m_bCanCombo) {
                        ++m_bComboPassTime;
                        if (m_bComboPassTime >COMBOTIME*10){
                            cancelCombo();
                        }
                    }
                }
                checkSendButton(m_PortraitSendView,m_bComboPassTime);
                checkSendButton(m_LandscapeSendView, m_bComboPassTime);
                checkShowItem();
            }
            break;
        }
    }

    /**
     * During a combo the label counts down the remaining ticks, for example 12 passed gives
     * "连击18", and the front bar shrinks in step; otherwise the label is the plain send text with
     * no bar.
     */
    private void checkSendButton(View parentView, int ComboPassTime) {
        if (parentView != null) {
            ComboButton sendBtn = (ComboButton) parentView.findViewById(R.id.sendGiftBtn);
            if (sendBtn != null) {
                if(m_bCanSendGift && m_bCanCombo){
                    if(ComboPassTime > COMBOTIME*10){
                        sendBtn.setText("赠送");
                        sendBtn.setFrontWidth(0);
                    }else {
                        sendBtn.setText("连击" + (COMBOTIME*10 - ComboPassTime));
                        int width = sendBtn.getWidth();
                        // Integer division truncates: a 300 px button gives 10 px per tick and 18
                        // remaining ticks draw 180 px; a 290 px button gives 9 px per tick.
                        width = width / (COMBOTIME*10);
                        sendBtn.setFrontWidth((COMBOTIME*10 - ComboPassTime) * width);
                    }
                }else{
                    sendBtn.setText("赠送");
                    sendBtn.setFrontWidth(0);
                }
                sendBtn.invalidate();
            }
        }
    }

    /**
     * Also resets the label to the plain send text, so any combo countdown text is replaced until
     * the next tick redraws it.
     */
    private void setSendBtnEnable(View parentView, boolean bEnable) {
        if (parentView != null) {
            ComboButton sendBtn = (ComboButton) parentView.findViewById(R.id.sendGiftBtn);
            if (sendBtn != null) {
                sendBtn.setEnable(bEnable);
                sendBtn.setText("赠送");
            }
        }
    }

    private void setSendBtnColor(View parentView, int backgroudColor, int TextColor) {
        if (parentView != null) {
            ComboButton sendBtn = (ComboButton) parentView.findViewById(R.id.sendGiftBtn);
            if (sendBtn != null) {
                sendBtn.setTextColor(TextColor);
                sendBtn.setBackgroundColor(backgroudColor);
            }
        }
    }

    /**
     * A tap counts only if at least 500 ms have passed since the chat controller's last
     * gift-button tick; with no controller the reference time is 0.
     */
    private void setSendBtnListen(final View parentView) {
        if (parentView != null) {
            ComboButton sendBtn = (ComboButton) parentView.findViewById(R.id.sendGiftBtn);
            if (sendBtn != null) {
                sendBtn.setOnClickListener(new View.OnClickListener() {//实现监听器
                    public void onClick(View v) {
                        int lastTickcountTime = 0;
                        if(iMeetingApp.getInstance().getIMainActivity() != null &&
                                iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null){
                            lastTickcountTime = iMeetingApp.getInstance().getIMainActivity().getChatViewController().getLastGiftBtnTickCount();
                        }
                        if (VPUtils.timeGetTime() - lastTickcountTime >= 500) {
                            clickSendBtn();
                            // clickSendBtn opens the combo after a successful send, so the pulse
                            // plays after each send that went out.
                            if (m_bCanCombo) {
                                setSendBtnAnim(parentView);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Plays a single pulse that shrinks the button from 1.2 times its size back to normal over 200
     * ms at constant speed.
     */
    private void setSendBtnAnim(View parentView) {
        if (parentView != null) {
            ComboButton sendBtn = (ComboButton) parentView.findViewById(R.id.sendGiftBtn);
            if (sendBtn != null) {
                if (m_bCanCombo) {
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY",1.2f, 1.0f);

                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(sendBtn, pvh1, pvh2);
                    objectAnimator.setDuration(200);
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    objectAnimator.setRepeatCount(0);
                    objectAnimator.start();

                }
            }
        }
    }

    /**
     * Accepts a tap only 2000 ms after the last accepted one; rejected taps do not move the stamp.
     */
    private void setChargeBtnListen(View parenView) {
        if (parenView != null) {
            LinearLayout layout = (LinearLayout) parenView.findViewById(R.id.chargeLayout);
            if (layout != null) {
                layout.setOnClickListener(new View.OnClickListener() {//实现监听器
                    public void onClick(View v) {
                        if (VPUtils.timeGetTime() - m_lastTickcountTime >= 2000) {
                            m_lastTickcountTime = VPUtils.timeGetTime();
                            clickChargeBtn(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * While the balance fetch has failed, a "fetch failed" text replaces the formatted amount.
     */
    private void setBalanceView(View parentView, long ullBalance) {
        if (parentView != null) {
            TextView tvBalance = (TextView) parentView.findViewById(R.id.kbiNum);
            if (tvBalance != null) {
                String csText = GiftMgr.getInstance().getShowMoney(ullBalance);
                if (m_bShowBalanceFaild) {
                    csText = "获取失败";
                }
                tvBalance.setText(csText);
            }
        }
    }

    /**
     * Sends one gift per tap. Inside an open combo the new record copies FirstComboTime from the
     * previous send; otherwise it stamps a new one. Each successful send reopens the combo and
     * resets its tick count, so the 3 s window restarts from the latest tap.
     */
    public void clickSendBtn() {
        if (m_bCanSendGift) {
            GiftInfo info = getGUIDByIndex(m_SelectedItem);
            if (info != null) {
                // A failed balance fetch refuses the send with a tip instead.
                if (m_bShowBalanceFaild) {
                    iMeetingApp.getInstance().showAppTips("余额获取失败，送礼失败！");
                } else {
                    GiftMgr.SendData data = new GiftMgr.SendData();
                    data.GiftGUID = info.giftGUID;
                    data.FromUserID = MeetingMgr.myUserID();
                    data.FromUserName = MeetingMgr.myNickName();
                    data.GiftNum = 1;
                    data.ComboNum = 1;
                    if (m_bCanCombo) {
                        // If a combo is open but no earlier record exists, FirstComboTime stays at
                        // the value a new SendData holds.
                        if (m_lastSendData != null) {
                            data.FirstComboTime = m_lastSendData.FirstComboTime;
                        }
                    }else{
                        data.FirstComboTime = VPUtils.getTickCount();
                    }
                    m_lastSendData = data;
                    GiftMgr.getInstance().sendGift(m_lastSendData);
                    m_bCanCombo = true;
                    m_bComboPassTime = 0;
                }
            }
        }
    }

    /**
     * Called on every selection change and on timeout, so GiftMgr is told the combo ended even
     * when none was running.
     */
    public void cancelCombo() {
        m_bCanCombo = false;
        m_bComboPassTime = 0;
        GiftMgr.getInstance().sendGiftComboEnd();
    }

    /**
     * Force mode is needed only when both slots show other users' gifts, neither is in status 0, 1
     * or 5, and the own-send queue is not empty.
     */
    public void checkShowItem() {
        boolean bNeedForceShow = true;
        //强制显示自己送的礼物
        for (int i = 0; i < 2; ++i) {
            if (m_giftShowLayouts[i] != null) {
                GiftMgr.SendData senddata = m_giftShowLayouts[i].getSendData();
                List<String> strList = GiftMgr.getInstance().getOwnSendList();
                if (senddata.FromUserID == MeetingMgr.myUserID() || strList.size() == 0) {
                    bNeedForceShow = false;
                    break;
                }
                int ShowStatus = m_giftShowLayouts[i].getStatus();
                if (ShowStatus == 1 || ShowStatus == 5 || ShowStatus == 0) {
                    bNeedForceShow = false;
                    break;
                }
            }
        }

        // Forcing sets slot 0 to status 4, so the loop below ends its current display to make room
        // for the user's own gift.
        if (bNeedForceShow) {//强制显示其它自己送的礼物
            m_giftShowLayouts[0].setStatus(4);
        }
        // Stops at the first null slot. Slots in status 1 or 5 are left alone this tick.
        for (int i = 0; i < 2 && m_giftShowLayouts[i] != null; ++i) {
            int ShowStatus = m_giftShowLayouts[i].getStatus();
            if (ShowStatus == 1 || ShowStatus == 5) {
                continue;
            }
            //更新状态；
            Map<String, List<GiftMgr.SendData>> sendDataMap = GiftMgr.getInstance().getSendDataMap();
            if (!sendDataMap.isEmpty()) {
                GiftMgr.SendData sendData = m_giftShowLayouts[i].getSendData();
                String strKey = GiftMgr.getInstance().getSendMapKey(sendData);
                // Status 4 continues as status 3 when more records wait under the slot's key and
                // nothing is being forced; otherwise the slot plays its end animation and the
                // key's queue is dropped. Clearing the force flag means only one slot is ended per
                // forced tick.
                if (ShowStatus == 4) {
                    if (sendDataMap.containsKey(strKey) && sendDataMap.get(strKey).size() > 0 && !bNeedForceShow) {
                        ShowStatus = 3;//转为3
                    } else {
                        bNeedForceShow = false;
                        m_giftShowLayouts[i].startEndAnim();
                        if (sendDataMap.containsKey(strKey)) {
                            sendDataMap.remove(strKey);
                        }
                        continue;
                    }
                }
                if (ShowStatus == 3 || ShowStatus == 0 || ShowStatus == 2) {
                    GiftMgr.SendData nextSendData = new GiftMgr.SendData();
                    // An idle slot (status 0) takes the head key from the own-send list, falling
                    // back to the others' list when that is empty.
                    if (ShowStatus == 0) {//查找其它礼物更新;优先自己送出的礼物;
                        List<String> strList = GiftMgr.getInstance().getOwnSendList();
                        if (strList.isEmpty()) {
                            strList = GiftMgr.getInstance().getOtherSendList();
                        }
                        if (!strList.isEmpty()) {
                            String strTemp = strList.get(0);
                            // An empty key, an unknown key or an empty queue leaves the slot idle
                            // this tick; only a non-empty key that is missing from the map is
                            // removed from the list.
                            if (strTemp.isEmpty() || !sendDataMap.containsKey(strTemp) || sendDataMap.get(strTemp).isEmpty()) {
                                if(!strTemp.isEmpty() && !sendDataMap.containsKey(strTemp)){
                                    strList.remove(0);
                                }
                                continue;
                            }
                            // The key and its first record are removed before the local gift
                            // check, so a record for an unknown gift is dropped without being
                            // shown.
                            strList.remove(0);
                            nextSendData = sendDataMap.get(strTemp).get(0);
                            sendDataMap.get(strTemp).remove(0);
                            //check local have the gift data;
                            GiftMgr.GiftData giftData = GiftMgr.getInstance().getGiftData(nextSendData.GiftGUID);
                            // A known gift moves into the slot with status 1 and the move-in
                            // animation.
                            if (giftData != null) {
                                m_giftShowLayouts[i].setSendData(nextSendData);
                                m_giftShowLayouts[i].setStatus(1);
                                m_giftShowLayouts[i].setVisibility(View.VISIBLE);
                                m_giftShowLayouts[i].startMoveAnim();
                            }
                            continue;
                        }
                    } else if(sendDataMap.containsKey(strKey) && sendDataMap.get(strKey).size() > 0){
                        nextSendData = sendDataMap.get(strKey).get(0);
                        sendDataMap.get(strKey).remove(0);
                        //check  local have the gift data;
                        GiftMgr.GiftData giftData = GiftMgr.getInstance().getGiftData(nextSendData.GiftGUID);
                        if (giftData != null) {
                            m_giftShowLayouts[i].setSendData(nextSendData);
                            m_giftShowLayouts[i].setStatus(2);
                            m_giftShowLayouts[i].setVisibility(View.VISIBLE);
                            m_giftShowLayouts[i].startNumAnim();
                        }
                        continue;
                    }else{
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Created when the controller is constructed, so the delayed charge runs on the constructing
     * thread.
     */
    Handler m_ChargeHandler = new Handler();
    Runnable m_ChargeRunnable = new Runnable() {
        @Override
        public void run() {
            clickChargeBtn(false);
        }
    };

    /**
     * Each call restarts the 1500 ms delay, so a burst of calls gives a single
     * clickChargeBtn(false): calls at 0 and 1000 ms run it once at 2500 ms.
     */
    public void balanceChargeDelay() {
        if (m_ChargeHandler != null && m_ChargeRunnable != null) {
            m_ChargeHandler.removeCallbacks(m_ChargeRunnable);
            m_ChargeHandler.postDelayed(m_ChargeRunnable, 1500);
        }
    }

    /**
     * Cancels any pending delayed run first, so a tap and a delayed call do not both open the
     * charge flow.
     */
    public void clickChargeBtn(boolean bCheckApp) {
        if (m_ChargeHandler != null && m_ChargeRunnable != null) {
            m_ChargeHandler.removeCallbacks(m_ChargeRunnable);
        }
        String strRunFrom = VPWebLoginMgr.getInstance().get3rdRunFrom();
        // One run-from value opens GiftMgr's charge flow, a second is silently ignored and any
        // other is only logged.
        if (strRunFrom != null && !strRunFrom.isEmpty()) {
            if (strRunFrom.compareToIgnoreCase("Zerobook") == 0) {
                if (iMeetingApp.getInstance().getMainActivity() != null) {
                    GiftMgr.getInstance().gotoZerobookCharge(iMeetingApp.getInstance().getMainActivity());
                }
            } else if (strRunFrom.compareToIgnoreCase("Kehou") != 0) {
                VPLog.logI("strRunFrom=%s", strRunFrom);
            }
        } else {
            // With no run-from value, the "recharge not supported" tip appears only for a user
            // tap; the delayed call stays silent.
            if (bCheckApp) {
                iMeetingApp.getInstance().showAppTips("抱歉，当前不支持充值！");
            }
        }
    }

    /**
     * Any index below size, including -1, returns a GiftInfo. When nothing
     * matches, its fields are null. An index of size or above returns null.
     */
    public GiftInfo getGUIDByIndex(int nIndex) {
        if (nIndex < m_GiftList.size()) {
            GiftInfo pinfo = new GiftInfo();
            for (int i = 0; i < m_GiftList.size(); i++) {
                if (i == nIndex) {
                    pinfo.giftGUID = m_GiftList.get(i).m_strGiftGUID;
                    pinfo.giftData = m_GiftList.get(i);
                    break;
                }
            }
            return pinfo;
        }
        return null;
    }
    /**
     * Applies only on a non-pad device in landscape with a landscape view. On a notched screen the
     * outer box widens by NOTCH_SIZE dp and the gift area and bottom bar reserve the same space on
     * the right; without a notch both are set to 0, undoing an earlier adjustment.
     */
    public void recalcLayout() {
        Activity act = iMeetingApp.getInstance().getMainActivity();
        if (VPUtils.isPadDevice() || null == m_LandscapeSendView || null == act) {
            return;
        }
        if (act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        boolean bNotchScreenNow = VPUtils.isNotchScreenNow(act);

        RelativeLayout giftsendLandLayout = (RelativeLayout) act.findViewById(R.id.module_giftsendview_land_box);
        if (giftsendLandLayout != null) {
            int nLandWidth = (int) act.getResources().getDimension(R.dimen.vp_gift_land_w);
            ViewGroup.LayoutParams viewLayoutParams = giftsendLandLayout.getLayoutParams();
            viewLayoutParams.width = (int)(nLandWidth + VPUtils.dip2px(bNotchScreenNow ? VPUtils.NOTCH_SIZE : 0));
            giftsendLandLayout.setLayoutParams(viewLayoutParams);
        }

        FrameLayout giftLayoutAll = (FrameLayout) m_LandscapeSendView.findViewById(R.id.giftLayoutAll);
        if (giftLayoutAll != null) {
            RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) giftLayoutAll.getLayoutParams();
            viewLayoutParams.rightMargin = (int)(VPUtils.dip2px(bNotchScreenNow ? VPUtils.NOTCH_SIZE : 0));
            giftLayoutAll.setLayoutParams(viewLayoutParams);
        }

        RelativeLayout giftBottomLayout = (RelativeLayout) m_LandscapeSendView.findViewById(R.id.giftBottomLayout);
        if (giftBottomLayout != null) {
            int nPaddingLeft = giftBottomLayout.getPaddingLeft();
            int nPaddingRight = giftBottomLayout.getPaddingRight();
            int nPaddingTop = giftBottomLayout.getPaddingTop();
            int nPaddingBottom = giftBottomLayout.getPaddingBottom();
            // Only the right padding is replaced; the other three sides keep their current values.
            nPaddingRight = (int) VPUtils.dip2px(bNotchScreenNow ? VPUtils.NOTCH_SIZE : 0);
            giftBottomLayout.setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingBottom);
        }
    }

}
