package pelbezo.av;

/**
 * Receives AVEngine events: camera errors, outgoing audio and video frames, capture and playback
 * volume, and changes in incoming video and camera frame size.
 */
public interface AVEngineCallback {
	public void OnCameraError(int errorCode);
	public void OnAudioDataSend(byte[] data, int size);
	public void OnVideoDataSend(byte[] data, int size);
	public void OnAudioDataRecVolume(int iRecVolume);
	public void OnAudioDataPlayVolume(int iPlayVolume);
	public void OnVideoSize(int width, int height);
	public void OnCameraSize(int width, int height);
}
