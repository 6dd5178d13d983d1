/*
 * Smooths round-trip samples into an average, a retransmit timeout and a coarse quality flag, all
 * updated by setRTT.
 */
package pelbezo.mtmgr;

public class RTT {
	static final int MAX_RTT_VALUE = 1000; // 最大RTT值 超过1000 算村络一般质量
	static final int STATE_CHANGE_INTERVAL = 15; // 判定网络质量差所需的超限样本数
	static final int UPDATE_DURTATION = 20; // 更新网络状态的间隔 

	private double m_M = 0;  // 本次RTT
	private double m_R = 0 ; // 平均RTT
	private double m_RTO = 5 ; // TimerOut
	private double m_D = 0;   //偏差

	protected int m_dwTotalSetCounts = 0;
	protected int m_dwMaxValueCounts = 0; // 大于1000的RTT样本值的数量
	protected boolean m_bGoodQuality = true; // 当前RTT样本的网络质量是否良好

	public synchronized void setRTT(double nR) {
		m_M = nR; // 本次RTT
		if(m_R == 0){
			m_M = nR;
			m_R = nR;  
		}
		else{
			m_M = nR; // 本次RTT
			// The weighted average is kept to whole numbers: an average of 100 and a sample of 200
			// give 110.
			m_R = (long)(0.9 * m_R + (1 - 0.9) * m_M); // 平均RTT
		}
		
		//TimerOut Calculate
        calacNetQuality(m_R);
       
        // Continuing that example with a prior deviation of 0: Err is -90, A is 98.75, the
        // deviation becomes 45, D is 56.25 and the timeout is (long)(225+98.75) = 323.
        double Err = m_R - m_M;
        double A = m_R + 0.125 * Err ;
        m_D = (m_D + Math.abs(Err))/2 ;
        double D = m_D + 0.25 * Math.abs( Math.abs(Err) - m_D ) ;
        m_RTO = (long)(4 * D + A) ;
	}

	synchronized double getRTO( long nRepaly )
	{
		// Each retry widens the timeout by 30%: 323 with nRepaly 2 gives 516.8.
		return m_RTO * ( 1 + 0.3 * nRepaly ) ;
	}
	synchronized double getRealRTT(){
		return m_R;
	}
	boolean isGoodQuality() {
		return m_bGoodQuality;
	}

	/**
	 * Quality is judged on the average, not on the raw sample. After every 20 calls it is bad when
	 * at least 15 averages were 1000 or more, and then both counts restart.
	 */
	protected void calacNetQuality(double rtt) {
		m_dwTotalSetCounts++;
		if (rtt >= MAX_RTT_VALUE) {
			m_dwMaxValueCounts++;
		}

		// 每收到一定数量的流包，重新计算网络质量
		if (m_dwTotalSetCounts >= UPDATE_DURTATION) {
			if (m_dwMaxValueCounts >= STATE_CHANGE_INTERVAL)
				m_bGoodQuality = false;
			else
				m_bGoodQuality = true;

			m_dwTotalSetCounts = 0;
			m_dwMaxValueCounts = 0;
		}
	}
};
