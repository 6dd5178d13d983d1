// Stand-in for the QR scanner's viewfinder: darkens the preview outside a centred frame and shows the decoded frame.
package zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Unlike ZXing's Android sample, this stub draws no laser line or result points and sizes
		// the frame itself.
		int width = getWidth(), height = getHeight(), side = Math.min(width, height) * 2 / 3;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		}
	}
}
