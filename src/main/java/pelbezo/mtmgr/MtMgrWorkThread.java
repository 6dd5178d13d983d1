/*
 * Runs the room's background work on a dedicated Looper thread, and init blocks until run has
 * created the handler, so postMessage can be used as soon as init returns. Each time the queue
 * goes idle an OP_IDLE message is posted. onIdle uses three timestamps to send AV keepalives every
 * 1.5 s, check AV connections every 0.5 s and send a command keepalive every 6 s while in a
 * meeting. The connection sinks post OP_ONDISCONNECT here, so reconnection and reporting happen on
 * this thread.
 */
package pelbezo.mtmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.mtmgr.PDU.KeepAliveDataPDU;

public class MtMgrWorkThread implements Runnable {

	public class EHandler extends Handler {
		public static final int OP_LOGIN = 1;
		public static final int OP_JOINMEETINGOK = 2;
		public static final int OP_IDLE = 3;
		public static final int OP_ONCONNECT = 4;
		public static final int OP_ONDISCONNECT = 5;
		public static final int OP_ONRECEIVE = 6;
		public static final int OP_EXIT = 7;
		public static final int OP_RELOGIN = 101;

		public EHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OP_LOGIN:
				break;
			case OP_JOINMEETINGOK:
				onJoinMeetingOK();
				break;
			// Sleeping 20 ms after each idle pass throttles the idle loop, because the idle
			// handler posts OP_IDLE again every time the queue drains.
			case OP_IDLE:
				onIdle();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case OP_ONCONNECT:
				break;
			case OP_ONDISCONNECT:
				onDisconnect(msg);
				break;
			// Ends Looper.loop in run, which finishes the thread.
			case OP_EXIT:
				getLooper().quit() ;
				break;
			case OP_RELOGIN://断线重登录
				if(m_Room != null && m_Room.m_RoomSink != null)
					m_Room.m_RoomSink.onRelogin();
				break;
			default:
				break;
			}
		}
	};

	private Room m_Room;
	private EHandler m_Handler;
	private boolean m_bThreadCreated = false;

	private long m_AVKeepaliveTimer; // AV put-packet timer
	private ByteBuffer m_AudioProxyPacketBuffer;
	private ByteBuffer m_VideoRTTPacketBuffer;
	private long m_AVConnCheckTimer; // AV conn check timer
	private long m_CmdKeepaliveTimer; // CMD PDU keepalive timer
	private byte m_bClientStatus = 0; // 客户在会议中的状态，如果观看视频为CS_STATUS_VIEWING

	public int init(Room room) {
		m_Room = room;
		Thread T = new Thread(this);
		T.start();
		T.setName("MtMgrWorkThread");
		synchronized (this) {
			try {
				// The loop guards against spurious wakeups; run assigns m_Handler before it sets
				// the flag.
				while (!m_bThreadCreated) {
					wait();
				}
			} catch (InterruptedException ex) {
			}
		}

		m_AVKeepaliveTimer = 0;
		m_AVConnCheckTimer = 0;

		return 0;
	}

	@Override
	public void run() {
		Looper.prepare();
		Looper me = Looper.myLooper();
		m_Handler = new EHandler(me);
		MessageQueue queue = Looper.myQueue();
		// Returning true keeps the idle handler registered, so every drain of the queue schedules
		// another idle pass.
		queue.addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				Message M = m_Handler.obtainMessage(EHandler.OP_IDLE, 0, 0, null);
				m_Handler.sendMessage(M);

				return true;
			}
		});

		synchronized (this) {
			m_bThreadCreated = true;
			notify();
		}

		Looper.loop();
	}

	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message M = m_Handler.obtainMessage(what, arg1, arg2, obj);
		m_Handler.sendMessage(M);
	}

	public void onIdle() {
		long now = SystemClock.uptimeMillis();
		// Each timer starts at 0, so the first pass fires each action once uptime exceeds its
		// interval; Math.abs also fires if a timer is ever ahead of now.
		if (Math.abs(m_AVKeepaliveTimer - now) >= 1500) {
			m_AVKeepaliveTimer = now;
			onAVKeepalive();
		}
		if (Math.abs(m_AVConnCheckTimer - now) >= 500) {
			m_AVConnCheckTimer = now;
			onAVConnCheck();
		}
		if (Math.abs(m_CmdKeepaliveTimer - now) >= (6000)) { // 6 seconds
			m_CmdKeepaliveTimer = now;
			onCmdKeepalive();
		}
	}

	private void onAVConnCheck() {
		m_Room.avConnCheck();
	}

	private void onCmdKeepalive() {
		if (m_Room.m_RoomState == IRoom.RoomState.RS_IN_MEETING) {
			if(GlobalSetting.getInstance().m_bHasLoginDotTXTFile)
				VPLog.logI("Send");
			KeepAliveDataPDU PDU = new KeepAliveDataPDU();
			PDU.dwUserID = m_Room.m_dwUserID;
			PDU.ullWebUserID = m_Room.m_ullWebUserID;
			PDU.wClientStatus = m_bClientStatus;
			m_Room.sendPDU2( PDU );
		}
	}

	private void onAVKeepalive() {
		if (m_Room.m_RoomState == IRoom.RoomState.RS_IN_MEETING) {
			sendProxyPacket();
		}
	}

	/**
	 * Rebuilds both packets with a fresh timestamp, then sends a 22-byte copy of each. reset
	 * returns each stored packet to its mark at 0 so it can be read again.
	 */
	private void sendProxyPacket() {
		createAVKeepalivePacket();

		ByteBuffer BBA = ByteBuffer.allocate(30);
		BBA.order(ByteOrder.LITTLE_ENDIAN);
		BBA.put(m_AudioProxyPacketBuffer);
		BBA.flip();
		m_AudioProxyPacketBuffer.reset();
		m_Room.sendByAudio(BBA);

		ByteBuffer BBV = ByteBuffer.allocate(30);
		BBV.order(ByteOrder.LITTLE_ENDIAN);
		BBV.put(m_VideoRTTPacketBuffer);
		BBV.flip();
		m_VideoRTTPacketBuffer.reset();
		m_Room.sendByVideo(BBV);
	}

	/**
	 * The state changes first so that the keepalive timers start sending, then both AV connections
	 * open and a first keepalive goes out at once.
	 */
	public void onJoinMeetingOK() {
		m_Room.m_RoomState = IRoom.RoomState.RS_IN_MEETING;
		connectAudio();
		connectVideo();
		sendProxyPacket();
	}

	private void createAVKeepalivePacket() {
		int intTime = VPUtils.timeGetTime();

		// 音频
		m_AudioProxyPacketBuffer = ByteBuffer.allocate(30);
		m_AudioProxyPacketBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Layout: type (3 for audio, 4 for video), meeting ID, user ID, time, a zero int and a
		// short, 22 bytes in all, which is the size the audio sink treats as a response.
		m_AudioProxyPacketBuffer.putInt(3);
		m_AudioProxyPacketBuffer.putInt(m_Room.m_dwMeetingID);
		m_AudioProxyPacketBuffer.putInt(m_Room.m_dwUserID);
		m_AudioProxyPacketBuffer.putInt(intTime);
		m_AudioProxyPacketBuffer.putInt(0);
		m_AudioProxyPacketBuffer.putShort((short) 1);
		m_AudioProxyPacketBuffer.flip();
		m_AudioProxyPacketBuffer.mark();

		// 视频
		m_VideoRTTPacketBuffer = ByteBuffer.allocate(30);
		m_VideoRTTPacketBuffer.order(ByteOrder.LITTLE_ENDIAN);
		m_VideoRTTPacketBuffer.putInt(4);
		m_VideoRTTPacketBuffer.putInt(m_Room.m_dwMeetingID);
		m_VideoRTTPacketBuffer.putInt(m_Room.m_dwUserID);
		m_VideoRTTPacketBuffer.putInt(intTime);
		m_VideoRTTPacketBuffer.putInt(0);
		m_VideoRTTPacketBuffer.putShort((short) 0);
		m_VideoRTTPacketBuffer.flip();
		m_VideoRTTPacketBuffer.mark();
	}

	private void connectVideo() {
		m_Room.connectVideo();
	}

	private void connectAudio() {
		m_Room.connectAudio();
	}

	public void onDisconnect(Message msg) {
		// arg1 is the connection type and arg2 the reason posted by the sink; audio and video are
		// reconnected here, while a lost command connection goes to the room sink.
		switch (msg.arg1) {
		case Room.CONNECTION_TYPE_CMD:
			VPLog.logI("CONNECTION_TYPE_CMD");
			m_Room.m_RoomSink.onDisconnect((byte) msg.arg1, msg.arg2);
			break;

		case Room.CONNECTION_TYPE_AUDIO:
			VPLog.logI("CONNECTION_TYPE_AUDIO");
			connectAudio();
			break;

		case Room.CONNECTION_TYPE_VIDEO:
			VPLog.logI("CONNECTION_TYPE_VIDEO");
			connectVideo();
			break;
		}
	}

	public void setClientStatus(byte bClientStatus) {
		m_bClientStatus = bClientStatus;
	}
};
