package pelbezo.imeeting.viewcontroller;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import pelbezo.common.VPUtils;

/**
 * Process-wide singleton that fades layer views in and out inside one shared container. Until
 * setViewBox is called, every show and hide does nothing.
 */
public class MaskViewMgr {
    private ViewGroup m_ViewBox = null;

    public static final int DurationTime = 500;

    private static MaskViewMgr _instance = new MaskViewMgr();

    public static MaskViewMgr getInstance() {
        return _instance;
    }

    public void setViewBox(ViewGroup viewBox){
        m_ViewBox = viewBox;
        m_ViewBox.setVisibility(View.INVISIBLE);
        // Returning true consumes every touch on the container, so while it is visible nothing
        // beneath it receives input.
        m_ViewBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void showLayer(View view){
        if(m_ViewBox != null) {
            // If the view and the container are both already shown, only its animation is cleared
            // and no second fade-in starts.
            if(view.getVisibility() ==  View.VISIBLE && m_ViewBox.getVisibility() ==  View.VISIBLE)
            {
                VPUtils.myClearAnimation(view);
                return;
            }

            view.setVisibility(View.VISIBLE);
            final View fview = view;
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(DurationTime);
            fadeInAnimation.setFillAfter(false);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void	onAnimationStart(Animation animation){

                }

                public void	onAnimationRepeat(Animation animation){

                }

                public void	onAnimationEnd(Animation animation){
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            fview.setVisibility(View.VISIBLE);
                            m_ViewBox.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            // The container is made visible before the fade starts, so the child's fade-in plays
            // inside a shown parent.
            m_ViewBox.setVisibility(View.VISIBLE);
            VPUtils.myClearAnimation(view);
            view.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Hides every child and the container at once, with no fade.
     */
    public void hideAllLayer(){
        if(m_ViewBox != null) {
            for (int i = 0; i < m_ViewBox.getChildCount(); i++) {
                View childview = m_ViewBox.getChildAt(i);
                childview.clearAnimation();
                childview.setVisibility(View.INVISIBLE);
                childview.invalidate();
            }
            m_ViewBox.setVisibility(View.INVISIBLE);
            m_ViewBox.invalidate();
        }
    }

    public void hideLayer(View view){
        if(m_ViewBox != null) {
            // Returns early only when both the view and the container are hidden. A view still
            // fading out is still VISIBLE, so calling this again restarts its fade.
            if(view.getVisibility() ==  View.INVISIBLE && m_ViewBox.getVisibility() ==  View.INVISIBLE)
            {
                return;
            }

            final View fView = view;
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(DurationTime);
            fadeOutAnimation.setFillAfter(false);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void	onAnimationStart(Animation animation){

                }

                public void	onAnimationRepeat(Animation animation){

                }

                public void	onAnimationEnd(Animation animation){
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            // The container stays shown while any other child is visible, so
                            // hiding one layer never hides another.
                            Boolean bHideViewBox = true;
                            for (int i = 0; i < m_ViewBox.getChildCount(); i++) {
                                View childview = m_ViewBox.getChildAt(i);
                                if (childview == fView) {
                                    fView.setVisibility(View.INVISIBLE);
                                } else {
                                    if (childview.getVisibility() == View.VISIBLE) {
                                        bHideViewBox = false;
                                    }
                                }
                            }

                            if (bHideViewBox) {
                                m_ViewBox.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            });

            VPUtils.myClearAnimation(view);
            view.startAnimation(fadeOutAnimation);
        }
    }
}
