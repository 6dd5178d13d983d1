package pelbezo.docview.penobj;

import android.graphics.Canvas;

import pelbezo.docview.RemoteDocument;

// 水彩笔
public class WtclrObj extends SLineObj
{
    /**
     * Watercolour stroke: the points and stream layout of the soft line, drawn wide and
     * translucent in the pen colour and width.
     */
    public WtclrObj()
    {
        super();
        m_wPenObjType = 114;
    }

    @Override
    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        m_bPenStyle = 0;

        resetPaint();
        getPaint().setAlpha(0x80);

        drawLine(mCanvas);
    }

    @Override
    public String className()
    {
        return "CWtclrObj";
    }
}
