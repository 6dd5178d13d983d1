package pelbezo.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.imeeting.viewcontroller.EvaluateActivity;

/** J26: the evaluation page opens the class's evaluate URL for a phone and remembers a successful evaluation. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
	@Test
	public void evaluateClass() throws Exception {
		pelbezo.chat.RoomTap.install(11, 1011L, (short) 2);
		GlobalSetting.getInstance().m_strEvaluateURL = "http://127.0.0.1:9/evaluate.action?id=5&";
		// as MainActivity's evaluate button starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
		EvaluateActivity a = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
		WebView page = (WebView) a.findViewById(R.id.evaluate_html);
		assertEquals("http://127.0.0.1:9/evaluate.action?id=5&VPAgent=AndroidPhone", shadowOf(page).getLastLoadedUrl());

		// the site answers the submitted form with its result page
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/evaluate.action?msg=SUCCESS");
		assertEquals(1, a.getSharedPreferences(String.valueOf(MeetingMgr.meetingID()), Context.MODE_PRIVATE).getInt("evaluate", 0));

		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/evaluate.action?msg=SUCCESS&a=1");
		assertTrue(a.getSharedPreferences(String.valueOf(MeetingMgr.meetingID()), Context.MODE_PRIVATE).contains("evaluate"));
	}
}
