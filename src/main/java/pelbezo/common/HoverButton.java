/*
 * Button that carries a string and an int value, a boxed focus flag, and a two-second click
 * throttle.
 */
package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HoverButton extends Button
{

	private int		m_cripint	= 0;
	private String	m_cripstr	= "";
	/**
	 * Boxed, so setFocusStatus(null) makes getFocusStatus return null.
	 */
	private Boolean	m_bFocus	= false;
	private int		m_lastClickTime	= 0;

	public HoverButton(Context context)
	{
		super(context);
	}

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

	/**
	 * Accepts a click only 2 * 1000 ms after the last accepted one (as CustomActionbar does), so a
	 * double tap counts once.
	 */
	public final boolean checkCanClick()
	{
		// With m_lastClickTime still 0, the first call is accepted only once the time reaches
		// 2000.
		int now = VPUtils.timeGetTime();
		if (now < m_lastClickTime + 2 * 1000)
			return false;
		m_lastClickTime = now;
		return true;
	}

}
