package cn.com.quarelor.word.bf;

/** Geometry of the brush: outline points of a stroke segment and the pen width. */
public class BfTool {

    /** Width at rest; StrokeTool scales it by pen / (11 * density). */
    private static final float BASE_WIDTH = 26f;

    /**
     * Edge points of the segment from (x2,y2) with half width r2 to (x1,y1) with half width r1.
     * Returns four x,y pairs: [0,1] and [2,3] on one side at the old and the new point, [4,5] and
     * [6,7] on the other side at the old and the new point.
     */
    public static float[] ot(float x1, float y1, float r1, float x2, float y2, float r2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = 0f;
        float ny = 1f;
        if (len > 0) {
            nx = -dy / len;
            ny = dx / len;
        }
        return new float[] {
                x2 + nx * r2, y2 + ny * r2,
                x1 + nx * r1, y1 + ny * r1,
                x2 - nx * r2, y2 - ny * r2,
                x1 - nx * r1, y1 - ny * r1 };
    }

    /**
     * Pen width from speed, pressure and size: faster strokes are thinner, harder ones wider.
     * All zero gives the width at rest.
     */
    public static float getPenWidth(float v, float pressure, float size) {
        float width = BASE_WIDTH * (1f + pressure) / (1f + Math.abs(v)) + size;
        return Math.max(StrokeTool.minPenWidth, width);
    }
}
