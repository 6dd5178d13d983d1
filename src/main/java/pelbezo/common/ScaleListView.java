package pelbezo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * ListView of document pages that can be zoomed with two fingers (1x to 3x, around the fingers)
 * and, while zoomed, panned sideways. getRealFirstItem tells which page shows at the top of the
 * zoomed view.
 */
public class ScaleListView extends ListView {
	private static final float MAX_SCALE = 3.0f;

	private ScaleGestureDetector m_ScaleDetector;
	private float m_fScale = 1.0f;
	private float m_fTransX = 0;	// 缩放后内容的左上角在视图中的位置
	private float m_fTransY = 0;
	private float m_fLastX = 0;
	private boolean m_bScaling = false;

	public ScaleListView(Context context) {
		super(context);
		init(context);
	}

	public ScaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScaleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float fNewScale = Math.max(1.0f, Math.min(MAX_SCALE, m_fScale * detector.getScaleFactor()));
				float f = fNewScale / m_fScale;
				m_fTransX = detector.getFocusX() - (detector.getFocusX() - m_fTransX) * f;
				m_fTransY = detector.getFocusY() - (detector.getFocusY() - m_fTransY) * f;
				m_fScale = fNewScale;
				clampTranslation();
				invalidate();
				return true;
			}
		});
	}

	private void clampTranslation() {
		m_fTransX = Math.min(0, Math.max(getWidth() * (1 - m_fScale), m_fTransX));
		m_fTransY = Math.min(0, Math.max(getHeight() * (1 - m_fScale), m_fTransY));
	}

	// 视图顶部显示的是第几项
	public int getRealFirstItem() {
		int nY = (int) (-m_fTransY / m_fScale);
		int nPos = pointToPosition(getWidth() / 2, nY);
		return nPos == INVALID_POSITION ? getFirstVisiblePosition() : nPos;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		m_ScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			m_bScaling = true;
			break;
		case MotionEvent.ACTION_DOWN:
			m_fLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!m_bScaling && m_fScale > 1.0f) {
				m_fTransX += ev.getX() - m_fLastX;
				clampTranslation();
				invalidate();
			}
			m_fLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_bScaling = false;
			break;
		default:
			break;
		}
		if (m_bScaling || ev.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(m_fTransX, m_fTransY);
		canvas.scale(m_fScale, m_fScale);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
