// Stand-in for the QR scanner's decode handler: decodes camera frames with ZXing's core and hands the result to the login screen.
package zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

import pelbezo.imeeting.meetinglistlogin.LoginActivity;
import zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {
	static final int DECODE = 1;
	private final LoginActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	public CaptureActivityHandler(LoginActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		CameraManager.get().requestPreviewFrame(this, DECODE);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (!running || message.what != DECODE) {
			return;
		}
		// Unlike ZXing's Android sample, which crops each frame to the camera's framing rectangle
		// and decodes on a separate thread, this stub decodes the whole frame on this handler's
		// own thread.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj, message.arg1, message.arg2,
				0, 0, message.arg1, message.arg2, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			activity.handleDecode(result, barcode);
		} catch (ReaderException e) {
			CameraManager.get().requestPreviewFrame(this, DECODE);
		} finally {
			reader.reset();
		}
	}

	public void quitSynchronously() {
		running = false;
		removeMessages(DECODE);
	}
}
