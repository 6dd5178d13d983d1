/*
 * Keeps a rectangle as a start corner and an end corner, with eight square handles for resizing
 * and its interior for moving, and reads and writes those corners as 16-bit values. drawPreobj
 * builds a new rectangle from one touch gesture. pudgexy or testInRange records which handle or
 * area was hit in doSign, and drawSelectobj then moves the matching edges by each touch movement.
 * correctPoint runs after changes so that the start corner stays top-left, which the hit tests and
 * handle codes depend on. draw paints the outline and, while selected, the handles at the same
 * spots testInRange checks.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import java.io.IOException;

import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;

public class RectObject extends PenObj
{
	private static final int CRectObject_VERSION = 1;
	private byte m_bPenVer;

	public RectObject()
	{
		m_wPenObjType = 105;
	}

	/**
	 * Swaps coordinates so that start ≤ end on both axes, and remaps doSign so the handle being
	 * dragged stays with the finger. An X swap exchanges left and right handles (0↔5, 1↔6, 2↔7). A
	 * Y swap exchanges top and bottom handles (0↔2, 3↔4, 5↔7). For example, dragging handle 5
	 * (right-top) left past the left edge swaps X, and doSign becomes 0, so later moves update the
	 * new left edge.
	 */
	private void correctPoint()
	{
			//start point must be top left point
			if (iEndX - iStartX < 0)
			{
				float midd_value = iStartX;
				iStartX = iEndX;
				iEndX = midd_value;
				//change the select sign value
				switch (doSign)
				{
				case 0:
					doSign = 5;
					break;
				case 1:
					doSign = 6;
					break;
				case 2:
					doSign = 7;
					break;
				case 5:
					doSign = 0;
					break;
				case 6:
					doSign = 1;
					break;
				case 7:
					doSign = 2;
					break;
				default:
					break;
				}
			}
			if (iEndY - iStartY < 0)
			{
				float midd_value = iStartY;
				iStartY = iEndY;
				iEndY = midd_value;

				//change the select sign value
				switch (doSign)
				{
				case 0:
					doSign = 2;
					break;
				case 2:
					doSign = 0;
					break;
				case 3:
					doSign = 4;
					break;
				case 4:
					doSign = 3;
					break;
				case 5:
					doSign = 7;
					break;
				case 7:
					doSign = 5;
					break;
				default:
					break;
				}
			}
	}
	/**
	 * Hit-tests the eight handle squares, each 2·smRect wide around the corners and edge
	 * midpoints, in a fixed order so the first match wins. It then tests the interior (code 10),
	 * which relies on start ≤ end. A miss leaves doSign at -1 and returns false.
	 */
	@Override
	public boolean testInRange(float x,float y)
	{
		doSign = -1;
		if (x >= iStartX - smRect && y >= iStartY - smRect &&
			x <= iStartX + smRect && y <= iStartY + smRect)
			doSign = 0;
		else if (x >= iStartX - smRect && y >= (iStartY + iEndY)/2 - smRect &&
			x <= iStartX + smRect && y <= (iStartY + iEndY)/2 + smRect)
			doSign = 1;
		else if (x >= iStartX - smRect && y >= iEndY - smRect &&
			x <= iStartX + smRect && y <= iEndY + smRect)
			doSign = 2;
		else if (x >= (iEndX + iStartX)/2 - smRect && y >= iStartY - smRect &&
			x <= (iEndX + iStartX)/2 + smRect && y <= iStartY + smRect)
			doSign = 3;
		else if (x >= (iEndX + iStartX)/2 - smRect && y >= iEndY - smRect &&
			x <= (iEndX + iStartX)/2 + smRect && y <= iEndY + smRect)
			doSign = 4;
		else if (x >= iEndX - smRect && y >= iStartY - smRect &&
			x <= iEndX + smRect && y <= iStartY + smRect)
			doSign = 5;
		else if (x >= iEndX - smRect && y >= (iStartY + iEndY)/2 - smRect &&
			x <= iEndX + smRect && y <= (iStartY + iEndY)/2 + smRect)
			doSign = 6;
		else if (x >= iEndX - smRect && y >= iEndY - smRect &&
			x <= iEndX + smRect && y <= iEndY + smRect)
			doSign = 7;
		else if(x >= iStartX && y >= iStartY && x <= iEndX && y <= iEndY)
		{
			doSign=10;
		}

		if (doSign != -1)
			return true;
		else
			return false;
	}

	@Override
	public boolean drawPreobj(float x,float y,int action)
	{
		// Action 0 is MotionEvent.ACTION_DOWN. Both corners start at the touch point, so the
		// rectangle begins empty and grows as later events move only the end corner.
		if (action == 0)
		{
			iStartX = x;
			iStartY = y;

			iEndX = x;
			iEndY = y;
		}
		else
		{
			iEndX = x;
			iEndY = y;
			// A drag can finish above or left of its start point, so the corners are normalized
			// only once the gesture ends.
			if (MotionEvent.ACTION_UP == action)
				correctPoint();
        }
        return true;
    }
    
	/**
	 * The move is applied as the difference from the previous event, not from the first touch, so
	 * each event adds only its own step. For example, with doSign 3 (top middle), the last y 100
	 * and the new y 110, iStartY rises by 10. A down event outside every handle and the interior
	 * clears the selection and returns false.
	 */
	@Override
	public boolean drawSelectobj(float x,float y,int action)
	{
			if (action == MotionEvent.ACTION_DOWN)
			{
				if (!testInRange(x,y))
				{
					m_bSelected = false;
					doSign = -1;
					return m_bSelected;
				}
                
				middlesavex=x;
				middlesavey=y;
			}
			else{
				float mx=x-middlesavex;
				float my=y-middlesavey;
				//left top point
				if(doSign==0){
					iStartX=iStartX+mx;
					iStartY=iStartY+my;
				}
				//left middle line
				else if (1 == doSign)
				{
					iStartX=iStartX+mx;
				}
				//left bottom point
				else if(2==doSign)
				{
					iStartX=iStartX+mx;
					iEndY=iEndY+my;

				}
				//top middle
				else if(3==doSign)
				{
					iStartY=iStartY+my;
				}
				//bottom middle
				else if(4==doSign)
				{
					iEndY=iEndY+my;
				}
				//right top point
				else if(5==doSign)
				{
					iEndX=iEndX+mx;
					iStartY=iStartY+my;
				}
				//right middle line
				else if(6==doSign)
				{
					iEndX=iEndX+mx;
				}
				//right bottom point
				else if(7==doSign)
				{
					iEndX=iEndX+mx;
					iEndY=iEndY+my;
				}
				//whole rectangle
				else if(10 == doSign)
				{
					iStartX+=mx;
					iStartY+=my;
					iEndX+=mx;
					iEndY+=my;
				}

			}
			// The current point becomes the reference for the next event's difference. On
			// ACTION_UP the handle code and reference are cleared so the next gesture must
			// hit-test again.
			middlesavex=x;
			middlesavey=y;
			if(MotionEvent.ACTION_UP == action){
				doSign=-1;
				middlesavex=0;
				middlesavey=0;
			}

			// Runs on every event, so dragging an edge past its opposite flips the handle at once
			// instead of leaving inverted corners.
			correctPoint();
        return true;
    }
    
	@Override
	public void draw(RemoteDocument pCurrDoc, Canvas mCanvas) {
		resetPaint();
		// The paint is copied because the handle colour and fill style set below must not change
		// the shared paint used for the outline.
		Paint mPaint = new Paint(getPaint());
		if (isShow) {
			Path mPath = new Path();
			
			RectF re = new RectF(iStartX,iStartY, iEndX, iEndY);
			
			mCanvas.drawRect(re, mPaint);

			if (m_bSelected) {
				// These squares match the handle areas tested in testInRange, so what the user
				// sees is what can be grabbed.
				RectF ltRect = new RectF(iStartX - smRect, iStartY - smRect, iStartX + smRect, iStartY + smRect);
				RectF lRect = new RectF(iStartX - smRect, (iEndY + iStartY) / 2 - smRect, iStartX + smRect, (iEndY + iStartY) / 2
						+ smRect);
				RectF lbRect = new RectF(iStartX - smRect, iEndY - smRect, iStartX + smRect, iEndY + smRect);

				RectF tRect = new RectF((iEndX + iStartX) / 2 - smRect, iStartY - smRect, (iEndX + iStartX) / 2 + smRect, iStartY
						+ smRect);
				RectF bRect = new RectF((iEndX + iStartX) / 2 - smRect, iEndY - smRect, (iEndX + iStartX) / 2 + smRect, iEndY
						+ smRect);

				RectF rtRect = new RectF(iEndX - smRect, iStartY - smRect, iEndX + smRect, iStartY + smRect);
				RectF rRect = new RectF(iEndX - smRect, (iEndY + iStartY) / 2 - smRect, iEndX + smRect, (iEndY + iStartY) / 2
						+ smRect);
				RectF rbRect = new RectF(iEndX - smRect, iEndY - smRect, iEndX + smRect, iEndY + smRect);

				mPath.reset();
				mPaint.setColor(Color.argb(0xFF, 0x63, 0x9A, 0xE7));
				mPaint.setStyle(Paint.Style.FILL);
				mPath.addRect(ltRect, Path.Direction.CW);
				mPath.addRect(lRect, Path.Direction.CW);
				mPath.addRect(lbRect, Path.Direction.CW);
				mPath.addRect(tRect, Path.Direction.CW);
				mPath.addRect(bRect, Path.Direction.CW);
				mPath.addRect(rtRect, Path.Direction.CW);
				mPath.addRect(rRect, Path.Direction.CW);
				mPath.addRect(rbRect, Path.Direction.CW);
				mCanvas.drawPath(mPath, mPaint);
			}
		}
	}

    @Override
	public boolean pudgexy(float x, float y) {
		// Stores the point as the drag reference before the hit test sets doSign, so a following
		// drawSelectobj computes its step from here.
		middlesavex = x;
		middlesavey = y;
		return testInRange(x, y);
	}

	@Override
	public boolean isInRegion(RectF rect, boolean bNeedSelectAll) {
		return isObjInRegion(rect, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll);
	}
    
    @Override
	public boolean isInRegion(Region rg, boolean bNeedSelectAll) {
		return isObjInRegion(rg, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll);
	}
	@Override
	public void dragObject(float x,float y)
	{
		iStartX += x;
		iStartY += y;
		iEndX += x;
		iEndY += y;
	}
	@Override
	public void decode(VPByteStream is)throws IOException {
		// The read order must match encode: the base fields, one version byte (read and discarded
		// here), then startX, startY, endX and endY.
		super.decode(is);
		is.readByte();
		iStartX=is.readShort();
		iStartY=is.readShort();
		iEndX=is.readShort();
		iEndY=is.readShort();
		
	}
	
	@Override
	public void decodeOldData(VPByteStream is) throws IOException {
		// The older layout has no version byte after the base fields.
		super.decodeOldData(is);
		iStartX=is.readShort();
		iStartY=is.readShort();
		iEndX=is.readShort();
		iEndY=is.readShort();
	}

	@Override
	public void encode(VPByteStream os) throws IOException {
		super.encode(os);
		os.writeByte(m_bPenVer);
		// The corners are cast to short, so any fractional part is dropped.
		os.writeShort((short)iStartX);
		os.writeShort((short)iStartY);
		os.writeShort((short)iEndX);
		os.writeShort((short)iEndY);
	}
  	@Override
	public String className()
	  {
	    return "CRectObj";
	  }
}
