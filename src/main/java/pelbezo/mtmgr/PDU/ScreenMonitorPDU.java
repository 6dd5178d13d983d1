/*
 * Screen-monitor message whose CommandID field takes values named by the SMCID_ constants, with
 * the other fields carrying its arguments. Both directions share one layout: the base header, four
 * 4-byte ints, a string, and then a one-byte count of key/value string pairs. Encode walks InfoMap
 * and decode rebuilds it. Because InfoMap is a TreeMap, entries always go out sorted by key,
 * whatever order they were added in.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ScreenMonitorPDU extends IPDU
{
	//SCMONITOR_CMD_ID
	public static final int SMCID_SnapShoot = 0;
	public static final int SMCID_SmallPicUploaded = 1;
	public static final int SMCID_BigPictureUploaded = 3;
	public static final int SMCID_RequestBigPic = 2;
	public static final int SMCID_Error = 4;
	public static final int SMCID_Warning = 5;
	public static final int SMCID_WarningAll = 13;
	public static final int SMCID_SiftSchool = 6;
	public static final int SMCID_StudentMonitor = 7;
	public static final int SMCID_MonitorQuickInfo = 8;
	public static final int SMCID_StudentFocus = 9;
	public static final int SMCID_LoginNotReady = 10;
	public static final int SMCID_GetUserCommInfo = 11;
	public static final int SMCID_GetUserCommInfoRes = 12;
	
	/**
	 * Keys for InfoMap entries. Each key and value is written through WriteString, so the map
	 * travels as plain string pairs.
	 */
	public static final String SMINFOMAP_RTT = "RTT";
	public static final String SMINFOMAP_AVLOST = "AVL";
	public static final String SMINFOMAP_AVRECONN = "AVR";
	public static final String SMINFOMAP_ISP = "ISP";
	public static final String SMINFOMAP_TRAFFIC = "TFC";
	public int CommandID = 0;
	public int SourceUserID = 0;
	public int TargetUserID = 0;
	public int UserData = 0;
	public String StringData = new String();
	public Map<String,String> InfoMap = new TreeMap<String, String>();

	@Override
	public void init()
	{
		this.m_Cmd = CMD_PDU_Value.CMD_ScreenMonitor;
	}

	@Override
	public boolean encode(ByteBuffer Dest) 
	{
		if(!BaseEncode(Dest))
			return false;
		
		Dest.putInt(this.CommandID);
		Dest.putInt(this.SourceUserID);
		Dest.putInt(this.TargetUserID);
		Dest.putInt(this.UserData);
		WriteString(Dest, this.StringData);
		// The cast keeps only the low 8 bits of the entry count. For example, two entries go out
		// as byte 2 followed by two key/value string pairs.
		Dest.put((byte)InfoMap.size());
		Iterator<Map.Entry<String, String>> iter = InfoMap.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			WriteString(Dest, entry.getKey());
			WriteString(Dest, entry.getValue());
		}
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) 
	{
		if(!BaseDecode(Src))
			return false;
		
		this.CommandID = Src.getInt();
		this.SourceUserID = Src.getInt();
		this.TargetUserID = Src.getInt();
		this.UserData = Src.getInt();
		this.StringData = ReadString(Src);
		
		// Clearing first makes decode replace, rather than merge with, entries left from an
		// earlier use of this object.
		InfoMap.clear();
		// Src.get() returns a signed byte, and the loop runs on that sign-extended value.
		int nPropCount = Src.get();
		for(int nIndex = 0; nIndex < nPropCount; nIndex++)
		{
			String strKey = ReadString(Src);
			String strValue = ReadString(Src);
			InfoMap.put(strKey, strValue);
		}
		
		return true;
	}
	

}
