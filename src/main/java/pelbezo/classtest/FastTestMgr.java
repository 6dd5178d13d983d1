/*
 * Runs a four-option quick quiz inside a meeting: a presenter starts and ends it by sending
 * create/close PDUs, attendees pick one option and send it as a one-bit answer code, and incoming
 * result PDUs are tallied into four percentage bars. One singleton holds the views and the flags
 * m_bTesting, m_bchosen and m_bSubmitted, which the click handlers, the PDU handler and the
 * broadcast callback all read and change. Setcontent must run with the quiz view and a context
 * before any UI or PDU handling, because every handler finds its controls through m_View or
 * m_MainView and ClearData writes into the result bars built there. The local user's role bits
 * choose the panel: bit 2 gets the answering buttons, bit 4 the live results.
 */
package pelbezo.classtest;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Map;

import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.HoverButton;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SyncMgr;
import pelbezo.imeeting.TestResultItemLayout;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.mtmgr.PDU.FastTestAnswerPDU;
import pelbezo.mtmgr.PDU.FastTestCreateClosePDU;
import pelbezo.mtmgr.PDU.FastTestNotifyResult;
import pelbezo.tools.VPLog;

public class FastTestMgr implements SyncMgr.IWindowSync, SyncMgr.IMsgStation {
	/**
	 * Created eagerly when the class is first loaded, so the constructor's registrations run at
	 * that point; GetInstance returns this object.
	 */
	private static FastTestMgr _instance = new FastTestMgr();
	private View m_View = null;
	private Context m_TestContext = null;
	private View m_MainView = null;
	/**
	 * Set when a quiz starts (by the local begin button or a create PDU) and cleared only in
	 * OnFinishEndTest; results are drawn, and the panel kept for a returning user, only while it
	 * is true.
	 */
	private boolean m_bTesting = false;
	/**
	 * Selected option as a single bit: A=1, B=2, C=4, D=8, the same layout OnFastTestNotifyResult
	 * decodes from result keys.
	 */
	private int m_iAns = 0;
	/**
	 * True once any option is clicked; submission is refused while it is false. It is reset only
	 * in the student branch of SwitchUI.
	 */
	private boolean m_bchosen = false;
	/**
	 * Set after an answer is sent; while it is true OnBroadMessage hides the panel for a student
	 * instead of showing the answering layout again.
	 */
	private boolean m_bSubmitted = false;
	/**
	 * Result bars for A to D, built in SetResultItem and null until Setcontent has run.
	 */
	TestResultItemLayout m_ResultItemLayout1 = null;
	TestResultItemLayout m_ResultItemLayout2 = null;
	TestResultItemLayout m_ResultItemLayout3 = null;
	TestResultItemLayout m_ResultItemLayout4 = null;

	/**
	 * Created in RegisterPDUReceiver, so it stays null in one-to-one mode.
	 */
	public Handler m_ReceivePDUHandler;

	public FastTestMgr() {

		// 1对1中不用处理，不收结果和设置状态
		if (!GlobalSetting.getInstance().IsOneToOneMode()) {
			RegisterPDUReceiver();
			SyncMgr.getInstance().RegisterWindowSync(this);
			SyncMgr.getInstance().RegisterMsgStation(this);
		}
	}

	/**
	 * Builds one result bar per option, each with its letter and colour, and adds it into its
	 * placeholder RelativeLayout inside m_View; calling it again adds new bars to whatever
	 * placeholders m_View then holds and repoints the four fields at them.
	 */
	private void SetResultItem() {
		// 设置结果条目控件
		RelativeLayout ResultItemLayout1 = (RelativeLayout) m_View
				.findViewById(R.id.ResultItem1);
		m_ResultItemLayout1 = new TestResultItemLayout(m_TestContext);
		m_ResultItemLayout1.SetBasic("A", Color.argb(255, 232, 83, 0));
		ResultItemLayout1.addView(m_ResultItemLayout1);

		RelativeLayout ResultItemLayout2 = (RelativeLayout) m_View
				.findViewById(R.id.ResultItem2);
		m_ResultItemLayout2 = new TestResultItemLayout(m_TestContext);
		m_ResultItemLayout2.SetBasic("B", Color.argb(255, 255, 156, 0));
		ResultItemLayout2.addView(m_ResultItemLayout2);

		RelativeLayout ResultItemLayout3 = (RelativeLayout) m_View
				.findViewById(R.id.ResultItem3);
		m_ResultItemLayout3 = new TestResultItemLayout(m_TestContext);
		m_ResultItemLayout3.SetBasic("C", Color.argb(255, 80, 164, 223));
		ResultItemLayout3.addView(m_ResultItemLayout3);

		RelativeLayout ResultItemLayout4 = (RelativeLayout) m_View
				.findViewById(R.id.ResultItem4);
		m_ResultItemLayout4 = new TestResultItemLayout(m_TestContext);
		m_ResultItemLayout4.SetBasic("D", Color.argb(255, 63, 211, 84));
		ResultItemLayout4.addView(m_ResultItemLayout4);
	}

	public static FastTestMgr GetInstance() {
		return _instance;
	}

	private void RegisterPDUReceiver() {
		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// both PDU callbacks and their view changes run on that thread.
		m_ReceivePDUHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Each PDU class decodes itself from the ByteBuffer carried in msg.obj.
				ByteBuffer Received = (ByteBuffer) msg.obj;
				switch (msg.what) {
				case -32189:
					OnFastTestCreateClose(Received);
					break;
				case -32187:
					OnFastTestNotifyResult(Received);
					break;
				default:
					break;
				}
				// 在这里可以进行UI操作
			}
		};
		// The two codes registered here must match the two cases in handleMessage; any other code
		// reaching the handler is ignored.
		MeetingMgr.getInstance().m_RoomSink
				.SetPDUReceiver((short) -32189,
						m_ReceivePDUHandler);
		MeetingMgr.getInstance().m_RoomSink.SetPDUReceiver(
				(short) -32187, m_ReceivePDUHandler);
	}

	/**
	 * Only bType 0 (end) and 1 (start) act; any other value leaves the state unchanged.
	 */
	private void OnFastTestCreateClose(ByteBuffer Received) {
		FastTestCreateClosePDU pdu = new FastTestCreateClosePDU();
		pdu.decode(Received);
		if (pdu.bType == 0) // close test
		{
			OnFinishEndTest();
		}
		if (pdu.bType == 1) {
			// create test

			OnFinishStartTest();

		}

	}

	/**
	 * Switches the panel to its results layout: result area, result button and result tip visible;
	 * create area, both button rows and the answer hint hidden; then makes the outer fast_test
	 * panel in m_MainView visible.
	 */
	private void ShowResult() {

		LinearLayout TeachBtnLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestTeachBtn);

		RelativeLayout StuBtnLayout = (RelativeLayout) m_View
				.findViewById(R.id.FastTestStuBtn);

		LinearLayout ResultBtnLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestResultBtn);

		LinearLayout TestCreateLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestCreate);

		LinearLayout TestResultLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestResult);

		TextView AnswerTip = (TextView) m_View
				.findViewById(R.id.FastTestAnswerTip);
		TextView ResultTip = (TextView) m_View
				.findViewById(R.id.FastTestResultTip);

		// 显示结果按钮
		ResultBtnLayout.setVisibility(LinearLayout.VISIBLE);

		// 显示结果
		TestResultLayout.setVisibility(LinearLayout.VISIBLE);

		// 隐藏发起测试
		TestCreateLayout.setVisibility(LinearLayout.GONE);
		// hide create test
		TeachBtnLayout.setVisibility(LinearLayout.GONE);

		StuBtnLayout.setVisibility(RelativeLayout.GONE);

		AnswerTip.setVisibility(TextView.GONE);

		ResultTip.setVisibility(LinearLayout.VISIBLE);

		LinearLayout FastTestLayout = (LinearLayout) m_MainView
				.findViewById(R.id.fast_test);
		// show fast test,
		FastTestLayout.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Resets the panel to the question layout. With bPresenter true the options become unclickable
	 * and no hint shows; with false all four options are reset to unselected, the hint is shown,
	 * and m_bchosen and m_bSubmitted are cleared so a fresh answer can be given.
	 */
	public void SwitchUI(boolean bPresenter) {
		// true-老师界面 false-学生界面
		LinearLayout TeachBtnLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestTeachBtn);

		RelativeLayout StuBtnLayout = (RelativeLayout) m_View
				.findViewById(R.id.FastTestStuBtn);

		LinearLayout ResultBtnLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestResultBtn);

		LinearLayout TestCreateLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestCreate);

		LinearLayout TestResultLayout = (LinearLayout) m_View
				.findViewById(R.id.FastTestResult);

		TextView AnswerTip = (TextView) m_View
				.findViewById(R.id.FastTestAnswerTip);
		TextView ResultTip = (TextView) m_View
				.findViewById(R.id.FastTestResultTip);

		// 测试选项按钮
		HoverButton btnA = (HoverButton) m_View
				.findViewById(R.id.FastTestRadioButton1);

		HoverButton btnB = (HoverButton) m_View
				.findViewById(R.id.FastTestRadioButton2);
		HoverButton btnC = (HoverButton) m_View
				.findViewById(R.id.FastTestRadioButton3);
		HoverButton btnD = (HoverButton) m_View
				.findViewById(R.id.FastTestRadioButton4);

		// 1-创建测试打开
		TestCreateLayout.setVisibility(LinearLayout.VISIBLE);
		// 2-返回结果按钮关闭
		ResultBtnLayout.setVisibility(LinearLayout.GONE);
		// 3-显示结果关闭
		TestResultLayout.setVisibility(LinearLayout.GONE);

		if (bPresenter) {
			// 4-老师按钮显示
			TeachBtnLayout.setVisibility(LinearLayout.VISIBLE);
			// 5-学生按钮关闭
			StuBtnLayout.setVisibility(RelativeLayout.GONE);
			AnswerTip.setVisibility(TextView.GONE);

			// 设置按钮不可选
			btnA.setClickable(false);
			btnB.setClickable(false);
			btnC.setClickable(false);
			btnD.setClickable(false);

		} else {
			// 4-老师按钮关闭
			TeachBtnLayout.setVisibility(LinearLayout.GONE);
			// 5-学生按钮显示
			StuBtnLayout.setVisibility(RelativeLayout.VISIBLE);

			btnA.setClickable(true);
			btnA.SetFocusStatus(false);
			btnA.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnA.setTextColor(Color.rgb(80, 164, 223));
			btnB.setClickable(true);
			btnB.SetFocusStatus(false);
			btnB.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnB.setTextColor(Color.rgb(80, 164, 223));
			btnC.setClickable(true);
			btnC.SetFocusStatus(false);
			btnC.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnC.setTextColor(Color.rgb(80, 164, 223));
			btnD.setClickable(true);
			btnD.SetFocusStatus(false);
			btnD.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnD.setTextColor(Color.rgb(80, 164, 223));

			AnswerTip.setText("注:点击选择正确答案");

			AnswerTip.setVisibility(TextView.VISIBLE);
			m_bchosen = false;
			m_bSubmitted = false;
		}
		// 6-结果提示关闭
		ResultTip.setVisibility(TextView.GONE);

		LinearLayout FastTestLayout = (LinearLayout) m_MainView
				.findViewById(R.id.fast_test);
		// show fast test,
		FastTestLayout.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Result map keys are answer bit masks and values are how many answers carried that mask.
	 */
	private void OnFastTestNotifyResult(ByteBuffer Received) {
		FastTestNotifyResult pdu = new FastTestNotifyResult();
		pdu.decode(Received);
		Map<Byte, Integer> ResultMap = pdu.ResultMap;
		int iNumb = 0;
		int iAnumb = 0;
		int iBnumb = 0;
		int iCnumb = 0;
		int iDnumb = 0;
		int iTotal = 0;
		float fHeight = 0;
		String strTemp = "";

		// 默认清零
		ClearData();

		Byte bAns = 0;
		// 按位统计各选项的人数
		for (Map.Entry<Byte, Integer> entry : ResultMap.entrySet()) {
			bAns = entry.getKey();
			iNumb = entry.getValue();

			// A key may have several bits set; its count is added to each matching option and to
			// iTotal once per bit, so iTotal counts chosen options, not senders. Example: {0x01:
			// 3, 0x06: 2} gives A=3, B=2, C=2, D=0 and iTotal=7. Bits above 0x08 are not counted.
			if ((bAns & 0x01) == 0x01) {
				iAnumb += iNumb;
				iTotal += iNumb;
			}
			if ((bAns & 0x02) == 0x02) {
				iBnumb += iNumb;
				iTotal += iNumb;
			}
			if ((bAns & 0x04) == 0x04) {
				iCnumb += iNumb;
				iTotal += iNumb;
			}
			if ((bAns & 0x08) == 0x08) {
				iDnumb += iNumb;
				iTotal += iNumb;
			}
		}

		short wRole = UserMgr.getInstance().GetUserRole(
				MeetingMgr.MyUserID());
		// 老师端直接显示结果
		if ((wRole & 4) == 4) {
			if (m_bTesting) {
				ShowResult();
				String Format = m_TestContext
						.getString(R.string.test_submittednumb);
				strTemp = String.format(Format, iTotal);
				TextView ResultTip = (TextView) m_View
						.findViewById(R.id.FastTestResultTip);
				ResultTip.setText(strTemp);
				// 设置百分比 -->a%~d%
				if (iTotal != 0) {
					String FormatPercent = m_TestContext
							.getString(R.string.test_percentage);
					// Bar height scales to at most 60 and is truncated by the int cast. With A=3
					// and iTotal=7 the height is 60*3/7≈25.7, drawn as 25, and the label is
					// formatted from 100*3/7≈42.86.
					fHeight = (float) 60 * iAnumb / iTotal;
					strTemp = String.format(FormatPercent, 100.0F * iAnumb
							/ iTotal);
					m_ResultItemLayout1.SetContent(strTemp, (int) fHeight);
					fHeight = (float) 60 * iBnumb / iTotal;
					strTemp = String.format(FormatPercent, 100.0F * iBnumb
							/ iTotal);
					m_ResultItemLayout2.SetContent(strTemp, (int) fHeight);
					fHeight = (float) 60 * iCnumb / iTotal;
					strTemp = String.format(FormatPercent, 100.0F * iCnumb
							/ iTotal);
					m_ResultItemLayout3.SetContent(strTemp, (int) fHeight);
					fHeight = (float) 60 * iDnumb / iTotal;
					strTemp = String.format(FormatPercent, 100.0F * iDnumb
							/ iTotal);
					m_ResultItemLayout4.SetContent(strTemp, (int) fHeight);

					// postInvalidate asks for a redraw and may be called from any thread.
					m_View.postInvalidate();
				}

			}
		}
	}

	/**
	 * Sets all four bars to a 0 percentage label and zero height; the bars from SetResultItem must
	 * already exist.
	 */
	private void ClearData() {

		String FormatPercent = m_TestContext
				.getString(R.string.test_percentage);
		String strTemp = String.format(FormatPercent, 0.0);
		m_ResultItemLayout1.SetContent(strTemp, 0);
		strTemp = String.format(FormatPercent, 0.0);
		m_ResultItemLayout2.SetContent(strTemp, 0);
		strTemp = String.format(FormatPercent, 0.0);
		m_ResultItemLayout3.SetContent(strTemp, 0);
		strTemp = String.format(FormatPercent, 0.0);
		m_ResultItemLayout4.SetContent(strTemp, 0);

	}

	@Override
	public void OnBroadMessage(int uMessage, int wParam, long lParam, Object Obj) {
		// Only message 11 is handled, with wParam taken as a user id; when it names the local user
		// the panel is chosen again from the current role: bit 4 gets results, bit 2 without a
		// submitted answer gets a fresh answering layout, and anyone else, or anyone when no quiz
		// runs, gets the panel hidden.
		if (uMessage == 11) {
			int dwUserID = wParam;
			if (dwUserID == MeetingMgr.MyUserID()) {
				LinearLayout FastTestLayout = (LinearLayout) m_MainView
						.findViewById(R.id.fast_test);
				short wRole = UserMgr.getInstance().GetUserRole(dwUserID);
				if (m_bTesting) {
					if ((wRole & 4) == 4) {
						ShowResult();
					} else if (((wRole & 2) == 2)
							&& (!m_bSubmitted)) {
						// SwitchUI(false) clears any earlier selection, so the student must choose
						// again before submitting.
						SwitchUI(false);
					} else {
						// hide fast test,
						FastTestLayout.setVisibility(LinearLayout.GONE);
					}
				} else {
					// hide fast test,
					FastTestLayout.setVisibility(LinearLayout.GONE);
				}
			}
		}
	}

	/**
	 * The window-sync callbacks below are empty, so window status, meeting mode, privilege,
	 * chairman, sync-user and playing-user changes do not touch the quiz panel.
	 */
	@Override
	public void OnSetWindowStatus(String WndName, int dwStatus) {
	}

	@Override
	public void OnSetMeetingMode(byte dwMeetingMode) {
	}

	@Override
	public void OnUserPrivilegeChange(int dwUserID) {
	}

	@Override
	public void OnChairManChange(boolean bOldChairManIsMe) {
	}

	@Override
	public void OnSyncUserIDChange(int dwSyncUserID, int dwOldSyncUserID) {
	}

	@Override
	public void OnWRFPlayingUserIDChange(int dwWRFPlayingUserID,
			int dwOldWRFPlayingUserID) {
	}

	/**
	 * Stores the quiz view and context, takes the main view from the main activity when one exists
	 * (otherwise m_MainView keeps its previous value), wires all eight buttons and builds the
	 * result bars.
	 */
	public void Setcontent(View nview, Context mContext) {
		m_View = nview;
		m_TestContext = mContext;

		if (iMeetingApp.getInstance().GetMainActivity() != null) {

			m_MainView = iMeetingApp.getInstance().GetMainActivity()
					.GetMainView();
		}
		SetClickListen(R.id.FastTestBtnBegin, 0, m_View);
		SetClickListen(R.id.FastTestBtnDrop, 0, m_View);
		SetClickListen(R.id.FastTestBtnSubmit, 0, m_View);

		SetClickListen(R.id.FastTestRadioButton1, 0, m_View);
		SetClickListen(R.id.FastTestRadioButton2, 0, m_View);
		SetClickListen(R.id.FastTestRadioButton3, 0, m_View);
		SetClickListen(R.id.FastTestRadioButton4, 0, m_View);
		SetClickListen(R.id.TestResultBtnEnd, 0, m_View);
		SetResultItem();
	}

	/**
	 * Attaches a listener that dispatches on the clicked view's id to the matching handler.
	 */
	private void SetClickListen(int id, int backid, View nView) {
		final Button btn = (Button) nView.findViewById(id);
		final int bkgroundid = backid;
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.FastTestRadioButton1:
					OnClickA();
					break;
				case R.id.FastTestRadioButton2:
					OnClickB();
					break;
				case R.id.FastTestRadioButton3:
					OnClickC();
					break;
				case R.id.FastTestRadioButton4:
					OnClickD();
					break;
				case R.id.FastTestBtnBegin:
					OnClickBeginTest();
					break;
				case R.id.FastTestBtnDrop:
					OnClickDropTest();
					break;
				case R.id.FastTestBtnSubmit:
					OnClickSubmitTest();
					break;
				case R.id.TestResultBtnEnd:
					OnClickEndTest();
					break;
				default:
					btn.setBackgroundResource(bkgroundid);
					break;
				}
			}
		});
	}

	/**
	 * Treats the four options as radio choices, with buttons looked up in m_MainView. m_bchosen is
	 * set even when D was already selected; only when D was not focused are the other three reset
	 * to the normal look and D given the selected look with m_iAns=8. The A, B and C handlers
	 * below repeat these steps with bits 1, 2 and 4.
	 */
	protected void OnClickD() {

		HoverButton btnA = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton1);

		HoverButton btnB = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton2);
		HoverButton btnC = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton3);
		HoverButton btnD = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton4);
		m_bchosen = true;

		if (!btnD.GetFocusStatus()) {

			btnB.SetFocusStatus(false);
			btnB.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnB.setTextColor(Color.rgb(80, 164, 223));
			btnC.SetFocusStatus(false);
			btnC.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnC.setTextColor(Color.rgb(80, 164, 223));
			btnA.SetFocusStatus(false);
			btnA.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnA.setTextColor(Color.rgb(80, 164, 223));

			btnD.SetFocusStatus(true);
			btnD.setBackgroundResource(R.drawable.btn_fast_test_sel);
			btnD.setTextColor(Color.rgb(255, 255, 255));
			m_iAns = 8;
		}

	}

	protected void OnClickC() {

		HoverButton btnA = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton1);

		HoverButton btnB = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton2);
		HoverButton btnC = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton3);
		HoverButton btnD = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton4);
		m_bchosen = true;
		if (!btnC.GetFocusStatus()) {

			btnB.SetFocusStatus(false);
			btnB.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnB.setTextColor(Color.rgb(80, 164, 223));
			btnA.SetFocusStatus(false);
			btnA.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnA.setTextColor(Color.rgb(80, 164, 223));
			btnD.SetFocusStatus(false);
			btnD.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnD.setTextColor(Color.rgb(80, 164, 223));
			btnC.SetFocusStatus(true);
			btnC.setBackgroundResource(R.drawable.btn_fast_test_sel);
			btnC.setTextColor(Color.rgb(255, 255, 255));
			m_iAns = 4;
		}

	}

	protected void OnClickB() {

		HoverButton btnA = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton1);

		HoverButton btnB = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton2);
		HoverButton btnC = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton3);
		HoverButton btnD = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton4);
		m_bchosen = true;
		if (!btnB.GetFocusStatus()) {

			btnA.SetFocusStatus(false);
			btnA.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnA.setTextColor(Color.rgb(80, 164, 223));
			btnC.SetFocusStatus(false);
			btnC.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnC.setTextColor(Color.rgb(80, 164, 223));
			btnD.SetFocusStatus(false);
			btnD.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnD.setTextColor(Color.rgb(80, 164, 223));

			btnB.SetFocusStatus(true);
			btnB.setBackgroundResource(R.drawable.btn_fast_test_sel);
			btnB.setTextColor(Color.rgb(255, 255, 255));
			m_iAns = 2;
		}

	}

	protected void OnClickA() {

		HoverButton btnA = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton1);

		HoverButton btnB = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton2);
		HoverButton btnC = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton3);
		HoverButton btnD = (HoverButton) m_MainView
				.findViewById(R.id.FastTestRadioButton4);
		m_bchosen = true;
		if (!btnA.GetFocusStatus()) {

			btnB.SetFocusStatus(false);
			btnB.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnB.setTextColor(Color.rgb(80, 164, 223));
			btnC.SetFocusStatus(false);
			btnC.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnC.setTextColor(Color.rgb(80, 164, 223));
			btnD.SetFocusStatus(false);
			btnD.setBackgroundResource(R.drawable.btn_fast_test_normal);
			btnD.setTextColor(Color.rgb(80, 164, 223));

			btnA.SetFocusStatus(true);
			btnA.setBackgroundResource(R.drawable.btn_fast_test_sel);
			btnA.setTextColor(Color.rgb(255, 255, 255));
			m_iAns = 1;
		}

	}

	/**
	 * Sends a close PDU (bType 0) carrying the local web user id but changes no local state; the
	 * panel is hidden and flags reset only in OnFinishEndTest.
	 */
	protected void OnClickEndTest() {
		FastTestCreateClosePDU pdu = new FastTestCreateClosePDU();
		UserMgr.UserInfoData userInfo = UserMgr.getInstance().GetUserDataByID(
				MeetingMgr.MyUserID());
		pdu.bType = 0;
		pdu.ullWebUserID = userInfo.m_ullWebUserID;
		MeetingMgr.getInstance().m_Room.SendPDU2(pdu);
		VPLog.LogI("OnClickEndTest()");
	}

	/**
	 * Ends the quiz locally without sending any PDU.
	 */
	public void OnEndTest() {
		OnFinishEndTest();
	}

	/**
	 * Hides the panel, resets the result tip text, clears m_bTesting and m_bSubmitted and zeroes
	 * the bars; m_bchosen is left as it is until SwitchUI(false) next runs.
	 */
	protected void OnFinishEndTest() {
		LinearLayout FastTestLayout = (LinearLayout) m_MainView
				.findViewById(R.id.fast_test);

		TextView ResultTip = (TextView) m_View
				.findViewById(R.id.FastTestResultTip);
		ResultTip.setText("测验人数 : 0");
		// hide fast test,
		FastTestLayout.setVisibility(LinearLayout.GONE);
		m_bTesting = false;
		m_bSubmitted = false;
		ClearData();
		VPLog.LogI("OnFinishEndTest()");
	}

	/**
	 * Bit 2 is tested first, so a role holding both bits 2 and 4 gets the answering layout, and a
	 * role with neither leaves the panel as it was. m_bTesting is set whatever the role.
	 */
	protected void OnFinishStartTest() {
		short wRole;
		wRole = UserMgr.getInstance()
				.GetUserRole(MeetingMgr.MyUserID());
		if ((wRole & 2) == 2) {

			SwitchUI(false);

		} else if ((wRole & 4) == 4) {
			ShowResult();

		}
		m_bTesting = true;
		VPLog.LogI("OnFinishStartTest()");

	}

	protected void OnClickSubmitTest() {
		// Both checks return before anything is sent; a Toast duration of 0 is LENGTH_SHORT.
		if (!m_bchosen) {
			Toast.makeText(m_TestContext, "请选择答案后再提交!", 0).show();
			return;
		}
		if (!MeetingMgr.getInstance().IsMeetingLogined()) {
			Toast.makeText(m_TestContext, "当前未在登录状态，不允许提交", 0).show();
			return;
		}
		FastTestAnswerPDU pdu = new FastTestAnswerPDU();
		UserMgr.UserInfoData userInfo = UserMgr.getInstance().GetUserDataByID(
				MeetingMgr.MyUserID());
		pdu.ullWebUserID = userInfo.m_ullWebUserID;
		// m_iAns holds one of 1, 2, 4 or 8 once an option was chosen, so the byte cast keeps the
		// value unchanged.
		pdu.bAnswer = (byte) m_iAns;
		MeetingMgr.getInstance().m_Room.SendPDU2(pdu);
		VPLog.LogI("OnClickSubmitTest()");
		// Marking the answer as submitted lets OnBroadMessage keep the panel hidden for this
		// student while the quiz runs.
		m_bSubmitted = true;
		// hide fast test,

		LinearLayout FastTestLayout = (LinearLayout) m_MainView
				.findViewById(R.id.fast_test);

		FastTestLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Only hides the panel; no PDU is sent and m_bTesting is not changed.
	 */
	protected void OnClickDropTest() {

		LinearLayout FastTestLayout = (LinearLayout) m_MainView
				.findViewById(R.id.fast_test);

		FastTestLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * The starter switches to the results layout and zeroes the bars before sending the create PDU
	 * (bType 1), so tallies that arrive after it are drawn onto empty bars.
	 */
	protected void OnClickBeginTest() {
		ShowResult();
		m_bTesting = true;
		ClearData();
		FastTestCreateClosePDU pdu = new FastTestCreateClosePDU();
		UserMgr.UserInfoData userInfo = UserMgr.getInstance().GetUserDataByID(
				MeetingMgr.MyUserID());
		pdu.bType = 1;
		pdu.ullWebUserID = userInfo.m_ullWebUserID;
		MeetingMgr.getInstance().m_Room.SendPDU2(pdu);
		VPLog.LogI("OnClickBeginTest()");
	}
}
