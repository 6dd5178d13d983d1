/*
 * Receives select-attendee PDUs from the meeting room, decodes them and drives two modes, race and
 * random, by setting their flags and forwarding each message type to the matching view controller.
 * The eager static instance's constructor registers the receive handler as soon as the class
 * loads, so the thread that first touches this class must have a Looper. setSelectAttendeeVC
 * supplies the controllers and fills the avatar colour list that createBitmap reads for online
 * users. Outgoing requests go through sendSelectAttendeePDU. leaveMeeting and
 * cleanSelectAttendeeData reset both flags and tell the controllers to clear their state.
 */
package pelbezo.imeeting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import pelbezo.common.VPLog;
import pelbezo.imeeting.viewcontroller.SelectAttendeeRaceViewController;
import pelbezo.imeeting.viewcontroller.SelectAttendeeRandomViewController;
import pelbezo.mtmgr.PDU.SelectAttendeePDU;

public class SelectAttendeeMgr {
	private static SelectAttendeeMgr _instance=new SelectAttendeeMgr();
	public SelectAttendeeMgr(){
		registerPDUReceiver();
	}
	
	public static SelectAttendeeMgr getInstance(){
		return _instance;
	}
	
	public void startInital(){
		VPLog.log("startInital");		
	}
	
	/**
	 * Clears both modes as a non-reconnect before the controllers are told the meeting was left.
	 */
	public void leaveMeeting() {		
		cleanSelectAttendeeData(false);

		if (m_pRandomViewController != null){
			m_pRandomViewController.leaveMeeting();
		}
		if(m_pRaceViewController != null){
			m_pRaceViewController.leaveMeeting();
		}
	}
	
	
	/**
	 * bReconn is passed unchanged to both controllers' clean calls, so they can tell a reconnect
	 * apart from a real end.
	 */
	public void cleanSelectAttendeeData(boolean bReconn) {
		cleanRaceData(bReconn);
		cleanRandomData(bReconn);
	}
	
	public void onLoginOK(){		
	}
	
	/**
	 * Each call appends five more colours, so createBitmap's index from 0 to 4 always reads the
	 * colours from the first call.
	 */
	public void setSelectAttendeeVC(SelectAttendeeRaceViewController racevc,SelectAttendeeRandomViewController randomvc)
	{
		m_pRaceViewController = racevc;
		m_pRandomViewController = randomvc;
		m_UserHead_bkg.add(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_1));
		m_UserHead_bkg.add(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_2));
		m_UserHead_bkg.add(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_3));
		m_UserHead_bkg.add(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_4));
		m_UserHead_bkg.add(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_5));
	}
	
	public SelectAttendeeRaceViewController m_pRaceViewController = null;
	public SelectAttendeeRandomViewController m_pRandomViewController = null;
	
	private boolean m_bRace = false;
	
	private boolean m_bRandom = false;

	private ArrayList<Integer> m_UserHead_bkg = new ArrayList<Integer>();
	
	public boolean isRace() {
		return m_bRace;
	}
	
	/**
	 * Race wins if both flags are set; the random view also gets its timer started each time it is
	 * shown.
	 */
	public void showViewController(){
		if (isRace()){
			if (m_pRaceViewController != null){
				m_pRaceViewController.showLayer();
			}
		}
		else if (isRandom()){
			if (m_pRandomViewController != null){
				m_pRandomViewController.showLayer();
				m_pRandomViewController.startTimer();
			}
		}
	}
	
	public boolean isRandom(){
		return m_bRandom;
	}
	
	/**
	 * With fromBmp, it is drawn unscaled and centred on the offline colour: a 60x40 source on a
	 * 100x100 target lands at left 20, top 30. Otherwise a non-empty strNickName is drawn in
	 * white, centred. An empty name with no bitmap returns a blank transparent bitmap. strNickName
	 * must not be null when fromBmp is null, since its length is read.
	 */
	public Bitmap createBitmap(long lwebID, String strNickName,int newBmpWidth,int newBmpHeight,int nTextSize,Bitmap fromBmp){
		Bitmap scaleBitmap = Bitmap.createBitmap(newBmpWidth, newBmpHeight, Bitmap.Config.ARGB_8888);
		if (fromBmp != null){
			Canvas canvas = new Canvas(scaleBitmap);
			canvas.drawColor(iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_offline));
			Paint paint = new Paint();
			Rect src = new Rect();
			Rect dst = new Rect(); 
			src.top = 0;
			src.left = 0;
			src.bottom = fromBmp.getHeight();
			src.right = fromBmp.getWidth();
			// 居中绘制
			dst.top = (scaleBitmap.getHeight() - src.height())/2;
			dst.left = (scaleBitmap.getWidth() - src.width())/2;
			dst.right = dst.left + src.width();
			dst.bottom = dst.top + src.height();
			canvas.drawBitmap(fromBmp, src, dst, paint);
		}
		else if (strNickName.length() > 0){
			Canvas canvas = new Canvas(scaleBitmap);
			int nColor = iMeetingApp.getInstance().getColor(R.color.vp_color_sa_head_bkg_offline);
			// Only online users get a per-user colour, picked by lwebID % 5. For example, lwebID
			// 12 picks index 2. Everyone else keeps the offline colour.
			if (UserMgr.getInstance().isUserOnlineForSelectAttendee(UserMgr.getInstance().getUserIDByWebUserID(lwebID))){
				int nColorIndex = (int) (lwebID % 5);
				nColor = m_UserHead_bkg.get(nColorIndex);
			}
			canvas.drawColor(nColor);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(nTextSize);
			Rect src = new Rect();
			Rect dst = new Rect(); 
			src.top = 0;
			src.left = 0;
			src.bottom = nTextSize;
			src.right = 0;
			// The text width is the sum of the per-character advances, and the height is taken as
			// nTextSize. With a 100x100 target, size 20 and width 50, this gives left 25, top 40,
			// bottom 60.
			float [] f = new float[strNickName.length()];
			int nSize = paint.getTextWidths(strNickName, f);
			for(int i=0;i<nSize;i++){
				src.right += f[i];
			}
			// 居中绘制
			dst.top = (scaleBitmap.getHeight() - src.height())/2;
			dst.left = (scaleBitmap.getWidth() - src.width())/2;
			dst.right = dst.left + src.width();
			dst.bottom = dst.top + src.height();
			// drawText takes a baseline y, so dst.bottom is used as the baseline of the centred
			// box.
			canvas.drawText(strNickName, dst.left, dst.bottom, paint);
		}
		return scaleBitmap;
	}
	
	
	public Handler m_ReceivePDUHandler;
	
	
	
	private void registerPDUReceiver(){
		
		// The no-argument Handler binds to the Looper of the constructing thread, so PDUs are
		// handled on that thread.
		m_ReceivePDUHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				ByteBuffer Received = (ByteBuffer)msg.obj;
				switch(msg.what){
				case -32168:
					onSelectAttendeeMessage(Received);
					break;
				default:
					break;
				}
			}
		};
		
		// The room sink posts PDUs with this code to the handler, and msg.obj is expected to be
		// the raw ByteBuffer.
		MeetingMgr.getInstance().m_RoomSink.setPDUReceiver((short) -32168, m_ReceivePDUHandler);
	}

	private void cleanRaceData(boolean bReconn){
		m_bRace = false;
		if (m_pRaceViewController != null){
			m_pRaceViewController.cleanRace(bReconn);
		}
	}
	
	private void cleanRandomData(boolean bReconn){
		m_bRandom = false;
		if (m_pRandomViewController != null){
			m_pRandomViewController.cleanRandom(bReconn);
		}
	}
	
	
	/**
	 * Sends only the request type, with count, time and start time zeroed and the local user as
	 * the single attendee.
	 */
	public void sendSelectAttendeePDU(byte bType)
	{
		SelectAttendeePDU pdu = new SelectAttendeePDU();
		pdu.m_bType = bType;
		pdu.m_bCount = 0;
		pdu.m_bTime = 0;
		pdu.m_dwStartTime = 0;
		SelectAttendeePDU.AttendeeInfo Info = new SelectAttendeePDU.AttendeeInfo();
		Info.ullWebID = MeetingMgr.myWebUserID();
		Info.strNickName = MeetingMgr.myNickName();
		pdu.m_Attendee_List.add(Info);
		MeetingMgr.getInstance().m_Room.sendPDU2(pdu);
		VPLog.log("- bType=%d",pdu.m_bType);
	}
	
	
	private void onSelectAttendeeMessage(ByteBuffer Received)
	{
		if (Received != null){
			// clear() resets the position to 0 and the limit to the capacity, so decoding reads
			// the whole buffer from the start even if it was read before.
			Received.clear();
			Received.order(ByteOrder.LITTLE_ENDIAN); 
			SelectAttendeePDU PDU2 = new SelectAttendeePDU();
			PDU2.decode(Received);
			
			// Type 1 sets the race flag before the controller hears of the start, so isRace is
			// already true if showViewController runs from that callback.
			if (PDU2.m_bType == 1)
			{
				m_bRace = true;
				if (m_pRaceViewController != null){
					m_pRaceViewController.onStartRace(PDU2.m_dwStartTime, PDU2.m_bTime);
				}
			}
			else if (PDU2.m_bType == 2)
			{
				// The race flag is cleared before onEndRace, so the controller already sees the
				// race as over.
				cleanRaceData(false);
				if (m_pRaceViewController != null){
					m_pRaceViewController.onEndRace(PDU2.m_Info);
				}
			}
			else if (PDU2.m_bType == 4)
			{
				if (m_pRaceViewController != null){
					m_pRaceViewController.onRaceAnswerResult(PDU2.m_Attendee_List);
				}
			}
			else if (PDU2.m_bType == 5)
			{
				if (m_pRaceViewController != null){
					m_pRaceViewController.onRaceStop(PDU2.m_Attendee_List);
				}
			}
			else if (PDU2.m_bType == 6)
			{
				// Only the first attendee is forwarded; an empty list is logged and ignored.
				if(PDU2.m_Attendee_List.size()>0){
					if (m_pRaceViewController != null){
						m_pRaceViewController.onRaceAttendeeSelected(PDU2.m_Attendee_List.get(0));
					}
				}else{
					VPLog.logW("m_RaceSelectUser.size()=0");
				}
			} 
			else if (PDU2.m_bType == 7)
			{
				if (m_pRaceViewController != null){
					m_pRaceViewController.onRaceAttendeeGoodAnswer();
				}
			}
			else if (PDU2.m_bType == 50)
			{
				m_bRandom = true;
				if (m_pRandomViewController != null){
					m_pRandomViewController.onStartRandom(PDU2.m_dwStartTime);
				}
			}
			else if (PDU2.m_bType == 53)
			{
				if (m_pRandomViewController != null){
					m_pRandomViewController.onRandomUserList(PDU2.m_Attendee_List);
				}
			}
			else if (PDU2.m_bType == 55)
			{
				// no attendee picked: end the random selection and hide its tool button
				if (PDU2.m_Attendee_List.size() < 1){
					cleanRandomData(false);
					if(iMeetingApp.getInstance().getIMainActivity() != null){
						iMeetingApp.getInstance().getIMainActivity().getDownToolViewController().setToolBtnSelectAttendeeShowHide(false);
					}
				}
				if (m_pRandomViewController != null){
					m_pRandomViewController.onRandomUserResult(PDU2.m_Attendee_List);
				}
			}
			else if (PDU2.m_bType == 56)
			{
				if (m_pRandomViewController != null){
					m_pRandomViewController.onRandomAttendeeGoodAnswer();
				}
			}
			else if (PDU2.m_bType == 52)	
			{
				// The same order as the race end: the random flag is cleared first, then
				// onEndRandom gets the end info.
				cleanRandomData(false);
				if (m_pRandomViewController != null){
					m_pRandomViewController.onEndRandom(PDU2.m_Info);
				}
			}
			// Unknown types match no branch and are only logged, along with every attendee.
			VPLog.logI("- bType=%d bCount=%d bTime=%d dwStartTime=%d", PDU2.m_bType,PDU2.m_bCount,PDU2.m_bTime,PDU2.m_dwStartTime);
			for (int i = 0; i < PDU2.m_Attendee_List.size(); i++)
			{
				SelectAttendeePDU.AttendeeInfo Info = PDU2.m_Attendee_List.get(i);
				VPLog.logI("NickName=%s ullWebID=%d", Info.strNickName,Info.ullWebID);
			}
		}
	}
}
