/*
 * Holds an object's header record: its ID, data size, parent ID and owner ID, read and written in
 * that fixed order with no tags between fields.
 */
package pelbezo.netobj;

import java.io.IOException;

public class NetObjInfo extends ArchiveObj{

    /**
     * Declared final so subclasses cannot change this wire layout.
     */
    public final void decode(VPByteStream is) throws IOException {
        m_wgObjID.decode(is);
        m_dwDataSize = is.readInt();
        m_wgParentID.decode(is);
        m_wgOwnerID.decode(is);
    }

    public final void encode(VPByteStream os) throws IOException {
        m_wgObjID.encode(os);
        os.writeInt(m_dwDataSize);
        m_wgParentID.encode(os);
        m_wgOwnerID.encode(os);
    }

    public WGuid m_wgObjID = new WGuid();
    public int m_dwDataSize = 0;
    public WGuid m_wgParentID = new WGuid();
    public WGuid m_wgOwnerID = new WGuid();


}
