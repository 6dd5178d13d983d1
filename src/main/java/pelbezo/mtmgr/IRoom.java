/*
 * Declares the contract of a meeting room: login and join, sending over the audio, video, command
 * and bulk paths, video display, reconnection and traffic statistics. It also declares the small
 * holder types that those calls fill.
 */
package pelbezo.mtmgr;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

import pelbezo.av.AVEngine;
import pelbezo.mtmgr.PDU.IPDU;
import pelbezo.mtmgr.PDU.JoinMeetingPDU;

public interface IRoom {
    /**
     * RS_IN_MEETING is the state in which the work thread sends its command and AV keepalives.
     */
    enum RoomState {
        RS_FREE, RS_LOGIN_ING, RS_IN_MEETING
    }; // Room State

    static final int MID_DocView = 1;
    static final int MID_DesktopShare = 2;

    static final int CID_Doc = 1;
    static final int CID_DS = 2;
    static final int CID_SmoothDoc = 11;
    static final int CID_SmoothDS = 12;

    /**
     * Out-parameter bundle: the caller passes an instance, and the implementation writes its
     * response code and any extra string, integer or object results into it.
     */
    static public class RetInfo {
        public int response = 0;
        public String strParam;
        public int intParam = 0;
        public int intParam2 = 0;
        public Object objParam;
    };

    /**
     * Filled in by getServerConnInfo.
     */
    static public class ServerConnInfo {
        public String m_strServerAddr;
        public int m_nServerPort = 0;
    };

    public boolean setMainThreadHandler(final Handler hdr);

    public boolean setContext(Context ctx, SurfaceView svCaptureView, SurfaceView svRendererView);

    public boolean getServerConnInfo(ServerConnInfo info);

    /**
     * login then join the meeting.
     */
    public boolean advLogin(String strName, JoinMeetingPDU pdu, RetInfo pInfo); // 可以传递一些高级登录的参数

    public boolean joinMeetingComplete(boolean bSucc);

    public void postRelogin();

    public void leaveMeeting();

    public void release();

    /**
     * The audio and video sends carry raw buffers on their AV connections, and the work thread
     * uses them for its 22-byte keepalive packets.
     */
    public boolean sendByAudio(ByteBuffer BB);

    public boolean sendByVideo(ByteBuffer BB);

    /**
     * dwChannelID selects the bulk channel; on the receiving side, each channel keys its own
     * BulkDataReceiver by a single byte.
     */
    public boolean sendBulkData(int dwChannelID, ByteBuffer BB);

    public boolean getWebDAVServer(Set<Integer> setIDs, RetInfo pInfo);

    public boolean sendPDU(ByteBuffer BB);

    public double getAVLostPacketsRate();

    public boolean setRoomSink(IRoomSink sink);

    public long getInTraffic();

    public long getOutTraffic();

    /**
     * 客户在体验状态的标示，CS_STATUS_VIEWING
     * CS_STATUS_VIEWING_BUT_NO_VOICE等
     */
    public void setClientStatus(byte bClientStatus);

    public RoomState getRoomState();

    public int getAVReconnectTimes();

    /**
     * 强制清理连接
     */
    public void cleanConn(byte bType);

    public boolean isConnCleaned();

    /**
     * Takes a PDU object where sendPDU takes a buffer; the work thread sends its keepalive PDU
     * through this method.
     */
    public boolean sendPDU2(IPDU pdu);

    public boolean setAVEngine(AVEngine engine);

    public void allowSpeak(int dwUserID); // 允许发言

    public void denySpeak(int dwUserID); // 不允许发言

    public SurfaceView createCaptureView(Context ctx);

    public SurfaceView createRendererView(Context ctx);

    public void displayVideo(int dwUserID);

    public void displayVideoInView(int dwUserID, SurfaceView view);

    public void closeVideo(int dwUserID);

    public void forceReconnect();

    /**
     * 判断重新登录时Camera是否需要重新启动
     */
    public boolean getNeedRestartCameraFlag();

    /**
     * 获取相对服务器的RTT
     */
    public int getVideoRTT();
    
    public boolean forwardByCommand(IPDU srcPDU, int dwTargetUserID, boolean bPublic);
    /**
     * 获取网络供应商
     */
    public String getNetProvider();
    
    public Date getServerTime();
}
