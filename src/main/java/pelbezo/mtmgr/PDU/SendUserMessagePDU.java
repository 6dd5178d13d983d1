/*
 * User message whose whole content is a map of string properties. After the base header, the wire
 * form is a one-byte count followed by that many key/value string pairs. Encode writes them in
 * TreeMap key order, and decode adds each pair it reads into PropMap.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SendUserMessagePDU extends IPDU {
	public static String CMDKICKOUT = "ko";
	public static String CMDYUNTAI = "yt";
	public static String VIDEO_RECON_TOK = "vr";
	public static String AUDIO_RECON_TOK = "ar";
	public static String CMDASSIST_OPT = "ao";
	public static String ASSIST_OPT_PREV = "prev";
	public static String ASSIST_OPT_NEXT = "next";
	public static String ASSIST_OPT_CPS = "cps:";
	public static String ASSIST_OPT_UPPIC = "uppic:";
	public static String ASSIST_OPT_SWTDOC = "swtdoc";
	public static String CMDASSIST_RESPONSE = "arsp";
	public static String ASSIST_RESPONSE_DLPIC = "dlpic:";
	public static String ASSIST_RESPONSE_UPPIC = "uppic:";
	public static String ASSIST_RESPONSE_PICERR = "picerr:";
	public Map<String,String> PropMap = new TreeMap<String, String>();
			
	@Override
	public void init() {
		this.m_Cmd = CMD_PDU_Value.CMD_SendUserMessage;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;
		
		// Only the low 8 bits of the map size are sent. Three entries, for example, go out as byte
		// 3.
		Dest.put((byte)this.PropMap.size());
		Iterator<Map.Entry<String, String>> iter = PropMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			WriteString(Dest, entry.getKey());
			WriteString(Dest, entry.getValue());
		}	
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(!BaseDecode(Src))
			return false;
		// PropMap is not cleared here, so decoded pairs join whatever it already holds. A key seen
		// again keeps the value read last.
		byte propcount = Src.get();
		for(int i = 0;i < propcount;i++)
		{
			String strKey = new String();
			String strValue = new String();
			strKey = ReadString(Src);
			strValue = ReadString(Src);
			PropMap.put(strKey, strValue);
		}	
		return true;
	}

}
