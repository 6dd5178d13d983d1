/*
 * Wraps the ask_onequestionview layout as one question row: the constructor inflates and adds it,
 * SetText fills its questioninfo text in black, and a question ID is kept alongside for callers to
 * read back.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AskQuestionLayout extends LinearLayout {

	View m_AskView = null;
	private int m_QuestionID = 0;//问题的ID
	
	public AskQuestionLayout(Context context) 
	{
		super(context);
		m_AskView = View.inflate(context, R.layout.ask_onequestionview, null);
        addView(m_AskView);
	}

	/**
	 * Height is ignored; this behaves like the one-argument constructor.
	 */
	public AskQuestionLayout(Context context,int Height) 
	{
		this(context);
	}

	public void SetText(String MmoInfo) 
	{
		TextView txtView = (TextView) m_AskView.findViewById(R.id.questioninfo);
		txtView.setText(MmoInfo);
		txtView.setTextColor(Color.BLACK);
	}
	
	public void SetQuesID(int iQuesID)
	{
		m_QuestionID = iQuesID;
	}

	public int GetQuesID()
	{
		return m_QuestionID;
	}
}
