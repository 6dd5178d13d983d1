/*
 * Binds the module's main view, finds its sync desk share view and hands that view, or null, to
 * DesktopShareMgr. It also shows and hides the teacher's answer panel for one question, whose ID
 * is kept in m_iAskQuestionID, and only while m_bShowAskTip is set.
 */
package pelbezo.imeeting.viewcontroller;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import pelbezo.chat.AskQuestionMgr;
import pelbezo.chat.AskQuestionTeacherAnswerView;
import pelbezo.common.MyFrameLayout;
import pelbezo.desktopshare.SynDeskShareView;
import pelbezo.imeeting.DesktopShareMgr;
import pelbezo.imeeting.IMainActivity;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;

public class DSViewController {
	private MyFrameLayout m_View = null;
	private SynDeskShareView m_DSView = null;	// 同屏视图
	private IMainActivity m_pIMainActivity = null;

	private boolean m_bShowAskTip = false; 	/*当前是否显示了  问题列表 */
	private int m_iAskQuestionID = 0;	/* 当前正在回复ID */

	public void initOnCreate(View Module_MainView){
		
		m_pIMainActivity = iMeetingApp.getInstance().getIMainActivity();
		
		// With no view both references are cleared and DesktopShareMgr is given null, dropping any
		// view from an earlier call.
		if(Module_MainView == null){
			m_View = null;
			m_DSView = null;
			DesktopShareMgr.getInstance().setDSView(m_DSView);
		}else{
			m_View = (MyFrameLayout)Module_MainView ;
			m_View.setBackgroundColor(Color.argb(255, 246, 246, 246));
			m_DSView = (SynDeskShareView) m_View.findViewById(R.id.ViewSynDSView);
			DesktopShareMgr.getInstance().setDSView(m_DSView);
		}		
	}
	
	public void setMyOnGestureListener(GestureDetector.SimpleOnGestureListener l){
		if(m_View!=null)
			m_View.setMyOnGestureListener(l);
	}

	public int getAskQuestionID(){
		return m_iAskQuestionID;
	}
	
	public void showAskQuestionTeacherAnswerView(int dwQsID, boolean bNeedSend){
		if(m_bShowAskTip){

			// An ID below 1 only resets the current ID to 0 and leaves the panel as it is.
			if(dwQsID < 1){
				m_iAskQuestionID = 0;
			}else{
				m_iAskQuestionID = dwQsID;
				AskQuestionMgr.getInstance().teacherAnswering(m_iAskQuestionID, bNeedSend);

				AskQuestionTeacherAnswerView answerView = new AskQuestionTeacherAnswerView(this.m_pIMainActivity.getActivity(), m_iAskQuestionID);

				setAskQuestionLayoutMargins();

				FrameLayout quesLayout = (FrameLayout)this.m_View.findViewById(R.id.askquestion_teacheranswer_layout);
				quesLayout.setVisibility(View.VISIBLE);
				// Old children are removed first so the panel holds only the new answer view.
				quesLayout.removeAllViews();
				quesLayout.addView(answerView);
			}
			
		}
	}

	public final void onAskQuestionAnswered() {
		if(m_bShowAskTip){
			// INVISIBLE hides the panel but keeps its space in the layout.
			m_iAskQuestionID = 0;
			((FrameLayout)this.m_View.findViewById(R.id.askquestion_teacheranswer_layout)).setVisibility(View.INVISIBLE);
		}
	}

	public void setAskQuestionLayoutMargins() {
		FrameLayout quesLayout = (FrameLayout)this.m_View.findViewById(R.id.askquestion_teacheranswer_layout);
		// Before the first layout pass getWidth returns 0.
		int iWidth = this.m_View.getWidth();
		// Called on every global layout: the same width again would only ask for another layout.
		if (quesLayout.getLayoutParams() != null && quesLayout.getLayoutParams().width == iWidth)
			return;
		// The third argument sets a gravity that the next line replaces with LEFT; all margins end
		// up 0.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.gravity = Gravity.LEFT;
		int iTop = 0;
		lp.setMargins(0, iTop, 0, 0);
		quesLayout.setLayoutParams(lp);
	}
	
	public void resetDSPosSize(){
		// Needs initOnCreate to have been given a view, since m_DSView is null otherwise.
		m_DSView.init();
		m_DSView.invalidate();
	}
	
}
