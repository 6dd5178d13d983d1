/*
 * Runs the login screen. It fills the URL, user name and password fields from saved site records
 * or from an external launch request, checks them, and hands them to the MeetingListLoader
 * singleton, which runs the login with this activity as its receiver. Empty fields show grey
 * prompt text, focus listeners swap that text in and out, and every check treats a field holding
 * its prompt as empty. An external request stores its parameters in activity preferences, sets an
 * isKillService flag, starts ReStartService and kills its own process; the next onCreate sees the
 * flag and replays the stored login. A zxing camera scanner shares the screen, stays hidden until
 * StartQRScan, and its decoded codes either join a meeting directly or prefill the site fields.
 */
package pelbezo.imeeting.meetinglistlogin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.ReStartService;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.upgrade.UpgradeMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.CrashHandler;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

import zxing.camera.CameraManager;
import zxing.decoding.CaptureActivityHandler;
import zxing.decoding.InactivityTimer;
import zxing.view.ViewfinderView;

/**
 * Implements SurfaceHolder.Callback so that the preview surface's lifecycle opens and closes the
 * camera driver.
 */
public class LoginActivity extends BaseActivity implements SurfaceHolder.Callback {
	private Context m_context = null;
	private ProgressDialog m_LoginWaitingDialog;
	/**
	 * Sent with the password in SetLoginParam. It starts empty, becomes "Plain" on any password
	 * change, and is taken from the stored request when LoginImeetting replays an external login.
	 */
	private String m_strPasswordEncodeType = "";
	/**
	 * Is 0 for a manual login, -1 for a QR direct join, or a parsed ID from an external request.
	 * GotoListActivity forwards it whenever it is non-zero.
	 */
	private int m_MeetingID;
	/**
	 * True when a replayed login's encode type is anything but "Plain". SaveParams then only
	 * blanks the password field instead of storing the site credentials.
	 */
	private boolean m_b3rdAppCall = false;
	/**
	 * Set by LoginStarted and cleared by LoginFinished. While it is set, DoLogin and
	 * DoDirectJoinMeeting do nothing, so repeated taps cannot start a second login.
	 */
	protected boolean m_bLoginProcessing = false;
	protected int m_HTTPResult;
	/**
	 * Grey is used for prompt text and blue for real input. Several checks tell the two apart only
	 * by text, not by colour.
	 */
	private final int m_PromotColor = Color.rgb(0x88, 0x88, 0x88);
	private final int m_NormalColor = Color.rgb(49, 161, 226);
	/**
	 * The same prompt texts also appear as literals in the focus listeners, DoLogin, LoadParams
	 * and LoginImeetting. All copies must match, because a field holding its prompt counts as
	 * empty.
	 */
	private final String m_strURLPrompt = "请输入登录网址，如xx.school.example";
	private final String m_strUserNamePrompt = "请输入用户名";
	private final String m_strPasswordPrompt = "请输入密码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.logI("Start");
		CrashHandler.getInstance().init(this);
		m_context = this;
		VPLog.logI(VPUtils.getAppVersionString(this));

		iMeetingApp.getInstance().loadVersionInfo(this);
		iMeetingApp.getInstance().m_pLoginActivity = this;
		setContentView(R.layout.login_qrscan);

		iMeetingApp.getInstance().loadVersionInfo(this);
		iMeetingApp.getInstance().loadSiteList(this);
		VPUtils.setContext(this);

		// Both buttons share one listener that dispatches on the view id.
		SetClickListen(R.id.buttonLogin);

		SetClickListen(R.id.buttonQRScan);

		// LoadParams runs inside this call and shows the last saved login before LoadIntent looks
		// at any external request.
		InitalLoginUI();

		LoadIntent(getIntent());

		// zxing
		CameraManager.init(getApplication());
		// The preview SurfaceView starts GONE, so its surface is not created and the camera is not
		// opened until StartQRScan shows it.
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setVisibility(android.view.View.GONE);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.setVisibility(android.view.View.GONE);
		m_bQRScaning = false;

		VPLog.logI("Done");
		// The flag is true only when a previous LoadIntent stored an external login and then
		// killed the process. It is cleared before the replay, and the stored parameters are
		// removed right after LoginImeetting reads them, so they are used at most once.
		if (getpreboolean("isKillService")) {
			// 停止守护服务
			stopService(new Intent(m_context, ReStartService.class));
			setpre("isKillService", false);
			LoginImeetting();
			setpre("Pelbezo.Login.URL", null);
			setpre("Pelbezo.Login.UserName", null);
			setpre("Pelbezo.Login.PasswordEncodeType", null);
			setpre("Pelbezo.Login.Password", null);
			setpre("Pelbezo.Login.MeetingID", null);

		}
	}

	// 存储变量
	public void setpre(String key, boolean key_v) {
		// getPreferences(0) is this activity's private preference file, separate from the
		// "LoginInfo" file used by SaveParams and LoadParams. commit writes synchronously before
		// returning.
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, key_v);
		editor.commit();
	}

	// 存储变量
	public void setpre(String key, String key_v) {
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		// Passing null for the value removes the key, so getprestring returns null for it
		// afterwards.
		editor.putString(key, key_v);
		editor.commit();
	}

	// 读取变量
	private boolean getpreboolean(String key) {
		SharedPreferences mySharePreferences = this.getPreferences(0);
		// A key never written reads as false, which means no replay is pending.
		return mySharePreferences.getBoolean(key, false);
	}

	// 读取变量
	private String getprestring(String key) {
		// A missing or removed key reads as null, and LoginImeetting maps that to an empty string.
		return getPreferences(0).getString(key, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VPLog.logI(" Resume");
		// Registers again on every resume, so loader callbacks reach this screen after the user
		// returns from other screens.
		iMeetingApp.getInstance().m_pActiveActivity = this;
		MeetingListLoader.getInstance().SetReceiver(this);

		// 复位登录按钮
		Button btn = (Button) findViewById(R.id.buttonLogin);
		// Undoes the disable done by LoginStarted, in case a login ended while the screen was
		// away.
		btn.setEnabled(true);

		// 显示上次的错误信息
		if (!MeetingMgr.getInstance().m_LoginResultString.isEmpty()) {
			String strErr = MeetingMgr.getInstance().m_LoginResultString;
			MeetingMgr.getInstance().m_LoginResultString = "";
			iMeetingApp.getInstance().dialogBox(strErr, "登录失败");
		}

		// zxing
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and character set are what initCamera passes on when it builds the
		// CaptureActivityHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes suppress it.
		// Vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Does nothing when playBeep is false or a player already exists, so repeated resumes
		// reuse one MediaPlayer.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		VPLog.logI(" Pause");
		iMeetingApp.getInstance().m_pActiveActivity = null;
	}

	@Override
	protected void onDestroy() {
		// Frees the beep player made in initBeepSound.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void InitalLoginUI() {
		MeetingListLoader.getInstance().SetUIThread();
		UpgradeMgr.getInstance().SetUIThread();

		MeetingListLoader.getInstance().SetReceiver(this);
		m_bLoginProcessing = false;
		// With null, LoadParams reads the last URL and user name from "LoginInfo" and looks up
		// that user's password in the site map.
		LoadParams(null);

		final EditText UserNameEdit = (EditText) findViewById(R.id.editTextUserName);
		UserNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the user name puts the password field back to its visible prompt, so
				// a password filled in for one user is never sent with another name. Setting the
				// prompt also fires the password watcher, which forces the encode type to "Plain".
				EditText PwdEdit = (EditText) findViewById(R.id.editTextPassword);
				PwdEdit.setTextColor(m_PromotColor);
				PwdEdit.setText("请输入密码");
				PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT); // 显示明文
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		UserNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus the prompt is removed and the colour turns blue. On losing focus an
				// empty field gets its grey prompt back.
				if (hasFocus) {
					if (UserNameEdit.getText().toString()
							.compareTo("请输入用户名") == 0) {
						UserNameEdit.setText("");
					}
					UserNameEdit.setTextColor(m_NormalColor);
				} else {
					if (UserNameEdit.getText().toString().isEmpty()) {
						UserNameEdit.setTextColor(m_PromotColor);
						UserNameEdit.setText("请输入用户名");
					} else {
						UserNameEdit.setTextColor(m_NormalColor);
					}
				}
			}
		});

		final EditText PwdEdit = (EditText) findViewById(R.id.editTextPassword);
		PwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change, including setText calls from code. Code that needs
				// another encode type, as LoginImeetting does, must assign it after setting the
				// text.
				m_strPasswordEncodeType = "Plain";
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		PwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				// The field is masked while focused or holding real text, and unmasked while it
				// shows the prompt so the prompt stays readable.
				if (hasFocus) {
					if (PwdEdit.getText().toString().compareTo("请输入密码") == 0) {
						PwdEdit.setText("");
					}
					PwdEdit.setTextColor(m_NormalColor);
					PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 显示暗文
				} else {
					if (PwdEdit.getText().toString().isEmpty()) {
						PwdEdit.setTextColor(m_PromotColor);
						PwdEdit.setText("请输入密码");
						PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT); // 显示明文
					} else {
						PwdEdit.setTextColor(m_NormalColor);
						PwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 显示暗文
					}
				}
			}
		});

		PwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bHandled = false;
				// Only the Done action logs in, after hiding the keyboard. Returning false for
				// other actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ClickLoginBtn();
					bHandled = true;
				}
				return bHandled;
			}
		});

		final EditText URLEdit = (EditText) findViewById(R.id.editTextURL);
		URLEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				// Same prompt handling as the user name field, using the URL prompt text.
				if (hasFocus) {
					if (URLEdit.getText().toString()
							.compareTo("请输入登录网址，如xx.school.example") == 0) {
						URLEdit.setText("");
					}
					URLEdit.setTextColor(m_NormalColor);
				} else {
					if (URLEdit.getText().toString().isEmpty()) {
						URLEdit.setTextColor(m_PromotColor);
						URLEdit.setText("请输入登录网址，如xx.school.example");
					} else {
						URLEdit.setTextColor(m_NormalColor);
					}
				}
			}
		});
	}

	public void SetClickListen(int id) {
		Button btn = (Button) findViewById(id);
		btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.buttonLogin:
					ClickLoginBtn();
					break;
				case R.id.buttonQRScan:
					StartQRScan();
					break;
				default:
					break;
				}
			}
		});
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Code area

	protected void ClickDebugLoginBtn() {
		Intent intent = new Intent();
		intent.putExtra("LoginMode", "Login.txt");
		// The activity class comes from MeetingListActivity.GetMeetingActivityClass, chosen by
		// whether MeetingMgr.myRole() equals 4. The "Login.txt" extra names the login mode.
		intent.setClass(this, MeetingListActivity.GetMeetingActivityClass(MeetingMgr.myRole() == 4));
		startActivity(intent);
	}

	protected void ClickHistoryURLBtn()
	{
		Set<String> CS = iMeetingApp.getInstance().m_SiteMap.keySet(); // 取站点列表

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("选择站点");
		builder.setIcon(android.R.drawable.ic_dialog_info);

		// The site map keys are copied into an array so the dialog's click index maps back to a
		// key. The list order follows the map's key iteration.
		final String[] CS1 = new String[iMeetingApp.getInstance().m_SiteMap
				.size()];
		iMeetingApp.getInstance().m_SiteMap.keySet().toArray(CS1);

		builder.setItems(CS1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Passing a key makes LoadParams fill in that site's first stored user and that
				// user's password.
				LoadParams(CS1[which]);
				dialog.dismiss(); // 关闭dialog
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	protected void ClickLoginBtn() {
		VPLog.logI("");
		// A manual login carries no preselected meeting, so GotoListActivity adds no MeetingID
		// extra.
		m_MeetingID = 0;
		DoLogin();
	}

	protected void DoLogin() {
		VPLog.logI(" DoLogin");

		if (m_bLoginProcessing == false) {
			// URL
			EditText etURL = (EditText) findViewById(R.id.editTextURL);
			String strURL = etURL.getText().toString();
			// UserName
			EditText etUserName = (EditText) findViewById(R.id.editTextUserName);
			String strUserName = etUserName.getText().toString();
			// Password
			EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
			String strPassword = etPassword.getText().toString();
			// Check

			if (strURL.isEmpty()
					|| strURL.compareTo("请输入登录网址，如xx.school.example") == 0) {
				Toast.makeText(getApplicationContext(), "登录网址不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (strUserName.isEmpty()
					|| strUserName.compareTo("请输入用户名") == 0) {
				Toast.makeText(getApplicationContext(), "用户名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (strPassword.isEmpty()
					|| strPassword.compareTo("请输入密码") == 0) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// LoginStarted sets the in-progress guard and shows a spinner that cannot be
				// cancelled. Both stay until LoginFinished runs.
				LoginStarted("正在获取课堂列表，请稍候");

				MeetingListLoader.getInstance().SetLoginParam(strURL,
						strUserName, strPassword, m_strPasswordEncodeType,
						m_MeetingID);
				MeetingListLoader.getInstance().StartLogin();
			}
		}
	}

	protected void DoDirectJoinMeeting(String strDirectJoinURL) {
		if (m_bLoginProcessing == false) {
			LoginStarted("正在获取课堂信息，请稍候");

			// -1 marks a direct join. Because it is non-zero, GotoListActivity would pass it on as
			// the MeetingID extra.
			m_MeetingID = -1;
			MeetingListLoader.getInstance().SetLoginParam(strDirectJoinURL);
			MeetingListLoader.getInstance().StartLogin();
		}
	}

	public void SaveParams() {
		// A replayed non-Plain login keeps nothing. It only blanks the password field.
		if (m_b3rdAppCall) {
			EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
			etPassword.setText("");
		} else {
			// URL
			EditText etURL = (EditText) findViewById(R.id.editTextURL);
			String strURL = etURL.getText().toString();
			// UserName
			EditText etUserName = (EditText) findViewById(R.id.editTextUserName);
			String strUserName = etUserName.getText().toString();
			// Pwd
			EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
			String strPassword = etPassword.getText().toString();

			// The crash handler gets the domain as normalised by DealSiteDomain, plus the user
			// name.
			CrashHandler.getInstance().m_strWebURL = MeetingListLoader
					.getInstance().DealSiteDomain(strURL);
			CrashHandler.getInstance().m_strUserID = strUserName;
			iMeetingApp.getInstance()
					.setSiteUserPass(strURL, strUserName, strPassword);
			iMeetingApp.getInstance().saveSiteList(this);

			// 单独存储上次登录用。
			SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			SharedPreferences.Editor ed = user.edit();
			ed.putString("URL", strURL);
			ed.putString("UserName", strUserName);
			ed.commit();
		}
	}

	private void LoadIntent(Intent intent) {
		// Only the first category is examined. An intent with no categories leaves strCat empty,
		// which the BROWSABLE branch accepts.
		Set<String> Category = intent.getCategories();
		String strCat = "";
		if (Category != null && Category.size() != 0)
			strCat = Category.iterator().next();

		if (strCat != null) {
			boolean bWithIntentParam = false;
			boolean bWithURLParam = false;
			if (strCat.equalsIgnoreCase("android.intent.category.PELBEZO.LOGIN")) {
				bWithIntentParam = true;
			}
			// An ACTION_VIEW intent with a data URI, either with no category or in the BROWSABLE
			// category, supplies its parameters as URI query fields.
			if (strCat.isEmpty()
					|| strCat.equalsIgnoreCase("android.intent.category.BROWSABLE")) {
				String action = intent.getAction();
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						bWithURLParam = true;
					}
				}
			}

			if (bWithIntentParam || bWithURLParam) {
				String strURL = "";
				String strUserName = "";
				String strPassword = "";
				String strPasswordEncodeType = "";
				String strMeetingID = "";

				// Extras that are absent come back as null.
				if (bWithIntentParam) {
					strURL = intent.getStringExtra("Pelbezo.Login.URL");
					strUserName = intent
							.getStringExtra("Pelbezo.Login.UserName");
					strPasswordEncodeType = intent
							.getStringExtra("Pelbezo.Login.PasswordEncodeType");
					strPassword = intent
							.getStringExtra("Pelbezo.Login.Password");
					strMeetingID = intent
							.getStringExtra("Pelbezo.Login.MeetingID");
				}
				// Missing query fields become empty strings, except the URL, which stays null. A
				// null URL is what skips the restart below.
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
						if (strPasswordEncodeType == null) {
							strPasswordEncodeType = "";
						}
						if (strPassword == null) {
							strPassword = "";
						}
						if (strMeetingID == null) {
							strMeetingID = "";
						}
					}
				}
				// The values are stored even when null. A null removes the key, and LoginImeetting
				// treats a removed key as empty.
				setpre("Pelbezo.Login.URL", strURL);
				setpre("Pelbezo.Login.UserName", strUserName);
				setpre("Pelbezo.Login.PasswordEncodeType", strPasswordEncodeType);
				setpre("Pelbezo.Login.Password", strPassword);
				setpre("Pelbezo.Login.MeetingID", strMeetingID);

				if (Category != null) {
					// Clears the intent's own category set, so the same intent will not match this
					// branch if it is examined again.
					intent.getCategories().clear();
				}
				// 重新登陆
				if (strURL == null) {
					setpre("isKillService", false);
				} else {
					setpre("isKillService", true);
					Toast.makeText(m_context, "正在启动无限宝，请稍等。。。。。。",
							Toast.LENGTH_SHORT).show();
					startService(new Intent(m_context, ReStartService.class));
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManager activityMgr = (ActivityManager) this
							.getSystemService(ACTIVITY_SERVICE);
					activityMgr.killBackgroundProcesses(this.getPackageName());

				}
			} else if (strCat
					.equalsIgnoreCase("android.intent.category.LAUNCHER")) {
				m_MeetingID = 0;
				if (iMeetingApp.getInstance().getIsInMeeting()) {
					if (iMeetingApp.getInstance().m_pMainActivity != null) {
						Intent intent2 = new Intent();
						intent2.setClass(this, iMeetingApp.getInstance().m_pMainActivity.getClass());
						startActivity(intent2);
					}
				} else {
					MeetingMgr.getInstance().loadLoginInfoFromSDFile(); // 读取特殊登录文件到Intent
				}
			} else {
				MeetingMgr.getInstance().loadLoginInfoFromSDFile();
			}
		}
	}

	// 登录Imeeeting
	private void LoginImeetting() {
		// Reads the parameters LoadIntent stored. Missing values become empty strings, and a
		// missing meeting ID becomes 0.
		String strURL = getprestring("Pelbezo.Login.URL");
		String strUserName = getprestring("Pelbezo.Login.UserName");
		String strPasswordEncodeType = getprestring("Pelbezo.Login.PasswordEncodeType");
		String strPassword = getprestring("Pelbezo.Login.Password");
		String strMeetingID = getprestring("Pelbezo.Login.MeetingID");
		if (strURL == null)
			strURL = "";
		if (strUserName == null)
			strUserName = "";
		if (strPassword == null)
			strPassword = "";
		if (strMeetingID == null)
			m_MeetingID = 0;
		else {
			try {
				// An unparsable ID falls back to 0, which is a normal login with no preselected
				// meeting.
				m_MeetingID = VPUtils.atouid(strMeetingID);
			} catch (NumberFormatException e) {
				m_MeetingID = 0;
				e.printStackTrace();
			}
		}

		EditText etURL = (EditText) findViewById(R.id.editTextURL);
		etURL.setText(strURL);
		EditText etUserName = (EditText) findViewById(R.id.editTextUserName);
		etUserName.setText(strUserName);
		EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 显示暗文
		etPassword.setText(strPassword);
		// Assigned after the password setText on purpose, because that call has just forced the
		// type to "Plain" through the password watcher.
		if (strPasswordEncodeType == null) {
			m_strPasswordEncodeType = "Plain";
		} else {
			m_strPasswordEncodeType = strPasswordEncodeType;
		}
		// For example, a stored type of "Plain" or no stored type leaves m_b3rdAppCall false. Any
		// other value sets it true, so SaveParams will not keep the credentials.
		if ("Plain".equals(m_strPasswordEncodeType)) {
			m_b3rdAppCall = false;
		} else {
			m_b3rdAppCall = true;
		}

		if (etURL.getText().toString().isEmpty()) {
			etURL.setTextColor(m_PromotColor);
			etURL.setText("请输入登录网址，如xx.school.example");
		}
		if (etUserName.getText().toString().isEmpty()) {
			etUserName.setTextColor(m_PromotColor);
			etUserName.setText("请输入用户名");
		}
		if (etPassword.getText().toString().isEmpty()) {
			etPassword.setTextColor(m_PromotColor);
			etPassword.setText("请输入密码");
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT); // 显示明文
		}

		// Logs in automatically only when all three values are real. m_MeetingID is not reset on
		// this path, so a replayed meeting ID reaches GotoListActivity.
		if (!strURL.isEmpty()
				&& !strUserName.isEmpty()
				&& !strPassword.isEmpty()
				&& strURL.compareTo("请输入登录网址，如xx.school.example") != 0
				&& strUserName.compareTo("请输入用户名") != 0
				&& strPassword.compareTo("请输入密码") != 0) {
			DoLogin();
		}

		// 退出之前的页面
		if (iMeetingApp.getInstance().getIsInMeeting()) {
			MeetingMgr.getInstance().leaveMeeting();
			if (iMeetingApp.getInstance().m_pMainActivity != null) {
				iMeetingApp.getInstance().m_pMainActivity.finish();
				iMeetingApp.getInstance().m_pMainActivity = null;
			}
		}
	}

	private void LoadParams(String URL) {
		String strURL;
		String strUserName = "";
		String strPassword = "";
		// A null argument restores the last login from "LoginInfo" with no password; a site key
		// selects that site directly.
		if (URL == null) {
			SharedPreferences user = getSharedPreferences("LoginInfo", MODE_PRIVATE);
			strURL = user.getString("URL", "");
			strUserName = user.getString("UserName", "");
			strPassword = "";
		} else {
			strURL = URL;
		}

		iMeetingApp.SiteInfo SI = iMeetingApp.getInstance().m_SiteMap
				.get(strURL);
		// An unknown site clears both credentials. For example, a saved URL "a" with user "u" but
		// no entry "a" in the map shows URL "a" with the user and password prompts.
		if (SI == null) {
			strUserName = "";
			strPassword = "";
		}
		if (SI != null) {
			// The shown URL becomes the site's stored m_SiteURL rather than the key.
			strURL = SI.m_SiteURL;
			// When a site is chosen explicitly, the first user in the site map's iteration is
			// shown. With a null argument, the saved user name is kept.
			if (URL != null) {
				strUserName = "";
				strPassword = "";
				if (SI.m_UserNamePasswordMap.size() >= 1) {
					iMeetingApp.SiteInfo.UserInfo UI = SI.m_UserNamePasswordMap
							.values().iterator().next();
					strUserName = UI.m_UserName;
				}
			}
			// The password is the one stored for the shown user. With no match it stays empty and
			// the field shows its prompt.
			iMeetingApp.SiteInfo.UserInfo UI = SI.m_UserNamePasswordMap
					.get(strUserName);
			if (UI != null) {
				strPassword = UI.m_Password;
			}
		}

		// URL
		EditText etURL = (EditText) findViewById(R.id.editTextURL);
		etURL.setText(strURL);
		// UserName
		EditText etUserName = (EditText) findViewById(R.id.editTextUserName);
		etUserName.setText(strUserName);
		// Password
		EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 显示暗文
		etPassword.setText(strPassword);

		if (etURL.getText().toString().isEmpty()) {
			etURL.setTextColor(m_PromotColor);
			etURL.setText("请输入登录网址，如xx.school.example");
		}
		if (etUserName.getText().toString().isEmpty()) {
			etUserName.setTextColor(m_PromotColor);
			etUserName.setText("请输入用户名");
		}
		if (etPassword.getText().toString().isEmpty()) {
			etPassword.setTextColor(m_PromotColor);
			etPassword.setText("请输入密码");
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT); // 显示明文
		}

	}

	public void GotoListActivity() {
		Intent intent = new Intent();
		// The extra is added for any non-zero ID, including -1 from a direct join.
		if (m_MeetingID != 0) {
			intent.putExtra("MeetingID", m_MeetingID);
		}
		intent.setClass(this, MeetingListActivity.class);
		startActivity(intent);
	}

	public void GotoWebUserListActivity() {
		Intent intent = new Intent();
		intent.setClass(this, WebUserListActivity.class);
		startActivity(intent);
	}

	public void LoginStarted(String strPromptText) {
		Button btn = (Button) findViewById(R.id.buttonLogin);
		btn.setEnabled(false);

		m_bLoginProcessing = true;
		// A new dialog is built on every call, and LoginFinished dismisses only the latest one.
		// LoginFinished therefore needs a LoginStarted call before it, since that is where the
		// dialog is first created.
		m_LoginWaitingDialog = new ProgressDialog(this);
		m_LoginWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_LoginWaitingDialog.setTitle("正在登录");
		m_LoginWaitingDialog.setMessage(strPromptText);
		m_LoginWaitingDialog.setIcon(R.drawable.icon);
		m_LoginWaitingDialog.setCancelable(false);
		m_LoginWaitingDialog.show();
	}

	public void LoginFinished() {
		Button btn = (Button) findViewById(R.id.buttonLogin);
		btn.setEnabled(true);

		m_bLoginProcessing = false;
		m_LoginWaitingDialog.dismiss();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens. The debug login item appears only when
		// GlobalSetting reports a login text file.
		menu.clear();
		super.onPrepareOptionsMenu(menu);
		if (GlobalSetting.getInstance().m_bHasLoginDotTXTFile) {
			menu.add(1, 103, 1, "调试登录");
		}
		menu.add(1, 102, 3, "整理空间");

		menu.add(1, 101, 4, "版本信息");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		// The version item returns true directly. Every other item falls through to the base
		// class, whose result is returned.
		case 101: {
			String strVersionInfoText = VPUtils.getAppVersionString(this);
			new AlertDialog.Builder(this)
					.setTitle("版本信息")
					.setMessage(strVersionInfoText)
					.setPositiveButton("确定", null).show();
			return bRet;
		}
		case 102: {
			// Shows how many temporary files cleanAllTmpFiles reports having deleted.
			int nDeleteCount = iMeetingApp.getInstance().cleanAllTmpFiles();
			String strText = String.format(
					"已删除了%d个临时文件", nDeleteCount);
			Toast.makeText(getApplicationContext(), strText,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case 103:
			ClickDebugLoginBtn();
			break;
		case 104:
			ClickTestFunc();
			break;
		case 105:
			StartQRScan();
			break;
		default:
			break;
		}
		bRet = super.onOptionsItemSelected(item);
		return bRet;
	}

	private void ClickTestFunc() {
		// 模拟重启
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	// zxing

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	private Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// One int per module in row-major order: index y*width+x. A 200×200 matrix fills 40000
		// entries.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private void CreateQRCode()
	{
		// Uses UTF-8 text and the highest error-correction level, H. The fixed message is encoded
		// at 200×200 and written as a PNG file.
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION,
				ErrorCorrectionLevel.H);
		String message = "http://dld.vendor.example/apk/app.apk?from=QRCode&type=android&SU=site.vendor.example&UN=user0&EP=PASSWORD_PLACEHOLDER&ST=112233";
		BitMatrix lBitMatrix = null;
		try {
			lBitMatrix = new MultiFormatWriter().encode(message,
					BarcodeFormat.QR_CODE, 200, 200, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		VPUtils.saveBitmap(toBitmap(lBitMatrix), "/mnt/sdcard/1.png");

	}

	/**
	 * True while the scanner views are visible. onKeyDown uses it to route the menu and back keys.
	 */
	private boolean m_bQRScaning;

	/**
	 * Created in initCamera once the camera opens, and stopped and nulled in surfaceDestroyed.
	 * getHandler returns null outside that window.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * A scale for both the left and right channels, from 0 to 1.
	 */
	private static final float BEEP_VOLUME = 0.01f;
	private boolean vibrate;
	private TextView txtResult;

	private void StartQRScan() {
		// Making the surface visible triggers surfaceCreated, which opens the camera on the first
		// show.
		viewfinderView.setVisibility(android.view.View.VISIBLE);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.setVisibility(android.view.View.VISIBLE);
		m_bQRScaning = true;
	}

	private void StopQRScan() {
		m_bQRScaning = false;
		// Hiding the surface destroys it, and surfaceDestroyed then stops the decode handler and
		// closes the driver.
		viewfinderView.setVisibility(android.view.View.GONE);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.setVisibility(android.view.View.GONE);
	}

	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// An IO or runtime failure to open the camera shows a toast through the active activity,
		// hides the scanner, and returns before any handler is created.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(iMeetingApp.getInstance().m_pActiveActivity
					.getBaseContext(), "打开摄像头失败", Toast.LENGTH_SHORT).show();
			StopQRScan();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(iMeetingApp.getInstance().m_pActiveActivity
					.getBaseContext(), "打开摄像头失败", Toast.LENGTH_SHORT).show();
			StopQRScan();
			return;
		}

		// At most one handler exists per opened surface, and surfaceDestroyed resets it.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard keeps a repeated callback from opening the camera twice, and
		// onResume uses the flag to open it directly.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The decode handler is stopped synchronously before the driver closes, so decoding cannot
		// use a closed camera.
		hasSurface = false;
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		// Shows the captured frame, signals the user and hides the scanner before the text is
		// interpreted.
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();
		StopQRScan();

	
		String strResult = result.getText();
		MeetingListLoader.QRResult qrResult = MeetingListLoader.getInstance().new QRResult();
		// DecodeQRCode fills qrResult and reports validity. A valid code can both start a direct
		// join and prefill the site fields.
		boolean bret = MeetingListLoader.getInstance().DecodeQRCode(strResult,qrResult);
		if (bret) {
			if (qrResult.m_DirectJoinURL != null && !qrResult.m_DirectJoinURL.isEmpty()  ) {
				DoDirectJoinMeeting(qrResult.m_DirectJoinURL);
			}
			if (qrResult.m_SiteURL != null && !qrResult.m_SiteURL.isEmpty()  ) {
				EditText etURL = (EditText) findViewById(R.id.editTextURL);
				etURL.setText(qrResult.m_SiteURL);
				EditText etUserName = (EditText) findViewById(R.id.editTextUserName);
				// Setting the user name fires its watcher, which resets the password to its
				// prompt. Focus then goes to the user name if it is empty, or to the password,
				// whose focus listener clears the prompt.
				etUserName.setText(qrResult.m_UserName);

				if (qrResult.m_UserName.isEmpty()) {
					etUserName.requestFocus();
				} else {
					EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
					etPassword.requestFocus();
				}
			}
		} else {
			// An invalid code shows a tip and reopens the scanner for another attempt.
			iMeetingApp.getInstance().showAppTips("无效的二维码,正在重试");
			StartQRScan();
		}
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// The volume on STREAM_SYSTEM is not adjustable, and users found it
			// too loud,
			// so we now play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// The beep is loaded once from a raw resource. An IOException leaves mediaPlayer null,
			// so playBeepSoundAndVibrate plays no sound but can still vibrate.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play, so the next start plays the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// While scanning, the menu key is consumed and back closes the scanner. Returning true
		// stops the default handling, so back does not leave the screen.
		if (keyCode == KeyEvent.KEYCODE_MENU && m_bQRScaning) {
			// Menu key is swallowed while scanning.
		} else if (keyCode == KeyEvent.KEYCODE_BACK && m_bQRScaning) {
			StopQRScan();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	


	/**
	 * These overrides have empty bodies, so nothing passes through the instance-state Bundle. The
	 * fields are refilled from preferences and intents in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override 
	protected void onNewIntent(Intent intent) {
		// Each new launch intent gets the same category handling as the one that created the
		// activity.
		LoadIntent(intent);
	        super.onNewIntent(intent);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
