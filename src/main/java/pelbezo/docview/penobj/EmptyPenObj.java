/*
 * Represents a pen object with no content: each override does nothing or returns false, so preview
 * and selection drawing, point, rectangle and region hit tests, and dragging all report no effect,
 * and draw leaves the canvas untouched.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;

import pelbezo.docview.RemoteDocument;

//空的画笔对象,不绘制也不响应任何操作
public class EmptyPenObj extends PenObj{
	@Override
	public boolean drawPreobj(float x, float y, int action)
	{
		return false;
	}
	@Override
	public boolean drawSelectobj(float x, float y, int action){
		return false;
	}

	@Override
	public void draw(RemoteDocument Doc, Canvas g)
	{
		
	}

	@Override
	public boolean pudgexy(float ax, float ay)
	{
		return false;
	}

	@Override
	public boolean testInRange(float mx, float my) {
		return false;
	}
	@Override
	public boolean isInRegion(RectF rc, boolean bNeedSlectAll){
		return false;
	}
	
	@Override
	public boolean isInRegion(Region region, boolean bNeedSlectAll) {
		return false;
	}

	@Override
	public void dragObject(float x, float y) {
		
	}
	
	@Override
	public String className(){
		return "CPenObj"; 
	}
}
