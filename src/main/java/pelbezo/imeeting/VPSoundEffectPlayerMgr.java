/*
 * Plays short sound effects one at a time from a single shared instance. playSound only queues a
 * task holding a resource and a fixed length in milliseconds. A Timer created in init calls
 * checkPlay every 100 ms on its own thread: that method starts the head task, counts its length
 * down, and stops and removes it once the length is used up. init must run before playSound, which
 * otherwise returns false. leaveMeeting cancels the timer and empties the queue, and a later init
 * creates a new timer. The methods that touch the queue are synchronized, because both the timer
 * thread and callers use it.
 */
package pelbezo.imeeting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pelbezo.av.VPSoundEffectPlayer;

public class VPSoundEffectPlayerMgr 
{
	static private VPSoundEffectPlayerMgr _instance = new VPSoundEffectPlayerMgr();
	public static final int SoundTypeVote				= 1;
	public static final int SoundTypeTest				= 2;
	public static final int SoundTypeWarning			= 3;
	/**
	 * The length constants are how long each sound is kept before it is stopped, in milliseconds.
	 */
	public static final int SonudLengthConnect			= 1000;
	public static final int SoundTypeConnect			= 4;
	public static final int SoundTypePraise			    = 5;
	public static final int SoundLengthVote				= 4000;
	public static final int SoundLengthTest				= 5000;
	public static final int SoundLengthWarning			= 6000;
	public static final int SoundLengthPraise       	= 3000;
	private VPSoundEffectPlayer m_player 				= new VPSoundEffectPlayer(); 
	private boolean m_bInit								= false;
	private List<VPSoundEffectPlayTask> m_PlayTaskList 	= new ArrayList<VPSoundEffectPlayTask>();
	private Timer m_pTimer								= null;
	private TimerTask m_pTimerTask						= null;
	public static VPSoundEffectPlayerMgr getInstance()
	{
		return _instance;
	}
	
	public void init(Context context)
	{
		m_player.init(context);
		m_player.preLoad(R.raw.vote_c);
		m_player.preLoad(R.raw.test_c);
		m_player.preLoad(R.raw.warning_c);
		m_player.preLoad(R.raw.connect);
		m_player.preLoad(R.raw.praise);
		m_bInit = true;
		
		// Cancelling any earlier timer keeps repeated init calls from running two checkPlay loops
		// at once.
		if (m_pTimer != null) 
		{
			m_pTimer.cancel();
			m_pTimer = null;
		}

		m_pTimerTask = new TimerTask() 
		{
			public void run()
			{
				VPSoundEffectPlayerMgr.this.checkPlay();
			}
		};

		m_pTimer = new Timer();
		m_pTimer.schedule(m_pTimerTask, 0,  100); // 创建定时器
	}
	
	/**
	 * Unknown types return false without queueing. Repeated calls queue duplicates, which then
	 * play one after another.
	 */
	public synchronized boolean playSound(int iSoundType)
	{
		if(m_bInit == false)
			return false;
		int iResID = 0;
		int iSoundLength = 0;
		switch(iSoundType)
		{
			case SoundTypeVote:
			{
				iResID = R.raw.vote_c;
				iSoundLength = SoundLengthVote;
			}
			break;
			case SoundTypeTest:
			{
				iResID = R.raw.test_c;
				iSoundLength = SoundLengthTest;
			}
			break;
			case SoundTypeWarning:
			{
				iResID = R.raw.warning_c;
				iSoundLength = SoundLengthWarning;
			}
			break;
			case SoundTypeConnect:
			{
				iResID = R.raw.connect;
				iSoundLength = SonudLengthConnect;
			}
			break;
			case SoundTypePraise:
			{
				iResID = R.raw.praise;
				iSoundLength = SoundLengthPraise;
			}
			break;
			default:
			{
				return false;
			}
		}
		
		VPSoundEffectPlayTask playTask = new VPSoundEffectPlayTask();
		playTask.iResID = iResID;
		playTask.iSoundLength = iSoundLength;
		playTask.bPlaying = false;
		m_PlayTaskList.add(playTask);
		
		return true;
	}
	
	private synchronized void checkPlay()
	{
		if(m_PlayTaskList == null || m_PlayTaskList.size() < 1)
		{
			return;
		}
		
		VPSoundEffectPlayTask playTask = m_PlayTaskList.get(0);
		// Example: a vote task starts with 4000 and loses 100 per tick, so after 40 ticks (about 4
		// s) it is stopped and the next task begins on the following tick.
		if(playTask.bPlaying)
		{
			playTask.iSoundLength -= 100;
			if(playTask.iSoundLength <= 0)
			{
				if(m_player != null)
				{
					m_player.stopPlay(playTask.iResID);
				}
				
				m_PlayTaskList.remove(0);
			}
		}
		else
		{
			// If startPlay returns false, bPlaying stays false and the start is retried on the
			// next tick, so a failing sound blocks the queue behind it.
			if(m_player != null)
				playTask.bPlaying = m_player.startPlay(playTask.iResID, false);
		}
	}
	
	public synchronized void stopAllPlaySound()
	{
		if(m_PlayTaskList == null || m_PlayTaskList.size() <= 0)
		{
			return;
		}

		// Only the head task can be playing, so only that task needs stopPlay before the queue is
		// cleared.
		VPSoundEffectPlayTask playTask = m_PlayTaskList.get(0);
		if(playTask.bPlaying)
		{
			if(m_player != null)
			{
				m_player.stopPlay(playTask.iResID);
			}
		}
		
		m_PlayTaskList.clear();
	}
	
	public void leaveMeeting() 
	{
		if (m_pTimer != null) 
		{
			m_pTimer.cancel();
			m_pTimer = null;
		}
		  stopAllPlaySound();
	}

	
	private class VPSoundEffectPlayTask
	{
		int iResID = 0;
		int iSoundLength = 0;
		boolean bPlaying = false;
	}
}
