/*
 * Wires the document toolbar's buttons to the shared document view controller: the pen, rubber
 * and, in teacher pad mode, kuanx buttons toggle a work mode on touch, while the left and right
 * buttons step the document back and forward. initOnCreate must run first, since it stores the
 * root view that every listener and status update searches. The selected button id in
 * m_curDocBtnSelID drives both the work mode and the button images. Presenters also register an
 * observer on DocManger so page-sync events enable or disable the arrows; unRegister removes it.
 */
package pelbezo.docview;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.Observable;
import java.util.Observer;

import pelbezo.common.VPObservable;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.QExamActivityTheacherHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

public class DocToolBar {
	private View m_view = null;
	/**
	 * Id of the selected annotation button, or 0 when none is selected, which goes with work mode
	 * 0.
	 */
	private int m_curDocBtnSelID = 0;
	private int m_oldDocBtnSelID = 0;
	/**
	 * Tick of the last accepted ce_btn click, compared with ClickTick to drop repeated clicks.
	 */
	private int m_lastClickTick = 0;
	private static int ClickTick = 1000;

	/**
	 * Read by the touch listener; when false, ACTION_DOWN is still consumed but changes neither
	 * selection nor mode.
	 */
	private boolean m_bAnnotationButtonsAvailable = true;
	private Observer m_docObserver = null;

	public DocToolBar() {

	}

	// 初始化工具栏中的控件：pen、rubber、left、right
	public void initOnCreate(View view) {
		// Resets the controller to mode 0 and clears the selection before drawing button states,
		// so the toolbar starts with nothing selected.
		iMeetingApp.getInstance().getIMainActivity().getDocViewController()
				.setWorkMode(0);
		m_view = view;
		m_curDocBtnSelID = 0;
		updateDocBtnStatus();

		this.initListener();

		this.registerObserver();
	}

	private void initListener() {
		this.setTouchListener(R.id.doc_pen_btn);
		this.setTouchListener(R.id.doc_rubber_btn);

		this.setClickListener(R.id.doc_left_btn);
		this.setClickListener(R.id.doc_right_btn);
		// ce_btn and doc_kuanx_btn only get listeners in teacher pad mode.
		if (iMeetingApp.getInstance().isTeacherPadMode()) {
			this.setClickListener(R.id.ce_btn);
			this.setTouchListener(R.id.doc_kuanx_btn);
		}

		// In one-to-one mode ce_btn and line2 are hidden; the null checks allow layouts that lack
		// them.
		if(GlobalSetting.getInstance().isOneToOneMode())
		{
			View v = m_view.findViewById(R.id.ce_btn);
			if(v!=null)
				v.setVisibility(View.GONE);
			
			v = m_view.findViewById(R.id.line2);
			if(v!=null)
				v.setVisibility(View.GONE);			
		}
		
		View rl = m_view.findViewById(R.id.doc_toolbar_layout);
		rl.setClickable(true);// 可以取得消费的权利，拦截点击事件，但不响应
	}

	// 设置触摸监听，按下按钮时切换选中状态和工作模式
	private void setTouchListener(int R_id) {
		ImageButton btn = (ImageButton) m_view.findViewById(R_id);
		btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bHandled = false;
				// Only ACTION_DOWN is acted on and reported as handled; every other action returns
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (m_bAnnotationButtonsAvailable) {
						// Touching pen selects it and sets mode 2; touching pen again clears the
						// selection and sets mode 0; touching rubber while pen is selected
						// switches straight to rubber and mode 3.
						if (m_curDocBtnSelID == v.getId()) { // 再一次点中之前选中的按钮，取消选中状态
							m_curDocBtnSelID = 0;
							iMeetingApp.getInstance().getIMainActivity()
									.getDocViewController()
									.setWorkMode(0);
						} else {
							// Mode numbers are pen 2, rubber 3 and kuanx 4; any other id leaves
							// the selection as it was.
							if (v.getId() == R.id.doc_pen_btn) {
								m_curDocBtnSelID = v.getId();
								iMeetingApp.getInstance().getIMainActivity()
										.getDocViewController()
										.setWorkMode(2);
							} else if (v.getId() == R.id.doc_rubber_btn) {
								m_curDocBtnSelID = v.getId();
								iMeetingApp.getInstance().getIMainActivity()
										.getDocViewController()
										.setWorkMode(3);
							} else if (v.getId() == R.id.doc_kuanx_btn) {
								m_curDocBtnSelID = v.getId();
								iMeetingApp.getInstance().getIMainActivity()
										.getDocViewController()
										.setWorkMode(4);
							}
						}
						updateDocBtnStatus();
					}
					bHandled = true;
				}
				return bHandled;
			}
		});
	}

	
	private void setClickListener(int R_id) {
		ImageButton btn = (ImageButton) m_view.findViewById(R_id);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.doc_left_btn) {
					iMeetingApp.getInstance().getIMainActivity()
							.getDocViewController().getDocView().doPreAction();
				} else if (v.getId() == R.id.doc_right_btn) {
					iMeetingApp.getInstance().getIMainActivity().getDocViewController().getDocView().doNextAction();
				}
				else if (v.getId() == R.id.ce_btn) {
					// A click less than ClickTick after the last accepted one is ignored: after
					// one accepted at tick 5000, a click at 5800 is dropped and one at 6000 goes
					// through.
					int now = VPUtils.getTickCount();
					if (now - m_lastClickTick >= ClickTick) {
						m_lastClickTick = now;

						iMeetingApp.getInstance().hideAllInputs();
						// The exam activity is started from a Handler 100 ms after hideAllInputs,
						// not directly in the click.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent it;
								  
									it = new Intent(iMeetingApp
											.getInstance().getMainActivity(),
											QExamActivityTheacherHD.class);

								 
								iMeetingApp
										.getInstance()
										.getMainActivity()
										.startActivity(it);
							}
						}, 100);
					}
				}

			}
		});
	}

	/**
	 * 根据当前选中的按钮更新按钮的背景和图标
	 */
	private void updateDocBtnStatus() {
		// Each button shows index 1 of its image and background pairs when its id equals
		// m_curDocBtnSelID, otherwise index 0.
		if (iMeetingApp.getInstance().isTeacherPadMode()) {
			int btnid[] = { R.id.doc_pen_btn, R.id.doc_rubber_btn,
					R.id.doc_kuanx_btn };
			int srcid[][] = {
					{ R.drawable.icon_pen, R.drawable.icon_pen_sel },
					{ R.drawable.icon_rubber,
							R.drawable.icon_rubber_sel },
					{ R.drawable.icon_kuanx, R.drawable.icon_kuanx_sel } };
			int bgid[] = { R.color.vp_bg3_00, R.drawable.bg_icon_sel };

			for (int i = 0; i < 3; i++) {
				int bSel = (m_curDocBtnSelID == btnid[i]) ? 1 : 0;
				ImageButton btn = (ImageButton) m_view.findViewById(btnid[i]);
				btn.setBackgroundResource(bgid[bSel]);
				btn.setImageResource(srcid[i][bSel]);
			}
		} else {
			// Outside pad mode only pen and rubber are updated, and each image pair holds the same
			// icon, so only the background marks the selection.
			int btnid[] = { R.id.doc_pen_btn, R.id.doc_rubber_btn, R.id.doc_kuanx_btn };
			int srcid[][] = { { R.drawable.icon_pen_t, R.drawable.icon_pen_t },
					{ R.drawable.icon_rubber_t, R.drawable.icon_rubber_t } };
			int bgid[] = { R.color.vp_bg3_00, R.drawable.bg_icon_t_sel };

			for (int i = 0; i < 2; i++) {
				int bSel = (m_curDocBtnSelID == btnid[i]) ? 1 : 0;
				ImageButton btn = (ImageButton) m_view.findViewById(btnid[i]);
				btn.setBackgroundResource(bgid[bSel]);
				btn.setImageResource(srcid[i][bSel]);
			}
		}
	}

	/**
	 * 注册文档操作观察者
	 */
	private void registerObserver() {
		// Only presenters observe document operations. unRegister removes whatever observer was
		// added here, whatever the presenter status is by then.
		if (UserMgr.getInstance().isPresenter()) {
			m_docObserver = new Observer() {

				@Override
				public void update(Observable observable, Object data) {
					// Event data is cast to VPObservable.VPEvent; only the onDocSyncPageInfo event
					// is acted on.
					VPObservable.VPEvent ev = (VPObservable.VPEvent) data;
					if (ev.strEventName.equals("onDocSyncPageInfo")) {
						onDocSyncPageInfo();
					}
				}

			};
			DocManger.getInstance().addDocOperationObserver(m_docObserver);
		}
	}

	/**
	 * 根据文档翻页状态更新左右按钮
	 */
	public void onDocSyncPageInfo() {
		ImageButton doc_left_btn = (ImageButton) m_view
				.findViewById(R.id.doc_left_btn);
		ImageButton doc_right_btn = (ImageButton) m_view
				.findViewById(R.id.doc_right_btn);
		// Phone and pad modes use the same rule with different icon sets: an arrow is enabled with
		// its normal icon when DocManger allows that direction, otherwise disabled with its _no
		// icon; in any other mode both arrows are left unchanged.
		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			if (DocManger.getInstance().canDoNextAction()) {
				doc_right_btn.setEnabled(true);
				doc_right_btn.setImageResource(R.drawable.icon_gjt_right_t);
			} else {
				doc_right_btn.setEnabled(false);
				doc_right_btn.setImageResource(R.drawable.icon_gjt_right_t_no);
			}

			if (DocManger.getInstance().canDoPreAction()) {
				doc_left_btn.setEnabled(true);
				doc_left_btn.setImageResource(R.drawable.icon_gjt_left_t);
			} else {
				doc_left_btn.setEnabled(false);
				doc_left_btn.setImageResource(R.drawable.icon_gjt_left_t_no);
			}
		} else if (iMeetingApp.getInstance().isTeacherPadMode()) {
			if (DocManger.getInstance().canDoNextAction()) {
				doc_right_btn.setEnabled(true);
				doc_right_btn.setImageResource(R.drawable.icon_gjt_right);
			} else {
				doc_right_btn.setEnabled(false);
				doc_right_btn.setImageResource(R.drawable.icon_gjt_right_no);
			}

			if (DocManger.getInstance().canDoPreAction()) {
				doc_left_btn.setEnabled(true);
				doc_left_btn.setImageResource(R.drawable.icon_gjt_left);
			} else {
				doc_left_btn.setEnabled(false);
				doc_left_btn.setImageResource(R.drawable.icon_gjt_left_no);
			}
		}
	}

	/**
	 * Does nothing when no observer was added, as for a user who was not presenter at
	 * registration.
	 */
	public void unRegister() {
		if (m_docObserver != null) {
			DocManger.getInstance().deleteDocOperationObserver(m_docObserver);
		}
	}

	public void setAnnotationButtonsAvailable(boolean bAvailable) {
	}

}
