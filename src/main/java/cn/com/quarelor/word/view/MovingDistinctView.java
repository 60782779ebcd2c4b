/*
 * Overlay that shows the selected shapes while they are dragged or resized with the rectangle
 * tool. touchDown fixes an anchor point and a vertical origin. touchMove turns each new pointer
 * position into a delta, and onDraw applies that delta to the selected shapes in the shared
 * ShapesHistory and to the selection rectangle, then clears it. setSelectShapeSize must run first:
 * it stores the rectangle, which this view then changes in place, and saves a JSON snapshot that
 * undoMove puts back.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovingDistinctView extends View {

    /**
     * Last pointer position handled; the next delta is measured from it, in the same units as
     * selectShapeSize, since that delta is added to the rectangle.
     */
    private float sourceX, sourceY;//起始坐标
    private float dx, dy;
    private ShapesHistory shapesHistory;
    private List<JSONObject> historyShapes = new ArrayList<JSONObject>();
    private Path path = new Path();
    private int width;
    private int height;
    /**
     * Vertical origin for drawing: the view's top, plus moveTop on form pages, fixed at touchDown.
     */
    private int top;
    private int moveTop;
    /**
     * Forces one draw after touchDown even before any movement, so the selection frame appears at
     * once.
     */
    private boolean firstFlag;
    private RectF rectF = new RectF();
    private RectF selectShapeSize;//选中的形状区域大小
    private ScaleListener scaleListener;
    private boolean isScale;//判断是否是缩放形状

    public MovingDistinctView(Context context) {
        super(context);
    }

    public void setPageView(ScaleListener pageView) {
        this.scaleListener = pageView;
    }

    public void setScale(boolean isScale) {
        this.isScale = isScale;
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    public void setPatchArea(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrame(float width, float height) {
        this.width = (int) width;
        this.height = (int) height;
    }

    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    /**
     * Ends a resize, then a release inside the selection opens the edit window at its top-left
     * corner and a release outside opens the paste window with the gesture's start and end. Needs
     * selectShapeSize set, since it is read without a null check.
     */
    public void touchUp(float startX, float startY, float x, float y) {
        if (isScale) {
            for (Shape shape : shapesHistory.getShapes()) {
                if (shape.isSelected())
                    shape.scaleEnd();
            }
            isScale = false;
        }
        if (!selectShapeSize.isEmpty()) {
            if (selectShapeSize.contains(x, y))
                scaleListener.showEditWindow(selectShapeSize.left, selectShapeSize.top, selectShapeSize);
            else {
                scaleListener.showPasteWindow(startX, startY, x, y);
            }
        }
    }

    public void touchMove(float x, float y, float sourceX, float sourceY) {
        if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool()
                .getName()) {
            // An unchanged position returns early, so no delta and no redraw are queued.
            if (this.sourceX == sourceX && this.sourceY == sourceY) return;
            LogUtil.d("MovingDistinctView", "touchMove , sourceX:" + sourceX + ";sourceY:" + sourceY);
            dx = sourceX - this.sourceX;
            dy = sourceY - this.sourceY;
            // Resizing keeps the aspect ratio: the axis with the larger relative change sets one
            // factor for both. For a 100 by 50 rectangle with dx 20 and dy 5, 20/100 beats 5/50,
            // so f is 0.2 and the deltas become 20 and 10.
            if (isScale) {
                float f = 1.0F;
                if (Math.abs(dx) / selectShapeSize.width() > Math.abs(dy) / selectShapeSize.height())
                    f = dx / selectShapeSize.width();
                else
                    f = dy / selectShapeSize.height();

                LogUtil.d("MovingDistinctView1", "touchMove,f:" + f);
                dx = selectShapeSize.width() * f;
                dy = selectShapeSize.height() * f;
                // Refuses any step that would leave a side shorter than 40 dp at the current zoom;
                // returning here keeps the old anchor, so later moves are measured from it.
                if (selectShapeSize.right + dx < selectShapeSize.left + DisplayUtil.convertDIP2PX(40) / scaleListener.getScale()
                        || selectShapeSize.bottom + dy < selectShapeSize.top + DisplayUtil.convertDIP2PX(40) / scaleListener.getScale())
                    return;
                // Width ratio of this step, 1.2 in the example above; onDraw hands it to scaleTo
                // with the already enlarged rectangle.
                mScale = (selectShapeSize.width() + dx) / selectShapeSize.width();
                selectShapeSize.right += dx;
                selectShapeSize.bottom += dy;
                this.sourceX = selectShapeSize.right;
                this.sourceY = selectShapeSize.bottom;
            }
            this.sourceX = sourceX;
            this.sourceY = sourceY;
            invalidate();
        }
    }

    /**
     * In resize mode the anchor is the selection's bottom-right corner, where the handle is drawn,
     * rather than the touch point.
     */
    public void touchDown(float x, float y, float sourceX, float sourceY) {
        top = this.getTop();
        if (scaleListener.isFormPage())
            top += moveTop;
        if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool()
                .getName()) {
            LogUtil.d("MovingDistinctView", "touchDown , sourceX:" + sourceX + ";sourceY:" + sourceY);
            if (isScale) {
                this.sourceX = selectShapeSize.right;
                this.sourceY = selectShapeSize.bottom;
            } else {
                this.sourceX = sourceX;
                this.sourceY = sourceY;
            }
            firstFlag = true;
        }
    }

    /**
     * 刷新最后的画板
     */
    public void invalidateLast() {
        invalidate();
    }

    public void scaleEnd() {
        path.reset();
    }

    private float mScale;

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only when a delta is pending or right after touchDown; any other redraw leaves the
        // overlay empty.
        if (dx != 0 || dy != 0 || firstFlag) {
            float scale = scaleListener.getScale();
            LogUtil.e("MovingDistinctView", "onDraw , mScale:" + mScale);
            if (shapesHistory != null) {
                List<Shape> shapes = shapesHistory.getShapes();
                // View bounds in page units, using top instead of getTop so form pages use the
                // shifted origin.
                rectF.set((getLeft()) / scale, (top) / scale, getRight() / scale, getBottom() / scale);
                if (shapes != null && !shapes.isEmpty()) {
                    for (int i = 0, size = shapes.size(); i < size; i++) {
                        Shape shape = shapes.get(i);
                        if (shape.isSelected()) {
                            if (!isScale)
                                shape.moveTo(dx, dy);
                            else {
                                shape.scaleTo(mScale, selectShapeSize);
                            }
                            shape.draw(canvas, scale, rectF);
                        }
                    }
                }
            }
            if (!isScale) {
                selectShapeSize.left += dx;
                selectShapeSize.top += dy;
                selectShapeSize.right += dx;
                selectShapeSize.bottom += dy;
            }
            // Page units times scale, minus the view's left and top, give view-local pixels; the
            // 40 dp handle below is centred on the bottom-right corner.
            canvas.drawRect(selectShapeSize.left * scale - this.getLeft(), selectShapeSize.top * scale - top, selectShapeSize.right * scale - this.getLeft(), selectShapeSize.bottom * scale - top, ToolBox.getInstance().getSelectPaint());
            if (!selectShapeSize.isEmpty()) {
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.word_icon_scale), DisplayUtil.convertDIP2PX(40), DisplayUtil.convertDIP2PX(40));
                canvas.drawBitmap(bitmap, selectShapeSize.right * scale - this.getLeft() - DisplayUtil.convertDIP2PX(20), selectShapeSize.bottom * scale - top - DisplayUtil.convertDIP2PX(20), null);
            }
            // 还原偏移量
            dx = 0;
            dy = 0;
            firstFlag = false;
        }
    }


    /**
     * Resets the step ratio and records each selected, non-erased shape's JSON in list order; a
     * shape whose conversion throws is left out. Needs shapesHistory set.
     */
    public void setSelectShapeSize(RectF selectShapeSize) {
        historyShapes.clear();
        mScale = 1.0F;
        this.selectShapeSize = selectShapeSize;
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isSelected() && !shape.isErased()) {
                try {
                    historyShapes.add(shape.obj2Json());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public RectF getSelectShapeSize() {
        return selectShapeSize;
    }

    /**
     * Swaps each selected, non-erased shape, at its own index, for one rebuilt from the snapshot.
     * Works only while visible with a non-empty snapshot, and returns true even if nothing was
     * replaced.
     */
    public boolean undoMove(String netPath) {
        if (getVisibility() == View.VISIBLE && !historyShapes.isEmpty()) {
            int j = 0;
            // Rebuild factor from the screen width: 2048 pixels wide gives 2.0.
            float scale = MyApplication.getDispalyMetrics().widthPixels / 1024.0F;
            for (int i = 0; i < shapesHistory.getShapes().size(); i++) {
                Shape shape = shapesHistory.getShapes().get(i);
                if (shape.isSelected() && !shape.isErased()) {

                    try {
                        // j steps through the snapshot in step with the selected, non-erased shapes, in the
                        // order setSelectShapeSize saved them. An unknown type puts the same shape
                        // back.
                        String type = historyShapes.get(j).getString("type");
                        if ("line".equals(type)) {
                            shape = new SuperLine(historyShapes.get(j), scale, false);
                        } else if ("image".equals(type)) {
                            shape = new MoveImage(historyShapes.get(j), scale, netPath);
                        } else if ("text".equals(type)) {
                            shape = new MoveText(historyShapes.get(j), scale);
                        }
                        shapesHistory.getShapes().remove(i);
                        shapesHistory.getShapes().add(i, shape);
                        j++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 销毁资源
     */
    public void close() {
        // After close the list, rectF and listener are null, so no other method here may be
        // called.
        if (historyShapes != null) {
            historyShapes.clear();
            historyShapes = null;
        }
        rectF = null;
        scaleListener = null;
        path = null;
    }
}
