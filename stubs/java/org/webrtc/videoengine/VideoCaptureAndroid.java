// Stand-in for WebRTC's org.webrtc.videoengine.VideoCaptureAndroid: holds the receiver of camera errors.
package org.webrtc.videoengine;

import android.hardware.Camera;

public class VideoCaptureAndroid {
	/** Camera errors go to this receiver; there is no camera here, so none are raised. */
	static Camera.ErrorCallback s_cameraErrorCallback;

	public static void SetCameraErrorCallback(Camera.ErrorCallback callback) {
		s_cameraErrorCallback = callback;
	}
}
