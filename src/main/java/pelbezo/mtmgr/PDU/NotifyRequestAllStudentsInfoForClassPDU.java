/*
 * Decodes per-student statistics for a class. It reads a 4-byte count, then for each student an
 * 8-byte ID, four shorts, a nickname string and a client-type int, and stores each record in a map
 * keyed by that ID. A completion flag and a short naming count follow the list.
 */
package pelbezo.mtmgr.PDU;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the Android lint suggestion to replace the HashMap with a sparse array.
 */
@SuppressLint("UseSparseArrays")
public class NotifyRequestAllStudentsInfoForClassPDU extends IPDU
{
	public NotifyRequestAllStudentsInfoForClassPDU()
	{
		super();
	}

	/**
	 * This is a non-static inner class, so each record holds a reference to the enclosing PDU and
	 * is created from inside decode. The constructor sets every field to zero and the nickname to
	 * an empty string.
	 */
	public class UserStatisticsInfo
	{
		public short 				wUserAttend;							//出席次数
		public short 				wUserAbsent;							//缺席次数

		public String				szNickName;								//用户昵称
		public short 				wUserRollCallAttendTime;				//点名时间内的出席次数
		public short 				wUserRollCallSucessTime;				//点名时间内的成功点名次数
		public int 					dwClientType;							//客户端类型
		public int 					dwLastRecvMinute;						//最后一次收到用户数据的分钟数

		public short				wUserRole;								//用户角色

		public short				wUserAbsentSingleTime;					//单次缺席次数
		public short				wUserContinuityAbsentTimes;				//连续缺席的次数

		public UserStatisticsInfo(){
			wUserAttend = 0;
			wUserAbsent = 0;

			szNickName = "";
			wUserRollCallAttendTime = 0;
			wUserRollCallSucessTime = 0;
			dwClientType = 0;
			dwLastRecvMinute = 0;
			wUserRole = 0;

			wUserAbsentSingleTime = 0;
			wUserContinuityAbsentTimes = 0;
		}
	};

	public Map<Long, UserStatisticsInfo>				m_UserStatisticsInfoMap = new HashMap<Long, UserStatisticsInfo>();	//!< 所有学生的信息Map

	public short						m_wNameTimes;			//!< 点名次数
	public boolean						m_bComplete;
	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_RequestAllStudentsInfoForClass;

	}
	public boolean encode(ByteBuffer Dest){
		return false;
	}
	public boolean decode(ByteBuffer Src){
		if(false == BaseDecode(Src)){
			return false;
		}
		int ncount = Src.getInt();
		for( int i=0; i<ncount; ++i){
			UserStatisticsInfo UserInfo = new UserStatisticsInfo();
			long webUserID = Src.getLong();
			// The absent count is read before the attend count, the reverse of the declaration
			// order; the wire order is what counts.
			UserInfo.wUserAbsent = Src.getShort();
			UserInfo.wUserAttend = Src.getShort();
			UserInfo.wUserRollCallAttendTime = Src.getShort();
			UserInfo.wUserRollCallSucessTime = Src.getShort();
			UserInfo.szNickName = ReadString(Src);
			UserInfo.dwClientType = Src.getInt();
			// A repeated ID replaces the earlier entry, so the map can end up with fewer entries
			// than ncount.
			m_UserStatisticsInfoMap.put(webUserID,UserInfo);
		}
		// These two fields follow the whole list, so their position depends on every record above
		// having been read fully.
		m_bComplete = ReadBoolean(Src);
		m_wNameTimes = Src.getShort();
		return true;
	}

}
