/*
 * Draws a DXF drawing file scaled into a pen object's box. The first draw parses the file's
 * ENTITIES section into m_Ents and m_Texts and records its extents. Every draw then maps those
 * extents into the box with one scale and plots through CCJavaPlotDxfEnt. After decoding, the path
 * comes from SegDataSrcMgr by the stored type, and readBody sets m_Ents to null so the next draw
 * parses again. encode and decode agree field by field, and decodeOldData reads the same body with
 * no version byte.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import pelbezo.docview.CCJavaPlotDxfEnt;
import pelbezo.docview.RemoteDocument;
import pelbezo.docview.seg.SegDataSrcMgr;
import pelbezo.netobj.VPByteStream;

// 学科符号
public class DxfRectObject extends BoxPenObj
{
    /**
     * A DXF drawing (LINE, CIRCLE, ARC, TEXT and MTEXT entities) fitted into the box from
     * (iStartX, iStartY) to (iEndX, iEndY) and plotted through CCJavaPlotDxfEnt. Stream layout
     * after the base fields: version byte, int gallery type (SegDataSrcMgr), four shorts.
     */
    private static final int CDxfRectObject_VERSION = 1;

    /**
     * Written on encode; decode reads this byte and ignores it.
     */
    private byte m_bPenVer = CDxfRectObject_VERSION;
    public int m_nDxfType = 0;
    private String m_strPath;
    /** Entities as {kind, values...}: 0 line x1,y1,x2,y2; 1 circle cx,cy,r; 2 arc cx,cy,r,a0,a1; 3 text x,y,h. */
    private ArrayList<float[]> m_Ents = null;
    private ArrayList<String> m_Texts = new ArrayList<String>();
    /**
     * Drawing extents in DXF units, meaningful only once at least one entity has been added.
     */
    private float m_fMinX, m_fMinY, m_fMaxX, m_fMaxY;

    public DxfRectObject(String strPath)
    {
        super();
        m_wPenObjType = 110;
        m_strPath = strPath;
    }

    /**
     * Reads the group code / value pairs of the ENTITIES section once and keeps the extents.
     */
    private void loadEntities()
    {
        // The lists are reset first, so a missing or non-.dxf path or a read error leaves an empty
        // list, not null, and draw does not parse again.
        m_Ents = new ArrayList<float[]>();
        m_Texts.clear();
        // The suffix test is case-sensitive, so a path ending in ".DXF" gives no entities.
        if (m_strPath == null || !m_strPath.endsWith(".dxf"))
            return;
        // The extents start inverted so the first extend call sets both min and max.
        m_fMinX = m_fMinY = Float.MAX_VALUE;
        m_fMaxX = m_fMaxY = -Float.MAX_VALUE;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_strPath), "GBK"));
            String strType = null;
            float[] v = new float[8];
            String strText = "";
            String strCode;
            boolean bInEntities = false;
            // DXF text comes as line pairs, a group code and then its value; a code line with no
            // value after it ends the loop.
            while ((strCode = reader.readLine()) != null) {
                String strValue = reader.readLine();
                if (strValue == null)
                    break;
                // A code line that is not a number throws, and the catch below drops every entity
                // read so far.
                int nCode = Integer.parseInt(strCode.trim());
                strValue = strValue.trim();
                // Code 0 starts a new record, so the previous one is complete and is added here if
                // inside ENTITIES; the fresh array makes codes an entity lacks read as 0.
                if (nCode == 0) {
                    if (bInEntities && strType != null)
                        addEntity(strType, v, strText);
                    strType = strValue;
                    v = new float[8];
                    strText = "";
                    if (strValue.equals("ENDSEC"))
                        bInEntities = false;
                } else if (nCode == 2 && strValue.equals("ENTITIES")) {
                    bInEntities = true;
                    // Clearing the type keeps the SECTION record that named ENTITIES from being
                    // added as an entity.
                    strType = null;
                } else if (nCode == 1) {
                    strText = strValue;
                } else if (nCode == 10 || nCode == 20 || nCode == 11 || nCode == 21) {
                    // Maps codes to slots: 10 gives 0*2+1-1=0, 20 gives 0+2-1=1, 11 gives 2+1-1=2,
                    // 21 gives 2+2-1=3.
                    v[(nCode % 10) * 2 + nCode / 10 - 1] = Float.parseFloat(strValue);
                } else if (nCode == 40 || nCode == 50 || nCode == 51) {
                    v[nCode == 40 ? 4 : nCode == 50 ? 5 : 6] = Float.parseFloat(strValue);
                }
            }
        } catch (Exception e) {
            // Any failure shows nothing rather than a partial drawing.
            m_Ents.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** v: 0 x10, 1 y20, 2 x11, 3 y21, 4 code40, 5 code50, 6 code51. */
    private void addEntity(String strType, float[] v, String strText)
    {
        if (strType.equals("LINE")) {
            m_Ents.add(new float[] { 0, v[0], v[1], v[2], v[3] });
            extend(v[0], v[1]);
            extend(v[2], v[3]);
        } else if (strType.equals("CIRCLE") || strType.equals("ARC")) {
            if (strType.equals("CIRCLE"))
                m_Ents.add(new float[] { 1, v[0], v[1], v[4] });
            else
                m_Ents.add(new float[] { 2, v[0], v[1], v[4], v[5], v[6] });
            // Arcs extend the extents by their full circle's bounding square, as circles do.
            extend(v[0] - v[4], v[1] - v[4]);
            extend(v[0] + v[4], v[1] + v[4]);
        } else if (strType.equals("TEXT") || strType.equals("MTEXT")) {
            // The text's index in m_Texts is stored as a float and cast back in draw.
            m_Ents.add(new float[] { 3, v[0], v[1], v[4], m_Texts.size() });
            m_Texts.add(strText);
            // Only the insertion point and one text height above it count toward the extents, not
            // the string's width.
            extend(v[0], v[1] + v[4]);
        }
    }

    private void extend(float x, float y)
    {
        m_fMinX = Math.min(m_fMinX, x);
        m_fMaxX = Math.max(m_fMaxX, x);
        m_fMinY = Math.min(m_fMinY, y);
        m_fMaxY = Math.max(m_fMaxY, y);
    }

    public void draw(RemoteDocument pCurrDoc, Canvas mCanvas)
    {
        if (!isShow)
            return;
        if (m_Ents == null)
            loadEntities();
        // Ordering the corners lets a box dragged in any direction draw the same way.
        float l = Math.min(iStartX, iEndX), t = Math.min(iStartY, iEndY);
        float w = Math.abs(iEndX - iStartX), h = Math.abs(iEndY - iStartY);
        if (!m_Ents.isEmpty() && w > 0 && h > 0) {
            // One scale for both axes keeps the drawing's proportions; DXF y grows upwards.
            float s = Math.min(w / Math.max(m_fMaxX - m_fMinX, 1e-3f), h / Math.max(m_fMaxY - m_fMinY, 1e-3f));
            CCJavaPlotDxfEnt.ResetPainton(0);
            for (float[] e : m_Ents) {
                // The y axis is flipped: the top extent maps to the box top t.
                float x = l + (e[1] - m_fMinX) * s, y = t + (m_fMaxY - e[2]) * s;
                if (e[0] == 0) {
                    CCJavaPlotDxfEnt.PlotLine(x, y, l + (e[3] - m_fMinX) * s, t + (m_fMaxY - e[4]) * s);
                } else if (e[0] == 1) {
                    // Passes the top-left of the circle's bounding square and its diameter twice.
                    CCJavaPlotDxfEnt.PlotCircle(x - e[3] * s, y - e[3] * s, 2 * e[3] * s, 2 * e[3] * s);
                } else if (e[0] == 2) {
                    // Sweep from start to end angle, wrapped positive: start 350, end 10 gives
                    // 10-350+360 = 20.
                    float sweep = e[5] - e[4];
                    if (sweep < 0)
                        sweep += 360;
                    // With y flipped the angles are negated: starting at minus the end angle and
                    // sweeping forward ends at minus the start angle.
                    CCJavaPlotDxfEnt.PlotArc(x - e[3] * s, y - e[3] * s, x + e[3] * s, y + e[3] * s, -e[5], sweep);
                } else {
                    // The text size is held to at least 1 pixel; height 2.5 at scale 0.3 would
                    // truncate to 0.
                    int size = Math.max(1, (int) (e[3] * s));
                    CCJavaPlotDxfEnt.PlotMText(m_Texts.get((int) e[4]), size, x, y - size, size);
                }
            }
            CCJavaPlotDxfEnt.DrawDxfFinish();
        }
        // The selection frame is drawn even when the file gave no entities.
        if (m_bSelected) {
            Paint sel = new Paint();
            sel.setColor(Color.argb(0xff, 0x63, 0x9a, 0xe7));
            sel.setStyle(Paint.Style.STROKE);
            mCanvas.drawRect(l, t, l + w, t + h, sel);
        }
    }

    public void decode(VPByteStream is) throws IOException
    {
        super.decode(is);
        is.readByte();
        readBody(is);
    }

    public void encode(VPByteStream os) throws IOException
    {
        super.encode(os);
        os.writeByte(m_bPenVer);
        os.writeInt(m_nDxfType);
        // Coordinates are stored as shorts, so fractions are dropped and only values in the short
        // range survive a round trip.
        os.writeShort((short) iStartX);
        os.writeShort((short) iStartY);
        os.writeShort((short) iEndX);
        os.writeShort((short) iEndY);
    }

    public void decodeOldData(VPByteStream is) throws IOException
    {
        super.decodeOldData(is);
        readBody(is);
    }

    private void readBody(VPByteStream is) throws IOException
    {
        m_nDxfType = is.readInt();
        iStartX = is.readShort();
        iStartY = is.readShort();
        iEndX = is.readShort();
        iEndY = is.readShort();
        // Only the gallery type travels in the stream; the file path is looked up from it on each
        // decode.
        m_strPath = SegDataSrcMgr.GetDxfFileNameByType(m_nDxfType);
        m_Ents = null;
    }

    public String className()
    {
        return "CDxfRectObj";
    }
}
