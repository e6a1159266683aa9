package com.brivevel.waimai.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A polyline with a dot on each point, scaled to the view, drawn from the lists a subclass takes
 * from Global. Draws nothing while the lists are null or empty. When a label listener is set, a
 * touch reports the label of the point nearest to it.
 */
public abstract class LineChartView extends View {

    public interface OnLabelListener {
        void LabelTips(String label);
    }

    protected OnLabelListener labelListener;

    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FF8A00"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setColor(Color.parseColor("#FF8A00"));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /** The point labels, one per value. */
    protected abstract List<String> getLabels();

    /** The values, in label order. */
    protected abstract List<Double> getValues();

    private float padding() {
        return 10 * density;
    }

    /** The x of point i of count, spread evenly across the view (one point sits in the middle). */
    private float pointX(int i, int count) {
        float width = getWidth() - 2 * padding();
        if (count == 1) {
            return padding() + width / 2;
        }
        return padding() + width * i / (count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Double> values = getValues();
        if (values == null || values.isEmpty()) {
            return;
        }
        double max = 0;
        for (Double value : values) {
            max = Math.max(max, value);
        }
        if (max == 0) {
            max = 1;
        }
        float height = getHeight() - 2 * padding();
        int count = values.size();
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float x = pointX(i, count);
            float y = padding() + (float) (height * (1 - values.get(i) / max));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, 3 * density, dotPaint);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<String> labels = getLabels();
        if (labelListener == null || labels == null || labels.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = labels.size();
            int nearest = 0;
            for (int i = 1; i < count; i++) {
                if (Math.abs(pointX(i, count) - event.getX())
                        < Math.abs(pointX(nearest, count) - event.getX())) {
                    nearest = i;
                }
            }
            labelListener.LabelTips(labels.get(nearest));
        }
        return true;
    }
}
