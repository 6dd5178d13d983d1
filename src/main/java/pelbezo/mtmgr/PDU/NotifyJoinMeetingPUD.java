/*
 * Decodes the join-meeting result. After the header it reads the result, user ID, meeting ID and
 * public IP as ints, then a one-byte meeting mode, an int server time, a two-byte role and an
 * optional int of next-step flags.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class NotifyJoinMeetingPUD extends IPDU
{
	public int				dwResult = 0;				//返回结果
	public int 				dwUserID = 0;				//返回时用户UID
	public int 				dwMeetingID = 0;			//会议号
	public int 				dwPublicIP = 0;				//用户IP
	public byte  			bMeetingMode = 0;			//桌面模式
	public int  			dwServerTime = 0;			//服务器时间
	public short 			wRole = 0;					//用户角色
	public int 				dwNextOpt = 0;				//下一步要做的操作信息.参考VP_NEXTOPT_BASE

	public NotifyJoinMeetingPUD() {
		super();
	}


	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_JoinMeeting;
	}
	public boolean encode( ByteBuffer Dest ) {
		return false;
	}
	public boolean decode( ByteBuffer Src ){
		if( false == BaseDecode(Src) ) {
			return false;
		}
		// The fixed part of the body is 23 bytes (four ints = 16, one byte = 1, one int = 4, one
		// short = 2). dwNextOpt is read only if at least 4 more bytes remain; otherwise it keeps
		// its current value, which is 0 on a new instance.
		dwResult = Src.getInt();
		dwUserID = Src.getInt();
		dwMeetingID = Src.getInt();
		dwPublicIP = Src.getInt();
		bMeetingMode = Src.get();
		dwServerTime = Src.getInt();
		wRole = Src.getShort();
		// 旧版本服务器不带此字段
		if( Src.remaining() >= 4 )
			dwNextOpt = Src.getInt();
		return true;
	}
	/**
	 * The next-step values are distinct single bits (1, 2, 4), so several can be combined in
	 * dwNextOpt. The restart value reuses the base value, 1.
	 */
	public static final int VP_NEXTOPT_BASE				           = 1;
	public static final int VP_NEXTOPT_ROOMSERVERRESTART           = VP_NEXTOPT_BASE;
	public static final int VP_NEXTOPT_ROOMSERVERSWITCH 		   = 2;		//发生房间服切换
	public static final int VP_NEXTOPT_TIMESIDCHANGED 	           = 4;		//SessionID改变了
}
