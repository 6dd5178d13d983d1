/*
 * Carries the document view state synchronized with the server: the current page, the display
 * ratio, the current element's symbol and the per-page animation state. encode writes a version
 * byte, an int page, a short ratio, the symbol, and then the object list. decode reads them in the
 * same order but skips the version byte.
 */
package pelbezo.docview;

import java.io.IOException;
import java.util.ArrayList;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

/**
 * 网络服务器上保存的文档相关信息
 */
public class WDocSyncInfo extends ArchiveObj {

    public byte m_InfoVersion;                // 数据版本值
    public int m_iCurrPage;            // 文档当前页
    public short m_wShowRatio;            // 当前页面显示比率
    public WSymbol m_hFigureSym = new WSymbol();// 当前的元素标志句柄
    public ArrayList<WPageAnimObj> m_PageAnimList;        // 动画页的数据

    /**
     * The list must exist before reset, because reset clears it.
     */
    public WDocSyncInfo() {
        m_PageAnimList = new ArrayList<WPageAnimObj>();
        reset();
    }

    // 重设默认值
    public void reset() {
        this.m_InfoVersion = (byte) 0x01;
        this.m_iCurrPage = 0;
        this.m_wShowRatio = 0;

        this.m_hFigureSym.reset();
        this.m_PageAnimList.clear();
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        is.readByte();
        this.m_iCurrPage = is.readInt();
        this.m_wShowRatio = is.readShort();
        this.m_hFigureSym.decode(is);

        // Replaces the list with a newly decoded one instead of filling the existing list.
        this.m_PageAnimList = (ArrayList) is.readVPObjList(WPageAnimObj.class);
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(this.m_InfoVersion);
        os.writeInt(this.m_iCurrPage);
        os.writeShort(this.m_wShowRatio);

        this.m_hFigureSym.encode(os);
        os.writeVPObjList(this.m_PageAnimList);
    }
}
