/*
 * Keeps a list of pause intervals and converts between real recorded time and logic time, in which
 * pauses are left out. setPauseResumeInfo appends each interval together with the total length of
 * all pauses before it, and the lookups build on those running totals. setStartStopTime must run
 * before setHeaderTailTime and getRealTimeFromLogicTime, since both measure from the stored start
 * and stop times. Results make sense only when intervals are appended in ascending,
 * non-overlapping order.
 */
package pelbezo.wrfplayer.struct;

import java.util.ArrayList;
import java.util.List;

public class WrfPauseTimeCalc
{
	/**
	 * One pause from nPauseTime to nResumeTime, where nTotalPausedTime sums the lengths of every
	 * earlier pause.
	 */
	class PauseResumeInfo
	{
		int nPauseTime;
		int nResumeTime;
		int nTotalPausedTime;
	}
	
	 public WrfPauseTimeCalc()
	 {
		 clear();
	 }
	 public void setPauseResumeInfo(int nPauseTime, int nResumeTime)
	 {
		 PauseResumeInfo Info = new PauseResumeInfo();
		 Info.nPauseTime = nPauseTime;
		 Info.nResumeTime = nResumeTime;

		 Info.nTotalPausedTime = 0;
		 // The total is the previous item's total plus that item's length, so appending (100,150),
		 // (300,320) and (500,600) stores totals 0, 50 and 70.
		 if (m_Info.size() > 0)
		 {
			 Info.nTotalPausedTime = m_Info.get(m_Info.size() - 1).nTotalPausedTime;
			 int nTotalPausedTime = Info.nTotalPausedTime;
			 Info.nTotalPausedTime =
					 m_Info.get(m_Info.size() - 1).nResumeTime - m_Info.get(m_Info.size() - 1).nPauseTime + nTotalPausedTime;
		 }

		 m_Info.add(Info);
	 }
	 /**
	  * Scans segments 0 to size with isInItem, then adds the earlier total to the part of that
	  * pause already elapsed. With the pauses above, 310 gives 50 + 10 = 60, 400 gives 70, and 50
	  * gives 0. A time matching no segment also gives 0.
	  */
	 public int getPausedTime(int nTime)
	 { 
		 int pausedTime = 0;
		 int pos = 0;
		 while (pos <= m_Info.size())
		 {
			 if (isInItem(pos, nTime))
			 {
				 if (pos != 0)
				 {
					 PauseResumeInfo InfoItem = m_Info.get(pos - 1);
					 if (nTime >= InfoItem.nPauseTime && nTime < InfoItem.nResumeTime)
					 {
						 pausedTime = InfoItem.nTotalPausedTime + (nTime - InfoItem.nPauseTime);
					 }
					 else
					 {
						 pausedTime = InfoItem.nTotalPausedTime + (InfoItem.nResumeTime - InfoItem.nPauseTime);
					 }
				 }
				 break;
			 }
			 ++ pos;
		 }

		 return pausedTime;
	 }
	 public void clear()
	 {
		 m_Info.clear();;
		 m_LastInfoPos = 0;
		 
		 m_nStartTime = 0;
		 m_nStopTime = 0;
		 m_nOriginalDeletedHeader = 0;
		 m_nOriginalDeletedTail = 0;
		 m_nDeletedHeader = 0;
		 m_nDeletedTail = 0;
	 }
	 public int getTotalPausedTime()
	 {
		 if (m_Info.isEmpty())
			 return 0;
		 PauseResumeInfo InfoItem = m_Info.get(m_Info.size() - 1);
		 // The last total plus the last pause's own length, which is 70 + 100 = 170 for the pauses
		 // above.
		 return InfoItem.nTotalPausedTime + (InfoItem.nResumeTime - InfoItem.nPauseTime);
	 }
	 //nPos为iter的（位置偏移量 + 1）
	 private boolean isInItem(int nPos, int nTime)
	 {
		 // Segment 0 is the time before the first pause. Segment k covers pause k-1 plus the gap
		 // up to pause k, or to the end after the last pause. An empty list makes segment 0 match
		 // any time.
		 if (nPos != 0 || m_Info.size() != 0)
		 {
			 if (nPos > m_Info.size())
				 return false;
	
			 if (nPos == 0)
			 {
				 PauseResumeInfo InfoItem = m_Info.get(nPos);
				 if (nTime < InfoItem.nPauseTime)
					 return true;
			 }
	
			 if (nPos == 0)
				 return false;
	
			 int index = nPos - 1;
			 PauseResumeInfo InfoItem = m_Info.get(index);
			 if (nTime < InfoItem.nPauseTime || nTime >= InfoItem.nResumeTime)
			 {
				 ++index;
				 if (index >= m_Info.size())
				 {
					 if (nTime >= InfoItem.nResumeTime)
						 return true;
				 }
				 else if (index < m_Info.size())
				 {
					 PauseResumeInfo InfoItemNext = m_Info.get(index);
					 if (nTime >= InfoItem.nResumeTime && nTime < InfoItemNext.nPauseTime)
						 return true;
				 }
	
				 return false;
			 }
		 }
	
		 return true;
	 }
	 public void setStartStopTime(int nStartTime, int nStopTime)
	 {
		 m_nStartTime = nStartTime;
		 m_nStopTime = nStopTime;
	 }
	 /**
	  * Walks pauses forward from m_nStartTime and adds each pause passed before the logic cut is
	  * used up. With start 0, pauses (100,150) and (300,320) and a cut of 120, the first 100 is
	  * used, 50 is added, and 170 is returned.
	  */
	 public long convertDeletedHeader(long nDeletedHeader)
	 {
		 long nTmpPos = m_nStartTime;
		 long nHeader = nDeletedHeader;
		 long nAddTime = 0;
		 for (int i = 0; i < m_Info.size(); i++)
		 {
			 PauseResumeInfo InfoItem = m_Info.get(i);
			 if (InfoItem.nPauseTime - nTmpPos >= nHeader)
				 break;
			 else{
				 nHeader -= InfoItem.nPauseTime - nTmpPos;
				 nTmpPos = InfoItem.nResumeTime;
				 nAddTime += InfoItem.nResumeTime - InfoItem.nPauseTime;
			 }
		 }
		 return nDeletedHeader + nAddTime;
	 }
	 /**
	  * Mirror of convertDeletedHeader, walking backward from m_nStopTime. With stop 400 and a tail
	  * of 100, the 80 after 320 is used, the 20-long pause is added, and 120 is returned.
	  */
	 public long convertDeletedTail(long nDeletedTail)
	 {
		 long nTmpPos = m_nStopTime;
		 long nTail = nDeletedTail;
		 long nAddTime = 0;

		 for (int i = m_Info.size() - 1; i >= 0; i--)
		 {
			 PauseResumeInfo InfoItem = m_Info.get(i);
			 if (nTmpPos - InfoItem.nResumeTime >= nTail){
				 break;
			 }else
			 {
				 nTail -= nTmpPos - InfoItem.nResumeTime;
				 nTmpPos = InfoItem.nPauseTime;
				 nAddTime += InfoItem.nResumeTime - InfoItem.nPauseTime;
			 }
		 }
		 return nDeletedTail + nAddTime;
	 }
	 public void setHeaderTailTime(long nDeletedHeader, long nDeletedTail)
	 {
		 m_nOriginalDeletedHeader = nDeletedHeader;
		 m_nOriginalDeletedTail = nDeletedTail;
		 m_nDeletedHeader = convertDeletedHeader(nDeletedHeader);
		 m_nDeletedTail = convertDeletedTail(nDeletedTail);
	 }
	 //convert logic time (pauses excluded) to real time
	 public long getRealTimeFromLogicTime(long nLogicTime)
	 {
		 long nTimePos = m_nStartTime + nLogicTime + m_nOriginalDeletedHeader;
		 
		 long nRestTime = nLogicTime + m_nOriginalDeletedHeader;
		 long nCurrentStartTime = m_nStartTime;
		 
		 if (!m_Info.isEmpty())
		 {
			 for (int i = 0; i < m_Info.size(); i++)
			 {
				 PauseResumeInfo InfoItem = m_Info.get(i);
				 // Active time before this pause; if the remaining logic time fits here, the
				 // answer lies in this span. With start 0, no header and logic time 120, the
				 // result is 150 + 20 = 170.
				 long CanUseTime = InfoItem.nPauseTime - nCurrentStartTime;
				 if (CanUseTime >= nRestTime)
				 {
					 nTimePos = nCurrentStartTime + nRestTime;
					 return nTimePos;
				 }
	
				 nRestTime -= CanUseTime;
				 nCurrentStartTime = InfoItem.nResumeTime;
			 }
	
			 // Past the last pause, the remaining time runs on from its resume time.
			 nTimePos = nCurrentStartTime + nRestTime;
		 }
		 return nTimePos;
	 }
	private List<PauseResumeInfo> m_Info = new ArrayList<PauseResumeInfo>();
	private int m_LastInfoPos;
	
	private long m_nStartTime;
	private long m_nStopTime;
	private long m_nOriginalDeletedHeader;
	private long m_nOriginalDeletedTail;
	private long m_nDeletedHeader;
	private long m_nDeletedTail;
}
