/*
 * Draws a circular progress indicator: a stroked background circle, a centered label and a ring
 * arc whose sweep animates toward a target percentage. getAttrs reads radius, colors, text size
 * and ring width from XML, and init then builds the Paints from those values, so getAttrs has to
 * run before init. onMeasure keeps the view square, and onLayout fixes the center, may shrink the
 * radius and builds the arc bounds that onDraw reads. setTargetPercent drives startAnim, whose
 * ValueAnimator updates m_CurrentAngle and m_CurrentPercent together and invalidates the view on
 * each frame.
 */
package pelbezo.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.text.DecimalFormat;

import pelbezo.imeeting.R;

public class CircleView extends View
{

	// ---------------控件属性-----------
	private int m_Radius;	 // 半径
	private int m_BackgroundColor; // 内背景色
	private int m_CircleX;	 // 圆心座标
	private int m_CircleY;
	/**
	 * Set only in onLayout, and onDraw passes it straight to drawArc, so layout must happen before
	 * the first draw.
	 */
	private RectF m_ArcRectF;	 // 绘制圆弧座标用

	private int m_TextSize; // 字体大小
	private int m_TextColor; // 字体颜色



	// ---------------画笔-----------------
	private Paint m_BackgroundPaint;	// 背景画笔
	private Paint m_TextPaint;			// 文字画笔
	private Paint m_Text2Paint;			// 符号"%"画笔



	// ---------------圆环相关-------------
	private Paint m_RingPaint;	// 外圆画笔
	private int m_RingColor; // 外圆颜色
	private float m_StrokeWidth; // 外圆宽度
	/**
	 * Sweep in degrees, from 0 to 360 for 0 to 100 percent; the animator keeps it in step with
	 * m_CurrentPercent.
	 */
	private float m_CurrentAngle = 0; // 当前的角度
	/**
	 * Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12 o'clock.
	 */
	private float m_StartSweepValue = -90;	// 起始偏移角度
	private float m_CurrentPercent = 0;	// 当前进度百分比

	private float m_TargetPercent; // 目标进度百分比



	/**
	 * When empty, onDraw shows the formatted percentage followed by "%"; any other value is drawn
	 * on its own.
	 */
	private String m_strText = ""; // 设置自定义的显示文本



	// ---------------动画-----------------
	private ValueAnimator m_animator;	// 动画



	// 是否自动修正动画播放时间,无论差值是多少，都播放同样的时间.默认不修复
	private boolean m_bAutoFixAnimateTime = false;

	/**
	 * Read only by setTargetPercent, where it decides whether a lower target restarts from zero or
	 * animates backward.
	 */
	public static final int TYPE_CLOCKWISE = 0;   // 只能顺时针转,没有进度反转
	public static final int TYPE_REVERSIBLE = 1; // 可以顺逆时针转,有进度则反转
	private int m_Type = TYPE_CLOCKWISE;

	public CircleView(Context context)
	{
		super(context);
		init(context);
	}

	public CircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.getAttrs(context, attrs);
		init(context);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.getAttrs(context, attrs);
		init(context);
	}

	// 获取xml属性
	private void getAttrs(Context context, AttributeSet attrs)
	{
		// The defaults 60, 32 and 4 below are raw pixels, and they are used only when the
		// attribute is absent.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleView_attr);
		{
			int defaultRadius = 60;
			m_Radius = array.getDimensionPixelOffset(R.styleable.CircleView_attr_Radius, defaultRadius);

			int defaultBackgroundColor = 0xffafb4db;
			m_BackgroundColor = array.getColor(R.styleable.CircleView_attr_BackgroundColor, defaultBackgroundColor);

			int defaultTextColor = Color.WHITE;
			m_TextColor = array.getColor(R.styleable.CircleView_attr_TextColor, defaultTextColor);

			int defaultTextSize = 32;
			m_TextSize = array.getDimensionPixelOffset(R.styleable.CircleView_attr_TextSize, defaultTextSize);

			int defaultRingColor = 0xff6950a1;
			m_RingColor = array.getColor(R.styleable.CircleView_attr_RingColor, defaultRingColor);

			int defaultRingWidth = 4;
			m_StrokeWidth = array.getDimensionPixelOffset(R.styleable.CircleView_attr_RingWidth, defaultRingWidth);
		}
		array.recycle();
	}

	private void init(Context context)
	{
		m_BackgroundPaint = new Paint();
		{
			m_BackgroundPaint.setAntiAlias(true);
			m_BackgroundPaint.setColor(m_BackgroundColor);
			m_BackgroundPaint.setStyle(Paint.Style.STROKE);
			m_BackgroundPaint.setStrokeWidth(VPUtils.dip2px(2));
		}

		m_TextPaint = new Paint();
		{
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setColor(m_TextColor);
			m_TextPaint.setStyle(Paint.Style.FILL);
			// The stroke scales with the radius, e.g. radius 60 gives 1.5.
			m_TextPaint.setStrokeWidth((float) (0.025 * m_Radius));
			m_TextPaint.setTextSize(m_TextSize);
			m_TextPaint.setTextAlign(Paint.Align.LEFT);
		}

		m_Text2Paint = new Paint();
		{
			m_Text2Paint.setAntiAlias(true);
			m_Text2Paint.setColor(m_TextColor);
			m_Text2Paint.setStyle(Paint.Style.FILL);
			// The "%" sign has a fixed size of its own, independent of m_TextSize.
			m_Text2Paint.setTextSize(VPUtils.sp2px(20));
			m_Text2Paint.setTextAlign(Paint.Align.LEFT);
		}

		m_RingPaint = new Paint();
		{
			m_RingPaint.setAntiAlias(true);
			m_RingPaint.setColor(m_RingColor);
			m_RingPaint.setStyle(Paint.Style.STROKE);
			m_RingPaint.setStrokeWidth(m_StrokeWidth);
		}

		m_bAutoFixAnimateTime = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 设置为宽高一样的正方形
		int side = measure(widthMeasureSpec);
		setMeasuredDimension(side, side);
	}

	private int measure(int measureSpec)
	{
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Under EXACTLY the given size is used; otherwise the natural size is the diameter plus a
		// stroke on each side, e.g. radius 60 and stroke 4 give 128, capped by size under AT_MOST.
		if ( mode == MeasureSpec.EXACTLY )
		{
			result = size;
		}
		else
		{
			int radiusSpec = (int) (2 * m_Radius + m_RingPaint.getStrokeWidth() * 2);
			if ( mode == MeasureSpec.AT_MOST )
			{
				result = Math.min(radiusSpec, size);
			}
			else
			{
				result = radiusSpec;
			}
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		m_CircleX = getMeasuredWidth() / 2;
		m_CircleY = getMeasuredHeight() / 2;
		// A radius wider than half the view is cut to about 0.925 of the half width, e.g. width
		// 100 gives center 50 and radius (int)(50 - 3.75) = 46.
		if ( m_Radius > m_CircleX )
		{
			m_Radius = m_CircleX;
			m_Radius = (int) (m_CircleX - 0.075 * m_Radius);

			// 动态半径,重置画笔属性
			m_TextPaint.setStrokeWidth((float) (0.025 * m_Radius));
			m_TextPaint.setTextSize(m_TextSize);
			m_RingPaint.setStrokeWidth(m_StrokeWidth);

			float fTextSize = m_TextPaint.getTextSize();
			m_TextSize = (int) fTextSize;
		}

		// The arc bounds lie one VPUtils.dip2px(1) beyond the background circle, so the ring is
		// drawn just outside it.
		int radius = m_Radius + (int) VPUtils.dip2px(1);

		// 用于定义的圆弧的形状和大小的界限
		m_ArcRectF = new RectF(m_CircleX - radius, m_CircleY - radius, m_CircleX + radius, m_CircleY + radius);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		//背景圆
		canvas.drawCircle(m_CircleX, m_CircleY, m_Radius, m_BackgroundPaint);

		String text;
		if ( m_strText.isEmpty() )
			// 用于格式化百分比,显示小数位长度
		{
			DecimalFormat fnum = new DecimalFormat("##0.0");
			// "##0.0" always keeps one decimal, e.g. 42 gives "42.0" and 7.5 gives "7.5".
			text = fnum.format(m_CurrentPercent);
		}
		else
		{
			text = m_strText;
		}

		float textWidth = m_TextPaint.measureText(text);
		float t2Width = m_Text2Paint.measureText("%");
		Rect bounds = new Rect();
		m_TextPaint.getTextBounds(text, 0, text.length(), bounds);
		Paint.FontMetricsInt fontMetrics = m_TextPaint.getFontMetricsInt();
		// Centers the font's top-to-bottom extent vertically; top is negative, e.g. height 128,
		// top -30, bottom 8 gives (128 - 8 - 30) / 2 + 30 = 75.
		int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

		if ( m_strText.isEmpty() )
		{
			// The number and "%" are centered as one run on m_CircleX, so the "%" ends at half the
			// combined width right of center.
			canvas.drawText(text, m_CircleX - (textWidth + t2Width) / 2, baseline, m_TextPaint);

			canvas.drawText("%", m_CircleX + (textWidth + t2Width) / 2 - t2Width, baseline, m_Text2Paint);
		}
		else
		{
			canvas.drawText(text, m_CircleX - textWidth / 2, baseline, m_TextPaint);
		}

		//扇形
		canvas.drawArc(m_ArcRectF, m_StartSweepValue, m_CurrentAngle, false, m_RingPaint);
	}

	/**
	 * 获取动画播放时间倍数
	 */
	private int getAnimateTimeScale(float travelPercent)
	{
		// With auto-fix on and nonzero travel, the scale is 1 / travel truncated and capped at 10,
		// e.g. 0.25 gives 4 and 0.05 gives 10; otherwise it is 1.
		int iScale = 1;
		//travelPercent 的值为进度条移动的百分比,值在0~1之间
		if ( m_bAutoFixAnimateTime
				&& Math.abs(travelPercent - (float) 0) > 1e-6 )
		{
			iScale = (int) ( (float) 1 / travelPercent );
			final int iMaxScale = 10; // 移动距离为最小距离的10分之一
			if ( iScale > iMaxScale )
			{
				iScale = iMaxScale;
			}
		}
		return iScale;
	}

	private void startAnim()
	{
		// Cancelling keeps two animators from writing m_CurrentAngle at once; the new one starts
		// from whatever angle was reached.
		if ( m_animator != null && m_animator.isRunning() )
		{
			m_animator.cancel();
		}

		float TargetAngle = m_TargetPercent / 100 * 360;
		m_animator = ValueAnimator.ofFloat(m_CurrentAngle, TargetAngle);

		//设置动画匀速
		m_animator.setInterpolator(new LinearInterpolator());

		m_animator.setRepeatCount(0);

		float MaxTravelValue = 360;
		float MinTravelTime = 2000; // 表示从移动 轨迹最小值 到轨迹最大值的时间
		float fMaxTravelPercent = 100;	// 默认移动距离最大百分比为100

		// 移动距离占最小距离百分比
		float fTravelValue = Math.abs(TargetAngle - m_CurrentAngle);
		float TravelPercent = Math.abs(m_CurrentPercent - m_TargetPercent);
		int iScale = getAnimateTimeScale(TravelPercent / fMaxTravelPercent);
		// A full 360° sweep takes 2000 ms, e.g. 0 to 90° takes 500 ms; with auto-fix, 25% travel
		// becomes 500 × 4 = 2000 ms.
		float travelTime = fTravelValue / MaxTravelValue * MinTravelTime;
		long Time = (long) travelTime;
		m_animator.setDuration(Time * iScale);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				m_CurrentAngle = (float) animation.getAnimatedValue();
				// The percent is derived from the angle, so the label follows the arc.
				m_CurrentPercent = m_CurrentAngle / 360 * 100;
				invalidate();
			}
		});
		m_animator.start();
		m_animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});

	}

	/**
	 * 设置动画的类型
	 */
	public void setType(int nType)
	{
		m_Type = nType;
	}

	/**
	 * 设置是否自动修正动画播放时间,使无论差值是多少，都播放同样的时间
	 */
	public void setAutoFixAnimateTime(boolean bAutoFixAnimateTime)
	{
		this.m_bAutoFixAnimateTime = bAutoFixAnimateTime;
	}

	/**
	 * 清除数据
	 */
	public void clearData()
	{
		// Neither redraws nor stops a running animator; the next startAnim sweeps from 0.
		this.m_CurrentPercent = 0;
		this.m_CurrentAngle = 0;
	}

	/**
	 * 设置目标百分比
	 */
	public void setTargetPercent(float targetPercent)
	{
		// 只能顺时针转，目标进度小于当前进度,则重置为0
		if ( m_Type == CircleView.TYPE_CLOCKWISE && m_CurrentPercent > targetPercent )
		{
			clearData();
		}

		this.m_TargetPercent = targetPercent;
		startAnim();
	}

	public void setText(String strText)
	{
		// There is no invalidate here, so the new text shows on the next draw, such as the next
		// animation frame.
		m_strText = strText;
	}

}
