/*
 * Privilege row backed by an attendee default privilege value. Reading asks PrivilegeMgr whether
 * that value is held, and writing assigns or removes it.
 */
package pelbezo.imeeting.viewcontroller;

import pelbezo.imeeting.PrivilegeMgr;

class PrivilegeInfoItemByDefaultPrivilege extends PrivilegeInfoItem {

    int m_nPrivilege = 0;

    PrivilegeInfoItemByDefaultPrivilege(int nType, String strPrivilegeName, int nPrivilege) {
        super(nType, strPrivilegeName);

        m_nPrivilege = nPrivilege;
        // Set here and not in the base constructor, because getPrivilege needs m_nPrivilege, which
        // is assigned only after super returns.
        m_bShownPrivilege = getPrivilege();
    }

    boolean getPrivilege() {
        return PrivilegeMgr.getInstance().hasAttendeeDefaultPriv(m_nPrivilege);
    }

    void setPrivilege(boolean bEnabled) {

        if (bEnabled) {
            PrivilegeMgr.getInstance().assignAttendeeDefaultPriv(m_nPrivilege);
        } else {
            PrivilegeMgr.getInstance().deAssignAttendeeDefaultPriv(m_nPrivilege);
        }
    }
}
