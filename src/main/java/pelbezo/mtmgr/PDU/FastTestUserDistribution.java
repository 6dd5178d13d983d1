/*
 * Holds two per-answer user counts, vote-device users and client users, read and written as two
 * 4-byte ints in that order.
 */
package pelbezo.mtmgr.PDU;

import java.nio.ByteBuffer;

public class FastTestUserDistribution { // FastTestUserDistribution
	
	public int dwVoteDevUserNum = 0;
	public int dwClientUserNum = 0;
	
	public void decode(ByteBuffer Src)
	{
		dwVoteDevUserNum = Src.getInt();
		dwClientUserNum = Src.getInt();
	}
	
	public void encode(ByteBuffer Dest)
	{
		Dest.putInt(dwVoteDevUserNum);
		Dest.putInt(dwClientUserNum);
	}
	
	/**
	 * Total of both groups, e.g. 3 vote-device users plus 5 client users gives 8.
	 */
	public int getUserNum(){
		return dwVoteDevUserNum+dwClientUserNum;
	}
	
}
