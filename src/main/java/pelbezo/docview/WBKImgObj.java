/*
 * Keeps a background image's file ID and stores it as a version byte followed by the GUID. Its
 * animation frame counts are read lazily from an ini file named after that GUID in the background
 * image directory. getLoadAnim and getAnimCount both call checkLoadInfo first. Until that file has
 * been read successfully, both return 0 and every call tries the file again.
 */
package pelbezo.docview;

import java.io.File;
import java.io.IOException;

import pelbezo.common.IniReader;
import pelbezo.common.VPUtils;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.WGuid;

/**
 * 背景图片Obj
 */
public class WBKImgObj extends ArchiveObj {

    public byte             m_bVersion = (byte) 0x01;// 数据版本值
    public WGuid            m_wgFileID = new WGuid();// 图片文件ID

    // 关于动画的数据
    private int m_nLoadAnim = 0;            // 需要读取的动画帧数
    private int m_nAnimCount = 0;        // 已经加载的动画帧数
    private boolean m_bLoadInfo = false;            // 是否读取了Info文件

    public int getLoadAnim() {
        checkLoadInfo();
        return this.m_nLoadAnim;
    }

    public int getAnimCount() {
        checkLoadInfo();
        return this.m_nAnimCount;
    }

    /**
     * The flag is set only after both values are read. A missing file or an IOException leaves it
     * false, so the next getter call retries.
     */
    public void checkLoadInfo() {
        if (!this.m_bLoadInfo) {
            String strIniPath = String.format("%s%s.ini", VPUtils.getBKImgDir(), this.m_wgFileID.toString());
            File f = new File(strIniPath);

            boolean bExists = f.exists();
            if (bExists) {
                try {
                    IniReader pIniFile = new IniReader(strIniPath);

                    // A key missing from the "conf" section yields the default 0.
                    this.m_nAnimCount = pIniFile.getIntValue("conf", "anim_count", 0);
                    this.m_nLoadAnim = pIniFile.getIntValue("conf", "load_anim", 0);

                    this.m_bLoadInfo = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        // The version byte is read and discarded; the same GUID layout is assumed whatever its
        // value.
        is.readByte();
        this.m_wgFileID = is.readVPGuid();
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(this.m_bVersion);
        os.writeVPGuid(this.m_wgFileID);
    }

    @Override
    public void decodeOldData(VPByteStream is) throws IOException {
        // The old layout has no leading version byte, so the GUID is read directly.
        this.m_wgFileID = is.readVPGuid();
    }
}
