/*
 * A LinearLayout that inflates the one-question layout and adds it as its only child, so the IDs
 * looked up by AskQuestionAdapter are found inside it. setText writes the question text in black,
 * and the question ID is kept in a field with a getter and setter.
 */
package pelbezo.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelbezo.imeeting.R;

/**
 * 问题广播管理基本视图
 * 
 */
public class AskQuestionLayout extends LinearLayout {
	View m_AskView = null;

	private int m_QuestionID = 0;

	/**
	 * Delegates to the one-argument constructor; height is not read.
	 */
	public AskQuestionLayout(Context context, int height) {
		this(context);
	}

	public AskQuestionLayout(Context context) {
		super(context);

		m_AskView = View.inflate(context, R.layout.ask_onequestionview, null);
		addView(m_AskView);
	}

	public void setText(String subject) {
		TextView txtView = (TextView) m_AskView.findViewById(R.id.questioninfo);
		txtView.setText(subject);
		txtView.setTextColor(Color.BLACK);

	}

	public void setQuesID(int QuesID) {
		m_QuestionID = QuesID;
	}

	public int getQuesID() {
		return m_QuestionID;
	}
}
