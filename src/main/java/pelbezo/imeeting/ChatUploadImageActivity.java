package pelbezo.imeeting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import pelbezo.chat.ChatFileUploadThread;
import pelbezo.chat.ChatMgr;
import pelbezo.common.BaseActivity;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.mtmgr.PDU.ChatInfo;
import pelbezo.mtmgr.PDU.ChatPDU;

/**
 * Preview of the chat picture staged as chattemp.jpg (taken photo or album pick, extra
 * "AlbumType"): rotate, cancel, or send. Sending uploads it to the WebDAV folder ChatPicture/ under
 * a new GUID name and then posts a chat with the picture tag, public or private by "ChatToPub".
 */
public class ChatUploadImageActivity extends BaseActivity {
	private Bitmap m_bmpPhotoRes = null;
	private boolean m_bChatToPub = false;
	private String m_strRemoteName = null;
	private ChatFileUploadThread m_UploadThread = null;

	private Handler m_UploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatFileUploadThread.UPLOAD_IMG_OK:
				// The tag is the file name in braces; receivers fetch ChatPicture/<name>.
				ChatPDU SChatPDU = new ChatPDU();
				ChatInfo info = new ChatInfo();
				info.m_content = "{" + m_strRemoteName + "}";
				info.PropMap.put(ChatPDU.CONIMAGE, "1");
				SChatPDU.ChatList.add(info);
				ChatMgr.getInstance().sendChatInfo(SChatPDU, m_bChatToPub);
				VPLog.logI("upload chat image success");
				finish();
				break;
			case ChatFileUploadThread.UPLOAD_IMG_FAIL:
				iMeetingApp.getInstance().showAppTips("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatuploadimage);
		m_bChatToPub = getIntent().getBooleanExtra("ChatToPub", false);
		VPLog.logI("AlbumType=" + getIntent().getIntExtra("AlbumType", 0));

		m_bmpPhotoRes = BitmapFactory.decodeFile(getPhotoPath());
		if (m_bmpPhotoRes == null) {
			iMeetingApp.getInstance().showAppTips("\u56fe\u7247\u8bfb\u53d6\u5931\u8d25");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.photoimg)).setImageBitmap(m_bmpPhotoRes);
		setClickListener(R.id.btn_rotation);
		setClickListener(R.id.btn_revoke);
		setClickListener(R.id.btn_photosure);
		findViewById(R.id.uploadimgprocess).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		if (m_UploadThread != null) {
			m_UploadThread.exit();
			m_UploadThread = null;
		}
		super.onDestroy();
	}

	private static String getPhotoPath() {
		return ChatMgr.getChatImgDir() + "chattemp.jpg";
	}

	private void setClickListener(int R_id) {
		findViewById(R_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.btn_rotation) {
					rotatePhoto();
				} else if (i == R.id.btn_revoke) {
					finish();
				} else if (i == R.id.btn_photosure) {
					upLoadPhoto();
				}
			}
		});
	}

	private void rotatePhoto() {
		Matrix matrix = new Matrix();
		matrix.setRotate(90, (float) m_bmpPhotoRes.getWidth() / 2, (float) m_bmpPhotoRes.getHeight() / 2);
		Bitmap bitmap = Bitmap.createBitmap(m_bmpPhotoRes, 0, 0, m_bmpPhotoRes.getWidth(),
				m_bmpPhotoRes.getHeight(), matrix, true);
		((ImageView) findViewById(R.id.photoimg)).setImageBitmap(bitmap);
		m_bmpPhotoRes = bitmap;
	}

	// The thread makes its handler in run(); a request before that would be dropped, so wait for it.
	private Runnable m_UploadRunnable = new Runnable() {
		public void run() {
			if (m_UploadThread == null)
				return;
			if (m_UploadThread.isReady())
				m_UploadThread.uploadImg(m_strRemoteName);
			else
				m_UploadHandler.postDelayed(this, 10);
		}
	};

	private void upLoadPhoto() {
		if (m_UploadThread != null)
			return;
		m_strRemoteName = UUID.randomUUID().toString().toUpperCase() + ".JPG";
		// The sender keeps its own copy where received pictures are looked up.
		VPUtils.saveBitmap(m_bmpPhotoRes, getPhotoPath());
		VPUtils.saveBitmap(m_bmpPhotoRes, ChatMgr.getImgDir() + m_strRemoteName);
		findViewById(R.id.btn_photosure).setEnabled(false);
		TextView tip = (TextView) findViewById(R.id.uploadimgprocess);
		tip.setText("\u6b63\u5728\u4e0a\u4f20\u2026");
		tip.setVisibility(View.VISIBLE);
		m_UploadThread = new ChatFileUploadThread(m_UploadHandler);
		m_UploadThread.start();
		m_UploadHandler.post(m_UploadRunnable);
	}
}
