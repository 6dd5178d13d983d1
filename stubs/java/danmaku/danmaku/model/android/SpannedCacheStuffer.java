// Stand-in for the bullet-comment library's drawing code for styled text (spans such as inline images).
package danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text != null ? danmaku.text : "";
        StaticLayout layout = makeLayout(text, paint);
        danmaku.obj = layout;
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (danmaku.text == null)
            return;
        TextPaint strokePaint = new TextPaint(paint);
        drawLayout(makeLayout(danmaku.text, strokePaint), canvas, left, top);
    }

    @Override
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint) {
        if (danmaku.obj instanceof StaticLayout)
            drawLayout((StaticLayout) danmaku.obj, canvas, left, top);
    }

    private static StaticLayout makeLayout(CharSequence text, TextPaint paint) {
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    private static void drawLayout(StaticLayout layout, Canvas canvas, float left, float top) {
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
