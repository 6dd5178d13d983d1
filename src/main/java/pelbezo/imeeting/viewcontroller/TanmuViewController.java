/*
 * Turns incoming chat messages into on-screen bullet comments in one of two modes: a portrait list
 * and a landscape scrolling surface. onReceive adds each ChatPDU to the portrait list and, while
 * tanmu are shown, puts its formatted text on a landscape queue. checkTanmuData builds that text
 * for both modes. The list is redrawn and scrolled only when refreshData or clearPublicAll runs
 * checkRefreshData. A background thread, started once the surface reports prepared, moves one
 * queued entry onto the surface per second until leaveMeeting stops it. initOnCreate must run
 * before any other call that touches the views.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import danmaku.controller.DrawHandler;
import danmaku.danmaku.model.BaseDanmaku;
import danmaku.danmaku.model.DanmakuTimer;
import danmaku.danmaku.model.IDanmakus;
import danmaku.danmaku.model.android.BaseCacheStuffer;
import danmaku.danmaku.model.android.DanmakuContext;
import danmaku.danmaku.model.android.Danmakus;
import danmaku.danmaku.model.android.SpannedCacheStuffer;
import danmaku.danmaku.parser.BaseDanmakuParser;
import danmaku.ui.widget.DanmakuSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.common.TanmuListView;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

public class TanmuViewController {
    /**
     * Mode codes for showHideTanmuView; any value other than LANDSCAPE or PORTRAIT, including
     * NONE, hides both views.
     */
    public static final int TANMU_TYPE_NONE      = 0;
    public static final int TANMU_TYPE_LANDSCAPE = 1;
    public static final int TANMU_TYPE_PORTRAIT  = 2;

    /**
     * Pending-refresh flag; checkRefreshData acts on it only when it is true and clears it before
     * doing so.
     */
    private boolean m_bNeedRefreshData = false;
    /**
     * The adapter is given this same list object, so edits here appear in the list after
     * notifyDataSetChanged. In the shown code it shrinks only through doDeleteOneChatMsg,
     * clearPublicAll, clearAll and leaveMeeting.
     */
    private List<ChatPDU> m_TanmuPortraitList = new ArrayList<ChatPDU>();
    private View m_View;
    private TanmuListView m_TanmuListView;
    private TanmuListAdapter m_TanmuListAdapter;
    private boolean m_bShowTanmuView = false;

    /**
     * Volatile because the feeder thread polls it as its loop condition while UI calls change it.
     */
    private volatile boolean m_bShowLandscapeView = false;
    private volatile DanmakuSurfaceView m_danmakuView;
    /**
     * Shared by UI-side calls (add, clear) and the feeder thread. Entries stay in the list after
     * they are shown; m_nVisibleIndex marks how far the feeder has got.
     */
    private List<SpannableStringBuilder> m_TanmuLandscapeList = Collections.synchronizedList(new ArrayList<SpannableStringBuilder>());
    /**
     * Index of the next queued entry to put on screen. It is reset to 0 whenever the queue is
     * cleared, so it never points past a fresh, shorter queue.
     */
    private volatile int m_nVisibleIndex = 0;

    /**
     * Yields an empty collection, so the surface starts with no preloaded items and every item
     * comes from addTanmuItem.
     */
    private BaseDanmakuParser m_parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    private DanmakuContext m_danmakuContext;
    /**
     * Last position checkRefreshData scrolled to; the idle-scroll listener scrolls back to it
     * unless it is -1.
     */
    private int m_curScrollToPosition = 0;
    /**
     * Longest text shown in landscape. Longer entries are cut to this length and get "..." added,
     * so 55 characters become 40 plus "..." (43).
     */
    public static final int TANMU_NUM_MAX = 40;

    /**
     * Either view may be null, which disables that mode. The landscape view must be a
     * DanmakuSurfaceView. Putting it on top with a translucent format lets its items draw over the
     * content beneath.
     */
    public void initOnCreate(View Portrait_MainView, View Landscape_MainView) {
        m_View = Portrait_MainView;
        m_danmakuView = (DanmakuSurfaceView)Landscape_MainView;

        if (m_View != null)
            initForPortrait();

        if (m_danmakuView != null) {
            m_danmakuView.setZOrderOnTop(true);
            m_danmakuView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            initForLandscape();
        }
    }

    private void initForPortrait() {
        m_TanmuListView = (TanmuListView)m_View.findViewById(R.id.tanmuList);
        m_TanmuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        m_TanmuListAdapter = new TanmuListAdapter(iMeetingApp.getInstance().getMainActivity(), m_TanmuPortraitList);
        m_TanmuListView.setAdapter(m_TanmuListAdapter);
        m_TanmuListAdapter.onNotifyDataSetChanged();

        // 创建滚动条监听器
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int nLastVisiblePosition = m_TanmuListView.getLastVisiblePosition();  // 获取最后可见项的位置
                // Idle state is 0. When a user scroll settles, the list glides back to the last
                // target over 1000 ms, which keeps it pinned to the newest message.
                if (scrollState == 0 && m_curScrollToPosition != -1) {
                    m_TanmuListView.smoothScrollToPositionFromTop(m_curScrollToPosition, 0, 1000);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    View lastVisibleItemView = m_TanmuListView.getChildAt(m_TanmuListView.getChildCount() - 1);
                    if(lastVisibleItemView != null && lastVisibleItemView.getBottom() == m_TanmuListView.getHeight()){
                        // 已经到达底部
                    }
                }
            }
        };
        m_TanmuListView.setOnScrollListener(scrollListener);
    }

    private void initForLandscape() {
        // Right-to-left scrolling items are limited to two lines on screen, with overlap
        // prevention switched on for the same type.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 2);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

        m_danmakuContext = DanmakuContext.create();
        m_danmakuContext.setDanmakuStyle(2, 3.0f) // 描边样式
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.9f)
                .setScaleTextSize(1.0f)
                .setCacheStuffer(new MyCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair); // 是否启用防遮挡

        if (m_danmakuView != null) {
            m_danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // The flag must be true before the feeder starts, or its loop would exit at
                    // once.
                    m_bShowLandscapeView = true;
                    m_danmakuView.start();
                    generateSomeDanmaku();
                }
            });
            m_danmakuView.enableDanmakuDrawingCache(true);
            // Preparation finishes asynchronously and ends in prepared() above, which starts
            // drawing and the feeder.
            m_danmakuView.prepare(m_parser, m_danmakuContext);
        }
    }

    /**
     * Only one mode is visible at a time: showing one always hides the other. m_bShowTanmuView
     * also gates addData, so entries are queued for landscape whenever tanmu are shown in either
     * mode.
     */
    public void showHideTanmuView(int TanmuType, boolean bShow) {
        if (TanmuType == TANMU_TYPE_PORTRAIT) {
	        m_bShowTanmuView = bShow;
            showHidePortraitView(bShow);
            showHideLandscapeView(false);
        } else if (TanmuType == TANMU_TYPE_LANDSCAPE) {
            m_bShowTanmuView = bShow;
            showHidePortraitView(false);
            showHideLandscapeView(bShow);
        } else {
            m_bShowTanmuView = false;
            showHidePortraitView(false);
            showHideLandscapeView(false);
        }
    }

    public boolean isTanmuShow() {
        return m_bShowTanmuView;
    }

    private void showHideLandscapeView(boolean bShow) {
        if (m_danmakuView != null) {
            if (bShow) {
                if (m_danmakuView != null && m_danmakuView.isPrepared()) {
                    // Items already on the surface are dropped, so showing starts from an empty
                    // screen before drawing resumes.
                    m_danmakuView.removeAllDanmakus(true);
                    m_danmakuView.resume();
                }
            } else {
                if (m_danmakuView != null && m_danmakuView.isPrepared())
                    m_danmakuView.pause();
                // Hiding discards the whole queue, so entries received while hidden are never
                // shown later.
                m_nVisibleIndex = 0;
                m_TanmuLandscapeList.clear();
            }
        }
    }

    private void showHidePortraitView(boolean bShow) {
        if (m_View != null) {
            if (bShow) {
                m_TanmuListView.setVisibility(View.VISIBLE);
                m_TanmuListAdapter.notifyDataSetChanged();
                // Jumps straight to the newest message instead of keeping an older scroll
                // position.
                m_TanmuListView.setSelection(m_TanmuListView.getCount() - 1);
            } else
                m_TanmuListView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the entry unless tanmu are shown, so messages received while hidden never reach the
     * landscape queue.
     */
    private void addData(SpannableStringBuilder ssContent) {
        if (ssContent != null && m_TanmuLandscapeList != null && m_bShowTanmuView) {
            m_TanmuLandscapeList.add(ssContent);
        }
    }

    /**
     * Every PDU enters the portrait list, even one whose text is null because it has no nickname.
     * The list is not redrawn here; callers follow up with refreshData.
     */
    public void onReceive(ChatPDU item) {
        if (m_TanmuPortraitList != null)
            m_TanmuPortraitList.add(item);
        SpannableStringBuilder ssContent = checkTanmuData(item);
        if (ssContent != null && !ssContent.toString().isEmpty())
            addData(ssContent);
    }

    /**
     * Removes at most one message and returns whether one was found. The landscape queue is left
     * as it is, and the list is not redrawn.
     */
    public boolean doDeleteOneChatMsg(ChatPDU pdu) {
        if (m_TanmuPortraitList != null) {
            Action ac = null;
            final int nChatIndex = pdu.getChatIndex();
            // A nonzero chat index identifies a public message by index alone. Index 0 falls back
            // to matching a non-public message by sender and raw time.
            if (nChatIndex != 0) {
                ac= new Action () {
                    @Override
                    public boolean Run(ChatPDU chatPdu) {
                        return ChatPDU.MSG_TYPE_PUBLIC == chatPdu.bMessageType &&
                                chatPdu.getChatIndex() == nChatIndex;
                    }
                };
            } else {
                final long ullSenderWebID = pdu.getSenderWebID();
                // If the time property is missing this is null, equals(null) is false, and nothing
                // matches.
                final String strTime = pdu.PropMap.get(ChatPDU.TIME);
                ac= new Action () {
                    @Override
                    public boolean Run(ChatPDU chatPdu) {
                        return ChatPDU.MSG_TYPE_PUBLIC != chatPdu.bMessageType &&
                                chatPdu.getChatRecordTimeRaw().equals(strTime) &&
                                chatPdu.getSenderWebID() == ullSenderWebID;
                    }
                };
            }

            if (ac != null) {
                // Searches from newest to oldest, so when several messages match only the most
                // recent is removed.
                for (int nIndex = m_TanmuPortraitList.size() - 1; nIndex >= 0; nIndex--) {
                    ChatPDU item = m_TanmuPortraitList.get(nIndex);
                    if (ac.Run(item)) {
                        m_TanmuPortraitList.remove(nIndex);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Forces a redraw and scroll even when no earlier call set the flag.
     */
    public void refreshData() {
        m_bNeedRefreshData = true;
        checkRefreshData();
    }

    /**
     * List adapter over the shared portrait list. Text binding is delegated to the controller
     * instance reached through the main activity.
     */
    class TanmuListAdapter extends BaseAdapter {
        private LayoutInflater m_listContainer;
        private List<ChatPDU> m_TanmuList = new ArrayList<ChatPDU>();

        public TanmuListAdapter(Context context, List<ChatPDU> itemsList) {
            m_listContainer = LayoutInflater.from(context);
            m_TanmuList = itemsList;
        }

        public final class ListItemView {
            public RelativeLayout contentView;
            public TextView textView;
        }

        @Override
        public int getCount() {
            return m_TanmuList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null rather than throwing.
            if (position < m_TanmuList.size())
                return m_TanmuList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Forwards straight to the base notifyDataSetChanged, without touching the list.
         */
        public void onNotifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ListItemView listItemView = null;
            // Standard holder pattern: the ListItemView is stored as the row's tag, and
            // tanmuItemLayout later reads the TextView back from that tag.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = m_listContainer.inflate(R.layout.tanmu_portrait_listitem, null);
                listItemView.contentView = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                listItemView.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(listItemView);
            } else
                listItemView = (ListItemView)convertView.getTag();

            // 绑定数据
            if (position < m_TanmuList.size()) {
                ChatPDU item = m_TanmuList.get(position);
                // If the activity or its controller is missing, a recycled row keeps its old text.
                if (iMeetingApp.getInstance().getIMainActivity() != null &&
                    iMeetingApp.getInstance().getIMainActivity().getTanmuViewController() != null) {
                    TanmuViewController tanmu = iMeetingApp.getInstance().getIMainActivity().getTanmuViewController();
                    tanmu.tanmuItemLayout(item, convertView, position);
                }
            }
            listItemView.contentView.setVisibility(View.VISIBLE);

            // 调整第一行
            RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
            // Row 0 is a fixed 210 dp spacer that pushes the first message down. Every other row
            // must be set back to wrap-content, because a recycled first row would otherwise keep
            // 210 dp. The cast requires the item layout's parent to be a LinearLayout.
            if (position == 0)
                layoutParams.height = (int)VPUtils.dip2px(210);
            else
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(layoutParams);


            return convertView;
        }
    }

    public void tanmuItemLayout(ChatPDU item, View itemView, int iPosition) {
        TanmuListAdapter.ListItemView listItemView = (TanmuListAdapter.ListItemView)itemView.getTag();
        TextView textView = listItemView.textView;
        SpannableStringBuilder ssContent = checkTanmuData(item);
        // Text is cleared rather than left alone, so a recycled row never shows an earlier
        // message.
        if (ssContent != null && !ssContent.toString().isEmpty())
            textView.setText(ssContent);
        else
            textView.setText("");
    }

    /**
     * Returns null when the PDU has no nickname; otherwise it returns a speaker prefix followed by
     * each content segment in order. Both the list rows and the landscape queue use this result.
     */
    public SpannableStringBuilder checkTanmuData(ChatPDU item) {
        // A user id of 0 is treated as no identity, so neither flag can be set while it is 0. The
        // from-me check is tested first, so a message from me to me gets the from-me prefix.
        boolean bSendFromMe = (item.getSenderWebID() == MeetingMgr.myWebUserID() && MeetingMgr.myWebUserID() != 0);
        boolean bSendToMe = (item.getSendToWebID() == MeetingMgr.myWebUserID() && MeetingMgr.myWebUserID() != 0);

        SpannableStringBuilder ssContent = null;
        String strSenderName = item.PropMap.get(ChatPDU.NICKNAME);
        String strDestName = item.PropMap.get(ChatPDU.DESTUSERNAME);
        if (strSenderName != null) {
            // Message type 1 counts as public; every other type is treated as private.
            boolean bPriv = (item.bMessageType != 1);
            ssContent = new SpannableStringBuilder();

            String strName = "";
            if (bSendFromMe) {
                if (bPriv == false)
                    strName = "我：";
                else
                    strName = "我对老师说：";
            } else if (bSendToMe) {
                strName = String.format("%s对我说：", strSenderName);
            } else {
                if (bPriv == false)
                    strName = String.format("%s：", strSenderName);
                else {
                    if (strDestName != null && !strDestName.isEmpty())
                        strName = String.format("%s对%s说：", strSenderName, strDestName);
                    else
                        strName = String.format("%s：", strSenderName);
                }
            }
            ssContent.append(strName);

            // 拼接聊天内容
            for (ChatInfo Info : item.ChatList) {
                String imgValue = Info.PropMap.get(ChatPDU.CONIMAGE);
                String emoValue = Info.PropMap.get(ChatPDU.CONEMOTION);
                String vmgValue = Info.PropMap.get(ChatPDU.CONVOICEMSG);
                String strVoiceMsgLen = Info.PropMap.get(ChatPDU.CONVOICEMSGLEN);

                // A segment is checked as image, then voice, then emotion, then text, and only the
                // first matching kind is appended. Images and voice messages show a bracketed
                // placeholder tag instead of their data.
                if (imgValue != null && imgValue.equals("1")) {
                    String strTag = "[图片]";
                    ssContent.append(strTag);
                }
                else if (vmgValue != null && vmgValue.equals("1")) {
                    String strTag = "[语音]";
                    ssContent.append(strTag);
                }
                else if (emoValue != null && emoValue.equals("1")) {
                    String emoKey = Info.m_content;

                    Map<String, Integer> PicMap = null;
                    if (iMeetingApp.getInstance().getIMainActivity() != null &&
                        iMeetingApp.getInstance().getIMainActivity().getChatViewController() != null) {
                        PicMap = iMeetingApp.getInstance().getIMainActivity().getChatViewController().m_PicMap;
                    }
                    // An emotion key missing from the chat controller's map adds nothing at all,
                    // neither image nor text.
                    if (PicMap != null && PicMap.containsKey(emoKey)) {
                        int picID = PicMap.get(emoKey);
                        Drawable drawable = ((Context)iMeetingApp.getInstance().getIMainActivity()).getResources().getDrawable(picID);
                        int iEditHeight = iMeetingApp.getInstance().getDPX() * 28;
                        int iEmoitonHeight = drawable.getIntrinsicHeight();
                        // The height is fixed at DPX × 28, and the width keeps the aspect ratio;
                        // multiplying before dividing limits integer loss. With a 64×48 drawable
                        // and DPX 3: height 84, width 64 × 84 / 48 = 112.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * iEditHeight / iEmoitonHeight, iEditHeight);
                        ssContent.append(emoKey);
                        // The key text is appended and then covered by an image span over exactly
                        // those characters, so the text is replaced by the picture when drawn.
                        ssContent.setSpan(new ImageSpan(drawable, emoKey, DynamicDrawableSpan.ALIGN_BOTTOM), ssContent.length() - emoKey.length(), ssContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                else if (!Info.m_content.isEmpty()) {
                    String tempStr = Info.m_content;
                    // CRLF is replaced first, so it becomes one space rather than two. Lone LF and
                    // CR are then replaced, and the ends are trimmed so each entry stays on one
                    // line.
                    tempStr = tempStr.replaceAll("\r\n"," ");
                    tempStr = tempStr.replaceAll("\n", " ");
                    tempStr = tempStr.replaceAll("\r", " ");
                    tempStr = tempStr.trim();
                    ssContent.append(tempStr);
                }
            }
        }

        return ssContent;
    }

    private void checkRefreshData() {
        if (m_bNeedRefreshData) {
            m_bNeedRefreshData = false;

            if (m_TanmuListAdapter != null)
                m_TanmuListAdapter.notifyDataSetChanged();

            if (m_TanmuListView != null && m_TanmuListAdapter != null) {
                int count = m_TanmuListAdapter.getCount();// count，为该ListView所对应的 Adapter中的Item的总个数；
                int nLastVisiblePosition = m_TanmuListView.getLastVisiblePosition();
                int nUnseenCount = count - nLastVisiblePosition;

                int position = m_TanmuListAdapter.getCount() - 1;
                // Records the target so the idle listener can scroll back to it after the user
                // lets go.
                m_curScrollToPosition = position;

                    // When the list is at most 10 rows from the bottom it glides there over 2000
                    // ms; otherwise it uses the default smooth scroll. For example, count 30 with
                    // last visible 22 gives 7, which takes the timed scroll; count 50 with last
                    // visible 20 gives 29, which takes the default.
                    if (count - nLastVisiblePosition - 1 <= 10)
                    {
                        m_TanmuListView.smoothScrollToPositionFromTop(position, 0, 2000);
                    } else {
                        m_TanmuListView.smoothScrollToPosition(position);
                    }
            }
        }
    }

    /**
     * Index 0 removes every public message. Any other value removes only public messages whose
     * chat index is between 1 and index − 1; for index 5, public indices 3, 5 and 7 leave only 3
     * removed. The landscape queue and the surface are cleared in both cases.
     */
    public void clearPublicAll(int index) {
        boolean bNeedRefresh = false;
        if (index == 0) {
            for (int nIndex = 0; nIndex < m_TanmuPortraitList.size(); nIndex++) {
                ChatPDU pPDU = m_TanmuPortraitList.get(nIndex);
                if(pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC) {
                    m_TanmuPortraitList.remove(nIndex);
                    // Removal shifts later items left, so the counter steps back to examine the
                    // item that moved into this slot.
                    nIndex--;
                    bNeedRefresh = true;
                }
            }
        } else {
            for (int nIndex = 0; nIndex < m_TanmuPortraitList.size(); nIndex++) {
                ChatPDU pPDU = m_TanmuPortraitList.get(nIndex);
                // 只有公聊且带有chat索引号的需要判断并清除
                if (pPDU.bMessageType == ChatPDU.MSG_TYPE_PUBLIC && pPDU.getChatIndex() > 0) {
                    int nTmpChatIndex = pPDU.getChatIndex();
                    if (nTmpChatIndex < index) {
                        m_TanmuPortraitList.remove(nIndex);
                        nIndex--;
                        bNeedRefresh = true;
                    }
                }
            }
        }

        if (m_TanmuLandscapeList.size() != 0) {
            if (m_danmakuView != null) {
                m_danmakuView.removeAllDanmakus(true);
                m_danmakuView.resume();
            }
            m_TanmuLandscapeList.clear();
            m_nVisibleIndex = 0;
        }
        // The list is redrawn only if a portrait message was actually removed.
        m_bNeedRefreshData = bNeedRefresh;
        checkRefreshData();
    }

    /**
     * The list view is not notified here; it updates on the next checkRefreshData run.
     */
    public void clearAll() {
        m_TanmuPortraitList.clear();
        m_TanmuLandscapeList.clear();
        m_nVisibleIndex = 0;
        m_bNeedRefreshData = true;
    }

    public void leaveMeeting() {
        // Setting this false ends the feeder loop after its current sleep.
        m_bShowLandscapeView = false;
        m_TanmuPortraitList.clear();
        m_TanmuLandscapeList.clear();
        m_nVisibleIndex = 0;
        if (m_danmakuView != null) {
            m_danmakuView.removeAllDanmakus(true);
            // The view is released and its field set to null, so later calls skip every surface
            // operation.
            m_danmakuView.release();
            m_danmakuView = null;
        }
    }

    /**
     * The background feeder moves one queued entry onto the screen per second while
     * m_bShowLandscapeView is true. The loop ends when leaveMeeting turns that flag false.
     */
    private void generateSomeDanmaku() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(m_bShowLandscapeView) {
                    // Returns at once when nothing new is queued, so the loop idles cheaply.
                    addTanmuItem(false);
                    try {
                        Thread.sleep(1000); // 1s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Shows the next unshown queued entry as a right-to-left item timed at the surface's current
     * time. The feeder always passes false, so the red border is never set there.
     */
    private void addTanmuItem(boolean withBorder) {
        SpannableStringBuilder ssContent = new SpannableStringBuilder();

        // A synchronized list uses itself as its lock, so the empty check, bounds check and get
        // happen together with no clear() in between.
        synchronized (m_TanmuLandscapeList) {
        if (m_TanmuLandscapeList.isEmpty())
            return;

        if (m_nVisibleIndex < m_TanmuLandscapeList.size() && m_TanmuLandscapeList.get(m_nVisibleIndex) != null) {
            ssContent = m_TanmuLandscapeList.get(m_nVisibleIndex);
            // The stored builder is edited in place, so the queued entry itself stays truncated.
            if (ssContent.length() > TANMU_NUM_MAX) {
                ssContent.delete(TANMU_NUM_MAX, ssContent.length());
                ssContent.append("...");
            }
            m_nVisibleIndex++;
        } else
            return;
        }

        if (!ssContent.toString().isEmpty()) {
            // The field is copied once because leaveMeeting can set it to null on another thread
            // mid-call.
            DanmakuSurfaceView danmakuView = m_danmakuView;
            BaseDanmaku danmaku = m_danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmaku == null || danmakuView == null) {
                return;
            }

            danmaku.text = ssContent;
            danmaku.padding = (int)VPUtils.dip2px(5);
            danmaku.textSize = VPUtils.sp2px(14);
            danmaku.textColor = Color.WHITE;

            danmaku.setTime(danmakuView.getCurrentTime());
            danmaku.priority = 1;
            if (withBorder) {
                danmaku.borderColor = Color.RED;
            }

            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * Draws each item as text on a rounded, semi-transparent dark background with no outline.
     */
    class MyCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        private int PADDING = (int)VPUtils.dip2px(10);
        private int TEXT_BG_COLOR = 0x4c000000;
        private int TEXT_BG_RADIUS = (int)VPUtils.dip2px(15);

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // Set before the base class measures, so the measured size includes it. This overrides
            // the 5 dp set in addTanmuItem.
            danmaku.padding = PADDING;  // 在背景绘制模块会用到
            super.measure(danmaku, paint, fromWorkerThread);
        }

        /**
         * An empty override, so no outline is drawn even though the context requests a stroke
         * style.
         */
        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }

        @Override
        protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            // 繪製背景
            Paint paint = new Paint();
            paint.setColor(TEXT_BG_COLOR);
            paint.setAntiAlias(true);
            float width = danmaku.getRight() - danmaku.getLeft();
            float height = danmaku.getBottom() - danmaku.getTop();
            float bgLeft = left;
            // The background is inset by half the padding at the top and bottom. At 10 dp and
            // density 3 (30 px), it starts 15 px below top and ends 15 px above the bottom.
            float bgTop = top + PADDING / 2;
            float bgRight = left + width;
            float bgBottom = top + height - PADDING / 2;
            canvas.drawRoundRect(new RectF(bgLeft, bgTop, bgRight, bgBottom), TEXT_BG_RADIUS, TEXT_BG_RADIUS, paint);
        }
    }

    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 清理弹幕占用的资源
            danmaku.tag = null;
            // Clears the item's text and tag so the released item no longer holds on to its spans
            // and drawables.
            danmaku.text = null;
        }
    };

    /**
     * Match test used by doDeleteOneChatMsg to pick which message to remove.
     */
    private interface Action {
        public boolean Run(ChatPDU pdu);
    }
}
