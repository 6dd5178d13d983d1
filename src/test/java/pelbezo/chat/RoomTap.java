package pelbezo.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.PrivilegeMgr;
import pelbezo.imeeting.handsup.HandsUpMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.mtmgr.IRoom;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.UserAckInfo;
import pelbezo.mtmgr.Room;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObject;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.netobj.WGuid;

/**
 * Test side of the meeting server for the interaction managers: keeps what the client sends
 * through MeetingMgr.m_Room and hands PDUs to the client's RoomSink as the server relays them.
 */
public class RoomTap {
	/** Each PDU as it was when sent (encoded then), oldest first. */
	private final List<IPDU> sent = new ArrayList<IPDU>();
	private final List<ByteBuffer> sentBytes = new ArrayList<ByteBuffer>();

	/** Logs "me" in: a joined user with this id, web id and role, meeting logged in. */
	public static RoomTap install(int userId, long webId, short role) throws Exception {
		final RoomTap tap = new RoomTap();
		calls.clear();
		MeetingMgr mm = MeetingMgr.getInstance();
		mm.m_Room = (IRoom) Proxy.newProxyInstance(IRoom.class.getClassLoader(), new Class<?>[] { IRoom.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if ((m.getName().equals("sendPDU2") || m.getName().equals("forwardByCommand")) && args[0] instanceof IPDU)
						{
							ByteBuffer bb = ByteBuffer.allocate(8000).order(ByteOrder.LITTLE_ENDIAN);
							((IPDU) args[0]).encode(bb);
							bb.flip();
							tap.sent.add((IPDU) args[0]);
							tap.sentBytes.add(bb);
						}
						Class<?> r = m.getReturnType();
						if (r == boolean.class)
							return Boolean.TRUE;
						if (r == int.class)
							return Integer.valueOf(0);
						if (r == long.class)
							return Long.valueOf(0);
						if (r == java.util.Date.class)
							return new java.util.Date();
						return null;
					}
				});
		java.util.Properties start = new java.util.Properties();
		start.setProperty("MeetStartTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date()));
		mm.setMeetingStartParam(start);
		PrivilegeMgr.getInstance().startInital();
		HandsUpMgr.getInstance();
		mm.setMyUserID(userId);
		MeetingMgr.setMyRole(role);
		set(mm, "m_MyWebUserID", webId);
		set(mm, "m_bIsMeetingLogined", true);
		join(userId, webId, role, "me");
		return tap;
	}

	public static void join(int userId, long webId, short role, String name) {
		UserAckInfo info = new UserAckInfo();
		info.UserID = userId;
		info.WebUserID = webId;
		info.Role = role;
		info.NickName = name;
		UserMgr.getInstance().onUserJoin(info);
	}

	static void set(Object o, String field, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, v);
	}

	/** The PDUs of one class sent so far. */
	public <T extends IPDU> List<T> sent(Class<T> c) throws Exception {
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < sent.size(); i++)
			if (c.isInstance(sent.get(i))) {
				T copy = c.newInstance();
				copy.decode(sentBytes.get(i).duplicate().order(ByteOrder.LITTLE_ENDIAN));
				l.add(copy);
			}
		return l;
	}

	/** Relays a PDU to the client as the server does, then runs the main looper. */
	public static void deliver(IPDU pdu) {
		ByteBuffer bb = ByteBuffer.allocate(8000).order(ByteOrder.LITTLE_ENDIAN);
		pdu.encode(bb);
		bb.flip();
		deliver(bb);
	}

	/** Relays raw PDU bytes (command first). */
	public static void deliver(ByteBuffer bb) {
		ByteBuffer copy = ByteBuffer.allocate(bb.remaining()).order(ByteOrder.LITTLE_ENDIAN);
		copy.put(bb.duplicate());
		copy.flip();
		MeetingMgr.getInstance().m_RoomSink.onReceive(Room.CONNECTION_TYPE_CMD, copy, copy.getShort(0));
		idle();
	}

	/** Net-object function calls sent through net(), oldest first. */
	public static final List<byte[]> calls = new ArrayList<byte[]>();

	/** The net-object channel: keeps each function call an object sends. */
	public static INetObjClient net() {
		return (INetObjClient) Proxy.newProxyInstance(INetObjClient.class.getClassLoader(), new Class<?>[] { INetObjClient.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("callFunction"))
							calls.add((byte[]) a[0]);
						return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});
	}

	/** What NetObjClientImpl does with a relayed function call: skip the object GUID, let the object run it. */
	public static VPByteStreamImpl relay(NetObject to, byte[] call) throws Exception {
		VPByteStreamImpl s = new VPByteStreamImpl(call);
		new WGuid().decode(s);
		if (to != null)
			to.onCallProcedure(s);
		return s;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
