/*
 * Overlay view that draws the stroke in progress, held in m_points, as one path above the document
 * view. When a document is open, onDraw clips to the page area centred in the view and scaled by
 * the document's fit scale, sized from the current page image or a 950 by 1150 default when there
 * is none. The stroke width is the base paint size times that scale and is recomputed when the
 * scale changes. setDocView must run before the first draw with points, because onDraw reads the
 * document view.
 */
package pelbezo.docview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.UserMgr;

public class VPDocForegroundView extends View {
	private VPDocView m_pDocView = null;
	private Paint m_Paint = null;
	private float m_fPaintSize = 0;
	public ArrayList<PointF> m_points = new ArrayList<PointF>();
	public RectF m_pointsRect = new RectF();
	/**
	 * Scale last applied to the stroke width; it starts at 1, so init uses the base size
	 * unchanged.
	 */
	public float m_fDocScale = 1;

	public VPDocForegroundView(Context context) {
		super(context);
		init();
	}

	public VPDocForegroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		m_Paint = new Paint();
		m_fPaintSize = DocUtil.PaintSize;
		m_Paint.setStrokeWidth(m_fPaintSize * m_fDocScale);
		m_Paint.setStyle(Paint.Style.STROKE);

		if (GlobalSetting.getInstance().isOneToOneMode() && !UserMgr.getInstance().isManagerOrAssister())
			 m_Paint.setColor(Color.BLUE);
		else
			m_Paint.setColor(Color.RED);
					
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An empty stroke draws nothing and leaves the canvas untouched.
		if(m_points.size()==0) return;

		canvas.save();
		RemoteDocument pDoc = m_pDocView.getCurDoc();
		float fScale=0f;
		// With no current document, fScale stays 0, no clip is set and the stroke width is not
		// rescaled.
		if(pDoc != null){
			fScale = m_pDocView.m_MoveCtrol.getPageFitScale();
			Bitmap pCurrPageImgOnlyOne=VPDocView.getCurPageImgOnlyOne();
			if (pCurrPageImgOnlyOne==null){
				Rect DrawRect = new Rect(0, 0, (int)(950*fScale), (int)(1150*fScale));

				int iContentWidth = DrawRect.width();
				int iContentHeight = DrawRect.height();

				Point pOffsetPoint = new Point();
				pOffsetPoint.x=0;
				pOffsetPoint.y=0;
				// Example: a view 1000 wide with fScale 0.8 gives content 950 * 0.8 = 760 wide, so
				// the x offset is (1000 - 760) / 2 = 120 and the clip spans 120 to 880; content
				// wider than the view keeps offset 0.
				if(getWidth()>iContentWidth&&iContentWidth>0)
					pOffsetPoint.x = (getWidth()-iContentWidth)/2;
				if(getHeight()>iContentHeight&&iContentHeight>0)
					pOffsetPoint.y = (getHeight()-iContentHeight)/2;

				Rect DrawRect2 = new Rect(pOffsetPoint.x , pOffsetPoint.y , 
					pOffsetPoint.x + iContentWidth, pOffsetPoint.y + iContentHeight);

				canvas.clipRect(DrawRect2);
			}else {
				Rect DrawRect = new Rect(0, 0, (int)(pCurrPageImgOnlyOne.getWidth()*fScale), (int)(pCurrPageImgOnlyOne.getHeight()*fScale));

				int iContentWidth = DrawRect.width();
				int iContentHeight = DrawRect.height();

				Point pOffsetPoint = new Point();
				pOffsetPoint.x=0;
				pOffsetPoint.y=0;
				if(getWidth()>iContentWidth&&iContentWidth>0)
					pOffsetPoint.x = (getWidth()-iContentWidth)/2;
				if(getHeight()>iContentHeight&&iContentHeight>0)
					pOffsetPoint.y = (getHeight()-iContentHeight)/2;

				Rect DrawRect2 = new Rect(pOffsetPoint.x , pOffsetPoint.y , 
						pOffsetPoint.x + iContentWidth, pOffsetPoint.y + iContentHeight);

				canvas.clipRect(DrawRect2);
			}
		}
		Path path = new Path();
		PointF lastpoint = m_points.get(0);
		path.moveTo(lastpoint.x, lastpoint.y);
		// Each segment uses its start point as the quadTo control point, which makes it a straight
		// segment between successive points.
		for (int i = 1; i < m_points.size(); i++) {
			path.quadTo(lastpoint.x,lastpoint.y,m_points.get(i).x,m_points.get(i).y);
			lastpoint = m_points.get(i);
		}
		// The width is updated after the path is built but before drawing, so this draw already
		// uses the new scale.
		if(fScale!=0 && fScale!=m_fDocScale){
			m_fDocScale = fScale;
			m_Paint.setStrokeWidth(m_fPaintSize * fScale);
		}

		canvas.drawPath(path, m_Paint);
		canvas.restore();

		super.onDraw(canvas);
	}

	// 设置要绘制的矩形的大小,超出这个区域的绘制都是无效的
	public void invalidDirtyRect(int x, int y) {
		// Invalidates a square reaching the stroke width plus 5 pixels each way from (x, y); width
		// 4 gives 9, so touching (100, 100) redraws 91 to 109.
		int strokewidth = (int) (m_Paint.getStrokeWidth()) + 5;
		invalidate(x - strokewidth, y - strokewidth, x + strokewidth, y + strokewidth);
	}

	/**
	 * Copies the given paint, keeps its width as the base size and multiplies it by the current
	 * fit scale (left unscaled when that scale is 0); does nothing when paint or the document view
	 * is null.
	 */
	public void updatePaint(Paint paint) {		
		if(paint != null && m_pDocView != null){
			m_Paint = new Paint(paint);
			m_fPaintSize = paint.getStrokeWidth();
			m_fDocScale = m_pDocView.m_MoveCtrol.getPageFitScale();
			if(m_fDocScale!=0)
				m_Paint.setStrokeWidth(paint.getStrokeWidth() * m_fDocScale);
			m_Paint.setAntiAlias(true);
		}
	}

	public void setDocView(VPDocView docview) {
		m_pDocView = docview;
	}
}
