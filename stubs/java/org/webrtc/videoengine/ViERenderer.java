// Stand-in for WebRTC's org.webrtc.videoengine.ViERenderer: the surfaces the AV engine draws into.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	/** A surface for remote video; useOpenGL asks for a GL surface, which this plain one ignores. */
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGL) {
		return new SurfaceView(context);
	}

	/** The camera preview surface. */
	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
