/*
 * Base for one privilege row: it holds the row type and label and keeps a shown value apart from
 * the stored one. Subclasses read and write the stored value through getPrivilege and
 * setPrivilege. setShownPrivilege marks the row modified and, while m_bSetPrivilegeImmediately is
 * true, writes at once. Otherwise the write waits for savePrivilege.
 */
package pelbezo.imeeting.viewcontroller;

abstract class PrivilegeInfoItem {
    int m_nType = PrivilegeInfoActivityHD.Type_Blank;
    String m_strPrivilegeName = "";

    boolean m_bSetPrivilegeImmediately = true;
    boolean m_bShownPrivilege = false;
    boolean m_bPrivilegeModified = false;

    PrivilegeInfoItem(int nType, String strPrivilegeName) {
        m_nType = nType;
        m_strPrivilegeName = strPrivilegeName;
        // The shown state is read by each subclass constructor once its own fields are set.
    }

    void savePrivilege() {
        // Rows never toggled are not written, so their stored value is left as it is.
        if (m_bPrivilegeModified) {
            setPrivilege(m_bShownPrivilege);
        }
    }

    boolean getShownPrivilege() {
        return m_bShownPrivilege;
    }

    void setShownPrivilege(boolean bEnabled) {
        m_bPrivilegeModified = true;
        m_bShownPrivilege = bEnabled;

        if (m_bSetPrivilegeImmediately) {
            savePrivilege();
        }
    }


    abstract boolean getPrivilege();

    abstract void setPrivilege(boolean bEnabled);


}
