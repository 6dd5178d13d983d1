/*
 * Ordered list of record elements that ignores null additions and returns null, or time 0, for an
 * index at or past the end.
 */
package pelbezo.wrfplayer.struct;

import java.util.ArrayList;
import java.util.List;

public class WrfRecordElementSet
{
	public WrfRecordElementSet()
	{
		m_arrRecordElement = new ArrayList<WrfRecordElement>();
	}
	public void addRecordElement(WrfRecordElement pRecordElement)
	{
		if (pRecordElement != null)
		{
			m_arrRecordElement.add(pRecordElement);
		}
	}
	
	/**
	 * The list itself is dropped, so any later call on this set throws NullPointerException.
	 */
	public void release()
	{
		m_arrRecordElement.clear();
		m_arrRecordElement = null;
	}
	
	public int getCount()
	{
		return m_arrRecordElement.size();
	}
	
	public WrfRecordElement getRecordElement(int iIndex)
	{
		if (iIndex >= m_arrRecordElement.size())
			return null;
		else
			return m_arrRecordElement.get(iIndex);
	}
	
	public long getRecordElementTime(int iIndex)
	{
		WrfRecordElement pRecordElement = getRecordElement(iIndex);
		return (pRecordElement == null) ? 0 : pRecordElement.getRecordTime();
	}
	protected List<WrfRecordElement> m_arrRecordElement;
}
