package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of the order sources (Android, iOS, WeChat) with a legend beside it, drawn from the
 * percents a subclass takes from Global. Draws nothing while all three are zero.
 */
public abstract class PieSourceView extends View {

    private static final String[] NAMES = { "安卓", "苹果", "微信" };
    private static final int[] COLORS = { Color.parseColor("#FF8A00"),
            Color.parseColor("#3A9BE9"), Color.parseColor("#4CC45C") };

    private final float density;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
    }

    /** The Android, iOS and WeChat percents, in that order. */
    protected abstract float[] getPercents();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] percents = getPercents();
        float total = percents[0] + percents[1] + percents[2];
        if (total <= 0) {
            return;
        }
        float padding = 10 * density;
        float size = Math.min(getWidth() / 2f, getHeight()) - 2 * padding;
        RectF oval = new RectF(padding, padding, padding + size, padding + size);
        float start = -90;
        for (int i = 0; i < 3; i++) {
            float sweep = 360 * percents[i] / total;
            arcPaint.setColor(COLORS[i]);
            canvas.drawArc(oval, start, sweep, true, arcPaint);
            start += sweep;
        }
        // The legend: a coloured square and "name n%" per source, to the right of the pie.
        float x = oval.right + 2 * padding;
        float line = textPaint.getTextSize() * 1.8f;
        float y = padding + line;
        for (int i = 0; i < 3; i++) {
            arcPaint.setColor(COLORS[i]);
            float box = textPaint.getTextSize();
            canvas.drawRect(x, y - box, x + box, y, arcPaint);
            canvas.drawText(NAMES[i] + " " + Math.round(percents[i]) + "%", x + box * 1.5f, y,
                    textPaint);
            y += line;
        }
    }
}
