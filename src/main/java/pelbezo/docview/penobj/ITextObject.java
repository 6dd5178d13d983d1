package pelbezo.docview.penobj;

import android.graphics.Paint;

// 文本框
public class ITextObject extends TextObject
{
    /**
     * Text box: the layout of the text object; the views style it from DocUtil.Text_* through
     * SetPaint.
     */
    public ITextObject(String strText)
    {
        super(strText);
        m_wPenObjType = 109;
    }

    /**
     * The text attributes of the paint go into the font, so they travel with the object.
     */
    @Override
    public void SetPaint(Paint mP)
    {
        super.SetPaint(mP);
        m_Font.lfHeight = -(int) mP.getTextSize();
        m_Font.lfItalic = (byte) (mP.getTextSkewX() != 0 ? 1 : 0);
        m_Font.lfWeight = mP.isFakeBoldText() ? 700 : 400;
        m_Font.lfUnderline = (byte) (mP.isUnderlineText() ? 1 : 0);
        m_Font.lfStrikeOut = (byte) (mP.isStrikeThruText() ? 1 : 0);
    }

    public String className()
    {
        return "CITextObj";
    }
}
