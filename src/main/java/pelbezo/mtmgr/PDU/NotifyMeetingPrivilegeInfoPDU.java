/*
 * Carries meeting-wide privilege state in both directions. encode writes the header and then seven
 * 4-byte ints, and decode reads them back in the same order. The MIM_ constants are single-bit
 * flags, one for each of the five value fields, meant for MeetingInfoMask. The codec itself writes
 * and reads all seven fields regardless of which mask bits are set.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyMeetingPrivilegeInfoPDU extends IPDU
{
	 public int		ReqSourceUserID = 0;                     //请求方用户ID
	 public int		MeetingInfoMask  = 0;               //掩码
	 public int		MeetingMode	=  0;                          //会议模式
	 public int		HostUserID = 0;                          //主持人用户ID
	 public int		SyncUserID = 0;                          //主同源用户ID
	 public int		BigVideoUserID = 0;      //大视频用户ID
	 public int		WRFPlayingUserID = 0;                    //当前WRF指定用户
	 public NotifyMeetingPrivilegeInfoPDU() {
		 super();
	 }
	 /**
	  * The flags run from 0x01 to 0x10 and combine with bitwise OR. MIM_ALL sets all 32 bits,
	  * which as a Java int equals -1.
	  */
	 public static final int MIM_MeetingMode 		  = 0x00000001;		//会议模式
	 public static final int MIM_HostUserID 		  = 0x00000002;		//主持人UID
	 public static final int MIM_SyncUserID 		  = 0x00000004;		//语音同源用户UID
	 public static final int MIM_BigVideoUserID 	  = 0x00000008;		//大视频用户UID
	 public static final int MIM_WRFPlayingUserID 	  = 0x00000010;		//用户wrf播放id
	 public static final int MIM_ALL				  = 0xFFFFFFFF;		//全部

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_MeetingPrivilegeInfo;
	}
	public boolean encode(ByteBuffer Dest){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		// The body is 28 bytes (7 × 4), and decode must read the fields in exactly this sequence.
		Dest.putInt(ReqSourceUserID);
		Dest.putInt(MeetingInfoMask);
		Dest.putInt(MeetingMode);
		Dest.putInt(HostUserID);
		Dest.putInt(SyncUserID);
		Dest.putInt(BigVideoUserID);
		Dest.putInt(WRFPlayingUserID);
		return true;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		ReqSourceUserID = Src.getInt();
		MeetingInfoMask = Src.getInt();
		MeetingMode = Src.getInt();
		HostUserID = Src.getInt();
		SyncUserID = Src.getInt();
		BigVideoUserID = Src.getInt();
		WRFPlayingUserID = Src.getInt();
		return true;
	}
};
