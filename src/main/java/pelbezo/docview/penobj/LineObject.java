/*
 * Represents a straight line between a start and an end point. While the line is drawn, drawPreobj
 * pins both points at the down position and then moves the end. Once it exists, testInRange
 * classifies a touch as the start handle (1), the end handle (2) or the line body (10) and stores
 * it in doSign. drawSelectobj then moves that end, or the whole line, by the finger's movement
 * since the previous event, and the endpoints may be in any order. The serialized form is a
 * version byte and four 16-bit coordinates, and decodeOldData reads an older layout without the
 * version byte.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.IOException;

import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;

public class LineObject extends PenObj
{
    private static final int	CLineObject_VERSION = 1;
    private byte m_bPenVer;

    /**
     * Touch tolerance, used both as the slack around the bounding box and as the largest
     * perpendicular distance that counts as a hit on the line.
     */
    private double  mindis = 5.0;

    public LineObject()
    {
        m_wPenObjType = 104;
        m_bPenVer = 1;
    }

    @Override
    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        resetPaint();
        Paint mPaint = new Paint(getPaint());
        mCanvas.drawLine(iStartX, iStartY, iEndX, iEndY, mPaint);

        // The two squares match the handle areas tested in testInRange, centered on each endpoint.
        if (m_bSelected)
        {
            RectF rectS = new RectF(iStartX- smRect, iStartY- smRect, iStartX
                    + smRect, iStartY+ smRect);
            RectF rectE = new RectF(iEndX- smRect, iEndY- smRect, iEndX
                    + smRect, iEndY+ smRect);
            mPaint.setColor(Color.argb(255, 99, 154, 231));
            mPaint.setStyle(Paint.Style.FILL);

            Path mPath = new Path();
            mPath.addRect(rectE,  Path.Direction.CW);
            mPath.addRect(rectS, Path.Direction.CW);
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean testInRange(float x, float y)
    {
        // First rejects points lying more than mindis beyond both ends on either axis. doSign is
        // assigned only on a hit, so a miss leaves its previous value; drawSelectobj clears it on
        // a miss.
        boolean inSide = true;
        //for limit
        if (x - iStartX < -mindis && x - iEndX < -mindis)
        {
            inSide = false;
        }
        if (x - iStartX > mindis && x - iEndX > mindis)
        {
            inSide = false;
        }
        if (y - iStartY < -mindis && y - iEndY < -mindis)
        {
            inSide = false;
        }
        if (y - iStartY > mindis && y - iEndY > mindis)
        {
            inSide = false;
        }
        // distance from the point to the line
        double a1 = (iEndY - iStartY) / (iEndX - iStartX); // for diagonal
        double a2 = -1.000f / a1; // for vertical
        double b1 = iStartY - iStartX * a1;
        double b2 = y - x * a2;
        // Finds the foot of the perpendicular from the touch to the line. For a vertical line it
        // takes iStartX; for a horizontal line it keeps x, and yPoint comes out as iStartY.
        // Otherwise it intersects y=a1*x+b1 with y=a2*x+b2. Example: line (0,0)-(10,10) and touch
        // (0,4) give a1=1, a2=-1, b2=4 and a foot at (2,2); the distance of about 2.83 is under 5,
        // so doSign becomes 10.
        double xPoint = (iEndX == iStartX) ? iStartX : (iEndY == iStartY) ? x : (b2 - b1) / (a1 - a2); // cross point
        double yPoint = (iEndX == iStartX) ? y : a1 * xPoint + b1; // cross pointY

        double dis = Math.sqrt((xPoint - x) * (xPoint - x) + (yPoint - y)
                * (yPoint - y));
        if (dis < mindis)
        {
            doSign = 10;
        }
        else
        {
            inSide = false;
        }
        // Handle squares are tested after the distance check and override it, so a touch near an
        // end counts even outside the tolerance; the end handle is tested last and wins where the
        // two squares overlap.
        if (x < iStartX + smRect && x > iStartX - smRect && y < iStartY
                + smRect && y > iStartY - smRect)
        {
            inSide = true;
            doSign = 1;
        }
        if (x < iEndX + smRect && x > iEndX - smRect && y < iEndY + smRect
                && y > iEndY - smRect)
        {
            inSide = true;
            doSign = 2;
        }

        return (inSide);
    }

    @Override
    public boolean pudgexy( float x, float y )
    {
        middlesavex = x;
        middlesavey = y;
        return( testInRange(x,y) );
    }

    @Override
    public boolean drawSelectobj(float x, float y, int action)
    {
        // On a hit, m_bSelected is left as it is and only the anchor is recorded.
        if (action == 0)
        {
            if (!testInRange(x, y))
            {
                m_bSelected = false;
                doSign = -1;
                return (false);
            } else {
                middlesavex = x;
                middlesavey = y;
            }
        }
        else
        {
            // Delta from the previous event; the anchor moves to the current point below, so
            // successive moves add up to the total drag.
            float mx = x - middlesavex;
            float my = y - middlesavey;

            if (doSign == 1)
            {
                iStartX += mx;
                iStartY += my;
            }
            if (doSign == 2)
            {
                iEndX += mx;
                iEndY += my;
            }
            if (doSign == 10)
            {
                iStartX += mx;
                iStartY += my;
                iEndX += mx;
                iEndY += my;
            }
            middlesavex = x;
            middlesavey = y;
            // Action 1 applies its last delta above, then clears the handle and the anchor.
            if( 1==action )
            {
                doSign = -1;
                middlesavex = 0;
                middlesavey = 0;
            }
        }
        return (true);
    }

    @Override
    public boolean drawPreobj(float x, float y, int action)
    {
        //down
        if( action == 0 )
        {
            // A new line starts with zero length at the down point, and every later event moves
            // only the end.
            iStartX = x;
            iStartY = y;
            iEndX = x;
            iEndY = y;
        }else{
            iEndX = x;
            iEndY = y;
        }
        return (true);
    }


    @Override
    public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
    {
        return (isLineInRegion(rect, new PointF(iStartX, iStartY), new PointF(iEndX, iEndY), bNeedSelectAll));
    }

    @Override
    public boolean isInRegion(Region rg, boolean bNeedSelectAll)
    {
        return (isLineInRegion(rg, new PointF(iStartX, iStartY), new PointF(iEndX, iEndY), bNeedSelectAll));
    }

    @Override
    public void dragObject(float x, float y)
    {
        // Offsets, not positions: both ends shift equally.
        iStartX += x;
        iStartY += y;
        iEndX += x;
        iEndY += y;
    }

    @Override
    public void decode(VPByteStream is) throws IOException
    {
        super.decode(is);

        // version byte, not used
        is.readByte();
        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
    }

    /**
     * Older layout: the same coordinates after the base data, without the version byte that decode
     * skips.
     */
    @Override
    public void decodeOldData(VPByteStream is) throws IOException {
        super.decodeOldData(is);

        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
    }

    @Override
    public void encode(VPByteStream os) throws IOException
    {
        super.encode(os);
        os.writeByte(m_bPenVer);
        // Coordinates are narrowed to 16-bit shorts, dropping fractions and wrapping values
        // outside the short range.
        os.writeShort((short) iStartX);
        os.writeShort((short) iStartY);
        os.writeShort((short) iEndX);
        os.writeShort((short) iEndY);
    }

    @Override
    public String className()
    {
        return ("CLineObj");
    }
}
