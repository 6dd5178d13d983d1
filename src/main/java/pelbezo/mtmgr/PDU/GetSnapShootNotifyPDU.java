/*
 * Receive-only snapshot notification: decode reads a type, a web user ID, an int ID and a
 * count-prefixed list of byte-keyed strings into ParamMap, while encode returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

public class GetSnapShootNotifyPDU extends IPDU {
	//CMD_MTSVR_GETSNAPSHOOTNOTIFY	0x8054
    public static final Byte WEBINTERFACE_PARAM_UUID = 1;//UUID
    public final static int TYPE_SCREENSHOOT = 1;
    public final static int TYPE_CAMERA = 2;

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_GETSNAPSHOOT_NOTIFY_PDU;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;

		wType = Src.getShort();
		ullWebUID = Src.getLong();
		dwMTID = Src.getInt();

        // Cleared first so keys from a previous decode don't linger; the count that follows is a
        // signed byte.
        ParamMap.clear();
        byte nParamCount = Src.get();
        for(int nIndex=0; nIndex< nParamCount; nIndex++){
            Byte bKey = Src.get();
            String strValue = ReadString(Src);
            ParamMap.put(bKey, strValue);
		}
		return true;
	}
	
	public short wType = 0;
	public long ullWebUID = 0;
	public int dwMTID = 0;
    public Map<Byte, String> ParamMap = new TreeMap<Byte, String>();

}
