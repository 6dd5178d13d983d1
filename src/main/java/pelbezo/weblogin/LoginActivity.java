/*
 * Runs the login screen. It inflates a phone or pad form with URL, user name and password fields,
 * fills the form from saved preferences or from an incoming intent, and hands the login to the
 * VPWebLoginMgr singleton. The body container switches between the form (L_BODYVIEW) and a loading
 * animation (L_LOADVIEW) through setViewPagerPostion, and a launch splash sits over both until
 * onShowLaunchView(false) runs. loadIntent writes intent data into this activity's preferences and
 * startVP reads them back, either to fill the form and call doLogin or to start
 * doLoginByThirdParty. Public methods such as loginFinished, gotoListActivity, gotoWRFPlay,
 * onLoginInfoExpired and saveParams are not called in this class and serve as entry points for
 * outside code. The flag m_bLoginProcessing is shared by all start paths and stops a second login
 * from starting while one runs.
 */
package pelbezo.weblogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.KeyGen;
import pelbezo.common.SoftKeyBoardListener;
import pelbezo.common.LoginAnimView;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.AssistantActivity;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.MainActivityTeacher;
import pelbezo.imeeting.MainActivityTeacherHD;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.CustomActionbar;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;
import pelbezo.wrfplayer.WrfPlayerMainActivity;
import pelbezo.wrfplayer.WrfPlayerMainActivityHD;

/**
 * The inherited m_activityReturnState is set to HasGoToNext when another screen is started, and
 * onResume reads it to decide whether a third-party session should end here.
 */
public class LoginActivity extends BaseActivity {
	// handler
	// 显示Body_view
	public static final int L_BODYVIEW = 0;
	// 显示Load_view
	public static final int L_LOADVIEW = 1;

	/**
	 * Static, so every instance shares it; it starts at 0, which lets the first click through
	 * isFastClick.
	 */
	private static long lastClickTime;
	/**
	 * Passed to setLoginParam by doLogin. Any edit of the password field resets it to "Plain", and
	 * so does clickLoginBtn. startVP may set it to an encode type taken from an intent.
	 */
	private String m_strPasswordEncodeType = "";
	protected int m_HTTPResult;
	/**
	 * Set by loginStarted and cleared by loginFinished or initalLoginUI; doLogin,
	 * doLoginByThirdParty and doDirectJoinMeeting do nothing while it is true.
	 */
	protected boolean m_bLoginProcessing = false;
	private ProgressDialog m_LoginWaitingDialog;
	private CustomActionbar m_actionbar;
	private View m_BodyView = null;
	private LoginAnimView m_loginanim = null;
	private RelativeLayout m_LoginLayout = null;
	private RelativeLayout m_LaunchLayout = null;
	/**
	 * Computed in loadParams only when it reads the saved "LoginInfo" preferences. onCreate also
	 * reads it to decide whether the splash is hidden on a timer.
	 */
	private boolean m_bAutoLogin = false;
	/**
	 * Underline colour for an unfocused field on phones; checkInput swaps between this and
	 * m_NormalLineColor on focus change, and leaves pad layouts unchanged.
	 */
	private final int m_PromotLineColor = Color.rgb(0xe0, 0xe1, 0xe3);
	private final int m_NormalLineColor = Color.rgb(0x27, 0x95, 0xfc);
	/**
	 * Tick taken by VPUtils.timeGetTime when initalLoginUI runs; gotoListActivity compares it with
	 * the current tick to decide whether to hold the splash.
	 */
	private int m_LauncherTickcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI(" Start");
		VPLog.logI("isPadDevice=%b", VPUtils.isPadDevice());
		VPLog.logI("当前无限宝版本%s(%s) isWxbAppEdition=%b",
				VPUtils.getAppVersionName(this),
				VPUtils.getAppVersionCode(this), VPUtils.isWxbAppEdition());
		LogDeviceInfo();
		iMeetingApp.getInstance().loadVersionInfo(this);
		// The layout must be set before any findViewById below, since the action bar container and
		// body layout come from it.
		setContentView(R.layout.login);
		setNeedsMenuKey2();
		iMeetingApp.getInstance().loadVersionInfo(this);
		// The site list fills iMeetingApp's m_SiteMap, which loadParams reads to find a stored
		// user and password for a URL.
		iMeetingApp.getInstance().loadSiteList(this);
		// Called for its side effect alone; the returned instance is discarded.
		MeetingMgr.getInstance();

		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.actionBarContainer);
		RelativeLayout BodyLayout = (RelativeLayout) findViewById(R.id.body_layout);
		// Pads get the HD form with the action bar hidden. Their logo and button margins also
		// change while the soft keyboard is visible, so the form still fits.
		if (VPUtils.isPadDevice()) {
			// attachToRoot is false, so the form is not shown yet; initalLoginUI adds it to the
			// body layout later. Lookups on m_BodyView still work before that.
			m_BodyView = inflater.inflate(R.layout.login_style_hd, BodyLayout,
					false);
			actionBar.setVisibility(View.GONE);
			final RelativeLayout logoLayout = (RelativeLayout) m_BodyView
					.findViewById(R.id.login_logo);
			final RelativeLayout btnlayout = (RelativeLayout) m_BodyView
					.findViewById(R.id.buttonLayout);
			// These casts need the parents of the logo and button layouts in the HD layout to be
			// LinearLayouts, otherwise a ClassCastException is thrown here.
			final LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) logoLayout
					.getLayoutParams();
			final LinearLayout.LayoutParams lparamsBtn = (LinearLayout.LayoutParams) btnlayout
					.getLayoutParams();

			// The same LayoutParams objects are changed and set back on each event, so each call
			// asks for a relayout. With the keyboard shown the margins shrink to 6, 18 and 14 dp;
			// hiding it restores 85, 70 and 22 dp.
			SoftKeyBoardListener.setListener(this,
					new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

						@Override
						public void keyBoardShow(int height) {
							lparams.topMargin = (int) VPUtils.dip2px(6);
							lparams.bottomMargin = (int) VPUtils.dip2px(18);
							logoLayout.setLayoutParams(lparams);
							lparamsBtn.topMargin = (int) VPUtils.dip2px(14);
							btnlayout.setLayoutParams(lparamsBtn);
						}

						@Override
						public void keyBoardHide(int height) {
							lparams.topMargin = (int) VPUtils.dip2px(85);
							lparams.bottomMargin = (int) VPUtils.dip2px(70);
							logoLayout.setLayoutParams(lparams);
							lparamsBtn.topMargin = (int) VPUtils.dip2px(22);
							btnlayout.setLayoutParams(lparamsBtn);
						}

					});
		} else {
			m_BodyView = inflater.inflate(R.layout.login_stytle, BodyLayout,
					false);
		}

		// A press on the empty body area hides the keyboard. Returning true consumes every event
		// that reaches this layout itself, while touches on child fields go to those fields first.
		BodyLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
		});

		// These lookups run on m_BodyView, so they depend on the inflation above; if m_BodyView
		// were null the listeners would be skipped.
		setClickListen(R.id.buttonLogin);
		setClickListen(R.id.url_clear);
		setClickListen(R.id.username_clear);
		setClickListen(R.id.password_clear);
		setImageViewClickListen(R.id.imageview_loginurl);

		// 设置init_view背景
		setLaunchBackground();
		// After one second, asks for storage permission on whichever activity iMeetingApp records
		// as current. If the answer is no, it shows a dialog asking the user to enable it in the
		// system settings.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (iMeetingApp.getInstance().m_pCurrentActivity != null) {
					boolean bHaveSDStoragePermission = VPUtils
							.requestSDStoragePermission(iMeetingApp
									.getInstance().m_pCurrentActivity);
					if (!bHaveSDStoragePermission) {
						iMeetingApp
								.getInstance()
								.dialogBox(
										"请在手机或Pad的应用权限管理中打开APP的读写存储权限。");
					}
				}
			}
		}, 1000);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VPLog.logI("landscape");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			VPLog.logI("portrait");
		}
		// loadIntent may start a login at once: its answer needs the handlers and the receiver
		VPWebLoginMgr.getInstance().setUIThread();
		VPUpgradeMgr.getInstance().setUIThread();
		VPWebLoginMgr.getInstance().setReceiver(this);
		// When loadIntent handles a login or run intent it returns true, so auto-join from saved
		// preferences is turned off. A plain launcher start returns false and lets loadParams fill
		// the form and perhaps log in.
		initalLoginUI(!loadIntent(getIntent()));
		// In editions other than Wxb the splash is dropped at once and the loading view is shown,
		// so the form stays hidden until some caller switches to L_BODYVIEW. This also clears
		// m_bLaunchViewShow, which makes the next check false.
		if (!VPUtils.isWxbAppEdition()) {
			iMeetingApp.getInstance().m_strLastExitReason = "";
			VPWebLoginMgr.getInstance().m_bBackToLogin = false;
			iMeetingApp.getInstance().m_bLaunchViewShow = false;
			onShowLaunchView(false);
			setViewPagerPostion(L_LOADVIEW);
		}
		// 是否存在回登录界面首次启动显示应启屏
		if (iMeetingApp.getInstance().m_bLaunchViewShow) {
			onShowLaunchView(true);
		}

		// 非自动登录且应启界面有显示时，应启界面显示2s后再隐藏
		if (!m_bAutoLogin && iMeetingApp.getInstance().m_bLaunchViewShow
				&& m_LaunchLayout != null && m_LoginLayout != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onShowLaunchView(false);
				}
			}, 2000);
		}
		VPLog.logI("Done");
	}

	/**
	 * On API 14 to 21 it adds the FLAG_NEEDS_MENU_KEY window flag, read by reflection. Above 21 it
	 * calls Window.setNeedsMenuKey by reflection with NEEDS_MENU_SET_TRUE. Below 14 nothing
	 * happens. The caught reflection failures are printed and ignored, so the window keeps its
	 * default menu key behaviour.
	 */
	private void setNeedsMenuKey2(){
		if (Build.VERSION.SDK_INT >= 14){
			if(Build.VERSION.SDK_INT <= 21){
				try {
					int flags = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
					getWindow().addFlags(flags);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					Method setNeedsMenuKey = Window.class.getDeclaredMethod("setNeedsMenuKey", int.class);
					setNeedsMenuKey.setAccessible(true);
					int value = WindowManager.LayoutParams.class.getField("NEEDS_MENU_SET_TRUE").getInt(null);
					setNeedsMenuKey.invoke(getWindow(), value);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Writes to this activity's own preference file (getPreferences with mode 0), which is
	 * separate from the "LoginInfo" file. commit writes synchronously, so startVP can read the
	 * value back straight after loadIntent stores it.
	 */
	public void setpre(String key, boolean value) {

		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Passing null removes the key under the SharedPreferences contract, so a later getprestring
	 * returns null. loadIntent relies on this to clear the Login.* or Run.* group.
	 */
	public void setpre(String key, String value) {

		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private boolean getpreboolean(String key) {
		SharedPreferences setting = getPreferences(0);
		return setting.getBoolean(key, false);
	}

	/**
	 * Returns null when the key is absent or was removed by setpre(key, null); callers map null to
	 * a default themselves.
	 */
	private String getprestring(String key) {
		return getPreferences(0).getString(key, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VPLog.logI(" Resume");
		// Pads are held in sensor landscape and phones in portrait. Checking the current request
		// first avoids asking for the same orientation again on each resume.
		if (VPUtils.isPadDevice()) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// Half a second after resuming, shows the last exit reason once. The field is cleared
		// before the dialog opens, so a later resume does not show it again. The field must be
		// non-null for isEmpty; onCreate sets it to an empty string in editions other than Wxb.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!iMeetingApp.getInstance().m_strLastExitReason.isEmpty()) {
					String strText = iMeetingApp.getInstance().m_strLastExitReason;
					iMeetingApp.getInstance().m_strLastExitReason = "";
					iMeetingApp.getInstance().dialogBox(strText);
				}
			}
		}, 500);
		// Registers this instance as the login manager's receiver again on every resume, not just
		// in onCreate.
		VPWebLoginMgr.getInstance().setReceiver(this);
		if (VPWebLoginMgr.getInstance() != null) {
			// gotoListActivity sets m_bBackToLogin when it opens the class list. Coming back shows
			// the form instead of the loading view and clears the flag.
			if (VPWebLoginMgr.getInstance().m_bBackToLogin) {
				// 当从CLassList界面返回时，跳到主页
				setViewPagerPostion(L_BODYVIEW);
				VPWebLoginMgr.getInstance().m_bBackToLogin = false;
			}

			// After a third-party launch has moved on to another screen, returning here ends the
			// session. The state is set to Leaved so this runs once. An invalid call shows the
			// loading view and, 100 ms later, an alert that exits. A valid call finishes this
			// activity.
			if (m_activityReturnState == ActivityReturnState.HasGoToNext
					&& VPWebLoginMgr.getInstance().m_b3rdAppCall) {
				VPLog.logI("m_b3rdAppCall and HasGoToNext so finish");
				m_activityReturnState = ActivityReturnState.Leaved;
				if (VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall) {

					setViewPagerPostion(L_LOADVIEW);
					VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall = false;
					final LoginActivity activity = this;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							iMeetingApp.getInstance().alertWithExit(
									"抱歉，无法进入当前课堂！", activity);

						}
					}, 100);
				} else {
					finish();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		VPLog.logI(" Pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The login button is disabled only when all three fields are empty. Each watcher checks the
	 * other two fields when its own field becomes empty. Example: URL "a" with the others empty
	 * enables the button; deleting the "a" disables it again. The watchers are added on every
	 * call, and initalLoginUI calls this once.
	 */
	private void setbtnLoginEnable() {
		final Button btnlogin = (Button) m_BodyView
				.findViewById(R.id.buttonLogin);
		final EditText URLEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextURL);
		final EditText UserNameEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextUserName);
		final EditText PwdEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextPassword);
		if ((0 == URLEdit.getText().toString().length())
				&& (0 == UserNameEdit.getText().toString().length())
				&& (0 == PwdEdit.getText().toString().length())) {
			btnlogin.setEnabled(false);
		} else {
			btnlogin.setEnabled(true);
		}
		URLEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (0 == s.length()) {
					if (UserNameEdit.getText().toString().isEmpty()
							&& PwdEdit.getText().toString().isEmpty()) {
						btnlogin.setEnabled(false);
					}

				} else {
					btnlogin.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		UserNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (0 == s.length()) {
					if (URLEdit.getText().toString().isEmpty()
							&& PwdEdit.getText().toString().isEmpty()) {
						btnlogin.setEnabled(false);
					}
				} else {
					btnlogin.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		PwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (0 == s.length()) {
					if (URLEdit.getText().toString().isEmpty()
							&& UserNameEdit.getText().toString().isEmpty()) {
						btnlogin.setEnabled(false);
					}
				} else {
					btnlogin.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * The clear button is visible exactly when the field has text. It reacts to text changes
	 * alone, so a programmatic setText on an unfocused field can show it even though checkInput
	 * hid it on blur.
	 */
	private void showDelbtn(EditText edit, final Button btnDel) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (0 == s.length()) {
					btnDel.setVisibility(Button.INVISIBLE);
				} else {
					btnDel.setVisibility(Button.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Posting to the frame defers the work until after layout, when the measured width and height
	 * are known. The image is chosen by the height-to-width ratio, then centre-cropped to the
	 * screen.
	 */
	private void setLaunchBackground() {
		// 为了不改局布局，采用裁剪的方法处理背景
		final FrameLayout mainView = (FrameLayout) findViewById(R.id.frame_login);
		mainView.post(new Runnable() {
			@Override
			public void run() {
				ImageView imgLaunch = (ImageView) LoginActivity.this
						.findViewById(R.id.img_launch);
				int nScreenHeight = mainView.getMeasuredHeight();
				int nScreenWidth = mainView.getMeasuredWidth();
				// With a zero width the ratio stays 0.0. A pad then gets vp_welcome_hd and a phone
				// gets vp_welcome43, and the crop step fails and falls back to the plain resource.
				float fScreenRatio = 0.0f;
				if (0 != nScreenWidth)
					fScreenRatio = (1.0f * nScreenHeight) / nScreenWidth;
				Bitmap bitmap = null;
				int backgroundID;
				// Pads compare the ratio against 4:3 (0.75) and 16:9 (0.5625) landscape shapes.
				// Example: 2560x1600 gives 0.625, which is 0.0625 from 0.5625 and 0.125 from 0.75,
				// so vp_welcome_hd is used.
				if (VPUtils.isPadDevice()) {
					if (Math.abs(0.75 - fScreenRatio) < Math
							.abs(0.5625 - fScreenRatio)) {
						backgroundID = R.drawable.vp_welcome43_hd;
					} else {
						backgroundID = R.drawable.vp_welcome_hd;
					}
				} else {
					// Phones pick the 4:3 image when the ratio is nearer 4/3 than 16/9, the tall
					// image above 16/9, and the default otherwise. Example: 1080x2340 gives about
					// 2.167, nearer 16/9 and above it, so vp_welcome21 is used; 768x1024 gives
					// 1.333, so vp_welcome43 is used.
					if (Math.abs(4.0 / 3 - fScreenRatio) < Math
							.abs(16.0 / 9 - fScreenRatio)) {
						backgroundID = R.drawable.vp_welcome43;
					} else if (fScreenRatio > (16.0 / 9)) {
						backgroundID = R.drawable.vp_welcome21;
					} else {
						backgroundID = R.drawable.vp_welcome;
					}
				}
				Bitmap bmpResource = BitmapFactory.decodeResource(
						getResources(), backgroundID);
				bitmap = getCutPartBitmap(bmpResource, nScreenWidth,
						nScreenHeight);
				// A null result from getCutPartBitmap, whether from a failed decode or a failed
				// crop, falls back to the unscaled resource as background.
				if (null == bitmap) {
					imgLaunch.setBackgroundResource(backgroundID);
				} else {
					imgLaunch.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		});
	}

	/**
	 * Centre-crops a bitmap to fill the screen. It first scales the bitmap to the screen width; if
	 * the result is taller than the screen, it cuts the extra equally from top and bottom.
	 * Otherwise it scales to the screen height and cuts the sides. Any exception, such as a zero
	 * size, gives null. The do/while(false) lets a null source skip straight to the return.
	 */
	public Bitmap getCutPartBitmap(Bitmap bitmap, int nScreenWidth,
			int nScreenHeight) {
		Bitmap bitmap1 = null;
		do {
			if (null == bitmap)
				break;

			int widthOrg = bitmap.getWidth();
			int heightOrg = bitmap.getHeight();

			int widthNew = nScreenWidth;
			int heightNew = nScreenWidth * heightOrg / widthOrg;

			// Example: a 1080x1920 source on a 1080x2340 screen scales to height 1920, so cutSize
			// is (1920-2340)/2 = -210 and the side-crop branch runs.
			int cutSize = (heightNew - nScreenHeight) / 2;
			if (cutSize >= 0) {
				try {
					Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
							widthNew, heightNew, true);
					bitmap1 = Bitmap.createBitmap(bitmap2, 0, cutSize,
							nScreenWidth, nScreenHeight);
					// createBitmap may return its source when the region covers all of it, so the
					// scaled copy is recycled only when a separate crop was made.
					if (bitmap1 != bitmap2) {
						bitmap2.recycle();
					}
				} catch (Exception e) {
					bitmap1 = null;
				}
			} else {
				// Continuing the example: widthNew = 2340*1080/1920 = 1316 in integer division,
				// and cutSize = (1316-1080)/2 = 118. Columns 118 to 1197 are kept at full height.
				widthNew = nScreenHeight * widthOrg / heightOrg;
				heightNew = nScreenHeight;

				cutSize = (widthNew - nScreenWidth) / 2;
				try {
					Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
							widthNew, heightNew, true);
					bitmap1 = Bitmap.createBitmap(bitmap2, cutSize, 0,
							nScreenWidth, nScreenHeight);
					if (bitmap1 != bitmap2) {
						bitmap2.recycle();
					}
				} catch (Exception e) {
					bitmap1 = null;
				}
			}
		} while (false);
		return bitmap1;
	}

	private void setbtnDelVisible() {
		final EditText URLEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextURL);
		final EditText UserNameEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextUserName);
		final EditText PwdEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextPassword);
		final Button btnDelURL = (Button) m_BodyView
				.findViewById(R.id.url_clear);
		final Button btnDelUserName = (Button) m_BodyView
				.findViewById(R.id.username_clear);
		final Button btnDelPwd = (Button) m_BodyView
				.findViewById(R.id.password_clear);
		showDelbtn(URLEdit, btnDelURL);
		showDelbtn(UserNameEdit, btnDelUserName);
		showDelbtn(PwdEdit, btnDelPwd);
	}

	/**
	 * On focus gain the clear button follows the field's content, the phone underline turns blue,
	 * and the password field goes back to masked input, which the user name watcher may have set
	 * to plain. On focus loss the clear button hides and the phone underline turns grey. Pad
	 * layouts keep their line colour.
	 */
	private void checkInput(final EditText edit, final Button btnDel,
			final ImageView line) {
		final EditText PwdEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextPassword);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edit.getText().toString().isEmpty()) {
						btnDel.setVisibility(Button.INVISIBLE);
					} else {
						btnDel.setVisibility(Button.VISIBLE);
					}
					if (!VPUtils.isPadDevice()) {
						line.setBackgroundColor(m_NormalLineColor);
					}
					// The password field is told apart by object identity with the view looked up
					// from m_BodyView.
					if (edit == PwdEdit) {
						edit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				} else {
					btnDel.setVisibility(Button.INVISIBLE);
					if (!VPUtils.isPadDevice()) {
						line.setBackgroundColor(m_PromotLineColor);
					}
				}
			}
		});
	}

	/**
	 * Looks the field up on the activity, so the form must already be attached by initalLoginUI.
	 * Clearing it fires the watchers: the clear button hides, the login button may turn off, and
	 * clearing the user name also empties the password.
	 */
	private void clickDelBtn(int editId, int clearId) {
		EditText editText = (EditText) findViewById(editId);
		Button button = (Button) findViewById(clearId);
		editText.setText("");
	}

	/**
	 * Registers with the managers again, then, when auto-join is allowed, fills the form through
	 * loadParams. That may start a login. It happens before the body is attached and before the
	 * watchers below exist, so loadParams' setText calls do not wipe the password or change the
	 * clear buttons.
	 */
	private void initalLoginUI(boolean bCanAutoJoin) {
		VPLog.logI("initalLoginUI bCanAutoJoin=%b", bCanAutoJoin);
		VPWebLoginMgr.getInstance().setUIThread();
		VPUpgradeMgr.getInstance().setUIThread();
		VPWebLoginMgr.getInstance().setReceiver(this);
		m_LauncherTickcount = VPUtils.timeGetTime();
		if (bCanAutoJoin) {
			m_bLoginProcessing = false;
			loadParams(null, bCanAutoJoin);
		}
		if (m_actionbar == null) {
			m_actionbar = new CustomActionbar(this, null,
					R.id.actionBarContainer, 1, "用户登录");
			m_actionbar.setActionbar(1);
		}
		m_LoginLayout = (RelativeLayout) findViewById(R.id.loginlayout);
		m_LaunchLayout = (RelativeLayout) findViewById(R.id.launchlayout);

		// The loading animation is built into load_layout and starts at once; it keeps running
		// whichever of the two views is visible.
		m_loginanim = new LoginAnimView(LoginActivity.this, R.id.load_layout);
		m_loginanim.initFlater();
		m_loginanim.addViewtoContainer();
		m_loginanim.setText("正在登录，请稍候...");
		m_loginanim.startAnim();
		final RelativeLayout BodyLayout = (RelativeLayout) findViewById(R.id.body_layout);
		// This attaches the form that onCreate inflated with attachToRoot false. A second call
		// would throw, because m_BodyView would already have a parent, so this method must run
		// once per activity.
		BodyLayout.addView(m_BodyView);
		final EditText UserNameEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextUserName);

		// Any change to the user name empties the password and shows that field as plain text.
		// Code that fills the form must therefore set the user name before the password, as
		// loadParams and startVP do.
		UserNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				EditText PwdEdit = (EditText) m_BodyView
						.findViewById(R.id.editTextPassword);
				PwdEdit.setText("");
				PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_NORMAL);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 设置登录按钮是否可用
		setbtnLoginEnable();
		// 设置删除按钮是否可见
		setbtnDelVisible();

		final Button btnUserNameDel = (Button) m_BodyView
				.findViewById(R.id.username_clear);
		final ImageView UserNameLine = (ImageView) m_BodyView
				.findViewById(R.id.linedraw_username);
		checkInput(UserNameEdit, btnUserNameDel, UserNameLine);

		EditText PwdEdit = (EditText) m_BodyView
				.findViewById(R.id.editTextPassword);
		// A password typed by hand is always sent as "Plain". startVP sets its intent encode type
		// after filling this field, so that type is not overwritten.
		PwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				m_strPasswordEncodeType = "Plain";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		final Button btnPasswordDel = (Button) m_BodyView
				.findViewById(R.id.password_clear);
		ImageView Pwdline = (ImageView) m_BodyView
				.findViewById(R.id.linedraw_password);
		checkInput(PwdEdit, btnPasswordDel, Pwdline);
		// The keyboard's done action on the password field logs in directly, without the
		// isFastClick throttle used by the button.
		PwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// 用户点回车，调用登录
					clickLoginBtn();
					handled = true;
				}
				return handled;
			}
		});
		EditText URLEdit = (EditText) m_BodyView.findViewById(R.id.editTextURL);
		Button btnUrlDel = (Button) m_BodyView.findViewById(R.id.url_clear);
		ImageView URLline = (ImageView) m_BodyView
				.findViewById(R.id.linedraw_url);
		checkInput(URLEdit, btnUrlDel, URLline);

		// 密码框为空时，重置为普通文本输入类型
		if (PwdEdit.getText().toString().isEmpty()) {
			PwdEdit.setText("");
			PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_NORMAL);
		}
	}

	/**
	 * L_BODYVIEW shows the form and L_LOADVIEW shows the loading animation. Any other value, or a
	 * missing layout, leaves both views as they are.
	 */
	public void setViewPagerPostion(int Postion) {
		RelativeLayout BodyLayout = (RelativeLayout) findViewById(R.id.body_layout);
		final RelativeLayout LoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		if (null != BodyLayout && null != LoadLayout) {
			if (Postion == L_BODYVIEW) {
				BodyLayout.setVisibility(View.VISIBLE);
				LoadLayout.setVisibility(View.GONE);
			} else if (Postion == L_LOADVIEW) {
				LoadLayout.setVisibility(View.VISIBLE);
				BodyLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * A click within 1000 ms of the last accepted click is rejected and does not move the
	 * timestamp. Example: clicks at 0, 600 and 1100 ms give accepted, rejected, accepted, because
	 * 1100 - 0 is not below 1000.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1000) {

			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * One listener dispatches on the clicked view's id; only the login button is throttled, and
	 * the three clear buttons empty their matching field.
	 */
	public void setClickListen(int btnid) {
		if (m_BodyView != null) {
			Button btn = (Button) m_BodyView.findViewById(btnid);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { // 1秒以上的点击响应
					int i = v.getId();
					if (i == R.id.buttonLogin) {
						if (!isFastClick()) {
							clickLoginBtn();
						}
					} else if (i == R.id.url_clear) {
						clickDelBtn(R.id.editTextURL, R.id.url_clear);
					} else if (i == R.id.username_clear) {
						clickDelBtn(R.id.editTextUserName, R.id.username_clear);
					} else if (i == R.id.password_clear) {
						clickDelBtn(R.id.editTextPassword, R.id.password_clear);
					}
				}

			});
		}
	}

	public void setImageViewClickListen(int id) {
		if (m_BodyView != null) {
			ImageView view = (ImageView) m_BodyView.findViewById(id);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int i = v.getId();
					if (i == R.id.imageview_loginurl) {
						clickCheatBtn();
					}
				}
			});
		}
	}

	private void clickCheatBtn() {
		openOptionsMenu();
	}

	/**
	 * Opens a meeting screen with LoginMode "Login.txt". Pads choose the HD teacher screen when
	 * MeetingMgr.myRole() is 4 and the HD screen otherwise. On phones, assistant mode switches the
	 * client to CWM_IMEETING, sets role 4 and opens the teacher screen; otherwise MainActivity
	 * opens.
	 */
	protected void clickDebugLoginBtn() {
		iMeetingApp.getInstance().hideSoftInput(this);
		if (VPUtils.isPadDevice()) {
			if (MeetingMgr.myRole() == 4) {
				final Intent intent = new Intent();
				intent.putExtra("LoginMode", "Login.txt");
				intent.setClass(this, MainActivityTeacherHD.class);
				startActivity(intent);
			} else {
				final Intent intent = new Intent();
				intent.putExtra("LoginMode", "Login.txt");
				intent.setClass(this, MainActivityHD.class);
				startActivity(intent);
			}
		} else {
			if (iMeetingApp.getInstance().isAssistantMode()) {
				final Intent intent = new Intent();
				intent.putExtra("LoginMode", "Login.txt");
				iMeetingApp.getInstance().setClientWorkMode(
						iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_IMEETING);
				MeetingMgr.getInstance();
				MeetingMgr.setMyRole((short) 4);
				intent.setClass(this, MainActivityTeacher.class);
				startActivity(intent);
			} else {
				final Intent intent = new Intent();
				intent.putExtra("LoginMode", "Login.txt");
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Lists the keys of iMeetingApp's site map in the map's iteration order; picking one calls
	 * loadParams with that key, which fills the form with the site's first stored user.
	 */
	protected void clickHistoryURLBtn() {

		Set<String> keys = iMeetingApp.getInstance().m_SiteMap.keySet();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择站点");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		final String[] CS = new String[iMeetingApp.getInstance().m_SiteMap
				.size()];
		iMeetingApp.getInstance().m_SiteMap.keySet().toArray(CS);
		builder.setItems(CS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadParams(CS[which], false);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null).show();
	}

	/**
	 * Resets third-party state for a manual login: plain password, m_b3rdAppCall false, goto
	 * action 1 and meeting id 0. Because m_b3rdAppCall is cleared first, saveParamsToMgr in
	 * doLogin copies the fields.
	 */
	protected void clickLoginBtn() {
		m_strPasswordEncodeType = "Plain";
		iMeetingApp.getInstance().m_bReturnToLoginView = false;
		VPWebLoginMgr.getInstance().m_b3rdAppCall = false;
		VPLog.logI("");
		VPWebLoginMgr.getInstance().m_nGoToAction = 1;
		VPWebLoginMgr.getInstance().setMeetingID(0);
		Button button = (Button) m_BodyView.findViewById(R.id.buttonLogin);
		doLogin(false);
	}

	/**
	 * Does nothing while a login is running. It checks URL, user name and password in that order
	 * and shows a tip for the first empty one. Otherwise it saves the fields to the manager,
	 * enters the loading state and starts the login. A third-party login also passes the stored
	 * FinishURL.
	 */
	protected void doLogin(boolean bLoginByThirdParty) {
		VPLog.logI(" doLogin bLoginByThirdParty=%b", bLoginByThirdParty);
		if (!m_bLoginProcessing) {

			EditText etURL = (EditText) m_BodyView
					.findViewById(R.id.editTextURL);
			String strURL = etURL.getText().toString();
			EditText etUserName = (EditText) m_BodyView
					.findViewById(R.id.editTextUserName);
			String strUserName = etUserName.getText().toString();
			EditText etPassword = (EditText) m_BodyView
					.findViewById(R.id.editTextPassword);
			String strPassword = etPassword.getText().toString();
			Button button = (Button) m_BodyView.findViewById(R.id.buttonLogin);

			if (strURL.isEmpty()) {
				iMeetingApp.getInstance().showAppTips("登录网址不能为空");
			} else if (strUserName.isEmpty()) {
				iMeetingApp.getInstance().showAppTips("用户名不能为空");
			} else if (strPassword.isEmpty()) {
				iMeetingApp.getInstance().showAppTips("密码不能为空");
			} else {
				saveParamsToMgr();
				iMeetingApp.getInstance().hideSoftInput(this);
				loginStarted("正在获取课堂列表，请稍候");
				String strFinishScheme = "";
				if (bLoginByThirdParty) {
					strFinishScheme = getprestring("Pelbezo.Run.FinishURL");
				}
				VPWebLoginMgr.getInstance().setLoginParam(strURL, strUserName,
						strPassword, m_strPasswordEncodeType, strFinishScheme);
				VPWebLoginMgr.getInstance().startLogin();
			}
		}
	}

	/**
	 * Reads the Run.* preferences. A missing encode type counts as "Plain". "VP", in any letter
	 * case, is decoded with KeyGen, and a decode failure leaves an empty URL. Any other type is
	 * passed on unchanged. Unlike doLogin it does not call loginStarted, so m_bLoginProcessing is
	 * not set here; it only switches to the loading view.
	 */
	protected void doLoginByThirdParty() {
		VPLog.logI(" DoLogin");
		if (!m_bLoginProcessing) {
			iMeetingApp.getInstance().hideSoftInput(this);
			String strAppParamURL = getprestring("Pelbezo.Run.URLForRun");
			String strURLEncodeType = getprestring("Pelbezo.Run.URLEncodeType");
			String strFinishScheme = getprestring("Pelbezo.Run.FinishURL");
			if (strURLEncodeType == null) {
				strURLEncodeType = "Plain";
			}
			if (strURLEncodeType.compareToIgnoreCase("Plain") != 0) {
				if (strURLEncodeType.compareToIgnoreCase("VP") == 0) {
					try {
						KeyGen keygen = new KeyGen("KEYGEN_KEY_PLACEHOLDER");
						strAppParamURL = keygen.decodeStr(strAppParamURL);
					} catch (Exception e) {
						strAppParamURL = "";
					}
				}
			}
			VPWebLoginMgr.getInstance().setLoginParam(strAppParamURL,
					strURLEncodeType, strFinishScheme);
			VPWebLoginMgr.getInstance().startLogin();
			setViewPagerPostion(L_LOADVIEW);
		}
	}

	/**
	 * Meeting id -1 and the one-argument setLoginParam are what separate a direct join from the
	 * other start paths.
	 */
	protected void doDirectJoinMeeting(String strDirectJoinURL) {
		if (!m_bLoginProcessing) {
			loginStarted("正在获取课堂信息，请稍候");
			VPWebLoginMgr.getInstance().setMeetingID(-1);
			VPWebLoginMgr.getInstance().setLoginParam(strDirectJoinURL);
			VPWebLoginMgr.getInstance().startLogin();
		}
	}

	/**
	 * Copies the three fields into the manager's m_strLast* values unless the login came from a
	 * third-party call; saveParams later persists those values.
	 */
	public void saveParamsToMgr() {
		if (!VPWebLoginMgr.getInstance().m_b3rdAppCall) {
			EditText etURL = (EditText) m_BodyView
					.findViewById(R.id.editTextURL);
			VPWebLoginMgr.getInstance().m_strLastURL = etURL.getText()
					.toString();
			EditText etUserName = (EditText) m_BodyView
					.findViewById(R.id.editTextUserName);
			VPWebLoginMgr.getInstance().m_strLastUserName = etUserName.getText()
					.toString();
			EditText etPassword = (EditText) m_BodyView
					.findViewById(R.id.editTextPassword);
			VPWebLoginMgr.getInstance().m_strLastPassword = etPassword
					.getText().toString();
		}
	}

	/**
	 * Persists the last manual login. The URL and user name go to the crash handler, all three
	 * values go to the site list, and URL, user name and AutoLogin=true go to "LoginInfo". The
	 * password is not written to "LoginInfo"; loadParams finds it again through the site map.
	 */
	public void saveParams() {
		if (!VPWebLoginMgr.getInstance().m_b3rdAppCall) {
			String strURL = VPWebLoginMgr.getInstance().m_strLastURL;
			String strUserName = VPWebLoginMgr.getInstance().m_strLastUserName;
			String strPassword = VPWebLoginMgr.getInstance().m_strLastPassword;

			// 保存信息到Crash收集器中
			CrashHandler.getInstance().m_strWebURL = VPWebLoginMgr
					.getInstance().dealSiteDomain(strURL);
			CrashHandler.getInstance().m_strUserID = strUserName;

			iMeetingApp.getInstance().setSiteUserPass(strURL, strUserName,
					strPassword);
			iMeetingApp.getInstance().saveSiteList(this);
			SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = user.edit();
			editor.putString("URL", strURL);
			editor.putString("UserName", strUserName);
			editor.putBoolean("AutoLogin", true);
			editor.commit();
		}
	}

	/**
	 * Reads only the first category returned by the set. A login category or a browsable view link
	 * fills the Login.* preferences; a run category fills Run.*. Both call startVP and return
	 * true. A launcher start may reopen a running meeting screen, and every other case loads SD
	 * card login info; these return false.
	 */
	@SuppressWarnings("deprecation")
	private boolean loadIntent(Intent intent) {
		VPLog.logI(" intent=%s", intent.toString());
		final Set<String> Category = intent.getCategories();
		String strCat = "";
		if (Category != null) {
			if (Category.size() != 0) {
				strCat = Category.iterator().next();
			}
		}
		if (strCat == null) {
			return false;
		}
		// Stored for every intent, so it becomes null when the extra is absent.
		VPWebLoginMgr.getInstance().m_str3rdRunFrom = intent.getStringExtra("Pelbezo.Run.RunFrom");
		boolean bWithIntentParam = false;
		boolean bWithURLParam = false;
		if (strCat.equalsIgnoreCase("android.intent.category.PELBEZO.LOGIN")) {
			bWithIntentParam = true;
		}
		VPLog.logI(" bWithIntentParam=%b", bWithIntentParam);
		if (strCat.isEmpty()
				|| strCat.equalsIgnoreCase("android.intent.category.BROWSABLE")) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					bWithURLParam = true;
					VPLog.logI(" bWithURLParam=%b uri=%s://%s", bWithURLParam,
							uri.getScheme(), uri.getHost());
				}
			}
		}
		VPLog.logI(" bWithURLParam=%b", bWithURLParam);
		// The two flags cannot both be true, since each needs a different value of strCat, so only
		// one of the two blocks below fills the values.
		if (bWithIntentParam || bWithURLParam) {
			String strURL = "";
			String strUserName = "";
			String strPassword = "";
			String strPasswordEncodeType = "";
			String strMeetingID = "";
			String strFinishScheme = "";
			if (bWithIntentParam) {
				// Missing extras stay null, and setpre then removes their keys. For example, a
				// login intent with no encode type makes startVP treat the password as typed by
				// the user, with m_b3rdAppCall false.
				strURL = intent.getStringExtra("Pelbezo.Login.URL");
				strUserName = intent.getStringExtra("Pelbezo.Login.UserName");
				strPasswordEncodeType = intent
						.getStringExtra("Pelbezo.Login.PasswordEncodeType");
				strPassword = intent.getStringExtra("Pelbezo.Login.Password");
				strMeetingID = intent.getStringExtra("Pelbezo.Login.MeetingID");
				strFinishScheme = intent.getStringExtra("Pelbezo.Run.FinishURL");
				if (strFinishScheme == null) {
					strFinishScheme = "";
				}
			}
			if (bWithURLParam) {
				Uri uri = intent.getData();
				if (uri != null) {
					strURL = uri.getQueryParameter("URL");
					strUserName = uri.getQueryParameter("UserName");
					strPasswordEncodeType = uri
							.getQueryParameter("PasswordEncodeType");
					strPassword = uri.getQueryParameter("Password");
					strMeetingID = uri.getQueryParameter("MeetingID");
					if (strUserName == null) {
						strUserName = "";
					}
					// A link without PasswordEncodeType stores "" rather than removing the key.
					// startVP then sees a non-null type and marks the login as a third-party call
					// with encode type "".
					if (strPasswordEncodeType == null) {
						strPasswordEncodeType = "";
					}
					if (strPassword == null) {
						strPassword = "";
					}
					if (strMeetingID == null) {
						strMeetingID = "";
					}
					strFinishScheme = uri.getQueryParameter("FinishURL");
					if (strFinishScheme == null) {
						strFinishScheme = "";
					}
				}
			}

			setpre("Pelbezo.Login.URL", strURL);
			setpre("Pelbezo.Login.UserName", strUserName);
			setpre("Pelbezo.Login.PasswordEncodeType", strPasswordEncodeType);
			setpre("Pelbezo.Login.Password", strPassword);
			setpre("Pelbezo.Login.MeetingID", strMeetingID);
			setpre("Pelbezo.Run.FinishURL", strFinishScheme);

			// Clearing the Run.* keys makes startVP take its form-filling branch, because
			// URLForRun reads back as null and is mapped to empty.
			setpre("Pelbezo.Run.URLForRun", null);
			setpre("Pelbezo.Run.URLEncodeType", null);
			startVP();
			return true;
		} else {
			if (strCat
					.equalsIgnoreCase("android.intent.category.PELBEZO.RUN")) {
				String strAppParamURL = intent
						.getStringExtra("Pelbezo.Run.URLForRun");
				String strPasswordEncodeType = intent
						.getStringExtra("Pelbezo.Run.URLEncodeType");
				String strFinishScheme = intent
						.getStringExtra("Pelbezo.Run.FinishURL");
				if (strAppParamURL == null) {
					strAppParamURL = "";
				}
				if (strPasswordEncodeType == null) {
					strPasswordEncodeType = "";
				}
				if (strFinishScheme == null) {
					strFinishScheme = "";
				}
				VPLog.logI(
						"strAppParamURL = %s,strPasswordEncodeType =%s ,strFinishScheme = %s",
						strAppParamURL, strPasswordEncodeType, strFinishScheme);
				// A run intent without URLForRun stores "", so startVP finds it empty, takes the
				// form branch with cleared Login.* values and does not log in.
				setpre("Pelbezo.Run.URLForRun", strAppParamURL);
				setpre("Pelbezo.Run.URLEncodeType", strPasswordEncodeType);
				setpre("Pelbezo.Run.FinishURL", strFinishScheme);

				// 清理登录项
				setpre("Pelbezo.Login.URL", null);
				setpre("Pelbezo.Login.UserName", null);
				setpre("Pelbezo.Login.PasswordEncodeType", null);
				setpre("Pelbezo.Login.Password", null);
				setpre("Pelbezo.Login.MeetingID", null);

				startVP();
				return true;
			} else {
				// 当点击应用图标的时候，
				if (strCat
						.equalsIgnoreCase("android.intent.category.LAUNCHER")) {
					// On a launcher tap during a meeting that has a main activity, the matching
					// screen is reopened. Pads choose by role 4; phones choose assistant, role 4
					// or default; player mode opens the phone or HD player.
					VPWebLoginMgr.getInstance().setMeetingID(0);
					if (iMeetingApp.getInstance().getIsInMeeting()) {
						if (iMeetingApp.getInstance().getIMainActivity() != null) {
							if (!iMeetingApp.getInstance().isWrfPlayerMode()) {
								if (VPUtils.isPadDevice()) {
									if (MeetingMgr.myRole() == 4) {
										final Intent intent2 = new Intent();
										intent2.setClass(this,
												MainActivityTeacherHD.class);
										startActivity(intent2);
									} else {
										final Intent intent2 = new Intent();
										intent2.setClass(this,
												MainActivityHD.class);
										startActivity(intent2);
									}
								} else {
									if (iMeetingApp.getInstance()
											.isAssistantMode()) {
										final Intent intent2 = new Intent();
										intent2.setClass(this,
												AssistantActivity.class);
										startActivity(intent2);
									} else if (MeetingMgr.myRole() == 4) {
										final Intent intent2 = new Intent();
										intent2.setClass(this,
												MainActivityTeacher.class);
										startActivity(intent2);
									} else {
										final Intent intent2 = new Intent();
										intent2.setClass(this,
												MainActivity.class);
										startActivity(intent2);
									}
								}
							} else {
								final Intent intent2 = new Intent();
								if (!VPUtils.isPadDevice()) {
									intent2.setClass(this,
											WrfPlayerMainActivity.class);
								} else {
									intent2.setClass(this,
											WrfPlayerMainActivityHD.class);
								}
								startActivity(intent2);
							}
						}
					} else {
						MeetingMgr.getInstance().loadLoginInfoFromSDFile();
						WrfPlayerCtrlMgr.getInstance()
								.loadWrfLoginInfoFromSDFile();
					}
				} else {
					MeetingMgr.getInstance().loadLoginInfoFromSDFile();
					WrfPlayerCtrlMgr.getInstance().loadWrfLoginInfoFromSDFile();
				}
			}

		}
		return false;
	}

	/**
	 * Reads back the preferences loadIntent just wrote. Both branches clear the invalid-call flag,
	 * ask to return to the login view, exit the meeting and player managers and call
	 * finishAll(this). A non-empty URLForRun leads to doLoginByThirdParty. Otherwise the form is
	 * filled and doLogin(true) runs when URL, user name and password are all present.
	 */
	private void startVP() {
		String strURL = getprestring("Pelbezo.Login.URL");
		String strUserName = getprestring("Pelbezo.Login.UserName");
		String strPasswordEncodeType = getprestring("Pelbezo.Login.PasswordEncodeType");
		String strPassword = getprestring("Pelbezo.Login.Password");
		String strMeetingID = getprestring("Pelbezo.Login.MeetingID");
		String strAppParamURL = getprestring("Pelbezo.Run.URLForRun");
		String strURLEncodeType = getprestring("Pelbezo.Run.URLEncodeType");
		String strFinishScheme = getprestring("Pelbezo.Run.FinishURL");
		if (strURL == null) {
			strURL = "";
		}
		if (strUserName == null) {
			strUserName = "";
		}
		if (strPassword == null) {
			strPassword = "";
		}
		if (strAppParamURL == null) {
			strAppParamURL = "";
		}
		if (!strAppParamURL.isEmpty()) {
			VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall = false;
			iMeetingApp.getInstance().m_bReturnToLoginView = true;
			// m_b3rdAppCall is false while the exits and finishAll run and becomes true only
			// afterwards.
			VPWebLoginMgr.getInstance().m_b3rdAppCall = false;
			MeetingMgr.getInstance().doExit();
			WrfPlayerCtrlMgr.getInstance().doExit();
			finishAll(this);
			VPWebLoginMgr.getInstance().m_b3rdAppCall = true;
			VPWebLoginMgr.getInstance().m_nGoToAction = 1;
			doLoginByThirdParty();
		} else {
			VPWebLoginMgr.getInstance().m_bInvalid3rdAppCall = false;
			iMeetingApp.getInstance().m_bReturnToLoginView = true;
			VPWebLoginMgr.getInstance().m_b3rdAppCall = false;
			MeetingMgr.getInstance().doExit();
			WrfPlayerCtrlMgr.getInstance().doExit();
			finishAll(this);

			int nMeetingID = 0;
			if (strMeetingID != null) {
				try {
					// A meeting id that atouid rejects with NumberFormatException falls back to 0,
					// which is also used when the key is absent.
					nMeetingID = VPUtils.atouid(strMeetingID);
				} catch (NumberFormatException e) {
					nMeetingID = 0;
					e.printStackTrace();
				}
			}
			VPWebLoginMgr.getInstance().setMeetingID(nMeetingID);
			EditText etURL = (EditText) m_BodyView
					.findViewById(R.id.editTextURL);
			etURL.setText(strURL);
			EditText etUserName = (EditText) m_BodyView
					.findViewById(R.id.editTextUserName);
			// The user name is set before the password because the user name watcher empties the
			// password field.
			etUserName.setText(strUserName);
			EditText etPassword = (EditText) m_BodyView
					.findViewById(R.id.editTextPassword);
			etPassword.setText(strPassword);
			// This runs after the password setText, whose watcher sets "Plain", so an encode type
			// from the intent is kept. A null type means credentials the user typed; any other
			// value, including "", marks a third-party call.
			if (strPasswordEncodeType == null)// 使用用户输入的凭证
			{
				m_strPasswordEncodeType = "Plain";
				VPWebLoginMgr.getInstance().m_b3rdAppCall = false;
			} else {// 使用其他软件传入的Url加密
				m_strPasswordEncodeType = strPasswordEncodeType;
				VPWebLoginMgr.getInstance().m_b3rdAppCall = true;
			}
			VPWebLoginMgr.getInstance().m_nGoToAction = 1;
			if (!strURL.isEmpty() && !strUserName.isEmpty()
					&& !strPassword.isEmpty()) {
				doLogin(true);
			}
		}
	}

	/**
	 * With a null URL it reads the saved URL and user name from "LoginInfo" and computes
	 * m_bAutoLogin. With a given URL, m_bAutoLogin keeps its earlier value. Either way the site
	 * map supplies the canonical URL and the password. Example: saved "x" and "u" with AutoLogin
	 * true, and site x holding u with password p, fill x, u and p, then log in if the manager's
	 * m_isLoad is true.
	 */
	private void loadParams(String URL, boolean bCanAutoJoin) {
		VPLog.logI("loadParams bCanAutoJoin=%b", bCanAutoJoin);
		String strURL = "";
		String strUserName = "";
		String strPassword = "";
		if (URL == null) {
			SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			strURL = user.getString("URL", "");
			strUserName = user.getString("UserName", "");
			strPassword = "";

			m_bAutoLogin = user.getBoolean("AutoLogin", false) && bCanAutoJoin
					&& !VPWebLoginMgr.getInstance().m_b3rdAppCall;
		} else {
			strURL = URL;
		}

		iMeetingApp.SiteInfo SI = iMeetingApp.getInstance().m_SiteMap
				.get(strURL);
		if (SI == null) {
			// A URL missing from the site map also drops the user name read from "LoginInfo", so
			// the form shows the URL alone.
			strUserName = "";
			strPassword = "";
		}
		if (SI != null) {
			strURL = SI.m_SiteURL;
			// 当点击快捷登录是默认选择匹配登陆网址的最近使用的帐号
			if (URL != null) {
				strUserName = "";
				strPassword = "";
				if (SI.m_UserNamePasswordMap.size() >= 1) {

					iMeetingApp.SiteInfo.UserInfo UI = SI.m_UserNamePasswordMap
							.values().iterator().next();
					strUserName = UI.m_UserName;
				}
			}
			iMeetingApp.SiteInfo.UserInfo UI = SI.m_UserNamePasswordMap
					.get(strUserName);
			if (UI != null) {
				strPassword = UI.m_Password;
			}
		}

		EditText etURL = (EditText) m_BodyView.findViewById(R.id.editTextURL);
		etURL.setText(strURL);
		EditText etUserName = (EditText) m_BodyView
				.findViewById(R.id.editTextUserName);
		etUserName.setText(strUserName);
		EditText etPassword = (EditText) m_BodyView
				.findViewById(R.id.editTextPassword);
		// The password is masked before its text is set, so a stored password is never shown in
		// plain text when loaded.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setText(strPassword);
		VPWebLoginMgr loginMgr = VPWebLoginMgr.getInstance();
		// m_isLoad is cleared before the click, so this auto-login fires once until other code
		// sets the flag again.
		if (m_bAutoLogin && (loginMgr != null && loginMgr.m_isLoad == true)) {
			loginMgr.m_isLoad = false;
			clickLoginBtn();
		}

	}

	/**
	 * Shows a tip saying it logs in automatically, then repeats the manual login path with
	 * whatever the three fields hold now.
	 */
	public void onLoginInfoExpired() {
		VPLog.logI("Start");
		iMeetingApp.getInstance().showAppTips("自动登录");
		clickLoginBtn();
		VPLog.logI("Done");
	}

	/**
	 * Hiding the splash also clears the app-wide m_bLaunchViewShow flag, so gotoListActivity stops
	 * delaying; showing it leaves the flag unchanged. Both calls do nothing before initalLoginUI
	 * sets the two layouts.
	 */
	public void onShowLaunchView(boolean show) {
		if (m_LaunchLayout != null && m_LoginLayout != null) {
			if (show) {

				m_LoginLayout.setVisibility(View.GONE);
				m_LaunchLayout.setVisibility(View.VISIBLE);
			} else {
				m_LoginLayout.setVisibility(View.VISIBLE);
				m_LaunchLayout.setVisibility(View.GONE);
				iMeetingApp.getInstance().m_bLaunchViewShow = false;
			}
		}
	}

	/**
	 * If the splash is still flagged and less than 1000 ms have passed since initalLoginUI, the
	 * class list opens after a full extra second rather than the rest of it. Example: a result at
	 * 400 ms waits 1000 ms more. The class list gets MeetingID when it is non-zero, m_bBackToLogin
	 * is set for onResume, and HasGoToNext is recorded. A second later the Wxb edition shows the
	 * form again and the splash is hidden.
	 */
	public void gotoListActivity() {
		int nDelay = 0;
		if (iMeetingApp.getInstance().m_bLaunchViewShow && VPUtils.timeGetTime() - m_LauncherTickcount < 1000) {
			nDelay = 1000;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final Intent intent = new Intent();
				if (VPWebLoginMgr.getInstance().getMeetingID() != 0) {
					intent.putExtra("MeetingID",
							VPWebLoginMgr.getInstance().getMeetingID());
				}
				if (VPUtils.isPadDevice()) {
					intent.setClass(LoginActivity.this, ClassListActivityHD.class);
				} else {
					intent.setClass(LoginActivity.this, ClassListActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
				if (VPWebLoginMgr.getInstance() != null) {
					VPWebLoginMgr.getInstance().m_bBackToLogin = true;
				}
				m_activityReturnState = ActivityReturnState.HasGoToNext;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (VPUtils.isWxbAppEdition()) {
							setViewPagerPostion(L_BODYVIEW);
						}
						// Needs m_LaunchLayout, which initalLoginUI sets; this is the step that
						// removes the splash after an auto-login.
						if(m_LaunchLayout.getVisibility() == View.VISIBLE){
							onShowLaunchView(false);
						}		
					}
				}, 1000);		
			}
		}, nDelay);

	}

	/**
	 * Needs the manager's m_IniFile and otherwise shows a failure tip and stops. It marks the app
	 * as in a meeting in player mode, takes the title from the "Title" key of section "WRFPlay",
	 * defaulting to empty, opens the phone or HD player and records HasGoToNext.
	 */
	public void gotoWRFPlay() {

		if (VPWebLoginMgr.getInstance().m_IniFile == null) {
			iMeetingApp.getInstance().showAppTips("进入点播失败!");
			return;
		}
		GlobalSetting.getInstance().myInit();
		iMeetingApp.getInstance().setIsInMeeting(true);
		iMeetingApp.getInstance().setClientWorkMode(
				iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER);
		final String strTitle = VPWebLoginMgr
				.getInstance()
				.m_IniFile
				.getValue("WRFPlay", "Title", "");
		GlobalSetting.getInstance().m_strMeetingName = strTitle;

		final Intent intent2 = new Intent();
		if (!VPUtils.isPadDevice()) {
			intent2.setClass(this, WrfPlayerMainActivity.class);
		} else {
			intent2.setClass(this, WrfPlayerMainActivityHD.class);
		}
		startActivity(intent2);
		overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
		m_activityReturnState = ActivityReturnState.HasGoToNext;
	}

	/**
	 * Same player setup as gotoWRFPlay, but it loads the test login from the SD card and passes
	 * its media file as TestWrfUrl; it does not record HasGoToNext.
	 */
	public void clickDebugWRFLoginBtn() {
		GlobalSetting.getInstance().myInit();
		iMeetingApp.getInstance().setIsInMeeting(true);
		iMeetingApp.getInstance().setClientWorkMode(
				iMeetingApp.ENUM_CLIENT_WORK_MODE.CWM_WREPLAYER);
		WrfPlayerCtrlMgr.getInstance().loadWrfLoginInfoFromSDFile();
		GlobalSetting.getInstance().m_strMeetingName = "测试点播课堂";
		final Intent intent2 = new Intent();
		intent2.putExtra("TestWrfUrl",
				WrfPlayerCtrlMgr.getInstance().m_strTestMediaFile);
		if (!VPUtils.isPadDevice()) {
			intent2.setClass(this, WrfPlayerMainActivity.class);
		} else {
			intent2.setClass(this, WrfPlayerMainActivityHD.class);
		}
		startActivity(intent2);
		overridePendingTransition(R.anim.vp_fade_out, R.anim.vp_fade_in);
	}

	/**
	 * The action bar is created lazily here because a login from loadIntent in onCreate can reach
	 * this method before initalLoginUI builds it.
	 */
	public void loginStarted(String strPromptText) {
		m_bLoginProcessing = true;
		if (m_actionbar == null) {
			m_actionbar = new CustomActionbar(this, null,
					R.id.actionBarContainer, 1, "用户登录");
			m_actionbar.setActionbar(1);
		}
		m_actionbar.setText("用户登录");
		setViewPagerPostion(L_LOADVIEW);

	}

	/**
	 * Re-enables the login button even if all fields are empty, because the watchers only re-check
	 * on a text change. It clears the processing flag so a new login can start.
	 */
	public void loginFinished() {
		Button btnLogin = (Button) m_BodyView.findViewById(R.id.buttonLogin);
		btnLogin.setEnabled(true);
		m_bLoginProcessing = false;
		if (m_LoginWaitingDialog != null) {
			m_LoginWaitingDialog.dismiss();
		}

	}

	/**
	 * The menu is cleared and rebuilt each time it opens; the two debug items appear only when
	 * GlobalSetting reports the matching debug login files. Item ids here must match the cases in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		if (GlobalSetting.getInstance().m_bHasLoginDotTXTFile) {
			menu.add(1, 103, 1, "调试登录");
		}
		if (GlobalSetting.getInstance().m_bHasWrfLoginDotTXTFile) {
			menu.add(1, 106, 2, "WRF调试");
		}
		menu.add(1, 102, 3, "清理APP缓存");
		menu.add(1, 101, 4, "版本信息");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean blReturn = true;
		final int menuId = item.getItemId();

		// The version item returns true at once; every other id, handled or not, returns whatever
		// the superclass returns.
		switch (menuId) {
		case 103:
			MeetingMgr.getInstance().loadLoginInfoFromSDFile();
			clickDebugLoginBtn();
			break;

		case 106:
			WrfPlayerCtrlMgr.getInstance().loadWrfLoginInfoFromSDFile();
			clickDebugWRFLoginBtn();
			break;

		case 102: {
			int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
			// Example: when cleanAllTmpFiles reports 3, the tip says 3 temporary files were
			// deleted.
			String strText = String.format("已删除了%d个临时文件", nDeleteCount);
			iMeetingApp.getInstance().showAppTips(strText);
		}
			break;
		case 101:
			String strVersionInfoText = String.format("当前无限宝版本%s(%s)",
					VPUtils.getAppVersionName(this),
					VPUtils.getAppVersionCode(this));
			new AlertDialog.Builder(LoginActivity.this)
					.setTitle("版本信息")
					.setMessage(strVersionInfoText)
					.setPositiveButton("确定", null).show();
			return blReturn;

		case 104:
			clickTestFunc();
			break;
		default:
			break;
		}
		blReturn = super.onOptionsItemSelected(item);
		return blReturn;
	}

	/**
	 * Starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above
	 * an existing instance of the launch target.
	 */
	private void clickTestFunc() {
        Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back outside a third-party call forces the app to exit and returns false without the
		// default handling. During a third-party call it goes back to the calling app, then lets
		// the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!VPWebLoginMgr.getInstance().m_b3rdAppCall) {
				iMeetingApp.getInstance().forceExit();
				return false;
			} else {
				iMeetingApp.getInstance().goto3rdApp(this);
				VPLog.logI("onKeyDown KEYCODE_BACK m_b3rdAppCall so do default");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		VPLog.logI(" intent=%s", intent.toString());
		// The result is ignored, so a new intent can start a login through startVP but does not
		// refill the form from "LoginInfo" the way onCreate does.
		loadIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Neither override calls super, so the framework's automatic saving and restoring of view
	 * state, such as field text, does not take place.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Reads every declared field of Build by reflection into a TreeMap, so the entries come out
	 * sorted by name. Arrays of objects are joined as "Array [ a ; b ; ]". A field whose read
	 * fails, whose value is null or whose value is a primitive array throws inside the try, is
	 * logged as a warning and skipped.
	 */
	public void LogDeviceInfo() {
		Map<String, String> Infos = new TreeMap<String, String>();
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object objValue = field.get(null);
				if (objValue.getClass().isArray()) {
					objValue = (Object[]) objValue;
					Object[] objArray = (Object[]) objValue;
					String strResult = new String("Array [ ");
					for (Object objValueOne : objArray) {
						strResult += objValueOne.toString();
						strResult += " ; ";
					}
					strResult += "]";
					Infos.put(field.getName(), strResult);
				} else {
					Infos.put(field.getName(), objValue.toString());
				}
			} catch (Exception e) {
				VPLog.logW("an error occured when collect crash info %s", e);
			}
		}

		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (Map.Entry<String, String> entry : Infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			i++;
			// Every fifth entry ends with a newline and the rest with "; ", so the log shows five
			// entries per line.
			if (i % 5 == 0) {
				sb.append(key + "=" + value + "\n");
			} else {
				sb.append(key + "=" + value + "; ");
			}
		}
		VPLog.logI("%s", sb.toString());

	}
}
