/*
 * Checks the class evaluation page from start to finish against a local course site. The class's
 * start parameters come from the site and are loaded into MeetingMgr before EvaluateActivity is
 * built, because the activity builds its evaluate URL from them when it is created. The test then
 * fetches that page's form, posts it back, and passes the resulting URL to the WebView's client.
 * That client stores an "evaluate" mark in a preferences file named after the meeting ID.
 */
package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.imeeting.viewcontroller.EvaluateActivity;
import pelbezo.weblogin.WebLoginTestBase;
import stubs.web.CourseWebSite;

/** The evaluation page opens the class's evaluate URL for a phone and remembers a successful evaluation. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
	@Test
	public void evaluateClass() throws Exception {
		CourseWebSite site = new CourseWebSite(CourseWebSite.defaultDataDir());
		// The site's base URL is read back with getBaseURL afterwards, so the test never writes a
		// port number itself.
		site.start(0);
		try {
			// the class's start parameters as the class list hands them on, EvaluateURL among them
			MeetingMgr.getInstance().setMeetingStartParam(WebLoginTestBase.classOnSite(site, "stu1", "123456"));
			assertTrue(MeetingMgr.getInstance().loadLoginInfoFromProperties());
			pelbezo.chat.RoomTap.install(11, 1001L, (short) 2);
			// as MainActivity's evaluate button starts it
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
			EvaluateActivity a = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
			WebView page = (WebView) a.findViewById(R.id.evaluate_html);
			String strUrl = shadowOf(page).getLastLoadedUrl();
			// uid, meetid and timesid come from the loaded start parameters; VPAgent=AndroidPhone
			// is what the default (phone) screen qualifiers are expected to send.
			assertEquals(site.getBaseURL() + "evaluate.action?uid=stu1&meetid=123456&timesid=3&VPAgent=AndroidPhone", strUrl);

			// the student sends the page's form (its fields, score 5); the site answers with its result page
			String form = new Scanner(new URL(strUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
			StringBuilder fields = new StringBuilder("score=5&comment=ok");
			// Each hidden input's name and value is copied into the body after score and comment,
			// without URL encoding.
			Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
			while (hidden.find()) fields.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
			HttpURLConnection post = (HttpURLConnection) new URL(site.getBaseURL() + "evaluate.action").openConnection();
			// setDoOutput turns the request into a POST with a body.
			post.setDoOutput(true);
			try (OutputStream os = post.getOutputStream()) {
				os.write(fields.toString().getBytes("UTF-8"));
			}
			// getResponseCode sends the request; HttpURLConnection follows the site's redirect, so
			// getURL afterwards gives the final page's URL that the next lines use.
			assertEquals(200, post.getResponseCode());
			// The WebView does not load this page itself, so the test calls the client's
			// onPageFinished with the URL the page would finish on.
			shadowOf(page).getWebViewClient().onPageFinished(page, post.getURL().toString());
			assertEquals(site.getBaseURL() + "evaluate.action?msg=SUCCESS", post.getURL().toString());
			// The default value 0 in getInt means a missing key fails this check.
			assertEquals(1, a.getSharedPreferences(String.valueOf(MeetingMgr.meetingID()), Context.MODE_PRIVATE).getInt("evaluate", 0));

			// A SUCCESS URL that carries an extra parameter must still leave the mark in place.
			shadowOf(page).getWebViewClient().onPageFinished(page, site.getBaseURL() + "evaluate.action?msg=SUCCESS&a=1");
			assertTrue(a.getSharedPreferences(String.valueOf(MeetingMgr.meetingID()), Context.MODE_PRIVATE).contains("evaluate"));
		} finally {
			site.stop();
		}
	}
}
