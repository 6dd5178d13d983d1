/*
 * Draws a flat bar-style button with three layers: a full-size background whose color depends on
 * an enabled flag, a front rectangle of caller-set width growing from the left edge, and centered
 * text on top. Colors and text size come from XML attributes in getAttrs, which must run before
 * init builds the paints from them. The setters only store values and do not call invalidate, so
 * changes appear on the next redraw.
 */
package pelbezo.gift;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;

public class ComboButton extends View
{
	private int m_BackgroundColor;
	private int m_FrontColor;
	private int m_TextColor;
	private int m_TextSize;
	
	private Paint m_BackgroundPaint;
	private Paint	m_FrontPaint;
	private Paint	m_TextPaint;
	private String m_strText = "";
	private int m_frontWidth = 0;
	/**
	 * Chooses both which background onDraw paints and which color field setBackgroundColor
	 * changes.
	 */
	private boolean m_bEnable = false;
	private int m_BackgroundColor2;
	private Paint m_BackgroundPaint2;
	private ValueAnimator m_animator;


	public ComboButton(Context context)
	{
		super(context);
		init(context);
	}

	public ComboButton(Context context, AttributeSet attrs){

		super(context, attrs);
		getAttrs(context,attrs);
		init(context);
	}

	public ComboButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		getAttrs(context,attrs);
		init(context);
	}

	private void getAttrs(Context context,AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComboButton_attr);
		// Both color defaults have a zero alpha byte, so a missing attribute gives a fully
		// transparent color.
		int BG_COLOR = 0x0033A1FF;
		m_BackgroundColor = typedArray.getColor(R.styleable.ComboButton_attr_BackColor,BG_COLOR);
		int FRONT_COLOR = 0x00FEB536;
		m_FrontColor = typedArray.getColor(R.styleable.ComboButton_attr_FrontColor,FRONT_COLOR);
		int TEXT_COLOR = Color.WHITE;
		m_TextColor = typedArray.getColor(R.styleable.ComboButton_attr_textColor,TEXT_COLOR);
		int TEXT_SIZE = 18;
		// The fallback 18 is raw pixels and is not scaled for screen density.
		m_TextSize = typedArray.getDimensionPixelOffset(R.styleable.ComboButton_attr_textSize,TEXT_SIZE);
		typedArray.recycle();
	}

	/**
	 * With the one-argument constructor getAttrs is skipped, so the colors and text size used here
	 * are still their zero field defaults.
	 */
	private void init(Context context){
		m_BackgroundPaint = new Paint();
		m_BackgroundPaint.setAntiAlias(true);
		m_BackgroundPaint.setColor(m_BackgroundColor);
		m_BackgroundPaint.setStyle(Paint.Style.FILL);
		m_BackgroundPaint.setStrokeWidth(VPUtils.dip2px(2));

		String strBackgroundColor2 = "#e0e0e0";
		m_BackgroundColor2 = Color.parseColor(strBackgroundColor2);
		m_BackgroundPaint2 = new Paint();
		m_BackgroundPaint2.setAntiAlias(true);
		m_BackgroundPaint2.setColor(m_BackgroundColor2);
		m_BackgroundPaint2.setStyle(Paint.Style.FILL);
		m_BackgroundPaint2.setStrokeWidth(VPUtils.dip2px(2));

		m_FrontPaint = new Paint();
		m_FrontPaint.setAntiAlias(true);
		m_FrontPaint.setColor(m_FrontColor);
		m_FrontPaint.setStyle(Paint.Style.FILL);
		m_FrontPaint.setStrokeWidth(VPUtils.dip2px(2));

		m_TextPaint = new Paint();
		m_TextPaint.setAntiAlias(true);
		m_TextPaint.setColor(m_TextColor);
		m_TextPaint.setStyle(Paint.Style.FILL);
		m_TextPaint.setTextSize(m_TextSize);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Rect rc = new Rect(0, 0, getWidth(), getHeight());
		if(m_bEnable == true){
			// The color is set again on each draw because setBackgroundColor changes only the int
			// field, not the paint.
			m_BackgroundPaint.setColor(m_BackgroundColor);
			canvas.drawRect(rc, m_BackgroundPaint);
		}else{
			m_BackgroundPaint2.setColor(m_BackgroundColor2);
			canvas.drawRect(rc, m_BackgroundPaint2);
		}

		Rect rcFront = new Rect(0, 0, m_frontWidth, getHeight());
		canvas.drawRect(rcFront, m_FrontPaint);

		Rect rcText = new Rect();
		m_TextPaint.setColor(m_TextColor);

		Paint.FontMetricsInt fontMetrics = m_TextPaint.getFontMetricsInt();
		// Centers the text box vertically as (height - (bottom - top)) / 2 - top: with height 60,
		// top -20 and bottom 5 this gives 35 / 2 = 17, then 17 + 20 = 37.
		int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		canvas.drawText(m_strText, getWidth()/2,baseline,m_TextPaint);
	}

	public void setText(String strText){
		m_strText = strText;
	}
	
	public void setFrontWidth(int width){
		m_frontWidth = width;
	}
	
	public void setEnable(boolean bEnable){
		m_bEnable = bEnable;
	}

	/**
	 * Does not call the View implementation; the color goes to the enabled or disabled field
	 * according to the flag at call time, so setEnable must be called first.
	 */
	@Override
	public void setBackgroundColor(int color){
		if(m_bEnable)
			m_BackgroundColor = color;
		else
			m_BackgroundColor2 = color;
	}

	public void setTextColor(int color){
		m_TextColor = color;
	}

}
