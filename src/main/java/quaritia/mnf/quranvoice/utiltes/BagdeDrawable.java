/*
 * Draws a badge from a count string: setCount stores the string and requests a redraw, and draw
 * sizes the circle from the drawable's current bounds. The paints are set once in the constructor,
 * with the text size scaled by screen density.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A red circle with a count in it, drawn in the top right corner of a menu icon; nothing for "0"
 * or an empty count.
 */
public class BagdeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String count = "";

    public BagdeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || count.equals("0")) return;
        Rect bounds = getBounds();
        // Example: 48 by 48 bounds give a radius of 12, with the centre 12 in from the right and
        // top edges, so the circle touches both.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius, centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on centerY.
        canvas.drawText(count, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * Alpha and colour filters have no effect on this badge.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
