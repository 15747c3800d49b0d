/*
 * One slice of PieChart: a value, an anti-aliased paint in its colour, and three angles in
 * degrees. startAngle and endAngle bound the full arc, and previousAngle marks how far the
 * animation has drawn it.
 */
package ai.hera.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PieSlice {

    private final float value;
    private float startAngle;
    private float endAngle;
    private float previousAngle;
    private Paint paint;

    public PieSlice(float value, int color) {
        this.value = value;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    public final float getValue() {
        return this.value;
    }

    public final void setStartAngle(float startAngle) {
        // The old start is kept as previousAngle.
        this.previousAngle = this.startAngle;
        this.startAngle = startAngle;
    }

    public final void draw(@NotNull Canvas canvas, @NotNull RectF rect) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Intrinsics.checkParameterIsNotNull(rect, "rect");
        // Subtracting 90 moves 0 degrees from 3 o'clock to 12 o'clock; the sweep runs from
        // startAngle to previousAngle and stays zero until animate grows it.
        canvas.drawArc(rect, startAngle - 90, previousAngle - startAngle, true, paint);
    }

    public final float getStartAngle() {
        return this.startAngle;
    }

    public final void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public final float getEndAngle() {
        return this.endAngle;
    }

    public final void setPreviousAngle(float previousAngle) {
        this.previousAngle = previousAngle;
    }

    public final void animate(float timing) {
        // For a slice from 90 to 360 at timing 0.25, previousAngle becomes min(360, 180) = 180, so
        // a quarter turn is drawn.
        previousAngle = Math.min(endAngle, startAngle + 360 * timing);
    }
}
