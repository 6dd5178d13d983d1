/*
 * Measures time elapsed since construction: OutputInterval logs it in milliseconds and returns
 * nanoseconds cast to int.
 */
package pelbezo.common;

public class CalcTimer
{
	private long m_longStartTimeNanoSec = System.nanoTime();
	
	/**
	 * 输出时间间隔(毫秒)
	 * @param strTitle 标题
	 * @return 时间间隔(单位：纳秒)
	 */
	public int OutputInterval(String strTitle)
	{
		long intervalTime = System.nanoTime() - m_longStartTimeNanoSec;
		// Dividing the long by 1000 and then by the float 1000 keeps microseconds: 2,345,678 ns
		// logs 2.345.
		VPLog.logI("%s cost=%.3f", strTitle, 
						intervalTime/1000/1000f);
		return (int)intervalTime;
	}
}
