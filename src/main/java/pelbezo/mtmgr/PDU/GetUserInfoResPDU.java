/*
 * Builds the reply that carries one user's computer status; decode returns false, so only encode
 * matters. encode writes UserID, QueryUserID and QueryMask, then collects tagged strings into a
 * TreeMap, one group for each set bit of QueryMask. It writes a count byte followed by tag and
 * string pairs in ascending tag order. The FLAG_ constants select groups, the INFO_ constants are
 * the wire tags, and the public fields supply the values.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GetUserInfoResPDU extends IPDU {
    //CMD_WEB_GETUSERINFO_RES     0x8504

    public final int FLAG_USERINFO_ALL = 0xFFFFFFFF;
    /**
     * Group bits tested against QueryMask; ALL above has every bit set, which is -1 as an int, and
     * so selects all seven groups.
     */
    public final int FLAG_USERINFO_OS = 0x0000001;
    public final int FLAG_USERINFO_CPU = 0x0000002;
    public final int FLAG_USERINFO_NETWORK = 0x0000004;
    public final int FLAG_USERINFO_AUDIO = 0x0000008;
    public final int FLAG_USERINFO_MEM = 0x0000010;
    public final int FLAG_USERINFO_DISK = 0x0000020;
    public final int FLAG_USERINFO_USER = 0x0000040;

    /**
     * Wire tags for each info string, written in ascending order: CPU_NUM (0xC) is put after
     * CPU_ID and CPU_NAME but written before both.
     */
    public final byte INFO_USERINFO_OS         = 0x1;
    public final byte INFO_USERINFO_IE         = 0x2;
    public final byte INFO_USERINFO_CPU_VENDOR = 0xB;
    public final byte INFO_USERINFO_CPU_NUM    = 0xC;
    public final byte INFO_USERINFO_CPU_ID     = 0xD;
    public final byte INFO_USERINFO_CPU_NAME   = 0xE;
    public final byte INFO_USERINFO_CPU_FREQ   = 0xF;
    public final byte INFO_USERINFO_CPU_USAGE  = 0x10;
    public final byte INFO_USERINFO_CPU_VPUSAGE= 0x11;
    public final byte INFO_USERINFO_NETWORK_SVRIP = 0x15;
    public final byte INFO_USERINFO_NETWORK_SVRTYPE = 0x16;
    public final byte INFO_USERINFO_NETWORK_RTT = 0x17;
    public final byte INFO_USERINFO_NETWORK_FLUX_IN = 0x18;
    public final byte INFO_USERINFO_NETWORK_FLUX_OUT = 0x19;
    public final byte INFO_USERINFO_NETWORK_FLUX_IN_NEED = 0x1A;
    public final byte INFO_USERINFO_NETWORK_FLUX_OUT_NEED = 0x1B;
    public final byte INFO_USERINFO_AUDIO_FREQ_CAP = 0x1F;
    public final byte INFO_USERINFO_AUDIO_FREQ_PLAY = 0x20;
    public final byte INFO_USERINFO_AUDIO_WORK_STATE = 0x21;
    public final byte INFO_USERINFO_MEM_TOTAL  = 0x29;
    public final byte INFO_USERINFO_MEM_USED   = 0x2A;
    public final byte INFO_USERINFO_MEM_VPUSED = 0x2B;
    public final byte INFO_USERINFO_DISK_TOTAL = 0x33;
    public final byte INFO_USERINFO_DISK_USED  = 0x34;
    public final byte INFO_USERINFO_USER_NAME  = 0x3D;
    public final byte INFO_USERINFO_USER_SCHOOL= 0x3E;
    public final byte INFO_USERINFO_USER_CLASS = 0x3F;
    public final byte INFO_USERINFO_USER_PHONE = 0x40;

	public void init() {
		m_Cmd = CMD_PDU_Value.CMD_Notify_GetUserComputerStatues;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if(!BaseEncode(Dest))
			return false;

		// These three ints come before the info list whatever QueryMask holds.
		Dest.putInt(UserID);
		Dest.putInt(QueryUserID);
		Dest.putInt(QueryMask);

		// TreeMap sorts by signed byte value; every tag here is below 0x80, so the order is plain
		// ascending.
		Map<Byte, String> info_map = new TreeMap<Byte, String>();
		// Each test is (QueryMask & flag) > 0; the flags are low positive bits, so the result is
		// positive exactly when the bit is set.
		if((QueryMask & FLAG_USERINFO_OS)>0){
			info_map.put(INFO_USERINFO_OS, OSDisplayString);
            // This tag gets fixed text rather than a field value.
            info_map.put(INFO_USERINFO_IE, "Android Client");
		}
		if((QueryMask & FLAG_USERINFO_CPU)>0){
			info_map.put(INFO_USERINFO_CPU_VENDOR, cpu_info.VendorIdentifier);
			info_map.put(INFO_USERINFO_CPU_ID, cpu_info.Identifier);
			info_map.put(INFO_USERINFO_CPU_NAME, cpu_info.ProcessorNameString);
			// Numeric fields go out as decimal text, so a short of -1 becomes "-1".
			info_map.put(INFO_USERINFO_CPU_NUM, String.valueOf(cpu_info.ProcesserNum));
			info_map.put(INFO_USERINFO_CPU_FREQ, String.valueOf(cpu_info.Frequency));
			info_map.put(INFO_USERINFO_CPU_USAGE, String.valueOf(cpu_info.TotalUsage));
			info_map.put(INFO_USERINFO_CPU_VPUSAGE, String.valueOf(cpu_info.VPUsage));
		}
		if((QueryMask & FLAG_USERINFO_NETWORK)>0){
			info_map.put(INFO_USERINFO_NETWORK_SVRIP, ServerIP);
			info_map.put(INFO_USERINFO_NETWORK_SVRTYPE, String.valueOf(ServerType));
			info_map.put(INFO_USERINFO_NETWORK_RTT, String.valueOf(RTT));
			info_map.put(INFO_USERINFO_NETWORK_FLUX_IN, String.valueOf(wInFlux));
			info_map.put(INFO_USERINFO_NETWORK_FLUX_OUT, String.valueOf(wOutFlux));
			info_map.put(INFO_USERINFO_NETWORK_FLUX_IN_NEED, String.valueOf(wNeedInFlux));
			info_map.put(INFO_USERINFO_NETWORK_FLUX_OUT_NEED, String.valueOf(wNeedOutFlux));
		}
		if((QueryMask & FLAG_USERINFO_AUDIO)>0){

			info_map.put(INFO_USERINFO_AUDIO_FREQ_CAP, String.valueOf(fCapFreq));
			info_map.put(INFO_USERINFO_AUDIO_FREQ_PLAY, String.valueOf(fPlayFreq));
			info_map.put(INFO_USERINFO_AUDIO_WORK_STATE, String.valueOf(iWorkState));
		}
		if((QueryMask & FLAG_USERINFO_MEM)>0){
			info_map.put(INFO_USERINFO_MEM_TOTAL, String.valueOf(wMemTotal));
			info_map.put(INFO_USERINFO_MEM_USED, String.valueOf(wMemUsed));
			info_map.put(INFO_USERINFO_MEM_VPUSED, String.valueOf(wMemVPUsed));
		}
		if((QueryMask & FLAG_USERINFO_DISK)>0){
			info_map.put(INFO_USERINFO_DISK_TOTAL, String.valueOf(wDiskTotal));
			info_map.put(INFO_USERINFO_DISK_USED, String.valueOf(wDiskUsed));
		}

		if((QueryMask & FLAG_USERINFO_USER)>0){
			info_map.put(INFO_USERINFO_USER_NAME, strName);
			info_map.put(INFO_USERINFO_USER_SCHOOL, strSchool);
			info_map.put(INFO_USERINFO_USER_CLASS, strClass);
			info_map.put(INFO_USERINFO_USER_PHONE, strPhone);
		}

		// Count of the entries actually added: with QueryMask 0x5 (OS and NETWORK) it is 2 + 7 =
		// 9, and with every group it is 28, which fits the byte.
		Dest.put((byte) info_map.size());
		Iterator<Map.Entry<Byte, String>> iter = info_map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Byte, String> entry = iter.next();
			Dest.put(entry.getKey().byteValue());
			WriteString(Dest, entry.getValue());
		}

		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		return false;
	}

	/**
	 * Runs after the field initializers and sets the same defaults again, so changing a default
	 * means editing both places.
	 */
	public GetUserInfoResPDU() {
		UserID = 0;
		QueryUserID = 0;
		QueryMask = FLAG_USERINFO_ALL;

		ServerIP = new String();
		ServerType = 0;
		RTT = 0;

		cpu_info = new CCpuInfo();

		wMemTotal = 0;
		wMemUsed = 0;
		wMemVPUsed = 0;

		wDiskTotal = 0;
		wDiskUsed = 0;

		wInFlux = 0;
		wOutFlux = 0;
		wNeedInFlux = 0;
		wNeedOutFlux = 0;

		OSDisplayString = new String();

		fCapFreq = 0;
		fPlayFreq = 0;
		iWorkState = 0;

		strName = new String();
		strSchool = new String();
		strClass = new String();
		strPhone = new String();
	}

	public int UserID = 0;
	public int QueryUserID = 0;
	/**
	 * Defaults to every group, so an unchanged PDU sends all 28 entries.
	 */
	public int QueryMask = FLAG_USERINFO_ALL;

	public String ServerIP = new String();
	public short ServerType = 0;
	public short RTT = 0;

	public CCpuInfo cpu_info = new CCpuInfo();

	/**
	 * These values are sent only as decimal text inside the info list, never as raw shorts.
	 */
	public short wMemTotal = 0;
	public short wMemUsed = 0;
	public short wMemVPUsed = 0;
	public short wDiskTotal = 0;
	public short wDiskUsed = 0;
	public short wInFlux = 0;
	public short wOutFlux = 0;
	public short wNeedInFlux = 0;
	public short wNeedOutFlux = 0;
	public String OSDisplayString = new String();

	/**
	 * Floats print with a decimal point, so 0 becomes "0.0".
	 */
	public float fCapFreq = (float) 0.0;
	public float fPlayFreq = (float) 0.0;
	public int iWorkState = 0;

	/**
	 * Sent only when the USER bit is set, under tags 0x3D to 0x40.
	 */
	public String strName = new String();
	public String strSchool = new String();
	public String strClass = new String();
	public String strPhone = new String();

}
