/*
 * A Button that carries three caller-set values, an int, a string and a Boolean focus flag,
 * through matching Set and Get methods; none of them changes how the button looks or behaves here.
 */
package pelbezo.imeeting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HoverButton extends Button {

	private int m_cripint = 0;
	private String m_cripstr = "";
	private Boolean m_bFocus = false;
	
	public HoverButton(Context context) 
	{
		super(context);
	}

	/**
	 * The width and height arguments are ignored.
	 */
	public HoverButton(Context context,int layout_width,int layout_height)
	{
		super(context);
	}

	public HoverButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void SetCripStr(String value) 
	{
		m_cripstr = value;
	}
	public final void SetCripShort(int value) 
	{
		m_cripint = value;
	}
	public final void SetFocusStatus(Boolean bFocus)
	{
		m_bFocus = bFocus;
	}
	public final String GetCripStr() 
	{
		return m_cripstr;
	}
	public final int GetCripShort() 
	{
		return m_cripint;
	}
	public final Boolean GetFocusStatus()
	{
		return m_bFocus;
	}
}
