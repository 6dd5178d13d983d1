/*
 * Serializes a page's annotation list as an int count followed, for each object, by a short type
 * code and that object's own data. decode maps each code to a class name, builds the object with
 * RemoteDocument.CREATE_OBJECT, and uses the flag that call fills in to choose the versioned or
 * old decoder.
 */
package pelbezo.docview.docsource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelbezo.docview.RemoteDocument;
import pelbezo.docview.penobj.PenObj;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;
import pelbezo.tools.VPLog;

public class WPenObjList extends ArchiveObj {
	public List<PenObj> m_PenObjList;// 批注objlist
	
	public WPenObjList() {
		m_PenObjList = new ArrayList<PenObj>();
	}

	@Override
	public void decode(LEDataInput is) throws IOException {
		int nCount = is.readInt();
		
		for(int i=0; i<nCount; i++)
		{
			short wPenObjType = is.readShort();
			String strClassName = null;
			
			switch(wPenObjType)
			{
			case  104:
				strClassName = "CLineObj";
				break;

			case  103:
				strClassName = "CCrossObj";
				break;

			case  107:
				strClassName = "CTickObj";
				break;

			case  102:
				strClassName = "CCircleObj";
				break;

			case  101:
				strClassName = "CBrushObj";
				break;

			case  105:
				strClassName = "CRectObj";
				break;

			case  108:
				strClassName = "CTextObj";
				break;

			case  111:
				strClassName = "CImgObj";
				break;

			case  106: 
				strClassName = "CArrowObj";
				break;

			case  109:
				strClassName = "CITextObj";
				break;

			case  110:
				strClassName = "CDxfRectObj";
				break;

			case  112:
				strClassName = "CSLineObj";
				break;

			case  113:
				strClassName = "CSmartObj";
				break;

			case  114:
				strClassName = "CWtclrObj";
				break;

			// An unknown code stops decoding. Objects read so far stay in the list, and the rest
			// of the stream is left unread, because the unknown object's data length cannot be
			// learned here.
			default:
				VPLog.LogE("error wPenObjType=%d", wPenObjType);
				return;
			}
			
			// One-element array used as an out parameter; after CREATE_OBJECT, it selects decode
			// or decodeOldData.
			boolean[] arrIncludeVersion = new boolean[1];
			ArchiveObj pObj = RemoteDocument.CREATE_OBJECT(strClassName, arrIncludeVersion);
			
			if(pObj != null) {
				if(arrIncludeVersion[0]) {
					pObj.decode(is);
				}
				else {
					pObj.decodeOldData(is);
				}
				
				m_PenObjList.add((PenObj) pObj);
			}
		}
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeInt(m_PenObjList.size());
		
		for (int nIndex = 0; nIndex < m_PenObjList.size(); ++nIndex) {
			PenObj pPenObj = m_PenObjList.get(nIndex);

			// The stored type code is written before each object, so decode can pick the class to
			// build.
			os.writeShort(pPenObj.m_wPenObjType);
			pPenObj.encode(os);
		}
	}

}
