/*
 * Shows a vertical stack of tool buttons at the bottom of a RelativeLayout and sends their clicks
 * to the main activity. initOnCreate must run first: it binds the layout and reads the pad or
 * phone button size. setDensity then turns that size plus the gap into a pixel step. Each
 * show/hide setter and each bottom-position setter stores its flag or offset and calls
 * recalcLayout. recalcLayout walks the buttons in a fixed bottom-up order and places each shown
 * button one step above the one before it. If no layout view was given, the setters only record
 * state.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.AudioMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MainActivityHD;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DownToolViewController {
	
	private RelativeLayout m_DownToolLayout;         //创建按钮时的主布局
	/**
	 * Gap between stacked buttons in dp. It is part of every step and can also be added to the
	 * bottom offset.
	 */
	private int TOOL_BTN_INTERVAL_DP = 10;       //间隔 单位 DP
	
	/**
	 * Default size only; initOnCreate replaces it with the device-specific dimension. Call
	 * setDensity after initOnCreate so the step uses the real size.
	 */
	private int TOOL_BTN_SIZE_DP = 48;           //按钮宽高 单位 DP
	
	private boolean m_bShowQExamBtn = false;         //是否显示 专业测验 按钮
	private boolean m_bShowVoteBtn = false;             //是否显示 快速投票 按钮
	private boolean m_bShowClassTestBtn = false;     //是否显示 课堂测验 按钮
	private boolean m_bShowMicBtn = false;             //是否显示 麦克风 按钮
	private boolean m_bShowSAttendeeBtn = false;       //是否显示 选人 按钮

	private boolean m_bShowIntoDocBtn = false;             //是否显示 文档阅读 按钮
	private boolean m_bShowIntoDSBtn = false;             //是否显示 桌面分享 按钮
	

	private int m_BottomPX = 0;                     //按钮布局 距离底部距离 
	/**
	 * Until setDensity runs, DP2PX just rounds dp values as if one dp were one pixel.
	 */
	private float m_Density = 1.0f;                  //屏幕密度
	/**
	 * Stays 0 until setDensity runs, so before that every shown button gets the same bottom
	 * margin. Example: density 2.0, 48 dp size and 10 dp gap give (58 * 2 + 0.5) → 116 px.
	 */
	private int m_ButtonAddPX = 0;                  //一个按钮的尺寸包括间隔 单位 PX
	
	/**
	 * Captured once in initOnCreate. The QExam, vote and class-test handlers skip their call when
	 * it is null.
	 */
	private IMainActivity m_pIMainActivity = null;

	public void initOnCreate(View DownToolView) {

		// Pads and phones read different dimension resources, so button size and step differ per
		// device class.
		if (VPUtils.isPadDevice()) {
			TOOL_BTN_SIZE_DP = (int) iMeetingApp.getInstance().getDimensionDP(R.dimen.vp_tool_btn_size_hd);
		} else {
			TOOL_BTN_SIZE_DP = (int) iMeetingApp.getInstance().getDimensionDP(R.dimen.vp_tool_btn_size);
		}

		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();

		// With no view, recalcLayout and setVisible do nothing, and the flags are kept for later
		// queries.
		if (DownToolView == null) {
			m_DownToolLayout = null;
		} else {
			m_DownToolLayout = (RelativeLayout) DownToolView;

			// The QExam, mic, document and desk-share views are looked up with null checks, so a
			// layout may leave them out.
			Button QExamBtn = (Button) m_DownToolLayout.findViewById(R.id.toolbtn_qexam);

			if (QExamBtn != null) {
				QExamBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (m_pIMainActivity != null) {
							m_pIMainActivity.onQExamButtonClicked();
						}
					}
				});
			}

			Button VoteBtn = (Button) m_DownToolLayout.findViewById(R.id.toolbtn_vote);
			VoteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_pIMainActivity != null) {
						m_pIMainActivity.onVoteButtonClicked();
					}
				}
			});

			Button ClassTestBtn = (Button) m_DownToolLayout.findViewById(R.id.toolbtn_classtest);
			ClassTestBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_pIMainActivity != null) {
						m_pIMainActivity.onCTestButtonClicked();
					}
				}
			});

			RelativeLayout MicBtn = (RelativeLayout) m_DownToolLayout.findViewById(R.id.toolbtn_mic);
			if (MicBtn != null) {
				MicBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			Button IntoDocBtn = (Button) m_DownToolLayout.findViewById(R.id.button_intodocview);
			if (IntoDocBtn != null) {
				IntoDocBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On a pad the click goes on by casting the activity to the HD main
						// activity; on other devices nothing happens.
						if (VPUtils.isPadDevice()) {
							MainActivityHD pa = (MainActivityHD)m_pIMainActivity;
							pa.onclickIntoDocView();
						}
					}
				});
			}

			Button IntoDSBtn = (Button) m_DownToolLayout.findViewById(R.id.button_intodeskshare);
			if (IntoDSBtn != null) {
				IntoDSBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (VPUtils.isPadDevice()) {
							MainActivityHD pa = (MainActivityHD)m_pIMainActivity;
							pa.onclickIntoDeskShare();
						}
					}
				});
			}
		}
	}

	/**
	 * Recomputes the per-button step from the current button size, so it must follow initOnCreate
	 * and any size change.
	 */
	public void setDensity(float Density) {
		m_Density = Density;
		m_ButtonAddPX = DP2PX(TOOL_BTN_SIZE_DP + TOOL_BTN_INTERVAL_DP);
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel. Example: density 1.5 and 10 dp
	 * give 15.5 → 15.
	 */
	public int DP2PX(float dpValue) {
		return (int) (m_Density * dpValue + 0.5f);
	}

	/**
	 * The inverse conversion, rounded the same way. Example: 116 px at density 2.0 gives 58.5 → 58
	 * dp.
	 */
	public int PX2DP(float pxValue) {
		return (int) (pxValue / m_Density + 0.5f);
	}

	/**
	 * 设置按钮布局的底部位置 单位 DP                                         <br>
	 * @param bIncludeInterval 加上按钮间的间隔尺寸
	 */
	public void setBottomPosDP(int nBottomDP, boolean bIncludeInterval) {		

		// The gap is added in dp before converting. Example: density 2.0 and 20 dp give (30 * 2 +
		// 0.5) → 60 px.
		if (bIncludeInterval) {
			m_BottomPX = DP2PX(nBottomDP + TOOL_BTN_INTERVAL_DP);
		} else {
			m_BottomPX = DP2PX(nBottomDP);
		}

		recalcLayout();
	}

	/**
	 * 设置按钮布局的底部位置 单位 PX                                         <br>
	 * @param bIncludeInterval 加上按钮间的间隔尺寸
	 */
	public void setBottomPosPX(int nBottomPX, boolean bIncludeInterval) {

		// Only the gap is converted here, and the caller's value is already in pixels. Example:
		// 100 px at density 2.0 gives 20 + 100 = 120.
		if (bIncludeInterval) {
			m_BottomPX = DP2PX(TOOL_BTN_INTERVAL_DP) + nBottomPX ;
		} else {
			m_BottomPX = nBottomPX;
		}

		recalcLayout();
	}


	/**
	 * Hiding uses INVISIBLE, so the bar keeps its space in the parent layout.
	 */
	public void setVisible(boolean bVisible) {
		if (m_DownToolLayout != null) {
			if (bVisible == true) {
				m_DownToolLayout.setVisibility(View.VISIBLE);
			} else {
				m_DownToolLayout.setVisibility(View.INVISIBLE);
			}
		}		
	}

	/**
	 * 设置 专业测验 按钮是否显示                                           <br>
	 */
	public void setToolBtnQExamShowHide(boolean bShow) {
		m_bShowQExamBtn = bShow;
		recalcLayout();
	}


	/**
	 * 获取 专业测验 按钮是否显示                                           <br>
	 */
	public boolean getToolBtnQExamShowHide() {
		return m_bShowQExamBtn;
	}


	public void setToolBtnMicShowHide(boolean bShow) {
		m_bShowMicBtn = bShow;
		recalcLayout();
	}

	public boolean getToolBtnMicShowHide() {
		return m_bShowMicBtn;
	}

	/**
	 * 设置 快速投票 按钮是否显示                                           <br>
	 */
	public void setToolBtnVoteShowHide(boolean bShow) {
		m_bShowVoteBtn = bShow;
		recalcLayout();
	}

	/**
	 * 获取 快速投票 按钮是否显示                                           <br>
	 */
	public boolean getToolBtnVoteShowHide() {
		return m_bShowVoteBtn;
	}


	/**
	 * 设置 课堂测验 按钮是否显示                                           <br>
	 */
	public void setToolBtnClassTestShowHide(boolean bShow) {
		m_bShowClassTestBtn = bShow;
		recalcLayout();
	}

	/**
	 * 获取 课堂测验 按钮是否显示                                           <br>
	 */
	public boolean getToolBtnClassTestShowHide() {
		return m_bShowClassTestBtn ;
	}

	/**
	 * 设置 选人 按钮是否显示                                           <br>
	 */
	public void setToolBtnSelectAttendeeShowHide(boolean bShow) {
		m_bShowSAttendeeBtn = bShow;
		recalcLayout();
	}

	/**
	 * 获取 选人 按钮是否显示 (the bar has no such button, so only the state is kept) <br>
	 */
	public boolean getToolBtnSelectAttendeeShowHide() {
		return m_bShowSAttendeeBtn;
	}

	/**
	 * 设置 查看文档 按钮是否显示                                           <br>
	 */
	public void setToolBtnIntoDocShowHide(boolean bShow) {
		m_bShowIntoDocBtn = bShow;
		recalcLayout();
	}

	/**
	 * 获取 查看文档 按钮是否显示                                           <br>
	 */
	public boolean getToolBtnIntoDocShowHide() {
		return m_bShowIntoDocBtn ;
	}

	/**
	 * 设置 桌面分享 按钮是否显示                                           <br>
	 */
	public void setToolBtnIntoDSShowHide(boolean bShow) {
		m_bShowIntoDSBtn = bShow;
		recalcLayout();
	}

	/**
	 * 获取 桌面分享 按钮是否显示                                           <br>
	 */
	public boolean getToolBtnIntoDSShowHide() {
		return m_bShowIntoDSBtn ;
	}


	/**
	 * 重新计算按钮布局                                                 <br>
	 */
	private void recalcLayout() {
		if (m_DownToolLayout != null) {
			// nPos starts at the bottom offset. Each shown button takes nPos as its bottom margin,
			// then nPos grows by one step, so hidden buttons leave no gap. Example: offset 20 and
			// step 116 with desk share and vote shown put desk share at 20 and vote at 136.
			int nPos = m_BottomPX;

			Button QExamBtn = (Button) m_DownToolLayout.findViewById(R.id.toolbtn_qexam );
			Button VoteBtn = (Button) m_DownToolLayout.findViewById(R.id.toolbtn_vote );
			Button ClassTestBtn =  (Button) m_DownToolLayout.findViewById(R.id.toolbtn_classtest);

			Button IntoDocBtn = (Button) m_DownToolLayout.findViewById(R.id.button_intodocview);
			Button IntoDSBtn = (Button) m_DownToolLayout.findViewById(R.id.button_intodeskshare);

			RelativeLayout MicBtn = (RelativeLayout) m_DownToolLayout.findViewById(R.id.toolbtn_mic);
			// One animation object is shared by every button that newly appears in this pass.
			Animation enlargeAnimation = enlargeAnim();
			// 按钮自下而上依次排列
			if (m_bShowIntoDSBtn && IntoDSBtn != null && VPUtils.isPadDevice() && !iMeetingApp.getInstance().getIMainActivity().isUIInVideoMode()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)IntoDSBtn.getLayoutParams();              //获取布局参数 
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;
				IntoDSBtn.setLayoutParams(lp);
				if (IntoDSBtn.getVisibility() != View.VISIBLE)
				{
				}
				IntoDSBtn.setVisibility(View.VISIBLE);
			} else {
				if (IntoDSBtn != null) {
					IntoDSBtn.setVisibility(View.INVISIBLE);
				}
			}
			if (m_bShowIntoDocBtn && IntoDocBtn != null && VPUtils.isPadDevice() && !iMeetingApp.getInstance().getIMainActivity().isUIInVideoMode()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)IntoDocBtn.getLayoutParams();              //获取布局参数 
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;
				IntoDocBtn.setLayoutParams(lp);
				if (IntoDocBtn.getVisibility() != View.VISIBLE)
				{
				}
				IntoDocBtn.setVisibility(View.VISIBLE);
			} else {
				if (IntoDocBtn != null) {
					IntoDocBtn.setVisibility(View.INVISIBLE);
				}
			}

			// The enlarge animation starts only when a button goes from not visible to visible, so
			// repeated recalculations do not replay it on a button already shown.
			if (m_bShowQExamBtn && QExamBtn != null ) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)QExamBtn.getLayoutParams();              //获取布局参数 
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;
				QExamBtn.setLayoutParams(lp);
				if (QExamBtn.getVisibility() != View.VISIBLE)
				{
					QExamBtn.startAnimation(enlargeAnimation);
				}
				QExamBtn.setVisibility(View.VISIBLE);
			} else {
				if (QExamBtn != null) {
					QExamBtn.setVisibility(View.INVISIBLE);
				}
			}	    

			if( m_bShowVoteBtn ) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)VoteBtn.getLayoutParams();              //获取布局参数 
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;
				VoteBtn.setLayoutParams(lp);
				if (VoteBtn.getVisibility() != View.VISIBLE)
				{
					VoteBtn.startAnimation(enlargeAnimation);
				}
				VoteBtn.setVisibility(View.VISIBLE);
			} else {
				VoteBtn.setVisibility(View.INVISIBLE);
			}

			if (m_bShowClassTestBtn ) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ClassTestBtn.getLayoutParams();              //获取布局参数 
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;
				ClassTestBtn.setLayoutParams(lp);
				if (ClassTestBtn.getVisibility() != View.VISIBLE)
				{
					ClassTestBtn.startAnimation(enlargeAnimation);
				}
				ClassTestBtn.setVisibility(View.VISIBLE);
			} else {
				ClassTestBtn.setVisibility(View.INVISIBLE);
			}

			// Mic is placed last, at the top of the stack. When it is hidden, any running
			// animation on it is cleared first.
			if( m_bShowMicBtn && MicBtn != null ) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)MicBtn.getLayoutParams();              //获取布局参数
				lp.bottomMargin = nPos ;
				nPos += m_ButtonAddPX;

				MicBtn.setLayoutParams(lp);
				if (MicBtn.getVisibility() != View.VISIBLE)
				{
					MicBtn.startAnimation(enlargeAnimation);
				}
				MicBtn.setVisibility(View.VISIBLE);
			} else {
				if (MicBtn != null) {
					MicBtn.clearAnimation();
					MicBtn.setVisibility(View.INVISIBLE);
				}
			}
			// Asks the bar to lay out again once all margins and visibilities are set.
			m_DownToolLayout.requestLayout();			
		}
	}


	/**
	 * 麦克按钮说话时显示动画帧.
	 * */
	public void showVoiceSearchAnimForPad() {
		// When the mic was recently used, the background is switched to a frame animation and
		// started; otherwise the static image is set. Each call made during recent use restarts
		// the animation from its first frame.
		ImageView img_voiceView = (ImageView) m_DownToolLayout.findViewById(R.id.imgvoice);

		if (AudioMgr.getInstance().isRecentlyMICUsing()) {
			img_voiceView.setBackgroundResource(R.anim.vp_voice_search_hd_anim);

			// The cast relies on that resource being a frame-animation list. Such a drawable does
			// not play until start is called.
			AnimationDrawable animation = (AnimationDrawable) img_voiceView.getBackground(); 
			animation.start(); 
		} else {
			img_voiceView.setBackgroundResource(R.drawable.voicesearch_btn_normal_hd);
		}
	}

	/**
	 * A new animation is built on each call. It scales the view from nothing to full size about
	 * its centre over 1000 ms, and fillAfter false leaves no transform once it ends.
	 */
	public Animation enlargeAnim(){
		Animation mScaleAnimation= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(1000);

		mScaleAnimation.setFillAfter(false);
		return mScaleAnimation;
	}

}
