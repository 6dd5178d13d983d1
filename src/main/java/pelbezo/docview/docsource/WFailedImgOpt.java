/*
 * Wraps a list of WFailedImgInfo records for binary transfer as a version byte followed by the
 * list, read back in the same order.
 */
package pelbezo.docview.docsource;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;

public class WFailedImgOpt extends ArchiveObj
{
	public ArrayList<WFailedImgInfo> m_ImgList;
	public byte                      m_bVersion;

	public WFailedImgOpt()
	{
		m_ImgList = new ArrayList<WFailedImgInfo>();
		m_bVersion= 1;
	}

	@Override
	public void decode(LEDataInput is) throws IOException {
		// Unlike each item record, this class keeps the version byte it reads.
		m_bVersion = is.readByte();
		
		m_ImgList = (ArrayList<WFailedImgInfo>) is.readVPObjList(WFailedImgInfo.class);
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);
		os.writeVPObjList(m_ImgList);
	}

}
