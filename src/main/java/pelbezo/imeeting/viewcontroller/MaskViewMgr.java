/*
 * Keeps one full-size box over the class screen and stacks notification layers in it. It fades
 * each layer in and out and keeps the box visible while any layer is visible. setViewBox must be
 * called first; addClassLayers then creates the controllers and inflates their layers into the
 * box. showNotify routes numbered events to those controllers, and they call showLayer and
 * hideLayer back on this shared instance. Hiding sets a layer invisible only when its fade-out
 * ends.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.SelectAttendeeMgr;

public class MaskViewMgr {
    private ViewGroup m_ViewBox = null;

    public static final int DurationTime = 500;

    /**
     * Eagerly created single instance, shared by every controller.
     */
    private static MaskViewMgr _instance = new MaskViewMgr();

    public static MaskViewMgr getInstance() {
        return _instance;
    }

    public void setViewBox(ViewGroup viewBox){
        m_ViewBox = viewBox;
        m_ViewBox.setVisibility(View.INVISIBLE);
        // Returning true consumes touches that reach the box itself, so while it is shown they do
        // not pass through to the views behind it.
        m_ViewBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private CommonNotifyViewController m_CommonNotifyViewController;
    private PraiseNotifyViewController m_PraiseNotifyViewController;

    /**
     * Hosts the layers of a student's class screen in the box: notice, random pick, race to answer
     * and praise. SelectAttendeeMgr hands the PDUs of random pick and race to theirs.
     */
    public void addClassLayers(Context context){
        // Each layer is added to the box before its controller's initOnCreate runs, because
        // initOnCreate reads the box back as the view's parent.
        m_CommonNotifyViewController = new CommonNotifyViewController();
        m_CommonNotifyViewController.initOnCreate(addLayer(context, R.layout.common_notify));
        SelectAttendeeRandomViewController randomVC = new SelectAttendeeRandomViewController();
        randomVC.initOnCreate(addLayer(context, R.layout.selectattendee_random));
        SelectAttendeeRaceViewController raceVC = new SelectAttendeeRaceViewController();
        raceVC.initOnCreate(addLayer(context, R.layout.selectattendee_race));
        SelectAttendeeMgr.getInstance().setSelectAttendeeVC(raceVC, randomVC);
        m_PraiseNotifyViewController = new PraiseNotifyViewController();
        m_PraiseNotifyViewController.initOnCreate(addLayer(context, R.layout.praise_notify));
    }

    /**
     * Layers are added in call order, so the praise layer, added last, draws above the others.
     * Each layer fills the box. Requires setViewBox first, since m_ViewBox is used directly.
     */
    private View addLayer(Context context, int layoutId){
        View view = View.inflate(context, layoutId, null);
        m_ViewBox.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** 1: a notice starts (shown for 5 s), 2: it ends, 3: the teacher praised a student (objData: the nickname). */
    public void showNotify(int nType, Object objData){
        // Other type values are ignored. Types 1 to 3 need addClassLayers to have run; otherwise
        // the controller fields are still null.
        if (nType == 1)
            m_CommonNotifyViewController.onStartShowNotify();
        else if (nType == 2)
            m_CommonNotifyViewController.onEndShowNotify();
        else if (nType == 3)
            m_PraiseNotifyViewController.onStartShowNotify((String) objData);
    }

    public void showLayer(View view){
        // Without a box set, both showLayer and hideLayer do nothing.
        if(m_ViewBox != null) {
            // A layer already shown in a shown box gets no new fade; its animation is only cleared
            // before returning.
            if(view.getVisibility() ==  View.VISIBLE && m_ViewBox.getVisibility() ==  View.VISIBLE)
            {
                VPUtils.myClearAnimation(view);
                return;
            }

            // The layer and the box are made visible before the 500 ms fade from 0 to 1 alpha
            // starts, so the fade is drawn from its first frame. fillAfter false leaves no alpha
            // behind when it ends.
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
                    // The end callback posts its work to a later message, so the visibility
                    // changes run after the animation callback returns; it re-asserts the layer
                    // and the box as visible.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            fview.setVisibility(View.VISIBLE);
                            m_ViewBox.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            m_ViewBox.setVisibility(View.VISIBLE);
            VPUtils.myClearAnimation(view);
            view.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Hides every child and the box at once, with no fade, clearing running animations first.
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
            // The early return needs both layer and box hidden. A hidden layer in a shown box
            // still runs a fade-out, which then rechecks whether the box can close.
            if(view.getVisibility() ==  View.INVISIBLE && m_ViewBox.getVisibility() ==  View.INVISIBLE)
            {
                return;
            }

            // The layer stays VISIBLE while it fades and becomes INVISIBLE only at the end, so a
            // showLayer call during the fade-out takes the already-shown branch.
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
                            // The box closes only if no other child is visible. With the notice
                            // and praise layers both up, hiding praise leaves the box shown;
                            // hiding the notice afterwards closes it.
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
