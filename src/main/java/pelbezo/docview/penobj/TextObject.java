/*
 * Draws multi-line text from the top-left of a pen object's box and stores its font and text. The
 * font is kept in m_Font and turned into a Paint by getTextPaint on each draw, while selection and
 * moving come from BoxPenObj. encode writes the version, the box, the font and the text. decode
 * skips the version and reads the rest through readBody; decodeOldData reads the same body with no
 * version byte.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;

import pelbezo.docview.DocUtil;
import pelbezo.docview.RemoteDocument;
import pelbezo.netobj.VPByteStream;

// 文本
public class TextObject extends BoxPenObj
{
    /**
     * Text placed in the box from (iStartX, iStartY) to (iEndX, iEndY), lines split at '\n', in
     * the font of m_Font. Stream layout after the base fields: version byte, four shorts, the
     * font block, the text. The old layout has no version byte.
     */
    private static final int CTextObject_VERSION = 1;

    private byte m_bPenVer = CTextObject_VERSION;
    protected String m_strText;
    /**
     * Package access lets ITextObject write the paint's text attributes into it.
     */
    LOGFONT m_Font = new LOGFONT();

    public TextObject(String strText)
    {
        super();
        m_wPenObjType = 108;
        m_strText = strText;
        // The height is stored negative; getTextPaint takes its absolute value, so the sign does
        // not change drawing.
        m_Font.lfHeight = -(int) DocUtil.Text_Size;
        m_Font.lfFaceName = "";
        m_Font.readlength = 60;
    }

    @Override
    public String getText()
    {
        return m_strText;
    }

    @Override
    public void setText(String st)
    {
        m_strText = st;
    }

    /**
     * Text paint from the font: size |lfHeight|, italic as skew, weight 700 and up as bold.
     */
    protected Paint getTextPaint()
    {
        resetPaint();
        // A copy, so the changes below leave the shared pen paint alone; FILL and no path effect
        // keep a dashed pen style off the glyphs.
        Paint paint = new Paint(getPaint());
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.abs(m_Font.lfHeight));
        // Any nonzero lfItalic gives the same -0.5 skew.
        paint.setTextSkewX(m_Font.lfItalic != 0 ? -0.5f : 0);
        paint.setFakeBoldText(m_Font.lfWeight >= 700);
        paint.setUnderlineText(m_Font.lfUnderline != 0);
        paint.setStrikeThruText(m_Font.lfStrikeOut != 0);
        return paint;
    }

    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        if (!isShow || m_strText == null)
            return;
        Paint paint = getTextPaint();
        // ascent() is negative, so the first baseline sits below iStartY: ascent -24 at iStartY
        // 100 puts it at 124.
        float y = iStartY - paint.ascent();
        // Text is neither wrapped nor clipped to the box; split drops trailing empty strings, so a
        // final newline adds no line.
        for (String line : m_strText.split("\n")) {
            mCanvas.drawText(line, iStartX, y, paint);
            y += paint.getFontSpacing();
        }
        if (m_bSelected) {
            Paint sel = new Paint();
            sel.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
            sel.setStyle(Paint.Style.STROKE);
            mCanvas.drawRect(iStartX, iStartY, iEndX, iEndY, sel);
        }
    }

    public void decode(VPByteStream is) throws IOException
    {
        super.decode(is);
        // The version byte is read and not checked.
        is.readByte();
        readBody(is);
    }

    public void encode(VPByteStream os) throws IOException
    {
        super.encode(os);
        os.writeByte(m_bPenVer);
        os.writeShort((short) iStartX);
        os.writeShort((short) iStartY);
        os.writeShort((short) iEndX);
        os.writeShort((short) iEndY);
        // The font block sits between the box and the text; readBody reads them in this same
        // order.
        m_Font.encode(os);
        os.writeVPString(m_strText);
    }

    public void decodeOldData(VPByteStream is) throws IOException
    {
        super.decodeOldData(is);
        readBody(is);
    }

    private void readBody(VPByteStream is) throws IOException
    {
        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
        m_Font.decode(is);
        m_strText = is.readVPString();
    }

    public String className()
    {
        return "CTextObj";
    }
}
