/*
 * Spacer row of type Type_Blank with an empty label; it always reads false and ignores writes.
 */
package pelbezo.imeeting.viewcontroller;

class PrivilegeInfoItemBlank extends PrivilegeInfoItem {
    PrivilegeInfoItemBlank() {
        super(PrivilegeInfoActivityHD.Type_Blank,
                "");
    }

    boolean getPrivilege() {
        return false;
    }

    void setPrivilege(boolean bEnabled) {

    }
}
