/*
 * Applies one status value and mask to many users. encode writes the requester, the status, the
 * mask, a count and the user ID list, and decode reads the same sequence into the list. Callers
 * fill the list with addUserID, which returns true once it holds 300 or more IDs.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NotifyUserStatusInfoMassPDU  extends IPDU
{
	public int						ReqSourceUserID = 0;						//请求方用户ID
	public int						UserStatus 		= 0;						//请求用户状态
	public int						UserStatusMask  = 0;                        //用户状态掩码
	public List<Integer>		    UserIDVector = new ArrayList<Integer>();    //目标用户列表

	public NotifyUserStatusInfoMassPDU() {
		super();
	}

	@Override
	public void init()
	{
		m_Cmd = CMD_PDU_Value.CMD_Notify_UserStatusInfoMass;
	}

	// 返回true表示列表已满
	public boolean addUserID( int dwUserID ){
		// The ID is stored before the size check, so the call that returns true has already added
		// the 300th ID. Later calls still add and keep returning true.
		UserIDVector.add(dwUserID);
		if( (UserIDVector.size()) >= 300 ){
			return true;
		}
		return false;
	};
	public boolean encode( ByteBuffer Dest ){
		if(false == BaseEncode(Dest)){
			return false;
		}	
		Dest.putInt(ReqSourceUserID);
		Dest.putInt(UserStatus);
		Dest.putInt(UserStatusMask);
		int nCount = UserIDVector.size();
		// The body is 16 + 4 × n bytes; for example, 300 IDs give 1216 bytes after the header.
		Dest.putInt(nCount);
		for( Integer UserID: UserIDVector ){
			Dest.putInt(UserID);
		}
		return true;
	}
	public boolean decode( ByteBuffer Src ){
		if(false == BaseDecode(Src)){
			return false;
		}
		ReqSourceUserID = Src.getInt();
		UserStatus = Src.getInt();
		UserStatusMask = Src.getInt();
		int nCount = Src.getInt();
		for(int i=0; i< nCount; ++i){
			Integer UserID = Src.getInt();
			UserIDVector.add(UserID);
		}
		return true;
	}
};
