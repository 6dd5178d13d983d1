// Stand-in for the bullet-comment library's drawing code: measures a comment and draws background, stroke, text and border.
package danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    /** Told when a comment is about to be drawn the first time and when it is dropped. */
    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }

    /** Sets danmaku.paintWidth/paintHeight (padding included). */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    public abstract void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint);

    protected abstract void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint);

    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** Draws the whole comment with its top left corner at (left, top). strokePaint null: no stroke. */
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, Paint strokePaint) {
        drawBackground(danmaku, canvas, left, top);
        float textLeft = left + danmaku.padding;
        float textTop = top + danmaku.padding;
        if (strokePaint != null)
            drawStroke(danmaku, null, canvas, textLeft, textTop, strokePaint);
        drawText(danmaku, null, canvas, textLeft, textTop, paint);
        if (danmaku.borderColor != 0) {
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setColor(danmaku.borderColor);
            canvas.drawRect(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight, border);
        }
    }
}
