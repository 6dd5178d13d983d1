/*
 * Runs the quick-test answer panel, with three layouts: pad, full screen, and phone outside full
 * screen. When a test starts and the user's role has bit 2 set, onFinishStartTest stores the
 * question type and option count. After 500 ms it opens the panel, and createOptions builds one
 * HoverButton per option. Touches on those buttons keep the bitmask m_iAns and the flag m_bchosen
 * up to date, and submit sends the mask to FastTestMgr and closes the panel. initOnCreate must run
 * before the other public methods, since it sets m_View and m_pIMainActivity, which they
 * dereference.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pelbezo.common.HoverButton;
import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;
import pelbezo.exam.FastTestMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;

/*
 *  快速测验视图控制器
 */
public class QExamViewController {
	public static final int OPTION_MAX             = 7;
	public static final int OPTION_MIN             = 4;
    /**
     * The sizes, gaps and row spaces from here on are dp values; every use multiplies them by Dip
     * and truncates to whole pixels.
     */
    public static final int OPTION_W               = 70;  //手机选项宽度
    public static final int OPTION_W_HD            = 55;  //Pad选项宽度
    public static final int OPTION_W_HD_4          = 65;  //Pad四个选项时的宽度
    public static final int INTEVAL_HD             = 15;  //Pad 非四个选项间隔
    public static final double INTEVAL_HD_4        = 27.5;//Pad 四个选项间隔
    public static final int FS_OPTION_W_B          = 50;  //全屏大屏选项宽度
    public static final int FS_OPTION_W_B_4        = 65;  //全屏大屏四个选项宽度
    /**
     * createOptions compares the screen width in pixels against this many dp to pick the narrow
     * seven-option layout.
     */
    public static final int SCREEN_MIN_W           = 360; //按7个选项来处理，方屏最小的屏幕宽度
    public static final int INTEVAL_7              = 15;  //7个选项间隔
    public static final int INTEVAL_56             = 35;  //其他特殊大小屏 5 6 个选项
    public static final int ROW_SPACE_7            = 18;  //行间隔18dp
    public static final int C_INTEVAL_4            = 55;//其他特殊大小屏 55dp 
    public static final int R_INTEVAL_4            = 50;//其他特殊大小屏 默认50dp  50
    public static final int ROW_SPACE              = 28;  //行间隔28dp
    public static final int FS_INTEVAL_B           = 16;
    /**
     * Although named for height, this is compared against widthPixels in full-screen mode to
     * choose between the small and large sizes.
     */
    public static final int SCREEN_MIN_H           = 667;
    public static final int FS_OPTION_W            = 38;
    public static final int FS_INTEVAL             = 13;
    /**
     * The J_ sizes apply when m_bType is 3.
     */
    public static final int J_OPTION_W             = 105;
    public static final int J_INTEVAL              = 50;
    public static final int J_OPTION_W_HD          = 75;
    public static final int FS_J_OPTION_W          = 50;
    public static final int FS_J_OPTION_W_B        = 70;
    /**
     * Set in initOnCreate; several methods below call it without a null check.
     */
    private IMainActivity m_pIMainActivity = null;
    
    /**
     * True while at least one option is lit; it gates submission and, on pad or full screen, the
     * submit button's enabled state.
     */
    private boolean m_bchosen = false;
    
    private View m_View;
    /**
     * Bit i set means option i is chosen; for example, A and C chosen gives 0b101 = 5.
     * Single-choice and true/false keep at most one bit, and the value is passed unchanged to
     * submitTest.
     */
    private int m_iAns = 0;
    /**
     * Per the branch comments below, 1 is single choice, 2 is multiple choice and 3 is true/false;
     * the boxed Byte is unboxed for each == comparison.
     */
    private Byte m_bType = 0;
    /**
     * Number of option buttons to build; the loops over m_quesBtn run up to this count.
     */
    private int m_iOption = 0;
    /**
     * Index k holds the button for option k, matching bit k of m_iAns; createOptions rebuilds it.
     */
    private ArrayList<HoverButton> m_quesBtn = new ArrayList<HoverButton>();

    /**
     * Pixels per dp, shared across instances and computed on first use by whichever method finds
     * it still 0.
     */
    public static float Dip = 0.0f;
    private boolean m_bSubmitted = false;    
    private final int m_CheckedColor = Color.rgb(255, 255, 255);
    private final int m_NormalColor = Color.rgb(126, 126, 126);
    private final int m_TextNormalColor = Color.rgb(51, 51, 51);
    /*
     * 初始化界面控件，设定控件状态
     */
    public void initOnCreate(View Module_MainView) {
    	// Every findViewById in this class searches under this root view.
    	m_View = Module_MainView;
    	m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
    	// Only the phone layout outside full screen wires this close button.
    	if (!VPUtils.isPadDevice() && !m_pIMainActivity.isFullScreenMode()) {//填写B屏幕
    		this.setImageBtnClickListen(R.id.btn_qexam_close, 0,m_View);
    	}

       if (m_pIMainActivity.isFullScreenMode()) {//如果是全屏
    	   this.adjustPositionPox();
        }
    	//提交
    	 setClickListen(R.id.FastTestBtnSubmit,0,m_View);
    }
    
    private void setClickListen(int id,int backid,View nView) {
    	final Button btn = (Button)nView.findViewById(id);
		final int bkgroundid = backid;
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.FastTestBtnSubmit) {
					// Ignores a submit that comes within 1000 ticks of the main activity's last
					// quick-test tick count, so rapid taps do not submit twice.
					if (VPUtils.timeGetTime() - m_pIMainActivity.getLastQExamTickcount() > 1000) {
						onClickSubmitTest();
					}
				} else {
					btn.setBackgroundResource(bkgroundid);
				}
			}
		});
    }
    
    public void setImageBtnClickListen(int id,int backid,View nView) {
    	final ImageButton imgbtn = (ImageButton)nView.findViewById(id);
		final int bkgroundid = backid;
		imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.btn_qexam_close) {
					clickCloseBtn();
				} else {
					imgbtn.setImageResource(bkgroundid);
				}
			}
		});
    }
    
    //提交按钮状态变更
    private void submitTextChange() {
    	// Called only for pad or full screen; the phone layout leaves submit enabled and relies on
    	// the tip shown in onClickSubmitTest.
    	Button submitBtn = (Button)m_View.findViewById(R.id.FastTestBtnSubmit);
    	if (m_bchosen) {
    		submitBtn.setEnabled(true);
			submitBtn.setTextColor(m_CheckedColor);
    	}else {
    		submitBtn.setEnabled(false);
			submitBtn.setTextColor(m_TextNormalColor);
    	}
    }
    
    /*
     * 设置按钮图片背景
     */
    private void setBtnBackground(HoverButton btn,int iOption) {
    	// The drawable depends on question type and focus; any other type leaves the background as
    	// it was.
    	if (m_bType == 1) {//单选题
    		if (btn.getFocusStatus()) {
    			btn.setBackgroundResource(R.drawable.icon_options_sel);
    		} else {
    			btn.setBackgroundResource(R.drawable.icon_options);
    		}
    	} else if(m_bType == 2) {//多选题
    		if (btn.getFocusStatus()) {
    			btn.setBackgroundResource(R.drawable.icon_kscy_choice_sel);
    		} else {
    			btn.setBackgroundResource(R.drawable.icon_kscy_choice);
    		}
    	} else if (m_bType == 3) {//判断题
    		// For true/false, index 0 gets the "correct" icons and every other index gets the
    		// "error" icons.
    		if (iOption == 0) {//正确
    			if (btn.getFocusStatus()) {
    				btn.setBackgroundResource(R.drawable.icon_kscy_correct_sel);
    			} else {
    				btn.setBackgroundResource(R.drawable.icon_kscy_correct);
    			}
    		} else {
    			if (btn.getFocusStatus()) {
    				btn.setBackgroundResource(R.drawable.icon_kscy_error_sel);
    			} else {
    				btn.setBackgroundResource(R.drawable.icon_kscy_error);
    			}
    		}
    	}
    }
    
    protected void onClickSubmitTest() {
		// Checks come in order: an answer must be chosen, then the meeting must be logged in, and
		// only then is the mask sent and the panel closed.
		if (!m_bchosen) {
			iMeetingApp.getInstance().showAppTips("请选择答案后再提交!");
		} else if (!MeetingMgr.getInstance().isMeetingLogined()){
			iMeetingApp.getInstance().showAppTips("当前未在登录状态，不允许提交");
		} else {
			FastTestMgr.getInstance().submitTest(m_iAns);
			m_bSubmitted = true;
			if (m_pIMainActivity != null) {
				if (VPUtils.isPadDevice()) {
					//如果当前是快速测验，在PAD端提交测验后，直接关闭快速测验界面；
					m_pIMainActivity.closeQExamController();
				} else {
					if (m_pIMainActivity.isFullScreenMode()) {//如果是全屏，关闭快速测验
						m_pIMainActivity.closeQExamController();
					}
					// On phone, closes show controller 2 and hides the toolbar quick-test button,
					// because the answer is already in.
					m_pIMainActivity.closeShowController(2);
					m_pIMainActivity.getDownToolViewController().setToolBtnQExamShowHide(false);
				}
			}
		}
    }
    
    private void clickCloseBtn() {
		if (m_pIMainActivity != null) {
			//如果当前是快速测验，在点击关闭按钮后，隐藏快速测验控制界面；
			m_pIMainActivity.closeShowController(2);
			// Unlike submit and end, this leaves the toolbar button visible. m_iAns is kept, so
			// reopening through onQExamButtonClicked lights the same options again.
			m_pIMainActivity.getDownToolViewController().setToolBtnQExamShowHide(true);
		}
    	m_bSubmitted = false;
		VPLog.logI("ClickCloseBtn()");
    }
    
    /*
     * 快速测验结束
     */
    public void onFinishEndTest() {
		// Closes the panel the same way submit does, then resets state so the next test starts
		// empty.
		if (m_pIMainActivity != null) {
			if (VPUtils.isPadDevice()) {
				//测验结束后，直接关闭快速测验界面；
				m_pIMainActivity.closeQExamController();
			}else {
				if (m_pIMainActivity.isFullScreenMode()) {//如果是全屏，关闭快速测验
					m_pIMainActivity.closeQExamController();
				}
				m_pIMainActivity.closeShowController(2);
				m_pIMainActivity.getDownToolViewController().setToolBtnQExamShowHide(false);
			}
		}
    	LinearLayout btnLayout = (LinearLayout)m_View.findViewById(R.id.FastTestCreate);
    	// Removing the views and clearing m_quesBtn together keeps the list in step with the
    	// buttons on screen.
    	btnLayout.removeAllViews();
		m_bSubmitted = false;
		m_iAns = 0;//清除成员变量的答案
		m_quesBtn.clear();//清除按钮列表
		VPLog.logI("OnFinishEndTest()");
    }
    
    /*
     * 快速测验按钮被点击
     */
    public void onQExamButtonClicked() {
		if (m_pIMainActivity != null) {
			// Pad and full screen use the quick-test controller; phone switches show controller 2.
			if (VPUtils.isPadDevice() || m_pIMainActivity.isFullScreenMode()) {
				m_pIMainActivity.showQExamController();
			} else {
				m_pIMainActivity.switchShowController(2);
			}
		}
		TextView textTitle = (TextView)m_View.findViewById(R.id.btn_qexam_title_text);
		String strTitle;
		String strType = "";
		if (m_bType == 1) {
			strType = "单选题";
		} else if (m_bType == 2) {
			strType = "多选题";
		} else if (m_bType == 3) {
			strType = "判断题";
		}
		// Only the phone layout prefixes the type with the quick-test label.
		if (!VPUtils.isPadDevice() && !m_pIMainActivity.isFullScreenMode()) {//填写B屏幕
			strTitle = String.format("快速测验(%s)", strType);
		} else {
			strTitle = strType;
		}
		textTitle.setText(strTitle);
		// Buttons are rebuilt from m_iAns, so choices made before closing the panel reappear.
		createOptions();
		if (m_iAns == 0) {
			m_bchosen = false;
		} else {
			m_bchosen = true;
		}
		m_bSubmitted = false;
		// On phone, submit is enabled even with nothing chosen; onClickSubmitTest then shows the
		// "choose first" tip.
		if (!VPUtils.isPadDevice() && !m_pIMainActivity.isFullScreenMode()) {//填写B屏幕
			Button submitBtn = (Button)m_View.findViewById(R.id.FastTestBtnSubmit);
			submitBtn.setEnabled(true);
			submitBtn.setTextColor(m_CheckedColor);
		} else {
			submitTextChange();
		}
    }
    
    /**
     * Maps index 0 to 6 to letters A to G; any other index falls back to "A".
     */
    private String getText(int iOptions) {
    	String txt = "A";
    	switch (iOptions) {
		case 0:
			txt = "A";
			break;
		case 1:
			txt = "B";
			break;
		case 2:
			txt = "C";
			break;
		case 3:
			txt = "D";
			break;
		case 4:
			txt = "E";
			break;
		case 5:
			txt = "F";
			break;
		case 6:
			txt = "G";
			break;
		default:
			break;
		}
    	return txt;
    }
    
    private class ButtonSize {
    	private int width;
    	private int height;
    }
    
    /**
     * Buttons are square, and pad is checked before full screen, which is checked before phone.
     * For example, full screen with Dip 3 gives MinWidth 667*3 = 2001 px, so a 1920 px wide screen
     * takes the small size: 38*3 = 114 px for non-true/false questions.
     */
    private ButtonSize getOptionButtonSize() {
    	ButtonSize btnSize = new ButtonSize();
    	if (Dip == 0.0f ) {
			Dip = VPUtils.dip2px(1.0f);
    	}
    	int nWidth = 0;
    	if (VPUtils.isPadDevice()) {
			if (m_bType == 3){
				nWidth = (int)(J_OPTION_W_HD * Dip);
			} else {
				if (m_iOption == 4) {
					 nWidth = (int)(OPTION_W_HD_4 * Dip);	
				} else {
					nWidth = (int)(OPTION_W_HD * Dip);
				}
			}
    	} else if (m_pIMainActivity.isFullScreenMode()) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)m_pIMainActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int ScreenWidth = dm.widthPixels;
			int MinWidth = (int)(SCREEN_MIN_H * Dip);
			if (m_bType == 3) {
				if (ScreenWidth < MinWidth) {
					nWidth = (int)(FS_J_OPTION_W * Dip);
				} else {
					nWidth = (int)(FS_J_OPTION_W_B * Dip);
				}
			} else {
				if (ScreenWidth < MinWidth) {
					nWidth = (int)(FS_OPTION_W * Dip);
				} else {
					if (m_iOption == 4) {
						nWidth = (int)(FS_OPTION_W_B_4 * Dip);
					} else {
						nWidth = (int)(FS_OPTION_W_B * Dip);
					}
				}
			}
    	}else if(m_bType == 3 || (m_bType == 1 && m_iOption == 4)) {
    		nWidth = (int)(J_OPTION_W * Dip);
    	} else {
    		nWidth = (int)(OPTION_W * Dip);  
    	}
    	btnSize.width = nWidth;
    	btnSize.height = nWidth;
    	return btnSize;
    }

    /**
     * Returns the pixel gap after each button. Type 3 is tested before the device checks, so
     * true/false uses J_INTEVAL in every mode.
     */
    private int getOptionPox(int nCount) {
    	int nPox = 0;
    	if (Dip == 0.0f) {
			Dip = VPUtils.dip2px(1.0f);
    	}
    	if (m_bType == 3) {
    			nPox = (int)(J_INTEVAL * Dip);
		}else if (VPUtils.isPadDevice()) {
			if (m_iOption == 4) {
				// The 27.5 dp value is multiplied before truncation; for example, Dip 2 gives 55
				// px.
				nPox = (int)(INTEVAL_HD_4 * Dip);
			}else {
				nPox = (int)(INTEVAL_HD * Dip);
			}
    	} else if (m_pIMainActivity.isFullScreenMode()) {
    		DisplayMetrics dm = new DisplayMetrics();
    		((Activity)m_pIMainActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
    		int ScreenWidth = dm.widthPixels;
    		int MinWidth = (int)(SCREEN_MIN_H * Dip);
    		if (ScreenWidth < MinWidth) {
    			nPox = (int)(FS_INTEVAL * Dip);
    		}else {
				nPox = (int)(FS_INTEVAL_B * Dip);
    		}
    	} else {
			// Only counts 4 to 7 set a gap here; any other count leaves it 0.
			switch(nCount){
    		  case 4:
    			  if (m_bType == 1) {
    				  nPox = (int)(R_INTEVAL_4 * Dip);
    			  } else {
    				  nPox= (int)(C_INTEVAL_4* Dip);
    			  }
    			  break;
    		  case 5:
    		  case 6:
    			  nPox = (int)(INTEVAL_56 * Dip);//35;
    			  break;
    		  case 7:
    			  nPox = (int)(INTEVAL_7 * Dip);//15;
    			  break;
    			default:
    				break;
    		  }
    	}
    	return nPox;
    }
    
    private void setFontSize(HoverButton hButton) {//设置字体大小
    	if (VPUtils.isPadDevice()) {
    		hButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    	} else if (m_pIMainActivity.isFullScreenMode()) {
        		DisplayMetrics dm = new DisplayMetrics();
        		((Activity)m_pIMainActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        		int ScreenWidth = dm.widthPixels;
        		if (Dip == 0.0f) {
    				Dip = VPUtils.dip2px(1.0f);
    			} 
        		int MinWidth = (int)(SCREEN_MIN_H * Dip);
    			// In full screen, only four options on a screen at least SCREEN_MIN_H dp wide get
    			// the 33 sp font.
    			if(m_iOption == 4 && ScreenWidth >= MinWidth) {
    				hButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
    			} else {
    				hButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    			}
    	} else{
        	//单选四个选项的字体大小50，其他36
    		if (m_bType == 1 && m_iOption == 4) {
    			hButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
    		} else {
        		hButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
    		}
    	}
    }
    //根据选项生成按钮
    private void createOptions() {
    	Context context = m_pIMainActivity.getActivity();
    	LinearLayout btnLayout = (LinearLayout)m_View.findViewById(R.id.FastTestCreate);
    	// Clears any earlier buttons so that calling this again does not duplicate options.
    	btnLayout.removeAllViews();
    	m_quesBtn.clear();
    	ButtonSize BtnSize = getOptionButtonSize();
    	int nWidth = BtnSize.width;//按钮宽度
    	int nHeight = BtnSize.height;//按钮高
    	int nPox = getOptionPox(m_iOption);//按钮后的间隔
    	// nNum is how many options fit in the first phone row. With 7 options, 3 go in row one and
    	// the rest in row two, and on a narrow screen the seventh goes alone to row three.
    	int nNum = 2;
    	if (m_iOption >= 6) {
    		nNum = 3;
    	}
    	if (Dip == 0.0f) {
			Dip = VPUtils.dip2px(1.0f);
    	}
    	DisplayMetrics dm = new DisplayMetrics();
    	((Activity)m_pIMainActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int ScreenWidth = dm.widthPixels;//当前屏幕宽度
    	int MinWidth = (int)(SCREEN_MIN_W * Dip);//当前手机最小屏幕宽度
    	//第一行选项的布局
    	LinearLayout horlayout = new LinearLayout(context);
    	horlayout.setOrientation(LinearLayout.HORIZONTAL);
    	horlayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	horlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    	
    	LinearLayout horlayout1 = new LinearLayout(context);
    	LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	//解决7个选择的屏幕大小进行修改
    	if (m_iOption == 7 && ScreenWidth < MinWidth) {
        	lparam.topMargin = (int)(ROW_SPACE_7 * Dip);
    	} else {
        	lparam.topMargin = (int)(ROW_SPACE * Dip);
    	}
    	horlayout1.setLayoutParams(lparam);
    	horlayout1.setGravity(Gravity.CENTER_HORIZONTAL);
    	horlayout1.setOrientation(LinearLayout.HORIZONTAL);
    	// Used only for the seventh option on a narrow phone screen; otherwise it is added empty.
    	LinearLayout horlayout2 = new LinearLayout(context);
    	horlayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    	horlayout2.setGravity(Gravity.LEFT);
    	horlayout2.setOrientation(LinearLayout.HORIZONTAL);
    	for (int i = 0; i< m_iOption;++i) {
    		HoverButton hBtn = new HoverButton(context);
    		hBtn.setClickable(true);
    		//按钮的状态
    		if ((m_iAns&(1<<i)) == 0) {
    			hBtn.setFocusStatus(false);
    			hBtn.setTextColor(m_NormalColor);
    		}else {
    			hBtn.setFocusStatus(true);
    			hBtn.setTextColor(m_CheckedColor);
    		}
    		setBtnBackground(hBtn, i);
    		if (m_bType != 3) {
    			hBtn.setText(getText(i));
    		}
    		setFontSize(hBtn);
    		// Stores the option index on the button; the touch listener reads it back with
    		// getCripShort to find bit and list slot.
    		hBtn.setCripShort(i);
    		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(nWidth,nHeight);
    		hBtn.setLayoutParams(lParams);
    		hBtn.setGravity(Gravity.CENTER);
    		m_quesBtn.add(hBtn);
    		//按钮外包一层布局，右侧留出间隔
    		LinearLayout btnParentlayout = new LinearLayout(m_pIMainActivity.getActivity());
    		// The wrapper is nWidth + nPox wide, with nPox right padding, so the button keeps
    		// nWidth and the gap follows it.
    		int btnParentlayoutSize = nWidth + nPox;
    		LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(btnParentlayoutSize,nWidth);
    		btnParentlayout.setLayoutParams(parent_params);
    		btnParentlayout.addView(hBtn);
    		btnParentlayout.setPadding(0, 0, nPox, 0);
    		 
    		// Phone builds up to three centred rows; pad and full screen put every wrapper in one
    		// row in btnLayout.
    		if (!VPUtils.isPadDevice() && !m_pIMainActivity.isFullScreenMode()) {//填写B屏幕
    			
	    		if (i < nNum) {
	    			horlayout.addView(btnParentlayout);
	    		} else {
	    			if (i == 6 && ScreenWidth < MinWidth) {
	    				horlayout2.addView(btnParentlayout);
	    				
	    				int OptionW = (int)(OPTION_W * Dip) * 3 + (int)(INTEVAL_7 * Dip) * 3;
	    				// Centres the lone seventh option under a three-wide row. For example, Dip
	    				// 2 and ScreenWidth 700 give OptionW 3*140 + 3*30 = 510, nPox 30, and left
	    				// padding (700 - 510 - 30) / 2 = 80.
	    				int nLeftPox = (ScreenWidth - OptionW - nPox) / 2;
	    				int nTopPox = (int)(ROW_SPACE_7 * Dip);
	    				horlayout2.setPadding(nLeftPox, nTopPox, 0, 0);
	    			} else {
	    				horlayout1.addView(btnParentlayout);
	    			}
	    		}
    		}else {
        		
    			btnLayout.addView(btnParentlayout);
    			
    			// Sets the same left padding on each pass, matching the gap each wrapper leaves on
    			// its right.
    			btnLayout.setPadding(nPox, 0, 0, 0);
    			
    		}
    		// Every button shares the one listener, which finds its option through the stored
    		// index.
    		hBtn.setOnTouchListener(mNewButtonTouchListener);
    	}
    	// The three rows are added after the loop, in order, even when a row is empty.
    	if (!VPUtils.isPadDevice() && !m_pIMainActivity.isFullScreenMode()) {//填写B屏幕
    		btnLayout.addView(horlayout);
    		btnLayout.addView(horlayout1);
    		btnLayout.addView(horlayout2);
			btnLayout.setPadding(nPox, 0, 0, 0);
    	}
    	
    }
    
    /*
     * 快速测验开始
     */
    public void onFinishStartTest(byte type,int options) {
    	// Status becomes testing for every user; only roles with bit 2 set get the panel.
    	short wRole = UserMgr.getInstance().getUserRole(MeetingMgr.myUserID());
		FastTestMgr.getInstance().setStatus(FastTestMgr.QuickTestStatus.QTS_TESTING);
		if((wRole & 2) == 2){//延迟一段时间再显示快速测验界面
			m_iAns = 0;
			m_bType = type;
			m_iOption = options;
			if (m_pIMainActivity != null) {
			}
			// A no-argument Handler posts to the calling thread's Looper, so this must run on a
			// thread that has one. The delayed task checks isTesting again, so a test that ended
			// within the 500 ms is not shown.
			Handler delayHandler = new Handler();
	        delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
        			if (m_pIMainActivity != null  && FastTestMgr.getInstance().isTesting()) {
        				if (!m_pIMainActivity.isFullScreenMode()) {
                			m_pIMainActivity.getDownToolViewController().setToolBtnQExamShowHide(true);
                		}
                		iMeetingApp.getInstance().showAppTips("老师发布了快速测验，快来完成测验吧！");
                		onQExamButtonClicked();
        			}
                }
            }, 500);
		}
		VPLog.logI("OnFinishStartTest()");
    }
    
	/*
	 * 如果是全屏，调整标题、提交按钮等的位置
	 */
	public void adjustPositionPox() {
		
		// Full-screen sizing: below SCREEN_MIN_H dp of width, the title gets 40 dp, the button 60
		// dp and the submit text 14 sp; otherwise they get 54 dp and 80 dp with the default text
		// size.
		TextView textTitle = (TextView)m_View.findViewById(R.id.btn_qexam_title_text);
		Button btnSubmit = (Button) m_View.findViewById(R.id.FastTestBtnSubmit);
		ViewGroup.LayoutParams lpText = textTitle.getLayoutParams();
		ViewGroup.LayoutParams lpButton = btnSubmit.getLayoutParams();
		if (Dip == 0.0f) {
			Dip = VPUtils.dip2px(1.0f);
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)m_pIMainActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth = dm.widthPixels;
		int MinWidth = (int)(VPUtils.dip2px(SCREEN_MIN_H));
		if (ScreenWidth < MinWidth) {
			lpText.width = (int)(VPUtils.dip2px(40));
			lpButton.width = (int)(VPUtils.dip2px(60));
			btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			lpText.width = (int)(VPUtils.dip2px(54));
			lpButton.width = (int)(VPUtils.dip2px(80));
		}
		textTitle.setLayoutParams(lpText);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textTitle.setTextColor(Color.rgb(153, 153, 153));
		btnSubmit.setLayoutParams(lpButton);
	}
    
    /**
     * Acts only on ACTION_UP and returns false, so the touch is not consumed.
     */
    private View.OnTouchListener mNewButtonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				HoverButton md = (HoverButton)v;
				int a = md.getCripShort();
				m_bchosen = true;
				//第一步，点击会直接改变界面颜色
				Boolean isFocus = md.getFocusStatus();
				if (!isFocus) {
					// Single choice and true/false replace the selection: the tapped option
					// becomes the only bit, and every other button is dimmed.
					if (m_bType == 1 || m_bType == 3) {
						//对于单选和判断题，要把其他选项的状态改为未选中
						for (int k = 0; k < m_iOption; ++k) {
							HoverButton idBtn = m_quesBtn.get(k);
							if (k == a) {
								idBtn.setFocusStatus(true);
								setBtnBackground(idBtn,k);
								idBtn.setTextColor(m_CheckedColor);
								m_iAns = (1 << k);
							} else {
								idBtn.setFocusStatus(false);
								setBtnBackground(idBtn,k);
								idBtn.setTextColor(m_NormalColor);
							}
						}
					} else if (m_bType == 2){
						HoverButton idBtn = m_quesBtn.get(a);
						idBtn.setFocusStatus(true);
						setBtnBackground(idBtn,a);
						idBtn.setTextColor(m_CheckedColor);
						// Only unlit buttons reach this branch, so adding the bit acts like
						// setting it.
						m_iAns += (1 << a);
					}
				} else{
					// Tapping a lit button clears the mask. For single choice and true/false that
					// means nothing is chosen, and for multiple choice the mask is rebuilt from
					// the lit buttons; for example, a mask of 5 with C tapped becomes 1.
					HoverButton idBtn = m_quesBtn.get(a);
					idBtn.setFocusStatus(false);
					setBtnBackground(idBtn,a);
					idBtn.setTextColor(m_NormalColor);
					m_bchosen = false;
					m_iAns = 0;
					if (m_bType == 2){//多选还要遍历看有么有选项被点亮
						for (int k = 0 ; k < m_iOption; ++k) {
							HoverButton hBtn = m_quesBtn.get(k);
							if (hBtn.getFocusStatus()) {
								m_bchosen = true;
								m_iAns +=  (1 << k);
							}
						}
					}
				}
				// Phone leaves the submit button unchanged.
				if (VPUtils.isPadDevice() || m_pIMainActivity.isFullScreenMode()) {//如果是全屏或者Pad
					submitTextChange();
				}
			}
			return false;
		}
	};
}
