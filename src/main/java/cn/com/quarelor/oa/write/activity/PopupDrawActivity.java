/*
 * Full-screen handwriting pad opened with "width", "height" and "flag" intent extras. onCreate
 * rejects a zero width, then initView sizes the writing strip, the magnifier PopupBigerView and
 * the MagnifiterEditView around one shared ShapesHistory. Strokes drawn in drawView reach showView
 * through the listener's refershReaderView. Undo and clear pop shapes from the same history and
 * redraw showView. Saving posts a HistoryEvent carrying flag and history on EventBus. Every exit
 * path goes through backClick, which clears ToolBox's temp form before finishing. The activity
 * also implements PopupDrawListener, so the views call back into it to scroll, swap layers and
 * grow the content.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.listener.PopupDrawListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.MagnifiterEditView;
import cn.com.quarelor.word.view.OpaqueImageView;
import cn.com.quarelor.word.view.PopupBigerView;
import cn.com.quarelor.word.view.PopupShowView;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PopupDrawActivity extends Activity implements PopupDrawListener {

    /**
     * Single stroke history shared by drawView (through getShapesHistory), showView redraws and
     * the event posted on save.
     */
    private ShapesHistory history;

    private PopupShowView showView;

    private MagnifiterEditView drawView;

    private OpaqueImageView bgImg;

    private PopupBigerView biggerView;

    /**
     * Stays 1.0 on screens at least 1024 px wide; narrower screens shrink it proportionally in
     * initView.
     */
    float scale = 1.0f;

    private Dialog pickDialogBig;
    private Dialog earsePickDialog;
    private ImageButton toggle;
    /**
     * Starts as the raw "width" extra and is multiplied by scale in initView, so later uses see
     * the scaled width.
     */
    private int rectWidth;
    /**
     * Height of the writing strip, set in initView and returned by getBottom.
     */
    private int rectHeight;
    /**
     * Raw "height" extra, scaled in initView and used as the content height in handleHistory.
     */
    private int oriHeight;
    private int flag;//根据这个来判断点开几的手写板

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; pads keep whatever orientation the system gives.
        if (!Constant.PAD_FLAG()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //这个是打开手写菜单设置的宽
        rectWidth = this.getIntent().getIntExtra("width", 0);
        oriHeight = getIntent().getIntExtra("height", 0);
        flag = getIntent().getIntExtra("flag", 0);//对应点开几的手写板
        // A missing extra reads as 0. The screen then shows a toast and finishes before any layout
        // is inflated, so no view field is set.
        if (rectWidth == 0) {
            Utils.showToast("宽度不能为0", PopupDrawActivity.this);

            finish();
            return;
        }

        setContentView(R.layout.popup_draw);

        initHeader();
        initView();
        initListener();
    }

    private void initHeader() {
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        ((TextView) findViewById(R.id.file_name)).setText("手写输入");

        this.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
        this.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwDialogBuilder(PopupDrawActivity.this)
                        .setTitle(getString(R.string.tip))
                        .setMessage(R.string.word_to_clean)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The confirm action pops one shape per pass, redrawing showView
                                // from what remains and undoing the drawView layer, until the
                                // history is empty.
                                if (history.getShapes().size() > 0) {
                                    while (history.getShapes().size() > 0) {
                                        history.unDo();
                                        showView.cleanBitmap();
                                        showView.reDraw(history.getShapes(), -showView.getMTop(),
                                                scale);
                                        showView.refreshBg();

                                        // refresh respect layer
                                        editView().unDo();
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.word_cancel, null).create().show();
            }
        });
    }

    private void initView() {
        // Example: a 720 px wide screen gives scale 720/1024 = 0.703125, and every later size is
        // multiplied by it.
        if (Utils.getScreenWidth(this) < 1024) {
            scale = Utils.getScreenWidth(this) / 1024f;
        }
        //小手写板绘图区域高度需增大遮罩层高度(itemheight)以免出现边缘模糊
        int factor = (int) (Utils.getScreenWidth(this) / Shape.FACTOR);
        // The magnifier strip is half as high as it is wide (factor), and that height also becomes
        // the writing strip height.
        int itemheight = (int) (factor / 2f);
        Rect rect = new Rect();

        rectHeight = itemheight;
        rectWidth = (int) (rectWidth * scale);
        oriHeight = (int) (oriHeight * scale);
        int dx = 0;
        // When the scaled width is narrower than the magnifier, the magnifier is clamped to that
        // width. dx is the horizontal space left once it is enlarged by Shape.FACTOR, and it is
        // later split as side margins.
        if (rectWidth < factor) {
            factor = rectWidth;
            dx = (int) (Utils.getScreenWidth(this) - factor * Shape.FACTOR);
        }

        RelativeLayout canvas = (RelativeLayout) findViewById(R.id.canvas);

        showView = (PopupShowView) findViewById(R.id.read);
        showView.initScale(scale);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.convertDIP2PX(this,
                        200));
        // Half of the unused screen width, used as side margins to centre the writing area.
        // Example: screen 720 and scaled width 421 give 149.
        int dwidth = (Utils.getScreenWidth(this) - rectWidth) / 2;
        p2.setMargins(dwidth, 0, dwidth, 0);
        history = new ShapesHistory();

        //小手写板绘图区域高度需增大遮罩层高度(itemheight, factor)以免出现边缘模糊，增大算法
        int rows = rectHeight / itemheight;
        int rowsHeight = rows * itemheight;
        if (rowsHeight >= rectHeight) {
            rectHeight = rowsHeight;
        } else {
            ++rows;
            rectHeight = rows * itemheight;
        }

        rect.set(0, 0, rectWidth, rectHeight);
        // The rounded height is passed to showView and also defines the rect the magnifier works
        // over.
        showView.changeHeight(rectHeight);

        biggerView = new PopupBigerView(this, rect);
        biggerView.setBackgroundResource(R.drawable.word_zoomsbg);
        FrameLayout.LayoutParams p4 = new FrameLayout.LayoutParams(
                factor,
                itemheight
        );
        biggerView.setLayoutParams(p4);

        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
                dwidth,
                Utils.convertDIP2PX(this, 200));

        p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);


        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        plp.setMargins(dwidth, 0, dwidth, 0);
        plp.weight = 1;
        // The canvas takes all remaining vertical space (weight 1) and carries the same centring
        // margins as the writing area.
        canvas.setLayoutParams(plp);


        canvas.addView(biggerView);

        // Height of the enlarged editing area: one magnifier row multiplied by Shape.FACTOR. The
        // same height is given to bigedit_layout below.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (itemheight * Shape.FACTOR)
        );


        //上放大镜高度
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (itemheight * Shape.FACTOR)
        );
        findViewById(R.id.bigedit_layout).setLayoutParams(pp);
        // dx is positive only after the clamp above. The enlarged editor is then centred with half
        // of it on each side.
        if (dx > 0) {
            p.setMargins(dx / 2, 0, dx / 2, 0);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        bgImg = (OpaqueImageView) findViewById(R.id.img);

        showView.setImageView(
                bgImg,
                false);
        showView.setListener(this);
        showView.setBigMoveListener(biggerView);
        showView.setImageView(
                bgImg,
                false);
        drawView = (MagnifiterEditView) findViewById(R.id.magnifiter);

        biggerView.setViewGroup(this);
        drawView.setLayoutParams(p);
        bgImg.setVisibility(View.GONE);
        // Only the stroke history, scale, redraw and magnifier-move callbacks do work here; the
        // others are left empty or return null or 0.
        drawView.setViewGroup(new MagnifiterListener() {

            @Override
            public void refershUndoRedo(boolean hasNext) {

            }

            @Override
            public void refershReaderView(boolean flag, SuperLine shape) {
                // A null shape means the history changed as a whole, so showView is cleared and
                // redrawn from all shapes. Otherwise the single new stroke is typed and added
                // incrementally at the current top offset.
                if (shape == null) {
                    showView.cleanBitmap();
                    showView.reDraw(history.getShapes(), -showView.getMTop(), scale);
                } else {
                    shape.setType(1);
                    showView.addShape(shape, -showView.getMTop(), scale);
                }
                showView.refreshBg();
            }

            @Override
            public ShapesHistory getShapesHistory() {
                return history;
            }

            @Override
            public RectF historyRect() {
                return null;

            }

            @Override
            public void removeCheck(int i) {

            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public void changeType(boolean flag) {

            }

            @Override
            public void drawBigger(
                    Canvas canvas,
                    RectF bRectF,
                    float ratio) {

            }

            @Override
            public float getScale() {
                return scale;
            }

            @Override
            public void moveBiggerView() {
                biggerView.moveAuto();
            }
        });
    }

    @Override
    public MagnifiterEditView editView() {
        return drawView;
    }

    @Override
    public void scroll(
            float scrollxBy,
            float scrollyBy) {
        // Offsets come in magnifier coordinates and are multiplied by Shape.FACTOR to scroll the
        // enlarged background image.
        bgImg.scrollTo(
                (int) (scrollxBy * Shape.FACTOR),
                (int) (scrollyBy * Shape.FACTOR));
    }

    @Override
    public void readyDraw(RectF rects) {
        // Forwards the region to be drawn from the magnifier to drawView.
        drawView.needDraw(rects);
    }

    @Override
    public void endMove() {
        // endMove and readyMove swap layers: while the magnifier moves, the bgImg snapshot is
        // shown in place of the live edit view.
        bgImg.setVisibility(View.GONE);
        drawView.setVisibility(View.VISIBLE);
    }

    @Override
    public void readyMove() {
        bgImg.setVisibility(View.VISIBLE);
        drawView.setVisibility(View.GONE);
    }

    @Override
    public int getBottom() {
        return rectHeight;
    }

    @Override
    public int getScreenHeight() {
        return showView.getHeight();
    }

    @Override
    public int getTotalHeight() {
        return showView.getContentHeight();
    }

    @Override
    public boolean moveDown(int diff) {
        // res is the bottom edge the view would reach after moving. Example: top 0, visible height
        // 400, diff 50 and content 420 give res 450 > 420. The content is then grown to 450 and
        // zoomTo gets the visible height minus the content height read after the resize. When the
        // content is tall enough it simply scrolls up by diff. Both paths return true.
        int res = showView.getMTop() + getScreenHeight() + diff;
        if (res > showView.getContentHeight()) {
            showView.setContentRect(
                    showView.getWidth(),
                    res);

            // zoom to old scale == 1
            showView.zoomTo(1f, 0f, getScreenHeight() - showView.getContentHeight());
            showView.refreshBg();
        } else {

            // 内容足够时直接滚动
            showView.scrollBy(
                    0,
                    -diff);
        }
        return true;
    }

    @Override
    public boolean moveTop(int diff) {
        // Moves back up only when scrolled down. Example: top 100 and diff 30 give a y argument of
        // min(-70, 0) = -70; diff 150 gives 0. At the top it returns false.
        if (showView.getMTop() > 0) {
            showView.zoomTo(1f, 0f, Math.min(diff - showView.getMTop(), 0));
            return true;
        }
        return false;
    }

    @Override
    public ShapesHistory getShapesHistory() {
        return history;
    }

    /**
     * Scans ToolBox's temp form list from the end and returns the last SignDrawShape whose
     * isNowFlag is set, or null. A non-null list is also loaded into readerView, sized to the
     * scaled width and height, and drawn at ratio 1.
     */
    private SignDrawShape handleHistory(PopupShowView readerView) {
        SignDrawShape candidate = null;
        List<TrueFormShape.BaseForm> list = ToolBox.getInstance().getTempForm();

        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) instanceof SignDrawShape) {
                    SignDrawShape ss = (SignDrawShape) list.get(i);
                    if (ss.isNowFlag()) {
                        candidate = ss;
                        break;
                    }
                }
            }
            readerView.setHistory(list);
            readerView.setContentRect(rectWidth, oriHeight);
            readerView.drawHistory(1f);
        }
        return candidate;
    }

    private void saveAction() {
        // With nothing drawn, saving just closes the pad and posts no event.
        if (history.getShapes().size() == 0) {
            backClick();
            return;
        }

        //手写高度
        history.height = (int) drawView.getMaxHeight();

        EventBus.getDefault().post(new HistoryEvent(flag, history));

        backClick();
    }

    private void initListener() {
        this.findViewById(R.id.big_pan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The settings dialog depends on the current tool: the pen gets a size dialog and
                // the eraser an eraser dialog. Each dialog is built once and reused; any other
                // tool opens nothing.
                if (ToolBox.ToolName.LINE == ToolBox
                        .getInstance()
                        .getCurrentTool()
                        .getName()) {
                    if (pickDialogBig == null) {
                        pickDialogBig =
                                new TwPickDialogBuilder(PopupDrawActivity.this)
                                        .createBiggerPaintDialog();
                    }

                    pickDialogBig.show();
                } else if (ToolBox.ToolName.ERASER == ToolBox
                        .getInstance()
                        .getCurrentTool()
                        .getName()) {
                    if (earsePickDialog == null) {
                        earsePickDialog =
                                new TwPickDialogBuilder(PopupDrawActivity.this)
                                        .createEarseDialog();
                    }
                    earsePickDialog.show();
                }
            }
        });

        this.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                biggerView.moveLeft();
            }
        });

        this.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                biggerView.moveRight(0);
            }
        });

        this.findViewById(
                R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        biggerView.moveEnter();
                    }
                });

        toggle = (ImageButton) this.findViewById(R.id.toggle);
        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 在画笔与橡皮之间切换
                if (ToolBox.ToolName.ERASER == ToolBox
                        .getInstance()
                        .getCurrentTool()
                        .getName()) {
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                    toggle.setImageResource(R.drawable.word_btn_pan_icon_pressed);
                } else {
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
                    toggle.setImageResource(R.drawable.word_btn_eraser_pressed);
                }
            }
        });
        // Undoes one stroke with the same steps as the clear loop: pop history, redraw showView,
        // then undo the drawView layer.
        findViewById(R.id.big_undo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                history.unDo();
                showView.cleanBitmap();
                showView.reDraw(history.getShapes(), -showView.getMTop(), scale);
                showView.refreshBg();

                // refresh respect layer
                editView().unDo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {
        // Clears the shared ToolBox temp form on every exit, both save and back, before finishing.
        ToolBox.getInstance().setTempForm(null);
        finish();
    }

    /**
     * EventBus payload: tempflag tells subscribers which pad produced the strokes in
     * shpaesHistory. It is an inner class, so each instance also holds a reference to this
     * activity.
     */
    class HistoryEvent {

        public HistoryEvent(
                int tempflag,
                ShapesHistory shpaesHistory) {

            this.tempflag = tempflag;
            this.shpaesHistory = shpaesHistory;
        }

        ShapesHistory shpaesHistory;

        int tempflag;
    }
}
