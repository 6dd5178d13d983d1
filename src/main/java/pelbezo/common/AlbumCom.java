package pelbezo.common;

import java.io.File;
import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import pelbezo.imeeting.iMeetingApp;

/**
 * Camera and album for chat pictures and assistant photos. Results come back to the main screen's
 * onActivityResult: request 0 = picked from the album, 1 = photo taken, 2 = cropped.
 */
public class AlbumCom {
	public static final int REQUEST_ALBUM = 0;
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_CROP = 2;

	private static Activity getActivity() {
		return iMeetingApp.getInstance().getMainActivity();
	}

	// 拍照保存到strOutPath，能启动相机时为true
	public static boolean doTakePhoto(String strOutPath) {
		Activity act = getActivity();
		if (act == null) {
			return false;
		}
		try {
			File file = new File(strOutPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			Uri uri;
			String strAuthority = VPFileProvider.getAuthority(VPFileProvider.class.getName());
			if (Build.VERSION.SDK_INT >= 24 && !strAuthority.isEmpty()) {
				uri = FileProvider.getUriForFile(act, strAuthority, file);
			} else {
				uri = Uri.fromFile(file);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			act.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			return true;
		} catch (Exception e) {
			VPLog.logE("doTakePhoto failed: %s", e.toString());
			return false;
		}
	}

	// 从相册选图
	public static void doIntoAlbum() {
		Activity act = getActivity();
		if (act == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			act.startActivityForResult(intent, REQUEST_ALBUM);
		} catch (Exception e) {
			VPLog.logE("doIntoAlbum failed: %s", e.toString());
		}
	}

	public static Bitmap getSelectPicBmp(Intent data) {
		Activity act = getActivity();
		if (act == null || data == null || data.getData() == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = act.getContentResolver().openInputStream(data.getData());
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 裁剪选中的图片
	public static void doCrop(Intent data) {
		Activity act = getActivity();
		if (act == null || data == null || data.getData() == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			act.startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			VPLog.logE("doCrop failed: %s", e.toString());
		}
	}

	public static Bitmap getCropBmp(Intent data) {
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		return extras == null ? null : (Bitmap) extras.getParcelable("data");
	}
}
