/*
 * One bar of a test-result chart: the inflated fast_test_result_item layout holds a bar
 * (testresultcylinder), a percent label and an item label. SetBasic sets the item label and bar
 * color, SetContent the bar height and percent text.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TestResultItemLayout extends LinearLayout {

	View m_ItemView = null;

	public TestResultItemLayout(Context context) 
	{
		super(context);
		m_ItemView = View.inflate(context, R.layout.fast_test_result_item, null);
        addView(m_ItemView);
	}

	/**
	 * Height is ignored.
	 */
	public TestResultItemLayout(Context context,int Height) 
	{
		this(context);
	}

	public void SetContent(String percent,int iHeight) 
	{
		LinearLayout cylinder = (LinearLayout) m_ItemView.findViewById(R.id.testresultcylinder);
		TextView txtPercent = (TextView) m_ItemView.findViewById(R.id.testresultpercent);
		
		ViewGroup.LayoutParams param=cylinder.getLayoutParams();
		// iHeight is in pixels and overrides the bar height given by the layout.
		param.height = iHeight;
		cylinder.setLayoutParams(param);
		txtPercent.setText(percent);
		txtPercent.setBackgroundColor(Color.argb(255, 239, 248, 253));
	}
	public void SetBasic(String itemText,int itemcolor) 
	{
		LinearLayout cylinder = (LinearLayout) m_ItemView.findViewById(R.id.testresultcylinder);
		TextView txtView = (TextView) m_ItemView.findViewById(R.id.testresulttext);
		txtView.setText(itemText);
		cylinder.setBackgroundColor(itemcolor);
	}

}
