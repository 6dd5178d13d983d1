/*
 * Wraps a native audio/video engine loaded from the AVEngineJni library: media capture, rendering
 * and packet statistics are native methods, while the Java code tracks which remote user's video
 * is shown and the sizes of incoming and outgoing frames. Frame sizes and the sender id are read
 * from fixed little-endian offsets in each frame buffer. Incoming video is filtered by the
 * selected user before reaching native IncomingVideoData, and size changes are reported to the
 * AVEngineCallback once per change. The public On* methods forward events to that callback, each
 * skipping the call when none is set. Camera errors reach onError only after SetAVEngineCallback
 * registers this object with VideoCaptureAndroid.
 */
package pelbezo.av;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

import pelbezo.chat.ChatMgr;

public class AVEngine implements Camera.ErrorCallback {
	public final static int AVENGINE_CAMERA_HDMODE_SMALL = 0;
	public final static int AVENGINE_CAMERA_HDMODE_MID	 = 1;
	public final static int AVENGINE_CAMERA_HDMODE_HIGH	 = 2;
	
	public final static int AVENGINE_CAMERA_ROTATE_0		= 0;
	public final static int AVENGINE_CAMERA_ROTATE_90		= 90;
	public final static int AVENGINE_CAMERA_ROTATE_180	= 180;
	public final static int AVENGINE_CAMERA_ROTATE_270	= 270;
	
	public final static int AVENGINE_AUIDO_CODEC_TYPE_OPUS		= 0;
	public final static int AVENGINE_AUIDO_CODEC_TYPE_SPEEX	= 1;
	
	public final static int AVENGINE_END_PLAY_CHAT_VMG		= 1;
	
	/**
	 * May be null; every forwarding method checks it before use.
	 */
	private AVEngineCallback _avEngineCallback = null;
	/**
	 * 0 means no user is selected; GetVideoUsersID then returns an empty list.
	 */
	private int m_videoUserID = 0;
	/**
	 * Last size seen in the selected user's incoming frames; SetVideoUserIDExt does not reset it,
	 * so it holds the previous user's size until a new frame arrives.
	 */
	private int m_iVideoWidth = 0;
	private int m_iVideoHeight = 0;
	/**
	 * Size read from outgoing frames passed to OnSendVideoData.
	 */
	private int m_iCameraWidth = 0;
	private int m_iCameraHeight = 0;
	
	static 
	{
		// Runs once when the class is loaded, before any native method can be called.
		System.loadLibrary("AVEngineJni");
	}

	AVEngine() {
		_avEngineCallback = null;		
	}
	
	public AVEngine(AVEngineCallback avEngineCallback) {
		_avEngineCallback = avEngineCallback;
		// Clears the camera error registration, so onError is not called until SetAVEngineCallback
		// registers this object.
		VideoCaptureAndroid.SetCameraErrorCallback(null);
	}

	@Override
	public void onError(int error, Camera camera) {
		// Only error code 2 and CAMERA_ERROR_SERVER_DIED are forwarded; any other code is dropped.
		if (_avEngineCallback != null
				&& (error == 2 || error == Camera.CAMERA_ERROR_SERVER_DIED)) {
			_avEngineCallback.OnCameraError(error);
		}
	}

	public static SurfaceView CreateRendererView(Context context) {
		return ViERenderer.CreateRenderer(context, false);
	}

	public static SurfaceView CreateCaptureView(Context context) {
		return ViERenderer.CreateLocalRenderer(context);
	}

	public void SetAVEngineCallback(AVEngineCallback avEngineCallback) {
		_avEngineCallback = avEngineCallback;
		VideoCaptureAndroid.SetCameraErrorCallback(this);
	}
	
	/**
	 * Keeps the Java copy in step with the native selection so IncomingVideoDataExt filters on the
	 * same user.
	 */
	public void SetVideoUserIDExt(int iVideoUserID) {
		m_videoUserID = iVideoUserID;
		SetVideoUserID(iVideoUserID);
	}
	
	public int GetShowVideoWidth() {
		return m_iVideoWidth;
	}
	
	public int GetShowVideoHeight() {
		return m_iVideoHeight;
	}
	
	/** Size of the given user's video; only the selected user's video is decoded. */
	public int GetShowVideoWidth(int iUserID) {
		// E.g. with user 42 selected, GetShowVideoWidth(42) returns the stored width and
		// GetShowVideoWidth(7) returns 0.
		return iUserID == m_videoUserID ? m_iVideoWidth : 0;
	}
	
	public int GetShowVideoHeight(int iUserID) {
		return iUserID == m_videoUserID ? m_iVideoHeight : 0;
	}
	
	/** Users whose video the engine renders now: the selected one. */
	public List<Integer> GetVideoUsersID() {
		List<Integer> users = new ArrayList<Integer>();
		if (m_videoUserID != 0) {
			users.add(m_videoUserID);
		}
		return users;
	}
	
	/** Stops rendering the user's video if it is the one rendered. */
	public void StopVideoRenderExt(int iUserID) {
		// Rejecting 0 keeps a call for user 0 from matching the empty selection.
		if (iUserID != 0 && iUserID == m_videoUserID) {
			SetVideoUserIDExt(0);
		}
	}
	
	public int StartVideoCaptureExt(int iCameraRotate, boolean bFrontCamera, int nCameraHDType,
			boolean bFlashlight, boolean bH264Hw) {
		// Arguments pass through unchanged and in order to the native StartVideoCapture.
		return StartVideoCapture(iCameraRotate, bFrontCamera, nCameraHDType, bFlashlight, bH264Hw);
	}
	
	public boolean CameraIsEnabled() {
		// True when the device reports at least one camera.
		return Camera.getNumberOfCameras() > 0;
	}
	
	public int GetCameraWidth() {
		return m_iCameraWidth;
	}
	
	public int GetCameraHeight() {
		return m_iCameraHeight;
	}
	
	public void IncomingVideoDataExt(byte[] data, int size) {
		// Frames from any user other than the selected one are dropped whole.
		int iVideoUserID = GetVideoUserID(data, size);
		if (iVideoUserID == m_videoUserID) {
			int iWidth = GetVideoWidth(data, size);
			int iHeight = GetVideoHeight(data, size);
			// Reports only changes, e.g. frames at 640x480 then 640x480 give one OnVideoSize, and
			// a later 1280x720 gives a second.
			if (iWidth != m_iVideoWidth || iHeight != m_iVideoHeight) {
				m_iVideoWidth = iWidth;
				m_iVideoHeight = iHeight;
				if (_avEngineCallback != null) {
					_avEngineCallback.OnVideoSize(m_iVideoWidth, m_iVideoHeight);
				}
			}
			
			IncomingVideoData(data, size);
		}
	}
	
	private int GetVideoUserID(byte[] data, int size) {
		// Bytes 8 to 11 form a little-endian int; the masks undo sign extension, so byte 0xC8
		// contributes 200 rather than -56.
		return (((int) data[8] & 0x00ff) | (((int) data[9] << 8) & 0xff00)
				| (((int) data[10] << 16) & 0xff0000) | (((int) data[11] << 24) & 0xff000000));
	}
	
	private int GetVideoWidth(byte[] data, int size) {
		// Bytes 16 and 17 as an unsigned 16-bit little-endian value, e.g. 0x80, 0x02 gives 0x0280
		// = 640.
		return (((int) data[16] & 0x00ff) | (((int) data[17] << 8) & 0xff00));
	}
	
	private int GetVideoHeight(byte[] data, int size) {
		// Bytes 18 and 19 in the same layout, e.g. 0xE0, 0x01 gives 480.
		return (((int) data[18] & 0x00ff) | (((int) data[19] << 8) & 0xff00));
	}
	
	public native boolean StartPlayVoiceMsg(String sPlayFilePath);
	
	public native boolean EndPlayVoiceMsg();
	
	public native void SetAudioTransmit(boolean transmit);
	
	public native int StartAudioCapture();
	public native int StopAudioCapture();
	
	public native int StartAudioRender();
	public native int StopAudioRender();
	
	public native int GetAudioDataPlayTimeStamp();
	
	public native int GetAudioDataRemainMS();
	
	public native void CleanOldAVData();

	public native int GetAudioPlayoutSampleRate();
	
	public native int GetAudioRecordingSampleRate();
	
public native int GetAVLostPacketsCount();
	public native int GetAVTotalPacketsCount();
	
	public double GetAVLostPacketsRate() {
		double rate = 0;
		int iTotalCount = GetAVTotalPacketsCount();
		int iLostCount = GetAVLostPacketsCount();
		
		// Returns 0 when either count is 0, which also avoids dividing by a zero total; e.g. 5
		// lost of 200 gives 0.025.
		if (iLostCount != 0 && iTotalCount != 0) {
			rate = (double) iLostCount / iTotalCount;
		}
		
		return rate;
	}
	public native void ResetAVLostPackets();
	public native void StartCountAVLostPackets(int interval);
	public native void StopCountAVLostPackets();
	
	public native int StartVideoCapture(
			int videoQuality, 
			boolean isFront, 
			int rotateNotSupport,
			boolean enableHD,
			boolean PresetVideoQuality);
	
	public native int StopVideoCapture();
	
	public native void SetVideoTransmit(boolean bTransmit);
	
	public native void SetMeetingInfo(int meetingID,int uParentRoomID,int uRoomID,int userType);
	public native int Init(Context context, SurfaceView localRenderer, SurfaceView remoteRenderer);
	public native int Reset();
	public native int StartVideoRender(boolean bMirror);
	public native int StopVideoRender();
	public native void Set169VideoFirst(boolean enable);
	public native void IncomingVideoData(byte[] data, int size);
	public native void SetVideoUserID(int videoUserID);
	public native int GetSpeakerUsers(int[] userIDList);
	public native void SetPresenterID(int presenterId);
	public native void IncomingAudioData(byte[] data, int size);
	public void OnEndPlayVoiceMsg() {
		// Posts AVENGINE_END_PLAY_CHAT_VMG to the chat manager's voice message handler; nothing is
		// sent while that handler is null.
		Handler handle = ChatMgr.getInstance().m_ReceiveChatVmgHandler;
		if (handle != null) {
			Message msg = handle.obtainMessage();
			msg.what = AVENGINE_END_PLAY_CHAT_VMG;
			handle.sendMessage(msg);
		}
	}
	
	public void OnSendAudioData(byte[] pData, int iDataSize) {
		if (_avEngineCallback != null) {
			_avEngineCallback.OnAudioDataSend(pData, iDataSize);
		}
	}
	
	public void OnAudioDataRecVolume(int iDataRecVolume) {
		if (_avEngineCallback != null) {
			_avEngineCallback.OnAudioDataRecVolume(iDataRecVolume);
		}
	}
	
	public void OnAudioDataPlayVolume(int iDataPlayVolume) {
		if (_avEngineCallback != null) {
			_avEngineCallback.OnAudioDataPlayVolume(iDataPlayVolume);
		}
	}
	
	public void OnSendVideoData(byte[] pData, int iDataSize) {
		// Outgoing frames carry the same header layout as incoming ones.
		int iWidth = GetVideoWidth(pData, iDataSize);
		int iHeight = GetVideoHeight(pData, iDataSize);
		
		// OnCameraSize fires only when the captured size changes, while OnVideoDataSend below
		// fires for every frame.
		if (iWidth != m_iCameraWidth || iHeight != m_iCameraHeight) {
			m_iCameraWidth = iWidth;
			m_iCameraHeight = iHeight;
			if (_avEngineCallback != null) {
				_avEngineCallback.OnCameraSize(m_iCameraWidth, m_iCameraHeight);
			}
		}
		
		if (_avEngineCallback != null) {
			_avEngineCallback.OnVideoDataSend(pData, iDataSize);
		}
	}
}
