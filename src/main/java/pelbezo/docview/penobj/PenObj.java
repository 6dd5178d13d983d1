/*
 * Defines the shared base for annotation objects drawn over a document. It keeps the common pen
 * state: identity, size, packed color, dash style, selection, creator, creation time and rotation.
 * It also holds the paint built from that state and the geometry used to hit-test and
 * region-select shapes. Typed lists are serialized as a count followed by, for each object, a type
 * short and the object's own encoding. Reading chooses the subclass by name through
 * RemoteDocument.CREATE_OBJECT and chooses the legacy or versioned decoder from that type.
 * Subclasses supply drawing, dragging and hit tests through the abstract methods.
 */
package pelbezo.docview.penobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pelbezo.docview.DocUtil;
import pelbezo.docview.RemoteDocument;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.WGuid;

public abstract class PenObj extends ArchiveObj{
	
	public static final int POBJ_NODEF		 = 0;
	public static final int POBJ_OLD_BRUSH   = 1;
	public static final int POBJ_OLD_CIRCLE  = 2;
	public static final int POBJ_OLD_CROSS   = 3;
	public static final int POBJ_OLD_LINE    = 4;
	public static final int POBJ_OLD_RECT    = 5;
	public static final int POBJ_OLD_ARROW   = 6;
	public static final int POBJ_OLD_TICK    = 7;
	public static final int POBJ_OLD_TEXT    = 8;
	public static final int POBJ_OLD_ITEXT   = 9;
	
	/**
	 * Type codes above this value are read with decode, which expects a leading version byte;
	 * codes at or below it go through decodeOldData, which has no version byte.
	 */
	public static final int POBJ_PEN_BASE	 = 100;
	
	public static final int POBJ_BRUSH  =	 101;
	public static final int POBJ_CIRCLE =	 102;
	public static final int POBJ_CROSS  =	 103;
	public static final int POBJ_LINE   =	 104;
	public static final int POBJ_RECT   =	 105;
	public static final int POBJ_ARROW  =	 106;
	public static final int POBJ_TICK   =	 107;
	public static final int POBJ_TEXT   =	 108;
	public static final int POBJ_ITEXT  =	 109;
	public static final int POBJ_DXF_RECT=   110;
	public static final int POBJ_IMAGE   =   111;
	public static final int POBJ_SOFT_LINE = 112;
	public static final int POBJ_SMART_LINE= 113;
	public static final int POBJ_WATERCOLOR_LINE= 114;
	
	public static final int PS_SOLID		= 0;
	public static final int PS_DASH			= 1;
	public static final int PS_DOT			= 2;
	public static final int PS_DASHDOT		= 3;
	public static final int PS_DASHDOTDOT	= 4;
	
	public static final int doSign_Left_Up    =0x00;	//左上角
	public static final int doSign_Left       =0x01;	//左
	public static final int doSign_Left_Down  =0x02;	//左下角
	public static final int doSign_Up         =0x03;	//上
	public static final int doSign_Down       =0x04;	//下
	public static final int doSign_Right_Up   =0x05;	//右上角
	public static final int doSign_Right      =0x06;	//右
	public static final int doSign_Right_Down =0x07;	//右下角
	public static final int doSign_Select_Move=0x0a;    //移动拖动
	public static final int doSign_NO_Event=-1;
	
	public static final int Touch_Down=0x000;
	public static final int Toich_Up=0x001;
	public static final int Touch_Move=0x002;
	
	//zlib压缩的最小点数
	public static final int MIN_ZLIB_POINTS = 500;
	
	/**
	 * Start and end points of the shape in canvas coordinates; clearArea builds its rectangle from
	 * these four values.
	 */
	protected float iStartX,iStartY;
	protected float iEndX,iEndY;
	protected boolean isShow=true;
	/**
	 * Holds one of the doSign_ handle codes; setSelect resets it to doSign_NO_Event and
	 * setMoveMode sets it to doSign_Select_Move.
	 */
	protected int doSign=-1;
	/**
	 * Hit tolerance in pixels for isInLineRect: a point within this distance of a segment, or
	 * within its padded bounding box, counts as a hit.
	 */
	private  float DEFLECTION = 10.0f;
	/**
	 * Offset added by getmode, so a line object of type 104 reports mode 1104; being static and
	 * mutable, a change affects every object.
	 */
	public static int Mode_value=1000;//mode值偏移
	
	public short   m_wPenObjType;
	public byte    m_bPubVer=1;
	public WGuid   m_PenObjID=new WGuid();  //对象ID，新建时生成
	public byte	   m_bPenSize=0;
	/**
	 * Color stored with red in the low byte, green in the next byte and blue in bits 16 to 23,
	 * with no alpha; color_trans and jToCColor_trans convert between this and Android colors.
	 */
	public int	   m_dwColor=0;
	public byte	   m_bPenStyle=0;
	public boolean m_bSelected=false; 
	public String m_wsCreateNickName = new String();
	public int	  m_dwCreateTime = 0;	//创建时间（秒）
	public Rect m_NickNameRect;   //昵称矩形区域
	/**
	 * Static, so the nickname display flag is shared by every pen object rather than held per
	 * object.
	 */
	public static int m_dwShowNickName=0;  //显示昵称 1:显示 ,0:不显示
	public long    m_ullWebUserID = 0;
	public float   m_fRotation = 0;
	
	//当前编辑的锁点
	public   int  m_dwLastDragHandle;
	protected Paint mPaintsave;
	protected float middlesavex,middlesavey;
	protected int smRect=5;
	
	public PenObj(){
		iStartX=iStartY=0;
		iEndX=iEndY=0;
		initPaint();
		m_bPubVer = 1;
	    m_fRotation = 0;
		m_wPenObjType = 0;
		// Each new object gets a fresh GUID; decode and decodeOldData replace it with the stored
		// one.
		m_PenObjID.generateGuID();
		// The current global paint size is narrowed to a byte, so values above 127 wrap to
		// negatives.
		m_bPenSize = (byte) DocUtil.PaintSize;
		m_dwColor = 0;	
		m_bSelected = false;
		
		Calendar ca=Calendar.getInstance();
		m_dwCreateTime = (int) (ca.getTimeInMillis()/1000);
	
		m_dwLastDragHandle = 0;
		
	
		m_ullWebUserID = MeetingMgr.getInstance().myWebUserID();
		m_wsCreateNickName = MeetingMgr.getInstance().myNickName();
		// The creation time is whole seconds since the epoch truncated to int; this assignment
		// overwrites the Calendar value taken above.
		int nCurrentTime=(int) (new Date().getTime()/1000);
		m_dwCreateTime = nCurrentTime;
		
	}
	
	public void setMoveMode(){
		doSign=doSign_Select_Move;
	}
	
	
	public void recycle(){
	}
	
	public boolean getSelect()
	{
		return m_bSelected;
	}
	
	public void setSelect(boolean boo)
	{
		// Changing selection drops any pending handle operation, so a later drag must set doSign
		// again, for example through setMoveMode.
		doSign=doSign_NO_Event;
		m_bSelected = boo;
	}
	
	public Paint getPaint(){
		return mPaintsave;
	}
	
	public void SetPaint(Paint mP)
	{
		// Copies the given paint so that later edits by the caller do not reach this object, then
		// derives the stored color and width from the copy; a width of 3.7 becomes 3.
		mPaintsave =new Paint(mP);
		m_dwColor=jToCColor_trans(mPaintsave.getColor());
		m_bPenSize=(byte)(int)mPaintsave.getStrokeWidth();
	}
	
	public void resetPaint(){
		// Rebuilds the paint from the serialized fields, which lets a decoded object draw with its
		// stored size, style and color.
		mPaintsave.setStrokeWidth(m_bPenSize);
		mPaintsave.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.MULTIPLY));
		 // Solid strokes get round caps; dashed styles get square caps so dash ends keep their
		 // shape.
		 if(m_bPenStyle==PS_SOLID){
     	   mPaintsave.setStrokeCap(Paint.Cap.ROUND);
        }else{
     	   mPaintsave.setStrokeCap(Paint.Cap.SQUARE);
        }
		 PathEffect Effect;
		 switch(m_bPenStyle){
		 case PS_SOLID:
			 mPaintsave.setPathEffect(null);
			 	break;
		 case PS_DASH:
			 // Text objects keep no dash effect and keep their own width; every other class gets
			 // the dash pattern with the width forced to 4.
			 if(!className().equalsIgnoreCase("CTextObj")){
				   // Phase 1 with intervals of 10 on and 8 off; the dot, dash-dot and dash-dot-dot
				   // styles below differ only in their interval arrays.
				   Effect=new DashPathEffect(new float[]{10,8,10,8},  1);
				   mPaintsave.setPathEffect(Effect);
				   mPaintsave.setStrokeWidth(4);
			 	}
			 break;
		 case PS_DOT:
			   Effect=new DashPathEffect(new float[]{2,8,2,8},  1);
			   mPaintsave.setPathEffect(Effect);
			   mPaintsave.setStrokeWidth(4);
		            break;
	        case PS_DASHDOT:
	        	    Effect=new DashPathEffect(new float[]{10,8,2,8},  1);
					mPaintsave.setPathEffect(Effect);
					mPaintsave.setStrokeWidth(4);
					    break;
		    case PS_DASHDOTDOT:
		    	    Effect=new DashPathEffect(new float[]{10,8,2,8,2,8},  1);
				    mPaintsave.setPathEffect(Effect);
				    mPaintsave.setStrokeWidth(4);
					    break;
		    // An unknown style leaves the previous path effect and width in place.
		    default:
                    	 break;
            }
		 // Color is applied last, after the width and effect, by converting the packed value back
		 // to an opaque Android color.
		 mPaintsave.setColor(color_trans(m_dwColor));
	}
	
	
	/**
	 * Swaps the low and high color bytes and adds opaque alpha: stored 0x332211 gives red 0x33,
	 * green 0x22 and blue 0x11, which yields 0xFF112233.
	 */
	public int color_trans(int color){
		 return Color.BLACK   
		             + (0x0000ff & Color.red(color)) 
		             + (0x00ff00 & (Color.green(color)<<8))   
		             + (0xff0000 & (Color.blue(color)<<16));
	}
	
	/**
	 * Inverse of color_trans with alpha dropped: Android 0xFF112233 gives 0x332211, with red in
	 * the low byte.
	 */
	public int jToCColor_trans(int color){
		 return (0x0000ff & Color.red(color)) 
		             + (0x00ff00 & (Color.green(color)<<8))   
		             + (0xff0000 & (Color.blue(color)<<16));
	}
	
	public String getText(){
		return null;
	}
	public void setText(String st){
		
	}
	
	public float getstartx(){
		return iStartX;
	}
	public float getstarty(){
		return iStartY;
	}
	/**
	 * 初始化画笔：圆头、圆角
	 */
	private void initPaint(){
		mPaintsave=new Paint();
        mPaintsave.setAntiAlias(true); 
	    mPaintsave.setStrokeWidth(1);
	    mPaintsave.setStyle(Paint.Style.STROKE);
	    mPaintsave.setStrokeJoin(Paint.Join.ROUND);	
        mPaintsave.setStrokeCap(Paint.Cap.ROUND);
        mPaintsave.setDither(true);
	}
	/**
	 * 规范矩形，保证 left<=right、top<=bottom
	 */
	private void correctRect(RectF rect)
	{
		if(rect.top > rect.bottom)
		{
			float re = rect.top;
			rect.top = rect.bottom;
			rect.bottom = re;
		}
		
		if(rect.left > rect.right)
		{
			float re = rect.left;
			rect.left = rect.right;
			rect.right = re;
		}
	}
	
	/**
	 * rect_t is changed only when the two rectangles overlap; otherwise it stays as the caller
	 * created it, empty for a new RectF. Both inputs are normalized first because setIntersect
	 * needs left not above right.
	 */
	private void intersectRect(RectF rect_t, RectF rect, RectF rect1)
	{
		correctRect(rect1);
		correctRect(rect);	
		
		if (rect1.setIntersect(rect1, rect))
		{
			rect_t.set(rect1);
		}
	}
	/**
	 * Walks the region's rectangles and stops at the first one that gives a non-empty overlap; if
	 * none does, rect_t stays untouched.
	 */
	private void intersectRect(RectF rect_t, Region rg, RectF rect1)
	{
		correctRect(rect1);
		RegionIterator iter = new RegionIterator(rg);
		Rect rect = new Rect();
		
		while(iter.next(rect))
		{
			RectF rectf = new RectF(rect);		
			correctRect(rectf);
			
			if (rect1.setIntersect(rect1, rectf))
			{
				rect_t.set(rect1);
				if (!rect_t.isEmpty())
				{
					break;
				}
			}
		}
	}
	
	/**
	 * 线条与点  区域是否命中
	 * 点在线段上
	 * @param iLineStartX 起始点X
	 * @param iLineStartY 起始点Y
	 * @param iLineEndX 终止点X
	 * @param iLineEndY 终止点Y
	 * @param xPoint 选择点X
	 * @param yPoint 选择点Y
	 * @return true 当前对象在xy点的区域边界
	 */
	public boolean isInLineRect(float iLineStartX,float iLineStartY,
			                float iLineEndX,float iLineEndY,float xPoint,float yPoint)
	{
			// A zero-length segment reduces to a square test of plus or minus DEFLECTION around
			// its single point.
			if( iLineStartX == iLineEndX && iLineStartY == iLineEndY)
			{
				if(Math.abs(iLineStartX-xPoint)<= DEFLECTION &&
						Math.abs(iLineStartY-yPoint)<=DEFLECTION)
				{
				return true;	
				} else {
					return false;
				}
			}
			// Quick reject: a point outside the segment's x range, padded by DEFLECTION, cannot be
			// near it.
			if( ((iLineStartX >= iLineEndX) 
					&& ((xPoint >= DEFLECTION +iLineStartX) || (xPoint <= iLineEndX - DEFLECTION))) 
					|| ((iLineStartX <= iLineEndX) 
					&& ((xPoint >= DEFLECTION +iLineEndX) || (xPoint <= iLineStartX - DEFLECTION)))) 

			{				
					return false;

			}			
			if( ((iLineStartY >= iLineEndY) 
					&& ((yPoint >= DEFLECTION + iLineStartY) || (yPoint <=  iLineEndY - DEFLECTION)))
					|| ((iLineStartY <= iLineEndY) 
					&& ((yPoint >= DEFLECTION + iLineEndY) || (yPoint <=  iLineStartY - DEFLECTION))))
			{   
					
					return false;
				
					
			}
			//线段起点 到 终点 减法得 向量 （A,B）
			double A = iLineEndY - iLineStartY;
			double B = iLineStartX - iLineEndX;

			//起点到选择点的向量（D,E）
			double D = xPoint - iLineStartX;
			double E = yPoint - iLineStartY;

			// Horizontal segment: a hit needs a vertical offset of at most DEFLECTION and D
			// strictly between 0 and the signed length. For (0,0)-(100,0) and point (50,5), A is
			// 0, E is 5 and D is 50, which is below -B of 100, so it is a hit.
			if (A == 0)
			{
				if ((Math.abs(E) <= DEFLECTION)
					&& ((D < 0 && D > -B) || (D > 0 && D < -B)))
				{
					return true;
				}
			}

			// Vertical segment, the same test with the roles of x and y swapped.
			if (B == 0)
			{
				if((Math.abs(D) <= DEFLECTION)
					&& ((E < 0 && E > A) || (E > 0 && E < A)))
				{
					return true;
				}
			}

			// distance from point to line
			// d = |AX+BY|
			// 勾股
			double aa=A*D + B*E;
			double bb=A * A + B * B;
			double distance = aa*aa / bb;

			distance = Math.sqrt(distance);
			if (distance <= DEFLECTION)
			{	
				return true;
			}

			return false;
			
	}
	
	/**
	 * Returns the sign of the cross product of the vectors from ptTest to each end: 1 or -1 for
	 * the two sides of the line and 0 when the point is collinear.
	 */
	int pointAtLineLeftRight(PointF ptStart, PointF ptEnd, PointF ptTest)
	{
		int nSide = 0;
		 
		//向量(ptStart, ptTest)
		float pstartx = ptStart.x - ptTest.x;
		float pstarty = ptStart.y - ptTest.y;
		
		//向量(ptEnd, ptTest)
		float pendx = ptEnd.x - ptTest.x;
		float pendy = ptEnd.y - ptTest.y;
		
		float nRet = pstartx*pendy-pstarty*pendx ;
		if(nRet != 0)
		{
			if(nRet > 0)
			{
				nSide = 1;
			}
			else if(nRet < 0)
			{
				nSide = -1;
			}
			
		}
		return nSide;
	}
	public boolean  isTwoLineIntersect(PointF ptLine1Start, PointF ptLine1End, PointF ptLine2Start, PointF ptLine2End)
	{
		boolean retValue = false;		
		
		//ptLine1Start;
		 int nLine1Start = pointAtLineLeftRight(ptLine2Start, ptLine2End, ptLine1Start);
		 int nLine1End = pointAtLineLeftRight(ptLine2Start, ptLine2End, ptLine1End);
		
		// Each segment's endpoints must lie on opposite sides of the other's line; a zero side
		// counts, so touching at an endpoint is reported as intersecting.
		if(nLine1Start * nLine1End <=0)
			{
			//ptLine2Start;
			int nLine2Start = pointAtLineLeftRight(ptLine1Start, ptLine1End, ptLine2Start);
			int nLine2End = pointAtLineLeftRight(ptLine1Start, ptLine1End, ptLine2End);
			
			if(nLine2Start * nLine2End <= 0)
			{
				retValue = true;
			}
		}
		return retValue;
	}

	
	public boolean  isLineIntersectRect(PointF ptStart, PointF ptEnd, RectF rect)
	{
			// Selected when at least one endpoint lies inside the rectangle, or when the segment
			// crosses any of its four edges. RectF.contains excludes the right and bottom edges.
			return (
				rect.contains(ptStart.x, ptStart.y) && rect.contains(ptEnd.x, ptEnd.y) )
				|| (rect.contains(ptStart.x, ptStart.y) && !rect.contains(ptEnd.x, ptEnd.y) )
				|| (!rect.contains(ptStart.x, ptStart.y) && rect.contains(ptEnd.x, ptEnd.y) )
				
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.top), new PointF(rect.left,rect.bottom)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.bottom), new PointF(rect. right,rect.bottom)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.right,rect.bottom), new PointF(rect.right,rect. top)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.top), new PointF(rect. right,rect.top)) ;					
	}
	
	
	/**
	 * Endpoint tests use the whole region with coordinates truncated to int, while the edge tests
	 * use each rectangle from the region iterator in turn.
	 */
	public boolean  isLineIntersectRect(PointF ptStart, PointF ptEnd, Region rg)
	{
		RegionIterator iter = new RegionIterator(rg);
		Rect rect = new Rect();
		
		while(iter.next(rect))
		{		
			if( 
				( rg.contains((int )ptStart.x, (int)ptStart.y) && rg.contains((int)ptEnd.x, (int)ptEnd.y) )
				||( rg.contains((int)ptStart.x, (int)ptStart.y) && !rg.contains((int)ptEnd.x, (int)ptEnd.y) )
				||( !rg.contains((int)ptStart.x, (int)ptStart.y) && rg.contains((int)ptEnd.x, (int)ptEnd.y) )
				
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.top), new PointF(rect.left,rect.bottom)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.bottom), new PointF(rect. right,rect.bottom)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.right,rect.bottom), new PointF(rect.right,rect. top)) 
				||isTwoLineIntersect(ptStart, ptEnd, new PointF(rect.left,rect.top), new PointF(rect. right,rect.top)) 
				)
			{
				return true;
			}
		}
		
		return false;
				
	}
	/**
	 * 线段在区域选择框内判断
	 * bNeedSelectAll 为 true 时两端点都需在选择框内，否则与选择框相交即选中
	 */
	public boolean isLineInRegion(RectF rect, PointF p1, PointF p2 , boolean bNeedSelectAll)
	{
		// With bNeedSelectAll, both endpoints must be inside; otherwise any touch or crossing
		// selects the segment.
		return bNeedSelectAll ? ( rect.contains(p1.x, p1.y) && rect.contains(p2.x, p2.y) ): isLineIntersectRect(p1, p2, rect);
	}
	
	public boolean isLineInRegion(Region rg, PointF p1, PointF p2 , boolean bNeedSelectAll)
	{
		return bNeedSelectAll ? ( rg.contains((int)p1.x, (int)p1.y) && rg.contains((int)p2.x, (int)p2.y) ): isLineIntersectRect(p1, p2, rg);
	}
	
	
	
	public boolean isObjInRegion(RectF rect, RectF obj_rect, boolean bNeedSelectAll)
	{
		
		// Bounds are truncated to short, so coordinates outside the short range wrap.
		short  iLeft = (short) obj_rect.left;
		short iTop = (short) obj_rect.top;
		short  iRight = (short) obj_rect.right;
		short iBottom = (short) obj_rect.bottom;
		
		if(iLeft > iRight)
		{
			swap(iLeft,iRight);
		}
		if(iTop > iBottom)
		{
			swap(iTop,iBottom);
		}
		boolean bInRegion;
		if( !bNeedSelectAll) {
			RectF rect1 = new RectF();
			rect1.left = iLeft;
			rect1.top = iTop;
			rect1.right = iRight;
			rect1.bottom = iBottom;
			
			// Shrinks the object by 2 on each side, so a selection box that only grazes its border
			// does not select it.
			rect1.inset(2.f,2.f);

			RectF rect_t = new RectF();
			intersectRect(rect_t, rect, rect1);
			bInRegion =  ( !rect_t.isEmpty());
		} else {
			// Full selection needs both the top-left and bottom-right corners inside the selection
			// rectangle.
			bInRegion = (rect.contains(iLeft, iTop) && rect.contains(iRight, iBottom));
		}
		return bInRegion;
	}
	
	public boolean isObjInRegion(Region rg, RectF obj_rect, boolean bNeedSelectAll)
	{
		short  iLeft = (short)obj_rect.left;
		short iTop = (short) obj_rect.top;
		short  iRight = (short) obj_rect.right;
		short iBottom = (short) obj_rect.bottom;
		
		if(iLeft > iRight)
		{
			swap(iLeft,iRight);
		}
		if(iTop > iBottom)
		{
			swap(iTop,iBottom);
		}
		boolean bInRegion;
		
		if( !bNeedSelectAll) {
	
			RectF rect1 = new RectF();
			rect1.left = iLeft;
			rect1.top = iTop;
			rect1.right = iRight;
			rect1.bottom = iBottom;
			
			rect1.inset(2.f,2.f);
			RectF rect_t = new RectF();
			// Same test as the RectF overload, except the overlap is searched for among the
			// region's rectangles.
			intersectRect(rect_t, rg, rect1);
			bInRegion =  ( !rect_t.isEmpty());
		} else {
			bInRegion = (rg.contains(iLeft, iTop) && rg.contains(iRight, iBottom));
		}
		
		return bInRegion;
	}
	
	public static void
	readPenObjList(ArrayList<PenObj> PenList,VPByteStream is)   //解码
	  throws IOException
	{
	  // Layout: an int count, then for each entry a short type code followed by that object's
	  // encoding.
	  int iSize =is.readInt();
	  for(int i=0;i<iSize;i++)
	  {
	    short wPenObjType =is.readShort();  //m_wPenObjType
	    boolean bIncludeVersion;
	    String classname = null;
	    if(wPenObjType > POBJ_PEN_BASE)
	    	bIncludeVersion= true;
	    else
	    	bIncludeVersion= false;
	   
	    switch(wPenObjType)
	    {
	    case POBJ_ITEXT:
	    case POBJ_OLD_ITEXT:
	      classname="CITextObj";
	      break;
	    case POBJ_TEXT:
	    case POBJ_OLD_TEXT:
	    	classname="CTextObj";
	      break;
	    case POBJ_DXF_RECT:
	    	classname="CDxfRectObj";
	      break;
	    case POBJ_BRUSH:
	    case POBJ_OLD_BRUSH:
	    	classname="CBrushObj";
	      break;
	    case POBJ_LINE:
	    case POBJ_OLD_LINE:
	    	classname="CLineObj";
	      break;
	    case POBJ_CIRCLE:
	    case POBJ_OLD_CIRCLE:
	    	classname="CCircleObj";
	      break;
	    case POBJ_CROSS:
	    case POBJ_OLD_CROSS:
	    	classname="CCrossObj";
	    	break;
	    case POBJ_RECT:
	    case POBJ_OLD_RECT:
	    	classname="CRectObj";
	      break;
    	case POBJ_ARROW:
	    case POBJ_OLD_ARROW:
	    	classname="CArrowObj";
	      break;
    	case POBJ_TICK:
	    case POBJ_OLD_TICK:
	    	classname="CTickObj";
	      break;
	    case POBJ_IMAGE:
	    	classname="CImgObj";
	      break;
	    case POBJ_SOFT_LINE:
	    	classname="CSLineObj";
	      break;
	    case POBJ_SMART_LINE:
	    	classname="CSmartObj";
	      break;
	    case POBJ_WATERCOLOR_LINE:
	    	classname="CWtclrObj";
	      break;
	    default:
	      // An unrecognized type ends reading at once, leaving the rest of the stream unread and
	      // the list holding only the objects decoded so far.
	      return;
	    }

	    boolean[] bver = new boolean[1];
		PenObj theValue = (PenObj) RemoteDocument.CREATE_OBJECT(classname,bver);
	    // If no object can be created for the class name, the loop ends and the following entries
	    // are not read.
	    if( theValue == null )
	      break;
	    if( !bIncludeVersion )
	      theValue.decodeOldData(is);
	    else 
	    	theValue.decode(is);
	    
	    PenList.add(theValue);
	  }
	}
	
	public static void
	writePenObjList(ArrayList<PenObj> PenList,VPByteStream os)   //编码
	  throws IOException
	{
		// Writes the same layout that readPenObjList reads. Because encode always writes a version
		// byte, objects must carry a type above POBJ_PEN_BASE for the reader to choose decode.
		os.writeInt(PenList.size());	
		int nIndex=0;
		while(nIndex<PenList.size())
		{
			PenObj obj=PenList.get(nIndex);
			os.writeShort(obj.m_wPenObjType);
			obj.encode(os);
			nIndex++;
		}
	}
	
	/**
	 * The mode is the type code plus the static offset, for example POBJ_RECT 105 gives 1105 with
	 * the default offset.
	 */
	public int getmode(){
		return m_wPenObjType+Mode_value;
	}
	
	/**
	 * Subclasses provide the region selection, dragging, drawing and hit tests; they typically
	 * build them on the geometry helpers above.
	 */
	public abstract boolean isInRegion(RectF rect, boolean bNeedSelectAll);
	
	public abstract boolean isInRegion(Region rg, boolean bNeedSelectAll);
	
	public abstract void dragObject(float xPos,float yPos);
	
	public abstract void draw(RemoteDocument docView,Canvas canvas);
	public abstract boolean pudgexy(float x , float y);
	
	public abstract boolean drawSelectobj(float x,float y,int sign);
	
	public abstract boolean drawPreobj(float x,float y,int sign);
	
	public abstract String className();
	
	public abstract boolean testInRange(float x, float y);
	
	public void clearArea()
	{
		RectF pr=new RectF(iStartX,iStartY,iEndX,iEndY);
	}
	/**
	 * 短整型值交换（空实现，不改变实参）
	 */
	private void swap(short x,short y)
	{
		
	}
	// decode
	@Override
	public void decode(VPByteStream is) throws IOException {
 
		    // Reads the leading version byte written by encode and discards it; m_bPubVer keeps
		    // its constructor value.
		    is.readByte();
			m_PenObjID		=	is.readVPGuid();
			m_bPenSize		=	is.readByte();
			m_dwColor		=	is.readInt();
			m_bPenStyle		=	is.readByte();
			m_bSelected       =                  is.readBoolean();
			m_wsCreateNickName          =                  is.readVPString();
			m_dwCreateTime                 =                  is.readInt();
			m_ullWebUserID                =                   is.readLong();
			m_fRotation                       =                   is.readFloat();
		
	}

	// encode
	@Override
	public void encode(VPByteStream os) throws IOException {
		
			// The field order must match decode exactly: version, GUID, size, color, style,
			// selected, nickname, time, user ID and rotation.
			os.writeByte(m_bPubVer);
			os.writeVPGuid(m_PenObjID);
			os.writeByte(m_bPenSize);
			os.writeInt(m_dwColor);
			os.writeByte(m_bPenStyle);
			os.writeBoolean(m_bSelected);
			os.writeVPString(m_wsCreateNickName);
			os.writeInt( m_dwCreateTime);
			os.writeLong(m_ullWebUserID);
			os.writeFloat(m_fRotation);
			
	}
	
	@Override
   public void decodeOldData(VPByteStream is) throws IOException {
 
			// Legacy layout: the same fields as decode but with no version byte and no rotation,
			// so rotation is reset to 0.
			m_PenObjID		=	is.readVPGuid();
			m_bPenSize		=	is.readByte();
			m_dwColor		=	is.readInt();
			m_bPenStyle		=	is.readByte();
			m_bSelected		=	is.readBoolean();
			m_wsCreateNickName       =           is.readVPString();
			m_dwCreateTime           =           is.readInt();
			m_ullWebUserID           =           is.readLong();
			m_fRotation = 0;
	}
}
