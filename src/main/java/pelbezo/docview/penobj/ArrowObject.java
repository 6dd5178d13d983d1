/*
 * Models an arrow as one line segment from (iStartX, iStartY) to (iEndX, iEndY), with a two-stroke
 * head at the end point. drawPreobj sets the segment while it is first dragged out. pudgexy and
 * testInRange hit-test a touch and record in doSign which part was hit. drawSelectobj then uses
 * doSign to move the start, the end or the whole line. encode and decode write and read the
 * segment as four 16-bit coordinates after the base PenObj data.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import java.io.IOException;

import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;

public class ArrowObject extends PenObj {
	/**
	 * Written by encode as the version byte; decode reads the arrow-type byte only when the
	 * version is above 1, so this value of 2 makes every encoded arrow carry its type.
	 */
	private static final int CArrowObject_VERSION = 2;
	/**
	 * Hit-test tolerance in canvas units, used both to widen the bounding box and as the maximum
	 * distance from the line.
	 */
	private double mindis = 5;
	private byte m_bArrowType;
	private byte m_bPenVer;
	
	public ArrowObject()
	{	
		m_wPenObjType = 106;	
		m_bArrowType = 1;	
		m_bPenVer = CArrowObject_VERSION;	
	}

	public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
	 {
		resetPaint();
		Paint mPaint = new Paint(getPaint());
		// The shaft is always drawn, but the head only when the segment is at least 14 units long,
		// so very short arrows show as plain lines.
		mCanvas.drawLine(iStartX, iStartY, iEndX, iEndY, mPaint);
		double lengthxy = Math.sqrt((iStartX - iEndX) * (iStartX - iEndX)
				+ (iEndY - iStartY) * (iEndY - iStartY));
		if(!(lengthxy < 14)){
			// atan only returns angles between -90 and 90 degrees, so the branch on which end lies
			// further left flips the sign of the offsets, keeping both barbs pointing back toward
			// the start.
			double atana1 = Math.atan((iEndY - iStartY) / (iEndX - iStartX)) * 180.0 / Math.PI;
			if (iStartX > iEndX) {
				double a1 = (70.0 - atana1) * Math.PI / 180.0;
				// Each barb is 16 units long, measured from the end point.
				double epx1 = iEndX + 16 * Math.sin(a1);
				double epy1 = iEndY + 16 * Math.cos(a1);
				double a2 = (atana1 - 20.0) * Math.PI / 180.0;
				double epx2 = iEndX + 16 * Math.cos(a2);
				double epy2 = iEndY + 16 * Math.sin(a2);
				mCanvas.drawLine(iEndX, iEndY, (float) epx1, (float) epy1, mPaint);
				mCanvas.drawLine(iEndX, iEndY, (float) epx2, (float) epy2, mPaint);
			} else {
				double a1 = (70.0 - atana1) * Math.PI / 180.0;
				double epx1 = iEndX - 16 * Math.sin(a1);
				double epy1 = iEndY - 16 * Math.cos(a1);
				double a2 = (atana1 - 20.0) * Math.PI / 180.0;
				double epx2 = iEndX - 16 * Math.cos(a2);
				double epy2 = iEndY - 16 * Math.sin(a2);
				mCanvas.drawLine(iEndX, iEndY, (float) epx1, (float) epy1, mPaint);
				mCanvas.drawLine(iEndX, iEndY, (float) epx2, (float) epy2, mPaint);
			}
		}
		// Selected arrows get a filled square of half-width smRect at each end, marking the two
		// drag handles.
		if(m_bSelected){
			RectF rectS = new RectF(iStartX - smRect, iStartY - smRect, 
									iStartX + smRect, iStartY + smRect);
			RectF rectE = new RectF(iEndX - smRect, iEndY - smRect, 
									iEndX + smRect, iEndY + smRect);
			mPaint.setColor(Color.argb(0xFF, 99, 154, 231));
			mPaint.setStyle(Paint.Style.FILL);
			Path mPath = new Path();
			mPath.addRect(rectE, Path.Direction.CW);
			mPath.addRect(rectS, Path.Direction.CW);
			mCanvas.drawPath(mPath, mPaint);
		}
	}

	public boolean testInRange(float pointx, float pointy)
	{
		boolean can = true;
		// Rejects points lying more than mindis beyond both endpoints on either axis, so the
		// distance test below only counts near the segment and not along its whole extended line.
		if (pointx - iStartX < -mindis && pointx - iEndX < -mindis) {
		 		can = false;
		}
		if (pointx - iStartX > mindis && pointx - iEndX > mindis) {
		 		can = false;
		}
		if (pointy - iStartY < -mindis && pointy - iEndY < -mindis) {
		 		can = false;
		}
		if (pointy - iStartY > mindis && pointy - iEndY > mindis) {
		 		can = false;
		}
		
		// Gives the perpendicular distance from the point to the line through both endpoints. For
		// a line from (0,0) to (10,0) and a point (5,3): |0*5 - 10*3 + 0 - 0| / 10 = 3, which is
		// under 5, so doSign becomes 10 (move whole line).
		double dis = Math.abs((double) (iEndY - iStartY) * pointx - (double) (iEndX - iStartX) * pointy
				+ (double) iEndX * iStartY - (double) iEndY * iStartX)
				/ Math.hypot(iEndX - iStartX, iEndY - iStartY);
		if(dis < mindis){
			doSign = 10;
		} else {
			can = false;
		}
		// The handle boxes are checked after the line test and override its result. The end handle
		// comes last, so it wins when both boxes overlap, as they do on a very short arrow.
		if(pointx < iStartX + smRect && pointx > iStartX - smRect 
				&& pointy < iStartY + smRect && pointy > iStartY - smRect) {
			can = true;
			doSign = 0;
		}
		if(pointx < iEndX + smRect && pointx > iEndX - smRect 
				&& pointy < iEndY + smRect && pointy > iEndY - smRect){
			can = true;
			doSign = 1;
		}
		return can;
	}
	
	/**
	 * Stores the touch point as the drag anchor before hit-testing, so a later move measures its
	 * delta from here.
	 */
	public boolean pudgexy(float sx, float sy){
		middlesavex = sx;
		middlesavey = sy;
		return testInRange(sx, sy);
	}
	
	/**
	 * ACTION_DOWN hit-tests and clears the selection on a miss. Each later event moves the part
	 * named by doSign (0 start, 1 end, 10 whole line) by the delta since the previous event.
	 */
	public boolean drawSelectobj(float px, float py, int action){
		float mx = 0;
		float my = 0;
		if(action == MotionEvent.ACTION_DOWN)
		{
			if(!testInRange(px, py))
			{
				m_bSelected = false;
				doSign = -1;
				return  false;
			}
			middlesavex = px;
			middlesavey = py;
		}
		else
		{
			mx = px - middlesavex;
			my = py - middlesavey;
			if(doSign == 0){
				iStartX = iStartX + mx;
				iStartY = iStartY + my;
			}
			if(doSign == 1){
				iEndX = iEndX + mx;
				iEndY = iEndY + my;
			}
			if(doSign == 10)
			{
				iStartX = iStartX + mx;
				iStartY = iStartY + my;
				iEndX = iEndX + mx;
				iEndY = iEndY + my;
			}
			middlesavex = px;
			middlesavey = py;
			// ACTION_UP still applies its final delta above, and only then ends the drag by
			// clearing doSign and the anchor.
			if(MotionEvent.ACTION_UP == action){
					doSign = -1;
					middlesavex = 0;
					middlesavey = 0;
			}	
		}
		return true;
	}
	
	/**
	 * While the arrow is being created, ACTION_DOWN collapses both ends onto the touch and every
	 * later event moves only the end, so the start stays where the finger went down.
	 */
	public boolean drawPreobj(float px, float py, int action){
		if(action == MotionEvent.ACTION_DOWN){
			iStartX = px;
			iStartY = py;
			iEndX = px;
			iEndY = py;
		}
		else{
			iEndX = px;
			iEndY = py;
		}
		return true;
	}
	
	public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
	{
		return isLineInRegion(rect, new PointF(iStartX, iStartY), new PointF(iEndX, iEndY), bNeedSelectAll);
	}

	public boolean isInRegion(Region rg, boolean bNeedSelectAll)
	{
		return isLineInRegion(rg, new PointF(iStartX, iStartY), new PointF(iEndX, iEndY), bNeedSelectAll);
	}
	
	public void dragObject(float toX, float toY)
	{
		iStartX += toX;
		iStartY += toY;
		iEndX += toX;
		iEndY += toY;
	}
	
	public void decode(VPByteStream is) throws IOException{
		super.decode(is);
		byte bReadPenVer = is.readByte();
		m_bArrowType = 1;
		if (bReadPenVer > 1)
			m_bArrowType = is.readByte();
		// Coordinates are stored as signed 16-bit values; encode casts the floats to short,
		// dropping fractions, and values outside -32768..32767 wrap.
		iStartX = is.readShort();
		iStartY = is.readShort();
		iEndX = is.readShort();
		iEndY = is.readShort();
	}
	
	public void encode(VPByteStream os) throws IOException{
		super.encode(os);
		os.writeByte(m_bPenVer);
		os.writeByte(m_bArrowType);
		os.writeShort((short)iStartX);
		os.writeShort((short)iStartY);
		os.writeShort((short)iEndX);
		os.writeShort((short)iEndY);
	}
	
	/**
	 * The older format has no version or arrow-type byte, so the type is forced back to 1.
	 */
	public void decodeOldData(VPByteStream is) throws IOException
	{
		super.decodeOldData(is);
		iStartX = is.readShort();
		iStartY = is.readShort();
		iEndX = is.readShort();
		iEndY = is.readShort();
		m_bArrowType = 1;
	}
	
	public String className()
	{
		return "CArrowObj";
	}
}
