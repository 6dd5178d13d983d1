/*
 * Builds a title bar for an activity: setActionbar inflates a layout into the container view with
 * the given ID, then the bits of nType choose which of the title and five buttons are shown and
 * colorType picks colors and icons. setActionbar must run first; if the container is missing
 * m_haveError is set and the listener setters return early. Click handlers set through
 * setCtrlListener share one throttle, so within a short window only the first tap on any of those
 * buttons does anything.
 */
package pelbezo.imeeting.viewcontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class CustomActionbar {
	/**
	 * Flags combine by OR, e.g. TITLE | BACK = 0x0003 shows the title and back button and hides
	 * the other four.
	 */
	public final static int TITLE		= 0x0001;		// 标题
	public final static int BACK		= 0x0002;		// 返回按钮
	public final static int USERINFO	= 0x0004;		// 用户信息按钮
	public final static int MORE		= 0x0008;		// 更多
	public final static int EVALUATE	= 0x0010;		// 测评
	public final static int TANMU		= 0x0020;		// 弹幕

	private Activity m_activity = null;
	private Class<?> m_backclass = null;
	private int m_ContainerID = 0;
	private int m_nType = 0;
	private String m_title = null;
	private boolean m_haveError = false;
	private View m_actionbarView = null;
	/**
	 * Value of VPUtils.timeGetTime at the last accepted click, shared by every button's handler;
	 * starts at 0.
	 */
	private int m_LastClickTime = 0;
	private int m_colorType = 0;
	
	/**
	 * Values for m_colorType, matched one by one in updateColortype rather than as bits.
	 */
	public final static int COLORTYPE_NORMAL = 0x0001;			// 普通页面
	public final static int COLORTYPE_DIALOG = 0x0002;			// 弹出框页面
	public final static int COLORTYPE_MAIN = 0x0003;			// mainPage
	public final static int COLORTYPE_NORMAL_TEACHER = 0x0004;			// 普通页面  老师端 
	
	/**
	 * The back class is only tested for null in backKey; it is never started.
	 */
	public CustomActionbar(Activity activity, Class<?> backclass, int ContatinerID, int nType, String title){
		m_activity = activity;
		m_backclass = backclass;
		m_ContainerID = ContatinerID;
		m_nType = nType;
		m_title = title;
	}
	
	/**
	 * Must come before any other method that touches m_actionbarView, since that view is made
	 * here.
	 */
	public void setActionbar(int colorType){
		m_haveError = !init(colorType);
	}
	
	private boolean init(int colorType){
		boolean result = false;
		LayoutInflater inflater = m_activity.getLayoutInflater();
		RelativeLayout actionbarContainer = (RelativeLayout) m_activity.findViewById(m_ContainerID);
		// Inflated with attachToRoot false so the container's layout params apply, then added by
		// hand below only if both the container and the view exist.
		m_actionbarView = inflater.inflate(R.layout.actionbar_layout, actionbarContainer, false);			
		
		if(actionbarContainer != null && m_actionbarView != null){
			actionbarContainer.addView(m_actionbarView);
			setColortype(colorType);
			updateButtons();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Replaces the whole flag set, so a flag left out hides its view even if it was shown before.
	 */
	public void updateButtons(int nType) {
		m_nType = nType;
		updateButtons();
	}
	
	private void updateButtons(){
		TextView  bartitle 	 = (TextView) m_actionbarView.findViewById(R.id.actionbar_title);
		ImageView barBackbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_back_btn);
		ImageView barUserbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_user_btn);
		ImageView barMorebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_more_btn);
		ImageView barEvaluatebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_evaluate_btn);
		ImageView barTanmubtn = (ImageView)m_actionbarView.findViewById(R.id.nav_tanmu_btn);
		
		if((m_nType & TITLE) != 0){
			bartitle.setVisibility(View.VISIBLE);
			// The stored m_title is used, so a title set only through setText is replaced whenever
			// updateButtons runs again.
			bartitle.setText(m_title);
		}else{
			bartitle.setVisibility(View.GONE);
		}
		
		if((m_nType & BACK) != 0){
			barBackbtn.setVisibility(View.VISIBLE);
		}else{
			barBackbtn.setVisibility(View.GONE);
		}
		
		if((m_nType & USERINFO) != 0){
			barUserbtn.setVisibility(View.VISIBLE);
		}else{
			barUserbtn.setVisibility(View.GONE);
		}
		
		if((m_nType & MORE) != 0){
			barMorebtn.setVisibility(View.VISIBLE);
		}else {
			barMorebtn.setVisibility(View.GONE);
		}
		
		if((m_nType & EVALUATE) != 0){
			barEvaluatebtn.setVisibility(View.VISIBLE);
		}else {
			barEvaluatebtn.setVisibility(View.GONE);
		}
		
		if((m_nType & TANMU) != 0){
			barTanmubtn.setVisibility(View.VISIBLE);
		}else{
			barTanmubtn.setVisibility(View.GONE);
		}
	}
	
	private void updateColortype(){
		int bgColor = 0;
		int textColor = 0;
		int lineColor = 0;
		boolean bHaveLine = false;
		switch (m_colorType) {
		case COLORTYPE_NORMAL:
			bgColor= iMeetingApp.getInstance().getColor(R.color.vp_action_bar_bg);
			textColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_text);
			lineColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_bottom_line);
			bHaveLine = true;
			break;
		case COLORTYPE_DIALOG:
			bgColor= iMeetingApp.getInstance().getColor(R.color.vp_action_bar_dialog_bg);
			textColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_dialog_text);
			lineColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_dialog_bottom_line);
			bHaveLine = true;
			break;
		case COLORTYPE_MAIN:
			bgColor= iMeetingApp.getInstance().getColor(R.color.vp_action_bar_main_bg);
			textColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_main_text);
			lineColor = iMeetingApp.getInstance().getColor(R.color.vp_action_bar_main_bottom_line);
			bHaveLine = false;
			break;
		case COLORTYPE_NORMAL_TEACHER:
			bgColor= iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_t);
			textColor = iMeetingApp.getInstance().getColor(R.color.vp_color_text_w);
			lineColor = iMeetingApp.getInstance().getColor(R.color.vp_bg_panel_splitline_t);
			bHaveLine = true;
			break;
		// An unknown color type leaves all colors at 0, which Android draws as fully transparent,
		// and keeps the bottom line hidden.
		default:
			break;
		}
		
		m_actionbarView.setBackgroundColor(bgColor);
		TextView  barTitle 	 		= (TextView)m_actionbarView.findViewById(R.id.actionbar_title);
		ImageView barBottomLine = (ImageView)m_actionbarView.findViewById(R.id.actionbar_bottom_line);
		barTitle.setTextColor(textColor);
		if(bHaveLine){
			barBottomLine.setVisibility(View.VISIBLE);
			barBottomLine.setBackgroundColor(lineColor);
		}else{
			barBottomLine.setVisibility(View.INVISIBLE);
		}
		
		// Black icons replace the layout's default back and user icons only for the normal and
		// dialog types; other types keep the inflated icons.
		if((m_nType & BACK) != 0){
			ImageView barBackbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_back_btn);
			if(m_colorType == COLORTYPE_NORMAL || m_colorType ==COLORTYPE_DIALOG){
				Drawable btnBackDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.nav_back_button_black);
				barBackbtn.setImageDrawable(btnBackDrawable);
			}
		}
		if((m_nType & USERINFO) != 0){
			ImageView barUserbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_user_btn);
			if(m_colorType == COLORTYPE_NORMAL || m_colorType ==COLORTYPE_DIALOG){
				Drawable btnUserDrawable = iMeetingApp.getInstance().getDrawable(R.drawable.nav_user_button_black);
				barUserbtn.setImageDrawable(btnUserDrawable);
			}
		}
	}
	
	/**
	 * FontSize is taken in sp; the paddings are taken in dp and converted to pixels by
	 * VPUtils.dip2px, and top and bottom padding become 0.
	 */
	public void setTextSizeAndPadding(int FontSize, int paddingLeft, int paddingRight){
		TextView bartitle = (TextView) m_actionbarView.findViewById(R.id.actionbar_title);
		bartitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
		int left= (int) VPUtils.dip2px(paddingLeft);
		int right = (int) VPUtils.dip2px(paddingRight);
		bartitle.setPadding(left, 0, right, 0);
		bartitle.setGravity(Gravity.LEFT);
	}
	
	/**
	 * One target class serves the user, more and evaluate buttons; the user button keeps the
	 * current activity open, while more and evaluate finish it after starting the target. The back
	 * button runs backKey. Every handler goes through bCanClick first.
	 */
	public void setCtrlListener(final Class<?> ActivityClass) {
		if(m_haveError)
			return;
		ImageView barBackbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_back_btn);
		ImageView barUserbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_user_btn);
		ImageView barMorebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_more_btn);
		ImageView barEvaluatebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_evaluate_btn);
		if((m_nType & BACK) != 0){
			barBackbtn.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	if(bCanClick()){
	            		backKey();
	            	}
	            }
	        });
		}
		if((m_nType & USERINFO) != 0){
			barUserbtn.setOnClickListener(new OnClickListener(){ 
	            public void onClick(View v) {
	            	if(bCanClick()){
	            		Intent it = new Intent(m_activity, ActivityClass);
	            		m_activity.startActivity(it);
	            		m_activity.overridePendingTransition(R.anim.vp_push_left_in , R.anim.vp_push_left_out);
	            	}
	            }
			});
		}
		if((m_nType & MORE) != 0){
			barMorebtn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if(bCanClick()){
						Intent it = new Intent(m_activity, ActivityClass) ;
						m_activity.startActivity(it);
						m_activity.overridePendingTransition(R.anim.vp_push_left_in, R.anim.vp_push_left_out);
						m_activity.finish();
					}
				}
			});
		}
		if((m_nType & EVALUATE) != 0){
			barEvaluatebtn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if(bCanClick()){
						Intent it = new Intent(m_activity, ActivityClass) ;
						m_activity.startActivity(it);
						m_activity.overridePendingTransition(R.anim.vp_push_left_in, R.anim.vp_push_left_out);
						m_activity.finish();
					}
				}
			});
		}
	}
	
	/**
	 * Replaces any listener setCtrlListener gave the back button, and this one is not throttled;
	 * nothing happens unless BACK is in the flags. The colors and icons are applied again
	 * afterwards, so a setBackGround color is overwritten, as in the three setters below.
	 */
	public void setBackCtrlListener(OnClickListener Listener){
		if(m_haveError)
			return;
		ImageView barBackbtn = (ImageView)m_actionbarView.findViewById(R.id.nav_back_btn);
		if((m_nType & BACK) != 0){
			barBackbtn.setOnClickListener(Listener);
			updateColortype();
		}
	}
	
	public void setMoreCtrlListener(OnClickListener Listener){
		if(m_haveError)
			return;
		ImageView barMorebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_more_btn);
		if((m_nType & MORE) != 0){
			barMorebtn.setOnClickListener(Listener);
			updateColortype();
		}
	}
	
	public void setEvaluateCtrlListener(OnClickListener Listener){
		if(m_haveError)
			return;
		ImageView barEvaluatebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_evaluate_btn);
		if((m_nType & EVALUATE) != 0){
			barEvaluatebtn.setOnClickListener(Listener);
			updateColortype();
		}
	}
	
	public void setTanmuCtrlListener(OnClickListener Listener){
		if(m_haveError)
			return;
		ImageView barTanmubtn = (ImageView)m_actionbarView.findViewById(R.id.nav_tanmu_btn);
		if((m_nType & TANMU) != 0){
			barTanmubtn.setOnClickListener(Listener);
			updateColortype();
		}
	}
	
	public View getActionbarView(){
		return m_actionbarView;
	}
	
	/**
	 * Like setText, setBackEnable, setBackGround, setButtonIconTanmu and the padding setters, this
	 * does not check m_haveError and needs setActionbar to have built the view.
	 */
	public void setBackEnable(boolean isEnable){
		ImageView backbtn = (ImageView) m_actionbarView.findViewById(R.id.nav_back_btn);
		backbtn.setEnabled(isEnable);
	}
	// 退出按钮响应函数. 可以重载
	public void backKey(){
		// With no back class the tap is ignored; otherwise the activity finishes with the
		// right-slide animation.
		if (m_backclass == null)
			return;

		m_activity.finish();
		m_activity.overridePendingTransition(R.anim.vp_push_right_in,
				R.anim.vp_push_right_out);
	}
	
	public void setText(String title){
		TextView titleView = (TextView) m_actionbarView.findViewById(R.id.actionbar_title);
		titleView.setText(title);
	}
	
	public void updateTitle(String title){
		// Storing the title keeps it when a later updateButtons redraws the bar.
		m_title = title;
		setText(title);
	}
	
	/**
	 * The rotate button is shown only once a listener is set (the und reader).
	 */
	public void setUndRoateListener(OnClickListener Listener){
		if(m_haveError)
			return;
		// The rotate button is outside the flag set, so updateButtons never hides it again once
		// shown here.
		ImageView barRoatebtn = (ImageView)m_actionbarView.findViewById(R.id.nav_roate_btn);
		barRoatebtn.setVisibility(View.VISIBLE);
		barRoatebtn.setOnClickListener(Listener);
	}
	
	/**
	 * Pixels on the left and right of the bar, e.g. room for a notch in landscape.
	 */
	public void setPaddingLeftRight(int nPadding){
		m_actionbarView.setPadding(nPadding, m_actionbarView.getPaddingTop(), nPadding, m_actionbarView.getPaddingBottom());
	}
	
	/**
	 * Accepts a tap only once 2000 ticks of timeGetTime have passed since the last accepted one;
	 * e.g. last at 10000, a tap at 11500 is dropped and one at 12000 is accepted and becomes the
	 * new mark. Dropped taps leave the mark where it was.
	 */
	private boolean bCanClick(){
		boolean canClick = false;
		int longNowServerTime = VPUtils.timeGetTime();
		if(longNowServerTime >= m_LastClickTime + 2 * 1000){
			 m_LastClickTime = longNowServerTime;
			 canClick = true;
		}
		return canClick;
	}
	
	public void setColortype(int colorType){
		m_colorType = colorType;
		updateColortype();
	}
	
	public void setBackGround(String color){
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException on text it cannot read.
		m_actionbarView.setBackgroundColor(Color.parseColor(color));
	}
	
	public void setButtonIconTanmu(boolean isShowTanmu){
		ImageView btn = (ImageView)m_actionbarView.findViewById(R.id.nav_tanmu_btn);
		if(isShowTanmu){
			btn.setImageResource(R.drawable.icon_topbar_tanmu_switch_on_t);
		}else{
			btn.setImageResource(R.drawable.icon_topbar_tanmu_switch_off_t);
		}
	}
}
