/*
 * Holds one byte format code, normally one of the CRF_ constants, with setters, a getter and
 * comparisons that return the signed difference between two codes.
 */
package pelbezo.desktopshare.struct;

public class ClientReceiveFormat {
	public final static byte CRF_NULL = 0;
	public final static byte CRF_8BIT_GRAY = 1;
	public final static byte CRF_16BIT = 2;
	public final static byte CRF_24BIT = 3;
	public final static byte CRF_LAST = 4;

	private byte val = 0;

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
		return this.val;
	}

	/**
	 * Returns this code minus the other, so CRF_24BIT against CRF_8BIT_GRAY gives 3 - 1 = 2, and
	 * equal codes give 0.
	 */
	public int CompareTo(byte val) {
		return this.val - val;
	}

	public int CompareTo(ClientReceiveFormat c) {
		return CompareTo(c.val);
	}
}
