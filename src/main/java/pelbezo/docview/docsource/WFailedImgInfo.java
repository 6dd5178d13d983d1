/*
 * Describes one failed image by its GUID, a web ID and a user ID, for binary transfer. The fields
 * follow a version byte and are read back in the same order.
 */
package pelbezo.docview.docsource;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;
import pelbezo.netobj.WGuid;

public class WFailedImgInfo extends ArchiveObj
{
	public WGuid m_wgFailedImgID;
	public byte  m_bVersion;
	public long  m_ullWebID;
	public int   m_dwUserID;

	public WFailedImgInfo()
	{
		m_wgFailedImgID = new WGuid();
		m_bVersion      = 1;
		m_ullWebID      = 0;
		m_dwUserID      = 0;

		m_wgFailedImgID.Clear();
	}

	@Override
	public void decode(LEDataInput is) throws IOException {
		// The version byte is read and dropped, so m_bVersion keeps its default of 1.
		is.readByte();

		m_wgFailedImgID = is.readVPGuid();
		m_ullWebID      = is.readLong();
		m_dwUserID      = is.readInt();
	}
	
	@Override
	public void encode(LEDataOutput os) throws IOException {
		os.writeByte(m_bVersion);

		os.writeVPGuid(m_wgFailedImgID);
		os.writeLong(m_ullWebID);
		os.writeInt(m_dwUserID);
	}

}
