package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import pelbezo.docview.RemoteDocument;

// 打钩
public class TickObject extends CrossObject
{
    /**
     * Check mark drawn in the box from (iStartX, iStartY) to (iEndX, iEndY): down from the left
     * third to the bottom at a third of the width, then up to the top-right corner. Handles, hit
     * testing and the stream layout are those of the cross.
     */
    public TickObject()
    {
        super();
        m_wPenObjType = 107;
    }

    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        resetPaint();
        Paint mPaint = new Paint(getPaint());
        if(isShow)
        {
            float w = iEndX - iStartX;
            float h = iEndY - iStartY;
            Path mPath = new Path();
            mPath.moveTo(iStartX, iStartY + h / 2);
            mPath.lineTo(iStartX + w / 3, iEndY);
            mPath.lineTo(iEndX, iStartY);
            mCanvas.drawPath(mPath, mPaint);
            if(m_bSelected)
            {
                // Same eight blue handles as the cross.
                float[] xs = { iStartX, (iStartX + iEndX) / 2, iEndX };
                float[] ys = { iStartY, (iStartY + iEndY) / 2, iEndY };
                mPaint.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                for (int i = 0; i < 3; i++)
                    for (int j = 0; j < 3; j++)
                        if (i != 1 || j != 1)
                            mCanvas.drawRect(xs[i] - smRect, ys[j] - smRect, xs[i] + smRect, ys[j] + smRect, mPaint);
            }
        }
    }

    public String className()
    {
        return "CTickObj";
    }
}
