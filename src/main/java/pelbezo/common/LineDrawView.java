/*
 * Draws one horizontal line segment that tracks a page position. Attributes read by getAttrs set
 * its size, color and page width before initLineDrawView builds the Paint; onMoveLine and
 * setOffset store a position and schedule a redraw, and onDraw centers the segment within a
 * page-wide slot at that position.
 */
package pelbezo.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pelbezo.imeeting.R;

public class LineDrawView extends View {

    private float	m_Currentx = 0.0f;
    private float	m_Currenty = 0.0f;
    
    int 			m_LineColor = 0;
    int				m_LineHeight = 0;
    int				m_LineWidth = 0;
    int				m_PageWidth = 0;

        
    int				m_LineTotalWidth = 0;
    int				m_LineOffset = 0;
  
    Paint			m_Paint = null;
	
    public LineDrawView(Context context) {
		super(context);
		initLineDrawView();
	}

	public LineDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
		initLineDrawView();
	}
	

	public LineDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		getAttrs(context, attrs);
		initLineDrawView();
	}
	
	public void setPageWidth(float fPageWidth) {
		m_PageWidth = (int)fPageWidth;
	}
	
	public void setLineWidth(float fLineWidth) {
		m_LineWidth = (int)fLineWidth;
	}
	
	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.linedrawview_attr);
		m_LineHeight = typedarray.getDimensionPixelSize(R.styleable.linedrawview_attr_LineHeight, 3);
		m_LineWidth = typedarray.getDimensionPixelSize(R.styleable.linedrawview_attr_LineWidth, 30);
		m_LineColor = typedarray.getColor(R.styleable.linedrawview_attr_LineColor, Color.BLACK);
		m_PageWidth = typedarray.getDimensionPixelSize(R.styleable.linedrawview_attr_PageWidth, 80);
		typedarray.recycle();
	}
	
	private void initLineDrawView() {
		m_Paint = new Paint();
		m_Paint.setColor(m_LineColor);
		// The stroke is one pixel thicker than LineHeight, so a height of 0, as left by the
		// one-argument constructor, still draws a 1px line.
		m_Paint.setStrokeWidth(m_LineHeight+1);
		
	}

	
	public void onMoveLine(float fPosX, float fPosY) {
		
		m_Currentx = fPosX;
		m_Currenty = fPosY;
		this.postInvalidate();
	}

    public void setOffset(int postion, float offset) {
        // Turns a pager position plus fractional scroll offset into pixels: position 2, offset 0.5
        // and page width 80 give x = 200; y is left as it was.
        m_Currentx = (postion + offset) * m_PageWidth;
        this.postInvalidate();
    }

	protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Runs only until the view has a width, so the centering offset uses the page and line
        // widths current then; with the defaults 80 and 30 the offset is 25 and the line spans
        // x+25 to x+55.
        if(m_LineTotalWidth == 0)
        {
            m_LineTotalWidth = getMeasuredWidth();
            m_LineTotalWidth = getWidth();

            // center the line within one page
            m_LineOffset = (m_PageWidth-m_LineWidth)/2;
        }

        canvas.drawLine(m_Currentx+m_LineOffset, m_Currenty, m_Currentx+m_LineOffset+m_LineWidth, m_Currenty, m_Paint);


	}


}
