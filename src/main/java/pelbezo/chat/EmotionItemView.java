/*
 * Wraps the inflated emotion layout in a LinearLayout; setImage puts a drawable resource into its
 * EmotionImage child.
 */
package pelbezo.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pelbezo.imeeting.R;

public class EmotionItemView extends LinearLayout {
	View m_MmoView = null;

	public EmotionItemView(Context context) {
		super(context);
		m_MmoView = View.inflate(context, R.layout.emotion, null);
		addView(m_MmoView);
	}

	/**
	 * height is ignored; this constructor behaves like the one-argument one.
	 */
	public EmotionItemView(Context context, int height) {
		this(context);
	}

	public void setImage(int picid) {
		ImageView imgView = (ImageView) m_MmoView.findViewById(R.id.EmotionImage);
		imgView.setImageResource(picid);
	}
}
