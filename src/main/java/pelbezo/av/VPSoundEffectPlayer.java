/*
 * Plays short sound effects from raw resources through a SoundPool. Three maps link resource IDs
 * to pool sound IDs, sound IDs to load status, and resource IDs to the stream that is playing.
 * init must succeed first; until then every method reports false. preLoad starts an asynchronous
 * load, the load-complete listener records whether it worked, and startPlay plays only sounds that
 * finished loading, sending failed ones to load again.
 */
package pelbezo.av;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import pelbezo.common.VPLog;

public class VPSoundEffectPlayer {
	/**
	 * Status values kept in m_statusMap. preLoad sets "loading", and the load-complete listener
	 * replaces it with "loaded" or "load error".
	 */
	private static final int s_sound_status_loading = 1;
	private static final int s_sound_status_loaded = 2;
	private static final int s_sound_status_load_error = 3;
	
	private Context m_context = null;
	private SoundPool m_soundPool = null;
	private HashMap<Integer, Integer> m_soundMap = null;
	private HashMap<Integer, Integer> m_statusMap = null;
	private HashMap<Integer, Integer> m_playingMap = null;
	
	/**
	 * Returns false and changes nothing when context is null. Calling it again releases the old
	 * pool and creates new, empty maps, so earlier loads and playing entries are forgotten.
	 */
	public boolean init(Context context) {
		boolean bResult = false;
		m_context = context;
		if (m_context != null) {
			if (m_soundPool != null) {
				m_soundPool.release();
			}
			// Allows up to 5 streams at once on the music stream.
			m_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			m_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
                @Override
                public void onLoadComplete(SoundPool sound, int soundID, int status) {
                    VPLog.logI("soundID=" + soundID + " status=" + status); 
                    // Ignores completions for sound IDs that preLoad did not register.
                    if (m_statusMap.containsKey((Integer)soundID)) {
                    	// SoundPool reports status 0 for a successful load.
                    	if (status == 0) {//加载成功
                    		m_statusMap.put((Integer)soundID, s_sound_status_loaded);
                    	}
                    	else {
                    		m_statusMap.put((Integer)soundID, s_sound_status_load_error);
                    	}
                    }
                }
            });
			
			m_playingMap = new HashMap<Integer, Integer>();
			m_statusMap = new HashMap<Integer, Integer>();
			m_soundMap = new HashMap<Integer, Integer>();
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 预加载音频资源
	 * @param resID R.raw.xxx
	 * @return 是否成功
	 */
	public boolean preLoad(int resID) {
		boolean bResult = true;
		
		if (m_context == null) {
			bResult = false;
		}
		else {
			if (m_soundMap.containsKey((Integer)resID)) {
				VPLog.logI("resID=" + resID + " has load.");
			}
			else {
	            int soundID = m_soundPool.load(m_context, resID, 1);
	            m_soundMap.put((Integer)resID, soundID);
	            m_statusMap.put((Integer)soundID, s_sound_status_loading);
	            VPLog.logI("resID=" + resID + " soundID=" + soundID);
			}
		}
		
		return bResult;
	}
	
	/**
	 * 播放声音
	 * @param resID 播放资源文件
	 * @param bLoop 是否循环播放
	 * @return 是否成功
	 */
	public boolean startPlay(int resID, boolean bLoop) {
		boolean bResult = true;
		
		if (m_context == null) {
			bResult = false;
		}
		else {
			//开始播放前停止上次播放
			if (isPlaying(resID)) {
				stopPlay(resID);
			}
			if (m_soundMap.containsKey((Integer)resID) == false) {
				VPLog.logE("resID=" + resID + " no load");
				bResult = false;
			}
			else {
	            int soundID = m_soundMap.get((Integer)resID);
	            Integer status = m_statusMap.get((Integer)soundID);
	            if (status != s_sound_status_loaded) {
	            	if (status == s_sound_status_load_error){
	            		VPLog.logE("resID=" + resID + " soundID=" + soundID + " load error");
	            		m_statusMap.remove((Integer)soundID);//删除掉加载错误的资源，下次重新加载 
	            		m_soundMap.remove((Integer)resID);
	            		preLoad(resID);
	            	}
	            	
	            	bResult = false;
	            }
	            else {
	    			int loops = 0;
	    			if (bLoop) {
	    				// -1 repeats without end, and 0 plays once.
	    				loops = -1;
	    			}
	    			//play 返回的ID可用于暂停播放 和释放资源
	    			int streamID = m_soundPool.play(soundID, 1, 1, 1, loops, 1f);
	    			// SoundPool returns stream ID 0 when play fails.
	    			if (streamID == 0) {
	    				VPLog.logE("resID=" + resID + " soundID=" + soundID + " play failed");
	    				bResult = false;
	    			}
	    			else {
		    			m_playingMap.put((Integer)resID, streamID);
	    				VPLog.logI("resID=" + resID + " soundID=" + soundID + " play success");
	    			}
	            }
			}
		}
		return bResult;
	}
	
	/**
	 * Returns true even when nothing was playing. It returns false only before a successful init.
	 */
	public boolean stopPlay(int resID) {
		boolean bResult = true;
		
		if (m_context == null) {
			bResult = false;
		}
		else {
			if (isPlaying(resID)) {
				int streamID = m_playingMap.get((Integer)resID);
				m_soundPool.stop(streamID);
				m_playingMap.remove((Integer)resID);
				VPLog.logI("resID=" + resID + " stop success");
			}
		}
		return bResult;
    }

    /**
     * Reads m_playingMap only. Entries are removed just by stopPlay, so a one-shot sound that
     * ended on its own still counts here.
     */
    public boolean isPlaying(int resID) {
    	boolean bResult = false;
    	if (m_context != null) {
    		bResult = m_playingMap.containsKey((Integer)resID);
    	}
    	return bResult;
	}
}
