/*
 * Shows a list of strings one at a time, rotating them upward inside a ViewFlipper that fills this
 * layout. Construction adds the flipper and starts a self-reposting runnable, and setDatas
 * supplies the text views it cycles through. The first flip happens 2000 ms after starting and
 * each later one 3000 ms after the previous, the extra second matching the 1000 ms in and out
 * animations. The loop stops on detach or on stopViewAnimator, and mIsStarted keeps a second start
 * from posting a duplicate runnable.
 */
package pelbezo.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import pelbezo.imeeting.R;

public class TextBannerView extends RelativeLayout {
	private int mInterval = 2000;
	private int mTextColor = Color.BLACK;
	private int mTextSize = 16;
	private int mGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

	private ViewFlipper mViewFlipper;
	/**
	 * Set on detach so that startViewAnimator refuses to start; reattaching clears it but does not
	 * restart the loop, which then needs an explicit startViewAnimator call.
	 */
	private boolean mIsDetachedFromWindow;

	private boolean mIsStarted;
	private AnimRunnable mRunnable = new AnimRunnable();
	private List<String> mDatas;

	public TextBannerView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public TextBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init, so text views created later use the XML color (white
		// when unset) rather than the black field default that the one-argument constructor keeps.
		getAttrs(context, attrs);
		init(context, attrs, 0);
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TextBannerViewStyle);
		int defaultColor = 0xFFFFFFFF;
		mTextColor = ta.getColor(R.styleable.TextBannerViewStyle_textcolor,
				defaultColor);
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		// The size is read in pixels, defaulting to 13sp converted to pixels, then turned back
		// into sp for TextView.setTextSize. With a scaled density of 3 the default is 39 px, and
		// 39 / 3 rounded gives 13.
		mTextSize = ta.getDimensionPixelOffset(
				R.styleable.TextBannerViewStyle_textsize, (int) (13 * density + 0.5f));
		mTextSize = (int) (mTextSize / density + 0.5f);
		ta.recycle();
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Overrides the field's initial gravity, so every text view is centered.
		mGravity = Gravity.CENTER;
		prepareAnimation();
	}

	private void prepareAnimation() {
		mViewFlipper = new ViewFlipper(getContext());

		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mViewFlipper.setLayoutParams(params);
		addView(mViewFlipper);
		startViewAnimator();
	}

	public void startViewAnimator() {
		if (!mIsStarted && !mIsDetachedFromWindow) {
			mIsStarted = true;
			postDelayed(mRunnable, mInterval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsDetachedFromWindow = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsDetachedFromWindow = true;
		stopViewAnimator();
	}

	public void stopViewAnimator() {
		if (mIsStarted) {
			removeCallbacks(mRunnable);
			mIsStarted = false;
		}
	}

	private class AnimRunnable implements Runnable {

		@Override
		public void run() {
			if (mIsStarted) {
				setInAndOutAnimation();
				mViewFlipper.showNext();
				// The delay adds the 1000 ms animation time so that each string stays fully
				// visible for mInterval.
				postDelayed(this, mInterval + 1000);
			} else {
				stopViewAnimator();
			}
		}
	}

	private void setInAndOutAnimation() {
		// Animations are loaded fresh on each flip and their durations are forced to 1000 ms,
		// whatever the resource files set.
		Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.vp_text_bottom_in_anim);
		inAnim.setDuration(1000);
		mViewFlipper.setInAnimation(inAnim);

		Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.vp_text_top_out_anim);
		outAnim.setDuration(1000);
		mViewFlipper.setOutAnimation(outAnim);
	}

	public void setDatas(List<String> data) {
		mDatas = data;
		// An empty list leaves the current text views in place; a non-empty one replaces them all,
		// in list order.
		if (mDatas.isEmpty())
			return;
		mViewFlipper.removeAllViews();
		for (int i = 0; i < mDatas.size(); i++) {
			TextView textView = new TextView(getContext());
			setTextView(textView, i);
			mViewFlipper.addView(textView,i);
		}
	}

	private void setTextView(TextView textView, int postion) {
		textView.setText(mDatas.get(postion));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(mTextColor);
		textView.setTextSize(mTextSize);
		textView.setGravity(mGravity);
		textView.setTypeface(null, Typeface.NORMAL);
	}

}
