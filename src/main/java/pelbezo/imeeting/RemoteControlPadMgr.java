/*
 * Singleton that lets a device act as a teaching-assistant remote for the presenter identified by
 * m_realUserID: page, document-switch and pointer commands are wrapped in SendUserMessagePDU and
 * forwarded to that user through the meeting room. Gyroscope angles arrive through setAttitude and
 * become a clamped pointer position. Photo upload runs through an AssistantPhotoThread created by
 * setCallBackHandler, which must be called before upLoadPic for the photo to be pushed. Progress
 * combines a locally simulated upload stage with percentages the presenter reports through
 * onHostNotify, and results reach the caller's Handler as messages 1001 or 1002.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.util.Random;

import pelbezo.assistant.AssistantPhotoThread;
import pelbezo.common.AlbumCom;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.SendUserMessagePDU;

public class RemoteControlPadMgr {
	/**
	 * Multiplier from angle to pointer offset; the negative sign flips direction, so a positive
	 * yaw moves the pointer toward -1.
	 */
	private static final float ANGLESCALE = (float) -4.3; // 角度转换倍率
	private static final int MAXTIMEOUT = 10 * 1000; // 超时时间
	public static final int PHOTO_CODE = 1;
	private static final RemoteControlPadMgr _instance = new RemoteControlPadMgr();

	private long m_realWebUserID = 0;// 真实的webuserid
	private int m_realUserID = 0;

	private double m_attitude_yaw = 0;
	private double m_attitude_pitch = 0;
	private double m_attitude_roll = 0;

	private SensorManager m_SensorManager = null;
	private Sensor m_GyroscopeSensor = null;

	/**
	 * Current pointer position in [-1, 1]; the Last fields hold the base recorded by
	 * stopGyroscope, from which the next session's positions are offset.
	 */
	private double m_cps_Pos_X = 0f;
	private double m_cps_Pos_Y = 0f;
	private double m_cps_LastPos_X = 0f;
	private double m_cps_LastPos_Y = 0f;

	AssistantPhotoThread m_PhotoThread = null;
	private long m_lastReceiveMsgTimer = 0;// 上一次接受到listed返回的参数的时间

	private int m_nAssistorUploadPicPercent = 0;// 助手上传图片进度(本地生成一次性读条 25)
	private int m_nHostDownloadPicPercent = 0;// 主讲下载图片进度(listed返回的参数 20)
	private int m_nHostUploadDocPercent = 0;// 主讲上传生成文档进度（listed返回的参数 55）

	/**
	 * Resets pointer and progress state; the presenter IDs and the callback handler are kept.
	 */
	public void init() {
		m_attitude_yaw = 0;
		m_attitude_pitch = 0;
		m_attitude_roll = 0;
		
		m_cps_Pos_X = 0;
		m_cps_Pos_Y = 0;
		m_cps_LastPos_X = 0;
		m_cps_LastPos_Y = 0;
		
		m_PhotoThread = null;
		
		m_nAssistorUploadPicPercent = 0;
		m_nHostDownloadPicPercent = 0;
		m_nHostUploadDocPercent = 0;
		m_lastReceiveMsgTimer = 0;
	}

	// 下一页
	public void onActionNext() {
		if (!isRealUserOnline()) {
			iMeetingApp.getInstance().showAppTips("主讲不在线，无法操作文档");
			return;
		}
		if (UserMgr.getInstance().isMobileUser(m_realUserID)) {
			iMeetingApp.getInstance().showAppTips("主讲是移动设备，不支持授课助手");
			return;
		}
		SendUserMessagePDU ctrlRecPDU = new SendUserMessagePDU();
		ctrlRecPDU.PropMap.put(SendUserMessagePDU.CMDASSIST_OPT,
				SendUserMessagePDU.ASSIST_OPT_NEXT);
		MeetingMgr.getInstance().m_Room.forwardByCommand(ctrlRecPDU,
				m_realUserID, false);
	}

	// 上一页
	public void onActionPrev() {
		if (!isRealUserOnline()) {
			iMeetingApp.getInstance().showAppTips("主讲不在线，无法操作文档");
			return;
		}
		if (UserMgr.getInstance().isMobileUser(m_realUserID)) {
			iMeetingApp.getInstance().showAppTips("主讲是移动设备，不支持授课助手");
			return;
		}
		SendUserMessagePDU ctrlRecPDU = new SendUserMessagePDU();
		ctrlRecPDU.PropMap.put(SendUserMessagePDU.CMDASSIST_OPT,
				SendUserMessagePDU.ASSIST_OPT_PREV);
		MeetingMgr.getInstance().m_Room.forwardByCommand(ctrlRecPDU,
				m_realUserID, false);
	}

	// 上传图片
	public void upLoadPic(Bitmap bitmap) {
		String filepath = getImgPath();

		VPLog.logI("upload assistant photo to net");

		if(bitmap == null)
		{
			VPLog.logI("assistant is failed");
			
			return;
		}
		
		// An offline presenter is reported as message 1002 with arg1 2, instead of the tip the
		// other actions show.
		if (!isRealUserOnline()) {
			Message message = new Message();
			message.what = 1002;
			message.arg1 = 2;
			m_callBackHandler.sendMessage(message);
			return;
		}

		m_lastReceiveMsgTimer = 0;

		m_nAssistorUploadPicPercent = 0;
		m_nHostDownloadPicPercent = 0;
		m_nHostUploadDocPercent = 0;

		// The photo is queued only if setCallBackHandler has started the photo thread; otherwise
		// the bitmap is dropped without a message.
		if(m_PhotoThread != null)
			m_PhotoThread.pushPhoto(bitmap, filepath);
	}

	// 切换文档
	public void onActionSwitchDoc() {
		if (!isRealUserOnline()) {
			iMeetingApp.getInstance().showAppTips("主讲不在线，无法切换文档");
			return;
		}
		if (UserMgr.getInstance().isMobileUser(m_realUserID)) {
			iMeetingApp.getInstance().showAppTips("主讲是移动设备，不支持授课助手");
			return;
		}

		SendUserMessagePDU ctrlRecPDU = new SendUserMessagePDU();
		ctrlRecPDU.PropMap.put(SendUserMessagePDU.CMDASSIST_OPT,
				SendUserMessagePDU.ASSIST_OPT_SWTDOC);
		MeetingMgr.getInstance().m_Room.forwardByCommand(ctrlRecPDU,
				m_realUserID, false);
	}

	// 通过realid创建webid
	public static long createWebUserIDFromRealID(long realID) {
		long webuid = 0L;
		// Bits 60 and 61 come from 0x3, bit 56 from 0x100 shifted by 48, and the low 48 bits from
		// realID, so realID 5 gives 0x3100000000000005 and any higher bits of realID are dropped.
		webuid |= ((long) 0x3 << 60);
		webuid |= ((long) 0x100 << 48);
		webuid |= realID & 0xFFFFFFFFFFFFL;

		return webuid;
	}

	// 设置真实的userid
	public void setRealWebUserID(long realWebUserID) {
		VPLog.logI("realWebUserID=%d", realWebUserID);

		m_realWebUserID = realWebUserID;
	}

	public long getRealWebUserID() {
		return m_realWebUserID;
	}

	public void setRealUserID(int realUserID) {
		VPLog.logI("setRealUserID=%d", realUserID);

		m_realUserID = realUserID;
	}

	public int getRealUserID() {
		return m_realUserID;
	}

	public boolean isRealUserOnline() {
		// Zero means no presenter has been set.
		return m_realUserID != 0
				&& UserMgr.getInstance().isUserOnline(m_realUserID);
	}

	public void takePhoto()
	{
		VPLog.logI("use system camera to take photo");

		if(!isRealUserOnline()) {
			iMeetingApp.getInstance().showAppTips("主讲不在线，无法拍照");
			return;
		}

		if(UserMgr.getInstance().isMobileUser(m_realUserID)) {
			iMeetingApp.getInstance().showAppTips("主讲是移动设备，不支持授课助手");
			return;
		}
		else
		{
			// Camera permission is checked only after the presenter passes the online and mobile
			// checks.
			if (!VPUtils.getCameraPermissionResult()) {
				iMeetingApp.getInstance().showAppTips("请在手机或Pad的应用权限管理中打开APP的摄像头权限。");
				return;
			}
		}

		String filepath = getImgPath();
		// The photo goes to the same path that upLoadPic later passes to the photo thread.
		AlbumCom.doTakePhoto(filepath);//启动系统照相功能
	}

	// 设置陀螺仪角度
	public void setAttitude(double yaw, double pitch, double roll) {
		m_attitude_yaw = yaw;
		m_attitude_pitch = pitch;
		m_attitude_roll = roll;

		// 陀螺仪的值
		// Y 0 ~~~ -180
		// X 0 ~~~ 180
		// 主讲端接受的值
		// y=1.0 ~~~ -1.0
		// x=1.0 ~~~ -1.0

		double PI = 3.1415926;

		// Each reading replaces rather than adds to the position: it is the session base plus the
		// scaled angle, e.g. base 0 and yaw 0.5 give 0.5 / 3.1415926 * -4.3 ≈ -0.684.
		m_cps_Pos_X = m_cps_LastPos_X + m_attitude_yaw / PI * ANGLESCALE;// 变化的值
		if (m_cps_Pos_X >= 1.0)
			m_cps_Pos_X = 1.0;
		if (m_cps_Pos_X <= -1.0)
			m_cps_Pos_X = -1.0;

		m_cps_Pos_Y = m_cps_LastPos_Y + m_attitude_pitch / PI * ANGLESCALE;// 转换
		if (m_cps_Pos_Y >= 1.0)
			m_cps_Pos_Y = 1.0;
		if (m_cps_Pos_Y <= -1.0)
			m_cps_Pos_Y = -1.0;

		if (isRealUserOnline()) {
			SendUserMessagePDU ctrlRecPDU = new SendUserMessagePDU();
			// Sent as the CPS prefix followed by x,y, and only while the presenter is online; the
			// local position is updated either way.
			String MessageValue = SendUserMessagePDU.ASSIST_OPT_CPS
					+ m_cps_Pos_X + "," + m_cps_Pos_Y;
			ctrlRecPDU.PropMap.put(SendUserMessagePDU.CMDASSIST_OPT,
					MessageValue);
			MeetingMgr.getInstance().m_Room.forwardByCommand(ctrlRecPDU,
					m_realUserID, false);
		}
	}

	// 从房间获取消息
	public void onHostNotify(String strValue) {
		// Each response is a known prefix followed by a decimal percentage; Integer.valueOf throws
		// NumberFormatException if the tail is not a number.
		if (strValue.startsWith(SendUserMessagePDU.ASSIST_RESPONSE_DLPIC)) {
			int nBegin = SendUserMessagePDU.ASSIST_RESPONSE_DLPIC.length();
			int nEnd = strValue.length();
			int nPercent = Integer.valueOf(strValue.substring(nBegin, nEnd));
			
			// A download report implies the local upload finished, so that stage is forced to 100
			// and the document stage reset to 0.
			setUploadProgressHostDownloadPicProgress(nPercent);

			updateLastReceiveRTimer();
		} else if (strValue.startsWith(SendUserMessagePDU.ASSIST_RESPONSE_UPPIC)) {
			int nBegin = SendUserMessagePDU.ASSIST_RESPONSE_UPPIC.length();
			int nEnd = strValue.length();
			int nPercent = Integer.valueOf(strValue.substring(nBegin, nEnd));
			
			setUploadProgressHostUploadDocProgress(nPercent);
			
			updateLastReceiveRTimer();
			if(m_callBackHandler != null)
				if (getTotalProgress() >= 100)
				{
					Message message = new Message();
					message.what = 1001;
					m_callBackHandler.sendMessage(message);
				}
		} else if (strValue
				.startsWith(SendUserMessagePDU.ASSIST_RESPONSE_PICERR)) {
			if(m_callBackHandler != null)
			{
				Message message = new Message();
				message.what = 1002;
				message.arg1 = 1;
				m_callBackHandler.sendMessage(message);
			}
		}
	}
	
	private void updateLastReceiveRTimer()
	{
		m_lastReceiveMsgTimer = VPUtils.getTickCount();
	}

	/**
	 * 检测上传时候是否超时 如果10秒没有收到消息则返回true
	 */
	public boolean checkUploadTimeOut() {
		// The timeout clock only runs after the simulated local upload reaches 100; the first call
		// after that starts it, and each host response restarts it in updateLastReceiveRTimer.
		if(m_nAssistorUploadPicPercent < 100)
			return false;
		
		if (m_lastReceiveMsgTimer == 0) {
			m_lastReceiveMsgTimer = VPUtils.getTickCount();
			return false;
		}

		int nTimer = VPUtils.getTickCount();
		if ((nTimer - m_lastReceiveMsgTimer) >= MAXTIMEOUT)
		{
			if(m_callBackHandler != null)
			{
				// Clearing the timestamp makes the next call restart the 10-second window instead
				// of firing again at once.
				m_lastReceiveMsgTimer = 0;
				
				Message message = new Message();
				message.what = 1002;
				message.arg1 = 1;
				m_callBackHandler.sendMessage(message);
			}
			return true;
		}

		return false;
	}
	
	public void updateUploadProgressAssistorUploadPicProgress() {
		if(m_nAssistorUploadPicPercent >= 100)
			return;
		
		Random rand = new Random();
		
		// Small steps of 3 to 6 until 10, then large steps of 24 to 27, capped at 100: e.g. 0, 4,
		// 9, 12, 37, 63, 87, 100 takes seven calls.
		if(m_nAssistorUploadPicPercent < 10)
			m_nAssistorUploadPicPercent += (3 + rand.nextInt(4));
		else
			m_nAssistorUploadPicPercent += (24 + rand.nextInt(4));
		
		if(m_nAssistorUploadPicPercent >= 100)
			m_nAssistorUploadPicPercent = 100;
		
		return;
	}

	private void setUploadProgressHostDownloadPicProgress(int nPercent)
	{
		m_nAssistorUploadPicPercent = 100;
		m_nHostDownloadPicPercent = nPercent;
		m_nHostUploadDocPercent = 0;
	}
	
	private void setUploadProgressHostUploadDocProgress(int nPercent)
	{
		m_nAssistorUploadPicPercent = 100;
		m_nHostDownloadPicPercent = 100;
		m_nHostUploadDocPercent = nPercent;
	}
	
	public int getTotalProgress()
	{
		// Weights 25%, 20% and 55% for the three stages; e.g. 100, 100 and 50 give 25 + 20 + 27.5,
		// truncated to 72.
		float fAssistorUploadPicPercent = m_nAssistorUploadPicPercent * 0.25F;
		float fHostDownloadPicPercent = m_nHostDownloadPicPercent * 0.20F;
		float fHostUploadDocPercent = m_nHostUploadDocPercent * 0.55F;
		
		return (int) (fAssistorUploadPicPercent + fHostDownloadPicPercent + fHostUploadDocPercent);
	}

	public static RemoteControlPadMgr getInstance() {
		return _instance;
	}
	
	private Handler m_callBackHandler = null; 

	public void setCallBackHandler(Handler UploadHandler) {
		// A previous thread is exited before being replaced by one bound to the new handler.
		if(m_PhotoThread != null)
		{
			m_PhotoThread.exit();
			m_PhotoThread = null;
		}

		m_callBackHandler = UploadHandler;

		m_PhotoThread = new AssistantPhotoThread(UploadHandler);
		m_PhotoThread.start();
	}
	
	// 图片的路径
	public static String getImgPath() {
		String strPath = "AssistPhoto.png";

		return VPUtils.getVPLocalDir("Helper/") + strPath; // 存储到本地
	}

	public void stopGyroscope(AssistantActivity activity) {
		if (m_SensorManager != null) {
			VPLog.logI("stop Gyroscope");
			
			// Saves the reached position as the base the next gyroscope session offsets from.
			m_cps_LastPos_X = m_cps_Pos_X;
			m_cps_LastPos_Y = m_cps_Pos_Y;
			
			// The activity must be the same object registered in startGyroscope for the listener
			// to be removed.
			m_SensorManager.unregisterListener(activity);
		}
	}

	public void startGyroscope(AssistantActivity activity)
	{
		if(!isRealUserOnline())
		{
        	iMeetingApp.getInstance().showAppTips("主讲不在线，无法使用激光笔");
			return;
        }
        
        if(UserMgr.getInstance().isMobileUser(m_realUserID))
        {
        	iMeetingApp.getInstance().showAppTips("主讲是移动设备，不支持授课助手");
			return;
        }
		
		VPLog.logI("start Gyroscope");					
		  
		m_SensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE); 
		m_GyroscopeSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (m_GyroscopeSensor != null) 
		{    
			// Readings are delivered at game rate to the activity, which must implement
			// SensorEventListener.
			m_SensorManager.registerListener(activity, m_GyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
		}   
		else
		{
			VPLog.logI("start Gyroscope faild");
			
			iMeetingApp.getInstance().showAppTips("该手机不支持激光笔");
		}
	}
}
