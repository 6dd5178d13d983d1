/*
 * Holds one pen shape as a list of integer points plus a shape type, and lets the document draw
 * it, hit-test it against a rectangle, drag it and send it over a byte stream. draw picks a
 * renderer from m_slType. Each renderer needs an exact point count and draws nothing otherwise.
 * Selection handles are small squares of half-size smRect, filled in a fixed blue, drawn when the
 * inherited m_bSelected is set. encode chooses zlib compression from the point count, and decode
 * follows the flag it reads back, rebuilding m_Points from scratch.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pelbezo.common.zlib;
import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;

public class SmartObj extends PenObj {
	private final int CSmartObj_VERSION = 1;
    /**
     * Meaning depends on m_slType: the SL_NULL polyline uses every point; straight line and arrow
     * use two endpoints; triangle three vertices; square four corners in drawing order; ellipse
     * and arc use two positional points plus a third whose x alone is a size.
     */
    private ArrayList<Point> m_Points;  //点坐标阵列
    /**
     * Written as the first byte after the superclass data in encode; decode reads that byte and
     * discards it, so this stays 1.
     */
    private byte m_bPenVer; //protocol version
    private boolean IsCreateUser;
    /**
     * Recomputed on every encode and overwritten by the flag read in decode.
     */
    private boolean m_bZlib;
    /**
     * True after construction or decode, false once encode has run.
     */
    private boolean m_bNewUpdate;
	/**
	 * Values stored in m_slType and sent as an int; draw, hit-testing and dragging all branch on
	 * them.
	 */
	public static final int SL_NULL = 0;  //用于兼容旧协议
	public static final int SL_HLTH_STRAIGHT = 1;//直线
	public static final int SL_HLTH_TRIANGLE = 2;//三角形
	public static final int SL_HLTH_SQUARE = 3;  //规则的四边形
	public static final int SL_HLTH_ELLIPSE = 4; //椭圆
	public static final int SL_HLTH_ARC = 5;	 //圆弧
	public static final int SL_HLTH_ARROW = 6;   //箭头
	private int m_slType;
	
	/**
	 * Used by drawEllipse to treat a zero horizontal span as vertical; since coordinates are ints
	 * this means dx is exactly 0.
	 */
	public static float Epsilon = (float) (1.0e-6);
	/**
	 * Float approximation used in the arc angle math; drawEllipse converts to degrees with its own
	 * double literal instead.
	 */
	public static float PI = (float) 3.1415927;

	/**
	 * Starts with no points and SL_NULL, so draw produces nothing until points are added or decode
	 * fills them.
	 */
	public SmartObj()
	{
		super();
		m_Points = new ArrayList<Point>();
		m_bPenVer = 1;
		IsCreateUser = false;
		m_wPenObjType = 0x0071;
		m_bZlib = false;
		m_bNewUpdate = true;
		m_slType = SL_NULL;
	}
	
	/**
	 * Both preview and selection-preview hooks return false without drawing anything.
	 */
	@Override
	public boolean drawPreobj(float x, float y, int mode) {
		return false;
	}

	@Override
	public boolean drawSelectobj(float x, float y, int mode) {
		return false;
	}

	/**
	 * Resets the inherited paint on every call to pen style 0 and stroke width 2, so earlier paint
	 * changes do not carry over; a type outside 0..6 draws nothing.
	 */
	@Override
	public void draw(RemoteDocument pCurrDoc, Canvas mCanvas) {
        //初始化画笔属性
	    {
	    	m_bPenStyle = 0x00;
	    	resetPaint();
	    	getPaint().setStrokeWidth(2);
	    }	    
	    
	    if (m_slType == SL_NULL)
	    {
	        drawLines(mCanvas); //在兼容模式下，与Lines的画法相同	        	        	        
	    }
	    else if (m_slType == SL_HLTH_STRAIGHT)
	    {
	        drawStraight(mCanvas);	        
	    }
	    else if (m_slType == SL_HLTH_TRIANGLE)
	    {
	    	drawTriangle(mCanvas);	        
	    }
	    else if (m_slType == SL_HLTH_SQUARE)
	    {
	    	drawSquare(mCanvas);	        
	    }
	    else if (m_slType == SL_HLTH_ELLIPSE)
	    {
	    	drawEllipse(mCanvas);	        
	    }
	    else if (m_slType == SL_HLTH_ARC)
	    {
	    	drawArc(mCanvas);	        
	    }
	    else if (m_slType == SL_HLTH_ARROW)
	    {
	    	drawArrow(mCanvas);	        
	    }
	}

	/**
	 * Draws the points as one connected path. A single point becomes a zero-length segment drawn
	 * with the shared paint, and the method returns before drawing any selection handles.
	 */
	private void drawLines(Canvas canvas)
	{
		// Each renderer copies the paint, so switching the copy to blue fill for handles leaves
		// the shared paint unchanged.
		Paint mPaint = new Paint(getPaint()); //构造一新画笔
		Path mPath = new Path();
		int nCount = m_Points.size();
		if(nCount == 0)
			return;
		// 如果点数为0，直接返回；
		// 如果为1，就从点画一条直线到同一点，相当于画一个点；
		Point xypoint = m_Points.get(0);
		if (nCount == 1)
		{
			mPath.moveTo(xypoint.x, xypoint.y);// 把屏幕起点移动到画笔的起点
			mPath.lineTo(xypoint.x, xypoint.y);
			// 画一段长度为零的线，相当于画一个点
			canvas.drawPath(mPath, getPaint());
			return;
		}
		
		if (nCount > 1)
		{
			mPath.moveTo(xypoint.x, xypoint.y);// 把屏幕起点移动到画笔的起点
			for (int n = 1; n < nCount; n++)
			{
				Point xypoint1 = m_Points.get(n);
				mPath.lineTo(xypoint1.x, xypoint1.y);				
			}
			canvas.drawPath(mPath, mPaint);
		}
		if (m_bSelected)
		{
			Path mp = new Path();
			Point point = m_Points.get(0);				
			// Puts a handle on every fourth point from index 0, stopping before the last; with 10
			// points handles go on 0, 4 and 8, and the next step adds 9.
			for (int i = 0; i < m_Points.size() - 1; i++)
			{
				if (i%4 == 0)
				{
					point = m_Points.get(i);
					RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
					mp.addRect(ltRect, Path.Direction.CW);					
				}
			}
			//画出终点图案
			point = m_Points.get(nCount-1);
			RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
			mp.addRect(ltRect, Path.Direction.CW);
			
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(mp, mPaint);
	    }
	}

	/**
	 * Requires exactly two points; the loop below runs once, so it is a single segment from point
	 * 0 to point 1.
	 */
	private void drawStraight(Canvas canvas)
	{
		if (m_Points.size() != 2)
	    	return;

	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();
	    Point xypoint = m_Points.get(0);
		mPath.moveTo(xypoint.x, xypoint.y);// 把屏幕起点移动到画笔的起点
		for (int n = 1;n < 2;n++ )// 从第2点开始到最后一点都是连续的线
		{
			Point xypoint1 = m_Points.get(n);
			mPath.lineTo(xypoint1.x, xypoint1.y);				
		}
		canvas.drawPath(mPath, mPaint);
		if (m_bSelected)
		{
			Path mp = new Path();
			for (int i = 0; i < 2; i++)
			{
				Point point = m_Points.get(i);
				RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
				mp.addRect(ltRect, Path.Direction.CW);					
			}
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp, mPaint);
		}		
	}
	/**
	 * Draws the shaft from point 0 to point 1, then a triangular head at point 1 with the same
	 * paint, so the head is filled only if the inherited paint style fills.
	 */
	private void drawArrow(Canvas canvas)
	{
		if (m_Points.size() != 2)
	    	return;

	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();
	    Point p1 = m_Points.get(0);	   
	    mPath.moveTo(p1.x, p1.y);
	    Point p2 = m_Points.get(1);
	    mPath.lineTo(p2.x, p2.y);
	    mPath.close();	    
		canvas.drawPath(mPath, mPaint);
		   
		//固定比例画箭头
	    int sx = p1.x;
		int sy = p1.y;
		int ex = p2.x;
		int ey = p2.y;
		// Head height 8 and half-base 3.5 give a half-angle atan(3.5/8) of about 0.412 rad and a
		// side length sqrt(76.25), about 8.73.
		double H = 8; //箭头高度
		double L = 3.5;//底边一半
		double awrad = Math.atan(L / H); //箭头角度
		double arraow_len = Math.sqrt(L * L + H * H);//箭头的长度
		
		// Rotates the shaft vector by plus and minus the half-angle and scales it to the side
		// length. For a shaft from (0,0) to (100,0) this gives (8, 3.5) and (8, -3.5), so the base
		// corners are (92, -3.5) and (92, 3.5), truncated toward zero to (92, -3) and (92, 3).
		double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
		double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
		double x_3 = ex - arrXY_1[0]; // (x3,y3)是第一端点
		double y_3 = ey - arrXY_1[1];
		double x_4 = ex - arrXY_2[0]; // (x4,y4)是第二端点
		double y_4 = ey- arrXY_2[1];
		int x3 = new Double(x_3).intValue();
		int y3 = new Double(y_3).intValue();
		int x4 = new Double(x_4).intValue();
		int y4 = new Double(y_4).intValue();

		Path triangle = new Path();
		triangle.moveTo(ex, ey);
		triangle.lineTo(x3, y3);
		triangle.lineTo(x4, y4);
		triangle.close();
		canvas.drawPath(triangle, mPaint);
		
		if (m_bSelected)
		{
			Path mp = new Path();
			for (int i = 0; i < 2; i++)
			{
				Point point = m_Points.get(i);
				RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
				mp.addRect(ltRect, Path.Direction.CW);					
			}
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp, mPaint);
		}		
	}
	/**
	 * Rotates (px, py) by ang radians using the 2D rotation formulas and returns a new two-element
	 * array. With isChLen the result is rescaled to newLen; a zero input vector then divides 0 by
	 * 0 and gives NaN components.
	 */
	public double[] rotateVec(int px, int py, double ang,
			boolean isChLen, double newLen) {
		double[] mathstr = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
		double vx = px * Math.cos(ang) - py * Math.sin(ang);

		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;

			vy = vy / d * newLen;
		}
		mathstr[0] = vx;
		mathstr[1] = vy;
		return mathstr;
	}

	/**
	 * Requires exactly three points and closes the outline with an explicit line back to point 0
	 * rather than Path.close.
	 */
	private void drawTriangle(Canvas canvas)
	{
		if (m_Points.size() != 3)
	    	return;

	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();
	    Point xypoint = m_Points.get(0);
		mPath.moveTo(xypoint.x, xypoint.y);// 把屏幕起点移动到画笔的起点
		for (int n = 1;n < 3;n++ )// 从第2点开始到最后一点都是连续的线
		{
			Point xypoint1 = m_Points.get(n);
			mPath.lineTo(xypoint1.x, xypoint1.y);				
		}
		Point xypoint1 = m_Points.get(0);
		mPath.lineTo(xypoint1.x, xypoint1.y);
				
		canvas.drawPath(mPath, mPaint);
		if (m_bSelected)
		{
			Path mp = new Path();
			for (int i = 0; i < 3; i++)
			{
				Point point = m_Points.get(i);
				RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
				mp.addRect(ltRect, Path.Direction.CW);					
			}
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp, mPaint);
		}		
	}

	/**
	 * Points 0 and 1 are the ends of one axis: rx is half their distance and the centre is their
	 * midpoint. The x of point 2 is the other semi-axis; its y is ignored. Example: (0,0),
	 * (100,100) and x 20 give an angle of 45 degrees, centre (50,50), rx about 70.71, and an oval
	 * rect of (-20.71, 30, 120.71, 70) drawn on a canvas rotated 45 degrees about the centre.
	 */
	private void drawEllipse(Canvas canvas)
	{
		if (m_Points.size() != 3)
	    	return;
	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();
		
		Point v1 = new Point(), v2 = new Point();

		v1.x = m_Points.get(0).x;
		v1.y = m_Points.get(0).y;
		
		v2.x = m_Points.get(1).x;
		v2.y = m_Points.get(1).y;
		
		double dx = v2.x - v1.x;
		double dy = v2.y - v1.y;
		double rangle;
		
		// atan of dy/dx lies between -90 and 90 degrees, so swapping points 0 and 1 gives the same
		// ellipse; a vertical axis is handled here to avoid dividing by zero.
		if (Math.abs(dx) < Epsilon)
			rangle = PI / 2;
		else 
			rangle = Math.atan(dy / dx);
		
		double ox= ((v1.x + v2.x) / 2.0f);
		double oy = ((v1.y + v2.y) / 2.0f);
		
		//画图之前先进行坐标转化，假设椭圆时是中心在原点，轴与X轴平行求得的
		
		double rx = (Math.sqrt((v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y)) / 2.0);
		double ry = m_Points.get(2).x;		
		
  		// Rotating the canvas lets an axis-aligned oval stand in for the tilted one; restore
  		// undoes the rotation so later drawing is unaffected.
  		canvas.save();
  		canvas.rotate((float) (180.0 * rangle / 3.141592653589), (float)ox, (float)oy); //对画布进行旋转
		RectF rc = new RectF((float)(ox - rx),(float)(oy -ry),(float)(ox + rx),(float)(oy + ry));
		mPath.addOval(rc, Path.Direction.CW);		
		canvas.drawPath(mPath, mPaint);
		canvas.restore();
		if (m_bSelected)
		{
			Path mp = new Path();
			Point point = new Point();
			// The same rotation is applied again because the first restore removed it, so the four
			// handles at the axis ends follow the tilt.
			canvas.save();
			canvas.rotate((float) (180.0 * rangle / 3.141592653589), (float)ox, (float)oy); //对画布进行旋转
			point.x=  (int)(ox - rx);
			point.y = (int)(oy);
			RectF lRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
			mp.addRect(lRect, Path.Direction.CW);	
			point.x=  (int)(ox);
			point.y = (int)(oy - ry);
			RectF tRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
			mp.addRect(tRect, Path.Direction.CW);
			point.x= (int)(ox + rx);
			point.y = (int)(oy);
			RectF rRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
			mp.addRect(rRect, Path.Direction.CW);
			point.x=  (int)(ox);
			point.y = (int)(oy + ry);
			RectF bRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
			mp.addRect(bRect, Path.Direction.CW);
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp,mPaint );	
			canvas.restore();
		}
	}

	/**
	 * Points 0 and 1 are the chord ends, and the x of point 2 is a signed height h. bulge = h /
	 * half-chord, the central angle is 4·atan(|bulge|), R = half-chord / sin(angle/2), and len = R
	 * − |bulge|·half-chord is the distance from the chord midpoint to the centre. Example: chord
	 * (0,0)–(100,0) with h = 50 gives bulge 1, angle π, R 50, len 0, so the centre is (50,0).
	 */
	private void drawArc(Canvas canvas)
	{		
		if (m_Points.size() != 3)
	    	return;
		
	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();	   
	    
	    double x1 = m_Points.get(0).x;
		double x2 = m_Points.get(1).x;
		double y1 = m_Points.get(0).y;
		double y2 = m_Points.get(1).y;
				
		PointF v1 = new PointF(), v2 = new PointF(), vc = new PointF(), vx = new PointF(), vl = new PointF(), vr = new PointF(), vo = new PointF();
		v1.x = (float) x1;
		v1.y = (float) y1;
		v2.x = (float) x2;
		v2.y = (float) y2;
		vc.x = (v2.x + v1.x) / 2.0f;
		vc.y = (v2.y + v1.y) / 2.0f;
		double dSE = Math.sqrt((v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y));

		double bulge = (2 * m_Points.get(2).x / dSE); //dSE也是弦宽
		vx.x = v2.x - v1.x;
		vx.y = v2.y - v1.y;
		double d = Math.sqrt(vx.x * vx.x + vx.y * vx.y) / 2.0f;
		double aex = 4.0f * Math.atan(Math.abs(bulge)); //圆弧所对的圆心角
		double R = (d / Math.sin(0.5f * aex));
		double len = R - Math.abs(bulge) * d;
		// vl and vr are unit perpendiculars to the chord; for a chord along +x, vl is (0,1) and vr
		// is (0,-1). getPDir may zero vx, but vx is overwritten further down before reuse.
		getPDir(vx, vl, vr);
		// The sign of h picks the side of the chord on which the centre lies.
		if (bulge < 0) //点的记录顺序不同
		{
			vo.x = (float) (vc.x + (vr.x) * len);
			vo.y = (float) (vc.y + (vr.y) * len);
		} else {
			vo.x = (float) (vc.x + (vl.x) * len);
			vo.y = (float) (vc.y + (vl.y) * len);
		}
		
		double xc = vo.x;
		double yc = vo.y;
		
		double r = (float) R;
		double x3 = xc-r;
		double y3 = yc-r;
		double x4 = xc+r;
		double y4 = yc+r;
		int left = (int) x3;
		int top = (int) y3;
		int right = (int) x4;
		int bottom = (int) y4;
		int xStart = (int) x1;
		int yStart = (int) y1;		
		int xEnd = (int) x2;
		int yEnd = (int) y2;
		
		PointF vs = new PointF(), ve = new PointF(), vecX = new PointF(), vecS = new PointF(), vecE = new PointF();
		vs.x = xStart;
		vs.y = yStart;
		ve.x = xEnd;
		ve.y = yEnd;
		vx.x = (float) (vo.x + r);
		vx.y = vo.y;
		vecX.x = (vx.x - vo.x);
		vecX.y = (vx.y - vo.y);
		vecS.x = (vs.x - vo.x);
		vecS.y = (vs.y - vo.y);
		vecE.x = (ve.x - vo.x);
		vecE.y = (ve.y - vo.y);
		// getAngle returns only 0..π. Points at or above the centre on screen are mapped to 2π
		// minus that value, which gives clockwise screen angles as used by Path.addArc. In the
		// example, start (0,0) becomes π and end (100,0) becomes 2π.
		double startRad = getAngle(vecX, vecS);
		double endRad = getAngle(vecX, vecE);
		if (vs.y <= vo.y) {
			startRad = 2.0f * PI - startRad;
		}
		if (ve.y <= vo.y) //需要判断象限
		{
			endRad = 2.0f * PI - endRad;
		}
		// A negative bulge swaps the ends so the clockwise sweep runs from the other end and bends
		// to the other side.
		if (bulge < 0) {
			double t = startRad;
			startRad = endRad;
			endRad = t;
		}
		double dAngle;
		// When the end angle is below the start angle, 2π is added so the sweep stays positive;
		// the example gives a start of 180 degrees and a sweep of 180 degrees, passing through
		// (50,-50).
		if (endRad >= startRad) {
			dAngle = endRad - startRad;
		}
		else {
			dAngle = 2.0f * PI + endRad - startRad;
		}
		
		double startAngle = 180.0 * startRad / PI;//开始角度
		double sweepAngle = 180.0 * dAngle / PI; //扫描角度
		
		RectF oval = new RectF(left,top,right,bottom);
		mPath.addArc(oval, (float) startAngle, (float) sweepAngle);
		canvas.drawPath(mPath, mPaint);
		if (m_bSelected)
		{
			Path mp = new Path();
			Point point = new Point();
			canvas.save();
			for (int i = 0; i < 2; i++)
			{
				RectF bRect = new RectF(m_Points.get(i).x-smRect,m_Points.get(i).y-smRect,m_Points.get(i).x+smRect,m_Points.get(i).y+smRect); 							
				mp.addRect(bRect, Path.Direction.CW);				
			}
			//画出bulge点
			PointF revc = new PointF();
			// R − len equals |bulge|·half-chord, so the third handle sits on the arc opposite the
			// centre. In the example it lands at (50,-50), the arc's midpoint.
			if (Math.sin(0.5f * aex) >= 0) { //这时圆心在弦CC1的右边
				if (bulge < 0) {
					revc.x = (float) (vc.x + (vl.x) * (R-len));
					revc.y = (float) (vc.y + (vl.y) * (R-len));
				}
				else {
					revc.x = (float) (vc.x + (vr.x) * (R-len));
					revc.y = (float) (vc.y + (vr.y) * (R-len));
				}
			}
			else { //这时圆心在弦CC1的左边
				if (Math.sin(0.5f * aex) < 0) {
					if (bulge < 0) {
						revc.x = (float) (vc.x + (vr.x) * (R+len));
						revc.y = (float) (vc.y + (vr.y) * (R+len));
					}
					else {
						revc.x = (float) (vc.x + (vl.x) * (R+len));
						revc.y = (float) (vc.y + (vl.y) * (R+len));
					}
				}
			}
			
			RectF bRect = new RectF(revc.x-smRect,revc.y-smRect,revc.x+smRect,revc.y+smRect); 							
			mp.addRect(bRect, Path.Direction.CW);				
						
			//画完所有的小矩形框，刷给出的笔刷
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp,mPaint );	
			canvas.restore();
		}	
	}

	/**
	 * Requires exactly four points and draws them as a closed outline in list order, whatever
	 * their shape.
	 */
	private void drawSquare(Canvas canvas)
	{		
		if (m_Points.size() != 4)
	    	return;

	    Paint mPaint = new Paint(getPaint()); //构造一新画笔
	    Path mPath = new Path();
	    Point xypoint = m_Points.get(0);
		mPath.moveTo(xypoint.x, xypoint.y);// 把屏幕起点移动到画笔的起点
		for (int n = 1;n < 4;n++ )// 从第2点开始到最后一点都是连续的线
		{
			Point xypoint1 = m_Points.get(n);
			mPath.lineTo(xypoint1.x, xypoint1.y);				
		}
		Point xypoint1 = m_Points.get(0);
		mPath.lineTo(xypoint1.x, xypoint1.y);
				
		canvas.drawPath(mPath, mPaint);
		if (m_bSelected)
		{
			Path mp = new Path();
			for (int i = 0; i < 4; i++)
			{
				Point point = m_Points.get(i);
				RectF ltRect = new RectF(point.x-smRect,point.y-smRect,point.x+smRect,point.y+smRect); 
				mp.addRect(ltRect, Path.Direction.CW);					
			}
			mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
			mPaint.setStyle(Paint.Style.FILL);				
			canvas.drawPath(mp, mPaint);
		}		
	}

	public double magnitude(PointF v)  //求向量的模
	{
		return Math.sqrt(v.x * v.x + v.y * v.y);
	}

	/**
	 * Returns the angle in radians, 0..π, between two vectors from their dot product. It yields
	 * π/2 when either vector has near-zero length and clamps rounding that pushes the cosine past
	 * ±1. For example, (1,0) and (0,1) give π/2.
	 */
	double getAngle(PointF v1, PointF v2) //求两个向量夹角的弧度
	{
		double len1 = Math.sqrt(v1.x * v1.x * 1.0 + v1.y * v1.y * 1.0);
		double len2 = Math.sqrt(v2.x * v2.x * 1.0 + v2.y * v2.y * 1.0);
		double r = v1.x * v2.x + v1.y * v2.y;
		double angle;
		double val = len1 * len2;
		if (Math.abs(val) < 1.0e-6) {
			angle = (PI / 2.0);
		}
		else {
			double cos = r / val;
			if (cos > 1.0) {
				angle = 0.0f;
			}
			else {
				if (cos < -1.0)
					angle = PI;
				else
					angle = Math.acos(cos);
			}
		}
		return angle;
	}

	/**
	 * Returns a new vector; a zero-length input gives (0,0) instead of dividing by zero.
	 */
	public PointF normalize(PointF v) //对向量进行归一化处理
	{
		double len = magnitude(v);
		PointF nor = new PointF();
		nor.x = 0;
		nor.y = 0;
		if (len != 0)
		{
			nor.x = (float) (v.x / len);
			nor.y = (float) (v.y / len);
		}
		return nor;
	}

	/**
	 * Only the 2×2 rotation part of each matrix is used, since the last rows add zero. For a unit
	 * vector u, outputV1 is (−u.y, u.x) and outputV2 is (u.y, −u.x); (1,0) gives (0,1) and (0,−1).
	 * A near-zero input is zeroed in place, so the caller's vector changes and both outputs become
	 * zero.
	 */
	void getPDir(PointF inputV, PointF outputV1, PointF outputV2) //求向量的左右两个垂直方向
	{
		if (magnitude(inputV) < 1.0e-6) {
			inputV.x = 0;
			inputV.y = 0;
		}
		PointF unit = normalize(inputV);		
		//变换向量1
	    
	    float[][] rotA = new float[4][4];
	    
		rotA[0][0] = rotA[1][1] = rotA[2][2] = rotA[3][3] = 1.0f;
		rotA[0][1] = rotA[0][2] = rotA[0][3] = 0.0f;
		rotA[1][0] = rotA[1][2] = rotA[1][3] = 0.0f;
		rotA[2][0] = rotA[2][1] = rotA[2][3] = 0.0f;
		rotA[3][0] = rotA[3][1] = rotA[3][2] = 0.0f;
		rotA[0][0] = (float) Math.cos(PI / 2);
		rotA[0][1] = (float) Math.sin(PI / 2);
		rotA[1][0] = -(float) Math.sin(PI / 2);
		rotA[1][1] = (float) Math.cos(PI / 2);		
		outputV1.x = unit.x * rotA[0][0] + unit.y * rotA[1][0] + rotA[3][0];
		outputV1.y = unit.x * rotA[0][1] + unit.y * rotA[1][1] + rotA[3][1];

		//变换向量2
	    
	    float[][] rotB = new float[4][4];
		
		rotB[0][0] = rotB[1][1] = rotB[2][2] = rotB[3][3] = 1.0f;
		rotB[0][1] = rotB[0][2] = rotB[0][3] = 0.0f;
		rotB[1][0] = rotB[1][2] = rotB[1][3] = 0.0f;
		rotB[2][0] = rotB[2][1] = rotB[2][3] = 0.0f;
		rotB[3][0] = rotB[3][1] = rotB[3][2] = 0.0f;
		rotB[0][0] = (float) Math.cos(-PI / 2);
		rotB[0][1] = (float) Math.sin(-PI / 2);
		rotB[1][0] = -(float) Math.sin(-PI / 2);
		rotB[1][1] = (float) Math.cos(-PI / 2);		
		outputV2.x = unit.x * rotB[0][0] + unit.y * rotB[1][0] + rotB[3][0];
		outputV2.y = unit.x * rotB[0][1] + unit.y * rotB[1][1] + rotB[3][1];
	}
	
	/**
	 * This class reports no hit for a single point; testInRange below does the same.
	 */
	@Override
	public boolean pudgexy(float x, float y) {
		return false;
	}

	@Override
	public boolean testInRange(float x, float y) {
		return false;
	}

	/**
	 * With bNeedSelectAll, every checked point must lie in rect; without it, one is enough. For
	 * SL_NULL with an empty point list, the first case returns true and the second false.
	 * RectF.contains excludes the right and bottom edges.
	 */
	@Override
	public boolean isInRegion(RectF rect, boolean bNeedSelectAll) {
		//判断此对象是否在 rect 所表示的区域之内
		boolean bFound= false;        
		if (m_slType == SL_NULL)
		{
			if (bNeedSelectAll)
			{
				for (int i = 0; i < m_Points.size(); i++)
				{
					Point point = m_Points.get(i);
					if(!rect.contains(point.x, point.y))
					{
						bFound = false;
						return bFound;
					}
				}	
				bFound = true;
			}
			else
			{
				for (int i = 0; i < m_Points.size(); i++)
				{
					Point point = m_Points.get(i);
					if(rect.contains(point.x, point.y))
					{
						bFound = true;
						return bFound;
					}
				}
				bFound = false;
			}
		}	
		else
		{
			bFound =__CGAL_iCal_PickingRegion(rect, bNeedSelectAll);
		}		
		
		return bFound;
	}
	
	/**
	 * Straight, ellipse, arc and arrow check only points 0 and 1, because the ellipse and arc keep
	 * a size, not a position, in point 2. Triangle checks three points and square four. Any other
	 * type returns false. A list shorter than the count checked makes get throw
	 * IndexOutOfBoundsException.
	 */
	private boolean __CGAL_iCal_PickingRegion(RectF rect,boolean bNeedSelectAll)
	{
		boolean bFound = false;
		if (bNeedSelectAll)
		{
			if ((SL_HLTH_STRAIGHT == m_slType)
				|| (SL_HLTH_ELLIPSE == m_slType) // 只判断前两点
				|| (SL_HLTH_ARC == m_slType)
				|| (SL_HLTH_ARROW == m_slType))
			{
				for (int i = 0; i < 2; i++)
				{
					Point point = m_Points.get(i);
					if(!rect.contains(point.x, point.y))
					{
						bFound = false;
						return bFound;
					}
				}
				bFound = true;
			}
			else if (SL_HLTH_TRIANGLE == m_slType)
			{
				for (int i = 0; i < 3; i++)
				{
					Point point = m_Points.get(i);
					if(!rect.contains(point.x, point.y))
					{
						bFound = false;
						return bFound;
					}
				}
				bFound = true;
			}
			else if (SL_HLTH_SQUARE == m_slType)
			{
				for (int i = 0; i < 4; i++)
				{
					Point point = m_Points.get(i);
					if(!rect.contains(point.x, point.y))
					{
						bFound = false;
						return bFound;
					}
				}
				bFound = true;
			}
		}
		else
		{
			if ((SL_HLTH_STRAIGHT == m_slType)
				|| (SL_HLTH_ELLIPSE == m_slType) // 只判断前两点
				|| (SL_HLTH_ARC == m_slType)
				|| (SL_HLTH_ARROW == m_slType))
			{
				for (int i = 0; i < 2; i++)
				{
					Point point = m_Points.get(i);
					if(rect.contains(point.x, point.y))
					{
						bFound = true;
						return bFound;
					}
				}
				bFound = false;
			}
			else if (SL_HLTH_TRIANGLE == m_slType)
			{
				for (int i = 0; i < 3; i++)
				{
					Point point = m_Points.get(i);
					if(rect.contains(point.x, point.y))
					{
						bFound = true;
						return bFound;
					}
				}
				bFound = false;
			}
			else if (SL_HLTH_SQUARE == m_slType)
			{
				for (int i = 0; i < 4; i++)
				{
					Point point = m_Points.get(i);
					if(rect.contains(point.x, point.y))
					{
						bFound = true;
						return bFound;
					}
				}
				bFound = false;
			}
		}		
		return bFound;
	}


	/**
	 * Region-based selection is not matched by this class.
	 */
	@Override
	public boolean isInRegion(Region rg, boolean bNeedSelectAll) {
		return false;
	}

	/**
	 * Offsets are cast to int, truncating toward zero, so a drag of 2.7 moves by 2 and one of −0.5
	 * does not move. Points are changed in place.
	 */
	@Override
	public void dragObject(float x, float y) {
    	if (m_slType == SL_NULL) 
    	{
    		for (int i = 0; i < m_Points.size(); i++) 
    		{
    			Point point = m_Points.get(i);
    			point.offset((int)x, (int)y);
    		}
    	}
    	else
    	{
    		__CGAL_iCal_DragObj((int)x,(int)y);
    	}
	}
	
	/**
	 * Straight, triangle and square shift every point. Ellipse, arc and arrow shift only the first
	 * two, leaving the size stored in a third point untouched. With fewer than two points those
	 * shapes are left as they are.
	 */
	private void __CGAL_iCal_DragObj(int iPointX,int iPointY)
	{
		//拖动工具
		if ((m_slType == SL_HLTH_STRAIGHT)
			|| (m_slType == SL_HLTH_TRIANGLE)
			|| (m_slType == SL_HLTH_SQUARE))
		{
			for (int i = 0; i < m_Points.size(); i++)
			{
				m_Points.get(i).x += iPointX;
				m_Points.get(i)	.y += iPointY;
			}
		}
		else if ((m_slType == SL_HLTH_ELLIPSE) || (m_slType == SL_HLTH_ARC))
		{						
			if (m_Points.size() >= 2)
			{
				for (int i = 0; i < 2; i++)//只对前两点有效，用于确定整体移动
				{
					m_Points.get(i).x += iPointX;
					m_Points.get(i).y += iPointY;
				}
			}
		}
		else if (m_slType == SL_HLTH_ARROW)
		{
			if (m_Points.size() >= 2)
			{
				for (int i = 0; i < 2; i++)//只对前两点有效，用于确定整体移动
				{
					m_Points.get(i).x += iPointX;
					m_Points.get(i).y += iPointY;
				}
			}
		}
	}	

	/**
	 * Class name string reported for this pen object type.
	 */
	@Override
	public String className()
    {
		return "CSmartObj";
    }
	
	/**
	 * Reads, after the superclass fields: a version byte (discarded), an int type, and a
	 * compression flag. If compressed, it reads an int uncompressed length (ignored), an int
	 * compressed length and that many bytes, which inflate to an int count plus count (short x,
	 * short y) pairs. Otherwise the count and pairs follow inline. Shorts limit coordinates to
	 * −32768..32767.
	 */
	@Override
	public void decode(VPByteStream dis) throws IOException {
		super.decode(dis);
		int nCompressedLen = 0;
		// Clearing first stops a decode from appending to old points; if a read throws, the list
		// keeps whatever was added before the failure.
		m_Points.clear();
		dis.readByte(); //协议版本
		m_slType = dis.readInt();
		m_bZlib = dis.readBoolean();
		if(m_bZlib)
		{
			dis.readInt(); //未压缩长度
			nCompressedLen = dis.readInt();
            byte[] arCompressData = readCompressedData(dis, nCompressedLen);
    		byte[] lpUnCompress = zlib.decompress(arCompressData);
    		ByteArrayInputStream is = new ByteArrayInputStream(lpUnCompress);
    		VPByteStreamImpl ledis = new VPByteStreamImpl(is);
    		int size = ledis.readInt();
			for (int i = 0; i < size; i++)
			{
				Point point = new Point();
				point.x = ledis.readShort();
				point.y = ledis.readShort();		
				m_Points.add(point);
			}
		}
		else
		{
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				Point point = new Point();
				point.x = dis.readShort();
				point.y = dis.readShort();
				m_Points.add(point);
			}
		}
		
		m_bNewUpdate = true;   	
	}

	/**
	 * Rejects a negative length, then reads in chunks of at most 8192 bytes, so memory grows with
	 * the bytes actually read rather than the declared length. 20000 reads as 8192, 8192, then a
	 * fresh 3616-byte chunk; 0 returns an empty array.
	 */
	private static byte[] readCompressedData(VPByteStream dis, int nLen) throws IOException {
		if (nLen < 0)
			throw new IOException("Invalid compressed length: " + nLen);
		ByteArrayOutputStream os = new ByteArrayOutputStream(Math.min(nLen, 8192));
		byte[] chunk = new byte[Math.min(nLen, 8192)];
		int nRemain = nLen;
		while (nRemain > 0) {
			int n = Math.min(nRemain, chunk.length);
			if (n != chunk.length)
				chunk = new byte[n];
			dis.readFully(chunk);
			os.write(chunk, 0, n);
			nRemain -= n;
		}
		return os.toByteArray();
	}

	/**
	 * Mirrors decode's layout. Compression is chosen only above 500 points. The uncompressed
	 * length written is 4 bytes of count plus 4 per point, so 600 points give 2404.
	 */
	@Override
	public void encode(VPByteStream dos) throws IOException {
		super.encode(dos);
		m_bZlib = m_Points.size() > 500;
		dos.writeByte(m_bPenVer);
		dos.writeInt(m_slType);
		dos.writeBoolean(m_bZlib);
		if (!m_bZlib)
		{
			dos.writeInt(m_Points.size());
			for (int i = 0; i < m_Points.size(); i++)
			{
				dos.writeShort(m_Points.get(i).x);
				dos.writeShort(m_Points.get(i).y);
			}

		}
		else
		{
			int upCompressLen = m_Points.size() * 4 + 4;
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	    	VPByteStreamImpl arUnCompressData = new VPByteStreamImpl(os);
	    	arUnCompressData.writeInt(m_Points.size());
			for (int i = 0; i < m_Points.size(); i++)
			{
				arUnCompressData.writeShort(m_Points.get(i).x);
				arUnCompressData.writeShort(m_Points.get(i).y);
			}
			byte[] pZipBuffer = zlib.compress(os.toByteArray());
			dos.writeInt(upCompressLen);
			dos.writeInt(pZipBuffer.length);
			dos.write(pZipBuffer);
		}
		// Marks the object as sent; decode sets the flag back to true.
		m_bNewUpdate = false;		
	}
	
}
