/*
 * Keeps an ellipse as a bounding box with corners (iStartX, iStartY) and (iEndX, iEndY).
 * drawPreobj builds the box while the shape is first drawn out, and drawSelectobj reshapes or
 * moves it later. drawSelectobj hit-tests on ACTION_DOWN through testInRange, which records the
 * grabbed zone in doSign. Later events then shift only the edges that zone owns, by the change
 * since the previous event kept in middlesavex and middlesavey. correctPoint runs after edits to
 * keep start at or below end on each axis, which the body hit test and the handle numbering rely
 * on. encode, decode and decodeOldData carry the corners as four shorts after the base class data.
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

public class CircleObject extends PenObj
{
    public CircleObject()
    {
        super();
        // Sets the type code 102 in the base class field; m_bPenVer is the version byte that
        // encode writes after the base data.
        m_wPenObjType = 102;
        m_bPenVer = (byte)CCircleObject_VERSION;
    }

    private static final int CCircleObject_VERSION = 1;
    /**
     * encode writes this field as it is; decode reads the stored byte into a local and leaves this
     * field unchanged.
     */
    private byte m_bPenVer;

    /**
     * Restores iStartX <= iEndX and iStartY <= iEndY by swapping a reversed pair, and renumbers
     * doSign so a handle being dragged stays on the same physical edge after the swap.
     */
    private void correctPoint()
    {
        // Horizontal flip: handles 0, 1 and 2 on the start-x side trade with 5, 6 and 7 on the
        // end-x side, while 3, 4 and the body 10 keep their number. Example: start 10, end 50,
        // dragging handle 6 to x 5 gives end 5; the swap makes start 5 and end 10, and doSign
        // becomes 1, so the next delta moves iStartX, which now holds the dragged edge.
        if(iEndX - iStartX < 0)
        {
            float midd_value;
            midd_value = iStartX;
            iStartX = iEndX;
            iEndX = midd_value;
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
        // Vertical flip: top and bottom handles swap, 0 with 2, 3 with 4 and 5 with 7; the
        // middle-row handles 1 and 6 and the body 10 are unchanged.
        if(iEndY - iStartY < 0)
        {
            float midd_value;
            midd_value = iStartY;
            iStartY = iEndY;
            iEndY = midd_value;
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
     * Tests zones in a fixed order: handles first, then the body as 10. Each handle is a square
     * reaching smRect either side of its point. A miss sets doSign to -1 and returns false.
     */
    public boolean testInRange(float x, float y)
    {
        // Zones go column by column: 0 to 2 sit on x = iStartX at the start, middle and end y, 3
        // and 4 sit on the middle x at the start and end y, and 5 to 7 sit on x = iEndX. With
        // smRect 10 and a box from (0,0) to (100,60), handle 1 is the square x -10..10, y 20..40.
        doSign = -1;
        if( x >= iStartX - smRect && y >= iStartY - smRect
            && x <= iStartX + smRect && y <= iStartY + smRect )
        {
            doSign = 0;
        }
        else if(x >= iStartX - smRect && y >= (iStartY + iEndY) / 2 - smRect
            && x <= iStartX + smRect && y <= (iStartY + iEndY) / 2 + smRect)
        {
            doSign = 1;
        }
        else if(x >= iStartX - smRect && y >= iEndY - smRect
            && x <= iStartX + smRect && y <= iEndY + smRect)
        {
            doSign = 2;
        }
        else if(x >= (iEndX + iStartX) / 2 - smRect && y >= iStartY - smRect
            && x <= (iEndX + iStartX) / 2 + smRect && y <= iStartY + smRect)
        {
            doSign = 3;
        }
        else if(x >= (iEndX + iStartX) / 2 - smRect && y >= iEndY - smRect
            && x <= (iEndX + iStartX) / 2 + smRect && y <= iEndY + smRect)
        {
            doSign = 4;
        }
        else if(x >= iEndX - smRect && y >= iStartY - smRect
            && x <= iEndX + smRect && y <= iStartY + smRect)
        {
            doSign = 5;
        }
        else if(x >= iEndX - smRect && y >= (iStartY + iEndY) / 2 - smRect
            && x <= iEndX + smRect && y <= (iStartY + iEndY) / 2 + smRect)
        {
            doSign = 6;
        }
        else if(x >= iEndX - smRect && y >= iEndY - smRect
            && x <= iEndX + smRect && y <= iEndY + smRect)
        {
            doSign = 7;
        }
        else if(x >= iStartX && y >= iStartY
            && x <= iEndX && y <= iEndY)
        {
            doSign = 10;
        }
        return doSign != -1;
    }

    /**
     * ACTION_DOWN puts both corners on the touch point, each later event moves only the end
     * corner, and ACTION_UP normalizes. Example: down at (100, 80) and up at (40, 120) leaves
     * start (40, 80) and end (100, 120).
     */
    public boolean drawPreobj(float x, float y, int action)
    {
        if(action == MotionEvent.ACTION_DOWN)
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
            if( MotionEvent.ACTION_UP == action )
            {
                correctPoint();
            }
        }
        return true;
    }

    /**
     * Returns false and drops the selection only when ACTION_DOWN misses every zone; every other
     * path returns true.
     */
    public boolean drawSelectobj( float x, float y, int action )
    {
        if(action == MotionEvent.ACTION_DOWN)
        {
            if(!testInRange(x, y))
            {
                m_bSelected = false;
                doSign = -1;
                return false;
            }
            middlesavex = x;
            middlesavey = y;
        }
        else
        {
            // The delta is taken from the previous event, not from the down point, because
            // middlesavex and middlesavey are overwritten at the end of every call; three moves of
            // 5 px shift an edge by 15 in total.
            float mx = x - middlesavex;
            float my = y - middlesavey;
            // Each handle moves just the coordinates it lies on: corners move one x and one y,
            // edge midpoints move one axis, and 10 moves all four so the shape is translated. With
            // doSign -1 no branch matches and nothing changes.
            if( doSign == 0)
            {
                iStartX += mx; iStartY += my;
            }
            else if( 1 == doSign )
            {
                iStartX += mx;
            }
            else if( 2 == doSign )
            {
                iStartX += mx; iEndY += my;
            }
            else if( 3 == doSign )
            {
                iStartY += my;
            }
            else if( 4 == doSign )
            {
                iEndY += my;
            }
            else if( 5 == doSign )
            {
                iEndX += mx; iStartY += my;
            }
            else if( 6 == doSign )
            {
                iEndX += mx;
            }
            else if( 7 == doSign )
            {
                iEndX += mx; iEndY += my;
            }
            else if( 10 == doSign )
            {
                iStartX += mx; iStartY += my;
                iEndX += mx; iEndY += my;
            }
        }
        middlesavex = x;
        middlesavey = y;
        // Clearing doSign on release means a later move with no new ACTION_DOWN changes nothing.
        if( MotionEvent.ACTION_UP == action )
        {
            doSign = -1;
            middlesavex = 0;
            middlesavey = 0;
        }
        // Normalizing after every event keeps the box well-formed during the drag and remaps
        // doSign when an edge crosses its opposite.
        correctPoint();
        return true;
    }

    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        resetPaint();
        // The paint is copied so that the handle colour and fill style set below do not change the
        // object's own paint.
        Paint mPaint = new Paint(getPaint());
        if(isShow)
        {
            Path mPath = new Path();
            RectF re = new RectF(iStartX, iStartY, iEndX, iEndY);
            // A full 0 to 360 degree arc over the corner box draws the inscribed ellipse, with no
            // lines to the centre since useCenter is false.
            mCanvas.drawArc(re, 0, 360, false, mPaint);
            // When the shape is selected, eight filled squares of side 2 * smRect are drawn at the
            // same points testInRange checks, so the visible handles match the touch zones.
            if(m_bSelected)
            {
                RectF  ltRect = new RectF(iStartX - smRect, iStartY - smRect, iStartX + smRect, iStartY + smRect );
                RectF  lRect = new RectF(iStartX - smRect, (iEndY + iStartY) / 2 - smRect, iStartX + smRect, (iEndY + iStartY) / 2 + smRect);
                RectF  lbRect = new RectF(iStartX - smRect, iEndY - smRect, iStartX + smRect, iEndY + smRect);
                RectF  tRect = new RectF((iEndX + iStartX) / 2 - smRect, iStartY - smRect, (iEndX + iStartX) / 2 + smRect, iStartY + smRect);
                RectF  bRect = new RectF((iEndX + iStartX) / 2 - smRect, iEndY - smRect, (iEndX + iStartX) / 2 + smRect, iEndY + smRect);
                RectF  rtRect = new RectF(iEndX - smRect, iStartY - smRect, iEndX + smRect, iStartY + smRect);
                RectF  rRect = new RectF(iEndX - smRect, (iEndY + iStartY) / 2 - smRect, iEndX + smRect, (iEndY + iStartY) / 2 + smRect);
                RectF  rbRect = new RectF(iEndX - smRect, iEndY - smRect, iEndX + smRect, iEndY + smRect);
                
                mPath.reset();
                mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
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
        return;
    }

    /**
     * Records the point as the drag anchor before the hit test, so later deltas are measured from
     * here. The return value tells whether a handle or the body was hit.
     */
    public boolean pudgexy(float x, float y)
    {
        middlesavex = x;
        middlesavey = y;
        return testInRange(x, y);
    }

    /**
     * Both overloads test the corner box, not the ellipse outline, against the selection area and
     * pass bNeedSelectAll through unchanged.
     */
    public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
    {
        return isObjInRegion( rect, new RectF( iStartX, iStartY, iEndX, iEndY ), bNeedSelectAll );
    }

    public boolean isInRegion(Region rg, boolean bNeedSelectAll)
    {
        return isObjInRegion( rg, new RectF( iStartX, iStartY, iEndX, iEndY ), bNeedSelectAll );
    }

    /**
     * Takes offsets, not a position: all four coordinates shift by (x, y), so the size stays the
     * same.
     */
    public void dragObject( float x, float y )
    {
        iStartX += x;
        iStartY += y;
        iEndX += x;
        iEndY += y;
    }

    /**
     * The order must match encode: base data, one version byte, then start x, start y, end x and
     * end y. Reading the version byte keeps the stream on the first short.
     */
    public void decode(VPByteStream is) throws IOException
    {
        super.decode(is);
        byte bPenVer;
        bPenVer = is.readByte();
        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
    }

    public void encode(VPByteStream os) throws IOException
    {
        super.encode(os);
        os.writeByte(m_bPenVer);
        // Floats are narrowed to short, so fractions are dropped toward zero (123.7 is written as
        // 123) and values outside -32768..32767 wrap around.
        os.writeShort((short)iStartX);
        os.writeShort((short)iStartY);
        os.writeShort((short)iEndX);
        os.writeShort((short)iEndY);
    }

    /**
     * Older data has no version byte, so the four shorts follow straight after the base data.
     */
    public void decodeOldData(VPByteStream is) throws IOException
    {
        super.decodeOldData(is);
        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
    }

    public String className()
    {
        return "CCircleObj";
    }

}
