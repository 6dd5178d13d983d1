/*
 * Gives box-shaped pen objects their shared drawing, hit-test and move behaviour. drawPreobj sets
 * the box corners while the pen drags, and testInRange and pudgexy test a point against the box.
 * drawSelectobj moves the box by the pointer's step between events, and isInRegion hands the box
 * to the base region test. doSign and middlesavex/middlesavey carry the hit result and the last
 * pointer position from one touch event to the next, so a down event or pudgexy must come before
 * the moves it steers.
 */
package pelbezo.docview.penobj;

import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

/**
 * A pen object held by its box from (iStartX, iStartY) to (iEndX, iEndY): drawn by dragging the
 * box out, selected by a touch inside it, moved whole.
 */
public abstract class BoxPenObj extends PenObj
{
    public boolean testInRange(float x, float y)
    {
        // Min and max put the corners in order, since a box dragged up or left has its start
        // beyond its end; points on the edges count as inside, e.g. start (50,50), end (10,10)
        // contains (30,30).
        if (x >= Math.min(iStartX, iEndX) && x <= Math.max(iStartX, iEndX)
            && y >= Math.min(iStartY, iEndY) && y <= Math.max(iStartY, iEndY))
            doSign = 10;
        else
            doSign = -1;
        // doSign 10 marks a hit, and drawSelectobj drags only while it holds 10.
        return doSign != -1;
    }

    public boolean drawPreobj(float x, float y, int action)
    {
        // Only the down event fixes the anchor corner; every event, down included, moves the end
        // corner, so a bare tap leaves a zero-size box.
        if (action == MotionEvent.ACTION_DOWN) {
            iStartX = x;
            iStartY = y;
        }
        iEndX = x;
        iEndY = y;
        return true;
    }

    public boolean drawSelectobj(float x, float y, int action)
    {
        if (action == MotionEvent.ACTION_DOWN) {
            // A down outside the box deselects and returns false before the pointer position is
            // recorded.
            if (!testInRange(x, y)) {
                m_bSelected = false;
                doSign = -1;
                return false;
            }
        } else if (doSign == 10) {
            // Moves by the step since the last event: last at (100,100), now at (105,98), so the
            // box shifts by (5,-2).
            dragObject(x - middlesavex, y - middlesavey);
        }
        middlesavex = x;
        middlesavey = y;
        // Up clears the hit, so later moves drag nothing until a new down lands inside.
        if (MotionEvent.ACTION_UP == action)
            doSign = -1;
        return true;
    }

    public boolean pudgexy(float x, float y)
    {
        middlesavex = x;
        middlesavey = y;
        return testInRange(x, y);
    }

    public boolean isInRegion(RectF rect, boolean bNeedSelectAll)
    {
        return isObjInRegion(rect, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll);
    }

    public boolean isInRegion(Region rg, boolean bNeedSelectAll)
    {
        return isObjInRegion(rg, new RectF(iStartX, iStartY, iEndX, iEndY), bNeedSelectAll);
    }

    /**
     * The same offset goes to all four corners, so the box keeps its size.
     */
    public void dragObject(float x, float y)
    {
        iStartX += x;
        iStartY += y;
        iEndX += x;
        iEndY += y;
    }
}
