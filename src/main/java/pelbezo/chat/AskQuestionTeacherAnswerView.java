/*
 * Builds the overlay shown while one question, fixed by the id given at construction, is being
 * answered; it inflates one layout and fills it from the question record held by AskQuestionMgr.
 * Which of its three sub-layouts stays visible depends on device type (pad or phone) and on
 * whether the current user is the presenter. The presenter gets a control that reports the answer
 * as finished through AskQuestionMgr.teacherAnswerDone with the stored id. Other users only see
 * the question text.
 */
package pelbezo.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.UserMgr;
import pelbezo.mtmgr.PDU.AskQuestionInfo;

public class AskQuestionTeacherAnswerView extends FrameLayout {

	View m_AnswerView = null;
	private int m_QuestionID = 0;
	private AlphaAnimation m_animationFadeIn;
	private AlphaAnimation m_animationFadeOut;

	private final int BREATH_INTERVAL_TIME = 2000;
	private boolean m_isStop = false;

	public AskQuestionTeacherAnswerView(Context context, int nQuestionID) {
		super(context);

		m_QuestionID = nQuestionID;

		m_AnswerView = inflate(context, R.layout.ask_teacher_answer_view,
				null);

		addView(m_AnswerView);

		// With no record for this id, the text and the name stay empty strings, so the setText
		// calls below never receive null.
		AskQuestionInfo info = AskQuestionMgr.getInstance().getAskQuestionInfo(m_QuestionID);
		String strQuestionText = "";
		String strAskerName = "";
		if(info != null) {
			strQuestionText = info.m_content;
			strAskerName = info.m_szNickName;
		}

		if (VPUtils.isPadDevice()) {
			View layoutForPad = m_AnswerView.findViewById(R.id.teacher_answer_pad_layout);
			View layoutForPhone = m_AnswerView.findViewById(R.id.teacher_answer_phone_layout);
			View Ansinglayout = m_AnswerView.findViewById(R.id.teacher_answer_phone);
			layoutForPad.setVisibility(View.VISIBLE);
			layoutForPhone.setVisibility(View.GONE);
			Ansinglayout.setVisibility(View.GONE);


			TextView textViewQuestionContent = (TextView)layoutForPad.findViewById(R.id.teacher_answer_answing_questiontext);
			textViewQuestionContent.setText(strQuestionText);

			Button btnAnswerDone = (Button)layoutForPad.findViewById(R.id.teacher_answer_done_btn);
			if(UserMgr.getInstance().isPresenter()){
				int paddingLeft = layoutForPad.getPaddingLeft();
				int paddingRight = layoutForPad.getPaddingRight();
				int paddingTop = layoutForPad.getPaddingTop();
				int paddingBottom = layoutForPad.getPaddingBottom();
				// Right padding becomes twice the left, e.g. a left padding of 12 px gives a right
				// padding of 24 px, while the done button is shown.
				paddingRight = paddingLeft * 40 / 20;
				layoutForPad.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

				btnAnswerDone.setVisibility(View.VISIBLE);
				btnAnswerDone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AskQuestionMgr.getInstance().teacherAnswerDone(m_QuestionID);
					}

				});
			} else {
				int paddingLeft = layoutForPad.getPaddingLeft();
				int paddingRight = layoutForPad.getPaddingRight();
				int paddingTop = layoutForPad.getPaddingTop();
				int paddingBottom = layoutForPad.getPaddingBottom();
				// Without the done button the right padding mirrors the left, so the row is
				// symmetric.
				paddingRight = paddingLeft;
				layoutForPad.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

				btnAnswerDone.setVisibility(View.GONE);
				btnAnswerDone.setClickable(false);
			}
		}
		else {
			View layoutForPad = m_AnswerView.findViewById(R.id.teacher_answer_pad_layout);
			final View layoutForPhone = m_AnswerView.findViewById(R.id.teacher_answer_phone_layout);
			final View Ansinglayout = m_AnswerView.findViewById(R.id.teacher_answer_phone);
			layoutForPad.setVisibility(View.GONE);
			if(UserMgr.getInstance().isPresenter()){
				layoutForPhone.setVisibility(View.GONE);
				Ansinglayout.setVisibility(View.VISIBLE);
				ImageView imgAns = (ImageView) m_AnswerView.findViewById(R.id.imgAnswering);
				// The cast on the next line only succeeds if this resource inflates to an
				// AnimationDrawable; otherwise a ClassCastException is thrown. The frame animation
				// starts as soon as the view is built.
				imgAns .setBackgroundResource(R.anim.vp_answering_anim);
				AnimationDrawable anim=(AnimationDrawable) imgAns.getBackground();
				anim.start();
				ImageView imgBtn = (ImageView) m_AnswerView.findViewById(R.id.btnAnsing);

				imgBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						m_isStop = true;
						// The answering panel is hidden before the manager is told the answer is
						// done.
						Ansinglayout.clearAnimation();
						Ansinglayout.setVisibility(GONE);
						AskQuestionMgr.getInstance().teacherAnswerDone(m_QuestionID);
					}
				});
			} else {
				layoutForPhone.setVisibility(View.VISIBLE);
				Ansinglayout.setVisibility(View.GONE);
				
				TextView quesName = (TextView)layoutForPhone.findViewById(R.id.teacher_answer_phone_qs_name);
				// If the name view is missing from the phone layout, the content view is left
				// unfilled as well.
				if(quesName != null) {
					strAskerName += "  问：";
					quesName.setText(strAskerName);
					TextView quesContent = (TextView)layoutForPhone.findViewById(R.id.teacher_answer_phone_qs_content);
					// Full-width spaces are prepended as a first-line indent.
					quesContent.setText("　　" + strQuestionText);
				}
			}
		}

	}

}
