package pelbezo.common;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView：双指缩放，单指拖动，单击/长按/双击通知监听者
 */
public class TouchImageView extends ImageView {

	public interface OnImageTouchListener {
		void onSingleTouch();
		void onLongTouch();
		void onScaleBegin();
		void onDoubleTap();
	}

	private static final float MAX_SCALE = 4.0f;

	private OnImageTouchListener m_Listener = null;
	private Matrix m_Matrix = new Matrix();
	private float m_fScale = 1.0f;						// 相对于初始大小的缩放倍数
	private GestureDetector m_GestureDetector;
	private ScaleGestureDetector m_ScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);

		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (m_Listener != null) {
					m_Listener.onScaleBegin();
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float fScale = Math.max(1.0f, Math.min(MAX_SCALE, m_fScale * detector.getScaleFactor()));
				float fFactor = fScale / m_fScale;
				m_fScale = fScale;
				m_Matrix.postScale(fFactor, fFactor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m_Matrix);
				return true;
			}
		});

		m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (m_Listener != null) {
					m_Listener.onSingleTouch();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (m_Listener != null) {
					m_Listener.onLongTouch();
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击在原始大小与两倍之间切换
				fitImage();
				if (m_fScale == 1.0f) {
					m_fScale = 2.0f;
					m_Matrix.postScale(2.0f, 2.0f, e.getX(), e.getY());
				} else {
					m_fScale = 1.0f;
				}
				setImageMatrix(m_Matrix);
				if (m_Listener != null) {
					m_Listener.onDoubleTap();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (m_fScale > 1.0f) {
					m_Matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(m_Matrix);
				}
				return true;
			}
		});
	}

	public void setOnImageTouchListener(OnImageTouchListener listener) {
		m_Listener = listener;
	}

	// 图片居中，按视图大小等比缩放
	private void fitImage() {
		m_Matrix.reset();
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			float fW = getDrawable().getIntrinsicWidth();
			float fH = getDrawable().getIntrinsicHeight();
			if (fW > 0 && fH > 0) {
				float fFit = Math.min(getWidth() / fW, getHeight() / fH);
				m_Matrix.postScale(fFit, fFit);
				m_Matrix.postTranslate((getWidth() - fW * fFit) / 2, (getHeight() - fH * fFit) / 2);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_fScale = 1.0f;
		fitImage();
		setImageMatrix(m_Matrix);
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		m_fScale = 1.0f;
		fitImage();
		setImageMatrix(m_Matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_ScaleDetector.onTouchEvent(event);
		m_GestureDetector.onTouchEvent(event);
		return true;
	}
}
