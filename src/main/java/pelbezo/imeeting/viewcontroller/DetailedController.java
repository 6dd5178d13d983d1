/*
 * Builds and drives the meeting detail screen: it assembles the row list, wires the list and the
 * close/back controls, and handles row clicks that change camera settings, clear temporary files
 * or send a log mail. initOnCreate must run first. It picks a pad, teacher-phone or phone setup
 * path, and each path calls initdata to fill m_DetailedInfoDataList and then initview to attach
 * the adapter and click listener. Camera choices live both in int fields and in row maps that sit
 * inside that same list. Each click saves the choices to preferences. isCameraChange later
 * compares them with a packed snapshot taken in initdata.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.PullListview;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DetailedController {
	/**
	 * These strings serve two roles. Some are preference keys. Others are map keys that mark what
	 * kind of row a list entry is, and the click handler tells rows apart by which key is present
	 * rather than by position.
	 */
	public static String CAMERA_TYPE     				= "cameraType";
	public static String CAMERA_FRONT           		= "cameraFront";
	public static String CAMERA_BACK               	= "cameraBack";
	public static String CAMERA_HDMODE_TYPE             = "cameraHDType";
	public static String CAMERA_HDMODE_SMALL            = "cameraHDL";
	public static String CAMERA_HDMODE_HIGH             = "cameraHDH";
	public static String CAMERA_LED_STATUS				= "cameraLED";
	public static String SEGMENT_NAME					= "SegmentName";
	public static String SEGMENT_TYPE					= "SegmentType";
	public static String SEGMENT_ITEM_NAME				= "SegmentItemName";
	public static String SEGMENT_ITEM_TYPE				= "SegmentItemType";
	public static String SEGMENT_TYPE_CAMERA			= "Camera";
	public static String SEGMENT_TYPE_PRIV				= "Priv";
	public static String ITEM_TYPE_PRIV_PUBLIC_CHAT		= "PrivPublicChat";
	public static String ITEM_TYPE_PRIV_ASK				= "PrivAsk";
	public static String ITEM_TYPE_PRIV_HANDSUP			= "PrivHandsUp";
	public static String ITEM_TYPE_PRIV_HANDWRITING		= "HandwritingBoard";
	public static String ITEM_TYPE_PRIV_SCREENSHOT		= "Screenshot";
	/**
	 * Current camera choices, held as 0 or 1 by the click handler. They are filled from
	 * preferences in initdata.
	 */
	private int m_cameraType   = 0;
	private int m_cameraHDType   = 0;
	private int m_cameraLED		= 0;
	private int m_H264Hw		= 0;
	private int m_DocCompMode   = 0;
	/**
	 * Packed snapshot from calCameraInfo, taken in initdata. A value of 0 means no snapshot is
	 * pending, because calCameraInfo never returns 0.
	 */
	private int m_oldCameraInfo = 0;
	private PullListview m_listviewlayout;
	private DetailedInfoAdapter m_listAdapter;
	View m_View = null;
	CustomActionbar m_actionbar = null;
	private List<Map<String,Object>> m_DetailedInfoDataList = new ArrayList<Map<String,Object>>();
	/**
	 * These maps are the same objects added to m_DetailedInfoDataList, so updating them in place
	 * changes the rows the adapter shows.
	 */
	private Map<String, Object> m_cameraFontMap = new HashMap<String, Object>();
	private Map<String, Object> m_cameraBackMap = new HashMap<String, Object>();
	private Map<String, Object> m_cameraLEDMap = new HashMap<String, Object>();
	private Map<String, Object> m_cameraHDLMap = new HashMap<String, Object>();
	private Map<String, Object> m_cameraHDHMap = new HashMap<String, Object>();
	private Map<String, Object> m_H264HwMap = new HashMap<String, Object>();
	private Context m_context = null;
	public DetailedController(Context context){
		m_context = context;
	}
	/**
	 * The view stored here is used by every setup path to find the list and close button, so it
	 * must be set before they run.
	 */
	public void initOnCreate(View DetailedView){
		m_View = DetailedView;
		if(VPUtils.isPadDevice()){
			initForPad();
		}else{
			if(iMeetingApp.getInstance().isTeacherPhoneMode())
				initForTeacherPhone();
			else
				initForMobile();
		}
	}
	
    /**
     * Rows are appended in display order, and each row is a map whose key names the row kind.
     * Calling this twice would append a second set of rows.
     */
    public void initdata(boolean isPad)
    {
    	String strClassName = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_MyMeetingSubject;
    	int iMeetingId = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_iMeetingId;
    	// For example, subject "Math" with meeting id 12 becomes "Math(ID:12)".
    	strClassName = strClassName+"(ID:"+String.valueOf(iMeetingId)+")";
    	String strName = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strNickName;
    	String strWebId = MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strWebId;
    	strWebId = "(WEBID:"+strWebId+")";
    	strName = strName+strWebId;
		String strVersionInfoText = VPUtils.getAppVersionName(m_context);
    	Map<String, Object> listItem = new HashMap<String, Object>();
        listItem.put("className", strClassName);
        m_DetailedInfoDataList.add(listItem);
        
        Map<String, Object> listItem1 = new HashMap<String, Object>();
        listItem1.put("classNotice", MeetingMgr.getInstance().m_meetingInfoForDetailActivity.m_strDeclareText);
        m_DetailedInfoDataList.add(listItem1);
        
        Map<String, Object> listItem2 = new HashMap<String, Object>();
        listItem2.put("userName", strName);
        m_DetailedInfoDataList.add(listItem2);
        
        Map<String, Object> listItem3 = new HashMap<String, Object>();
        listItem3.put("version", strVersionInfoText);
        m_DetailedInfoDataList.add(listItem3);
        
        Map<String, Object> listItem4 = new HashMap<String, Object>();
        listItem4.put("doccompmode","");
        m_DetailedInfoDataList.add(listItem4);

        // The permission section, a header plus five privilege rows, is added only on a teacher
        // phone outside one-to-one mode.
        if(iMeetingApp.getInstance().isTeacherPhoneMode() && !GlobalSetting.getInstance().isOneToOneMode()){
        	Map<String, Object> listItem7 = new HashMap<String, Object>();
        	listItem7.put(SEGMENT_NAME, "权限设置");
        	m_DetailedInfoDataList.add(listItem7);
        	
        	Map<String, Object> listItem8 = new HashMap<String, Object>();
        	listItem8.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
        	listItem8.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_HANDSUP);
        	listItem8.put(SEGMENT_ITEM_NAME, "举手");
        	m_DetailedInfoDataList.add(listItem8);
        	
        	Map<String, Object> listItem9 = new HashMap<String, Object>();
        	listItem9.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
        	listItem9.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_ASK);
        	listItem9.put(SEGMENT_ITEM_NAME, "提问");
        	m_DetailedInfoDataList.add(listItem9);
        	
        	Map<String, Object> listItem10 = new HashMap<String, Object>();
        	listItem10.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
        	listItem10.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_PUBLIC_CHAT);
        	listItem10.put(SEGMENT_ITEM_NAME, "公聊");
        	m_DetailedInfoDataList.add(listItem10);
        	
        	Map<String, Object> listItem11 = new HashMap<String, Object>();
        	listItem11.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
        	listItem11.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_HANDWRITING);
        	listItem11.put(SEGMENT_ITEM_NAME, "手写板");
        	m_DetailedInfoDataList.add(listItem11);
        	
        	Map<String, Object> listItem12 = new HashMap<String, Object>();
        	listItem12.put(SEGMENT_TYPE, SEGMENT_TYPE_PRIV);
        	listItem12.put(SEGMENT_ITEM_TYPE, ITEM_TYPE_PRIV_SCREENSHOT);
        	listItem12.put(SEGMENT_ITEM_NAME, "截屏");
        	m_DetailedInfoDataList.add(listItem12);
        }
        
        Map<String, Object> listItem5 = new HashMap<String, Object>();
        listItem5.put(SEGMENT_NAME, "摄像头参数设置");
        m_DetailedInfoDataList.add(listItem5);
        
        // Camera values default to 0 when unset. Hardware H.264 and doc compatibility mode default
        // to 1.
        m_cameraType = iMeetingApp.getInstance().getpreint(CAMERA_TYPE, 0);
        m_cameraHDType = iMeetingApp.getInstance().getpreint(CAMERA_HDMODE_TYPE, 0);
        m_cameraLED = iMeetingApp.getInstance().getpreint(CAMERA_LED_STATUS, 0);
        m_H264Hw = iMeetingApp.getInstance().getpreint("useH264Hw", 1);
        m_DocCompMode = iMeetingApp.getInstance().getpreint("useDocCompMode", 1);
        // The snapshot is taken before any clicks, so isCameraChange can detect edits made while
        // this screen is open.
        m_oldCameraInfo = calCameraInfo(m_cameraType, m_cameraHDType, m_cameraLED, m_H264Hw);
        // The front and back rows both carry the shared camera type. A row counts as selected when
        // that type matches its own marker value: 0 for front, 1 for back.
        m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
        m_cameraFontMap.put(CAMERA_FRONT,"0");
        m_DetailedInfoDataList.add(m_cameraFontMap);
        
        m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
        m_cameraBackMap.put(CAMERA_BACK, "1");
        m_DetailedInfoDataList.add(m_cameraBackMap);
        
        m_cameraLEDMap.put(CAMERA_LED_STATUS, "");
        m_DetailedInfoDataList.add(m_cameraLEDMap);
        
        // The low-HD and high-HD rows follow the same pattern, with 0 marking low and 1 marking
        // high.
        m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
        m_cameraHDLMap.put(CAMERA_HDMODE_SMALL, "0");
        m_DetailedInfoDataList.add(m_cameraHDLMap);
        
        m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
        m_cameraHDHMap.put(CAMERA_HDMODE_HIGH, "1");
        m_DetailedInfoDataList.add(m_cameraHDHMap);
        
        m_H264HwMap.put("useH264Hw", "");
        m_DetailedInfoDataList.add(m_H264HwMap);
        
        // Rows holding only a "blank" key separate the clean and send-mail rows.
        Map<String, Object> listItem5a = new HashMap<String, Object>();
        listItem5a.put("blank", "");
        m_DetailedInfoDataList.add(listItem5a);
        
        Map<String, Object> listItem6 = new HashMap<String, Object>();
        listItem6.put("clean", "");
        m_DetailedInfoDataList.add(listItem6);

        Map<String, Object> listItem6a = new HashMap<String, Object>();
        listItem6a.put("blank", "");
        m_DetailedInfoDataList.add(listItem6a);

        Map<String, Object> listItem7a = new HashMap<String, Object>();
        listItem7a.put("sendMail", "");
        m_DetailedInfoDataList.add(listItem7a);

        Map<String, Object> listItem8a = new HashMap<String, Object>();
        listItem8a.put("blank", "");
        m_DetailedInfoDataList.add(listItem8a);
    }
    /**
     * The adapter receives the list object itself, so later in-place edits to row maps appear
     * after onNotifyDataSetChanged.
     */
    private void initview(){
        //获取listview控件
        m_listviewlayout = (PullListview)m_View.findViewById(R.id.detailed_info_list);
        //生成适配器的Item和动态数组对应的元素
        m_listAdapter = new DetailedInfoAdapter(
        		m_context,
        		m_DetailedInfoDataList,this);
        
        m_listviewlayout.setAdapter(m_listAdapter);
        m_listAdapter.onNotifyDataSetChanged();
        onItemClickListener();
    }
    /**
     * The pad layout has its own close image, which exits through doExit.
     */
    private void initForPad(){
        ImageView closebtn = (ImageView)m_View.findViewById(R.id.detailed_closetbtn);
        closebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	doExit();
            }
        });
        initdata(true);
    	initview();
    }
    /**
     * Nothing is built unless the detail activity has registered itself in the app singleton. This
     * path differs from initForMobile only in passing MainActivityTeacher to the action bar.
     */
    private void initForTeacherPhone(){
		if(iMeetingApp.getInstance().m_pDetailedInfoActivity != null){
			m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pDetailedInfoActivity,
					MainActivityTeacher.class, R.id.detailed_info_actionBarContainer, 3, "详细信息");
	        m_actionbar.setActionbar(1);
	        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	doExit();
	            }
	        });
	        
        	initdata(false);
        	initview();
		}
    }
    /**
     * This path uses the same registration check as the teacher-phone path and passes MainActivity
     * to the action bar.
     */
    private void initForMobile(){
		if(iMeetingApp.getInstance().m_pDetailedInfoActivity != null){
			m_actionbar = new CustomActionbar(iMeetingApp.getInstance().m_pDetailedInfoActivity,
					MainActivity.class, R.id.detailed_info_actionBarContainer, 3, "详细信息");
	        m_actionbar.setActionbar(1);
	        m_actionbar.setBackCtrlListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	doExit();
	            }
	        });
	        
        	initdata(false);
        	initview();
		}
    }
    
    /**
     * \brief 退出上层Acitivity
     */
    public void doExit(){
    	// On a pad, the main activity's exact runtime class picks which fromDetailedBack to call
    	// before this activity finishes. If that class is neither HD type, nothing happens.
    	if(VPUtils.isPadDevice()){
        	if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityHD.class) {
        		MainActivityHD pMainAtivityHD = (MainActivityHD) iMeetingApp.getInstance().m_pMainActivity;
	            if (pMainAtivityHD != null) {
	            	
	            	pMainAtivityHD.fromDetailedBack();
	            	((Activity)m_context).finish();
	            	((Activity)m_context).overridePendingTransition(BaseActivity.m_activityCloseEnterAnimation, 
	        				BaseActivity.m_activityCloseExitAnimation);
	            }
	        } else if (iMeetingApp.getInstance().m_pMainActivity.getClass() == MainActivityTeacherHD.class) {
	        	MainActivityTeacherHD pMainActivityTeacherHD = (MainActivityTeacherHD)iMeetingApp.getInstance().m_pMainActivity;
	            if (pMainActivityTeacherHD != null) {
	            	pMainActivityTeacherHD.fromDetailedBack();
	            	((Activity)m_context).finish();
	            	((Activity)m_context).overridePendingTransition(BaseActivity.m_activityCloseEnterAnimation, 
	        				BaseActivity.m_activityCloseExitAnimation);
	            }
	        }
    	}else{
    		// On a phone, the registered detail activity is finished with a slide-right animation.
    		iMeetingApp.getInstance().m_pDetailedInfoActivity.finish();
    		iMeetingApp.getInstance().m_pDetailedInfoActivity.overridePendingTransition(R.anim.vp_push_right_in, R.anim.vp_push_right_out);
    	}
    }
    private void onItemClickListener(){
    	m_listviewlayout.setOnItemClickListener(new AdapterView.OnItemClickListener(){     
             @Override     
             public void onItemClick(AdapterView<?> parent, View view, int position,    
                     long id) {    
            	// The row id is used directly as an index into m_DetailedInfoDataList, so it must
            	// equal the row's position in that list.
            	Map<String,Object> map = m_DetailedInfoDataList.get((int) id);
            	// Clicking the front row while the back camera is chosen (type 1) switches to 0.
            	// Both camera maps are updated so the two rows show one consistent selection.
            	if (null != map.get(CAMERA_FRONT) && map.get(CAMERA_FRONT).toString().compareTo("0") == 0) {
					if (((Integer)map.get(CAMERA_TYPE)).intValue() == 1) {
						m_cameraType = 0;
					}
					m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
					m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
				}
				else if (null != map.get(CAMERA_BACK) && map.get(CAMERA_BACK).toString().compareTo("1")== 0 ) {
					if (((Integer)map.get(CAMERA_TYPE)).intValue() == 0) {
						m_cameraType = 1;
					}
					m_cameraFontMap.put(CAMERA_TYPE, m_cameraType);
					m_cameraBackMap.put(CAMERA_TYPE, m_cameraType);
				}
				// This write runs on every click, including non-camera rows, and stores whatever
				// m_cameraType currently holds.
				iMeetingApp.getInstance().setpre(CAMERA_TYPE, m_cameraType);

				// The HD mode toggles the same way: the low row sets 0 and the high row sets 1,
				// and both HD maps are kept in step.
				if (null != map.get(CAMERA_HDMODE_SMALL) && map.get(CAMERA_HDMODE_SMALL).toString().compareTo("0") == 0) {
					if (((Integer)map.get(CAMERA_HDMODE_TYPE)).intValue() == 1) {
						m_cameraHDType = 0;
					}
					m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
					m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
				}
				else if (null != map.get(CAMERA_HDMODE_HIGH) && map.get(CAMERA_HDMODE_HIGH).toString().compareTo("1") == 0) {
					if (((Integer)map.get(CAMERA_HDMODE_TYPE)).intValue() == 0) {
						m_cameraHDType = 1;
					}
					m_cameraHDLMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
					m_cameraHDHMap.put(CAMERA_HDMODE_TYPE, m_cameraHDType);
				}
				iMeetingApp.getInstance().setpre(CAMERA_HDMODE_TYPE, m_cameraHDType);
				// Temporary files are cleared, and the tip shows how many were deleted.
				if (null != map.get("clean")) {
					int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
					String strText = String.format("已删除了%d个临时文件",nDeleteCount);
					iMeetingApp.getInstance().showAppTips(strText);

				}
				if (null != map.get("sendMail")) {
					onSendMail();
				}
				// Always refreshing the list lets changed selection markers in the shared maps
				// show right away.
				m_listAdapter.onNotifyDataSetChanged();
             }    
    	});
    }
    
    /**
     * Packs the settings into bits: camera type at bit 5, HD type at bit 3, LED at bit 2, hardware
     * H.264 at bit 1, and bit 0 always set. For example, type 1, HD 0, LED 1, H.264 1 gives
     * 32+4+2+1 = 39.
     */
    private int calCameraInfo(int iCameraType, int iCameraHDType, int iCameraLED, int iH264Hw){
        int iCameraInfo = 0;
    	iCameraInfo =  iCameraType<<5 |  iCameraHDType<<3 | iCameraLED<<2 | iH264Hw<<1 | 1;
    	return iCameraInfo;
    }

    /**
     * This only updates the field, so the change counts only in isCameraChange's comparison.
     */
    public void setH264Hw(int status) {
    	m_H264Hw = status;
    }
    /**
     * Besides storing the mode, this asks DocManger to react to the change right away.
     */
    public void setDocCompMode(int status) {
    	m_DocCompMode = status;
        DocManger.getInstance().checkDocCompModeChange();
    }
    
    public void setCameraLED(int status) {
    	m_cameraLED = status;
    }
    
    /**
     * The result is computed only while the hosting activity is finishing and a snapshot exists.
     * The snapshot is then reset to 0, so later calls return false.
     */
    public boolean isCameraChange() {
    	boolean bChange = false;
    	if(m_oldCameraInfo != 0 && ((Activity) m_context).isFinishing()) {
    		bChange = !(m_oldCameraInfo == calCameraInfo(m_cameraType, m_cameraHDType, m_cameraLED, m_H264Hw));
    		m_oldCameraInfo = 0;
    	}
		return bChange;
    }
    
	/**
	 * On confirm, a null throwable is passed, asking for the log mail without a crash.
	 */
	private void onSendMail() {
		new AlertDialog.Builder(m_context).setTitle("提示").setMessage("现在要发送日志邮件？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Throwable ex = null;
				CrashHandler.getInstance().sendLogMailWithCrashInfo( ex );
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();	
	}
}
