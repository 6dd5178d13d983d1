/*
 * Records one failed image by its GUID, web ID and user ID. They are written as a version byte,
 * the GUID, an 8-byte long and a 4-byte int. decode reads them in the same order but drops the
 * version byte, so m_bVersion keeps its constructor value of 1.
 */
package pelbezo.docview;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.WGuid;

/**
 * 失败的Image对象
 */
public class WFailedImgInfo extends ArchiveObj {

    public WGuid m_wgFailedImgID;    //失败的图片ID
    public byte m_bVersion;             //数据版本值
    public long m_ullWebID;            //webID
    public int m_dwUserID;            //用户ID

    public WFailedImgInfo() {
        m_bVersion = 1;
        m_wgFailedImgID = new WGuid();
        m_wgFailedImgID.clear();
        m_ullWebID = 0;
        m_dwUserID = 0;
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        // Discarded, so a decoded object re-encodes with version 1.
        is.readByte();
        this.m_wgFailedImgID = is.readVPGuid();
        this.m_ullWebID = is.readLong();
        this.m_dwUserID = is.readInt();
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(m_bVersion);
        os.writeVPGuid(m_wgFailedImgID);
        os.writeLong(m_ullWebID);
        os.writeInt(m_dwUserID);
    }
}
