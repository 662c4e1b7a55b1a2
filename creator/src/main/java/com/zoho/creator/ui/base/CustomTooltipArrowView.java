/*
 * Draws a filled triangle spanning the view's bounds, with an optional outline and shadow. Each
 * setter changes one of the two paints and invalidates. onDraw rebuilds the one shared path each
 * frame from the current width, height and id, fills it, then strokes it over the fill while the
 * stroke width is positive.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small triangle of a tooltip. It points up when its id is TooltipArrow_Up, down otherwise.
 */
public class CustomTooltipArrowView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * onDraw strokes only while this is above 0; the stroke paint's own width is set from it only
     * in setStrokeWidth.
     */
    private double strokeWidth = 1.0;
    private boolean disableArrowShadowLayer = false;

    public CustomTooltipArrowView(Context context) {
        this(context, null);
    }

    public CustomTooltipArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.LTGRAY);
    }

    public void setFillColorArrow(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth((float) strokeWidth);
        invalidate();
    }

    public void setDisableArrowShadowLayer(boolean disable) {
        this.disableArrowShadowLayer = disable;
        if (disable) {
            fillPaint.clearShadowLayer();
        } else {
            // A 2px blur shifted 1px down, black at alpha 60 of 255, set on the fill paint only,
            // so the outline casts none. The shadow is off until this is called with false.
            fillPaint.setShadowLayer(2f, 0f, 1f, Color.argb(60, 0, 0, 0));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        path.reset();
        // For a 20x10 view pointing up the points are (0,10), (10,0), (20,10), apex at top centre;
        // otherwise (0,0), (10,10), (20,0), apex at bottom centre.
        if (getId() == R.id.TooltipArrow_Up) {
            path.moveTo(0, h);
            path.lineTo(w / 2, 0);
            path.lineTo(w, h);
        } else {
            path.moveTo(0, 0);
            path.lineTo(w / 2, h);
            path.lineTo(w, 0);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        if (strokeWidth > 0) {
            canvas.drawPath(path, strokePaint);
        }
    }
}
