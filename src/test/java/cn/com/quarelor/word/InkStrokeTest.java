/*
 * Feeds hand-built points to StrokeTool and checks the numbers it gives back. The first test
 * checks the width given to each point, and the other two check the bounds of the outline drawn as
 * a Path.
 */
package cn.com.quarelor.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.StrokeTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ink engine turns a pen stroke into widths and an outline. */
@RunWith(RobolectricTestRunner.class)
public class InkStrokeTest {

    @Test
    public void straightSegmentGetsFullWidthAndDiagonalHalf() {
        // The first segment is flat and the second rises at 45 degrees.
        InkStroke stroke = new InkStroke();
        stroke.addPoint(new InkPoint(0, 0));
        stroke.addPoint(new InkPoint(10, 0));
        stroke.addPoint(new InkPoint(20, 10));
        // Widths are computed for points 1 and 2 only. The expected values are about 4.73 and
        // 2.36, so the diagonal point gets half the width of the straight one.
        StrokeTool.calPointParam(stroke, 1, 2f, 0, 1f);
        StrokeTool.calPointParam(stroke, 2, 2f, 0, 1f);
        assertEquals(26f * 2 / 11, stroke.getPointList().get(1).width, 0.01f);
        assertEquals(13f * 2 / 11, stroke.getPointList().get(2).width, 0.01f);
    }

    @Test
    public void outlineCoversTheStroke() {
        List<PointF> points = new ArrayList<PointF>();
        // Eleven points run along y = 50 from x 0 to 100. The outline must reach both ends and
        // have some height.
        for (int i = 0; i <= 10; i++) {
            points.add(new PointF(i * 10, 50));
        }
        Path path = StrokeTool.drawPath(points, 2f, false, 1f, 1f);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertTrue(bounds.left <= 0 && bounds.right >= 100);
        assertTrue(bounds.height() > 0);
    }

    @Test
    public void tapLeavesADot() {
        List<PointF> points = new ArrayList<PointF>();
        // Two points 1 px apart stand for a tap. With a width of 2, the dot must still be at least
        // 4 by 4.
        points.add(new PointF(50, 50));
        points.add(new PointF(51, 50));
        Path path = StrokeTool.drawPath(points, 2f, false, 1f, 1f);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertTrue(bounds.width() >= 4 && bounds.height() >= 4);
    }
}
