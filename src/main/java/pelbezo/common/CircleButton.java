/*
 * Draws a filled circle with centred text and a ring arc that shrinks as a countdown runs. Styling
 * comes from the CircleButton_attr attributes read in getAttrs and becomes Paint objects in init.
 * onLayout fixes the centre, may shrink the radius and builds the arc bounds that onDraw uses.
 * startCountDownTime animates the ring down by one step per call, while countdownMethod counts
 * down the seconds shown as text. The angle, text and remaining seconds are static fields, so
 * every CircleButton shares them and a change made through one appears in all of them on their
 * next redraw.
 */
package pelbezo.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import pelbezo.imeeting.R;

public class CircleButton extends View {

    private int m_Radius = 0;
    private int m_BackgroundColor;
    private int m_TextColor;
    private int m_TextSize;
    private int m_RingColor;
    private Paint m_BackgroundPaint;
    private Paint m_TextPaint;
    private Paint m_TextPaint2;
    private Paint m_RingPaint;
    //圆环空隙
    private int m_space = 0;
    private RectF m_ArcRectF;
    //线条宽度
    private float m_StrokeWidth = 0;
    private int m_CircleX = 0,m_CircleY=0;

    /**圆环起始位置，默认顶部*/
    private float m_StartSweepValue = -90;

    private int m_TargetValue = 0,m_CurrentValue = 0;

    //所记录的最大时间
    private int m_MaxTime = 20;
    /**
     * Sweep of the ring in degrees: 360 draws the full ring and 0 draws none.
     */
    private static float m_currentAngle = 360;

    private static String m_strText="";
    /**
     * Remaining seconds. A positive value lets the button become clickable again when a ring step
     * ends.
     */
    private static long m_countdownTime = 0;

    private ValueAnimator m_animator;

    public interface OnCountdownFinishListener{
        void countdownFinished();
    }

    public CircleButton(Context context) {
        super(context);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        init(context);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        init(context);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleButton_attr);
        // The fallback values are raw pixels: radius 60, text size 32, gap 3 and ring width 4.
        m_Radius = mTypedArray.getDimensionPixelOffset(R.styleable.CircleButton_attr_BtnRadius,60);
        m_BackgroundColor = mTypedArray.getColor(R.styleable.CircleButton_attr_BtnBackgroundColor,0xffAFB4DB);
        m_TextColor = mTypedArray.getColor(R.styleable.CircleButton_attr_BtnTextColor,0xffffffff);
        m_TextSize = mTypedArray.getDimensionPixelOffset(R.styleable.CircleButton_attr_BtnTextSize,32);
        m_RingColor = mTypedArray.getColor(R.styleable.CircleButton_attr_BtnRingColor,0xff6950A1);
        m_space = mTypedArray.getDimensionPixelOffset(R.styleable.CircleButton_attr_BtnSpace,3);
        m_StrokeWidth = mTypedArray.getDimensionPixelOffset(R.styleable.CircleButton_attr_BtnRingWidth,4);
        mTypedArray.recycle();
    }

    private void init(Context context) {
        m_BackgroundPaint = new Paint();
        m_BackgroundPaint.setAntiAlias(true);
        m_BackgroundPaint.setColor(m_BackgroundColor);
        m_BackgroundPaint.setStyle(Paint.Style.FILL);
        m_BackgroundPaint.setStrokeWidth(VPUtils.dip2px(2));

        m_TextPaint = new Paint();
        m_TextPaint.setAntiAlias(true);
        m_TextPaint.setColor(m_TextColor);
        m_TextPaint.setStyle(Paint.Style.FILL);
        m_TextPaint.setTextSize(m_TextSize);
        m_TextPaint.setTextAlign(Paint.Align.CENTER);

        m_TextPaint2 = new Paint();
        m_TextPaint2.setAntiAlias(true);
        m_TextPaint2.setColor(m_TextColor);
        m_TextPaint2.setStyle(Paint.Style.FILL);
        m_TextPaint2.setTextSize(VPUtils.dip2px(14));
        m_TextPaint2.setTextAlign(Paint.Align.CENTER);

        m_RingPaint = new Paint();
        m_RingPaint.setAntiAlias(true);
        m_RingPaint.setColor(m_RingColor);
        m_RingPaint.setStyle(Paint.Style.STROKE);

        m_RingPaint.setStrokeWidth(m_StrokeWidth);
        m_RingPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔为圆角
    }

    /**
     * Both dimensions are measured from the width spec, so the view comes out square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measure(int origin) {

        int mode = MeasureSpec.getMode(origin);
        int val = MeasureSpec.getSize(origin);
        int result;
        if (mode == MeasureSpec.EXACTLY) {
            result = val;
        } else {
            // With the default attributes this is 120 + 6 + 8 = 134 px; AT_MOST then caps it at
            // the parent's limit.
            result = (int) (m_Radius*2 + 2*m_space + m_StrokeWidth*2);
            if(mode == MeasureSpec.AT_MOST){
                result = Math.min(result, val);
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The centre is half the measured size. If the radius does not fit in half the width, it
        // becomes 92.5% of that half, so a view 100 px wide gets radius (int)(50 - 3.75) = 46.
        m_CircleX = getMeasuredWidth()/2;
        m_CircleY = getMeasuredHeight()/2;
        if(m_Radius > m_CircleX){
            //自适应半径
            m_Radius = m_CircleX;
            m_Radius = (int) (m_CircleX -0.075*m_Radius);
            //自适应文字大小
            m_TextPaint.setStrokeWidth((float) (0.025*m_Radius));
            // The text size is reset to 32 px and its stroke width to 2.5% of the new radius, and
            // m_TextSize is updated to follow the paint.
            m_TextPaint.setTextSize(32);
            //自适应圆环线的宽度
            m_RingPaint.setStrokeWidth(m_StrokeWidth);
            //自适应button整体大小
            m_TextSize = (int) m_TextPaint.getTextSize();
        }
        // The arc bounds sit m_space outside the circle, so the ring is drawn at radius m_Radius +
        // m_space around the background.
        m_ArcRectF = new RectF(m_CircleX - m_Radius - m_space,m_CircleY - m_Radius - m_space, m_CircleX + m_Radius + m_space,m_CircleY + m_Radius + m_space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(m_CircleX,m_CircleY,m_Radius,m_BackgroundPaint);

        Rect mRect = new Rect();
        m_TextPaint.getTextBounds(m_strText, 0, m_strText.length(), mRect);
        Paint.FontMetricsInt fontMetricsInt = m_TextPaint.getFontMetricsInt();
        // Baseline that centres the text vertically. With height 100, font top -30 and bottom 8,
        // dy = (100 - 8 - 30) / 2 + 30 = 61.
        int dy = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        canvas.drawText(m_strText, m_CircleX, dy, m_TextPaint);

        // Canvas angles put -90 degrees at the top, and the arc sweeps clockwise by m_currentAngle
        // from there.
        canvas.drawArc(m_ArcRectF,m_StartSweepValue,m_currentAngle,false,m_RingPaint);

    }

    public void setStartValue(int start){
        m_CurrentValue = start;
    }
    public void setTargetValue(int target){
        m_TargetValue = target;
    }
    public void setText(String text){
        m_strText = text;
    }

    // 每次调用圆环减少一格(1秒动画)
    public void startCountDownTime(OnCountdownFinishListener countdownFinishListener){
        // A step that is still running is ended first, which also fires its end listener, so the
        // next step starts from the angle the previous one reached.
        if (m_animator != null && m_animator.isRunning()) {
            m_animator.end();
        }
        setClickable(false);
        float angle = 0;
        // This is integer division. With m_MaxTime 20 each call removes 18 degrees; with 7 it
        // removes 51 rather than 51.43.
        if (m_MaxTime != 0) {
            angle = 360 / m_MaxTime;
        }
        m_animator = ValueAnimator.ofFloat(m_currentAngle, m_currentAngle - angle);
        // The end value is clamped to 0 so the sweep never goes negative.
        if (m_currentAngle - angle < 0) {
            m_animator = ValueAnimator.ofFloat(m_currentAngle, 0);
        }
        m_animator.setInterpolator(new LinearInterpolator());
        m_animator.setRepeatCount(0);
        m_animator.setDuration(1000);
        // Each frame stores the animated angle in the shared static field and redraws.
        m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                m_currentAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        m_animator.start();
        m_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When a step ends, the caller is told first; clicking is then allowed again only
                // while seconds remain.
                if (countdownFinishListener != null) {
                    countdownFinishListener.countdownFinished();
                }
                if (m_countdownTime > 0) {
                    setClickable(true);
                } else {
                    setClickable(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private ValueAnimator getValA(long mtime){
        // A linear 0-to-1 animator used only as a frame clock; startCountDown never reads its
        // value.
        ValueAnimator va = ValueAnimator.ofFloat(0,1);
        va.setDuration(mtime);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
        return va;
    }

    /**
     * Keeps redrawing for m_countdownTime seconds without changing any state itself, so text and
     * angle changes made elsewhere appear as they happen.
     */
    public void startCountDown(OnCountdownFinishListener countdownFinishListener){
        setClickable(false);
        ValueAnimator val = getValA(m_countdownTime*1000);
        val.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        val.start();
    }

    public void countdownMethod(){
        // Runs for m_countdownTime seconds with one tick per second. onFinish only redraws and
        // leaves m_countdownTime unchanged.
        new CountDownTimer(m_countdownTime*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick removes one second and shows whole seconds, e.g. 5 becomes 4, shown as
                // "4s".
                m_countdownTime = m_countdownTime-1;
                m_strText = m_countdownTime+"s";
                invalidate();
            }

            @Override
            public void onFinish() {
                invalidate();
            }
        }.start();
    }

    /**
     * A value of 0 makes startCountDownTime use a step of 0 degrees, so the ring does not move.
     */
    public void setMaxTime(int maxTime){
        m_MaxTime = maxTime;
    }
    public void setAngle(float value){
        m_currentAngle = value;
    }
    public void setCountdownTime(int countdownTime){
        m_countdownTime = countdownTime;
        // Zero clears the text; any other value is shown as seconds, so 15 gives "15s".
        if(countdownTime==0){
            m_strText = "";
        }else {
            m_strText = countdownTime+"s";
        }
    }
}
