/*
 * An ImageView that grows while a finger drags downward and animates back on release; a caller
 * forwards move events to onTouchMove and the release to onTouchUp. On the first such call the
 * view's measured size is stored as the base size, and setZoom resizes through layout params
 * relative to that base while keeping the aspect ratio. m_Scaling marks a drag in progress so the
 * start position stays fixed until onTouchUp clears it.
 */
package pelbezo.common;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 弹性可缩放的ImageView
 */
@SuppressLint("NewApi")
public class DropZoomImageView extends ImageView{

	private float m_FirstPosition = 0;				// 首次按下的位置
	private Boolean m_Scaling = false;				// 是否正在放ImageView

	private int m_DropZoomViewWidth;				// ImageView的初始宽度
	private int m_DropZoomViewHeight;

	public DropZoomImageView(Context context) {
		super(context);
	}

	public DropZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DropZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/* 手指松开，ImageView恢复 */
	private void replyImage() {
		final float distance = getMeasuredWidth() - m_DropZoomViewWidth;	// 图片当前宽度与原始宽度的差值
		
		// 属性动画
		ValueAnimator anim = ObjectAnimator.ofFloat(
				0.0F, 1.0F).setDuration((long) Math.max(0, distance * 0.7));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				setZoom(distance - (distance * cVal));
			}
		});
		anim.start();
	}

	/* 图片变焦 */
	private void setZoom(float s) {
		if (m_DropZoomViewHeight > 0 && m_DropZoomViewWidth > 0) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = (int) (m_DropZoomViewWidth + s);
			
			// 根据图片本身的宽高等比缩小
			lp.height = (int) (m_DropZoomViewHeight * ((m_DropZoomViewWidth + s) / m_DropZoomViewWidth));
			setLayoutParams(lp);
		}
	}

	/* 手指抬起时的动作 */
	public void onTouchUp() {
		if (m_DropZoomViewWidth <= 0 || m_DropZoomViewHeight <= 0) {
			m_DropZoomViewWidth = getMeasuredWidth();
			m_DropZoomViewHeight = getMeasuredHeight();
		}
		m_Scaling = false;
		replyImage();
	}

	/* 手指移动时的动作 */
	public boolean onTouchMove(float curEventY, int nScrollY) {
		if (m_DropZoomViewWidth <= 0 || m_DropZoomViewHeight <= 0) {
			m_DropZoomViewWidth = getMeasuredWidth();
			m_DropZoomViewHeight = getMeasuredHeight();
		}
		if (!m_Scaling) {
			if (nScrollY == 0) {
				// While not scaling, the start resets to the current Y, so the first move gives
				// distance 0 and begins scaling at once; later moves measure from that frozen
				// start.
				m_FirstPosition = curEventY;// 记录首次位置
			} else {
				m_FirstPosition = curEventY;
			}
		}
		
		// A 50 px drag down gives 60 px of extra width.
		int distance = (int) ((curEventY - m_FirstPosition) * 1.2);	// 滚动距离乘以一个系数
		if (distance < 0) {// 当前位置比记录位置要小，正常返回
			return false;
		}
		
		m_Scaling = true;
		setZoom(distance+1);
		return true;// 处理放大
	}
}
