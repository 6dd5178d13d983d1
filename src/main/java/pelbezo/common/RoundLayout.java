package pelbezo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Panel whose children are clipped to rounded corners (radius in px, 0 = square corners; 10dp by
 * default).
 */
public class RoundLayout extends RelativeLayout {
	private float m_fRadius;
	private Path m_Path = new Path();
	private RectF m_Rect = new RectF();

	public RoundLayout(Context context) {
		this(context, null);
	}

	public RoundLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_fRadius = VPUtils.dip2px(10);
		setWillNotDraw(false);
	}

	public void setRoundLayoutRadius(float fRadius) {
		m_fRadius = fRadius;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (m_fRadius <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		m_Rect.set(0, 0, getWidth(), getHeight());
		m_Path.reset();
		m_Path.addRoundRect(m_Rect, m_fRadius, m_fRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(m_Path);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
