/*
 * Checks the chat PDUs that ChatMgr sends and the list rules of ChatAdapter. publicAndPrivateChat
 * logs in user 11 with role 2 through RoomTap and decodes what sendChatInfo sent.
 * listDeleteTimeAndClear feeds relayed PDUs straight into an adapter and calls refreshData after
 * each batch before reading counts and items.
 */
package pelbezo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	static ChatPDU chat(String text) {
		ChatPDU p = new ChatPDU();
		ChatInfo i = new ChatInfo();
		i.m_content = text;
		p.ChatList.add(i);
		return p;
	}

	/**
	 * Builds a public PDU as the server relays it, with the chat index that a delete matches and
	 * the time string that the header rule reads.
	 */
	static ChatPDU relayed(int cin, String time, String text) {
		ChatPDU p = chat(text);
		p.bMessageType = ChatPDU.MSG_TYPE_PUBLIC;
		p.PropMap.put(ChatPDU.CHATINDEX, String.valueOf(cin));
		p.PropMap.put(ChatPDU.TIME, time);
		return p;
	}

	/** Public chat goes to everybody, a student's private chat goes to the teacher as type 3, both stamped. */
	@Test
	public void publicAndPrivateChat() throws Exception {
		RoomTap tap = RoomTap.install(11, 1011L, (short) 2);
		ChatMgr.getInstance().sendChatInfo(chat("大家好[赞]"), true);
		ChatMgr.getInstance().sendChatInfo(chat("老师好"), false);
		ChatPDU pub = tap.sent(ChatPDU.class).get(0);
		ChatPDU priv = tap.sent(ChatPDU.class).get(1);
		assertEquals(ChatPDU.MSG_TYPE_PUBLIC, pub.bMessageType);
		assertEquals("所有人", pub.PropMap.get(ChatPDU.DESTUSERNAME));
		assertEquals("me", pub.PropMap.get(ChatPDU.NICKNAME));
		assertEquals("11", pub.PropMap.get(ChatPDU.SENDERID));
		// The stamp is HH:MM:SS followed by one space, the same shape the relayed helper is given.
		assertTrue(pub.PropMap.get(ChatPDU.TIME).matches("\\d\\d:\\d\\d:\\d\\d "));
		assertEquals(ChatPDU.MSG_TYPE_TO_ASK_TEACHER, priv.bMessageType);
		assertEquals("老师", priv.PropMap.get(ChatPDU.DESTUSERNAME));
	}

	/** List rules: delete by chat index, time headers 3 minutes apart, a clear flag empties the public list. */
	@Test
	public void listDeleteTimeAndClear() {
		ChatAdapter list = new ChatAdapter();
		list.onReceive(relayed(1, "10:00:00 ", "a"));
		list.onReceive(relayed(2, "10:01:00 ", "b"));
		// 10:01 is within 3 minutes of 10:00 and gets no header; 10:04 is at least 3 minutes after
		// both earlier messages and gets one.
		list.onReceive(relayed(3, "10:04:00 ", "c"));
		list.refreshData();
		assertEquals(3, list.getCount());
		assertTrue(((ChatAdapter.ChatRecordObject) list.getItem(0)).m_bShowTime);
		assertFalse(((ChatAdapter.ChatRecordObject) list.getItem(1)).m_bShowTime);
		assertTrue(((ChatAdapter.ChatRecordObject) list.getItem(2)).m_bShowTime);

		ChatPDU del = new ChatPDU();
		del.bMessageType = ChatPDU.MSG_TYPE_DELETE;
		// Deletion matches CHATINDEX 2, message "b", leaving "a" and "c" at positions 0 and 1.
		del.PropMap.put(ChatPDU.CHATINDEX, "2");
		list.onReceive(del);
		list.refreshData();
		assertEquals(2, list.getCount());
		assertEquals("c", ((ChatAdapter.ChatRecordObject) list.getItem(1)).m_ChatPDU.ChatList.get(0).m_content);

		ChatPDU clear = new ChatPDU();
		// This PDU sets no message type, only the CHATCLEAR flag, and that flag alone empties the
		// list.
		clear.PropMap.put(ChatPDU.CHATCLEAR, "1");
		list.onReceive(clear);
		list.refreshData();
		assertEquals(0, list.getCount());
	}
}
