/*
 * Shows the remote desktop bitmap held by DesktopShareMgr, fitted to the view with its aspect
 * ratio kept, and lets the user pinch to zoom and drag to pan. Touches go to the inner
 * MoveControl, which holds the committed and live pinch scale, while the view stores where the
 * remote screen's centre is drawn as fractions of its own size. Each onDraw clamps that centre,
 * maps remote-screen coordinates to view pixels through getCanvasX and getCanvasY, then draws the
 * bitmap and, unless the manager's m_isUserShapeCursor is set, a round cursor marker.
 */
package pelbezo.desktopshare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.iMeetingApp;

public class SynDeskShareView extends ImageView implements GestureDetector.OnGestureListener{

	public IMainActivity m_pIMainActivity = null;
	/**
	 * Cursor marker colour, about 80% opaque (alpha 204 of 255).
	 */
	private static int RoundCurSorColor = Color.argb(204, 60, 184, 247);
	private Paint m_Paint = null;
	private PaintFlagsDrawFilter m_PaintFlags = null;
	/**
	 * Canvas of the onDraw in progress, kept so drawRoundCursor can draw on it; it is only
	 * meaningful during a draw.
	 */
	private Canvas m_drawCanvas = null;
	private Paint m_BackGroundPaint = null;
	private Paint m_MaskPaint = null;
	private boolean m_BeScaleMove=true;
	public MoveControl m_MoveCtrol = new MoveControl();
	/**Center offset X & Y as a fraction of the view size, default is 0.5f*/
	private float m_fOffsetCenterX = 0.5f;
	private float m_fOffsetCenterY = 0.5f;
	
	public SynDeskShareView(Context context) {
		super(context);
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		initDeskShareView();
	}
	
	public SynDeskShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		initDeskShareView();
	}

	private void initDeskShareView() {
		m_Paint = new Paint();
		m_Paint.setAntiAlias(true);
		m_PaintFlags = new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		m_BackGroundPaint = new Paint();
		m_BackGroundPaint.setColor(Color.rgb(100, 100, 200));
		
		m_MaskPaint = new Paint();
		m_MaskPaint.setColor(Color.rgb(200, 200, 100));
		
		setScaleType(ScaleType.FIT_CENTER);
	}
	
	/**
	 * Nothing beyond the ImageView content is drawn until the manager is prepared and has a
	 * bitmap. The centre is clamped before any mapping so bitmap and cursor share the corrected
	 * offsets; the whole remote screen rect is mapped, so when zoomed it extends past the view and
	 * the canvas clips it.
	 */
	@Override
    protected void onDraw(Canvas canvas) { 
    	super.onDraw(canvas);
    	m_drawCanvas = canvas;
    	
		if(DesktopShareMgr.m_bPrepareOK == false || DesktopShareMgr.getMemBitmap() == null)
    		return;
		canvas.setDrawFilter(m_PaintFlags);
		m_MoveCtrol.updateReferenceSize();
		recalulatefPointScale();
		
		drawBgRegion();
		drawMaskRegion();	   
		Rect DrawSrcRect = new Rect(0, 0,DesktopShareMgr.getInstance().m_nScreenWidth, 
										DesktopShareMgr.getInstance().m_nScreenHeight);
	    Rect DrawDstRect = getCanvasRect(DrawSrcRect);
	    canvas.drawBitmap(DesktopShareMgr.getMemBitmap(), DrawSrcRect, DrawDstRect, m_Paint);
	   

	    if(!DesktopShareMgr.getInstance().m_isUserShapeCursor)
	    	drawRoundCursor();
    }
	
	public void drawBgRegion() {
		DesktopShareMgr.getInstance().drawBgRegion();
	}
	public void drawMaskRegion(){
		DesktopShareMgr.getInstance().drawMaskRegion();
	}
	
	/**Draw Round Cursor*/
	private void drawRoundCursor() {
		if(m_drawCanvas != null) {
			float fDrawScreenWidth = getDrawScreenWidth();
			float fscale = fDrawScreenWidth / DesktopShareMgr.getInstance().m_nScreenWidth;
			int oldColor = m_Paint.getColor();
			m_Paint.setColor(SynDeskShareView.RoundCurSorColor);
			// Radius is half the round-cursor rect's width, min(cursor width, height)/4 in remote
			// pixels, scaled to view pixels: a 32x32 cursor on a 1920-wide screen drawn 960 wide
			// gives 8 × 0.5 = 4. The paint colour is restored because the same paint draws the
			// bitmap.
			int nCurrsorR = getRoundCursorRect().width()/2;
			float drawCursorPosX =getCanvasX(DesktopShareMgr.getInstance().m_CurrentCursorPos.x);
			float drawCursorPosY = getCanvasY(DesktopShareMgr.getInstance().m_CurrentCursorPos.y);;
			m_drawCanvas.drawCircle(drawCursorPosX, drawCursorPosY, nCurrsorR*fscale, m_Paint);
			m_Paint.setColor(oldColor);
		}
	}
	
	/**Reset the drawing ltwh,by the using-scale value.*/
	private void recalulatefPointScale() {
		m_MoveCtrol.updateReferenceSize();
		if(getCurSale() <= 1) {
			m_fOffsetCenterX = 0.5f;
			m_fOffsetCenterY = 0.5f;
			return;
		}

		/**Center point coordinate*/
		float curCenterPosX = m_fOffsetCenterX * getWidth();
		float curCenterPosY = m_fOffsetCenterY * getHeight();
		
		Rect curRC = new Rect();
		curRC.left = (int)(curCenterPosX - getDrawScreenWidth()/2.0f);
		curRC.top = (int)(curCenterPosY - getDrawScreenHeight()/2.0f);
		curRC.right = (int)(getDrawScreenWidth()/2.0f + curCenterPosX);
		curRC.bottom = (int)(getDrawScreenHeight()/2.0f + curCenterPosY);
	
		// If the drawn left edge has come inside the view the centre shifts so that edge sits at
		// 0, otherwise if the right edge has come inside it shifts so that edge sits at the view
		// width; the vertical pass works the same. Example: view 1000 wide, drawn 2000 wide,
		// offset 1.2 puts the centre at 1200 and the left edge at 200, so the offset drops by 0.2
		// to 1.0.
		if(curRC.left >= 0) {
			float distanceX = 0 - curRC.left;
			m_fOffsetCenterX = m_fOffsetCenterX + distanceX/getWidth();

		}else if(curRC.right <= getWidth()) {
			float distanceX = getWidth() - curRC.right;
			m_fOffsetCenterX = m_fOffsetCenterX + distanceX/getWidth();
		}
		
		if(curRC.top >= 0) {
			float distanceY = 0 - curRC.top;
			m_fOffsetCenterY = m_fOffsetCenterY + distanceY/getHeight();
		}else if(curRC.bottom <= getHeight()) {
			float distanceY = getHeight() - curRC.bottom;
			m_fOffsetCenterY = m_fOffsetCenterY + distanceY/getHeight();
		}
		
		//recenter when the drawn screen fits inside the view
		if(getDrawScreenWidth() <= getWidth()) m_fOffsetCenterX = 0.5f;
		if(getDrawScreenHeight() <= getHeight()) m_fOffsetCenterY = 0.5f;	

	}
	
	/**get the absolute rect in the totalscreen*/
	public  Rect getCursorRect() {
		// Top-left is the cursor position minus its hotspot, so the rect covers the cursor image
		// in remote-screen pixels.
		Rect CursorRect = new Rect();
		DesktopShareMgr dsMgr=DesktopShareMgr.getInstance();
		CursorRect.left = dsMgr.m_CurrentCursorPos.x - dsMgr.m_CursorHotspot.x;
		CursorRect.right = CursorRect.left + dsMgr.m_CursorSize_w;
		CursorRect.top = dsMgr.m_CurrentCursorPos.y - dsMgr.m_CursorHotspot.y;
		CursorRect.bottom = CursorRect.top + dsMgr.m_CursorSize_h;
		return CursorRect;
	}
	
	/**get the roundcursor rect int the absolute totalscreen*/
	public Rect getRoundCursorRect() {
		Rect CursorRect = new Rect();
		DesktopShareMgr dsMgr=DesktopShareMgr.getInstance();
		
		// Square of side 2 × (min(w, h)/4) centred on the cursor position, with integer division:
		// a 30x20 cursor gives radius 5 and a 10x10 square.
		int nCurrsorR = Math.min(dsMgr.m_CursorSize_w, dsMgr.m_CursorSize_h)/4;
		CursorRect.left = dsMgr.m_CurrentCursorPos.x - nCurrsorR;
		CursorRect.right = CursorRect.left + nCurrsorR*2;
		CursorRect.top = dsMgr.m_CurrentCursorPos.y - nCurrsorR;
		CursorRect.bottom = CursorRect.top + nCurrsorR*2;
		return CursorRect;
	}
	
	/**caculate real x coordinate*/
	private float getCanvasX(float fPosX) {
		m_MoveCtrol.updateReferenceSize();
		if(DesktopShareMgr.getInstance().m_nScreenHeight == 0 || DesktopShareMgr.getInstance().m_nScreenWidth == 0)
			return 0.0f;
		int nScreenWidth = DesktopShareMgr.getInstance().m_nScreenWidth;
		float fDrawScreenWidth = m_MoveCtrol.m_ReferenceWidth * getCurSale();
		float fscale = fDrawScreenWidth / nScreenWidth ;
		// Distance from the screen's centre, times drawn width over screen width, plus the
		// centre's view position. With a 1920-wide screen drawn 960 wide at offset 0.5 in a
		// 960-wide view, x = 0 maps to -960 × 0.5 + 480 = 0 and x = 1920 to 960.
		fPosX -= nScreenWidth / 2;
		return fPosX * fscale + m_fOffsetCenterX * getWidth();
	}
	
	/**caculate real y coordinate*/
	private float getCanvasY(float fPosY) {
		m_MoveCtrol.updateReferenceSize();
		int nScreenHeight = DesktopShareMgr.getInstance().m_nScreenHeight;
		int nScreenWidth = DesktopShareMgr.getInstance().m_nScreenWidth;
		if(nScreenHeight == 0 || nScreenWidth == 0)
			return 0.0f;
		float fDrawScreenHeight = m_MoveCtrol.m_ReferenceHeight * getCurSale();
		float fscale = fDrawScreenHeight / nScreenHeight;
		// Uses the height ratio; the reference size keeps the aspect ratio, so this matches the x
		// scale apart from integer truncation.
		fPosY -= nScreenHeight / 2;
		return fPosY * fscale + m_fOffsetCenterY * getHeight();
	}
	
	/**Convert rect coordinate from screen's to canvas's */
	private Rect getCanvasRect(final Rect screenRc) {
		Rect rc =new Rect();
		rc.left = (int)getCanvasX(screenRc.left);
		rc.top = (int)getCanvasY(screenRc.top);
		rc.right = (int) getCanvasX(screenRc.right);
		rc.bottom = (int) getCanvasY(screenRc.bottom);
		return rc;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * l, t, r, b are taken as remote-screen coordinates and only the matching view area is
	 * invalidated.
	 */
	@Override
	 public void invalidate(int l, int t, int r, int b) {
		Rect rc = getCanvasRect(new Rect(l, t, r, b));
		super.invalidate(rc);
		
	}
	@Override
    public void invalidate() {
		super.invalidate();

    }
	@Override
	 public void invalidate(Rect r) {
		Rect rc = getCanvasRect(new Rect(r));
		super.invalidate(rc);
	}
	
	public void init() {
		m_fOffsetCenterX = 0.5f;
		m_fOffsetCenterY = 0.5f;
		m_MoveCtrol.init(); 
	}

	/**
	 * Always returns true so the view keeps receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(m_BeScaleMove) {
			if(event.getPointerCount()==1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_MoveCtrol.onePointTouchDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					// The flag is set initially and when a pinch ends, so the first single-finger
					// move afterwards re-anchors the last point instead of panning by the jump
					// from where the remaining finger was last recorded.
					if(m_MoveCtrol.m_isTowPoint_ToOnePoint == true) {
						m_MoveCtrol.onePointTouchDown(event);
						m_MoveCtrol.m_isTowPoint_ToOnePoint = false;
					} else
						m_MoveCtrol.onePointTouchMove(event);
					
					break;
				case MotionEvent.ACTION_UP:
					m_MoveCtrol.onePointTouchUp(event);
					break;
				default:
					break;
				}//end of switch
			}//end of single point
			else if(event.getPointerCount()==2) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					m_MoveCtrol.twoPointTouchDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					m_MoveCtrol.twoPointTouchMove(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					m_MoveCtrol.twoPointTouchUp(event);
					break;
				default:
					break;
				}//end of switch
			}
		}
		
			
		return true;
	}
	
	private float getCurSale()
	{
		return m_MoveCtrol == null ? 0.0f : m_MoveCtrol.getPageFitScale();
	}
	
	/**Get the drawn screen width at the current scale*/
	private float getDrawScreenWidth() {
		m_MoveCtrol.updateReferenceSize();
		return getCurSale()*m_MoveCtrol.m_ReferenceWidth;
	}
	
	/**Get the drawn screen height at the current scale*/
	private float getDrawScreenHeight() {
		m_MoveCtrol.updateReferenceSize();
		return getCurSale()*m_MoveCtrol.m_ReferenceHeight;
	}
	
	/**
	 * Gesture state: m_currentScale is the committed zoom, and while m_isPinching the live zoom
	 * comes from the ratio of current to starting finger distance.
	 */
	class MoveControl {
		/**
		 * Zoom caps: 4 normally, 2 where VPUtils.isPadDevice() is true.
		 */
		final float maxScale = 4;	
		final float maxScale_HD = 2;	
		float m_TouchPoint_1_x = 0;
		float m_TouchPoint_1_y = 0;
		float m_TouchPoint_2_x = 0;
		float m_TouchPoint_2_y = 0;
		float m_startLenth = 0;
		float m_CurLenth = 0;
		float m_currentScale = 1.0f;
		
		boolean m_isPinching = false;
		boolean m_isTowPoint_ToOnePoint = true;
		int m_ReferenceHeight = 0;
		int m_ReferenceWidth = 0;
		boolean m_bInMove = false;
		Point m_LastPoint = new Point();
		
		public void init() {
			m_TouchPoint_1_x = 0;
			m_TouchPoint_1_y = 0;
			m_TouchPoint_2_x = 0;
			m_TouchPoint_2_y = 0;
			m_isTowPoint_ToOnePoint = true;
			m_currentScale = 1.0f;
			m_isPinching = false;
		}
		
		/**
		 * During a pinch the committed scale times current/start distance is capped at the device
		 * maximum, and the result is never below 1. Example: committed 1.5 and fingers moving from
		 * 200 to 400 px apart gives 3.0, cut to 2 on a pad; closing to 100 px gives 0.375, raised
		 * to 1. A committed scale of 0 is reset to 1.
		 */
		public float getPageFitScale() {
			if(m_currentScale == 0) {
				m_currentScale = 1.0f;
				return m_currentScale;
			}
			float fscale = m_currentScale;	
			if(m_isPinching) {
				float fMaxScale = maxScale;
				if(VPUtils.isPadDevice())
					fMaxScale = maxScale_HD;
				fscale = Math.min(m_currentScale * m_CurLenth/m_startLenth, fMaxScale);
			}
			return Math.max(fscale, 1.f);//the scale never goes below 1.f
		}
		
		/**
		 * Largest size with the screen's aspect ratio that fits the view: a 1920x1080 screen in a
		 * 1080x1920 view uses min(0.5625, 1.78) and gives 1080x607. With an unknown screen size
		 * the previous values are kept.
		 */
		public void updateReferenceSize() {
			int nScreenWidth = DesktopShareMgr.getInstance().m_nScreenWidth;
			int nScreenHeight = DesktopShareMgr.getInstance().m_nScreenHeight;
			if(nScreenWidth == 0 || nScreenHeight == 0)
				return;
			float windowWidth = getWidth();
			float windowHeight = getHeight();
			float srcWidth = nScreenWidth;
			float srcHeight = nScreenHeight;
			float scaleWidth = windowWidth / srcWidth;
		    float scaleHeight = windowHeight / srcHeight;
		    float scale = Math.min(scaleWidth, scaleHeight);
			m_ReferenceWidth = (int) (scale * srcWidth);
			m_ReferenceHeight = (int) (scale * srcHeight);
		}
		
		public void onePointTouchDown(MotionEvent event)
		{
			if(event.getPointerCount() == 1) {
				m_bInMove = true;
				
				m_LastPoint.x = (int) event.getX();
				m_LastPoint.y = (int) event.getY();
			}
		}
		public void onePointTouchMove(MotionEvent event)
		{
			if(event.getPointerCount() != 1)
				return;
			// Clearing the pinch flag keeps a single-finger move from using a stale pinch ratio.
			m_isPinching = false;
			
			if(m_bInMove == false)
				return;
			
			// Panning only happens while zoomed in; at scale 1 the move ends until the next touch
			// down.
			if (getPageFitScale() <= 1.0) {
				m_bInMove = false;
				return;
			}
			
			float curPosx = event.getX();
					float curPosy = event.getY();
					// The finger's pixel delta becomes a fraction of the view size added to the
					// centre, so the image follows the finger; onDraw clamps it on the redraw.
					float distanceX = (curPosx - m_LastPoint.x);
					float distanceY = (curPosy - m_LastPoint.y);
					m_fOffsetCenterX = m_fOffsetCenterX + (distanceX/SynDeskShareView.this.getWidth());
				  	m_fOffsetCenterY = m_fOffsetCenterY + (distanceY/SynDeskShareView.this.getHeight());	
				  	m_LastPoint.x = (int)curPosx;
			m_LastPoint.y = (int)curPosy;
					SynDeskShareView.this.invalidate();
		}

		public void onePointTouchUp(MotionEvent event)
		{
			if(event.getPointerCount() == 1)
				m_bInMove = false;
		}

		/**
		 * The current distance starts equal to the starting one, so the live ratio begins at 1.
		 */
		public void twoPointTouchDown(MotionEvent event)
		{
			if(event.getPointerCount() == 2) {
				m_isPinching = true;
				
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);

				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);

				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_startLenth = (float) Math.sqrt(x * x + y * y);
				m_CurLenth = m_startLenth;
			}
		}
		
		/**
		 * Only the distance changes here; the scale is worked out by getPageFitScale during the
		 * redraw.
		 */
		public void twoPointTouchMove(MotionEvent event)
		{
			if(event.getPointerCount() == 2) {
				m_TouchPoint_1_x = event.getX(0);
				m_TouchPoint_1_y = event.getY(0);

				m_TouchPoint_2_x = event.getX(1);
				m_TouchPoint_2_y = event.getY(1);

				float x = m_TouchPoint_1_x - m_TouchPoint_2_x;
				float y = m_TouchPoint_1_y - m_TouchPoint_2_y;
				m_CurLenth = (float) Math.sqrt(x * x + y * y);
				SynDeskShareView.this.invalidate();
			}
		}
		
		/**
		 * Commits the live, capped scale so the next pinch multiplies from it, and arms the
		 * one-finger re-anchor in onTouchEvent.
		 */
		public void twoPointTouchUp(MotionEvent event) {
			if(event.getPointerCount() == 2) {
				m_isTowPoint_ToOnePoint = true;
				m_currentScale = getPageFitScale();
				m_isPinching = false;
			}
		}
		
	}
	
}
