/*
 * Holds an X mark drawn as the two diagonals of a box with corners (iStartX, iStartY) and (iEndX,
 * iEndY). drawPreobj sets the box while the mark is first drawn out. drawSelectobj uses
 * testInRange on ACTION_DOWN to record the grabbed zone in doSign, then moves the edges that zone
 * owns by the change since the previous event, kept in middlesavex and middlesavey. correctPoint
 * swaps reversed coordinates after edits so start never exceeds end, and renumbers doSign to
 * follow the swapped edge. The box is serialized as four shorts after the base class data, with a
 * version byte in the current format.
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

// 十字
public class CrossObject extends PenObj
{
    private static final int	CCrossObject_VERSION = 1;

    /**
     * encode writes this after the base data; the constant fits in a byte, so no cast is needed.
     */
    private byte	m_bPenVer = CCrossObject_VERSION;

    public CrossObject()
    {
        super();
        // Sets the type code 103 in the base class field.
        m_wPenObjType = 103;
    }

    /**
     * Keeps iStartX <= iEndX and iStartY <= iEndY, which the body hit test depends on, and remaps
     * doSign so a drag in progress keeps following the edge it grabbed.
     */
    private void correctPoint()
    {
        // Example: start x 50, end x 90, and handle 0 dragged to 120. The swap gives start 90 and
        // end 120, and doSign changes from 0 to 5, so later deltas move iEndX and iStartY, where
        // the dragged corner now lies.
        if(iEndX - iStartX < 0)
        {
            float midd_value;
            midd_value = iStartX;
            iStartX = iEndX;
            iEndX = midd_value;
            switch( doSign )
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
        // Top and bottom rows swap: 0 with 2, 3 with 4 and 5 with 7; zones 1, 6 and 10 are not
        // tied to one y edge and keep their number.
        if(iEndY - iStartY < 0)
        {
            float midd_value;
            midd_value = iStartY;
            iStartY = iEndY;
            iEndY = midd_value;
            switch( doSign )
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
     * Handles are tested before the body, so a handle wins where the zones overlap. A miss sets
     * doSign to -1 and returns false.
     */
    public boolean testInRange( float x, float y )
    {
        // Zone numbers: 0 to 2 lie on the start-x edge (top, middle, bottom), 3 and 4 at the
        // middle of the top and bottom edges, 5 to 7 on the end-x edge, and 10 is the box itself.
        doSign = -1;
        if(x >= iStartX - smRect && y >= iStartY - smRect
            && x <= iStartX + smRect && y <= iStartY + smRect)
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

    public boolean drawPreobj( float x, float y, int action )
    {
        // A new mark starts as a zero-size box at the touch point; moves drag the end corner, and
        // only ACTION_UP normalizes, so the box may be reversed while the finger is down.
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

            if( MotionEvent.ACTION_UP == action)
                correctPoint();
        }
        return true;
    }

    /**
     * A miss on ACTION_DOWN clears m_bSelected and returns false; the other paths return true.
     */
    public boolean drawSelectobj( float x, float y, int action )
    {
        if(action == MotionEvent.ACTION_DOWN)
        {
            if(!testInRange(x,y))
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
            // middlesavex and middlesavey hold the previous event's point, so each call applies
            // only the step since the last event.
            float mx = x - middlesavex;
            float my = y - middlesavey;
            // The delta goes only to the coordinates under the grabbed zone: for example 2 moves
            // iStartX and iEndY, 4 moves only iEndY, and 10 moves all four.
            if( doSign == 0)
            {
                iStartX += mx;  iStartY += my;
            }
            else if( 1 == doSign )
            {
                iStartX += mx;
            }
            else if( 2 == doSign )
            {
                iStartX += mx;  iEndY += my;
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
                iEndX += mx;    iStartY += my;
            }
            else if( 6 == doSign )
            {
                iEndX += mx;
            }
            else if( 7 == doSign )
            {
                iEndX += mx;    iEndY += my;
            }
            else if( 10 == doSign )
            {
                iStartX += mx;  iStartY += my;
                iEndX += mx;    iEndY += my;
            }
        }
        middlesavex = x;
        middlesavey = y;
        // After release doSign is -1, so stray moves before the next ACTION_DOWN match no branch
        // above.
        if( MotionEvent.ACTION_UP == action )
        {
            doSign = -1;
            middlesavex = 0;
            middlesavey = 0;
        }
        // Runs on every event so a pulled edge that crosses its opposite is swapped at once and
        // the drag goes on with the remapped handle.
        correctPoint();
        return true;
    }

    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        resetPaint();
        // The copy takes the colour and fill changes for the handles, so the object's own paint is
        // left as it was.
        Paint mPaint = new Paint(getPaint());
        if(isShow)
        {
            Path mPath = new Path();
            // The two diagonals run from the start corner to the end corner and from (iStartX,
            // iEndY) to (iEndX, iStartY); with equal corners both collapse to a point.
            mCanvas.drawLine(iStartX, iStartY, iEndX, iEndY, mPaint);
            mCanvas.drawLine(iStartX, iEndY, iEndX, iStartY, mPaint);
            // The eight handle squares drawn here use the same centres and half-size smRect as the
            // zones in testInRange.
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
     * Sets the drag anchor, then hit-tests, leaving doSign set for the drag that follows.
     */
    public boolean pudgexy(float x, float y)
    {
        middlesavex = x;
        middlesavey = y;
        return testInRange(x, y);
    }

    /**
     * Both overloads hand the box, not the two strokes, to isObjInRegion with the bNeedSelectAll
     * flag unchanged.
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
     * x and y are offsets; the box moves without changing size.
     */
    public void dragObject( float x, float y )
    {
        iStartX += x;
        iStartY += y;
        iEndX   += x;
        iEndY   += y;
    }

    /**
     * The version byte is read and dropped, which keeps the four shorts after it aligned with the
     * layout encode writes.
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
        // The cast drops any fraction toward zero and wraps values outside the short range, so
        // coordinates return as whole numbers.
        os.writeShort((short)iStartX);
        os.writeShort((short)iStartY);
        os.writeShort((short)iEndX);
        os.writeShort((short)iEndY);
    }

    /**
     * This layout has no version byte between the base data and the four coordinates.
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
        return "CCrossObj";
    }
}
