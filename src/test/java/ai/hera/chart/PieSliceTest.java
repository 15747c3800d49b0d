/*
 * Checks pie drawing with Canvas subclasses that record the arguments of drawArc or drawCircle
 * instead of drawing. One test animates a slice and reads back its start and sweep. The other lays
 * out a chart that is taller than it is wide and reads where the centre hole is drawn.
 */
package ai.hera.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PieSliceTest {
    /**
     * Filled by the recording canvas, with the start angle at index 0 and the sweep at index 1;
     * every drawArc overwrites both.
     */
    private final float[] arc = new float[2];
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arc[0] = startAngle;
            arc[1] = sweepAngle;
        }
    };

    @Test
    public void sweepGrowsWithTimingFromTwelveOClockAndStopsAtTheEndAngle() {
        PieSlice slice = new PieSlice(3f, Color.RED);
        slice.setStartAngle(90f);
        slice.setEndAngle(180f);

        // The slice spans 90 to 180. At timing 0.125 the expected sweep of 45 is an eighth of a
        // full 360-degree turn. At timing 1 the sweep stops at 90, the width between the start and
        // end angles, and the start reads 0 rather than 90.
        slice.animate(0.125f);
        slice.draw(canvas, new RectF());
        assertEquals(0f, arc[0], 0.001f);
        assertEquals(45f, arc[1], 0.001f);

        slice.animate(1f);
        slice.draw(canvas, new RectF());
        assertEquals(90f, arc[1], 0.001f);
    }

    @Test
    public void holeSitsAtTheCentreOfThePieInATallView() {
        PieChart chart = new PieChart(RuntimeEnvironment.getApplication());
        // A 200 by 300 layout is taller than wide, so the hole is expected at half of each side:
        // (100, 150).
        chart.layout(0, 0, 200, 300);
        float[] hole = new float[2];
        chart.setChartCanvas(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                hole[0] = cx;
                hole[1] = cy;
            }
        });
        // onDraw gets a plain canvas, and the hole is read from the canvas given to
        // setChartCanvas, so the chart must draw its hole there.
        chart.onDraw(new Canvas());
        assertEquals(100f, hole[0], 0.001f);
        assertEquals(150f, hole[1], 0.001f);
    }
}
