package pelbezo.wrfplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.docview.RemoteDocument;
import pelbezo.docview.WPageObj;
import pelbezo.docview.penobj.LineObject;
import pelbezo.netobj.VPByteStreamImpl;

/**
 * Writes a small recorded class (.wrf, little-endian) as WrfRecordReader reads it: a 60-byte header,
 * the 84-byte media position block, the main element stream, two frame-index entries, a describ
 * block and a chat stream. Record times 1000..4000: document at 1000, pen stroke at 1800, chat
 * lines at 2000 (kept) and 2200 (deleted by the describ block), a key block at 2480, a second
 * stroke at 3000 (past the first 10 KB block), end at 4000. The audio between them (event 240)
 * does not move the player's current time; only the other elements do.
 */
class WrfTestFile {
	static final int START = 1000, END = 4000, PEN = 1800, CHAT = 2000, KEY2 = 2480, PEN2 = 3000;
	final RemoteDocument doc = new RemoteDocument();
	final LineObject pen = new LineObject();
	/** With the teacher's video (header attribute 8): every other audio element is a 320x240 key frame (event 225). */
	boolean video;

	private final ByteArrayOutputStream main = new ByteArrayOutputStream();
	private final ByteArrayOutputStream chat = new ByteArrayOutputStream();
	private final ByteArrayOutputStream desc = new ByteArrayOutputStream();
	private final ByteArrayOutputStream index = new ByteArrayOutputStream();

	byte[] build() throws IOException {
		doc.m_strFileName = "wrfdoc";
		doc.m_wlPages.add(new WPageObj());
		doc.m_iCurrPage = 1;
		final int MSG = 60 + 84;

		// chat stream first: its positions go into the frame index
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		VPByteStreamImpl s = new VPByteStreamImpl(c);
		s.writeVPString("老师");
		s.writeVPString("同学们好");
		s.writeByte(0);
		s.writeInt(1);
		element(chat, CHAT, 243, c.toByteArray());
		c = new ByteArrayOutputStream();
		s = new VPByteStreamImpl(c);
		s.writeVPString("学生");
		s.writeVPString("已删除的留言");
		s.writeByte(0);
		s.writeInt(2);
		element(chat, CHAT + 200, 243, c.toByteArray());

		// describ: chat 2 deleted
		c = new ByteArrayOutputStream();
		s = new VPByteStreamImpl(c);
		s.writeBoolean(false);
		s.writeInt(2);
		element(desc, 0, 13, c.toByteArray());

		indexEntry(START, MSG);
		element(main, START, 255, null);
		c = new ByteArrayOutputStream();
		s = new VPByteStreamImpl(c);
		s.writeVPString("CRemoteDocument");
		doc.encode(s);
		element(main, START, 1, c.toByteArray());
		element(main, START, 4, doc.getNetClassID().toString().getBytes("UTF-8"));
		element(main, START, 254, null);
		for (int t = START; t <= END; t += 40) {
			if (t == PEN || t == PEN2) {
				LineObject p = t == PEN ? pen : new LineObject();
				c = new ByteArrayOutputStream();
				s = new VPByteStreamImpl(c);
				s.writeVPGuid(doc.getNetClassID());
				s.writeVPString("AddPenObj");
				s.writeVPString("int");
				s.writeInt(1);
				s.writeVPString(p.className());
				p.encode(s);
				element(main, t, 3, c.toByteArray());
			}
			if (t == KEY2) {
				indexEntry(KEY2, MSG + main.size());
				element(main, t, 255, null);
				element(main, t, 254, null);
			}
			if (video && t % 80 == 0) {
				element(main, t, 225, ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putInt(320).putInt(240).array());
			} else {
				element(main, t, 240, new byte[200]);
			}
		}
		element(main, END, 7, null);

		int frame = MSG + main.size(), describ = frame + index.size(), chatPos = describ + desc.size();
		ByteBuffer b = ByteBuffer.allocate(chatPos + chat.size()).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x00575246).putInt(60).putInt(1206).putInt(video ? 0x809 : 0x801).putInt(START).putInt(END).putInt(0)
				.putInt(0x4F505553).putInt(48000).putInt(1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(0);
		// Msg, DocImgIndex, FrameIndex, DocImg, Chat, Describ, Img, Vmg, DocImgIndexMobile, DocImgMobile
		b.putInt(84).putInt(MSG).putInt(main.size()).putInt(0).putInt(0).putInt(frame).putInt(index.size())
				.putInt(0).putInt(0).putInt(chatPos).putInt(chat.size()).putInt(describ).putInt(desc.size())
				.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		byte[] idx = index.toByteArray();
		// the chat position of each key block: entry 0 starts the chat stream, entry 1 is past it
		ByteBuffer.wrap(idx).order(ByteOrder.LITTLE_ENDIAN).putInt(40, chatPos).putInt(84, chatPos + chat.size());
		b.put(main.toByteArray()).put(idx).put(desc.toByteArray()).put(chat.toByteArray());
		return b.array();
	}

	File write(File dir) throws IOException {
		File f = new File(dir, "class.wrf");
		FileOutputStream os = new FileOutputStream(f);
		os.write(build());
		os.close();
		return f;
	}

	private void indexEntry(int time, int pos) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(time).putInt(pos);
		index.write(b.array(), 0, 44);
	}

	private static void element(ByteArrayOutputStream os, int time, int event, byte[] content) {
		int len = content == null ? 0 : content.length;
		ByteBuffer b = ByteBuffer.allocate(9 + len).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(time).put((byte) event).putInt(len);
		if (content != null) {
			b.put(content);
		}
		os.write(b.array(), 0, b.capacity());
	}
}
