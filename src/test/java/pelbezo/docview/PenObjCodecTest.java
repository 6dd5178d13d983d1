/*
 * Writes five pens of different types as one list followed by a marker int, reads them back, and
 * checks the type, ID, order and one type-specific field of each.
 */
package pelbezo.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.docview.penobj.BrushObject;
import pelbezo.docview.penobj.LineObject;
import pelbezo.docview.penobj.PenObj;
import pelbezo.docview.penobj.TextObject;
import pelbezo.docview.penobj.TickObject;
import pelbezo.docview.penobj.WtclrObj;
import pelbezo.netobj.VPByteStreamImpl;

/** Pen lists as the whiteboard sends them: type code + body per pen, read back in place. */
@RunWith(RobolectricTestRunner.class)
public class PenObjCodecTest {

	@Test
	public void penListRoundTripKeepsItsPlace() throws Exception {
		LineObject line = new LineObject();
		line.drawPreobj(10, 20, MotionEvent.ACTION_DOWN);
		line.drawPreobj(300, 400, MotionEvent.ACTION_UP);
		line.m_dwColor = 0x0000FF; // COLORREF red
		BrushObject brush = new BrushObject(); // more than 500 points: the zlib branch
		for (int i = 0; i < 600; i++)
			brush.drawPreobj(i, 2 * i, 0);
		TickObject tick = new TickObject();
		tick.drawPreobj(5, 5, MotionEvent.ACTION_DOWN);
		tick.drawPreobj(50, 60, MotionEvent.ACTION_UP);
		ArrayList<PenObj> pens = new ArrayList<PenObj>();
		pens.add(line);
		pens.add(brush);
		pens.add(new WtclrObj()); // type 114
		pens.add(tick);
		// A multi-line text with non-ASCII characters checks the round trip of the string
		// encoding.
		pens.add(new TextObject("第一行\nline 2"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VPByteStreamImpl os = new VPByteStreamImpl(out);
		PenObj.writePenObjList(pens, os);
		os.writeInt(0x12345678);

		VPByteStreamImpl is = new VPByteStreamImpl(out.toByteArray());
		ArrayList<PenObj> back = new ArrayList<PenObj>();
		PenObj.readPenObjList(back, is);
		assertEquals(0x12345678, is.readInt()); // every body consumed, nothing more
		assertEquals(5, back.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(pens.get(i).getClass(), back.get(i).getClass());
			// Pen IDs must survive the round trip, compared by their text form.
			assertEquals(pens.get(i).m_PenObjID.toString(), back.get(i).m_PenObjID.toString());
		}
		// The start point is the x of the first ACTION_DOWN position, 10.
		assertEquals(10f, back.get(0).getstartx(), 0);
		// COLORREF 0x0000FF has red in the low byte, and color_trans turns it into opaque Android
		// red, 0xFFFF0000.
		assertEquals(0xFFFF0000, back.get(0).color_trans(back.get(0).m_dwColor));
		// All 600 of the zlib-packed points must come back.
		assertEquals(600, ((BrushObject) back.get(1)).pointsCount());
		assertEquals(114, back.get(2).m_wPenObjType);
		// (50, 60) is the tick's end point, so it lies in range.
		assertTrue(back.get(3).testInRange(50, 60));
		assertEquals("第一行\nline 2", back.get(4).getText());
	}
}
