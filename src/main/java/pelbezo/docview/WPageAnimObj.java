/*
 * Tracks a page's current animation step along with the last step agreed over the network.
 * goToPreAnim and goToNextAnim move the current step. Unless the move is local-only, they also
 * update the network value, and then they notify the document view. resetAnim rolls the current
 * step back to the network value, which undoes local-only moves. Decoding sets both fields to the
 * value read.
 */
package pelbezo.docview;

import java.io.IOException;

import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;

/**
 * Document Page相关的动画信息
 * <p>Document的动画页用来保存Page相关的动画信息</p>
 */
public class WPageAnimObj extends ArchiveObj {

    public int m_nCurrAnim = 0;            // 页面当前的动画数
    /**
     * Set only by decoding and by moves where bLocalOpt is false.
     */
    public int m_nLastNetCurrentAnim = 0;    // network save animcurr
    public byte m_bVersion = (byte) 0x01;    // 数据版本值

    // 将当前的动画次数恢复成当前的记录
    public void resetAnim() {
        this.m_nCurrAnim = this.m_nLastNetCurrentAnim;
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        is.readByte();
        this.m_nCurrAnim = is.readInt();
        // After decoding, both fields are equal, so resetAnim changes nothing until the next move.
        this.m_nLastNetCurrentAnim = m_nCurrAnim;
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(this.m_bVersion);
        os.writeInt(this.m_nCurrAnim);
    }

    @Override
    public void decodeOldData(VPByteStream is) throws IOException {
        this.m_nCurrAnim = is.readInt();
        this.m_nLastNetCurrentAnim = m_nCurrAnim;
    }


    public void goToPreAnim(RemoteDocument pDoc, int iPage, int iLastCurrAnim, boolean bCallFromNet, boolean bLocalOpt) {
        int iDefaultAnim = 0;

        // -1000 means no base was given, so the current step is used as the base.
        if (iLastCurrAnim == -1000) iLastCurrAnim = this.m_nCurrAnim;
        // Clamped at 0: a step of 3 becomes 2, and a step of 0 stays 0.
        this.m_nCurrAnim = this.m_nCurrAnim - 1 < 0 ? 0 : this.m_nCurrAnim - 1;
        if (!bLocalOpt) {
            // Clamped as well: a base of 5 gives 4, and a base of 0 gives iDefaultAnim, which is
            // 0.
            this.m_nLastNetCurrentAnim = iLastCurrAnim - 1 >= 0 ? iLastCurrAnim - 1 : iDefaultAnim;
        }
        // With a null document or view, the counters still change but no view callback runs.
        if (pDoc != null && pDoc.m_pDocView != null) {
            pDoc.m_pDocView.onGoToPreAnim(pDoc, iPage, bCallFromNet);
        }
    }

    public void goToNextAnim(RemoteDocument pDoc, int iPage, int iLastCurrAnim, boolean bCallFromNet, boolean bLocalOpt) {
        if (iLastCurrAnim == -1000) iLastCurrAnim = this.m_nCurrAnim;
        // There is no upper bound here.
        this.m_nCurrAnim++;
        if (!bLocalOpt) {
            // With the -1000 sentinel and a current step of 2, the network value becomes 3.
            this.m_nLastNetCurrentAnim = iLastCurrAnim + 1;
        }
        if (pDoc != null && pDoc.m_pDocView != null) {
            pDoc.m_pDocView.onGoToNextAnim(pDoc, iPage, bCallFromNet);
        }
    }
}
