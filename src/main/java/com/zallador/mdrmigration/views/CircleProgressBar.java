/*
 * Draws one stroked arc per frame, its start angle taken from the uptime clock, and schedules the
 * next frame only while the view is visible. Becoming visible again restarts that loop through
 * invalidate. The arc is fitted into the smaller side of the padded area.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zallador.mdrmigration.R;

/**
 * Indeterminate loading indicator: an arc turning around the centre of the view for as long as the
 * view is shown.
 */
public class CircleProgressBar extends View {

    /**
     * Time for one full turn.
     */
    private static final long TURN_DURATION_MS = 1000;
    /**
     * Arc length in degrees, which leaves a 90-degree gap in the circle.
     */
    private static final float ARC_SWEEP = 270f;

    /**
     * Reused across frames; init sets the style, round caps and color once, and onDraw sets the
     * width every frame.
     */
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.app_primary_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a given size the circle is 48dp wide.
        int defaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        // resolveSize keeps the default under UNSPECIFIED, caps it at the given size under AT_MOST
        // and takes the exact size under EXACTLY; at density 2 the default is 96px.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentWidth, contentHeight);
        // Padding as large as the view leaves no room, so nothing is drawn and no further frame is
        // scheduled.
        if (diameter <= 0) {
            return;
        }

        // The stroke is a tenth of the diameter: 96px gives 9.6px.
        float strokeWidth = diameter / 10f;
        arcPaint.setStrokeWidth(strokeWidth);

        // Centres the square in the padded area and moves inward by half the stroke, because a
        // stroke straddles its path and would be clipped at the edges; with diameter 96 and stroke
        // 9.6 the oval spans 86.4px.
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f + strokeWidth / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f + strokeWidth / 2f;
        arcBounds.set(left, top, left + diameter - strokeWidth, top + diameter - strokeWidth);

        // The angle comes from the clock rather than from stored state: an uptime of 12,250 ms
        // leaves 250 ms into the turn, which is 90 degrees.
        float startAngle = 360f * (SystemClock.uptimeMillis() % TURN_DURATION_MS) / TURN_DURATION_MS;
        canvas.drawArc(arcBounds, startAngle, ARC_SWEEP, false, arcPaint);

        // Keeps turning only while shown.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restarts the redraw loop, which onDraw stopped scheduling while the view was not
        // VISIBLE.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
