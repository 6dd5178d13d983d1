/*
 * Places a bitmap, fetched by file ID through the network client, in a resizable rectangle on a
 * page, and draws a pale placeholder until the bitmap arrives. Touch handling works in two steps.
 * testInRange maps a point to one of eight edge handles or the interior and stores that index in
 * doSign. drawSelectobj then moves the matching edges by the finger's movement since the last
 * event, using middlesavex and middlesavey as the previous point. After each of these events
 * correctPoint swaps reversed edges and remaps doSign, which keeps start at top-left, as the hit
 * test expects; decode and encode exchange the file ID, draw type and corners as 16-bit values.
 */
package pelbezo.docview.penobj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.IOException;

import pelbezo.docview.RemoteDocument;
import pelbezo.docview.WPageObj;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.WGuid;

public class ImgObj extends PenObj
{
    private static final int	CImageObject_VERSION = 1;

    /**
     * Cached bitmap, null until LoadImg succeeds and again after recycle; while it is null, draw
     * paints the placeholder and tries to load again on each call.
     */
    private Bitmap			    m_nativebmp = null;

    public WGuid 		     	m_wgFileID = new WGuid();
    /**
     * Read by decode and written back by encode in the same slot, so its value survives a round
     * trip.
     */
    private byte				m_bDrawType;
    private byte				m_bPenVer;

    /**
     * A new image starts selected, so its handles show at once.
     */
    public ImgObj()
    {
        m_wPenObjType = 111;
        m_bSelected = true;
        m_bPenVer = 1;
    }

    @Override
    public void recycle()
    {
        // Frees the native pixel memory and clears the reference, so a later draw fetches the
        // image again through LoadImg.
        if( m_nativebmp!=null )
        {
            m_nativebmp.recycle();
            m_nativebmp = null;
        }
    }

    public void LoadImg( INetObjClient pNetObjClient )
    {
        // Loads only once: a cached bitmap or a null client makes this a no-op, so calling it on
        // every draw costs little after the first success.
        if( pNetObjClient!=null && m_nativebmp==null )
        {
            m_nativebmp = WPageObj.loadImg(pNetObjClient, m_wgFileID.toString(), 0);
        }
    }

    /**
     * Change the start point and end point to make sure the start is TopLeft and
     * end is BottomRight
     */
    private void correctPoint() {
        // Handle indices are 0 top-left, 1 middle-left, 2 bottom-left, 3 top-middle, 4
        // bottom-middle, 5 top-right, 6 middle-right, 7 bottom-right. A horizontal flip swaps left
        // and right handles and leaves 3, 4 and the interior (10) alone; a vertical flip swaps top
        // and bottom and leaves 1, 6 and 10. Example: dragging handle 0 until iStartX=120 passes
        // iEndX=80 swaps them to 80 and 120 and turns doSign into 5, so the next move changes
        // iEndX, the edge still under the finger.
        float midd_value = 0;
        if ((iEndX - iStartX) < 0)
        {
            midd_value = iStartX;
            iStartX = iEndX;
            iEndX = midd_value;
            // Adjust sign of point (correct)
            switch (doSign)
            {
                case 0: doSign = 5; break;
                case 1: doSign = 6; break;
                case 2: doSign = 7; break;
                case 5: doSign = 0; break;
                case 6: doSign = 1; break;
                case 7: doSign = 2; break;
            }
        }
        if ((iEndY - iStartY) < 0)
        {
            midd_value = iStartY;
            iStartY = iEndY;
            iEndY = midd_value;
            // Adjust sign of point (correct)
            switch (doSign)
            {
                case 0: doSign = 2; break;
                case 2: doSign = 0; break;
                case 3: doSign = 4; break;
                case 4: doSign = 3; break;
                case 5: doSign = 7; break;
                case 7: doSign = 5; break;
            }
        }
    }

    @Override
    public boolean testInRange(float x, float y)
    {
        // Each handle is a square reaching smRect each way from its point, and the first match
        // wins. On a tiny rectangle where handles overlap, the earlier index is taken. A miss
        // sets doSign to -1 and reports false.
        boolean des = false;
        doSign = -1;
        // whether touch the top left
        if ((x >= iStartX - smRect) && (y >= iStartY - smRect)
                && (x <= iStartX + smRect) && (y <= iStartY+ smRect))
        {
            doSign = 0;
        }
        // whether touch the middle left
        else if ((x >= iStartX- smRect)
                && (y >= iStartY+ (iEndY - iStartY) / 2 - smRect)
                && (x <= iStartX+ smRect)
                && (y <= iStartY+ (iEndY - iStartY) / 2 + smRect)) {
            doSign = 1;
        }
        // whether touch the bottom left
        else if ((x >= iStartX - smRect)
                && (y >= iStartY + (iEndY - iStartY) - smRect)
                && (x <= iStartX + smRect)
                && (y <= iStartY + (iEndY - iStartY) + smRect))
        {
            doSign = 2;
        }
        // whether touch the top middle
        else if ((x >= iStartX + (iEndX - iStartX) / 2 - smRect) && (y >= iStartY - smRect)
                && (x <= iStartX + (iEndX - iStartX) / 2 + smRect) && (y <= iStartY + smRect))
        {
            doSign = 3;
        }
        // whether touch the bottom middle
        else if ((x >= iStartX + (iEndX - iStartX) / 2 - smRect)
                && (y >= iStartY + (iEndY - iStartY) - smRect)
                && (x <= iStartX + (iEndX - iStartX) / 2 + smRect)
                && (y <= iStartY + (iEndY - iStartY) + smRect))
        {
            doSign = 4;
        }
        // whether touch the top right
        else if ((x >= iStartX + (iEndX - iStartX) - smRect) && (y >= iStartY - smRect)
                && (x <= iStartX + (iEndX - iStartX) + smRect) && (y <= iStartY + smRect))
        {
            doSign = 5;
        }
        // whether touch the middle right
        else if ((x >= iStartX + (iEndX - iStartX) - smRect)
                && (y >= iStartY + (iEndY - iStartY) / 2 - smRect)
                && (x <= iStartX + (iEndX - iStartX) + smRect)
                && (y <= iStartY + (iEndY - iStartY) / 2 + smRect))
        {
            doSign = 6;
        }
        // whether touch the bottom right
        else if ((x >= iStartX + (iEndX - iStartX) - smRect)
                && (y >= iStartY + (iEndY - iStartY) - smRect)
                && (x <= iStartX + (iEndX - iStartX) + smRect)
                && (y <= iStartY + (iEndY - iStartY) + smRect)) {
            doSign = 7;
        }
        // whether touch the inner
        else if ((x >= iStartX ) && (y >= iStartY )
                && (x <= iStartX + (iEndX - iStartX))
                && (y <= iStartY + (iEndY - iStartY)))
        {
            // Reached only when no handle matched; the interior has no smRect margin and treats
            // start as the top-left corner, which correctPoint maintains after each drag.
            doSign = 10;
        }

        if (doSign != -1)
        {
            des = true;
        }

        return (des);
    }

    @Override
    public boolean pudgexy( float x, float y )
    {
        // Records the touch as the anchor for later movement deltas before hit testing, so doSign
        // and the anchor are set together.
        middlesavex = x;
        middlesavey = y;
        return( testInRange(x,y) );
    }

    @Override
    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        // resetPaint prepares the shared paint with SRC transfer mode; it is copied so the color
        // and style changes below don't alter it.
        resetPaint();
        Paint paint = new Paint(getPaint());
        // Returns before LoadImg is reached, so a hidden image never starts a fetch.
        if( !isShow )
            return;

        Path path = new Path();

        LoadImg(pCurrDoc.getNetObjClient());
        if( m_nativebmp==null )
        {
            //draw placeholder rect while the image is not loaded
            RectF re = new RectF( iStartX,iStartY, iEndX, iEndY );
            path.reset();
            paint.setColor(Color.argb(255, 255, 255, 215));
            paint.setStyle( Paint.Style.FILL );
            path.addRect( re, Path.Direction.CW );

            //draw the path on the canvas
            mCanvas.drawPath( path, paint );
        }
        else
        {
            //draw image
            if( m_nativebmp!=null )
            {
                // min and max order the corners so the bitmap is never mirrored, and src covers
                // the whole bitmap, so it is stretched to the rectangle without keeping its aspect
                // ratio. Example: a 200x100 bitmap in a 100x100 box is squeezed to half its width.
                RectF dst = new RectF( Math.min(iStartX, iEndX), Math.min(iStartY, iEndY), Math.max(iStartX, iEndX), Math.max(iStartY, iEndY) );
                Rect src = new Rect(0, 0, m_nativebmp.getWidth(), m_nativebmp.getHeight() );
                mCanvas.drawBitmap(m_nativebmp, src, dst, paint);
            }
        }

        // Handles are drawn after the image so they sit on top; their squares match the hit areas
        // in testInRange, each 2*smRect wide and centered on a corner or edge midpoint.
        if (m_bSelected )
        {
            // Three point in the left
            RectF ltRect = new RectF(iStartX- smRect, iStartY- smRect,
                    iStartX+ smRect, iStartY+ smRect);
            RectF lRect = new RectF(iStartX- smRect, iStartY+(iEndY - iStartY) / 2 - smRect,
                    iStartX+ smRect,
                    iStartY+ (iEndY - iStartY) / 2 + smRect);
            RectF lbRect = new RectF(iStartX- smRect,
                    iStartY+ (iEndY - iStartY) - smRect,
                    iStartX+ smRect,
                    iStartY+ (iEndY - iStartY) + smRect);

            // Middle points of the top and bottom
            RectF tRect = new RectF(iStartX+ (iEndX - iStartX) / 2 - smRect,
                    iStartY- smRect,
                    iStartX+ (iEndX - iStartX) / 2 + smRect,
                    iStartY+ smRect);
            RectF bRect = new RectF(iStartX+ (iEndX - iStartX) / 2 - smRect,
                    iStartY+ (iEndY - iStartY) - smRect,
                    iStartX+ (iEndX - iStartX) / 2 + smRect,
                    iStartY+ (iEndY - iStartY) + smRect);

            // Three point in the right
            RectF rtRect = new RectF(iStartX+ (iEndX - iStartX) - smRect,
                    iStartY- smRect,
                    iStartX+ (iEndX - iStartX) + smRect,
                    iStartY+ smRect);
            RectF rRect = new RectF(iStartX+ (iEndX - iStartX)
                    - smRect,
                    iStartY+ (iEndY - iStartY) / 2 - smRect,
                    iStartX+ (iEndX - iStartX) + smRect,
                    iStartY+ (iEndY - iStartY) / 2 + smRect);
            RectF rbRect = new RectF(iStartX+ (iEndX - iStartX) - smRect,
                    iStartY+ (iEndY - iStartY) - smRect,
                    iStartX+ (iEndX - iStartX) + smRect,
                    iStartY+ (iEndY - iStartY) + smRect);


            // All eight squares go into one path so a single draw call fills them.
            path = new Path();
            path.reset();
            paint.setColor(Color.argb(255, 99, 154, 231));
            paint.setStyle(Paint.Style.FILL);

            path.addRect(ltRect, Path.Direction.CW);
            path.addRect(lRect, Path.Direction.CW);
            path.addRect(lbRect, Path.Direction.CW);
            path.addRect(tRect, Path.Direction.CW);
            path.addRect(bRect, Path.Direction.CW);
            path.addRect(rtRect, Path.Direction.CW);
            path.addRect(rRect, Path.Direction.CW);
            path.addRect(rbRect, Path.Direction.CW);

            //draw the path on the canvas
            mCanvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean drawSelectobj(float x, float y, int action)
    {
        // Action 0 starts a gesture: a miss deselects, clears doSign and returns false without
        // moving anything; a hit selects and makes this point the anchor.
        if (action == 0)
        {
            if (true != testInRange(x, y))
            {
                m_bSelected = false;
                doSign = -1;
                return (false);
            } else {
                m_bSelected = true;
                middlesavex = x;
                middlesavey = y;
            }
        }
        else
        {
            // Deltas are measured from the previous event, not from the start of the gesture,
            // because the anchor moves to the current point after each call. Example: anchor
            // (50,50), doSign 7, touch at (60,55) gives mx=10 and my=5, so iEndX grows by 10 and
            // iEndY by 5.
            float mx = x - middlesavex;
            float my = y - middlesavey;

            if (doSign == 0) // top left
            {
                iStartX += mx;
                iStartY += my;
            }
            else if (1 == doSign) // middle left
            {
                iStartX += mx;
            }
            else if (2 == doSign) // bottom left
            {
                iStartX += mx;
                iEndY += my;
            }
            else if (3 == doSign) // top middle
            {
                iStartY += my;
            }
            else if (4 == doSign) // bottom middle
            {
                iEndY += my;
            }
            else if (5 == doSign) // top right
            {
                iEndX += mx;
                iStartY += my;
            }
            else if (6 == doSign) // middle right
            {
                iEndX += mx;
            }
            else if (7 == doSign) // bottom right
            {
                iEndX += mx;
                iEndY += my;
            }
            else if (10 == doSign) // inner
            {
                iStartX += mx;
                iStartY += my;
                iEndX += mx;
                iEndY += my;
            }
        }
        middlesavex = x;
        middlesavey = y;
        // Action 1 still applies its last delta above, then ends the gesture by clearing the
        // handle and the anchor.
        if( 1==action )
        {
            doSign = -1;
            middlesavex = 0;
            middlesavey = 0;
        }
        // Runs after every event that gets this far, the down included, so edges crossed during a
        // drag are swapped and doSign follows the dragged edge.
        correctPoint();
        return (true);
    }

    @Override
    public boolean drawPreobj(float x, float y, int action)
    {
        //down
        if( action == 0 )
        {
            // Only the start corner is set here; other actions return true without changing
            // anything.
            iStartX = x;
            iStartY = y;
        }
        return (true);
    }

    @Override
    public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
    {
        // The rectangle is built from start and end as stored, without ordering them by min and
        // max.
        return (isObjInRegion(rect, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll));
    }

    @Override
    public boolean isInRegion(Region rg, boolean bNeedSelectAll)
    {
        return (isObjInRegion(rg, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll));
    }

    @Override
    public void dragObject(float x, float y)
    {
        // Takes offsets, not a position: every corner moves by the same amount, so the size stays
        // the same.
        iStartX += x;
        iStartY += y;
        iEndX += x;
        iEndY += y;
    }

    @Override
    public void decode(VPByteStream is) throws IOException
    {
        // Field order after the base data must match encode: version byte, file ID, draw type,
        // then four short coordinates.
        super.decode(is);

        // version byte, not used
        is.readByte();
        m_wgFileID = is.readVPGuid();
        m_bDrawType = is.readByte();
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
        os.writeVPGuid( m_wgFileID );
        os.writeByte(m_bDrawType);
        // Coordinates are narrowed to 16 bits: fractions are dropped and values outside -32768 to
        // 32767 wrap, so 40000 is written as -25536.
        os.writeShort((short) iStartX);
        os.writeShort((short) iStartY);
        os.writeShort((short) iEndX);
        os.writeShort((short) iEndY);
    }

    @Override
    public String className()
    {
        return ("CImgObj");
    }

    @Override
    public void resetPaint()
    {
        super.resetPaint();
        // SRC makes the bitmap's pixels, alpha included, replace what lies under them instead of
        // blending with it.
        mPaintsave.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }
}
