/*
 * Shows one gift as a self-contained cell. The item layout is inflated into this LinearLayout, and
 * setGiftData copies the gift's fields into a private GiftData, then redraws border, picture, name
 * and price. A selected cell plays the gift's 120-size frames as a looping animation when they are
 * loaded, and otherwise falls back to the 100-size picture or the bundled default. Pictures are
 * looked up in GiftMgr by gift GUID on each redraw, so a later call picks up images loaded since
 * the last one.
 */
package pelbezo.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pelbezo.imeeting.R;

public class GiftItemInfo extends LinearLayout {

    View m_giftItemView = null;
	/**
	 * Private copy filled field by field, so later changes to the caller's GiftData do not show
	 * until setGiftData runs again.
	 */
	private GiftMgr.GiftData m_GiftData = new GiftMgr.GiftData();
    private boolean m_bSelected = false;
    /**
     * GUID of the gift whose frames make up the animation the image view now holds.
     * setAnimDrawable uses it to restart that animation for the same gift and to rebuild it when
     * the gift has changed.
     */
    private String m_strAnimGUID = null;

	public GiftItemInfo(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as parent but not attached, so the layout root keeps its layout
		// params when added below.
		m_giftItemView = inflater.inflate(R.layout.giftitemview,this,false);
		addView(m_giftItemView);
	}

	public void setGiftData(GiftMgr.GiftData giftData) {
        m_GiftData.m_strGiftName = giftData.m_strGiftName;
        m_GiftData.m_strGiftGUID = giftData.m_strGiftGUID;
        m_GiftData.m_strGiftImgURL = giftData.m_strGiftImgURL;
        m_GiftData.m_strGiftAnimateURL = giftData.m_strGiftAnimateURL;
        m_GiftData.m_ullGiftPrice = giftData.m_ullGiftPrice;
        m_GiftData.m_ullGiftBalance = giftData.m_ullGiftBalance;
        m_GiftData.m_strUnit = giftData.m_strUnit;
        m_GiftData.m_bValuable = giftData.m_bValuable;
        m_GiftData.m_bShowInStudent = giftData.m_bShowInStudent;
        m_GiftData.m_bShowInTeacher = giftData.m_bShowInTeacher;

        refreshData();
    }

    private void refreshData()
    {
        LinearLayout itemBackLayout = (LinearLayout)m_giftItemView.findViewById(R.id.selectBack);
        if (m_bSelected) {
            itemBackLayout.setBackgroundResource(R.drawable.border_gift);
        } else {
            itemBackLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Selected cells try the animation; setAnimDrawable itself falls back to the static
        // picture when there is none.
        if(m_bSelected) {
            setAnimDrawable();
        }
        else
            setBackImg();

        TextView giftName = (TextView) m_giftItemView.findViewById(R.id.giftName);
        // The name is always white here, whatever the orientation.
        giftName.setTextColor(Color.parseColor("#ffffff"));
        giftName.setText(m_GiftData.m_strGiftName);

        ImageView giftUnitImg = (ImageView) m_giftItemView.findViewById(R.id.giftUnit);
        TextView giftValue = (TextView) m_giftItemView.findViewById(R.id.giftValue);

        boolean bFree = false;
        long Value = m_GiftData.m_ullGiftPrice;
        // A price of 0 marks a free gift. The text then shows the free count from m_ullGiftBalance
        // with the unit icon hidden; any other price is formatted by GiftMgr.getShowMoney with the
        // icon shown.
        if (Value == 0) {
            bFree = true;
            Value = m_GiftData.m_ullGiftBalance;
        }
        String strText;
        if (bFree) {
            strText = String.format("免费%d个", Value);
            giftUnitImg.setVisibility(View.GONE);
        } else {
            strText = GiftMgr.getInstance().getShowMoney(Value);
            giftUnitImg.setVisibility(View.VISIBLE);
        }
        giftValue.setText(strText);
    }

    @Override
    public void setSelected(boolean bSelected)
    {
        // Changes only the flag and the border; the picture switches to or from the animation on
        // the next setGiftData, not here.
        m_bSelected = bSelected;
        LinearLayout itemBackLayout = (LinearLayout)m_giftItemView.findViewById(R.id.selectBack);
        if (bSelected) {
            itemBackLayout.setBackgroundResource(R.drawable.border_gift);
        } else {
            itemBackLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Repaints only the value text. The new balance shows for free gifts (price 0) and is ignored
     * for priced ones, and it is not written into m_GiftData.
     */
    public void updateBalance(long balance)
    {
        ImageView giftUnitImg = (ImageView) m_giftItemView.findViewById(R.id.giftUnit);
        TextView giftValue = (TextView) m_giftItemView.findViewById(R.id.giftValue);

        boolean bFree = false;
        long Value = m_GiftData.m_ullGiftPrice;
        if (Value == 0) {
            bFree = true;
            Value = balance;
        }
        String strText;
        if (bFree) {
            strText = String.format("免费%d个", Value);
            giftUnitImg.setVisibility(View.GONE);
        } else {
            strText = GiftMgr.getInstance().getShowMoney(Value);
            giftUnitImg.setVisibility(View.VISIBLE);
        }
        giftValue.setText(strText);
    }

    /**
     * Shows the 100-size static picture, or the bundled default when the image data is missing,
     * not loaded or lacks that size, stopping any running animation first.
     */
    public void setBackImg()
    {
        if(m_GiftData != null) {
            ImageView giftImg = (ImageView) m_giftItemView.findViewById(R.id.giftImage);
            GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_GiftData.m_strGiftGUID);
            if (imgData != null && imgData.m_bLoad) {

                Drawable drawable1 = imgData.getGiftImg(GiftImageData.SIZE100);

                if (drawable1 != null) {
                    Drawable drawableOld = giftImg.getDrawable();

                    if (drawableOld != null && drawableOld instanceof AnimationDrawable) {

                        ((AnimationDrawable) drawableOld).stop();
                    }

                    // Wraps the cached bitmap in a new drawable so this view gets its own drawable
                    // object; the cast requires the cached picture to be a BitmapDrawable.
                    Drawable drawable = new BitmapDrawable(((BitmapDrawable) drawable1).getBitmap());

                    giftImg.setImageDrawable(drawable);
                } else {
                    giftImg.setImageResource(R.drawable.img_gift_default_01);
                }
            } else {
                giftImg.setImageResource(R.drawable.img_gift_default_01);
            }
        }
    }

    /**
     * The interval from getAnimInterval is 0 unless the data is loaded with a 100-size picture and
     * 120-size frames. Each case that ends with no animation falls back to setBackImg.
     */
    public void setAnimDrawable()
    {
        if(m_GiftData != null) {

            int a_Duration = getAnimInterval();

            if(a_Duration != 0) {

                GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_GiftData.m_strGiftGUID);

                if (imgData != null && imgData.m_bLoad) {

                    List<Drawable> drawableList = imgData.getGiftAnimList(GiftImageData.SIZE120);

                    if (!drawableList.isEmpty()) {

                        ImageView giftImg = (ImageView) m_giftItemView.findViewById(R.id.giftImage);
                        Drawable drawableOld = giftImg.getDrawable();

                        // An animation already shown for this gift restarts from its first frame
                        // rather than being rebuilt.
                        if (drawableOld != null && drawableOld instanceof AnimationDrawable
                                && TextUtils.equals(m_GiftData.m_strGiftGUID, m_strAnimGUID)) {

                            ((AnimationDrawable) drawableOld).stop();
                            ((AnimationDrawable) drawableOld).start();
                        } else {
                            // An animation built for a different gift is stopped before the new
                            // one replaces it.
                            if (drawableOld instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawableOld).stop();
                            }


                            // Null frames are skipped and every remaining frame gets the same
                            // duration; e.g. 12 frames at 50 ms loop every 600 ms.
                            AnimationDrawable pAnimDrawable = new AnimationDrawable();
                            for (int i = 0; i < drawableList.size(); i++) {

                                Drawable drawable = drawableList.get(i);
                                if (drawable != null) {
                                    Drawable drawable1 = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());

                                    pAnimDrawable.addFrame(drawable1, a_Duration);
                                }
                            }
                            pAnimDrawable.setOneShot(false);//定义AnimaDrawable 是不是不循环播放动画
                            giftImg.setImageDrawable(pAnimDrawable);
                            // Recorded only after the new animation is set, so the next call for
                            // the same gift restarts it instead of rebuilding.
                            m_strAnimGUID = m_GiftData.m_strGiftGUID;

                            pAnimDrawable.start();
                        }
                    }
                }
                else {
                    setBackImg();
                }
            }
            else {
                setBackImg();
            }
        }
    }

    /**
     * Returns the 120-size frame interval, or 0 when the image data is missing or not loaded,
     * lacks the 100-size picture, or has no 120-size frames.
     */
    private int getAnimInterval()
    {
        int a_Duration = 0;
        if(m_GiftData != null) {

            GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_GiftData.m_strGiftGUID);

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
}
