/*
 * Round-trips three PDU types: each is encoded into a buffer, decoded into a fresh instance, and
 * checked field by field. The check that no bytes remain after decode proves the decoder reads
 * exactly what the encoder wrote. The first test also proves a decoder refuses a packet of another
 * command and leaves its bytes untouched.
 */
package pelbezo.mtmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import pelbezo.mtmgr.PDU.NotifyNamingInfoPDU;
import pelbezo.mtmgr.PDU.RequestNamingResPDU;

/**
 * Encode / decode round trips of several PDU families.
 */
public class PDUCodecTest {

	/**
	 * Encodes into a 500-byte buffer and asserts that encode reported success. The flip sets the
	 * limit to the bytes written, so decode sees only those bytes and remaining() can reach 0.
	 */
	private static ByteBuffer encoded(pelbezo.mtmgr.PDU.IPDU pdu) {
		ByteBuffer bb = ByteBuffer.allocate(500);
		assertTrue(pdu.encode(bb));
		bb.flip();
		return bb;
	}

	@Test
	public void classTestFamilyDecodesAndRejectsOtherCommands() {
		FastTestAnswerPDU out = new FastTestAnswerPDU();
		out.ullWebUserID = 0x1122334455667788L;
		out.bAnswer = 3;
		ByteBuffer bb = encoded(out);
		FastTestAnswerPDU in = new FastTestAnswerPDU();
		assertTrue(in.decode(bb));
		assertEquals(0x1122334455667788L, in.ullWebUserID);
		assertEquals(3, in.bAnswer);
		assertEquals(0, bb.remaining());

		// a packet of another command is refused and left as it came
		byte[] other = { 0x25, (byte) 0x80, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		// ByteBuffer.wrap shares the array, so this copy, taken before decode, is what shows
		// decode wrote nothing back.
		byte[] copy = other.clone();
		assertFalse(new FastTestAnswerPDU().decode(ByteBuffer.wrap(other)));
		assertArrayEquals(copy, other);
	}

	@Test
	public void rollCallSummaryCarriesWebIDKeys() {
		NotifyNamingInfoPDU out = new NotifyNamingInfoPDU();
		out.bType = 0;
		out.ullStartTM = 1700000000L;
		out.bComplete = true;
		out.lCurNamingTimes = 2;
		out.nTotalAttendUserNum = 2;
		// This key does not fit in 32 bits, so it only comes back if keys travel as 64-bit values.
		// The -1 value checks that a negative byte survives.
		out.NamingInfoMap.put(5000000001L, (byte) 1);
		out.NamingInfoMap.put(7L, (byte) -1);
		ByteBuffer bb = encoded(out);
		NotifyNamingInfoPDU in = new NotifyNamingInfoPDU();
		assertTrue(in.decode(bb));
		assertEquals(0, bb.remaining());
		assertEquals(1700000000L, in.ullStartTM);
		assertTrue(in.bComplete);
		assertEquals(2, in.lCurNamingTimes);
		// Although 7 was put second, the decoded map must list it first.
		assertEquals(Arrays.asList(7L, 5000000001L), Arrays.asList(in.NamingInfoMap.keySet().toArray()));
		Long first = in.NamingInfoMap.keySet().iterator().next();
		assertEquals(Byte.valueOf((byte) -1), in.NamingInfoMap.get(first));
	}

	@Test
	public void rollCallAnswerKeepsTheRoundNumber() {
		RequestNamingResPDU out = new RequestNamingResPDU();
		out.m_dwResponse = RequestNamingResPDU.REQUEST_NAMING_RESPONSE_OK;
		// Bit 32 is set here, so a round number carried in 32 bits would decode as 3.
		out.m_lNamingTimes = 0x100000003L;
		ByteBuffer bb = encoded(out);
		RequestNamingResPDU in = new RequestNamingResPDU();
		assertTrue(in.decode(bb));
		assertEquals(1, in.m_dwResponse);
		assertEquals(0x100000003L, in.m_lNamingTimes);
		assertEquals(0, bb.remaining());
	}
}
