/*
 * Draws one nine-patch scrollbar thumb on a light gray track and turns drags into a 0..1 position
 * for a VPDocView. On the first draw the longer side of the view picks the orientation, and
 * initview loads the matching bitmap. The thumb centre is kept between m_barscale and 1-m_barscale
 * of the track length. onTouchEvent maps the centre to a fraction for m_curview.setPos, and setpos
 * maps a fraction back to pixels. setActivity has to be called before the first touch, since
 * onTouchEvent calls setPos on m_curview directly.
 */
package pelbezo.docview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pelbezo.imeeting.R;

public class ScrollbarView extends View {
    private NinePatch m_np;
    private boolean m_movecircle=false;
    private boolean m_orz=true;
    private int m_movex=10;
    private int m_movey=10;
    /**
     * Half the thumb length as a fraction of the track length; 0.2 draws a thumb covering 40% of
     * the track.
     */
    private float m_barscale=0.2f;
    private Bitmap m_scrallbar=null;
    /**
     * Set by initview and cleared by the next drawscroll; while it is true, setpos ignores
     * incoming positions.
     */
    private boolean m_resetbar=false;
    public VPDocView m_curview=null;
    /**
     * Makes the first onDraw run initview, choosing the orientation from the view's size at that
     * moment.
     */
    private boolean m_newbar=true;
    public ScrollbarView(Context context) {

        super(context);
    }

    public ScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Caps the scale at 0.5, and replaces a negative value with 0.5 rather than 0. At 0.5 the
     * travel length is zero, which is why onTouchEvent checks its divisor.
     */
    private void resetbarscale(){
        if (m_barscale<0.0f)
            m_barscale=0.5f;
        else {
            if (m_barscale>0.5)
                m_barscale=0.5f;
        }
    }
    /**
     * Maps a fraction onto the thumb-centre range; with scale 0.2 and width 500, x=0 gives 100,
     * x=0.5 gives 250 and x=1 gives 400.
     */
    public void setpos(float x,float y){
        resetbarscale();
        if (m_resetbar==false){
            m_movex=(int)(((1.0f-m_barscale*2.0f)*x+m_barscale)*getWidth());
            m_movey=(int)(((1.0f-m_barscale*2.0f)*y+m_barscale)*getHeight());
            invalidate();
        }
    }
    public void setActivity(VPDocView sv){
        m_curview=sv;
    }
    /**
     * Starts the thumb centre at half the bitmap's length, and builds the NinePatch from the chunk
     * stored in that bitmap.
     */
    public void initview(boolean hor){
        if (hor==true){
            m_orz=true;
            m_scrallbar= BitmapFactory.decodeResource(getResources(), R.drawable.scrallbar_hor);
            m_resetbar=true;
            m_movex=m_scrallbar.getWidth()/2;
        }else{
            m_orz=false;
            m_scrallbar= BitmapFactory.decodeResource(getResources(), R.drawable.scrallbar_vir);
            m_resetbar=true;
            int getHeight=m_scrallbar.getHeight();
            m_movey=m_scrallbar.getHeight()/2;
        }
        m_np=new NinePatch(m_scrallbar, m_scrallbar.getNinePatchChunk(), null);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0xff, 233, 233, 233));
        drawscroll(canvas);
    }
    public void clear(Canvas canvas){
        Paint paint = new Paint();//创建画笔
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawColor(Color.argb(0x78, 234, 234, 234));
    }
    private void drawscroll(Canvas canvas){
        int x=getWidth();
        int y=getHeight();

        if (m_newbar==true){
            if (getWidth()>getHeight()){
                initview(true);
            }else {
                initview(false);
            }
            m_newbar=false;
        }
        Paint paint = new Paint();
        Rect rect = null;

        if (m_orz==true){
            //draw by the center point.
            m_resetbar=false;

            // Only the lower end is clamped here; width 500 and scale 0.2 turn a centre of 50 into
            // 100 and draw from 0 to 200. The upper limit comes from onTouchEvent and setpos.
            if (m_movex<x*m_barscale){
                m_movex=(int)(x*m_barscale);
                rect = new Rect(0,0,(int)(m_movex+x*m_barscale),y);
            }else{
                rect = new Rect((int)(m_movex-x*m_barscale),0,(int)(m_movex+x*m_barscale),y);
            }
        }else{
            m_resetbar=false;
            if (m_movey<y*m_barscale){
                m_movey=(int)(y*m_barscale);
                rect = new Rect(0,0,x,(int)(m_movey+y*m_barscale));
            }else{
                rect = new Rect(0,(int)(m_movey-y*m_barscale),x,(int)(m_movey+y*m_barscale));
            }
        }
        m_np.draw(canvas, rect, paint);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float changepoint;
        float maxmove;
        float changexy = 0;
        float x = event.getX();
        float y = event.getY();
        if (m_orz==true){
            changepoint=x;
            changexy=m_movex;
            maxmove=getWidth();
        }else{
            changepoint = y;
            maxmove=getHeight();
            changexy=m_movey;
        }
        // Every listed action jumps the centre to the finger; any other action keeps the current
        // centre.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //1个手指的Down
                changexy=changepoint;
                break;
            case MotionEvent.ACTION_MOVE: //1个手指的Move
                changexy=changepoint;
                break;
            case MotionEvent.ACTION_UP: //1个手指的Up
                changexy=changepoint;
                break;
            default:
                break;
        }
        if (m_orz==true){
            m_movex=(int)changexy;
            if (m_movex<m_barscale*maxmove){
                m_movex=(int)(m_barscale*maxmove);
            }else if (m_movex>(1.0f-m_barscale)*maxmove){
                m_movex=(int)((1.0f-m_barscale)*maxmove);
            }
            // The divisor is the travel length; width 500, scale 0.2 and a touch at 250 give
            // (250-100)/300 = 0.5. A touch at 450 clamps to 400 and gives 1.0. A -1 marks the axis
            // this bar does not control.
            float denom=(1.0f-m_barscale*2.0f)*maxmove;
            m_curview.setPos(denom==0.0f?0.0f:Math.abs((m_movex-m_barscale*maxmove)/denom), -1.0f);
        }else{
            m_movey=(int)changexy;
            if (m_movey<m_barscale*maxmove){
                m_movey=(int)(m_barscale*maxmove);
            }else if (m_movey>(1.0f-m_barscale)*maxmove){
                m_movey=(int)((1.0f-m_barscale)*maxmove);
            }
            float denom=(1.0f-m_barscale*2.0f)*maxmove;
            m_curview.setPos(-1.0f,denom==0.0f?0.0f:Math.abs((m_movey-m_barscale*maxmove)/denom));
        }
        invalidate();
        return true;
    }
    /**
     * Halves the given thumb fraction without clamping it; resetbarscale only limits it on the
     * next setpos.
     */
    public void setbarscale(float scale){
        m_barscale=scale/2.0f;
        invalidate();
    }
}
