/*
 * Inflates the reader's progress bar into a RelativeLayout found by id in the activity and exposes
 * setters for its seek bar, page-number text and previous/next buttons. setActionbar must run
 * first: the other methods dereference the inflated view or seek bar without null checks. Touches
 * anywhere on the seek bar's surrounding bound are rewritten onto the seek bar, so a wider area
 * can drag it.
 */
package pelbezo.und;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pelbezo.imeeting.R;

public class VPUndreaderControlBar {
    private Activity m_activity = null;
    private View     m_undReaderProbarView = null;
    private SeekBar  m_undReaderSeekBar = null;
    private int      m_ContainerID = 0;
    /**
     * True after setActionbar when the container or the inflated view was missing.
     */
    private boolean  m_haveError = false;
    
    public VPUndreaderControlBar( Activity activity, int ContatinerID ) {
        m_activity = activity;
        m_ContainerID = ContatinerID;
    }
    
    public void setActionbar() {
        m_haveError = !this.init();
    }

    /**
     * Returns true on success, when both the container and the inflated view exist; the view is
     * inflated without attaching and added only in that case.
     */
    private boolean init(){
    	boolean bHaveError = false;
        LayoutInflater inflater = m_activity.getLayoutInflater();
        RelativeLayout Container = (RelativeLayout)m_activity.findViewById( m_ContainerID );
        m_undReaderProbarView = inflater.inflate(R.layout.undreader_processbar, Container, false);
        if ( (null != Container) && (null != m_undReaderProbarView) ) {
            Container.addView( m_undReaderProbarView );
            m_undReaderSeekBar = (SeekBar) m_undReaderProbarView.findViewById(R.id.seekbar);
            enlargeSeekBar();
            bHaveError = true;
        }
        return( bHaveError );
    }
    
    /**
     * Only left and right padding change; top and bottom are kept.
     */
    public void setPaddingLeftRight( int nPadding ) {
        if ( null != m_undReaderProbarView ) {
            int nPaddingLeft = m_undReaderProbarView.getPaddingLeft();
            int nPaddingRight = m_undReaderProbarView.getPaddingRight();
            int nPaddingTop = m_undReaderProbarView.getPaddingTop();
            int nPaddingBottom = m_undReaderProbarView.getPaddingBottom();
            m_undReaderProbarView.setPadding( nPadding, nPaddingTop, nPadding, nPaddingBottom );
        }
    }
    
    public void setOnListener(View.OnTouchListener l){
    	m_undReaderProbarView.setOnTouchListener(l);
    }
    
    public void setOnSeekBarListener(View.OnTouchListener l){
    	m_undReaderSeekBar.setOnTouchListener(l);
    }

    public void setOnPrePageBtnListener(View.OnClickListener l){
        View btn = m_undReaderProbarView.findViewById(R.id.prepage_btn);
        btn.setOnClickListener(l);
    }
    
    public void setOnNextPageBtnListener(View.OnClickListener l){
        View btn = m_undReaderProbarView.findViewById(R.id.nextpage_btn);
        btn.setOnClickListener(l);
    }
    
    /**
     * The text ends with a slash so it reads together with the total-page view, e.g. "3/" beside
     * "10".
     */
    public void setCurPageNumText(int iCurPagenum){
        TextView bar_curpagenum = (TextView) m_undReaderProbarView.findViewById(R.id.bar_curpagenum);
        String strText = String.format("%d/", iCurPagenum);
        bar_curpagenum.setText(strText);
    }

    public void setTotalPageNumText(int iTotalPagenum){
        TextView bar_totalpagenum = (TextView) m_undReaderProbarView.findViewById(R.id.bar_totalpagenum);
        String strText = String.format("%d", iTotalPagenum);
        bar_totalpagenum.setText(strText);
    }

    public void setProgress(int nPos){ m_undReaderSeekBar.setProgress(nPos); }
    
    public void setPreBtnEnable(boolean bEnable){
    	View btn = m_undReaderProbarView.findViewById(R.id.prepage_btn);
    	btn.setEnabled( bEnable );
    }
    
    public void setNextBtnEnable(boolean bEnable){
    	View btn = m_undReaderProbarView.findViewById(R.id.nextpage_btn);
    	btn.setEnabled( bEnable );
    }
     
    public View getUndReaderProcessBarView(){ return(m_undReaderProbarView);}
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l){
        m_undReaderSeekBar.setOnSeekBarChangeListener(l);
    }
    
    /**
     * The new event keeps the original action and times but moves x into the seek bar's range and
     * pins y to its middle: with a hit rect at left 40 and width 600, a touch at x 20 becomes 0
     * and one at 700 becomes 600.
     */
    private void enlargeSeekBar(){
    	RelativeLayout currentview = (RelativeLayout)m_undReaderProbarView.findViewById(R.id.seekbarbound);
    	currentview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect seekRect = new Rect();
				m_undReaderSeekBar.getHitRect(seekRect); 
				float y = seekRect.height()/2;
				float x = event.getX() - seekRect.left;
				if( x < 0 ){
					x=0;
				}else if( x > seekRect.width() ){
					x = seekRect.width();
				}
				MotionEvent me =MotionEvent.obtain(event.getDownTime(),event.getEventTime(),event.getAction(),x,y,event.getMetaState());
				return m_undReaderSeekBar.onTouchEvent(me);
			}
		});
    }

}
