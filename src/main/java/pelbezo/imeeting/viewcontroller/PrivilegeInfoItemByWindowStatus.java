/*
 * Privilege row backed by a named synchronized window status. It reads as enabled when that status
 * exists and is above zero, and writes 1 or 0.
 */
package pelbezo.imeeting.viewcontroller;

import pelbezo.imeeting.SyncMgr;

class PrivilegeInfoItemByWindowStatus extends PrivilegeInfoItem {

    String m_strWindowStatusName = "";

    PrivilegeInfoItemByWindowStatus(int nType, String strPrivilegeName, String strWindowStatusName) {
        super(nType, strPrivilegeName);

        m_strWindowStatusName = strWindowStatusName;
        // Read after the status name is assigned, because getPrivilege looks the status up by that
        // name.
        m_bShownPrivilege = getPrivilege();
    }

    boolean getPrivilege() {
        boolean[] bStatusExists = new boolean[1];

        int dwStatus = SyncMgr.getInstance().getWindowStatus(m_strWindowStatusName, bStatusExists);
        // A status that is missing or zero reads as disabled. For example, absent gives false, 0
        // gives false and 1 gives true.
        return bStatusExists[0] && dwStatus > 0;

    }

    void setPrivilege(boolean bEnabled) {
        SyncMgr.getInstance().setWindowStatus(m_strWindowStatusName, bEnabled ? 1 : 0);
        SyncMgr.getInstance().fireOnSetWindowStatus(m_strWindowStatusName, bEnabled ? 1 : 0);
    }
}
