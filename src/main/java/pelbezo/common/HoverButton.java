package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that carries an int, a string and a focus flag for callers. The class itself never reads
 * them.
 */
public class HoverButton extends Button
{

	private int		m_cripint	= 0;
	private String	m_cripstr	= "";
	private Boolean	m_bFocus	= false;

	public HoverButton(Context context)
	{
		super(context);
	}

	/**
	 * layout and style are ignored.
	 */
	public HoverButton(Context context, int layout, int style)
	{
		super(context);
	}

	public HoverButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public final void setCripStr(String cripStr)
	{
		m_cripstr = cripStr;
	}

	public final String getCripStr()
	{
		return m_cripstr;
	}

	public final void setCripShort(int cripShort)
	{
		m_cripint = cripShort;
	}

	public final int getCripShort()
	{
		return m_cripint;
	}

	public final void setFocusStatus(Boolean bFocus)
	{
		m_bFocus = bFocus;
	}

	public final Boolean getFocusStatus()
	{
		return this.m_bFocus;
	}

}
