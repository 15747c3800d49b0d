/*
 * Custom view that draws an animated donut chart. Callers add slices with addPie and then call
 * start, which gives each slice an arc in proportion to its value and runs PieAnimator on a
 * Handler until every slice has grown to its full arc. Each frame paints the slices into an
 * offscreen bitmap sized in onSizeChanged, clears a central circle to make the hole, then copies
 * the bitmap to the screen. reset stops the animation and empties the slices and their total,
 * ready for new slices.
 */
package ai.hera.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public final class PieChart extends View {

    /**
     * Slices in drawing order; summ is the sum of their values, kept in step by addPie and reset.
     */
    private ArrayList<PieSlice> pies = new ArrayList<>();
    private float summ;

    private long duration = 1500L;
    private long startTime;
    @Nullable
    private Handler pieHandler;
    private PieAnimator pieCallback = new PieAnimator();

    @Nullable
    private RectF rect;
    public Canvas chartCanvas;

    public Paint chartHolePaint;

    @Nullable
    private Bitmap chartBitmap;

    public final class PieAnimator implements Runnable {
        @Override
        public void run() {
            // Elapsed fraction of duration, squared for an ease-in: with the default 1500 ms, 750
            // ms gives offset 0.5 and timing 0.25.
            final float offset = (float) (SystemClock.elapsedRealtime() - startTime) / duration;
            final float timing = offset * offset;
            for (PieSlice pie : PieChart.this.pies) {
                pie.animate(timing);
            }

            PieChart.this.invalidate();

            // Reposts itself each frame until timing reaches 1; by then animate has clamped every
            // slice to its end angle.
            if (timing < 1.0f) {
                scheduleFrame();
            }
        }
    }

    public PieChart(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.init();
    }

    public PieChart(Context context, AttributeSet attrb) {
        super(context, attrb);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrb, "attrs");
        this.init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.init();
    }

    public final void init() {
    }

    public final void addPie(float value, int color) {
        final PieSlice pie = new PieSlice(value, color);
        this.summ += value;
        this.pies.add(pie);
    }

    public final void start() {
        // The no-argument Handler binds to the looper of the calling thread, so start must be
        // called on a thread with a looper, normally the UI thread.
        pieHandler = new Handler();
        float currentAngle = 0.0f;
        for (PieSlice pie : pies) {
            pie.setStartAngle(currentAngle);
            // Sweep is value/summ of a full turn, rounded up to a whole degree: for values 1 and 3
            // (summ 4) the first slice spans 0 to 90 and the second 90 to 360. summ must be
            // positive.
            pie.setEndAngle((float) Math.ceil(currentAngle + pie.getValue() * 360.0F / summ));
            currentAngle = pie.getEndAngle();
        }

        // Cancels any running frames and collapses every slice to zero sweep before the new
        // animation starts.
        updatePies();
        startTime = SystemClock.elapsedRealtime();
        scheduleFrame();
    }

    public final void reset() {
        this.updatePies();
        // Pending frames are stopped before the list is cleared.
        this.pies.clear();
        this.summ = 0.0F;
    }

    public final void scheduleFrame() {
        // Does nothing before start has created the handler.
        if (pieHandler != null)
            pieHandler.post(pieCallback);
    }

    public final void updatePies() {
        this.stopFrames();

        for (PieSlice pie : pies) {
            // Setting previousAngle to startAngle gives each slice a sweep of zero.
            pie.setPreviousAngle(pie.getStartAngle());
        }

    }

    public final void stopFrames() {
        if (pieHandler != null)
            pieHandler.removeCallbacks(pieCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the queued callback so the view stops redrawing after it leaves the window.
        stopFrames();
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);

        // onSizeChanged must have run before the first draw, since it creates the bitmap, canvas,
        // paint and rect.
        if (chartBitmap == null) {
            Intrinsics.throwNpe();
        }
        // Cleared every frame because all slices are redrawn from scratch.
        chartBitmap.eraseColor(Color.TRANSPARENT);

        for (PieSlice pie : pies) {
            if (rect == null) {
                Intrinsics.throwNpe();
            }
            pie.draw(getChartCanvas(), rect);
        }

        if (rect == null) {
            Intrinsics.throwNpe();
        }
        // The CLEAR mode erases the bitmap under a circle whose radius is a quarter of the rect
        // width, leaving a transparent hole over the slices.
        getChartCanvas().drawCircle(rect.centerX(), rect.centerY(), rect.width() / 4, getChartHolePaint());

        canvas.drawBitmap(chartBitmap, 0.0F, 0.0F, (Paint) null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A square of side w spanning the full width and centred vertically: w=400, h=600 gives
        // (0, 100, 400, 500), and the hole radius is then 100.
        rect = new RectF((float) w / 2.0f - (float) w / 2.0f, (float) h / 2.0f - (float) w / 2.0f, (float) w / 2.0f + (float) w / 2.0f, (float) h / 2.0f + (float) w / 2.0f);

        if (chartBitmap != null) {
            // Frees the previous bitmap's pixels before a new one of the new size replaces it.
            chartBitmap.recycle();
        }

        chartBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        chartCanvas = new Canvas(chartBitmap);
        chartHolePaint = new Paint();
        chartHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Nullable
    public final Bitmap getChartBitmap() {
        return this.chartBitmap;
    }

    public final void setChartBitmap(@Nullable Bitmap chartBitmap) {
        this.chartBitmap = chartBitmap;
    }

    @NotNull
    public final Canvas getChartCanvas() {
        if (chartCanvas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartCanvas");
        }
        return this.chartCanvas;
    }

    public final void setChartCanvas(@NotNull Canvas chartCanvas) {
        Intrinsics.checkParameterIsNotNull(chartCanvas, "<set-?>");
        this.chartCanvas = chartCanvas;
    }

    @NotNull
    public final Paint getChartHolePaint() {
        if (chartHolePaint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chartHolePaint");
        }
        return this.chartHolePaint;
    }

    public final void setChartHolePaint(@NotNull Paint chartHolePaint) {
        Intrinsics.checkParameterIsNotNull(chartHolePaint, "<set-?>");
        this.chartHolePaint = chartHolePaint;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @NotNull
    public final PieAnimator getPieCallback() {
        return this.pieCallback;
    }

    public final void setPieCallback(@NotNull PieAnimator pieCallback) {
        Intrinsics.checkParameterIsNotNull(pieCallback, "<set-?>");
        this.pieCallback = pieCallback;
    }

    @Nullable
    public final Handler getPieHandler() {
        return this.pieHandler;
    }

    public final void setPieHandler(@Nullable Handler pieHandler) {
        this.pieHandler = pieHandler;
    }

    @NotNull
    public final ArrayList<PieSlice> getPies() {
        return this.pies;
    }

    public final void setPies(@NotNull ArrayList<PieSlice> pies) {
        Intrinsics.checkParameterIsNotNull(pies, "<set-?>");
        this.pies = pies;
    }

    @Nullable
    public final RectF getRect() {
        return this.rect;
    }

    public final void setRect(@Nullable RectF rect) {
        this.rect = rect;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final float getSumm() {
        return this.summ;
    }

    public final void setSumm(float summ) {
        this.summ = summ;
    }
}
