/*
 * Builds the cells of one page of a paged gift picker. refreshViewList inflates and sizes one cell
 * view per gift ahead of time. getView then rebinds the cached view for a page-local position,
 * adding the page offset m_Index * m_PagerSize to find the gift. Names and prices come from
 * m_pVC.getGUIDByIndex and pictures from the GiftImageData that GiftMgr holds, so a cell shows the
 * default picture until that data is loaded. The selected gift, an absolute index passed to
 * setSelectedItem, gets a border and, if it has frames, a looping animation; every other cell gets
 * its static 100-size picture.
 */
package pelbezo.gift;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class GiftImageAdapter extends BaseAdapter {
    private GiftViewController		m_pVC = null;
    private List<GiftMgr.GiftData> 	m_giftList = new ArrayList<GiftMgr.GiftData>();
    private List<View> 				m_viewList = new ArrayList<View>();
    /**
     * Zero-based page number; the first gift on this page is m_giftList index m_Index *
     * m_PagerSize.
     */
    private int 					m_Index = 0;
    /**
     * Gifts per page, used both as the page offset factor and as the largest value getCount
     * returns.
     */
    private int 					m_PagerSize = 0;
    private Context 				m_Context;
    private AnimationDrawable		m_AnimDrawable = new AnimationDrawable();
    /**
     * Makes gift names white instead of dark grey, and makes getView rebind on every call.
     */
    private boolean                 m_bLandscape = false;
    /**
     * Absolute gift index of the selected cell, -1 when nothing is selected; getView compares it
     * with position plus the page offset.
     */
    private int		m_selectedItem = -1;
    /**
     * Selection held before the latest setSelectedItem call; when it equals m_selectedItem, the
     * selected cell shows its static picture instead of animating.
     */
    private int		m_lastSelectItem = -1;

    public GiftImageAdapter(Context context, GiftViewController pVC, List<GiftMgr.GiftData> giftList, int index, int pagerSize)
    {
        m_Context = context;
        m_pVC = pVC;
        m_giftList = giftList;
        m_Index = index;
        m_PagerSize = pagerSize;
        refreshViewList();
    }

    /**
     * Discards the cached views and inflates one per gift in the whole list, not just this page.
     * getView(int) returns null past the cache, so call this again after the list grows.
     */
    public void refreshViewList()
    {
        m_viewList.clear();
        for (int nIndex = 0; nIndex < m_giftList.size(); nIndex++) {
            ListItemView listItemView = new ListItemView();
            LayoutInflater inflater = LayoutInflater.from(m_Context);
            // Inflating with a null parent drops the layout root's layout params, which is why
            // explicit params are set below.
            View convertView = inflater.inflate(R.layout.giftitemview, null);

            listItemView.itemLayout = (LinearLayout)convertView.findViewById(R.id.selectBack);
            listItemView.giftImg = (ImageView)convertView.findViewById(R.id.giftImage);
            listItemView.giftName = (TextView)convertView.findViewById(R.id.giftName);
            listItemView.giftUnitImg = (ImageView)convertView.findViewById(R.id.giftUnit);
            listItemView.giftValue = (TextView)convertView.findViewById(R.id.giftValue);

            // getView, refreshItem and refreshGiftImg all read this holder back from the tag to
            // reach the child views.
            convertView.setTag(listItemView);

            // Tablets split 320dp into four columns. Phone portrait splits the real screen width
            // into four, keeping 80dp when there is no main activity to measure. Phone landscape
            // splits 320dp into three. E.g. a 1080-pixel-wide portrait phone gives 270-pixel
            // cells.
            int itemWidth = (int) VPUtils.dip2px(80);
            if(VPUtils.isPadDevice()) {
                itemWidth = (int) VPUtils.dip2px(320) / 4;
            } else {
                if(m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics dm = new DisplayMetrics();
                    if(iMeetingApp.getInstance().getMainActivity() != null) {
                        iMeetingApp.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        itemWidth =  dm.widthPixels / 4;
                    }
                } else {
                    itemWidth = (int) VPUtils.dip2px(320) / 3;
                }
            }

            // The cell height used below is half of this, i.e. 90dp in pixels.
            int height = (int) VPUtils.dip2px(180);
            // AbsListView.LayoutParams is the params type an AbsListView parent expects from its
            // children.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, height / 2));
            m_viewList.add(convertView);
        }
    }

    /**
     * Returns the cached cell at that index, or null when the index is out of range. getView
     * passes the page-local position, so this adapter's page always uses the first cached views.
     */
    public View getView(int position)
    {
        View view = null;
        if (position < m_viewList.size() && position >= 0) {
            view = m_viewList.get(position);
        }
        return view;
    }

    // Number of gifts shown on this page
    @Override
    public int getCount() {

        // A full page unless the list ends inside it: with 10 gifts and 8 per page, page 0 gives 8
        // and page 1 gives 10 - 8 = 2.
        return (m_giftList.size() > (m_Index + 1) * m_PagerSize)
                ? m_PagerSize
                : (m_giftList.size() - m_Index * m_PagerSize);
    }

    @Override
    public Object getItem(int position) {
        // Maps a page-local position to the absolute list index; e.g. page 1 with 8 per page and
        // position 2 returns gift 10.
        return m_giftList.get(m_Index * m_PagerSize + position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the absolute gift index, so it stays unique across pages.
        return m_Index * m_PagerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int childCount = parent.getChildCount();
        // Rebinds in every case except one: position 0 with a recycled view, while the parent's
        // child count is not 0, in portrait. That view is returned untouched, so its current
        // picture or running animation is left alone.
        if (position == childCount || position != 0 || convertView == null || m_bLandscape) {

            // The recycled view is replaced by this position's cached view, so a position is
            // always drawn by the same view object.
            convertView = getView(position);

            if (convertView != null) {

                ListItemView listItemView = (ListItemView)convertView.getTag();
                if (listItemView != null) {

                    // Absolute index, used both for the gift lookup and for the selection
                    // comparison.
                    int pos = position + m_Index * m_PagerSize;
                    setGiftItemView(listItemView, pos);

                    if(pos == m_selectedItem) {

                        // Animation is built or restarted only if the last setSelectedItem call
                        // changed the selection and the gift has a nonzero frame interval;
                        // otherwise the static picture shows under the border.
                        if (m_lastSelectItem != m_selectedItem && getAnimInterval(m_selectedItem) != 0) {
                            setAnimDrawable(listItemView, m_selectedItem);
                        } else
                            setBackImg(listItemView, pos);

                        listItemView.itemLayout.setBackgroundResource(R.drawable.border_gift);
                    } else {

                        // Unselected cells also get a transparent background, which clears a
                        // border left from an earlier selection of the same cached view.
                        setBackImg(listItemView, pos);
                        listItemView.itemLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Fills name and price text for an absolute gift index; it does not touch the picture.
     */
    private void setGiftItemView(ListItemView listItemView, int position)
    {
        if(listItemView != null && position < m_giftList.size()) {
            GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(position);
            GiftMgr.GiftData giftData = pinfo.giftData;

            if (giftData != null) {
                listItemView.giftName.setText(giftData.m_strGiftName);
                if (m_bLandscape)
                    listItemView.giftName.setTextColor(Color.parseColor("#ffffff"));
                else
                    listItemView.giftName.setTextColor(Color.parseColor("#333333"));
                boolean bFree = false;
                long Value = giftData.m_ullGiftPrice;
                // A price of 0 marks a free gift. The text then shows the remaining free count
                // from m_ullGiftBalance and hides the unit icon, e.g. price 0 and balance 3 fills
                // the free format with 3. Any other price is formatted by GiftMgr.getShowMoney
                // with the icon shown.
                if (Value == 0) {
                    bFree = true;
                    Value = giftData.m_ullGiftBalance;
                }
                String strText;
                if (bFree) {
                    strText = String.format("免费%d个", Value);
                    listItemView.giftUnitImg.setVisibility(View.GONE);
                } else {
                    strText = GiftMgr.getInstance().getShowMoney(Value);
                    listItemView.giftUnitImg.setVisibility(View.VISIBLE);
                }
                listItemView.giftValue.setText(strText);
            }
        }
    }

    /**
     * Returns the per-frame duration of the 120-size animation. It is 0 when the gift has no data,
     * its images are not loaded, it lacks the 100-size picture or it has no 120-size frames;
     * callers read 0 as no animation.
     */
    private int getAnimInterval(int position)
    {
        int a_Duration = 0;

        GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(position);
        GiftMgr.GiftData giftData = pinfo.giftData;

        if (giftData != null) {
            GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(pinfo.giftGUID);

            if (imgData != null && imgData.m_bLoad) {
                Drawable drawableImg = imgData.getGiftImg(GiftImageData.SIZE100);

                if (drawableImg != null) {
                    List <Drawable> drawableList = imgData.getGiftAnimList(GiftImageData.SIZE120);

                    if ( drawableList != null && !drawableList.isEmpty()) {

                        a_Duration = imgData.getAnimDuration(GiftImageData.SIZE120);
                    }
                }
            }
        }
        return a_Duration;
    }

    /**
     * Shows the 100-size static picture, or the bundled default picture when the image data is
     * missing, not loaded or lacks that size.
     */
    public void setBackImg(ListItemView listItemView, int position)
    {
        if(listItemView != null && position <= m_giftList.size()) {

            GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(position);
            GiftMgr.GiftData giftData = pinfo.giftData;

            if (giftData != null) {
                GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(pinfo.giftGUID);

                if (imgData != null && imgData.m_bLoad) {

                    Drawable drawable1 = imgData.getGiftImg(GiftImageData.SIZE100);

                    if (drawable1 != null) {
                        Drawable drawableOld = listItemView.giftImg.getDrawable();

                        // A running animation is stopped before being replaced, so it does not
                        // keep cycling.
                        if (drawableOld != null && drawableOld instanceof AnimationDrawable) {

                            ((AnimationDrawable) drawableOld).stop();
                        }

                        // Wraps the cached bitmap in a new drawable, giving each image view its
                        // own drawable object over the shared bitmap; the cast requires the cached
                        // picture to be a BitmapDrawable.
                        Drawable drawable = new BitmapDrawable(((BitmapDrawable) drawable1).getBitmap());

                        listItemView.giftImg.setImageDrawable(drawable);
                    } else {
                        listItemView.giftImg.setImageResource(R.drawable.img_gift_default_01);
                    }
                } else {
                    listItemView.giftImg.setImageResource(R.drawable.img_gift_default_01);
                }
            }
        }
    }

    /**
     * Plays the 120-size frames as a loop, each frame shown for the interval from getAnimInterval.
     * When that interval is 0 it leaves the image as it is, so getView checks the interval first
     * and calls setBackImg instead.
     */
    public void setAnimDrawable(ListItemView listItemView, int position)
    {
        if(listItemView != null && position <= m_giftList.size()) {

            GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(position);
            GiftMgr.GiftData giftData = pinfo.giftData;

            if (giftData != null) {
                GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(pinfo.giftGUID);

                if (imgData != null && imgData.m_bLoad) {

                    int a_Duration = getAnimInterval(position);

                    if(a_Duration != 0) {
                        List<Drawable> drawableList = imgData.getGiftAnimList(GiftImageData.SIZE120);

                        if (!drawableList.isEmpty()) {

                            Drawable drawableOld = listItemView.giftImg.getDrawable();

                            // Whatever animation the image view already holds is restarted from
                            // its first frame rather than rebuilt from the frame list.
                            if ( drawableOld != null && drawableOld instanceof AnimationDrawable) {

                                ((AnimationDrawable) drawableOld).stop();
                                ((AnimationDrawable) drawableOld).start();
                            } else {

                                // Null frames are skipped, each remaining frame is copied into its
                                // own BitmapDrawable, and all frames get the same duration; e.g.
                                // 10 frames at 80 ms loop every 800 ms.
                                AnimationDrawable pAnimDrawable = new AnimationDrawable();
                                for (int i = 0; i < drawableList.size(); i++) {

                                    Drawable drawable = drawableList.get(i);
                                    if (drawable != null) {
                                        Drawable drawable1 = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());

                                        pAnimDrawable.addFrame(drawable1, a_Duration);
                                    }
                                }
                                pAnimDrawable.setOneShot(false);//定义AnimaDrawable 是不是不循环播放动画
                                listItemView.giftImg.setImageDrawable(pAnimDrawable);

                                pAnimDrawable.start();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints only the static picture of an existing cell for a page-local position; positions
     * past the end of the list are ignored.
     */
    public void refreshGiftImg(View itemView, int position)
    {
        if (itemView != null) {
            int pos = position + m_Index * m_PagerSize;

            if (pos < m_giftList.size()) {

                ListItemView view = (ListItemView)itemView.getTag();
                GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(pos);
                GiftMgr.GiftData giftData = pinfo.giftData;

                if (giftData != null) {
                    GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(pinfo.giftGUID);
                    if (imgData != null && imgData.m_bLoad) {
                        Drawable drawable = imgData.getGiftImg(GiftImageData.SIZE100);
                        if (drawable != null) {

                            Drawable drawableOld = view.giftImg.getDrawable();
                            if (drawableOld != null && drawableOld instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawableOld).stop();
                            }
                            Drawable drawable1 = new BitmapDrawable(((BitmapDrawable)drawable).getBitmap());
                            view.giftImg.setImageDrawable(drawable1);
                        } else {
                            view.giftImg.setImageResource(R.drawable.img_gift_default_01);
                        }
                    } else {
                        view.giftImg.setImageResource(R.drawable.img_gift_default_01);
                    }
                }
            }
        }
    }

    /**
     * Repaints the name and price text of an existing cell in place, using the same free or priced
     * rule as setGiftItemView; the picture is left unchanged.
     */
    public void refreshItem(View itemView, int refreshItemPostion)
    {
        if (itemView != null) {
            int pos = refreshItemPostion + m_Index * m_PagerSize;

            if (pos < m_giftList.size()) {
                ListItemView view = (ListItemView) itemView.getTag();
                GiftViewController.GiftInfo pinfo = m_pVC.getGUIDByIndex(pos);
                GiftMgr.GiftData giftData = pinfo.giftData;

                if(giftData != null) {
                    view.giftName.setText(giftData.m_strGiftName);
                    if (m_bLandscape)
                        view.giftName.setTextColor(Color.parseColor("#ffffff"));
                    else
                        view.giftName.setTextColor(Color.parseColor("#333333"));

                    boolean bFree = false;
                    long Value = giftData.m_ullGiftPrice;
                    if (Value == 0) {
                        bFree = true;
                        Value = giftData.m_ullGiftBalance;
                    }
                    String strText;

                    if (bFree) {
                        strText = String.format("免费%d个", Value);
                        view.giftUnitImg.setVisibility(View.GONE);
                    } else {
                        strText = GiftMgr.getInstance().getShowMoney(Value);
                        view.giftUnitImg.setVisibility(View.VISIBLE);
                    }

                    view.giftValue.setText(strText);
                }
            }
        }
    }

    public int getIndex()
    {
        return m_Index;
    }

    /**
     * Keeps the previous selection in m_lastSelectItem. E.g. selecting 3 after 5 gives last 5 and
     * selected 3, so rebinding animates gift 3; selecting 3 again makes both 3, so rebinding shows
     * its static picture.
     */
    public void setSelectedItem(int item)
    {
        m_lastSelectItem = m_selectedItem;
        m_selectedItem = item;
    }

    public int getSelectedItem()
    {
        return m_selectedItem;
    }

    /**
     * Takes effect on the next bind; existing cells keep their text colour until getView or
     * refreshItem runs on them.
     */
    public void setLandscape(boolean bLandscape)
    {
        m_bLandscape = bLandscape;
    }

    /**
     * Only notifies observers; cached views are not rebuilt, so refreshViewList must run first if
     * the list changed length.
     */
    public void onNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * View holder kept in each cell's tag; its child views are looked up once, in refreshViewList.
     */
    public final class ListItemView {
        public LinearLayout itemLayout;
        public ImageView giftImg;
        public TextView giftName;
        public ImageView giftUnitImg;
        public TextView giftValue;
    }
}
