/*
 * Shows one on-screen gift notice: the sender name, the gift name, a still or animated gift image,
 * a gift count and a combo number drawn with digit images. setSendData copies the notice data and
 * rebuilds the view through adjustview and refreshData, which take gift names and images from the
 * GiftMgr singleton. Display runs as a chain tracked in m_status. startMoveAnim slides the left
 * part in, and its end starts startNumAnim. That animation's end marks the notice complete and, 3
 * seconds later, marks it WAITEND. startEndAnim then floats the notice up, fades it out and resets
 * it to HIDE.
 */
package pelbezo.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class OneGiftShowLayout extends LinearLayout {
    /**
     * Inflated root; every child view lookup goes through it.
     */
    View m_OneGiftShowView = null;
    /**
     * Taken from the gift's data in refreshData; it selects the text colours, the left part's
     * width and the background.
     */
    private boolean m_bValuable = false;

    /**
     * Lifecycle values for m_status. The animation callbacks below set NUMANIM, COMPELETE,
     * WAITEND, ENDANIM and HIDE; other values arrive through setStatus.
     */
    public static final int SHOW_STATUS_HIDE = 0;
    public static final int SHOW_STATUS_LEFTMOVEING = 1;
    public static final int SHOW_STATUS_NUMANIM = 2;
    public static final int SHOW_STATUS_COMPELETE = 3;
    public static final int SHOW_STATUS_WAITEND = 4;
    public static final int SHOW_STATUS_ENDANIM = 5;

    private int m_status = SHOW_STATUS_HIDE;
    /**
     * setSendData copies fields into this object, and getSendData hands out this same object, so a
     * caller that changes it changes what the next refreshData shows.
     */
    private GiftMgr.SendData m_SendData = new GiftMgr.SendData();

    private ObjectAnimator m_MoveAnim;
    private ObjectAnimator m_NumAnim;
    private ObjectAnimator m_EndAnim;
    /**
     * Digit drawables indexed by digit value, 0 to 9, used to draw combo numbers.
     */
    private int[] m_imgID;

    public OneGiftShowLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so that it can be added explicitly as this layout's only
        // child.
        m_OneGiftShowView = inflater.inflate(R.layout.giftshow_layout, this, false);
        addView(m_OneGiftShowView);

        m_imgID = new int[]{R.drawable.img_0, R.drawable.img_1, R.drawable.img_2,
                R.drawable.img_3, R.drawable.img_4, R.drawable.img_5,
                R.drawable.img_6, R.drawable.img_7, R.drawable.img_8, R.drawable.img_9,};

        // Builds the view once, so widths, background and margin are set before setSendData is
        // called.
        adjustview();
    }

    /**
     * Copies m_SendData into the child views. If GiftMgr has no data for the GUID, only the user
     * name is updated; the gift name, image, counts and m_bValuable keep their earlier values.
     */
    private void refreshData() {
        TextView tvName = (TextView) m_OneGiftShowView.findViewById(R.id.userName);
        String UserName = m_SendData.FromUserName;
        tvName.setText(UserName);

        GiftMgr.GiftData giftData = GiftMgr.getInstance().getGiftData(m_SendData.GiftGUID);
        if (giftData != null) {
            String strGiftName = giftData.m_strGiftName;
            TextView tvGift = (TextView) m_OneGiftShowView.findViewById(R.id.gift);
            tvGift.setText("送出了" + strGiftName);

            m_bValuable = giftData.m_bValuable;

            if (m_bValuable) {
                tvName.setTextColor(Color.parseColor("#ffffff"));
                tvGift.setTextColor(Color.parseColor("#ffd46e"));
            } else {
                tvName.setTextColor(Color.parseColor("#ffd146"));
                tvGift.setTextColor(Color.parseColor("#e1e0de"));
            }

            // A zero interval means no usable animation, so a copy of the 100-size still image is
            // shown, or the default image when the data isn't loaded or lacks that size. When an
            // animation exists nothing is set here; startMoveAnim or updateGiftAnim installs it.
            if (getAnimInterval() == 0)//没有可用的动画时,显示静态图
            {
                ImageView imgAnimView = (ImageView) m_OneGiftShowView.findViewById(R.id.giftAnim);
                GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_SendData.GiftGUID);
                if (imgData != null && imgData.m_bLoad) {
                    Drawable drawable1 = imgData.getGiftImg(100);
                    if (drawable1 != null) {
                        // Wrapping the bitmap in a new BitmapDrawable gives this view its own
                        // Drawable object instead of sharing the cached one; the cached drawable
                        // must be a BitmapDrawable for the cast to work.
                        Drawable drawable2 = new BitmapDrawable(((BitmapDrawable) drawable1).getBitmap());
                        imgAnimView.setImageDrawable(drawable2);
                    } else {
                        imgAnimView.setImageResource(R.drawable.img_gift_default_02);
                    }
                } else {
                    imgAnimView.setImageResource(R.drawable.img_gift_default_02);
                }
            }

            LinearLayout giftNumlayout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.guftNumLayout);
            // A count of 1 hides the count area; a count of 5 shows X5.
            if (m_SendData.GiftNum == 1) {
                giftNumlayout.setVisibility(GONE);
            } else {
                giftNumlayout.setVisibility(VISIBLE);
                String strGiftNum = String.format("X%d", m_SendData.GiftNum);
                TextView tvNum = (TextView) m_OneGiftShowView.findViewById(R.id.giftNum);
                tvNum.setText(strGiftNum);

            }

            LinearLayout comboNumlayout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.numLayout);
            comboNumlayout.removeAllViews();
            // The digit count comes from the decimal string, and slots are filled from the last
            // one backward. For 125, slot 2 gets 5, slot 1 gets 2 and slot 0 gets 1, so the digits
            // are added as 1, 2, 5. The value is expected to be non-negative, since each remainder
            // indexes m_imgID.
            int nCount = String.valueOf(m_SendData.ComboNum).length();//获取图片中数字的位数,增加相应数量的控件
            int numTemp = m_SendData.ComboNum;
            ImageView[] img = new ImageView[nCount];
            for (int i = nCount - 1; i >= 0; i--)//对各位进行相应储存
            {
                int n = numTemp % 10;
                // Digit views are created on the main activity's context, taken from iMeetingApp.
                img[i] = new ImageView(iMeetingApp.getInstance().getMainActivity());
                img[i].setImageResource(m_imgID[n]);
                numTemp /= 10;
            }

            for (int i = 0; i < nCount; i++) {
                comboNumlayout.addView(img[i]);
            }
        }
    }

    /**
     * Returns the per-frame duration of the size-120 animation. It returns 0 when the image data
     * isn't loaded, has no 100-size still image, or has no 120 frames; callers treat 0 as "show
     * the still image".
     */
    private int getAnimInterval() {
        int i = 0;
        GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_SendData.GiftGUID);
        if (imgData != null && imgData.m_bLoad) {
            Drawable drawableImg = imgData.getGiftImg(100);
            if (drawableImg != null) {
                List<Drawable> drawableList = imgData.getGiftAnimList(120);
                if (drawableList != null && !drawableList.isEmpty()) {
                    i = imgData.getAnimDuration(120);
                }
            }
        }
        return i;
    }

    /**
     * Builds a looping AnimationDrawable from the 120-size frames and starts it on the gift image
     * view. Each frame is wrapped in its own BitmapDrawable and shown for the same interval, and
     * null frames are skipped. With a zero interval it only logs.
     */
    private void setAnimDrawable() {
        ImageView imgAnimView = (ImageView) m_OneGiftShowView.findViewById(R.id.giftAnim);
        GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_SendData.GiftGUID);
        if (imgData != null && imgData.m_bLoad) {
            int Duration = getAnimInterval();
            if (Duration == 0) {
                VPLog.logI("imgData.Duration=" + 0);
            } else {
                List<Drawable> drawableList = imgData.getGiftAnimList(120);
                if (!drawableList.isEmpty()) {
                    AnimationDrawable animationDrawable = new AnimationDrawable();

                    for (int i = 0; i < drawableList.size(); i++) {
                        Drawable drawable = drawableList.get(i);
                        if (drawable != null) {
                            Drawable drawable2 = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
                            animationDrawable.addFrame(drawable2, Duration);
                        }
                    }
                    // Loops until another drawable replaces it on the view.
                    animationDrawable.setOneShot(false);
                    imgAnimView.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            }
        }
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public int getStatus() {
        return m_status;
    }

    /**
     * Copies field by field rather than keeping the caller's object, so later changes to data
     * don't reach this view; then it rebuilds the whole display.
     */
    public void setSendData(GiftMgr.SendData data) {
        m_SendData.FromUserID = data.FromUserID;
        m_SendData.FromUserName = data.FromUserName;
        m_SendData.GiftGUID = data.GiftGUID;
        m_SendData.GiftNum = data.GiftNum;
        m_SendData.ComboNum = data.ComboNum;
        m_SendData.FirstComboTime = data.FirstComboTime;

        adjustview();
    }

    public GiftMgr.SendData getSendData() {
        return m_SendData;
    }


    /**
     * These setters change single views without touching m_SendData, so the next refreshData
     * overwrites what they set.
     */
    public void setUserName(String strName) {
        TextView tvName = (TextView) m_OneGiftShowView.findViewById(R.id.userName);
        tvName.setText(strName);
    }


    public void setGiftName(String giftName) {
        TextView tvGift = (TextView) m_OneGiftShowView.findViewById(R.id.gift);
        tvGift.setText("送出了" + giftName);
    }


    /**
     * Only stores the flag. Width and background change at the next adjustview, and refreshData
     * overwrites the flag from the gift data.
     */
    public void isValuable(boolean bValuable) {
        m_bValuable = bValuable;
    }


    public void setGiftAnim(AnimationDrawable animationDrawable) {
        ImageView imgAnimView = (ImageView) m_OneGiftShowView.findViewById(R.id.giftAnim);
        imgAnimView.setImageDrawable(animationDrawable);
    }


    /**
     * Builds digits the same way as refreshData, but for any number and without changing
     * m_SendData.
     */
    public void setComboNum(int iNum)//按连击数的位数生成数字图片控件
    {
        LinearLayout layout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.numLayout);
        layout.removeAllViews();
        int nCount = String.valueOf(iNum).length();//获取图片中数字的位数,增加相应数量的控件
        int numTemp = iNum;
        ImageView[] img = new ImageView[nCount];
        for (int i = nCount - 1; i >= 0; i--)//对各位进行相应储存
        {
            int n = numTemp % 10;
            img[i] = new ImageView(iMeetingApp.getInstance().getMainActivity());
            img[i].setImageResource(m_imgID[n]);
            numTemp /= 10;
        }

        for (int i = 0; i < nCount; i++) {
            layout.addView(img[i]);
        }
    }


    /**
     * Only toggles visibility; the count text itself is set by refreshData.
     */
    public void setGiftNum(int iNum) {
        LinearLayout layout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.guftNumLayout);
        if (iNum == 1) {
            layout.setVisibility(GONE);
        } else {
            layout.setVisibility(VISIBLE);
        }
    }

    /**
     * Refreshes the content first, because the width, background and image margin all depend on
     * m_bValuable and on the count visibility set there. Valuable gifts get a 230 dp left part,
     * others 210 dp.
     */
    private void adjustview() {
        refreshData();
        RelativeLayout leftLayout = (RelativeLayout) m_OneGiftShowView.findViewById(R.id.leftView);

        LinearLayout.LayoutParams lpLeftView = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
        if (m_bValuable) {
            lpLeftView.width = (int) VPUtils.dip2px(230);
        } else {
            lpLeftView.width = (int) VPUtils.dip2px(210);
        }
        leftLayout.setLayoutParams(lpLeftView);

        ImageView backLayout = (ImageView) m_OneGiftShowView.findViewById(R.id.backview);
        if (m_bValuable)//如果是贵重的动画,那么需要修改背景图
        {
            backLayout.setBackgroundResource(R.drawable.bg_reward_gift02);
        } else {
            backLayout.setBackgroundResource(R.drawable.bg_reward_gift_01);
        }

        ImageView imgAnimView = (ImageView) m_OneGiftShowView.findViewById(R.id.giftAnim);
        RelativeLayout.LayoutParams lpAnim = (RelativeLayout.LayoutParams) imgAnimView.getLayoutParams();
        LinearLayout giftNumlayout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.guftNumLayout);
        if (giftNumlayout.getVisibility() == VISIBLE) {
            // getMeasuredWidth reports the last measure pass, so before the view has been measured
            // it is 0 and the margin is just 17 dp.
            lpAnim.rightMargin = (int) VPUtils.dip2px(17) + giftNumlayout.getMeasuredWidth();
        } else {
            lpAnim.rightMargin = (int) VPUtils.dip2px(20);
        }
        imgAnimView.setLayoutParams(lpAnim);
    }


    /**
     * Acts only when the GUID matches the gift being shown. It installs the animation if one is
     * available, otherwise the still image or the default image.
     */
    public void updateGiftAnim(String strGUID) {
        if (strGUID.isEmpty() || !strGUID.equals(m_SendData.GiftGUID)) {
            return;
        }
        if (getAnimInterval() != 0) {
            setAnimDrawable();
        } else {
            ImageView imgAnimView = (ImageView) m_OneGiftShowView.findViewById(R.id.giftAnim);
            GiftImageData imgData = GiftMgr.getInstance().getOneGiftImgData(m_SendData.GiftGUID);
            if (imgData != null && imgData.m_bLoad) {
                Drawable drawable1 = imgData.getGiftImg(100);
                if (drawable1 != null) {
                    Drawable drawable2 = new BitmapDrawable(((BitmapDrawable) drawable1).getBitmap());
                    imgAnimView.setImageDrawable(drawable2);
                } else {
                    imgAnimView.setImageResource(R.drawable.img_gift_default_02);
                }
            } else {
                imgAnimView.setImageResource(R.drawable.img_gift_default_02);
            }
        }
    }

    //礼物出现后,背景往右移动动画与数字放大动画分离
    public void startMoveAnim() {
        // Stops a running slide first, so that two animators don't drive translationX at once.
        if (m_MoveAnim != null && m_MoveAnim.isRunning()) {
            VPUtils.myClearAnimation(m_MoveAnim);
        }

        if (getAnimInterval() != 0) {
            setAnimDrawable();
        }

        RelativeLayout leftLayout = (RelativeLayout) m_OneGiftShowView.findViewById(R.id.leftView);

        LinearLayout.LayoutParams lpLeftView = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
        // Slides from its own width to the left back to 0. A 210 dp left part starts 210 dp off
        // its resting place and arrives in 200 ms.
        int iWidth = lpLeftView.width;

        m_MoveAnim = ObjectAnimator.ofFloat(leftLayout, "translationX", -iWidth, 0);
        m_MoveAnim.setDuration(200);
        m_MoveAnim.setInterpolator(new LinearInterpolator());
        m_MoveAnim.setRepeatCount(0);
        m_MoveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the slide finishes, the status moves to NUMANIM and the combo pop starts
                // right away.
                m_status = SHOW_STATUS_NUMANIM;
                startNumAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        m_MoveAnim.start();
    }

    public void startNumAnim() {
        if (m_NumAnim != null && m_NumAnim.isRunning()) {
            VPUtils.myClearAnimation(m_NumAnim);
        }

        // Removing the pending WAITEND callback restarts the 3-second hold, so a new combo during
        // the hold keeps the notice up longer.
        m_showHideHandler.removeCallbacks(m_showHideRunnable);
        LinearLayout rightLayout = (LinearLayout) m_OneGiftShowView.findViewById(R.id.rightView);

        // The right part starts 20% larger and shrinks to normal size over 200 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f);

        m_NumAnim = ObjectAnimator.ofPropertyValuesHolder(rightLayout, scaleX, scaleY);
        m_NumAnim.setDuration(200);
        m_NumAnim.setInterpolator(new LinearInterpolator());
        m_NumAnim.setRepeatCount(0);
        m_NumAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                m_status = SHOW_STATUS_COMPELETE;
                m_showHideHandler.removeCallbacks(m_showHideRunnable);
                // After 3000 ms the runnable marks WAITEND; the layout stays visible until
                // startEndAnim runs.
                m_showHideHandler.postDelayed(m_showHideRunnable, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        m_NumAnim.start();
    }

    //消失动画
    public void startEndAnim() {
        // ENDANIM is set before the other animators are cleared.
        m_status = SHOW_STATUS_ENDANIM;
        if (m_NumAnim != null && m_NumAnim.isRunning()) {
            VPUtils.myClearAnimation(m_NumAnim);
        }
        if (m_EndAnim != null && m_EndAnim.isRunning()) {
            VPUtils.myClearAnimation(m_EndAnim);
        }

        // Y is saved before moving, so onAnimationEnd can put the view back in place at full
        // alpha, ready to be shown again.
        final float nY = getY();

        // With a single value the animator runs translationY from its current value to -80 px,
        // while alpha fades from 1 to 0 over 200 ms.
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("translationY", -80f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);

        m_EndAnim = ObjectAnimator.ofPropertyValuesHolder(this, scaleY, alpha);
        m_EndAnim.setDuration(200);
        m_EndAnim.setInterpolator(new LinearInterpolator());
        m_EndAnim.setRepeatCount(0);
        m_EndAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                m_status = SHOW_STATUS_HIDE;
                setVisibility(INVISIBLE);
                setAlpha(1.0f);
                setY(nY);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        m_EndAnim.start();
    }

    /**
     * Created on the constructing thread, so the delayed runnable runs on that thread's looper.
     */
    Handler m_showHideHandler = new Handler();
    Runnable m_showHideRunnable = new Runnable() {
        @Override
        public void run() {
            m_status = SHOW_STATUS_WAITEND;
        }
    };
}
