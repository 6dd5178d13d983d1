/*
 * Serializes a list of pen annotations as a count followed by each pen's type code and data, so
 * pens of mixed kinds travel in one stream. WPageObj.addPenObjs appends the decoded pens to a
 * page.
 */
package pelbezo.docview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelbezo.common.VPLog;
import pelbezo.docview.penobj.PenObj;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

public class WPenObjList extends ArchiveObj {
    /**
     * decode appends to this list without clearing it.
     */
    public List<PenObj> m_PenObjList = new ArrayList<PenObj>();

    @Override
    public void decode(VPByteStream is) throws IOException {
        // The count comes first; each pen in the stream is then preceded by its short type code.
        int nSize = is.readInt();
        for (int i = 0; i < nSize; ++i) {
            short wPenObjType = is.readShort();

            String classname;
            // The type code selects the class name passed to RemoteDocument.CREATE_OBJECT; codes
            // 101 to 114 are known.
            switch (wPenObjType) {
                case 101:
                    classname = "CBrushObj";
                    break;

                case 102:
                    classname = "CCircleObj";
                    break;

                case 103:
                    classname = "CCrossObj";
                    break;

                case 104:
                    classname = "CLineObj";
                    break;

                case 105:
                    classname = "CRectObj";
                    break;

                case 106:
                    classname = "CArrowObj";
                    break;

                case 107:
                    classname = "CTickObj";
                    break;

                case 108:
                    classname = "CTextObj";
                    break;

                case 109:
                    classname = "CITextObj";
                    break;

                case 110:
                    classname = "CDxfRectObj";
                    break;

                case 111:
                    classname = "CImgObj";
                    break;

                case 112:
                    classname = "CSLineObj";
                    break;

                case 113:
                    classname = "CSmartObj";
                    break;

                case 114:
                    classname = "CWtclrObj";
                    break;

                // An unknown code stops decoding: pens read so far stay in the list and the
                // remaining ones are not read.
                default:
                    VPLog.logE("error wPenObjType=%d", wPenObjType);
                    return;
            }

            boolean[] arrIncludeVersion = new boolean[1];
            ArchiveObj value = RemoteDocument.CREATE_OBJECT(classname,
                    arrIncludeVersion);

            if (value != null) {
                // CREATE_OBJECT sets arrIncludeVersion[0], which chooses whether this pen's data
                // is read with decode or decodeOldData.
                if (arrIncludeVersion[0]) {
                    value.decode(is);
                } else {
                    value.decodeOldData(is);
                }
                m_PenObjList.add((PenObj) value);
            }
        }
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeInt(m_PenObjList.size());
        for (int nIndex = 0; nIndex < m_PenObjList.size(); ++nIndex) {
            PenObj pPenObj = m_PenObjList.get(nIndex);

            // The type is written before the pen data so decode can pick the class before reading
            // the rest.
            os.writeShort(pPenObj.m_wPenObjType);
            pPenObj.encode(os);
        }
    }
}
