/*
 * Drives the DocComm singleton directly: a size-based receive timeout, an image marked failed
 * after its last retry times out, and a queue that keeps moving when one image is queued for two
 * pages.
 */
package pelbezo.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.netobj.NetObjClientImpl;

/** Page-image download rules of DocComm: timeouts by size, retries, giving up. */
@RunWith(RobolectricTestRunner.class)
public class PageImageDownloadTest {
	private final DocComm comm = DocComm.getInstance();

	@After
	public void tearDown() {
		// Clears the documents pushed into the shared NetObjClientImpl so they do not leak into
		// the next test.
		NetObjClientImpl.getInstance().cleanAllObjs();
	}

	@Test
	public void largeImagesGetLongerTimeouts() {
		DocComm.IMGNODE node = comm.new IMGNODE();
		node.m_dwDataSize = 3000000; // past 2^31 / 1000 bytes
		int base = node.getBaseTime(1);
		// 3000000 * 1000 exceeds the int range, so the expected value is computed in long: 3e9 /
		// 1024 = 2929687, times 8 = 23437496, then divided by the traffic rate.
		assertEquals(3000000L * 1000 / 1024 * 8 / DocComm.s_dwRecvDocViewTraffic, base);
		// The timeout is the base plus 20 %, truncated to int.
		assertEquals((int) (base * 1.2), node.getTimeoutVal());
	}

	@Test
	public void anImageThatKeepsFailingMarksItsPageFailed() {
		RemoteDocument doc = new RemoteDocument();
		WPageObj page = new WPageObj();
		page.wBackImg.m_wgFileID.generateGuID();
		doc.initialOnePage(page);
		NetObjClientImpl.getInstance().pushNetObj(doc);
		// Links the image id to its document, so that a failure can be recorded on that document.
		RemoteDocument.addImgDocID(page.wBackImg.m_wgFileID.toString(), doc.getNetClassID().toString());
		comm.startInital(NetObjClientImpl.getInstance());
		String img = page.wBackImg.m_wgFileID.toString();
		comm.addImgToReq(img, img, doc.getNetClassID().toString(), true, 1000);
		DocComm.IMGNODE node = comm.m_recv_page.getImg(img);
		assertTrue(node.canReTrans(NetObjClientImpl.getInstance()));

		// the last allowed attempt timed out
		node.m_iTransCount = DocComm.MAX_TRANS_TIMES;
		// A send time of 1 lies far in the past, so checkRecv sees the wait as expired.
		node.m_dwLastTimeStamp = 1;
		comm.m_strRecvImgID = img;
		comm.checkRecv();
		assertTrue(doc.isImageFailed(img));
		assertTrue(doc.getCurrentPage().isImageFailed(doc));
		// asked again later, a failed image is not fetched again
		comm.addImgToReq(img, img, doc.getNetClassID().toString(), true, 1000);
		assertFalse(comm.m_recv_page.getImg(img).canReTrans(NetObjClientImpl.getInstance()));
	}

	@Test
	public void anImageQueuedAgainForAnotherPageDoesNotStallTheQueue() {
		RemoteDocument doc = new RemoteDocument();
		NetObjClientImpl.getInstance().pushNetObj(doc);
		comm.startInital(NetObjClientImpl.getInstance());
		// Empties the queue, which the singleton keeps from earlier tests.
		comm.m_recv_page.removeAllImg();
		String docID = doc.getNetClassID().toString();
		comm.addImgToReq("pen1", "page1", docID, true, 1000);
		comm.addImgToReq("pen1", "page2", docID, true, 1000);
		comm.m_recv_page.removeImg("pen1"); // received
		comm.addImgToReq("pen2", "page2", docID, true, 1000);
		assertEquals("pen2", comm.getNextRecvImgID());
	}
}
