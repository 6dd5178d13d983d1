package pelbezo.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pelbezo.chat.RoomTap;
import pelbezo.imeeting.QExamActivityTheacherHD;
import pelbezo.imeeting.R;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import pelbezo.mtmgr.PDU.FastTestCreateClosePDU;

/** The teacher publishes a single-choice quick test, a student answers, the distribution is counted and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land") // the teacher's pad
public class FastTestTest {
	/** The server's result notice: answer bitmask -> {voting devices, clients}. */
	static ByteBuffer result(int[][] rows) {
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0x8245).put((byte) 1).putLong(0L).put((byte) rows.length);
		for (int[] r : rows)
			b.put((byte) r[0]).putInt(r[1]).putInt(r[2]);
		b.flip();
		return b;
	}

	@Test
	public void publishAnswerCount() throws Exception {
		RoomTap tap = RoomTap.install(1, 1001L, (short) 8);
		FastTestMgr mgr = FastTestMgr.getInstance();
		mgr.setResultType(FastTestMgr.ResultType.RESULTTYPE_ALL);
		mgr.beginTest(FastTestMgr.QTT_SINGLE_CHOISE, 4);
		FastTestCreateClosePDU begin = tap.sent(FastTestCreateClosePDU.class).get(0);
		assertEquals(1, begin.getType());
		assertEquals(4, begin.getOptions());
		RoomTap.deliver(begin); // relayed to the class
		assertTrue(mgr.isTesting());
		mgr.setStatus(FastTestMgr.QuickTestStatus.QTS_TESTING); // as QExamViewController.onFinishStartTest

		mgr.submitTest(2);
		assertEquals(2, tap.sent(FastTestAnswerPDU.class).get(0).bAnswer);

		// A: 1 device + 1 client, B: 1 client, "AB" (a multi answer) counts once, for A only
		RoomTap.deliver(result(new int[][] { { 1, 1, 1 }, { 2, 0, 1 }, { 3, 0, 1 } }));
		List<FastTestMgr.TestResultItemInfo> r = mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE);
		assertEquals("A", r.get(0).strName);
		assertEquals(3, r.get(0).dwValue);
		assertEquals(1, r.get(1).dwValue);
		assertEquals(0, r.get(2).dwValue);
		assertEquals(4, r.size());
		assertEquals(4, r.get(0).dwTotal);
		assertTrue(mgr.isHaveVoteDeviceResult());

		// the pad teacher's result screen: each bar is followed by its percentage alone
		View bar = Robolectric.buildActivity(QExamActivityTheacherHD.class).setup().get().findViewById(R.id.test_rankline1);
		assertEquals("75.0%", ((TextView) bar.findViewById(R.id.ratio_text)).getText().toString());
		assertTrue(bar.findViewById(R.id.option_blank).getVisibility() != View.VISIBLE); // a spacer

		mgr.setResultType(FastTestMgr.ResultType.RESULTTYPE_VOTEDEV);
		RoomTap.deliver(result(new int[][] { { 1, 1, 1 }, { 2, 0, 1 } }));
		assertEquals(1, mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(0).dwValue);
		assertEquals(0, mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE).get(1).dwValue);

		mgr.endTest();
		RoomTap.deliver(tap.sent(FastTestCreateClosePDU.class).get(1));
		assertFalse(mgr.isTesting());
	}

	/** A five-option test has its E row before any result comes in. */
	@Test
	public void fiveOptionsShowE() throws Exception {
		RoomTap.install(1, 1001L, (short) 8);
		FastTestMgr mgr = FastTestMgr.getInstance();
		mgr.setResultType(FastTestMgr.ResultType.RESULTTYPE_ALL);
		mgr.beginTest(FastTestMgr.QTT_SINGLE_CHOISE, 5);
		List<FastTestMgr.TestResultItemInfo> r = mgr.getResult(FastTestMgr.QTT_SINGLE_CHOISE);
		assertEquals(5, r.size());
		assertEquals("E", r.get(4).strName);
	}
}
