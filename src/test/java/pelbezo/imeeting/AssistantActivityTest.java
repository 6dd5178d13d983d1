package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import pelbezo.chat.ChatPictureTest;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.SendUserMessagePDU;
import stubs.meeting.MeetingServer;

/**
 * A teacher account on a phone (Login.txt role 4) remote-controls the teacher's PC in the room and
 * sends it a photo through the WebDAV server (Debian's nginx with its dav module).
 */
@RunWith(ChatPictureTest.DavRunner.class)
public class AssistantActivityTest {
	static final String HOST = "127.0.0.9";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void assistantTurnsPagesAndSendsAPhoto() throws Exception {
		File dir = tmp.getRoot(), www = tmp.newFolder("www");
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		int port = s.getLocalPort();
		s.close();
		FileWriter w = new FileWriter(new File(dir, "nginx.conf"));
		w.write("daemon off; master_process off; pid nginx.pid; error_log error.log; events {}\nhttp { access_log off;"
				+ " client_body_temp_path tmp; server { listen " + HOST + ":" + port + "; root " + www + ";"
				+ " location / { dav_methods PUT DELETE MKCOL; create_full_put_path on; } } }\n");
		w.close();
		new File(dir, "tmp").mkdir();
		Process nginx = new ProcessBuilder("/usr/sbin/nginx", "-e", "error.log", "-p", dir + "/", "-c", "nginx.conf").start();
		MeetingServer server = new MeetingServer(7000, 7001, -1, dir, HOST, "1\t" + HOST + "\t" + port + "\t");
		ClassroomPeer pc = null;
		ActivityController<AssistantActivity> c = null;
		try {
			server.start();
			pc = new ClassroomPeer(HOST, 7001, 1001, "teacher", 4); // the PC, web user 99
			// debug login file: server, nick, web user, class, role; on a phone role 4 is the assistant
			w = new FileWriter(VPUtils.getVPLocalDir("") + "Login.txt");
			w.write("\n" + HOST + "\nassistant\n99\n1001\n4\n1\n");
			w.close();
			assertTrue(MeetingMgr.getInstance().loadLoginInfoFromSDFile());
			assertTrue(iMeetingApp.getInstance().isAssistantMode());

			// as LoginActivity starts it for the assistant mode
			c = Robolectric.buildActivity(AssistantActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AssistantActivity.class)).setup();
			final int pcID = pc.userID;
			assertTrue(ClassroomTest.waitFor(() -> MeetingMgr.getInstance().isMeetingLogined()
					&& RemoteControlPadMgr.getInstance().getRealUserID() == pcID
					&& RemoteControlPadMgr.getInstance().isRealUserOnline()));

			swipe(c.get().findViewById(R.id.assistantbody), 300, 100); // up: next page
			assertEquals(SendUserMessagePDU.ASSIST_OPT_NEXT, received(pc).get(SendUserMessagePDU.CMDASSIST_OPT));
			swipe(c.get().findViewById(R.id.assistantbody), 100, 300); // down: previous page
			assertEquals(SendUserMessagePDU.ASSIST_OPT_PREV, received(pc).get(SendUserMessagePDU.CMDASSIST_OPT));
			c.get().findViewById(R.id.nav_wdqh_btn).performClick(); // switch document
			assertEquals(SendUserMessagePDU.ASSIST_OPT_SWTDOC, received(pc).get(SendUserMessagePDU.CMDASSIST_OPT));

			// held half a second: laser pointer, moved by the gyroscope (timestamps a day after boot)
			final AssistantActivity a = c.get();
			SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
			Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
			shadowOf(sm).addSensor(gyro);
			long t = SystemClock.uptimeMillis();
			View body = a.findViewById(R.id.assistantbody);
			body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			for (int i = 0; i < 3; i++) // turning at 0.5 rad/s, 20 ms apart
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { 0, 0, -0.5f })
						.setTimestamp(86400000000000L + i * 20000000L).build());
			assertEquals(SendUserMessagePDU.ASSIST_OPT_CPS + "0.0,0.0", received(pc).get(SendUserMessagePDU.CMDASSIST_OPT));
			String[] cps = received(pc).get(SendUserMessagePDU.CMDASSIST_OPT).substring(4).split(",");
			assertEquals(0.01 / 3.1415926 * 4.3, Double.parseDouble(cps[0]), 1e-5);
			body.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 200, 0));
			assertTrue(!shadowOf(sm).hasListener(a));

			// the camera button opens the camera; its photo is previewed, confirmed and uploaded
			assertTrue(ClassroomTest.waitFor(() -> VPUtils.getCameraPermissionResult()));
			new Socket(HOST, port).close(); // nginx is up
			// as on a device, the app's external files lie under external storage (the FileProvider's root)
			ShadowEnvironment.setExternalStorageDirectory(a.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
			a.findViewById(R.id.nav_camera_btn).performClick();
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			VPUtils.saveBitmap(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), RemoteControlPadMgr.getImgPath());
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
			a.findViewById(R.id.btn_photosure).performClick();
			assertEquals(SendUserMessagePDU.ASSIST_OPT_UPPIC + "Helper/AssistPhoto.png",
					received(pc).get(SendUserMessagePDU.CMDASSIST_OPT));
			File photo = new File(www, "uploads/1001/Helper/AssistPhoto.png");
			assertTrue(photo.isFile());
			// the photo as it was previewed: scaled into the preview, 4:3 kept (PNG: signature, IHDR, width, height)
			DataInputStream png = new DataInputStream(new FileInputStream(photo));
			png.skipBytes(16);
			int width = png.readInt(), height = png.readInt();
			png.close();
			assertTrue(width + "x" + height, width >= 240 && Math.abs(width * 3 - height * 4) <= 4);
			// the PC reports the page made from it; the assistant returns to its main view
			ByteBuffer done = ClassroomPeer.pdu(0x8501).put((byte) 0).putInt(pcID).putInt(MeetingMgr.myUserID());
			SendUserMessagePDU rsp = new SendUserMessagePDU();
			rsp.PropMap.put(SendUserMessagePDU.CMDASSIST_RESPONSE, SendUserMessagePDU.ASSIST_RESPONSE_UPPIC + "100");
			rsp.encode(done);
			ClassroomPeer.send(pc.cmd, done);
			assertTrue(ClassroomTest.waitFor(() -> a.isInMainType()
					&& a.findViewById(R.id.imgshowlayout).getVisibility() == View.INVISIBLE));
			assertEquals("100%", ((android.widget.TextView) a.findViewById(R.id.uploadimgprocess)).getText().toString());
		} finally {
			if (c != null) c.pause().stop().destroy();
			MeetingMgr.getInstance().leaveMeeting();
			if (pc != null) pc.close();
			server.stop();
			nginx.destroy();
			nginx.waitFor();
		}
	}

	static void swipe(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	static java.util.Map<String, String> received(ClassroomPeer pc) throws Exception {
		SendUserMessagePDU pdu = new SendUserMessagePDU();
		assertTrue(pdu.decode(pc.receive(0x8502)));
		return pdu.PropMap;
	}
}
