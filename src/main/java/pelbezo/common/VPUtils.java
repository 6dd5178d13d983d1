package pelbezo.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import pelbezo.imeeting.R;

/**
 * Static helpers shared by the whole client: sizes, ticks, local folders, HTTP, permissions,
 * device information, bitmaps and the Windows-like wait/notify events of the worker threads.
 * Members that need a Context use the application context handed over by the first screen
 * (BaseActivity), or the running application when no screen exists yet.
 */
public class VPUtils {

	public static final int NOTCH_SIZE = 30;				// 刘海屏横屏时两侧留出的dp
	public static final long MBYTES = 1024L * 1024L;
	public static final long GBYTES = 1024L * 1024L * 1024L;

	private static final int HTTP_TIMEOUT = 15000;
	private static Context s_appContext = null;

	// 事件是否已被通知（doNotify在doWaitFor之前时不丢失）
	private static final Map<Object, Boolean> s_signaledEvents = new WeakHashMap<Object, Boolean>();

	// getCpuUsage上次读到的/proc/stat
	private static long s_lastCpuTotal = 0;
	private static long s_lastCpuIdle = 0;

	public static void setContext(Context context) {
		s_appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// 当前运行的应用；取不到时用第一个界面交来的
	private static Context getContext() {
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app != null) {
				return (Context) app;
			}
		} catch (Exception e) {
		}
		if (s_appContext == null && BaseActivity.s_pFirstActivity != null) {
			setContext(BaseActivity.s_pFirstActivity);
		}
		return s_appContext;
	}

	private static Resources getResources() {
		Context context = getContext();
		return context != null ? context.getResources() : Resources.getSystem();
	}

	// ---------------------------------------------------------------- 尺寸

	public static float dip2px(float dpValue) {
		return dpValue * getResources().getDisplayMetrics().density;
	}

	public static float px2dip(float pxValue) {
		return pxValue / getResources().getDisplayMetrics().density;
	}

	public static float sp2px(float spValue) {
		return spValue * getResources().getDisplayMetrics().scaledDensity;
	}

	// 宽高为0时不改变，-1/-2为MATCH_PARENT/WRAP_CONTENT
	public static void setViewSize(View view, float width, float height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setViewSize(lp, width, height);
		view.setLayoutParams(lp);
	}

	public static void setViewSize(ViewGroup.LayoutParams lp, float width, float height) {
		if (width != 0) {
			lp.width = (int) width;
		}
		if (height != 0) {
			lp.height = (int) height;
		}
	}

	public static void setViewMarge(View view, float left, float top, float right, float bottom) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			setViewMarge(lp, left, top, right, bottom);
			view.setLayoutParams(lp);
		}
	}

	public static void setViewMarge(ViewGroup.LayoutParams lp, float left, float top, float right, float bottom) {
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins((int) left, (int) top, (int) right, (int) bottom);
		}
	}

	// 以动画方式把view的宽高变为lpTarget的宽高，nSpeed越大越慢（每级100ms）
	public static void changeViewSizeWithAnimation(final View view, ViewGroup.LayoutParams lpTarget, int nSpeed) {
		final int nToWidth = lpTarget.width;
		final int nToHeight = lpTarget.height;
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return;
		}
		final int nFromWidth = lp.width >= 0 ? lp.width : view.getWidth();
		final int nFromHeight = lp.height >= 0 ? lp.height : view.getHeight();
		if (nToWidth < 0 || nToHeight < 0 || nSpeed <= 0) {
			lp.width = nToWidth;
			lp.height = nToHeight;
			view.setLayoutParams(lp);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(nSpeed * 100L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				lp.width = nFromWidth + Math.round((nToWidth - nFromWidth) * f);
				lp.height = nFromHeight + Math.round((nToHeight - nFromHeight) * f);
				view.setLayoutParams(lp);
			}
		});
		animator.start();
	}

	public static void myClearAnimation(View view) {
		if (view == null) {
			return;
		}
		Animation anim = view.getAnimation();
		if (anim != null) {
			anim.setAnimationListener(null);
			anim.cancel();
		}
		view.clearAnimation();
	}

	public static void myClearAnimation(Animator animator) {
		if (animator == null) {
			return;
		}
		animator.removeAllListeners();
		animator.cancel();
	}

	// 文字按当前字体显示的宽度
	public static float getTextWidth(TextView textView) {
		return textView.getPaint().measureText(textView.getText().toString());
	}

	public static boolean isViewVisible(View view) {
		if (view == null || !view.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		return view.getGlobalVisibleRect(rect);
	}

	// 竖屏显示状态栏和导航栏，横屏全部隐藏
	public static void showHideAllBars(Activity activity, boolean bShow) {
		View decorView = activity.getWindow().getDecorView();
		if (bShow) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void titleBarShowHide(Activity activity, boolean bShow) {
		if (activity == null) {
			return;
		}
		if (bShow) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int[] getRealScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getRealMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static void getDisplayMetrics(Activity activity, int[] wh) {
		int[] size = getRealScreenSize(activity);
		wh[0] = size[0];
		wh[1] = size[1];
	}

	// 系统是否打开了自动旋转
	public static boolean isCanRoaterientation(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	// 当前显示是否有刘海（挖孔）
	public static boolean isNotchScreenNow(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < 28) {
			return false;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}

	// 已知硬件加速绘制文档有问题的机型
	public static boolean needDisableHardwareAcceleration() {
		return Build.VERSION.SDK_INT < 14;
	}

	// ---------------------------------------------------------------- 时间

	public static int timeGetTime() {
		return (int) timeGetTime64();
	}

	public static long timeGetTime64() {
		return System.nanoTime() / 1000000L;
	}

	public static int getTickCount() {
		return (int) timeGetTime64();
	}

	public static long getTickCount64() {
		return timeGetTime64();
	}

	// 毫秒 → mm:ss，超过一小时为hh:mm:ss
	public static String formatTime(long lTimeMS) {
		long lSeconds = Math.max(lTimeMS, 0) / 1000;
		long lHours = lSeconds / 3600;
		long lMinutes = (lSeconds % 3600) / 60;
		lSeconds = lSeconds % 60;
		if (lHours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", lHours, lMinutes, lSeconds);
		}
		return String.format(Locale.US, "%02d:%02d", lMinutes, lSeconds);
	}

	// ---------------------------------------------------------------- 目录与文件

	// 应用的本地目录（外部存储中本应用的目录，没有时为内部目录）+ strSubDir，以"/"结尾
	public static String getVPLocalDir(String strSubDir) {
		File root = null;
		Context context = getContext();
		if (context != null) {
			root = context.getExternalFilesDir(null);
			if (root == null) {
				root = context.getFilesDir();
			}
		} else {
			root = new File(System.getProperty("java.io.tmpdir"), "pelbezo.imeeting");
		}
		String strDir = root.getAbsolutePath() + File.separator;
		if (strSubDir != null && !strSubDir.isEmpty()) {
			strDir += strSubDir;
			if (!strDir.endsWith(File.separator)) {
				strDir += File.separator;
			}
		}
		File dir = new File(strDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return strDir;
	}

	public static String getBKImgDir() {
		return getVPLocalDir("BKImg");
	}

	public static String getImageSaveDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String strDir = new File(dir, "iMeeting").getAbsolutePath() + File.separator;
		new File(strDir).mkdirs();
		return strDir;
	}

	public static String getFileDir(String strFilePath) {
		File parent = new File(strFilePath).getParentFile();
		return parent == null ? "" : parent.getAbsolutePath() + File.separator;
	}

	public static boolean isFilePathExists(String strFilePath) {
		return strFilePath != null && new File(strFilePath).exists();
	}

	public static boolean fastFileExists(String strFilePath) {
		return isFilePathExists(strFilePath);
	}

	public static boolean copyfile(File fromFile, File toFile, boolean bRewrite) {
		if (fromFile == null || !fromFile.isFile() || !fromFile.canRead()) {
			return false;
		}
		if (toFile.exists()) {
			if (!bRewrite) {
				return false;
			}
			toFile.delete();
		}
		File parent = toFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static boolean saveBufferToFile(byte[] buffer, String strFilePath) {
		File file = new File(strFilePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(buffer);
			return true;
		} catch (Exception e) {
			VPLog.logE("saveBufferToFile %s failed: %s", strFilePath, e.toString());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	// 通知相册有新图片
	public static void noticeAlbums(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	// {总字节数, 可用字节数}
	public static long[] getSDCardMemory() {
		long[] sdCardInfo = new long[2];
		try {
			StatFs sf = new StatFs(getVPLocalDir(""));
			sdCardInfo[0] = sf.getBlockCountLong() * sf.getBlockSizeLong();
			sdCardInfo[1] = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		} catch (Exception e) {
		}
		return sdCardInfo;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	// strCharset不为空时按文本下载（存为UTF-8）；strFile为空时只发出请求，丢弃内容
	public static boolean downloadURL(String strURL, String strFile, String strCharset) {
		Integer[] status = new Integer[] { 0 };
		return downloadURL(strURL, strFile, null, strCharset, status, null);
	}

	public static boolean downloadURL(String strURL, String strFile, Integer[] status) {
		return downloadURL(strURL, strFile, null, "", status, null);
	}

	public static boolean downloadURL(String strURL, String strFile, String strCharset, Integer[] status, Handler progressHandler) {
		return downloadURL(strURL, strFile, null, strCharset, status, progressHandler);
	}

	/**
	 * GET strURL into strFile, or into os when strFile is empty (the body is dropped when both are
	 * missing). status[0] gets the HTTP status (0 when no answer came). A text download
	 * (strCharset not empty) is read in the charset the server names, or in strCharset when it
	 * names none, and stored as UTF-8, the charset the readers use (FileReader on Android, IniReader).
	 * progressHandler gets what=1, arg1=bytes so far, arg2=total length.
	 * True when the server answered 200/206 and the whole body was stored.
	 */
	public static boolean downloadURL(String strURL, String strFile, ByteArrayOutputStream os, String strCharset,
			Integer[] status, Handler progressHandler) {
		if (status != null && status.length > 0) {
			status[0] = 0;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		boolean bOK = false;
		try {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int nCode = conn.getResponseCode();
			if (status != null && status.length > 0) {
				status[0] = nCode;
			}
			if (nCode != HttpURLConnection.HTTP_OK && nCode != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			int nTotal = conn.getContentLength();
			in = conn.getInputStream();

			boolean bText = strCharset != null && !strCharset.isEmpty();
			String strServerCharset = bText ? getCharsetOfContentType(conn.getContentType()) : null;
			if (bText && (strServerCharset == null || !Charset.isSupported(strServerCharset))) {
				strServerCharset = strCharset;
			}
			boolean bConvert = bText && Charset.isSupported(strServerCharset)
					&& !Charset.forName(strServerCharset).equals(Charset.forName("UTF-8"));

			ByteArrayOutputStream textBuffer = null;
			if (bConvert) {
				textBuffer = new ByteArrayOutputStream();
				out = textBuffer;
			} else if (strFile != null && !strFile.isEmpty()) {
				file = new File(strFile);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				out = new FileOutputStream(file);
			} else if (os != null) {
				out = os;
			}

			byte[] buf = new byte[8192];
			int nRead;
			int nDownloaded = 0;
			while ((nRead = in.read(buf)) != -1) {
				if (out != null) {
					out.write(buf, 0, nRead);
				}
				nDownloaded += nRead;
				if (progressHandler != null) {
					progressHandler.sendMessage(progressHandler.obtainMessage(1, nDownloaded, nTotal));
				}
			}

			if (bConvert) {
				byte[] converted = new String(textBuffer.toByteArray(), strServerCharset).getBytes("UTF-8");
				if (strFile != null && !strFile.isEmpty()) {
					bOK = saveBufferToFile(converted, strFile);
					return bOK;
				} else if (os != null) {
					os.write(converted);
				}
			}
			bOK = nTotal < 0 || nDownloaded >= nTotal;
			return bOK;
		} catch (Exception e) {
			VPLog.logW("downloadURL %s failed: %s", strURL, e.toString());
			return false;
		} finally {
			closeQuietly(in);
			if (out != null && out != os) {
				closeQuietly(out);
			}
			if (!bOK && file != null) {
				file.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void downloadURLAsync(final String strURL, final String strFile, final String strCharset) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadURL(strURL, strFile, strCharset);
			}
		}, "VPUtils.downloadURLAsync").start();
	}

	public static boolean getHTTPContent(String strURL, Integer[] status, ByteBuffer[] outData) {
		return doGetHTTPContent(strURL, "", status, outData);
	}

	// strHost不为空时以它作为Host头（按IP请求时使用）
	public static boolean doGetHTTPContent(String strURL, String strHost, Integer[] status, ByteBuffer[] outData) {
		if (status != null && status.length > 0) {
			status[0] = 0;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			if (strHost != null && !strHost.isEmpty()) {
				conn.setRequestProperty("Host", strHost);
			}
			int nCode = conn.getResponseCode();
			if (status != null && status.length > 0) {
				status[0] = nCode;
			}
			if (nCode != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int nRead;
			while ((nRead = in.read(buf)) != -1) {
				os.write(buf, 0, nRead);
			}
			outData[0] = ByteBuffer.wrap(os.toByteArray());
			return true;
		} catch (Exception e) {
			VPLog.logW("getHTTPContent %s failed: %s", strURL, e.toString());
			return false;
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 1: 主机名换成解析出的IP后的URL，2: 原主机名；失败时为空
	public static Map<Integer, String> getNewRequestURLForHttpDNS(String strURL) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		try {
			URL url = new URL(strURL);
			String strHost = url.getHost();
			String strIP = InetAddress.getByName(strHost).getHostAddress();
			URL newURL = new URL(url.getProtocol(), strIP, url.getPort(), url.getFile());
			map.put(1, newURL.toString());
			map.put(2, strHost);
		} catch (Exception e) {
			map.clear();
		}
		return map;
	}

	private static String getCharsetOfContentType(String strContentType) {
		if (strContentType == null) {
			return null;
		}
		for (String part : strContentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.US).startsWith("charset=")) {
				return part.substring(8).trim().replace("\"", "");
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 权限（同PermissionUtil）

	public static void checkCameraPermission() {
		PermissionUtil.checkCameraPermission();
	}

	public static boolean getCameraPermissionResult() {
		return PermissionUtil.getCameraPermissionResult();
	}

	public static boolean isCameraPermissionChecked() {
		return PermissionUtil.isCameraPermissionChecked();
	}

	public static void resetCameraPermissionChecked() {
		PermissionUtil.resetAVPermissionsCheckData();
	}

	public static void checkMicPermission() {
		PermissionUtil.checkMicPermission();
	}

	public static boolean getMicPermissionResult() {
		return PermissionUtil.getMicPermissionResult();
	}

	// 能写本地目录时为true；否则申请读写存储权限并返回false
	public static boolean requestSDStoragePermission(Activity activity) {
		File dir = new File(getVPLocalDir(""));
		if (dir.canWrite() || PermissionUtil.checkSDStoragePermission(activity)) {
			return true;
		}
		if (PermissionUtil.isAndroidMOrLater()) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}
		return false;
	}

	// ---------------------------------------------------------------- 设备与应用

	public static boolean isPadDevice() {
		Configuration config = getResources().getConfiguration();
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTVDevice() {
		Configuration config = getResources().getConfiguration();
		return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	// 独立的无限宝应用（应用名与wxblib_app相同），而不是嵌在别的应用中的库
	public static boolean isWxbAppEdition() {
		Context context = getContext();
		if (context == null) {
			return false;
		}
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label != null && label.toString().equals(context.getString(R.string.wxblib_app));
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static String getAppVersionCode(Context context) {
		PackageInfo info = context == null ? null : getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = context == null ? null : getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	// 版本信息文字（老的登录界面用）
	public static String getAppVersionString(Context context) {
		return String.format("当前无限宝版本%s(%s)", getAppVersionName(context), getAppVersionCode(context));
	}

	// 协议版本 0x31323036 → "1206"
	public static String getPDUVersionString(int nVersion) {
		char[] chars = new char[] { (char) ((nVersion >> 24) & 0xFF), (char) ((nVersion >> 16) & 0xFF),
				(char) ((nVersion >> 8) & 0xFF), (char) (nVersion & 0xFF) };
		return new String(chars);
	}

	// 第一段在低字节
	public static String getIPString(int nIP) {
		return String.format(Locale.US, "%d.%d.%d.%d", nIP & 0xFF, (nIP >> 8) & 0xFF, (nIP >> 16) & 0xFF, (nIP >> 24) & 0xFF);
	}

	public static String getLocalMacAddress(Activity activity) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0 || ni.isLoopback()) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					sb.append(String.format(Locale.US, i == 0 ? "%02X" : ":%02X", mac[i]));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	// 随机生成一个非0的WebUserID（低48位）
	public static long createWebUserID() {
		long id = 0;
		Random random = new Random();
		while (id == 0) {
			id = random.nextLong() & 0xFFFFFFFFFFFFL;
		}
		return id;
	}

	// 32个十六进制字符，无"-"
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
	}

	// [0] CPU名称
	public static String[] getCpuInfo() {
		String[] cpuInfo = new String[] { Build.HARDWARE, "" };
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int nPos = line.indexOf(':');
				if (nPos < 0) {
					continue;
				}
				String key = line.substring(0, nPos).trim();
				String value = line.substring(nPos + 1).trim();
				if (key.equals("Hardware") || key.equals("model name") || (key.equals("Processor") && cpuInfo[1].isEmpty())) {
					cpuInfo[0] = value;
					cpuInfo[1] = value;
				}
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(reader);
		}
		return cpuInfo;
	}

	// 最大频率(kHz)，只含数字
	public static String getMaxCpuFreq() {
		String strFreq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (strFreq == null || !strFreq.trim().matches("\\d+")) {
			return "0";
		}
		return strFreq.trim();
	}

	public static int getNumCores() {
		File[] files = new File("/sys/devices/system/cpu/").listFiles();
		int nCount = 0;
		if (files != null) {
			for (File f : files) {
				if (f.getName().matches("cpu[0-9]+")) {
					nCount++;
				}
			}
		}
		return nCount > 0 ? nCount : Runtime.getRuntime().availableProcessors();
	}

	// 距上次调用以来的CPU占用百分比
	public static synchronized int getCpuUsage() {
		String line = readFirstLine("/proc/stat");
		if (line == null || !line.startsWith("cpu")) {
			return 0;
		}
		String[] parts = line.trim().split("\\s+");
		long total = 0;
		long idle = 0;
		for (int i = 1; i < parts.length; i++) {
			long v = Long.parseLong(parts[i]);
			total += v;
			if (i == 4 || i == 5) {	// idle, iowait
				idle += v;
			}
		}
		long dTotal = total - s_lastCpuTotal;
		long dIdle = idle - s_lastCpuIdle;
		s_lastCpuTotal = total;
		s_lastCpuIdle = idle;
		if (dTotal <= 0) {
			return 0;
		}
		return (int) ((dTotal - dIdle) * 100 / dTotal);
	}

	// /proc/meminfo的各行：[0] MemTotal, [1] MemFree ...
	public static List<String> getMemoryInfo() {
		List<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				list.add(line);
			}
		} catch (Exception e) {
		} finally {
			closeQuietly(reader);
		}
		return list;
	}

	// [0] 内核版本, [1] 系统版本, [2] 机型, [3] 版本号
	public static String[] getVersion() {
		String[] version = new String[] { "", Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY };
		String line = readFirstLine("/proc/version");
		if (line != null) {
			String[] parts = line.split("\\s+");
			version[0] = parts.length > 2 ? parts[2] : line;
		}
		return version;
	}

	private static String readFirstLine(String strPath) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(strPath));
			return reader.readLine();
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(reader);
		}
	}

	// ---------------------------------------------------------------- 图片

	public static Bitmap loadImg(String strFilePath) {
		try {
			return BitmapFactory.decodeFile(strFilePath);
		} catch (Throwable e) {
			return null;
		}
	}

	// 按扩展名保存为png或jpg
	public static void saveBitmap(Bitmap bitmap, String strFilePath) {
		if (bitmap == null) {
			return;
		}
		File file = new File(strFilePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = strFilePath.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
			out.flush();
		} catch (Exception e) {
			VPLog.logE("saveBitmap %s failed: %s", strFilePath, e.toString());
		} finally {
			closeQuietly(out);
		}
	}

	// 宽度超过nMaxWidth时等比缩小
	public static Bitmap resizeImage(Bitmap bitmap, int nMaxWidth) {
		if (bitmap == null || bitmap.getWidth() <= nMaxWidth) {
			return bitmap;
		}
		int nHeight = Math.max(1, bitmap.getHeight() * nMaxWidth / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, nMaxWidth, nHeight, true);
	}

	// 裁成圆形
	public static Bitmap makeRoundBitmap(Bitmap bitmap) {
		int nSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(nSize / 2f, nSize / 2f, nSize / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int nLeft = (bitmap.getWidth() - nSize) / 2;
		int nTop = (bitmap.getHeight() - nSize) / 2;
		canvas.drawBitmap(bitmap, new Rect(nLeft, nTop, nLeft + nSize, nTop + nSize), new Rect(0, 0, nSize, nSize), paint);
		return output;
	}

	public static Bitmap getBitmapRes(Context context, int nResID) {
		if (context == null) {
			context = getContext();
		}
		return BitmapFactory.decodeResource(context.getResources(), nResID);
	}

	public static Bitmap getBitmapRes(Context context, String strName) {
		if (context == null) {
			context = getContext();
		}
		int nResID = context.getResources().getIdentifier(strName, "drawable", context.getPackageName());
		return nResID == 0 ? null : getBitmapRes(context, nResID);
	}

	// ---------------------------------------------------------------- 事件与转换

	/**
	 * Waits until ev is signalled by doNotify (like WaitForSingleObject on an auto-reset event): a
	 * notify that came before the wait is kept and ends the next wait at once.
	 */
	public static void doWaitFor(Object ev) {
		doWaitFor(ev, -1);
	}

	public static void doWaitFor(Object ev, int nTimeoutMS) {
		synchronized (ev) {
			long lEnd = timeGetTime64() + nTimeoutMS;
			try {
				while (!takeSignal(ev)) {
					if (nTimeoutMS < 0) {
						ev.wait();
					} else {
						long lLeft = lEnd - timeGetTime64();
						if (lLeft <= 0) {
							return;
						}
						ev.wait(lLeft);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void doNotify(Object ev) {
		synchronized (ev) {
			synchronized (s_signaledEvents) {
				s_signaledEvents.put(ev, Boolean.TRUE);
			}
			ev.notifyAll();
		}
	}

	private static boolean takeSignal(Object ev) {
		synchronized (s_signaledEvents) {
			return s_signaledEvents.remove(ev) != null;
		}
	}

	// 十进制文本 → int，无效时为0
	public static int atouid(String str) {
		if (str == null) {
			return 0;
		}
		str = str.trim();
		int nEnd = 0;
		while (nEnd < str.length() && Character.isDigit(str.charAt(nEnd))) {
			nEnd++;
		}
		if (nEnd == 0) {
			return 0;
		}
		try {
			return (int) Long.parseLong(str.substring(0, nEnd));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long unSignedInt(int nValue) {
		return nValue & 0xFFFFFFFFL;
	}

	// Windows COLORREF(0x00BBGGRR) 与 Android ARGB(0xFFRRGGBB) 互换：R和B对调，
	// COLORREF（高字节0）转为不透明，不透明的ARGB转为高字节0
	public static int convertColor(int nColor) {
		int a = (nColor >>> 24) == 0 ? 0xFF : 0;
		int c1 = nColor & 0xFF;
		int g = (nColor >> 8) & 0xFF;
		int c2 = (nColor >> 16) & 0xFF;
		return (a << 24) | (c1 << 16) | (g << 8) | c2;
	}
}
