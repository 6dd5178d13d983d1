/*
 * Builds the join-meeting request. The constructor fills in defaults, the bit helpers pack meeting
 * options into dwMeetingAttrib, and encode writes the fixed fields followed by the ExtraInfo
 * tag/string pairs. encode refreshes dwVersion from the shared IPDU version first, so a
 * switchPDUVersion call affects the next encode. decode reads nothing and returns false.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class JoinMeetingPDU extends IPDU{
    public static final int TYPE_MD_PHONE = 0x0;	// android/iOS
	public static final int TYPE_MD_PAD = 0x10;		// ipad	
	
	public static final int TYPE_MOS_ANDROID = 0x0;
	public static final int TYPE_MOS_IOS = 0x100;

    /**
	* @enum VP_DeviceType
	* @brief 设备类型
	*/
	public static final int TYPE_DEVICE_MOBILE = 0x1; 
	public static final int TYPE_DEVICE_PC = 0x2;
	public static final int TYPE_DEVICE_UNKNOWN = 0x0;
	
	
    public static final byte JOIN_EXTRAINFO_SCHOOL = 0x1;
    public static final byte JOIN_EXTRAINFO_CLASS = 0x2;
    public static final byte JOIN_EXTRAINFO_PHONE = 0x3;
    public static final byte JOIN_EXTRAINFO_USERIP = 0x4;
    public static final byte JOIN_EXTRAINFO_MAC_ADDR = 0x5;
    public static final byte JOIN_EXTRAINFO_NOTIFYWEBROLE = 0x9;

	public int dwVersion;
	public int dwMeetingID;
	public int dwUserID;
	public String szNickName;
	public int dwProxyServerID;
	public long ullWebUserID;
	public int dwCompanyID;
	public short wUserRole;
	public int dwMeetingAttrib;	
	public short wtimesId;
	public int dwClientType;
	
	public Map<Byte, String>    ExtraInfo;
	
	public JoinMeetingPDU(){
		dwVersion = IPDU.getPDUVersion();
		dwMeetingID = 0;
		dwUserID = 0;
		szNickName = new String();
		dwProxyServerID = 0;
		ullWebUserID = 0;
		dwCompanyID = 0;
		wUserRole = 0;
		dwMeetingAttrib = 0;
		wtimesId = 0;
		// Defaults to 1, the same value as TYPE_DEVICE_MOBILE.
		dwClientType = 1;
		
		// A TreeMap, so encode writes the tags in ascending signed byte order, for example 0x1
		// before 0x9.
		ExtraInfo = new TreeMap<Byte,String>();		
	}	
	
	@Override
	public void init() {
		// join-meeting command id
		m_Cmd = CMD_PDU_Value.CMD_JoinMeeting;
	}

	/**
	 * Bit 0 of dwMeetingAttrib. A null Boolean throws on unboxing here, as in the other Boolean
	 * setters.
	 */
	public void setPermanentMeeting(Boolean bPermanentMeeting){
		if (bPermanentMeeting)
			dwMeetingAttrib |= 0x1;
		else
			dwMeetingAttrib &= ~0x1;
		return;
	}

	public int getPacketPattern(){
		// Bits 1 to 3: an attribute of 0x0A gives (0x0A >> 1) & 7 = 5.
		return ((dwMeetingAttrib>>1) & 0x7);
	}

	public void setPacketPattern(int nPacketPattern){
		// ORs the low three bits of the argument into bits 1 to 3.
		dwMeetingAttrib |= ((nPacketPattern & 0x7) << 1);
		return;
	}

	public int getAudioType(){
		return ((dwMeetingAttrib>>4) & 0xf);
	}

	public void setAudioType(int nAudioType) {		
		// Clears bits 4 to 7 before setting them, so an audio type of 3 yields 0x30 in that field
		// whatever was there before.
		dwMeetingAttrib &= ~(0xf0);
		dwMeetingAttrib |= ((nAudioType & 0xf) << 4);
		return;
	}

	public int getAudioAttribute(){
		// Six bits from bit 4 cover the audio type plus the packet and channel bits: audio type 3
		// with packet type 1 gives 0x130 in the attribute and 0x13 here.
		return ((dwMeetingAttrib>>4) & 0x3f);
	}

	public void setAudioPacketType(int nAudioPacketType) {
		// Bit 8 here and bit 9 for the channel type; both only OR in the low bit of the argument.
		dwMeetingAttrib |= ((nAudioPacketType & 0x1) << 8);
	}

	public void setAudioChannelType(int nAudioChannelType) {
		dwMeetingAttrib |= ((nAudioChannelType & 0x1) << 9);
	}

	public void setServerType(Boolean bMultiMeeting){
		// Bit 11 holds the server type, and setAudioMixType below uses bit 10.
		if (bMultiMeeting)
			dwMeetingAttrib |= 0x800;
		else
			dwMeetingAttrib &= ~0x800;
		return;
	}

	public int getServerType(){
		return (dwMeetingAttrib>>11) & 0x1;
	}

	public void setAudioMixType(Boolean bSelectAudio){
		if (bSelectAudio)
			dwMeetingAttrib |= 0x400;
		else
			dwMeetingAttrib &= ~0x400;
		return;
	}

	public int getAudioMixType(){
		return (dwMeetingAttrib>>10) & 0x1;
	}
	
	public int getMeetingAttrib()
	{
		return dwMeetingAttrib;
	}

	public void setMeetingAttrib(int dwAttrib)
	{
		dwMeetingAttrib = dwAttrib;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		if( !BaseEncode(Dest) )
			return false;
		
		dwVersion = IPDU.getPDUVersion();
		// Layout after the command: version, meeting, user, nickname string, proxy server, 8-byte
		// web user id, company, 2-byte role, attribute, 2-byte times id, and client type. A count
		// byte follows, then for each entry a one-byte tag and a string.
		Dest.putInt(dwVersion);
		Dest.putInt(dwMeetingID);
		Dest.putInt(dwUserID);
		WriteString(Dest, szNickName);
		Dest.putInt(dwProxyServerID);
		Dest.putLong(ullWebUserID);
		Dest.putInt(dwCompanyID);
		Dest.putShort(wUserRole);		
		Dest.putInt(dwMeetingAttrib);
		Dest.putShort(wtimesId);
		Dest.putInt(dwClientType);
		
		// The count byte wraps in the same way as in WriteSet.
		Dest.put((byte) ExtraInfo.size());
		Iterator<Map.Entry<Byte, String>> it = ExtraInfo.entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry<Byte, String> entry = it.next();
			Dest.put((byte) entry.getKey());
			WriteString(Dest, entry.getValue());
		}
		return true;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		return false;
	}

}
