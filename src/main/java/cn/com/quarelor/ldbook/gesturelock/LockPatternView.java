package cn.com.quarelor.ldbook.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3 x 3 grid of dots to draw an unlock pattern on. Dragging over the dots joins them; lifting the
 * finger reports the pattern. A pattern is kept as text by patternToString (the dots' numbers 0 to
 * 8 in order) and read back by stringToPattern; equal patterns are equal lists.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** one dot; there is exactly one Cell object per dot, so lists compare by their dots */
    public static final class Cell {
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i / 3, i % 3);
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row * 3 + column];
        }

        public int index() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> pattern = new ArrayList<Cell>();
        if (string == null) {
            return pattern;
        }
        for (char c : string.toCharArray()) {
            int i = c - '0';
            if (i >= 0 && i < 9) {
                pattern.add(Cell.CELLS[i]);
            }
        }
        return pattern;
    }

    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (Cell cell : pattern) {
                sb.append(cell.index());
            }
        }
        return sb.toString();
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;
    private boolean inProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(8);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        mode = DisplayMode.Correct;
        invalidate();
    }

    public List<Cell> getPattern() {
        return Collections.unmodifiableList(pattern);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        if (side == 0) {
            side = Math.max(width, height);
        }
        setMeasuredDimension(side, side);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(Cell cell) {
        return cellSize() * cell.column + cellSize() / 2f;
    }

    private float centerY(Cell cell) {
        return cellSize() * cell.row + cellSize() / 2f;
    }

    private Cell hit(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        float radius = size / 3f;
        return dx * dx + dy * dy <= radius * radius ? cell : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                mode = DisplayMode.Correct;
                inProgress = true;
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                addCell(hit(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    addCell(hit(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    addCell(hit(event.getX(), event.getY()));
                    if (listener != null && !pattern.isEmpty()) {
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            default:
                inProgress = false;
                return true;
        }
    }

    private void addCell(Cell cell) {
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mode == DisplayMode.Wrong ? Color.RED : Color.rgb(63, 142, 247);
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        float radius = cellSize() / 6f;
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.CELLS[i];
            dotPaint.setColor(pattern.contains(cell) ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(cell), centerY(cell), radius, dotPaint);
        }
    }
}
