/*
 * Decodes a class test result notice: after the base header come a web user id, three short
 * counters, then a one-byte count of per-user entries, each holding an id, a score and a nickname,
 * which are collected in UserInfo_Vector.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ClassTestNotifyTestResultPDU extends IPDU {
	/**
	 * decode fills one of these per entry. As an inner class, each instance is tied to its
	 * enclosing packet.
	 */
	public class UserInfo
	{
		public long ullWebUserID = 0;		//用户的WebUserID
		public float fScore = 0;			//用户测验分数
		public String strNickName;			//对应用户的昵称
	}
	public long ullWebUserID = 0;
	public ArrayList<UserInfo> UserInfo_Vector = new ArrayList<UserInfo>();
	/**
	 * These are read right after the web user id, in the order high, same, low.
	 */
	public short wHighNum = 0;		   
	public short wSameNum = 0;		   
	public short wLowNum = 0;		   

	@Override
	public void init() {	
		m_Cmd = CMD_PDU_Value.CMD_CLASSTEST_NOTIFY_TESTRESULT;
	}

	@Override
	public boolean encode(ByteBuffer Dest) {
		return false;
	}

	@Override
	public boolean decode(ByteBuffer Src) {
		if(BaseDecode(Src)==false)
			return false;
		
		ullWebUserID=Src.getLong();
		wHighNum=Src.getShort();
		wSameNum=Src.getShort();
		wLowNum=Src.getShort();
		
		// An unsigned-byte count, so up to 255 entries. Each entry is a long id, a
		// float score, then the nickname.
		int nPropCount=Src.get() & 0xFF;
    		for(int i=0;i<nPropCount;i++)
    		{
    			UserInfo info = new UserInfo();
    			info.ullWebUserID=Src.getLong();
    			info.fScore = Src.getFloat();
    			info.strNickName = ReadString(Src);
    			UserInfo_Vector.add(info);
    		}
		return true;
	}
	

}
