/*
 * Inflates the emotion layout into this LinearLayout and lets callers set its picture from a
 * drawable resource ID and its caption in black; ImageAdapter builds one per gallery cell.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmotionView extends LinearLayout {

	View m_MmoView = null;

	public EmotionView(Context context) 
	{
		super(context);
		m_MmoView = View.inflate(context, R.layout.emotion, null);
        addView(m_MmoView);
	}

	/**
	 * Height is not used.
	 */
	public EmotionView(Context context,int Height) 
	{
		this(context);
	}

	public void SetImage(int picid) 
	{
		ImageView imgView = (ImageView) m_MmoView.findViewById(R.id.EmotionImage);
		imgView.setImageResource(picid);
	}
	public void SetText(String MmoInfo) 
	{
		TextView txtView = (TextView) m_MmoView.findViewById(R.id.EmotionText);
		txtView.setText(MmoInfo);
		txtView.setTextColor(Color.BLACK);
	}
}
