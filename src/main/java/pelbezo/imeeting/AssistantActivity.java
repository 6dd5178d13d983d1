/*
 * Runs the assistant screen of a meeting client. It logs in through MeetingMgr and shows a loading
 * overlay while a login or reconnect is in progress. Touches on the body view become next and
 * previous commands, or, after a half-second hold, a gyroscope-driven laser pointer sent through
 * RemoteControlPadMgr. The user can also take a photo, preview and rotate it, and upload it;
 * m_curShowStatus moves between main, photo and upload states, driven by onActivityResult, the
 * button listener, m_UploadHandler and onTimer. Only the document controller is built here, and
 * most IMainActivity methods are empty or return null.
 */
package pelbezo.imeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import pelbezo.assistant.AssistantActionbar;
import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.CustomViewPager;
import pelbezo.common.LoginAnimView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.docview.DocManger;
import pelbezo.imeeting.viewcontroller.ChatViewController;
import pelbezo.imeeting.viewcontroller.DSViewController;
import pelbezo.imeeting.viewcontroller.DocQuickViewController;
import pelbezo.imeeting.viewcontroller.DocViewController;
import pelbezo.imeeting.viewcontroller.DownToolViewController;
import pelbezo.imeeting.viewcontroller.MTabTeacherViewController;
import pelbezo.imeeting.viewcontroller.MTabViewController;
import pelbezo.imeeting.viewcontroller.TanmuViewController;
import pelbezo.imeeting.viewcontroller.VideoViewController;
import pelbezo.mtmgr.PDU.VP_ErrorDesc;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.weblogin.VPWebLoginMgr;
import pelbezo.wrfplayer.WrfVideoViewController;

public class AssistantActivity extends BaseActivity implements SyncMgr.IWindowSync, SyncMgr.IMsgStation,
		SensorEventListener, IMainActivity {
	public final static String LOCAL_HELPER_DIR_NAME = "Helper/";
	public final static String LOCAL_HELPER_PICFILE_NAME = "AssistPhoto.png";
	/**
	 * Screen-bright wake lock; m_bWklk records whether it is held, so acquire and release stay
	 * paired across onCreate, onPause, onResume and onDestroy.
	 */
	private PowerManager.WakeLock m_wklk = null;
	private boolean m_bWklk = false;

	/**
	 * True from a login or reconnect start until login succeeds; while set, body touches are
	 * ignored and the back key goes straight to the exit dialog.
	 */
	private boolean m_bInReLoginView = false;
	/**
	 * Set only by m_LaserPenStatusRunnable when the finger is still down, and cleared on every
	 * ACTION_UP.
	 */
	private boolean m_bInLaserPenStatus = false;
	private boolean m_bIsDown = false;

	/**
	 * Holds one of the STATUS_IN_* values. MAIN takes swipe and laser input, PHOTO shows the
	 * preview with the rotate, retake and confirm buttons, and UPLOAD shows the preview with the
	 * progress text.
	 */
	private int m_curShowStatus = 0;
	private final static int STATUS_IN_MAIN = 0;
	private final static int STATUS_IN_PHOTO = 1;
	private final static int STATUS_IN_UPLOAD = 2;

	private View m_Module_DocView = null;
	private DocViewController m_DocViewController = null;
	/**
	 * Remembers the last shown values so updateDocNumView can be called with -1 for either one to
	 * keep it.
	 */
	private int m_curDocPos = 0;
	private int m_TotalDoc = 0;

	private float m_lastOnDownPosY = 0;

	private boolean m_bIsKickouting = false;

	private Bitmap m_bmpPhotoRes = null;

	private Vibrator m_Vibrator = null;

	/**
	 * Angles integrated from gyroscope rates (radians per second times seconds); m_originAngle
	 * holds the angle captured at the start of a laser session, so only the change since then is
	 * sent.
	 */
	private float[] m_Angle = new float[3];
	private float[] m_originAngle = new float[3];
	private boolean m_bIsResetOriginAngle = true;
	/**
	 * Nanosecond timestamp of the last gyroscope event used as the integration base; 0 means no
	 * event has been seen yet.
	 */
	private long m_TimesTamp = 0;

	/**
	 * Converts sensor timestamps in nanoseconds to seconds.
	 */
	private final static float NS2S = 1.0f / 1000000000.0f;

	/**
	 * Swipe threshold in dp, converted with VPUtils.dip2px before it is compared with the pixel
	 * distance.
	 */
	private final static int MINMOVEDIS = 20;
	private final static int MINCATCHDURATION = -769803776;
	/**
	 * Hold time in milliseconds before a press turns into a laser-pen press.
	 */
	private final static int MINLASERTIME = 500;
	private Handler m_LaserPenStatusHandler = new Handler();

	/**
	 * Objects stored by other code through setNeedClearData that need releasing on destroy;
	 * clearDataWhenNoFinish reads the "headsetPlugReceiver" entry.
	 */
	private Map<String, Object> m_needClearDataMap = new HashMap<String, Object>();

	/**
	 * Posted MINLASERTIME after ACTION_DOWN and removed on ACTION_UP, so it acts only when the
	 * finger stayed down for the whole delay; zeroing m_Angle makes each laser session integrate
	 * from zero.
	 */
	private Runnable m_LaserPenStatusRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_bIsDown) {
				m_bInLaserPenStatus = true;
				doVibrate();
				m_Angle[0] = 0;
				m_Angle[1] = 0;
				m_Angle[2] = 0;
				RemoteControlPadMgr.getInstance().startGyroscope(
						AssistantActivity.this);
				VPLog.logI("CPS become active");
			}
		}
	};

	/**
	 * Message codes for m_UploadHandler, which RemoteControlPadMgr receives through
	 * setCallBackHandler in onCreate.
	 */
	public final static int UPLOAD_END = 1001;
	public final static int UPLOAD_FAILD = 1002;

	/**
	 * Upload photos are scaled so the long side fits 640 and the short side 480 pixels; see
	 * getPhotoBitmap.
	 */
	private final static int UPPIC_MAXLONG = 640;
	private final static int UPPIC_MAXSHORT = 480;

	/**
	 * Closes the app's dialogs and shows the loading overlay; the flag set here blocks body
	 * touches until onMainThreadLoginFinish.
	 */
	public void onMainThreadLoginStart(boolean bReconn) {
		VPLog.logI("onMainThreadLoginStart bReconn=%b", bReconn);

		iMeetingApp.getInstance().endAllDialogs();

		m_bInReLoginView = true;
		showLoadingView(bReconn);
	}

	public void onMainThreadLoginFinish() {
		m_bInReLoginView = false;

		findViewById(R.id.main_reconnection_layout).setVisibility(View.GONE);
	}

	/**
	 * Receives login and mail results from MeetingMgr, since login() passes it to loginAsync, with
	 * the event code in arg1; for MESSAGE_LOGIN and MESSAGE_LOGIN_FAILED a nonzero arg2 marks a
	 * reconnect.
	 */
	public Handler m_LoginResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_OK) {
				iMeetingApp.getInstance().showAppTips("\u53d1\u9001\u90ae\u4ef6\u6210\u529f");
			} else if (msg.arg1 == MeetingMgr.MESSAGE_MAIL_SEND_FAIL) {
				iMeetingApp.getInstance().showAppTips("\u53d1\u9001\u90ae\u4ef6\u5931\u8d25");
			}

			else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN) {
				onMainThreadLoginStart(msg.arg2 == 0 ? false : true);
			} else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_FAILED) {
				VPLog.logI("Message login failled");

				// The error code comes from MeetingMgr's last response. The exit reason is built
				// from the code's description and the code itself, and a reconnect failure with a
				// nonzero code gets a different prefix; onExit then leaves the meeting.
				int Err = MeetingMgr.getInstance().m_RetInfoData.response;
				iMeetingApp.getInstance().m_strLastExitReason = "\u767b\u5f55\u5931\u8d25\uFF0C"
						+ VP_ErrorDesc.getInstance().getDesc(Err) + "(" + Err
						+ ")\uff0c\u9000\u51fa\u8bfe\u5802\uFF01";

				if (msg.arg2 != 0 && Err != 0) {
					iMeetingApp.getInstance().m_strLastExitReason = "\u91cd\u8fde\u5931\u8d25\uFF0C"
							+ VP_ErrorDesc.getInstance().getDesc(Err) + "("
							+ Err + ")\uff0c\u9000\u51fa\u8bfe\u5802\uFF01";
				}

				onExit();
			} else if (msg.arg1 == MeetingMgr.MESSAGE_LOGIN_OK) {
				onMainThreadLoginFinish();
			}
		}
	};

	/**
	 * Handles upload results from RemoteControlPadMgr on the main thread.
	 */
	private Handler m_UploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_END:
				// The status check makes a repeated UPLOAD_END do nothing. Status returns to main
				// at once, so touches work again, while the preview stays up for one second with
				// the final percentage before switchShowView hides and recycles it.
				if (m_curShowStatus != STATUS_IN_MAIN) {
					m_curShowStatus = STATUS_IN_MAIN;
					TextView showProcessText = (TextView) findViewById(R.id.uploadimgprocess);
					showProcessText.setText(""
							+ RemoteControlPadMgr.getInstance().getTotalProgress()
							+ "%");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							switchShowView();
						}
					}, 1000);
				}
				VPLog.logI("upload photo success");
				break;
			case UPLOAD_FAILD:
				// An arg1 of 1 and any other value select two different tips; either way the
				// screen goes back to main, which recycles the photo.
				if (msg.arg1 == 1) {
					iMeetingApp.getInstance().showAppTips("\u7167\u7247\u4e0a\u4f20\u5931\u8d25");
				} else {
					iMeetingApp.getInstance().showAppTips("\u4e3b\u8bb2\u5df2\u79bb\u7ebf\uff0c\u65e0\u6cd5\u53d1\u9001\u7167\u7247");
				}

				switchMainView();
				VPLog.logI("upload photo faild");
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");

		// Order matters below: the app learns this activity before startInital, and the upload
		// handler is set on RemoteControlPadMgr before any upload can start.
		MeetingMgr.getInstance().checkLoginInfo();

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memClass = activityManager.getMemoryClass();
		int memLargeClass = activityManager.getLargeMemoryClass();
		VPLog.logI(" memClass=%dMB memLargeClass=%dMB", memClass, memLargeClass);


		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cn");
		if (!m_bWklk) {
			m_wklk.acquire();
			m_bWklk = true;
		}

		iMeetingApp.getInstance().m_pMainActivity = this;
		iMeetingApp.getInstance().startInital();
		
		RemoteControlPadMgr.getInstance().init();
		RemoteControlPadMgr.getInstance().setCallBackHandler(m_UploadHandler);

		// Must come before setClickListener and initOnTouchListener, which look their views up
		// with findViewById.
		setContentView(R.layout.assistant);

		m_Vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		AssistantActionbar assistAct = new AssistantActionbar(this,
				R.id.actionbar_box);

		m_Module_DocView = View.inflate(this, R.layout.dv_doctabview, null);
		this.m_DocViewController = new DocViewController();
		this.m_DocViewController.initOnCreate(m_Module_DocView);

		setClickListener(R.id.btn_rotation);
		setClickListener(R.id.btn_revoke);
		setClickListener(R.id.btn_photosure);

		initOnTouchListener();
		
		DocManger.getInstance().setAct(this);
		PrivilegeMgr.getInstance().startInital();
		UserMgr.getInstance().startInital();
		DocManger.getInstance().startInital(NetObjClientImpl.getInstance());
		
		// Registered before login() and undone by unRegister from onDestroy.
		SyncMgr.getInstance().registerWindowSync(this);
		SyncMgr.getInstance().registerMsgStation(this);

		login(); // 启动登录过程

		VPLog.logI(" Done");
	}

	/**
	 * One listener is shared by the three buttons and dispatches by view id.
	 */
	private void setClickListener(int R_id) {
		View view = findViewById(R_id);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.btn_rotation) {
					rotatePhoto();
				} else if (i == R.id.btn_revoke) {
					// Status goes to main without refreshing the view. When the activity returns,
					// onActivityResult (delivered before onResume) either sets PHOTO for a new
					// picture, or the MAIN state stays, and onResume's switchShowView then hides
					// and recycles the old preview.
					RemoteControlPadMgr.getInstance().takePhoto();
					m_curShowStatus = STATUS_IN_MAIN;
				} else if (i == R.id.btn_photosure) {
					// The upload view is shown before the bitmap is handed over, so the progress
					// text is visible from the start.
					m_curShowStatus = STATUS_IN_UPLOAD;
					switchShowView();
					RemoteControlPadMgr.getInstance().upLoadPic(m_bmpPhotoRes);
					TextView showProcessText = (TextView) findViewById(R.id.uploadimgprocess);
					showProcessText.setText(""
							+ RemoteControlPadMgr.getInstance()
									.getTotalProgress() + "%");
				}
			}
		});
	}

	/**
	 * Every touch is consumed; outside main state or while the login overlay is up, nothing else
	 * happens.
	 */
	private void initOnTouchListener() {
		findViewById(R.id.assistantbody).setOnTouchListener(
				new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {

						if (m_curShowStatus != STATUS_IN_MAIN
								|| m_bInReLoginView)
							return true;

						switch (event.getAction()) {
						// Each press restarts the hold timer, so only the latest press can enter
						// laser mode.
						case MotionEvent.ACTION_DOWN:
							m_bIsDown = true;
							m_lastOnDownPosY = event.getY();
							m_LaserPenStatusHandler
									.removeCallbacks(m_LaserPenStatusRunnable);
							m_LaserPenStatusHandler.postDelayed(
									m_LaserPenStatusRunnable, MINLASERTIME);
							break;
						case MotionEvent.ACTION_UP:
							if (m_LaserPenStatusRunnable != null)
								m_LaserPenStatusHandler
										.removeCallbacks(m_LaserPenStatusRunnable);

							if (!m_bInLaserPenStatus) {
								float curY = event.getY();
								// A release 30 dp above the press (negative delta) calls
								// onActionNext, 30 dp below calls onActionPrev, and a move under
								// 20 dp does nothing; a press that became a laser press never
								// swipes.
								if (Math.abs(curY - m_lastOnDownPosY) >= VPUtils
										.dip2px(MINMOVEDIS)) {
									if (curY - m_lastOnDownPosY < 0)
										RemoteControlPadMgr.getInstance()
												.onActionNext();
									else
										RemoteControlPadMgr.getInstance()
												.onActionPrev();
								}
							} else {
								// Ending a laser session stops the gyroscope and marks the origin
								// for reset, so the next session starts from a zero offset.
								RemoteControlPadMgr.getInstance()
										.stopGyroscope(AssistantActivity.this);
								m_bIsResetOriginAngle = true;
							}

							m_bInLaserPenStatus = false;
							m_bIsDown = false;
							break;
						default:
							break;
						}
						return true;
					}
				});
	}

	/**
	 * Rotates 90 degrees about the centre; createBitmap with the matrix yields a bitmap with width
	 * and height swapped. The view gets the new bitmap before the old one is recycled, so it never
	 * draws a recycled bitmap, and the identity check covers createBitmap returning its source.
	 */
	private void rotatePhoto() {
		if (m_bmpPhotoRes != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(90, (float) m_bmpPhotoRes.getWidth() / 2,
					(float) m_bmpPhotoRes.getHeight() / 2);
			Bitmap bitmap = Bitmap.createBitmap(m_bmpPhotoRes, 0, 0,
					m_bmpPhotoRes.getWidth(), m_bmpPhotoRes.getHeight(),
					matrix, true);
			if (bitmap != null) {
				ImageView imageview = (ImageView) findViewById(R.id.photoimg);

				imageview.setImageBitmap(bitmap);

				if (m_bmpPhotoRes.isRecycled() == false
						&& m_bmpPhotoRes != bitmap) {
					m_bmpPhotoRes.recycle();
					m_bmpPhotoRes = null;
				}
				m_bmpPhotoRes = bitmap;
			}
		}
	}

	public boolean login() {
		VPLog.logI("Login");
		return MeetingMgr.getInstance().loginAsync(m_LoginResultHandler);
	}

	/**
	 * Applies m_curShowStatus to the views; PHOTO and UPLOAD share the preview and differ only in
	 * whether the button row or the progress text is visible.
	 */
	private void switchShowView() {
		if (m_curShowStatus == STATUS_IN_MAIN) {
			hidePhotoView();
		} else if (m_curShowStatus == STATUS_IN_PHOTO) {
			showPhotoView();
			showHidePhotoOperatorBtn(true);
			showHideUploadTipText(false);
		} else if (m_curShowStatus == STATUS_IN_UPLOAD) {
			showPhotoView();
			showHidePhotoOperatorBtn(false);
			showHideUploadTipText(true);
		}
	}

	/**
	 * Without a bitmap, the preview stays hidden.
	 */
	private void showPhotoView() {
		if (m_bmpPhotoRes != null) {
			findViewById(R.id.imgshowlayout).setVisibility(View.VISIBLE);

			ImageView imageview = (ImageView) findViewById(R.id.photoimg);
			imageview.setImageBitmap(m_bmpPhotoRes);
		}
	}

	/**
	 * Clears the view before recycling, as rotatePhoto does, and drops the reference so later code
	 * sees no photo.
	 */
	private void hidePhotoView() {

		findViewById(R.id.imgshowlayout).setVisibility(View.INVISIBLE);

		ImageView imageview = (ImageView) findViewById(R.id.photoimg);
		imageview.setImageBitmap(null);

		if (m_bmpPhotoRes != null && !m_bmpPhotoRes.isRecycled()) {
			m_bmpPhotoRes.recycle();
			m_bmpPhotoRes = null;
		}
	}

	public void switchMainView() {
		m_curShowStatus = STATUS_IN_MAIN;
		switchShowView();

	}

	private void showHidePhotoOperatorBtn(boolean bShowBtn) {
		if (bShowBtn) {
			findViewById(R.id.btnslayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnslayout).setVisibility(View.GONE);
		}
	}

	private void showHideUploadTipText(boolean bShowTipText) {
		if (bShowTipText) {
			findViewById(R.id.uploadimglayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.uploadimglayout).setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces any earlier animation with a fresh one and picks the reconnect or the login message
	 * by bReconn. The overlay consumes all touches, so nothing under it reacts.
	 */
	private void showLoadingView(boolean bReconn) {
		RelativeLayout reconnection = (RelativeLayout) findViewById(R.id.main_reconnection);
		findViewById(R.id.main_reconnection_layout).setVisibility(
				View.VISIBLE);
		reconnection.removeAllViews();
		LoginAnimView loading_page = new LoginAnimView(this, R.id.main_reconnection);
		loading_page.initFlater();
		loading_page.startAnim();

		if (bReconn)
			loading_page.setText("正在重连，请稍候...");
		else
			loading_page.setText("正在登录，请稍候...");
		reconnection.addView(loading_page.getLoginAnimView());

		reconnection.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}

	/**
	 * -1 for either argument keeps the stored value, and a size of 0 forces the position to 0. For
	 * example, after (3, 10) a call with (-1, 0) shows 0/0, and a later (5, -1) also shows 0/0
	 * because the stored size is still 0.
	 */
	public void updateDocNumView(int curPos, int newSize) {
		if (curPos == -1) {
			curPos = m_curDocPos;
		}

		if (newSize == -1) {
			newSize = m_TotalDoc;
		}

		if (newSize == 0) {
			curPos = 0;
		}

		m_curDocPos = curPos;
		m_TotalDoc = newSize;

		TextView textview = (TextView) findViewById(R.id.curDocPos);
		textview.setText("" + curPos);

		TextView textview2 = (TextView) findViewById(R.id.totalDocCount);
		textview2.setText("/" + newSize);

	}

	/**
	 * The pattern waits 100 ms, then vibrates for 400 ms; a repeat index of -1 plays it once.
	 */
	public void doVibrate() {
		long pattern[] = { 100, 400 };
		m_Vibrator.vibrate(pattern, -1);
	}

	public boolean isInMainType() {
		return m_curShowStatus == STATUS_IN_MAIN;
	}

	public boolean isInPhotoType() {
		return m_curShowStatus == STATUS_IN_PHOTO;
	}

	// 从文件读取图片资源
	private Bitmap getLocalBitmap(String filepath, int size) {
		// Decodes with the given inSampleSize, except that when available() reports fewer than
		// 1,000,000 bytes it decodes at full size. On any exception the size doubles and it
		// retries: from 5 the attempts use 5, 10, 20, 40 and 80, and the next doubling to 160
		// reaches 100, so null is returned.
		FileInputStream is = null;
		Bitmap image = null;
		try {
			is = new FileInputStream(filepath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = size;

			if (is.available() < 1000000) {
				options.inSampleSize = 1;
			}

			image = BitmapFactory.decodeStream(is, null, options);

			is.close();
		} catch (Exception e) {
			e.printStackTrace();

			size = size * 2;
			if (size >= 100)
				return null;

			return getLocalBitmap(filepath, size);
		}

		return image;
	}

	/**
	 * Fits the decoded photo first into 640 by 480 (long side to 640, whatever the orientation)
	 * and then into the preview ImageView's measured size.
	 */
	private Bitmap getPhotoBitmap(String filepath) {
		Bitmap photoBitmap = getLocalBitmap(filepath, 5);

		if (photoBitmap == null)
			return null;

		ImageView imageview = (ImageView) findViewById(R.id.photoimg);

		int maxHeight = imageview.getMeasuredHeight();
		int maxWidth = imageview.getMeasuredWidth();

		int resHeight = photoBitmap.getHeight();
		int resWidth = photoBitmap.getWidth();

		boolean isNeedAdjust = false;
		float fScale = 1;
		// fScale is the larger of the long-side and short-side ratios. For 1280x960 both ratios
		// are 2, and 640 and 480 minus 0.001 truncate to 639 and 479. Ratios below 1 enlarge the
		// image, so 320x240 also ends at 639x479.
		if (resWidth > resHeight) {
			float s1 = 1.0f * resWidth / UPPIC_MAXLONG;
			float s2 = 1.0f * resHeight / UPPIC_MAXSHORT;
			fScale = Math.max(s1, s2);
		} else {
			float s1 = 1.0f * resHeight / UPPIC_MAXLONG;
			float s2 = 1.0f * resWidth / UPPIC_MAXSHORT;
			fScale = Math.max(s1, s2);
		}

		int oldW = resWidth;
		int oldH = resHeight;

		resWidth = (int) (1.0f * resWidth / fScale - 0.001);
		resHeight = (int) (1.0f * resHeight / fScale - 0.001);

		if (oldW != resWidth || oldH != resHeight)
			isNeedAdjust = true;

		// Then it clamps to the view, height first and then width, scaling the other side by the
		// same factor. If the view has not been measured, its size is 0, both sides become 0 and
		// null is returned, which onActivityResult reports as a failed photo.
		if (resHeight > maxHeight) {
			isNeedAdjust = true;
			fScale = 1.0f * maxHeight / resHeight;
			resHeight = maxHeight;
			resWidth = (int) (resWidth * fScale);
		}

		if (resWidth > maxWidth) {
			isNeedAdjust = true;
			fScale = 1.0f * maxWidth / resWidth;
			resWidth = maxWidth;
			resHeight = (int) (resHeight * fScale);
		}

		if (resWidth == 0 || resHeight == 0)
			return null;

		// The scaled bitmap replaces the decoded one, which is recycled unless createScaledBitmap
		// returned the same object.
		if (isNeedAdjust) {
			Bitmap resBitmap = Bitmap.createScaledBitmap(photoBitmap, resWidth,
					resHeight, true);

			if (photoBitmap != null && photoBitmap != resBitmap
					&& !photoBitmap.isRecycled()) {
				photoBitmap.recycle();
				photoBitmap = null;
			}

			return resBitmap;
		}

		return photoBitmap;
	}

	public boolean isInReLoginView() {
		return m_bInReLoginView;
	}

	/**
	 * A result code of -1 is Activity.RESULT_OK; request code 1 is handled by loading and fitting
	 * the image at RemoteControlPadMgr.getImgPath().
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == -1) {
			switch (requestCode) {
			case 0x1:
				VPLog.logI("deal photo start");
				m_bmpPhotoRes = getPhotoBitmap(RemoteControlPadMgr.getImgPath());
				if (m_bmpPhotoRes != null) {
					m_curShowStatus = STATUS_IN_PHOTO;
					switchShowView();
				} else {
					VPLog.logI("take photo faild");
					iMeetingApp.getInstance().showAppTips("\u62cd\u7167\u5931\u8d25");
				}
				VPLog.logI("deal photo end");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Integrates gyroscope rates only during a laser session, and while m_TimesTamp is still 0 it
	 * only records the timestamp. For example, 0.5 rad/s over 20,000,000 ns adds 0.5 × 0.02 = 0.01
	 * rad. On the first integrated event after a reset, the current angle becomes the origin, so
	 * the first attitude sent is 0, 0, 0; later sends pass the z, x and y differences in that
	 * order.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (m_bInLaserPenStatus
				&& event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			if (m_TimesTamp != 0) {
				final float dT = (event.timestamp - m_TimesTamp) * NS2S;
				m_Angle[0] += event.values[0] * dT;
				m_Angle[1] += event.values[1] * dT;
				m_Angle[2] += event.values[2] * dT;

				if (this.m_bIsResetOriginAngle) {
					this.m_bIsResetOriginAngle = false;
					m_originAngle[0] = m_Angle[0];
					m_originAngle[1] = m_Angle[1];
					m_originAngle[2] = m_Angle[2];

					RemoteControlPadMgr.getInstance().setAttitude(
							m_Angle[2] - m_originAngle[2],
							m_Angle[0] - m_originAngle[0],
							m_Angle[1] - m_originAngle[1]);
					m_TimesTamp = event.timestamp;
				} else if (event.timestamp - m_TimesTamp > MINCATCHDURATION) {
					RemoteControlPadMgr.getInstance().setAttitude(
							m_Angle[2] - m_originAngle[2],
							m_Angle[0] - m_originAngle[0],
							m_Angle[1] - m_originAngle[1]);
					m_TimesTamp = event.timestamp;
				}
			} else {
				m_TimesTamp = event.timestamp;
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Stops the gyroscope and releases the wake lock; onResume acquires it again.
	 */
	protected void onPause() {
		super.onPause();
		RemoteControlPadMgr.getInstance().stopGyroscope(AssistantActivity.this);

		if (m_bWklk) {
			m_wklk.release();
			m_bWklk = false;
		}

	}

	/**
	 * Releases the wake lock if it is still held, drops it, unregisters the sync callbacks and
	 * releases stored receivers.
	 */
	protected void onDestroy() {
		VPLog.logI("Start");
		super.onDestroy();

		if (m_wklk != null) {
			if (m_bWklk) {
				m_wklk.release();
				m_bWklk = false;
			}
			m_wklk = null;
		}

		unRegister();
		this.clearDataWhenNoFinish();
		VPLog.logI("Done");
	}

	/**
	 * Exceptions from unregisterReceiver are logged, not thrown; the entry is set to null after
	 * unregistering, so a second call does nothing.
	 */
	private void clearDataWhenNoFinish() {
        try {
        	BroadcastReceiver br = (BroadcastReceiver) this.m_needClearDataMap.get("headsetPlugReceiver");
        	if (br != null){
        		unregisterReceiver(br);
        		this.setNeedClearData("headsetPlugReceiver", null);
        	}
        } catch (Exception e) {
        	VPLog.logE(e.getMessage());
		}        
    }

	private void unRegister() {
		SyncMgr.getInstance().unRegisterWindowSync(this);
		SyncMgr.getInstance().unRegisterMsgStation(this);
	}

	/**
	 * Back in PHOTO asks whether to cancel the photo, and in UPLOAD it is consumed with no action;
	 * in MAIN, or while the login overlay is up, it shows the exit dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (m_curShowStatus != STATUS_IN_MAIN && !m_bInReLoginView) {
				if (m_curShowStatus == STATUS_IN_PHOTO) {
					exitTakePhoto();
				}
				break;
			}

			exitMeeting();
			// 弹出退出确认后仍交给父类处理
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Any state but UPLOAD is reapplied to the views; a missing or empty server address exits the
	 * screen.
	 */
	protected void onResume() {
		super.onResume();

		VPLog.logI("onResume");

		if (m_curShowStatus != STATUS_IN_UPLOAD) {
			switchShowView();
		}

		if (MeetingMgr.serverDomainOrIP() == null
				|| MeetingMgr.serverDomainOrIP().isEmpty()) {

			onExit();
		}

		if (m_bWklk == false) {
			m_wklk.acquire();
			m_bWklk = true;
		}
	}

	@Override
	public void finish() {
		super.finish();

		VPLog.logI("finish");

		RemoteControlPadMgr.getInstance().stopGyroscope(AssistantActivity.this);
		if (m_bmpPhotoRes != null && !m_bmpPhotoRes.isRecycled()) {
			ImageView imageview = (ImageView) findViewById(R.id.photoimg);
			imageview.setImageBitmap(null);
			m_bmpPhotoRes.recycle();
		}
	}

	/**
	 * Confirm runs onExit; cancel only dismisses the dialog.
	 */
	public void exitMeeting() {
		new AlertDialog.Builder(this)
				.setTitle("\u9000\u51fa")
				.setMessage("\u662f\u5426\u9000\u51fa\u8bfe\u5802\uff1f")
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onExit();
							}
						})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Confirm returns to main state, which hides and recycles the preview.
	 */
	public void exitTakePhoto() {
		new AlertDialog.Builder(this)
				.setTitle("\u63d0\u793a")
				.setMessage("\u662f\u5426\u53d6\u6d88\u62cd\u7167\uff1f")
				.setPositiveButton("\u786e\u5b9a",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switchMainView();
							}
						})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	public Object getNeedClearDataVal(String key) {
		return m_needClearDataMap.get(key);
	}

	/**
	 * Putting null keeps the key with a null value; getNeedClearDataVal returns null for that case
	 * and for a missing key alike.
	 */
	public void setNeedClearData(String key, Object val) {
		m_needClearDataMap.put(key, val);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	// IMainActivity Interface
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////

	public Activity getActivity() {
		return this;
	}

	public DocViewController getDocViewController() {
		return this.m_DocViewController;
	}

	/**
	 * This screen builds no chat controller, so callers going through IMainActivity get null here
	 * and from the other view-controller getters except getDocViewController.
	 */
	public ChatViewController getChatViewController() {
		return null;
	}

	public VideoViewController getVideoViewController() {
		return null;
	}

	public DSViewController getDSViewController() {
		return null;
	}

	public DownToolViewController getDownToolViewController() {
		return null;
	}

	public MTabTeacherViewController getMTabTeacherViewController() {
		return null;
	}

	public MTabViewController getMTabViewController() {
		return null;
	}

	public void showAppTips(final String string) {
		iMeetingApp.getInstance().showAppTips(string);
	}

	public Handler getLoginResultHandler() {
		return this.m_LoginResultHandler;
	}

	/**
	 * ORs the third-app-call flag into m_bReturnToLoginView, so a true value is never cleared
	 * here. It then leaves the meeting on both the app and MeetingMgr, finishes, and hands control
	 * to goto3rdApp.
	 */
	public void onExit() {
		iMeetingApp.getInstance().m_bReturnToLoginView = iMeetingApp.getInstance().m_bReturnToLoginView
				| VPWebLoginMgr.getInstance().m_b3rdAppCall;

		leaveMeeting();

		finish();

		iMeetingApp.getInstance().goto3rdApp(this);
	}

	public void leaveMeeting() {
		VPLog.log("leaveMeeting");

		iMeetingApp.getInstance().leaveMeeting();
		MeetingMgr.getInstance().leaveMeeting();
	}

	/**
	 * The guard makes only the first kickout record its reason and exit; this class never clears
	 * the flag.
	 */
	public void kickout(int nReason) {
		if (!m_bIsKickouting) {
			m_bIsKickouting = true;
			iMeetingApp.getInstance().setKickoutInfo(nReason);
			onExit();
		}
	}

	public void rollcall(int nWaitTime) {
	}

	public void onLocalVideoSizeChanged() {
	}

	public void onRemoteVideoSizeChanged() {
	}

	public void resetVideoViewSizeIfCornor() {
	}

	public void setVideoMode(boolean bVideoMode) {
	}

	public boolean isUIInVideoMode() {
		return false;
	}

	public void setVideoDocShowMode(VideoDocShowType currentVideoDocShowType) {
	}

	public VideoDocShowType getCurrentVideoDocShowType() {
		return null;
	}

	public CustomViewPager getChatCustomViewPager() {
		return null;
	}

	public View getChatViewPager() {
		return null;
	}

	public View getUserListViewPager() {
		return null;
	}

	public View getHandsUpViewPager() {
		return null;
	}

	public View getAskViewPager() {
		return null;
	}

	public View getClassTestViewPager() {
		return null;
	}

	public View getDocQuickViewPager() {
		return null;
	}

	public void onImageViewOpen(String filePath) {
	}

	public void recalcLayoutPost() {
	}

	public void onQExamButtonClicked() {
	}

	public void onVoteButtonClicked() {
	}

	public void onCTestButtonClicked() {
	}

	public int getLastTestTickcount() {
		return 0;
	}

	public int getLastVoteTickcount() {
		return 0;
	}

	public int getLastQExamTickcount() {
		return 0;
	}

	public void closeShowController(int showViewType) {
	}

	public void switchShowController(int showViewType) {
	}

	public void checkToolViews() {
	}

	public void showQExamController() {
	}

	public void closeQExamController() {
	}

	public void alertWarning(String stringData) {
	}

	/**
	 * Timer 100 refreshes the upload progress only in UPLOAD state. Timer 1000 returns to main
	 * with a tip when RemoteControlPadMgr reports the real user offline outside main state and
	 * outside login; in UPLOAD it checks for an upload timeout, which that switch to main skips in
	 * the same tick.
	 */
	public void onTimer(int timerID) {
		if (timerID == 100) {
			if (m_curShowStatus == STATUS_IN_UPLOAD) {
				RemoteControlPadMgr.getInstance()
						.updateUploadProgressAssistorUploadPicProgress();
				TextView showProcessText = (TextView) findViewById(R.id.uploadimgprocess);
				showProcessText.setText(""
						+ RemoteControlPadMgr.getInstance()
								.getTotalProgress() + "%");
			}
		} else if (timerID == 1000) {
			if (!isInMainType() && !m_bInReLoginView
					&& !RemoteControlPadMgr.getInstance().isRealUserOnline()) {
				iMeetingApp.getInstance().showAppTips("\u4e3b\u8bb2\u5df2\u4e0d\u5728\u7ebf");
				switchMainView();
			}
			if (m_curShowStatus == STATUS_IN_UPLOAD) {
				RemoteControlPadMgr.getInstance().checkUploadTimeOut();
			}
		}
	}

	public void onDesktopShareStartStop(boolean bStart) {
	}

	public void onDesktopSharePrepareOK(boolean bPrepareOK) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Deletes the app's temporary files and reports the count in a tip; every case still falls
		// to super.onOptionsItemSelected.
		case 102:
			int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
			String strText = String.format("已删除了%d个临时文件",nDeleteCount);
			iMeetingApp.getInstance().showAppTips(strText);
			break;
		case 103:
			@SuppressWarnings("unused")
			byte[] bs = ((String) null).getBytes();
			break;
		case 104:
			Throwable ex = null;
			CrashHandler.getInstance().sendLogMailWithCrashInfo(ex);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Window-sync and message-station callbacks are empty, although onCreate registers this
	 * activity for them.
	 */
	public void onSetWindowStatus(String WndName, int dwStatus) {
	}

	public void onSetMeetingMode(byte dwMeetingMode) {
	}

	public void onUserPrivilegeChange(int dwUserID) {
	}

	public void onChairManChange(boolean bOldChairManIsMe) {
	}

	public void onSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
	}

	public void onWRFPlayingUserIDChange(int dwWRFPlayingUserID,
			int dwOldWRFPlayingUserID) {
	}

	public void onBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
	}

	public boolean isFullScreenMode() {
		return false;
	}

	public void hideAllInputs() {
	}

	public void showVoteEditPage(int position, String strAnswerText) {
	}

	public void finishVoteEdit(int position, String strAnswerText) {
	}

	public WrfVideoViewController getWrfVideoViewController() {
		return null;
	}

	public DocQuickViewController getDocQuickViewController() {
		return null;
	}

	public TanmuViewController getTanmuViewController() {
		return null;
	}

	public void onButtonViewClicked() {
	}

	public void onButtonViewDoubleClicked() {	
	}

	public void showOpenDocFileActivity() {	
	}

}
