/*
 * Holds one byte code that tells the client how to display received data: none, 8-bit gray, 16-bit
 * or 24-bit. The value can be set from a byte or copied from another instance, and compared by
 * subtracting codes.
 */
package pelbezo.imeeting.desktopshare.struct;

//用于指明客户端对接收到的数据的显示
public class ClientReceiveFormat {

    public static final byte CRF_NULL = 0;
    public static final byte CRF_8BIT_GRAY = CRF_NULL + 1;
    public static final byte CRF_16BIT = CRF_8BIT_GRAY + 1;
    public static final byte CRF_24BIT = CRF_16BIT + 1;
    /**
     * One past CRF_24BIT, so CRF_LAST is 4 and the real formats are codes 1 to 3.
     */
    public static final byte CRF_LAST = CRF_24BIT + 1;
    private byte val = CRF_NULL;

    public ClientReceiveFormat() {
        val = CRF_NULL;
    }

    public ClientReceiveFormat(byte val) {
        this.val = val;
    }

    public void setValue(byte val) {
        this.val = val;
    }

    public void setValue(ClientReceiveFormat c) {
        setValue(c.val);
    }

    public byte getValue() {
        return val;
    }

    /**
     * Returns the signed difference of the codes; for example, 3 compared with 1 gives 2, and
     * equal codes give 0.
     */
    public int CompareTo(byte val) {
        return this.val - val;
    }

    public int CompareTo(ClientReceiveFormat c) {
        return CompareTo(c.val);
    }
}
