/*
 * Wraps a list of WFailedImgInfo entries for the stream: a version byte, then the object list,
 * whose elements are encoded by WFailedImgInfo. Unlike its sibling classes, decode keeps the
 * version byte it reads.
 */
package pelbezo.docview;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

/**
 * 失败的图片Opt
 */
public class WFailedImgOpt extends ArchiveObj {

    public byte m_bVersion = 0x01;         //数据版本值
    public ArrayList<WFailedImgInfo> m_ImgList;        //列表

    public WFailedImgOpt() {
        this.m_ImgList = new ArrayList<WFailedImgInfo>();
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        this.m_bVersion = is.readByte();
        // Replaces the list built in the constructor with the decoded one.
        this.m_ImgList = (ArrayList) is.readVPObjList(WFailedImgInfo.class);
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(m_bVersion);
        os.writeVPObjList(m_ImgList);
    }
}
