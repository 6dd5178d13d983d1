/*
 * Runs an end-to-end picture chat against a real nginx WebDAV server started as a child process in
 * a temporary folder. Once the port answers, RoomTap logs a user in, WebDAVServerMgr is pointed at
 * the server and a bitmap is saved as chattemp.jpg. The test then clicks the upload activity's
 * confirm button. It polls for the sent ChatPDU, checks its image flag and that the named file
 * landed under the meeting's ChatPicture folder, and downloads the file back. The finally block
 * leaves the WebDAV session and stops nginx whatever the outcome.
 */
package pelbezo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.ChatUploadImageActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.WebDAVServerMgr;
import pelbezo.mtmgr.PDU.ChatPDU;

/**
 * A picture goes up through ChatUploadImageActivity to the WebDAV server (Debian's nginx with
 * its dav module, on a free 127.0.0.1 port) and out as a chat with its tag; a receiver fetches it.
 */
@RunWith(ChatPictureTest.DavRunner.class)
public class ChatPictureTest {
	/** Sardine needs httpclient 4.5's org.apache.http (first on the class path), not android-all's legacy copy. */
	public static class DavRunner extends RobolectricTestRunner {
		public DavRunner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
			// doNotAcquirePackage keeps Robolectric's class loader from loading org.apache.http
			// itself, so the class-path copy is used.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadSendAndFetch() throws Exception {
		File dir = tmp.getRoot(), www = tmp.newFolder("www");
		// Binding port 0 picks a free port; the socket is closed at once so that nginx can bind
		// it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		FileWriter w = new FileWriter(new File(dir, "nginx.conf"));
		// The config keeps nginx in the foreground as a single process, with pid, log and temp
		// paths resolved against the -p prefix. create_full_put_path lets a PUT create missing
		// upload folders.
		w.write("daemon off; master_process off; pid nginx.pid; error_log error.log; events {}\nhttp { access_log off;"
				+ " client_body_temp_path tmp; server { listen 127.0.0.1:" + port + "; root " + www + ";"
				+ " location / { dav_methods PUT DELETE MKCOL; create_full_put_path on; } } }\n");
		w.close();
		// client_body_temp_path names this folder, so it must exist before nginx starts.
		new File(dir, "tmp").mkdir();
		Process nginx = new ProcessBuilder("/usr/sbin/nginx", "-e", "error.log", "-p", dir + "/", "-c", "nginx.conf").start();
		try {
			// Tries to connect every 50 ms and rethrows the connect error on the 102nd failure,
			// after about 5 seconds.
			for (int i = 0; ; i++)
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (Exception e) {
					if (i > 100)
						throw e;
					Thread.sleep(50);
				}
			RoomTap tap = RoomTap.install(11, 1011L, (short) 2);
			WebDAVServerMgr.getInstance().startInital();
			// The parameters are tab-separated: a leading field 1, the host, the port and an empty
			// last field.
			WebDAVServerMgr.getInstance().setWebDAVPara("1\t127.0.0.1\t" + port + "\t");
			VPUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), ChatMgr.getChatImgDir() + "chattemp.jpg");

			// as MainActivity.onActivityResult starts it
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUploadImageActivity.class);
			intent.putExtra("AlbumType", 0);
			intent.putExtra("ChatToPub", true);
			ChatUploadImageActivity a = Robolectric.buildActivity(ChatUploadImageActivity.class, intent).setup().get();
			a.findViewById(R.id.btn_photosure).performClick();
			List<ChatPDU> sent = tap.sent(ChatPDU.class);
			// The send is not immediate, so this polls up to 200 times at 25 ms, running the main
			// looper each round.
			for (int i = 0; i < 200 && sent.isEmpty(); i++) {
				Thread.sleep(25);
				RoomTap.idle();
				sent = tap.sent(ChatPDU.class);
			}
			ChatPDU chat = sent.get(0);
			assertEquals(ChatPDU.MSG_TYPE_PUBLIC, chat.bMessageType);
			assertEquals("1", chat.ChatList.get(0).PropMap.get(ChatPDU.CONIMAGE));
			// The content is the file name with one character on each side; substring strips those
			// two characters.
			String tag = chat.ChatList.get(0).m_content, name = tag.substring(1, tag.length() - 1);
			assertTrue(new File(www, "uploads/" + MeetingMgr.meetingID() + "/ChatPicture/" + name).isFile());
			assertTrue(a.isFinishing());

			// the receiving side downloads it by name
			File local = new File(ChatMgr.getImgDir() + name);
			local.delete();
			// The file appears some time after this call returns, so the loop waits up to 200
			// times 25 ms for it.
			WebDAVServerMgr.getInstance().getChatImgFromNet(name, 0, false);
			for (int i = 0; i < 200 && !local.isFile(); i++)
				Thread.sleep(25);
			assertTrue(local.isFile());
		} finally {
			WebDAVServerMgr.getInstance().leaveMeeting();
			nginx.destroy();
			nginx.waitFor();
		}
	}
}
