/*
 * Starts the image viewer activity on a small PNG, checks that the view holds a decoded bitmap,
 * then taps it and expects the activity to finish.
 */
package pelbezo.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pelbezo.imeeting.R;

/** An image opens enlarged in TouchImageViewActivity (as the players' onImageViewOpen start it), a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showsImageAndClosesOnTap() throws Exception {
		File png = tmp.newFile("chat.png");
		FileOutputStream os = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchImageViewActivity.class);
		// The activity takes the image path from the FilePath extra.
		intent.putExtra("FilePath", png.getPath());
		TouchImageViewActivity a = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
		// Runs the tasks posted during startup, so an image load queued on the main thread has
		// finished before the view is checked.
		ShadowLooper.idleMainLooper();

		TouchImageView view = (TouchImageView) a.findViewById(R.id.img_page);
		assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());

		long t = SystemClock.uptimeMillis();
		// The same downTime and the same point, 50 ms apart, make a single tap rather than a long
		// press or a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the clock a second so that callbacks posted with a delay after the tap also run
		// before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
	}
}
