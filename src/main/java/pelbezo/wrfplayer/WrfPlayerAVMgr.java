/*
 * Feeds the audio and video payloads of a recorded file into an AVEngine for playback, through one
 * shared instance. startInital checks microphone permission and creates the engine with a callback
 * that ignores every event. startAVEngine then configures the engine from the record file header
 * held by WrfPlayerCtrlMgr, starts both renderers and raises the render flag. playAudio and
 * playVideo wrap each payload behind a freshly built PACKETHEADER and pass the bytes to the
 * engine, but drop everything while that flag is down; stopAVEngine lowers it again.
 */
package pelbezo.wrfplayer;

import android.os.Handler;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

import pelbezo.av.AVEngine;
import pelbezo.av.AVEngineCallback;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.wrfplayer.struct.PACKETHEADER;
import pelbezo.wrfplayer.struct.PACKETVIDEOINFO;
import pelbezo.wrfplayer.struct.USERAUDIOTIMESTAMP;
import pelbezo.wrfplayer.struct.WrfRecordElement;
import pelbezo.wrfplayer.struct.WrfRecordFileHeader;

public class WrfPlayerAVMgr
{
	/**
	 * 128 KiB, from 1024 * 64 * 2 = 131072 bytes.
	 */
	public static final int AUDIO_BUFFER_SIZE = 1024 * 64 * 2;
	/**
	 * Marks "no audio position"; getLastTimestamp returns it when microphone permission is
	 * missing.
	 */
	public static final long AUDIO_NONE_TIME = -1;
    /**
     * Fixed IDs handed to the engine in startAVEngine: the session, the user that is both the
     * local and the video user, and the presenter.
     */
    public static int iSessionID = 666;
    public static int iUserID = 384858;
    public static int iPresenterID = 1234321;
    // User IDs under which the recorded video and the recorded desktop share are shown
    public int m_iFakeUserID = iUserID;
    public static int m_iFakeDSUserID = iPresenterID;
    
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static WrfPlayerAVMgr   _instance = new WrfPlayerAVMgr();

    // 记录上一份音频数据的时间戳
    private static long 	s_dwLastPlayTimestamp = AUDIO_NONE_TIME;
    /**
     * Record time of the last element given to playAudio, shared by every instance.
     */
    private static long		s_dwTimeStamp = 0;
    
    private boolean			m_bMicPermission = true;
    /**
     * Set only at the end of startAVEngine and cleared in stopAVEngine; playAudio, playVideo and
     * cleanOldAVData do nothing while it is false.
     */
    private boolean			m_bStartRender = false;
    
    public AVEngine 		m_AVEngine = null;
    public AVSender			m_AVSender = null;
    
    private SurfaceView 	m_RenderView = null;
    private SurfaceView 	m_CaptureView = null;

	public static WrfPlayerAVMgr getInstance(){
        return _instance;
    }

	// 初始化AVEngine并设置回调
    private void initAVEngine()
    {
        // The engine is created once, so repeated startInital calls reuse it and register AVSender
        // only the first time.
        if( m_AVEngine == null )
        {
        	m_AVEngine = new AVEngine(null);
        	m_AVSender = new AVSender();
            m_AVEngine.SetAVEngineCallback(m_AVSender);
        }
    }

    public void startInital()
    {
    	checkMicPermission();
        initAVEngine();
    }

    public void leaveMeeting(){
        stop();
    }
    
    public boolean isMicPermission ()
    {
    	return this.m_bMicPermission;
    }

    public void setSurfaceView(SurfaceView surfaceview, SurfaceView captureview)
    {
    	m_RenderView = surfaceview;
    	m_CaptureView = captureview;
    }

    /**
     * Requires startInital to have created the engine and the record file header to be loaded,
     * since both are dereferenced here; stopping first lets this run again for a restart.
     */
    public void startAVEngine()
    {
    	// 复位PACKETHEADER中的序号
    	PACKETHEADER.resetSequence();
    	
    	// 关闭之前的AV引擎
    	stopAVEngine();

        WrfRecordFileHeader pWrfRecordFileHeader = WrfPlayerCtrlMgr.getInstance().getRecordFileHeader();
        
        // 根据录制文件头中的音频编码FOURCC选择引擎的音频编码类型
        int _aCodec = 0;
   		// Two known header values select codec 1 and codec 0; the third branch and any other value
   		// leave the default 0.
   		if (pWrfRecordFileHeader.m_uAudioCodec == 1397769560)
   		{
   			_aCodec = 1;
   		}
   		else if (pWrfRecordFileHeader.m_uAudioCodec == 1330664787) {
   			_aCodec = 0;
   		}
   		else if (pWrfRecordFileHeader.m_uAudioCodec == 1280135219) {
   			
   		}
        
        m_AVEngine.SetMeetingInfo( 825372726, iSessionID, iUserID, _aCodec );
        m_AVEngine.Set169VideoFirst(false);

        m_AVEngine.SetPresenterID( iPresenterID );
        m_AVEngine.SetVideoUserIDExt( iUserID );
        // The views come from setSurfaceView or displayVideoInView and must be set before this
        // call.
        m_AVEngine.Init( iMeetingApp.getInstance().getMainActivity(), m_CaptureView, m_RenderView);

        // Rendering starts only after Init, and the flag is raised last, so no packet is passed on
        // before the renderers run.
        m_AVEngine.StartAudioRender();
        m_AVEngine.StartVideoRender(true);
        
        m_bStartRender = true;
    }

    // Render the recorded video of a user into a view of the video mode layouts
    public void displayVideoInView(int dwUserID, SurfaceView view)
    {
    	// The stored view is used only by the next startAVEngine; the running engine only receives
    	// the new user ID.
    	m_RenderView = view;
    	if( m_AVEngine != null )
    	{
    		m_AVEngine.SetVideoUserIDExt(dwUserID);
    	}
    }

    public void closeVideo(int dwUserID)
    {
    	if( m_AVEngine != null )
    	{
    		m_AVEngine.StopVideoRenderExt(dwUserID);
    	}
    }

    public void stop()
    {
    	stopAVEngine();
    }

    /**
     * Without an engine, only the flag is reset.
     */
    private void stopAVEngine()
    {
        if( m_AVEngine != null )
        {
	    	m_AVEngine.StopAudioRender();
	        m_AVEngine.StopVideoRender();
        }
        
        m_bStartRender = false;
    }

    public void playAudio(WrfRecordElement pRecordElement)
    {
        // 还未进行音视频界面启动，直接返回
        if (m_bStartRender == false)
        {
            return;
        }

        if( pRecordElement == null
         || pRecordElement.m_pContent == null ){
            return;
        }

        s_dwTimeStamp = pRecordElement.getRecordTime();

        // The long record time is narrowed to its low 32 bits; for example 5000L stays 5000.
        int nTimestamp = (int)s_dwTimeStamp;
        PACKETHEADER RecordPacketHeader = new PACKETHEADER();
        
        RecordPacketHeader.initAudio( nTimestamp );

        USERAUDIOTIMESTAMP p2 = new USERAUDIOTIMESTAMP(nTimestamp);

        byte[] pHeader = RecordPacketHeader.getContent();
        p2.getContent();
        
        byte[] pBody = pRecordElement.m_pContent;
        
        // Layout is header, two 0xFF bytes, then the body: a 100-byte body behind an H-byte header
        // gives H + 102 bytes, with the body starting at offset H + 2.
        byte[] arrTotalData = new byte[pHeader.length + pBody.length + 2];
        System.arraycopy(pHeader, 0, arrTotalData, 0, pHeader.length);

        arrTotalData[pHeader.length+0] = (byte)0xFF;
        arrTotalData[pHeader.length+1] = (byte)0xFF;
        System.arraycopy(pBody, 0, arrTotalData, pHeader.length + 2, pBody.length);

        ByteBuffer BB = null;
    	if (null != arrTotalData)
    	{
    		BB = ByteBuffer.wrap(arrTotalData);
    	}
        
        // A buffer of exactly 22 bytes is not passed to the engine.
        if (null != BB && 22 != BB.remaining()) {
            if (null != m_AVEngine) {
                m_AVEngine.IncomingAudioData(BB.array(), BB.remaining());
            }
        }
    }
    
    public void playVideo(byte[] pContent, int nTimestamp, boolean bKeyFrame, short wVideoWidth, short wVideoHeight)
    {
        // 还未进行音视频界面启动，直接返回
        if (m_bStartRender == false)
        {
        	return;
        }
        
        if( pContent == null )
        {
        	return;
        }

        PACKETHEADER RecordPacketHeader = new PACKETHEADER();

        // 修改当前对应的时间戳
        RecordPacketHeader.initVidieo(nTimestamp, bKeyFrame, wVideoWidth, wVideoHeight);

        PACKETVIDEOINFO VideoInfo = null;
        byte[] infoArray = null;
        // Only key frames carry a PACKETVIDEOINFO block between the header and the frame data.
        if( bKeyFrame )
        {
	        VideoInfo = new PACKETVIDEOINFO();
	        infoArray = VideoInfo.getContent();
        }

        byte[] headerArray = RecordPacketHeader.getContent();

        byte[] arrTotalData = null;
        // For an H-byte header, an I-byte info block and a 500-byte key frame, the buffer is H + I
        // + 500 bytes; a non-key frame gets H + 500.
        int nTotalSize = headerArray.length + pContent.length;
        if( VideoInfo != null && infoArray != null )
        {
        	arrTotalData = new byte[nTotalSize + infoArray.length];
        	System.arraycopy(headerArray, 0, arrTotalData, 0, headerArray.length);
        	System.arraycopy(infoArray, 0, arrTotalData, headerArray.length, infoArray.length);
        	System.arraycopy(pContent, 0, arrTotalData, headerArray.length + infoArray.length, pContent.length);
        }
        else
        {
        	arrTotalData = new byte[nTotalSize];
        	System.arraycopy(headerArray, 0, arrTotalData, 0, headerArray.length);
        	System.arraycopy(pContent, 0, arrTotalData, headerArray.length, pContent.length);
        }

        ByteBuffer BB = null;
    	if (null != arrTotalData)
    	{
    		BB = ByteBuffer.wrap(arrTotalData);
    	}

        // As for audio, a buffer of exactly 22 bytes is not passed on.
        if (null != BB && 22 != BB.remaining()) {
    		if( m_AVEngine != null )
    		{
    			m_AVEngine.IncomingVideoDataExt(BB.array(), BB.remaining());
    		}
        }
    }

    // 记录上次的音频时间戳
    public static void setAudioTimestamp(long dwTimestamp)
    {
    	s_dwLastPlayTimestamp = dwTimestamp;
    }
    
    public long getLastTimestamp()
    {
    	// Without permission the engine is not queried and -1 is cached; otherwise the engine's
    	// play position is cached in the shared field and returned, which needs the engine to
    	// exist.
    	if (m_bMicPermission == false)
    	{
    		s_dwLastPlayTimestamp = AUDIO_NONE_TIME;
    	}
    	else {
	    	s_dwLastPlayTimestamp = VPUtils.unSignedInt(getInstance().m_AVEngine.GetAudioDataPlayTimeStamp());
    	}
    	
        return s_dwLastPlayTimestamp;
    }
    
    public long getAudioDataRemainMS()
    {
		// Needs startInital to have created the engine.
		return VPUtils.unSignedInt(getInstance().m_AVEngine.GetAudioDataRemainMS());
    }
    
    public void cleanOldAVData()
    {
    	if (m_bStartRender == true)
    	{
    		getInstance().m_AVEngine.CleanOldAVData();
    	}
    }
    
    public void checkMicPermission()
    {
    	VPUtils.checkMicPermission();
    	m_bMicPermission = VPUtils.getMicPermissionResult();
    	
    	// The dialog is posted 1000 ms later through a Handler tied to the calling thread's
    	// Looper, so this must run on a thread that has one, such as the main thread.
    	if (m_bMicPermission == false)
    	{
	        {
				Handler DefaultQueueHandler = new Handler();
	        	DefaultQueueHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
					    iMeetingApp.getInstance().dialogBox("请在手机或Pad的应用权限管理中打开APP的麦克风");
					}
	        	}, 1000);
	        }
        }
    }
    
    /**
     * Every callback is empty: playback only renders, so capture, send, volume and camera events
     * from the engine are ignored.
     */
    public class AVSender implements AVEngineCallback
    {
        public void OnAudioDataSend(byte[] data, int size)
        {

        }

        public void OnVideoDataSend(byte[] data, int size)
        {

        }

        public void OnAudioDataRecVolume(int iRecVolume)
        {

        }

        public void OnAudioDataPlayVolume(int iPlayVolume)
        {

        }

        public void OnVideoSize(int iWidth, int iHeight)
        {

        }

        public void OnCameraSize(int iWidth, int iHeight)
        {

        }

        public void OnCameraError(int iError)
        {

        }
    }
}
