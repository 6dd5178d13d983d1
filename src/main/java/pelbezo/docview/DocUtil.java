/*
 * Global static drawing state shared across the document views: canvas size, pen type and size,
 * dash effect, fill flag, pen colour and text styling. Init picks the pen colour from the meeting
 * mode and the user's role.
 */
package pelbezo.docview;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.view.View;

import pelbezo.imeeting.GlobalSetting;
import pelbezo.imeeting.UserMgr;

public class DocUtil {
	public static int m_iWidth = 1;
	public static int m_iHeight = 1;

	public static boolean isBiaoPan = false;
	public static int m_wPenObjType = 0; //当前画板类型

	public static boolean isChangePaint = false;
	public static String PathName;
	public static int PaintSize = 2; //当前画笔大小
	/**
	 * Dash pattern of 10 on, 4 off, repeated, starting 1 unit into the pattern.
	 */
	public static PathEffect effects = new DashPathEffect(new float[] { 10, 4, 10, 4 }, 1);
	static float HatchPolyx;
	static float HatchPolyy;
	public static boolean issolid = true;
	public static int PaintColor = Color.RED;
	public static float Text_Size = 20;
	public static int Text_Shape = 0;
	public static Typeface Text_Typeface = Typeface.create("sans", 0);
	public static int Text_Effect = 0;
	public static int Text_Color = Color.RED;	
	/**
	 * Choice of the legacy list menu: 1 font window, 2 clear canvas, 3 colour picker.
	 */
	public static int ReturnValue_List = 0;
	/**
	 * Edit box inflated for text objects.
	 */
	public static View clrWindow_view;

	public final static void Init() {
		// Blue in one-to-one mode for a user who is neither manager nor assister, red otherwise;
		// VPDocForegroundView applies the same rule to its own paint.
		if(GlobalSetting.getInstance().isOneToOneMode()&&
				!UserMgr.getInstance().isManagerOrAssister()) 
			PaintColor = Color.BLUE;
		else
			PaintColor = Color.RED;
	}

}
